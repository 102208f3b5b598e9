/*
 * Drives the menus by key presses on the one canvas that Host starts: the main menu's wrap, Load
 * Level, Options and their saved record, the scrolling Instructions page, Credits, the in-game
 * menu, the pause on a hidden canvas and a paused and restarted MIDlet. Each test begins and ends
 * in the main menu, state 10. The @After check resets the selection to 0, since select walks down
 * from wherever the selection is. select and quitToMainMenu go through Host.game, so other test
 * classes can reuse them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The menus through key presses on the running MIDlet. Each test starts and ends in the main menu.
 */
public class MenuTest {
  static BallGame game;

  @BeforeClass
  public static void start() {
    // Host.start runs the MIDlet at most once, so this class shares its canvas and static state
    // with the other test classes in the same run.
    game = Host.toMainMenu();
  }

  @After
  public void backInTheMainMenu() {
    assertEquals(10, BallGame.gameState);
    assertSame(game.mainMenu, game.currentMenu);
    game.mainMenu.selectedIndex = 0;
  }

  // Through Host.game, the same canvas, so LevelTest can call these too
  static void select(int index) {
    // Down wraps at the end of a menu, so any index below the menu's size is reached; a larger one
    // would keep this loop going.
    while (Host.game.currentMenu.selectedIndex != index) {
      Host.press(Host.DOWN);
    }
    Host.press(Host.FIRE);
  }

  @Test
  public void mainMenuWrapsAndSelectsWithFireOrTheLeftSoftKey() {
    // Up from index 0 wraps to 5, the last of the main menu's six entries.
    Host.press(Host.UP);
    assertEquals(5, game.currentMenu.selectedIndex);
    Host.press(Host.DOWN);
    assertEquals(0, game.currentMenu.selectedIndex);
    Host.press(Host.DOWN);
    Host.press(Host.DOWN);
    // Index 2 is Options; the left soft key opens it as Fire does, and the right soft key goes
    // back.
    Host.press(Host.SOFT1);
    assertEquals("Sound on", game.currentMenu.values[0]);
    Host.press(Host.SOFT2);
    Host.press(Host.DOWN);
    Host.press(Host.FIRE);
    assertEquals("Instructions", game.currentMenu.label);
    Host.press(Host.SOFT2);
  }

  @Test
  public void loadLevelListsOpenAndLockedLevels() {
    select(1);
    MenuItem levels = game.currentMenu;
    assertEquals("Level Select", levels.label);
    assertEquals(10, levels.size());
    assertEquals("Level 1", levels.values[0]);
    // The record store starts empty in memory, so only Level 1 is open; choosing the locked Level
    // 2 keeps the list on screen.
    assertEquals("Locked", levels.values[9]);
    Host.press(Host.DOWN);
    Host.press(Host.FIRE);
    assertSame(levels, game.currentMenu);
    Host.press(Host.SOFT2);
    assertSame(game.mainMenu, game.currentMenu);
    select(1);
    Host.press(Host.FIRE);
    assertEquals(20, BallGame.gameState);
    quitToMainMenu();
  }

  @Test
  public void optionsToggleAndSaveSoundAndVibration() throws Exception {
    select(2);
    Host.press(Host.FIRE);
    assertFalse(BallGame.soundOn);
    assertEquals("Sound off", game.currentMenu.values[0]);
    Host.press(Host.DOWN);
    Host.press(Host.FIRE);
    assertFalse(BallGame.vibrateOn);
    assertEquals("Vibrate off", game.currentMenu.values[1]);
    // Record 1 of store BE holds the sound flag, then the vibrate flag, then an int, which is 1
    // here.
    RecordStore store = RecordStore.openRecordStore("BE", false);
    DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
    store.closeRecordStore();
    assertFalse(saved.readBoolean());
    assertFalse(saved.readBoolean());
    assertEquals(1, saved.readInt());
    // Both options are toggled back on, so later tests find sound and vibration on, as they were
    // at the start.
    Host.press(Host.FIRE);
    Host.press(Host.UP);
    Host.press(Host.FIRE);
    assertTrue(BallGame.soundOn && BallGame.vibrateOn);
    assertEquals(0, BallGame.loopingSong);
    Host.press(Host.SOFT2);
  }

