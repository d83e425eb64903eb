/*
 * Boot loading step 9: reads the item texts from /bin/content.bin, two blocks in ItemStats's
 * readTexts format: the shop names, then the item names and descriptions.
 */
package engine.core.content;

import engine.core.data.ItemStats;

import java.io.DataInputStream;

public final class ContentTable {
    public static void load() {
        try {
            DataInputStream in = ItemStats.open("/bin/content.bin");
            ItemStats.names = ItemStats.readTexts(in);
            ItemStats.texts = ItemStats.readTexts(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
