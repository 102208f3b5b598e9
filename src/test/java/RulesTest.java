/*
 * Checks the helpers under the game: Fixed's 16.16 parsing and arithmetic, DrawUtil's distance to
 * a segment and its word wrap, BitmapFont widths, PhysicsSprite's bounce and the map from keys to
 * actions. The host is started only for its font and ball image; no menu is opened.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the menus, text pages and physics rest on, in the running host.
 */
public class RulesTest {
  static BallGame game;

  @BeforeClass
  public static void start() {
    // Host.start returns the canvas that is already running, if there is one, in whatever state it
    // is in.
    game = Host.start("--resizableDevice", "240", "320", "--rms", "memory");
  }

  @Test
  public void fixedParsesWholeNegativeAndFractionalValues() {
    // In 16.16 fixed point, 2 is 2 x 65536, and .5 needs no leading zero.
    assertEquals(131072, Fixed.parse("2"));
    assertEquals(32768, Fixed.parse("0.5"));
    assertEquals(32768, Fixed.parse(".5"));
    // 65536 + 13107 + 3276: each fraction digit is truncated on its own
    assertEquals(-81919, Fixed.parse("-1.25"));
    assertEquals(0, Fixed.parse(""));
    // Five fraction digits, each truncated: 6553 + 1310 + 196 + 26 + 3; the sixth is dropped
    assertEquals(65536 + 8088, Fixed.parse("1.123456"));
  }

  @Test
  public void fixedMultipliesDividesAndTakesRoots() {
    // mul(3.0, 0.5) is 1.5, and mul(1000, 20) gives 20000 although 1000 x 65536 x 20 x 65536 is
    // past the int range, so the product is formed wider.
    assertEquals(Fixed.toFixed(3) / 2, Fixed.mul(Fixed.toFixed(3), 32768));
    assertEquals(-Fixed.toFixed(6), Fixed.mul(Fixed.toFixed(-2), Fixed.toFixed(3)));
    assertEquals(Fixed.toFixed(20000), Fixed.mul(Fixed.toFixed(1000), Fixed.toFixed(20)));
    assertEquals(16384, Fixed.div(Fixed.toFixed(1), Fixed.toFixed(4)));
    assertEquals(Fixed.toFixed(2), Fixed.sqrt(Fixed.toFixed(4)));
    // 92681 is the square root of 2 times 65536, truncated; toInt of -98304, which is -1.5, gives
    // -1.
    assertEquals(92681, Fixed.sqrt(Fixed.toFixed(2)));
    assertEquals(Fixed.toFixed(160), Fixed.sqrt(Fixed.toFixed(25600)));
    assertEquals(-1, Fixed.toInt(-98304));
    // assertTrue(false) fails the test unless division by zero throws ArithmeticException.
    try {
      Fixed.div(1, 0);
      assertTrue(false);
    } catch (ArithmeticException expected) {
    }
  }

  @Test
  public void nearSegmentMeasuresToTheSegmentAndItsEnds() {
    // Segment from 0,0 to 16,0 with reach 4: 8,3 is 3 off and near, 8,5 is 5 off; 19,0 is 3 past
    // the end and 21,0 is 5; -4,1 is about 4.12 from the end, so out; a segment of zero length
    // measures to its point, about 2.83.
    assertTrue(DrawUtil.isNearSegment(0, 0, 16, 0, 8, 3, 4));
    assertFalse(DrawUtil.isNearSegment(0, 0, 16, 0, 8, 5, 4));
    assertTrue(DrawUtil.isNearSegment(0, 0, 16, 0, 19, 0, 4));
    assertFalse(DrawUtil.isNearSegment(0, 0, 16, 0, 21, 0, 4));
    assertFalse(DrawUtil.isNearSegment(0, 0, 16, 0, -4, 1, 4));
    assertTrue(DrawUtil.isNearSegment(5, 5, 5, 5, 7, 7, 4));
  }

  @Test
  public void fontMeasuresKnownCharactersOnly() {
    BitmapFont font = game.smallFont;
    assertTrue(font.measure("a") > 0);
    assertEquals(font.measure("a") + font.measure("W"), font.measure("aW"));
    // The character é is not in the font and adds no width.
    assertEquals(font.measure("a"), font.measure("a\u00e9"));
    assertEquals(0, font.measure(""));
  }

  @Test
  public void wrapTextBreaksAtWordsAndNewLinesWithinTheWidth() {
    BitmapFont font = game.smallFont;
    String text = "one two three four five six seven\nend";
    int width = font.measure("one two three");
    String[] lines = DrawUtil.wrapText(text, font, width);
    assertArrayEquals(new String[]{"one two three", "four five six", "seven", "end"}, lines);
    // lineOffsets holds where each line starts in the text: 14 after one two three and a space, 28
    // after four five six and a space, 34 after seven and the newline.
    assertArrayEquals(new int[]{0, 14, 28, 34}, DrawUtil.lineOffsets);
    // A word wider than the width is cut between characters, and no piece is wider than the width.
    String[] cut = DrawUtil.wrapText("abcdefghij", font, font.measure("abcd"));
    assertEquals("abcd", cut[0]);
    for (int i = 0; i < cut.length; i++) {
      assertTrue(font.measure(cut[i]) <= font.measure("abcd"));
    }
    // Blank text or a width of zero gives null.
    assertNull(DrawUtil.wrapText("  ", font, 100));
    assertNull(DrawUtil.wrapText("text", font, 0));
  }

  @Test
  public void bounceReflectsOffTheSurfaceAndScalesTheSpeed() {
    PhysicsSprite ball = new PhysicsSprite(game.ballImage, 8, 8);
    Vec2 floor = new Vec2();
    // The floor's normal points up, y -1. A bounce of (3, 4) at factor 1.0, 65536, flips y to -4
    // and keeps x; factor 0.5 then flips y back and halves both.
    floor.set(0, -1);
    ball.setVelocityX(3);
    ball.setVelocityY(4);
    ball.bounce(floor, 65536);
    assertEquals(3.0, ball.getVelocityX() / 65536.0, 0.01);
    assertEquals(-4.0, ball.getVelocityY() / 65536.0, 0.01);
    ball.bounce(floor, 32768);
    assertEquals(1.5, ball.getVelocityX() / 65536.0, 0.01);
    assertEquals(2.0, ball.getVelocityY() / 65536.0, 0.01);
    // A surface vector longer than 1.0 reflects the same way
    floor.set(0, -2);
    ball.bounce(floor, 65536);
    assertEquals(1.5, ball.getVelocityX() / 65536.0, 0.01);
    assertEquals(-2.0, ball.getVelocityY() / 65536.0, 0.01);
    // A stopped ball stays stopped.
    ball.stopMoving();
    ball.bounce(floor, 65536);
    assertEquals(0, ball.getSpeedFixed());
  }

  @Test
  public void keysMapToActions() {
    // The soft keys give 64 and 128. The digit keys 2, 8, 4 and 6, by their character codes, give
    // the same up, down, left and right bits as the arrows: 1, 2, 4 and 8. Keys 5 and 1 and Fire
    // give 16, * gives 4096 and 0 gives 8192.
    int[][] keys = {{-6, 64}, {-7, 128}, {50, 1}, {56, 2}, {52, 4}, {54, 8}, {42, 4096}, {53, 16}, {49, 16},
        {-1, 1}, {-2, 2}, {-3, 4}, {-4, 8}, {-5, 16}, {48, 8192}};
    for (int i = 0; i < keys.length; i++) {
      assertEquals("key " + keys[i][0], keys[i][1], game.keyToAction(keys[i][0]));
    }
  }
}
