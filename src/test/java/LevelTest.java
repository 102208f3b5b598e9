/*
 * Plays the whole game through key presses on the one canvas that Host starts. For each level,
 * placePipes builds that level's pipes from SOLUTIONS, the left soft key launches the ball, and
 * the test waits for levelComplete before checking levelsUnlocked. Level 1 also stops the ball and
 * quits to New Game, and after the win Level 10 is replayed from Load Level. A second test checks
 * how LevelData parses entries 98 and 99.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelTest {

  /**
   * Each level's pipes: column, row, quarter turns to the right (0 blows up), power.
   */
  static final int[][][] SOLUTIONS = {
      {{1, 2, 1, 1}},
      {{4, 22, 0, 5}},
      {{2, 7, 1, 5}},
      {{0, 12, 1, 3}},
      {{5, 5, 1, 5}, {1, 19, 1, 5}},
      {{7, 19, 0, 5}, {8, 10, 1, 5}},
      {{1, 19, 0, 5}, {2, 7, 1, 5}},
      {{1, 29, 0, 5}, {2, 23, 1, 5}},
      {{6, 5, 1, 4}},
      {{2, 7, 1, 5}},
  };

  @Test
  public void playsAllTenLevelsFromNewGameBackToTheMainMenu() {
    BallGame game = Host.toMainMenu();
    Host.press(Host.FIRE);
    for (int level = 0; level < 10; level++) {
      // Every level, the first included, must begin in play, state 20; the left soft key after
      // each clear leads straight into the next level.
      assertEquals(20, BallGame.gameState);
      placePipes(game, level);
      assertEquals(SOLUTIONS[level].length, game.pipes.size());
      Host.press(Host.SOFT1);
      assertTrue(game.ballLaunched);
      if (level == 0) {
        // Stopped, the ball waits at the start and the pipes stay
        Host.press(Host.SOFT1);
        assertFalse(game.ballLaunched);
        assertEquals(1, game.pipes.size());
        Host.press(Host.SOFT1);
        assertTrue(Host.waitFor(() -> game.levelComplete));
        // Quit from the cleared level: New Game starts level 1 again, not level 2
        int portalY = game.portal.getY();
        MenuTest.quitToMainMenu();
        Host.press(Host.FIRE);
        assertEquals(portalY, game.portal.getY());
        assertEquals(1, BallGame.levelsUnlocked);
        placePipes(game, level);
        Host.press(Host.SOFT1);
      }
      assertTrue("level " + (level + 1), Host.waitFor(() -> game.levelComplete));
      Host.press(Host.SOFT1);
      // levelsUnlocked counts the open levels: clearing index 3 opens 5, and after index 9 it
      // stays at 10.
      assertEquals(level < 9 ? level + 2 : 10, BallGame.levelsUnlocked);
    }
    assertTrue(game.gameWon);
    // Quit after the win, then Load Level's Level 10 (Up wraps to it): its pipes can be placed again
    MenuTest.quitToMainMenu();
    Host.press(Host.DOWN);
    Host.press(Host.FIRE);
    Host.press(Host.UP);
    Host.press(Host.FIRE);
    assertEquals(20, BallGame.gameState);
    placePipes(game, 9);
    // One pipe, not two: the pipes from the earlier run of Level 10 are gone.
    assertEquals(1, game.pipes.size());
    Host.press(Host.SOFT1);
    assertTrue(Host.waitFor(() -> game.levelComplete));
    Host.press(Host.SOFT1);
    assertTrue(game.gameWon);
    Host.press(Host.SOFT1);
    // The left soft key on the win leads to the main menu, and gameWon is cleared there.
    assertTrue(Host.waitFor(() -> BallGame.gameState == 10));
    assertSame(game.mainMenu, game.currentMenu);
    assertFalse(game.gameWon);
  }

  /**
   * The cursor is set in pixels, column and row times 16. Fire places a pipe and holds it, each
   * Right turns it a quarter, and each Up adds one to a power that starts at 1; the last Fire lets
   * go. For {5, 5, 1, 5}: cursor at 80, 80, one Right and four Ups.
   */
  static void placePipes(BallGame game, int level) {
    for (int[] pipe : SOLUTIONS[level]) {
      game.cursor.setPosition(pipe[0] * 16, pipe[1] * 16);
      Host.press(Host.FIRE);
      for (int i = 0; i < pipe[2]; i++) {
        Host.press(Host.RIGHT);
      }
      for (int i = 1; i < pipe[3]; i++) {
        Host.press(Host.UP);
      }
      Host.press(Host.FIRE);
    }
  }

  @Test
  public void levelDataIgnoresWhitespaceAndOrderAndParsesEachEntry() {
    LevelData data = new LevelData();
    data.load(98);
    assertEquals(2, data.type);
    assertEquals(4, data.maxSab);
    // 163840 is 2.5 in Fixed's 16.16 form; -16383 is 13107 + 3276 negated, the per-digit
    // truncation that RulesTest shows.
    assertEquals(163840, data.speed);
    assertEquals(-16383, data.gravity);
    assertEquals(7, data.startX);
    assertEquals(8, data.startY);
    assertEquals(-1, data.directionX);
    assertEquals(2, data.directionY);
    assertEquals(300, data.goalX);
    assertEquals(12, data.goalY);
    data = new LevelData();
    data.load(99);
    assertEquals(1, data.type);
    // 6553 is 65536 / 10 truncated; entry 99 leaves speed, maxSab and goalX at 0.
    assertEquals(6553, data.gravity);
    assertEquals(0, data.speed);
    assertEquals(0, data.maxSab);
    assertEquals(0, data.goalX);
  }
}
