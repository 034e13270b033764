/*
 * The opening screen and the main menu. State 0 shows the logo centred on black for 20 ticks and
 * then moves to state 10, the menu: a two-row panel like GameStage's pause menu, where row 0 starts
 * the game through state 11 and row 1 ends the MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Scene
extends GameBase {

    public Image logo;
    /**
     * Menu row: 0 starts the game and 1 exits; paint moves the highlight down 16 pixels per row.
     */
    public int menuSelection = 0;

    public Scene(final GameApp gameApp) {
	super(gameApp);
    }

    public final void update() {
	switch (state) {
	case 0:
	    // The logo loads on the first tick and is dropped when the menu takes over.
	    if (frame == 0) {
		app.openResource("/game.bin");
		logo = app.loadImage("logo.png");
		app.closeResource();
	    }
	    if (frame < 20) {
		++frame;
	    } else {
		logo = null;
		setState(10);
	    }
	    break;

	case 10:
	    switch (GameApp.key) {
	    case Canvas.UP:
		menuSelection = 0;
		break;
	    case Canvas.DOWN:
		menuSelection = 1;
		break;
	    case 1024:
		if (menuSelection == 0) {
		    // State 11 paints one black frame, which GameStage's loading screen draws on.
		    state = 11;
		} else {
		    app.destroyApp(true);
		    app.notifyDestroyed();
		}
		break;
	    default:
		break;
	    }
	    break;

	case 11:
	    app.setScene(new GameStage(app));
	    break;

	default:
	    break;
	}
    }

    public final void paint(final Graphics g) {
	g.setColor(0);
	g.fillRect(0, 0, GameApp.width, GameApp.height);
	// A paint may come before the first tick has loaded the logo.
	if (state == 0 && logo != null) {
	    g.drawImage(logo, GameApp.width / 2, GameApp.height / 2, Graphics.HCENTER | Graphics.VCENTER);
	} else if (state == 10) {
	    // The same 80 by 32 panel at (64, 88) as the pause menu, with "start game" and "exit game".
	    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	    g.setColor(0xC7D7FF);
	    g.fillRoundRect(64, 88, 80, 32, 6, 6);
	    g.setColor(0xFFF8C9);
	    g.fillRoundRect(64 + 2, 88 + 2 + (16 * menuSelection), 80 - 4, 16 - 4, 2, 2);
	    g.setColor(0x000000);
	    g.drawString("\u5f00\u59cb\u6e38\u620f", 104, 88, Graphics.TOP | Graphics.HCENTER);
	    g.drawString("\u9000\u51fa\u6e38\u620f", 104, 104, Graphics.TOP | Graphics.HCENTER);
	}
    }
}
