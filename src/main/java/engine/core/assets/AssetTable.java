/*
 * Boot loading step 7: reads the item tables from /bin/asset.bin, four blocks in ItemStats's
 * readTable format, in this order: table, values, recipes, shopGoods.
 */
package engine.core.assets;

import engine.core.data.ItemStats;

import java.io.DataInputStream;

public final class AssetTable {
    public static void load() {
        try {
            DataInputStream in = ItemStats.open("/bin/asset.bin");
            ItemStats.table = ItemStats.readTable(in);
            ItemStats.values = ItemStats.readTable(in);
            ItemStats.recipes = ItemStats.readTable(in);
            ItemStats.shopGoods = ItemStats.readTable(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
