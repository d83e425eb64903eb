package game;

/**
 * Asserts and counters for the actor pool. A failed check is printed, and throws only in
 * GameCanvas.debugMode.
 */
public final class Debug {
    /** Number of live actor shells: spawnActor counts up, releasing a shell counts down. */
    public static int activeCount;

    public static void check(boolean ok, String msg) {
        if (ok) return;
        System.out.println("check failed: " + msg);
        if (GameCanvas.debugMode) throw new IllegalStateException(msg);
    }

    public static void countSpawn() {
        activeCount++;
    }
}
