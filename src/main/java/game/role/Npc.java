package game.role;

import engine.core.script.ScriptManager;
import engine.core.task.TaskTable;

import game.GameCanvas;

/**
 * A townsperson. The action key next to it talks: class type 71 opens its shop (record value 15
 * = shop 0..4, screen 13); the others hand out their tasks (record values 15 and 16, -1 = none),
 * one after the other: a new task is given, a running one recalled, a reached one rewarded.
 */
public class Npc extends Role {
    public void think() {
        Hero hero = GameCanvas.hero;
        if (hasFlag(0x20) || hero == null || !touches(hero) || !hero.wantsAction()) return;
        face(hero.x >> 8, hero.y >> 8);
        setState(STATE_STAND);
        if (classType() == 71) {
            shopIndex = getProperty(15);
            GameCanvas.setScreen(13);
            return;
        }
        for (int k = 15; k <= 16; k++) {
            int task = getProperty(k);
            if (task < 0 || task >= TaskTable.status.length || TaskTable.status[task] == 100) continue;
            talk(task, hero);
            return;
        }
        ScriptManager.say(null, "一路小心，勇士。");
    }

    private void talk(int task, Hero hero) {
        String name = TaskTable.nameOf(task);
        switch (TaskTable.status[task]) {
        case 0:
            TaskTable.status[task] = 1;
            TaskTable.progress[task] = 0;
            ScriptManager.say(name, TaskTable.descriptionOf(task));
            GameCanvas.addMessage("任务:" + name, 2);
            break;
        case 99:
            TaskTable.status[task] = 100;
            int reward = TaskTable.rewards == null ? 0 : TaskTable.rewards[task];
            hero.stats[14] += reward;
            ScriptManager.say(name, "任务完成！获得金币" + reward);
            GameCanvas.addMessage("金币" + reward, 5);
            break;
        default:
            ScriptManager.say(name, TaskTable.texts[2 * task + 1] + " (" + TaskTable.progress[task] + "/" + TaskTable.goalCounts[task] + ")");
            break;
        }
        GameCanvas.refreshTaskHud();
    }

    /** Shows or hides the townsperson as its restored flags say. */
    public void refreshAppearance() {
        if (hasFlag(0x100)) setEnabled(false);
        else setState(state);
    }
}
