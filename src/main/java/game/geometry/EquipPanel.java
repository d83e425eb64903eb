/*
 * Runs an equipment forging screen. A 6 by 3 inventory grid is filled from `ItemTable` or
 * `EquipTable` according to the tab button's target. An item chosen there through a popup is
 * copied into the equipment slot (category 0) or the material slot (category 4) of group 1.
 * Confirming on layer 2 first calls `SkillItem.forge` in check mode (last argument false); result
 * 5 opens a yes/no popup, and confirming that popup calls `forge` with true to perform the
 * operation. `refreshForgeInfo` repeats the check after every change to show the cost and rate.
 * All widgets are static fields built by `init` and dropped by `release`.
 */
package game.geometry;

import engine.core.data.EquipTable;
import engine.core.data.ItemStats;
import engine.core.data.ItemTable;
import engine.core.data.SkillItem;
import engine.core.ui.ActionButton;
import engine.core.ui.CellGroup;
import engine.core.ui.GridCell;
import engine.core.ui.ItemCell;
import engine.core.ui.Menu;
import engine.core.ui.OverlayLayer;
import engine.core.ui.TextLabel;

import game.GameCanvas;
import game.input.KeyState;
import game.scene.PlayScreen;

import javax.microedition.lcdui.Graphics;

public final class EquipPanel extends BaseScreen {

   private static ActionButton tabButton;
   private static TextLabel costLabel;
   private static TextLabel rateLabel;
   /**
    * Equipment slot at cursor (0,0) of layer 1; the material slot beside it is at (1,0).
    */
   private static ItemCell equipCell;
   private static ItemCell materialCell;
   /**
    * Holds the cost and rate labels and is visible only while a forge check returns 5.
    */
   private static Menu infoPanel;
   private static TextLabel goldLabel;
   private static ActionButton titleButton;


   public EquipPanel() {
      this.init();
   }

   public final void init() {
      super.init();
      this.layers = new CellGroup[5];
      this.layers[0] = new CellGroup(0, 1, 1, 11);
      this.layers[1] = new CellGroup(1, 2, 1, 0);
      this.layers[2] = new CellGroup(2, 1, 1, 0);
      this.layers[3] = new CellGroup(3, 1, 1, 0);
      this.layers[4] = new CellGroup(4, 6, 3, 0);
      titleButton = (ActionButton)this.layers[0].add(new ActionButton(4, 1, 4, 6, 38));
      this.layers[0].addDecoration(new Menu(4, 2));
      infoPanel = (Menu)this.layers[0].addDecoration(new Menu(4, 11));
      // Stays hidden until a valid equipment and material pair is placed.
      infoPanel.visible = false;
      costLabel = (TextLabel)this.layers[0].addDecoration(new TextLabel(4, 4, 2));
      rateLabel = (TextLabel)this.layers[0].addDecoration(new TextLabel(4, 5, 2));
      // Gold comes from `hero.stats[14]`; it is refreshed only after a successful forge.
      goldLabel = (TextLabel)this.layers[0].addDecoration(new TextLabel(4, 6, Integer.toString(GameCanvas.hero.stats[14]), 2));
      equipCell = (ItemCell)this.layers[1].add(new ItemCell(4, 9, null));
      materialCell = (ItemCell)this.layers[1].add(new ItemCell(4, 10, null));
      // Layer 2 holds only this menu; confirming while it is selected starts the forge check.
      this.layers[2].add(new Menu(4, 12));
      tabButton = (ActionButton)this.layers[3].add(new ActionButton(4, 13, 0, 2, 38));

      for(int row = 0; row < 3; ++row) {
         for(int col = 0; col < 6; ++col) {
            this.layers[4].place(new ItemCell(4, 8, null), row, col);
            // Each cell is placed from cell [0][0] with a one-pixel gap, so x = x0 + col*w + col;
            // with width 20, column 2 sits at x0 + 42.
            this.layers[4].cells[row][col].setPosition(this.layers[4].cells[0][0].bounds.getX() + col * this.layers[4].cells[0][0].bounds.getWidth() + col, this.layers[4].cells[0][0].bounds.getY() + row * this.layers[4].cells[0][0].bounds.getHeight() + row);
         }
      }

      this.layers[0].layout();
      this.layers[1].layout();
      this.layers[3].layout();
      this.layers[4].layout();

      // The grid first shows `ItemTable` with the scroll position reset; `refreshGrid` later swaps
      // tables.
      this.layers[4].fill(ItemTable.items, false, true);
      this.layers[4].addScrollBar(4, 3, "scrollbar");
      // Points `currentCell` at the selected cell of the active layer before any input arrives.
      currentCell = this.layers[this.currentLayer].cells[this.layers[this.currentLayer].row][this.layers[this.currentLayer].col];
   }

