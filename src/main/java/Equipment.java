/*
 * Builds an equipment item from its ItemTable record, renders its attributes as tagged display
 * text, draws its icon, and saves or restores it. createById copies the record into a 27-slot
 * attrs array. Both describe and getAttr treat -32768 as the mark for no value. describe walks the
 * category order in ATTR_ORDER, so attrs[0] must be a valid category from 0 to 5.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Equipment {

    public short typeId;        // 装备类型ID
    public String name;         //装备的名称（查表得獲得別的名字）
    public short level;         //穿上需要的等级
    public boolean highlighted; //标识
    public int quality;         // 获得品级
    public short[] gems;        // 保存宝石ID

    private int[] attrs;        //装备属性值
    // int[0] 装备类别，决定属性显示顺序
    // int[13]~[15] 冰、毒、晕伤害等级，int[16]~[18] 对应概率
    // int[20] 图片帧ID
    // int[26] 品级
    // 按装备类别排列的属性显示顺序
    public static final int[][] ATTR_ORDER = {{1, 8, 4, 26},
            {2, 4, 26},
            {2, 6, 4, 26},
            {2, 5, 4, 26},
            {7, 4, 26},
            {6, 5, 4, 26},
    };
    /**
     * describe uses entry 1 for values and entry 0 to restore the colour after them; both are
     * written into the tags as decimal ints.
     */
    public static final int[] COLORS = {0xFFFFFF, 0x3FFC47, 0xFA0718};
    private Equipment() {
    }
    /**
     * id must be a valid record index, because createById returns null for any other id.
     */
    public static final Equipment createWithQuality(int id, int quality) {
        Equipment equip;
        (equip = createById(id)).quality = quality;
        return equip;
    }
    public static final Equipment createById(int id) {
        if (id < 0 || id >= ItemTable.records.length) {
            System.out.println("error:Equip->ProduceEquip(int id):id is error!");
            return null;
        }
        Equipment equip;
        (equip = new Equipment()).typeId = (short) id;// 装备类型ID
        equip.name = ItemTable.names[id];//装备的名称（查表得獲得別的名字）
        equip.level = -1;
        equip.attrs = new int[27];
        // Copies each record entry except index 22, whose slot allocates a three-gem array
        // instead; records must have at most 27 entries.
        for (int i = 0; i < ItemTable.records[equip.typeId].length; i++) {
            if (i == 22) {
                equip.gems = new short[3];
            } else {
                equip.attrs[i] = ItemTable.records[id][i];
            }
        }
        int category = equip.attrs[0];
        // Records shorter than 23 entries get default gems copied from ItemTable.icons for their
        // category, when such an entry exists.
        if (equip.gems == null) {
            if (ItemTable.icons[category] != null) {
                equip.gems = new short[3];
                System.arraycopy(ItemTable.icons[equip.attrs[0]], 0, equip.gems, 0, equip.gems.length);
            }
        }
        // The quality slot starts at 0, which indexes ItemTable.qualityNames in describe.
        equip.attrs[26] = 0;
        return equip;
    }
    /**
     * When i is 0, '&' goes after each entry and on both sides of attribute 4; any other i adds
     * nothing. Example: category 1 gives attribute 2 as its name and coloured value, then
     * attribute 4 wrapped in separators, then the quality name, then the item's suffix.
     */
    public final String describe(int i) {
        String separator = "";
        if (i == 0) {
            separator = "&";
        }
        String text = "";
        int category = getAttr(0);
        for (int k = 0; k < ATTR_ORDER[category].length; k++) {
            int attrIndex = ATTR_ORDER[category][k];
            // Slots that hold -32768 are skipped.
            if (attrs[attrIndex] != -32768) {
                switch (ATTR_ORDER[category][k]) {
                    case 13:
                        text = text + attrs[16] + "%的概率附加" + attrs[13] + "级冰伤害" + separator;
                        break;
                    case 14:
                        text = text + attrs[17] + "%的概率附加" + attrs[14] + "级毒伤害" + separator;
                        break;
                    case 15:
                        text = text + attrs[18] + "%的概率附加" + attrs[15] + "级晕伤害" + separator;
                        break;
                    case 26:
                        text = text + "[/x=" + ItemTable.qualityNames[attrs[26]] + "]" + separator;
                        break;
                    default:
                        if (4 == ATTR_ORDER[category][k]) {
                            text = text + separator;
                        }
                        text = text + ItemTable.attrNames[attrIndex];
                        text = text + ":";
                        text = text + "[/c=" + COLORS[1] + "]" + attrs[attrIndex] + " [/c=" + COLORS[0] + "]";
                        if (4 == ATTR_ORDER[category][k]) {
                            text = text + separator;
                        }
                }
            }
        }
        text = text + ItemTable.suffixes[typeId];
        return text;
    }
    /**
     * Out-of-range indexes return the same -32768 mark that describe skips.
     */
    public final int getAttr(int i) {
        if (i < 0 || i > 26) {
            return -32768;
        } else {
            return attrs[i];
        }
    }
    // 绘制装备图标
    public final void draw(Graphics graphics, short[] slot, boolean showMark) {
        // Icon ids start at 500 and are offset by the frame id in attrs[20].
        Renderer.drawSlot(graphics, 500 + getAttr(20), slot);
        // 需要显示标记且装备已标记时，画一个绿色小方块
        if (showMark && highlighted) {
            graphics.setColor(0x00FF00);
            graphics.fillRect(slot[1] + 2, slot[2] + 2, 3, 3);
        }
    }

    /**
     * Writes attrs, name, level and highlighted in that order, and load reads them back in the
     * same order.
     */
    public final void save(DataOutputStream dataoutputstream) throws Exception {
        Dice.writeInts(attrs, dataoutputstream);
        dataoutputstream.writeUTF(name);
        dataoutputstream.writeShort(level);
        dataoutputstream.writeBoolean(highlighted);
    }

    public final void load(DataInputStream datainputstream) throws Exception {
        attrs = Dice.readInts(datainputstream);
        name = datainputstream.readUTF();
        level = datainputstream.readShort();
        highlighted = datainputstream.readBoolean();
    }

}
