package engine.core.ui;

/**
 * A widget that plays an animation: by default its element's. Entry i of a strip is the action
 * action + i * count (setSelected). Style bit 8 plays the entry once and rests on its last frame
 * (intro headers, on/off marks); otherwise the entry loops.
 */
public class Menu extends GridCell {
    private int action;
    private int style;
    private int selected;
    private int count = 1;
    private short[] poses;

    public Menu(int group, int id) {
        super(group, id);
        short[] e = UIResources.element(group, id);
        action = e[5];
    }

    /** mode 1 plays the element's animation once, mode 0 loops it. */
    public Menu(int mode, int group, int id) {
        this(group, id);
        if (mode == 1) setStyle(8);
    }

    /** Shows action action of UI animation anim in the element's bounds. */
    public Menu(int group, int id, int anim, int action) {
        this(group, id);
        setDetail(anim, action);
    }

    public int getType() {
        return 1;
    }

    public void setSelected(int index) {
        selected = index;
        apply();
    }

    public void setStyle(int style) {
        this.style = style;
        apply();
    }

    /** The step between the actions of two entries. */
    public void setCount(int count) {
        this.count = count;
        apply();
    }

    /** Shows action action of UI animation anim; (-1, -1) shows none. */
    public void setDetail(int anim, int action) {
        this.action = action;
        selected = 0;
        image = UIResources.player(anim, action);
        setPoses(poses);
    }

    /** Hands a pose table (sheet-frame substitutes, e.g. the hero's) to the animation; null clears. */
    public void setPoses(short[] poses) {
        this.poses = poses;
        if (image != null) image.setFrames(poses);
    }

    private void apply() {
        if (image == null) return;
        int a = action + selected * count;
        if ((style & 8) != 0) {
            image.play(a);
        } else {
            image.setAction(a);
        }
    }
}
