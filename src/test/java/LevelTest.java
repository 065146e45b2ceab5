/*
 * Plays through levels with the game held still between steps, reading GameScreen fields by name
 * through Game.get. It checks that a level loads its map and its enemies spawn and move, that the
 * tank moves only while an arrow is held yet fires on its own, that a level ending by scrolling
 * goes through state 8 to the upgrade screen (state 10), and that boss kills end levels until the
 * fifth wins the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
        // The spawned enemy's map cell reads 0 afterwards.
        assertEquals(0, ((byte[][]) Game.get(screen, "mapData"))[1][12]);
        int x = fighter.x;
        game.canvas.paused = false;
        Game.waitFor("the fighter to move", () -> fighter.x < x);
    }

    @Test
    public void theTankMovesWhileAnArrowIsHeldAndFiresOnItsOwn() {
        Game game = Game.play();
        game.hold();
        PlayerTank tank = GameScreen.player;
        int x = tank.x;
        game.display().keyPressed(Game.LEFT);
        game.paint(0);
        for (int frame = 0; frame < 7; frame++) {
            tank.update(0);
        }
        // Each update with LEFT held moves the tank 8 px, so 7 updates shift x by 56.
        assertEquals(x - 7 * 8, tank.x);
        game.display().keyReleased(Game.LEFT);
        game.paint(0);
        tank.update(0);
        // After release a further update leaves x where it was.
        assertEquals(x - 7 * 8, tank.x);
        boolean shell = false;
        // Walks the projectile pool's next links for a state-112 shell shot by the tank, though no
        // fire key was pressed.
        for (Entity e = game.screen().projectilePool.first; e != null; e = e.next) {
            shell |= e.state == 112 && e.shooter == tank;
        }
        assertTrue(shell);
    }

    @Test
    public void aLevelThatEndsByScrollingLeadsToTheNext() {
        Game game = Game.play();
        game.passLevel();
        game.fight();
        assertEquals(2, GameScreen.level);
        game.hold();
        assertEquals(2, Game.get(game.paintUntilEnemy(14), "bonus")); // its first YS drops the bomb
        game.paint(1650 + (Integer) Game.get(game.screen(), "scrollOffset"));
        game.canvas.paused = false;
        // The level end hides the tank while play state 6 is still current.
        Game.waitFor("the tank's controls to go", () -> GameScreen.player.hidden);
        assertEquals(6, WarTankCanvas.screenState);
        game.hold();
        game.paint(50);
        game.canvas.paused = false;
        Game.waitFor("过关", () -> WarTankCanvas.screenState == 8);
        Game.waitFor("the upgrade screen", () -> WarTankCanvas.screenState == 10);
        assertEquals(3, GameScreen.level);
    }

    @Test
    public void aBossDeathEndsItsLevelAndTheLastBossDeathWinsTheGame() {
        Game game = Game.play();
        // Levels 1 and 3 must add a bonus of at least 2000 and 4000 points; after level 5 there is
        // no further fight, and the game ends in state 9.
        for (int level = 1; level <= 5; level++) {
            int score = PlayerTank.score;
            game.passLevel();
            if (level == 1 || level == 3) {
                assertEquals(level + 1, GameScreen.level);
                assertTrue(PlayerTank.score >= score + (level == 1 ? 2000 : 4000));
                game.fight();
            } else if (level < 5) {
                game.fight();
            }
        }
        assertEquals(9, WarTankCanvas.screenState);
        Game.waitFor("the high scores", () -> WarTankCanvas.screenState == 2);
        game.paint(1);
        assertEquals(PlayerTank.score, game.canvas.highScore);
    }
}
