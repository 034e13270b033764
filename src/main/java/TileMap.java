/*
 * The play field: a grid of 16-pixel tiles read from a .MAP resource (0 floor, 1 wall, 2 closed
 * door), the objects and areas that GameStage places on it, and the player, who moves one tile per
 * key. Switches open doors, and stepping onto the exit sets finished.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TileMap {

    public boolean finished;
    public int playerX;
    public int playerY;
    private GameApp app;
    private Fader fader;
    private SpriteSheet tiles;
    private SpriteSheet sprites;
    private int mapWidth;
    private int mapHeight;
    private byte[] map;
    /**
     * Each object is {type, x, y, a, b, stepped on}; each area is {type, x, y, w, h}.
     */
    private Vector objects = new Vector();
    private Vector areas = new Vector();

    public TileMap(final GameApp gameApp, final Fader f) {
	app = gameApp;
	fader = f;
    }

    /**
     * The first step loads the tile and sprite sheets; the others only count on to 32.
     */
    public int loadStep(final int step) {
	if (step == 17) {
	    app.openResource("/game.bin");
	    tiles = app.loadSprites("tiles.png", 16, 16);
	    sprites = app.loadSprites("sprites.png", 16, 16);
	    app.closeResource();
	}
	return step + 1;
    }

    /**
     * Reads width, height, start x and start y as bytes, then the tiles row by row.
     */
    public void loadMap(final String path) {
	try {
	    DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
	    mapWidth = in.readUnsignedByte();
	    mapHeight = in.readUnsignedByte();
	    playerX = in.readUnsignedByte();
	    playerY = in.readUnsignedByte();
	    map = new byte[mapWidth * mapHeight];
	    in.readFully(map);
	    in.close();
	} catch (IOException e) {
	}
	objects.removeAllElements();
	areas.removeAllElements();
	finished = false;
    }

    /**
     * A switch closes its doors: b for every switch, and a as well for type 6. Type 2's a is the
     * position of its partner switch.
     */
    public void addObject(final int type, final int x, final int y, final int a, final int b) {
	objects.addElement(new int[] { type, x, y, a, b, 0 });
	if (type == 1 || type == 2 || type == 5 || type == 6 || type == 8) {
	    setTile(b, 2);
	}
	if (type == 6) {
	    setTile(a, 2);
	}
    }

    public void addArea(final int type, final int x, final int y, final int w, final int h) {
	areas.addElement(new int[] { type, x, y, w, h });
    }

    private void setTile(final int position, final int tile) {
	map[(position & 63) * mapWidth + (position >> 6)] = (byte) tile;
    }

    private int[] objectAt(final int x, final int y) {
	for (int i = 0; i < objects.size(); i++) {
	    int[] o = (int[]) objects.elementAt(i);
	    if (o[1] == x && o[2] == y) {
		return o;
	    }
	}
	return null;
    }

    /**
     * Walls, closed doors, areas and the object types 0, 3, 4, 7, 9 and 11 block the way.
     */
    private boolean blocked(final int x, final int y) {
	if (map[y * mapWidth + x] != 0) {
	    return true;
	}
	for (int i = 0; i < areas.size(); i++) {
	    int[] r = (int[]) areas.elementAt(i);
	    if (x >= r[1] && x < r[1] + r[3] && y >= r[2] && y < r[2] + r[4]) {
		return true;
	    }
	}
	int[] o = objectAt(x, y);
	if (o != null) {
	    switch (o[0]) {
	    case 0:
	    case 3:
	    case 4:
	    case 7:
	    case 9:
	    case 11:
		return true;
	    default:
		break;
	    }
	}
	return false;
    }

    public void update() {
	if (fader.level > 0) {
	    return;
	}
	int x = playerX;
	int y = playerY;
	switch (GameApp.key) {
	case Canvas.UP:
	    y--;
	    break;
	case Canvas.DOWN:
	    y++;
	    break;
	case Canvas.LEFT:
	    x--;
	    break;
	case Canvas.RIGHT:
	    x++;
	    break;
	case 1025:
	    GameApp.paused = true;
	    return;
	default:
	    return;
	}
	if (blocked(x, y)) {
	    return;
	}
	playerX = x;
	playerY = y;
	int[] o = objectAt(x, y);
	if (o == null) {
	    return;
	}
	o[5] = 1;
	switch (o[0]) {
	case 10:
	    finished = true;
	    break;
	case 6:
	    setTile(o[3], 0);
	    setTile(o[4], 0);
	    break;
	case 1:
	case 5:
	case 8:
	    setTile(o[4], 0);
	    break;
	case 2:
	    // The door opens only once the partner switch at a has been stepped on too.
	    int[] partner = objectAt(o[3] >> 6, o[3] & 63);
	    if (partner != null && partner[5] == 1) {
		setTile(o[4], 0);
	    }
	    break;
	default:
	    break;
	}
    }

    /**
     * The view follows the player and stays inside the map.
     */
    public void paint(final Graphics g) {
	int vx = Math.max(0, Math.min(playerX * 16 + 8 - GameApp.width / 2, mapWidth * 16 - GameApp.width));
	int vy = Math.max(0, Math.min(playerY * 16 + 8 - GameApp.height / 2, mapHeight * 16 - GameApp.height));
	for (int ty = vy / 16; ty < mapHeight && ty * 16 < vy + GameApp.height; ty++) {
	    for (int tx = vx / 16; tx < mapWidth && tx * 16 < vx + GameApp.width; tx++) {
		tiles.draw(g, map[ty * mapWidth + tx], tx * 16 - vx, ty * 16 - vy);
	    }
	}
	for (int i = 0; i < areas.size(); i++) {
	    int[] r = (int[]) areas.elementAt(i);
	    for (int ty = r[2]; ty < r[2] + r[4]; ty++) {
		for (int tx = r[1]; tx < r[1] + r[3]; tx++) {
		    sprites.draw(g, 13 + r[0], tx * 16 - vx, ty * 16 - vy);
		}
	    }
	}
	for (int i = 0; i < objects.size(); i++) {
	    int[] o = (int[]) objects.elementAt(i);
	    sprites.draw(g, o[0], o[1] * 16 - vx, o[2] * 16 - vy);
	}
	sprites.draw(g, 12, playerX * 16 - vx, playerY * 16 - vy);
    }

    /**
     * "Stage clear", centred.
     */
    public void paintOverlay(final Graphics g) {
	g.setColor(0xFFFFFF);
	g.drawString("\u8fc7\u5173", GameApp.width / 2, GameApp.height / 2, Graphics.BASELINE | Graphics.HCENTER);
    }

    public void release() {
	tiles = null;
	sprites = null;
	map = null;
	objects = null;
	areas = null;
    }
}
