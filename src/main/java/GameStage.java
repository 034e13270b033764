/*
 * Runs the stage selector and the play flow as a frame-driven state machine: update advances state
 * and the counters, and paint draws whatever the current state shows. Loading runs in steps in
 * states 0 and 1. The selector is state 2, and it scrolls between stages through states 3 and 4.
 * Confirming an unlocked stage leads to state 10, which fills the TileMap for that stage. States
 * 11 and 13 are timed transitions around play in state 12, which ends when map.finished is set;
 * the next stage is then unlocked and the flow returns to state 1. While GameApp.paused is true,
 * both methods handle a two-row pause menu instead.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameStage
extends GameBase {

    /**
     * Built with fader as an argument, and fader.tileMap points back to it, so the two hold each
     * other; releaseResources releases and nulls both.
     */
    public TileMap map;
    public Fader fader;
    /**
     * Zero-based stage index, kept in 0..7 by the key handling in state 2; it picks the map and
     * object set in state 10 and indexes unlocked.
     */
    public int stage;
    /**
     * Static, so all instances share it, yet each constructor call replaces it with a new array in
     * which only stage 0 is open.
     */
    public static boolean[] unlocked;
    public Image background;
    public SpriteSheet font;
    public SpriteSheet button;
    public Image mark;
    /**
     * Highest stage index; update checks it before unlocking stage + 1 so the index stays inside
     * the eight-entry array.
     */
    public final int lastStage = 7;
    /**
     * Pause-menu row: 0 resumes and 1 goes back to state 1; paint moves the highlight down 16
     * pixels per row.
     */
    public int pauseSelection = 0;

    /**
     * fader is created first because TileMap takes it as an argument. No images load here; that
     * happens in update state 1.
     */
    public GameStage(final GameApp gameApp) {
	super(gameApp);
	state = 0;
	frame = 0;
	fader = new Fader(gameApp);
	map = new TileMap(gameApp, fader);
	fader.tileMap = map;
	stage = 0;
	unlocked = new boolean[8];
	unlocked[0] = true;
    }

    /**
     * Runs only before control passes to a new Scene; after it, map and fader are null, so nothing
     * here may use them again.
     */
    private void releaseResources() {
	fader.release();
	fader = null;
	map.release();
	map = null;
	background = null;
	font = null;
	mark = null;
    }

    public final void update() {
	// While paused, no state branch runs, so frame and transitionFrame stay where they were.
	if (GameApp.paused) {

	    switch (GameApp.key) {

	    case Canvas.UP:
		pauseSelection = 0;
		break;
	    case Canvas.DOWN:
		pauseSelection = 1;
		break;
	    // Key code 1024 confirms: row 0 only unpauses, while row 1 also restarts at state 1, which
	    // reloads the selector images.
	    case 1024:
		if (pauseSelection == 0)
		    GameApp.paused = false;
		if (pauseSelection == 1) {
		    GameApp.paused = false;
		    setState(1);
		}
		break;
	    default:
		break;
	    }

	} else {
	    switch (state) {
	    case 0:
		// frame doubles as a load cursor. Each loadStep returns the next value; the Fader steps
		// while frame is at most 16 and the map while it is at most 32, and then the state moves
		// on.
		if (frame <= 16) {
		    frame = fader.loadStep(frame);
		} else if (frame <= 16 * 2) {
		    frame = map.loadStep(frame);
		} else {
		    nextState();
		}
		break;

	    case 1:
		// The selector images are read between openResource and closeResource; the button sheet is
		// built from its own path. This state runs once and goes straight to state 2.
		app.openResource("/game.bin");
		background = app.loadImage("bg.png");
		font = app.loadSprites("font.png", 18, 18);
		mark = app.loadImage("mark.png");
		button = new SpriteSheet("/button.png", 17, 14);
		app.closeResource();
		state++;
		break;

	    case 11:
		// wait out the transition before moving on
		if (transitionFrame < 20) {
		    // The map curtains that paint draws for this state open over 20 ticks.
		    ++transitionFrame;
		} else {
		    nextState();
		}
		break;

	    case 2:
		// frame cycles 0..20 here only to drive the highlight blink in paint, which swaps border
		// colors every two frames.
		if (frame < 20) {
		    ++frame;
		} else {
		    frame = 0;
		}

		switch (GameApp.key) {
		case Canvas.UP:
		    // Up steps to the next stage and scrolls through state 4; locked stages can
		    // still be browsed, just not entered.
		    if (stage < lastStage) {
			stage++;
			setState(4);
		    }
		    break;

		case Canvas.DOWN:
		    // Down steps back one stage through state 3, stopping at 0.
		    if (stage > 0) {
			stage--;
			setState(3);
		    }
		    break;
		case 1025: {
		    // Resources are released before the new Scene is built, and its state is set to 10
		    // before setScene hands it over.
		    releaseResources();
		    Scene s = new Scene(app);
		    s.state = 10;
		    app.setScene(s);
		}
		    break;

		case 1024:
		    // Confirming a locked stage does nothing. The selector images are dropped before play,
		    // and state 1 reloads them once the stage ends.
		    if (!unlocked[stage]) {
			break;
		    }
		    background = null;
		    mark = null;
		    font = null;
		    setState(10);
		    break;

		case 11:
		    // Key code 11 opens the shop through the app and leaves the selector state unchanged.
		    app.openShop();
		    break;

		default:
		    break;
		}
		break;

	    case 3:

		// Ten frames of scrolling, which paint turns into a 50-pixel move at 5 pixels per frame,
		// then back to the selector.
		if (frame < 10) {
		    ++frame;
		} else {
		    setState(2);
		}
		break;

	    case 4:
		// Same timing as state 3, with the rows moving the other way.
		if (frame < 10) {
		    ++frame;
		} else {
		    setState(2);
		}
		break;

	    case 10:
		// Every case calls loadMap and fader.reset before placing objects and areas, so the
		// placements follow a freshly loaded map.
		switch (stage) {
		case 0:
		    map.loadMap("/map1.MAP");
		    fader.reset();
		    map.addObject(0, 5, 17, 0, 0);
		    map.addObject(0, 9, 17, 0, 0);
		    map.addObject(0, 5, 32, 0, 0);
		    map.addObject(0, 9, 32, 0, 0);
		    map.addObject(0, 5, 47, 0, 0);
		    map.addObject(0, 9, 47, 0, 0);
		    map.addObject(1, 4, 12, 0, GameApp.packPosition(7, 13));
		    map.addObject(1, 2, 38, 1, GameApp.packPosition(2, 37));
		    map.addObject(1, 12, 38, 2, GameApp.packPosition(12, 37));
		    map.addObject(5, 7, 22, 0, GameApp.packPosition(7, 28));
		    map.addObject(7, 7, 43, 0, 0);
		    map.addObject(10, 7, 55, 0, 0);
		    nextState();
		    break;

		case 1:
		    map.loadMap("/map2.MAP");
		    fader.reset();
		    map.addObject(0, 5, 17, 0, 0);
		    map.addObject(0, 9, 17, 0, 0);
		    map.addObject(0, 5, 32, 0, 0);
		    map.addObject(0, 9, 32, 0, 0);
		    map.addObject(0, 5, 47, 0, 0);
		    map.addObject(0, 9, 47, 0, 0);

		    map.addObject(5, 12, 2, 1, GameApp.packPosition(7, 13));
		    map.addObject(5, 12, 27, 1, GameApp.packPosition(7, 28));
		    map.addObject(1, 9, 19, 3, GameApp.packPosition(6, 21));
		    map.addObject(8, 7, 35, 0, GameApp.packPosition(1, 9));
		    map.addObject(2, 5, 39, GameApp.packPosition(9, 39), GameApp.packPosition(7, 43));
		    map.addObject(2, 9, 39, GameApp.packPosition(5, 39), GameApp.packPosition(7, 43));
		    map.addObject(10, 7, 55, 0, 0);

		    nextState();
		    break;

		case 2:
		    map.loadMap("/map3.MAP");
		    fader.reset();
		    map.addObject(4, 7, 9, 0, 1);
		    map.addObject(4, 7, 22, 0, 2);
		    map.addObject(4, 3, 36, 0, 1);
		    map.addObject(4, 5, 36, 0, 1);
		    map.addObject(4, 7, 36, 0, 1);
		    map.addObject(4, 9, 36, 0, 1);
		    map.addObject(4, 11, 36, 0, 1);

		    map.addObject(1, 2, 12, 0, GameApp.packPosition(7, 13));
		    map.addObject(3, 2, 21, 1, 0);
		    map.addObject(3, 12, 21, 0, 0);
		    map.addObject(3, 2, 47, 0, 0);
		    map.addObject(7, 7, 28, 0, 0);
		    map.addObject(1, 12, 47, 0, GameApp.packPosition(7, 49));
		    map.addObject(10, 7, 55, 0, 0);
		    nextState();
		    break;

		case 3:
		    map.loadMap("/map4.MAP");
		    fader.reset();
		    map.addArea(0, 5, 7, 2, 2);
		    map.addArea(0, 5, 23, 2, 2);
		    map.addArea(1, 5, 33, 2, 2);

		    map.addObject(1, 4, 12, 0, GameApp.packPosition(7, 13));
		    map.addObject(3, 9, 28, 1, 0);
		    map.addObject(3, 5, 28, 0, 0);
		    map.addObject(3, 2, 40, 0, 0);
		    map.addObject(3, 12, 41, 0, 0);
		    map.addObject(7, 7, 49, 0, 0);
		    map.addObject(10, 7, 56, 0, 0);
		    nextState();
		    break;

		case 4:
		    map.loadMap("/map5.MAP");
		    fader.reset();
		    map.addObject(1, 7, 17, 0, GameApp.packPosition(9, 13));
		    map.addObject(1, 11, 41, 0, GameApp.packPosition(9, 37));
		    map.addObject(1, 5, 21, 1, GameApp.packPosition(5, 20));
		    map.addObject(1, 13, 21, 2, GameApp.packPosition(13, 20));
		    map.addObject(1, 5, 33, 2, GameApp.packPosition(5, 32));
		    map.addObject(1, 13, 33, 1, GameApp.packPosition(13, 32));
		    map.addObject(1, 5, 45, 1, GameApp.packPosition(5, 44));
		    map.addObject(1, 13, 45, 1, GameApp.packPosition(13, 44));
		    map.addObject(6, 5, 35, GameApp.packPosition(9, 31), GameApp.packPosition(9, 25));
		    map.addObject(3, 9, 35, 1, 0);
		    map.addObject(7, 8, 49, 0, 0);
		    map.addObject(9, 1, 27, 0, 0);
		    map.addObject(9, 1, 39, 0, 0);
		    map.addObject(10, 8, 56, 0, 0);
		    nextState();
		    break;

		case 5:
		    map.loadMap("/map6.MAP");
		    fader.reset();
		    map.addObject(3, 10, 11, 0, 0);
		    map.addObject(3, 2, 47, 0, 0);
		    map.addObject(3, 12, 41, 1, 0);
		    map.addObject(11, 12, 21, 0, 0);
		    map.addObject(11, 12, 22, 0, 0);
		    map.addObject(11, 2, 30, 0, 0);
		    map.addObject(11, 2, 31, 0, 0);
		    map.addObject(11, 12, 34, 0, 0);
		    map.addObject(11, 12, 35, 0, 0);
		    map.addObject(11, 2, 38, 0, 0);
		    map.addObject(11, 2, 39, 0, 0);
		    map.addObject(11, 12, 43, 0, 0);
		    map.addObject(11, 12, 44, 0, 0);
		    map.addObject(7, 7, 49, 0, 0);
		    map.addObject(10, 7, 56, 0, 0);
		    nextState();
		    break;

		case 6:
		    map.loadMap("/map7.MAP");
		    fader.reset();
		    map.addObject(0, 5, 11, 0, 0);
		    map.addObject(0, 8, 11, 0, 0);
		    map.addObject(0, 5, 25, 0, 0);
		    map.addObject(0, 8, 25, 0, 0);

		    map.addObject(0, 2, 51, 0, 0);
		    map.addObject(0, 8, 51, 0, 0);

		    map.addObject(0, 2, 57, 0, 0);
		    map.addObject(0, 8, 57, 0, 0);
		    map.addArea(0, 5, 19, 2, 2);

		    map.addObject(4, 6, 33, 0, 1);
		    map.addObject(4, 6, 37, 0, 1);
		    map.addObject(4, 7, 37, 0, 1);
		    map.addObject(4, 8, 37, 0, 1);

		    map.addObject(4, 21, 14, 0, 1);
		    map.addObject(4, 49, 6, 0, 1);
		    map.addObject(3, 40, 7, 0, 0);
		    map.addObject(3, 42, 7, 0, 0);
		    map.addObject(3, 44, 7, 1, 0);
		    map.addObject(3, 45, 14, 0, 0);
		    map.addObject(3, 57, 41, 0, 0);
		    map.addObject(7, 52, 43, 0, 0);
		    map.addObject(7, 23, 54, 0, 0);

		    map.addObject(6, 19, 54, GameApp.packPosition(16, 54), GameApp.packPosition(12, 54));
		    map.addObject(8, 52, 47, 0, GameApp.packPosition(1, 9));

		    map.addObject(5, 55, 4, 2, GameApp.packPosition(55, 1));
		    map.addObject(5, 55, 6, 2, GameApp.packPosition(58, 1));
		    map.addObject(5, 32, 49, 2, GameApp.packPosition(32, 45));
		    map.addObject(5, 34, 51, 2, GameApp.packPosition(34, 54));
		    map.addObject(5, 42, 42, 2, GameApp.packPosition(42, 46));
		    map.addObject(5, 24, 57, 3, GameApp.packPosition(28, 56));

		    map.addObject(10, 5, 54, 0, 0);
		    nextState();
		    break;

		case 7:
		    map.loadMap("/map8.MAP");
		    fader.reset();
		    map.addObject(0, 5, 12, 0, 0);
		    map.addObject(0, 8, 12, 0, 0);

		    map.addObject(3, 52, 8, 0, 0);
		    map.addObject(3, 52, 14, 0, 0);
		    map.addObject(3, 52, 21, 1, 0);
		    map.addObject(3, 56, 51, 0, 0);
		    map.addObject(3, 56, 38, 0, 0);
		    map.addObject(3, 38, 48, 0, 0);
		    map.addObject(3, 37, 31, 0, 0);
		    map.addObject(3, 25, 31, 0, 0);
		    map.addObject(3, 1, 56, 1, 0);
		    map.addObject(3, 4, 56, 0, 0);

		    map.addObject(7, 25, 54, 0, 0);
		    map.addObject(7, 12, 27, 0, 0);

		    map.addObject(10, 5, 27, 0, 0);
		    map.addArea(2, 8, 44, 3, 3);
		    map.addArea(3, 16, 36, 3, 3);
		    nextState();
		    break;

		default:
		    // A stage outside 0..7 loads nothing and skips the nextState call made by every other
		    // case.
		    break;
		}

		// A stage case has moved on to state 11, which waits out its own transition from the next
		// tick.
		if (state == 11) {
		    break;
		}
		// wait out the transition before moving on
		if (transitionFrame < 20) {
		    ++transitionFrame;
		} else {
		    nextState();
		}
		break;

	    case 12:

		// The Fader updates before the map on each tick; map.finished is the only way out of play,
		// into state 13.
		fader.update();

		map.update();
		if (map.finished) {
		    state++;
		}
		break;

	    case 13: {

		// After 10 ticks this returns to state 1, which reloads the selector images. It also
		// clears map.finished so the next play doesn't end at once, and opens the following stage.
		// For example, finishing stage 7 opens nothing because 7 is not below lastStage.
		if (transitionFrame < 10) {
		    transitionFrame++;
		} else {
		    setState(1);
		    map.finished = false;
		    if (stage < lastStage && !unlocked[stage + 1]) {
			unlocked[stage + 1] = true;
		    }
		}
	    }
		break;

	    default:
		break;
	    }
	}
    }

    /**
     * Only sets the shared flag; update and paint check it on every call, and pauseSelection keeps
     * its last row.
     */
    public final void pauseGame() {
	GameApp.paused = true;
    }

    /**
     * States 1 and 10 draw nothing, so the screen keeps whatever the earlier frame drew there.
     */
    public final void paint(final Graphics g) {
	if (GameApp.paused) {

	    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	    g.setColor(0xC7D7FF);
	    // The panel is 80 by 32 at (64, 88), with two 16-pixel rows. The highlight is inset 2
	    // pixels and moves 16 per row, so row 1 starts at y 106.
	    g.fillRoundRect(64, 88, 80, 32, 6, 6);
	    g.setColor(0xFFF8C9);
	    g.fillRoundRect(64 + 2, 88 + 2 + (16 * pauseSelection), 80 - 4, 16 - 4, 2, 2);
	    g.setColor(0x000000);
	    // Both labels are centered at x 104, the middle of the panel, one per 16-pixel row.
	    g.drawString("\u7ee7\u7eed\u6e38\u620f", 104, 88, Graphics.TOP | Graphics.HCENTER);
	    g.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355", 104, 104, Graphics.TOP | Graphics.HCENTER);
	}

	else {

	    switch (state) {
	    case 0:
		g.setColor(0);
		// Three nested outlines of a 112 by 36 box at (59, 95). A 3-pixel slice sits 3 pixels
		// inside and moves right 3 pixels per load step, so at frame 32 it is at x 158.
		g.drawRect(59, 95, 112, 36);
		g.drawRect(59 + 1, 95 + 1, 112 - 2, 36 - 2);
		g.setColor(0xFFFFFF);
		g.drawRect(59 + 2, 95 + 2, 112 - 4, 36 - 4);
		g.setColor(255, 204, 0);
		g.fillRect(59 + 3 + frame * 3, 95 + 3, 3, 36 - 6);
		g.setColor(255, 255, 255);

		// Draw the text.
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString("\u5728\u9009\u5173\u753b\u9762\u4e2d\u6309*\u53f7\u952e", 0, 128, 0);
		g.drawString("\u53ef\u4ee5\u8fdb\u5165\u795e\u79d8\u5546\u5e97\uff0c\u53d1", 0, 148, 0);
		g.drawString("\u9001\u77ed\u4fe1\u8d2d\u4e70\u5173\u5361\uff0c\u8ba9\u6e38", 0, 168, 0);
		g.drawString("\u620f\u66f4\u8f7b\u677e\uff0c\u5feb\u53bb\u8bd5\u8bd5\u5427!", 0, 188, 0);
	    break;

	    case 2:
		// Three rows 50 pixels apart: the previous stage at y 146 when stage > 0, the current one
		// at 96 with the blinking border, and the next at 46 while stage + 1 < 8. The font frame
		// stage + 2 is drawn between frames 0 and 1, so stage 0 uses frame 2. A locked next stage
		// shows three mark images instead.
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

		if (stage - 1 >= 0) {
		    g.setColor(0x333333);
		    g.drawRect(27, 146, 122, 24);
		    g.setColor(0x444444);
		    g.drawRect(28, 147, 120, 22);
		    g.setColor(0xC5C5C5);
		    g.fillRect(29, 148, 118, 20);
		    font.draw(g, 0, 56, 150);
		    font.draw(g, stage - 1 + 2, 56 + 24, 150);
		    font.draw(g, 1, 56 + 48, 150);
		}

		if (frame % 4 == 0 || frame % 4 == 1) {
		    g.setColor(0xea7a00);
		    g.drawRect(27, 96, 122, 24);
		    g.setColor(0xfbb05d);
		    g.drawRect(28, 97, 120, 22);
		    g.setColor(0xC5C5C5);
		    g.fillRect(29, 98, 118, 20);
		} else {
		    g.setColor(0, 0xCA, 0xD7);
		    g.drawRect(27, 96, 122, 24);
		    g.setColor(0x47FDFF);
		    g.drawRect(28, 97, 120, 22);
		    g.setColor(0xC5C5C5);
		    g.fillRect(29, 98, 118, 20);
		}
		font.draw(g, 0, 56, 100);
		font.draw(g, stage + 2, 56 + 24, 100);
		font.draw(g, 1, 56 + 48, 100);

		if (stage + 1 < 8) {
		    g.setColor(0x333333);
		    g.drawRect(27, 46, 122, 24);
		    g.setColor(0x444444);
		    g.drawRect(28, 47, 120, 22);
		    if (unlocked[stage + 1]) {
			g.setColor(0xC5C5C5);
			g.fillRect(29, 48, 118, 20);
			font.draw(g, 0, 56, 50);
			font.draw(g, stage + 1 + 2, 56 + 24, 50);
			font.draw(g, 1, 56 + 48, 50);
		    } else {
			g.setColor(0xC5C5C5);
			g.fillRect(29, 48, 118, 20);
			g.drawImage(mark, 28 + 21, 50, Graphics.TOP | Graphics.LEFT);
			g.drawImage(mark, 28 + 54 + 0, 50, Graphics.TOP | Graphics.LEFT);
			g.drawImage(mark, 28 + 54 + 31, 50, Graphics.TOP | Graphics.LEFT);
		    }
		}

		// The left button shows only when the current stage is unlocked, matching the confirm
		// check in update.
		if (unlocked[stage]) {
		    button.draw(g, 0, 0, 194);
		}
		button.draw(g, 1, 191, 194);

		break;
	    case 3:
		// The state 2 layout, shifted up 5 pixels per frame. Each row shows one stage higher than
		// in state 2 because stage was already decremented. At frame 10 the row that began at 146
		// reaches the center at 96.
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

		if (stage - 1 >= 0) {
		    g.setColor(0x333333);
		    g.drawRect(27, 196 - 5 * frame, 122, 24);
		    g.setColor(0x444444);
		    g.drawRect(28, 197 - 5 * frame, 120, 22);
		    g.setColor(0xC5C5C5);
		    g.fillRect(29, 198 - 5 * frame, 118, 20);
		    font.draw(g, 0, 56, 200 - 5 * frame);
		    font.draw(g, stage + 2 - 1, 56 + 24, 200 - 5 * frame);
		    font.draw(g, 1, 56 + 48, 200 - 5 * frame);
		}

		if (stage >= 0) {
		    g.setColor(0x333333);
		    g.drawRect(27, 146 - 5 * frame, 122, 24);
		    g.setColor(0x444444);
		    g.drawRect(28, 147 - 5 * frame, 120, 22);
		    g.setColor(0xC5C5C5);
		    g.fillRect(29, 148 - 5 * frame, 118, 20);
		    font.draw(g, 0, 56, 150 - 5 * frame);
		    font.draw(g, stage + 2, 56 + 24, 150 - 5 * frame);
		    font.draw(g, 1, 56 + 48, 150 - 5 * frame);
		}

		if (frame % 4 == 0 || frame % 4 == 1) {
		    g.setColor(0xea7a00);
		    g.drawRect(27, 96 - 5 * frame, 122, 24);
		    g.setColor(0xfbb05d);
		    g.drawRect(28, 97 - 5 * frame, 120, 22);
		    g.setColor(0xC5C5C5);
		    g.fillRect(29, 98 - 5 * frame, 118, 20);
		} else {
		    g.setColor(0, 0xCA, 0xD7);
		    g.drawRect(27, 96 - 5 * frame, 122, 24);
		    g.setColor(0x47FDFF);
		    g.drawRect(28, 97 - 5 * frame, 120, 22);
		    g.setColor(0xC5C5C5);
		    g.fillRect(29, 98 - 5 * frame, 118, 20);
		}
		font.draw(g, 0, 56, 100 - 5 * frame);
		// stage + 2 + 1 is the stage being left, which keeps the blinking border as it scrolls
		// away.
		font.draw(g, stage + 2 + 1, 56 + 24, 100 - 5 * frame);
		font.draw(g, 1, 56 + 48, 100 - 5 * frame);

		if (stage + 2 < 8) {
		    g.setColor(0x333333);
		    g.drawRect(27, 46 - 5 * frame, 122, 24);
		    g.setColor(0x444444);
		    g.drawRect(28, 47 - 5 * frame, 120, 22);
		    if (unlocked[stage + 2]) {
			g.setColor(0xC5C5C5);
			g.fillRect(29, 48 - 5 * frame, 118, 20);
			font.draw(g, 0, 56, 50 - 5 * frame);
			font.draw(g, stage + 2 + 2, 56 + 24, 50 - 5 * frame);
			font.draw(g, 1, 56 + 48, 50 - 5 * frame);
		    } else {
			g.setColor(0xC5C5C5);
			g.fillRect(29, 48 - 5 * frame, 118, 20);
			g.drawImage(mark, 28 + 21, 50 - 5 * frame, Graphics.TOP | Graphics.LEFT);
			g.drawImage(mark, 28 + 54 + 0, 50 - 5 * frame, Graphics.TOP | Graphics.LEFT);
			g.drawImage(mark, 28 + 54 + 31, 50 - 5 * frame, Graphics.TOP | Graphics.LEFT);
		    }
		}
		break;

	    case 4:
		// Mirror of state 3: the rows move down 5 pixels per frame and an extra row enters from y
		// -4, since stage was already incremented. The row that began at 46 reaches 96 at frame
		// 10.
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

		if (stage - 2 >= 0) {
		    g.setColor(0x333333);
		    g.drawRect(27, 146 + 5 * frame, 122, 24);
		    g.setColor(0x444444);
		    g.drawRect(28, 147 + 5 * frame, 120, 22);
		    g.setColor(0xC5C5C5);
		    g.fillRect(29, 148 + 5 * frame, 118, 20);
		    font.draw(g, 0, 56, 150 + 5 * frame);
		    font.draw(g, stage - 2 + 2, 56 + 24, 150 + 5 * frame);
		    font.draw(g, 1, 56 + 48, 150 + 5 * frame);
		}

		if (frame % 4 == 0 || frame % 4 == 1) {
		    g.setColor(0xea7a00);
		    g.drawRect(27, 96 + 5 * frame, 122, 24);
		    g.setColor(0xfbb05d);
		    g.drawRect(28, 97 + 5 * frame, 120, 22);
		    g.setColor(0xC5C5C5);
		    g.fillRect(29, 98 + 5 * frame, 118, 20);
		} else {
		    g.setColor(0, 0xCA, 0xD7);
		    g.drawRect(27, 96 + 5 * frame, 122, 24);
		    g.setColor(0x47FDFF);
		    g.drawRect(28, 97 + 5 * frame, 120, 22);
		    g.setColor(0xC5C5C5);
		    g.fillRect(29, 98 + 5 * frame, 118, 20);
		}
		font.draw(g, 0, 56, 100 + 5 * frame);
		// stage - 1 + 2 is the stage being left, still highlighted as it scrolls down.
		font.draw(g, stage - 1 + 2, 56 + 24, 100 + 5 * frame);
		font.draw(g, 1, 56 + 48, 100 + 5 * frame);

		if (stage < 8) {
		    g.setColor(0x333333);
		    g.drawRect(27, 46 + 5 * frame, 122, 24);
		    g.setColor(0x444444);
		    g.drawRect(28, 47 + 5 * frame, 120, 22);
		    g.setColor(0xC5C5C5);
		    g.fillRect(29, 48 + 5 * frame, 118, 20);
		    font.draw(g, 0, 56, 50 + 5 * frame);
		    font.draw(g, stage + 2, 56 + 24, 50 + 5 * frame);
		    font.draw(g, 1, 56 + 48, 50 + 5 * frame);
		}

		if (stage + 1 < 8) {
		    g.setColor(0x333333);
		    g.drawRect(27, -4 + 5 * frame, 122, 24);
		    g.setColor(0x444444);
		    g.drawRect(28, -3 + 5 * frame, 120, 22);
		    if (unlocked[stage + 1]) {
			g.setColor(0xC5C5C5);
			g.fillRect(29, -2 + 5 * frame, 118, 20);
			font.draw(g, 0, 56, 0 + 5 * frame);
			font.draw(g, stage + 2 + 1, 56 + 24, 0 + 5 * frame);
			font.draw(g, 1, 56 + 48, 0 + 5 * frame);
		    } else {
			g.setColor(0xC5C5C5);
			g.fillRect(29, -2 + 5 * frame, 118, 20);
			g.drawImage(mark, 28 + 21, 0 + 5 * frame, Graphics.TOP | Graphics.LEFT);
			g.drawImage(mark, 28 + 54 + 0, 0 + 5 * frame, Graphics.TOP | Graphics.LEFT);
			g.drawImage(mark, 28 + 54 + 31, 0 + 5 * frame, Graphics.TOP | Graphics.LEFT);
		    }
		}
		break;

	    case 10:

		break;
	    case 11:

		// The screen stays black for 10 ticks. Then two curtains shrink from the middle of the
		// 208-pixel area by 10 pixels per tick, so at tick 20 each is 4 pixels wide.
		if (transitionFrame < 10) {
		    g.setColor(0);
		    g.fillRect(0, 0, GameApp.width, GameApp.height);
		} else {
		    map.paint(g);

		    g.setColor(0);
		    g.fillRect(0, 0, GameApp.width / 2 - (transitionFrame - 10) * 10, GameApp.height);
		    g.fillRect(GameApp.width / 2 + (transitionFrame - 10) * 10, 0, GameApp.width / 2 - (transitionFrame - 10) * 10, GameApp.height);
		}
		break;

	    case 12: {

		// The map is drawn first so the Fader paints on top of it.
		map.paint(g);

		fader.paint(g);

	    }
		break;
	    case 13: {

		g.setColor(0);
		// Two 8-pixel bars start at the edges and move inward 10 pixels per tick, reaching x 100
		// and 108 at tick 10. The map overlay is painted over them.
		g.fillRect(transitionFrame * 10, 0, 8, GameApp.height);
		g.fillRect(GameApp.width - transitionFrame * 10, 0, 8, GameApp.height);

		map.paintOverlay(g);
	    }
		break;

	    default:
		break;
	    }
	}
    }
} // end class
