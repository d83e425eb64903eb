package engine.core.task;

import game.GameCanvas;

import java.io.DataInputStream;

/**
 * The tasks: kinds (0 main, 1 side; the last entry is -1), status (0 none, 1 taken, 99 goal
 * reached, 100 handed in), types (2: progress restarts on every stage entry), progress (kills so
 * far), goals (kill goalCounts monsters of class node goalClasses) and two texts a task (name,
 * info). names, descriptions and rewards (gold) are those of the tasks handed out on the loaded
 * stage. counters tally the kills per class node.
 *
 * File /bin/task.bin (big-endian, written by tools/stage.py):
 * <pre>
 * u16 taskCount
 *   per task: s8 kind, s8 type, s16 goalClass, s16 goalCount, UTF name, UTF info
 * u16 counterCount
 * u16 stageCount
 *   per stage: u16 entryCount, per entry: s16 task, UTF name, UTF description, s32 reward
 * </pre>
 */
public final class TaskTable {
    public static byte[] kinds;
    public static short[] status;
    public static byte[] types;
    public static short[] progress;
    public static String[] texts;
    public static short[] goalClasses;
    public static short[] goalCounts;
    public static String[] names;
    public static String[] descriptions;
    public static int[] rewards;
    public static short[] counters;

    static {
        read(-1);
    }

    /** Reads the task list (stage < 0) or the texts and rewards of one stage. */
    private static void read(int stage) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(TaskTable.class.getResourceAsStream("/bin/task.bin"));
            int n = in.readUnsignedShort();
            byte[] k = new byte[n + 1];
            byte[] ty = new byte[n + 1];
            short[] gc = new short[n + 1];
            short[] gn = new short[n + 1];
            String[] tx = new String[2 * (n + 1)];
            for (int i = 0; i < n; i++) {
                k[i] = in.readByte();
                ty[i] = in.readByte();
                gc[i] = in.readShort();
                gn[i] = in.readShort();
                tx[2 * i] = in.readUTF();
                tx[2 * i + 1] = in.readUTF();
            }
            k[n] = -1;
            tx[2 * n] = tx[2 * n + 1] = "";
            int counterCount = in.readUnsignedShort();
            if (stage < 0) {
                kinds = k;
                types = ty;
                goalClasses = gc;
                goalCounts = gn;
                texts = tx;
                status = new short[n + 1];
                progress = new short[n + 1];
                counters = new short[counterCount];
                return;
            }
            int stages = in.readUnsignedShort();
            names = new String[n + 1];
            descriptions = new String[n + 1];
            rewards = new int[n + 1];
            for (int s = 0; s < stages && s <= stage; s++) {
                int m = in.readUnsignedShort();
                for (int e = 0; e < m; e++) {
                    int t = in.readShort();
                    String name = in.readUTF();
                    String description = in.readUTF();
                    int reward = in.readInt();
                    if (s == stage) {
                        names[t] = name;
                        descriptions[t] = description;
                        rewards[t] = reward;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }

    public static void loadStage(int stage) {
        read(stage);
    }

    public static String nameOf(int t) {
        return names != null && names[t] != null ? names[t] : texts[2 * t];
    }

    public static String descriptionOf(int t) {
        return descriptions != null && descriptions[t] != null ? descriptions[t] : texts[2 * t + 1];
    }

    /** A taken main task is waiting to be done. */
    public static boolean hasUrgentTask() {
        for (int i = 0; i < status.length; i++) {
            if (kinds[i] == 0 && status[i] == 1) return true;
        }
        return false;
    }

    /** A task has reached its goal and waits to be handed in. */
    public static boolean hasFinishedTask() {
        for (int i = 0; i < status.length; i++) {
            if (status[i] == 99) return true;
        }
        return false;
    }

    /** A monster of class node node died: tally it and advance the taken tasks that count it. */
    public static void countKill(int node) {
        if (counters != null && node >= 0 && node < counters.length) counters[node]++;
        boolean changed = false;
        for (int i = 0; i < status.length; i++) {
            if (status[i] == 1 && goalClasses[i] == node && ++progress[i] >= goalCounts[i]) {
                status[i] = 99;
                GameCanvas.addMessage("任务完成:" + texts[2 * i], 0xffff00);
                changed = true;
            }
        }
        if (changed) GameCanvas.refreshTaskHud();
    }
}
