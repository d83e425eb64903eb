/*
 * Runs the shop and inventory screen: it shows the hero's stats and gold, five equipment slots, a
 * tabbed 2x6 item grid and a preview of the hero, and drives the equip, unequip, use and sell
 * menus. The per-frame update() routes input through a fixed priority: first the confirm dialog,
 * then the action list, then the sell-quantity picker, then grid navigation. Only the first of
 * these that is open gets the input. syncEquipSlots() rebuilds the slot cells from the grid's
 * items, and updateBonusLabels() compares the item under the cursor with the item in the matching
 * slot. The labels and widgets are static fields, so init() must run before any other method, and
 * release() drops them again.
 */
package game.geometry;

import engine.core.gfx.SpriteSheet;
import engine.core.gfx.anim.AnimationData;
import engine.core.data.ConsumableTable;
import engine.core.data.EquipTable;
import engine.core.data.ItemStats;
import engine.core.data.ItemTable;
import engine.core.data.MaterialTable;
import engine.core.data.SkillItem;
import engine.core.ui.ActionButton;
import engine.core.ui.CellGroup;
import engine.core.ui.GridCell;
import engine.core.ui.ItemCell;
import engine.core.ui.Menu;
import engine.core.ui.OverlayLayer;
import engine.core.ui.TextLabel;

import game.GameCanvas;
import game.data.Resources;
import game.input.KeyState;
import game.role.Role;
import game.scene.PlayScreen;

import javax.microedition.lcdui.Graphics;

/**
 * Layer 0 holds the navigation button and the stat labels, layer 1 the equipment slots, layer 2
 * the tab button and layer 3 the scrolling item grid. currentLayer picks which of them receives
 * cursor input.
 */
public final class ShopPanel extends BaseScreen {
    /**
     * The statValueN labels show GameCanvas.hero.stats[N]. They are filled in init() and refreshed
     * by refreshStatLabels() after an equip or a use.
     */
    private static TextLabel statValue5;
    /**
     * The bonusLabelN labels show the signed difference in stats[N] between the item under the
     * cursor and the item in its slot. They are written only through setBonusLabel() or cleared to
     * null.
     */
    private static TextLabel bonusLabel4;
    private static TextLabel statValue6;
    private static TextLabel bonusLabel5;
    private static TextLabel statValue8;
    private static TextLabel bonusLabel10;
    private static TextLabel statValue10;
    private static TextLabel bonusLabel7;
    private static TextLabel statValue9;
    private static TextLabel bonusLabel6;
    /**
     * Shows hero.stats[14]. It is set again after every confirmed sale.
     */
    private static TextLabel goldLabel;
    /**
     * Its state (0 to 4) selects which table loadItemTable() puts into the grid. Slot handling
     * assumes state 0, so selectSlot() forces that state first.
     */
    private static ActionButton tabButton;
    /**
     * sellModeBox and quantityLabel are visible only while a sell quantity is being picked.
     * setSellMode() toggles both together.
     */
    private static Menu sellModeBox;
    private static TextLabel quantityLabel;
    /**
     * The quantity chosen for a sale. It stays between 1 and the item's getCount(): it wraps
     * at both ends and is reset to 1 each time sell mode opens.
     */
    private int quantity = 1;
    /**
     * The box that the hero preview is centred in. Its cursor and poses are set again whenever a
     * slot-0 item is equipped or removed.
     */
    private static Menu heroBox;
    /**
     * heroX and heroY hold the centre of heroBox's bounds. They are computed once in init()
     * and used as the hero's drawing point in renderLayers().
     */
    private static int heroX;
    private static int heroY;
    /**
     * A cached item built by refreshRidingSlot(). It is rebuilt only when the table entry it came
     * from changes, and it is shown in previewSlot.
     */
    private static SkillItem previewItem;
    /**
     * The sixth cell added to layer 1. updateBonusLabels() skips it, and refreshRidingSlot() is the
     * only code that shows or hides it.
     */
    private static ItemCell previewSlot;
    private static ItemCell equipSlot;

    public ShopPanel() {
        init();
    }

