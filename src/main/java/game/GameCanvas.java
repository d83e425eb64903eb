/*
 * Runs the game's frame loop and holds the shared play-field state: a fixed pool of actor shells,
 * the HUD, per-stage actor snapshots and the current screen. The constructor starts a thread whose
 * run re-queues itself on the display's serial queue and asks for a repaint at most about every 70
 * ms. Each paint is one tick of the current Screen: update, then render, then the key-state latch.
 * setScreen swaps screens and falls back to this canvas for any id it does not map, and this
 * canvas handles ids 4, 19 and 23 itself. switchStage records where the hero should appear and
 * opens screen 3, and runTransition rebuilds the actor pool, restores snapshots and opens screen
 * 4; nearly all state is static and shared across screens.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import engine.core.data.SkillItem;
import engine.core.data.SkillTable;
import engine.core.fx.Particles;
import engine.core.gfx.SpriteSheet;
import engine.core.gfx.anim.AnimationData;
import engine.core.gfx.anim.AnimationPlayer;
import engine.core.gfx.anim.EffectLayer;
import engine.core.gfx.map.MapCache;
import engine.core.gfx.map.TileMap;
import engine.core.gfx.map.WeatherLayer;
import engine.core.graphics.map.MapHud;
import engine.core.script.ScriptManager;
import engine.core.audio.SoundPlayer;
import engine.core.task.TaskTable;
import engine.core.text.TextRenderer;
import engine.core.ui.OverlayLayer;

import game.data.GameData;
import game.data.Resources;
import game.ext.Extension;
import game.input.KeyState;
import game.role.Boss;
import game.role.EffectPool;
import game.role.Hero;
import game.role.Monster;
import game.role.Npc;
import game.role.Role;
import game.equip.EquipTable;
import game.save.SaveManager;
import game.scene.AboutScreen;
import game.scene.ExitScreen;
import game.scene.HelpScreen;
import game.scene.LoadingScene;
import game.scene.MainMenuScene;
import game.scene.OptionsScene;
import game.scene.PlayScreen;
import game.scene.LoadingScreen;
import game.scene.Screen;
import game.scene.SplashScreen;
import game.scene.StartScreen;
import game.scene.StoryScene;
import game.text.TextStyle;
import game.view.Camera;
import game.view.ScreenFx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts both as the canvas that receives paint and key events and as the Screen used for the play
 * field (4), the track-only screen (19) and the game-over screen (23).
 */
public final class GameCanvas extends FullCanvas implements Screen,Runnable{
    public static Hero hero;
    public static int screenId;
    public static int lastScreenId;
    public static Graphics currentGraphics;
    public static Extension extension;
    public static DirectGraphics directGraphics;
    public static boolean demoMode;
    public static boolean debugMode=false;
    public static TileMap mapRenderer;
    public static TextRenderer textRenderer;
    public static boolean pendingTransition;
    public static Screen currentScreen;
    public static WeatherLayer weather;
    public static MapHud hud;
    /** the vibrate option */
    public static boolean vibrateEnabled=true;
    public static EquipTable taskList;
    public static AnimationData[] animationSlots=new AnimationData[5];
    public static SpriteSheet[] sheetSlots=new SpriteSheet[10];
    public static AnimationPlayer cursorAnimation;
    public static boolean firstLaunch=true;
    public static Image hpIcon;
    public static Image mpIcon;
    public static Image expIcon;
    public static Image numberImage;
    public static GameCanvas instance;
    public static Thread gameThread;
    public static byte transitionMode;
    private static int tickCounter=0;
    public static boolean paused=false;
    private static int scrollX;
    private static boolean showSkillHint;
    private static int comboTimer;
    private static int comboCount;
    private static Image comboImage;
    private static AnimationPlayer hudFrame;
    private static AnimationPlayer targetFrame;
    public static Role barTarget;
    private static boolean targetVisible;
    private static Image[] hudIcons;
    private static int messageTimer;
    /**
     * Holds at most five pickup or notice lines; addMessage drops the oldest once a sixth is
     * added.
     */
    private static Vector messages=new Vector(8);
    /**
     * Ring of five message kinds that runs alongside messages; messageHead is the next slot to
     * write, and drawHud maps each shown message back to its kind through it.
     */
    private static int[] messageKinds=new int[5];
    private static int messageHead;
    /**
     * Frames left to show the boss bar; setBarTarget sets it to 100 and drawHud counts it down.
     */
    public static int targetTimer;
    private static int shownTask=0;
    /**
     * Each row is {x, y, skill index or -1, cooldown frames left}; the x and y give the 16x16 HUD
     * cell. A saved game replaces the whole array, so code that keeps a reference to an old row
     * can fall out of step.
     */
    public static int[][] skillSlots={{146,216,-1,0},{176,216,-1,0},{204,216,-1,0},{234,216,-1,0}};
    /**
     * While true, drawHud draws a shrinking red rectangle for ten frames and then restarts
     * rageEffect on action 4.
     */
    public static boolean flashing;
    private static int flashX;
    private static int flashY;
    private static int flashW;
    private static int flashH;
    private static int flashFrame;
    public static AnimationPlayer rageEffect;
    /**
     * Repaint pacing for run: a repaint happens when at least 70 ms have passed since lastRepaint,
     * or when the clock has gone backwards.
     */
    private static long now;
    private static long lastRepaint;
    /**
     * Cleared by shutdown or by the 8192 key on the fallback splash; the next run pass then ends
     * the MIDlet instead of scheduling itself again.
     */
    private static boolean active = true;
    public static int[] stageAnimationIds;
    public static int currentStageId;

    /**
     * Size of the shell pool; actors, nextActor, prevActor and drawNext are all indexed by shell
     * number, from 0 to 129.
     */
    public static final int ACTOR_CAPACITY = 130;

    // double-linked lists of busy and free actor shells
    public static int[] nextActor;
    /**
     * nextActor and prevActor hold two lists at once: the busy list starts at firstActor and the
     * free list at freeHead. A shell sits on one of them at a time, and -1 ends a list.
     */
    private static int[] prevActor;
    /**
     * Head of the busy list, or -1 when no shell is active; spawnActor pushes new shells at the
     * front.
     */
    public static int firstActor;
    /**
     * Next shell spawnActor will take; -1 means the pool is exhausted.
     */
    private static int freeHead;
    // draw order list, sorted by y
    private static int[] drawNext;
    /**
     * Shared cursor: drawSortedActors walks the draw list with it, and the update loops use it to
     * keep the next busy shell before updating the current one. It must not be relied on across
     * those calls.
     */
    public static int drawCursor;

    /**
     * Maps a stage actor index to the shell it occupies, or -1 while inactive. It must be
     * allocated and sized for Resources.actorCount before resetStage, which writes into it without
     * allocating it.
     */
    public static short[] actorSlotByIndex;
    /**
     * Per stage actor index, the coarse map-cell mask of its bounds, computed once in resetStage
     * and matched against the camera's mask in updateActors.
     */
    public static long[] actorMask;

    /**
     * Shell objects; slot 0 holds the hero after resetStage, and spawnActor may replace any other
     * slot with a new Npc, Monster, Boss or Role.
     */
    public static Role[] actors = new Role[ACTOR_CAPACITY];
    /**
     * Class type used by the next spawn that has no stage actor index; -1 means none is pending,
     * and a spawn that builds an object clears it.
     */
    private static int pendingSpawnType;
    /**
     * Tells mapRenderer.update to redraw the whole map; resetStage sets it and updateWorld clears
     * it after one use.
     */
    private static boolean mapDirty;

    /**
     * Index of the running track in the Resources.track* tables, or -1 when none runs; trackFrame
     * stays -1 until updateTrack has set up the track's actors.
     */
    public static int trackIndex;
    public static int trackFrame;
    public static int trackTick;
    /**
     * Stage actor index whose track drives the camera; endTrack disables its shell and clears it
     * along with focusActor.
     */
    public static int focusActorIndex;
    public static Role focusActor;

    /**
     * Written by switchStage and read by runTransition mode 2 to place the hero and choose its
     * entry action.
     */
    private static int pendingX;
    private static int pendingY;
    private static int pendingMode;

    /**
     * Per-stage actor snapshots keyed by the packed stage and actor number as a decimal string;
     * each value holds the saved properties followed by the saved stats.
     */
    private static Hashtable actorStateTable;
    public static Image[] borderImages;
    private static Image[] arrowImages;
    private static Image[] arrowDownImages;
    public static boolean gplusEnabled;
    public static boolean showSplash;
    public static SplashCanvas splashCanvas;
    public static boolean useFallbackSplash;
    public static String gplusUrl;
    private static String gplusUrlValue;
    public static boolean showingIntro;
    /**
     * Stays false until the constructor finishes, and paint only draws a fixed notice until then.
     */
    private static boolean appReady;
    private static boolean showBanner;
    /**
     * Banner animation state: bannerOffset is how far the text has moved down, bannerPhase 0, 1
     * and 2 are slide-in, hold and slide-out, and bannerTimer counts the hold.
     */
    private static int bannerOffset;
    private static int bannerPhase;
    private static int bannerTimer;
    private static int bannerIndex;

