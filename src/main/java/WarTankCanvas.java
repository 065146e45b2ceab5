/*
 * Runs the game's front end on one full-screen canvas: the static screenState byte selects what
 * paint draws and how keyPressed reacts, and each screen (menu, help, about, high score, upgrade,
 * play, shop, SMS purchase, score upload, results) is one branch of those switches. A
 * java.util.Timer animates and repaints the menu and upgrade screens, and a game thread started on
 * the first entry into play runs run(), which steps the GameScreen stage manager about every 33
 * ms. That loop also fires the timed transitions, measured from stateChangeTime as set by
 * setScreenState. SmsSender is polled from paint and from run to turn a send result into the next
 * screen. Upgrade levels and points are static bytes spent and refunded on the upgrade screen, and
 * the best score is kept as one int in record 1 of the "database" record store.
 */
import com.nokia.mid.ui.FullCanvas;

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
 * Implements Runnable so the canvas itself is the body of the game thread started from the upgrade
 * screen.
 */
public final class WarTankCanvas extends FullCanvas implements Runnable {
    /**
     * Held only between opening and closing inside saveProgress, so the record helpers that use it
     * must run inside that window.
     */
    private RecordStore recordStore;
    private GameMID midlet;
    public int screenWidth;
    public int screenHeight;
    /**
     * True until the first FIRE on the upgrade screen starts the game thread; later entries into
     * play only resume the existing thread.
     */
    public boolean freshStart = true;
    /**
     * Set after a game over or a win, so that choosing the top menu entry rebuilds the game
     * instead of resuming it.
     */
    public boolean restartPending;
    private Image coverImage;
    private Image lineImage;
    /**
     * Top edge of the ground strip on the menu; the timer slides it down from 75 to 195 in steps
     * of 8.
     */
    private int lineY;
    /**
     * Index 0 is the resume entry, drawn only while menuFirst is 0, which is the case after
     * leaving play with the right soft key.
     */
    public String[] menuItems;
    private Image titleImage;
    private byte menuX;
    private byte menuY;
    /**
     * Index into menuItems; kept between menuFirst and menuLast by the UP/DOWN wrap in keyPressed.
     */
    private byte menuSelected;
    private byte menuFirst;
    private byte menuLast;
    private Image smallNumberImage;
    private Image arrowImage;
    /**
     * Shared vertical text offset: help and about start it at 46, the upgrade intro starts it at
     * screenHeight, and the win text counts it down by one per paint.
     */
    public int scrollY;
    /**
     * Once true on the menu, paintScreen draws the loading bar and moves to the upgrade screen
     * when introProgress reaches 100.
     */
    private boolean stageCreated;
    /**
     * Loading bar fill in pixels, raised by 2 per menu paint, so 50 repaints pass before the
     * upgrade screen appears.
     */
    private int introProgress;
    private Image interfaceImage;
    private Image numberImage;
    private Frame choiceSprite;
    private Frame choiceLeftSprite;
    private Frame choiceRightSprite;
    /**
     * Points left to spend on upgrades; resetGame sets it to 6, and buying or selling moves it by
     * the level cost table.
     */
    public static byte upgradePoints;
    public static byte cannonLevel;
    public static byte laserLevel;
    public static byte shieldLevel;
    public static byte missileLevel;
    /**
     * The choice sprites sit at these coordinates; y = -36 keeps a 36-pixel-high side sprite fully
     * above the screen until its key is held.
     */
    private int choiceX;
    private int choiceY;
    private int choiceLeftX;
    private int choiceLeftY;
    private int choiceRightX;
    private int choiceRightY;
    /**
     * Row picked on the upgrade screen: 0 cannon, 1 laser, 2 shield, 3 missile, matching the order
     * of the switches in getUpgradeLevel and buyUpgrade.
     */
    private byte upgradeSelected;
    /**
     * Scratch field written by getUpgradeLevel; it keeps its last value when an index outside 0..3
     * is passed in.
     */
    private byte selectedLevel;
    private Image winImage;
    public boolean paused = false;
    /**
     * Static so any class can switch screens; setScreenState should be used wherever a timed
     * transition in run() depends on stateChangeTime.
     */
    public static byte screenState;
    /**
     * Start of the current one-second window over which run() counts frames into fps.
     */
    private long fpsWindowStart = 0L;
    private int fps;
    private long frameStartTime;
    /**
     * Stamp taken by setScreenState; run() compares it against 200, 2000 or 8000 ms to leave the
     * ready, result and win screens.
     */
    private static long stateChangeTime;
    /**
     * End of the previous loop pass; run() subtracts it from the current time to get the delta
     * passed to the stage update.
     */
    private long frameEndTime;
    private long frameDelta;
    private Thread gameThread;
    private Timer timer;
    private TimerTask timerTask;
    private GameScreen stageManager;
    public int highScore;
    private String itemName = "战车修理";
    /**
     * Current shop entry, 1 for repair and 2 for bomb; also selects the success text and the
     * effect applied once the SMS is sent.
     */
    private byte shopItem = 1;

    /**
     * Sets a fixed 176x208 logical screen instead of reading the canvas size, so every hard-coded
     * coordinate below assumes that size.
     */
    public WarTankCanvas(GameMID midlet) {
        this.midlet = midlet;
        this.screenWidth = 176;
        this.screenHeight = 208;
        loadImages();
        initMenu();
        initPositions();
        // The timer must start after loadImages, because its first repaint one second later draws
        // the cover, line and title images.
        startTimer();
    }

    /**
     * Called at start-up and again on each return to the menu, since releaseImages drops these
     * references when play starts.
     */
    private void loadImages() {
    	try {
            this.arrowImage = Image.createImage("/arrow1.png");
            this.coverImage = Image.createImage("/cover.png");
            this.lineImage = Image.createImage("/line.png");
        } catch (Exception e) {
            // A failed load is only printed, so a missing image leaves its field null and the
            // failure shows up later, at drawImage.
            System.out.println("e=" + e.toString().concat("initImage"));
        }
        this.titleImage = FrameAnimation.loadImage("/index.png", 0, 0);
    }

    /**
     * Anchor 20 is TOP|LEFT in MIDP, so callers pass the top-left corner of the frame.
     */
    private static void drawSprite(Graphics g, Frame frame, int x, int y, int anchor) {
        frame.drawWithAnchor(g, x, y, anchor);
    }

    private void initMenu() {
        // Assigned directly rather than through setScreenState, because the menu has no timed
        // transition that needs stateChangeTime.
        screenState = 0;
        this.menuSelected = (byte) 1;
        this.menuFirst = (byte) 1;
        // menuLast of 5 matches the last index of menuItems, so DOWN wraps from the exit entry
        // back to menuFirst.
        this.menuLast = (byte) 5;
        this.menuItems = new String[]{"继续游戏", "开始", "排行榜", "帮助", "关于", "退出游戏"};
    }

