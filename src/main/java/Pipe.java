import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A suck-and-blow pipe. It draws the ball in at its inlet and blows it out of its outlet; two
 * pipes in a row with the same orientation link and act as one tube.
 */
public final class Pipe extends Sprite {

  //---Member Data---
  /**
   * 1 to 5; never below 1, since BallGame divides by it.
   */
  public int power = 1;
  /**
   * 0 blows up, 4 right, 8 down, 12 left. It is also the first of that direction's four frames.
   */
  public int orientation = 0;
  public int lastAnimFrame;
  /**
   * The outer walls that a ball outside the mouth bounces off.
   */
  public Particles shape;
  public Pipe linkedPipe;
  private BallGame game;

  //---Constructors---
  public Pipe(Image image, int width, int height, BallGame game) {
	super(image, width, height);
	this.game = game;
  }

  //---Operations---
  public final void init() {
	setFrameSequence(new int[]{orientation, orientation + 1, orientation + 2, orientation + 3});
	// Up and down pipes have walls left and right; sideways pipes above and below.
	shape = GameView.cells[orientation % 8 == 0 ? 23 : 24];
	for (int i = 0; i < game.pipes.size() && linkedPipe == null; i++) {
	  Pipe other = (Pipe) game.pipes.elementAt(i);
	  if (other != this && other.linkedPipe == null && other.orientation == orientation
		  && Math.abs(other.getX() - getX()) + Math.abs(other.getY() - getY()) == 16
		  && (orientation % 8 == 0 ? other.getX() == getX() : other.getY() == getY())) {
		linkedPipe = other;
		other.linkedPipe = this;
	  }
	}
  }

  public final void rotate(int d) {
	orientation = (orientation + d + 16) % 16;
	release();
	init();
  }

  public final void changePower(int d) {
	power = Math.max(1, Math.min(5, power + d));
  }

  public final void release() {
	if (linkedPipe != null) {
	  linkedPipe.linkedPipe = null;
	  linkedPipe = null;
	}
  }

  /**
   * Pushes a ball in the pipe's lane, within power x 16 px beyond either end of its tube, in the
   * blowing direction, until it moves at the blowing speed. A linked pair pushes once, through
   * the pipe at its front.
   */
  public final void applyForce(PhysicsSprite ball) {
	int dirX = dirX();
	int dirY = dirY();
	Pipe back = this;
	if (linkedPipe != null) {
	  if ((linkedPipe.getX() - getX()) * dirX + (linkedPipe.getY() - getY()) * dirY > 0) {
		return;
	  }
	  back = linkedPipe;
	}
	int p = tubePower();
	boolean inLane = dirX == 0
		? ball.getX() < getX() + 16 && ball.getX() + ball.getWidth() > getX()
		: ball.getY() < getY() + 16 && ball.getY() + ball.getHeight() > getY();
	// Positions along the blowing direction, relative to the centre of the front pipe
	int along = (ball.getRefPixelX() - getX() - 8) * dirX + (ball.getRefPixelY() - getY() - 8) * dirY;
	int backEnd = (back.getX() - getX()) * dirX + (back.getY() - getY()) * dirY - 8;
	int speed = ball.getVelocityX() * dirX + ball.getVelocityY() * dirY;
	if (inLane && along >= backEnd - p * 16 && along <= 8 + p * 16 && speed < blowSpeed()) {
	  ball.addVelocityX(dirX * p * 8192);
	  ball.addVelocityY(dirY * p * 8192);
	}
  }

  /**
   * True once the ball's centre is inside the pipe; the ball then moves along the pipe's axis at
   * its blowing speed, toward the outlet.
   */
  public final boolean captures(PhysicsSprite ball) {
	int x = ball.getRefPixelX() - getX();
	int y = ball.getRefPixelY() - getY();
	if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
	  return false;
	}
	if (dirX() == 0) {
	  ball.addVelocityY(dirY() * blowSpeed() - ball.getVelocityY());
	} else {
	  ball.addVelocityX(dirX() * blowSpeed() - ball.getVelocityX());
	}
	return true;
  }

  private int tubePower() {
	return linkedPipe != null && linkedPipe.power > power ? linkedPipe.power : power;
  }

  /**
   * 3 px per frame at power 1, up to 7 at power 5.
   */
  private int blowSpeed() {
	return Fixed.toFixed(tubePower() + 2);
  }

  private int dirX() {
	return orientation == 4 ? 1 : orientation == 12 ? -1 : 0;
  }

  private int dirY() {
	return orientation == 0 ? -1 : orientation == 8 ? 1 : 0;
  }
}
