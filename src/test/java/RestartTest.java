/*
 * Starts the game and then, before any waiting, writes an options record with sound on, hints on
 * and language 0, and a game record with stage index 7, score 1234 and two lives. Because sound
 * was saved on, the sound question (screen 3) appears. After No, menu item 0 opens screen 9 with
 * the saved game restored.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** Jobs 1 and 13 on a later run: options saved with sound on and a saved game. */
public class RestartTest {

    @Test
    public void job13LaterRunAsksForSoundThenContinuesTheSavedGame() throws Exception {
        Game.start();
        ByteArrayOutputStream options = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(options);
        out.writeBoolean(true);
        out.writeBoolean(true);
        out.writeByte(0);
        Game.saveRecord("bobr.save.opt", options.toByteArray());
        ByteArrayOutputStream game = new ByteArrayOutputStream();
        out = new DataOutputStream(game);
        out.writeInt(7);
        out.writeInt(1234);
        out.writeInt(2);
        Game.saveRecord("bobr.save", game.toByteArray());
        Game.waitFor(() -> GameCanvas.currentScreen == 3);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(() -> GameCanvas.currentScreen == 0);
        Game.open(0, 9);
        assertEquals(7, CreatureScene.currentLevel);
        // Stage index 7 is shown as level 2, sub-level 3, checked as 2 * 10 + 3 = 23.
        assertEquals("stage 2-3", 2 * 10 + 3, CreatureScene.level * 10 + CreatureScene.subLevel);
        assertEquals(1234, Paddle.score);
        assertEquals(2, Paddle.lives);
    }
}
