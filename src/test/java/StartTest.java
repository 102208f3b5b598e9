/*
 * Starts on a resizable 240 by 320 device and follows states 5, 2 and 10 to the main menu with New
 * Game selected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

  @Test
  public void startsThroughBrandAndSplashToTheMainMenu() {
    BallGame game = Host.start("--resizableDevice", "240", "320", "--rms", "memory");
    // Checked before any wait, so Host.start must return in state 5.
    assertEquals(5, BallGame.gameState);
    assertTrue(Host.waitFor(() -> BallGame.gameState == 2));
    assertTrue(Host.waitFor(() -> BallGame.gameState == 10));
    assertSame(game.mainMenu, game.currentMenu);
    assertEquals("New Game", game.mainMenu.values[game.mainMenu.selectedIndex]);
  }
}
