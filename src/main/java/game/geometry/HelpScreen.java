/*
 * Settings and help menu. Layer 0 holds one ActionButton plus decorations: vibration and sound
 * on/off pairs, a paged help text, its page label, a slot-number indicator and a quit prompt.
 * Layer 1 holds seven selectable slots. update() works in three states: the quit prompt takes all
 * input, an open help list takes page and close keys, and otherwise BaseScreen navigation runs and
 * the confirm key acts on whichever slot currentCell is. The widgets are kept in static fields
 * that release() clears.
 */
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

public final class HelpScreen extends BaseScreen {
    /**
     * Its selection shows the number of the slot under the cursor, 1 to 7, or 0 elsewhere.
     */
    private static Menu slotIndicator;
    /**
     * Slots are told apart by identity: update() compares currentCell against each of these
     * references.
     */
    private static Menu slot1;
    private static Menu slot2;
    private static Menu slot3;
    private static Menu slot4;
    private static Menu slot5;
    private static Menu slot6;
    private static Menu slot7;
    /**
     * Outside the help list exactly one item of each on/off pair is visible; while the list is
     * open all four are hidden.
     */
    private static Menu vibrateOnItem;
    private static Menu vibrateOffItem;
    private static Menu soundOnItem;
    private static Menu soundOffItem;
    private static Menu pageItem;
    private static Menu quitPrompt;
    /**
     * The help text; it is visible only while open through slot 6, with pageLabel showing
     * "page/pageCount".
     */
    private static TextBox helpList;
    private static TextLabel pageLabel;

    public HelpScreen() {
         // Builds the whole screen at once, so ScreenManager can use it as soon as it is
         // constructed.
         init();
    }
    
