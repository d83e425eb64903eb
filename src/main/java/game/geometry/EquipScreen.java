/*
 * Shows the hero's equipment screen. init fills one cell group with a button, fields and labels
 * built from GameCanvas.hero.stats, an info panel and five item cells, and syncMenuStates then
 * puts each ItemTable record flagged at index 7 into the cell for its kind. renderLayers draws the
 * hero at the centre of the info panel with the game's sprite sheets swapped in, then the panel,
 * the cursor and the overlays. The panel, its centre and the five cells are statics that init sets
 * and release clears, so rendering and syncing need init to have run first.
 */
package game.geometry;

import game.GameCanvas;
import game.data.Resources;
import game.input.KeyState;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import engine.core.gfx.SpriteSheet;
import engine.core.gfx.anim.AnimationData;
import engine.core.data.SkillItem;
import engine.core.data.ItemTable;
import engine.core.ui.TextLabel;
import engine.core.ui.CellGroup;
import engine.core.ui.Menu;
import engine.core.ui.NumberField;
import engine.core.ui.ItemCell;
import engine.core.ui.ActionButton;

public final class EquipScreen extends BaseScreen {
	private static ItemCell equipSlot;
	private static ItemCell armorSlot;
	private static ItemCell weaponSlot;
	private static ItemCell shoeSlot;
	private static ItemCell accessorySlot;
	private static Menu infoPanel;
	private static int panelX;
	private static int panelY;
	public EquipScreen() {
		init();
	}
	
	public final void init() {
		super.init();
		layers = new CellGroup[1];
		layers[0] = new CellGroup(0, 1, 1, 18);
		layers[0].add(new ActionButton(0, 1, 0, 6, 38));
		layers[0].addDecoration(new Menu(0, 2));
		// Each field takes two stats and an icon, and the same pairs 1/2 and 3/4 are also shown as
		// text labels below.
		layers[0].addDecoration(new NumberField(0, 9, GameCanvas.hero.stats[1],
				GameCanvas.hero.stats[2], GameCanvas.hpIcon));
		layers[0].addDecoration(new NumberField(0, 10, GameCanvas.hero.stats[3],
				GameCanvas.hero.stats[4], GameCanvas.mpIcon));
		layers[0].addDecoration(new NumberField(0, 11, GameCanvas.hero.stats[7],
				GameCanvas.hero.stats[15], GameCanvas.expIcon));
		layers[0].addDecoration(new TextLabel(0, 3, Integer.toString(GameCanvas.hero.stats[19]),
				1));
		// Joined with a slash, so stats[1] of 35 and stats[2] of 120 give "35/120". The values are
		// read once here, so the labels keep the numbers from when init ran.
		layers[0].addDecoration(new TextLabel(
				0,
				12,
				new StringBuffer().append(Integer.toString(GameCanvas.hero.stats[1]))
						.append("/")
						.append(Integer.toString(GameCanvas.hero.stats[2]))
						.toString(), 2));
		layers[0].addDecoration(new TextLabel(
				0,
				13,
				new StringBuffer().append(Integer.toString(GameCanvas.hero.stats[3]))
						.append("/")
						.append(Integer.toString(GameCanvas.hero.stats[4]))
						.toString(), 2));
		layers[0].addDecoration(new TextLabel(0, 5,
				Integer.toString(GameCanvas.hero.stats[5]), 2));
		layers[0].addDecoration(new TextLabel(0, 6,
				Integer.toString(GameCanvas.hero.stats[6]), 2));
		layers[0].addDecoration(new TextLabel(0, 4,
				Integer.toString(GameCanvas.hero.stats[8]), 2));
		layers[0].addDecoration(new TextLabel(0, 7,
				Integer.toString(GameCanvas.hero.stats[9]), 2));
		layers[0].addDecoration(new TextLabel(0, 8,
				Integer.toString(GameCanvas.hero.stats[10]), 2));
		infoPanel = new Menu(0, 19, 0, 9);
		// centre of the panel's bounds
		panelX = infoPanel.bounds.getX()
				+ (infoPanel.bounds.getWidth() >> 1);
		panelY = infoPanel.bounds.getY()
				+ (infoPanel.bounds.getHeight() >> 1);
		// The five cells start empty and are kept in statics so syncMenuStates can fill them.
		equipSlot = (ItemCell) layers[0].addDecoration(new ItemCell(0, 14,
				null));
		weaponSlot = (ItemCell) layers[0].addDecoration(new ItemCell(0, 16,
				null));
		accessorySlot = (ItemCell) layers[0]
				.addDecoration(new ItemCell(0, 18, null));
		armorSlot = (ItemCell) layers[0].addDecoration(new ItemCell(0, 15,
				null));
		shoeSlot = (ItemCell) layers[0].addDecoration(new ItemCell(0, 17, null));
		// Must follow the creation of infoPanel and the five cells, because syncing calls setItem,
		// setDetail and setPoses on them. layout runs only after everything has been added.
		syncMenuStates();
		layers[0].layout();
		BaseScreen.currentCell = layers[0].cells[0][0];
	}

