/*
 * Keeps a single active BaseScreen and builds a new instance on each switch by numeric id.
 * updateScreen and renderScreen forward to it. The shared arrow cursor is created once in the
 * constructor and follows BaseScreen.currentCell after every update. Ids 3 and 105 both build a
 * HelpScreen, and ids 102 to 104 build SaveSlotScreen with 2, 1 and 0. A ScreenManager must be
 * constructed and switchScreen called before updateScreen or renderScreen.
 */
package game.geometry;

import engine.core.ui.Cursor;

import game.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class ScreenManager {
    /**
     * The only screen that receives update and render calls; it is null after closeScreen().
     */
    private static BaseScreen currentScreen;
    /**
     * Each field holds the last instance built for its id; the switch replaces it with a new one
     * every time.
     */
    private static EquipScreen equipScreen;
    private static ShopPanel shopPanel;
    private static SkillPanel skillPanel;
    private static EquipPanel equipPanel;
    private static HelpScreen helpScreen;
    private static Forge forge;
    private static OptionScreen optionScreen;
    private static Shop shop;
    private static SaveSlotScreen saveSlotScreen;
    public static Cursor arrowCursor;
    /**
     * previousScreenId holds the id that was current before the latest switch.
     */
    private static int currentScreenId;
    private static int previousScreenId;
    
    static {
    	ScreenManager.currentScreenId = 0;
    }
    
    public ScreenManager() {
        super();
        // The cursor is created only once and survives later constructions; its anchor is cleared
        // on every construction.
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
        // An id with no case builds nothing and leaves currentScreen as it was.
        switch (ScreenManager.currentScreenId) {
            case 0: {
                equipScreen = null;
                equipScreen = new EquipScreen();
                ScreenManager.currentScreen = equipScreen;
                break;
            }
            case 1: {
                shopPanel = null;
                shopPanel = new ShopPanel();
                ScreenManager.currentScreen = shopPanel;
                break;
            }
            case 2: {
                skillPanel = null;
                skillPanel = new SkillPanel();
                ScreenManager.currentScreen = skillPanel;
                break;
            }
            case 3:
            case 105: {
            	// HelpScreen.update() works only while the canvas reports id 7, so it is set here,
            	// before the screen is built.
            	GameCanvas.screenId = 7;
                helpScreen = null;
                helpScreen = new HelpScreen();
                ScreenManager.currentScreen = helpScreen;
                break;
            }
            case 4: {
                equipPanel = null;
                equipPanel = new EquipPanel();
                ScreenManager.currentScreen = equipPanel;
                break;
            }
            case 5: {
                forge = null;
                forge = new Forge();
                ScreenManager.currentScreen = forge;
                break;
            }
            case 100: {
                optionScreen = null;
                optionScreen = new OptionScreen();
                ScreenManager.currentScreen = optionScreen;
                break;
            }
            case 101: {
                shop = null;
                shop = new Shop();
                ScreenManager.currentScreen = shop;
                break;
            }
            case 102: {
                saveSlotScreen = null;
                saveSlotScreen = new SaveSlotScreen((byte)2);
                ScreenManager.currentScreen = saveSlotScreen;
                break;
            }
            case 103: {
                saveSlotScreen = null;
                saveSlotScreen = new SaveSlotScreen((byte)1);
                ScreenManager.currentScreen = saveSlotScreen;
            	break;
            }
            case 104: {
                saveSlotScreen = null;
                saveSlotScreen = new SaveSlotScreen((byte)0);
                ScreenManager.currentScreen = saveSlotScreen;
                break;
            }
        }
    }
    
    public static void closeScreen() {
        // A second call does nothing because currentScreen is already null.
        if (ScreenManager.currentScreen != null) {
            ScreenManager.currentScreen.release();
            ScreenManager.currentScreen = null;
        }
    }
    
    public static void updateScreen() {
        ScreenManager.currentScreen.update();
        // Tracking runs after update() so the cursor follows the cell focused during this update.
        ScreenManager.arrowCursor.track(BaseScreen.currentCell);
    }
    
    public static void renderScreen(final Graphics graphics) {
        // Subclasses such as HelpScreen and OptionScreen draw the arrow cursor and the overlays
        // inside their own renderLayers.
        ScreenManager.currentScreen.renderLayers(graphics);
    }
}
