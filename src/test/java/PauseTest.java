/*
 * Checks that the right soft key pauses play into the menu, that 继续游戏 resumes the same GameScreen
 * unpaused, and that a new game started from there builds a new one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    @Test
    public void theRightSoftKeyPausesAndContinueResumesTheSameLevel() {
        Game game = Game.play();
        GameScreen screen = game.screen();
        game.press(Game.SOFT_RIGHT);
        assertEquals(0, WarTankCanvas.screenState);
        assertTrue(game.canvas.paused);

        game.press(Game.FIRE); // 继续游戏
        assertEquals(6, WarTankCanvas.screenState);
        assertFalse(game.canvas.paused);
        assertSame(screen, game.screen());

        // DOWN moves from 继续游戏 to 开始.
        game.press(Game.SOFT_RIGHT, Game.DOWN); // 开始
        game.newGame();
        assertNotSame(screen, game.screen());
    }
}
