package game.geometry;

import engine.core.audio.SoundPlayer;

import engine.core.ui.TextLabel;
import engine.core.ui.CellGroup;
import engine.core.ui.Menu;
import engine.core.ui.ActionButton;
import engine.core.ui.TextBox;

import game.GameCanvas;
import game.input.KeyState;

import javax.microedition.lcdui.Graphics;

/**
 * Help and settings screen with two layers: layer 0 holds the header items and toggles, layer 1
 * holds seven selectable slots. All parts are static, so only one instance works at a time, and
 * release() nulls them until the next init().
 */
public final class HelpScreen extends BaseScreen {
    private static Menu firstItem;
    private static Menu slot1;
    private static Menu slot2;
    private static Menu slot3;
    private static Menu slot4;
    private static Menu slot5;
    private static Menu slot6;
    private static Menu slot7;
    private static Menu leftSideToggle;
    private static Menu rightSideToggle;
    private static Menu leftSideToggleAlt;
    private static Menu rightSideToggleAlt;
    private static Menu pageItem;
    private static Menu rageItem;
    private static TextBox helpList;
    private static TextLabel pageLabel;

    public HelpScreen() {
         init();
    }
    
    public final void init() {
        super.init();
        layers = new CellGroup[2];
        layers[0] = new CellGroup(0, 1, 1, 11);
        layers[1] = new CellGroup(1, 2, 5, 0);
        layers[0].add(new ActionButton(3, 3, 5, 6, 38));
        layers[0].addDecoration(new Menu(3, 1));
        HelpScreen.firstItem = (Menu)layers[0].addDecoration(new Menu(3, 2));
        HelpScreen.firstItem.setStyle(1);
        pageItem = (Menu)layers[0].addDecoration(new Menu(3, 16));
        pageItem.visible = false;
        pageLabel = (TextLabel)layers[0].addDecoration(new TextLabel(3, 17, 2));
        pageLabel.visible = false;
        leftSideToggle = (Menu)layers[0].addDecoration(new Menu(3, 12));
        rightSideToggle = (Menu)layers[0].addDecoration(new Menu(3, 14));
        leftSideToggleAlt = (Menu)layers[0].addDecoration(new Menu(3, 11));
        rightSideToggleAlt = (Menu)layers[0].addDecoration(new Menu(3, 13));
        // Exactly one of the two alternate toggles is shown, chosen by SoundPlayer.soundEnabled. update()
        // applies the same rule again when the help list closes.
        if (SoundPlayer.soundEnabled) {
            rightSideToggleAlt.visible = false;
        }
        else {
            leftSideToggleAlt.visible = false;
        }
        leftSideToggleAlt.setStyle(8);
        rightSideToggleAlt.setStyle(8);

        rageItem = (Menu)layers[0].addDecoration(new Menu(3, 18));
        rageItem.visible = false;

        // Exactly one of leftSideToggle and rightSideToggle is shown, chosen by
        // GameCanvas.running. Slots 2 and 3 flip this pair.
        if (GameCanvas.running) {
            rightSideToggle.visible = false;
        }
        else {
            leftSideToggle.visible = false;
        }
        leftSideToggle.setStyle(8);
        rightSideToggle.setStyle(8);
        (HelpScreen.helpList = (TextBox)layers[0].addDecoration(new TextBox(3, 15))).setMultiline(true);
        HelpScreen.helpList.visible = false;
        // Slots 2 and 3 share a first coordinate, as do slots 4 and 5. The others sit alone, so
        // key 4 or 8 only moves within those pairs.
        slot1 = (Menu)layers[1].place(new Menu(0, 3, 6), 0, 0);
        slot2 = (Menu)layers[1].place(new Menu(0, 3, 5), 1, 0);
        slot3 = (Menu)layers[1].place(new Menu(0, 3, 8), 1, 1);
        slot4 = (Menu)layers[1].place(new Menu(0, 3, 4), 2, 0);
        slot5 = (Menu)layers[1].place(new Menu(0, 3, 7), 2, 1);
        slot6 = (Menu)layers[1].place(new Menu(0, 3, 9), 3, 0);
        slot7 = (Menu)layers[1].place(new Menu(0, 3, 10), 4, 0);
        // Both layouts must run after every item is added and before the cells grid is read for
        // currentCell.
        layers[0].layout();
        layers[1].layout();
        // currentLayer is 0 here because super.init() resets it.
        currentCell = layers[currentLayer].cells[layers[currentLayer].row][layers[currentLayer].col];
        HelpScreen.helpList.setText("\u83dc\u5355\u64cd\u4f5c:|\u5de6\u8f6f\u952e\uff085\u952e\u6216\u4e2d\u95f4\u952e\uff09\uff1a\u786e\u5b9a|\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de|\u65b9\u5411\u952e\uff1a\u79fb\u52a8\u9009\u9879|\u6e38\u620f\u64cd\u4f5c:|\u65b9\u5411\u952e\u4e0a\u4e0b\u5de6\u53f3\uff082\u30018\u30014\u30016\u952e\uff09\u63a7\u5236\u4e3b\u89d2\u79fb\u52a8;|\u53cc\u51fb\u65b9\u5411\u952e\u4e0a\u4e0b\u5de6\u53f3\uff082\u30018\u30014\u30016\u952e\uff09\u63a7\u5236\u4e3b\u89d2\u5feb\u901f\u79fb\u52a8;|\u4e2d\u95f4\u952e(5\u952e)\u653b\u51fb;|1\u30013\u30017\u30019\u952e\uff1a\u4e3b\u89d2\u6280\u80fd|\u4e3b\u89d2\u6012\u6c14\u503c\u6ee1\u65f60\u952e\u89e6\u53d1\u6012\u6c14\u6280\u80fd|\u5de6\u8f6f\u952e\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355\uff0c\u53f3\u8f6f\u952e\u8c03\u51fa\u4efb\u52a1\u83dc\u5355\u3002");
        // Start the help text at its top each time the screen is built.
        HelpScreen.helpList.scrollTo(0);
    }
    
