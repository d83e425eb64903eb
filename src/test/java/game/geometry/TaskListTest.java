/*
 * Starts a new game, checks that the task list is empty, then places the hero where actor 1 can be
 * talked to and presses fire to take task 0. It reopens the list to check that the row shows the
 * task's text, that resting on it shows its info, and that switching to side tasks empties the
 * same row. openList and back wait for screens 12 and 4, so every key after them reaches the
 * expected screen.
 */
package game.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import engine.core.script.ScriptManager;
import engine.core.task.TaskTable;
import engine.core.ui.TextBox;
import game.Emu;
import game.GameCanvas;

import org.junit.Test;

/** The task list (right soft key in the world) in a new game; actor 1 of stage 0 gives task 0 (main). */
public class TaskListTest {

    private static void openList() throws InterruptedException {
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitScreen(12, 3000);
    }

    private static void back() throws InterruptedException {
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitScreen(4, 3000);
    }

    @Test
    public void theTakenTaskShowsWithItsInfo() throws Exception {
        Emu.startToMenu();
        Emu.newGame();

        openList();
        Emu.key(Emu.DOWN);
        // With no task, down cannot leave the selector cell (type 5).
        assertEquals("no task taken: the empty list keeps the cursor on the selector", 5, BaseScreen.currentCell.getType());
        back();

        // The coordinates are shifted left by 8, so 180 becomes 46080 in the hero's position
        // units.
        GameCanvas.hero.x = 180 << 8;
        GameCanvas.hero.y = 240 << 8;
        // The pause lets the game run frames with the new position before fire is pressed.
        Thread.sleep(250);
        Emu.key(Emu.FIRE);
        assertEquals("task 0 taken", 1, TaskTable.status[0]);
        // Fire advances the dialog script, at most five times, until it closes.
        for (int i = 0; i < 5 && ScriptManager.isOpen(); i++) Emu.key(Emu.FIRE);

        openList();
        Emu.key(Emu.DOWN);
        assertEquals("the list opened before is brought up to date", 6, BaseScreen.currentCell.getType());
        TextBox row = (TextBox) BaseScreen.currentCell;
        assertEquals(TaskTable.texts[0], row.getText());
        // the info opens ten frames after the cursor rests
        assertTrue("resting on the row shows its info", Emu.waitFor(() -> BaseScreen.menuOverlay.active));
        // The info text for the row ends with the task's second text.
        assertTrue(GameCanvas.taskList.getItemInfo(row.getText()).endsWith(TaskTable.texts[1]));

        Emu.key(Emu.UP);
        // The row cell stays the same object; the right key switches its content to side tasks,
        // and it holds no text because none was taken.
        Emu.key(Emu.RIGHT);
        assertNull("side tasks: none taken", row.getText());
        Emu.key(Emu.LEFT);
        assertEquals("main tasks again", TaskTable.texts[0], row.getText());
        back();
    }
}
