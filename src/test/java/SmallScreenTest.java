/*
 * Runs the game on the default device, checking its 176 by 220 screen and layout offsets, that
 * Instructions lines fit the width, and that starting play lets SOFT1 launch the ball.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SmallScreenTest {

  @Test
  public void defaultDeviceTakesTheSecondLayoutAndShowsMenusPagesAndLevels() {
    BallGame game = Host.start("--rms", "memory");
    Host.press(Host.SOFT1);
    Host.press(Host.SOFT1);
    assertTrue(Host.waitFor(() -> BallGame.gameState == 10));
    assertEquals(176, GameView.screenWidth);
    assertEquals(220, GameView.screenHeight);
    assertEquals(51, GameView.splashLeft);
    assertEquals(70, GameView.menuTop);
    // MenuTest.select reads this static field, so set it before selecting.
    MenuTest.game = game;
    MenuTest.select(3);
    assertEquals("Instructions", game.currentMenu.label);
    for (String line : game.currentMenu.values) {
      assertTrue(line, game.smallFont.measure(line) <= GameView.screenWidth);
    }
    Host.press(Host.SOFT2);
    MenuTest.select(0);
    assertEquals(20, BallGame.gameState);
    Host.press(Host.SOFT1);
    assertTrue(game.ballLaunched);
  }
}
