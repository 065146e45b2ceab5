/*
 * Checks that a shop purchase waits in state 16 until SmsSender.sent is set, then reaches success
 * state 17 and applies its item.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShopPaidTest {
    @Test
    public void aPurchaseIsAppliedOnceTheSenderReportsSent() {
        Game game = Game.play();
        game.press(Game.SOFT_LEFT);
        PlayerTank.health = 6;
        game.press(Game.SOFT_LEFT); // confirm
        assertEquals(16, WarTankCanvas.screenState);
        SmsSender.sent = true;
        Game.waitFor("the success", () -> WarTankCanvas.screenState == 17);
        // Repair takes health from 6 to 12 and sets the bar width to 36.
        assertEquals(12, PlayerTank.health);
        assertEquals(36, Game.get(game.screen(), "barWidth"));
        game.press(Game.SOFT_RIGHT);
        assertEquals(6, WarTankCanvas.screenState);

        // Reopens the shop and picks the second item, a bomb, taking 2 bombs to 3.
        game.press(Game.SOFT_LEFT, Game.DOWN, Game.FIRE);
        PlayerTank.bombs = 2;
        game.press(Game.SOFT_LEFT);
        SmsSender.sent = true;
        Game.waitFor("the success", () -> WarTankCanvas.screenState == 17);
        assertEquals(3, PlayerTank.bombs);
    }
}
