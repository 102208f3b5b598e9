/*
 * Checks Pipe against the running game. Pipes are built directly with a blank 64 by 64 image,
 * whose sixteen 16 px frames cover every orientation's four, and are added to game.pipes so that
 * init's search for a neighbour sees them. The tests trace the push lane and reach, capture, the
 * power range and linking with worked positions, and one test places, turns, powers and removes a
 * pipe through keys in level 1. @After empties game.pipes so that no pipe links into the next
 * test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class PipeTest {
  static BallGame game;
  static Image frames;

  @BeforeClass
  public static void start() {
    game = Host.toMainMenu();
    frames = Image.createImage(64, 64);
  }

  @After
  public void removePipes() {
    game.pipes.removeAllElements();
  }

  // Placed as BallGame.placePipe places it, at a tile, then turned and powered
  static Pipe pipe(int col, int row, int orientation, int power) {
    // init runs before the pipe joins the list; rotate then releases the pipe and runs init again
    // with the pipe in the list, and from 0 it leaves orientation as given. changePower adds to
    // the starting 1, so power 3 adds 2.
    Pipe pipe = new Pipe(frames, 16, 16, game);
    pipe.setPosition(col * 16, row * 16);
    pipe.init();
    game.pipes.addElement(pipe);
    pipe.rotate(orientation);
    pipe.changePower(power - 1);
    return pipe;
  }

  // A resting ball whose top-left is at x, y
  static PhysicsSprite ball(int x, int y) {
    PhysicsSprite ball = new PhysicsSprite(game.ballImage, 8, 8);
    // An 8 px ball with its top-left at 84, 84 has its centre on 88, 88, the centre of a pipe at
    // tile 5, 5.
    ball.moveTo(x, y);
    ball.stopMoving();
    return ball;
  }

  @Test
  public void placingTurningPoweringAndRemovingThroughKeys() {
    Host.press(Host.FIRE);
    assertEquals(20, BallGame.gameState);
    // Level 1 allows one pipe; its ledge starts at row 5
    game.cursor.setPosition(0, 80);
    Host.press(Host.FIRE);
    assertEquals(0, game.pipes.size());
    game.cursor.setPosition(32, 32);
    Host.press(Host.FIRE);
    assertEquals(1, game.pipes.size());
    Pipe pipe = (Pipe) game.pipes.elementAt(0);
    assertEquals(32, pipe.getX());
    assertTrue(game.pipeHeld);
    // Left wraps 0 to 12; two Rights then go 12, 0, 4.
    Host.press(Host.LEFT);
    assertEquals(12, pipe.orientation);
    Host.press(Host.RIGHT);
    Host.press(Host.RIGHT);
    assertEquals(4, pipe.orientation);
    Host.press(Host.UP);
    Host.press(Host.UP);
    // Two Ups from power 1 give 3, and Down takes it back to 2.
    assertEquals(3, pipe.power);
    Host.press(Host.DOWN);
    assertEquals(2, pipe.power);
    Host.press(Host.FIRE);
    assertFalse(game.pipeHeld);
    // Level 1 allows one pipe, so a second one is refused.
    game.cursor.setPosition(64, 32);
    Host.press(Host.FIRE);
    assertEquals(1, game.pipes.size());
    game.cursor.setPosition(32, 32);
    Host.press(Host.FIRE);
    assertTrue(game.pipeHeld);
    // Fire picked the pipe up again. The first Down lowers power 2 to 1, the second, at power 1,
    // removes the pipe, and a pipe can then be placed elsewhere.
    Host.press(Host.DOWN);
    Host.press(Host.DOWN);
    assertEquals(0, game.pipes.size());
    game.cursor.setPosition(64, 32);
    Host.press(Host.FIRE);
    assertEquals(1, game.pipes.size());
    MenuTest.game = game;
    MenuTest.quitToMainMenu();
  }

  @Test
  public void eachOrientationBlowsItsWay() {
    int[][] ways = {{0, 0, -1}, {4, 1, 0}, {8, 0, 1}, {12, -1, 0}};
    for (int i = 0; i < ways.length; i++) {
      Pipe pipe = pipe(5, 5, ways[i][0], 3);
      assertEquals(ways[i][0], pipe.orientation);
      assertSame(GameView.cells[ways[i][1] == 0 ? 23 : 24], pipe.shape);
      // In front of the outlet, 20 px past the pipe's centre
      PhysicsSprite ball = ball(84 + 20 * ways[i][1], 84 + 20 * ways[i][2]);
      pipe.applyForce(ball);
      assertEquals(3 * 8192 * ways[i][1], ball.getVelocityX());
      assertEquals(3 * 8192 * ways[i][2], ball.getVelocityY());
      game.pipes.removeAllElements();
    }
    Pipe pipe = pipe(5, 5, 4, 1);
    // Turns wrap through 16: 4, 8, 12, 0; then -4 from 0 gives 12.
    pipe.rotate(4);
    pipe.rotate(4);
    pipe.rotate(4);
    assertEquals(0, pipe.orientation);
    pipe.rotate(-4);
    assertEquals(12, pipe.orientation);
  }

  @Test
  public void onlyABallInTheLaneAndWithinPowerTimesSixteenIsPushed() {
    Pipe pipe = pipe(5, 5, 4, 2);
    // Behind the inlet it is drawn in, in front of the outlet blown away: both to the right
    int[][] pushed = {{80 - 32 - 4, 84}, {96 + 32 - 4, 84}, {84, 84}, {84, 80 - 7}, {84, 96 - 1}};
    // Each of these is one pixel out: along -41 or 41, or a ball whose bottom is at 80 or whose
    // top is at 96.
    int[][] left = {{80 - 33 - 4, 84}, {96 + 33 - 4, 84}, {84, 80 - 8}, {84, 96}};
    for (int i = 0; i < pushed.length; i++) {
      PhysicsSprite ball = ball(pushed[i][0], pushed[i][1]);
      pipe.applyForce(ball);
      assertEquals("ball at " + pushed[i][0] + "," + pushed[i][1], 2 * 8192, ball.getVelocityX());
    }
    for (int i = 0; i < left.length; i++) {
      PhysicsSprite ball = ball(left[i][0], left[i][1]);
      pipe.applyForce(ball);
      assertEquals("ball at " + left[i][0] + "," + left[i][1], 0, ball.getVelocityX());
    }
    // Up to the blowing speed, 2 + power px a frame
    PhysicsSprite fast = ball(84, 84);
    // setVelocityX takes whole pixels; 4 equals the blowing speed 2 + 2, so no push is added.
    fast.setVelocityX(4);
    pipe.applyForce(fast);
    assertEquals(Fixed.toFixed(4), fast.getVelocityX());
  }

  @Test
  public void powerStaysWithinOneAndFive() {
    Pipe pipe = pipe(5, 5, 0, 1);
    pipe.changePower(-1);
    assertEquals(1, pipe.power);
    pipe.changePower(7);
    assertEquals(5, pipe.power);
  }

  @Test
  public void aBallIsCapturedOnceItsCentreIsInside() {
    Pipe pipe = pipe(5, 5, 0, 3);
    // With the pipe at 80, 80, a top at 93 puts the centre at 97, offset 17, outside; a top at 91
    // gives 15, inside, and the vertical speed becomes -(3 + 2) while the sideways 1 stays.
    PhysicsSprite ball = ball(84, 97 - 4);
    ball.setVelocityY(2);
    assertFalse(pipe.captures(ball));
    assertEquals(Fixed.toFixed(2), ball.getVelocityY());
    ball = ball(84, 95 - 4);
    ball.setVelocityX(1);
    ball.setVelocityY(2);
    assertTrue(pipe.captures(ball));
    assertEquals(Fixed.toFixed(-5), ball.getVelocityY());
    assertEquals(Fixed.toFixed(1), ball.getVelocityX());
  }

  @Test
  public void neighboursAlongTheAxisLinkIntoOneTube() {
    Pipe back = pipe(5, 6, 0, 1);
    Pipe side = pipe(6, 5, 4, 1);
    // side blows right, not up, so it does not link; front links with back below it, and third
    // finds front already linked.
    assertNull(side.linkedPipe);
    Pipe front = pipe(5, 5, 0, 1);
    assertNull(side.linkedPipe);
    assertSame(back, front.linkedPipe);
    assertSame(front, back.linkedPipe);
    Pipe third = pipe(5, 4, 0, 1);
    assertNull(third.linkedPipe);
    // The tube drives with its stronger power, once, from the back pipe's inlet to the front
    front.changePower(3);
    // The ball's centre at 162 lies 50 px below back's bottom at 112. back lies behind front in
    // the blowing direction, so back returns at once. front, at power 4 after changePower(3), has
    // backEnd -24 and along -74, within -24 - 64, so it pushes once.
    PhysicsSprite ball = ball(84, 112 + 50 - 4);
    back.applyForce(ball);
    assertEquals(0, ball.getVelocityY());
    front.applyForce(ball);
    assertEquals(-4 * 8192, ball.getVelocityY());

    // Turned right, front leaves back and links with side, the right-blowing neighbour in its row.
    front.rotate(4);
    assertNull(back.linkedPipe);
    assertSame(side, front.linkedPipe);
    front.release();
    assertNull(front.linkedPipe);
    assertNull(side.linkedPipe);
  }
}
