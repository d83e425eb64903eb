/*
 * Runs the forge screen, which has a two-row, six-column recipe grid on layer 2, one result cell
 * on layer 1, and info, cost, gold and material widgets on layer 0. Cursor movement calls
 * refreshForge, which fills the info text, the cost and up to four material slots from the item
 * under the cursor. Confirming on a recipe opens a text overlay. Choosing any entry but the last
 * checks gold, calls SkillItem.craft, adds the result to the hero and deducts the cost. Widgets
 * live in static fields that init sets and release clears, so init must run before update or
 * render.
 */
package game.geometry;

import engine.core.data.ItemStats;
import engine.core.data.ItemTable;
import engine.core.data.SkillItem;
import engine.core.ui.ActionButton;
import engine.core.ui.CellGroup;
import engine.core.ui.ItemCell;
import engine.core.ui.Menu;
import engine.core.ui.OverlayLayer;
import engine.core.ui.TextBox;
import engine.core.ui.TextLabel;

import game.GameCanvas;
import game.input.KeyState;
import game.role.Role;
import game.scene.PlayScreen;

import javax.microedition.lcdui.Graphics;

public final class Forge extends BaseScreen {
    /**
     * Static widget handles shared by init, update, refreshForge and updateMaterialSlots; a second
     * Forge's init overwrites them.
     */
    private static TextBox infoLabel;
    private static TextLabel costText;
    private static Menu materialSlot0;
    private static Menu materialSlot1;
    private static Menu materialSlot2;
    private static Menu materialSlot3;
    private static ItemCell resultSlot;
    private static Menu confirmButton;
    private static TextLabel goldText;

    /**
     * The screen is fully built on construction, so its static widgets exist as soon as a Forge
     * does.
     */
    public Forge() {
        init();
    }

