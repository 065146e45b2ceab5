/*
 * Walks the upgrade screen that a new game opens: RIGHT buys the next level of the selected weapon
 * row and LEFT sells its top level, at costs of 1, 3, 5 and 6 points, all kept in static fields of
 * WarTankCanvas.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UpgradeTest {
    @Test
    public void rightBuysAndLeftSellsAtTheCostOfEachLevel() {
        Game game = Game.start();
        game.newGame();
        assertEquals(6, WarTankCanvas.upgradePoints);

        game.press(Game.RIGHT, Game.RIGHT); // cannon 1 and 2 cost 1 and 3
        assertEquals(2, WarTankCanvas.cannonLevel);
        // 6 minus 1 and 3 leaves 2.
        assertEquals(2, WarTankCanvas.upgradePoints);
        game.press(Game.RIGHT); // level 3 costs 5: not enough points
        assertEquals(2, WarTankCanvas.cannonLevel);
        assertEquals(2, WarTankCanvas.upgradePoints);

        game.press(Game.DOWN, Game.RIGHT, Game.UP); // laser 1 costs 1
        assertEquals(1, WarTankCanvas.laserLevel);
        assertEquals(1, WarTankCanvas.upgradePoints);

        game.press(Game.LEFT, Game.LEFT, Game.LEFT); // selling refunds 3 and 1; nothing is left to sell
        assertEquals(0, WarTankCanvas.cannonLevel);
        // The 1 point left plus refunds of 3 and 1 gives 5.
        assertEquals(5, WarTankCanvas.upgradePoints);

        WarTankCanvas.upgradePoints = 20;
        game.press(Game.UP, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT); // missile, 1+3+5+6
        assertEquals(4, WarTankCanvas.missileLevel);
        // The costs sum to 15, leaving 5 of 20; the fifth RIGHT changes neither value.
        assertEquals(5, WarTankCanvas.upgradePoints);
        game.press(Game.LEFT); // level 4 refunds 6
        assertEquals(3, WarTankCanvas.missileLevel);
        assertEquals(11, WarTankCanvas.upgradePoints);
    }
}
