package game.geometry;

import engine.core.ui.Cursor;

import game.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps exactly one current screen. Each switch builds a fresh instance for the id, and
 * arrowCursor is shared by every screen.
 */
public final class ScreenManager {
    private static BaseScreen currentScreen;
    private static EquipScreen menuScreen;
    private static ShopPanel listScreen;
    private static SkillPanel optionScreen;
    private static EquipPanel settingScreen;
    private static HelpScreen helpScreen;
    private static Forge guideScreen;
    private static OptionScreen selectScreen;
    private static Shop infoScreen;
    private static SaveSlotScreen cutSceneScreen;
    public static Cursor arrowCursor;
    private static int currentScreenId;
    private static int previousScreenId;
    
    static {
    	ScreenManager.currentScreenId = 0;
    }
    
    /**
     * The cursor is made once and kept. A previousScreenId of -1 means no switch has happened yet,
     * so the first switchScreen releases nothing.
     */
    public ScreenManager() {
        super();
        if (ScreenManager.arrowCursor == null) {
            ScreenManager.arrowCursor = new Cursor("myarrow");
        }
        ScreenManager.previousScreenId = -1;
        ScreenManager.arrowCursor.setAnchor(null);
    }
    
    public static void switchScreen(final int screen) {
        // The old screen is released when a previous switch exists, also when the same id is built
        // again.
        ScreenManager.previousScreenId = ScreenManager.currentScreenId;
        ScreenManager.currentScreenId = screen;
        if (ScreenManager.previousScreenId != -1 && ScreenManager.currentScreen != null) {
            ScreenManager.currentScreen.release();
        }
        // An id with no case below leaves currentScreen pointing at the screen that may have just
        // been released.
        switch (ScreenManager.currentScreenId) {
            case 0: {
                menuScreen = null;
                menuScreen = new EquipScreen();
                ScreenManager.currentScreen = menuScreen;
                break;
            }
            case 1: {
                listScreen = null;
                listScreen = new ShopPanel();
                ScreenManager.currentScreen = listScreen;
                break;
            }
            case 2: {
                optionScreen = null;
                optionScreen = new SkillPanel();
                ScreenManager.currentScreen = optionScreen;
                break;
            }
            // Both ids open HelpScreen. Screen id 7 must be set here because HelpScreen.update()
            // ignores input otherwise.
            case 3:
            case 105: {
            	GameCanvas.screenId = 7;
                helpScreen = null;
                helpScreen = new HelpScreen();
                ScreenManager.currentScreen = helpScreen;
                break;
            }
            case 4: {
                settingScreen = null;
                settingScreen = new EquipPanel();
                ScreenManager.currentScreen = settingScreen;
                break;
            }
            case 5: {
                guideScreen = null;
                guideScreen = new Forge();
                ScreenManager.currentScreen = guideScreen;
                break;
            }
            case 100: {
                selectScreen = null;
                selectScreen = new OptionScreen();
                ScreenManager.currentScreen = selectScreen;
                break;
            }
            case 101: {
                infoScreen = null;
                infoScreen = new Shop();
                ScreenManager.currentScreen = infoScreen;
                break;
            }
            // Ids 102, 103 and 104 build SaveSlotScreen with 2, 1 and 0.
            case 102: {
                cutSceneScreen = null;
                cutSceneScreen = new SaveSlotScreen((byte)2);
                ScreenManager.currentScreen = cutSceneScreen;
                break;
            }
            case 103: {
                cutSceneScreen = null;
                cutSceneScreen = new SaveSlotScreen((byte)1);
                ScreenManager.currentScreen = cutSceneScreen;
            	break;
            }
            case 104: {
                cutSceneScreen = null;
                cutSceneScreen = new SaveSlotScreen((byte)0);
                ScreenManager.currentScreen = cutSceneScreen;
                break;
            }
        }
    }
    
    /**
     * updateScreen and renderScreen need a current screen, so one of them must not run after this
     * until the next switchScreen.
     */
    public static void closeScreen() {
        if (ScreenManager.currentScreen != null) {
            ScreenManager.currentScreen.release();
            ScreenManager.currentScreen = null;
        }
    }
    
    public static void updateScreen() {
        ScreenManager.currentScreen.update();
        // Tracking after update() lets the cursor follow a move made on this same tick.
        ScreenManager.arrowCursor.track(BaseScreen.currentCell);
    }
    
    public static void renderScreen(final Graphics graphics) {
        ScreenManager.currentScreen.renderLayers(graphics);
    }
}
