/**
 * Converts between ints and 16.16 fixed-point values, where 65536 represents 1.0, and does
 * arithmetic on them. mul and div widen to long so the product or shifted dividend keeps its high
 * bits before being cut back to int; sqrt and parse return results on the same scale.
 */
public final class Fixed {
	
  public static int toFixed(int a) {
	return a * 65536;
  }
  
  public static int toInt(int a) {
	return a / 65536;
  }
  
  public static int mul(int a, int b) {
	long temp = ((long) a) * b;
	return (int) (temp / 65536L);
  }
  
  public static int div(int a, int b) {
	long temp = a * 65536L;
	return (int) (temp / b);
  }
  
  public static int square(int a) {
	return mul(a, a);
  }
  
  public static int sqrt(int val) {
	long root = 0;
	long x = ((long) val) << 16;
	for (long i = 0x400000000000L; i!=0; i>>=2) {
	  long tmp = root+i;
	  root >>= 1;
	  if (tmp <= x) {
		x -= tmp;
		root += i;
	  }
	}
	return (int) root;
  }

  public static int parse(String val) {
	  int whole = 0;
	  int sign = 1; // 1 = positive, -1 = negative
	  int fractionStart;
	  if (val.length()==0) {
		return 0;
	  }
	  fractionStart = val.indexOf(".");
	  if (val.indexOf("-") != -1) {
		sign = -1; 
	  }
	  if (fractionStart==-1) {
		return Math.abs(Integer.parseInt(val)) * 65536 * sign;
	  } 
	  if (fractionStart!=0) {
		whole = Math.abs(Integer.parseInt(val.substring(0,fractionStart),10));
		whole *= 65536;
	  }
	  if (fractionStart<val.length()-1) {
		int multiplier = 1;
		int i = fractionStart+1;
		// At most five fractional digits are read; "2.25" gives 131072 + 13107 + 3276 = 147455.
		while (i<val.length() && (multiplier *=10)<=100000) {
		  int fraction = Integer.parseInt(val.substring(i,i+1));
		  whole += 65536 * fraction / multiplier;
		  i++;
		}
	  }
	  return sign*whole;
  }

}