   public final void renderLayers(Graphics graphics) {
      super.renderLayers(graphics);
      titleButton.setState(4);
      ScreenManager.arrowCursor.render(graphics);
      BaseScreen.renderOverlays(graphics);
   }

   public final void update() {
      boolean handled = false;
      // While the popup is open, moves change its selection and the inputs 4 and 8 are swallowed.
      // Input 8192 closes it without setting `handled`, so that press also reaches `super.update`.
      if(BaseScreen.textOverlay.active) {
         if(KeyState.isPressed(1)) {
            BaseScreen.textOverlay.moveUp();
            handled = true;
         } else if(KeyState.isPressed(2)) {
            BaseScreen.textOverlay.moveDown();
            handled = true;
         } else if(KeyState.isPressed(4)) {
            handled = true;
         } else if(KeyState.isPressed(8)) {
            handled = true;
         } else if(KeyState.isPressed(8192)) {
            BaseScreen.textOverlay.active = false;
            OverlayLayer.close(BaseScreen.textOverlay.content);
         } else if(KeyState.isPressed(20480)) {
            // The last popup entry only closes the overlays.
            if(BaseScreen.textOverlay.count - 1 == BaseScreen.textOverlay.selectedIndex) {
               BaseScreen.closeTextOverlay();
               this.closeMenuOverlay();
               handled = true;
            } else if(this.currentLayer == 2) {
               BaseScreen.closeTextOverlay();
               this.closeMenuOverlay();
               // This popup is the confirmation opened from layer 2, so the forge is now
               // performed. Results 3 and 4 both refill the grid in place, may empty a used-up
               // material slot and redo the info panel.
               switch(SkillItem.forge(GameCanvas.hero, equipCell.getItem(), materialCell.getItem(), true)) {
               case 0:
                  BaseScreen.toastOverlay.show("#Equip_Red#材料不足!");
                  break;
               case 1:
               case 2:
               default:
                  break;
               case 3:
                  BaseScreen.toastOverlay.show("#Equip_Red#强化失败!");
                  this.refreshGrid(tabButton, true);
                  clearUsedMaterial();
                  refreshForgeInfo();
                  break;
               case 4:
                  BaseScreen.toastOverlay.show("#Equip_Red#强化成功!");
                  this.refreshGrid(tabButton, true);
                  this.setCursor(1, 0, 0);
                  clearUsedMaterial();
                  refreshForgeInfo();
                  goldLabel.text = String.valueOf(GameCanvas.hero.stats[14]);
                  break;
               }

               handled = true;
            } else {
               SkillItem item;
               // Otherwise the popup came from a grid item. Its category picks the slot, and the
               // slot receives a copy of the cell's `item` and skill while the grid cell stays as
               // it is.
               switch((item = ((ItemCell)currentCell).getItem()).getType()) {
               case 0:
                  this.layers[1].cells[0][0].image = currentCell.image;
                  ((ItemCell)this.layers[1].cells[0][0]).setItem(item);
                  this.setCursor(1, 0, 0);
                  BaseScreen.closeTextOverlay();
                  refreshForgeInfo();
                  handled = true;
                  break;
               case 1:
                  handled = true;
                  break;
               case 4:
                  this.layers[1].cells[0][1].image = currentCell.image;
                  ((ItemCell)this.layers[1].cells[0][1]).setItem(item);
                  this.setCursor(1, 1, 0);
                  BaseScreen.closeTextOverlay();
                  refreshForgeInfo();
                  handled = true;
               }
            }
         }
      }

      if(handled) {
         return;
      }

      super.update();
      // As on the skill screen, the tooltip here shows `getDescription()`.
      if(this.tickCount == 10 && !BaseScreen.menuOverlay.active && currentCell.getType() == 4 && ((ItemCell)currentCell).getItem() != null) {
         short[] coords = currentCell.bounds.getCoords(3);
         BaseScreen.menuOverlay.show(((ItemCell)currentCell).getItem().getDescription(), coords[0], coords[1], ((ItemCell)currentCell).getItem());
      }

      GridCell cell;
      // On an `ActionButton` (cell id 5), layer 0 leaves for another screen. On the tab button,
      // the input presses it and refills the grid from its new target at the top.
      if(KeyState.isPressed(4) && (cell = this.layers[this.currentLayer].cells[this.layers[this.currentLayer].row][this.layers[this.currentLayer].col]) != null && cell.getType() == 5) {
         if(this.currentLayer == 0) {
            PlayScreen.gameView.switchScreen(5);
            return;
         }

         ((ActionButton)cell).activate();
         this.refreshGrid((ActionButton)cell, false);
      }

      if(KeyState.isPressed(8) && (cell = this.layers[this.currentLayer].cells[this.layers[this.currentLayer].row][this.layers[this.currentLayer].col]) != null && cell.getType() == 5) {
         if(this.currentLayer == 0) {
            PlayScreen.gameView.switchScreen(3);
            return;
         }

         ((ActionButton)cell).activate();
         this.refreshGrid((ActionButton)cell, false);
      }

      if(KeyState.isPressed(20480)) {
         if(this.currentLayer == 2) {
            // 0 in the material's stats means strengthening, anything else inlaying
            short kind = -1;
            if(materialCell.getItem() != null) {
               // Column 0 of the material's row in `ItemStats.table` chooses between the two
               // messages shown for result 6.
               kind = ItemStats.table[materialCell.getItem().attrs[1]][0];
            }

            // Check mode only: nothing changes until the confirmation popup opened for result 5 is
            // accepted.
            switch(SkillItem.forge(GameCanvas.hero, equipCell.getItem(), materialCell.getItem(), false)) {
            case 0:
               BaseScreen.toastOverlay.show("材料不足!");
               this.refreshGrid(tabButton, true);
               break;
            case 1:
               BaseScreen.toastOverlay.show("镶嵌部位不对!");
               break;
            case 2:
               BaseScreen.toastOverlay.show("金钱不足");
               break;
            case 3:
            case 4:
            default:
               break;
            case 5:
               if(kind == 0) {
                  BaseScreen.textOverlay.show("是否强化?|@是|@否");
               } else {
                  BaseScreen.textOverlay.show("是否镶嵌?|@是|@否");
               }
               break;
            case 6:
               if(kind == 0) {
                  BaseScreen.toastOverlay.show("强化等级已满|无法强化");
               } else {
                  BaseScreen.toastOverlay.show("镶嵌等级已满|无法镶嵌");
               }
            }

            // Layer 2 always returns here, so a confirm never also acts on a cell in the same
            // frame.
            return;
         } else if(currentCell.getType() == 4 && ((ItemCell)currentCell).getItem() != null) {
            this.closeMenuOverlay();
            short[] coords = currentCell.bounds.getCoords(3);
            SkillItem item = ((ItemCell)currentCell).getItem();
            if(this.currentLayer == 1) {
               // Confirming on a filled slot jumps to the same item in the grid so it can be
               // swapped.
               this.selectCell(this.layers[1].col, this.layers[1].row, item);
            } else {
               switch(((ItemCell)currentCell).getItem().getType()) {
               case 0:
                  BaseScreen.textOverlay.show("@放置装备栏|@取消", coords[0], coords[1], 5, 3);
                  break;
               case 4:
                  BaseScreen.textOverlay.show("@放置宝石栏|@取消", coords[0], coords[1], 5, 3);
               }
            }
         } else if(this.currentLayer == 1 && currentCell.getType() == 4 && ((ItemCell)currentCell).getItem() == null) {
            // An empty slot still moves the cursor into the grid, at its first entry.
            this.selectCell(this.layers[1].col, this.layers[1].row, null);
         }
      }

      KeyState.isPressed(4);
      KeyState.isPressed(8);
      KeyState.isPressed(1);
      KeyState.isPressed(2);
   }

