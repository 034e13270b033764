/*
 * Drives the whole game through MicroEmulator's headless display, pressing raw key codes and
 * firing commands as a player would. The tests run in name order and share one running MIDlet, so
 * each starts on the screen the previous one left: menu, stage selector, a played stage, pause,
 * shop, every stage, back to the menu, and exit. press and await keep in step with the game loop
 * by polling shared state such as GameApp.key and the current scene's state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Plays the game in MicroEmulator as a player would, in order: each test goes on
 * from the screen that the one before it left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    /**
     * Raw codes sent to the canvas: keyPressed turns -6 into 1024 and -7 into 1025, maps 42
     * (KEY_STAR) to 11, and leaves the rest to getGameAction.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CONFIRM = -6, BACK = -7, STAR = 42;
    static GameApp app;

    @BeforeClass
    public static void start() throws Exception {
        // A 208 by 208 screen, with the MIDlet loaded by the system class loader so that the cast
        // to GameApp and its static fields work here.
        Headless.main(new String[] {"--resizableDevice", "208", "208", "--appclassloader", "system", "--rms", "memory", "GameApp"});
        await(() -> MIDletBridge.getCurrentMIDlet() instanceof GameApp);
        app = (GameApp) MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Polls every 5 ms and fails once 20 seconds pass without the condition holding.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses a key and waits until the game loop has taken it. */
    static void press(int code) throws InterruptedException {
        display().keyPressed(code);
        CountDownLatch delivered = new CountDownLatch(1);
        // The callSerially task runs on the display's event thread after the queued key event, so
        // the latch shows that keyPressed has set GameApp.key. Waiting for it to drop to 0 then
        // shows that a tick has used it, so the next press never replaces an unread key.
        display().getDisplay().callSerially(delivered::countDown);
        assertTrue(delivered.await(20, TimeUnit.SECONDS));
        await(() -> GameApp.key == 0);
    }

    static void press(int code, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(code);
        }
    }

    /**
     * Fires the first command of the given type on the current screen, such as the shop's OK or
     * BACK.
     */
    static void command(int type) {
        Vector<?> commands = display().getCurrentUI().getCommandsUI();
        for (Object ui : commands) {
            Command c = ((CommandUI) ui).getCommand();
            if (c.getCommandType() == type) {
                display().commandAction(c, display().getCurrent());
                return;
            }
        }
        fail("no command of type " + type);
    }

    static GameStage stage() {
        return (GameStage) app.scene;
    }

    static void enterStage() throws InterruptedException {
        press(CONFIRM);
        await(() -> stage().state == 12 && stage().fader.level == 0);
    }

    static void playerAt(int x, int y) {
        assertEquals(x + "," + y, stage().map.playerX + "," + stage().map.playerY);
    }

    @Test
    public void step1StartShowsTheMenuThenTheSelector() throws Exception {
        assertTrue(app.scene instanceof Scene);
        // State 10 follows the logo's 20 ticks. DOWN then UP leave row 0 selected, and its confirm
        // goes through state 11 to a GameStage.
        await(() -> app.scene.state == 10);
        press(DOWN);
        assertEquals(1, ((Scene) app.scene).menuSelection);
        press(UP);
        press(CONFIRM);
        await(() -> app.scene instanceof GameStage && stage().state == 2);
    }

    @Test
    public void step2SelectorScrollsAndEntersOnlyUnlockedStages() throws Exception {
        press(UP);
        await(() -> stage().stage == 1 && stage().state == 2);
        // Stage 1 is still locked, so confirm leaves the selector in state 2.
        press(CONFIRM);
        assertEquals(2, stage().state);
        press(DOWN);
        await(() -> stage().stage == 0 && stage().state == 2);
        press(DOWN);
        assertEquals(0, stage().stage);
        // Holding the MIDlet's lock stops the loop from ticking between these hand-run updates.
        synchronized (app) {
            // two ticks of the loop: the confirm key, then the tick that fills the map
            GameApp.key = 1024;
            stage().update();
            GameApp.key = 0;
            stage().update();
            assertEquals("curtains start from black", "11,0", stage().state + "," + stage().transitionFrame);
        }
        await(() -> stage().state == 12 && stage().fader.level == 0);
        playerAt(7, 1);
    }

    @Test
    public void step3PlayReachesTheExitAndUnlocksTheNextStage() throws Exception {
        // The stop at 7,12 lasts until the three steps left and back; after them, thirty downs
        // reach 7,42.
        press(DOWN, 11);
        playerAt(7, 12);
        press(DOWN);
        playerAt(7, 12);
        press(LEFT, 3);
        press(RIGHT, 3);
        press(DOWN, 30);
        playerAt(7, 42);
        press(DOWN);
        playerAt(7, 42);
        press(LEFT);
        press(DOWN, 2);
        press(RIGHT);
        assertFalse(GameStage.unlocked[1]);
        press(DOWN, 11);
        await(() -> stage().state == 2 && GameStage.unlocked[1]);
        assertFalse(GameStage.unlocked[2]);
    }

    /** Picks "continue" in the pause menu that a hidden canvas brings up. */
    static void resume() throws InterruptedException {
        press(UP);
        press(CONFIRM);
        assertFalse(GameApp.paused);
    }

    @Test
    public void step4PauseResumesOrReturnsToTheSelector() throws Exception {
        enterStage();
        // BACK arrives as 1025, which pauses, and while paused DOWN moves nothing.
        press(BACK);
        assertTrue(GameApp.paused);
        press(DOWN);
        playerAt(7, 1);
        resume();
        press(DOWN);
        playerAt(7, 2);
        // pauseApp reaches pauseGame, which sets paused. DOWN and CONFIRM then pick pause-menu row
        // 1, back to the selector.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(GameApp.paused);
        press(DOWN);
        press(CONFIRM);
        await(() -> stage().state == 2 && !GameApp.paused);
    }

    @Test
    public void step5ShopSellsEveryStageOnlyWhenTheSmsIsPaid() throws Exception {
        // STAR arrives as key 11 and opens the shop Form; hiding the canvas pauses the game, so it
        // comes back paused.
        press(STAR);
        await(() -> display().getCurrent() instanceof Form);
        command(Command.BACK);
        await(() -> display().getCurrent() == app.canvas && GameApp.paused);
        resume();
        assertEquals("\u8d2d\u4e70\u5931\u8d25", buy());
        assertFalse(GameStage.unlocked[2]);

        // send throws unless paid is set, so the first buy fails and this one succeeds and opens
        // every stage.
        org.microemu.cldc.sms.Connection.paid = true;
        assertEquals("\u8d2d\u4e70\u6210\u529f", buy());
        for (boolean open : GameStage.unlocked) {
            assertTrue(open);
        }
    }

    /** Buys in the shop and returns what the Alert says, then dismisses it and the pause menu. */
    static String buy() throws InterruptedException {
        // The shop hid the canvas, so after the Alert closes, resume leaves the pause menu.
        press(STAR);
        await(() -> display().getCurrent() instanceof Form);
        command(Command.OK);
        await(() -> display().getCurrent() instanceof Alert);
        String text = ((Alert) display().getCurrent()).getString();
        command(Command.OK);
        await(() -> display().getCurrent() == app.canvas);
        resume();
        return text;
    }

    @Test
    public void step6EveryStageLoadsAndPlays() throws Exception {
        // Stages 1 to 7 are open after the purchase. Each is entered, walked one step down to row
        // 2, and then left through pause-menu row 1.
        for (int i = 1; i < 8; i++) {
            final int next = i;
            press(UP);
            await(() -> stage().stage == next && stage().state == 2);
            enterStage();
            int x = stage().map.playerX;
            press(DOWN);
            playerAt(x, 2);
            press(BACK);
            press(DOWN);
            press(CONFIRM);
            await(() -> stage().state == 2);
        }
    }

    @Test
    public void step7BackLeavesTheSelectorForTheMenu() throws Exception {
        press(BACK);
        await(() -> app.scene instanceof Scene && app.scene.state == 10);
    }

    @Test
    public void step8ArchiveHoldsEveryImageAtItsFrameSize() {
        app.openResource("/game.bin");
        String[] names = {"bg.png", "font.png", "mark.png", "tiles.png", "sprites.png"};
        // Width is frame count times frame size: 10 font frames of 18; 3 tile frames for the
        // values 0 to 2; 17 sprite frames for object types 0 to 11, the player at 12 and areas
        // from 13.
        int[][] sizes = {{208, 208}, {10 * 18, 18}, {18, 18}, {3 * 16, 16}, {17 * 16, 16}};
        for (int i = 0; i < names.length; i++) {
            Image image = app.loadImage(names[i]);
            assertEquals(names[i], sizes[i][0] + "x" + sizes[i][1], image.getWidth() + "x" + image.getHeight());
        }
        app.closeResource();
    }

    @Test
    public void step9ExitEndsTheMidlet() throws Exception {
        // Menu row 1 calls destroyApp, which clears running and ends the loop.
        press(DOWN);
        press(CONFIRM);
        await(() -> !app.running);
    }
}