    private void initPositions() {
        this.menuX = (byte) 48;
        this.menuY = (byte) 88;
        this.lineY = 75;
    }

    /**
     * Each call creates a new Timer, because a cancelled Timer cannot be rescheduled; callers run
     * it again whenever they go back to the menu or the upgrade screen.
     */
    private void startTimer() {
        this.timer = new Timer();
        this.timerTask = new TimerTask() {
            public final void run() {
                // Stops once lineY passes 193; from 75 in steps of 8 it halts at 195 after 15
                // ticks, while repaints keep coming every 100 ms.
                if (lineY < 193) {
                    lineY += 8;
                }
                WarTankCanvas.this.repaint();
            }
        };
        // First run after 1000 ms, then every 100 ms, which paces the loading bar and the upgrade
        // text scroll on these screens.
        this.timer.schedule(this.timerTask, 1000, 100);
    }

    /**
     * Restores the starting upgrade budget of 6 points with every weapon at level 0, and parks the
     * side choice sprites off screen at y = -36.
     */
    private void resetGame() {
        upgradePoints = (byte) 6;
        cannonLevel = (byte) 0;
        laserLevel = (byte) 0;
        shieldLevel = (byte) 0;
        missileLevel = (byte) 0;
        this.upgradeSelected = (byte) 0;
        // choiceY of 48 is the top of row 0; each row below it is 36 pixels lower.
        this.choiceX = 2;
        this.choiceY = 48;
        this.choiceLeftX = 2;
        this.choiceLeftY = -36;
        this.choiceRightX = 59;
        this.choiceRightY = -36;
    }

    /**
     * Setting paused stops run() from updating the stage and repainting, though the game thread
     * keeps looping.
     */
    private void pauseGame() {
        this.paused = true;
    }

    private void resumeGame() {
        this.paused = false;
    }

    private void initStageManager() {
        this.stageManager = new GameScreen(this);
    }

    /**
     * Use this instead of assigning screenState directly whenever the new state is timed in run(),
     * because it also stamps stateChangeTime.
     */
    public static void setScreenState(byte state) {
        screenState = state;
        stateChangeTime = System.currentTimeMillis();
    }

    /**
     * Drops the menu images so they can be collected while another screen runs; loadImages must
     * run before the menu is painted again.
     */
    private void releaseImages() {
        this.titleImage = null;
        this.coverImage = null;
        this.lineImage = null;
        this.arrowImage = null;
    }

    public final void paint(Graphics g) {
        paintScreen(g);
    }

    /**
     * Paint dispatch by screenState; states 1 and 11 fall through to the default case and draw
     * nothing.
     */
    private void paintScreen(Graphics g) {
    	switch (screenState) {
            case (byte) 0:
                // Anchor 20 is TOP|LEFT, so the cover fills the screen from the origin.
                g.drawImage(this.coverImage, 0, 0, 20);
                paintMenu(g);
                paintGround(g);
                // After a start or restart from the menu, a notice and a loading bar are drawn
                // over the menu, and each paint advances the bar.
                if (this.stageCreated) {
                    String intro = "本游戏由某网友破解并测试，请继续关注wap.sample.example。";
                    // Fills the top 80 pixels with whatever colour the previous drawing left set,
                    // as the backdrop for the notice text.
                    g.fillRect(0, 0, this.screenWidth, 80);
                    g.setColor(255, 255, 255);
                    GameUtil.drawWrappedText(intro, GameUtil.mediumFont, 0, 0, this.screenWidth, g);
                    g.setColor(0, 255, 0);
                    if (this.introProgress < 100) {
                        this.introProgress += 2;
                    } else {
                        // Reaching 100 leaves the menu for the upgrade screen; the menu images are
                        // released, and scrollY starts at the bottom edge so the upgrade intro
                        // text scrolls up from there.
                        setScreenState((byte) 10);
                        releaseImages();
                        this.scrollY = this.screenHeight;
                    }
                    // The outline is 100 pixels wide, so introProgress maps one-to-one onto the
                    // filled width.
                    g.drawRect(38, 195, 100, 5);
                    g.fillRect(38, 195, this.introProgress, 5);
                    return;
                }
                return;
            case (byte) 2:
                paintHighScore(g);
                return;
            case (byte) 3:
                paintHelp(g);
                return;
            case (byte) 4:
                paintAbout(g);
                return;
            case (byte) 5:
                // The ready screen draws the stage with a red-outlined label showing the level
                // from GameScreen; run() switches to state 6 after 200 ms.
                paintStage(g);
                g.setColor(255, 0, 0);
                // Resets the clip first, because the stage paint may leave a narrower clip that
                // would cut off the centred label.
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                drawOutlinedText(g, new StringBuffer("第 ").append(GameScreen.level).append(" 关 准备").toString(), this.screenWidth / 2, this.screenHeight / 2);
                return;
            case (byte) 6:
                paintStage(g);
                return;
            case (byte) 7:
                paintGameOver(g);
                return;
            case (byte) 8:
                paintPassLevel(g);
                return;
            case (byte) 9:
                paintWin(g);
                return;
            case (byte) 10:
                paintUpgrade(g);
                return;
            case (byte) 12:
                paintConnecting(g);
                return;
            case (byte) 13:
                paintUploadOk(g);
                return;
            case (byte) 14:
                paintUploadFail(g);
                return;
            case (byte) 15:
                paintShop(g);
                return;
            case (byte) 16:
                paintSmsConfirm(g);
                return;
            case (byte) 17:
                paintSmsResult(g);
                return;
            case (byte) 18:
                paintPurchaseFail(g);
                return;
            default:
                return;
        }
    }

    /**
     * Draws the text four times, offset one pixel up, down, left and right, in colour 16764006
     * (0xFFCC66), then once in black on top, giving an outlined label; anchor 17 is TOP|HCENTER,
     * so x is the centre.
     */
    private static void drawOutlinedText(Graphics g, String text, int x, int y) {
        g.setFont(GameUtil.mediumFont);
        g.setColor(16764006);
        g.drawString(text, x + 1, y, 17);
        g.drawString(text, x, y + 1, 17);
        g.drawString(text, x - 1, y, 17);
        g.drawString(text, x, y - 1, 17);
        g.setColor(0);
        g.drawString(text, x, y, 17);
    }

