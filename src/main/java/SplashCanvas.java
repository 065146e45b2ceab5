import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The first screen: a plain black screen that, after a short pause, hands over to the game.
 */
public final class SplashCanvas extends Canvas implements Runnable {
    private GameMID midlet;

    public SplashCanvas(GameMID midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        new Thread(this).start();
    }

    public final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * Shows the splash for two seconds, then begins a new game.
     */
    public final void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        this.midlet.startGame();
    }
}
