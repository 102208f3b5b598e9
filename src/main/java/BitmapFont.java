import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ----------------- BitmapFont -------------------
// Bitmap font read from a resource: the number of characters, then each character with its width,
// then the length and bytes of an image strip holding all glyphs side by side.

public final class BitmapFont {

    private char[] charSet;    // ordering doesn't matter, will be iterated with a sequential search
    private Image[] glyphImages;
    private byte[] charWidths;
    public  int charHeight;
    private static BitmapFont instance = null;
    private String lastText = "";
    private Image  lastImage;

    private BitmapFont() {  }

    /**
     * Replaces the shared instance. The resource must hold a big-endian int count, a two-byte char
     * and one width byte per character, then an int length and that many image bytes.
     */
    public static void load( String path ) throws IOException {

        // Built here and shared only once whole, so a failed load keeps the previous font.
        BitmapFont instance = new BitmapFont();

        InputStream in = instance.getClass().getResourceAsStream( path );
        DataInputStream d = new DataInputStream( in );

        int n = d.readInt(); // number of characters

        instance.charSet = new char[ n ];
        instance.glyphImages = new Image[ n ];
        instance.charWidths = new byte[ n ];

        for (int i = 0; i < n ; i++ )
        {
            instance.charSet[i] = d.readChar();
            instance.charWidths[i] = d.readByte();
        }

        int fontLen = d.readInt();

        byte[] fontStripe = new byte [fontLen];

        d.readFully(fontStripe, 0, fontLen);
        d.close();
        Image img = Image.createImage( fontStripe, 0, fontLen );

        if ( img != null ) {
            instance.charHeight = img.getHeight();
            int w = 0;
            for (int i=0; i < n; i++)
            {
                // Each glyph is cut from the strip by drawing it shifted left by the widths
                // already consumed, clipped to this glyph's width.
                instance.glyphImages[i] = Image.createImage (instance.charWidths[i], instance.charHeight);
                Graphics g = instance.glyphImages[i].getGraphics();
                g.setClip (0, 0, instance.charWidths[i], instance.charHeight);
                g.drawImage (img, -w, 0, Graphics.TOP | Graphics.LEFT);
                w += instance.charWidths [i];
            }
        }
        BitmapFont.instance = instance;
    }

    /**
     * Null until load succeeds.
     */
    public static BitmapFont getInstance() {
        return instance;
    }

    private Image renderText( String text ) {   // returns a renderized image
        // One-entry cache: the same text returns the same image without redrawing.
        if ( text.equals( lastText ) ) return lastImage;
        int w = 0;
        int len = text.length();
        int[] where = new int [len];
        for ( int i = 0 ; i < len; i++) {
            char c = text.charAt (i);
            int n = indexOfChar (c);
            where[i] = n;
            if (n!=-1) {
                w += charWidths[n];
            }
        }
        // The text must contain at least one known character, because MIDP rejects a zero-width
        // image.
        Image img = Image.createImage( w, charHeight );
        int totalwidth = img.getWidth();
        Graphics g = img.getGraphics();
        int currX = 0;
        for (int i=0;i<where.length;i++) {
            int index = where[i];
            if (index!=-1) {
                g.setClip    (currX,0,charWidths[index],charHeight);
                g.drawImage  (glyphImages[index],currX,0,Graphics.LEFT|Graphics.TOP);
                g.setClip    (0,0,totalwidth,charHeight);
                currX += charWidths[index];
            }
        }
        
        lastText =  text;
        lastImage = Image.createImage (img);   // immutable copy of the rendered image
        return      lastImage;
    }
  
  
  
    public final Image renderKeyed(String toPrint, int keycolor) {
		renderText(toPrint);
		// Replaces the cached image, so a later renderText with the same text returns this keyed
		// version.
		lastImage = makeTransparent(lastImage, keycolor);
		return lastImage;
    }
    
    private int indexOfChar( char c )
    {
      int i = 0;
      boolean found = false;
      // Linear search; the first matching entry wins.
      while (!found && i<charSet.length) {
        if (charSet[i]==c) {
          found=true;
        } else {
          ++i;
        }
      }
      if (!found) {
        i = -1;
      }
      return i;
    }
  
    private int widthOf( char c ) {
      int n = indexOfChar( c );
      if ( n != -1 ) return charWidths[ n ];
      return 0;
    }

    /**
     * Unknown characters count as zero width, matching renderText.
     */
    public final int measure (final String s) {
      int w = 0;
      for (int i=0; i < s.length(); i++)
      {
        w += widthOf (s.charAt(i));
      }
      return w;
    }

    // auxilliary: returns an opaque copy of the image where pixels of the given color become transparent
    private static Image makeTransparent(Image source, int transparentColor)
    {
      int width = source.getWidth();
      int height = source.getHeight();
      
      int[] rgbData = new int [width * height];
      
      source.getRGB(rgbData, 0, width, 0, 0, width, height);
      
      for (int i = 0; i < rgbData.length; i++)
      {
          int alpha = 255;
          int curRGB = rgbData[i] & 0xffffff;
          // pixels of the key color become fully transparent
          if (transparentColor==curRGB) {
            alpha=0;
          }
          // Source alpha is discarded. With key 0xFF00FF, that color gets alpha 0 and every other
          // pixel gets alpha 255.
          rgbData[i] = curRGB + (alpha<<24);
      }
      return Image.createRGBImage(rgbData, width, height, true);
    }

}