    static {
        // Every pool array is sized to ACTOR_CAPACITY; the links themselves are built later in
        // resetStage.
        nextActor = new int[ACTOR_CAPACITY];
        prevActor = new int[ACTOR_CAPACITY];
        drawNext = new int[ACTOR_CAPACITY];
        TileMap.init();
        pendingSpawnType = -1;
        mapDirty = true;
        actorStateTable = new Hashtable();
        gplusEnabled = true;
        showSplash = true;
        useFallbackSplash = false;
        showingIntro = false;
        (new String[1])[0] = "emulator.Emulator";
    }

    public GameCanvas() {
        String showGplus;
        // Any value other than "true" in any letter case or "1" turns the social splash off; a
        // missing property falls back to "true".
        gplusEnabled=(showGplus=getAppPropertyOr("is-show-gplus","true"))!=null
                &&("true".equals(showGplus.toLowerCase())||"1".equals(showGplus));
        gplusUrl=gplusUrlValue=getAppPropertyOr("gplus-url","http://portal.example/go/page");
        setFullScreenMode(true);
        (gameThread = new Thread(this)).start();
        // The game thread has already been started, so run and paint can run before the fields
        // below are set; paint checks appReady for this reason.
        instance =this;
        appReady=true;
        hpIcon = GameUtil.loadImage("UIhp");
        mpIcon = GameUtil.loadImage("UImp");
        expIcon = GameUtil.loadImage("UIexp");
        numberImage = GameUtil.loadImage("number");
    }
    public static int getScreenId(){
        return screenId;
    }
    /**
     * Screens are built fresh on each call, so per-screen state does not survive a switch.
     * lastScreenId keeps the previous id, which updateTrack uses to return from screen 19.
     */
    public static void setScreen(int id){
        lastScreenId = screenId;
        // The old screen's leave runs before the new screen is constructed.
        if( currentScreen != null ){
            currentScreen.leave();
            currentScreen = null;
        }
        screenId = id;
        Screen screen = null;
        // The id is cast to byte, so only its low 8 bits pick the case, while screenId keeps the
        // full value.
        switch((byte) id){
        case 0:
            screen = new SplashScreen();
            break;
        case 2:
            screen = new MainMenuScene();
            break;
        case 3:
            // The first load is the boot loading; later ones load a stage.
            screen = firstLaunch ? new LoadingScene() : new LoadingScreen();
            break;
        case 7:
            screen = new PlayScreen(0);
            break;
        case 8:
            screen = new StartScreen();
            break;
        case 9:
            screen = new HelpScreen();
            break;
        case 10:
            screen = new AboutScreen();
            break;
        case 12:
            screen = new PlayScreen(100);
            break;
        case 13:
            screen = new PlayScreen(101);
            break;
        case 14:
            screen = new PlayScreen(104);
            break;
        case 15:
            screen = new PlayScreen(103);
            break;
        case 16:
            screen = new PlayScreen(102);
            break;
        case 17:
            screen = new StoryScene();
            break;
        case 21:
            screen = new OptionsScene();
            break;
        case 22:
            screen = new ExitScreen();
            break;
        case 27:
            screen = new LoadingScreen();
            break;
        case 31:
            screen = new PlayScreen(105);
            break;
        case 32:
            screen = new PlayScreen(106);
            break;
        case 33:
            screen = new PlayScreen(107);
            break;
        // Ids with no case, such as 4, 19 and 23, make this canvas the screen; its update and
        // render then act on screenId.
        default:
            if(instance !=null){
                screen = instance;
            }
            break;
        }
        currentScreen = screen;
        if( screen == null ){
            System.out.println("current screen is null, plz check ScreenFactory Class");
        }
        if( currentScreen != null ){
            currentScreen.enter();
        }
    }
    /**
     * Rebuilds the stage: frees the shells' animators, fills the pool with fresh Roles and the
     * hero in slot 0, links every shell into one free list, and precomputes each stage actor's
     * cell mask. It then spawns stage actor 0 into shell 0, places the camera on the hero, draws
     * the whole map once and rebuilds the HUD players. It needs mapRenderer, actorSlotByIndex,
     * actorMask and the stage resources to be loaded first.
     */
    private static void resetStage(){
        for(int i=0;i<actors.length;i++) {
            if(actors[i] !=null && actors[i].animator !=null) {
                actors[i].animator.release();
                actors[i].animator=null;
            }
            actors[i]=new Role();
        }
        if(hero==null) hero=new Hero();
        hero.animator =null;
        actors[0]=hero;
        // Builds the free list 0 -> 1 -> ... -> 129; the two lines after the loop set the ends to
        // -1, since the loop leaves prevActor[0] at -1 and nextActor[129] at 130.
        for(int i=0;i<ACTOR_CAPACITY;++i) {
            nextActor[i]=(short)(i+1);
            prevActor[i]=(short)(i-1);
            actors[i].ownerSlot=-1;
        }
        prevActor[0]=-1;
        nextActor[ACTOR_CAPACITY-1]=-1;
        firstActor=-1;
        freeHead=0;
        // actorMask must be filled before the first updateActors, which compares it with the
        // camera's mask.
        for (int i=0;i<Resources.actorCount;++i) {
            actorSlotByIndex[i]=-1;
            readActorBounds(i,Role.boundsBuffer);
            actorMask[i]=computeVisibleMask(Role.boundsBuffer);
        }

        Camera.lockX=false;
        Camera.lockY=false;
        ScreenFx.reset();
        // freeHead is 0 here, so this spawn takes shell 0, which holds the hero.
        spawnActor(0,true);
        hero.init();
        Role.focusIndex=0;
        hero.centerCamera();
        Camera.setFollow(false);
        mapDirty=true;
        ScreenFx.fadeLevel=0;
        ScreenFx.fadeStep=0;
        Role.killCount=0;
        KeyState.reset();
        mapRenderer.update(Camera.x, Camera.y,mapDirty);
        if(hero!=null){
            hero.animator.load(hero.spriteId);
        }
        hudFrame=new AnimationPlayer(Resources.animations[37]);
        hudFrame.setAction(0);
        targetFrame=new AnimationPlayer(Resources.animations[37]);
        targetFrame.setAction(3);
        if(weather==null) weather=new WeatherLayer();
        if(hudIcons==null) hudIcons=new Image[7];
        if(hudIcons[0]==null) hudIcons[0]=GameUtil.loadImage("hp");
        if(hudIcons[1]==null) hudIcons[1]=GameUtil.loadImage("mp");
        if(hudIcons[2]==null) hudIcons[2]=GameUtil.loadImage("exp");
        if(hudIcons[3]==null) hudIcons[3]=GameUtil.loadImage("hp2");
        if(hudIcons[4]==null) hudIcons[4]=GameUtil.loadImage("anger");
        if(hudIcons[5]==null) hudIcons[5]=GameUtil.loadImage("skillIcon");
        if(hudIcons[6]==null) hudIcons[6]=GameUtil.loadImage("skill2");
        targetVisible=false;
        messageTimer=0;
        messages.removeAllElements();
        messageHead=0;

        // Stat 33 is the rage meter; a full meter of 10 brings back the rage effect and the
        // scrolling hint, unless the flash is still running.
        if(hero.stats[33]==10&&!flashing) {
            rageEffect=new AnimationPlayer(Resources.animations[37]);
            rageEffect.play(5);
            showSkillHint=true;
        }
        refreshTaskHud();
        int skillId=hero.stats[20];
        if(skillId>0) {
            SkillItem skill=(SkillItem)SkillTable.skills.get(String.valueOf(skillId));
            hero.equipSkill(skill);
        }
    }

