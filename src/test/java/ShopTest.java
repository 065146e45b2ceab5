/*
 * Covers the shop (state 15) opened from play: purchases that would change nothing are refused on
 * the spot, and a send that fails leaves health and bombs as they were and lets the player retry
 * or return to play (state 6).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShopTest {
    @Test
    public void buyingIsRefusedAtFullHealthAndThreeBombs() {
        Game game = Game.play();
        game.press(Game.SOFT_LEFT);
        assertEquals(15, WarTankCanvas.screenState);
        game.press(Game.SOFT_LEFT); // repair at 12 health
        assertEquals(15, WarTankCanvas.screenState);
        // Refusals keep the shop open in state 15 rather than moving on to confirmation.
        game.press(Game.DOWN, Game.SOFT_LEFT); // a bomb with 3 held
        assertEquals(15, WarTankCanvas.screenState);
        game.press(Game.SOFT_RIGHT);
        assertEquals(6, WarTankCanvas.screenState);
    }

    @Test
    public void aFailedPurchaseChangesNothingAndCanBeTriedAgain() {
        Game game = Game.play();
        game.press(Game.SOFT_LEFT);
        PlayerTank.health = 6;
        game.press(Game.SOFT_LEFT, Game.SOFT_LEFT); // confirm, send
        // Here the send ends in failure state 18, with health still 6 and bombs still 3.
        Game.waitFor("the failure", () -> WarTankCanvas.screenState == 18);
        assertEquals(6, PlayerTank.health);
        assertEquals(3, PlayerTank.bombs);
        game.press(Game.SOFT_LEFT); // try again
        assertEquals(15, WarTankCanvas.screenState);
        game.press(Game.SOFT_LEFT, Game.SOFT_LEFT);
        Game.waitFor("the failure", () -> WarTankCanvas.screenState == 18);
        game.press(Game.SOFT_RIGHT); // back to play
        assertEquals(6, WarTankCanvas.screenState);
        assertEquals(6, PlayerTank.health);
    }
}
