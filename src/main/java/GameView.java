import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameView extends GameCanvas {
	/**
	 * These defaults match the 240x320 branch of paint, so the layout values are usable before the
	 * first paint call.
	 */
	public static int screenWidth = 240;
	public static int screenHeight = 320;

	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	public static Particles[] cells;

	/**
	 * Each table holds six values that initCells copies in order into one slot of xs, ys, dxs,
	 * dys, ids and flags. The first four values lie in 0..16 and the last two in -1..1. Changing a
	 * table changes every cell that copies it.
	 */
	public static final int[] field_cornerTable = new int[]{0, 0, 16, 0, 0, -1};
	public static final int[] field_rightTable = new int[]{16, 0, 16, 16, 1, 0};
	public static final int[] field_bottomTable = new int[]{0, 16, 16, 16, 0, 1};
	public static final int[] field_leftTable = new int[]{0, 0, 0, 16, -1, 0};
	public static final int[] field_topLeftTable = new int[]{16, 16, 0, 0, -1, 1};
	public static final int[] field_topRightTable = new int[]{16, 0, 0, 16, 1, 1};
	public static final int[] field_bottomLeftTable = new int[]{0, 16, 16, 0, -1, -1};
	public static final int[] field_bottomRightTable = new int[]{16, 16, 0, 0, 1, -1};
	/**
	 * This table equals field_cornerTable except for its third value, 13 instead of 16, so the two
	 * are not interchangeable.
	 */
	public static final int[] field_upTable = new int[]{0, 0, 13, 0, 0, -1};
	public static final int[] field_downTable = new int[]{3, 0, 16, 0, 0, -1};
	public static final int[] field_downShortTable = new int[]{3, 0, 13, 0, 0, -1};
	public static final int[] field_rightShortTable = new int[]{16, 3, 16, 16, 1, 0};
	public static final int[] field_rightTallTable = new int[]{16, 0, 16, 13, 1, 0};
	public static final int[] field_upShortTable = new int[]{13, 0, 16, 3, 1, -1};
	public static final int[] field_leftShortTable = new int[]{0, 13, 3, 16, -1, 1};
	public static final int[] field_leftTallTable = new int[]{0, 0, 0, 13, -1, 0};
	public static final int[] field_leftEdgeTable = new int[]{0, 3, 0, 16, -1, 0};
	public static final int[] field_upEdgeTable = new int[]{3, 0, 0, 3, -1, -1};
	public static final int[] field_rightEdgeTable = new int[]{13, 16, 16, 13, 1, 1};
	public static final int[] field_bottomEdgeTable = new int[]{0, 16, 13, 16, 0, -1};
	public static final int[] field_downEdgeTable = new int[]{3, 16, 16, 16, 0, -1};
	public static final int[] field_bottomShortTable = new int[]{3, 16, 13, 16, 0, -1};
	public static final int[] field_leftUpTable = new int[]{0, 3, 0, 13, -1, 0};
	public static final int[] field_rightUpTable = new int[]{16, 3, 16, 13, 1, 0};

	/**
	 * Static, so every GameView instance shares one set of layout metrics and the last paint call
	 * decides them.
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

	public GameView() {
		// Passing false keeps key events flowing to the canvas key callbacks instead of
		// suppressing them.
		super(false);

		// Full-screen mode changes what getWidth and getHeight report, and paint picks the layout
		// from those values.
		setFullScreenMode(true);
	}

	/**
	 * Always passes 0 as the second argument, so command 4 sent through here plays track 0.
	 */
	public static int soundCommand(int command) {
	    return soundCommand(command,0);
	}

	// Sound commands: 0 load, 1 stop, 3 ensure playing (returns 1 on success), 4 play track
	public static int soundCommand(int command,int track) {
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
	 * Does nothing while BallGame.vibrateOn is false. Main.instance must already be set, since
	 * Display.getDisplay needs the running MIDlet.
	 */
	public static void vibrate(int ms){
	    if(BallGame.vibrateOn){
            Display.getDisplay(Main.instance).vibrate(ms);
        }
	}

    /**
     * Hiding the canvas both freezes the game and requests a pause.
     */
    public void hideNotify(){
        BallGame.pauseRequested=true;
        BallGame.frozen=true;
    }

    /**
     * Only the freeze is lifted when the canvas is shown again. pauseRequested stays set, so the
     * game comes back paused until something else clears it.
     */
    public void showNotify(){
        BallGame.frozen=false;
    }

	// Maps a key code to the game's input bit flag
	public final int keyToAction(int keyCode)
    {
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
        // Only keys not matched above reach the device mapping, so a device that binds, for
        // example, key 2 to a different game action still gets up from key 2.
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
		// Matching either dimension is enough to pick this layout, so a 240x400 or a 176x320
		// screen also gets it; only a screen with neither a 240 width nor a 320 height takes the
		// other branch.
		if(w == 240 || h == 320) {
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

        // Only indices 2 to 12 and 17 to 48 are filled; 0, 1 and 13 to 16 stay null, so any lookup
        // by cell type must handle a null entry.
        cells = new Particles[49];
        cells[2] = new Particles();
        cells[2].xs[0] = field_cornerTable[0];
        cells[2].ys[0] = field_cornerTable[1];
        cells[2].dxs[0] = field_cornerTable[2];
        cells[2].dys[0] = field_cornerTable[3];
        cells[2].ids[0] = field_cornerTable[4];
        cells[2].flags[0] = field_cornerTable[5];
        cells[2].xs[1] = field_leftTable[0];
        cells[2].ys[1] = field_leftTable[1];
        cells[2].dxs[1] = field_leftTable[2];
        cells[2].dys[1] = field_leftTable[3];
        cells[2].ids[1] = field_leftTable[4];
        cells[2].flags[1] = field_leftTable[5];
        // Cells 7 and 8 below get the same content as slot 0 here, but each index gets its own
        // object.
        cells[3] = new Particles();
        cells[3].xs[0] = field_cornerTable[0];
        cells[3].ys[0] = field_cornerTable[1];
        cells[3].dxs[0] = field_cornerTable[2];
        cells[3].dys[0] = field_cornerTable[3];
        cells[3].ids[0] = field_cornerTable[4];
        cells[3].flags[0] = field_cornerTable[5];
        cells[3].xs[1] = field_rightTable[0];
        cells[3].ys[1] = field_rightTable[1];
        cells[3].dxs[1] = field_rightTable[2];
        cells[3].dys[1] = field_rightTable[3];
        cells[3].ids[1] = field_rightTable[4];
        cells[3].flags[1] = field_rightTable[5];
        cells[4] = new Particles();
        cells[4].xs[0] = field_bottomTable[0];
        cells[4].ys[0] = field_bottomTable[1];
        cells[4].dxs[0] = field_bottomTable[2];
        cells[4].dys[0] = field_bottomTable[3];
        cells[4].ids[0] = field_bottomTable[4];
        cells[4].flags[0] = field_bottomTable[5];
        cells[5] = new Particles();
        cells[5].xs[0] = field_leftTable[0];
        cells[5].ys[0] = field_leftTable[1];
        cells[5].dxs[0] = field_leftTable[2];
        cells[5].dys[0] = field_leftTable[3];
        cells[5].ids[0] = field_leftTable[4];
        cells[5].flags[0] = field_leftTable[5];
        // Slots that are not assigned here keep whatever values a new Particles starts with, so
        // the number of segments differs per cell: one for most types, up to eight for index 31.
        cells[6] = new Particles();
        cells[6].xs[0] = field_rightTable[0];
        cells[6].ys[0] = field_rightTable[1];
        cells[6].dxs[0] = field_rightTable[2];
        cells[6].dys[0] = field_rightTable[3];
        cells[6].ids[0] = field_rightTable[4];
        cells[6].flags[0] = field_rightTable[5];
        cells[7] = new Particles();
        cells[7].xs[0] = field_cornerTable[0];
        cells[7].ys[0] = field_cornerTable[1];
        cells[7].dxs[0] = field_cornerTable[2];
        cells[7].dys[0] = field_cornerTable[3];
        cells[7].ids[0] = field_cornerTable[4];
        cells[7].flags[0] = field_cornerTable[5];
        cells[8] = new Particles();
        cells[8].xs[0] = field_cornerTable[0];
        cells[8].ys[0] = field_cornerTable[1];
        cells[8].dxs[0] = field_cornerTable[2];
        cells[8].dys[0] = field_cornerTable[3];
        cells[8].ids[0] = field_cornerTable[4];
        cells[8].flags[0] = field_cornerTable[5];
        cells[9] = new Particles();
        cells[9].xs[0] = field_topLeftTable[0];
        cells[9].ys[0] = field_topLeftTable[1];
        cells[9].dxs[0] = field_topLeftTable[2];
        cells[9].dys[0] = field_topLeftTable[3];
        cells[9].ids[0] = field_topLeftTable[4];
        cells[9].flags[0] = field_topLeftTable[5];
        cells[10] = new Particles();
        cells[10].xs[0] = field_topRightTable[0];
        cells[10].ys[0] = field_topRightTable[1];
        cells[10].dxs[0] = field_topRightTable[2];
        cells[10].dys[0] = field_topRightTable[3];
        cells[10].ids[0] = field_topRightTable[4];
        cells[10].flags[0] = field_topRightTable[5];
        cells[11] = new Particles();
        cells[11].xs[0] = field_bottomLeftTable[0];
        cells[11].ys[0] = field_bottomLeftTable[1];
        cells[11].dxs[0] = field_bottomLeftTable[2];
        cells[11].dys[0] = field_bottomLeftTable[3];
        cells[11].ids[0] = field_bottomLeftTable[4];
        cells[11].flags[0] = field_bottomLeftTable[5];
        cells[12] = new Particles();
        cells[12].xs[0] = field_bottomRightTable[0];
        cells[12].ys[0] = field_bottomRightTable[1];
        cells[12].dxs[0] = field_bottomRightTable[2];
        cells[12].dys[0] = field_bottomRightTable[3];
        cells[12].ids[0] = field_bottomRightTable[4];
        cells[12].flags[0] = field_bottomRightTable[5];
        cells[17] = new Particles();
        cells[17].xs[0] = field_leftTallTable[0];
        cells[17].ys[0] = field_leftTallTable[1];
        cells[17].dxs[0] = field_leftTallTable[2];
        cells[17].dys[0] = field_leftTallTable[3];
        cells[17].ids[0] = field_leftTallTable[4];
        cells[17].flags[0] = field_leftTallTable[5];
        cells[17].xs[1] = field_downEdgeTable[0];
        cells[17].ys[1] = field_downEdgeTable[1];
        cells[17].dxs[1] = field_downEdgeTable[2];
        cells[17].dys[1] = field_downEdgeTable[3];
        cells[17].ids[1] = field_downEdgeTable[4];
        cells[17].flags[1] = field_downEdgeTable[5];
        cells[17].xs[2] = field_leftShortTable[0];
        cells[17].ys[2] = field_leftShortTable[1];
        cells[17].dxs[2] = field_leftShortTable[2];
        cells[17].dys[2] = field_leftShortTable[3];
        cells[17].ids[2] = field_leftShortTable[4];
        cells[17].flags[2] = field_leftShortTable[5];
        cells[18] = new Particles();
        cells[18].xs[0] = field_rightTallTable[0];
        cells[18].ys[0] = field_rightTallTable[1];
        cells[18].dxs[0] = field_rightTallTable[2];
        cells[18].dys[0] = field_rightTallTable[3];
        cells[18].ids[0] = field_rightTallTable[4];
        cells[18].flags[0] = field_rightTallTable[5];
        cells[18].xs[1] = field_bottomEdgeTable[0];
        cells[18].ys[1] = field_bottomEdgeTable[1];
        cells[18].dxs[1] = field_bottomEdgeTable[2];
        cells[18].dys[1] = field_bottomEdgeTable[3];
        cells[18].ids[1] = field_bottomEdgeTable[4];
        cells[18].flags[1] = field_bottomEdgeTable[5];
        cells[18].xs[2] = field_rightEdgeTable[0];
        cells[18].ys[2] = field_rightEdgeTable[1];
        cells[18].dxs[2] = field_rightEdgeTable[2];
        cells[18].dys[2] = field_rightEdgeTable[3];
        cells[18].ids[2] = field_rightEdgeTable[4];
        cells[18].flags[2] = field_rightEdgeTable[5];
        cells[19] = new Particles();
        cells[19].xs[0] = field_leftEdgeTable[0];
        cells[19].ys[0] = field_leftEdgeTable[1];
        cells[19].dxs[0] = field_leftEdgeTable[2];
        cells[19].dys[0] = field_leftEdgeTable[3];
        cells[19].ids[0] = field_leftEdgeTable[4];
        cells[19].flags[0] = field_leftEdgeTable[5];
        cells[19].xs[1] = field_downTable[0];
        cells[19].ys[1] = field_downTable[1];
        cells[19].dxs[1] = field_downTable[2];
        cells[19].dys[1] = field_downTable[3];
        cells[19].ids[1] = field_downTable[4];
        cells[19].flags[1] = field_downTable[5];
        cells[19].xs[2] = field_upEdgeTable[0];
        cells[19].ys[2] = field_upEdgeTable[1];
        cells[19].dxs[2] = field_upEdgeTable[2];
        cells[19].dys[2] = field_upEdgeTable[3];
        cells[19].ids[2] = field_upEdgeTable[4];
        cells[19].flags[2] = field_upEdgeTable[5];
        cells[20] = new Particles();
        cells[20].xs[0] = field_rightShortTable[0];
        cells[20].ys[0] = field_rightShortTable[1];
        cells[20].dxs[0] = field_rightShortTable[2];
        cells[20].dys[0] = field_rightShortTable[3];
        cells[20].ids[0] = field_rightShortTable[4];
        cells[20].flags[0] = field_rightShortTable[5];
        cells[20].xs[1] = field_upTable[0];
        cells[20].ys[1] = field_upTable[1];
        cells[20].dxs[1] = field_upTable[2];
        cells[20].dys[1] = field_upTable[3];
        cells[20].ids[1] = field_upTable[4];
        cells[20].flags[1] = field_upTable[5];
        cells[20].xs[2] = field_upShortTable[0];
        cells[20].ys[2] = field_upShortTable[1];
        cells[20].dxs[2] = field_upShortTable[2];
        cells[20].dys[2] = field_upShortTable[3];
        cells[20].ids[2] = field_upShortTable[4];
        cells[20].flags[2] = field_upShortTable[5];
        cells[21] = new Particles();
        cells[21].xs[0] = field_rightShortTable[0];
        cells[21].ys[0] = field_rightShortTable[1];
        cells[21].dxs[0] = field_rightShortTable[2];
        cells[21].dys[0] = field_rightShortTable[3];
        cells[21].ids[0] = field_rightShortTable[4];
        cells[21].flags[0] = field_rightShortTable[5];
        cells[21].xs[1] = field_downShortTable[0];
        cells[21].ys[1] = field_downShortTable[1];
        cells[21].dxs[1] = field_downShortTable[2];
        cells[21].dys[1] = field_downShortTable[3];
        cells[21].ids[1] = field_downShortTable[4];
        cells[21].flags[1] = field_downShortTable[5];
        cells[21].xs[2] = field_leftEdgeTable[0];
        cells[21].ys[2] = field_leftEdgeTable[1];
        cells[21].dxs[2] = field_leftEdgeTable[2];
        cells[21].dys[2] = field_leftEdgeTable[3];
        cells[21].ids[2] = field_leftEdgeTable[4];
        cells[21].flags[2] = field_leftEdgeTable[5];
        cells[21].xs[3] = field_upEdgeTable[0];
        cells[21].ys[3] = field_upEdgeTable[1];
        cells[21].dxs[3] = field_upEdgeTable[2];
        cells[21].dys[3] = field_upEdgeTable[3];
        cells[21].ids[3] = field_upEdgeTable[4];
        cells[21].flags[3] = field_upEdgeTable[5];
        cells[21].xs[4] = field_upShortTable[0];
        cells[21].ys[4] = field_upShortTable[1];
        cells[21].dxs[4] = field_upShortTable[2];
        cells[21].dys[4] = field_upShortTable[3];
        cells[21].ids[4] = field_upShortTable[4];
        cells[21].flags[4] = field_upShortTable[5];
        cells[22] = new Particles();
        cells[22].xs[0] = field_rightTallTable[0];
        cells[22].ys[0] = field_rightTallTable[1];
        cells[22].dxs[0] = field_rightTallTable[2];
        cells[22].dys[0] = field_rightTallTable[3];
        cells[22].ids[0] = field_rightTallTable[4];
        cells[22].flags[0] = field_rightTallTable[5];
        cells[22].xs[1] = field_bottomShortTable[0];
        cells[22].ys[1] = field_bottomShortTable[1];
        cells[22].dxs[1] = field_bottomShortTable[2];
        cells[22].dys[1] = field_bottomShortTable[3];
        cells[22].ids[1] = field_bottomShortTable[4];
        cells[22].flags[1] = field_bottomShortTable[5];
        cells[22].xs[2] = field_leftTallTable[0];
        cells[22].ys[2] = field_leftTallTable[1];
        cells[22].dxs[2] = field_leftTallTable[2];
        cells[22].dys[2] = field_leftTallTable[3];
        cells[22].ids[2] = field_leftTallTable[4];
        cells[22].flags[2] = field_leftTallTable[5];
        cells[22].xs[3] = field_leftShortTable[0];
        cells[22].ys[3] = field_leftShortTable[1];
        cells[22].dxs[3] = field_leftShortTable[2];
        cells[22].dys[3] = field_leftShortTable[3];
        cells[22].ids[3] = field_leftShortTable[4];
        cells[22].flags[3] = field_leftShortTable[5];
        cells[22].xs[4] = field_rightEdgeTable[0];
        cells[22].ys[4] = field_rightEdgeTable[1];
        cells[22].dxs[4] = field_rightEdgeTable[2];
        cells[22].dys[4] = field_rightEdgeTable[3];
        cells[22].ids[4] = field_rightEdgeTable[4];
        cells[22].flags[4] = field_rightEdgeTable[5];
        cells[23] = new Particles();
        cells[23].xs[0] = field_rightTable[0];
        cells[23].ys[0] = field_rightTable[1];
        cells[23].dxs[0] = field_rightTable[2];
        cells[23].dys[0] = field_rightTable[3];
        cells[23].ids[0] = field_rightTable[4];
        cells[23].flags[0] = field_rightTable[5];
        cells[23].xs[1] = field_leftTable[0];
        cells[23].ys[1] = field_leftTable[1];
        cells[23].dxs[1] = field_leftTable[2];
        cells[23].dys[1] = field_leftTable[3];
        cells[23].ids[1] = field_leftTable[4];
        cells[23].flags[1] = field_leftTable[5];
        cells[24] = new Particles();
        cells[24].xs[0] = field_cornerTable[0];
        cells[24].ys[0] = field_cornerTable[1];
        cells[24].dxs[0] = field_cornerTable[2];
        cells[24].dys[0] = field_cornerTable[3];
        cells[24].ids[0] = field_cornerTable[4];
        cells[24].flags[0] = field_cornerTable[5];
        cells[24].xs[1] = field_bottomTable[0];
        cells[24].ys[1] = field_bottomTable[1];
        cells[24].dxs[1] = field_bottomTable[2];
        cells[24].dys[1] = field_bottomTable[3];
        cells[24].ids[1] = field_bottomTable[4];
        cells[24].flags[1] = field_bottomTable[5];
        cells[25] = new Particles();
        cells[25].xs[0] = field_topLeftTable[0];
        cells[25].ys[0] = field_topLeftTable[1];
        cells[25].dxs[0] = field_topLeftTable[2];
        cells[25].dys[0] = field_topLeftTable[3];
        cells[25].ids[0] = field_topLeftTable[4];
        cells[25].flags[0] = field_topLeftTable[5];
        cells[25].xs[1] = field_rightTable[0];
        cells[25].ys[1] = field_rightTable[1];
        cells[25].dxs[1] = field_rightTable[2];
        cells[25].dys[1] = field_rightTable[3];
        cells[25].ids[1] = field_rightTable[4];
        cells[25].flags[1] = field_rightTable[5];
        cells[26] = new Particles();
        cells[26].xs[0] = field_topRightTable[0];
        cells[26].ys[0] = field_topRightTable[1];
        cells[26].dxs[0] = field_topRightTable[2];
        cells[26].dys[0] = field_topRightTable[3];
        cells[26].ids[0] = field_topRightTable[4];
        cells[26].flags[0] = field_topRightTable[5];
        cells[26].xs[1] = field_leftTable[0];
        cells[26].ys[1] = field_leftTable[1];
        cells[26].dxs[1] = field_leftTable[2];
        cells[26].dys[1] = field_leftTable[3];
        cells[26].ids[1] = field_leftTable[4];
        cells[26].flags[1] = field_leftTable[5];
        cells[27] = new Particles();
        cells[27].xs[0] = field_bottomLeftTable[0];
        cells[27].ys[0] = field_bottomLeftTable[1];
        cells[27].dxs[0] = field_bottomLeftTable[2];
        cells[27].dys[0] = field_bottomLeftTable[3];
        cells[27].ids[0] = field_bottomLeftTable[4];
        cells[27].flags[0] = field_bottomLeftTable[5];
        cells[27].xs[1] = field_rightTable[0];
        cells[27].ys[1] = field_rightTable[1];
        cells[27].dxs[1] = field_rightTable[2];
        cells[27].dys[1] = field_rightTable[3];
        cells[27].ids[1] = field_rightTable[4];
        cells[27].flags[1] = field_rightTable[5];
        cells[28] = new Particles();
        cells[28].xs[0] = field_bottomRightTable[0];
        cells[28].ys[0] = field_bottomRightTable[1];
        cells[28].dxs[0] = field_bottomRightTable[2];
        cells[28].dys[0] = field_bottomRightTable[3];
        cells[28].ids[0] = field_bottomRightTable[4];
        cells[28].flags[0] = field_bottomRightTable[5];
        cells[28].xs[1] = field_leftTable[0];
        cells[28].ys[1] = field_leftTable[1];
        cells[28].dxs[1] = field_leftTable[2];
        cells[28].dys[1] = field_leftTable[3];
        cells[28].ids[1] = field_leftTable[4];
        cells[28].flags[1] = field_leftTable[5];
        cells[29] = new Particles();
        cells[29].xs[0] = field_downTable[0];
        cells[29].ys[0] = field_downTable[1];
        cells[29].dxs[0] = field_downTable[2];
        cells[29].dys[0] = field_downTable[3];
        cells[29].ids[0] = field_downTable[4];
        cells[29].flags[0] = field_downTable[5];
        cells[29].xs[1] = field_downEdgeTable[0];
        cells[29].ys[1] = field_downEdgeTable[1];
        cells[29].dxs[1] = field_downEdgeTable[2];
        cells[29].dys[1] = field_downEdgeTable[3];
        cells[29].ids[1] = field_downEdgeTable[4];
        cells[29].flags[1] = field_downEdgeTable[5];
        cells[29].xs[2] = field_leftUpTable[0];
        cells[29].ys[2] = field_leftUpTable[1];
        cells[29].dxs[2] = field_leftUpTable[2];
        cells[29].dys[2] = field_leftUpTable[3];
        cells[29].ids[2] = field_leftUpTable[4];
        cells[29].flags[2] = field_leftUpTable[5];
        cells[29].xs[3] = field_upEdgeTable[0];
        cells[29].ys[3] = field_upEdgeTable[1];
        cells[29].dxs[3] = field_upEdgeTable[2];
        cells[29].dys[3] = field_upEdgeTable[3];
        cells[29].ids[3] = field_upEdgeTable[4];
        cells[29].flags[3] = field_upEdgeTable[5];
        cells[29].xs[4] = field_leftShortTable[0];
        cells[29].ys[4] = field_leftShortTable[1];
        cells[29].dxs[4] = field_leftShortTable[2];
        cells[29].dys[4] = field_leftShortTable[3];
        cells[29].ids[4] = field_leftShortTable[4];
        cells[29].flags[4] = field_leftShortTable[5];
        cells[30] = new Particles();
        cells[30].xs[0] = field_upTable[0];
        cells[30].ys[0] = field_upTable[1];
        cells[30].dxs[0] = field_upTable[2];
        cells[30].dys[0] = field_upTable[3];
        cells[30].ids[0] = field_upTable[4];
        cells[30].flags[0] = field_upTable[5];
        cells[30].xs[1] = field_bottomEdgeTable[0];
        cells[30].ys[1] = field_bottomEdgeTable[1];
        cells[30].dxs[1] = field_bottomEdgeTable[2];
        cells[30].dys[1] = field_bottomEdgeTable[3];
        cells[30].ids[1] = field_bottomEdgeTable[4];
        cells[30].flags[1] = field_bottomEdgeTable[5];
        cells[30].xs[2] = field_rightUpTable[0];
        cells[30].ys[2] = field_rightUpTable[1];
        cells[30].dxs[2] = field_rightUpTable[2];
        cells[30].dys[2] = field_rightUpTable[3];
        cells[30].ids[2] = field_rightUpTable[4];
        cells[30].flags[2] = field_rightUpTable[5];
        cells[30].xs[3] = field_upShortTable[0];
        cells[30].ys[3] = field_upShortTable[1];
        cells[30].dxs[3] = field_upShortTable[2];
        cells[30].dys[3] = field_upShortTable[3];
        cells[30].ids[3] = field_upShortTable[4];
        cells[30].flags[3] = field_upShortTable[5];
        cells[30].xs[4] = field_rightEdgeTable[0];
        cells[30].ys[4] = field_rightEdgeTable[1];
        cells[30].dxs[4] = field_rightEdgeTable[2];
        cells[30].dys[4] = field_rightEdgeTable[3];
        cells[30].ids[4] = field_rightEdgeTable[4];
        cells[30].flags[4] = field_rightEdgeTable[5];
        // This cell fills slots 0 to 7, so every Particles array must hold at least eight entries
        // or this method throws ArrayIndexOutOfBoundsException.
        cells[31] = new Particles();
        cells[31].xs[0] = field_downShortTable[0];
        cells[31].ys[0] = field_downShortTable[1];
        cells[31].dxs[0] = field_downShortTable[2];
        cells[31].dys[0] = field_downShortTable[3];
        cells[31].ids[0] = field_downShortTable[4];
        cells[31].flags[0] = field_downShortTable[5];
        cells[31].xs[1] = field_leftUpTable[0];
        cells[31].ys[1] = field_leftUpTable[1];
        cells[31].dxs[1] = field_leftUpTable[2];
        cells[31].dys[1] = field_leftUpTable[3];
        cells[31].ids[1] = field_leftUpTable[4];
        cells[31].flags[1] = field_leftUpTable[5];
        cells[31].xs[2] = field_bottomShortTable[0];
        cells[31].ys[2] = field_bottomShortTable[1];
        cells[31].dxs[2] = field_bottomShortTable[2];
        cells[31].dys[2] = field_bottomShortTable[3];
        cells[31].ids[2] = field_bottomShortTable[4];
        cells[31].flags[2] = field_bottomShortTable[5];
        cells[31].xs[3] = field_rightUpTable[0];
        cells[31].ys[3] = field_rightUpTable[1];
        cells[31].dxs[3] = field_rightUpTable[2];
        cells[31].dys[3] = field_rightUpTable[3];
        cells[31].ids[3] = field_rightUpTable[4];
        cells[31].flags[3] = field_rightUpTable[5];
        cells[31].xs[4] = field_upEdgeTable[0];
        cells[31].ys[4] = field_upEdgeTable[1];
        cells[31].dxs[4] = field_upEdgeTable[2];
        cells[31].dys[4] = field_upEdgeTable[3];
        cells[31].ids[4] = field_upEdgeTable[4];
        cells[31].flags[4] = field_upEdgeTable[5];
        cells[31].xs[5] = field_rightEdgeTable[0];
        cells[31].ys[5] = field_rightEdgeTable[1];
        cells[31].dxs[5] = field_rightEdgeTable[2];
        cells[31].dys[5] = field_rightEdgeTable[3];
        cells[31].ids[5] = field_rightEdgeTable[4];
        cells[31].flags[5] = field_rightEdgeTable[5];
        cells[31].xs[6] = field_leftShortTable[0];
        cells[31].ys[6] = field_leftShortTable[1];
        cells[31].dxs[6] = field_leftShortTable[2];
        cells[31].dys[6] = field_leftShortTable[3];
        cells[31].ids[6] = field_leftShortTable[4];
        cells[31].flags[6] = field_leftShortTable[5];
        cells[31].xs[7] = field_upShortTable[0];
        cells[31].ys[7] = field_upShortTable[1];
        cells[31].dxs[7] = field_upShortTable[2];
        cells[31].dys[7] = field_upShortTable[3];
        cells[31].ids[7] = field_upShortTable[4];
        cells[31].flags[7] = field_upShortTable[5];
        cells[32] = new Particles();
        cells[32].xs[0] = field_cornerTable[0];
        cells[32].ys[0] = field_cornerTable[1];
        cells[32].dxs[0] = field_cornerTable[2];
        cells[32].dys[0] = field_cornerTable[3];
        cells[32].ids[0] = field_cornerTable[4];
        cells[32].flags[0] = field_cornerTable[5];
        cells[32].xs[1] = field_leftTable[0];
        cells[32].ys[1] = field_leftTable[1];
        cells[32].dxs[1] = field_leftTable[2];
        cells[32].dys[1] = field_leftTable[3];
        cells[32].ids[1] = field_leftTable[4];
        cells[32].flags[1] = field_leftTable[5];
        cells[32].xs[2] = field_bottomTable[0];
        cells[32].ys[2] = field_bottomTable[1];
        cells[32].dxs[2] = field_bottomTable[2];
        cells[32].dys[2] = field_bottomTable[3];
        cells[32].ids[2] = field_bottomTable[4];
        cells[32].flags[2] = field_bottomTable[5];
        cells[32].xs[3] = field_rightTable[0];
        cells[32].ys[3] = field_rightTable[1];
        cells[32].dxs[3] = field_rightTable[2];
        cells[32].dys[3] = field_rightTable[3];
        cells[32].ids[3] = field_rightTable[4];
        cells[32].flags[3] = field_rightTable[5];
        // From here on each index ends up pointing at the same object as an earlier index, not at
        // a copy, so changing cells[33] also changes cells[9], and the same goes for every pair
        // below. The object created on each preceding line is replaced at once.
        cells[33] = new Particles();
        cells[33] = cells[9];
        cells[34] = new Particles();
        cells[34] = cells[10];
        cells[35] = new Particles();
        cells[35] = cells[11];
        cells[36] = new Particles();
        cells[36] = cells[12];
        cells[37] = new Particles();
        cells[37] = cells[4];
        cells[38] = new Particles();
        cells[38] = cells[5];
        cells[39] = new Particles();
        cells[39] = cells[6];
        cells[40] = new Particles();
        cells[40] = cells[7];
        cells[41] = new Particles();
        cells[41] = cells[17];
        cells[42] = new Particles();
        cells[42] = cells[18];
        cells[43] = new Particles();
        cells[43] = cells[19];
        cells[44] = new Particles();
        cells[44] = cells[20];
        // Indices 45 to 48 point at the same four objects as 37 to 40.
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
