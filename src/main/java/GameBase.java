/*
 * A screen that GameApp runs: the loop calls update once a tick and paint after it. state, frame and
 * transitionFrame are the counters that the subclasses' state machines run on.
 */
import javax.microedition.lcdui.Graphics;

public abstract class GameBase {

    public GameApp app;
    public int state;
    public int frame;
    public int transitionFrame;

    public GameBase(final GameApp gameApp) {
	app = gameApp;
    }

    /**
     * Both counters restart with every new state.
     */
    public void setState(final int s) {
	state = s;
	frame = 0;
	transitionFrame = 0;
    }

    public void nextState() {
	setState(state + 1);
    }

    public abstract void update();

    public abstract void paint(Graphics g);

    public void pauseGame() {
    }
}
