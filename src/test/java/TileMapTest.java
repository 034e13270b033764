/*
 * Checks TileMap's movement and switch rules by writing a game action into GameApp.key and calling
 * update directly, with no canvas or loop. Each test reloads the map, which clears objects, areas
 * and finished.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * TileMap's rules on an open map1 (a wall border, the player starting at 7, 1), with objects placed
 * around the start.
 */
public class TileMapTest {

    /**
     * Canvas game-action values, written straight into GameApp.key.
     */
    static final int UP = 1, DOWN = 6, LEFT = 2, RIGHT = 5;
    /**
     * loadMap and update never use the GameApp, so null is enough. The fader starts at level 0, so
     * the map takes keys.
     */
    Fader fader = new Fader(null);
    TileMap map = new TileMap(null, fader);

    @Before
    public void load() {
        map.loadMap("/map1.MAP");
        GameApp.paused = false;
    }

    void move(int key, int x, int y) {
        GameApp.key = key;
        map.update();
        assertEquals(x + "," + y, map.playerX + "," + map.playerY);
    }

    @Test
    public void wallsObstaclesAreasAndTheFadeBlock() {
        move(UP, 7, 1);
        map.addArea(0, 8, 1, 2, 2);
        move(RIGHT, 7, 1);
        for (int type = 0; type < 12; type++) {
            map.loadMap("/map1.MAP");
            // packPosition(1, 9) is 73, which setTile reads as column 1, row 9, off the path.
            // Reloading reopens the doors that earlier types closed.
            map.addObject(type, 7, 2, 0, GameApp.packPosition(1, 9));
            GameApp.key = DOWN;
            map.update();
            boolean blocked = type == 0 || type == 3 || type == 4 || type == 7 || type == 9 || type == 11;
            assertEquals("type " + type, blocked, map.playerY == 1);
        }
        map.loadMap("/map1.MAP");
        fader.reset();
        move(DOWN, 7, 1);
        fader.level = 0;
        move(DOWN, 7, 2);
    }

    @Test
    public void switchesOpenTheirDoors() {
        // Type 1 (like 5 and 8) has one door at b; type 6 has two, at a and b.
        map.addObject(1, 6, 1, 0, GameApp.packPosition(7, 2));
        map.addObject(6, 8, 1, GameApp.packPosition(9, 1), GameApp.packPosition(8, 2));
        // The door at 7,2 holds until the player steps on the type 1 switch at 6,1; type 6 at 8,1
        // then opens 9,1 and 8,2.
        move(DOWN, 7, 1);
        move(LEFT, 6, 1);
        move(RIGHT, 7, 1);
        move(DOWN, 7, 2);
        move(RIGHT, 7, 2);
        move(UP, 7, 1);
        move(RIGHT, 8, 1);
        move(RIGHT, 9, 1);
        move(LEFT, 8, 1);
        move(DOWN, 8, 2);
    }

    @Test
    public void aPairedSwitchOpensOnlyWithItsPartner() {
        map.addObject(2, 6, 1, GameApp.packPosition(8, 1), GameApp.packPosition(7, 2));
        map.addObject(2, 8, 1, GameApp.packPosition(6, 1), GameApp.packPosition(7, 2));
        // The first switch alone leaves the door shut; stepping on its partner at 8,1 opens it.
        move(LEFT, 6, 1);
        move(RIGHT, 7, 1);
        move(DOWN, 7, 1);
        move(RIGHT, 8, 1);
        move(LEFT, 7, 1);
        move(DOWN, 7, 2);
    }

    @Test
    public void theExitFinishesAndTheRightSoftKeyPauses() {
        map.addObject(10, 7, 2, 0, 0);
        move(DOWN, 7, 2);
        assertTrue(map.finished);
        map.loadMap("/map1.MAP");
        assertFalse(map.finished);
        // 1025 sets paused and returns before any move.
        move(1025, 7, 1);
        assertTrue(GameApp.paused);
    }
}
