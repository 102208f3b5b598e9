/*
 * Runs a MIDP ball-and-pipe puzzle game on a full-screen canvas, with gameState choosing between
 * intro, title splash, menus, pause and play. The run loop handles pause requests, calls update
 * and repaints roughly every 60 ms. Key callbacks set action bits in keysHeld and keysPressed,
 * which each update reads through isKeyHeld and consumeKey. In play the player moves a 16-px
 * cursor and places and tunes pipes, then launches the ball: updatePlaying lets each pipe act on
 * it, moves it, and handleBallCollisions bounces it off level edges, wall tiles and pipes until it
 * reaches the portal. startLevel and loadLevel swap in each level's maps and spawn data, while
 * loadSettings and saveSettings keep sound, vibration and the unlocked level count in a record
 * store.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;

/**
 * Static fields such as gameState, frameCounter and the key masks are shared across instances, and
 * each constructor call overwrites midlet.
 */
public final class BallGame extends GameView implements Runnable {
    public static Main midlet;
    /**
     * Count of playable levels, starting at 1. Level select treats indexes below it as open, and
     * startLevel raises it and saves it when a level is cleared.
     */
    public static int levelsUnlocked = 1;
    /**
     * Pipe limit for the current level, set by loadLevel from the level data. handleInput places
     * no pipe once pipesUsed reaches it.
     */
    private static int maxPipes;
    /**
     * Per-level gravity in the same units as the ball's fixed speed. handleBallCollisions uses it
     * in the bounce threshold and as the speed lost on each floor bounce.
     */
    public static int gravity;
    public static boolean soundOn = true;
    /**
     * -1 means no song to replay on resuming from pause.
     */
    public static byte loopingSong = -1;
    public static boolean vibrateOn = true;
    /**
     * Set from outside the loop. run hands it to pauseGame at the start of the next frame, and
     * pauseGame clears it.
     */
    public static boolean pauseRequested;
    /**
     * While true, run skips update and repaint but keeps its timing loop, so keys pressed
     * meanwhile stay pending in keysPressed.
     */
    public static boolean frozen = false;
    /**
     * Top-left of the LayerManager view window in level pixels. scrollView moves it toward its
     * target and reapplies it.
     */
    private int viewX = 0;
    private int viewY = 0;
    private byte lastDirection = -1;
    /**
     * Cleared by stopRunning, after which run leaves its loop and shuts the app down.
     */
    private boolean running = true;
    public LayerManager layers;
    public GameAssets assets;
    private TiledLayer backgroundMap;
    private TiledLayer wallMap;
    public Sprite cursor;
    private PhysicsSprite ball;
    public Sprite portal;
    public Image ballImage;
    public Vector pipes = new Vector();
    /**
     * True while the ball is in flight, toggled by bit 64 in handleInput. While false, the player
     * edits pipes.
     */
    public boolean ballLaunched;
    /**
     * True while a pipe is selected for rotation and power changes. Cursor moves are ignored while
     * it is set.
     */
    public boolean pipeHeld;
    public boolean levelComplete;
    /**
     * Set with levelComplete on the first portal hit. updatePlaying clears it after starting the
     * clear tune, so the tune starts once.
     */
    public boolean goalReached;
    public boolean gameWon;
    /**
     * Set when bit 64 is pressed after the final level is won. updatePlaying then goes to the main
     * menu, since the ball is not launched at that point.
     */
    public boolean returnToMenu;
    private Pipe selectedPipe;
    /**
     * Spawn data is copied from the level by loadLevel and reapplied to the ball by every
     * startLevel call.
     */
    private int spawnX;
    private int spawnY;
    private int ballSpeed;
    private int directionX;
    private int directionY;
    /**
     * Zero-based index into wallMaps. The level data itself is loaded with levelIndex + 1.
     */
    private int levelIndex = 0;
    /**
     * Pipes placed in this level. It rises after each placePipe call in handleInput, falls in
     * removePipeAtCursor, and is reset by loadLevel.
     */
    private int pipesUsed = 0;
    /**
     * Holds the last image rendered by drawText or drawWrappedText; each call replaces it.
     */
    private Image textImage;
    private Image normalButtonImage;
    private Image selectedButtonImage;
    private Image levelClearButtonImage;
    private Image pipeTileImage;
    private LevelData levelState;
    /**
     * One wall map per level, ten in all, built once in loadAssets and indexed by levelIndex.
     * backgrounds is indexed by the level's type, 0 to 2.
     */
    private TiledLayer[] wallMaps = new TiledLayer[10];
    private TiledLayer[] backgrounds = new TiledLayer[3];
    /**
     * Screen state read by update and paint: 2 title splash, 4 paused, 5 intro, 10 menu, 20
     * playing. It starts at -1, which neither switch handles, until startIntro sets 5.
     */
    public static byte gameState = -1;
    /**
     * State restored when leaving the pause screen.
     */
    public static byte savedState = 0;
    /**
     * Menu that updateMenu and paintMenu act on. It is set only through showMenu.
     */
    public MenuItem currentMenu;
    public MenuItem mainMenu;
    private MenuItem optionsMenu;
    private MenuItem exitMenu;
    private MenuItem pauseMenu;
    private MenuItem levelSelectMenu;
    /**
     * Counts update calls. The last...Frame stamps below are compared against it, so animations
     * are paced in frames rather than milliseconds.
     */
    private static int frameCounter;
    private static int lastSplashFrame = -1;
    private static int lastCursorFrame = -1;
    private static int lastPortalFrame = -1;
    private static int lastBallFrame = -1;
    /**
     * Millisecond time cut to int. Differences stay correct across the int wrap for spans under
     * about 24 days, far beyond the 2000 ms waits here.
     */
    private int stateStartTime;
    private Image splashImage;
    private Image brandImage;
    private Image upArrowImage;
    private Image downArrowImage;
    /**
     * Lines shown by the Credits page, one per row. Single-space entries make blank rows.
     */
    private static final String[] creditLines = {
        "Game Design", "Tomas Verde", " ", "Programming", "Tomas Verde",
        "Peter Lind", " ", "Graphics", "Marco Fiore"
    };
    /**
     * Filled by initMenus, which wraps the instruction text once.
     */
    private static String[] helpText = null;
    /**
     * Current y of the rising title image. It starts at mid screen and is moved only by
     * updateSplashTimer.
     */
    private int splashY = GameView.screenHeight >> 1;
    /**
     * Set once the title has been idle for 2000 ms, which starts the splash rising.
     */
    public boolean idleTimedOut = false;
    /**
     * Index of the first item paintMenu shows. showMenu resets it.
     */
    public int menuScroll = 0;
    /**
     * Bit masks of actions from keyToAction. keysHeld tracks keys still down; keysPressed collects
     * presses until a consumeKey hit clears it.
     */
    private static int keysHeld;
    public static int keysPressed;

