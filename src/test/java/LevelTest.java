import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class LevelTest {
    @Test
    public void aLevelLoadsItsMapAndItsEnemiesComeIntoPlay() {
        Game game = Game.play();
        game.hold();
        GameScreen screen = game.screen();
        assertEquals(50, Game.get(screen, "mapRows"));
        assertEquals(8, Game.get(screen, "mapCols"));
        assertEquals(10, ((byte[][]) Game.get(screen, "mapData"))[0][46]); // the boss, far ahead

        EnemyUnit fighter = game.paintUntilEnemy(11); // map line 1, cell 12
        assertNotNull(fighter);
        assertEquals(25 + 16, fighter.y);
        assertEquals(0, ((byte[][]) Game.get(screen, "mapData"))[1][12]);
        int x = fighter.x;
        game.canvas.paused = false;
        Game.waitFor("the fighter to move", () -> fighter.x < x);
    }

    @Test
    public void aBossDeathEndsItsLevel() {
        Game game = Game.play();
        int stage = PlayerTank.stage;
        game.passLevel();
        assertEquals(2, GameScreen.level);
        assertEquals(stage + 2000, PlayerTank.stage);
    }

    @Test
    public void aLevelThatEndsByScrollingLeadsToTheNext() {
        Game game = Game.play();
        game.passLevel();
        game.fight();
        game.hold();
        game.paint(1650);
        game.canvas.paused = false;
        Game.sleep(300);
        assertEquals(6, WarTankCanvas.screenState);
        game.hold();
        game.paint(50);
        game.canvas.paused = false;
        Game.waitFor("过关", () -> WarTankCanvas.screenState == 8);
        Game.waitFor("the upgrade screen", () -> WarTankCanvas.screenState == 10);
        assertEquals(3, GameScreen.level);
    }

    @Test
    public void theLastBossDeathWinsTheGame() {
        Game game = Game.play();
        for (int level = 1; level < 5; level++) {
            game.passLevel();
            game.fight();
        }
        assertEquals(5, GameScreen.level);
        game.passLevel();
        Game.waitFor("the high scores", () -> WarTankCanvas.screenState == 2);
        game.paint(1);
        assertEquals(PlayerTank.stage, game.canvas.highScore);
    }
}
