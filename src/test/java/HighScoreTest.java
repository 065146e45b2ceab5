/*
 * Drives the high-score screen from the menu: it shows 0 on a fresh start, and its upload screen
 * (state 12) can fail, be retried and be left. A send's result comes later, so the tests poll for
 * state 14 with waitFor.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoreTest {
    @Test
    public void theHighScoresShowZeroBeforeAnyScoreIsSaved() {
        Game game = Game.start();
        // DOWN moves to the second menu item, and FIRE opens the high scores as state 2.
        game.press(Game.DOWN, Game.FIRE);
        assertEquals(2, WarTankCanvas.screenState);
        game.paint(1);
        assertEquals(0, game.canvas.highScore);
        game.press(Game.SOFT_RIGHT);
        assertEquals(0, WarTankCanvas.screenState);
    }

    @Test
    public void anUploadFailsAndCanBeTriedAgain() {
        Game game = Game.start();
        game.press(Game.DOWN, Game.FIRE, Game.SOFT_LEFT);
        assertEquals(12, WarTankCanvas.screenState);
        game.press(Game.SOFT_LEFT); // send
        Game.waitFor("the failure", () -> WarTankCanvas.screenState == 14);
        game.press(Game.SOFT_LEFT); // try again
        assertEquals(12, WarTankCanvas.screenState);
        game.press(Game.SOFT_LEFT);
        Game.waitFor("the failure", () -> WarTankCanvas.screenState == 14);
        game.press(Game.SOFT_RIGHT); // to the menu
        assertEquals(0, WarTankCanvas.screenState);
        // Reopening upload and backing out returns to the high scores, not to the menu.
        game.press(Game.FIRE, Game.SOFT_LEFT, Game.SOFT_RIGHT); // the upload screen goes back
        assertEquals(2, WarTankCanvas.screenState);
    }
}
