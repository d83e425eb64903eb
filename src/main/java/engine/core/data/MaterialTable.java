/*
 * The bag of crafting materials (category 3).
 */
package engine.core.data;

import java.util.Hashtable;

public final class MaterialTable {
    public static Hashtable items;
}
