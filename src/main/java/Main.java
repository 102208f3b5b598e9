import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {

  // Member Variables
  public static Main instance;
  private BallGame gameCanvas;
  private Thread gameThread;
  private Display display;

  // Implement the abstract methods of MIDlet
  public void startApp() {
    // MIDP calls startApp again after a pause; the canvas, its loop and its state carry on.
    if (gameCanvas != null) {
      return;
    }
    instance = this;
	gameCanvas = new BallGame(this);
    // The canvas is also the game loop's Runnable.
    gameThread = new Thread(gameCanvas);
    gameThread.start();

    display = Display.getDisplay(this);
    display.setCurrent(gameCanvas); // Current Screen = Game Screen
  }
  
  public void pauseApp() {
  }
  
  public void destroyApp(boolean unconditional) {
	gameCanvas.stopRunning();
  }
}
