/*
 * A Sprite whose position and velocity are kept as 16.16 fixed-point Vec2 values, with the sprite
 * position set from their integer parts after each move. update advances position by one velocity
 * step and adds the shared BallGame.gravity; retreat steps back one pixel along the velocity
 * direction; bounce reflects the velocity about a surface and rescales it by an elasticity factor.
 * The reference pixel is set to the frame centre.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PhysicsSprite extends Sprite {
  
  //---Member Data---
  private Vec2 position; // Pseudo-Vector that holds x and y values of the position
  private Vec2 velocity; // Pseudo-Vector that holds x and y values for movement speed
  private Vec2 previousVelocity;
  
  //---Constructors---
  public PhysicsSprite(Image image, int width, int height) {
	super(image, width, height);
	defineReferencePixel(width/2, height/2);
	position = new Vec2(0, 0);
	// The starting velocity is -1 in raw fixed-point units, a tiny upward value rather than one
	// pixel.
	velocity = new Vec2 (0, -1);
	previousVelocity = new Vec2(0, 0);
  }

  //---Operations (Can only use fixed point arithmetic)---

  
  public final void update() {
	previousVelocity.x = velocity.x;
	previousVelocity.y = velocity.y;
	position.x += velocity.x;
	position.y += velocity.y;
	// gravity is added to vertical velocity only while speed is below 7.0.
	if (getSpeedFixed() < Fixed.toFixed(7)) {
	  velocity.y += BallGame.gravity;
	}
	setPosition(Fixed.toInt(position.x), Fixed.toInt(position.y));
  }
  
  public final void retreat() {
	int len = velocity.length();
	// Dividing by the length gives a unit step, e.g. velocity (3.0, 4.0) has length 5.0 and steps
	// back (0.6, 0.8).
	Vec2 step = len==0 ? new Vec2(0, 0) : new Vec2(Fixed.div(velocity.x, len), Fixed.div(velocity.y, len));
	position.x -= step.x;
	position.y  -= step.y;
	setPosition(Fixed.toInt(position.x), Fixed.toInt(position.y));
  }
  
  public final void setX(int x) {
	position.x = Fixed.toFixed(x);
	setPosition(Fixed.toInt(position.x), Fixed.toInt(position.y));
  }
  
  public final void setY(int y) {
	  position.y = Fixed.toFixed(y);
	  setPosition(Fixed.toInt(position.x), Fixed.toInt(position.y));
  }
  
  public final void moveTo(int x, int y) {
  	position.x = Fixed.toFixed(x);
  	position.y = Fixed.toFixed(y);
  	// The raw pixel values can be passed here as they equal the integer parts just stored.
  	setPosition(x,y);
  }
  
  public final void setVelocity(int x, int y) {
	velocity.x = Fixed.toFixed(x);
	velocity.y = Fixed.toFixed(y);
	velocity.normalize();
  }
  
  public final void setVelocityX(int x) {
	velocity.x = Fixed.toFixed(x);
  }
  
  public final void setVelocityY(int y) {
	velocity.y = Fixed.toFixed(y);
  }
  
  public final int getVelocityX() {
	return velocity.x;
  }
  
  public final int getVelocityY() {
	return velocity.y;
  }
  
  public final void addVelocityX(int x) {
	velocity.x += x;
  }
  
  public final void addVelocityY(int y) {
	velocity.y += y;
  }
  
  public final void setSpeed(int speed) {
	setSpeedFixed(Fixed.toFixed(speed));
  }
  
  public final void setSpeedFixed(int speed) {
	// The speed is only changed while the current speed is below 7.0; faster sprites keep their
	// velocity.
	if (getSpeedFixed() < Fixed.toFixed (7)) {
	  velocity.normalize();
	  velocity.scale(speed);
	}
  }
  
  public final void stopMoving() {
	velocity.normalize();
	velocity.scale(0);
  }
  
  public final int getSpeedInt() {
	return Fixed.toInt(velocity.length());
  }
  
  public final int getSpeedFixed() {
	  return velocity.length();
  }
  
  public final void bounce(Vec2 surface, int elasticity) {
	Vec2 surfaceVec = new Vec2(surface);
	surfaceVec.normalize();
	int currentSpeed = velocity.length();
	velocity = currentSpeed==0 ? new Vec2(0,0) : new Vec2(Fixed.div(velocity.x,currentSpeed), Fixed.div(velocity.y,currentSpeed));
	// Reflection v - 2(n·v)n with unit n and unit v; v (0,1) against n (0,-1) gives n·v = -1, so v
	// becomes (0,-1).
	surfaceVec.scale(2*(Fixed.mul(surfaceVec.x, velocity.x) + Fixed.mul(surfaceVec.y, velocity.y)));
	velocity.subtract(surfaceVec);
	// elasticity is fixed point, so 65536 keeps the speed and 32768 halves it.
	int newSpeed = Fixed.mul(currentSpeed, elasticity);
	velocity.normalize();
	velocity.scale(newSpeed);
  }
  
}