    /**
     * transitionMode picks how the hero is set up. 0 starts fresh with empty skill slots, 1
     * restores from SaveManager, and 2 places the hero where switchStage asked. Every path ends on
     * screen 4.
     */
    public static void runTransition(){
        switch(transitionMode) {
        case 0:
            // Mode 0, a new game: default skills, no saved quick slots, and every skill slot
            // emptied.
            resetStage();
            hero.resetState();
            hero.setRiding(false);
            SkillTable.applyTo(hero, -1);
            updateActors();
            hero.refreshStats();
            SaveManager.skillSlots=null;
            for(int i=0;i<skillSlots.length;i++) {
                skillSlots[i][2]=-1;
            }
            setScreen(4);
            break;
        case 1:
            resetStage();
            // Mode 1, a loaded game: hero stats, task tables and skill slots come from
            // SaveManager, and stat 35 equal to 1 puts the hero back on the mount.
            hero.restore(SaveManager.heroData);
            if(hero.stats[33]==10&&!flashing) {
                rageEffect=new AnimationPlayer(Resources.animations[37]);
                rageEffect.play(5);
                showSkillHint=true;
            }
            hero.centerCamera();
            Camera.setFollow(false);
            if(hero.stats[35]==1) hero.setRiding(true);
            else hero.setRiding(false);
            // Snapshots are restored before updateActors so that restored positions and flags
            // decide which actors stay active.
            restoreActorStates(currentStageId);
            updateActors();
            TaskTable.status=null;
            TaskTable.status=SaveManager.taskStatus;
            TaskTable.progress=SaveManager.taskProgress;
            refreshTaskHud();
            hero.refreshStats();
            int skillId=hero.stats[20];
            if(skillId>0) {
                SkillItem skill=(SkillItem)SkillTable.skills.get(String.valueOf(skillId));
                hero.equipSkill(skill);
            }
            hero.quickBar.refresh();

            if(skillSlots!=null) skillSlots=null;

            // The saved array replaces the slots, so SaveManager.skillSlots must hold rows shaped
            // like skillSlots.
            skillSlots=SaveManager.skillSlots;
            setScreen(4);
            // Blocks the calling thread for 1.5 seconds after screen 4 is entered; no frames are
            // produced on that thread meanwhile.
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            break;
        case 2:
            resetStage();
            // Mode 2, a stage switch: the hero appears at the spot switchStage stored, using the
            // entry mode as its action variant.
            hero.setPosition(pendingX,pendingY);
            hero.setEntryMode(pendingMode);
            hero.playAction(0,-1,pendingMode,Role.defaultTrackAction);
            restoreActorStates(currentStageId);
            updateActors();
            hero.centerCamera();
            Camera.setFollow(false);
            if(hero.stats[35]==1) hero.setRiding(true);
            else hero.setRiding(false);
            setScreen(4);
            break;
        default:
            break;
        }

        // Runs after every mode, including an unknown one, which only skips the set-up above.
        ScriptManager.send((short)2, (byte)0);
        // Tasks of type 2 lose their progress on every stage entry.
        for(int i=0;i<TaskTable.progress.length;i++) if ( TaskTable.types[i] == 2 ) TaskTable.progress[i] = 0;
        KeyState.reset();
    }

    /**
     * Second pass over busy shells, drawn on top of the map and HUD: an active overlay hides the
     * cast effect and the rage aura, and a finished overlay is cleared and skips drawStatus for
     * that frame.
     */
    private static void drawActors(Graphics g) {
        for (int i=firstActor;i>=0;i=nextActor[i]) {
            Role actor=actors[i];
            if(actor.hasOverlay) {
                if(actor.overlayFinished()) {
                    actor.clearOverlay();
                    continue;
                }
                actor.drawOverlay(g);
            } else if (actor.state == Role.STATE_CAST) {
                actor.drawEffect(g);
            } else if (actor.state == Role.STATE_RAGE) {
                actor.drawAura(g);
            }
            actor.drawStatus(g);
        }
    }

    /**
     * Draws one play-field frame from back to front: map with sorted actors, effect layers,
     * particles, HUD, combo counter, weather, skill hint, screen effects, overlay layer, actor
     * overlays, key indicator, banner and finally script output. Several steps also advance timers
     * here, so a frame that is not drawn also does not move them.
     */
    private static void drawScene(Graphics g) {
        clearScreen(g, 0);

        ScreenFx.update();

        drawBackground(g);
        EffectLayer.drawAll(g);
        Particles.draw(g);

        // Moves the HUD, boss bar and rage players to the camera before drawHud draws them.
        updateEffects();

        drawHud(g);

        // Resets the clip to the whole 320x240 screen, since drawHud may leave a narrower one.
        g.setClip(0,0,320,240);
        // Digits are drawn right to left from x 290, so the number's right edge stays fixed; the
        // combo label is then centred under the middle of the digits. With comboCount 12 and
        // 10-pixel digits, "2" lands at 290, "1" at 280, and the label is centred at 280 + 2*10/2
        // = 290.
        if(comboTimer>0) {
            int right=290;
            String numStr = String.valueOf(comboCount);
            int len = numStr.length();
            for ( int i = len-1; i >= 0; --i ) {
                char code = numStr.charAt(i);
                GameUtil.drawDigit(g, GameUtil.digitImage, code, right, 140, 40);
                right-=GameUtil.digitWidth;
            }
            g.drawImage(comboImage,right+len*GameUtil.digitWidth/2,140+GameUtil.digitHeight, 3);
        }
        // The counter stays on screen for 20 frames after the last addCombo, and the count goes
        // back to zero once the timer reaches zero.
        if(comboTimer>0) {
            comboTimer--;
        } else if(comboTimer==0) {
            comboCount=0;
        }

        weather.update();
        weather.draw(g);

        // The hint text moves 3 pixels per frame inside a 282-wide strip and stops once scrollX
        // passes the text width plus the strip width.
        if(showSkillHint) {
            scrollX+=3;
            GameUtil.fillRect(g,0,21,282,16,1056964608);
            String str="提示:按0键释放怒气技能";
            int len=TextRenderer.charWidth()*str.length();
            g.setClip(0, 21, 282, 16);
            GameUtil.drawText(g, str, scrollX, 21, 24, 16119760, 6432559);
            g.setClip(0, 0, 320, 240);
            if(scrollX>=(len+282)) {
                showSkillHint=false;
                scrollX=0;
            }
        }

        ScreenFx.draw(g);
        OverlayLayer.draw(g);

        drawActors(g);
        GameUtil.drawAlpha(g, KeyState.indicator, 160, 45, 1056964608);

        // banner sliding in from the top, holding, then sliding out
        if (showBanner) {
            g.setColor(16777215);
            Font f = null;
            int fontHeight;
            if ( textRenderer == null ) {
                f  = g.getFont();
                fontHeight = f.getHeight();
                g.setFont(TextStyle.font);
            } else {
                fontHeight = TextRenderer.lineHeight();
            }

            g.setClip(0,1, 320, fontHeight+3);

            // The banner moves down one pixel per frame until it has come down fontHeight+3
            // pixels.
            if ( bannerPhase == 0 ) {
                if ( ++bannerOffset >= fontHeight+3 ) bannerPhase = 1;
            } else if ( bannerPhase == 1 ) {
                // The hold lasts 17 frames, because the test compares the value before the
                // increment.
                if ( bannerTimer++ > 15 ) {
                    bannerPhase = 2;
                    bannerTimer = 0;
                }
            } else if ( bannerPhase == 2 && (bannerOffset += 3) > 2*(fontHeight+3) ) {
                showBanner = false;
            }
            g.setColor(16119760);
            g.drawLine(106, fontHeight+3, 213, fontHeight+3);
            g.drawLine(106, fontHeight+4, 213, fontHeight+4);
            g.setColor(11010048);
            // The y position falls as bannerOffset grows, so the text slides down into the
            // one-line clip and then out of it below.
            GameUtil.drawText(g, Resources.bannerTexts[bannerIndex], 160, fontHeight+1+3-bannerOffset, 17, 16119760, 6432559);

            if ( textRenderer == null ) g.setFont(f);
        }

        ScriptManager.draw(g);
    }

    /**
     * Draws a still frame of the play field: map, actors, HUD and screen effects, without
     * advancing the combo, message, banner or weather timers.
     */
    public static final void renderFrame( Graphics g ) {
        clearScreen(g, 0);
        drawBackground(g);
        drawHud(g);
        ScreenFx.draw(g);
    }

    public static void loadComboImage() {
        if ( comboImage == null ) {
            comboImage = GameUtil.loadImage("combo/LJWZ");
        }
    }

