/*
 * The static item tables, indexed by item row. AssetTable.load fills table, values, recipes and
 * shopGoods from /bin/asset.bin; ContentTable.load fills names and texts from /bin/content.bin.
 * Both files are lists of blocks: a short row count, then per row a short length and that many
 * shorts (readTable) or UTF strings (readTexts).
 */
package engine.core.data;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemStats {
    /**
     * One row per item: [0] riding preview row (equipment) or gem kind (0 strengthening stone,
     * else inlay gem), [1] id, [2] category, [3] slot (-1 none), [4] buy price, [5] sell price,
     * [6] craft cost, [7] level needed to equip, [11] forge success rate in percent.
     */
    public static short[][] table;
    /**
     * Per row: [0] icon frame, then the item's eleven stat values (SkillItem.getStats).
     */
    public static short[][] values;
    /**
     * Per row, empty unless the row is a recipe: up to four {material row, count} pairs, [8]
     * material count, [9] result row.
     */
    public static short[][] recipes;
    /**
     * Goods rows of shops 0..4, indexed by Role.shopIndex.
     */
    public static short[][] shopGoods;
    /**
     * Per shop: [0] keeper name, [1] shop title.
     */
    public static String[][] names;
    /**
     * Per row: [0] name, [1] description.
     */
    public static String[][] texts;

    public static DataInputStream open(String path) {
        return new DataInputStream(ItemStats.class.getResourceAsStream(path));
    }

    public static short[][] readTable(DataInputStream in) throws IOException {
        short[][] rows = new short[in.readShort()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new short[in.readShort()];
            for (int j = 0; j < rows[i].length; j++) {
                rows[i][j] = in.readShort();
            }
        }
        return rows;
    }

    public static String[][] readTexts(DataInputStream in) throws IOException {
        String[][] rows = new String[in.readShort()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new String[in.readShort()];
            for (int j = 0; j < rows[i].length; j++) {
                rows[i][j] = in.readUTF();
            }
        }
        return rows;
    }
}
