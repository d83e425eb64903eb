/*
 * Builds the skill screen from three cell groups: a header with a button, a points label and eight
 * level labels; a grid of eight skill cells; and a row of four shortcut cells. `init` fills the
 * skill cells from `SkillTable` by each skill's class in `attrs[1]`, then restores the shortcut
 * row from `GameCanvas` slot values. `update` drives a two-step flow through a popup. The upgrade
 * option calls `SkillItem.upgrade`. The shortcut option remembers the chosen cell in
 * `pendingCell`, moves the cursor to layer 2 and waits for a confirm there. The cells, labels and
 * preview live in static fields that `init` creates and `release` drops, so `init` must run before
 * `update` or `renderLayers` touch them.
 */
package game.geometry;

import engine.core.data.SkillItem;
import engine.core.data.SkillTable;
import engine.core.gfx.SpriteSheet;
import engine.core.gfx.anim.AnimationData;
import engine.core.ui.ActionButton;
import engine.core.ui.CellGroup;
import engine.core.ui.GridCell;
import engine.core.ui.ItemCell;
import engine.core.ui.Menu;
import engine.core.ui.TextLabel;

import game.GameCanvas;
import game.input.KeyState;
import game.scene.PlayScreen;
import game.data.Resources;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class SkillPanel extends BaseScreen {

   private static TextLabel pointsLabel;
   /**
    * Cells are created with layout ids 4,8,5,9,6,10,7,11, so the switch in `init` maps classes
    * 0..3 to even indices and classes 4..7 to odd ones.
    */
   private static ItemCell[] skillCells = new ItemCell[8];
   /**
    * `levelLabels[i]` shows the level of `skillCells[i]`; `refreshLabels` relies on the two arrays
    * sharing indices.
    */
   private static TextLabel[] levelLabels = new TextLabel[8];
   private static ItemCell[] shortcutCells = new ItemCell[4];
   private static Menu preview;
   private static boolean showHero;
   private static int heroX;
   private static int heroY;
   /**
    * True between picking the shortcut option and confirming a shortcut cell; it is kept per
    * instance, while `pendingCell` is static.
    */
   private boolean assigning = false;
   private static ItemCell pendingCell = null;


   public SkillPanel() {
      this.init();
      // Runs after `init`, so a new panel starts with the hero preview hidden.
      showHero = false;
   }

   public final void init() {
      super.init();
      this.layers = new CellGroup[3];
      this.layers[0] = new CellGroup(0, 1, 1, 11);
      // The second and third arguments are columns and rows, so this is 2 by 4 skill cells and the
      // next line is 4 by 1 shortcuts.
      this.layers[1] = new CellGroup(1, 2, 4, 0);
      this.layers[2] = new CellGroup(2, 4, 1, 0);
      this.layers[0].add(new ActionButton(2, 16, 2, 6, 38));
      this.layers[0].addDecoration(new Menu(2, 1));
      pointsLabel = (TextLabel)this.layers[0].addDecoration(new TextLabel(2, 2, Integer.toString(GameCanvas.hero.stats[34]), 2));
      preview = new Menu(1, 2, 3);
      // Centre of the preview quad, where the hero is drawn; for x 10 and width 40, heroX is 10 +
      // 20 = 30.
      heroX = preview.bounds.getX() + (preview.bounds.getWidth() >> 1);
      heroY = preview.bounds.getY() + (preview.bounds.getHeight() >> 1);
      levelLabels[0] = (TextLabel)this.layers[0].addDecoration(new TextLabel(2, 17, 2));
      levelLabels[1] = (TextLabel)this.layers[0].addDecoration(new TextLabel(2, 18, 2));
      levelLabels[2] = (TextLabel)this.layers[0].addDecoration(new TextLabel(2, 19, 2));
      levelLabels[3] = (TextLabel)this.layers[0].addDecoration(new TextLabel(2, 20, 2));
      levelLabels[4] = (TextLabel)this.layers[0].addDecoration(new TextLabel(2, 21, 2));
      levelLabels[5] = (TextLabel)this.layers[0].addDecoration(new TextLabel(2, 22, 2));
      levelLabels[6] = (TextLabel)this.layers[0].addDecoration(new TextLabel(2, 23, 2));
      levelLabels[7] = (TextLabel)this.layers[0].addDecoration(new TextLabel(2, 24, 2));
      skillCells[0] = (ItemCell)this.layers[1].add(new ItemCell(2, 4, null));
      skillCells[1] = (ItemCell)this.layers[1].add(new ItemCell(2, 8, null));
      skillCells[2] = (ItemCell)this.layers[1].add(new ItemCell(2, 5, null));
      skillCells[3] = (ItemCell)this.layers[1].add(new ItemCell(2, 9, null));
      skillCells[4] = (ItemCell)this.layers[1].add(new ItemCell(2, 6, null));
      skillCells[5] = (ItemCell)this.layers[1].add(new ItemCell(2, 10, null));
      skillCells[6] = (ItemCell)this.layers[1].add(new ItemCell(2, 7, null));
      skillCells[7] = (ItemCell)this.layers[1].add(new ItemCell(2, 11, null));
      shortcutCells[0] = (ItemCell)this.layers[2].add(new ItemCell(2, 12, null));
      shortcutCells[1] = (ItemCell)this.layers[2].add(new ItemCell(2, 13, null));
      shortcutCells[2] = (ItemCell)this.layers[2].add(new ItemCell(2, 14, null));
      shortcutCells[3] = (ItemCell)this.layers[2].add(new ItemCell(2, 15, null));

      int i;
      for(i = 0; i < this.layers.length; ++i) {
         this.layers[i].layout();
      }

      Hashtable table;
      Enumeration keys = (table = SkillTable.skills).keys();

      // place each skill in the cell of its class
      while(keys.hasMoreElements()) {
         SkillItem skill;
         // A skill whose class is outside 0..7 is not placed. If two skills share a class, the
         // later one in the Hashtable's unordered enumeration wins.
         switch((skill = (SkillItem)table.get((String)keys.nextElement())).attrs[1]) {
         case 0:
            skillCells[0].setItem(skill);
            break;
         case 1:
            skillCells[2].setItem(skill);
            break;
         case 2:
            skillCells[4].setItem(skill);
            break;
         case 3:
            skillCells[6].setItem(skill);
            break;
         case 4:
            skillCells[1].setItem(skill);
            break;
         case 5:
            skillCells[3].setItem(skill);
            break;
         case 6:
            skillCells[5].setItem(skill);
            break;
         case 7:
            skillCells[7].setItem(skill);
         }
      }

      // Reads the skill of every cell, so each of the eight classes is expected to be present in
      // `SkillTable`.
      refreshLabels();

      for(i = 0; i < GameCanvas.skillSlots.length; ++i) {
         int slot = GameCanvas.getSkillSlot(i);

         for(int j = 0; j < 8; ++j) {
            // Only a learned skill (count above 0) whose slot matches the stored value shows up in
            // its shortcut cell.
            if(skillCells[j].getItem().getSlot() == slot && skillCells[j].getItem().getCount() > 0 && slot >= 0) {
               shortcutCells[GameCanvas.findSkillSlot(slot)].image = skillCells[j].image;
            }

            if(slot < 0) {
               shortcutCells[GameCanvas.findSkillSlot(slot)].image = null;
            }
         }
      }

      // Points `currentCell` at the selected cell of the active layer, so the first input acts on a
      // real cell.
      currentCell = this.layers[this.currentLayer].cells[this.layers[this.currentLayer].row][this.layers[this.currentLayer].col];
   }

   private static void refreshLabels() {
      for(int i = 0; i < skillCells.length; ++i) {
         if(skillCells[i] != null) {
            SkillItem skill = skillCells[i].getItem();
            // Shows the stored level minus one over `props[3]`; for example level 3 with
            // `props[3]` 5 gives "2/5".
            levelLabels[i].text = (new StringBuffer()).append(skill.getLevel() - 1).append("/").append(skill.props[3]).toString();
         }
      }

      pointsLabel.text = Integer.toString(GameCanvas.hero.stats[34]);
   }

   public final void renderLayers(Graphics graphics) {
      super.renderLayers(graphics);
      preview.paint(graphics);
      if(showHero) {
         // draw the hero with the game's sheets, then restore the previous ones
         preview.image.getAnimation();
         // `AnimationData.sheets` is global, so it is saved here and restored after drawing; otherwise
         // every later sprite would draw with the game's sheets.
         SpriteSheet[] saved = AnimationData.sheets;
         preview.image.getAnimation();
         AnimationData.sheets = Resources.sheets;
         GameCanvas.hero.draw(graphics, heroX, heroY);
         preview.image.getAnimation();
         AnimationData.sheets = saved;
      }

      // Drawn after the preview and the hero so that screen-level content and overlays stay on
      // top.
      ScreenManager.arrowCursor.render(graphics);
      BaseScreen.renderOverlays(graphics);
   }

   public final void update() {
      boolean handled = false;
      // While the popup is animating or busy, all input is swallowed for this frame.
      if(BaseScreen.textOverlay.isBusy()) {
         handled = true;
      } else if(BaseScreen.textOverlay.active && KeyState.isPressed(20480)) {
         SkillItem skill = ((ItemCell)currentCell).getItem();
         if(this.currentLayer == 1) {
            switch(BaseScreen.textOverlay.selectedIndex) {
            case 0:
               // Only result 3 changes the hero's points and the skill's level, so only it
               // refreshes the labels.
               switch(SkillItem.upgrade(GameCanvas.hero, skill)) {
               case 0:
                  BaseScreen.toastOverlay.show("低级bug,检查");
                  break;
               case 1:
                  BaseScreen.toastOverlay.show("技能点不足!");
                  break;
               case 2:
                  BaseScreen.toastOverlay.show("技能已达最大等级!");
                  break;
               case 3:
                  BaseScreen.toastOverlay.show("技能升级成功!");
                  refreshLabels();
               }

               BaseScreen.closeTextOverlay();
               handled = true;
               break;
            case 1:
               // A count of 0 means the skill is not learned, so assigning a shortcut is refused.
               if(skill.getCount() != 0) {
                  pendingCell = (ItemCell)currentCell;
                  this.assigning = true;
                  CellGroup group = this.layers[2];
                  GridCell target = null;

                  // move the cursor to the first free shortcut cell
                  search:
                  for(int row = 0; row < group.ysize; ++row) {
                     for(int col = 0; col < group.xsize; ++col) {
                        if(group.cells[row][col].image == null) {
                           target = group.cells[row][col];
                           break search;
                        }
                     }
                  }

                  // If every shortcut is taken, the first cell is chosen and its skill will be
                  // replaced.
                  if(target == null) {
                     target = group.cells[0][0];
                  }

                  // The cursor now sits in layer 2; the next confirm there completes the
                  // assignment further down in `update`.
                  this.currentLayer = target.layerIndex;
                  this.layers[target.layerIndex].col = target.column;
                  this.layers[target.layerIndex].row = target.row;
                  currentCell = target;
               } else {
                  BaseScreen.toastOverlay.show("技能未学习!");
               }

               BaseScreen.closeTextOverlay();
               handled = true;
            }
         }
      }

      // Prevents the confirm that closed the popup from also reaching navigation and reopening it.
      if(handled) {
         return;
      }

      super.update();
      if(KeyState.isPressed(4) && this.currentLayer == 0) {
         PlayScreen.gameView.switchScreen(1);
      } else if(KeyState.isPressed(8) && this.currentLayer == 0) {
         PlayScreen.gameView.switchScreen(5);
      } else {
         // `tickCount` equals 10 on just one frame, so the tooltip opens once per hover.
         if(this.tickCount == 10 && !BaseScreen.menuOverlay.active && currentCell.getType() == 4 && ((ItemCell)currentCell).getItem() != null && this.currentLayer == 1) {
            short[] coords = currentCell.bounds.getCoords(3);
            BaseScreen.menuOverlay.show(((ItemCell)currentCell).getItem().getDescription(), coords[0], coords[1], ((ItemCell)currentCell).getItem());
         }

         // After any of these moves, the preview is rebuilt from the class of the cell now under
         // the cursor. Only class 3 shows the hero.
         if(KeyState.isPressed(4) || KeyState.isPressed(8) || KeyState.isPressed(1) || KeyState.isPressed(2)) {
            if(currentCell.getType() == 4 && ((ItemCell)currentCell).getItem() != null && this.currentLayer == 1) {
               switch(((ItemCell)currentCell).getItem().attrs[1]) {
               case 0:
                  preview.setDetail(0, 35);
                  showHero = false;
                  break;
               case 1:
                  preview.setDetail(0, 38);
                  showHero = false;
                  break;
               case 2:
                  preview.setDetail(0, 41);
                  showHero = false;
                  break;
               case 3:
                  showHero = true;
                  preview.setDetail(0, 11);
                  break;
               case 4:
               case 5:
               case 6:
               case 7:
                  preview.setDetail(0, 14);
                  showHero = false;
                  break;
               default:
                  showHero = false;
                  preview.setDetail(-1, -1);
               }
            } else {
               showHero = false;
               preview.setDetail(-1, -1);
            }
         }

         // Confirming on a skill opens a popup whose choices depend on `getType()`; other types
         // open nothing. The `return` keeps the same press from being handled below.
         if(KeyState.isPressed(20480)) {
            if(currentCell.getType() == 4 && ((ItemCell)currentCell).getItem() != null && this.currentLayer == 1) {
               this.closeMenuOverlay();
               short[] coords = currentCell.bounds.getCoords(3);
               switch(((ItemCell)currentCell).getItem().getType()) {
               case 0:
               case 1:
                  BaseScreen.textOverlay.show("@升级|@设置快捷键|@取消", coords[0], coords[1], 5, 3);
                  break;
               case 2:
                  BaseScreen.textOverlay.show("@升级|@取消", coords[0], coords[1], 5, 3);
               }

               return;
            }

            if(currentCell.getType() == 4 && this.currentLayer == 2 && this.assigning) {
               // The slot at the cursor column is set to the skill's class, which `init` later
               // matches against `getSlot()`.
               GameCanvas.setSkillSlot(this.layers[this.currentLayer].col, pendingCell.getItem().attrs[1]);

               // a skill sits in one shortcut cell only
               for(int i = 0; i < 4; ++i) {
                  if(shortcutCells[i] != currentCell && shortcutCells[i].image == pendingCell.image) {
                     shortcutCells[i].image = null;
                     GameCanvas.setSkillSlot(shortcutCells[i].column, -1);
                  }
               }

               // `pendingCell` and `assigning` are reset so later confirms in layer 2 do nothing
               // until a new assignment starts.
               currentCell.image = pendingCell.image;
               pendingCell = null;
               this.assigning = false;
            }
         }

         // These inputs leave assignment mode without writing a slot.
         if(KeyState.isPressed(1) || KeyState.isPressed(8192)) {
            this.assigning = false;
         }
      }
   }

   /**
    * Drops the static references; `init` must run again before this panel is drawn or updated.
    */
   public final void release() {
      super.release();
      pointsLabel = null;

      int i;
      for(i = 0; i < skillCells.length; ++i) {
         skillCells[i] = null;
      }

      for(i = 0; i < levelLabels.length; ++i) {
         levelLabels[i] = null;
      }

      for(i = 0; i < shortcutCells.length; ++i) {
         shortcutCells[i] = null;
      }

      preview = null;
      pendingCell = null;
   }

}