    /**
     * Each hit extends the combo display by 20 frames and counts one more hit.
     */
    public static void addCombo() {
        comboTimer=20;
        ++comboCount;
    }
    /**
     * The kind goes into the ring before the text is appended, so the newest text and its kind
     * both sit just before messageHead. Each add restarts the 50-frame timer for every line shown.
     */
    public static void addMessage(String text,int kind) {
        messageKinds[messageHead]=kind;
        messageHead=(messageHead+1)%5;
        messages.addElement(text);
        if(messages.size()>5) {
            messages.removeElementAt(0);
        }
        messageTimer=50;
    }
    /**
     * Only bosses get the top-left bar; a non-boss target leaves the current one in place.
     */
    public static void setBarTarget(Role actor) {
        if(actor instanceof Boss) {
            barTarget =actor;
            targetTimer=100;
        }
    }
    public static void setAmbientEffect(int kind) {
        hudFrame.setAction(kind);
    }
    /**
     * Also sets the HUD frame's action: 1 when a task is urgent, else 2 when a task is finished,
     * else 0; urgent wins if both hold.
     */
    public static void refreshTaskHud() {
        // Picks the first task of kind 0 with status 1. If none matches, shownTask keeps its
        // previous value.
        for(int i=0;i<TaskTable.kinds.length;i++) {
            if(TaskTable.kinds[i]==0&&TaskTable.status[i]==1) {
                shownTask=i;
                break;
            }
        }

        if(TaskTable.hasUrgentTask()) {
            setAmbientEffect(1);
        } else if(TaskTable.hasFinishedTask()) {
            setAmbientEffect(2);
        }else {
            setAmbientEffect(0);
        }
    }
    /**
     * Bars are drawn by clipping a full-length image to a width in proportion to the value. With
     * HP 30 of 120 the red bar is 82*30/120 = 20 pixels wide. While shownHp differs from HP, a
     * second image at shownHp's width is drawn first, so the gap between the two values stays
     * visible. Stat 2 must be non-zero.
     */
    private static void drawHud(Graphics g) {
        hudFrame.draw(g, null);
        if(hero.shownHp!=hero.stats[1]) {
            g.setClip(72, 207, 82*hero.shownHp/hero.stats[2], 6);
            g.drawImage(hudIcons[3], 72, 207, 20);
        }
        g.setClip( 72,207, 82*hero.stats[1]/hero.stats[2], 6 );
        g.drawImage( hudIcons[0], 72,207, 20);
        // Stat 3 of stat 4 sets the 67-pixel MP bar, and stat 7 of stat 15 sets the 178-pixel
        // experience bar.
        g.setClip( 70,215, 67*hero.stats[3]/hero.stats[4], 6 );
        g.drawImage( hudIcons[1], 70,215, 20);
        g.setClip( 70,235, 178*hero.stats[7]/hero.stats[15], 5 );
        g.drawImage( hudIcons[2], 70, 235, 20);
        // Counts down even while blinking, so a boss bar lasts 100 frames whether or not each
        // frame draws it.
        if( targetVisible && targetTimer > 0 ){
            // blink during the last frames
            if(targetTimer<14&&(targetTimer%2==0)) {
                --targetTimer;
            } else {
                targetFrame.draw( g, null );
                // setBarTarget only assigns Boss instances to barTarget.
                Boss target=(Boss)barTarget;
                --targetTimer;
                if(target.portrait!=null){
                    target.portrait.setPosition(Camera.x+ 17, Camera.y +14);
                    target.portrait.draw(g, null);
                }
                String name=GameData.names[target.nameId][0];
                if(barTarget.shownHp!=barTarget.stats[1]) {
                    g.setClip( 27,7, 82*barTarget.shownHp/barTarget.stats[2], 6);
                    g.drawImage( hudIcons[3], 27,7, 20 );
                }
                g.setClip( 27,7, 82*barTarget.stats[1]/barTarget.stats[2], 6);
                g.drawImage( hudIcons[0], 27,7, 20 );
                g.setClip( 0, 0, 320, 240 );
                GameUtil.drawText(g, name, 27,14, 20, 11010048, -1);
            }
        }

        g.setClip( 0, 0, 320, 240 );
        int size = messages.size();
        if( size > 0 ){
            for( int i=0; i<size; ++i ){
                int color = 0;
                int k;
                // Maps the i-th oldest shown message to its kind. After seven adds, messageHead is
                // 2 and five messages remain; i = 0 gives (2-5+5+0)%5 = 2, the slot written by the
                // third message, which is the oldest one kept.
                switch( k=messageKinds[(messageHead - size + 5 + i) % 5] ){
                    case 0: color = 1118481; break;
                    case 1: color = 65280; break;
                    case 2: color = 10420475; break;
                    case 3: color = 16733184; break;
                    case 4: color = 12816640; break;
                    case 5: color = 16776960; break;
                    // A kind outside 0 to 5 is used directly as the text colour, with no label in
                    // front.
                    default:
                        GameUtil.drawText(g,(String)messages.elementAt(i),5,190-(size-i)*TextRenderer.lineHeight(),36,k,4473924);
                        break;
                }
                // Kinds 0 to 5 get a fixed label first and the message after it at x 40, in the
                // kind's colour.
                if ( k >= 0 && k <= 5 ) {
                    GameUtil.drawText(g,"获得：",5,190-(size-i)*TextRenderer.lineHeight(),36,16770143,4473924);
                    GameUtil.drawText(g,(String)messages.elementAt(i),40,190-(size-i)*TextRenderer.lineHeight(),36,color,4473924);
                }
            }
            // One count per drawn frame; when the timer runs out, every message goes at once.
            --messageTimer;
            if( messageTimer <= 0 ){
                messages.removeAllElements();
            }
        }

        int rage=hero.stats[33];
        // When the flash ends, the rage effect plays action 4; once that has ended it switches to
        // action 5 and starts the scrolling hint.
        if(rage==10&&!flashing){
            rageEffect.draw(g,null);
            rageEffect.update();
            if(rageEffect.action==4 &&rageEffect.hasEnded(4)) {
                rageEffect.play(5);
                showSkillHint=true;
            }
        }
        // The rage meter runs from 0 to 10 over 58 pixels: a rage of 5 shows 5*58/10 = 29 pixels.
        g.setClip( 81, 222, rage*58/10, 10);
        g.drawImage(hudIcons[4], 81, 222, 20);
        g.setClip( 0, 0, 320, 240 );
        // Started from the full screen by resetFlash; each frame moves and shrinks the rectangle
        // by fixed steps, and ten frames end it.
        if(flashing) {
            flashFrame++;
            g.setColor(16711680);
            g.drawRect(flashX, flashY, flashW, flashH);
            flashX+=4;
            flashY+=30;
            flashW-=26;
            flashH-=23;
            if(flashFrame==10) {
                flashing=false;
                rageEffect=new AnimationPlayer(Resources.animations[37]);
                rageEffect.play(4);
            }
        }
        // Stat 19 is drawn as a plain number beside the bars.
        GameUtil.drawText(g, String.valueOf(hero.stats[19]), 104, 202, 36, 16770143, 4473924);

        drawSkillSlots(g);

        // Tasks keep two text entries each, and the first one of the task chosen by
        // refreshTaskHud is shown.
        if(TaskTable.kinds[shownTask]==0&&TaskTable.status[shownTask]==1) {
            // Each task has two texts, at 2*i and 2*i+1; the first one is drawn.
            textRenderer.drawText(g, 3, TaskTable.texts[shownTask<<1], 160,201, 16777215, 0, 10);
        }
    }
    /**
     * Returns the slot that holds the given skill index, or -1; when the same skill sits in more
     * than one slot, the lowest slot wins.
     */
    public static int findSkillSlot(int index){
        for(int i=0;i<skillSlots.length;i++) {
            if(skillSlots[i][2]==index)
                return i;
        }
        return-1;
    }
    public static int getSkillSlot(int index) {
        return skillSlots[index][2];
    }
    /**
     * Starts the slot's cooldown at the skill's column 8 in GameData.skills; the slot must hold a
     * skill, since -1 would be used as an index.
     */
    public static void resetSkillCooldown(int slot) {
        skillSlots[slot][3]=GameData.skills[skillSlots[slot][2]][8];
    }
    /**
     * A slot is usable only when it holds a skill and its cooldown has run out.
     */
    public static boolean isSkillBlocked(int slot) {
        if((skillSlots[slot][2]!=-1)&&(skillSlots[slot][3]<=0)) return false;
        return true;
    }
    public static void setSkillSlot(int index,int value) {
        skillSlots[index][2]=value;
    }
    /**
     * Draws each filled slot and counts its cooldown down by one, so cooldowns are measured in
     * drawn frames. The cover's height shrinks with the cooldown: 10 frames left of 40 gives a
     * cover 16*10/40 = 4 pixels high.
     */
    private static void drawSkillSlots(Graphics g) {
        for(int i=0;i<skillSlots.length;i++){
            if(skillSlots[i][2]!=-1) {
                g.setClip(skillSlots[i][0],skillSlots[i][1],16,16);
                // The icon sheet is a row of 16-pixel cells, and shifting it left by index*16
                // inside the 16x16 clip shows the cell for that skill.
                g.drawImage(hudIcons[5],skillSlots[i][0]-(skillSlots[i][2]<<4),skillSlots[i][1],20);
                if(skillSlots[i][3]>0){
                    // cooldown cover shrinks as the cooldown runs out
                    g.setClip(skillSlots[i][0],skillSlots[i][1],16,16*skillSlots[i][3]/GameData.skills[skillSlots[i][2]][8]);
                    g.drawImage(hudIcons[6],skillSlots[i][0],skillSlots[i][1],20);
                    skillSlots[i][3]--;
                }
            }
        }
        g.setClip(0,0, 320, 240);
    }
    /**
     * Must be called before flashing is set, since drawHud only shrinks the rectangle from these
     * values.
     */
    public static void resetFlash() {
        flashX=0;
        flashY=0;
        flashW=320;
        flashH=240;
        flashFrame=0;
    }
    /**
     * Places the HUD players in world coordinates at the bottom centre of the 320x240 view, so
     * they stay fixed on screen as the camera moves.
     */
    public static void updateEffects() {
        hudFrame.setPosition(Camera.x+160, Camera.y+240);
        hudFrame.update();

        // The target bar hides once the target's state is STATE_DEAD.
        targetVisible = (barTarget != null && barTarget.state != Role.STATE_DEAD);

        if( targetVisible){
            targetFrame.setPosition(Camera.x, Camera.y);
        }

        if( rageEffect!=null) rageEffect.setPosition(Camera.x+160, Camera.y+240);
    }

