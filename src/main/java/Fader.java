/*
 * The fade-in over play: seventeen strips of black, from clear (shade 0) to opaque (shade 16). reset
 * starts the fade at 16, each update lightens it one shade, and the map below takes no keys until
 * it reaches 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Fader {

    /**
     * Set by GameStage, so that the Fader and the map it covers hold each other.
     */
    public TileMap tileMap;
    public int level;
    private Image[] shades = new Image[17];

    public Fader(final GameApp gameApp) {
    }

    /**
     * Builds shade step, a 16-pixel strip as wide as the screen, and returns the next step.
     */
    public int loadStep(final int step) {
	int[] rgb = new int[GameApp.width * 16];
	int shade = (step * 255 / 16) << 24;
	for (int i = 0; i < rgb.length; i++) {
	    rgb[i] = shade;
	}
	shades[step] = Image.createRGBImage(rgb, GameApp.width, 16, true);
	return step + 1;
    }

    public void reset() {
	level = 16;
    }

    public void update() {
	if (level > 0) {
	    level--;
	}
    }

    public void paint(final Graphics g) {
	if (level > 0) {
	    for (int y = 0; y < GameApp.height; y += 16) {
		g.drawImage(shades[level], 0, y, Graphics.TOP | Graphics.LEFT);
	    }
	}
    }

    public void release() {
	shades = null;
    }
}
