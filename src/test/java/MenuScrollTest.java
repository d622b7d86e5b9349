/*
 * Starts the game on a resizable 176 by 150 device, where only four of the six main menu items
 * fit, and answers the language list and the sound question. It then steps the selection with UP
 * and DOWN, reading the selected index and scrollOffset by reflection after each press.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Menu wrap and scroll on a screen too short for the main menu's six items. */
public class MenuScrollTest {

    /** Presses the key, then gives the selected item and the first one shown. */
    private static int[] after(int key) throws Exception {
        // press returns only once the game has cleared the key flag, so the fields read here
        // already show the result of the key.
        Game.press(key);
        return new int[] {(Integer) Game.field(GameCanvas.class, "selected"),
            (Integer) Game.field(GameCanvas.class, "scrollOffset")};
    }

    @Test
    public void upAndDownWrapAndScrollTheList() throws Exception {
        Game.start("--resizableDevice", "176", "150");
        Game.waitFor(() -> GameCanvas.currentScreen == 10);
        Game.press(Game.FIRE);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(() -> GameCanvas.currentScreen == 0);
        assertEquals("four of six shown", 4, Game.field(GameCanvas.class, "visibleItems"));
        // Traced window of four: UP from 0 wraps to 5 with the window starting at 2; 4, 3 and 2
        // stay inside it; UP to 1 moves the start to 1; DOWN to 2, 3 and 4 stays in window 1 to 4;
        // DOWN to 5 moves the start to 2; DOWN from 5 wraps to 0 with the start at 0.
        assertArrayEquals("up from the first wraps to the last", new int[] {5, 2}, after(Game.UP));
        assertArrayEquals(new int[] {4, 2}, after(Game.UP));
        assertArrayEquals(new int[] {3, 2}, after(Game.UP));
        assertArrayEquals(new int[] {2, 2}, after(Game.UP));
        assertArrayEquals("up at the top of the window scrolls", new int[] {1, 1}, after(Game.UP));
        assertArrayEquals(new int[] {2, 1}, after(Game.DOWN));
        assertArrayEquals(new int[] {3, 1}, after(Game.DOWN));
        assertArrayEquals(new int[] {4, 1}, after(Game.DOWN));
        assertArrayEquals("down at the bottom of the window scrolls", new int[] {5, 2}, after(Game.DOWN));
        assertArrayEquals("down from the last wraps to the first", new int[] {0, 0}, after(Game.DOWN));
    }
}