    /**
     * Advances and draws the player once; it returns true once the player reports action 4 has
     * ended, and false for a null player.
     */
    public static boolean drawEffectOnce( Graphics g, AnimationPlayer eff ) {
        if ( eff == null ) return false;

        eff.update();
        eff.draw(g, null);

        if ( eff.hasEnded(4) ) return true;
        return false;
    }

    /**
     * Draws nothing while the social splash is pending. With the fallback splash it draws that
     * splash instead of the game, and while paused it shows only the resume prompt.
     */
    protected final void paint(Graphics gc) {
        if(!appReady) {
            clearScreen(gc, 0);
            GameUtil.drawText(gc, "请在手机上运行游戏", 160, 120, 65, 16119760, 4473924);
            return;
        }
        // The effect frame time is taken first in each paint, before the splash or pause returns.
        ScreenFx.frameTime = ScreenFx.now();
        if(gplusEnabled){
            if(showSplash) return;
            if(useFallbackSplash){
                SplashCanvas.drawMoreGame(gc,320,240);
                return;
            }
        }
        currentGraphics=gc;
        directGraphics=DirectUtils.getDirectGraphics(gc);

        if(paused){
            clearScreen(gc,0);
            GameUtil.drawText(gc, "按中间键(5键)继续", 160, 120, 65, 16119760, 4473924);
            return;
        }
        if(currentScreen==null){
            System.out.println("CGame.paint():Current Screen is null");
        }
        if(currentScreen!=null){
            // Each paint drives one tick: update, then render, then KeyState.update, in that order.
            currentScreen.update();
            currentScreen.render(gc);
            KeyState.update();
        }
    }

    /**
     * The key code is turned into one bit mask first; the game itself reads keys only through
     * KeyState.rawKeys.
     */
    protected final void keyPressed(int keyCode){
        int mask=KeyState.toMask(keyCode);
        if(useFallbackSplash){
            // On the fallback splash, 16384 or 4096 opens the link and ends the MIDlet, 8192 only
            // ends the loop, and any other key is ignored.
            if(mask != 16384 && mask != 4096){
                if(mask == 8192){
                    active=false;
                }
                return;
            }
            openUrl(CMIDlet.instance, gplusUrlValue);
            active=false;
            return;
        }
        // While paused only 16384 acts: it resumes and restarts the current track looping. No key
        // reaches KeyState.
        if(paused){
            if(mask == 16384){
                paused=false;
                if(SoundPlayer.soundEnabled){
                    SoundPlayer.play(SoundPlayer.current(), -1);
                }
            }
            return;
        }
        // Holds the key bit until keyReleased clears it; a key pressed and released within one
        // tick may leave no trace.
        KeyState.rawKeys|=mask;
    }
    protected final void keyReleased(int keyCode){
        int mask=KeyState.toMask(keyCode);
        KeyState.rawKeys&=~mask;
    }
    /**
     * Runs first on the game thread, and after that on the display's event thread through
     * callSerially. Each pass requests at most one repaint and re-queues itself while active.
     */
    public final void run(){
        // On a later pass with the splash still flagged, splashCanvas already exists, so run
        // returns without re-queueing itself.
        if(gplusEnabled && showSplash){
            if(splashCanvas!=null) return;
            splashCanvas=new SplashCanvas(CMIDlet.instance, 320, 240, true);
        }

        now = System.currentTimeMillis();

        if(active) {
            try{
                // The second test catches a clock that has gone backwards, so repaints do not stop
                // until the clock catches up with lastRepaint.
                if( (now >= lastRepaint + 70L) || (now < lastRepaint) ){
                    repaint();
                    lastRepaint = System.currentTimeMillis();
                }
                Display.getDisplay(CMIDlet.instance).callSerially(this);
            }catch (Exception ex){
            }
        }
        // active becomes false through shutdown or a splash key; this pass then ends the MIDlet.
        if(!active){
            CMIDlet.instance.notifyDestroyed();
        }
    }

    /**
     * Clear the screen to black.
     */
    public static void clearScreen( Graphics g, int layer ){
        g.setColor( 0 );
        g.setClip(0,0, 320, 240);
        g.fillRect( 0, 0, 320, 240 );
    }

    /// release some resources before loading another stage
    public static void releaseResources(boolean full) {
        // A full release also drops the hero's shared data, the effect layer entries, the HUD
        // images and the weather. Without it those stay loaded for the next stage. Either way, the
        // stage's actor table, actor index map, animations, sheets, map tiles, tracks and task
        // texts are cleared, so a new stage must load them again before resetStage.
        if(full) Hero.releaseAll();
        OverlayLayer.clear();

        // AnimationData.sheets is pointed at the same array whose elements are released and nulled
        // just below.
        AnimationData.sheets=Resources.sheets;
        Resources.actorData=null;
        Resources.actorOffsets=null;
        actorSlotByIndex=null;
        actorMask=null;

        if(mapRenderer!=null) mapRenderer.layer.release();
        for(int i=0;i<Resources.animationCount;i++) {
            if(Resources.animations[i]!=null) {
                Resources.animations[i].release();
                Resources.animations[i]=null;
                System.out.println("DEBUG >>　realse animation["+i+"].");
            }
        }
        for(int i=0;i<Resources.sheets.length;i++) {
            if(Resources.sheets[i]!=null) {
                Resources.sheets[i].release();
                Resources.sheets[i]=null;
            }
        }

        MapCache.tiles = null;
        Resources.trackLengths = null;
        Resources.trackSizes = null;
        Resources.trackActors = null;
        Resources.trackData = null;

        trackIndex=-1;
        trackFrame=-1;
        focusActorIndex=-1;

        TaskTable.names=null;
        TaskTable.descriptions=null;
        TaskTable.rewards=null;

        if(hero !=null) {hero.skillCache=null; hero.animator.setFrames(null);hero.inventory=null;hero.equipment=null;hero.effectCache=null;}

        targetVisible=false;
        targetTimer=0;
        targetFrame=null;

        rageEffect=null;
        flashing=false;

        EffectPool.clear();
        ScreenFx.reset();
        // A full release runs when the game leaves play, as on the game-over screen's key press.
        if(full) {
            for(int i=0;i<EffectLayer.entries.length;i++) {
                EffectLayer.entries[i]=null;
            }
            hudFrame=null;
            hudIcons=null;
            targetFrame = null;
            barTarget=null;
            targetVisible=false;
            targetTimer=0;

            if(weather !=null){
                weather.release();
                weather=null;
            }
            if(full) System.gc();
        }
    }

    /**
     * Stores the class type of the given stage actor for the next spawn with a negative actor
     * index; a negative argument clears it.
     */
    public static void setPendingSpawn(int actorIndex) {
        pendingSpawnType=actorIndex < 0 ? -1 : Resources.classTypes[Resources.actorData[0+Resources.actorOffsets[actorIndex]]];
    }