	public final void renderLayers(Graphics g) {
		super.renderLayers(g);
		// the hero is drawn with the game's sheet set, then the previous set is restored
		SpriteSheet[] saved = AnimationData.sheets;
		AnimationData.sheets = Resources.sheets;
		GameCanvas.hero.draw(g, panelX, panelY);
		GameCanvas.hero.drawShadow(g);
		AnimationData.sheets = saved;
		// Painted after the hero, so it covers the hero where they overlap; the cursor and
		// overlays are drawn last.
		infoPanel.paint(g);
		ScreenManager.arrowCursor.render(g);
		BaseScreen.renderOverlays(g);
	}

	public final void update() {
		super.update();
		// Keys 8 and 4 leave for screens 1 and 3 only while the first layer is active. The return
		// skips the second check once a switch has happened.
		if (KeyState.isPressed(8) && currentLayer == 0) {
			ScreenManager.switchScreen(1);
			return;
		}
		if (KeyState.isPressed(4) && currentLayer == 0) {
			ScreenManager.switchScreen(3);
			return;
		}
	}
	/**
	 * Drops the static references so the next init builds fresh ones. Anything that uses them
	 * before init runs again finds null.
	 */
	public final void release() {
		super.release();
		equipSlot = null;
		armorSlot = null;
		weaponSlot = null;
		shoeSlot = null;
		accessorySlot = null;
		infoPanel = null;
	}
	// records flagged at index 7 go into the slot of their kind
	private static void syncMenuStates() {
		// Hashtable enumeration order is unspecified, so if two flagged records share a kind, each
		// one is passed to setItem and which comes last is not fixed.
		Hashtable items = ItemTable.items;
		Enumeration keys = items.keys();
		while (keys.hasMoreElements()) {
			SkillItem item = (SkillItem) items.get((String) keys.nextElement());
			if (item.flags[7] == 1) {
				switch (item.getSlot()) {
				case 0:
					equipSlot.setItem(item);
					// Ids step by three: 15 maps to appearance 0, 18 to 1, and so on up to 33 for
					// 6. For example, id 24 calls setAppearance(1, 3, 0). Any other id leaves the
					// appearance as it was.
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
					// Only a kind 0 record sets the panel range to 0..9 and shows hero.animPoses.
					// Without one, the panel keeps its construction values.
					infoPanel.setDetail(0, 9);
					infoPanel
							.setPoses(GameCanvas.hero.animPoses);
					break;
				// Kinds 1 to 4 only fill their cell, and a kind outside 0 to 4 is ignored.
				case 1:
					weaponSlot.setItem(item);
					break;
				case 2:
					accessorySlot.setItem(item);
					break;
				case 3:
					armorSlot.setItem(item);
					break;
				case 4:
					shoeSlot.setItem(item);
				}
			}
		}
	}
}
