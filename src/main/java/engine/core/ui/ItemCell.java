package engine.core.ui;

import engine.core.data.SkillItem;

import game.GameUtil;

import javax.microedition.lcdui.Graphics;

/**
 * A slot holding an item or skill. A cell made with an item shows that item's icon (action
 * getId() of UI animation ICONS); one made empty shows its element's animation. setItem changes
 * only the item: callers move icons by copying image. The slot frame, the item's name and, for
 * owned items, its count are drawn over the icon.
 */
public class ItemCell extends GridCell {
    /** The UI animation whose actions are the item icons. */
    static final int ICONS = 25;
    private SkillItem item;
    /** Whether the count is shown (false for shop goods). */
    boolean showCount = true;

    public ItemCell(int group, int id, SkillItem item) {
        super(group, id);
        this.item = item;
        if (item != null) {
            image = UIResources.player(ICONS, 0);
            int icons = image.getAnimation() == null ? 0 : image.getAnimation().actionCount();
            image.setAction(icons == 0 ? 0 : item.getId() % icons);
        }
    }

    public int getType() {
        return 4;
    }

    public SkillItem getItem() {
        return item;
    }

    public void setItem(SkillItem item) {
        this.item = item;
    }

    /** Sets the item and shows or hides the cell. */
    public void setItem(SkillItem item, boolean show) {
        this.item = item;
        visible = show;
    }

    public void paint(Graphics g) {
        if (!visible) return;
        g.setColor(0x806040);
        g.drawRect(bounds.getX(), bounds.getY(), bounds.getWidth() - 1, bounds.getHeight() - 1);
        drawImage(g);
        if (item != null) {
            String name = item.getName();
            if (name != null && name.length() > 2) name = name.substring(0, 2);
            if (name != null) {
                GameUtil.drawText(g, name, bounds.getX() + (bounds.getWidth() >> 1), bounds.getY() + 2, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0);
            }
            if (showCount && item.getCount() > 1) {
                GameUtil.drawText(g, Integer.toString(item.getCount()), bounds.getX() + bounds.getWidth() - 1, bounds.getY() + bounds.getHeight() - 1,
                        Graphics.BOTTOM | Graphics.RIGHT, 0xFFE45F, 0);
            }
        }
    }
}
