/*
 * Plays one game through the jobs in method-name order, with each test continuing from the state
 * the previous one left: a new game, moving and shooting, pausing and continuing, cheat keys,
 * hiding the display, and exit with a save. Game.roll is lowered where creatures must act and set
 * back to 7 afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 5, 6, 9, 15, 16 and 12 (exit with a game in progress) in one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    @BeforeClass
    public static void menu() throws Exception {
        Game.toMenu();
    }

    @Test
    public void job05NewGameStartsStage1With3Lives() throws Exception {
        // A new game starts at stage index 0 with score 0, three lives and six creatures.
        Game.open(0, 8);
        assertEquals(0, CreatureScene.currentLevel);
        assertEquals(0, Paddle.score);
        assertEquals(3, Paddle.lives);
        assertEquals(6, CreatureScene.spriteCount);
    }

    @Test
    public void job06ShipMovesAndShootsTheSwarmWhichShootsBack() throws Exception {
        int x = Paddle.paddleX;
        // RIGHT is held until the ship has moved more than 10 pixels, then LEFT until it is back
        // within 2 pixels of its start.
        Game.hold(Game.RIGHT, () -> Paddle.paddleX > x + 10);
        Game.hold(Game.LEFT, () -> Paddle.paddleX <= x + 2);
        // The pixel at ship x plus 7 on the ship's top row is read on the event thread from the
        // last painted frame and must be white.
        assertEquals("the ship is drawn after the labels", 0xFFFFFF, (int) Game.call(() ->
                Game.pixel(Paddle.paddleX + 7, GameScreen.screenHeight - Paddle.sprite.getHeight())));
        int offset = CreatureScene.offsetX;
        // Fire is held until one of the six creatures is gone; with the dice at 7 that kill scores
        // 7.
        Game.hold(Game.FIRE, () -> CreatureScene.spriteCount < 6);
        assertEquals("one creature of scale 1 gives 7 points with the dice at 7", 7, Paddle.score);
        assertTrue("the swarm sweeps", CreatureScene.offsetX != offset || CreatureScene.offsetY != 0);
        // A 60 second shield keeps lives safe while the dice at 1 make creatures act: the test
        // waits for a selected creature with a shot of type 1 first in the list, then for two
        // creatures in all to be gone.
        Game.run(() -> Paddle.shieldTime = System.currentTimeMillis() + 60000);
        Game.roll = 1;
        Game.waitFor(() -> CreatureScene.selected != -1 && Bullets.bullets.length > 0 && Bullets.bullets[2] == 1);
        Game.waitFor(() -> CreatureScene.spriteCount < 4);
        Game.roll = 7;
        assertTrue("glow background", Game.<Boolean>call(() -> GameScreen.pixels[0] != 0));
    }

    @Test
    public void job09PauseGoesToTheMenuAndContinueResumes() throws Exception {
        // The right soft key during play returns to the menu, where item 0 now opens screen 9; the
        // unchanged creature count shows the same game goes on, and the changing offsets show the
        // swarm moving again.
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(() -> GameCanvas.currentScreen == 0);
        int count = CreatureScene.spriteCount;
        Game.open(0, 9);
        assertEquals(count, CreatureScene.spriteCount);
        int position = Game.call(() -> CreatureScene.offsetX + CreatureScene.offsetY);
        Game.waitFor(() -> CreatureScene.offsetX + CreatureScene.offsetY != position);
    }

    @Test
    public void job15CheatsSkipTheStageAndShieldTheShip() throws Exception {
        // The digits go to keyPressed as key codes: 1256 moves to stage index 1, 3389 gives a
        // shield lasting more than 90 s, and 33389 with its extra 3 leaves shieldTime at -1.
        Game.keys("1256");
        assertEquals(1, CreatureScene.currentLevel);
        Game.keys("3389");
        assertTrue(Paddle.shieldTime > System.currentTimeMillis() + 90000);
        Game.run(() -> Paddle.shieldTime = -1);
        Game.keys("33389");
        assertEquals("a broken sequence does nothing", -1, Paddle.shieldTime);
    }

    @Test
    public void job16HidingDuringPlayComesBackToTheMenu() throws Exception {
        // Showing another Displayable and then the canvas again hides and shows the game, which
        // comes back on the menu.
        Game.run(() -> Mid.dis.setCurrent(new Form("call")));
        Game.run(() -> Mid.dis.setCurrent(Game.canvas));
        Game.waitFor(() -> GameCanvas.currentScreen == 0);
    }

    @Test
    public void job17ExitYesSavesTheGameInProgress() throws Exception {
        // Exit with a game under way saves a game record of three ints: stage index 1, which the
        // cheat set, then the score and the lives.
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(() -> GameCanvas.currentScreen == 7);
        Game.press(Game.SOFT_LEFT);
        Game.waitFor(Game::closed);
        DataInputStream saved = Game.record("bobr.save");
        assertEquals(1, saved.readInt());
        assertEquals(Paddle.score, saved.readInt());
        assertEquals(Paddle.lives, saved.readInt());
    }
}
