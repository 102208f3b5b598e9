import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

/**
 * Starts the MIDlet in MicroEmulator's Headless host, as a phone starts it, and presses keys on
 * its canvas as a player does. Key codes: arrows -1 up, -2 down, -3 left, -4 right; -5 fire;
 * -6 left soft key (F1); -7 right soft key (F2).
 */
public final class Host {
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
  public static BallGame game;

  /**
   * Starts the MIDlet with the host's options, at most once until game is cleared.
   */
  public static BallGame start(String... options) {
    if (game == null) {
      String[] args = new String[options.length + 3];
      System.arraycopy(options, 0, args, 0, options.length);
      System.arraycopy(new String[]{"--appclassloader", "system", "Main"}, 0, args, options.length, 3);
      org.microemu.app.Headless.main(args);
      waitFor(() -> Display.getDisplay(Main.instance).getCurrent() != null);
      game = (BallGame) Display.getDisplay(Main.instance).getCurrent();
    }
    return game;
  }

  /**
   * Starts at 240x320, with a record store in memory that starts empty, and skips the intro and the splash to the main menu.
   */
  public static BallGame toMainMenu() {
    start("--resizableDevice", "240", "320", "--rms", "memory");
    press(SOFT1);
    press(SOFT1);
    waitFor(() -> BallGame.gameState == 10);
    return game;
  }

  /**
   * A press held for about two frames of the game loop, then let go for two more.
   */
  public static void press(int key) {
    game.keyPressed(key);
    sleep(130);
    game.keyReleased(key);
    sleep(130);
  }

  public static boolean waitFor(BooleanSupplier condition) {
    for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
      sleep(50);
    }
    return condition.getAsBoolean();
  }

  public static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
