/*
 * Runs a shop screen whose goods, in three rows of six cells, are chosen by Role.shopIndex and
 * rebuilt into a shared static Hashtable on every init. Confirming on an item opens a text
 * overlay; picking its first entry enters a buy mode that edits quantity and total and buys
 * through Role.purchase. While buy mode is visible, update consumes all input before base
 * navigation runs. The buy widgets sit outside the layers, so renderLayers draws them itself.
 */
package game.geometry;

import engine.core.data.ItemStats;
import engine.core.data.SkillItem;
import engine.core.ui.CellGroup;
import engine.core.ui.ItemCell;
import engine.core.ui.Menu;
import engine.core.ui.TextBox;
import engine.core.ui.TextLabel;

import game.GameCanvas;
import game.input.KeyState;
import game.role.Role;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Shop extends BaseScreen {
    private static Menu selectorButton;
    private static TextBox selectorLabel;
    private static TextLabel goldText;
    /**
     * Created once by the first Shop and reused by later ones; init clears it before refilling.
     */
    private static Hashtable itemCache;
    private static Menu buyButton;
    /**
     * Kept within 1 to 99 by wrapping in update.
     */
    private int quantity = 1;
    /**
     * Cached when buy mode opens.
     */
    private int unitPrice = 0;
    private static TextLabel quantityText;
    private static TextLabel totalText;

    public Shop() {
        if (itemCache == null) {
            itemCache = new Hashtable(40);
        }
        init();
    }

    public final void init() {
        super.init();
        layers = new CellGroup[1];
        layers[0] = new CellGroup(0, 6, 3, 7);
        selectorButton = (Menu) layers[0].addDecoration(new Menu(8, 1));
        selectorButton.setCount(1);
        selectorButton.setSelected(Role.shopIndex);
        selectorLabel = (TextBox) layers[0].addDecoration(new TextBox(8, 5, ItemStats.names[Role.shopIndex][1]));
        selectorLabel.setAlignment(0);
        goldText = (TextLabel) layers[0].addDecoration(new TextLabel(8, 2, Integer.toString(GameCanvas.hero.stats[14]), 2));
        // Cells are spaced with a 3-pixel gap: x is x0 plus col times (width + 3). With width 24,
        // column 2 sits at x0 + 54; rows work the same way with height.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 6; col++) {
                layers[0].place(new ItemCell(8, 3, null), row, col);
                layers[0].cells[row][col].setPosition(
                        layers[0].cells[0][0].bounds.getX() + col * layers[0].cells[0][0].bounds.getWidth() + 3 * col,
                        layers[0].cells[0][0].bounds.getY() + row * layers[0].cells[0][0].bounds.getHeight() + 3 * row);
            }
        }
        layers[0].layout();
        itemCache.clear();
        short[] ids = null;
        int kind = 0;
        // The character index picks both the id array and the kind byte passed to
        // SkillItem.create; any other index leaves ids null and the grid empty.
        switch (Role.shopIndex) {
            case 0: ids = ItemStats.shopGoods[0]; kind = 0; break;
            case 1: ids = ItemStats.shopGoods[1]; kind = 1; break;
            case 2: ids = ItemStats.shopGoods[2]; kind = 3; break;
            case 3: ids = ItemStats.shopGoods[3]; kind = 4; break;
            case 4: ids = ItemStats.shopGoods[4]; kind = 5; break;
            default: break;
        }
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                SkillItem item = SkillItem.create((byte) kind, ids[i]);
                // Entries are keyed by the id string, so two items with the same id keep only the
                // later one.
                itemCache.put(String.valueOf(item.getId()), item);
            }
        }
        layers[0].fill(itemCache, false, false);
        layers[0].addScrollBar(8, 4, "scrollbar");
        currentCell = layers[currentLayer].cells[layers[currentLayer].row][layers[currentLayer].col];
        // The buy widgets are not added to any layer and stay hidden until setConfirmMode(true).
        buyButton = new Menu(8, 6);
        quantityText = new TextLabel(8, 7, 2);
        totalText = new TextLabel(8, 8, 2);
        buyButton.visible = false;
        quantityText.visible = false;
        totalText.visible = false;
    }

    public final void renderLayers(Graphics graphics) {
        super.renderLayers(graphics);
        ScreenManager.arrowCursor.render(graphics);
        renderOverlays(graphics);
        // Drawn after the overlays, so the buy widgets appear above them.
        buyButton.paint(graphics);
        quantityText.paint(graphics);
        totalText.paint(graphics);
    }

    public final void update() {
        boolean handled = false;
        if (textOverlay.active) {
            // While the overlay reports active, all input is swallowed.
            if (textOverlay.isBusy()) {
                handled = true;
            } else if (KeyState.isPressed(20480)) {
                // Only the first entry enters buy mode; other entries fall through to base
                // handling.
                switch (textOverlay.selectedIndex) {
                    case 0:
                        setConfirmMode(true);
                        handled = true;
                        break;
                    default:
                        handled = false;
                        break;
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
        boolean buyHandled = false;
        // In buy mode every branch sets buyHandled, so the cursor cannot move until buy mode closes.
        if (buyButton.visible) {
            SkillItem item = ((ItemCell) currentCell).getItem();
            if (KeyState.isPressed(1)) {
                buyHandled = true;
            } else if (KeyState.isPressed(2)) {
                buyHandled = true;
            } else if (KeyState.isPressed(4) || KeyState.isHeld(4)) {
                quantity--;
                if (quantity <= 0) {
                    quantity = 99;
                }
                quantityText.text = String.valueOf(quantity);
                // The total is recomputed from the item's unit price each step, so quantity 3 at
                // price 50 shows 150.
                totalText.text = String.valueOf(quantity * item.getUnitPrice());
                buyHandled = true;
            } else if (KeyState.isPressed(8) || KeyState.isHeld(8)) {
                quantity++;
                if (quantity > 99) {
                    quantity = 1;
                }
                quantityText.text = String.valueOf(quantity);
                totalText.text = String.valueOf(quantity * item.getUnitPrice());
                buyHandled = true;
            } else if (KeyState.isPressed(8192)) {
                setConfirmMode(false);
                buyHandled = true;
            } else {
                // Buy mode is closed before purchasing, so the widgets hide whatever the result.
                // The gold label is re-read from stats only on RESULT_OK.
                if (KeyState.isPressed(16384) || KeyState.isPressed(4096)) {
                    setConfirmMode(false);
                    if (Role.purchase(GameCanvas.hero, item, quantity) == Role.RESULT_OK) {
                        goldText.text = Integer.toString(GameCanvas.hero.stats[14]);
                        toastOverlay.show(new StringBuffer().append(item.getName()).append("|\u8d2d\u4e70\u6210\u529f!").toString());
                    } else {
                        toastOverlay.show("\u91d1\u5e01\u4e0d\u8db3!");
                    }
                }
                buyHandled = true;
            }
        } else {
            buyHandled = false;
        }
        if (buyHandled) {
            return;
        }
        super.update();
        // Returns after the confirm key even on an empty cell, so the tooltip check below is
        // skipped that frame.
        if (KeyState.isPressed(20480)) {
            if (currentCell.getType() == 4 && ((ItemCell) currentCell).getItem() != null) {
                closeMenuOverlay();
                SkillItem item = ((ItemCell) currentCell).getItem();
                // The overlay text is built around the item's display name, with '|' separating
                // the entries whose first one update treats as entering buy mode.
                textOverlay.show(new StringBuffer().append("\u8d2d\u4e70").append(item.getName()).append("|@\u662f|@\u5426").toString());
            }
            return;
        }
        // The tooltip appears only when tickCount is exactly 10 and no menu is already open.
        if (tickCount == 10 && !menuOverlay.active && currentCell.getType() == 4 && ((ItemCell) currentCell).getItem() != null) {
            short[] box = currentCell.bounds.getCoords(3);
            menuOverlay.show(((ItemCell) currentCell).getItem().getDescription(), box[0], box[1], ((ItemCell) currentCell).getItem());
        }
    }

    /**
     * itemCache is not released, so the next Shop reuses the same table.
     */
    public final void release() {
        super.release();
        selectorButton = null;
        selectorLabel = null;
        goldText = null;
        buyButton = null;
        quantityText = null;
        totalText = null;
    }

    /**
     * Closes every overlay, then shows or hides the three buy widgets together. Entering resets
     * quantity to 1 and the total to one unit's price, which assumes the current cell holds an
     * item.
     */
    private void setConfirmMode(boolean flag) {
        closeTextOverlay();
        closeDialogOverlay();
        closeMenuOverlay();
        buyButton.visible = flag;
        quantityText.visible = flag;
        totalText.visible = flag;
        if (flag) {
            quantity = 1;
            quantityText.text = String.valueOf(quantity);
            unitPrice = ((ItemCell) currentCell).getItem().getUnitPrice();
            totalText.text = String.valueOf(unitPrice);
        }
    }
}