    /**
     * Asset loading also sets the first state through startIntro. An IOException is only printed,
     * which leaves the fields after the failing load unset.
     */
    public BallGame(Main midlet) {
        super();
        BallGame.midlet = midlet;
        setFullScreenMode(true);
        try {
            this.loadAssets();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads images and fonts, builds the sprites and all level maps, then reads saved settings
     * before initMenus so level select and the options labels reflect them. BitmapFont.load
     * followed by getInstance yields each font in turn, so each instance is taken before the next
     * load.
     */
    private void loadAssets() throws IOException {
        this.splashImage = Image.createImage("/splash.png");
        this.brandImage = Image.createImage("/brand.png");
        this.upArrowImage = Image.createImage("/small_up_arrow.png");
        this.downArrowImage = Image.createImage("/small_down_arrow.png");
        BitmapFont.load("/font1.bin");
        this.menuFont = BitmapFont.getInstance();
        BitmapFont.load("/font2.bin");
        this.highlightFont = BitmapFont.getInstance();
        BitmapFont.load("/font1_small.bin");
        this.smallFont = BitmapFont.getInstance();
        this.assets = new GameAssets();

        this.cursor = this.assets.createCursor();
        this.portal = this.assets.createPortal();
        // The reference points are at the sprite's width and height, its bottom-right corner.
        this.cursor.defineReferencePixel(this.cursor.getWidth(), this.cursor.getHeight());
        this.portal.defineReferencePixel(this.portal.getWidth(), this.portal.getHeight());
        this.ballImage = this.assets.getBallImage();
        // The ball uses 8x8 frames, and the tile scan in handleBallCollisions relies on that size.
        this.ball = new PhysicsSprite(this.ballImage, 8, 8);
        this.ball.setFrameSequence(this.assets.ballFrames);
        this.normalButtonImage = Image.createImage("/button1.png");
        this.selectedButtonImage = Image.createImage("/button2.png");
        this.levelClearButtonImage = Image.createImage("/button3.png");
        this.pipeTileImage = Image.createImage("/sab2.png");
        this.layers = new LayerManager();

        this.backgrounds[0] = this.assets.createBackground0();
        this.backgrounds[1] = this.assets.createBackground1();
        this.backgrounds[2] = this.assets.createBackground2();
        this.wallMaps[0] = this.assets.createLevel1Map();
        this.wallMaps[1] = this.assets.createLevel2Map();
        this.wallMaps[2] = this.assets.createLevel3Map();
        this.wallMaps[3] = this.assets.createLevel4Map();
        this.wallMaps[4] = this.assets.createLevel5Map();
        this.wallMaps[5] = this.assets.createLevel6Map();
        this.wallMaps[6] = this.assets.createLevel7Map();
        this.wallMaps[7] = this.assets.createLevel8Map();
        this.wallMaps[8] = this.assets.createLevel9Map();
        this.wallMaps[9] = this.assets.createLevel10Map();

        // handleBallCollisions later reads GameView.cells for tile edges, so this runs before any
        // level is played.
        GameView.initCells();
        loadSettings(0);
        this.initMenus();
        // Sound command 0 is sent once at startup, before the intro.
        GameView.soundCommand(0);
        this.startIntro();
    }

    /**
     * Loads level levelIndex + 1 and rebuilds the layer stack in a fixed order, because
     * LayerManager paints index 0 on top: cursor, ball, portal, walls, then the background at the
     * bottom. Removing a layer the manager does not hold does nothing, so the first load needs no
     * special case beyond the null checks on the maps.
     */
    private void loadLevel() {
        this.levelState = new LevelData();
        this.levelState.load(this.levelIndex + 1);

        if (this.backgroundMap != null) {
            this.layers.remove(this.backgroundMap);
        }
        if (this.wallMap != null) {
            this.layers.remove(this.wallMap);
        }
        this.layers.remove(this.ball);
        this.layers.remove(this.portal);
        this.layers.remove(this.cursor);

        // The level's type picks one of the three backgrounds. paintGame also draws a gradient
        // behind type 1.
        this.backgroundMap = this.backgrounds[this.levelState.type];
        this.wallMap = this.wallMaps[this.levelIndex];

        this.layers.append(this.cursor);
        this.layers.append(this.ball);
        this.layers.append(this.portal);
        this.layers.append(this.wallMap);
        this.layers.append(this.backgroundMap);

        this.portal.setPosition(this.levelState.goalX, this.levelState.goalY);
        this.spawnX = this.levelState.startX;
        this.spawnY = this.levelState.startY;
        this.directionX = this.levelState.directionX;
        this.directionY = this.levelState.directionY;
        this.ballSpeed = this.levelState.speed;
        // The used-pipe count restarts with each level load. removeAllPipes in startLevel has
        // already removed the pipes themselves.
        maxPipes = this.levelState.maxSab;
        this.pipesUsed = 0;
        gravity = this.levelState.gravity;
    }

    /**
     * Runs as the Runnable's body. Each pass handles a pause request, updates and paints
     * synchronously through serviceRepaints, then sleeps the rest of a 60 ms frame. A frame that
     * took 60 ms or more runs the next one at once. Exceptions from a frame are swallowed so the
     * loop keeps going. After stopRunning, it sends sound command 1, drops the pipes and destroys
     * the MIDlet.
     */
    public final void run() {
        while (this.running) {
            long startTime = System.currentTimeMillis();
            try {
                if (pauseRequested) {
                    pauseGame();
                }
                if (!frozen) {
                    this.update();
                    this.repaint();
                    this.serviceRepaints();
                }
            } catch (Exception ex) {
            }

            try {
                // Example: a frame that took 25 ms sleeps for 35 ms.
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed < 60L) {
                    Thread.sleep(60L - elapsed);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        GameView.soundCommand(1);
        disposePipes();
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    public final void stopRunning() {
        this.running = false;
    }

    /**
     * Moves to the pause screen (4) and remembers the state to resume. State 11 ignores the
     * request, and a repeat request while already paused does not overwrite savedState with 4.
     * Keys are cleared so that a press made before pausing does not act on the pause screen.
     */
    private static void pauseGame() {
        pauseRequested = false;
        if (gameState == 11) {
            return;
        }
        clearKeys();
        if (gameState != 4) {
            GameView.soundCommand(1);
            savedState = gameState;
            gameState = 4;
        }
    }

    /**
     * Dispatches one frame by gameState, then advances frameCounter, which also counts frames in
     * states that do nothing.
     */
    private void update() {
        switch (gameState) {
            case 2:
                this.updateSplashTimer();
                break;
            case 4:
                // Bits 32768 and 16 both resume. The second consumeKey runs only if the first
                // missed, since any hit clears every pending press.
                if (consumeKey(32768) || consumeKey(16)) {
                    gameState = savedState;
                    clearKeys();
                    if (loopingSong != -1) {
                        GameView.soundCommand(4, loopingSong);
                    }
                }
                break;
            case 5:
                this.updateIntro();
                break;
            case 10:
                this.updateMenu();
                break;
            case 20:
                this.updatePlaying();
            default:
        }
        ++frameCounter;
    }

    /**
     * Moves the selection or changes menus on one consumed key. consumeKey clears all pending
     * presses on a hit, so at most one branch acts per frame; presses that match no branch stay
     * pending.
     */
    private void updateMenu() {
        if (this.currentMenu == null) {
            return;
        }
        if (consumeKey(1)) {
            // Up steps back. List menus wrap from 0 to the last item, so index 0 of six items goes
            // to 5, while text pages stop at 0.
            --this.currentMenu.selectedIndex;
            if (this.currentMenu.selectedIndex < 0) {
                if (this.currentMenu.kind == 2) {
                    this.currentMenu.selectedIndex = 0;
                } else {
                    this.currentMenu.selectedIndex = this.currentMenu.size() - 1;
                }
            }
        } else if (consumeKey(2)) {
            int size = this.currentMenu.size();
            if (this.currentMenu.kind == 2) {
                // On a text page, the first down press jumps straight to textRows + 1, so
                // paintMenu scrolls by one line at once. The index is clamped at the last line
                // rather than wrapping.
                if (this.currentMenu.selectedIndex <= GameView.textRows) {
                    this.currentMenu.selectedIndex = GameView.textRows;
                }
                ++this.currentMenu.selectedIndex;
                if (this.currentMenu.selectedIndex >= size) {
                    this.currentMenu.selectedIndex = size - 1;
                }
            } else {
                // Down on a list wraps from the last item back to 0.
                ++this.currentMenu.selectedIndex;
                if (this.currentMenu.selectedIndex >= size) {
                    this.currentMenu.selectedIndex = 0;
                }
            }
        } else if (consumeKey(4)) {
            // Left and right only act on kind 3 menus and cycle through indexes 0 to 2.
            if (this.currentMenu.kind == 3) {
                --this.currentMenu.selectedIndex;
                if (this.currentMenu.selectedIndex < 0) {
                    this.currentMenu.selectedIndex = 2;
                }
            }
        } else if (consumeKey(8)) {
            if (this.currentMenu.kind == 3) {
                ++this.currentMenu.selectedIndex;
                this.currentMenu.selectedIndex %= 3;
            }
        } else if (consumeKey(16) || consumeKey(64)) {
            // A menu with a child goes there instead of running a selection. Text pages have no
            // child and fall through to selectMenuItem, which ignores them.
            if (this.currentMenu.child != null) {
                this.currentMenu.child.selectedIndex = 0;
                showMenu(this.currentMenu.child);
                return;
            }
            this.selectMenuItem(this.currentMenu, this.currentMenu.selectedIndex);
        } else if (consumeKey(128)) {
            // Back follows parent, the menu this one was opened from. The pause menu has no
            // parent, so Back resumes play; the main menu has none either, so Back does nothing
            // there.
            if (this.currentMenu.parent != null) {
                this.currentMenu.selectedIndex = 0;
                showMenu(this.currentMenu.parent);
                return;
            }
            if (this.currentMenu == this.pauseMenu) {
                gameState = 20;
            }
        }
    }

    /**
     * Acts on the chosen entry, matching first by menu identity and then by entry text. When the
     * menu's enabled flag is set, entry 0 is read whatever the index. Each path that starts a
     * level resets loopingSong to -1, so the pause screen replays nothing until it is set again.
     */
    private void selectMenuItem(MenuItem menu, int index) {
        String selected = menu.values[menu.enabled ? 0 : index];
        if (menu == this.mainMenu) {
            if (selected.equals("New Game")) {
                this.levelIndex = 0;
                this.startLevel(true);
                gameState = 20;
                loopingSong = -1;
                return;
            }
            if (selected.equals("Load Level")) {
                // Level select is rebuilt on each visit so levels unlocked since initMenus appear.
                // Only the first levelsUnlocked entries carry a level name.
                String[] levelNames = new String[10];
                for (int i = 0; i < 10; ++i) {
                    if (i < levelsUnlocked) {
                        levelNames[i] = "Level " + (i + 1);
                    } else {
                        levelNames[i] = "Locked";
                    }
                }
                this.levelSelectMenu = new MenuItem("Level Select", levelNames, 1);
                this.showMenu(this.levelSelectMenu);
                this.levelSelectMenu.selectedIndex = 0;
                return;
            }
            if (selected.equals("Options")) {
                this.showMenu(this.optionsMenu);
                this.optionsMenu.selectedIndex = 0;
                return;
            }
            if (selected.equals("Instructions")) {
                this.showMenu(createMenu("Instructions", helpText, this.mainMenu, null));
                return;
            }
            if (selected.equals("Credits")) {
                this.showMenu(createMenu("Credits", creditLines, this.mainMenu, null));
                return;
            }
            if (selected.equals("Quit")) {
                this.showMenu(this.exitMenu);
                this.exitMenu.selectedIndex = 0;
            }
        } else if (menu == this.pauseMenu) {
            if (selected.equals("Resume")) {
                gameState = 20;
                return;
            }
            if (selected.equals("Options")) {
                this.showMenu(this.optionsMenu);
                this.optionsMenu.selectedIndex = 0;
                return;
            }
            if (selected.equals("Instructions")) {
                this.showMenu(createMenu("Instructions", helpText, this.mainMenu, null));
                return;
            }
            if (selected.equals("Quit")) {
                this.showMenu(this.exitMenu);
                this.exitMenu.selectedIndex = 0;
            }
        } else if (menu == this.levelSelectMenu) {
            // Entries at or past levelsUnlocked read Locked and are ignored, which leaves the menu
            // open.
            if (this.levelSelectMenu.selectedIndex < levelsUnlocked) {
                this.levelIndex = this.levelSelectMenu.selectedIndex;
                this.startLevel(true);
                gameState = 20;
                loopingSong = -1;
                return;
            }
        } else if (menu == this.optionsMenu) {
            // Options entries are matched by prefix because their text carries the current on or
            // off value, which setSelectedValue rewrites.
            if (selected.startsWith("Vibrate")) {
                vibrateOn = !vibrateOn;
                String value = vibrateOn ? "Vibrate on" : "Vibrate off";
                this.optionsMenu.setSelectedValue(value);
            } else if (selected.startsWith("Sound")) {
                soundOn = !soundOn;
                String value = soundOn ? "Sound on" : "Sound off";
                this.optionsMenu.setSelectedValue(value);
                // Turning sound on sends command 3. Turning it off sends command 1, the same
                // command sent on pause.
                if (soundOn) {
                    GameView.soundCommand(3);
                } else {
                    GameView.soundCommand(1);
                }
            }
            // Settings are saved after every options selection, whether or not a value changed.
            saveSettings(0);
        } else {
            if (menu != this.exitMenu) {
                return;
            }
            if (selected.equals("Yes")) {
                // exitMenu.parent is the menu that opened it. From the main menu, Yes quits the
                // app; from the pause menu, it returns to the main menu.
                if (this.currentMenu.parent == this.mainMenu) {
                    this.stopRunning();
                } else {
                    // Forgets a clear and a win, so New Game and Load Level start the level they pick.
                    this.levelComplete = false;
                    this.gameWon = false;
                    this.showMenu(this.mainMenu);
                    this.mainMenu.selectedIndex = 0;
                    GameView.soundCommand(4, 0);
                }
            } else {
                // No returns to whichever menu opened the exit prompt.
                this.showMenu(this.currentMenu.parent);
            }
        }
    }

    /**
     * Runs one play frame. While the ball is in flight, pipes animate and act on it, the ball
     * moves and collides, and the view follows it. Otherwise the cursor blinks and the view
     * follows the cursor, unless returnToMenu asks to leave for the main menu.
     */
    private void updatePlaying() {
        this.handleInput();
        if (this.ballLaunched) {
            for (int i = 0; i < this.pipes.size(); ++i) {
                int updateInterval;
                Pipe pipe = (Pipe) this.pipes.elementAt(i);
                if (pipe.linkedPipe != null) {
                    // Linked pipes animate at the pace of the stronger of the pair. The interval
                    // is 5 / power frames with integer division: power 1 gives 5, 2 gives 2, 3
                    // gives 1, and 6 or more gives 0, so those advance every frame. handleInput
                    // never lowers power below 1.
                    int strongerPower = pipe.power >= pipe.linkedPipe.power ? pipe.power : pipe.linkedPipe.power;
                    updateInterval = 5 / strongerPower;
                    if (frameCounter - pipe.lastAnimFrame >= updateInterval) {
                        pipe.nextFrame();
                        pipe.lastAnimFrame = frameCounter;
                    }
                } else {
                    updateInterval = 5 / pipe.power;
                    if (frameCounter - pipe.lastAnimFrame >= updateInterval) {
                        pipe.nextFrame();
                        pipe.lastAnimFrame = frameCounter;
                    }
                }
                // Every pipe applies its force once per frame, in list order, before the ball
                // moves.
                pipe.applyForce(this.ball);
            }

            this.cursor.setVisible(false);
            this.ball.update();

            // Even level indexes play song 1 and odd ones song 2.
            if (this.goalReached) {
                this.goalReached = false;
                int song = 1;
                if (this.levelIndex % 2 > 0) song = 2;
                GameView.soundCommand(4, song);
            }

            this.handleBallCollisions();

            if (frameCounter - lastPortalFrame >= 3) {
                this.portal.nextFrame();
                lastPortalFrame = frameCounter;
            }
            // After a clear, the ball steps through its frames every 10 frames and stops on the
            // last one.
            if (this.levelComplete && frameCounter - lastBallFrame >= 10 &&
                    this.ball.getFrame() + 1 < this.ball.getFrameSequenceLength()) {
                this.ball.nextFrame();
                lastBallFrame = frameCounter;
            }

            // The view trails the ball by the ball's whole-pixel speed per frame, with a minimum
            // of 1 so it never stalls.
            int scrollSpeed = this.ball.getSpeedInt() > 0 ? this.ball.getSpeedInt() : 1;
            this.scrollView(this.ball, scrollSpeed);
        } else if (this.returnToMenu) {
            // Reached only while the ball is not launched. handleInput sets returnToMenu after the
            // final win, and this clears the play flags before going to the main menu.
            this.levelComplete = false;
            this.returnToMenu = false;
            this.gameWon = false;
            this.showMenu(this.mainMenu);
            this.mainMenu.selectedIndex = 0;
            GameView.soundCommand(4, 0);
        } else {
            this.animateCursor();
        }
    }

    /**
     * Draws the screen for gameState. Errors while drawing are swallowed, so super.paint still
     * runs afterwards.
     */
    public final void paint(Graphics g) {
        try {
            switch (gameState) {
                case 2:
                    this.paintSplash(g);
                    break;
                case 4:
                    g.setColor(0);
                    g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                    // Shift binds looser than minus, so y is (screenHeight - charHeight) / 2. For
                    // example, (160 - 10) / 2 = 75, which centers a top-anchored line.
                    this.drawText(g, "Press fire to continue",
                            GameView.screenWidth >> 1,
                            GameView.screenHeight - this.smallFont.charHeight >> 1,
                            this.smallFont, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 5:
                    this.paintIntro(g);
                    break;
                case 10:
                    this.paintMenu(g);
                    break;
                case 20:
                    this.paintGame(g);
            }
        } catch (Exception ex) {
        }
        super.paint(g);
    }

    /**
     * Paints a level: background fill or gradient, every layer through the LayerManager, any clear
     * or win text, then a 20-px status bar with the phase button, the remaining pipe count and the
     * Menu label.
     */
    private void paintGame(Graphics g) {
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        if (this.levelState.type == 1) {
            // The gradient is drawn at minus the view offset and over the whole background size,
            // so it scrolls with the level.
            DrawUtil.drawGradient(g, 24223, 2639, -this.viewX, -this.viewY,
                    this.backgroundMap.getWidth(), this.backgroundMap.getHeight(), 0);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        }

        this.layers.paint(g, 0, 0);

        if (this.levelComplete) {
            if (this.gameWon) {
                this.drawWrappedText(g,
                        "Congratulations you have helped the ball escape all the levels.\nThanks for playing this demo. Look out for the full version coming soon!",
                        GameView.screenWidth >> 1,
                        this.highlightFont, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                this.drawText(g, "Level Clear",
                        GameView.screenWidth >> 1,
                        GameView.screenHeight >> 1,
                        this.highlightFont, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        g.setColor(0);
        // The bar covers the bottom 20 px. These are the same 20 px that scrollView lets the view
        // run past the map's bottom edge, so the map's lowest row can scroll above the bar.
        g.fillRect(0, GameView.screenHeight - 20,
                GameView.screenWidth, GameView.screenHeight);
        g.setColor(0xFFFFFF);
        g.drawLine(0, GameView.screenHeight - 20,
                GameView.screenWidth, GameView.screenHeight - 20);

        // The button image shows the phase: level cleared, ball running, or editing. Each is
        // centered at half its own width, so it sits flush against the left edge.
        if (this.levelComplete) {
            g.drawImage(this.levelClearButtonImage,
                    this.levelClearButtonImage.getWidth() >> 1,
                    GameView.screenHeight - 10, Graphics.HCENTER | Graphics.VCENTER);
        } else if (this.ballLaunched) {
            g.drawImage(this.selectedButtonImage,
                    this.selectedButtonImage.getWidth() >> 1,
                    GameView.screenHeight - 10, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.drawImage(this.normalButtonImage,
                    this.normalButtonImage.getWidth() >> 1,
                    GameView.screenHeight - 10, Graphics.HCENTER | Graphics.VCENTER);
        }

        // The first 16x16 frame of the pipe image serves as the icon left of the count.
        g.drawRegion(this.pipeTileImage, 0, 0, 16, 16, Sprite.TRANS_NONE,
                (GameView.screenWidth >> 1) - 16,
                GameView.screenHeight - 10, Graphics.HCENTER | Graphics.VCENTER);
        // The count shows pipes left to place: maxPipes - pipesUsed.
        this.drawText(g, "x" + (maxPipes - this.pipesUsed),
                (GameView.screenWidth >> 1) + 16,
                GameView.screenHeight, this.menuFont, Graphics.BOTTOM | Graphics.HCENTER);
        this.drawText(g, "Menu",
                GameView.screenWidth,
                GameView.screenHeight, this.smallFont, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Starts the intro state and its timer, then runs one intro update at once.
     */
    private void startIntro() {
        clearKeys();
        gameState = 5;
        this.stateStartTime = (int) System.currentTimeMillis();
        this.updateIntro();
    }

    private void clearBrand() {
        this.brandImage = null;
    }

    /**
     * Leaves the intro on key 64 or after 2000 ms. The timed path restarts stateStartTime so the
     * title's idle wait counts from here. The key path does not restart it, so that wait also
     * includes time spent on the intro.
     */
    private void updateIntro() {
        boolean advance = false;
        if (consumeKey(64)) {
            advance = true;
        } else if ((int) System.currentTimeMillis() - this.stateStartTime > 2000) {
            advance = true;
            this.stateStartTime = (int) System.currentTimeMillis();
        }
        if (advance) {
            // The brand image is dropped here; paintIntro is not reached again once the state
            // leaves 5.
            this.clearBrand();
            this.startTitle();
        }
    }

    private void paintIntro(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        g.drawImage(this.brandImage,
                GameView.screenWidth >> 1,
                GameView.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Switches to the title splash and runs its first update at once.
     */
    private void startTitle() {
        clearKeys();
        gameState = 2;
        this.updateSplashTimer();
    }

    /**
     * Key 64 skips to the main menu at any time. Either way, showMenu runs while gameState is
     * still 2, so it resets the main menu's selection to 0 and enters state 10 before the line
     * below repeats that.
     */
    private void updateSplashTimer() {
        boolean advance = false;
        if (consumeKey(64)) {
            advance = true;
        } else if ((int) System.currentTimeMillis() - this.stateStartTime > 2000
                && !this.idleTimedOut) {
            this.idleTimedOut = true;
            this.stateStartTime = (int) System.currentTimeMillis();
        }
        // After the idle wait, the splash rises 2 px per frame until it reaches splashTop, the
        // spot where paintMenu draws it. From 160 to a margin of 10 that takes 75 frames.
        if (this.idleTimedOut && frameCounter - lastSplashFrame >= 1) {
            lastSplashFrame = frameCounter;
            this.splashY -= 2;
            if (this.splashY < GameView.splashTop) {
                this.splashY = GameView.splashTop;
                advance = true;
            }
        }
        if (advance) {
            this.showMenu(this.mainMenu);
            GameView.soundCommand(4, 0);
            gameState = 10;
        }
    }

    private void paintSplash(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        g.drawImage(this.splashImage, GameView.splashLeft, this.splashY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Builds the fixed menus. Main and pause are kind 0; level select, options and exit are kind
     * 1; createMenu makes kind 2 text pages. Kind decides wrapping, left and right handling, and
     * whether showMenu records a parent.
     */
    private void initMenus() {
        String[] mainItems = {"New Game", "Load Level", "Options",
                "Instructions", "Credits", "Quit"};
        this.mainMenu = new MenuItem("", mainItems, 0);
        String[] pauseItems = {"Resume", "Options", "Instructions", "Quit"};
        this.pauseMenu = new MenuItem("", pauseItems, 0);
        String[] levelItems = new String[10];
        for (int i = 0; i < 10; ++i) {
            if (i < levelsUnlocked) {
                levelItems[i] = "Level " + (i + 1);
            } else {
                levelItems[i] = "Locked";
            }
        }
        this.levelSelectMenu = new MenuItem("Level Select", levelItems, 1);
        // Labels come from the settings loadSettings has just read.
        String vibrateLabel = vibrateOn ? "on" : "off";
        String soundLabel = soundOn ? "on" : "off";
        String[] optionItems = {"Sound " + soundLabel,
                "Vibrate " + vibrateLabel};
        this.optionsMenu = new MenuItem("", optionItems, 1);
        String[] exitItems = {"Yes", "No"};
        this.exitMenu = new MenuItem("Exit?", exitItems, 1);
        // Wrapped once to the screen width minus textMargin on both sides. The canvas's own width,
        // since paint has not yet set screenWidth.
        helpText = DrawUtil.wrapText("The object of the game is to help the ball escape each level through the portal. To do this you need to place pipes which can suck the ball on one end and blow the ball on the other. Use the direction keys to move the cursor, place a pipe by pushing the fire button. Once placed use the left and right key to rotate the pipe. The up key will increase the pipes power. The down key will decrease the power or remove the pipe. Once you're placed the pipes use the left menu key to start the game. To stop or try again hit the left menu key. Good luck!", this.smallFont, this.getWidth() - (GameView.textMargin << 1));
    }

    /**
     * Makes menuItem current. From another state it also resets the selection and enters the menu
     * state (10). Within the menu state the selection is kept, so callers that want the top item
     * set selectedIndex afterwards.
     */
    private void showMenu(MenuItem menuItem) {
        if (menuItem == null) {
            return;
        }
        // Kinds 1 and 2 remember the current menu as their Back target; 0 and 3 do not.
        if (menuItem.kind != 0 && menuItem.kind != 3) {
            menuItem.parent = this.currentMenu;
        }
        this.currentMenu = menuItem;
        if (gameState != 10) {
            this.currentMenu.selectedIndex = 0;
            gameState = 10;
        }
        // Scrolling restarts at the top each time, and paintMenu moves it back to the selection on
        // the next paint.
        this.menuScroll = 0;
    }

    /**
     * Text pages are kind 2. showMenu then overwrites parent with the menu that was current, so
     * Back returns to the menu that opened the page, not to the parent given here.
     */
    private static MenuItem createMenu(String label, String[] items, MenuItem parent, MenuItem child) {
        MenuItem menu = new MenuItem(label, items, 2);
        menu.parent = parent;
        menu.child = child;
        return menu;
    }

    /**
     * Draws the title image, the current menu's label and its visible items. Text pages (kind 2)
     * use the small font and scroll arrows. List menus mark the selection with the ball's first
     * frame and draw it in the highlight font.
     */
    private void paintMenu(Graphics g) {
        int startY = GameView.menuTop;
        int visibleItems = this.currentMenu.kind == 2 ? GameView.textRows : GameView.listRows;
        int scrollOffset = 0;
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        g.drawImage(this.splashImage, GameView.splashLeft, GameView.splashTop, Graphics.TOP | Graphics.LEFT);
        // The Demo label is drawn at the title image's bottom-right corner.
        this.drawText(g, "Demo",
                this.splashImage.getWidth() + GameView.splashLeft,
                this.splashImage.getHeight() + GameView.splashTop,
                this.smallFont, Graphics.VCENTER | Graphics.RIGHT);

        if (!this.currentMenu.label.equals("")) {
            this.drawText(g, this.currentMenu.label, this.getWidth() / 2, startY, this.menuFont,
                    Graphics.HCENTER | Graphics.VCENTER);
        }

        if (this.currentMenu.kind == 2) {
            // Keeps the selected line within the window; the index runs ahead of the top line by
            // textRows.
            if (this.currentMenu.selectedIndex >= GameView.textRows) {
                this.menuScroll = this.currentMenu.selectedIndex - GameView.textRows;
            }
            if (this.currentMenu.selectedIndex <= this.menuScroll) {
                this.menuScroll = this.currentMenu.selectedIndex;
            }
            startY += this.menuFont.charHeight >> 1;
        } else {
            // Lists scroll so the selection sits on the last visible row when moving down. With
            // listRows 4, selecting index 5 from scroll 0 gives scroll 1, so items 1 to 5 fill
            // rows 0 to 4. Moving up to an index at or above the top row sets the scroll to that
            // index.
            if (this.currentMenu.selectedIndex >= GameView.listRows &&
                    this.currentMenu.selectedIndex >= this.menuScroll + GameView.listRows) {
                this.menuScroll = this.currentMenu.selectedIndex - GameView.listRows;
            }
            if (this.currentMenu.selectedIndex <= this.menuScroll) {
                this.menuScroll = this.currentMenu.selectedIndex;
            }
        }

        for (int i = 0; i < this.currentMenu.size(); ++i) {
            int row = i - this.menuScroll;
            // Rows 0 through visibleItems are drawn, which is visibleItems + 1 lines. With
            // listRows 4, five items show.
            if (row <= -1 || row > visibleItems) continue;

            if (this.currentMenu.kind == 2) {
                // The down arrow shows while the selection is not on the last line and the page
                // has more than textRows + 1 lines. Both arrows are drawn inside the loop at fixed
                // spots, so repeats draw over one another.
                if (this.currentMenu.selectedIndex < this.currentMenu.size() - 1 &&
                        this.currentMenu.size() - 1 > GameView.textRows) {
                    g.drawImage(this.downArrowImage, GameView.screenWidth >> 1,
                            GameView.screenHeight - this.downArrowImage.getHeight() - GameView.paddingBottom,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                // The up arrow appears once the selection passes textRows, which is when the page
                // has scrolled.
                if (this.currentMenu.selectedIndex > GameView.textRows) {
                    g.drawImage(this.upArrowImage, GameView.screenWidth >> 1,
                            startY + this.upArrowImage.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
                }
                this.drawText(g, this.currentMenu.values[i],
                        this.getWidth() / 2,
                        startY + (row + 1) * this.smallFont.charHeight,
                        this.smallFont, Graphics.HCENTER | Graphics.VCENTER);
            } else if (this.currentMenu.selectedIndex == i) {
                // The marker is the ball image's first 8x8 frame, placed 16 px left of the
                // centered text's left edge. markerOffset adjusts its height.
                g.drawRegion(this.ballImage, 0, 0, 8, 8, Sprite.TRANS_NONE,
                        (this.getWidth() >> 1) - (this.highlightFont.measure(this.currentMenu.values[i]) >> 1) - 16,
                        startY + (row + 1) * this.highlightFont.charHeight - 4 + GameView.markerOffset,
                        Graphics.TOP | Graphics.LEFT);
                this.drawText(g, this.currentMenu.values[i],
                        this.getWidth() / 2,
                        startY + (row + 1) * this.highlightFont.charHeight,
                        this.highlightFont, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                this.drawText(g, this.currentMenu.values[i],
                        this.getWidth() / 2,
                        startY + (row + 1) * this.menuFont.charHeight,
                        this.menuFont, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        // Select is offered only on list menus; Back is offered on every menu except the main one.
        if (this.currentMenu.kind != 2) {
            this.drawText(g, "Select",
                    0, GameView.screenHeight, this.smallFont, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (this.currentMenu != this.mainMenu) {
            this.drawText(g, "Back",
                    GameView.screenWidth, GameView.screenHeight, this.smallFont,
                    Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Renders the text through renderKeyed on every call, even for unchanged text, and draws the
     * result with the given anchor.
     */
    private void drawText(Graphics g, String text, int x, int y, BitmapFont font, int anchor) {
        this.textImage = font.renderKeyed(text, 0);
        g.drawImage(this.textImage, x, y, anchor);
    }

    /**
     * Wraps text to the screen width less textMargin on each side and centers the block
     * vertically. With 4 lines of 12 px on a 160-px screen, startY is 80 - 24 = 56. Each line is
     * drawn with the given anchor, so a VCENTER anchor shifts the whole block up by half a line.
     */
    private void drawWrappedText(Graphics g, String text, int x, BitmapFont font, int anchor) {
        String[] lines = DrawUtil.wrapText(text, font,
                GameView.screenWidth - (GameView.textMargin << 1));
        int startY = (GameView.screenHeight >> 1) - ((lines.length * font.charHeight) >> 1);
        for (int i = 0; i < lines.length; ++i) {
            this.textImage = font.renderKeyed(lines[i], 0);
            g.drawImage(this.textImage, x, startY + i * font.charHeight, anchor);
        }
    }

    /**
     * Shutdown cleanup called from run after the loop. It releases and unlinks every pipe, then
     * drops the ball and cursor references, so any later use of ball or cursor would find null.
     */
    private void disposePipes() {
        for (int i = 0; i < this.pipes.size(); ++i) {
            Pipe pipe = (Pipe) this.pipes.elementAt(i);
            pipe.release();
            this.layers.remove(pipe);
            this.pipeHeld = false;
            this.selectedPipe = null;
        }
        this.pipes.removeAllElements();
        this.ball = null;
        this.cursor = null;
    }

    /**
     * Reads the held mask without clearing anything, so a held key acts on every frame.
     */
    private static boolean isKeyHeld(int bit) {
        if ((keysHeld & bit) != 0) return true;
        return false;
    }

    /**
     * Tests one action bit and, on a hit, clears every pending press, not just that bit. Within a
     * frame only the first matching consumeKey succeeds, and presses with no handler in the
     * current state stay pending until some handled key is consumed.
     */
    private static boolean consumeKey(int bit) {
        if ((keysPressed & bit) != 0) {
            keysPressed = 0;
            return true;
        }
        return false;
    }

    /**
     * Drops both masks, so a key that is still down stops counting as held until it is pressed
     * again.
     */
    private static void clearKeys() {
        keysPressed = 0;
        keysHeld = 0;
    }

    /**
     * Maps the key code to action bits and marks them both held and pressed. An exception from
     * keyToAction drops the key.
     */
    public final synchronized void keyPressed(int keyCode) {
        try {
            int action = this.keyToAction(keyCode);
            keysHeld |= action;
            keysPressed |= action;
        } catch (Exception ex) {
        }
    }

    /**
     * Clears only the held bit; a press not yet consumed stays pending.
     */
    public final synchronized void keyReleased(int keyCode) {
        try {
            int action = this.keyToAction(keyCode);
            keysHeld &= ~action;
        } catch (Exception ex) {
        }
    }

    /**
     * Handles one frame of play input in priority order: fire, then held directions, then single
     * presses. A held direction wins over the left, right, up and down presses further down, and
     * its pressed bit stays set while it is held. A rotation or power step therefore happens on
     * the first frame after the key is released, not while it is held.
     */
    private void handleInput() {
        // Fire cycles through three actions: it releases a held pipe, grabs the pipe under the
        // cursor, or places a new pipe. placePipe leaves the new pipe held.
        if (consumeKey(16)) {
            if (!this.ballLaunched && !this.gameWon) {
                if (this.pipeHeld) {
                    this.pipeHeld = false;
                } else if (this.isCursorOnPipe()) {
                    this.pipeHeld = true;
                } else if (!this.cursor.collidesWith(this.wallMap, false)
                        && this.pipesUsed < maxPipes) {
                    // Placement needs the cursor's bounding box clear of every wall tile, since
                    // collidesWith with pixel-level checks off compares boxes, and it needs pipes
                    // left under the limit.
                    this.placePipe();
                    ++this.pipesUsed;
                }
            }
        } else if (isKeyHeld(4)) {
            if (this.lastDirection != Canvas.LEFT) {
                this.lastDirection = Canvas.LEFT;
            }
            if (!this.ballLaunched && !this.gameWon) {
                // While a pipe is held the cursor stays still, but the bounds check and the view
                // scroll still run.
                if (!this.pipeHeld) {
                    this.cursor.move(-16, 0);
                }
                // A move that leaves the background is undone by the opposite 16 px step.
                if (this.isOutOfBounds(this.cursor)) {
                    this.cursor.move(16, 0);
                }
                this.scrollView(this.cursor, 16);
            }
        } else if (isKeyHeld(8)) {
            if (this.lastDirection != Canvas.RIGHT) {
                this.lastDirection = Canvas.RIGHT;
            }
            if (!this.ballLaunched && !this.gameWon) {
                if (!this.pipeHeld) {
                    this.cursor.move(16, 0);
                }
                if (this.isOutOfBounds(this.cursor)) {
                    this.cursor.move(-16, 0);
                }
                this.scrollView(this.cursor, 16);
            }
        } else if (isKeyHeld(1)) {
            if (this.lastDirection != Canvas.UP) {
                this.lastDirection = Canvas.UP;
            }
            if (!this.ballLaunched && !this.gameWon) {
                if (!this.pipeHeld) {
                    this.cursor.move(0, -16);
                }
                if (this.isOutOfBounds(this.cursor)) {
                    this.cursor.move(0, 16);
                }
                this.scrollView(this.cursor, 16);
            }
        } else if (isKeyHeld(2)) {
            if (this.lastDirection != Canvas.DOWN) {
                this.lastDirection = Canvas.DOWN;
            }
            if (!this.ballLaunched && !this.gameWon) {
                if (!this.pipeHeld) {
                    this.cursor.move(0, 16);
                }
                if (this.isOutOfBounds(this.cursor)) {
                    this.cursor.move(0, -16);
                }
                this.scrollView(this.cursor, 16);
            }
        } else if (consumeKey(8192)) {
        } else if (consumeKey(64)) {
            if (this.gameWon) {
                this.returnToMenu = true;
                return;
            }
            // The left soft key toggles between placing pipes and running the ball. Starting a run
            // respawns the ball and snaps the view to it at once, using screenHeight as the speed.
            this.ballLaunched = !this.ballLaunched;
            if (this.ballLaunched) {
                this.startLevel(false);
                this.scrollView(this.ball, GameView.screenHeight);
            }
            // A cleared level always ends a run, so ballLaunched is false here. Index 9 is the last
            // level and wins the game instead of advancing.
            if (this.levelComplete) {
                if (this.levelIndex == 9) {
                    GameView.soundCommand(4, 3);
                    this.gameWon = true;
                    return;
                }
                this.startLevel(true);
            }
        } else if (consumeKey(128)) {
            // Bit 128 opens the pause menu. Its Back and Resume return to state 20 with the level
            // as it was.
            this.showMenu(this.pauseMenu);
            this.pauseMenu.selectedIndex = 0;
        } else if (consumeKey(4)) {
            if (!this.ballLaunched && !this.gameWon && this.pipeHeld) {
                this.selectedPipe.rotate(-4);
            }
        } else if (consumeKey(8)) {
            if (!this.ballLaunched && !this.gameWon && this.pipeHeld) {
                this.selectedPipe.rotate(4);
            }
        } else if (consumeKey(1)) {
            if (!this.ballLaunched && !this.gameWon && this.pipeHeld) {
                this.selectedPipe.changePower(1);
            }
        } else if (consumeKey(2)) {
            // Down lowers power; at power 1 it removes the pipe under the cursor instead.
            if (!this.ballLaunched && !this.gameWon && this.pipeHeld) {
                if (this.selectedPipe.power > 1) {
                    this.selectedPipe.changePower(-1);
                } else {
                    this.removePipeAtCursor();
                }
            }
        }
    }

    /**
     * Moves the view toward a target built from the sprite's position. The target is clamped so
     * the view stays on the background, with up to 20 px of extra room at the bottom for the
     * status bar. Each axis moves at most speed per call and stops on the target: from viewX 0
     * toward 40 at speed 16, it goes 16, 32, then 40.
     */
    private void scrollView(Sprite sprite, int speed) {
        int targetX = sprite.getX() - (this.getWidth() >> 1) - (sprite.getWidth() >> 1);
        int targetY = sprite.getY() - (this.getHeight() >> 1) - (sprite.getHeight() >> 1);

        if (targetX < this.backgroundMap.getX()) {
            targetX = this.backgroundMap.getX();
        } else if (targetX > this.backgroundMap.getX() + this.backgroundMap.getWidth() - this.getWidth()) {
            targetX = this.backgroundMap.getX() + this.backgroundMap.getWidth() - this.getWidth();
        }

        if (targetY < this.backgroundMap.getY()) {
            targetY = this.backgroundMap.getY();
        } else if (targetY > this.backgroundMap.getY() + this.backgroundMap.getHeight() - this.getHeight() + 20) {
            targetY = this.backgroundMap.getY() + this.backgroundMap.getHeight() - this.getHeight() + 20;
        }

        if (this.viewX > targetX) {
            this.viewX -= speed;
            if (this.viewX < targetX) this.viewX = targetX;
        } else if (this.viewX < targetX) {
            this.viewX += speed;
            if (this.viewX > targetX) this.viewX = targetX;
        }

        if (this.viewY > targetY) {
            this.viewY -= speed;
            if (this.viewY < targetY) this.viewY = targetY;
        } else if (this.viewY < targetY) {
            this.viewY += speed;
            if (this.viewY > targetY) this.viewY = targetY;
        }

        this.layers.setViewWindow(this.viewX, this.viewY, this.getWidth(), this.getHeight());
    }

    /**
     * True when any part of the sprite lies outside the background's rectangle.
     */
    private boolean isOutOfBounds(Sprite sprite) {
        return sprite.getX() < this.backgroundMap.getX() ||
               sprite.getY() < this.backgroundMap.getY() ||
               sprite.getX() > this.backgroundMap.getX() + this.backgroundMap.getWidth() - sprite.getWidth() ||
               sprite.getY() > this.backgroundMap.getY() + this.backgroundMap.getHeight() - sprite.getHeight();
    }

    /**
     * Selects the first pipe whose bounding box touches the cursor. selectedPipe is left as it was
     * when no pipe touches.
     */
    private boolean isCursorOnPipe() {
        boolean found = false;
        for (int i = 0; i < this.pipes.size(); ++i) {
            Pipe pipe = (Pipe) this.pipes.elementAt(i);
            if (pipe.collidesWith(this.cursor, false)) {
                this.selectedPipe = pipe;
                found = true;
                break;
            }
            found = false;
        }
        return found;
    }

    /**
     * Removes the first pipe touching the cursor's box and frees its slot in the pipe count. Does
     * nothing if no pipe touches.
     */
    private void removePipeAtCursor() {
        for (int i = 0; i < this.pipes.size(); ++i) {
            Pipe pipe = (Pipe) this.pipes.elementAt(i);
            if (pipe.collidesWith(this.cursor, false)) {
                pipe.release();
                this.pipes.removeElement(pipe);
                this.layers.remove(pipe);
                this.pipeHeld = false;
                this.selectedPipe = null;
                --this.pipesUsed;
                return;
            }
        }
    }

    /**
     * Creates a pipe at the cursor cell, already held, and inserts it at layer index 1: under the
     * cursor at index 0, above the ball and everything else.
     */
    private void placePipe() {
        Pipe pipe = new Pipe(this.pipeTileImage, 16, 16, this);
        pipe.setPosition(this.cursor.getX(), this.cursor.getY());
        pipe.setVisible(true);
        pipe.init();
        this.pipeHeld = true;
        this.selectedPipe = pipe;
        this.pipes.addElement(pipe);
        this.layers.insert(pipe, 1);
    }

    /**
     * While a pipe is held the cursor shows frame 0; otherwise it steps one frame every 5 frames.
     * The view eases toward the cursor at 4 px per frame and stops following after the final win.
     */
    private void animateCursor() {
        this.cursor.setVisible(true);
        if (frameCounter - lastCursorFrame >= 5) {
            if (this.pipeHeld) {
                this.cursor.setFrame(0);
            } else {
                this.cursor.nextFrame();
            }
            lastCursorFrame = frameCounter;
        }
        if (!this.gameWon) {
            this.scrollView(this.cursor, 4);
        }
    }

    /**
     * Releases every pipe and takes it off the layer stack. pipesUsed is reset separately, by
     * loadLevel.
     */
    private void removeAllPipes() {
        for (int i = 0; i < this.pipes.size(); ++i) {
            Pipe pipe = (Pipe) this.pipes.elementAt(i);
            pipe.release();
            this.layers.remove(pipe);
            this.pipeHeld = false;
            this.selectedPipe = null;
        }
        this.pipes.removeAllElements();
    }

    /**
     * With advance true, clears the pipes and the view, moves to the next level if the current one
     * was cleared, and reloads the level. In both cases the ball is reset to the spawn point,
     * direction and speed, and sound command 1 is sent. handleInput passes false when launching,
     * so each run starts from the same spawn while the pipes stay in place.
     */
    private void startLevel(boolean advance) {
        if (advance) {
            this.ballLaunched = false;
            this.removeAllPipes();
            this.cursor.setPosition(0, 0);
            this.viewX = 0;
            this.viewY = 0;
            if (this.levelComplete) {
                // levelIndex is capped at 9 to stay inside wallMaps. Clearing index 3 moves to 4
                // and unlocks at least 5 levels, which is saved at once.
                if (this.levelIndex < 9) {
                    ++this.levelIndex;
                }
                if (this.levelIndex + 1 > levelsUnlocked) {
                    levelsUnlocked = this.levelIndex + 1;
                }
                saveSettings(0);
                this.levelComplete = false;
            }
            this.loadLevel();
        }
        this.ball.setFrame(0);
        this.ball.moveTo(this.spawnX, this.spawnY);
        this.ball.setVelocity(this.directionX, this.directionY);
        this.ball.setSpeedFixed(this.ballSpeed);
        GameView.soundCommand(1);
    }

    /**
     * Resolves the ball against the level edges, wall tiles, pipes and the portal, in that order.
     * Edge hits bounce at once. Tile and pipe contacts only add up edge normals, and one bounce or
     * stop is applied for their sum at the end, so touching two edges at a corner gives a diagonal
     * normal. For example, a floor normal (0, -1) plus a wall normal (1, 0) sums to (1, -1), which
     * normalize turns into a 45-degree normal.
     */
    private void handleBallCollisions() {
        Vec2 normal = new Vec2();
        // The same factor, 39321, is passed for edge bounces and, as restitution, for tile and
        // pipe bounces.
        int bounceForce = 39321;

        // Level edges lie at 0 and at the background's size, so the level is laid out from the
        // origin. After each bounce the ball is put back on the edge.
        if (this.ball.getX() < 0) {
            normal.set(1, 0);
            this.ball.bounce(normal, bounceForce);
            this.ball.setX(0);
        }
        if (this.ball.getX() + this.ball.getWidth() > this.backgroundMap.getWidth()) {
            normal.set(-1, 0);
            this.ball.bounce(normal, bounceForce);
            this.ball.setX(this.backgroundMap.getWidth() - this.ball.getWidth());
        }
        if (this.ball.getY() < 0) {
            normal.set(0, 1);
            this.ball.bounce(normal, bounceForce);
            this.ball.setY(0);
        }
        if (this.ball.getY() + this.ball.getHeight() > this.backgroundMap.getHeight()) {
            // Bounce only if the speed exceeds twice gravity plus 65536; with gravity 8192 that
            // means above 81920. Slower balls come to rest on the floor. Each bounce also takes
            // gravity off the speed, so repeated bounces die out.
            if (this.ball.getSpeedFixed() - gravity - 65536 > gravity) {
                normal.set(0, -1);
                this.ball.bounce(normal, bounceForce);
                this.ball.setY(this.backgroundMap.getHeight() - this.ball.getHeight());
                this.ball.setSpeedFixed(this.ball.getSpeedFixed() - gravity);
            } else {
                this.ball.stopMoving();
                this.ball.setY(this.backgroundMap.getHeight() - this.ball.getHeight());
            }
        }

        Vec2 bounceNormal = new Vec2();
        int restitution = 39321;
        int normalX = 0;
        int normalY = 0;

        // Sum the normals of every tile edge the ball's reference pixel touches
        if (this.ball.collidesWith(this.wallMap, false) && this.ball.collidesWith(this.wallMap, true)) {
            for (int col = 0; col < this.wallMap.getColumns(); ++col) {
                for (int row = 0; row < this.wallMap.getRows(); ++row) {
                    // Scans every tile and keeps the non-empty ones whose 16-px square overlaps
                    // the ball's 8-px box, shared edges included. Negative cells, which TiledLayer
                    // uses for animated tiles, are not matched.
                    if (this.wallMap.getCell(col, row) > 0 &&
                            this.ball.getX() <= tileToPixelX(col) + 16 &&
                            this.ball.getY() <= tileToPixelY(row) + 16 &&
                            this.ball.getX() + 8 >= tileToPixelX(col) &&
                            this.ball.getY() + 8 >= tileToPixelY(row)) {
                        int tileLeft = tileToPixelX(col);
                        int tileTop = tileToPixelY(row);
                        // The inner loop looks up the shape whose index equals the tile's cell
                        // value; only that entry of GameView.cells is used.
                        for (int cellIdx = 0; cellIdx < GameView.cells.length; ++cellIdx) {
                            if (GameView.cells[cellIdx] != null && cellIdx == this.wallMap.getCell(col, row)) {
                                for (int ni = 0; ni < 8; ++ni) {
                                    if (GameView.cells[cellIdx].normalXs[ni] != 0 || GameView.cells[cellIdx].normalYs[ni] != 0) {
                                        // An edge counts when the ball's reference pixel lies
                                        // within 4 px of it. Edges whose normal is zero in both
                                        // axes are skipped.
                                        if (DrawUtil.isNearSegment(tileLeft + GameView.cells[cellIdx].startXs[ni],
                                                tileTop + GameView.cells[cellIdx].startYs[ni],
                                                tileLeft + GameView.cells[cellIdx].endXs[ni],
                                                tileTop + GameView.cells[cellIdx].endYs[ni],
                                                this.ball.getRefPixelX(),
                                                this.ball.getRefPixelY(), 4)) {
                                            normalX += GameView.cells[cellIdx].normalXs[ni];
                                            normalY += GameView.cells[cellIdx].normalYs[ni];
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Back the ball out until no pixel overlaps a wall, so the next frame starts clear. A
            // ball that has stopped can't be backed out, and would hang the loop.
            while (this.ball.collidesWith(this.wallMap, true) && this.ball.getSpeedFixed() != 0) {
                this.ball.retreat();
            }
        }

        for (int i = 0; i < this.pipes.size(); ++i) {
            Pipe pipe = (Pipe) this.pipes.elementAt(i);
            if (pipe.collidesWith(this.ball, false) && pipe.collidesWith(this.ball, true)) {
                // Only orientations 0, 4, 8 and 12 are handled; any other orientation leaves the
                // ball untouched.
                switch (pipe.orientation) {
                    case 0:
                    case 8:
                        // When the ball lies wholly within the pipe's horizontal span and the pipe
                        // captures it, it is centered across the 16-px pipe (4 + 8 + 4). Its
                        // horizontal speed is then zeroed, leaving only vertical motion. Otherwise
                        // the pipe's edges add normals as wall tiles do.
                        if (this.ball.getX() + this.ball.getWidth() <= pipe.getX() + pipe.getWidth() &&
                                this.ball.getX() >= pipe.getX()) {
                            if (pipe.captures(this.ball)) {
                                this.ball.setX(pipe.getX() + 4);
                                this.ball.setVelocityX(0);
                            }
                        } else {
                            for (int ni = 0; ni < 8; ++ni) {
                                if (pipe.shape.normalXs[ni] != 0 || pipe.shape.normalYs[ni] != 0) {
                                    if (DrawUtil.isNearSegment(pipe.getX() + pipe.shape.startXs[ni],
                                            pipe.getY() + pipe.shape.startYs[ni],
                                            pipe.getX() + pipe.shape.endXs[ni],
                                            pipe.getY() + pipe.shape.endYs[ni],
                                            this.ball.getRefPixelX(),
                                            this.ball.getRefPixelY(), 4)) {
                                        normalX += pipe.shape.normalXs[ni];
                                        normalY += pipe.shape.normalYs[ni];
                                        // Unlike the wall case, backing out here happens for each
                                        // touched edge, inside the loop.
                                        while (this.ball.collidesWith(pipe, true) && this.ball.getSpeedFixed() != 0) {
                                            this.ball.retreat();
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 4:
                    case 12:
                        // Same as the case above with the axes swapped: vertical centering, and
                        // vertical speed zeroed.
                        if (this.ball.getY() + this.ball.getHeight() <= pipe.getY() + pipe.getHeight() &&
                                this.ball.getY() >= pipe.getY()) {
                            if (pipe.captures(this.ball)) {
                                this.ball.setY(pipe.getY() + 4);
                                this.ball.setVelocityY(0);
                            }
                        } else {
                            for (int ni = 0; ni < 8; ++ni) {
                                if (pipe.shape.normalXs[ni] != 0 || pipe.shape.normalYs[ni] != 0) {
                                    if (DrawUtil.isNearSegment(pipe.getX() + pipe.shape.startXs[ni],
                                            pipe.getY() + pipe.shape.startYs[ni],
                                            pipe.getX() + pipe.shape.endXs[ni],
                                            pipe.getY() + pipe.shape.endYs[ni],
                                            this.ball.getRefPixelX(),
                                            this.ball.getRefPixelY(), 4)) {
                                        normalX += pipe.shape.normalXs[ni];
                                        normalY += pipe.shape.normalYs[ni];
                                        while (this.ball.collidesWith(pipe, true) && this.ball.getSpeedFixed() != 0) {
                                            this.ball.retreat();
                                        }
                                    }
                                }
                            }
                        }
                }
            }
        }

        if (normalX != 0 || normalY != 0) {
            // Uses the same speed threshold as the floor: a slow ball stops instead of bouncing,
            // so it can rest against walls or pipes.
            if (this.ball.getSpeedFixed() - gravity - 65536 > gravity) {
                bounceNormal.set(normalX, normalY);
                bounceNormal.normalize();
                this.ball.bounce(bounceNormal, restitution);
                // Vibration is requested only for hits at 4 or more whole pixels per frame.
                if (this.ball.getSpeedInt() >= 4) {
                    GameView.vibrate(100);
                }
            } else {
                this.ball.stopMoving();
            }
        }

        // The goal check tests whether the ball's reference pixel lies inside the portal's box,
        // edges included. The ball is parked 4 px into the portal and stopped on every frame it is
        // there. The flags are set only the first time, so the clear tune plays once.
        if (this.ball.getRefPixelX() <= this.portal.getX() + this.portal.getWidth() &&
                this.ball.getRefPixelY() <= this.portal.getY() + this.portal.getHeight() &&
                this.ball.getRefPixelX() >= this.portal.getX() &&
                this.ball.getRefPixelY() >= this.portal.getY()) {
            this.ball.setPosition(this.portal.getX() + 4, this.portal.getY() + 4);
            this.ball.stopMoving();
            if (!this.levelComplete) {
                this.levelComplete = true;
                this.goalReached = true;
            }
        }
    }

    /**
     * Converts a tile column to pixel x for 16-px tiles, counting from 0, which matches a wall map
     * placed at the origin.
     */
    private static int tileToPixelX(int tileCol) {
        return 16 * tileCol;
    }

    private static int tileToPixelY(int tileRow) {
        return 16 * tileRow;
    }

    /**
     * Reads a whole resource, named without its leading slash, into a byte array. Returns null on
     * any failure.
     */
    public static byte[] readResource(String resourceName) {
        return readResourceData(resourceName, false);
    }

    /**
     * Copies the stream one byte at a time into a growing buffer. A missing resource makes
     * getResourceAsStream return null, and the exception that follows is caught, giving null.
     */
    private static byte[] readResourceData(String resourceName, boolean skipHeader) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            java.io.InputStream is = midlet.getClass().
                    getResourceAsStream("/" + resourceName);
            if (skipHeader) {
                // skip the 4-byte header
                is.skip(4L);
            }
            // The skipHeader flag only skips 4 bytes; otherwise both paths copy the stream
            // unchanged.
            int nextByte = 0;
            while ((nextByte = is.read()) != -1) {
                baos.write(nextByte);
            }
            is.close();
            return baos.toByteArray();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Reads record recordId + 1 of the BE store, since record ids start at 1. For record 0 it
     * restores sound, vibration and unlocked levels in that order: two booleans, then an int, 6
     * bytes in all. Any failure keeps the current values. A store with too few records is opened,
     * created if needed, and left as it is.
     */
    private static void loadSettings(int recordId) {
        String storeName = "BE";
        try {
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore(storeName, true)).
                    getNumRecords() > recordId) {
                byte[] buf = rs.getRecord(recordId + 1);
                java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(buf);
                java.io.DataInputStream dis = new java.io.DataInputStream(bais);
                if (recordId == 0) {
                    soundOn = dis.readBoolean();
                    vibrateOn = dis.readBoolean();
                    levelsUnlocked = dis.readInt();
                }
                dis.close();
                bais.close();
            }
            rs.closeRecordStore();
        } catch (Exception rse) {
        }
    }

    /**
     * Writes the same 6-byte layout that loadSettings reads. The first save adds the record, which
     * gets id 1 in a fresh store; later saves overwrite record recordId + 1. Returns false on any
     * failure, and the callers here ignore the result.
     */
    private static boolean saveSettings(int recordId) {
        String storeName = "BE";
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            java.io.DataOutputStream dos = new java.io.DataOutputStream(baos);
            if (recordId == 0) {
                dos.writeBoolean(soundOn);
                dos.writeBoolean(vibrateOn);
                dos.writeInt(levelsUnlocked);
            }
            // The bytes are taken before the streams close. DataOutputStream writes straight
            // through to the ByteArrayOutputStream, so nothing is left buffered.
            byte[] buf = baos.toByteArray();
            dos.close();
            baos.close();
            if (rs.getNumRecords() <= recordId) {
                rs.addRecord(buf, 0, buf.length);
            } else {
                rs.setRecord(recordId + 1, buf, 0, buf.length);
            }
            rs.closeRecordStore();
            return true;
        } catch (Exception rse) {
            return false;
        }
    }
}
