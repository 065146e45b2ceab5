import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

//Application manager for Micro Edition
public class GameMID extends MIDlet {
    private Display display;
    private SplashCanvas splash = new SplashCanvas(this);
    private WarTankCanvas game;

    public GameMID() { //constructor
        super();
        display = Display.getDisplay(this); //display of this midlet
        display.setCurrent(splash);//start from the splash screen
        game = null;
    }

    //called when app made visible for first time, or when it resumes
    public void startApp() throws MIDletStateChangeException {
        // game stays null until startGame runs, so resuming on the splash does nothing. Otherwise a
        // paused game is unpaused here.
        if (game != null && game.paused) {
            game.paused = false;
        }
    }

    //called when app is paused
    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    //begin a new game
    public final void startGame() {
        // Once the game canvas is shown, this object no longer holds the splash canvas.
        splash = null;
        game = null;
        game = new WarTankCanvas(this);
        display.setCurrent(game);
    }
}
