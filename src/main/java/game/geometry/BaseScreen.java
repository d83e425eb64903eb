/*
 * Base class for grid menu screens. Each screen keeps an array of CellGroup layers, and each layer
 * is a grid of cells with items, decorations, marks and an optional scroll bar. The static
 * currentCell is the focused cell for whichever screen is active. The four static overlays are
 * built only once and shared by every screen. Subclasses call init() here first, then build their
 * layers and set currentCell. update() handles the toast timeout, tick counting, four-way cursor
 * moves across layers and the back key, and release() disposes the whole layer tree.
 */
package game.geometry;

import engine.core.gfx.anim.AnimationData;

import engine.core.ui.Defaults;
import engine.core.ui.GridCell;
import engine.core.ui.CellGroup;
import engine.core.ui.Overlay;
import engine.core.ui.OverlayLayer;

import game.GameCanvas;
import game.input.KeyState;
import game.data.Resources;

import javax.microedition.lcdui.Graphics;

public class BaseScreen {
    /**
     * Array order is navigation order: moving past a layer's top or bottom steps to the previous
     * or next index. It is null after release().
     */
    public CellGroup[] layers;
    /**
     * These four overlays are static and created only when null, so release() and new screens
     * reuse the same instances.
     */
    public static Overlay menuOverlay;
    public static Overlay textOverlay;
    public static Overlay toastOverlay;
    public static Overlay dialogOverlay;
	/**
	 * Counts update() calls made while neither the text nor the dialog overlay is active.
	 * closeMenuOverlay() resets it to 0, so any movement key restarts the count.
	 */
	public int tickCount;
    /**
     * Static so ScreenManager.updateScreen can hand the focused cell to the arrow cursor after
     * each update.
     */
    public static GridCell currentCell;
    public int currentLayer;
    /**
     * A shown toast stays for at most toastDuration update calls. toastTicks counts those calls
     * and is reset to 0 when the toast closes.
     */
    private static int toastDuration;
    private static int toastTicks;
    
    static {
    	BaseScreen.toastDuration = 15;
    	BaseScreen.toastTicks = 0;
    }
    
    /**
     * Disposes every item, cell, decoration and the scroll bar of each layer, then nulls the
     * references. Marks and header are only dropped, not disposed. Afterwards layers is null, so
     * init() must run again before update() or setCursor() is used.
     */
    public void release() {
        if (this.layers != null) {
            for (int i = 0; i < this.layers.length; ++i) {
                if (this.layers[i] != null) {
                    CellGroup layer = this.layers[i];
                    if (layer.items != null) {
                        for (int j = 0; j < layer.items.length; ++j) {
                            if (layer.items[j] != null) {
                                layer.items[j].dispose();
                                layer.items[j] = null;
                            }
                        }
                        layer.items = null;
                    }
                    if (layer.cells != null) {
                        for (int j = 0; j < layer.cells.length; ++j) {
                            // The cells array is indexed [row][col]. Each row array must be
                            // non-null, because only the cells inside it are null-checked.
                            for (int k = 0; k < layer.cells[j].length; ++k) {
                                if (layer.cells[j][k] != null) {
                                    layer.cells[j][k].dispose();
                                    layer.cells[j][k] = null;
                                }
                            }
                            layer.cells[j] = null;
                        }
                        layer.cells = null;
                    }
                    if (layer.decorations != null) {
                        for (int j = 0; j < layer.decorations.length; ++j) {
                            if (layer.decorations[j] != null) {
                                layer.decorations[j].dispose();
                                layer.decorations[j] = null;
                            }
                        }
                    }
                    layer.decorations = null;
                    if (layer.marks != null) {
                        for (int j = 0; j < layer.marks.length; ++j) {
                            layer.marks[j] = null;
                        }
                        layer.marks = null;
                    }
                    layer.header = null;
                    if (layer.scrollBar != null) {
                        layer.scrollBar.dispose();
                    }
                    this.layers[i] = null;
                }
            }
        }
        this.layers = null;
    }
    
