package game.geometry;

import framework.core.config.Settings;

import framework.core.ui.Label;
import framework.core.ui.Layer;
import framework.core.ui.Menu;
import framework.core.ui.Selector;
import framework.core.ui.TextBox;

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
    private static Label pageLabel;

    public HelpScreen() {
         init();
    }
    
    public final void init() {
        super.init();
        layers = new Layer[2];
        layers[0] = new Layer(0, 1, 1, 11);
        layers[1] = new Layer(1, 2, 5, 0);
        layers[0].addItem(new Selector(3, 3, 5, 6, 38));
        layers[0].append(new Menu(3, 1));
        HelpScreen.firstItem = (Menu)layers[0].append(new Menu(3, 2));
        HelpScreen.firstItem.setState(1);
        pageItem = (Menu)layers[0].append(new Menu(3, 16));
        pageItem.visible = false;
        pageLabel = (Label)layers[0].append(new Label(3, 17, 2));
        pageLabel.visible = false;
        leftSideToggle = (Menu)layers[0].append(new Menu(3, 12));
        rightSideToggle = (Menu)layers[0].append(new Menu(3, 14));
        leftSideToggleAlt = (Menu)layers[0].append(new Menu(3, 11));
        rightSideToggleAlt = (Menu)layers[0].append(new Menu(3, 13));
        // Exactly one of the two alternate toggles is shown, chosen by Settings.mirrored. update()
        // applies the same rule again when the help list closes.
        if (Settings.mirrored) {
            rightSideToggleAlt.visible = false;
        }
        else {
            leftSideToggleAlt.visible = false;
        }
        leftSideToggleAlt.setState(8);
        rightSideToggleAlt.setState(8);

        rageItem = (Menu)layers[0].append(new Menu(3, 18));
        rageItem.visible = false;

        // Exactly one of leftSideToggle and rightSideToggle is shown, chosen by
        // GameCanvas.running. Slots 2 and 3 flip this pair.
        if (GameCanvas.running) {
            rightSideToggle.visible = false;
        }
        else {
            leftSideToggle.visible = false;
        }
        leftSideToggle.setState(8);
        rightSideToggle.setState(8);
        (HelpScreen.helpList = (TextBox)layers[0].append(new TextBox(3, 15))).setWrapping(true);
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
        HelpScreen.helpList.setScroll(0);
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
                ScreenManager.arrowCursor.setVisible(true);
                if (GameCanvas.running) {
                    HelpScreen.rightSideToggle.visible = false;
                    HelpScreen.leftSideToggle.visible = true;
                }
                else {
                    HelpScreen.rightSideToggle.visible = true;
                    HelpScreen.leftSideToggle.visible = false;
                }
                if (Settings.mirrored) {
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
                HelpScreen.firstItem.setValue(1);
            }
            else if (BaseScreen.currentCell == HelpScreen.slot2) {
                HelpScreen.firstItem.setValue(2);
            }
            else if (BaseScreen.currentCell == HelpScreen.slot3) {
                HelpScreen.firstItem.setValue(3);
            }
            else if (BaseScreen.currentCell == HelpScreen.slot4) {
                HelpScreen.firstItem.setValue(4);
            }
            else if (BaseScreen.currentCell == HelpScreen.slot5) {
                HelpScreen.firstItem.setValue(5);
            }
            else if (BaseScreen.currentCell == HelpScreen.slot6) {
                HelpScreen.firstItem.setValue(6);
            }
            else if (BaseScreen.currentCell == HelpScreen.slot7) {
                HelpScreen.firstItem.setValue(7);
            }
            else {
                HelpScreen.firstItem.setValue(0);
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
                HelpScreen.leftSideToggle.setValue(0);
                GameCanvas.running = true;
                return;
            }
            if (BaseScreen.currentCell == HelpScreen.slot3) {
                HelpScreen.leftSideToggle.visible = false;
                HelpScreen.rightSideToggle.visible = true;
                HelpScreen.rightSideToggle.setValue(0);
                GameCanvas.running = false;
                return;
            }
            // Slot 4 sets both mirrored and mirrorPending. Slot 5 clears both and then passes
            // Settings.pendingMirror() to setMirrored.
            if (BaseScreen.currentCell == HelpScreen.slot4) {
                HelpScreen.rightSideToggleAlt.visible = false;
                HelpScreen.leftSideToggleAlt.visible = true;
                HelpScreen.leftSideToggleAlt.setValue(0);
                Settings.mirrored = true;
                Settings.mirrorPending = true;
                return;
            }
            if (BaseScreen.currentCell == HelpScreen.slot5) {
                HelpScreen.rightSideToggleAlt.visible = true;
                HelpScreen.leftSideToggleAlt.visible = false;
                HelpScreen.rightSideToggleAlt.setValue(0);
                Settings.mirrored = false;
                Settings.mirrorPending = false;
                Settings.setMirrored(Settings.pendingMirror());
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
                ScreenManager.arrowCursor.setVisible(false);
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
            HelpScreen.firstItem.setValue(0);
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
