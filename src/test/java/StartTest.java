/*
 * Launches the MIDlet and checks that a SplashCanvas is shown first, then hands over to
 * WarTankCanvas in menu state 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class StartTest {
    @Test
    public void theSplashHandsOverToTheMenu() {
        MIDlet midlet = Game.launch();
        Game.waitFor("the first screen", () -> Game.current(midlet) != null);
        assertTrue(Game.current(midlet) instanceof SplashCanvas);
        Game.waitFor("the hand-over", () -> Game.current(midlet) instanceof WarTankCanvas);
        assertEquals(0, WarTankCanvas.screenState);
    }
}