    public void init() {
        // Makes the UI sheet set current. Leaving through the back key on layer 0 in update() puts
        // Resources.sheets back.
        AnimationData.sheets = Defaults.sheets;
        // tickCount and currentLayer restart at 0, so a rebuilt screen starts with focus on layer
        // 0.
        this.tickCount = 0;
        this.currentLayer = 0;
        if (BaseScreen.menuOverlay == null) {
            BaseScreen.menuOverlay = new Overlay((byte)0, 6);
        }
        if (BaseScreen.textOverlay == null) {
            BaseScreen.textOverlay = new Overlay((byte)1, 3);
        }
        if (BaseScreen.toastOverlay == null) {
            BaseScreen.toastOverlay = new Overlay((byte)2, 3);
        }
        if (BaseScreen.dialogOverlay == null) {
            BaseScreen.dialogOverlay = new Overlay((byte)1, 3);
        }
    }
    
    /**
     * Stores col and row on the layer and then reads cells[row][col]. For example, setCursor(1, 0,
     * 2) focuses cells[2][0] of layer 1. Indices are not checked and must lie inside the grid.
     */
    public final void setCursor(final int layer, final int col, final int row) {
        this.layers[layer].col = col;
        this.layers[layer].row = row;
        BaseScreen.currentCell = this.layers[layer].cells[this.layers[layer].row][this.layers[layer].col];
        this.currentLayer = layer;
    }
    
    public static void closeDialogOverlay() {
        // Clearing active alone would leave the content registered with OverlayLayer, so both
        // steps are needed.
        BaseScreen.dialogOverlay.active = false;
        OverlayLayer.close(BaseScreen.dialogOverlay.content);
    }
    
    public final void closeMenuOverlay() {
        // Resetting tickCount here restarts OptionScreen's ten-tick wait before it shows the item
        // info again.
        this.tickCount = 0;
        BaseScreen.menuOverlay.active = false;
        OverlayLayer.close(BaseScreen.menuOverlay.content);
    }
    
    public static void closeTextOverlay() {
        BaseScreen.textOverlay.active = false;
        OverlayLayer.close(BaseScreen.textOverlay.content);
    }
    
    public void renderLayers(final Graphics g) {
        // Layers are drawn in index order, so later layers paint over earlier ones. Null slots are
        // skipped, and nothing is drawn once layers is null.
        for (int n = 0; this.layers != null && n < this.layers.length; ++n) {
            if (this.layers[n] != null) {
                this.layers[n].render(g);
            }
        }
    }
    
    /**
     * Draws OverlayLayer first, then the overlays in a fixed order, so the dialog ends up on top.
     * init() must already have created all four overlays.
     */
    public static void renderOverlays(final Graphics g) {
        OverlayLayer.draw(g);
        BaseScreen.menuOverlay.render(g);
        BaseScreen.textOverlay.render(g);
        BaseScreen.toastOverlay.render(g);
        BaseScreen.dialogOverlay.render(g);
    }
    
