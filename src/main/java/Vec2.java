/**
 * A mutable 2D vector whose components are 16.16 fixed-point numbers; set converts from ints,
 * while the constructors store raw values. length takes the fixed-point square root of the summed
 * squares, and normalize divides by it, turning a zero-length vector into (0,0).
 */
public final class Vec2 {

  //---Member Variables---
  public int x;
  public int y;
  
  //---Constructors---
  public Vec2() {
	x = 0;
	y = 0;
  }
  
  public Vec2(int x, int y) {
	this.x = x;
	this.y = y;
  }
  
  public Vec2(Vec2 other) {
	x = other.x;
	y = other.y;
  }
  
  //---Operations---
  
  // All operations must use fixed point arithmetic
  
  public final void set(int x, int y) {
    this.x = Fixed.toFixed(x);
    this.y = Fixed.toFixed(y);
  }
  
  public final void subtract(Vec2 rhs) {
	x -= rhs.x;
	y -= rhs.y;
  }
  
  public final void scale(int scalar) {
	x = Fixed.mul(x, scalar);
	y = Fixed.mul(y, scalar);
  }
  
  public final int length() {
	int lengthSquared = Fixed.square(x) + Fixed.square(y); 
	return Fixed.sqrt(lengthSquared);
  }
  
  public final void normalize() {
	int len = length();
	if (len != 0) {
	  x = Fixed.div(x, len);
	  y = Fixed.div(y, len);
	} else {
	  x = 0;
	  y =   0;
	}
  }
}
