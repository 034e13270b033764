/*
 * One image holding a row of equal frames; draw picks a frame by its index.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet {

    public Image image;
    public int width;
    public int height;

    /**
     * Reads the image from the jar; a missing image leaves the sheet empty.
     */
    public SpriteSheet(final String path, final int w, final int h) {
	try {
	    image = Image.createImage(path);
	} catch (IOException e) {
	}
	width = w;
	height = h;
    }

    public SpriteSheet(final Image img, final int w, final int h) {
	image = img;
	width = w;
	height = h;
    }

    public void draw(final Graphics g, final int frame, final int x, final int y) {
	g.drawRegion(image, frame * width, 0, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
