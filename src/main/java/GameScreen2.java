/*
 * Runs a fixed 176x208 canvas whose behavior depends on the static screenState byte. paint hands
 * each frame to drawCurrentScreen, which picks one draw method per state, and keyPressed and
 * keyReleased switch on the same value to move between states. A splash Timer slides the title
 * backdrop down and forces repaints while menus are up. A game thread, started on the first
 * confirm of the upgrade screen, runs run(): about every 33 ms it updates the GameScreen world,
 * times the held states from the stamp that setScreenState records, and polls SmsSender while a
 * shop purchase is pending. Upgrade levels and points live in static bytes edited on the upgrade
 * screen, and the best TankSprite2.state value is read and written as record 1 of the "database"
 * record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Canvas subclass that is also the Runnable body of the game thread, so one instance serves as the
 * title menu, every overlay screen and the in-game view.
 */
public final class GameScreen2
extends Canvas
implements Runnable {
    /**
     * Open only between openStore and closeRecordStore inside saveProgress; addRecord,
     * updateRecord and isRecordOutdated all work through this field, so they must only be called
     * inside that window.
     */
    private RecordStore recordStore;
    private GameMID gameMidlet;
    /**
     * Created only when the platform does not double-buffer; otherwise it stays null and paint
     * draws straight onto the Graphics it is given.
     */
    public Graphics bufferGraphics;
    private Image bufferImage;
    /**
     * Fixed at 176 and 208 in the constructor rather than read from the canvas, so every layout
     * number in the draw methods assumes that size.
     */
    public int width;
    public int height;
    /**
     * True until the first confirm on the upgrade screen creates and starts gameThread; after
     * that, confirming only clears the pause flag, because the thread is already looping.
     */
    public boolean threadNotStarted = true;
    /**
     * When true, menu entry 0 takes the new-run path instead of resuming; the end-of-run paths in
     * run set it, and pausing from play clears it.
     */
    public boolean resumeAllowed;
    private Image coverImage;
    private Image lineImage;
    /**
     * Y of the line image whose fill hides the menu rows; the splash task moves it down from 75 in
     * steps of 8, uncovering the rows one by one.
     */
    private int menuY;
    private Image[] menuImages;
    private Image[] menuHighlightImages;
    private Image cursorImage;
    /**
     * Shared base for the menu: the cursor is drawn at cursorY + selectedIndex*15 and entry i at
     * cursorY + i*15, so with 88 the entries 1 to 6 sit at y 103 to 178.
     */
    private byte cursorX;
    private byte cursorY;
    /**
     * selectedIndex wraps within firstIndex..lastIndex; firstIndex is 1 normally and becomes 0
     * only after pausing a run, which exposes and selects entry 0.
     */
    private byte selectedIndex;
    private byte firstIndex;
    private byte lastIndex;
    private Image smallDigitImage;
    private Image arrowImage;
    /**
     * Scroll offset shared by several screens: help and about start it at 46, the upgrade screen
     * at the screen height, and the screen drawn by drawWinScreen decrements whatever value it
     * inherits.
     */
    public int textScrollY;
    /**
     * While set, the title screen shows the loading bar; introProgress runs from 0 to 100 in steps
     * of 2, one step per title-screen paint.
     */
    private boolean introStarted;
    private int introProgress;
    private Image interfaceImage;
    private Image largeDigitImage;
    private Image choiceMainImage;
    private Image choiceLeftImage;
    private Image choiceRightImage;
    /**
     * Public and static, so readable without this instance; each level runs 0 to 4, and a step to
     * level 1, 2, 3 or 4 costs 1, 3, 5 or 6 points.
     */
    public static byte upgradePoints;
    public static byte cannonLevel;
    public static byte laserLevel;
    public static byte shieldLevel;
    public static byte missileLevel;
    /**
     * Positions of the selection frame and the two side arrows; the arrows rest at y -36, one
     * image height above the top edge, until a left or right press moves one onto the current row.
     */
    private int choiceMainX;
    private int choiceMainY;
    private int choiceLeftX;
    private int choiceLeftY;
    private int choiceRightX;
    private int choiceRightY;
    /**
     * Which upgrade row is highlighted, 0 to 3, matching the order cannon, laser, shield, missile
     * used by getUpgradeLevel, upgradeLevel and downgradeLevel.
     */
    private byte upgradeIndex;
    private byte currentLevel;
    private Image winImage;
    public boolean paused;
    /**
     * Public and static so other classes can change the screen; plain assignments elsewhere in
     * this class bypass setScreenState and leave stateStartTime as it was, which matters only for
     * the held states 5, 7, 8 and 9 timed in run.
     */
    public static byte screenState;
    /**
     * fps counts loop passes since lastFpsCheck and is reset to 0 once more than a second has
     * passed.
     */
    private long lastFpsCheck = 0L;
    private int fps;
    private long frameStartTime;
    /**
     * Stamped only by setScreenState; run measures the 200, 2000 and 8000 ms holds from it.
     */
    private static long stateStartTime;
    private long lastFrameTime;
    private long frameDelta;
    private Thread gameThread;
    private Timer splashTimer;
    private TimerTask splashTask;
    private GameScreen gameWorld;
    public int highScore;
    /**
     * shopItemTitle prefixes the text of the sending and failure screens and is replaced whenever
     * the selection moves; shopSelection is 1 for the item capped by TankSprite2.health and 2 for
     * the one capped by TankSprite2.level.
     */
    private String shopItemTitle;
    private byte shopSelection;

    /**
     * Images are loaded before the menu state is set, and startSplashTimer runs last, so its first
     * tick (after 1.5 s) sees a complete title screen.
     */
    public GameScreen2(GameMID midLet) {
        this.paused = false;
        this.shopItemTitle = "\u6218\u8f66\u4fee\u7406";
        this.shopSelection = 1;
        this.setFullScreenMode(true);
        this.gameMidlet = midLet;
        this.width = 176;
        this.height = 208;
        // If the platform already double-buffers, paint draws directly; otherwise every frame is
        // rendered into bufferImage and copied to the screen in one drawImage call.
        if (!this.isDoubleBuffered()) {
            this.bufferImage = Image.createImage((int)this.width, (int)this.height);
            this.bufferGraphics = this.bufferImage.getGraphics();
        }
        this.loadImages();
        this.resetMenu();
        this.initMenuLayout();
        this.startSplashTimer();
    }

    private void loadImages() {
        try {
            this.arrowImage = Image.createImage("/arrow1.png");
            this.cursorImage = Image.createImage("/index.png");
            Image image = Image.createImage("/menu0.png");
            // Both arrays are cut from the same sheet, at x 0 and x 56 with identical remaining
            // arguments, so entry i of each belongs to the same menu row and drawMenu can overlay
            // one on the other.
            this.menuImages = Animation.split(image, 0, 0, 1, 7, 55, 15);
            this.menuHighlightImages = Animation.split(image, 56, 0, 1, 7, 55, 15);
            this.coverImage = Image.createImage("/cover.png");
            this.lineImage = Image.createImage("/line.png");
            return;
        }
        catch (Exception e) {
            System.out.println("e=" + (e.toString() + "initImage"));
            return;
        }
    }

    /**
     * Entries 1 to 6 are selectable and drawn; entry 0 stays hidden until a paused run lowers
     * firstIndex to 0.
     */
    private void resetMenu() {
        screenState = 0;
        this.selectedIndex = (byte)1;
        this.firstIndex = (byte)1;
        this.lastIndex = (byte)6;
    }

    private void initMenuLayout() {
        this.cursorX = (byte)48;
        this.cursorY = (byte)88;
        this.menuY = 75;
    }

    /**
     * Each call builds a new Timer and task; keyPressed cancels them before play resumes or
     * starts, and the pause, level-passed and end-of-run paths call this again to restart the
     * slide.
     */
    private void startSplashTimer() {
        this.splashTimer = new Timer();
        this.splashTask = new TimerTask() {
            public final void run() {
                // Slide the menu backdrop down, then start the title music
                if (GameScreen2.this.menuY < 193) {
                    GameScreen2.this.menuY += 8;
                } else {
                    GameScreen2.stopAllSounds();
                    GameMID.midiPlayer.playTrack(0);
                }
                GameScreen2.this.repaint();
            }
        };
        // First tick after 1500 ms, then one every 100 ms. From 75 in steps of 8 the backdrop
        // passes 193 after 15 ticks (75 + 15*8 = 195); from then on every tick stops sounds, calls
        // playTrack(0) and repaints. These repaints also drive the loading bar and the scrolling
        // upgrade text while the game thread is paused.
        this.splashTimer.schedule(this.splashTask, 1500, 100);
    }

    /**
     * Every new run starts with 6 points and all four levels at 0, the frame on row 0 (y 48) and
     * both arrows parked above the screen.
     */
    private void resetStats() {
        upgradePoints = 6;
        cannonLevel = 0;
        laserLevel = 0;
        shieldLevel = 0;
        missileLevel = 0;
        this.upgradeIndex = 0;
        this.choiceMainX = 2;
        this.choiceMainY = 48;
        this.choiceLeftX = 2;
        this.choiceLeftY = -36;
        this.choiceRightX = 59;
        this.choiceRightY = -36;
    }

    /**
     * The paused flag is read by run; while it is set the loop skips world updates, the held-state
     * timers and its own repaint.
     */
    private void pauseGame() {
        this.paused = true;
    }

    private void resumeGame() {
        this.paused = false;
    }

    /**
     * Passes this canvas into the world; called only when introStarted is false, so one world is
     * built per run.
     */
    private void createGameWorld() {
        this.gameWorld = new GameScreen((GameScreen2)this);
    }

    /**
     * Stamping the time here is what lets run measure how long a held state has lasted.
     */
    public static void setScreenState(byte screenState) {
        GameScreen2.screenState = screenState;
        stateStartTime = System.currentTimeMillis();
    }

    /**
     * Drops the menu images before play; loadImages must run again before the title screen paints,
     * as the pause and end-of-run paths do.
     */
    private void releaseImages() {
        this.cursorImage = null;
        this.menuImages = null;
        this.menuHighlightImages = null;
        this.coverImage = null;
        this.lineImage = null;
        this.arrowImage = null;
    }

    /**
     * Anchor 20 is TOP|LEFT, so the buffer is copied with its corner at the screen origin.
     */
    public final void paint(Graphics graphics) {
        if (!this.isDoubleBuffered()) {
            this.drawCurrentScreen(this.bufferGraphics);
            graphics.drawImage(this.bufferImage, 0, 0, 20);
            return;
        }
        this.drawCurrentScreen(graphics);
    }

    /**
     * State 11 has no case and leaves the frame undrawn.
     */
    private void drawCurrentScreen(Graphics g) {
        switch (screenState) {
            case 0: {
                g.drawImage(this.coverImage, 0, 0, 20);
                this.drawMenu(g);
                this.drawMenuBackdrop(g);
                // With the intro running, the top 80 pixels are filled in the current color, the
                // text is drawn over them, and the bar grows by 2 per paint; 50 paints take it to
                // 100, about 5 s at the splash timer's 100 ms rate.
                if (this.introStarted) {
                    String text = "\u5728\u6e38\u620f\u4e2d\u6309\u5de6\u8f6f\u952e\u8fdb\u5165\u9053\u5177\u5546\u5e97\uff0c\u53d1\u9001\u77ed\u4fe1\u8d2d\u4e70\u9053\u5177\uff0c\u8ba9\u6e38\u620f\u66f4\u8f7b\u677e\uff0c\u5feb\u53bb\u8bd5\u8bd5\u5427\u3002";
                    g.fillRect(0, 0, this.width, 80);
                    g.setColor(255, 255, 255);
                    TextRenderer.drawWrapped(text, TextRenderer.smallFont, 0, 0, this.width, g);
                    g.setColor(0, 255, 0);
                    if (this.introProgress < 100) {
                        this.introProgress = (int)((long)this.introProgress + 2);
                    } else {
                        // The bar has filled, so the upgrade screen (state 10) takes over and its
                        // help text is started just below the bottom edge.
                        GameScreen2.setScreenState((byte)10);
                        this.releaseImages();
                        this.textScrollY = this.height;
                    }
                    // The outline is 100 px wide, so introProgress maps directly to filled pixels.
                    g.drawRect(38, 195, 100, 5);
                    g.fillRect(38, 195, this.introProgress, 5);
                    return;
                }
                break;
            }
            case 1: {
                this.drawSoundScreen(g);
                return;
            }
            case 2: {
                this.drawHighScoreScreen(g);
                return;
            }
            case 3: {
                this.drawHelpScreen(g);
                return;
            }
            case 4: {
                this.drawAbout(g);
                return;
            }
            case 5: {
                this.drawGameWorld(g);
                g.setColor(255, 0, 0);
                // State 5 is the overlay that run holds for about 200 ms before play; the label
                // includes the current GameScreen.stage.
                String label = "\u7b2c " + GameScreen.stage + " \u5173 \u51c6\u5907";
                GameScreen2.drawShadowText(g, label, this.width / 2, this.height / 2);
                return;
            }
            case 6: {
                this.drawGameWorld(g);
                return;
            }
            case 7: {
                this.drawGameOver(g);
                return;
            }
            case 8: {
                this.drawLevelPassed(g);
                return;
            }
            case 9: {
                this.drawWinScreen(g);
                return;
            }
            case 10: {
                this.drawUpgradeScreen(g);
                break;
            }
            case 12: {
                this.drawUploadScreen(g);
                return;
            }
            case 13: {
                this.drawUploadSuccess(g);
                return;
            }
            case 14: {
                this.drawUploadFail(g);
                return;
            }
            case 15: {
                this.drawShopScreen(g);
                return;
            }
            case 16: {
                this.drawShopSendingScreen(g);
                return;
            }
            case 17: {
                this.drawShopResult(g);
                return;
            }
            case 18: {
                this.drawShopFailure(g);
            }
        }
    }

    /**
     * Draws the string one pixel off in each of four directions in a light color and then black on
     * top, giving an outlined label; anchor 17 is TOP|HCENTER, so x is the center.
     */
    private static void drawShadowText(Graphics g, String text, int x, int y) {
        g.setFont(TextRenderer.smallFont);
        g.setColor(16764006);
        g.drawString(text, x + 1, y, 17);
        g.drawString(text, x, y + 1, 17);
        g.drawString(text, x - 1, y, 17);
        g.drawString(text, x, y - 1, 17);
        g.setColor(0);
        g.drawString(text, x, y, 17);
    }

    /**
     * The image is loaded on first use and kept; the text rises one pixel per paint inside a clip
     * band from y 120 to the bottom edge.
     */
    private void drawWinScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, this.height);
        if (this.winImage == null) {
            this.winImage = Animation.load("/win.png", 0, 0);
        }
        g.drawImage(this.winImage, 0, 0, 20);
        --this.textScrollY;
        String complete = "\u654c\u4eba\u7ec8\u4e8e\u88ab\u6d88\u706d\u4e86\uff0c\u66fe\u7ecf\u56a3\u5f20\u4e00\u65f6\u7684A\u56fd\u88ab\u5f7b\u5e95\u6253\u8d25\u3002\u53ef\u662f\u4e16\u754c\u5e76\u672a\u5c31\u6b64\u5e73\u9759\u4e0b\u6765\uff0c\u9690\u85cf\u5f97\u66f4\u6df1\u7684\u654c\u4eba\u6b63\u5728\u8822\u8822\u6b32\u52a8\uff0c\u6211\u4eec\u7684\u82f1\u96c4\u2014\u2014\u201c\u5149\u8292\u53f7\u201d\u9a6c\u4e0a\u53c8\u5c06\u5377\u5165\u5230\u4e00\u573a\u65b0\u7684\u6218\u4e89\u5f53\u4e2d\u2026\u2026";
        g.setClip(0, 120, this.width, 88);
        g.setColor(0, 0, 255);
        TextRenderer.drawWrapped(complete, TextRenderer.bodyFont, 0, this.textScrollY, this.width, g);
        g.setClip(0, 0, this.width, this.height);
    }

    private void drawLevelPassed(Graphics g) {
        this.drawGameWorld(g);
        g.setColor(255, 0, 0);
        GameScreen2.drawShadowText(g, "\u8fc7  \u5173", this.width / 2, this.height / 2);
    }

    private void drawGameOver(Graphics g) {
        this.drawGameWorld(g);
        g.setColor(255, 0, 0);
        GameScreen2.drawShadowText(g, "\u6e38\u620f\u7ed3\u675f", this.width / 2, this.height / 2);
    }

    /**
     * The fill runs for the full screen height below menuY + 31. At menuY 75 it starts at 106 and
     * covers the menu rows; at 195 it starts at 226, below the screen, so all rows show.
     */
    private void drawMenuBackdrop(Graphics g) {
        g.drawImage(this.lineImage, 0, this.menuY, 20);
        g.fillRect(0, this.menuY + 31, this.width, this.height);
    }

    private void drawAbout(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(0, 0, 255);
        g.setFont(TextRenderer.titleFont);
        g.drawString("\u5173\u4e8e\u300a\u91cd\u88c5\u706b\u529b\u300b", this.width / 2, 15, 17);
        g.drawImage(this.arrowImage, 15, 18, 20);
        // The clip starts at y 46 under the title, and the text is drawn at textScrollY, so
        // keyPressed's 20-pixel steps scroll it.
        g.setClip(0, 46, 176, 188);
        String text = "\u7248\u6743\u6240\u6709\uff1a\n\u793a\u4f8b\u8f6f\u4ef6\u6709\u9650\u516c\u53f8\n2005@\nExample Software Ltd Co\n\u5236\u4f5c\u7ec4\uff1a\n\u4f01\u5212\uff1a\u5f20\u4e09\n\u7a0b\u5e8f\uff1a\u674e\u56db\n\u7f8e\u672f\uff1a\u8d75\u516d\n\u97f3\u4e50\u5236\u4f5c\uff1ajordan.sample\n\u6d4b\u8bd5\uff1a\u5f20\u4e09\n\u66f4\u591a\u8be6\u7ec6\u4fe1\u606f\u8bf7\u89c1\uff1a\nwww.game.example\nwap. game.example\n";
        TextRenderer.drawWrapped(text, TextRenderer.bodyFont, 0, this.textScrollY, 176, g);
        g.setClip(0, 0, this.width, this.height);
    }

    /**
     * Images load lazily on the first paint and are nulled on confirm, so they exist only while
     * this screen is up.
     */
    private void drawUpgradeScreen(Graphics g) {
        if (this.interfaceImage == null) {
            this.interfaceImage = Animation.load("/interface.png", 0, 0);
            this.largeDigitImage = Animation.load("/number.png", 0, 0);
            this.choiceMainImage = Animation.load("/choice.png", 0, 0, 64, 36);
            this.choiceLeftImage = Animation.load("/choice.png", 64, 0, 7, 36);
            this.choiceRightImage = Animation.load("/choice.png", 71, 0, 7, 36);
        }
        // The frame follows upgradeIndex: rows 0 to 3 put it at y 48, 84, 120 and 156, the same
        // rows the arrows use in keyPressed.
        this.choiceMainY = 48 + this.upgradeIndex * 36;
        g.drawImage(this.interfaceImage, 0, 0, 20);
        g.drawImage(this.choiceMainImage, this.choiceMainX, this.choiceMainY, 20);
        g.drawImage(this.choiceLeftImage, this.choiceLeftX, this.choiceLeftY, 20);
        g.drawImage(this.choiceRightImage, this.choiceRightX, this.choiceRightY, 20);
        // The level of the highlighted upgrade is shown at (77,25) and the points left at
        // (128,24).
        switch (this.upgradeIndex) {
            case 0: {
                this.drawLargeNumber(77, 25, cannonLevel, g);
                break;
            }
            case 1: {
                this.drawLargeNumber(77, 25, laserLevel, g);
                break;
            }
            case 2: {
                this.drawLargeNumber(77, 25, shieldLevel, g);
                break;
            }
            case 3: {
                this.drawLargeNumber(77, 25, missileLevel, g);
            }
        }
        this.drawLargeNumber(128, 24, upgradePoints, g);
        // The text moves 2 px per paint and wraps from below -480 back to the screen height, a
        // cycle of about (208 + 480) / 2 = 344 paints.
        this.textScrollY -= 2;
        if (this.textScrollY < -480) {
            this.textScrollY = this.height;
        }
        String helpText = "   \u5347\u7ea7\u754c\u9762\u7b80\u4ecb\n\u5728\u8fd9\u4e2a\u754c\u9762\uff0c\u73a9\u5bb6\u5c06\u53ef\u4ee5\u5347\u7ea7\u6218\u8f66\u7684\u706b\u529b\u3002\u4f46\u524d\u63d0\u6761\u4ef6\u662f\uff0c\u5fc5\u987b\u6709\u8db3\u591f\u7684\u706b\u529b\u5347\u7ea7\u70b9\u3002\u7528\u5728\u6e38\u620f\u4e2d\u6536\u96c6\u7684\u5347\u7ea7\u70b9\u6765\u8d2d\u4e70\u706b\u529b\u5347\u7ea7\u3002\u706b\u529b\u5347\u7ea7\u5171\u56db\u4e2a\u65b9\u9762\u3002\n\u70ae\u5f39\uff1a\u5347\u7ea7\u540e\uff0c\u70ae\u5f39\u5bf9\u654c\u673a\u7684\u4f24\u5bb3\u4e5f\u4f1a\u589e\u52a0\u3002\n\u5bfc\u5f39\uff1a\u5347\u7ea7\u540e\u6fc0\u5149\u5c06\u66f4\u5177\u5a01\u529b\uff0c\u800c\u4e14\u53d1\u5c04\u95f4\u9694\u4f1a\u51cf\u5c11\u3002\n\u80fd\u91cf\u76fe\u724c\uff1a\u5347\u7ea7\u540e\u76fe\u724c\u6570\u91cf\u4f1a\u589e\u52a0\u3002\n\u6fc0\u5149\uff1a\u5347\u7ea7\u540e\u6fc0\u5149\u5c06\u66f4\u5177\u5a01\u529b\uff0c\u800c\u4e14\u53d1\u5c04\u95f4\u9694\u4f1a\u51cf\u5c11\u3002\n\u73a9\u5bb6\u8d2d\u4e70\u5347\u7ea7\uff0c\u7b2c\u4e00\u7ea7\u97001\u4e2a\u5347\u7ea7\u70b9\uff0c\u7b2c\u4e8c\u7ea7\u9700\u89813\u4e2a\u5347\u7ea7\u70b9\uff0c\u7b2c\u4e09\u7ea7\u9700\u89815\u4e2a\u5347\u7ea7\u70b9\uff0c\u7b2c\u56db\u7ea7\u9700\u89816\u4e2a\u5347\u7ea7\u70b9\u3002\n";
        g.setClip(75, 50, 100, 130);
        g.setColor(0, 255, 0);
        TextRenderer.drawWrapped(helpText, TextRenderer.bodyFont, 75, this.textScrollY, 100, g);
        g.setClip(0, 0, this.width, this.height);
    }

    private void drawHelpScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(0, 0, 255);
        g.setFont(TextRenderer.titleFont);
        g.drawString("\u300a\u91cd\u88c5\u706b\u529b\u300b\u5e2e\u52a9", this.width / 2, 15, 17);
        g.drawImage(this.arrowImage, 15, 18, 20);
        g.setClip(0, 46, 176, 188);
        String helpText = "\u6e38\u620f\u6545\u4e8b\u80cc\u666f\uff1a\n\u5728\u672a\u6765\u7684\u67d0\u5929\uff0c\u4e16\u754c\u5404\u5730\u90fd\u5904\u5728\u8ff7\u60d1\u548c\u6050\u60e7\u5f53\u4e2d\uff0c\u5f3a\u5927\u7684A\u56fd\u519b\u961f\u5bf9\u5168\u4e16\u754c\u5f00\u59cb\u4e86\u91ce\u86ee\u7684\u5165\u4fb5\uff0c\u4e00\u5929\u5185\uff0c\u5168\u4e16\u754c\u6240\u6709\u7684\u5927\u90fd\u5e02\u65e0\u4e00\u5e78\u514d\uff0c\u5168\u4eba\u7c7b\u5c31\u906d\u5230\u4e86\u5de8\u5927\u7684\u6253\u51fb\u548c\u707e\u96be\u3002\u5343\u94a7\u4e00\u53d1\u4e4b\u9645\uff0c\u62e5\u6709\u5168\u4eba\u7c7b\u6700\u5f3a\u5927\u706b\u529b\u7684\u201c\u5149\u8292\u53f7\u201d\u6218\u8f66\uff0c\u627f\u8f7d\u7740\u5168\u4eba\u7c7b\u7684\u5e0c\u671b\u51fa\u53d1\u4e86\u2026\u2026\n\u4f7f\u7528\u89c4\u5219\uff1a\n\u6e38\u620f\u5f00\u59cb\u540e\uff0c\u73a9\u5bb6\u5e94\u8eb2\u907f\u654c\u4eba\u53d1\u5c04\u51fa\u7684\u5b50\u5f39\uff0c\u9009\u62e9\u6700\u4f73\u65f6\u673a\uff0c\u5c06\u654c\u673a\u51fb\u6bc1\u3002\u540c\u65f6\u73a9\u5bb6\u8fd8\u8981\u6ce8\u610f\u5404\u79cd\u9053\u5177\u548c\u5347\u7ea7\u70b9\u3002\u5347\u7ea7\u70b9\u53ef\u4ee5\u8ba9\u73a9\u5bb6\u5728\u6bcf\u5173\u5361\u7ed3\u675f\u540e\uff0c\u5bf9\u6218\u8f66\u8fdb\u884c\u706b\u529b\u5347\u7ea7\u3002\u5305\u62ec\u70ae\u5f39\u3001\u6fc0\u5149\u3001\u9632\u62a4\u7f69\u3001\u5bfc\u5f39\u56db\u4e2a\u65b9\u9762\u3002\u8fd9\u6837\u80fd\u591f\u4f7f\u6218\u8f66\u6740\u4f24\u66f4\u591a\u7684\u654c\u673a\u3002\n\u64cd\u4f5c\u65b9\u6cd5\uff1a\n\u6570\u5b57\u952e4\uff1a\u63a7\u5236\u6218\u8f66\u5411\u5de6\u79fb\u52a8\uff0c\u5e76\u5c06\u70ae\u5934\u5bf9\u51c6\u5de6\u4fa7\uff1b\n\u6570\u5b57\u952e5\uff1a\u5728\u4e3b\u83dc\u5355\u754c\u9762\u5b9e\u73b0\u5f00\u59cb\u3001\u7ee7\u7eed\u3001\u9000\u51fa\u6e38\u620f\u7684\u529f\u80fd\u6216\u8fdb\u5165\u5230\u6e38\u620f\u8bbe\u7f6e\u3001\u5e2e\u52a9\u3001\u5173\u4e8e\u5404\u754c\u9762\u5e76\u4e14\u901a\u8fc7\u8be5\u6309\u952e\u8fd4\u56de\u5230\u4e3b\u83dc\u5355\uff1b\n\u6570\u5b57\u952e6\uff1a\u63a7\u5236\u6218\u8f66\u5411\u53f3\u79fb\u52a8\uff0c\u5e76\u5c06\u70ae\u5934\u5bf9\u51c6\u53f3\u4fa7\uff1b\n\u5de6\u8f6f\u952e\uff1a\u6e38\u620f\u6682\u505c\uff0c\u56de\u5230\u5f00\u59cb\u83dc\u5355\u3002\n";
        TextRenderer.drawWrapped(helpText, TextRenderer.bodyFont, 0, this.textScrollY, 176, g);
        g.setClip(0, 0, this.width, this.height);
    }

    /**
     * Record 1 is read on every paint by opening, reading and closing the store. If the store
     * cannot be opened, table is null and both calls throw inside their try blocks; either way
     * highScore keeps its last value, 0 before any read succeeds.
     */
    private void drawHighScoreScreen(Graphics g) {
        if (this.smallDigitImage == null) {
            this.smallDigitImage = Animation.load("/num.png", 0, 0);
        }
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, this.height);
        RecordStore table = GameScreen2.openStore("database");
        if (table == null) {
            System.out.println("Table open Fail");
        }
        try {
            byte[] recordData = table.getRecord(1);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(recordData);
            DataInputStream dataIn = new DataInputStream(byteIn);
            this.highScore = dataIn.readInt();
            dataIn.close();
        }
        catch (Exception e) {
        }
        try {
            table.closeRecordStore();
        }
        catch (Exception e) {
        }
        g.setColor(0, 0, 255);
        g.setFont(TextRenderer.titleFont);
        String title = "\u9ad8\u5206\u699c";
        int titleWidth = g.getFont().stringWidth(title);
        g.drawString(title, (this.width - titleWidth) / 2, 10, 20);
        g.setColor(255, 255, 255);
        // A white rounded box, 60 px wide, sits behind the small digits, which start 30 px left of
        // center.
        g.fillRoundRect(this.width / 2 - 32, this.height / 2 - 2, 60, 13, 3, 3);
        this.drawSmallNumber(this.width / 2 - 30, this.height / 2, this.highScore, g);
        String note = "\u53ef\u4ee5\u4e0a\u4f20\u5206\u6570\uff0c\u770b\u770b\u60a8\u5728\u6240\u4ee5\u73a9\u5bb6\u4e2d\u7684\u6392\u540d\u3002";
        TextRenderer.drawWrapped(note, TextRenderer.smallFont, 0, this.height / 2 + 30, this.width, g);
        g.drawString("\u4e0a\u4f20", 2, this.height - 20, 20);
        g.drawString("\u8fd4\u56de", this.width - 35, this.height - 20, 20);
    }

    /**
     * This paint both renders and polls. Once SmsSender reports sent or failed it switches to
     * state 13 or 14 and resets the sender; otherwise it sleeps 100 ms on the painting thread. The
     * corner labels are hidden while SmsSender.running, matching keyPressed, which ignores both
     * keys then.
     */
    private void drawUploadScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(255, 255, 255);
        String statusText = null;
        if (SmsSender.running) {
            statusText = "\u6d88\u606f\u53d1\u9001\u4e2d\uff0c\u8bf7\u7a0d\u5019...";
        } else {
            statusText = "\u4e0a\u4f20\u5206\u6570\uff0c\u53ea\u9700\u70b9\u51fb\u786e\u8ba4\u53d1\u9001\u77ed\u4fe1\uff0c\u77ed\u4fe1\u8d44\u8d391.5\u5143\u3002";
            g.drawString("\u786e\u5b9a", 2, this.height - 20, 20);
            g.drawString("\u53d6\u6d88", this.width - 35, this.height - 20, 20);
        }
        TextRenderer.drawWrapped(statusText, TextRenderer.smallFont, 0, this.height / 2, this.width, g);
        // The new state is drawn only on the next paint.
        if (SmsSender.isSent()) {
            GameScreen2.setScreenState((byte)13);
            SmsSender.getInstance().reset();
            return;
        }
        if (SmsSender.isFailed()) {
            GameScreen2.setScreenState((byte)14);
            SmsSender.getInstance().reset();
            return;
        }
        try {
            Thread.sleep(100);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawUploadSuccess(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(255, 255, 255);
        String statusText = "\u4e0a\u4f20\u5206\u6570\u6210\u529f\uff0c\u8bf7\u8fd4\u56de\uff01";
        TextRenderer.drawWrapped(statusText, TextRenderer.smallFont, 0, this.height / 2, this.width, g);
        g.drawString("\u8fd4\u56de", this.width - 35, this.height - 20, 20);
    }

    private void drawUploadFail(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(255, 255, 255);
        String statusText = "\u4e0a\u4f20\u5206\u6570\u5931\u8d25\uff01";
        TextRenderer.drawWrapped(statusText, TextRenderer.smallFont, 0, this.height / 2, this.width, g);
        g.drawString("\u91cd\u65b0\u4e0a\u4f20", 2, this.height - 20, 20);
        g.drawString("\u53d6\u6d88", this.width - 35, this.height - 20, 20);
    }

    /**
     * Health 12 is the value a repair purchase sets, and level is capped at 3; the selected item's
     * text is drawn green and the other white.
     */
    private void drawShopScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(255, 255, 255);
        g.setFont(TextRenderer.smallFont);
        String title = "\u9053\u5177\u8d2d\u4e70\u5546\u5e97";
        int titleWidth = g.getFont().stringWidth(title);
        g.drawString(title, (this.width - titleWidth) / 2, 10, 20);
        String repairText = null;
        // Each item's text is chosen by whether it is already at its cap.
        repairText = TankSprite2.health == 12 ? "[\u6218\u8f66\u7ef4\u4fee]:\u76ee\u524d\u6218\u8f66\u5904\u4e8e\u6700\u4f73\u72b6\u6001,\u4e0d\u9700\u8981\u7ef4\u4fee\u3002" : "[\u6218\u8f66\u7ef4\u4fee]\uff1a\u8fdb\u884c\u7d27\u6025\u4fee\u7406\uff0c\u4f7f\u6218\u8f66\u6062\u590d\u5230\u6700\u4f73\u72b6\u6001\u3002\n";
        String bombText = null;
        bombText = TankSprite2.level == 3 ? "[\u8d2d\u4e70\u70b8\u5f39]\uff1a\u6700\u5927\u643a\u5e26\u6570\u91cf3\u679a,\u4e0d\u80fd\u643a\u5e26\u66f4\u591a\u70b8\u5f39\u3002\n" : "[\u8d2d\u4e70\u70b8\u5f39]\uff1a\u589e\u52a0\u4e00\u9897\u70b8\u5f39\u53ef\u4ee5\u8fdb\u884c\u5927\u8303\u56f4\u653b\u51fb\uff0c\u6700\u5927\u643a\u5e26\u6570\u91cf3\u679a\u3002\n";
        switch (this.shopSelection) {
            case 1: {
                g.setColor(0, 255, 0);
                TextRenderer.drawWrapped(repairText, TextRenderer.smallFont, 0, 30, this.width, g);
                g.setColor(255, 255, 255);
                TextRenderer.drawWrapped(bombText, TextRenderer.smallFont, 0, 90, this.width, g);
                break;
            }
            case 2: {
                TextRenderer.drawWrapped(repairText, TextRenderer.smallFont, 0, 30, this.width, g);
                g.setColor(0, 255, 0);
                TextRenderer.drawWrapped(bombText, TextRenderer.smallFont, 0, 90, this.width, g);
            }
        }
        g.setColor(255, 255, 255);
        // The left-corner label appears only when the purchase is allowed, using the same checks
        // keyPressed applies to key -6 in state 15.
        switch (this.shopSelection) {
            case 1: {
                if (TankSprite2.health >= 12) break;
                g.drawString("\u8d2d\u4e70", 2, this.height - 20, 20);
                break;
            }
            case 2: {
                if (TankSprite2.level >= 3) break;
                g.drawString("\u8d2d\u4e70", 2, this.height - 20, 20);
            }
        }
        g.drawString("\u8fd4\u56de", this.width - 35, this.height - 20, 20);
    }

    /**
     * Unlike the upload screen, the outcome of this send is polled by run's case 16, so this
     * method only renders.
     */
    private void drawShopSendingScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(255, 255, 255);
        String statusText = null;
        if (SmsSender.running) {
            statusText = "\u6d88\u606f\u53d1\u9001\u4e2d\uff0c\u8bf7\u7a0d\u5019...";
        } else {
            statusText = this.shopItemTitle + "\u53ea\u9700\u70b9\u51fb\u786e\u8ba4\u53d1\u9001\u77ed\u4fe1\uff0c\u77ed\u4fe1\u8d44\u8d391.5\u5143\u3002";
            g.drawString("\u786e\u5b9a", 2, this.height - 20, 20);
            g.drawString("\u53d6\u6d88", this.width - 35, this.height - 20, 20);
        }
        TextRenderer.drawWrapped(statusText, TextRenderer.smallFont, 0, this.height / 2, this.width, g);
    }

    /**
     * shopSelection still holds the item just bought, so the message matches the purchase applied
     * in run.
     */
    private void drawShopResult(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(255, 255, 255);
        String statusText = null;
        switch (this.shopSelection) {
            case 1: {
                statusText = "\u6218\u8f66\u7ef4\u4fee\u6210\u529f\uff0c\u8bf7\u8fd4\u56de\uff01";
                break;
            }
            case 2: {
                statusText = "\u70b8\u5f39\u8d2d\u4e70\u6210\u529f\uff0c\u8bf7\u8fd4\u56de";
            }
        }
        TextRenderer.drawWrapped(statusText, TextRenderer.smallFont, 0, this.height / 2, this.width, g);
        g.drawString("\u8fd4\u56de", this.width - 35, this.height - 20, 20);
    }

    private void drawShopFailure(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(255, 255, 255);
        String statusText = this.shopItemTitle + "\u5931\u8d25\uff01";
        TextRenderer.drawWrapped(statusText, TextRenderer.smallFont, 0, this.height / 2, this.width, g);
        g.drawString("\u91cd\u65b0\u8d2d\u4e70", 2, this.height - 20, 20);
        g.drawString("\u53d6\u6d88", this.width - 35, this.height - 20, 20);
    }

    /**
     * Shows MidiPlayer.musicEnabled, which key -7 toggles on this screen.
     */
    private void drawSoundScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(0, 0, 255);
        g.setFont(TextRenderer.titleFont);
        g.drawString("\u97f3\u4e50\uff1a", 60, this.height / 2 - 20, 20);
        g.drawString("\u786e\u5b9a", 0, this.height - 20, 20);
        g.drawString("\u8bbe\u7f6e", this.width - 35, this.height - 20, 20);
        if (MidiPlayer.musicEnabled) {
            g.drawString("\u5f00", 110, this.height / 2 - 20, 20);
        } else {
            g.drawString("\u5173", 110, this.height / 2 - 20, 20);
        }
    }

    /**
     * gameWorld is null until createGameWorld runs, so states 5 to 9 depend on a world having been
     * created first.
     */
    private void drawGameWorld(Graphics g) {
        this.gameWorld.draw(g);
    }

    // Digits are clipped out of a horizontal strip of 16x16 glyphs
    private void drawLargeNumber(int x, int y, int value, Graphics g) {
        // Example with value 42 at x 77: '4' - 48 gives 4, the window covers x 77 to 93 and the
        // strip is drawn at 77 - 64 = 13 so glyph 4 lands in it; '2' uses the window 93 to 109
        // with the strip at 93 - 32 = 61.
        int posX = x;
        int posY = y;
        StringBuffer strBuf = new StringBuffer(value + "");
        int len = strBuf.length();
        for (int i = 0; i < len; ++i) {
            int digit = strBuf.charAt(i) - 48;
            g.setClip(posX + i * 16, posY, 16, 16);
            g.drawImage(this.largeDigitImage, posX + i * 16 - digit * 16, posY, 20);
        }
        g.setClip(0, 0, this.width, this.height);
    }

    // Digits are clipped out of a vertical strip of 8x9 glyphs
    private void drawSmallNumber(int x, int y, int value, Graphics g) {
        int posX = x;
        int posY = y;
        StringBuffer strBuf = new StringBuffer(value + "");
        int len = strBuf.length();
        for (int i = 0; i < len; ++i) {
            // Example: digit 7 draws the strip at posY - 63, so its eighth 9-px glyph lands in the
            // 8x9 window.
            int digit = strBuf.charAt(i) - 48;
            g.setClip(posX + i * 8, posY, 8, 9);
            g.drawImage(this.smallDigitImage, posX + i * 8, posY - digit * 9, 20);
        }
        // The clip has to be restored because later drawing on the same Graphics shares it.
        g.setClip(0, 0, this.width, this.height);
    }

    /**
     * The cursor goes first, then every normal entry in range, then the highlighted image over the
     * selected row; both columns are centered on the width of their element 0.
     */
    private void drawMenu(Graphics g) {
        g.drawImage(this.cursorImage, this.cursorX, this.cursorY + this.selectedIndex * 15, 20);
        int i = this.firstIndex;
        while (i <= this.lastIndex) {
            g.drawImage(this.menuImages[i], (this.width - this.menuImages[0].getWidth()) / 2, this.cursorY + i * 15, 20);
            ++i;
        }
        g.drawImage(this.menuHighlightImages[this.selectedIndex], (this.width - this.menuHighlightImages[0].getWidth()) / 2, this.cursorY + this.selectedIndex * 15, 20);
    }

    /**
     * getGameAction maps keys to Canvas game actions: 1 UP, 6 DOWN, 2 LEFT, 5 RIGHT, 8 FIRE. Raw
     * codes -6 and -7 are compared directly; each screen draws the left-corner label for -6 and
     * the right-corner label for -7.
     */
    public final void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);
        switch (screenState) {
            case 0: {
                switch (action) {
                    case 8: {
                        switch (this.selectedIndex) {
                            case 0: {
                                this.releaseImages();
                                // The non-short-circuit | is true when the thread has never
                                // started or the last run has ended; only a paused run reaches the
                                // resume branch below.
                                if (this.threadNotStarted | this.resumeAllowed) {
                                    this.resetStats();
                                    if (!this.introStarted) {
                                        this.createGameWorld();
                                        this.introStarted = true;
                                    }
                                    this.textScrollY = 50;
                                    break;
                                }
                                // The timer is cancelled before resuming, so its ticks stop
                                // repainting and restarting track 0 during play; a failure to
                                // cancel is ignored.
                                try {
                                    this.splashTimer.cancel();
                                    this.splashTask.cancel();
                                }
                                catch (Exception e) {
                                }
                                this.resumeGame();
                                GameScreen2.screenState = 6;
                                break;
                            }
                            // Starting a new run resets stats, builds the world once, and sets
                            // introStarted, which makes the next title paints run the loading bar
                            // into the upgrade screen.
                            case 1: {
                                this.resetStats();
                                if (!this.introStarted) {
                                    this.introStarted = true;
                                    this.createGameWorld();
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                GameScreen2.screenState = 2;
                                break;
                            }
                            case 3: {
                                GameScreen2.screenState = 1;
                                break;
                            }
                            case 4: {
                                this.textScrollY = 46;
                                GameScreen2.screenState = 3;
                                break;
                            }
                            case 5: {
                                this.textScrollY = 46;
                                GameScreen2.screenState = 4;
                                break;
                            }
                            // Errors from destroyApp are ignored, so notifyDestroyed still runs.
                            case 6: {
                                try {
                                    this.gameMidlet.destroyApp(false);
                                }
                                catch (Exception e) {
                                }
                                this.gameMidlet.notifyDestroyed();
                            }
                        }
                        break;
                    }
                    // Example: with firstIndex 1 and selectedIndex 1, UP gives 0, which is below
                    // firstIndex, so the cursor wraps to entry 6; DOWN past lastIndex wraps back
                    // to firstIndex.
                    case 1: {
                        --this.selectedIndex;
                        if (this.selectedIndex >= this.firstIndex) break;
                        this.selectedIndex = this.lastIndex;
                        break;
                    }
                    case 6: {
                        ++this.selectedIndex;
                        if (this.selectedIndex <= this.lastIndex) break;
                        this.selectedIndex = this.firstIndex;
                    }
                }
                break;
            }
            case 1: {
                switch (keyCode) {
                    // Turning music off stops and deallocates players[0], ignoring errors; turning
                    // it on only sets the flag.
                    case -7: {
                        if (MidiPlayer.musicEnabled) {
                            MidiPlayer.musicEnabled = false;
                            try {
                                GameMID.midiPlayer.players[0].stop();
                                GameMID.midiPlayer.players[0].deallocate();
                            }
                            catch (Exception e) {
                            }
                            break;
                        }
                        MidiPlayer.musicEnabled = true;
                        break;
                    }
                    case -6: {
                        GameScreen2.screenState = 0;
                    }
                }
                break;
            }
            case 2: {
                switch (keyCode) {
                    case -7: {
                        GameScreen2.screenState = 0;
                        break;
                    }
                    case -6: {
                        GameScreen2.screenState = 12;
                    }
                }
                break;
            }
            case 3: {
                switch (action) {
                    case 1: {
                        // UP moves the text down 20 px until textScrollY reaches 46, the top of
                        // the clip; DOWN moves it up until it falls to height minus
                        // TextRenderer.textHeight; FIRE returns to the menu.
                        if (this.textScrollY >= 46) break;
                        this.textScrollY += 20;
                        break;
                    }
                    case 6: {
                        if (this.textScrollY <= this.height - TextRenderer.textHeight) break;
                        this.textScrollY -= 20;
                        break;
                    }
                    case 8: {
                        GameScreen2.screenState = 0;
                    }
                }
                break;
            }
            case 4: {
                switch (action) {
                    case 1: {
                        if (this.textScrollY >= 46) break;
                        this.textScrollY += 20;
                        break;
                    }
                    case 6: {
                        if (this.textScrollY <= this.height - TextRenderer.textHeight) break;
                        this.textScrollY -= 20;
                        break;
                    }
                    case 8: {
                        GameScreen2.screenState = 0;
                    }
                }
                break;
            }
            case 6: {
                switch (keyCode) {
                    // Pausing restarts the splash, stops sounds and reloads the menu images. It
                    // also exposes and selects entry 0 and clears resumeAllowed so that entry
                    // resumes, and it clears the intro flags so entry 1 builds a fresh world.
                    case -7: {
                        this.startSplashTimer();
                        this.pauseGame();
                        GameScreen2.stopAllSounds();
                        this.selectedIndex = 0;
                        this.firstIndex = 0;
                        this.loadImages();
                        GameScreen2.screenState = 0;
                        this.resumeAllowed = false;
                        this.introStarted = false;
                        this.introProgress = 0;
                        break;
                    }
                    // Opening the shop pauses the world and stops sounds; key -7 in state 15
                    // clears the pause again.
                    case -6: {
                        GameScreen2.screenState = 15;
                        this.pauseGame();
                        GameScreen2.stopAllSounds();
                    }
                }
                // This switch runs for the same press as the keyCode switch above, so a key that
                // also maps to a game action gets both effects.
                switch (action) {
                    case 8: {
                        // Bomb: hits every enemy and every enemy projectile
                        if (TankSprite2.level > 0) {
                            Sprite sprite;
                            // TankSprite2.level acts as the count spent here; each use decrements
                            // it, and a shop purchase adds one up to 3. Every entry of enemyList
                            // is cast to TankSprite.
                            sprite = this.gameWorld.enemyList.head;
                            while (sprite != null) {
                                TankSprite tank = (TankSprite)sprite;
                                // Types 16 to 18 take a fixed 50 damage; every other enemy takes
                                // its full hitPoints.
                                if (tank.type >= 16 & tank.type <= 18) {
                                    tank.damage(50);
                                } else {
                                    tank.damage(tank.hitPoints);
                                }
                                sprite = sprite.next;
                            }
                            sprite = this.gameWorld.bulletList.head;
                            while (sprite != null) {
                                // Entries of type 111 are skipped; every other bullet is cast to
                                // Projectile and damaged by its own power.
                                if (sprite.type != 111) {
                                    Projectile projectile = (Projectile)sprite;
                                    projectile.damage(projectile.power);
                                }
                                sprite = sprite.next;
                            }
                            TankSprite2.level--;
                        }
                        break;
                    }
                    // Direction is set on press and reset to 0 by keyReleased in state 6, so the
                    // tank moves only while the key is held.
                    case 2: {
                        TankSprite2.setDirection(-1);
                        break;
                    }
                    case 5: {
                        TankSprite2.setDirection(1);
                    }
                }
                break;
            }
            case 10: {
                // DOWN and UP cycle the row through 0 to 3; for example UP on row 0 gives -1,
                // which wraps to 3.
                switch (action) {
                    case 6: {
                        ++this.upgradeIndex;
                        if (this.upgradeIndex <= 3) break;
                        this.upgradeIndex = 0;
                        break;
                    }
                    case 1: {
                        --this.upgradeIndex;
                        if (this.upgradeIndex >= 0) break;
                        this.upgradeIndex = 3;
                        break;
                    }
                    // The arrow is placed on the current row even when the change is refused, and
                    // keyReleased parks it again at -36.
                    case 2: {
                        this.choiceLeftY = 48 + this.upgradeIndex * 36;
                        if (!this.canDowngrade()) break;
                        this.downgradeLevel();
                        break;
                    }
                    case 5: {
                        this.choiceRightY = 48 + this.upgradeIndex * 36;
                        if (!this.canUpgrade()) break;
                        this.upgradeLevel();
                        break;
                    }
                    // Confirm frees the upgrade images, cancels the splash timer, runs the
                    // collector and enters state 5, which run holds for 200 ms. The first time it
                    // starts the game thread; later it only clears the pause, because the thread
                    // is already looping.
                    case 8: {
                        this.interfaceImage = null;
                        this.largeDigitImage = null;
                        this.choiceMainImage = null;
                        this.choiceLeftImage = null;
                        this.choiceRightImage = null;
                        try {
                            this.splashTimer.cancel();
                            this.splashTask.cancel();
                        }
                        catch (Exception e) {
                        }
                        System.gc();
                        GameScreen2.setScreenState((byte)5);
                        if (this.threadNotStarted) {
                            this.gameThread = new Thread(this);
                            this.gameThread.start();
                            this.threadNotStarted = false;
                            break;
                        }
                        this.resumeGame();
                    }
                }
                break;
            }
            // Both keys are ignored while SmsSender.running, so a send in progress can be neither
            // left nor repeated. Key -6 sends a message whose text has highScore appended and runs
            // the sender on its own thread; drawUploadScreen picks up the outcome.
            case 12: {
                switch (keyCode) {
                    case -7: {
                        if (SmsSender.running) break;
                        GameScreen2.screenState = 2;
                        break;
                    }
                    case -6: {
                        if (SmsSender.running) break;
                        SmsSender sender = SmsSender.getInstance();
                        sender.send("00000000", "SERVICE_CODE" + highScore);
                        Thread t = new Thread(sender);
                        t.start();
                    }
                }
                break;
            }
            case 13: {
                if (keyCode != -7) break;
                GameScreen2.screenState = 0;
                break;
            }
            case 14: {
                switch (keyCode) {
                    case -7: {
                        GameScreen2.screenState = 0;
                        break;
                    }
                    case -6: {
                        GameScreen2.screenState = 12;
                    }
                }
                break;
            }
            // Codes 50 and 56 (the MIDP number keys 2 and 8) or -1 and -2 move the selection
            // between 1 and 2, clamped rather than wrapped, and replace shopItemTitle. Key -6 goes
            // to the sending screen only when the item is below its cap.
            case 15: {
                switch (keyCode) {
                    case -1: 
                    case 50: {
                        if (this.shopSelection <= 1) break;
                        --this.shopSelection;
                        this.shopItemTitle = "\u6218\u8f66\u7ef4\u4fee";
                        break;
                    }
                    case -2: 
                    case 56: {
                        if (this.shopSelection >= 2) break;
                        ++this.shopSelection;
                        this.shopItemTitle = "\u8d2d\u4e70\u70b8\u5f39";
                        break;
                    }
                    case -6: {
                        switch (this.shopSelection) {
                            case 1: {
                                if (TankSprite2.health >= 12) break;
                                GameScreen2.screenState = 16;
                                break;
                            }
                            case 2: {
                                if (TankSprite2.level >= 3) break;
                                GameScreen2.screenState = 16;
                            }
                        }
                        break;
                    }
                    case -7: {
                        this.resumeGame();
                        GameScreen2.screenState = 6;
                    }
                }
                break;
            }
            // Same guard as the upload screen; the outcome of this send is polled in run's case
            // 16.
            case 16: {
                switch (keyCode) {
                    case -7: {
                        if (SmsSender.running) break;
                        GameScreen2.screenState = 15;
                        break;
                    }
                    case -6: {
                        if (SmsSender.running) break;
                        SmsSender sender = SmsSender.getInstance();
                        sender.send("00000000", "SERVICE_CODE");
                        Thread t = new Thread(sender);
                        t.start();
                    }
                }
                break;
            }
            // After a successful purchase only -7 is handled, and it returns straight to play.
            case 17: {
                if (keyCode != -7) break;
                this.resumeGame();
                GameScreen2.screenState = 6;
                break;
            }
            // After a failed purchase, -7 returns to play and -6 goes back to the shop to try
            // again.
            case 18: {
                switch (keyCode) {
                    case -7: {
                        this.resumeGame();
                        GameScreen2.screenState = 6;
                        break;
                    }
                    case -6: {
                        GameScreen2.screenState = 15;
                    }
                }
            }
        }
        // In play the game thread repaints every frame, so only the other states need a repaint
        // after a key.
        if (screenState != 6) {
            this.repaint();
        }
    }

    /**
     * Any key release during play stops the tank; on the upgrade screen, releasing left or right
     * parks that arrow above the screen again.
     */
    public final void keyReleased(int keyCode) {
        int action = this.getGameAction(keyCode);
        if (screenState == 6) {
            TankSprite2.setDirection(0);
        }
        if (screenState == 10) {
            switch (action) {
                case 2: {
                    this.choiceLeftY = -36;
                    break;
                }
                case 5: {
                    this.choiceRightY = -36;
                }
            }
        }
    }

    /**
     * Maps row 0 to 3 to its level through currentLevel; any other value returns whatever
     * currentLevel last held.
     */
    private byte getUpgradeLevel(byte n) {
        switch (n) {
            case 0: {
                this.currentLevel = cannonLevel;
                break;
            }
            case 1: {
                this.currentLevel = laserLevel;
                break;
            }
            case 2: {
                this.currentLevel = shieldLevel;
                break;
            }
            case 3: {
                this.currentLevel = missileLevel;
            }
        }
        return this.currentLevel;
    }

    /**
     * The next step's cost depends on the current level. For example, a laser at level 1 needs 3
     * points, so 6 points leave 3 after upgrading. Level 4 has no case and returns false, which
     * caps every upgrade at 4.
     */
    private boolean canUpgrade() {
        switch (this.getUpgradeLevel(this.upgradeIndex)) {
            case 0: {
                if (upgradePoints >= 1) {
                    return true;
                }
                break;
            }
            case 1: {
                if (upgradePoints >= 3) {
                    return true;
                }
                break;
            }
            case 2: {
                if (upgradePoints >= 5) {
                    return true;
                }
                break;
            }
            case 3: {
                if (upgradePoints >= 6) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * canUpgrade has already approved the cost; spendUpgradePoints is given the level before the
     * increment, which is how its cost table is indexed.
     */
    private void upgradeLevel() {
        switch (this.upgradeIndex) {
            case 0: {
                GameScreen2.spendUpgradePoints(cannonLevel);
                ++cannonLevel;
                break;
            }
            case 1: {
                GameScreen2.spendUpgradePoints(laserLevel);
                ++laserLevel;
                break;
            }
            case 2: {
                GameScreen2.spendUpgradePoints(shieldLevel);
                ++shieldLevel;
                break;
            }
            case 3: {
                GameScreen2.spendUpgradePoints(missileLevel);
                ++missileLevel;
            }
        }
    }

    /**
     * n is the level before the upgrade: 0 costs 1, 1 costs 3, 2 costs 5 and 3 costs 6, so taking
     * one upgrade from 0 to 4 costs 15 in all.
     */
    private static void spendUpgradePoints(byte n) {
        switch (n) {
            case 0: {
                GameScreen2.upgradePoints = (byte)(upgradePoints - 1);
                break;
            }
            case 1: {
                GameScreen2.upgradePoints = (byte)(upgradePoints - 3);
                break;
            }
            case 2: {
                GameScreen2.upgradePoints = (byte)(upgradePoints - 5);
                break;
            }
            case 3: {
                GameScreen2.upgradePoints = (byte)(upgradePoints - 6);
            }
        }
    }

    /**
     * Only a level above 0 can go down, so refunds never push a level negative.
     */
    private boolean canDowngrade() {
        if (this.getUpgradeLevel(this.upgradeIndex) > 0) {
            return true;
        }
        return false;
    }

    private void downgradeLevel() {
        switch (this.upgradeIndex) {
            case 0: {
                GameScreen2.refundUpgradePoints(cannonLevel);
                --cannonLevel;
                break;
            }
            case 1: {
                GameScreen2.refundUpgradePoints(laserLevel);
                --laserLevel;
                break;
            }
            case 2: {
                GameScreen2.refundUpgradePoints(shieldLevel);
                --shieldLevel;
                break;
            }
            case 3: {
                GameScreen2.refundUpgradePoints(missileLevel);
                --missileLevel;
            }
        }
    }

    /**
     * Given the level before the decrement, so the cases sit one above spendUpgradePoints: going
     * from 2 to 1 refunds 3, exactly what 1 to 2 cost, so an upgrade followed by a downgrade
     * leaves the points unchanged.
     */
    private static void refundUpgradePoints(byte n) {
        switch (n) {
            case 1: {
                GameScreen2.upgradePoints = (byte)(upgradePoints + 1);
                break;
            }
            case 2: {
                GameScreen2.upgradePoints = (byte)(upgradePoints + 3);
                break;
            }
            case 3: {
                GameScreen2.upgradePoints = (byte)(upgradePoints + 5);
                break;
            }
            case 4: {
                GameScreen2.upgradePoints = (byte)(upgradePoints + 6);
            }
        }
    }

    /**
     * The loop never exits. Each pass polls a pending shop send, then, unless paused, advances the
     * held states and the world, and finally pads the pass to 33 ms.
     */
    public final void run() {
        while (true) {
            long stateTime;
            switch (screenState) {
                // State 16 is polled even while paused, since the shop pauses play. On success the
                // screen moves to 17 and the purchase is applied: health to 12 with refreshHealth,
                // or one more TankSprite2.level. On failure it moves to 18; otherwise the pass
                // sleeps 100 ms.
                case 16: {
                    if (SmsSender.isSent()) {
                        GameScreen2.setScreenState((byte)17);
                        switch (this.shopSelection) {
                            case 1: {
                                TankSprite2.health = 12;
                                this.gameWorld.refreshHealth(12);
                                break;
                            }
                            case 2: {
                                ++TankSprite2.level;
                            }
                        }
                        SmsSender.getInstance().reset();
                    } else if (SmsSender.isFailed()) {
                        GameScreen2.setScreenState((byte)18);
                        SmsSender.getInstance().reset();
                        System.out.println("\u77ed\u4fe1\u606f\u53d1\u9001\u5931\u8d25");
                    } else {
                        try {
                            Thread.sleep(100);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    this.repaint();
                    break;
                }
            }
            this.frameStartTime = System.currentTimeMillis();
            this.frameDelta = System.currentTimeMillis() - this.lastFrameTime;
            if ((this.paused ? 0 : 1) != 0) {
                // State 5 is held for 200 ms from its setScreenState stamp, then play starts in
                // state 6.
                if (screenState == 5) {
                    GameScreen2.stopAllSounds();
                    stateTime = System.currentTimeMillis() - stateStartTime;
                    if (stateTime > 200) {
                        GameScreen2.setScreenState((byte)6);
                    }
                }
                // Play updates the world with frameDelta, the time since the previous pass ended,
                // sleep included.
                if (screenState == 6) {
                    this.gameWorld.update(this.frameDelta);
                    if (MidiPlayer.musicEnabled) {
                        GameScreen2.playSoundEffect();
                    }
                }
                // In state 7 (drawn by drawGameOver) the world keeps updating for 2 s. Then the
                // best score is saved, the menu state is rebuilt and the high-score screen shown;
                // resumeAllowed true makes entry 0 start a fresh run.
                if (screenState == 7) {
                    if (MidiPlayer.musicEnabled) {
                        GameScreen2.playSoundEffect();
                    }
                    this.gameWorld.update(this.frameDelta);
                    stateTime = System.currentTimeMillis() - stateStartTime;
                    if (stateTime > 2000) {
                        this.saveProgress();
                        this.pauseGame();
                        this.startSplashTimer();
                        this.selectedIndex = 1;
                        this.firstIndex = 1;
                        this.loadImages();
                        GameScreen2.setScreenState((byte)2);
                        this.resumeAllowed = true;
                        this.introStarted = false;
                        this.introProgress = 0;
                    }
                }
                // In state 8 (drawn by drawLevelPassed), after a 2 s hold the upgrade screen
                // opens, the splash timer restarts, GameScreen.stage advances and
                // GameScreen.newStage is set.
                if (screenState == 8) {
                    GameScreen2.stopAllSounds();
                    stateTime = System.currentTimeMillis() - stateStartTime;
                    if (stateTime > 2000) {
                        this.pauseGame();
                        this.startSplashTimer();
                        GameScreen2.setScreenState((byte)10);
                        GameScreen.stage++;
                        GameScreen.newStage = true;
                    }
                }
                // State 9 ends like state 7 but after 8 s, the time drawWinScreen's text has to
                // scroll.
                if (screenState == 9) {
                    if (MidiPlayer.musicEnabled) {
                        GameScreen2.playSoundEffect();
                    }
                    this.gameWorld.update(this.frameDelta);
                    stateTime = System.currentTimeMillis() - stateStartTime;
                    if (stateTime > 8000) {
                        this.saveProgress();
                        this.pauseGame();
                        this.startSplashTimer();
                        this.selectedIndex = 1;
                        this.firstIndex = 1;
                        this.loadImages();
                        GameScreen2.setScreenState((byte)2);
                        this.resumeAllowed = true;
                        this.introStarted = false;
                        this.introProgress = 0;
                    }
                }
                // The loop repaints only while unpaused; paused screens rely on the splash timer's
                // ticks or on keyPressed.
                this.repaint();
            }
            // Frames counted within the current second
            if (System.currentTimeMillis() - this.lastFpsCheck > 1000L) {
                this.lastFpsCheck = System.currentTimeMillis();
                this.fps = 0;
            } else {
                this.fps = this.fps + 1;
            }
            this.lastFrameTime = System.currentTimeMillis();
            long elapsed = System.currentTimeMillis() - this.frameStartTime;
            // The frame cap is 33 ms, about 30 passes a second: a pass that took 10 ms sleeps 23
            // ms, and a longer pass does not sleep at all.
            if (elapsed < 33L) {
                try {
                    Thread.sleep(33L - elapsed);
                }
                catch (InterruptedException interruptedException) {}
            }
        }
    }

    /**
     * Called every frame while music is enabled. The three midiPlayer flags are checked in order
     * for the boss, game-over and win calls; otherwise the stage's own track 1 to 5 plays, and
     * other stage values play nothing.
     */
    private static void playSoundEffect() {
        if (GameMID.midiPlayer.playing) {
            GameMID.midiPlayer.playBoss();
        } else if (GameMID.midiPlayer.paused) {
            GameMID.midiPlayer.playGameOver();
        } else if (GameMID.midiPlayer.muted) {
            GameMID.midiPlayer.playWin();
        } else {
            switch (GameScreen.stage) {
                case 1: {
                    GameMID.midiPlayer.playTrack(1);
                    break;
                }
                case 2: {
                    GameMID.midiPlayer.playTrack(2);
                    break;
                }
                case 3: {
                    GameMID.midiPlayer.playTrack(3);
                    break;
                }
                case 4: {
                    GameMID.midiPlayer.playTrack(4);
                    break;
                }
                case 5: {
                    GameMID.midiPlayer.playTrack(5);
                }
            }
        }
    }

    /**
     * Closes the current stage's player and those tied to the flags (8 with playing, 6 with
     * paused, 7 with muted), clearing each flag. One try covers everything, so the first exception
     * skips the remaining closes; players[0] is never touched here.
     */
    public static void stopAllSounds() {
        try {
            switch (GameScreen.stage) {
                case 1: {
                    GameMID.midiPlayer.players[1].close();
                    break;
                }
                case 2: {
                    GameMID.midiPlayer.players[2].close();
                    break;
                }
                case 3: {
                    GameMID.midiPlayer.players[3].close();
                    break;
                }
                case 4: {
                    GameMID.midiPlayer.players[4].close();
                    break;
                }
                case 5: {
                    GameMID.midiPlayer.players[5].close();
                }
            }
            if (GameMID.midiPlayer.playing) {
                GameMID.midiPlayer.players[8].close();
                GameMID.midiPlayer.playing = false;
            }
            if (GameMID.midiPlayer.paused) {
                GameMID.midiPlayer.players[6].close();
                GameMID.midiPlayer.paused = false;
            }
            if (GameMID.midiPlayer.muted) {
                GameMID.midiPlayer.players[7].close();
                GameMID.midiPlayer.muted = false;
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * The score comes from TankSprite2.state. An empty store gets a new record; otherwise record 1
     * is overwritten only when it holds a smaller value. The finally block closes the store even
     * after the early return.
     */
    private void saveProgress() {
        int score = TankSprite2.state;
        this.recordStore = GameScreen2.openStore("database");
        if (this.recordStore == null) {
            System.out.println("Table open Fail");
            return;
        }
        try {
            if (this.recordStore.getNumRecords() == 0) {
                this.addRecord(score);
                return;
            }
            // isRecordOutdated compares against TankSprite2.state directly, the same value held in
            // score.
            if (!this.isRecordOutdated()) return;
            this.updateRecord(score);
        }
        catch (Exception e) {
        }
        finally {
            try {
                this.recordStore.closeRecordStore();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * DataOutputStream writes the int as four big-endian bytes, which DataInputStream.readInt
     * reads back; saveProgress ignores the returned flag.
     */
    private boolean updateRecord(int score) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        boolean saved;
        try {
            dataOut.writeInt(score);
            byte[] data = byteOut.toByteArray();
            this.recordStore.setRecord(1, data, 0, data.length);
            byteOut.close();
            saved = true;
        }
        catch (Exception e) {
            saved = false;
        }
        return saved;
    }

    /**
     * Any read failure yields false, so a record that cannot be read is never overwritten.
     */
    private boolean isRecordOutdated() {
        boolean isOutdated = false;
        try {
            DataInputStream dataIn;
            byte[] recordData = this.recordStore.getRecord(1);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(recordData);
            DataInputStream dataIn2 = dataIn = new DataInputStream(byteIn);
            int storedScore = dataIn.readInt();
            if (storedScore < TankSprite2.state) {
                isOutdated = true;
            }
            dataIn2.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            isOutdated = false;
        }
        return isOutdated;
    }

    /**
     * In a store that has never held records, the first id assigned is 1, the id every reader here
     * uses.
     */
    private boolean addRecord(int score) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        boolean saved;
        try {
            dataOut.writeInt(score);
            byte[] data = byteOut.toByteArray();
            this.recordStore.addRecord(data, 0, data.length);
            byteOut.close();
            saved = true;
        }
        catch (Exception e) {
            saved = false;
        }
        return saved;
    }

    /**
     * Record store names are limited to 32 characters, so a longer name returns null without
     * trying. Passing true creates the store on first use, and any failure also returns null.
     */
    private static RecordStore openStore(String recordStoreName) {
        RecordStore tmpRS = null;
        if (recordStoreName.length() > 32) {
            return null;
        }
        try {
            tmpRS = RecordStore.openRecordStore(recordStoreName, true);
            return tmpRS;
        }
        catch (Exception e) {
            return null;
        }
    }
}
