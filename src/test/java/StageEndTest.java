/*
 * Plays three stage endings on one running game, in test-name order, so each test starts from the
 * level, score and lives the one before left behind. Each test changes state through Game.run,
 * then polls with Game.waitFor until the curtain and score screen have passed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 8: the end of a stage through the curtain and the score screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageEndTest {

    @BeforeClass
    public static void play() throws Exception {
        Game.toMenu();
        Game.open(0, 8);
    }

    /** Lets the curtain fall (an early left soft is ignored), then leaves the score screen. */
    private static void throughTheCurtain() throws Exception {
        Game.waitFor(() -> GameScreen.fadeRow >= 0);
        // Holds soft-left only if the row is still below 13 at this moment, so that press lands
        // during the fall.
        Game.run(() -> GameCanvas.keysDown[GameCanvas.keySoftLeft] = GameScreen.fadeRow < 13);
        Game.waitFor(() -> GameScreen.fadeRow >= 14);
        Game.press(Game.SOFT_LEFT);
        Game.waitFor(() -> GameScreen.fadeRow == -1);
    }

    @Test
    public void job08aLossRestartsTheGroupOfFiveWithScore0And3Lives() throws Exception {
        Game.run(() -> {
            CreatureScene.loadStage(7);
            Paddle.score = 500;
            // With no lives and shieldTime set to -1, the bullet aimed at the paddle drives lives
            // below zero.
            Paddle.lives = 0;
            Paddle.shieldTime = -1;
            Bullets.addBullet(Paddle.paddleX, GameScreen.screenHeight - Paddle.sprite.getHeight(), 1);
        });
        Game.waitFor(() -> Paddle.lives < 0);
        throughTheCurtain();
        // Lives and score are reset as well as the level.
        assertEquals(5, CreatureScene.currentLevel);
        assertEquals(0, Paddle.score);
        assertEquals(3, Paddle.lives);
    }

    @Test
    public void job08bWinGoesToTheNextStageKeepingScoreAndLives() throws Exception {
        Game.run(() -> {
            Paddle.score = 300;
            // Zero sprites counts as a win.
            CreatureScene.spriteCount = 0;
        });
        throughTheCurtain();
        // Level 5 from the previous test plus one.
        assertEquals(6, CreatureScene.currentLevel);
        assertEquals(300, Paddle.score);
        assertEquals(3, Paddle.lives);
    }

    @Test
    public void job08cWinningStage50DeletesTheSaveAndReturnsToTheMenu() throws Exception {
        // Writes a 12-byte record so its deletion can be checked.
        Game.saveRecord("bobr.save", new byte[12]);
        Game.run(() -> {
            CreatureScene.loadStage(49);
            CreatureScene.spriteCount = 0;
        });
        Game.waitFor(() -> GameScreen.fadeRow >= 14);
        Game.press(Game.SOFT_LEFT);
        // Screen 0 is awaited instead of fadeRow returning to -1.
        Game.waitFor(() -> GameCanvas.currentScreen == 0);
        assertFalse(GameCanvas.dataLoaded);
        assertThrows(RecordStoreNotFoundException.class, () -> Game.record("bobr.save"));
    }
}
