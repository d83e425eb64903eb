package game.scene;

/**
 * Worker thread that runs one loading step roughly every 20 ms until progress reaches 100. It
 * drives either a LoadingScreen or, when it has no owner, LoadingScene's boot loading.
 */
final class LoadingThread extends Thread {
    private final LoadingScreen owner;

    LoadingThread(LoadingScreen screen) {
        owner = screen;
    }

    /** Drives the boot loading of LoadingScene instead of a stage load. */
    LoadingThread() {
        owner = null;
    }

    public final void run() {
        try {
            while ((owner == null ? LoadingScene.getProgress() : LoadingScreen.getProgress(owner)) < 100) {
                // The deadline is taken before the step runs, and the yield loop waits until it
                // passes, so a quick step still fills a 20 ms tick.
                long deadline = System.currentTimeMillis() + 20L;
                long start = System.currentTimeMillis();
                if (owner == null) LoadingScene.advanceLoading(); else LoadingScreen.runLoadStep(owner);
                long elapsed = System.currentTimeMillis() - start;
                if (elapsed < 20L) {
                    Thread.sleep(elapsed);
                }

                while (deadline > System.currentTimeMillis()) {
                    Thread.yield();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
