/*
 * The MIDlet. It owns the full-screen canvas and the game loop, which updates the current scene, clears
 * the key and repaints once every 80 ms. It also reads the resource archive that the scenes load their
 * images from, and runs the shop, where one SMS buys every stage.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class GameApp
extends MIDlet implements Runnable, CommandListener {

    public static int width;
    public static int height;
    public static boolean paused;
    /**
     * The key of this tick: a game action, or 1024 and 1025 for the left and right soft keys, or 11
     * for the * key. The loop clears it after each update.
     */
    public static int key;
    /**
     * The number that the shop's SMS goes to; the stand-in in stubs/ answers it.
     */
    public static final String shopNumber = "10000";

    public GameBase scene;
    public Canvas canvas;
    public boolean running;
    private Hashtable resource;
    private Command buy;

    public static int packPosition(final int x, final int y) {
	return (x << 6) | y;
    }

    protected void startApp() {
	if (canvas != null) {
	    return;
	}
	canvas = new Canvas() {

	    protected void paint(final Graphics g) {
		synchronized (GameApp.this) {
		    scene.paint(g);
		}
	    }

	    protected void keyPressed(final int code) {
		synchronized (GameApp.this) {
		    if (code == -6) {
			key = 1024;
		    } else if (code == -7) {
			key = 1025;
		    } else if (code == Canvas.KEY_STAR) {
			key = 11;
		    } else {
			key = getGameAction(code);
		    }
		}
	    }

	    protected void keyRepeated(final int code) {
		keyPressed(code);
	    }

	    protected void hideNotify() {
		scene.pauseGame();
	    }
	};
	canvas.setFullScreenMode(true);
	width = canvas.getWidth();
	height = canvas.getHeight();
	scene = new Scene(this);
	running = true;
	Display.getDisplay(this).setCurrent(canvas);
	new Thread(this).start();
    }

    protected void pauseApp() {
	scene.pauseGame();
    }

    protected void destroyApp(final boolean unconditional) {
	running = false;
    }

    /**
     * Update and paint hold the MIDlet's lock, so a paint never sees a scene halfway through a tick.
     */
    public void run() {
	while (running) {
	    synchronized (this) {
		scene.update();
		key = 0;
	    }
	    canvas.repaint();
	    canvas.serviceRepaints();
	    try {
		Thread.sleep(80);
	    } catch (InterruptedException e) {
	    }
	}
    }

    public void setScene(final GameBase s) {
	scene = s;
    }

    /**
     * Reads the archive at path: an int count, then for each entry its UTF name, an int length and
     * the bytes.
     */
    public void openResource(final String path) {
	resource = new Hashtable();
	try {
	    DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
	    for (int n = in.readInt(); n > 0; n--) {
		String name = in.readUTF();
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		resource.put(name, data);
	    }
	    in.close();
	} catch (IOException e) {
	}
    }

    public Image loadImage(final String name) {
	byte[] data = (byte[]) resource.get(name);
	return Image.createImage(data, 0, data.length);
    }

    public SpriteSheet loadSprites(final String name, final int w, final int h) {
	return new SpriteSheet(loadImage(name), w, h);
    }

    public void closeResource() {
	resource = null;
    }

    public void openShop() {
	Form form = new Form("\u795e\u79d8\u5546\u5e97");
	form.append("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u8d2d\u4e70\u5168\u90e8\u5173\u5361");
	buy = new Command("\u8d2d\u4e70", Command.OK, 1);
	form.addCommand(buy);
	form.addCommand(new Command("\u8fd4\u56de", Command.BACK, 1));
	form.setCommandListener(this);
	Display.getDisplay(this).setCurrent(form);
    }

    /**
     * Buy sends the SMS and opens every stage once send returns; an Alert tells how it went before
     * the canvas comes back. Back returns to the canvas at once.
     */
    public void commandAction(final Command c, final Displayable d) {
	if (c != buy) {
	    Display.getDisplay(this).setCurrent(canvas);
	    return;
	}
	String text = "\u8d2d\u4e70\u5931\u8d25";
	try {
	    MessageConnection conn = (MessageConnection) Connector.open("sms://" + shopNumber);
	    TextMessage message = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
	    message.setPayloadText("\u8d2d\u4e70\u5173\u5361");
	    try {
		conn.send(message);
	    } finally {
		conn.close();
	    }
	    for (int i = 0; i < GameStage.unlocked.length; i++) {
		GameStage.unlocked[i] = true;
	    }
	    text = "\u8d2d\u4e70\u6210\u529f";
	} catch (IOException e) {
	}
	Display.getDisplay(this).setCurrent(new Alert(null, text, null, AlertType.INFO), canvas);
    }
}