  @Test
  public void instructionsScrollAndGoBack() {
    select(3);
    MenuItem page = game.currentMenu;
    // The page has more lines than the textRows shown, so it can scroll.
    assertTrue(page.size() > GameView.textRows + 1);
    Host.press(Host.UP);
    // Up at the top of a text page stays at 0; it does not wrap.
    assertEquals(0, page.selectedIndex);
    Host.press(Host.DOWN);
    // One Down jumps to the first line below the rows shown, and after the sleep the game loop has
    // scrolled the page by one line.
    assertEquals(GameView.textRows + 1, page.selectedIndex);
    Host.sleep(100);
    assertEquals(1, game.menuScroll);
    for (int i = 0; i < page.size(); i++) {
      Host.press(Host.DOWN);
    }
    // More Downs than there are lines stop at the last line.
    assertEquals(page.size() - 1, page.selectedIndex);
    Host.press(Host.SOFT2);
  }

  @Test
  public void creditsShowTheirLines() {
    select(4);
    assertEquals("Credits", game.currentMenu.label);
    assertEquals("Programming", game.currentMenu.values[3]);
    Host.press(Host.SOFT2);
  }

  @Test
  public void inGameMenuResumesOpensOptionsAndInstructionsAndQuits() {
    Host.press(Host.FIRE);
    assertEquals(20, BallGame.gameState);
    // The first Fire starts New Game's level 1; the second places a pipe at the cursor and holds
    // it.
    Host.press(Host.FIRE);
    assertEquals(1, game.pipes.size());
    Host.press(Host.SOFT2);
    // The right soft key opens the in-game menu, also state 10; Fire on Resume returns to the
    // level with the pipe still placed and held.
    assertEquals(10, BallGame.gameState);
    Host.press(Host.FIRE);
    assertEquals(20, BallGame.gameState);
    assertEquals(1, game.pipes.size());
    assertTrue(game.pipeHeld);
    Host.press(Host.SOFT2);
    // The in-game menu keeps its selection when a page closes, so each Down moves on: 1 Options, 2
    // Instructions, 3 Quit.
    Host.press(Host.DOWN);
    Host.press(Host.FIRE);
    assertEquals("Sound on", game.currentMenu.values[0]);
    Host.press(Host.SOFT2);
    Host.press(Host.DOWN);
    Host.press(Host.FIRE);
    assertEquals("Instructions", game.currentMenu.label);
    Host.press(Host.SOFT2);
    Host.press(Host.DOWN);
    Host.press(Host.FIRE);
    assertEquals("Exit?", game.currentMenu.label);
    // No, at index 1, returns to the in-game menu, and the right soft key there resumes the level.
    Host.press(Host.DOWN);
    Host.press(Host.FIRE);
    assertEquals("Resume", game.currentMenu.values[0]);
    Host.press(Host.SOFT2);
    assertEquals(20, BallGame.gameState);
    quitToMainMenu();
    assertEquals(0, BallGame.loopingSong);
  }

  @Test
  public void hiddenCanvasPausesUntilFire() {
    Host.press(Host.DOWN);
    // hideNotify pauses the game in state 4, where Down is ignored; Fire returns to the main menu
    // with the selection, 1, kept.
    game.hideNotify();
    assertTrue(Host.waitFor(() -> BallGame.gameState == 4));
    game.showNotify();
    Host.press(Host.DOWN);
    assertEquals(4, BallGame.gameState);
    Host.press(Host.FIRE);
    assertEquals(10, BallGame.gameState);
    assertEquals(1, game.currentMenu.selectedIndex);
    assertEquals(0, BallGame.loopingSong);
  }

  // As the window does when it is minimized and restored
  @Test
  public void resumedMidletCarriesOnInItsCanvas() throws Exception {
    Host.press(Host.FIRE);
    MIDletAccess access = MIDletBridge.getMIDletAccess(Main.instance);
    // MicroEmulator's MIDletAccess calls pauseApp and then startApp; the same canvas stays current
    // and unfrozen, with the level still in play.
    access.pauseApp();
    access.startApp();
    Host.sleep(300);
    assertSame(game, Display.getDisplay(Main.instance).getCurrent());
    assertFalse(BallGame.frozen);
    assertEquals(20, BallGame.gameState);
    quitToMainMenu();
  }

  // From a level: the in-game menu's Quit, then Yes
  static void quitToMainMenu() {
    Host.press(Host.SOFT2);
    select(3);
    // Quit, index 3 of the in-game menu, asks Yes or No; Fire takes Yes at index 0.
    assertArrayEquals(new String[]{"Yes", "No"}, Host.game.currentMenu.values);
    Host.press(Host.FIRE);
    assertEquals(10, BallGame.gameState);
  }
}
