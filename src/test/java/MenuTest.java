/*
 * Drives the main menu with key presses: the cursor wraps at both ends, help and about scroll
 * their text between fixed limits and FIRE returns to state 0, and the exit item ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @Test
    public void upAndDownWrapBetweenTheFirstAndLastItem() {
        Game game = Game.start();
        game.press(Game.UP, Game.UP, Game.FIRE); // 开始 -> 退出游戏 -> 关于
        assertEquals(4, WarTankCanvas.screenState);
        game.press(Game.FIRE, Game.DOWN, Game.DOWN); // 关于 -> 退出游戏 -> 开始
        game.newGame();
        assertEquals(10, WarTankCanvas.screenState);
    }

    @Test
    public void helpAndAboutScrollWithinTheirTextAndFireGoesBack() {
        Game game = Game.start();
        game.press(Game.DOWN);
        // The cursor is kept after returning to the menu, so each pass's DOWN reaches the next
        // item, which opens the state with that item's number.
        for (int item = 3; item <= 4; item++) {
            game.press(Game.DOWN, Game.FIRE);
            assertEquals(item, WarTankCanvas.screenState);
            game.paint(1);
            // DOWN moves the text up 20 px at a time until its bottom is on the screen
            int bottom = 208 - GameUtil.textHeight;
            for (int i = 0; i < 100; i++) {
                game.press(Game.DOWN);
            }
            int scrollY = game.canvas.scrollY;
            // Text that fits leaves scrollY at 46; otherwise it stops at most at bottom and within
            // 20 px below it, e.g. textHeight 300 gives bottom -92 and scrollY from -111 to -92.
            assertTrue(bottom >= 46 ? scrollY == 46 : scrollY <= bottom && scrollY > bottom - 20);
            for (int i = 0; i < 100; i++) {
                game.press(Game.UP);
            }
            assertEquals(46, game.canvas.scrollY);
            game.press(Game.FIRE);
            assertEquals(0, WarTankCanvas.screenState);
        }
    }

    @Test
    public void exitEndsTheMidlet() {
        Game game = Game.start();
        game.press(Game.UP);
        game.display().keyPressed(Game.FIRE);
        Game.waitFor("the end", () -> MIDletBridge.getMIDletContext(game.midlet) == null);
    }
}