    @Override
    public final void renderLayers(final Graphics g) {
        super.renderLayers(g);
        ScreenManager.arrowCursor.render(g);
        BaseScreen.renderOverlays(g);
    }
    
    @Override
    public final void update() {
        // Input is ignored unless the canvas screen id is 7. ScreenManager sets 7 when it builds
        // this screen for ids 3 and 105.
        if (GameCanvas.getScreenId() != 7) {
            return;
        }
        // While rageItem is shown it takes all input. Key 8192 hides it, and key 4096 or 16384
        // leaves for canvas screen 2 and frees resources.
        if (HelpScreen.rageItem.visible) {
            if (KeyState.isPressed(8192)) {
                HelpScreen.rageItem.visible = false;
            }
            if (KeyState.isPressed(4096) || KeyState.isPressed(16384)) {
                GameCanvas.setScreen(2);
                GameCanvas.releaseResources(true);
            }
            return;
        }
        final TextBox helpList = HelpScreen.helpList;
        boolean handled = false;
        if (helpList.visible) {
            // While the list has pages, only the page label is refreshed and the rest of update()
            // is skipped. For example, page 0 of 3 shows "1/3".
            if (helpList.hasPages()) {
                HelpScreen.pageLabel.text = HelpScreen.helpList.page + 1 + "/" + HelpScreen.helpList.pageCount;
                handled = true;
            }
            else if (KeyState.isPressed(8192) || KeyState.isPressed(20480)) {
                HelpScreen.helpList.visible = false;
                HelpScreen.pageItem.visible = false;
                HelpScreen.pageLabel.visible = false;
                HelpScreen.firstItem.visible = true;
                ScreenManager.arrowCursor.setActive(true);
                if (GameCanvas.running) {
                    HelpScreen.rightSideToggle.visible = false;
                    HelpScreen.leftSideToggle.visible = true;
                }
                else {
                    HelpScreen.rightSideToggle.visible = true;
                    HelpScreen.leftSideToggle.visible = false;
                }
                if (SoundPlayer.soundEnabled) {
                    HelpScreen.rightSideToggleAlt.visible = false;
                    HelpScreen.leftSideToggleAlt.visible = true;
                }
                else {
                    HelpScreen.rightSideToggleAlt.visible = true;
                    HelpScreen.leftSideToggleAlt.visible = false;
                }
                handled = true;
            }
        }
        // Skipping super.update() keeps navigation keys from moving the cursor behind an open list
        // or dialog.
        if (handled) {
            return;
        }
        super.update();
        // super.update() has already run, so the cursor may have moved before the screen switch.
        if (KeyState.isPressed(4) && currentLayer == 0) {
            ScreenManager.switchScreen(4);
            return;
        }
        if (KeyState.isPressed(8) && currentLayer == 0) {
            ScreenManager.switchScreen(0);
            return;
        }
        // After any navigation key, firstItem shows the number of the slot under the cursor (1 to
        // 7), or 0 when the cursor is elsewhere.
        if (KeyState.isPressed(4) || KeyState.isPressed(8) || KeyState.isPressed(1) || KeyState.isPressed(2)) {
            if (BaseScreen.currentCell == HelpScreen.slot1) {
                HelpScreen.firstItem.setSelected(1);
            }
            else if (BaseScreen.currentCell == HelpScreen.slot2) {
                HelpScreen.firstItem.setSelected(2);
            }
            else if (BaseScreen.currentCell == HelpScreen.slot3) {
                HelpScreen.firstItem.setSelected(3);
            }
            else if (BaseScreen.currentCell == HelpScreen.slot4) {
                HelpScreen.firstItem.setSelected(4);
            }
            else if (BaseScreen.currentCell == HelpScreen.slot5) {
                HelpScreen.firstItem.setSelected(5);
            }
            else if (BaseScreen.currentCell == HelpScreen.slot6) {
                HelpScreen.firstItem.setSelected(6);
            }
            else if (BaseScreen.currentCell == HelpScreen.slot7) {
                HelpScreen.firstItem.setSelected(7);
            }
            else {
                HelpScreen.firstItem.setSelected(0);
            }
        }
        // Key 20480 confirms the slot under the cursor. Every branch returns, so the 8192 case
        // below never runs on the same tick.
        if (KeyState.isPressed(20480)) {
            if (BaseScreen.currentCell == HelpScreen.slot1) {
                GameCanvas.setScreen(15);
                return;
            }
            if (BaseScreen.currentCell == HelpScreen.slot2) {
                HelpScreen.leftSideToggle.visible = true;
                HelpScreen.rightSideToggle.visible = false;
                HelpScreen.leftSideToggle.setSelected(0);
                GameCanvas.running = true;
                return;
            }
            if (BaseScreen.currentCell == HelpScreen.slot3) {
                HelpScreen.leftSideToggle.visible = false;
                HelpScreen.rightSideToggle.visible = true;
                HelpScreen.rightSideToggle.setSelected(0);
                GameCanvas.running = false;
                return;
            }
            // Slot 4 sets both soundEnabled and musicEnabled. Slot 5 clears both and then passes
            // SoundPlayer.current() to stop.
            if (BaseScreen.currentCell == HelpScreen.slot4) {
                HelpScreen.rightSideToggleAlt.visible = false;
                HelpScreen.leftSideToggleAlt.visible = true;
                HelpScreen.leftSideToggleAlt.setSelected(0);
                SoundPlayer.soundEnabled = true;
                SoundPlayer.musicEnabled = true;
                return;
            }
            if (BaseScreen.currentCell == HelpScreen.slot5) {
                HelpScreen.rightSideToggleAlt.visible = true;
                HelpScreen.leftSideToggleAlt.visible = false;
                HelpScreen.rightSideToggleAlt.setSelected(0);
                SoundPlayer.soundEnabled = false;
                SoundPlayer.musicEnabled = false;
                SoundPlayer.stop(SoundPlayer.current());
                return;
            }
            // The label is filled here because the refresh at the top of update() only runs when
            // hasPages() is true.
            if (BaseScreen.currentCell == HelpScreen.slot6) {
                HelpScreen.helpList.visible = true;
                HelpScreen.pageItem.visible = true;
                HelpScreen.pageLabel.visible = true;
                HelpScreen.pageLabel.text = HelpScreen.helpList.page + 1 + "/" + HelpScreen.helpList.pageCount;
                HelpScreen.firstItem.visible = false;
                ScreenManager.arrowCursor.setActive(false);
                HelpScreen.rightSideToggle.visible = false;
                HelpScreen.leftSideToggle.visible = false;
                HelpScreen.leftSideToggleAlt.visible = false;
                HelpScreen.rightSideToggleAlt.visible = false;
                return;
            }
            // Once rageItem is shown, the modal branch at the top of update() handles input.
            if (BaseScreen.currentCell == HelpScreen.slot7) {
                HelpScreen.rageItem.visible = true;
            }
            return;
        }
        else if (KeyState.isPressed(8192) && HelpScreen.firstItem != null) {
            HelpScreen.firstItem.setSelected(0);
        }
    }
    
    @Override
    public final void release() {
        // Statics are cleared after the layers are freed. Any use before the next init() meets
        // null.
        super.release();
        HelpScreen.firstItem = null;
        HelpScreen.slot1 = null;
        HelpScreen.slot2 = null;
        HelpScreen.slot3 = null;
        HelpScreen.slot4 = null;
        HelpScreen.slot5 = null;
        HelpScreen.slot6 = null;
        HelpScreen.slot7 = null;
        HelpScreen.leftSideToggle = null;
        HelpScreen.rightSideToggle = null;
        HelpScreen.leftSideToggleAlt = null;
        HelpScreen.rightSideToggleAlt = null;
        HelpScreen.pageItem = null;
        HelpScreen.rageItem = null;
        HelpScreen.helpList = null;
        HelpScreen.pageLabel = null;
    }
}