    public final void init() {
        super.init();
        // Layer 0 holds labels and buttons, layer 1 the single result cell, layer 2 the recipe
        // grid; currentLayer indexes into this array.
        layers = new CellGroup[3];
        layers[0] = new CellGroup(0, 1, 1, 11);
        layers[1] = new CellGroup(1, 1, 1, 0);
        layers[2] = new CellGroup(2, 6, 2, 0);
        layers[0].add(new ActionButton(5, 1, 3, 6, 38));
        layers[0].addDecoration(new Menu(5, 2));
        // stats[14] holds the hero's gold
        goldText = (TextLabel) layers[0].addDecoration(new TextLabel(5, 3, Integer.toString(GameCanvas.hero.stats[14]), 2));
        infoLabel = (TextBox) layers[0].addDecoration(new TextBox(5, 4, null));
        infoLabel.setAlignment(0);
        costText = (TextLabel) layers[0].addDecoration(new TextLabel(5, 6, 1));
        confirmButton = (Menu) layers[0].addDecoration(new Menu(5, 14));
        // Stays hidden until refreshForge finds the current recipe's materials present.
        confirmButton.visible = false;
        // The four material slots start in whatever state the Menu constructor gives them;
        // updateMaterialSlots hides all four and reveals one per required material.
        materialSlot0 = (Menu) layers[0].addDecoration(new Menu(1, 5, 9));
        materialSlot1 = (Menu) layers[0].addDecoration(new Menu(1, 5, 10));
        materialSlot2 = (Menu) layers[0].addDecoration(new Menu(1, 5, 11));
        materialSlot3 = (Menu) layers[0].addDecoration(new Menu(1, 5, 12));
        resultSlot = (ItemCell) layers[1].add(new ItemCell(5, 13, null));
        resultSlot.visible = false;
        // Cell (row, col) is placed at cell[0][0]'s origin plus col widths across and row heights
        // down. With a first cell 20 wide at x 10, column 3 lands at x 70. cells[0][0] is set on
        // the first pass, before any later cell reads it.
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 6; col++) {
                layers[2].place(new ItemCell(5, 8, null), row, col);
                layers[2].cells[row][col].setPosition(layers[2].cells[0][0].bounds.getX() + col * layers[2].cells[0][0].bounds.getWidth(), layers[2].cells[0][0].bounds.getY() + row * layers[2].cells[0][0].bounds.getHeight());
            }
        }
        layers[2].addScrollBar(5, 5, "scrollbar");
        layers[0].layout();
        layers[2].layout();
        layers[1].layout();
        // Recipes come from the shared ItemTable.items table rather than from the hero.
        layers[2].fill(ItemTable.items, false, true);
        // The starting cursor cell is whatever cell the current layer's row and col point at after
        // layout.
        currentCell = layers[currentLayer].cells[layers[currentLayer].row][layers[currentLayer].col];
    }

    public final void renderLayers(Graphics graphics) {
        super.renderLayers(graphics);
        // The cursor and overlays are drawn after the layers so they sit on top.
        ScreenManager.arrowCursor.render(graphics);
        renderOverlays(graphics);
    }

    public final void update() {
        boolean handled = false;
        // An open text overlay gets first claim on input, and super.update runs only when handled
        // stays false.
        if (textOverlay.active) {
            if (KeyState.isPressed(1)) {
                textOverlay.moveUp();
                handled = true;
            } else if (KeyState.isPressed(2)) {
                textOverlay.moveDown();
                handled = true;
            } else if (KeyState.isPressed(4)) {
                handled = true;
            } else if (KeyState.isPressed(8)) {
                handled = true;
            } else if (KeyState.isPressed(8192)) {
                // This key closes the overlay but leaves handled false, so super.update also
                // processes it in the same frame.
                textOverlay.active = false;
                OverlayLayer.close(textOverlay.content);
                handled = false;
            } else if (KeyState.isPressed(20480)) {
                // The last entry cancels. With two entries (count 2), index 1 closes the overlay,
                // while index 0 goes on to crafting.
                if (textOverlay.count - 1 == textOverlay.selectedIndex) {
                    textOverlay.active = false;
                    OverlayLayer.close(textOverlay.content);
                    handled = true;
                } else {
                    // Only kind 5 items are craftable; other kinds fall through to base handling.
                    switch (((ItemCell) currentCell).getItem().getType()) {
                        case 5:
                            SkillItem recipe = ((ItemCell) currentCell).getItem();
                            Role role = GameCanvas.hero;
                            // Both overlays are closed before any outcome, so every result path
                            // leaves them dismissed.
                            closeMenuOverlay();
                            closeTextOverlay();
                            // Gold is checked before craft is called, so a short purse never
                            // reaches SkillItem.craft.
                            if (recipe.getCost() > role.stats[14]) {
                                toastOverlay.show("\u91d1\u94b1\u4e0d\u8db3!");
                            } else {
                                // A null result means the craft failed, and a failure toast is
                                // shown with no gold taken.
                                SkillItem crafted = SkillItem.craft(GameCanvas.hero, recipe);
                                if (crafted != null) {
                                    SkillItem.checkMaterials(recipe, true);
                                    GameCanvas.hero.addItem(crafted);
                                    toastOverlay.show("\u6253\u9020\u6210\u529f!");
                                    // refreshForge clears the result slot, so it must run before
                                    // the crafted item is placed there.
                                    refreshForge();
                                    resultSlot.setItem(crafted, true);
                                    // Moves the cursor to the result cell on layer 1.
                                    setCursor(1, 0, 0);
                                    // Gold is deducted only after a successful craft, then the
                                    // label is rewritten from the new value.
                                    role.stats[14] -= recipe.getCost();
                                    goldText.text = String.valueOf(role.stats[14]);
                                } else {
                                    toastOverlay.show("\u6750\u6599\u4e0d\u8db3!");
                                }
                            }
                            handled = true;
                            break;
                        default:
                            handled = false;
                            break;
                    }
                }
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        if (handled) {
            return;
        }
        super.update();
        // On layer 0, keys 4 and 8 switch screens; on other layers they fall through to navigation
        // and refresh below.
        if (KeyState.isPressed(4) && currentLayer == 0) {
            PlayScreen.gameView.switchScreen(2);
            return;
        }
        if (KeyState.isPressed(8) && currentLayer == 0) {
            PlayScreen.gameView.switchScreen(4);
            return;
        }
        // Tooltips appear only when tickCount is exactly 5. Layer 1 shows the item tooltip and
        // layer 2 the recipe tooltip, anchored at the cell's getCoords(3) point.
        if (tickCount == 5) {
            if (currentLayer == 1 && !menuOverlay.active && currentCell.getType() == 4 && ((ItemCell) currentCell).getItem() != null) {
                short[] box = currentCell.bounds.getCoords(3);
                menuOverlay.show(((ItemCell) currentCell).getItem().getDescription(), box[0], box[1], ((ItemCell) currentCell).getItem());
            }
            if (currentLayer == 2 && !menuOverlay.active && currentCell.getType() == 4 && ((ItemCell) currentCell).getItem() != null) {
                short[] box = currentCell.bounds.getCoords(3);
                menuOverlay.show(((ItemCell) currentCell).getItem().getRecipeTooltip(), box[0], box[1], ((ItemCell) currentCell).getItem());
            }
        }
        // Returns whether or not an overlay opened, so the refresh calls below are skipped for
        // this key.
        if (KeyState.isPressed(20480)) {
            if (currentLayer == 2 && currentCell.getType() == 4 && ((ItemCell) currentCell).getItem() != null) {
                closeMenuOverlay();
                short[] box = currentCell.bounds.getCoords(3);
                textOverlay.show("@\u6253\u9020\u5408\u6210|@\u53d6\u6d88", box[0], box[1], 5, 3);
            }
            return;
        }
        // These run after super.update has moved the cursor, so the panels describe the newly
        // selected cell.
        if (KeyState.isPressed(4)) {
            refreshForge();
        }
        if (KeyState.isPressed(8)) {
            refreshForge();
        }
        if (KeyState.isPressed(1)) {
            refreshForge();
        }
        if (KeyState.isPressed(2)) {
            refreshForge();
        }
    }

    /**
     * Hides all four slots, then shows one per required material. Required materials are counted
     * from column 8 of the recipe row that item.attrs[1] selects. Material ids are read from the
     * even indices of getMaterials' result. For example, with count 2 and ids {7,1,9,3}, slot 0
     * gets values[7][0] and slot 1 gets values[9][0]. A count above four shows only four slots.
     */
    private static void updateMaterialSlots(SkillItem item) {
        materialSlot0.visible = false;
        materialSlot1.visible = false;
        materialSlot2.visible = false;
        materialSlot3.visible = false;
        if (item == null) {
            return;
        }
        short count = ItemStats.recipes[item.attrs[1]][8];
        int[] ids = SkillItem.getMaterials(item);
        for (int i = 0; i < count; i++) {
            int idx = ids[i * 2];
            switch (i) {
                case 0:
                    materialSlot0.visible = true;
                    materialSlot0.setDetail(25, ItemStats.values[idx][0]);
                    break;
                case 1:
                    materialSlot1.visible = true;
                    materialSlot1.setDetail(25, ItemStats.values[idx][0]);
                    break;
                case 2:
                    materialSlot2.visible = true;
                    materialSlot2.setDetail(25, ItemStats.values[idx][0]);
                    break;
                case 3:
                    materialSlot3.visible = true;
                    materialSlot3.setDetail(25, ItemStats.values[idx][0]);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Repaints the info panel for the cell under the cursor. An item cell (type 4) holding a kind
     * 5 item fills the description, cost and material slots, and toggles the confirm button from
     * checkMaterials. Any other case clears every panel.
     */
    private void refreshForge() {
        if (currentCell.getType() == 4 && ((ItemCell) currentCell).getItem() != null) {
            SkillItem item = ((ItemCell) currentCell).getItem();
            // A non-recipe item leaves the previous text, cost and slots in place; only the result
            // slot is cleared.
            if (item.getType() == 5) {
                String description = SkillItem.describe(item);
                infoLabel.setText(description);
                costText.text = Integer.toString(item.getCost());
                updateMaterialSlots(item);
                if (SkillItem.checkMaterials(item, false)) {
                    confirmButton.visible = true;
                } else {
                    confirmButton.visible = false;
                }
            }
            // The result slot is emptied on every refresh, so a crafted item stays shown only
            // until the next cursor move.
            resultSlot.setItem(null, false);
            return;
        }
        // Reached for empty cells and non-item cells.
        infoLabel.setText(null);
        costText.text = null;
        updateMaterialSlots(null);
        confirmButton.visible = false;
        resultSlot.setItem(null, false);
    }

    /**
     * Drops the static widget references so init can rebuild them.
     */
    public final void release() {
        super.release();
        materialSlot0 = null;
        materialSlot1 = null;
        materialSlot2 = null;
        materialSlot3 = null;
        resultSlot = null;
        confirmButton = null;
        goldText = null;
        infoLabel = null;
        costText = null;
    }
}
