/*
 * Each test starts its own MIDlet and a level-1 game through Game.play, then calls hold so that
 * the game thread stops and only the test's own updates move entities. Shots and enemies are taken
 * from the screen's pools and driven by hand, and the results are read back from shared static
 * state such as PlayerTank.score, health and bombs. Because that state is static, a test compares
 * against values it saved itself rather than against fixed starting numbers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CombatTest {
    @Test
    public void shellsDamageAnEnemyUntilItExplodesAndScores() {
        Game game = Game.play();
        game.hold();
        EnemyUnit fighter = game.paintUntilEnemy(11);
        assertNotNull(fighter);
        for (int frame = 0; frame < 10; frame++) {
            fighter.update(0); // flies in from the right edge
        }
        // The score is saved first because painting the level may already have raised it, so only
        // the 500 gained by this kill is checked.
        int score = PlayerTank.score;
        for (int shot = 1; shot <= 5; shot++) {
            Projectile shell = game.screen().obtainProjectile();
            shell.setup(GameScreen.player, (byte) 112, fighter.x + 8, fighter.y + 20, 90);
            shell.update(0); // one step up, into the fighter: 5 damage at cannon level 0
            // Each shell takes off 5, so the fighter's health goes 20, 15, 10, 5, 0 across the
            // five shots.
            assertEquals(25 - 5 * shot, fighter.health);
            assertFalse(shell.active);
        }
        for (int frame = 0; frame < 4; frame++) {
            fighter.update(0); // the explosion plays once
        }
        assertEquals(score + 500, PlayerTank.score);
        // The spent fighter must no longer be the first state-11 enemy in the pool.
        assertTrue(game.enemy(11) != fighter);
    }

    @Test
    public void anEnemyShotDamagesTheTankAndShrinksItsBar() {
        Game game = Game.play();
        game.hold();
        PlayerTank tank = GameScreen.player;
        Projectile shot = game.screen().obtainProjectile();
        // Heading 270 moves the shot down the screen (y grows), so a single update carries it from
        // 16 px above the tank into the tank.
        shot.setup(tank, (byte) 104, tank.x + 8, tank.y - 16, 270);
        shot.update(0);
        assertEquals(12 - 3, PlayerTank.health);
        // The bar is 3 px per point of health: 9 points give 27, and full health of 12 gives the
        // 36 checked in the bonus test.
        assertEquals(9 * 3, Game.get(game.screen(), "barWidth"));
        assertFalse(shot.active);
    }

    @Test
    public void aLaserShotReusedAsABombKeepsToTheBombsHeading() {
        Game game = Game.play();
        game.hold();
        EnemyUnit fighter = game.paintUntilEnemy(11);
        Projectile shot = game.screen().obtainProjectile();
        shot.setup(GameScreen.player, (byte) 113, 80, 150, 90);
        for (int frame = 0; frame < 3; frame++) {
            shot.update(0); // the laser turns towards its target
        }
        // The same pooled Projectile is set up again in state 103 while it still carries its laser
        // steering from the three earlier updates.
        shot.setup(fighter, (byte) 103, 20, 60, 186);
        for (int frame = 0; frame < 12; frame++) {
            shot.update(0);
            assertTrue(shot.y >= 60); // flies level, does not climb
        }
        game.paint(1); // its frame is on the bomb sheet
    }

    @Test
    public void theBossLaserHurtsTheTankOnlyOnceItsBeamIsDrawn() {
        Game game = Game.play();
        game.hold();
        GameScreen screen = game.screen();
        EnemyUnit boss = (EnemyUnit) screen.enemyPool.takeNext();
        // The boss is 96 px wide, so this x centres it on the screen.
        boss.configure((byte) 17, (screen.width - 96) / 2, -20, 0, (byte) 0); // as level 3's map brings it in
        for (int frame = 0; frame < 44; frame++) {
            boss.update(0); // descends; its second fire cycle starts at y 22, over the tank
        }
        assertEquals(12, PlayerTank.health);
        boss.update(0); // at y 25 the beam is drawn, and hits
        assertEquals(25, boss.y);
        assertEquals(12 - 2, PlayerTank.health);
    }

    @Test
    public void theBombHitsEveryEnemyAndShotButShieldBallsAndIsSpentOnlyWhenHeld() {
        Game game = Game.play();
        game.hold();
        EnemyUnit fighter = game.paintUntilEnemy(11);
        EnemyUnit boss = game.paintUntilEnemy(16);
        GameScreen screen = game.screen();
        Projectile shot = screen.obtainProjectile();
        shot.setup(fighter, (byte) 102, 50, 50, 270);
        Projectile ball = screen.obtainProjectile();
        ball.setup(GameScreen.player, (byte) 111, 50, 100, 0);

        // Each FIRE press uses one bomb, and each bomb takes 50 health off the boss.
        game.press(Game.FIRE);
        assertEquals(2, PlayerTank.bombs);
        assertTrue(fighter.health <= 0);
        assertEquals(600 - 50, boss.health);
        assertEquals(0, shot.life);
        assertFalse(shot.active);
        assertTrue(ball.active);

        // Only two bombs are left, so the third press changes nothing: the boss ends at 600 - 150,
        // which is three bombs in all.
        game.press(Game.FIRE, Game.FIRE, Game.FIRE); // two bombs left, then none
        assertEquals(0, PlayerTank.bombs);
        assertEquals(600 - 150, boss.health);
    }

    @Test
    public void eachBonusAddsScoreAndItsItemUpToItsCap() {
        Game game = Game.play();
        game.hold();
        GameScreen screen = game.screen();
        PlayerTank tank = GameScreen.player;
        int score = PlayerTank.score;
        PlayerTank.bombs = 2;
        PlayerTank.health = 8;
        for (int type = 2; type <= 4; type++) {
            for (int twice = 0; twice < 2; twice++) {
                // Each bonus is placed on the tank and picked up by the next update; a second
                // pickup of the same type shows whether its item stops at a cap.
                screen.addBonus(tank.x, tank.y, type);
                screen.update(0);
            }
        }
        assertEquals(score + 6000, PlayerTank.score);
        assertEquals(3, PlayerTank.bombs);
        assertEquals(6 + 2, WarTankCanvas.upgradePoints);
        assertEquals(12, PlayerTank.health);
        assertEquals(36, Game.get(screen, "barWidth"));
    }

    @Test
    public void shotsAimAlongTheirHeading() {
        // Angles are in degrees, with 0 pointing right and 90 pointing up the screen.
        assertArrayEquals(new int[] {40, 100}, Projectile.predictPoint(10, 100, 0, 30));
        assertArrayEquals(new int[] {10, 70}, Projectile.predictPoint(10, 100, 90, 30));
        assertArrayEquals(new int[] {-20, 100}, Projectile.predictPoint(10, 100, 180, 30));
        assertArrayEquals(new int[] {10, 130}, Projectile.predictPoint(10, 100, 270, 30));
    }
}
