import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class QuitTest {

  @Test
  public void quitAsksThenYesEndsTheMidletAndTheNextStartReadsTheSavedOptions() throws Exception {
    // The record store is kept in files under a new home, so that it outlasts the MIDlet
    System.setProperty("user.home", Files.createTempDirectory("home").toString());
    BallGame game = Host.start("--resizableDevice", "240", "320", "--rms", "file");
    Host.press(Host.SOFT1);
    Host.press(Host.SOFT1);
    assertTrue(Host.waitFor(() -> BallGame.gameState == 10));
    MenuTest.game = game;
    MenuTest.select(2);
    Host.press(Host.FIRE);
    assertFalse(BallGame.soundOn);
    Host.press(Host.SOFT2);
    MenuTest.select(5);
    assertEquals("Exit?", game.currentMenu.label);
    Host.press(Host.DOWN);
    Host.press(Host.FIRE);
    assertSame(game.mainMenu, game.currentMenu);
    MenuTest.select(5);
    Host.press(Host.FIRE);
    // The game loop has ended and let go of its sprites
    assertTrue(Host.waitFor(() -> game.cursor == null));

    BallGame.soundOn = true;
    Host.game = null;
    Host.start("--resizableDevice", "240", "320", "--rms", "file");
    assertTrue(Host.waitFor(() -> Display.getDisplay(Main.instance).getCurrent() != game));
    MenuTest.game = Host.game;
    assertNotSame(game, Host.game);
    assertFalse(BallGame.soundOn);
    // Hiding the old canvas may have paused the new one
    Host.press(Host.FIRE);
    Host.press(Host.SOFT1);
    Host.press(Host.SOFT1);
    assertTrue(Host.waitFor(() -> BallGame.gameState == 10));
    MenuTest.select(2);
    assertEquals("Sound off", Host.game.currentMenu.values[0]);
    assertEquals("Vibrate on", Host.game.currentMenu.values[1]);
  }
}
