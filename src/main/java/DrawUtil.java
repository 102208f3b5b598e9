/*
 * Drawing helpers: a two-colour gradient fill, a test for whether a point lies near a segment
 * using 4-bit fixed point (16 stands for 1.0), and word wrapping of text measured with a
 * BitmapFont. drawGradient picks each line's colour through blendColor, and isNearSegment relies
 * on segmentDistSq, which is built on the fixed-point multiply, divide and square-root helpers.
 * wrapText returns the wrapped lines and also stores each line's start index in the shared static
 * lineOffsets, which the next call replaces.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DrawUtil {
  
  /**
   * Parallel to the array returned by the latest wrapText call: entry k is the index in the text
   * where line k starts.
   */
  public static int[] lineOffsets;
  
  
  /**
   * With vertical 0 it draws horizontal lines top to bottom; otherwise it draws vertical lines
   * left to right. The first line is color1 and the last is color2. max must be at least 2 because
   * max-1 is a divisor.
   */
  public static void drawGradient(Graphics g, int color1, int color2, int rx, int ry, int width, int height, int vertical) {
    int max;
    if (vertical == 0) {
      max = height;
    } else {
      max = width;
    }
    for (int y=0; y<max; y++) {
      // The weight on color1 falls from max to 0; with max 3, y values 0, 1 and 2 give weights 3,
      // 1 and 0, so the middle line is one third color1 and two thirds color2.
      g.setColor (blendColor (color1, color2, max * (max - 1 - y) / (max - 1), max));
      if (vertical == 0) {
		g.drawLine(rx, ry + y, rx + width - 1, ry + y);
      } else {
		g.drawLine(rx + y, ry, rx + y, ry + height - 1);
      }
    }
  }
  
  private static int blendColor(int color1, int color2, int i, int n) {
	int r1 =  (color1 >> 16) & 0xff;
	int g1 =  (color1 >> 8) & 0xff;
	int b1 =  (color1 >> 0) & 0xff;
	int r2 =  (color2 >> 16) & 0xff;
	int g2 =  (color2 >> 8) & 0xff;
	int b2 =  (color2 >> 0) & 0xff;
	// Each channel is a weighted average with weight i/n on color1; red 255 and 0 with i 1 and n 3
	// give 85.
	r1 = (r1 * i + r2 * (n - i)) / n;
	g1 = (g1 * i + g2 * (n - i)) / n;
	b1 = (b1 * i + b2 * (n - i)) / n;
	return  (r1 << 16) | (g1 << 8) | b1; 
  }
  
  public static boolean isNearSegment(int x1, int y1, int x2, int y2, int x3, int y3, int gap) {
	// Both sides are squared distances on the same 4-bit scale, and the test is strict, so a point
	// exactly gap away is not near.
	if (segmentDistSq(x1, y1, x2, y2, x3, y3) < fixedMulInt(gap, gap)) {
	  return true;
	}
	return false;
  }
  
  private static int segmentDistSq(int ax, int ay, int bx, int by, int lx, int ly) {
	// Projects point l onto segment a-b: u becomes the unit direction and wLen the signed length
	// of a-to-l along it.
	long vx = lx - ax, vy = ly - ay;
	long ux = bx - ax, uy = by - ay;
	long uLen = fixedSqrt(fixedMulLong(ux, ux) + fixedMulLong(uy, uy));
	ux = fixedDivLong(ux, uLen);
	uy = fixedDivLong(uy, uLen);
	long wLen = fixedMulLong(vx, ux) + fixedMulLong(vy, uy);
	long distSq;
	// Before a the nearest point is a, past b it is b, otherwise it is the foot a + u*wLen; when a
	// equals b, uLen and u are 0, so wLen is 0 and the distance to a is used.
	if (wLen <= 0) {
	  long tempX = lx - ax;
	  long tempY = ly - ay;
	  distSq = fixedMulLong(tempX, tempX) + fixedMulLong(tempY, tempY);
	} else if (wLen >= uLen) {
	  long tempX = lx - bx;
	  long tempY = ly - by;
	  distSq = fixedMulLong(tempX, tempX) + fixedMulLong(tempY, tempY);
	} else {
	  long diffX = fixedMulLong(ux, wLen);
	  long diffY = fixedMulLong(uy, wLen);
	  long wx = ax + diffX;
	  long wy = ay + diffY;
	  long tempX = lx - wx;
	  long tempY = ly - wy;
	  distSq = fixedMulLong(tempX, tempX) + fixedMulLong(tempY, tempY);
	}
	return (int) distSq;
  }
  
  /// Fixed Point Arithmetic ///
  
  private static long fixedMulLong(long a, long b) { 
  	if (a==0 || b==0) return 0;
    boolean sign1 = false, sign2 = false;
    if (a < 0) { 
      sign1 = true; a = -a; 
    }
    if (b < 0) { 
      sign2 = true; b = -b;
    }
    // Each operand is split into its high part and its low 4 bits so the partial products stay
    // small; together they give about a*b/16, e.g. 32 (2.0) times 48 (3.0) gives 96 (6.0).
    long ans = ((a >> 4) * (b >> 4)) << 4;
    ans += (a & 0xfL) * (b >> 4);
    ans += (a >> 4) * (b & 0xfL);
    ans += (((a & 0xfL) * (b & 0xfL)) >> 4);
    if (sign1 ^ sign2) {
      ans = -ans;
    } 
    return ans;
  }
  
  private static long fixedDivLong(long a, long b) {
	long ans;
    // A zero divisor returns the dividend unchanged; otherwise 96 (6.0) over 32 (2.0) gives
    // 1536/32 = 48 (3.0).
    if (b==0) {
      ans = a;
    } else {
      ans = (a << 4) / b;
    }
    return ans;
  }
  
  // Newton's iteration in 4-bit fixed point
  private static long fixedSqrt(long val) {
    // Sixteen iterations from (val+16)/2; for val 64 (4.0) the root goes 40, 32, 32, that is 2.0.
    long root = (val + 16) >> 1;
    for (int i = 0; i < 16; i++) {
      root = (root + fixedDivLong(val, root)) >> 1;
    }
    return root;
  }
  
  private static int fixedMulInt(int a, int b) { 
  	if (a==0 || b==0) return 0;
    boolean sign1 = false, sign2 = false;
    if (a < 0) { 
      sign1 = true; a = -a; 
    }
    if (b < 0) { 
      sign2 = true; b = -b;
    }
    int ans = ((a >> 4) * (b >> 4)) << 4;
    ans += (a & 0xf) * (b >> 4);
    ans += (a >> 4) * (b & 0xf);
    ans += (((a & 0xf) * (b & 0xf)) >> 4);
    if (sign1 ^ sign2) {
      ans = -ans;
    } 
    return ans;
  }
  
  /// Word Wrapping ///

  private static final int findLineBreak (final String text, 
                                          final int prevLineBreak, 
                                          final int curLineStart, 
                                          final int textLength) {
    // Limit the search to 80 characters to speed up word wrap
    final int endSearch = (textLength-curLineStart > 80) ? curLineStart+80 : textLength;
    // The search begins after curLineStart, so a break character at the start itself is passed
    // over; for "ab\ncd" from 0 the result is 2.
    int    ln = text.indexOf ('\n', curLineStart+1);
    
    if   (ln==-1) ln = endSearch;
    
    int    cr = text.indexOf ('\r', curLineStart+1);
    
    if   (cr==-1) cr = endSearch;
    
    return Math.min (Math.min (ln, endSearch), cr);
  }

  public static String[] wrapText (final String txt, final BitmapFont f, final int destW) {
    
    // Null or blank text, a missing font or a width of 0 or less returns null and leaves
    // lineOffsets unchanged.
    if (txt == null || f == null || txt.trim().length() == 0 || destW <= 0) return null;
    
    final Vector parsed = new Vector();
    int    startpos = 0, 
           emptyLines = 0;
    
    String toPrint = null;
    int    end = findLineBreak (txt, 0, startpos, txt.length());
    
    try
    {
      while (true)
      {
        if (txt.charAt (startpos)!='\n' && txt.charAt (startpos)!='\r')
        {
          if (startpos > end) end = findLineBreak (txt,end,startpos,txt.length());
          toPrint = txt.substring (startpos, end);
          int w = f.measure (toPrint);
          
          // Far too wide candidates first lose most of their characters; with destW 100 and w 600
          // a quarter is kept and the loop measures again.
          if (w > 11*destW)
          {
            end = startpos + (end-startpos) / 10;
          }
          else if (w > 5*destW)
          {
            end = startpos + (end-startpos) / 4;
          }
          else if (w > 2*destW)
          {
            end = startpos + (end-startpos) / 2;
          }
          else if (w > destW)  // line too long
          {
            // try to split at the most recent word end
            char curchar;
            // Walks end back until the character before it is a space, hyphen or comma; end then
            // points at that character, which this line leaves out and the next line skips, so
            // "hello world" can split into "hello" and "world".
            do
            {
              curchar = txt.charAt (end-1);
            }
            while (--end > startpos && curchar!=' ' && curchar!='-' && curchar!=',');
            
            if (end==startpos)   // no spaces found -- wrap as long as possible
            {
              end = findLineBreak (txt,end,startpos,txt.length());
              do
              {
                toPrint = txt.substring (startpos,--end);
              }
              while ((w = f.measure (toPrint)) > destW);
              // One more step back so that startpos = end+1 below lands on the first character not
              // printed.
              end--;
            }
            else   // space found -- split the line here
            {
              toPrint = txt.substring (startpos,end);
              w = f.measure (toPrint);
            }
          }
          
          // A line still too wide is not added; the loop retries with the shorter end.
          if (w <= destW)
          {
            emptyLines = 0;
            parsed.addElement (toPrint);
            parsed.addElement (new Integer (startpos));
            startpos = end+1;
            end = findLineBreak (txt, end, startpos, txt.length());
            if (startpos >= end)
            {
              break;
            }
          }
        }
        else   // line break: allow at most one empty line in a row
        {
          // Consecutive line breaks emit at most one empty line. emptyLines resets whenever a text
          // line is added.
          startpos++;
          if (emptyLines < 1)
          {
            parsed.addElement ("");
            parsed.addElement (new Integer (startpos));
            emptyLines ++;
          }
        }
      }
    }
    
    catch (Throwable npe)
    {
      // Any Throwable, such as charAt reading past the end of txt, ends the loop, and the lines
      // gathered so far are still returned.
      ;
    }
    // parsed alternates each line with its start offset, two entries per line.
    final String[] lines = new String [parsed.size()/2];
    lineOffsets = new int [parsed.size() / 2];
    int k = 0;
    Enumeration enm = parsed.elements();
    while (enm.hasMoreElements())
    {
      lines [k] = (String) enm.nextElement();
      Integer offset = (Integer) enm.nextElement();
      lineOffsets [k] = offset.intValue();
      ++k;
    }
    parsed.removeAllElements();
    return lines;
  }  

}
