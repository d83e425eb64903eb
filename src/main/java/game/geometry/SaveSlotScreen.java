/*
 * Lists two save slots and acts on the chosen one in the mode given to the constructor. The
 * constructor builds the grid and three hidden confirmation menus, then refreshSlots has
 * SaveManager scan storage and fills in the level and time text for each present slot. update
 * works as a small state machine. While one of the menus is visible, only that menu's keys are
 * handled; otherwise a confirm key acts on selectedSlot by mode, key 8192 goes back, and keys 1
 * and 2 pick a slot and move the grid cursor.
 */
package game.geometry;

import game.GameCanvas;
import game.input.KeyState;
import game.save.SaveManager;
import game.scene.MainMenuScene;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import engine.core.data.ItemTable;
import engine.core.ui.CellGroup;
import engine.core.ui.Menu;
import engine.core.ui.TextBox;
import engine.core.ui.GridCell;

public final class SaveSlotScreen extends BaseScreen {
	// 0 = save, 1 = load, 2 = new game
	private int mode;
	public static int saveMonth;
	public static int saveDay;
	public static int saveHour;
	public static int saveMinute;
	public static int saveSecond;
	private Menu slotSelector;
	private static Menu slot0Toggle;
	private static Menu slot1Toggle;
	private static TextBox slot0Level;
	private static TextBox slot1Level;
	private static TextBox slot0Time;
	private static TextBox slot1Time;
	private static Menu saveAction;
	private static Menu loadAction;
	private static Menu deleteAction;
	/**
	 * Only keys 1 and 2 in update change it, so it stays 0 or 1 when it indexes slotFilled and
	 * picks the SaveManager slot.
	 */
	public static int selectedSlot = 0;
	/**
	 * Only entries 0 and 1 are ever set, and refreshSlots clears the whole array before it marks
	 * the present slots.
	 */
	private boolean[] slotFilled = new boolean[7];
	public SaveSlotScreen(byte menuMode) {
		// Reset on each construction, because the static keeps the value left by the previous
		// screen.
		selectedSlot = 0;
		mode = menuMode;
		super.init();
		layers = new CellGroup[1];
		layers[0] = new CellGroup(0, 1, 2, 10);
		layers[0].add(new Menu(1, 10, 2));
		layers[0].add(new Menu(1, 10, 3));
		slotSelector = (Menu) layers[0].addDecoration(new Menu(10, 1));
		slot0Toggle = (Menu) layers[0].addDecoration(new Menu(10, 2));
		slot1Toggle = (Menu) layers[0].addDecoration(new Menu(10, 3));
		// Hidden until refreshSlots finds a record for that slot.
		slot0Toggle.visible = false;
		slot1Toggle.visible = false;
		slot0Level = (TextBox) layers[0]
				.addDecoration(new TextBox(10, 4));
		slot0Level.setColor(16711680);
		slot1Level = (TextBox) layers[0]
				.addDecoration(new TextBox(10, 5));
		slot1Level.setColor(16711680);
		slot0Time = (TextBox) layers[0].addDecoration(new TextBox(10, 6));
		slot0Time.setColor(0xFF658D);
		slot1Time = (TextBox) layers[0].addDecoration(new TextBox(10, 7));
		slot1Time.setColor(0xFF658D);
		slotSelector.setSelected(1);
		saveAction = (Menu) layers[0].addDecoration(new Menu(10, 8));
		// The three menus start hidden. update checks delete, then save, then load, and the first
		// visible one takes all input for that frame.
		saveAction.visible = false;
		loadAction = (Menu) layers[0].addDecoration(new Menu(10, 10));
		loadAction.visible = false;
		deleteAction = (Menu) layers[0].addDecoration(new Menu(10, 9));
		deleteAction.visible = false;
		layers[0].layout();
		BaseScreen.currentCell = layers[currentLayer].cells[layers[currentLayer].row][layers[currentLayer].col];
		// Runs last because it writes into the text boxes and toggles created above.
		refreshSlots();
	}
	// a slot record starts with the level; its 4th and 5th ints are the save time
	private void refreshSlots() {
		// Scans first so that slotPresent and recordBuffers match storage before they are read.
		SaveManager.scanSlots();
		// Cleared before re-marking, so a slot that has vanished since the last call reads as
		// empty.
		for (int i = 0; i < slotFilled.length; i++) {
			slotFilled[i] = false;
		}
		if (SaveManager.slotPresent[0]) {
			slotFilled[0] = true;
			int level = 0;
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					SaveManager.recordBuffers[0]));
			try {
				// Record layout is level, month, day, hour, minute, then second; month, day and
				// second are skipped. If a read fails partway, the fields read so far keep their
				// values. Hour and minute are static, so they can still hold the other slot's values.
				level = dis.readInt();
				dis.readInt();
				dis.readInt();
				saveHour = dis.readInt();
				saveMinute = dis.readInt();
				dis.readInt();
				dis.close();
			} catch (Exception e) {
			}
			// Level stays 0 if the first read fails. A level of 12 shows "12级", and hour 9 with
			// minute 5 shows "9:5" because neither value is padded.
			slot0Level.setText(String.valueOf(level) + "级");
			slot0Time.setText("存档时间:" + saveHour + ":" + saveMinute + "");
			slot0Toggle.visible = true;
		}
		// Same record layout and handling as slot 0.
		if (SaveManager.slotPresent[1]) {
			slotFilled[1] = true;
			int level = 0;
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					SaveManager.recordBuffers[1]));
			try {
				level = dis.readInt();
				dis.readInt();
				dis.readInt();
				saveHour = dis.readInt();
				saveMinute = dis.readInt();
				dis.readInt();
				dis.close();
			} catch (Exception e) {
			}
			slot1Level.setText(String.valueOf(level) + "级");
			slot1Time.setText("存档时间:" + saveHour + ":" + saveMinute + "");
			slot1Toggle.visible = true;
		}
	}
	public final void renderLayers(Graphics g) {
		super.renderLayers(g);
		ScreenManager.arrowCursor.render(g);
		BaseScreen.renderOverlays(g);
	}
	public final void update() {
		if (deleteAction.visible) {
			// In mode 1, key 20480 closes the menu and turns the cursor back on; other modes
			// ignore that key here. Key 8192 closes the menu in any mode.
			if (KeyState.isPressed(20480)) {
				switch (mode) {
				case 1:
					deleteAction.visible = false;
					ScreenManager.arrowCursor.setActive(true);
					break;
				}
			}
			if (KeyState.isPressed(8192)) {
				deleteAction.visible = false;
				ScreenManager.arrowCursor.setActive(true);
			}
			return;
		}
		// Only modes 0 and 2 ever open this menu, so only those modes have a case here.
		if (saveAction.visible) {
			if (KeyState.isPressed(16384)
					|| KeyState.isPressed(4096)) {
				switch (mode) {
				case 0:
					SaveManager.save(selectedSlot);
					BaseScreen.toastOverlay.show("存档完毕");
					refreshSlots();
					saveAction.visible = false;
					ScreenManager.arrowCursor.setActive(true);
					break;
				// Starting a new game over a filled slot resets the hero and items, deletes the
				// slot's record, returns to stage 0 with cleared tables, and then moves to screen
				// 27.
				case 2:
					if (GameCanvas.hero != null) {
						GameCanvas.hero.reset();
					}
					ItemTable.reset();
					SaveManager.delete(selectedSlot);
					GameCanvas.currentStageId = 0;
					GameCanvas.clearStateTables();
					GameCanvas.transitionMode = 0;
					if (GameCanvas.hero != null) {
						GameCanvas.hero.setAppearance(1,
								0, 0);
					}
					ScreenManager.arrowCursor.setActive(true);
					GameCanvas.setScreen(27);
					break;
				}
			}
			if (KeyState.isPressed(8192)) {
				saveAction.visible = false;
				ScreenManager.arrowCursor.setActive(true);
			}
			return;
		}
		// This menu is opened only in mode 1 over a filled slot. Confirming resets the hero and
		// items, loads the slot, and moves to screen 3 with transitionMode 1.
		if (loadAction.visible) {
			if (KeyState.isPressed(16384)
					|| KeyState.isPressed(4096)) {
				switch (mode) {
				case 1:
					if (GameCanvas.hero != null) {
						GameCanvas.hero.reset();
					}
					ItemTable.reset();
					SaveManager.load(selectedSlot);
					GameCanvas.transitionMode = 1;
					GameCanvas.setScreen(3);
					ScreenManager.arrowCursor.setActive(true);
					break;
				}
			}
			if (KeyState.isPressed(8192)) {
				loadAction.visible = false;
				ScreenManager.arrowCursor.setActive(true);
			}
			return;
		}
		if (KeyState.isPressed(16384)
				|| KeyState.isPressed(4096)) {
			switch (mode) {
			case 0:
				// A filled slot asks for confirmation first. An empty one is saved at once, and
				// the list is refreshed so its level and time appear.
				if (slotFilled[selectedSlot]) {
					saveAction.visible = true;
					ScreenManager.arrowCursor.setActive(false);
				} else {
					SaveManager.save(selectedSlot);
					BaseScreen.toastOverlay.show("存档完毕");
					refreshSlots();
					ScreenManager.arrowCursor.setActive(true);
				}
				break;
			case 1:
				// An empty slot opens deleteAction instead of loading, and the first branch of
				// update only closes that menu.
				if (slotFilled[selectedSlot]) {
					loadAction.visible = true;
					ScreenManager.arrowCursor.setActive(false);
				} else {
					deleteAction.visible = true;
					ScreenManager.arrowCursor.setActive(false);
				}
				break;
			case 2:
				// Both slots behave the same way. A filled slot asks first through saveAction,
				// while an empty one starts a new game at once without touching storage.
				switch (selectedSlot) {
				case 0:
					if (slotFilled[selectedSlot]) {
						saveAction.visible = true;
						ScreenManager.arrowCursor.setActive(false);
					} else {
						if (GameCanvas.hero != null) {
							GameCanvas.hero.reset();
						}
						ItemTable.reset();
						GameCanvas.currentStageId = 0;
						GameCanvas.clearStateTables();
						GameCanvas.transitionMode = 0;
						GameCanvas.setScreen(27);
						if (GameCanvas.hero != null) {
							GameCanvas.hero.setAppearance(1, 0, 0);
						}
						ScreenManager.arrowCursor.setActive(true);
					}
					break;
				case 1:
					if (slotFilled[selectedSlot]) {
						saveAction.visible = true;
						ScreenManager.arrowCursor.setActive(false);
					} else {
						if (GameCanvas.hero != null) {
							GameCanvas.hero.reset();
						}
						ItemTable.reset();
						GameCanvas.currentStageId = 0;
						GameCanvas.clearStateTables();
						GameCanvas.transitionMode = 0;
						if (GameCanvas.hero != null) {
							GameCanvas.hero.setAppearance(1, 0, 0);
						}
						GameCanvas.setScreen(27);
						ScreenManager.arrowCursor.setActive(true);
					}
					break;
				}
				break;
			}
			return;
		}
		if (KeyState.isPressed(8192)) {
			// Going back from screen 2 returns there, with entry 0 selected in mode 2 and entry 1
			// otherwise. From screen 7 or 31 in mode 1 it goes to 31, and every other case returns
			// to lastScreenId.
			if (GameCanvas.lastScreenId == 2) {
				GameCanvas.setScreen(2);
				if (mode == 2) {
					((MainMenuScene) GameCanvas.currentScreen)
							.setSelectedIndex(0);
				} else {
					((MainMenuScene) GameCanvas.currentScreen)
							.setSelectedIndex(1);
				}
				return;
			} else if (GameCanvas.lastScreenId == 7
					|| GameCanvas.lastScreenId == 31) {
				if (mode == 1) {
					GameCanvas.setScreen(31);
					return;
				}
			}
			GameCanvas.setScreen(GameCanvas.lastScreenId);
			return;
		}
		// Keys 1 and 2 first set the slot directly, and the same press then moves the grid cursor
		// below.
		if (KeyState.isPressed(1)) {
			selectedSlot = 0;
			slotSelector.setSelected(selectedSlot);
		}
		if (KeyState.isPressed(2)) {
			selectedSlot = 1;
			slotSelector.setSelected(selectedSlot);
		}
		if (KeyState.isPressed(1)) {
			closeMenuOverlay();
			// If the group cannot move further up and this is the first layer, the method returns
			// before syncCursor.
			if (!layers[currentLayer].moveUp()) {
				if (currentLayer == 0) {
					return;
				}
				currentLayer--;
				layers[currentLayer].row = 0;
				layers[currentLayer].col = 0;
				while (true) {
					GridCell cell = layers[currentLayer].cells[layers[currentLayer].row][layers[currentLayer].col];
					if (cell.visible) {
						break;
					}
					currentLayer--;
				}
				if (currentLayer < 0) {
					currentLayer = 0;
				}
			}
			syncCursor();
		}
		if (KeyState.isPressed(2)) {
			closeMenuOverlay();
			// Stepping down past the group needs a next layer that is enabled; if there is none,
			// the method returns before syncCursor.
			if (!layers[currentLayer].moveDown()) {
				if (currentLayer + 1 >= layers.length
						|| !layers[currentLayer + 1].enabled) {
					return;
				}
				currentLayer++;
				layers[currentLayer].col = 0;
				layers[currentLayer].row = 0;
				while (true) {
					GridCell cell = layers[currentLayer].cells[layers[currentLayer].row][layers[currentLayer].col];
					if (cell.visible) {
						break;
					}
					currentLayer++;
				}
				if (currentLayer >= layers.length) {
					currentLayer = layers.length - 1;
				}
			}
			syncCursor();
		}
	}

	/**
	 * Clears the static widgets. slotSelector is an instance field and is not cleared here.
	 */
	public final void release() {
		super.release();
		slot0Toggle = null;
		slot1Toggle = null;
		slot0Level = null;
		slot1Level = null;
		slot0Time = null;
		slot1Time = null;
		saveAction = null;
		loadAction = null;
		deleteAction = null;
	}
}
