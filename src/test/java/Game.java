import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GameMID the way the host does, in MicroEmulator's headless launcher, and drives its canvas
 * through the canvas's own key handlers and paint.
 */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** The game started last; a new start pauses it, so that its thread leaves the shared state alone. */
    private static Game last;

    final MIDlet midlet;
    final WarTankCanvas canvas;
    private final Graphics graphics = Image.createImage(176, 208).getGraphics();

    private Game(MIDlet midlet, WarTankCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    /** Starts the MIDlet; returns once it is running. */
    static MIDlet launch() {
        if (last != null) {
            last.canvas.paused = true;
        }
        Headless.main(new String[] {"--appclassloader", "system", "GameMID"});
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet and waits for the splash to hand over to the game's menu. */
    static Game start() {
        final MIDlet midlet = launch();
        waitFor("the game canvas", () -> current(midlet) instanceof WarTankCanvas);
        last = new Game(midlet, (WarTankCanvas) current(midlet));
        return last;
    }

    /** Starts the MIDlet and a new game, up to play on level 1. */
    static Game play() {
        Game game = start();
        game.newGame();
        game.fight();
        return game;
    }

    static Object current(MIDlet midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Presses and releases each key as the emulator's keypad does, and waits until the canvas has handled them. */
    void press(int... keys) {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
        }
        paint(0);
    }

    /** Paints the canvas the given number of times, in turn with the emulator's own events. */
    void paint(final int times) {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            for (int i = 0; i < times; i++) {
                canvas.paint(graphics);
            }
            done.countDown();
        });
        waitFor("the emulator's events", () -> done.getCount() == 0);
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** From the menu, with "开始" selected: starts a new game and paints its intro up to the upgrade screen. */
    void newGame() {
        press(FIRE);
        for (int i = 0; i < 60 && WarTankCanvas.screenState != 10; i++) {
            paint(1);
        }
    }

    /** From the upgrade screen: FIRE, then waits until the level is set up and played. */
    void fight() {
        press(FIRE);
        waitFor("play", () -> WarTankCanvas.screenState == 6 && !GameScreen.needsInit);
    }

    /** Pauses the game thread, so that the test alone moves the level. */
    void hold() {
        canvas.paused = true;
        sleep(150);
    }

    /** Ends the level in play the way its map does: level 2 and 4 by scrolling, the others by their boss's death. */
    void passLevel() {
        final int level = GameScreen.level;
        hold();
        if (level == 2 || level == 4) {
            paint(1700);
        } else {
            EnemyUnit boss = paintUntilEnemy(level == 1 ? 16 : level == 3 ? 17 : 18);
            boss.takeDamage(boss.health);
            // no stray shot may end the game while the boss goes down
            PlayerTank.health = 1000;
        }
        canvas.paused = false;
        waitFor("the level's end", () -> WarTankCanvas.screenState == (level == 5 ? 9 : 10));
    }

    GameScreen screen() {
        return (GameScreen) get(canvas, "stageManager");
    }

    /** The first enemy in play in the given state, or null. */
    EnemyUnit enemy(int state) {
        for (Entity e = screen().enemyPool.first; e != null; e = e.next) {
            if (e.state == state) {
                return (EnemyUnit) e;
            }
        }
        return null;
    }

    /** Paints the level until an enemy of the given state comes into play. */
    EnemyUnit paintUntilEnemy(int state) {
        for (int i = 0; i < 2000 && enemy(state) == null; i++) {
            paint(1);
        }
        return enemy(state);
    }

    static Object get(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
