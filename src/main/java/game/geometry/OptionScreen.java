/*
 * Option screen with one ActionButton on layer 0 and seven focusable text rows on layer 1, stacked
 * vertically with a scroll bar. The constructor makes sure the shared GameCanvas.taskList exists
 * and refreshes its counts before the layers are built. update() blocks moving down while the
 * first row is empty and runs BaseScreen navigation. Left or right on the button changes which row
 * of layer 1 is selected. When the cursor rests on a row with text for 10 ticks, the menu overlay
 * shows that row's item info.
 */
package game.geometry;

import engine.core.ui.GridCell;
import engine.core.ui.CellGroup;
import engine.core.ui.Menu;
import engine.core.ui.ActionButton;
import engine.core.ui.TextBox;

import game.GameCanvas;
import game.input.KeyState;
import game.equip.EquipTable;

import javax.microedition.lcdui.Graphics;

public final class OptionScreen extends BaseScreen {
    public OptionScreen() {
        // taskList is created once and shared. Its getItemInfo supplies the overlay text
        // below.
        if (GameCanvas.taskList == null) {
            GameCanvas.taskList = new EquipTable();
        }
        // Counts are refreshed on every construction, before init() builds the rows.
        GameCanvas.taskList.refreshCounts();
        init();
    }
    
    public final void init() {
        super.init();
        layers = new CellGroup[2];
        layers[0] = new CellGroup(0, 1, 1, 2);
        layers[1] = new CellGroup(1, 1, 7, 0);
        layers[0].add(new ActionButton(6, 4, 0, 2, 38));
        layers[0].addDecoration(new Menu(6, 1));
        // Rows start with null text; only rows with text trigger the info overlay in update().
        TextBox choiceText = (TextBox)layers[1].place(new TextBox(6, 3, null), 0, 0);
        choiceText.scrollTo(0);
        choiceText.setFocusable(true);
        // remaining rows are stacked below the first one with a 2 pixel gap
        for (int i = 1; i < 7; ++i) {
            choiceText = (TextBox)layers[1].place(new TextBox(6, 3, null), i, 0);
            choiceText.scrollTo(0);
            choiceText.setFocusable(true);
            // Example: if row 0 is at y = Y with height 20, row 3 is placed at Y + 3*20 + 6 = Y +
            // 66.
            layers[1].cells[i][0].setPosition(layers[1].cells[0][0].bounds.getX(), layers[1].cells[0][0].bounds.getY() + i * layers[1].cells[0][0].bounds.getHeight() + (i << 1));
        }
        layers[0].layout();
        layers[1].layout();
        // The first row is selected and the scroll bar is added after layout, once the row
        // positions are final.
        layers[1].setSelectedRow(0);
        layers[1].addScrollBar(6, 2, "scrollbar");
        // currentLayer is 0, so focus starts on the ActionButton.
        BaseScreen.currentCell = layers[currentLayer].cells[layers[currentLayer].row][layers[currentLayer].col];
    }
    
    @Override
    public final void renderLayers(final Graphics g) {
        super.renderLayers(g);
        ScreenManager.arrowCursor.render(g);
        BaseScreen.renderOverlays(g);
    }
    
    @Override
    public final void update() {
        // Type 6 is the type this code casts to TextBox. Returning before super.update() means
        // that on this call nothing moves and no tick is counted.
        if (KeyState.isPressed(2) && layers[1].cells[0][0].getType() == 6 && (((TextBox)layers[1].cells[0][0]).text == null || ((TextBox)layers[1].cells[0][0]).text == "")) {
            return;
        }
        super.update();
        // Key 4 or 8 on an ActionButton cell (type 5) activates it and then moves layer 1 to the row
        // that the selection names.
        if (KeyState.isPressed(4)) {
            final GridCell selectItem = layers[currentLayer].cells[layers[currentLayer].row][layers[currentLayer].col];
            if (selectItem != null && selectItem.getType() == 5) {
                ((ActionButton)selectItem).activate();
                this.handleItem((ActionButton)selectItem);
            }
        }
        if (KeyState.isPressed(8)) {
            final GridCell selectItem = layers[currentLayer].cells[layers[currentLayer].row][layers[currentLayer].col];
            if (selectItem != null && selectItem.getType() == 5) {
                ((ActionButton)selectItem).activate();
                this.handleItem((ActionButton)selectItem);
            }
        }
        // closeMenuOverlay() resets tickCount on every movement key, so the overlay appears only
        // after 10 updates without moving. The equality test shows it once per pause.
        if (tickCount == 10 && !BaseScreen.menuOverlay.active && BaseScreen.currentCell.getType() == 6 && ((TextBox)BaseScreen.currentCell).getText() != null && ((TextBox)BaseScreen.currentCell).getText() != "") {
            // The overlay is anchored at the point that getCoords(3) returns from the focused
            // row's bounds.
            final short[] position = BaseScreen.currentCell.bounds.getCoords(3);
            BaseScreen.menuOverlay.show(GameCanvas.taskList.getItemInfo(((TextBox)BaseScreen.currentCell).text), position[0], position[1]);
        }
    }
    
    private void handleItem(final ActionButton selector) {
        // State 0 selects row 0 and state 1 selects row 1; any other state leaves the selection
        // unchanged.
        switch (selector.getState()) {
            case 0: {
                layers[1].setSelectedRow(0);
                break;
            }
            case 1: {
                layers[1].setSelectedRow(1);
                break;
            }
        }
    }
    
    @Override
    public final void release() {
        super.release();
    }
}