    public void update() {
        // a shown toast closes on confirm or after toastDuration ticks
        if (BaseScreen.toastOverlay.active) {
            // Example: with toastDuration 15 and no confirm key, the 15th call brings toastTicks
            // to 15 and closes the toast.
            BaseScreen.toastTicks = BaseScreen.toastTicks + 1;
            if (KeyState.isPressed(20480) || BaseScreen.toastTicks >= BaseScreen.toastDuration) {
                BaseScreen.toastOverlay.active = false;
                BaseScreen.toastTicks = 0;
                OverlayLayer.close(BaseScreen.toastOverlay.content);
            }
            // While a toast is active, this return blocks cursor moves, the back key and tick
            // counting.
            return;
        }
        if (!BaseScreen.textOverlay.active && !BaseScreen.dialogOverlay.active) {
            this.tickCount++;
        }
        // A layer without cells ignores all keys below, including the back key.
        if (this.layers[this.currentLayer].cells == null) {
            return;
        }
        // Moving up past a layer's top goes to the previous layer at cell (0,0). The loop keeps
        // stepping back, at most to layer 0, while that cell is hidden.
        if (KeyState.isPressed(1)) {
            // Each movement key closes the menu overlay first, which also resets tickCount.
            this.closeMenuOverlay();
            // Only a false result from moveUp() changes the layer; otherwise the move stays inside
            // the current layer.
            if (!this.layers[this.currentLayer].moveUp()) {
                if (this.currentLayer == 0) {
                    return;
                }
                --this.currentLayer;
                this.layers[this.currentLayer].row = 0;
                this.layers[this.currentLayer].col = 0;
                GridCell cell;
                // Example: on layer 2, with cell (0,0) of layer 1 hidden, the loop steps on to
                // layer 0. It stops there whether or not that cell is visible.
                for (cell = this.layers[this.currentLayer].cells[this.layers[this.currentLayer].row][this.layers[this.currentLayer].col]; !cell.visible && this.currentLayer > 0; cell = this.layers[this.currentLayer].cells[this.layers[this.currentLayer].row][this.layers[this.currentLayer].col]) {
                    --this.currentLayer;
                    this.layers[this.currentLayer].row = 0;
                    this.layers[this.currentLayer].col = 0;
                }
                if (this.currentLayer < 0) {
                    this.currentLayer = 0;
                }
            }
            // Copies the new row and col into currentCell, whichever branch ran.
            this.syncCursor();
        }
        if (KeyState.isPressed(2)) {
            this.closeMenuOverlay();
            if (!this.layers[this.currentLayer].moveDown()) {
                // The cursor stays put at the last layer or when the next layer is not enabled.
                if (this.currentLayer + 1 >= this.layers.length || !this.layers[this.currentLayer + 1].enabled) {
                    return;
                }
                ++this.currentLayer;
                this.layers[this.currentLayer].col = 0;
                this.layers[this.currentLayer].row = 0;
                GridCell cell;
                // The loop also stops before a disabled layer, so the cursor can end on a hidden
                // cell. Example: with three layers, cell (0,0) of layer 1 hidden and layer 2
                // enabled, moving down from layer 0 lands on layer 2.
                for (cell = this.layers[this.currentLayer].cells[this.layers[this.currentLayer].row][this.layers[this.currentLayer].col]; !cell.visible && this.currentLayer + 1 < this.layers.length && this.layers[this.currentLayer + 1].enabled; cell = this.layers[this.currentLayer].cells[this.layers[this.currentLayer].row][this.layers[this.currentLayer].col]) {
                    ++this.currentLayer;
                    this.layers[this.currentLayer].col = 0;
                    this.layers[this.currentLayer].row = 0;
                }
                if (this.currentLayer >= this.layers.length) {
                    this.currentLayer = this.layers.length - 1;
                }
            }
            this.syncCursor();
        }
        if (KeyState.isPressed(4)) {
            this.closeMenuOverlay();
            // Left and right never change the layer; only the layer's own column moves.
            this.layers[this.currentLayer].moveLeft();
            this.syncCursor();
        }
        if (KeyState.isPressed(8)) {
            this.closeMenuOverlay();
            this.layers[this.currentLayer].moveRight();
            this.syncCursor();
        }
        // Key 8192 on layer 0 makes the game's sheet set active again in place of the UI's set from
        // init() and leaves for canvas screen 4. On a deeper layer it returns to cell (0,0) of the
        // previous layer, but that layer's row and col stay unchanged.
        if (KeyState.isPressed(8192)) {
            if (this.currentLayer == 0) {
                // Put back before the switch, so the screen shown next uses the game sheets rather
                // than the UI sheets set by init().
                AnimationData.sheets = Resources.sheets;
                this.closeMenuOverlay();
                GameCanvas.setScreen(4);
                return;
            }
            this.closeMenuOverlay();
            --this.currentLayer;
            BaseScreen.currentCell = this.layers[this.currentLayer].cells[0][0];
        }
    }
    
    /**
     * Same lookup as setCursor, but it keeps the layer's row and col and only refreshes the shared
     * currentCell.
     */
    final void syncCursor() {
        BaseScreen.currentCell = this.layers[this.currentLayer].cells[this.layers[this.currentLayer].row][this.layers[this.currentLayer].col];
    }
}