    private void paintWin(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // Loaded on first use and kept, so later frames of the win screen reuse the image.
        if (this.winImage == null) {
            this.winImage = FrameAnimation.loadImage("/win.png", 0, 0);
        }
        g.drawImage(this.winImage, 0, 0, 20);
        // Moves the story text up one pixel per paint; run() repaints about every 33 ms while this
        // screen lasts 8 seconds.
        this.scrollY--;
        String text = "敌人终于被消灭了，曾经嚣张一时的A国被彻底打败。可是世界并未就此平静下来，隐藏得更深的敌人正在蠢蠢欲动，我们的英雄——“光芒号”马上又将卷入到一场新的战争当中……";
        // Clips the scrolling text to the band from y 120 to the bottom, so text above that line
        // disappears behind the image area.
        g.setClip(0, 120, this.screenWidth, 88);
        g.setColor(0, 0, 255);
        GameUtil.drawWrappedText(text, GameUtil.smallFont, 0, this.scrollY, this.screenWidth, g);
        // The full clip is restored so later drawing is not limited to this band.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Draws the stage first so the label appears over the final frame of play.
     */
    private void paintPassLevel(Graphics g) {
        paintStage(g);
        drawOutlinedText(g, "过  关", this.screenWidth / 2, this.screenHeight / 2);
    }

    private void paintGameOver(Graphics g) {
        paintStage(g);
        drawOutlinedText(g, "游戏结束", this.screenWidth / 2, this.screenHeight / 2);
    }

    /**
     * Black is set before the fill so everything below the line image, from lineY + 31 down,
     * becomes solid ground.
     */
    private void paintGround(Graphics g) {
        g.setColor(0, 0, 0);
        g.drawImage(this.lineImage, 0, lineY, 20);
        g.fillRect(0, lineY + 31, this.screenWidth, this.screenHeight);
    }

    private void paintAbout(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(0, 0, 255);
        g.setFont(GameUtil.largeFont);
        g.drawString("关于《重装火力》", this.screenWidth / 2, 15, 17);
        g.drawImage(this.arrowImage, 15, 18, 20);
        // The clip begins at y 46, below the title row; scrollY also starts at 46, so the text
        // first appears at the top of this window.
        g.setClip(0, 46, 176, 188);
        String aboutText = "版权所有：\n示例软件科技有限公司\n2005@\nSample Soft Ltd Co\n制作组：\n企划：张三\n程序：李四\n美术：王五\n音乐制作：music.maker\n测试：张三\n更多详细信息请见：\nwww.samplesoft.example\nwap. samplesoft.example\n";
        GameUtil.drawWrappedText(aboutText, GameUtil.smallFont, 0, this.scrollY, 176, g);
    }

    private void paintUpgrade(Graphics g) {
        // All five upgrade assets load together on the first paint and are dropped together on
        // FIRE, so testing one field is enough.
        if (this.interfaceImage == null) {
            this.interfaceImage = FrameAnimation.loadImage("/interface.png", 0, 0);
            this.numberImage = FrameAnimation.loadImage("/number.png", 0, 0);
            // choice.png holds a 64-pixel row highlight followed by two 7-pixel side markers at x
            // 64 and x 71, each 36 pixels high.
            this.choiceSprite = FrameAnimation.loadFrame("/choice.png", 0, 0, 64, 36);
            this.choiceLeftSprite = FrameAnimation.loadFrame("/choice.png", 64, 0, 7, 36);
            this.choiceRightSprite = FrameAnimation.loadFrame("/choice.png", 71, 0, 7, 36);
        }
        // Row highlight position: for example, upgradeSelected 2 gives 2 * 36 + 48 = 120.
        this.choiceY = (this.upgradeSelected * 36) + 48;
        g.drawImage(this.interfaceImage, 0, 0, 20);
        drawSprite(g, this.choiceSprite, this.choiceX, this.choiceY, 20);
        drawSprite(g, this.choiceLeftSprite, this.choiceLeftX, this.choiceLeftY, 20);
        drawSprite(g, this.choiceRightSprite, this.choiceRightX, this.choiceRightY, 20);
        switch (this.upgradeSelected) {
            case (byte) 0:
                // Only the level of the selected weapon is shown, at one fixed spot, so moving the
                // selection changes the number drawn here.
                drawBigNumber(77, 25, cannonLevel, g);
                break;
            case (byte) 1:
                drawBigNumber(77, 25, laserLevel, g);
                break;
            case (byte) 2:
                drawBigNumber(77, 25, shieldLevel, g);
                break;
            case (byte) 3:
                drawBigNumber(77, 25, missileLevel, g);
                break;
        }
        drawBigNumber(128, 24, upgradePoints, g);
        // Scrolls the intro text up 2 pixels per paint; below -480 it restarts at the bottom edge,
        // so the text loops.
        this.scrollY -= 2;
        if (this.scrollY < -480) {
            this.scrollY = this.screenHeight;
        }
        String introText = "   升级界面简介\n在这个界面，玩家将可以升级战车的火力。但前提条件是，必须有足够的火力升级点。用在游戏中收集的升级点来购买火力升级。火力升级共四个方面。\n炮弹：升级后，炮弹对敌机的伤害也会增加。\n导弹：升级后激光将更具威力，而且发射间隔会减少。\n能量盾牌：升级后盾牌数量会增加。\n激光：升级后激光将更具威力，而且发射间隔会减少。\n玩家购买升级，第一级需1个升级点，第二级需要3个升级点，第三级需要5个升级点，第四级需要6个升级点。\n";
        // Confines the scrolling text to a 100 by 130 box on the right side of the interface
        // image.
        g.setClip(75, 50, 100, 130);
        g.setColor(0, 255, 0);
        GameUtil.drawWrappedText(introText, GameUtil.smallFont, 75, this.scrollY, 100, g);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * The help screen draws the title, arrow and text anew on every repaint; scrollY, moved by UP
     * and DOWN in keyPressed, sets where the text begins.
     */
    private void paintHelp(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(0, 0, 255);
        g.setFont(GameUtil.largeFont);
        g.drawString("《重装火力》帮助", this.screenWidth / 2, 15, 17);
        g.drawImage(this.arrowImage, 15, 18, 20);
        g.setClip(0, 46, 176, 188);
        String helpText = "游戏故事背景：\n在未来的某天，世界各地都处在迷惑和恐惧当中，强大的A国军队对全世界开始了野蛮的入侵，一天内，全世界所有的大都市无一幸免，全人类就遭到了巨大的打击和灾难。千钧一发之际，拥有全人类最强大火力的“光芒号”战车，承载着全人类的希望出发了……\n使用规则：\n游戏开始后，玩家应躲避敌人发射出的子弹，选择最佳时机，将敌机击毁。同时玩家还要注意各种道具和升级点。升级点可以让玩家在每关卡结束后，对战车进行火力升级。包括炮弹、激光、防护罩、导弹四个方面。这样能够使战车杀伤更多的敌机。\n操作方法：\n数字键4：控制战车向左移动，并将炮头对准左侧；\n数字键5：在主菜单界面实现开始、继续、退出游戏的功能或进入到游戏设置、帮助、关于各界面并且通过该按键返回到主菜单；\n数字键6：控制战车向右移动，并将炮头对准右侧；\n左软键：游戏暂停，回到开始菜单。\n";
        GameUtil.drawWrappedText(helpText, GameUtil.smallFont, 0, this.scrollY, 176, g);
    }

    private void paintHighScore(Graphics g) {
        // The small digit strip loads on first use and is kept for later visits.
        if (this.smallNumberImage == null) {
            this.smallNumberImage = FrameAnimation.loadImage("/num.png", 0, 0);
        }
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // Opens the store on every repaint to read the current best score, and closes it again
        // below.
        RecordStore store = openStore("database");
        if (store == null) {
            System.out.println("Table open Fail");
        }
        try {
            // Record 1 holds one int written by addRecord or updateRecord; any read failure is
            // ignored, and highScore keeps its previous value.
            byte[] stageData = store.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(stageData));
            this.highScore = dis.readInt();
            dis.close();
        } catch (Exception e) {
        }
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
        g.setColor(0, 0, 255);
        g.setFont(GameUtil.largeFont);
        String title = "高分榜";
        g.drawString(title, (this.screenWidth - g.getFont().stringWidth(title)) / 2, 10, 20);
        g.setColor(255, 255, 255);
        // White rounded box behind the score digits, starting 2 pixels above and 2 pixels left of
        // where drawSmallNumber draws.
        g.fillRoundRect((this.screenWidth / 2) - 32, (this.screenHeight / 2) - 2, 60, 13, 3, 3);
        drawSmallNumber((this.screenWidth / 2) - 30, this.screenHeight / 2, this.highScore, g);
        String uploadText = "可以上传分数，看看您在所以玩家中的排名。";
        GameUtil.drawWrappedText(uploadText, GameUtil.mediumFont, 0, (this.screenHeight / 2) + 30, this.screenWidth, g);
        // Left soft-key label opens the upload screen (state 12), and the right label returns to
        // the menu, as handled in keyPressed.
        g.drawString("上传", 2, this.screenHeight - 20, 20);
        g.drawString("返回", this.screenWidth - 35, this.screenHeight - 20, 20);
    }

    /**
     * Paint of the upload screen, which also polls the sender, because nothing else watches an
     * upload in states 12 to 14.
     */
    private void paintConnecting(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(255, 255, 255);
        String status = null;
        // While the send thread is running, only a waiting message is shown and the soft-key
        // labels are hidden, matching keyPressed, which ignores the soft keys during a send.
        if (SmsSender.running) {
            status = "消息发送中，请稍候...";
        } else {
            status = "本游戏由某网友破解并测试，请继续关注wap.sample.example。";
            g.drawString("确定", 2, this.screenHeight - 20, 20);
            g.drawString("取消", this.screenWidth - 35, this.screenHeight - 20, 20);
        }
        GameUtil.drawWrappedText(status, GameUtil.mediumFont, 0, this.screenHeight / 2, this.screenWidth, g);
        // A finished send moves to the success or failure screen and resets the sender so that its
        // result is not read twice.
        if (SmsSender.isSent()) {
            setScreenState((byte) 13);
            SmsSender.getInstance().reset();
        } else if (SmsSender.isFailed()) {
            setScreenState((byte) 14);
            SmsSender.getInstance().reset();
        } else {
            try {
                // With no result yet, the paint thread sleeps 100 ms; nothing in this method
                // requests another repaint, so the next poll waits for a later repaint.
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void paintUploadOk(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(255, 255, 255);
        String text = "上传分数成功，请返回！";
        GameUtil.drawWrappedText(text, GameUtil.mediumFont, 0, this.screenHeight / 2, this.screenWidth, g);
        g.drawString("返回", this.screenWidth - 35, this.screenHeight - 20, 20);
    }

    private void paintUploadFail(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(255, 255, 255);
        String text = "上传分数失败！";
        GameUtil.drawWrappedText(text, GameUtil.mediumFont, 0, this.screenHeight / 2, this.screenWidth, g);
        g.drawString("重新上传", 2, this.screenHeight - 20, 20);
        g.drawString("取消", this.screenWidth - 35, this.screenHeight - 20, 20);
    }

    private void paintShop(Graphics g) {			///商店界面
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(255, 255, 255);
        g.setFont(GameUtil.mediumFont);
        String title = "道具购买商店";
        g.drawString(title, (this.screenWidth - g.getFont().stringWidth(title)) / 2, 10, 20);
        // A health of 12 is treated as full; the same limit gates the buy label below and the key
        // handling in state 15.
        String item1 = PlayerTank.health == 12 ? "[战车维修]:目前战车处于最佳状态,不需要维修。" : "[战车维修]：进行紧急修理，使战车恢复到最佳状态。\n";
        String item2 = PlayerTank.bombs == 3 ? "[购买炸弹]：最大携带数量3枚,不能携带更多炸弹。\n" : "[购买炸弹]：增加一颗炸弹可以进行大范围攻击，最大携带数量3枚。\n";
        // The selected entry is drawn in green and the other in white; the two texts sit at fixed
        // y positions 30 and 90.
        switch (this.shopItem) {
            case (byte) 1:
                g.setColor(0, 255, 0);
                GameUtil.drawWrappedText(item1, GameUtil.mediumFont, 0, 30, this.screenWidth, g);
                g.setColor(255, 255, 255);
                GameUtil.drawWrappedText(item2, GameUtil.mediumFont, 0, 90, this.screenWidth, g);
                break;
            case (byte) 2:
                GameUtil.drawWrappedText(item1, GameUtil.mediumFont, 0, 30, this.screenWidth, g);
                g.setColor(0, 255, 0);
                GameUtil.drawWrappedText(item2, GameUtil.mediumFont, 0, 90, this.screenWidth, g);
                break;
        }
        g.setColor(255, 255, 255);
        // The buy label appears only when the purchase is allowed, using the same health < 12 and
        // bombs < 3 tests as keyPressed.
        switch (this.shopItem) {
            case (byte) 1:
                if (PlayerTank.health < 12) {
                    g.drawString("购买", 2, this.screenHeight - 20, 20);
                    break;
                }
                break;
            case (byte) 2:
                if (PlayerTank.bombs < 3) {
                    g.drawString("购买", 2, this.screenHeight - 20, 20);
                    break;
                }
                break;
        }
        g.drawString("返回", this.screenWidth - 35, this.screenHeight - 20, 20);
    }

    private void paintSmsConfirm(Graphics g) {						//发送短信确认界面
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(255, 255, 255);
        String status = null;
        if (SmsSender.running) {
            status = "消息发送中，请稍候...";
        } else {
            // itemName is set by the shop's up and down keys, so the prompt names the entry that
            // was selected there.
            status = String.valueOf(this.itemName) + "只需点击确认发送短信，短信资费1.5元。";
            g.drawString("确定", 2, this.screenHeight - 20, 20);
            g.drawString("取消", this.screenWidth - 35, this.screenHeight - 20, 20);
        }
        GameUtil.drawWrappedText(status, GameUtil.mediumFont, 0, this.screenHeight / 2, this.screenWidth, g);
    }

    /**
     * Text is chosen by shopItem; run() applied the matching effect before switching to this
     * screen.
     */
    private void paintSmsResult(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(255, 255, 255);
        String text = null;
        switch (this.shopItem) {
            case (byte) 1:
                text = "战车维修成功，请返回！";
                break;
            case (byte) 2:
                text = "炸弹购买成功，请返回";
                break;
        }
        GameUtil.drawWrappedText(text, GameUtil.mediumFont, 0, this.screenHeight / 2, this.screenWidth, g);
        g.drawString("返回", this.screenWidth - 35, this.screenHeight - 20, 20);
    }

    private void paintPurchaseFail(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(255, 255, 255);
        String text = new StringBuffer(String.valueOf(this.itemName)).append("失败！").toString();
        GameUtil.drawWrappedText(text, GameUtil.mediumFont, 0, this.screenHeight / 2, this.screenWidth, g);
        g.drawString("重新购买", 2, this.screenHeight - 20, 20);
        g.drawString("取消", this.screenWidth - 35, this.screenHeight - 20, 20);
    }

    /**
     * Delegates to the stage manager, so initStageManager must have run before any state that
     * paints the stage.
     */
    private void paintStage(Graphics g) {
        this.stageManager.paint(g);
    }

    /**
     * number.png is a horizontal strip of 16x16 digits; each digit gets a 16-pixel clip cell, and
     * the strip is shifted left by digit * 16 so the wanted glyph lands in the cell, for example
     * 12 at x 77 clips 77..93 and 93..109 and draws the strip at 61 both times.
     */
    private void drawBigNumber(int x, int y, int number, Graphics g) {			//大数字
        int startX = x;
        int startY = y;
        // Digits are read from the decimal string, so a number of any length is drawn left to
        // right one cell per character.
        StringBuffer sb = new StringBuffer(new StringBuffer(String.valueOf(number)).toString());
        for (int k = 0; k < sb.length(); k++) {
            // Subtracting 48, the code of '0', turns the character into its digit value.
            int val = sb.charAt(k) - 48;
            g.setClip((k * 16) + startX, startY, 16, 16);
            g.drawImage(this.numberImage, (k * 16) + startX - (val * 16), startY, 20);
        }
        // The clip is restored after the last cell so later drawing is not limited to it.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * num.png is a vertical strip of 8x9 digits; each digit is clipped to an 8 by 9 cell, and the
     * strip is moved up by digit * 9, for example digit 3 draws the strip 27 pixels above y.
     */
    private void drawSmallNumber(int x, int y, int number, Graphics g) {			///小分数
        int startX = x;
        int startY = y;
        StringBuffer sb = new StringBuffer(new StringBuffer(String.valueOf(number)).toString());
        for (int k = 0; k < sb.length(); k++) {
            int val = sb.charAt(k) - 48;
            g.setClip((k * 8) + startX, startY, 8, 9);
            g.drawImage(this.smallNumberImage, (k * 8) + startX, startY - (val * 9), 20);
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * The title image acts as the selection marker, drawn behind the row of menuSelected; rows are
     * 18 pixels apart, starting at menuY 88.
     */
    private void paintMenu(Graphics g) {
        g.drawImage(this.titleImage, this.menuX, this.menuY + (this.menuSelected * 18), 20);
        // Starting at menuFirst hides the resume entry (index 0) unless play has been paused from
        // within the game.
        for (int i = this.menuFirst; i < this.menuItems.length; i++) {
            drawOutlinedText(g, this.menuItems[i], this.screenWidth / 2, this.menuY + (i * 18));
        }
    }

    /**
     * Input dispatch by screenState; gameplay uses both the raw keyCode (soft keys) and the game
     * action for the same press.
     */
    public final void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);
        switch (screenState) {
            case (byte) 0:
                switch (action) {
                    case Canvas.UP:
                        // UP below menuFirst wraps to menuLast, so with menuFirst 1, pressing UP
                        // on entry 1 selects entry 5.
                        this.menuSelected = (byte) (this.menuSelected - 1);
                        if (this.menuSelected < this.menuFirst) {
                            this.menuSelected = this.menuLast;
                            break;
                        }
                        break;
                    case Canvas.FIRE:
                        switch (this.menuSelected) {
                            case (byte) 0:
                                releaseImages();
                                // The non-short-circuit OR evaluates both flags; either one means
                                // the current game cannot be resumed and a new one is set up.
                                if (this.freshStart | this.restartPending) {
                                    // The new game starts from the upgrade screen, reached when
                                    // the loading bar fills after stageCreated is set.
                                    resetGame();
                                    if (!this.stageCreated) {
                                        initStageManager();
                                        this.stageCreated = true;
                                    }
                                    // The menu timer keeps running here; it is cancelled later on
                                    // FIRE in the upgrade screen.
                                    this.scrollY = 50;
                                    break;
                                } else {
                                    try {
                                        // Resuming skips the upgrade screen, so the timer is
                                        // cancelled here instead, stopping its repaints during
                                        // play.
                                        this.timer.cancel();
                                        this.timerTask.cancel();
                                    } catch (Exception e) {
                                    }
                                    resumeGame();
                                    // Set directly because state 6 has no timed exit, and run()
                                    // starts updating the stage again once paused is cleared.
                                    screenState = (byte) 6;
                                    break;
                                }
                            case (byte) 1:
                                // Always a fresh game; when stageCreated is already true, the
                                // existing stage manager is reused and no new one is built.
                                resetGame();
                                if (!this.stageCreated) {
                                    initStageManager();
                                    this.stageCreated = true;
                                    break;
                                }
                                break;
                            case (byte) 2:
                                screenState = (byte) 2;
                                break;
                            case (byte) 3:
                                this.scrollY = 46;
                                screenState = (byte) 3;
                                break;
                            case (byte) 4:
                                this.scrollY = 46;
                                screenState = (byte) 4;
                                break;
                            case (byte) 5:
                                // Any exception from destroyApp is swallowed so that
                                // notifyDestroyed is still reached.
                                try {
                                    this.midlet.destroyApp(false);
                                } catch (Exception e2) {
                                }
                                this.midlet.notifyDestroyed();
                                break;
                        }
                        break;
                    case Canvas.DOWN:
                        // DOWN past menuLast wraps to menuFirst, mirroring the UP case.
                        this.menuSelected = (byte) (this.menuSelected + 1);
                        if (this.menuSelected > this.menuLast) {
                            this.menuSelected = this.menuFirst;
                            break;
                        }
                        break;
                }
                break;
            case (byte) 2:
                // -6 左软键，-7 右软键
                switch (keyCode) {
                    case -7:
                        screenState = (byte) 0;
                        break;
                    case -6:
                        screenState = (byte) 12;
                        break;
                }
                break;
            case (byte) 3:
                switch (action) {
                    case Canvas.UP:
                        // UP scrolls the text down by 20 until scrollY reaches 46, its starting
                        // position, so the top of the text cannot move below the title.
                        if (this.scrollY < 46) {
                            this.scrollY += 20;
                        }
                        break;
                    case Canvas.FIRE:
                        screenState = (byte) 0;
                        break;
                    case Canvas.DOWN:
                        // DOWN scrolls up by 20 only while scrollY is above screenHeight minus
                        // GameUtil.textHeight, which sets how far up the text can go.
                        if (this.scrollY > this.screenHeight - GameUtil.textHeight) {
                            this.scrollY -= 20;
                            break;
                        }
                        break;
                }
                break;
            case (byte) 4:
                switch (action) {
                    case Canvas.UP:
                        if (this.scrollY < 46) {
                            this.scrollY += 20;
                        }
                        break;
                    case Canvas.FIRE:
                        screenState = (byte) 0;
                        break;
                    case Canvas.DOWN:
                        if (this.scrollY > this.screenHeight - GameUtil.textHeight) {
                            this.scrollY -= 20;
                            break;
                        }
                        break;
                }
                break;
            case (byte) 6:
                // Soft keys and game actions are handled in separate switches, so one press may
                // match both.
                switch (keyCode) {
                    case -7:
                        // Leaving play for the menu: the timer restarts to drive menu repaints,
                        // the loop stops updating, the resume entry becomes visible and selected,
                        // and the menu images are reloaded.
                        startTimer();
                        pauseGame();
                        this.menuSelected = (byte) 0;
                        this.menuFirst = (byte) 0;
                        loadImages();
                        screenState = (byte) 0;
                        this.restartPending = false;
                        // stageCreated false keeps the loading bar from starting by itself;
                        // restartPending false lets the resume entry continue the paused game.
                        this.stageCreated = false;
                        this.introProgress = 0;
                        break;
                    case -6:
                        // The shop opens over the paused game; its right soft key resumes play.
                        screenState = (byte) 15;
                        pauseGame();
                        break;
                }
                switch (action) {
                    case Canvas.LEFT:
                        // Direction stays set while the key is held; keyReleased resets it to 0.
                        PlayerTank.setDirection(-1);
                        break;
                    case Canvas.RIGHT:
                        PlayerTank.setDirection(1);
                        break;
                    case Canvas.FIRE:
                        // Each bomb dropped spends one of PlayerTank.bombs, and
                        // the shop refuses to sell beyond 3.
                        if (PlayerTank.bombs > 0) {
                            // Every entry in enemyPool must be an EnemyUnit, or this cast throws.
                            // Units in states 16 to 18 take a fixed 50 damage; every other unit
                            // takes damage equal to its full health.
                            Entity entity = this.stageManager.enemyPool.first;
                            while (entity != null) {
                                EnemyUnit enemy = (EnemyUnit) entity;
                                if ((enemy.state >= 16) & (enemy.state <= 18)) {
                                    enemy.takeDamage(50);
                                } else {
                                    enemy.takeDamage(enemy.health);
                                }
                                entity = entity.next;
                            }
                            // Every entry in projectilePool is cast to Projectile. Entries in state 111
                            // are skipped.
                            Entity projectile = this.stageManager.projectilePool.first;
                            while (projectile != null) {
                                if (projectile.state != 111) {
                                    ((Projectile) projectile).takeDamage(((Projectile) projectile).life);
                                }
                                projectile = projectile.next;
                            }
                            PlayerTank.bombs = (byte) (PlayerTank.bombs - 1);
                        }
                        break;
                }
                break;
            // Upgrade screen keys: UP and DOWN pick the row, LEFT sells a level, RIGHT buys one,
            // and FIRE starts the level.
            case (byte) 10:
                switch (action) {
                    case Canvas.UP:
                        this.upgradeSelected = (byte) (this.upgradeSelected - 1);
                        // Wraps from row 0 to row 3, so the four rows cycle.
                        if (this.upgradeSelected < 0) {
                            this.upgradeSelected = (byte) 3;
                            break;
                        }
                        break;
                    case Canvas.LEFT:
                        // Moves the left marker onto the selected row even when the sale is
                        // refused; keyReleased hides it again.
                        this.choiceLeftY = (this.upgradeSelected * 36) + 48;
                        if (canSellUpgrade()) {
                            sellUpgrade();
                            break;
                        }
                        break;
                    case Canvas.FIRE:
                        // Upgrade assets are dropped before play so memory can be reclaimed, and
                        // paintUpgrade reloads them on the next visit.
                        this.interfaceImage = null;
                        this.numberImage = null;
                        this.choiceSprite = null;
                        this.choiceLeftSprite = null;
                        this.choiceRightSprite = null;
                        try {
                            this.timer.cancel();
                            this.timerTask.cancel();
                        } catch (Exception e3) {
                        }
                        System.gc();
                        // Goes through setScreenState so that run() measures the 200 ms ready
                        // delay from now.
                        setScreenState((byte) 5);
                        if (this.freshStart) {
                            // The game thread is created only once; later levels reuse it and just
                            // clear paused.
                            this.gameThread = new Thread(this);
                            this.gameThread.start();
                            this.freshStart = false;
                            break;
                        }
                        resumeGame();
                        break;
                    case Canvas.DOWN:
                        this.upgradeSelected = (byte) (this.upgradeSelected + 1);
                        if (this.upgradeSelected > 3) {
                            this.upgradeSelected = (byte) 0;
                            break;
                        }
                        break;
                    case Canvas.RIGHT:
                        // As with LEFT, the right marker moves to the row regardless of whether
                        // the purchase succeeds.
                        this.choiceRightY = (this.upgradeSelected * 36) + 48;
                        if (canBuyUpgrade()) {
                            buyUpgrade();
                            break;
                        }
                        break;
                }
                break;
            case (byte) 12:
                switch (keyCode) {
                    case -7:
                        // The soft keys are ignored while a send is running, so a second send
                        // cannot start during the first.
                        if (!SmsSender.running) {
                            screenState = (byte) 2;
                            break;
                        }
                        break;
                    case -6:
                        if (!SmsSender.running) {
                            // The message body is the service code with the high score appended as
                            // decimal text.
                            String highScoreStr = new StringBuffer("YOUR_SERVICE_CODE").append(this.highScore).toString();
                            SmsSender smsModel = SmsSender.getInstance();
                            smsModel.send("33000027", highScoreStr);
                            // The sender runs on its own thread; paintConnecting polls it for the
                            // outcome.
                            new Thread(smsModel).start();
                            break;
                        }
                        break;
                }
                break;
            case (byte) 13:
                // Only the right soft key leaves the success screen, returning to the menu.
                if (keyCode == -7) {
                    screenState = (byte) 0;
                }
                break;
            case (byte) 14:
                switch (keyCode) {
                    case -7:
                        screenState = (byte) 0;
                        break;
                    case -6:
                        // The left soft key on the failure screen goes back to the upload screen
                        // to try again.
                        screenState = (byte) 12;
                        break;
                }
                break;
            case (byte) 15:
                switch (keyCode) {
                    case -7:
                        resumeGame();
                        screenState = (byte) 6;
                        break;
                    case -6:
                        switch (this.shopItem) {
                            case (byte) 1:
                                // The purchase prompt opens only when the item can still be used,
                                // so a full tank or 3 bombs leaves the key without effect.
                                if (PlayerTank.health < 12) {
                                    screenState = (byte) 16;
                                    break;
                                }
                                break;
                            case (byte) 2:
                                if (PlayerTank.bombs < 3) {
                                    screenState = (byte) 16;
                                    break;
                                }
                                break;
                        }
                        break;
                    case -1:
                    // 50 is the code of the '2' key (Canvas.KEY_NUM2) and, with -1, moves the
                    // selection up; itemName follows the selection for the prompt texts.
                    case 50:
                        if (this.shopItem > 1) {
                            this.shopItem = (byte) (this.shopItem - 1);
                            this.itemName = "战车维修";
                        }
                        break;
                    case -2:
                    // 56 is the code of the '8' key (Canvas.KEY_NUM8) and, with -2, moves the
                    // selection down; shopItem stays within 1 and 2.
                    case 56:
                        if (this.shopItem < 2) {
                            this.shopItem = (byte) (this.shopItem + 1);
                            this.itemName = "购买炸弹";
                        }
                        break;
                }
                break;
            case (byte) 16:
                switch (keyCode) {
                    case -7:
                        if (!SmsSender.running) {
                            screenState = (byte) 15;
                            break;
                        }
                        break;
                    case -6:
                        if (!SmsSender.running) {
                            SmsSender smsModel2 = SmsSender.getInstance();
                            // The purchase message carries only the service code; run() polls the
                            // sender while state 16 is active.
                            smsModel2.send("33000027", "YOUR_SERVICE_CODE");
                            new Thread(smsModel2).start();
                            break;
                        }
                        break;
                }
                break;
            case (byte) 17:
                // After a purchase, the right soft key returns straight to play instead of to the
                // shop.
                if (keyCode == -7) {
                    resumeGame();
                    screenState = (byte) 6;
                }
                break;
            case (byte) 18:
                switch (keyCode) {
                    case -7:
                        resumeGame();
                        screenState = (byte) 6;
                        break;
                    case -6:
                        screenState = (byte) 15;
                        break;
                }
                break;
        }
        // During play run() repaints every frame, so an extra repaint is requested only for the
        // other screens.
        if (screenState != (byte) 6) {
            repaint();
        }
    }

    /**
     * Releasing any key during play stops the tank, even a key that was not a direction.
     */
    public final void keyReleased(int keyCode) {
        int action = this.getGameAction(keyCode);
        if (screenState == (byte) 6) {
            PlayerTank.setDirection(0);
        }
        if (screenState == (byte) 10) {
            switch (action) {
                case Canvas.LEFT:
                    // Releasing LEFT or RIGHT parks its marker back above the screen at y = -36.
                    this.choiceLeftY = -36;
                    return;
                case Canvas.RIGHT:
                    this.choiceRightY = -36;
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Maps the upgrade row 0..3 to the static level of that weapon and keeps the result in
     * selectedLevel.
     */
    private byte getUpgradeLevel(byte upgrade) {
        switch (upgrade) {
            case (byte) 0:
                this.selectedLevel = cannonLevel;
                break;
            case (byte) 1:
                this.selectedLevel = laserLevel;
                break;
            case (byte) 2:
                this.selectedLevel = shieldLevel;
                break;
            case (byte) 3:
                this.selectedLevel = missileLevel;
                break;
        }
        return this.selectedLevel;
    }

    /**
     * Cost of the next level is 1, 3, 5 and 6 points for current levels 0 to 3; level 4 or above
     * matches no case, so it returns false and caps each weapon at 4.
     */
    private boolean canBuyUpgrade() {
        switch (getUpgradeLevel(this.upgradeSelected)) {
            case (byte) 0:
                if (upgradePoints >= 1) {
                    return true;
                }
                break;
            case (byte) 1:
                if (upgradePoints >= 3) {
                    return true;
                }
                break;
            case (byte) 2:
                if (upgradePoints >= 5) {
                    return true;
                }
                break;
            case (byte) 3:
                if (upgradePoints >= 6) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Charges first by the current level and then increments, so chargeUpgrade sees the level
     * before the purchase; with 6 points, buying cannon twice costs 1 then 3, leaving 2.
     */
    private void buyUpgrade() {
        switch (this.upgradeSelected) {
            case (byte) 0:
                chargeUpgrade(cannonLevel);
                cannonLevel = (byte) (cannonLevel + 1);
                return;
            case (byte) 1:
                chargeUpgrade(laserLevel);
                laserLevel = (byte) (laserLevel + 1);
                return;
            case (byte) 2:
                chargeUpgrade(shieldLevel);
                shieldLevel = (byte) (shieldLevel + 1);
                return;
            case (byte) 3:
                chargeUpgrade(missileLevel);
                missileLevel = (byte) (missileLevel + 1);
                return;
            default:
                return;
        }
    }

    /**
     * Indexed by the level being left: 0 costs 1, 1 costs 3, 2 costs 5, 3 costs 6, matching the
     * thresholds in canBuyUpgrade.
     */
    private static void chargeUpgrade(byte level) {
        switch (level) {
            case (byte) 0:
                upgradePoints = (byte) (upgradePoints - 1);
                return;
            case (byte) 1:
                upgradePoints = (byte) (upgradePoints - 3);
                return;
            case (byte) 2:
                upgradePoints = (byte) (upgradePoints - 5);
                return;
            case (byte) 3:
                upgradePoints = (byte) (upgradePoints - 6);
                return;
            default:
                return;
        }
    }

    /**
     * Selling needs only a level above 0; it has no point requirement.
     */
    private boolean canSellUpgrade() {
        if (getUpgradeLevel(this.upgradeSelected) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Refunds by the level before the decrement, so the points paid for that same step come back.
     */
    private void sellUpgrade() {
        switch (this.upgradeSelected) {
            case (byte) 0:
                refundUpgrade(cannonLevel);
                cannonLevel = (byte) (cannonLevel - 1);
                return;
            case (byte) 1:
                refundUpgrade(laserLevel);
                laserLevel = (byte) (laserLevel - 1);
                return;
            case (byte) 2:
                refundUpgrade(shieldLevel);
                shieldLevel = (byte) (shieldLevel - 1);
                return;
            case (byte) 3:
                refundUpgrade(missileLevel);
                missileLevel = (byte) (missileLevel - 1);
                return;
            default:
                return;
        }
    }

    /**
     * Indexed one step higher than chargeUpgrade: selling from level 2 returns 3, the price paid
     * to go from 1 to 2.
     */
    private static void refundUpgrade(byte level) {
        switch (level) {
            case (byte) 1:
                upgradePoints = (byte) (upgradePoints + 1);
                return;
            case (byte) 2:
                upgradePoints = (byte) (upgradePoints + 3);
                return;
            case (byte) 3:
                upgradePoints = (byte) (upgradePoints + 5);
                return;
            case (byte) 4:
                upgradePoints = (byte) (upgradePoints + 6);
                return;
            default:
                return;
        }
    }

    /**
     * Game loop on its own thread: polls the SMS purchase, steps the stage, fires timed
     * transitions, counts frames and caps each pass at about 33 ms.
     */
    public final void run() {		//游戏	生命周期运行界面
        while (true) {
            switch (screenState) {
                // The purchase prompt is polled here rather than in paint, because play is paused
                // and run() otherwise stops repainting.
                case (byte) 16:
                    if (SmsSender.isSent()) {
                        setScreenState((byte) 17);
                        switch (this.shopItem) {
                            case (byte) 1:
                                // A repair restores health to 12, the same value the shop treats
                                // as full, and resizes the stage's health bar to match.
                                PlayerTank.health = (byte) 12;
                                this.stageManager.setBarLength(12);
                                break;
                            case (byte) 2:
                                PlayerTank.bombs = (byte) (PlayerTank.bombs + 1);
                                break;
                        }
                        SmsSender.getInstance().reset();
                    } else if (SmsSender.isFailed()) {
                        setScreenState((byte) 18);
                        SmsSender.getInstance().reset();
                    } else {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // This repaint lets the prompt and its result show even though the paused loop
                    // below does not repaint.
                    repaint();
                    break;
            }
            int frameDuration = 0;
            this.frameStartTime = System.currentTimeMillis();
            // Time since the end of the previous pass; this delta is what the stage update
            // receives.
            this.frameDelta = System.currentTimeMillis() - this.frameEndTime;
            // The timed screen transitions below only run while the
            // game is unpaused.
            if (!this.paused) {
                // The ready screen lasts 200 ms from setScreenState before play begins.
                if (screenState == (byte) 5 && System.currentTimeMillis() - stateChangeTime > 200) {
                    setScreenState((byte) 6);
                }
                if (screenState == (byte) 6) {
                    this.stageManager.update(this.frameDelta);
                }
                if (screenState == (byte) 7) {
                    this.stageManager.update(this.frameDelta);
                    // After 2 seconds of the game-over screen, the score is saved and the high
                    // score screen (state 2) opens with the menu timer running again.
                    if (System.currentTimeMillis() - stateChangeTime > 2000) {
                        saveProgress();
                        pauseGame();
                        startTimer();
                        this.menuSelected = (byte) 1;
                        this.menuFirst = (byte) 1;
                        loadImages();
                        setScreenState((byte) 2);
                        // restartPending makes the top menu entry build a new game, and
                        // stageCreated false keeps the loading bar idle until a menu choice.
                        this.restartPending = true;
                        this.stageCreated = false;
                        this.introProgress = 0;
                    }
                }
                // The stage is not updated on the level-clear screen; after 2 seconds, the level
                // number increases and the upgrade screen opens, with GameScreen.needsInit set.
                if (screenState == (byte) 8 && System.currentTimeMillis() - stateChangeTime > 2000) {
                    pauseGame();
                    startTimer();
                    setScreenState((byte) 10);
                    GameScreen.level = (byte) (GameScreen.level + 1);
                    GameScreen.needsInit = true;
                }
                if (screenState == (byte) 9) {
                    this.stageManager.update(this.frameDelta);
                    // The win screen runs for 8 seconds, then does the same save and return to the
                    // high score screen as the game-over branch.
                    if (System.currentTimeMillis() - stateChangeTime > 8000) {
                        saveProgress();
                        pauseGame();
                        startTimer();
                        this.menuSelected = (byte) 1;
                        this.menuFirst = (byte) 1;
                        loadImages();
                        setScreenState((byte) 2);
                        this.restartPending = true;
                        this.stageCreated = false;
                        this.introProgress = 0;
                    }
                }
                repaint();
            }
            // Counts passes per second: when a window older than 1000 ms ends, fps drops to 0 and
            // a new window starts; otherwise it grows by one.
            if (System.currentTimeMillis() - this.fpsWindowStart > 1000) {
                this.fpsWindowStart = System.currentTimeMillis();
            } else {
                frameDuration = this.fps + 1;
            }
            this.fps = frameDuration;
            this.frameEndTime = System.currentTimeMillis();
            long elapsed = System.currentTimeMillis() - this.frameStartTime;
            // Sleeps for the rest of a 33 ms budget, so a pass that took 10 ms sleeps 23 ms,
            // giving at most about 30 passes per second.
            if (elapsed < 33) {
                try {
                    Thread.sleep(33 - elapsed);
                } catch (InterruptedException e2) {
                }
            }
        }
    }

    /**
     * Writes PlayerTank.score into the record store, either as its first record or over record 1
     * when the new score is higher.
     */
    private void saveProgress() {
        int score = PlayerTank.score;
        this.recordStore = openStore("database");
        if (this.recordStore == null) {
            System.out.println("Table open Fail");
            return;
        }
        try {
            // In an empty store the first added record gets ID 1 under MIDP RMS, which is the ID
            // the other reads and updates use.
            if (this.recordStore.getNumRecords() == 0) {
                addRecord(score);
            } else if (needsUpdate()) {
                updateRecord(score);
            }
        } catch (Exception e) {
        }
        try {
            this.recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Serialises the score as one 4-byte big-endian int and overwrites record 1; the result is
     * true only if every step succeeded.
     */
    private boolean updateRecord(int score) {
        boolean updated = false;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(score);
            byte[] dataRow = baos.toByteArray();
            this.recordStore.setRecord(1, dataRow, 0, dataRow.length);
            baos.close();
            updated = true;
        } catch (Exception e) {
        }
        return updated;
    }

    /**
     * True only when the stored best is strictly lower than the current score, so a tie leaves the
     * record unchanged; a read error yields false.
     */
    private boolean needsUpdate() {
        boolean needUpdate = false;
        try {
            byte[] raw = this.recordStore.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(raw));
            if (dis.readInt() < PlayerTank.score) {
                needUpdate = true;
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return needUpdate;
    }

    /**
     * Appends the score as a new 4-byte record; saveProgress calls this only when the store holds
     * no records.
     */
    private boolean addRecord(int score) {
        boolean added = false;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(score);
            byte[] insertRow = baos.toByteArray();
            this.recordStore.addRecord(insertRow, 0, insertRow.length);
            baos.close();
            added = true;
        } catch (Exception e) {
        }
        return added;
    }

    /**
     * Returns null for names longer than 32 characters, the MIDP limit for record store names, and
     * when opening fails; otherwise it opens the store, creating it if missing.
     */
    private static RecordStore openStore(String storeName) {
        RecordStore results = null;
        if (storeName.length() > 32) {
            return null;
        }
        try {
            return RecordStore.openRecordStore(storeName, true);
        } catch (Exception e) {
            return results;
        }
    }
}