    /**
     * Takes the shell at freeHead, builds an object for the actor's class type in it, and moves
     * the shell to the front of the busy list if activate accepts it. A negative actorIndex with
     * force spawns an unplaced actor of pendingSpawnType. On refusal the shell stays free, but any
     * new object built here stays in it.
     */
    public static Role spawnActor(int actorIndex, boolean force) {
        Debug.check( freeHead >= 0, "No available actor shells!");
        Debug.check( actorIndex < 0 || actorSlotByIndex[actorIndex] < 0, "actor #" + actorIndex + " has been already activated.");

        short shell = (short)freeHead;

        // Leaving this block only skips building a new object; activate still runs on the shell's
        // current object and decides whether the shell is taken.
        create:
        {
            // Without force and without a stage actor index, no object is built, and activate is
            // called on whatever object the shell already holds.
            if ( actorIndex >= 0 || force ) {
                int type;

                if ( actorIndex >= 0 ) {
                    // actors flagged with 2 are only created when forced
                    if ( (Resources.actorData[2+Resources.actorOffsets[actorIndex]]&2) != 0
                            && !force ) {
                        break create;
                    }
                    short nodeIndex = Resources.actorData[0+Resources.actorOffsets[actorIndex]];
                    type = Resources.classTypes[nodeIndex];
                } else {
                    type = pendingSpawnType;
                }

                if ( type >= 0 ) {
                    switch ( type ) {
                    case 1:
                    case 21:
                    case 71:
                        actors[shell]= new Npc();
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 53:
                    case 100:
                    case 101:
                    case 303:
                        actors[shell]=new Monster();
                        break;
                    case 52:
                        actors[shell] =new Boss();
                        break;
                    // Unknown class types get a plain Role, except in the shell that holds the
                    // hero, which keeps the hero object.
                    default:
                        if ( actors[shell] !=hero ) {
                            actors[shell] =new Role();
                        }
                        break;
                    }

                    actors[shell].ownerSlot = -1;
                    // The pending type applies to one built object only.
                    if ( pendingSpawnType >= 0 ) pendingSpawnType = -1;
                }
            }
        }

        // An empty pool gives null here, since freeHead -1 has become the shell number.
        if ( shell < 0 ) return null;
        if ( actors[shell].activate(shell, actorIndex, force) ) {

            if ( actorIndex >= 0 ) {
                actorSlotByIndex[actorIndex] = shell;
            }

            // remove slot from the free list
            if ( (freeHead = nextActor[shell]) >= 0 ) prevActor[freeHead] = -1;

            // add slot to the busy list
            nextActor[shell] = firstActor;
            if ( firstActor >= 0 ) {
                prevActor[firstActor] = shell;
            }
            firstActor = shell;

            Debug.countSpawn();
            return actors[shell];
        }
        return null;
    }

    /**
     * Reverses spawnActor: if deactivate accepts, the shell is unlinked from the busy list, pushed
     * at the front of the free list, and its object is returned for the caller's clean-up. The
     * shell must be on the busy list.
     */
    public static Role deactivateActor(int shell) {
        int actorIndex = actors[shell].actorIndex;
        Debug.check( actorIndex < 0 || actorSlotByIndex[actorIndex] >= 0, "actor " + actorIndex + " has not been activated yet.");

        if ( actors[shell].deactivate() ) {
            if ( actorIndex >= 0 ) {
                actorSlotByIndex[actorIndex] = -1;
            }

            // remove slot from the busy list
            if ( prevActor[shell] >= 0 ) {
                nextActor[prevActor[shell]] = nextActor[shell];
            } else {
                firstActor = nextActor[shell];
            }

            if ( nextActor[shell] >= 0 ) {
                prevActor[nextActor[shell]] = prevActor[shell];
            }

            // insert into free list
            prevActor[shell] = -1;
            nextActor[shell] = freeHead;
            if ( freeHead >= 0 ) prevActor[freeHead] = (short) shell;
            freeHead = (short) shell;
            Debug.activeCount--;
            return actors[shell];
        }

        return null;
    }

    /**
     * Activates the stage actor by force if it is inactive and runs its init, so the returned
     * actor is on the busy list afterwards.
     */
    public static Role getOrActivateActor(int actorIndex) {
        if (  actorSlotByIndex[actorIndex] < 0 ) {
            spawnActor( actorIndex, true ).init();
        }
        return actors[actorSlotByIndex[actorIndex]];
    }

    /**
     * During a blackout only the actors are drawn, over the black frame left by drawScene.
     */
    private static void drawBackground(Graphics g) {
        if ( !ScreenFx.isBlackout() ) {
            mapRenderer.draw(g, Camera.x, Camera.y);

            if ( ScreenFx.hasTint() ) {
                ScreenFx.drawTint(g, 0, 0, 320, 240);
            }
        }

        drawSortedActors(g);
    }

    /**
     * Builds the drawing order anew each frame with an insertion sort through drawNext, from
     * lowest y to highest, so lower actors are drawn over higher ones. Only actors with a y of 0
     * or more and flag 0x80000008 are drawn.
     */
    private static void drawSortedActors(Graphics graphics) {
        int head = -1;

        for ( int j = firstActor; j >= 0; j = nextActor[j] ) {
            int y;
            // With y values 50, 20 and 50 arriving in that order, the list becomes 20, 50, 50. An
            // equal y stops the search, so a later actor is drawn before earlier ones with the
            // same y.
            if ( (y = actors[j].y) >= 0 && actors[j].hasFlag(0x80000008) ) {
                int k = head;
                int prev = -1;

                // search slot that has y less than current
                while ( k >= 0 && actors[k].y < y ) {
                    prev = k;
                    k = drawNext[k];
                }

                // prev is -1 when the new actor has the smallest y so far, so it becomes the new
                // head.
                if ( prev < 0 ) {
                    head = j;
                } else {
                    drawNext[prev] = j;
                }

                drawNext[j] = k;
            }
        }

        drawCursor = head;
        while ( drawCursor >= 0 ) {
            actors[drawCursor].draw( graphics );
            drawCursor = drawNext[drawCursor];
        }
    }

    /**
     * One world tick: during freeze frames only the busy shells' own updates run, with no
     * activation, thinking or camera follow. After that, the track advances and the map is updated
     * for the camera.
     */
    private static void updateWorld() {
        if(Role.freezeFrames > 0) {
            Role.freezeFrames--;

            // The next shell is kept in drawCursor before the update, so the walk still follows
            // the busy list if the current shell moves to the free list during the call.
            for ( int caret = firstActor; caret >= 0; caret = drawCursor ) {
                drawCursor=nextActor[caret];
                actors[caret].update();
            }
        } else {
            updateActors();
            Role.frozen = false;
        }

        if(trackIndex >=0) {
            updateTrack();
        }

        mapRenderer.update(Camera.x, Camera.y,mapDirty);
        mapDirty=false;
    }