    /**
     * Builds every layer and widget and fills the grid with the first tab's table, then mirrors
     * the equipped items into the slot cells. The order matters: syncEquipSlots() reads
     * layers[3].items, so it only works after fill().
     */
    public final void init() {
        super.init();
        this.layers = new CellGroup[4];
        this.layers[0] = new CellGroup(0, 1, 1, 13);
        this.layers[1] = new CellGroup(1, 2, 3, 0);
        this.layers[2] = new CellGroup(2, 1, 1, 0);
        this.layers[3] = new CellGroup(3, 6, 2, 0);
        // Layer 0's first cell is the button that update() uses to leave for screen 0 or screen 2.
        // It also becomes the initial currentCell.
        this.layers[0].add(new ActionButton(1, 1, 1, 6, 38));
        this.layers[0].addDecoration(new Menu(1, 2));
        statValue5 = (TextLabel) this.layers[0].addDecoration(new TextLabel(1, 14, Integer.toString(GameCanvas.hero.stats[5]), 2));
        bonusLabel4 = (TextLabel) this.layers[0].addDecoration(new TextLabel(1, 15, 2));
        statValue6 = (TextLabel) this.layers[0].addDecoration(new TextLabel(1, 16, Integer.toString(GameCanvas.hero.stats[6]), 2));
        bonusLabel5 = (TextLabel) this.layers[0].addDecoration(new TextLabel(1, 17, 2));
        statValue8 = (TextLabel) this.layers[0].addDecoration(new TextLabel(1, 21, Integer.toString(GameCanvas.hero.stats[8]), 2));
        bonusLabel10 = (TextLabel) this.layers[0].addDecoration(new TextLabel(1, 18, 2));
        statValue9 = (TextLabel) this.layers[0].addDecoration(new TextLabel(1, 9, Integer.toString(GameCanvas.hero.stats[9]), 2));
        bonusLabel6 = (TextLabel) this.layers[0].addDecoration(new TextLabel(1, 20, 2));
        statValue10 = (TextLabel) this.layers[0].addDecoration(new TextLabel(1, 22, Integer.toString(GameCanvas.hero.stats[10]), 2));
        bonusLabel7 = (TextLabel) this.layers[0].addDecoration(new TextLabel(1, 19, 2));
        goldLabel = (TextLabel) this.layers[0].addDecoration(new TextLabel(1, 11, Integer.toString(GameCanvas.hero.stats[14]), 2));
        heroBox = new Menu(1, 23, 0, 9);
        // The centre is the origin plus half the size. For bounds with x 40 and width 60 the hero
        // is drawn at x 70.
        heroX = heroBox.bounds.getX() + (heroBox.bounds.getWidth() >> 1);
        heroY = heroBox.bounds.getY() + (heroBox.bounds.getHeight() >> 1);
        this.layers[1].add(new ItemCell(1, 3, null));
        this.layers[1].add(new ItemCell(1, 10, null));
        // equipSlot and previewSlot are kept as fields because refreshRidingSlot() reads the first
        // and shows or hides the second without indexing the grid.
        equipSlot = (ItemCell) this.layers[1].add(new ItemCell(1, 4, null));
        this.layers[1].add(new ItemCell(1, 5, null));
        this.layers[1].add(new ItemCell(1, 6, null));
        previewSlot = (ItemCell) this.layers[1].add(new ItemCell(1, 7, null));
        tabButton = (ActionButton) this.layers[2].add(new ActionButton(1, 13, 0, 5, 38));
        // Lays out the 2x6 grid from cell [0][0]'s position and size, with a 2-pixel gap between
        // cells. For a base x of 10 and a width of 20, column 3 sits at 10 + 3*20 + 3*2 = 76. Row
        // i is offset the same way on y.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 6; j++) {
                this.layers[3].place(new ItemCell(1, 8, null), i, j);
                this.layers[3].cells[i][j].setPosition(this.layers[3].cells[0][0].bounds.getX() + (j * this.layers[3].cells[0][0].bounds.getWidth()) + (j << 1), this.layers[3].cells[0][0].bounds.getY() + (i * this.layers[3].cells[0][0].bounds.getHeight()) + (i << 1));
            }
        }
        this.layers[0].layout();
        this.layers[1].layout();
        this.layers[2].layout();
        this.layers[3].layout();
        // The grid starts on the first table, matching tabButton's initial state of 0 as
        // loadItemTable() maps it.
        this.layers[3].fill(ItemTable.items, false, true);
        syncEquipSlots();
        this.layers[3].addScrollBar(1, 12, "scrollbar");
        // The cursor starts on layer 0's button cell.
        currentCell = this.layers[0].cells[0][0];
        // The sell-quantity widgets are created hidden. They are not in any layer, so
        // renderLayers() draws them by hand.
        sellModeBox = new Menu(1, 24);
        quantityLabel = new TextLabel(1, 25, 2);
        sellModeBox.visible = false;
        quantityLabel.visible = false;
    }

    /**
     * Empties all five slot cells and makes them visible. It then scans the grid items for item
     * cells (type 4) whose item has flags[7] set to 1, and puts each one into the slot cell for
     * its getSlot(). An item with a slot outside 0 to 4 is ignored. Cell coordinates are
     * [row][column]: slots 0 to 2 are rows 0 to 2 of column 0, and slots 3 and 4 are rows 0 and 1
     * of column 1.
     */
    private void syncEquipSlots() {
        ((ItemCell) this.layers[1].cells[0][0]).image = null;
        ((ItemCell) this.layers[1].cells[0][0]).setItem(null);
        this.layers[1].cells[0][0].visible = true;
        ((ItemCell) this.layers[1].cells[1][0]).image = null;
        ((ItemCell) this.layers[1].cells[1][0]).setItem(null);
        this.layers[1].cells[1][0].visible = true;
        ((ItemCell) this.layers[1].cells[2][0]).image = null;
        ((ItemCell) this.layers[1].cells[2][0]).setItem(null);
        this.layers[1].cells[2][0].visible = true;
        ((ItemCell) this.layers[1].cells[0][1]).image = null;
        ((ItemCell) this.layers[1].cells[0][1]).setItem(null);
        this.layers[1].cells[0][1].visible = true;
        ((ItemCell) this.layers[1].cells[1][1]).image = null;
        ((ItemCell) this.layers[1].cells[1][1]).setItem(null);
        this.layers[1].cells[1][1].visible = true;
        if (this.layers[3].items != null) {
            for (int i = 0; i < this.layers[3].items.length; i++) {
                SkillItem item;
                // The assignment inside the condition runs only for item cells, so getItem() is
                // never called on another kind of cell.
                if (this.layers[3].items[i].getType() == 4 && (item = ((ItemCell) this.layers[3].items[i]).getItem()).flags[7] == 1) {
                    switch (item.getSlot()) {
                        case 0:
                            this.layers[1].cells[0][0].image = this.layers[3].items[i].image;
                            ((ItemCell) this.layers[1].cells[0][0]).setItem(((ItemCell) this.layers[3].items[i]).getItem());
                            BaseScreen.closeTextOverlay();
                            // Item kinds 15, 18, 21, 24, 27, 30 and 33 map in steps of three to
                            // the hero's equip indices 0 to 6. Any other kind leaves the hero's
                            // equip slot as it was.
                            switch (item.getId()) {
                                case 15:
                                    GameCanvas.hero.setAppearance(1, 0, 0);
                                    break;
                                case 18:
                                    GameCanvas.hero.setAppearance(1, 1, 0);
                                    break;
                                case 21:
                                    GameCanvas.hero.setAppearance(1, 2, 0);
                                    break;
                                case 24:
                                    GameCanvas.hero.setAppearance(1, 3, 0);
                                    break;
                                case 27:
                                    GameCanvas.hero.setAppearance(1, 4, 0);
                                    break;
                                case 30:
                                    GameCanvas.hero.setAppearance(1, 5, 0);
                                    break;
                                case 33:
                                    GameCanvas.hero.setAppearance(1, 6, 0);
                                    break;
                            }
                            // After a slot-0 item is placed, the preview box is reset and given
                            // the hero's current animation poses.
                            heroBox.setDetail(0, 9);
                            heroBox.setPoses(GameCanvas.hero.animPoses);
                            break;
                        case 1:
                            this.layers[1].cells[1][0].image = this.layers[3].items[i].image;
                            ((ItemCell) this.layers[1].cells[1][0]).setItem(((ItemCell) this.layers[3].items[i]).getItem());
                            BaseScreen.closeTextOverlay();
                            break;
                        case 2:
                            this.layers[1].cells[2][0].image = this.layers[3].items[i].image;
                            ((ItemCell) this.layers[1].cells[2][0]).setItem(((ItemCell) this.layers[3].items[i]).getItem());
                            BaseScreen.closeTextOverlay();
                            break;
                        case 3:
                            this.layers[1].cells[0][1].image = this.layers[3].items[i].image;
                            ((ItemCell) this.layers[1].cells[0][1]).setItem(((ItemCell) this.layers[3].items[i]).getItem());
                            BaseScreen.closeTextOverlay();
                            break;
                        case 4:
                            this.layers[1].cells[1][1].image = this.layers[3].items[i].image;
                            ((ItemCell) this.layers[1].cells[1][1]).setItem(((ItemCell) this.layers[3].items[i]).getItem());
                            BaseScreen.closeTextOverlay();
                            break;
                    }
                }
            }
        }
        // Recomputes the hero's stats with the slots as rebuilt, then refreshes the preview cell,
        // which depends on equipSlot's item.
        ItemTable.refreshStats(GameCanvas.hero, -1);
        refreshRidingSlot(GameCanvas.hero);
    }

    /**
     * Draws the base layers, then the hero, then widgets in rising order, so the sell-quantity
     * widgets end up above every overlay.
     */
    public final void renderLayers(Graphics g) {
        super.renderLayers(g);
        // draw the hero preview with the role sprite set, then restore the previous set
        SpriteSheet[] savedSprites = AnimationData.sheets;
        // The hero is drawn with the role sprite set. The previous set is restored straight after,
        // so later drawing this frame still uses whatever set was active before.
        AnimationData.sheets = Resources.sheets;
        // Draws the hero at heroBox's centre, then its shadow. heroBox is rendered afterwards, on
        // top of both.
        GameCanvas.hero.draw(g, heroX, heroY);
        GameCanvas.hero.drawShadow(g);
        AnimationData.sheets = savedSprites;
        heroBox.paint(g);
        ScreenManager.arrowCursor.render(g);
        BaseScreen.renderOverlays(g);
        sellModeBox.paint(g);
        quantityLabel.paint(g);
    }

    /**
     * Each branch that handles a key sets handled (or pickerHandled) and returns, so a key press
     * affects at most one layer of UI per frame. While toastOverlay is active, all of this key
     * handling is skipped and only the description timer and super.update() run.
     */
    public final void update() {
        if (!BaseScreen.toastOverlay.active) {
            boolean handled = false;
            // While the confirm dialog is open, codes 1 and 2 move its selection and codes 4 and 8
            // are swallowed. Code 8192 closes it, and code 20480 acts on the selected entry.
            if (BaseScreen.dialogOverlay.active) {
                if (KeyState.isPressed(1)) {
                    BaseScreen.dialogOverlay.moveUp();
                    handled = true;
                } else if (KeyState.isPressed(2)) {
                    BaseScreen.dialogOverlay.moveDown();
                    handled = true;
                } else if (KeyState.isPressed(4)) {
                    handled = true;
                } else if (KeyState.isPressed(8)) {
                    handled = true;
                } else if (KeyState.isPressed(8192)) {
                    // This close path leaves handled false, so handling carries on into the checks
                    // below in the same frame.
                    BaseScreen.dialogOverlay.active = false;
                    OverlayLayer.close(BaseScreen.textOverlay.content);
                } else if (KeyState.isPressed(20480)) {
                    // The last entry cancels. Entry 0 sells, and any other index does nothing and
                    // leaves handled false.
                    if (BaseScreen.dialogOverlay.count - 1 == BaseScreen.dialogOverlay.selectedIndex) {
                        BaseScreen.dialogOverlay.active = false;
                        OverlayLayer.close(BaseScreen.textOverlay.content);
                        handled = true;
                    } else if (0 == BaseScreen.dialogOverlay.selectedIndex) {
                        // Sells `quantity` units of the item under the cursor. Gold, the list, the
                        // slots (only on tab 0, the only tab they mirror), the cursor and the
                        // stat-difference labels are then all refreshed, because the sale can
                        // remove the entry the cursor was on.
                        SkillItem.sell(GameCanvas.hero, ((ItemCell) BaseScreen.currentCell).getItem(), this.quantity);
                        BaseScreen.dialogOverlay.active = false;
                        OverlayLayer.close(BaseScreen.textOverlay.content);
                        goldLabel.text = String.valueOf(GameCanvas.hero.stats[14]);
                        loadItemTable(tabButton, true);
                        if (tabButton.getState() == 0) {
                            syncEquipSlots();
                        }
                        syncCursor();
                        updateBonusLabels();
                        handled = true;
                    }
                }
            }
            if (handled) {
                return;
            }
            // The action list built by the confirm branch at the end of update(). Its last entry
            // always closes the list, so the switch below is reached only for the other entries.
            if (BaseScreen.textOverlay.active) {
                if (KeyState.isPressed(1)) {
                    BaseScreen.textOverlay.moveUp();
                    handled = true;
                } else if (KeyState.isPressed(2)) {
                    BaseScreen.textOverlay.moveDown();
                    handled = true;
                } else if (KeyState.isPressed(4)) {
                    handled = true;
                } else if (KeyState.isPressed(8)) {
                    handled = true;
                } else if (KeyState.isPressed(8192)) {
                    BaseScreen.textOverlay.active = false;
                    OverlayLayer.close(BaseScreen.textOverlay.content);
                    handled = true;
                } else if (KeyState.isPressed(20480)) {
                    if (BaseScreen.textOverlay.count - 1 == BaseScreen.textOverlay.selectedIndex) {
                        BaseScreen.textOverlay.active = false;
                        OverlayLayer.close(BaseScreen.textOverlay.content);
                        handled = true;
                    } else {
                        // The branch taken depends on the item's getType(). It follows the same
                        // type split used when the list was built, so selectedIndex means the same
                        // option here as it did there.
                        switch (((ItemCell) BaseScreen.currentCell).getItem().getType()) {
                            case 0:
                                SkillItem item = ((ItemCell) BaseScreen.currentCell).getItem();
                                short[] anchor = BaseScreen.currentCell.bounds.getCoords(3);
                                switch (BaseScreen.textOverlay.selectedIndex) {
                                    case 0:
                                        // Entry 0 on an equipped item: on the slot layer it means
                                        // "replace", which jumps the grid to the same item.
                                        // Anywhere else it removes the item from its slot, if
                                        // ItemTable.unequip allows it.
                                        if (SkillItem.isEquipped(GameCanvas.hero, item)) {
                                            if (this.currentLayer == 1) {
                                                this.selectSlot(this.layers[1].col, this.layers[1].row, item);
                                                BaseScreen.closeTextOverlay();
                                            } else {
                                                // selectedIndex is already 0 on this path, so this
                                                // inner switch always takes case 0.
                                                switch (BaseScreen.textOverlay.selectedIndex) {
                                                    case 0:
                                                        if (ItemTable.unequip(GameCanvas.hero, item)) {
                                                            switch (item.getSlot()) {
                                                                case 0:
                                                                    this.layers[1].cells[0][0].image = null;
                                                                    ((ItemCell) this.layers[1].cells[0][0]).setItem(null);
                                                                    BaseScreen.closeTextOverlay();
                                                                    // Emptying slot 0 also clears the preview box's
                                                                    // poses, the reverse of what equipping a slot-0 item
                                                                    // does.
                                                                    heroBox.setPoses(null);
                                                                    break;
                                                                case 1:
                                                                    this.layers[1].cells[1][0].image = null;
                                                                    ((ItemCell) this.layers[1].cells[1][0]).setItem(null);
                                                                    BaseScreen.closeTextOverlay();
                                                                    break;
                                                                case 2:
                                                                    this.layers[1].cells[2][0].image = null;
                                                                    ((ItemCell) this.layers[1].cells[2][0]).setItem(null);
                                                                    BaseScreen.closeTextOverlay();
                                                                    break;
                                                                case 3:
                                                                    this.layers[1].cells[0][1].image = null;
                                                                    ((ItemCell) this.layers[1].cells[0][1]).setItem(null);
                                                                    BaseScreen.closeTextOverlay();
                                                                    break;
                                                                case 4:
                                                                    this.layers[1].cells[1][1].image = null;
                                                                    ((ItemCell) this.layers[1].cells[1][1]).setItem(null);
                                                                    BaseScreen.closeTextOverlay();
                                                                    break;
                                                            }
                                                        }
                                                        refreshRidingSlot(GameCanvas.hero);
                                                        break;
                                                }
                                            }
                                        } else {
                                            // Entry 0 on an item that is not equipped: if
                                            // ItemTable.equip allows it, the item goes into its
                                            // slot cell and the cursor moves onto that cell.
                                            // Otherwise the menus close and a toast is shown.
                                            switch (BaseScreen.textOverlay.selectedIndex) {
                                                case 0:
                                                    if (ItemTable.equip(GameCanvas.hero, item)) {
                                                        switch (item.getSlot()) {
                                                            case 0:
                                                                this.layers[1].cells[0][0].image = BaseScreen.currentCell.image;
                                                                ((ItemCell) this.layers[1].cells[0][0]).setItem(item);
                                                                // setCursor takes (layer, column, row). Slot 0 is
                                                                // cell [0][0], that is column 0, row 0.
                                                                this.setCursor(1, 0, 0);
                                                                BaseScreen.closeTextOverlay();
                                                                switch (item.getId()) {
                                                                    case 15:
                                                                        GameCanvas.hero.setAppearance(1, 0, 0);
                                                                        break;
                                                                    case 18:
                                                                        GameCanvas.hero.setAppearance(1, 1, 0);
                                                                        break;
                                                                    case 21:
                                                                        GameCanvas.hero.setAppearance(1, 2, 0);
                                                                        break;
                                                                    case 24:
                                                                        GameCanvas.hero.setAppearance(1, 3, 0);
                                                                        break;
                                                                    case 27:
                                                                        GameCanvas.hero.setAppearance(1, 4, 0);
                                                                        break;
                                                                    case 30:
                                                                        GameCanvas.hero.setAppearance(1, 5, 0);
                                                                        break;
                                                                    case 33:
                                                                        GameCanvas.hero.setAppearance(1, 6, 0);
                                                                        break;
                                                                }
                                                                heroBox.setDetail(0, 9);
                                                                heroBox.setPoses(GameCanvas.hero.animPoses);
                                                                break;
                                                            case 1:
                                                                this.layers[1].cells[1][0].image = BaseScreen.currentCell.image;
                                                                ((ItemCell) this.layers[1].cells[1][0]).setItem(item);
                                                                this.setCursor(1, 0, 1);
                                                                BaseScreen.closeTextOverlay();
                                                                break;
                                                            case 2:
                                                                this.layers[1].cells[2][0].image = BaseScreen.currentCell.image;
                                                                ((ItemCell) this.layers[1].cells[2][0]).setItem(item);
                                                                this.setCursor(1, 0, 2);
                                                                BaseScreen.closeTextOverlay();
                                                                break;
                                                            case 3:
                                                                this.layers[1].cells[0][1].image = BaseScreen.currentCell.image;
                                                                ((ItemCell) this.layers[1].cells[0][1]).setItem(item);
                                                                this.setCursor(1, 1, 0);
                                                                BaseScreen.closeTextOverlay();
                                                                break;
                                                            case 4:
                                                                this.layers[1].cells[1][1].image = BaseScreen.currentCell.image;
                                                                ((ItemCell) this.layers[1].cells[1][1]).setItem(item);
                                                                this.setCursor(1, 1, 1);
                                                                BaseScreen.closeTextOverlay();
                                                                break;
                                                        }
                                                        refreshRidingSlot(GameCanvas.hero);
                                                        // This break leaves the switch, so the toast below
                                                        // runs only when equip refused.
                                                        break;
                                                    }
                                                    this.closeMenuOverlay();
                                                    BaseScreen.closeTextOverlay();
                                                    BaseScreen.toastOverlay.show("\u4e0d\u7b26\u5408\u88c5\u5907\u6761\u4ef6!");
                                                    break;
                                            }
                                        }
                                        // After any equip change, the hero stat labels and the
                                        // difference labels are refreshed from the new state.
                                        refreshStatLabels();
                                        this.updateBonusLabels();
                                        break;
                                    case 1:
                                        BaseScreen.closeTextOverlay();
                                        // Entry 1 is the sell option. It exists only when the list
                                        // was built with three entries, which happens when
                                        // currentStageId is not 0; otherwise index 1 was the last
                                        // entry and was handled as cancel above. One unit is sold,
                                        // at the price shown.
                                        this.quantity = 1;
                                        BaseScreen.dialogOverlay.show(new StringBuffer().append("\u786e\u5b9a\u51fa\u552e:|").append(item.getName()).append("|\u4ef7\u683c:").append(item.getPrice()).append("|@\u662f|@\u5426").toString(), anchor[0], anchor[1], 5, 3);
                                        break;
                                }
                                handled = true;
                                break;
                            case 1:
                                SkillItem consumable = ((ItemCell) BaseScreen.currentCell).getItem();
                                switch (BaseScreen.textOverlay.selectedIndex) {
                                    case 0:
                                        // Whether the item has a quantity of 1 is read
                                        // before use, because ConsumableTable.use may change the
                                        // item. Only in that case are the list and the cursor
                                        // rebuilt after use.
                                        boolean lastUnit = false;
                                        if (consumable.getCount() == 1) {
                                            lastUnit = true;
                                        }
                                        ConsumableTable.use(GameCanvas.hero, consumable);
                                        // Marks the play screen for redraw, since using a
                                        // consumable changes the hero's state outside this screen.
                                        PlayScreen.needsRedraw = true;
                                        if (lastUnit) {
                                            loadItemTable(tabButton, true);
                                            syncCursor();
                                        }
                                        BaseScreen.closeTextOverlay();
                                        closeMenuOverlay();
                                        refreshStatLabels();
                                        break;
                                    case 1:
                                        setSellMode(true);
                                        break;
                                }
                                handled = true;
                                break;
                            // For types 3 and 4 the list offers only sell and cancel, so entry 0
                            // opens the quantity picker.
                            case 3:
                            case 4:
                                switch (BaseScreen.textOverlay.selectedIndex) {
                                    case 0:
                                        setSellMode(true);
                                        break;
                                }
                                handled = true;
                                break;
                        }
                    }
                }
            }
            if (handled) {
                return;
            }
            boolean pickerHandled = false;
            // The sell-quantity picker swallows every key while it is visible. Codes 4 and 8,
            // pressed or held, step the quantity with wrap-around. With a maximum of 5, going down
            // from 1 gives 0 and wraps to 5, and going up from 5 gives 6 and wraps to 1.
            if (sellModeBox.visible) {
                if (KeyState.isPressed(1)) {
                    pickerHandled = true;
                } else if (KeyState.isPressed(2)) {
                    pickerHandled = true;
                } else if (KeyState.isPressed(4) || KeyState.isHeld(4)) {
                    this.quantity--;
                    if (this.quantity <= 0) {
                        this.quantity = ((ItemCell) BaseScreen.currentCell).getItem().getCount();
                    }
                    quantityLabel.text = String.valueOf(this.quantity);
                    pickerHandled = true;
                } else if (KeyState.isPressed(8) || KeyState.isHeld(8)) {
                    this.quantity++;
                    if (this.quantity > ((ItemCell) BaseScreen.currentCell).getItem().getCount()) {
                        this.quantity = 1;
                    }
                    quantityLabel.text = String.valueOf(this.quantity);
                    pickerHandled = true;
                } else if (KeyState.isPressed(8192)) {
                    setSellMode(false);
                    pickerHandled = true;
                } else {
                    if (KeyState.isPressed(20480)) {
                        // Confirming hides the picker and opens the confirm dialog with the total
                        // price. An item priced 30 sold in a quantity of 3 shows 90. Confirming
                        // that dialog then sells through the dialog branch above.
                        setSellMode(false);
                        SkillItem item = ((ItemCell) BaseScreen.currentCell).getItem();
                        short[] anchor = BaseScreen.currentCell.bounds.getCoords(3);
                        BaseScreen.dialogOverlay.show(new StringBuffer().append("\u786e\u5b9a\u51fa\u552e:|").append(item.getName()).append("|\u51fa\u552e\u6570\u91cf:").append(this.quantity).append("个").append("|\u4ef7\u683c:").append(item.getPrice() * this.quantity).append("|@\u662f|@\u5426").toString(), anchor[0], anchor[1], 5, 3);
                    }
                    // while choosing a quantity every other key is swallowed
                    pickerHandled = true;
                }
            }
            if (pickerHandled) {
                return;
            }
            GridCell gridCell;
            // Code 4 on a button cell (type 5): on layer 0 it leaves for screen 0 straight away.
            // On another layer it activates the button and reloads the grid for its new state.
            if (KeyState.isPressed(4) && (gridCell = this.layers[this.currentLayer].cells[this.layers[this.currentLayer].row][this.layers[this.currentLayer].col]) != null && gridCell.getType() == 5) {
                if (this.currentLayer == 0) {
                    PlayScreen.gameView.switchScreen(0);
                    return;
                }
                ((ActionButton) gridCell).activate();
                loadItemTable((ActionButton) gridCell, false);
            }
            GridCell gridCell2;
            // Code 8 works the same way, but layer 0 leaves for screen 2.
            if (KeyState.isPressed(8) && (gridCell2 = this.layers[this.currentLayer].cells[this.layers[this.currentLayer].row][this.layers[this.currentLayer].col]) != null && gridCell2.getType() == 5) {
                if (this.currentLayer == 0) {
                    PlayScreen.gameView.switchScreen(2);
                    return;
                }
                ((ActionButton) gridCell2).activate();
                loadItemTable((ActionButton) gridCell2, false);
            }
            if (KeyState.isPressed(20480)) {
                // The cell at column 1, row 2 of the slot layer gets no action menu. selectSlot()
                // also returns early for this position.
                if (BaseScreen.currentCell.layerIndex == 1 && this.layers[1].col == 1 && this.layers[1].row == 2) {
                    return;
                }
                // A non-empty item cell opens an action list at the cell's anchor. The option
                // string depends on the item's type, on whether it is equipped, on whether the
                // cursor is on the slot layer, and on whether currentStageId is 0. At stage 0 the
                // sell option is left out.
                if (BaseScreen.currentCell.getType() == 4 && ((ItemCell) BaseScreen.currentCell).getItem() != null) {
                    closeMenuOverlay();
                    short[] anchor = BaseScreen.currentCell.bounds.getCoords(3);
                    SkillItem item = ((ItemCell) BaseScreen.currentCell).getItem();
                    switch (((ItemCell) BaseScreen.currentCell).getItem().getType()) {
                        case 0:
                            if (GameCanvas.currentStageId == 0) {
                                if (SkillItem.isEquipped(GameCanvas.hero, item)) {
                                    if (this.currentLayer == 1) {
                                        BaseScreen.textOverlay.show("@\u66ff\u6362|@\u53d6\u6d88", anchor[0], anchor[1], 5, 3);
                                        return;
                                    }
                                    BaseScreen.textOverlay.show("@\u5378\u4e0b|@\u53d6\u6d88", anchor[0], anchor[1], 5, 3);
                                    return;
                                }
                                BaseScreen.textOverlay.show("@\u88c5\u5907|@\u53d6\u6d88", anchor[0], anchor[1], 5, 3);
                                return;
                            }
                            if (SkillItem.isEquipped(GameCanvas.hero, item)) {
                                if (this.currentLayer == 1) {
                                    BaseScreen.textOverlay.show("@\u66ff\u6362|@\u51fa\u552e|@\u53d6\u6d88", anchor[0], anchor[1], 5, 3);
                                    return;
                                }
                                BaseScreen.textOverlay.show("@\u5378\u4e0b|@\u51fa\u552e|@\u53d6\u6d88", anchor[0], anchor[1], 5, 3);
                                return;
                            }
                            BaseScreen.textOverlay.show("@\u88c5\u5907|@\u51fa\u552e|@\u53d6\u6d88", anchor[0], anchor[1], 5, 3);
                            return;
                        case 1:
                            BaseScreen.textOverlay.show("@\u4f7f\u7528|@\u51fa\u552e|@\u53d6\u6d88", anchor[0], anchor[1], 5, 3);
                            return;
                        case 3:
                        case 4:
                            BaseScreen.textOverlay.show("@\u51fa\u552e|@\u53d6\u6d88", anchor[0], anchor[1], 5, 3);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Confirming on an empty slot jumps the grid to the first item that fits that
                // slot.
                if (this.currentLayer == 1 && BaseScreen.currentCell.getType() == 4 && ((ItemCell) BaseScreen.currentCell).getItem() == null) {
                    selectSlot(this.layers[1].col, this.layers[1].row, null);
                }
                return;
            }
        }
        // The description popup opens only on the update where tickCount is exactly 10. It needs
        // no menu already open and a visible item cell with an item under the cursor.
        if (tickCount == 10 && !BaseScreen.menuOverlay.active && currentCell.visible && currentCell.getType() == 4 && ((ItemCell) currentCell).getItem() != null) {
            short[] anchor = currentCell.bounds.getCoords(3);
            BaseScreen.menuOverlay.show(((ItemCell) currentCell).getItem().getDescription(), anchor[0], anchor[1], ((ItemCell) currentCell).getItem());
        }
        // The difference labels are refreshed after super.update(), so they describe the cell the
        // cursor is on after this frame's movement.
        super.update();
        if (KeyState.isPressed(4)) {
            updateBonusLabels();
        }
        if (KeyState.isPressed(8)) {
            updateBonusLabels();
        }
        if (KeyState.isPressed(1)) {
            updateBonusLabels();
        }
        if (KeyState.isPressed(2)) {
            updateBonusLabels();
        }
    }

    /**
     * slotCol and slotRow receive the slot layer's col and row. They are mapped to a slot
     * number: column 0 rows 0 to 2 become slots 0 to 2, column 1 rows 0 and 1 become slots 3 and
     * 4, and column 1 row 2 returns at once. The method then scrolls the grid to an item and puts
     * the cursor on it. With a null matchItem it picks the first item whose slot matches;
     * otherwise it picks the item with the same getId().
     */
    private void selectSlot(int slotCol, int slotRow, SkillItem matchItem) {
        int slot = -1;
        switch (slotCol) {
            case 0:
                switch (slotRow) {
                    case 0:
                        slot = 0;
                        break;
                    case 1:
                        slot = 1;
                        break;
                    case 2:
                        slot = 2;
                        break;
                }
                break;
            case 1:
                switch (slotRow) {
                    case 0:
                        slot = 3;
                        break;
                    case 1:
                        slot = 4;
                        break;
                    case 2:
                        return;
                }
                break;
        }
        // Switches to tab 0 first, so the search runs over the table that holds slotted items.
        if (tabButton.getState() != 0) {
            tabButton.setState(0);
            loadItemTable(tabButton, false);
        }
        int index = -1;
        if (matchItem == null) {
            for (int i = 0; i < this.layers[3].items.length; i++) {
                if (((ItemCell) this.layers[3].items[i]).getItem().getSlot() == slot) {
                    index = i;
                    break;
                }
            }
        } else {
            for (int i = 0; i < this.layers[3].items.length; i++) {
                if (((ItemCell) this.layers[3].items[i]).getItem().getId() == matchItem.getId()) {
                    index = i;
                    break;
                }
            }
        }
        // Nothing happens when no item matches.
        if (index == -1) {
            return;
        }
        // The target row is clamped so the last page stays full. With 14 items, 6 columns and 2
        // visible rows, the last scroll row is 14/6 - 2 + 1 = 1, so item 13 (column 1, row 2)
        // scrolls to row 1 and the cursor lands on visible row (13 - 6)/6 = 1.
        int col = index % this.layers[3].xsize;
        int scrollRow = index / this.layers[3].xsize;
        int partialRow = this.layers[3].items.length % this.layers[3].xsize == 0 ? 0 : 1;
        int maxScrollRow = (this.layers[3].items.length / this.layers[3].xsize) - this.layers[3].ysize + partialRow;
        if (scrollRow > maxScrollRow) {
            scrollRow = maxScrollRow;
        }
        if (scrollRow < 0) {
            scrollRow = 0;
        }
        this.layers[3].ypos = scrollRow;
        this.layers[3].refresh();
        setCursor(3, col, (index - (scrollRow * this.layers[3].xsize)) / this.layers[3].xsize);
        updateBonusLabels();
        closeMenuOverlay();
    }

    /**
     * Refills the grid from the table that matches the tab's state. State 4 fills it with null,
     * and any other state leaves the grid as it was. The flag is passed on to fill() unchanged; it
     * is true after a sale or a use and false after a tab change.
     */
    private void loadItemTable(ActionButton tab, boolean keepPos) {
        switch (tab.getState()) {
            case 0:
                this.layers[3].fill(ItemTable.items, keepPos, true);
                break;
            case 1:
                this.layers[3].fill(ConsumableTable.items, keepPos, true);
                break;
            case 2:
                this.layers[3].fill(MaterialTable.items, keepPos, true);
                break;
            case 3:
                this.layers[3].fill(EquipTable.items, keepPos, true);
                break;
            case 4:
                this.layers[3].fill(null, keepPos, true);
                break;
        }
    }

    /**
     * Clears the static widget references so they no longer hold this screen's UI after it closes.
     */
    public final void release() {
        super.release();
        statValue5 = null;
        bonusLabel4 = null;
        statValue6 = null;
        bonusLabel5 = null;
        statValue8 = null;
        bonusLabel10 = null;
        statValue10 = null;
        bonusLabel7 = null;
        statValue9 = null;
        bonusLabel6 = null;
        goldLabel = null;
        tabButton = null;
        sellModeBox = null;
        quantityLabel = null;
        previewItem = null;
        previewSlot = null;
        equipSlot = null;
    }

    /**
     * For an equipment item (type 0) under the cursor, anywhere except previewSlot, it fills the
     * five bonus labels with the item's stats[4], [5], [10], [7] and [6] minus those of the item
     * in the same slot. If the slot is empty the raw values are shown, and if the slot holds the
     * same item the labels are cleared. For other item types the labels are left as they were; for
     * non-item cells they are cleared.
     */
    private void updateBonusLabels() {
        if (BaseScreen.currentCell.getType() == 4 && ((ItemCell) BaseScreen.currentCell).getItem() != null && BaseScreen.currentCell != previewSlot) {
            SkillItem skillItem;
            if ((skillItem = ((ItemCell) BaseScreen.currentCell).getItem()).getType() == 0) {
                short[] stats = skillItem.getStats();
                SkillItem slotItem = null;
                switch (skillItem.getSlot()) {
                    case 0:
                        slotItem = ((ItemCell) this.layers[1].cells[0][0]).getItem();
                        break;
                    case 1:
                        slotItem = ((ItemCell) this.layers[1].cells[1][0]).getItem();
                        break;
                    case 2:
                        slotItem = ((ItemCell) this.layers[1].cells[2][0]).getItem();
                        break;
                    case 3:
                        slotItem = ((ItemCell) this.layers[1].cells[0][1]).getItem();
                        break;
                    case 4:
                        slotItem = ((ItemCell) this.layers[1].cells[1][1]).getItem();
                        break;
                }
                if (slotItem == null) {
                    setBonusLabel(bonusLabel4, stats[4]);
                    setBonusLabel(bonusLabel5, stats[5]);
                    setBonusLabel(bonusLabel10, stats[10]);
                    setBonusLabel(bonusLabel7, stats[7]);
                    setBonusLabel(bonusLabel6, stats[6]);
                    return;
                }
                // Matching is by getId(), so a cursor on the equipped item itself shows no
                // difference at all, rather than a row of zeros.
                if (slotItem.getId() == skillItem.getId()) {
                    bonusLabel4.text = null;
                    bonusLabel5.text = null;
                    bonusLabel10.text = null;
                    bonusLabel7.text = null;
                    bonusLabel6.text = null;
                    return;
                }
                short[] slotStats = slotItem.getStats();
                // With a candidate stats[4] of 12 against 9 equipped, bonusLabel4 shows "+3".
                setBonusLabel(bonusLabel4, stats[4] - slotStats[4]);
                setBonusLabel(bonusLabel5, stats[5] - slotStats[5]);
                setBonusLabel(bonusLabel10, stats[10] - slotStats[10]);
                setBonusLabel(bonusLabel7, stats[7] - slotStats[7]);
                setBonusLabel(bonusLabel6, stats[6] - slotStats[6]);
            }
            return;
        }
        bonusLabel4.text = null;
        bonusLabel5.text = null;
        bonusLabel10.text = null;
        bonusLabel7.text = null;
        bonusLabel6.text = null;
    }

    /**
     * Zero clears the label. A positive value gets an explicit "+" and colour 3. A negative value
     * keeps its own minus sign and gets colour 4, so -2 shows "-2".
     */
    private static void setBonusLabel(TextLabel textLabel, int value) {
        if (value == 0) {
            textLabel.text = null;
            return;
        }
        if (value > 0) {
            textLabel.color = 3;
            textLabel.text = new StringBuffer().append("+").append(Integer.toString(value)).toString();
            return;
        }
        textLabel.color = 4;
        textLabel.text = Integer.toString(value);
    }

    /**
     * Copies hero stats 5, 6, 8, 10 and 9 into their value labels. Gold in stats[14] is updated
     * separately, when a sale is confirmed.
     */
    private static void refreshStatLabels() {
        statValue5.text = Integer.toString(GameCanvas.hero.stats[5]);
        statValue6.text = Integer.toString(GameCanvas.hero.stats[6]);
        statValue8.text = Integer.toString(GameCanvas.hero.stats[8]);
        statValue10.text = Integer.toString(GameCanvas.hero.stats[10]);
        statValue9.text = Integer.toString(GameCanvas.hero.stats[9]);
    }

    /**
     * Closes every overlay before showing or hiding the picker, so the picker's key branch in
     * update() is the only one left active. Opening the picker resets quantity to 1.
     */
    private void setSellMode(boolean open) {
        BaseScreen.closeTextOverlay();
        BaseScreen.closeDialogOverlay();
        closeMenuOverlay();
        sellModeBox.visible = open;
        quantityLabel.visible = open;
        if (open) {
            this.quantity = 1;
            quantityLabel.text = String.valueOf(this.quantity);
        }
    }

    /**
     * Shows previewSlot only while role.stats[35] is 1. It fills the slot with an item created
     * from column 0 of the ItemStats.table row that matches equipSlot's item. The cached
     * previewItem is rebuilt only when its own table index differs from that value, so the same
     * object is reused until equipSlot's item changes.
     */
    private static void refreshRidingSlot(Role role) {
        if (role.stats[35] == 1) {
            if (previewItem == null) {
                SkillItem item = equipSlot.getItem();
                previewItem = SkillItem.create((byte) 0, ItemStats.table[SkillItem.findIndex(item.getId())][0]);
                previewSlot.setItem(previewItem);
            } else {
                SkillItem item = equipSlot.getItem();
                if (SkillItem.findIndex(previewItem.getId()) != ItemStats.table[SkillItem.findIndex(item.getId())][0]) {
                    previewItem = null;
                    previewItem = SkillItem.create((byte) 0, ItemStats.table[SkillItem.findIndex(item.getId())][0]);
                    previewSlot.setItem(previewItem);
                }
            }
            previewSlot.visible = true;
            return;
        }
        // In any other state the cell is hidden, but previewItem is kept for the next time it is
        // shown.
        previewSlot.visible = false;
    }
}