    public final void init() {
        super.init();
        // Layer 0 carries the button and the decorations; layer 1 carries the seven slots.
        layers = new CellGroup[2];
        layers[0] = new CellGroup(0, 1, 1, 11);
        layers[1] = new CellGroup(1, 2, 5, 0);
        layers[0].add(new ActionButton(3, 3, 5, 6, 38));
        layers[0].addDecoration(new Menu(3, 1));
        // addDecoration returns the item it added, so it is cast back to keep a reference.
        HelpScreen.slotIndicator = (Menu)layers[0].addDecoration(new Menu(3, 2));
        HelpScreen.slotIndicator.setStyle(1);
        pageItem = (Menu)layers[0].addDecoration(new Menu(3, 16));
        // pageItem and pageLabel stay hidden until slot 6 opens the help list.
        pageItem.visible = false;
        pageLabel = (TextLabel)layers[0].addDecoration(new TextLabel(3, 17, 2));
        pageLabel.visible = false;
        vibrateOnItem = (Menu)layers[0].addDecoration(new Menu(3, 12));
        vibrateOffItem = (Menu)layers[0].addDecoration(new Menu(3, 14));
        soundOnItem = (Menu)layers[0].addDecoration(new Menu(3, 11));
        soundOffItem = (Menu)layers[0].addDecoration(new Menu(3, 13));
        // Exactly one of soundOnItem and soundOffItem is shown, chosen by SoundPlayer.soundEnabled.
        // update() applies the same rule again when the help list closes.
        if (SoundPlayer.soundEnabled) {
            soundOffItem.visible = false;
        }
        else {
            soundOnItem.visible = false;
        }
        soundOnItem.setStyle(8);
        soundOffItem.setStyle(8);

        quitPrompt = (Menu)layers[0].addDecoration(new Menu(3, 18));
        // Hidden until slot 7 is confirmed; its visibility is what puts update() into the modal
        // branch.
        quitPrompt.visible = false;

        // Exactly one of vibrateOnItem and vibrateOffItem is shown, chosen by
        // GameCanvas.vibrateEnabled. Slots 2 and 3 flip this pair.
        if (GameCanvas.vibrateEnabled) {
            vibrateOffItem.visible = false;
        }
        else {
            vibrateOnItem.visible = false;
        }
        vibrateOnItem.setStyle(8);
        vibrateOffItem.setStyle(8);
        (HelpScreen.helpList = (TextBox)layers[0].addDecoration(new TextBox(3, 15))).setMultiline(true);
        HelpScreen.helpList.visible = false;
        // place(item, row, col) puts the slots in five rows. Rows 1 and 2 hold two slots each (2
        // and 3, 4 and 5), so left and right move between the two items of each pair.
        slot1 = (Menu)layers[1].place(new Menu(0, 3, 6), 0, 0);
        slot2 = (Menu)layers[1].place(new Menu(0, 3, 5), 1, 0);
        slot3 = (Menu)layers[1].place(new Menu(0, 3, 8), 1, 1);
        slot4 = (Menu)layers[1].place(new Menu(0, 3, 4), 2, 0);
        slot5 = (Menu)layers[1].place(new Menu(0, 3, 7), 2, 1);
        slot6 = (Menu)layers[1].place(new Menu(0, 3, 9), 3, 0);
        slot7 = (Menu)layers[1].place(new Menu(0, 3, 10), 4, 0);
        // Both layers are laid out before the focused cell is read.
        layers[0].layout();
        layers[1].layout();
        // currentLayer is 0 after super.init(), so focus starts on layer 0.
        currentCell = layers[currentLayer].cells[layers[currentLayer].row][layers[currentLayer].col];
        HelpScreen.helpList.setText("\u83dc\u5355\u64cd\u4f5c:|\u5de6\u8f6f\u952e\uff085\u952e\u6216\u4e2d\u95f4\u952e\uff09\uff1a\u786e\u5b9a|\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de|\u65b9\u5411\u952e\uff1a\u79fb\u52a8\u9009\u9879|\u6e38\u620f\u64cd\u4f5c:|\u65b9\u5411\u952e\u4e0a\u4e0b\u5de6\u53f3\uff082\u30018\u30014\u30016\u952e\uff09\u63a7\u5236\u4e3b\u89d2\u79fb\u52a8;|\u53cc\u51fb\u65b9\u5411\u952e\u4e0a\u4e0b\u5de6\u53f3\uff082\u30018\u30014\u30016\u952e\uff09\u63a7\u5236\u4e3b\u89d2\u5feb\u901f\u79fb\u52a8;|\u4e2d\u95f4\u952e(5\u952e)\u653b\u51fb;|1\u30013\u30017\u30019\u952e\uff1a\u4e3b\u89d2\u6280\u80fd|\u4e3b\u89d2\u6012\u6c14\u503c\u6ee1\u65f60\u952e\u89e6\u53d1\u6012\u6c14\u6280\u80fd|\u5de6\u8f6f\u952e\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355\uff0c\u53f3\u8f6f\u952e\u8c03\u51fa\u4efb\u52a1\u83dc\u5355\u3002");
        // Returns the list to its first page, so the label built when slot 6 opens starts at
        // "1/pageCount".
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
        // ScreenManager sets GameCanvas.screenId to 7 when it builds this screen, so input is
        // ignored whenever another canvas screen is current.
        if (GameCanvas.getScreenId() != 7) {
            return;
        }
        // While quitPrompt is shown it takes all input. Key 8192 hides it, and key 4096 or 16384
        // leaves for canvas screen 2 and frees resources.
        if (HelpScreen.quitPrompt.visible) {
            if (KeyState.isPressed(8192)) {
                HelpScreen.quitPrompt.visible = false;
            }
            if (KeyState.isPressed(4096) || KeyState.isPressed(16384)) {
                GameCanvas.setScreen(2);
                // Resources are released after the canvas has been told to change screen.
                GameCanvas.releaseResources(true);
            }
            return;
        }
        boolean handled = false;
        if (HelpScreen.helpList.visible) {
            // When turnPage() returns true the label is rebuilt, for example page 1 of 3 pages
            // shows "2/3".
            if (HelpScreen.helpList.turnPage()) {
                HelpScreen.pageLabel.text = HelpScreen.helpList.page + 1 + "/" + HelpScreen.helpList.pageCount;
                handled = true;
            }
            else if (KeyState.isPressed(8192) || KeyState.isPressed(20480)) {
                HelpScreen.helpList.visible = false;
                HelpScreen.pageItem.visible = false;
                HelpScreen.pageLabel.visible = false;
                HelpScreen.slotIndicator.visible = true;
                ScreenManager.arrowCursor.setActive(true);
                if (GameCanvas.vibrateEnabled) {
                    HelpScreen.vibrateOffItem.visible = false;
                    HelpScreen.vibrateOnItem.visible = true;
                }
                else {
                    HelpScreen.vibrateOffItem.visible = true;
                    HelpScreen.vibrateOnItem.visible = false;
                }
                if (SoundPlayer.soundEnabled) {
                    HelpScreen.soundOffItem.visible = false;
                    HelpScreen.soundOnItem.visible = true;
                }
                else {
                    HelpScreen.soundOffItem.visible = true;
                    HelpScreen.soundOnItem.visible = false;
                }
                handled = true;
            }
        }
        // Input used by the help list must not also move the cursor, so BaseScreen navigation is
        // skipped.
        if (handled) {
            return;
        }
        super.update();
        // This check runs after super.update(), so it tests the layer the cursor is on after the
        // move: left switches to screen 4 and right to screen 0.
        if (KeyState.isPressed(4) && currentLayer == 0) {
            ScreenManager.switchScreen(4);
            return;
        }
        if (KeyState.isPressed(8) && currentLayer == 0) {
            ScreenManager.switchScreen(0);
            return;
        }
        // After any navigation key, slotIndicator shows the number of the slot under the cursor (1
        // to 7), or 0 when the cursor is elsewhere.
        if (KeyState.isPressed(4) || KeyState.isPressed(8) || KeyState.isPressed(1) || KeyState.isPressed(2)) {
            if (BaseScreen.currentCell == HelpScreen.slot1) {
                HelpScreen.slotIndicator.setSelected(1);
            }
            else if (BaseScreen.currentCell == HelpScreen.slot2) {
                HelpScreen.slotIndicator.setSelected(2);
            }
            else if (BaseScreen.currentCell == HelpScreen.slot3) {
                HelpScreen.slotIndicator.setSelected(3);
            }
            else if (BaseScreen.currentCell == HelpScreen.slot4) {
                HelpScreen.slotIndicator.setSelected(4);
            }
            else if (BaseScreen.currentCell == HelpScreen.slot5) {
                HelpScreen.slotIndicator.setSelected(5);
            }
            else if (BaseScreen.currentCell == HelpScreen.slot6) {
                HelpScreen.slotIndicator.setSelected(6);
            }
            else if (BaseScreen.currentCell == HelpScreen.slot7) {
                HelpScreen.slotIndicator.setSelected(7);
            }
            else {
                HelpScreen.slotIndicator.setSelected(0);
            }
        }
        // 20480 is 4096 + 16384, the two keys the quit prompt also accepts.
        if (KeyState.isPressed(20480)) {
            if (BaseScreen.currentCell == HelpScreen.slot1) {
                // Slot 1 leaves for canvas screen 15.
                GameCanvas.setScreen(15);
                return;
            }
            if (BaseScreen.currentCell == HelpScreen.slot2) {
                // Slots 2 and 3 show only the item that matches the new vibration flag and reset
                // its selection to 0.
                HelpScreen.vibrateOnItem.visible = true;
                HelpScreen.vibrateOffItem.visible = false;
                HelpScreen.vibrateOnItem.setSelected(0);
                GameCanvas.vibrateEnabled = true;
                return;
            }
            if (BaseScreen.currentCell == HelpScreen.slot3) {
                HelpScreen.vibrateOnItem.visible = false;
                HelpScreen.vibrateOffItem.visible = true;
                HelpScreen.vibrateOffItem.setSelected(0);
                GameCanvas.vibrateEnabled = false;
                return;
            }
            // Slot 4 sets both soundEnabled and musicEnabled. Slot 5 clears both and then passes
            // SoundPlayer.current() to stop.
            if (BaseScreen.currentCell == HelpScreen.slot4) {
                HelpScreen.soundOffItem.visible = false;
                HelpScreen.soundOnItem.visible = true;
                HelpScreen.soundOnItem.setSelected(0);
                SoundPlayer.soundEnabled = true;
                SoundPlayer.musicEnabled = true;
                return;
            }
            if (BaseScreen.currentCell == HelpScreen.slot5) {
                HelpScreen.soundOffItem.visible = true;
                HelpScreen.soundOnItem.visible = false;
                HelpScreen.soundOffItem.setSelected(0);
                SoundPlayer.soundEnabled = false;
                SoundPlayer.musicEnabled = false;
                SoundPlayer.stop(SoundPlayer.current());
                return;
            }
            // The label is filled here because the refresh at the top of update() only runs when
            // turnPage() is true.
            if (BaseScreen.currentCell == HelpScreen.slot6) {
                HelpScreen.helpList.visible = true;
                HelpScreen.pageItem.visible = true;
                HelpScreen.pageLabel.visible = true;
                HelpScreen.pageLabel.text = HelpScreen.helpList.page + 1 + "/" + HelpScreen.helpList.pageCount;
                HelpScreen.slotIndicator.visible = false;
                ScreenManager.arrowCursor.setActive(false);
                HelpScreen.vibrateOffItem.visible = false;
                HelpScreen.vibrateOnItem.visible = false;
                HelpScreen.soundOnItem.visible = false;
                HelpScreen.soundOffItem.visible = false;
                return;
            }
            // Once quitPrompt is shown, the modal branch at the top of update() handles input.
            if (BaseScreen.currentCell == HelpScreen.slot7) {
                HelpScreen.quitPrompt.visible = true;
            }
            // Confirming on any other cell does nothing more.
            return;
        }
        else if (KeyState.isPressed(8192) && HelpScreen.slotIndicator != null) {
            // The back key clears the indicator; BaseScreen.update() has already handled the layer
            // change itself.
            HelpScreen.slotIndicator.setSelected(0);
        }
    }
    
    @Override
    public final void release() {
        super.release();
        HelpScreen.slotIndicator = null;
        HelpScreen.slot1 = null;
        HelpScreen.slot2 = null;
        HelpScreen.slot3 = null;
        HelpScreen.slot4 = null;
        HelpScreen.slot5 = null;
        HelpScreen.slot6 = null;
        HelpScreen.slot7 = null;
        HelpScreen.vibrateOnItem = null;
        HelpScreen.vibrateOffItem = null;
        HelpScreen.soundOnItem = null;
        HelpScreen.soundOffItem = null;
        HelpScreen.pageItem = null;
        HelpScreen.quitPrompt = null;
        HelpScreen.helpList = null;
        HelpScreen.pageLabel = null;
    }
}
