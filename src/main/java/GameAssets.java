import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The sprites, backgrounds and wall maps of the levels. Tiles are 16 px; a wall cell of index n
 * takes the shape of GameView.cells[n]: 32 a lone block or the end of a bar, 24 a platform one
 * tile high, 23 a column one tile wide.
 */
public final class GameAssets {

  /**
   * The ball's frames, stepped once a level is cleared and held on the last.
   */
  public int[] ballFrames = {0, 1, 2, 3};
  private Image cursorImage;
  private Image portalImage;
  private Image ballImage;
  private Image tileImage;
  private Image backgroundImage;

  public GameAssets() throws IOException {
	cursorImage = Image.createImage("/cursor.png");
	portalImage = Image.createImage("/portal.png");
	ballImage = Image.createImage("/ball.png");
	tileImage = Image.createImage("/tiles.png");
	backgroundImage = Image.createImage("/background.png");
  }

  public Sprite createCursor() {
	return new Sprite(cursorImage, 16, 16);
  }

  public Sprite createPortal() {
	return new Sprite(portalImage, 16, 16);
  }

  public Image getBallImage() {
	return ballImage;
  }

  // The world of each level Type: 0 one screen, 1 tall, 2 wide
  public TiledLayer createBackground0() {
	TiledLayer layer = new TiledLayer(15, 20, backgroundImage, 16, 16);
	layer.fillCells(0, 0, 15, 20, 1);
	return layer;
  }

  /**
   * Left empty, so that the gradient drawn behind the level shows through.
   */
  public TiledLayer createBackground1() {
	return new TiledLayer(15, 30, backgroundImage, 16, 16);
  }

  public TiledLayer createBackground2() {
	TiledLayer layer = new TiledLayer(30, 20, backgroundImage, 16, 16);
	layer.fillCells(0, 0, 30, 20, 1);
	return layer;
  }

  private TiledLayer walls(int columns, int rows) {
	return new TiledLayer(columns, rows, tileImage, 16, 16);
  }

  // A platform one tile high from column c, n tiles long, ended by blocks
  private static void platform(TiledLayer map, int c, int r, int n) {
	map.fillCells(c, r, n, 1, 24);
	map.setCell(c, r, 32);
	map.setCell(c + n - 1, r, 32);
  }

  // A column one tile wide from row r, n tiles tall, ended by blocks
  private static void column(TiledLayer map, int c, int r, int n) {
	map.fillCells(c, r, 1, n, 23);
	map.setCell(c, r, 32);
	map.setCell(c, r + n - 1, 32);
  }

  public TiledLayer createLevel1Map() {
	TiledLayer map = walls(15, 20);
	platform(map, 0, 5, 4);
	return map;
  }

  public TiledLayer createLevel2Map() {
	TiledLayer map = walls(15, 30);
	platform(map, 9, 12, 6);
	platform(map, 0, 20, 5);
	return map;
  }

  public TiledLayer createLevel3Map() {
	TiledLayer map = walls(30, 20);
	column(map, 14, 15, 5);
	platform(map, 0, 6, 5);
	return map;
  }

  public TiledLayer createLevel4Map() {
	TiledLayer map = walls(15, 20);
	platform(map, 0, 6, 9);
	column(map, 8, 0, 4);
	platform(map, 5, 14, 10);
	return map;
  }

  public TiledLayer createLevel5Map() {
	TiledLayer map = walls(15, 30);
	platform(map, 0, 6, 10);
	platform(map, 5, 13, 10);
	platform(map, 0, 20, 10);
	column(map, 9, 21, 9);
	return map;
  }

  public TiledLayer createLevel6Map() {
	TiledLayer map = walls(30, 20);
	platform(map, 20, 9, 10);
	platform(map, 20, 12, 10);
	column(map, 8, 13, 7);
	return map;
  }

  public TiledLayer createLevel7Map() {
	TiledLayer map = walls(15, 20);
	platform(map, 4, 13, 4);
	column(map, 10, 0, 5);
	platform(map, 11, 8, 4);
	return map;
  }

  public TiledLayer createLevel8Map() {
	TiledLayer map = walls(15, 30);
	platform(map, 4, 24, 11);
	platform(map, 0, 17, 11);
	platform(map, 4, 10, 11);
	platform(map, 0, 4, 6);
	return map;
  }

  public TiledLayer createLevel9Map() {
	TiledLayer map = walls(30, 20);
	column(map, 19, 0, 6);
	platform(map, 20, 13, 6);
	platform(map, 0, 6, 9);
	return map;
  }

  public TiledLayer createLevel10Map() {
	TiledLayer map = walls(30, 20);
	column(map, 15, 0, 5);
	column(map, 22, 6, 14);
	platform(map, 23, 6, 7);
	platform(map, 0, 8, 7);
	return map;
  }
}
