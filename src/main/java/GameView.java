/*
 * Acts as the game's full-screen MIDP canvas and as a store of static state that other classes
 * read: screen size, layout metrics and per-cell edge segments. paint draws nothing; each repaint
 * sets the size and layout fields from the canvas dimensions, choosing one of two fixed layouts.
 * initCells must run before cells is read; it copies start, end and normal values from the shared
 * edge tables into Particles slots, and indices 33 to 48 reuse earlier cell objects. The
 * visibility callbacks drive BallGame's pause and freeze flags, keyToAction turns key codes into
 * bit flags, and the static helpers forward sound and vibration requests.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameView extends GameCanvas {
	/**
	 * These start at 240 by 320 and keep those values until the first paint, which then stores the
	 * real canvas width and height in both of its layouts.
	 */
	public static int screenWidth = 240;
	public static int screenHeight = 320;

	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	/**
	 * This stays null until initCells runs. After that the array has 49 entries, of which indices
	 * 0, 1 and 13 to 16 stay null, so a caller must check before using an entry for those cell
	 * types. Indices 33 to 48 point at the same objects as lower indices, so changing one entry
	 * changes its partner too.
	 */
	public static Particles[] cells;

	/**
	 * Each table holds an edge's start, end and normal, which initCells copies in order into one
	 * slot of startXs, startYs, endXs, endYs, normalXs and normalYs. The first four values lie in
	 * 0..16 and the last two in -1..1. Changing a table changes every cell that copies it.
	 */
	public static final int[] topEdge = new int[]{0, 0, 16, 0, 0, -1};
	/**
	 * This runs down the right side from (16,0) to (16,16) with normal (1,0); cells 3, 6, 23, 25,
	 * 27 and 32 copy it.
	 */
	public static final int[] rightEdge = new int[]{16, 0, 16, 16, 1, 0};
	/**
	 * This runs from (0,16) to (16,16) with normal (0,1); cells 4, 24 and 32 copy it, and through
	 * aliasing so do indices 37 and 45.
	 */
	public static final int[] bottomEdge = new int[]{0, 16, 16, 16, 0, 1};
	/**
	 * This runs from (0,0) to (0,16) with normal (-1,0); cells 2, 5, 23, 26, 28 and 32 copy it.
	 */
	public static final int[] leftEdge = new int[]{0, 0, 0, 16, -1, 0};
	/**
	 * This covers the same segment as diagonalFacingUpRight, (16,16) to (0,0), but with the
	 * opposite normal (-1,1), so only the normal tells the two apart. Both normal components are
	 * nonzero here, unlike the axis edges, where one of them is 0.
	 */
	public static final int[] diagonalFacingDownLeft = new int[]{16, 16, 0, 0, -1, 1};
	/**
	 * This runs from (16,0) to (0,16) with normal (1,1); diagonalFacingUpLeft covers the same line
	 * in reverse with normal (-1,-1).
	 */
	public static final int[] diagonalFacingDownRight = new int[]{16, 0, 0, 16, 1, 1};
	public static final int[] diagonalFacingUpLeft = new int[]{0, 16, 16, 0, -1, -1};
	public static final int[] diagonalFacingUpRight = new int[]{16, 16, 0, 0, 1, -1};
	/**
	 * This table equals topEdge except for its third value, 13 instead of 16, so the two
	 * are not interchangeable.
	 */
	public static final int[] topEdgeTo13 = new int[]{0, 0, 13, 0, 0, -1};
	/**
	 * The From3, To13 and 3To13 variants shorten an edge by 3 units at one or both ends.
	 * topEdgeFrom3, for example, starts at (3,0), which is exactly where cornerFacingUpLeft begins
	 * its cut to (0,3).
	 */
	public static final int[] topEdgeFrom3 = new int[]{3, 0, 16, 0, 0, -1};
	public static final int[] topEdge3To13 = new int[]{3, 0, 13, 0, 0, -1};
	public static final int[] rightEdgeFrom3 = new int[]{16, 3, 16, 16, 1, 0};
	public static final int[] rightEdgeTo13 = new int[]{16, 0, 16, 13, 1, 0};
	/**
	 * This cuts the top-right corner from (13,0) to (16,3), meeting topEdgeTo13 at (13,0) and
	 * rightEdgeFrom3 at (16,3); cells 20, 21, 30 and 31 use it.
	 */
	public static final int[] cornerFacingUpRight = new int[]{13, 0, 16, 3, 1, -1};
	/**
	 * This joins (0,13), where leftEdgeTo13 ends, to (3,16), where bottomEdgeFrom3 starts; cells
	 * 17, 22, 29 and 31 use it.
	 */
	public static final int[] cornerFacingDownLeft = new int[]{0, 13, 3, 16, -1, 1};
	public static final int[] leftEdgeTo13 = new int[]{0, 0, 0, 13, -1, 0};
	public static final int[] leftEdgeFrom3 = new int[]{0, 3, 0, 16, -1, 0};
	/**
	 * This cuts from (3,0) to (0,3), linking the start of topEdgeFrom3 to the start of
	 * leftEdgeFrom3; cells 19, 21, 29 and 31 use it.
	 */
	public static final int[] cornerFacingUpLeft = new int[]{3, 0, 0, 3, -1, -1};
	/**
	 * This cuts from (13,16) to (16,13), linking the end of bottomEdgeTo13 to the end of
	 * rightEdgeTo13; cells 18, 22, 30 and 31 use it.
	 */
	public static final int[] cornerFacingDownRight = new int[]{13, 16, 16, 13, 1, 1};
	public static final int[] bottomEdgeTo13 = new int[]{0, 16, 13, 16, 0, -1};
	public static final int[] bottomEdgeFrom3 = new int[]{3, 16, 16, 16, 0, -1};
	public static final int[] bottomEdge3To13 = new int[]{3, 16, 13, 16, 0, -1};
	/**
	 * The left and right 3To13 edges leave 3 units free at both ends for the corner cuts; cells 29
	 * and 31 use the left one, and cells 30 and 31 use the right one.
	 */
	public static final int[] leftEdge3To13 = new int[]{0, 3, 0, 13, -1, 0};
	public static final int[] rightEdge3To13 = new int[]{16, 3, 16, 13, 1, 0};

	/**
	 * These defaults equal the first layout that paint picks, so code that reads them before the
	 * first repaint sees the 240 by 320 values.
	 */
	public static int splashLeft = 0;
	public static int menuTop = 80;
	public static int textRows = 8;
	public static int splashTop = 10;
	public static int markerOffset = 5;
	public static int paddingBottom = 20;
    public static int textMargin = 20;
    public static int listRows = 4;
	
	public BitmapFont menuFont;
	public BitmapFont highlightFont;
	public BitmapFont smallFont;

	/**
	 * Passing false to GameCanvas leaves key events unsuppressed, so the platform still delivers
	 * them to the canvas key callbacks.
	 */
	public GameView() {
		super(false);

		setFullScreenMode(true);
	}

	/**
	 * This passes track 0. Only command 4 reads the track, so soundCommand(4) plays track 0, and
	 * the other commands behave the same as with two arguments.
	 */
	public static int soundCommand(int command) {
	    return soundCommand(command,0);
	}

	// Sound commands: 0 load, 1 stop, 3 ensure playing (returns 1 on success), 4 play track
	public static int soundCommand(int command,int track) {
        // Unlisted values, 2 among them, fall to default and do nothing. Every path except a
        // successful command 3 returns 0, so for commands 0, 1 and 4 the result carries no success
        // information.
        switch (command) {
        case 0:
            MusicPlayer.loadAll();
            break;
        case 1:
            MusicPlayer.stop();
            break;
        case 3:
            if(MusicPlayer.ensurePlaying()){
                return 1;
            }else{
                return 0;
            }
        case 4:
            MusicPlayer.play(track);
            break;
        default:
            break;
        }

        return 0;
	}

	/**
	 * This does nothing unless BallGame.vibrateOn is set, so callers need not check the option
	 * themselves.
	 */
	public static void vibrate(int ms){
	    if(BallGame.vibrateOn){
            // Display.getDisplay takes the running MIDlet, so Main.instance must be set before the
            // first call that reaches here. Under MIDP, Display.vibrate with 0 turns the vibrator
            // off, and a negative duration throws IllegalArgumentException.
            Display.getDisplay(Main.instance).vibrate(ms);
        }
	}

    /**
     * The platform calls this when the canvas leaves the screen. It sets two flags: frozen, which
     * showNotify clears again, and pauseRequested, which showNotify leaves alone.
     */
    public void hideNotify(){
        BallGame.pauseRequested=true;
        BallGame.frozen=true;
    }

    /**
     * Only frozen is cleared here. The pauseRequested flag set by hideNotify stays true, so a
     * pause request made while the canvas was hidden is still pending when it returns.
     */
    public void showNotify(){
        BallGame.frozen=false;
    }

	// Maps a key code to the game's input bit flag
	public final int keyToAction(int keyCode)
    {
        // The raw codes -6 and -7 are tested first, before any device mapping, and give 64 and
        // 128. Every result is a single bit (1, 2, 4, 8, 16, 64, 128, 4096 or 8192), so a caller
        // can OR several keys into one mask.
        if (keyCode == -6) {
            return 64;
        }
        if (keyCode == -7) {
            return 128;
        }
        // The keys 2, 8, 4 and 6 act as up, down, left and right before the device game-action
        // mapping is consulted.
        if (keyCode == Canvas.KEY_NUM2) {
            return 1;
        }
        if (keyCode == Canvas.KEY_NUM8) {
            return 2;
        }
        if (keyCode == Canvas.KEY_NUM4) {
            return 4;
        }
        if (keyCode == Canvas.KEY_NUM6) {
            return 8;
        }
        // The star key gives 4096. The pound key has no direct test and goes on to getGameAction
        // below.
        if (keyCode == Canvas.KEY_STAR) {
            return 4096;
        }
        // Keys 5 and 1 both map to the select bit.
        if (keyCode == Canvas.KEY_NUM5) {
            return 16;
        }
        if (keyCode == Canvas.KEY_NUM1) {
            return 16;
        }
        // Only keys not matched above reach the device mapping. A key the device maps to UP
        // returns 1, just as key 2 does, while a code whose game action is 0 or one of GAME_A to
        // GAME_D matches no case.
        switch (getGameAction(keyCode)) {
        case Canvas.UP:
            return 1;
        case Canvas.DOWN:
            return 2;
        case Canvas.LEFT:
            return 4;
        case Canvas.RIGHT:
            return 8;
        case Canvas.FIRE:
            // Key 5 has already returned above, so every key the device maps to FIRE ends here
            // with the select bit.
            if (keyCode != Canvas.KEY_NUM5) {
                return 16;
            }
        }
        // This is the fallback for every key with no mapping, including any game action outside
        // the cases above; 8192 is a bit separate from all the mapped results.
        return 8192;
    }

	// Picks layout metrics from the current screen size
	public void paint(Graphics g) {
        // This method draws nothing; it only picks layout metrics from the canvas size, which
        // reflects full-screen mode once the constructor has set it.
		// Every call to paint rewrites all the static layout fields below, so any value another
		// class stores in them lasts only until the next repaint.
		int w=this.getWidth();
        int h=this.getHeight();
		// Either dimension matching is enough. 240 by 400 and 176 by 320 take this first layout,
		// while 176 by 208 or a rotated 320 by 240 take the second.
		if(w == 240 || h == 320) {
            // Both branches store the real size, so screenWidth and screenHeight follow the canvas
            // even when it is neither 240 wide nor 320 tall.
            screenWidth = w;
            screenHeight = h;
            splashLeft = 0;
            menuTop = 80;
            textRows = 8;
            splashTop = 10;
            markerOffset = 5;
            textMargin = 20;
            paddingBottom = 20;
            listRows = 4;
        }else{
            screenWidth = w;
            screenHeight = h;
            // The second layout moves the splash 51 pixels right, starts the menu higher (70
            // instead of 80), shows fewer text lines (5 instead of 8) and puts the marker closer
            // (3 instead of 5); the margins and list rows stay the same as in the first.
            splashLeft = 51;
            menuTop = 70;
            textRows = 5;
            splashTop = 10;
            markerOffset = 3;
            textMargin = 20;
            paddingBottom = 20;
            listRows = 4;
        }
    }

	// Builds the segment tables for each cell type; higher indices reuse earlier entries
	public static void initCells(){

        // Each call allocates a fresh array and rebuilds every entry, so references taken from
        // cells before the call keep pointing at the previous objects.
        cells = new Particles[49];
        // Slot i of a Particles holds one segment: its start in startXs[i] and startYs[i], its end
        // in endXs[i] and endYs[i], and its normal in normalXs[i] and normalYs[i], copied value by
        // value from a table. Cell 2 gets two segments, the top edge in slot 0 and the left edge
        // in slot 1.
        cells[2] = new Particles();
        cells[2].startXs[0] = topEdge[0];
        cells[2].startYs[0] = topEdge[1];
        cells[2].endXs[0] = topEdge[2];
        cells[2].endYs[0] = topEdge[3];
        cells[2].normalXs[0] = topEdge[4];
        cells[2].normalYs[0] = topEdge[5];
        cells[2].startXs[1] = leftEdge[0];
        cells[2].startYs[1] = leftEdge[1];
        cells[2].endXs[1] = leftEdge[2];
        cells[2].endYs[1] = leftEdge[3];
        cells[2].normalXs[1] = leftEdge[4];
        cells[2].normalYs[1] = leftEdge[5];
        // Cell 3 pairs the top edge with the right edge instead of the left, mirroring cell 2
        // across the vertical middle.
        cells[3] = new Particles();
        cells[3].startXs[0] = topEdge[0];
        cells[3].startYs[0] = topEdge[1];
        cells[3].endXs[0] = topEdge[2];
        cells[3].endYs[0] = topEdge[3];
        cells[3].normalXs[0] = topEdge[4];
        cells[3].normalYs[0] = topEdge[5];
        cells[3].startXs[1] = rightEdge[0];
        cells[3].startYs[1] = rightEdge[1];
        cells[3].endXs[1] = rightEdge[2];
        cells[3].endYs[1] = rightEdge[3];
        cells[3].normalXs[1] = rightEdge[4];
        cells[3].normalYs[1] = rightEdge[5];
        // Cells 4 to 8 each get one full-length edge in slot 0: bottom, left and right, then top
        // for both 7 and 8, which hold the same segment in separate objects.
        cells[4] = new Particles();
        cells[4].startXs[0] = bottomEdge[0];
        cells[4].startYs[0] = bottomEdge[1];
        cells[4].endXs[0] = bottomEdge[2];
        cells[4].endYs[0] = bottomEdge[3];
        cells[4].normalXs[0] = bottomEdge[4];
        cells[4].normalYs[0] = bottomEdge[5];
        cells[5] = new Particles();
        cells[5].startXs[0] = leftEdge[0];
        cells[5].startYs[0] = leftEdge[1];
        cells[5].endXs[0] = leftEdge[2];
        cells[5].endYs[0] = leftEdge[3];
        cells[5].normalXs[0] = leftEdge[4];
        cells[5].normalYs[0] = leftEdge[5];
        cells[6] = new Particles();
        cells[6].startXs[0] = rightEdge[0];
        cells[6].startYs[0] = rightEdge[1];
        cells[6].endXs[0] = rightEdge[2];
        cells[6].endYs[0] = rightEdge[3];
        cells[6].normalXs[0] = rightEdge[4];
        cells[6].normalYs[0] = rightEdge[5];
        cells[7] = new Particles();
        cells[7].startXs[0] = topEdge[0];
        cells[7].startYs[0] = topEdge[1];
        cells[7].endXs[0] = topEdge[2];
        cells[7].endYs[0] = topEdge[3];
        cells[7].normalXs[0] = topEdge[4];
        cells[7].normalYs[0] = topEdge[5];
        cells[8] = new Particles();
        cells[8].startXs[0] = topEdge[0];
        cells[8].startYs[0] = topEdge[1];
        cells[8].endXs[0] = topEdge[2];
        cells[8].endYs[0] = topEdge[3];
        cells[8].normalXs[0] = topEdge[4];
        cells[8].normalYs[0] = topEdge[5];
        // Cells 9 to 12 each hold one diagonal in slot 0. Cells 9 and 12 share the endpoints
        // (16,16) and (0,0) and differ only in the normal, and cells 10 and 11 do the same with
        // the other diagonal reversed.
        cells[9] = new Particles();
        cells[9].startXs[0] = diagonalFacingDownLeft[0];
        cells[9].startYs[0] = diagonalFacingDownLeft[1];
        cells[9].endXs[0] = diagonalFacingDownLeft[2];
        cells[9].endYs[0] = diagonalFacingDownLeft[3];
        cells[9].normalXs[0] = diagonalFacingDownLeft[4];
        cells[9].normalYs[0] = diagonalFacingDownLeft[5];
        cells[10] = new Particles();
        cells[10].startXs[0] = diagonalFacingDownRight[0];
        cells[10].startYs[0] = diagonalFacingDownRight[1];
        cells[10].endXs[0] = diagonalFacingDownRight[2];
        cells[10].endYs[0] = diagonalFacingDownRight[3];
        cells[10].normalXs[0] = diagonalFacingDownRight[4];
        cells[10].normalYs[0] = diagonalFacingDownRight[5];
        cells[11] = new Particles();
        cells[11].startXs[0] = diagonalFacingUpLeft[0];
        cells[11].startYs[0] = diagonalFacingUpLeft[1];
        cells[11].endXs[0] = diagonalFacingUpLeft[2];
        cells[11].endYs[0] = diagonalFacingUpLeft[3];
        cells[11].normalXs[0] = diagonalFacingUpLeft[4];
        cells[11].normalYs[0] = diagonalFacingUpLeft[5];
        cells[12] = new Particles();
        cells[12].startXs[0] = diagonalFacingUpRight[0];
        cells[12].startYs[0] = diagonalFacingUpRight[1];
        cells[12].endXs[0] = diagonalFacingUpRight[2];
        cells[12].endYs[0] = diagonalFacingUpRight[3];
        cells[12].normalXs[0] = diagonalFacingUpRight[4];
        cells[12].normalYs[0] = diagonalFacingUpRight[5];
        // Cells 17 to 20 each have three segments: two edges shortened by 3 at the corner they
        // share, plus the cut across that corner. For cell 17 the left edge stops at (0,13), the
        // bottom edge starts at (3,16), and slot 2 joins those two points.
        cells[17] = new Particles();
        cells[17].startXs[0] = leftEdgeTo13[0];
        cells[17].startYs[0] = leftEdgeTo13[1];
        cells[17].endXs[0] = leftEdgeTo13[2];
        cells[17].endYs[0] = leftEdgeTo13[3];
        cells[17].normalXs[0] = leftEdgeTo13[4];
        cells[17].normalYs[0] = leftEdgeTo13[5];
        cells[17].startXs[1] = bottomEdgeFrom3[0];
        cells[17].startYs[1] = bottomEdgeFrom3[1];
        cells[17].endXs[1] = bottomEdgeFrom3[2];
        cells[17].endYs[1] = bottomEdgeFrom3[3];
        cells[17].normalXs[1] = bottomEdgeFrom3[4];
        cells[17].normalYs[1] = bottomEdgeFrom3[5];
        cells[17].startXs[2] = cornerFacingDownLeft[0];
        cells[17].startYs[2] = cornerFacingDownLeft[1];
        cells[17].endXs[2] = cornerFacingDownLeft[2];
        cells[17].endYs[2] = cornerFacingDownLeft[3];
        cells[17].normalXs[2] = cornerFacingDownLeft[4];
        cells[17].normalYs[2] = cornerFacingDownLeft[5];
        // Cell 18 does the same at the bottom-right: the right edge runs to (16,13), the bottom
        // edge to (13,16), and slot 2 holds the cut between them.
        cells[18] = new Particles();
        cells[18].startXs[0] = rightEdgeTo13[0];
        cells[18].startYs[0] = rightEdgeTo13[1];
        cells[18].endXs[0] = rightEdgeTo13[2];
        cells[18].endYs[0] = rightEdgeTo13[3];
        cells[18].normalXs[0] = rightEdgeTo13[4];
        cells[18].normalYs[0] = rightEdgeTo13[5];
        cells[18].startXs[1] = bottomEdgeTo13[0];
        cells[18].startYs[1] = bottomEdgeTo13[1];
        cells[18].endXs[1] = bottomEdgeTo13[2];
        cells[18].endYs[1] = bottomEdgeTo13[3];
        cells[18].normalXs[1] = bottomEdgeTo13[4];
        cells[18].normalYs[1] = bottomEdgeTo13[5];
        cells[18].startXs[2] = cornerFacingDownRight[0];
        cells[18].startYs[2] = cornerFacingDownRight[1];
        cells[18].endXs[2] = cornerFacingDownRight[2];
        cells[18].endYs[2] = cornerFacingDownRight[3];
        cells[18].normalXs[2] = cornerFacingDownRight[4];
        cells[18].normalYs[2] = cornerFacingDownRight[5];
        // Cell 19 cuts the top-left corner: the left edge starts at (0,3), the top edge starts at
        // (3,0), and slot 2 holds the cut from (3,0) to (0,3).
        cells[19] = new Particles();
        cells[19].startXs[0] = leftEdgeFrom3[0];
        cells[19].startYs[0] = leftEdgeFrom3[1];
        cells[19].endXs[0] = leftEdgeFrom3[2];
        cells[19].endYs[0] = leftEdgeFrom3[3];
        cells[19].normalXs[0] = leftEdgeFrom3[4];
        cells[19].normalYs[0] = leftEdgeFrom3[5];
        cells[19].startXs[1] = topEdgeFrom3[0];
        cells[19].startYs[1] = topEdgeFrom3[1];
        cells[19].endXs[1] = topEdgeFrom3[2];
        cells[19].endYs[1] = topEdgeFrom3[3];
        cells[19].normalXs[1] = topEdgeFrom3[4];
        cells[19].normalYs[1] = topEdgeFrom3[5];
        cells[19].startXs[2] = cornerFacingUpLeft[0];
        cells[19].startYs[2] = cornerFacingUpLeft[1];
        cells[19].endXs[2] = cornerFacingUpLeft[2];
        cells[19].endYs[2] = cornerFacingUpLeft[3];
        cells[19].normalXs[2] = cornerFacingUpLeft[4];
        cells[19].normalYs[2] = cornerFacingUpLeft[5];
        // Cell 20 cuts the top-right corner: the right edge starts at (16,3), the top edge stops
        // at (13,0), and slot 2 holds the cut from (13,0) to (16,3).
        cells[20] = new Particles();
        cells[20].startXs[0] = rightEdgeFrom3[0];
        cells[20].startYs[0] = rightEdgeFrom3[1];
        cells[20].endXs[0] = rightEdgeFrom3[2];
        cells[20].endYs[0] = rightEdgeFrom3[3];
        cells[20].normalXs[0] = rightEdgeFrom3[4];
        cells[20].normalYs[0] = rightEdgeFrom3[5];
        cells[20].startXs[1] = topEdgeTo13[0];
        cells[20].startYs[1] = topEdgeTo13[1];
        cells[20].endXs[1] = topEdgeTo13[2];
        cells[20].endYs[1] = topEdgeTo13[3];
        cells[20].normalXs[1] = topEdgeTo13[4];
        cells[20].normalYs[1] = topEdgeTo13[5];
        cells[20].startXs[2] = cornerFacingUpRight[0];
        cells[20].startYs[2] = cornerFacingUpRight[1];
        cells[20].endXs[2] = cornerFacingUpRight[2];
        cells[20].endYs[2] = cornerFacingUpRight[3];
        cells[20].normalXs[2] = cornerFacingUpRight[4];
        cells[20].normalYs[2] = cornerFacingUpRight[5];
        // Cell 21 fills five slots: the right and left edges start at y 3, the top edge runs from
        // x 3 to 13, and slots 3 and 4 hold both top corner cuts. No bottom edge is written.
        cells[21] = new Particles();
        cells[21].startXs[0] = rightEdgeFrom3[0];
        cells[21].startYs[0] = rightEdgeFrom3[1];
        cells[21].endXs[0] = rightEdgeFrom3[2];
        cells[21].endYs[0] = rightEdgeFrom3[3];
        cells[21].normalXs[0] = rightEdgeFrom3[4];
        cells[21].normalYs[0] = rightEdgeFrom3[5];
        cells[21].startXs[1] = topEdge3To13[0];
        cells[21].startYs[1] = topEdge3To13[1];
        cells[21].endXs[1] = topEdge3To13[2];
        cells[21].endYs[1] = topEdge3To13[3];
        cells[21].normalXs[1] = topEdge3To13[4];
        cells[21].normalYs[1] = topEdge3To13[5];
        cells[21].startXs[2] = leftEdgeFrom3[0];
        cells[21].startYs[2] = leftEdgeFrom3[1];
        cells[21].endXs[2] = leftEdgeFrom3[2];
        cells[21].endYs[2] = leftEdgeFrom3[3];
        cells[21].normalXs[2] = leftEdgeFrom3[4];
        cells[21].normalYs[2] = leftEdgeFrom3[5];
        cells[21].startXs[3] = cornerFacingUpLeft[0];
        cells[21].startYs[3] = cornerFacingUpLeft[1];
        cells[21].endXs[3] = cornerFacingUpLeft[2];
        cells[21].endYs[3] = cornerFacingUpLeft[3];
        cells[21].normalXs[3] = cornerFacingUpLeft[4];
        cells[21].normalYs[3] = cornerFacingUpLeft[5];
        cells[21].startXs[4] = cornerFacingUpRight[0];
        cells[21].startYs[4] = cornerFacingUpRight[1];
        cells[21].endXs[4] = cornerFacingUpRight[2];
        cells[21].endYs[4] = cornerFacingUpRight[3];
        cells[21].normalXs[4] = cornerFacingUpRight[4];
        cells[21].normalYs[4] = cornerFacingUpRight[5];
        // Cell 22 is cell 21 turned upside down: the right and left edges stop at y 13, the bottom
        // edge runs from x 3 to 13, and slots 3 and 4 hold both bottom corner cuts.
        cells[22] = new Particles();
        cells[22].startXs[0] = rightEdgeTo13[0];
        cells[22].startYs[0] = rightEdgeTo13[1];
        cells[22].endXs[0] = rightEdgeTo13[2];
        cells[22].endYs[0] = rightEdgeTo13[3];
        cells[22].normalXs[0] = rightEdgeTo13[4];
        cells[22].normalYs[0] = rightEdgeTo13[5];
        cells[22].startXs[1] = bottomEdge3To13[0];
        cells[22].startYs[1] = bottomEdge3To13[1];
        cells[22].endXs[1] = bottomEdge3To13[2];
        cells[22].endYs[1] = bottomEdge3To13[3];
        cells[22].normalXs[1] = bottomEdge3To13[4];
        cells[22].normalYs[1] = bottomEdge3To13[5];
        cells[22].startXs[2] = leftEdgeTo13[0];
        cells[22].startYs[2] = leftEdgeTo13[1];
        cells[22].endXs[2] = leftEdgeTo13[2];
        cells[22].endYs[2] = leftEdgeTo13[3];
        cells[22].normalXs[2] = leftEdgeTo13[4];
        cells[22].normalYs[2] = leftEdgeTo13[5];
        cells[22].startXs[3] = cornerFacingDownLeft[0];
        cells[22].startYs[3] = cornerFacingDownLeft[1];
        cells[22].endXs[3] = cornerFacingDownLeft[2];
        cells[22].endYs[3] = cornerFacingDownLeft[3];
        cells[22].normalXs[3] = cornerFacingDownLeft[4];
        cells[22].normalYs[3] = cornerFacingDownLeft[5];
        cells[22].startXs[4] = cornerFacingDownRight[0];
        cells[22].startYs[4] = cornerFacingDownRight[1];
        cells[22].endXs[4] = cornerFacingDownRight[2];
        cells[22].endYs[4] = cornerFacingDownRight[3];
        cells[22].normalXs[4] = cornerFacingDownRight[4];
        cells[22].normalYs[4] = cornerFacingDownRight[5];
        // Cells 23 and 24 each hold two opposite full edges: right and left for 23, top and bottom
        // for 24.
        cells[23] = new Particles();
        cells[23].startXs[0] = rightEdge[0];
        cells[23].startYs[0] = rightEdge[1];
        cells[23].endXs[0] = rightEdge[2];
        cells[23].endYs[0] = rightEdge[3];
        cells[23].normalXs[0] = rightEdge[4];
        cells[23].normalYs[0] = rightEdge[5];
        cells[23].startXs[1] = leftEdge[0];
        cells[23].startYs[1] = leftEdge[1];
        cells[23].endXs[1] = leftEdge[2];
        cells[23].endYs[1] = leftEdge[3];
        cells[23].normalXs[1] = leftEdge[4];
        cells[23].normalYs[1] = leftEdge[5];
        cells[24] = new Particles();
        cells[24].startXs[0] = topEdge[0];
        cells[24].startYs[0] = topEdge[1];
        cells[24].endXs[0] = topEdge[2];
        cells[24].endYs[0] = topEdge[3];
        cells[24].normalXs[0] = topEdge[4];
        cells[24].normalYs[0] = topEdge[5];
        cells[24].startXs[1] = bottomEdge[0];
        cells[24].startYs[1] = bottomEdge[1];
        cells[24].endXs[1] = bottomEdge[2];
        cells[24].endYs[1] = bottomEdge[3];
        cells[24].normalXs[1] = bottomEdge[4];
        cells[24].normalYs[1] = bottomEdge[5];
        // Cells 25 to 28 add one full edge to a diagonal: cells 25 and 27 take the right edge, and
        // cells 26 and 28 take the left edge.
        cells[25] = new Particles();
        cells[25].startXs[0] = diagonalFacingDownLeft[0];
        cells[25].startYs[0] = diagonalFacingDownLeft[1];
        cells[25].endXs[0] = diagonalFacingDownLeft[2];
        cells[25].endYs[0] = diagonalFacingDownLeft[3];
        cells[25].normalXs[0] = diagonalFacingDownLeft[4];
        cells[25].normalYs[0] = diagonalFacingDownLeft[5];
        cells[25].startXs[1] = rightEdge[0];
        cells[25].startYs[1] = rightEdge[1];
        cells[25].endXs[1] = rightEdge[2];
        cells[25].endYs[1] = rightEdge[3];
        cells[25].normalXs[1] = rightEdge[4];
        cells[25].normalYs[1] = rightEdge[5];
        cells[26] = new Particles();
        cells[26].startXs[0] = diagonalFacingDownRight[0];
        cells[26].startYs[0] = diagonalFacingDownRight[1];
        cells[26].endXs[0] = diagonalFacingDownRight[2];
        cells[26].endYs[0] = diagonalFacingDownRight[3];
        cells[26].normalXs[0] = diagonalFacingDownRight[4];
        cells[26].normalYs[0] = diagonalFacingDownRight[5];
        cells[26].startXs[1] = leftEdge[0];
        cells[26].startYs[1] = leftEdge[1];
        cells[26].endXs[1] = leftEdge[2];
        cells[26].endYs[1] = leftEdge[3];
        cells[26].normalXs[1] = leftEdge[4];
        cells[26].normalYs[1] = leftEdge[5];
        cells[27] = new Particles();
        cells[27].startXs[0] = diagonalFacingUpLeft[0];
        cells[27].startYs[0] = diagonalFacingUpLeft[1];
        cells[27].endXs[0] = diagonalFacingUpLeft[2];
        cells[27].endYs[0] = diagonalFacingUpLeft[3];
        cells[27].normalXs[0] = diagonalFacingUpLeft[4];
        cells[27].normalYs[0] = diagonalFacingUpLeft[5];
        cells[27].startXs[1] = rightEdge[0];
        cells[27].startYs[1] = rightEdge[1];
        cells[27].endXs[1] = rightEdge[2];
        cells[27].endYs[1] = rightEdge[3];
        cells[27].normalXs[1] = rightEdge[4];
        cells[27].normalYs[1] = rightEdge[5];
        cells[28] = new Particles();
        cells[28].startXs[0] = diagonalFacingUpRight[0];
        cells[28].startYs[0] = diagonalFacingUpRight[1];
        cells[28].endXs[0] = diagonalFacingUpRight[2];
        cells[28].endYs[0] = diagonalFacingUpRight[3];
        cells[28].normalXs[0] = diagonalFacingUpRight[4];
        cells[28].normalYs[0] = diagonalFacingUpRight[5];
        cells[28].startXs[1] = leftEdge[0];
        cells[28].startYs[1] = leftEdge[1];
        cells[28].endXs[1] = leftEdge[2];
        cells[28].endYs[1] = leftEdge[3];
        cells[28].normalXs[1] = leftEdge[4];
        cells[28].normalYs[1] = leftEdge[5];
        // Cell 29 cuts both left corners. Its top and bottom edges start at x 3, the left edge
        // runs from y 3 to 13, and slots 3 and 4 hold the two left cuts; no right edge is written.
        cells[29] = new Particles();
        cells[29].startXs[0] = topEdgeFrom3[0];
        cells[29].startYs[0] = topEdgeFrom3[1];
        cells[29].endXs[0] = topEdgeFrom3[2];
        cells[29].endYs[0] = topEdgeFrom3[3];
        cells[29].normalXs[0] = topEdgeFrom3[4];
        cells[29].normalYs[0] = topEdgeFrom3[5];
        cells[29].startXs[1] = bottomEdgeFrom3[0];
        cells[29].startYs[1] = bottomEdgeFrom3[1];
        cells[29].endXs[1] = bottomEdgeFrom3[2];
        cells[29].endYs[1] = bottomEdgeFrom3[3];
        cells[29].normalXs[1] = bottomEdgeFrom3[4];
        cells[29].normalYs[1] = bottomEdgeFrom3[5];
        cells[29].startXs[2] = leftEdge3To13[0];
        cells[29].startYs[2] = leftEdge3To13[1];
        cells[29].endXs[2] = leftEdge3To13[2];
        cells[29].endYs[2] = leftEdge3To13[3];
        cells[29].normalXs[2] = leftEdge3To13[4];
        cells[29].normalYs[2] = leftEdge3To13[5];
        cells[29].startXs[3] = cornerFacingUpLeft[0];
        cells[29].startYs[3] = cornerFacingUpLeft[1];
        cells[29].endXs[3] = cornerFacingUpLeft[2];
        cells[29].endYs[3] = cornerFacingUpLeft[3];
        cells[29].normalXs[3] = cornerFacingUpLeft[4];
        cells[29].normalYs[3] = cornerFacingUpLeft[5];
        cells[29].startXs[4] = cornerFacingDownLeft[0];
        cells[29].startYs[4] = cornerFacingDownLeft[1];
        cells[29].endXs[4] = cornerFacingDownLeft[2];
        cells[29].endYs[4] = cornerFacingDownLeft[3];
        cells[29].normalXs[4] = cornerFacingDownLeft[4];
        cells[29].normalYs[4] = cornerFacingDownLeft[5];
        // Cell 30 mirrors cell 29 on the right side. Its top and bottom edges stop at x 13, the
        // right edge runs from y 3 to 13, and slots 3 and 4 hold the two right cuts.
        cells[30] = new Particles();
        cells[30].startXs[0] = topEdgeTo13[0];
        cells[30].startYs[0] = topEdgeTo13[1];
        cells[30].endXs[0] = topEdgeTo13[2];
        cells[30].endYs[0] = topEdgeTo13[3];
        cells[30].normalXs[0] = topEdgeTo13[4];
        cells[30].normalYs[0] = topEdgeTo13[5];
        cells[30].startXs[1] = bottomEdgeTo13[0];
        cells[30].startYs[1] = bottomEdgeTo13[1];
        cells[30].endXs[1] = bottomEdgeTo13[2];
        cells[30].endYs[1] = bottomEdgeTo13[3];
        cells[30].normalXs[1] = bottomEdgeTo13[4];
        cells[30].normalYs[1] = bottomEdgeTo13[5];
        cells[30].startXs[2] = rightEdge3To13[0];
        cells[30].startYs[2] = rightEdge3To13[1];
        cells[30].endXs[2] = rightEdge3To13[2];
        cells[30].endYs[2] = rightEdge3To13[3];
        cells[30].normalXs[2] = rightEdge3To13[4];
        cells[30].normalYs[2] = rightEdge3To13[5];
        cells[30].startXs[3] = cornerFacingUpRight[0];
        cells[30].startYs[3] = cornerFacingUpRight[1];
        cells[30].endXs[3] = cornerFacingUpRight[2];
        cells[30].endYs[3] = cornerFacingUpRight[3];
        cells[30].normalXs[3] = cornerFacingUpRight[4];
        cells[30].normalYs[3] = cornerFacingUpRight[5];
        cells[30].startXs[4] = cornerFacingDownRight[0];
        cells[30].startYs[4] = cornerFacingDownRight[1];
        cells[30].endXs[4] = cornerFacingDownRight[2];
        cells[30].endYs[4] = cornerFacingDownRight[3];
        cells[30].normalXs[4] = cornerFacingDownRight[4];
        cells[30].normalYs[4] = cornerFacingDownRight[5];
        // Cell 31 writes eight slots: the four edges shortened to 3..13 and all four corner cuts,
        // which together form a closed octagon. Because index 7 is written, every Particles array
        // used here needs at least eight entries, or this line throws
        // ArrayIndexOutOfBoundsException.
        cells[31] = new Particles();
        cells[31].startXs[0] = topEdge3To13[0];
        cells[31].startYs[0] = topEdge3To13[1];
        cells[31].endXs[0] = topEdge3To13[2];
        cells[31].endYs[0] = topEdge3To13[3];
        cells[31].normalXs[0] = topEdge3To13[4];
        cells[31].normalYs[0] = topEdge3To13[5];
        cells[31].startXs[1] = leftEdge3To13[0];
        cells[31].startYs[1] = leftEdge3To13[1];
        cells[31].endXs[1] = leftEdge3To13[2];
        cells[31].endYs[1] = leftEdge3To13[3];
        cells[31].normalXs[1] = leftEdge3To13[4];
        cells[31].normalYs[1] = leftEdge3To13[5];
        cells[31].startXs[2] = bottomEdge3To13[0];
        cells[31].startYs[2] = bottomEdge3To13[1];
        cells[31].endXs[2] = bottomEdge3To13[2];
        cells[31].endYs[2] = bottomEdge3To13[3];
        cells[31].normalXs[2] = bottomEdge3To13[4];
        cells[31].normalYs[2] = bottomEdge3To13[5];
        cells[31].startXs[3] = rightEdge3To13[0];
        cells[31].startYs[3] = rightEdge3To13[1];
        cells[31].endXs[3] = rightEdge3To13[2];
        cells[31].endYs[3] = rightEdge3To13[3];
        cells[31].normalXs[3] = rightEdge3To13[4];
        cells[31].normalYs[3] = rightEdge3To13[5];
        cells[31].startXs[4] = cornerFacingUpLeft[0];
        cells[31].startYs[4] = cornerFacingUpLeft[1];
        cells[31].endXs[4] = cornerFacingUpLeft[2];
        cells[31].endYs[4] = cornerFacingUpLeft[3];
        cells[31].normalXs[4] = cornerFacingUpLeft[4];
        cells[31].normalYs[4] = cornerFacingUpLeft[5];
        cells[31].startXs[5] = cornerFacingDownRight[0];
        cells[31].startYs[5] = cornerFacingDownRight[1];
        cells[31].endXs[5] = cornerFacingDownRight[2];
        cells[31].endYs[5] = cornerFacingDownRight[3];
        cells[31].normalXs[5] = cornerFacingDownRight[4];
        cells[31].normalYs[5] = cornerFacingDownRight[5];
        cells[31].startXs[6] = cornerFacingDownLeft[0];
        cells[31].startYs[6] = cornerFacingDownLeft[1];
        cells[31].endXs[6] = cornerFacingDownLeft[2];
        cells[31].endYs[6] = cornerFacingDownLeft[3];
        cells[31].normalXs[6] = cornerFacingDownLeft[4];
        cells[31].normalYs[6] = cornerFacingDownLeft[5];
        cells[31].startXs[7] = cornerFacingUpRight[0];
        cells[31].startYs[7] = cornerFacingUpRight[1];
        cells[31].endXs[7] = cornerFacingUpRight[2];
        cells[31].endYs[7] = cornerFacingUpRight[3];
        cells[31].normalXs[7] = cornerFacingUpRight[4];
        cells[31].normalYs[7] = cornerFacingUpRight[5];
        // Cell 32 writes all four full edges, top, left, bottom and right, so it bounds the whole
        // 16 by 16 square.
        cells[32] = new Particles();
        cells[32].startXs[0] = topEdge[0];
        cells[32].startYs[0] = topEdge[1];
        cells[32].endXs[0] = topEdge[2];
        cells[32].endYs[0] = topEdge[3];
        cells[32].normalXs[0] = topEdge[4];
        cells[32].normalYs[0] = topEdge[5];
        cells[32].startXs[1] = leftEdge[0];
        cells[32].startYs[1] = leftEdge[1];
        cells[32].endXs[1] = leftEdge[2];
        cells[32].endYs[1] = leftEdge[3];
        cells[32].normalXs[1] = leftEdge[4];
        cells[32].normalYs[1] = leftEdge[5];
        cells[32].startXs[2] = bottomEdge[0];
        cells[32].startYs[2] = bottomEdge[1];
        cells[32].endXs[2] = bottomEdge[2];
        cells[32].endYs[2] = bottomEdge[3];
        cells[32].normalXs[2] = bottomEdge[4];
        cells[32].normalYs[2] = bottomEdge[5];
        cells[32].startXs[3] = rightEdge[0];
        cells[32].startYs[3] = rightEdge[1];
        cells[32].endXs[3] = rightEdge[2];
        cells[32].endYs[3] = rightEdge[3];
        cells[32].normalXs[3] = rightEdge[4];
        cells[32].normalYs[3] = rightEdge[5];
        // From here on, each index first gets a new Particles and is then reassigned to an earlier
        // cell, so the new object is dropped and the entry becomes the same object as the lower
        // index. Cells 33 to 36 repeat the diagonal cells 9 to 12.
        cells[33] = new Particles();
        cells[33] = cells[9];
        cells[34] = new Particles();
        cells[34] = cells[10];
        cells[35] = new Particles();
        cells[35] = cells[11];
        cells[36] = new Particles();
        cells[36] = cells[12];
        // Cells 37 to 40 reuse the single-edge cells 4 to 7, and cells 45 to 48 reuse them again.
        // Cell 4's object therefore sits at indices 4, 37 and 45, and writing a slot through any
        // of them changes all three.
        cells[37] = new Particles();
        cells[37] = cells[4];
        cells[38] = new Particles();
        cells[38] = cells[5];
        cells[39] = new Particles();
        cells[39] = cells[6];
        cells[40] = new Particles();
        cells[40] = cells[7];
        // Cells 41 to 44 reuse the three-segment corner cells 17 to 20.
        cells[41] = new Particles();
        cells[41] = cells[17];
        cells[42] = new Particles();
        cells[42] = cells[18];
        cells[43] = new Particles();
        cells[43] = cells[19];
        cells[44] = new Particles();
        cells[44] = cells[20];
        cells[45] = new Particles();
        cells[45] = cells[4];
        cells[46] = new Particles();
        cells[46] = cells[5];
        cells[47] = new Particles();
        cells[47] = cells[6];
        cells[48] = new Particles();
        cells[48] = cells[7];
    }

}