   /**
    * Drops the static widget references; `init` must run again before reuse.
    */
   public final void release() {
      super.release();
      tabButton = null;
      costLabel = null;
      rateLabel = null;
      equipCell = null;
      materialCell = null;
      infoPanel = null;
      goldLabel = null;
   }

   private void refreshGrid(ActionButton button, boolean keepPosition) {
      // Target 0 fills the grid from `ItemTable` and 1 from `EquipTable`; any other target leaves
      // the grid unchanged.
      switch(button.getState()) {
      case 0:
         this.layers[4].fill(ItemTable.items, keepPosition, true);
         return;
      case 1:
         this.layers[4].fill(EquipTable.items, keepPosition, true);
      default:
      }
   }

   private void selectCell(int x, int y, SkillItem item) {
      // Only the two slot positions are handled. Each sets the tab state and refills the grid
      // before the item is searched for.
      if(x == 0 && y == 0) {
         tabButton.setState(0);
         this.refreshGrid(tabButton, false);
      } else {
         if(x != 1 || y != 0) {
            return;
         }

         tabButton.setState(1);
         this.refreshGrid(tabButton, false);
      }

      int index = -1;
      if(item != null) {
         for(int i = 0; i < this.layers[4].items.length; ++i) {
            // Items are matched by `getId()`; if none matches, the method returns after the
            // refill and the cursor stays where it was.
            if(((ItemCell)this.layers[4].items[i]).getItem().getId() == item.getId()) {
               index = i;
               break;
            }
         }
      } else {
         index = 0;
      }

      if(index == -1) {
         return;
      }

      // scroll so the item is visible, but not past the last page
      int column = index % this.layers[4].xsize;
      int scroll = index / this.layers[4].xsize;
      int partialRow = this.layers[4].items.length % this.layers[4].xsize == 0 ? 0 : 1;
      int maxScroll;
      // Fewer entries than a page makes this negative, for example 10 gives 1 - 3 + 1 = -1, so it
      // is clamped to 0.
      if((maxScroll = this.layers[4].items.length / this.layers[4].xsize - this.layers[4].ysize + partialRow) < 0) {
         maxScroll = 0;
      }

      if(scroll > maxScroll) {
         scroll = maxScroll;
      }

      int row = (index - scroll * this.layers[4].xsize) / this.layers[4].xsize;
      this.layers[4].ypos = scroll;
      this.layers[4].refresh();
      this.setCursor(4, column, row);
   }