    /**
     * Goes over every stage actor, activating those the camera reaches and deactivating the rest.
     * It then updates the busy shells, letting track members play their track while the others
     * think and steer the camera. Finally it sets pendingTransition when any busy actor asks for a
     * transition.
     */
    private static void updateActors() {
        long actorSet = computeVisibleMask(Camera.viewRect);
        // Runs from the last stage actor down, so newer spawns are pushed in front and the busy
        // list tends to end up in rising actor order.
        for ( int i = Resources.actorCount-1; i >= 0; --i ) {
            // Bit 4 in the actor's flag word keeps it active wherever the camera is.
            boolean alwaysActive = (Resources.actorData[2+Resources.actorOffsets[i]]&4) == 4;
            boolean inMask = (actorMask[i] & actorSet) != 0L;
            boolean inView = GameUtil.intersects(Camera.viewRect, readActorBounds(i,Role.boundsBuffer));
            // The cell mask is a cheap first test; the exact rectangle test decides.
            boolean shouldBeActive = alwaysActive || (inMask && inView);

            short shell = actorSlotByIndex[i];

            if ( shouldBeActive ) {
                if ( shell < 0 ) {
                    Role ac = spawnActor(i, false);
                    if(ac != null) {
                        try{
                            ac.init();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Role ac;
                if ( shell >= 0 && (ac= deactivateActor(shell)) != null ) {
                    ac.onDeactivated() ;
                }
            }
        }

        // During a running track, members with a trackSlot follow the track instead of their own
        // logic.
        boolean slideMode = trackFrame >= 0 && trackIndex >= 0;

        Role ac;
        for ( int caret = firstActor; caret >= 0; caret = drawCursor ) {
            drawCursor = nextActor[caret];
            ac=actors[caret];
            if ( slideMode && ac.trackSlot >= 0 ) {
                ac.update();
                ac.updateTrack();
            } else {
                ac.update();
                ac.think();
                // When any actor is found not alive after its think, the rest of the loop and the
                // transition check below are skipped for this tick.
                if ( !ac.isAlive() ) return;

                Role cam = Camera.getTarget();
                // Camera follow is set by each actor in turn, so the last non-track actor
                // processed decides the final value.
                if ( cam != null && cam == ac ) {
                    if ( (cam.getTarget() != null &&
                            !cam.getTarget().locked) || cam.getTarget() == null) {
                       cam.centerCamera();
                    }
                    Camera.setFollow(true);
                } else {
                    Camera.setFollow(false);
                }
            }
        }

        // pendingTransition ends up true only if some busy actor requests a transition; the loop
        // returns at the first one.
        for ( int caret = firstActor; caret >= 0; caret = drawCursor ) {
            drawCursor = nextActor[caret];
            ac=actors[caret];
            if ( ac.requestsTransition ) {
                pendingTransition = true;
                return ;
            }
            pendingTransition = false;
        }
    }

    /** Bit mask of the 256-pixel map cells covered by the given rectangle. */
    private static long computeVisibleMask(short[] rect) {
        // A cell's bit is row*columns + column, where columns is the map's cell count across, and
        // rect is {left, top, right, bottom}. On a map 1000 wide, columns is 4; a rect of
        // {300,100,700,300} covers columns 1 to 2 in rows 0 to 1, giving bits 1, 2, 5 and 6, which
        // is 0x66.
        long mask = 0L;
        int maxR = mapRenderer.layer.width - 1 >> 8;
        int maxQ = mapRenderer.layer.height - 1 >> 8;

        int r1 = rect[2]>>8;
        if ( r1 > maxR ) r1 = maxR;

        int q1 = rect[3]>>8;
        if ( q1 > maxQ ) q1 = maxQ;

        int q0 = rect[1]>>8;
        if ( q0 < 0 ) q0 = 0;

        int r0 = rect[0]>>8;
        if ( r0 < 0 ) r0 = 0;

        int columns = maxR + 1;
        long rowBit = 1L << (q0 * columns);
        for ( ; q0 <= q1; q0++ ) {
            for ( int j = r0; j <= r1; ++j ) {
                mask |= rowBit << j;
            }
            rowBit <<= columns;
        }

        return mask;
    }

    /**
     * Each stage actor's record holds its bounds as four shorts from offset 10; the result is
     * written into resultRect and returned.
     */
    private static short[] readActorBounds(int actorIndex, short[] resultRect) {
        System.arraycopy(Resources.actorData, Resources.actorOffsets[actorIndex]+10, resultRect, 0,4);
        return resultRect;
    }

    /**
     * Returns the first track that lists the stage actor, or -1 when none does.
     */
    public static int findTrackIndex(int actorIndex) {
        for ( int i = 0; i < Resources.trackCount; ++i ) {
            for ( int j = 0; j < Resources.trackSizes[i]; ++j ) {
                if ( Resources.trackActors[i][j] == actorIndex ) return i;
            }
        }

        return -1;
    }

    /**
     * Stops the running track, disables the focus actor's shell and sets screen-effect mode 3. A
     * hero that took part goes back to its idle action, with its flags cut down to the 0x300000ff
     * bits plus 0x40400000.
     */
    public static void endTrack() {
        Role.trackActive = false;
        trackIndex=-1;
        trackFrame=-1;
        trackTick=-1;
        // focusActorIndex must still hold a valid actor index here; it is cleared right after.
        short slot = actorSlotByIndex[focusActorIndex];
        if(slot>=0) {
            actors[slot].setEnabled(false);
        }
        focusActorIndex=-1;
        focusActor=null;

        ScreenFx.setMode(3);

        if(hero.trackSlot>=0) {
            hero.playAction(0, -1, true);
            hero.flags&=0x300000ff;
            hero.addFlag(0x40400000);
        }
    }

    /**
     * Sets up on the first call, while trackFrame is -1: it clears every busy shell's trackSlot
     * and forces each listed actor active with its slot number, then returns without moving a
     * frame. Later calls move one frame each, or one every third call in slow motion, and end the
     * track at its length.
     */
    private static void updateTrack() {
        if(trackFrame<0) {
            for(int caret=firstActor;caret>=0;caret=nextActor[caret]) {
                actors[caret].trackSlot=-1;
            }

            trackFrame=0;
            trackTick=0;

            for(int i=0;i<Resources.trackSizes[trackIndex];++i) {
                Role ac = getOrActivateActor(Resources.trackActors[trackIndex][i]);
                ac.trackSlot=i;
                ac.trackPhase=0;
                ac.updateTrack();
            }

            return;
        }
        // In slow motion trackTick counts calls and a frame moves every third one; otherwise
        // trackTick moves by 3 so it keeps the same scale.
        if(ScreenFx.slowMotion){
            if ( ++trackTick % 3 ==0) {
               ++trackFrame;
            }
        } else {
            trackTick+=3;
            ++trackFrame;
        }

        // On the track-only screen 19 the end of a track also returns to the screen that opened
        // it.
        if(trackFrame >=Resources.trackLengths[trackIndex]) {
            endTrack();
            if(screenId == 19){
                setScreen(lastScreenId);
                return;
            }
        } else if(focusActor.getProperty(16399)!=2&&focusActor.getProperty(16399)!=1) {
            // Property 16399 picks the camera mode. Any value other than 1 or 2 aims the camera at
            // the focus actor, and follow is on only while the actor's trackPhase is 0. Value 2
            // only turns follow on, and value 1 also centres on the hero.
            Camera.targetX=focusActor.x>>8;
            Camera.targetY=focusActor.y>>8;
            if( focusActor.trackPhase==0) {
                Camera.setFollow(true);
                return;
            }
            Camera.setFollow(false);
        } else {
            Camera.setFollow(true);
            if(focusActor.getProperty(16399)==1) {
                hero.centerCamera();
                return;
            }
        }
    }

    /**
     * Saves the current stage before switching: flagged actors write their flags, tile position,
     * direction and state back into their properties, and then into the snapshot table.
     * currentStageId changes only after the save, so the snapshot is filed under the stage being
     * left.
     */
    public static void switchStage(int stageId, int posX, int posY, int mode) {
        pendingX = posX;
        pendingY = posY;
        pendingMode = mode;

        for ( int i = firstActor; i >= 0; i=nextActor[i] ) {
            Role actor =actors[i];
            if ( actor!=null && actor.hasFlag(0x80000014) ) {
                Role.setProperty(actor.actorIndex, (short)2, actor.flags);
                // x and y carry 8 fraction bits, so >>8 stores whole units and the fraction is
                // lost on the round trip.
                Role.setProperty(actor.actorIndex, (short)8, actor.x>>8);
                Role.setProperty(actor.actorIndex, (short)9, actor.y>>8);
                Role.setProperty(actor.actorIndex, (short)7, actor.direction);
                Role.setProperty(actor.actorIndex, (short)3, actor.state);
            }
        }
        saveActorStates(currentStageId);
        // Mode 2 tells runTransition to place the hero at pendingX and pendingY once the loading
        // screen has run.
        transitionMode=2;
        currentStageId=stageId;
        setScreen(3);
    }

    /**
     * Writes the snapshot table as a short count followed by each key as UTF and its int array.
     * Order follows the Hashtable's enumeration, and loadState does not depend on it. Any
     * Throwable is rethrown unchecked.
     */
    public static void saveState(DataOutputStream out) {
        try {
            Enumeration enumeration = actorStateTable.keys();
            out.writeShort(actorStateTable.size());

            while ( enumeration.hasMoreElements() ) {
                String key = (String)enumeration.nextElement();
                int[] data = (int[])actorStateTable.get(key);
                out.writeUTF(key);
                GameUtil.writeInts(data, out);
            }
        } catch ( Throwable e ) {
            throw rethrow(e);
        }
    }

    /**
     * Replaces the whole table with what saveState wrote.
     */
    public static void loadState(DataInputStream in) {
        try {
            actorStateTable.clear();
            short size = in.readShort();
            for ( int i = 0; i < size; ++i ) {
                actorStateTable.put(in.readUTF(), GameUtil.readInts(in));
            }
        } catch ( Throwable e ) {
            throw rethrow(e);
        }
    }

    /**
     * Snapshots each flagged busy actor's saved fields for one stage. The values are its
     * properties in the order of getSavedFields()[0], then its stats in the order of [1].
     * restoreActorStates reads them back in the same order, so getSavedFields must give the same
     * lists at save and restore time.
     */
    public static final void saveActorStates(int stageIndex) {
        Role actor;
        byte[][] state;
        for ( int i = firstActor; i >= 0; i=nextActor[i] ) {
            if((actor=actors[i]) == null || !actor.hasFlag(0x80000014) ) continue;
            if((state= actor.getSavedFields())==null) continue;

            // A null list counts as empty, so an actor may save only properties or only stats.
            int propertyCount = state[0] == null ? 0 : state[0].length;
            int attributeCount = state[1] == null ? 0 : state[1].length;

            int[] data = new int[propertyCount + attributeCount];

            int j = 0;
            if ( state[0] != null ) {
                for ( int k = 0; k < propertyCount; ++k ) {
                    data[j++] = actor.getProperty(state[0][k]);
                }
            }
            if ( state[1] != null ) {
                for ( int k = 0; k < attributeCount; ++k ) {
                    data[j++] = actor.stats[state[1][k]];
                }
            }
            // key: scope in bits 30-31, stage in bits 24-29, actor index in bits 0-23
            actorStateTable.put(String.valueOf((0 & 3) << 30 | (stageIndex & 0x3f) << 24 | actor.actorIndex & 0xffffff), data);
        }
    }

    /**
     * Only entries whose stage bits match are applied. Each one forces its actor active, writes
     * the saved properties back both to the property store and to the live fields, and then the
     * saved stats.
     */
    private static final void restoreActorStates(int stageIndex) {
        Enumeration enumeration = actorStateTable.keys();
        while ( enumeration.hasMoreElements() ) {
            String key = (String)enumeration.nextElement();

            // The scope bits are always 0 here, so the key stays non-negative and parses back to
            // the same number.
            int packedKey = Integer.parseInt(key);
            int stageTag = (packedKey >> 24)&0x3f;

            if ( stageIndex != stageTag ) {
                continue;
            }

            int scope = (packedKey >> 30)&3;
            int actorIndex = packedKey&0xffffff;

            int[] values = (int[])actorStateTable.get(key);
            switch ( scope ) {
            case 0: {
                Role actor;
                byte[][] state;
                // The actor must still carry flag 0x80000014 and return saved fields; otherwise
                // its entry is skipped.
                if((actor = getOrActivateActor(actorIndex))!=null && actor.hasFlag(0x80000014)
                        && (state = actor.getSavedFields()) != null) {
                    int j = 0;
                    if(state[0]!=null){
                        int n = state[0].length;
                        for (int k = 0; k < n; ++k ) {
                            int value=values[j++];
                            Role.setProperty(actor.actorIndex, state[0][k], value);

                            // Property 2 is the flag word; NPC and boss classes refresh their
                            // look, since the flags may change what they show.
                            if ( state[0][k] == 2 ) {
                                actor.flags = value;
                                if(Resources.classTypes[actor.classIndex]==21){
                                    ((Npc)actor).refreshAppearance();
                                } else if(Resources.classTypes[actor.classIndex]==52) {
                                    ((Boss)actor).refreshAppearance();
                                }
                            } else if ( state[0][k] == 8 ) {
                                // Positions were saved in whole units, so they are shifted back
                                // into the 8-fraction-bit form.
                                actor.x = value<<8;
                            } else if ( state[0][k] == 9 ) {
                                actor.y = value<<8;
                            } else if ( state[0][k] == 7 ) {
                                actor.direction = value;
                                actor.setDirection(actor.direction) ;
                            } else if ( state[0][k] == 3 ) {
                                actor.state = value;
                                actor.setState(actor.state);
                            }
                        }
                    }

                    // An actor whose restored flags include 0x80000100 is hidden, left out of
                    // drawing and disabled, and its saved stats are not applied.
                    if ( actor.hasFlag(0x80000100) ) {
                        actor.addFlag(0x80000020);
                        actor.removeFlag(0x80000008);
                        actor.setEnabled(false);
                        continue;
                    }
                    if ( state[1] != null ) {
                        int n = state[1].length;
                        for ( int k = 0; k < n; ++k ) {
                            actor.stats[state[1][k]] = values[j++];
                        }
                    }
                }
                continue;
            }
            default:
                continue;
            }
        }
    }

    /**
     * Loads the border and arrow images once and keeps them across calls. The extra arrows are the
     * base image transformed with the MIDP sprite transform codes: 2 is mirrored, 5 is rotated 90
     * degrees and 6 is rotated 270 degrees.
     */
    public static void loadBorderImages() {
        if ( borderImages == null ) {
            borderImages = new Image[5];
        }

        if ( borderImages[0] == null ) {
            borderImages[0] = GameUtil.loadImage("border_lu");
            borderImages[1] = GameUtil.loadImage("border_lb");
            borderImages[2] = GameUtil.loadImage("border_ru");
            borderImages[3] = GameUtil.loadImage("border_rb");
            borderImages[4] = GameUtil.loadImage("arrow");
        }

        if ( arrowImages == null ) {
            arrowImages = new Image[2];
        }

        if ( arrowImages[0] == null ) {
            arrowImages[0] = GameUtil.loadImage("arrow");
            int w = arrowImages[0].getWidth();
            int h = arrowImages[0].getHeight();
            arrowImages[1] = Image.createImage(arrowImages[0], 0,0, w, h, 2);
        }

        if ( arrowDownImages == null ) {
            arrowDownImages = new Image[4];
        }

        if ( arrowDownImages[0] == null ) {
            arrowDownImages[0] = GameUtil.loadImage("arrow_down");
            int w = arrowDownImages[0].getWidth();
            int h = arrowDownImages[0].getHeight();
            arrowDownImages[1] = Image.createImage(arrowDownImages[0], 0,0, w, h, 2);
            arrowDownImages[2] = Image.createImage(arrowDownImages[0], 0,0, w, h, 5);
            arrowDownImages[3] = Image.createImage(arrowDownImages[0], 0,0, w, h, 6);
        }

        GameUtil.initImages();
    }

    /**
     * Resets task progress and status and drops every actor snapshot.
     */
    public static void clearStateTables() {
        for ( int i = 0; i < TaskTable.progress.length; ++i ) {
            TaskTable.progress[i] = 0;
        }

        for ( int i = 0; i < TaskTable.status.length; ++i ) {
            TaskTable.status[i] = 0;
        }

        actorStateTable.clear();
    }

    /** Ends the game loop and the music when the MIDlet is destroyed. */
    public static void shutdown() {
        active=false;
        SoundPlayer.stop(SoundPlayer.current());
    }

    /**
     * The game pauses on any hide; only the 16384 key resumes it, and that key restarts the music.
     */
    protected final void hideNotify() {
        paused=true;
        if(SoundPlayer.soundEnabled) {
            SoundPlayer.stop(SoundPlayer.current());
        }
    }
    /**
     * Drops keys held when the canvas was hidden, since their releases may never arrive.
     */
    protected final void showNotify() {
        KeyState.reset();
    }
    /**
     * A present property is trimmed; a missing one gives defVal.
     */
    private static String getAppPropertyOr(String key,String defVal){
        String v=CMIDlet.instance.getAppProperty(key);
        return (v==null)? defVal:v.trim();
    }

    /**
     * The MIDlet is ended even when the platform request fails.
     */
    public static void openUrl(CMIDlet midlet,String url){
        try{
            try{
                midlet.platformRequest(url);
            }catch (Exception excep){
                excep.printStackTrace();
            }
            midlet.notifyDestroyed();
        }catch (Exception excep){
            excep.printStackTrace();
        }
    }
    /**
     * Play field, screen 4: keys open other screens only while no transition is pending, and the
     * world is updated on every tick. A confirm press during a track whose focus actor has
     * property 16399 at 0 runs world ticks without drawing until the track ends.
     */
    public final void update() {
        switch(screenId){
        case 4:
            if(!pendingTransition) {
                if(KeyState.isPressed(4096)) {
                    setScreen(7);
                } else if(KeyState.isPressed(8192)) {
                    setScreen(12);
                } else {
                    KeyState.isPressed(1024);
                }
            }
            boolean trackWasRunning=trackIndex>=0;
            updateWorld();
            Particles.update();
            // skip the running track with the confirm key
            if(focusActor!=null&&focusActor.getProperty(16399)==0&&trackWasRunning&&KeyState.isPressed(4096)) {
                while(trackIndex>=0&&trackFrame>=0) updateWorld();
            }
            return;
        // Track-only screen: actors and the track advance with no key handling, freeze frames or
        // particles.
        case 19:
            updateActors();
            updateTrack();
            mapRenderer.update(Camera.x, Camera.y,mapDirty);
            mapDirty=false;
            break;
        // Game over: any key releases everything and opens the main menu.
        case 23:
            if(KeyState.anyPressed()){
                releaseResources(true);
                setScreen(2);
            }
            return;
        default:
            break;
        }
    }
    public final void leave() {
    }
    /**
     * Entering the play field points animation data at the current stage's sheets and resumes the
     * current track on loop.
     */
    public final void enter() {
        switch(screenId){
        case 4:
            AnimationData.sheets=Resources.sheets;
            if(SoundPlayer.soundEnabled){
                SoundPlayer.play(SoundPlayer.current(), -1);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Screens 4 and 19 share the full scene drawing; screen 23 draws the game-over text on black,
     * and any other id draws nothing.
     */
    public final void render(Graphics gc) {
        switch(screenId){
        case 4:
            drawScene(gc);
            return;
        case 19:
            drawScene(gc);
            break;
        case 23:
            clearScreen(gc, 0);
            GameUtil.drawText(gc, "游戏结束", 160, 120, 33, 16777215, 5582096);
            GameUtil.drawText(gc, "按任意键继续", 160, 237, 33, 16711680, 5582096);
            return;
        default:
            break;
        }
    }

    /**
     * Starts the banner for the given text index from its hidden position; a call while one is
     * showing restarts it.
     */
    public static void showBanner( int index ) {
        showBanner = true;
        bannerOffset = 0;
        bannerPhase = 0;
        bannerTimer = 0;
        bannerIndex = index;
    }

    /**
     * The unchecked cast to T lets any Throwable, checked ones included, leave without being
     * declared. The RuntimeException return type only lets callers write throw rethrow(e), so the
     * compiler sees that the path ends there.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
