/*
 * Checks that a lost game keeps its score as the high score only when it beats the stored one. The
 * helper sets the score and 1 health directly, places a projectile just above the tank, unpauses,
 * and waits through state 7 to state 2, painting once before the high score is read.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverTest {
    @Test
    public void aLostGameSavesItsScoreOnlyWhenHigher() {
        Game game = Game.play();
        lose(game, 5000);
        assertEquals(5000, game.canvas.highScore);

        game.press(Game.SOFT_RIGHT);
        assertEquals(0, WarTankCanvas.screenState);
        game.newGame();
        game.fight();
        // 100 is below the stored 5000, so the high score must not change.
        lose(game, 100);
        assertEquals(5000, game.canvas.highScore);
    }

    /** The tank, at 1 health, takes a shot: it explodes, "游戏结束" shows, then the high scores. */
    private static void lose(Game game, int score) {
        game.hold();
        PlayerTank.score = score;
        PlayerTank.health = 1;
        PlayerTank tank = GameScreen.player;
        game.screen().obtainProjectile().setup(tank, (byte) 102, tank.x + 8, tank.y - 16, 270);
        game.canvas.paused = false;
        Game.waitFor("游戏结束", () -> WarTankCanvas.screenState == 7);
        Game.waitFor("the high scores", () -> WarTankCanvas.screenState == 2);
        game.paint(1);
    }
}