   private static void clearUsedMaterial() {
      // Empties the material slot once its count reaches 0. It reads the material without a null
      // check, so it is only called after `forge` results 3 and 4.
      if(materialCell.getItem().getCount() == 0) {
         materialCell.image = null;
         materialCell.setItem(null);
      }
   }

   private static void refreshForgeInfo() {
      SkillItem equip = equipCell.getItem();
      SkillItem material = materialCell.getItem();
      // Reuses the check-mode forge to decide whether cost and rate are shown.
      switch(SkillItem.forge(GameCanvas.hero, equipCell.getItem(), materialCell.getItem(), false)) {
      case 5:
         infoPanel.visible = true;
         if(ItemStats.table[material.attrs[1]][0] == 0) {
            // Cost is looked up in `strengthenCosts` or `inlayCosts` by the equipment's level, chosen
            // by column 0 of the material's stats row. The rate comes from column 11 of that row.
            costLabel.text = String.valueOf(SkillItem.strengthenCosts[equip.getStrengthenLevel()]);
         } else {
            costLabel.text = String.valueOf(SkillItem.inlayCosts[equip.getInlayLevel()]);
         }

         rateLabel.text = String.valueOf(ItemStats.table[material.attrs[1]][11]);
         return;
      default:
         // Any result other than 5 hides the panel and blanks both labels, so stale values are
         // never shown.
         infoPanel.visible = false;
         costLabel.text = "";
         rateLabel.text = "";
      }
   }
}
