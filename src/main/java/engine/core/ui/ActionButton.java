package engine.core.ui;

import game.input.KeyState;

/**
 * A left/right selector of count entries (the screen-tab bar, table tabs). Entry state is
 * action (element's) + state of UI animation anim.
 */
public class ActionButton extends GridCell {
    private int state;
    private int count;
    private int action;

    public ActionButton(int group, int id, int initial, int count, int anim) {
        super(group, id);
        action = UIResources.element(group, id)[5];
        image = UIResources.player(anim, action);
        this.count = count;
        setState(initial);
    }

    public int getType() {
        return 5;
    }

    /** Steps one entry on the left (4) or right (8) key, wrapping at both ends. */
    public void activate() {
        if (KeyState.isPressed(4)) {
            setState(state == 0 ? count - 1 : state - 1);
        } else if (KeyState.isPressed(8)) {
            setState(state == count - 1 ? 0 : state + 1);
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        if (image != null) image.setAction(action + state);
    }
}
