/*
 * Checks single rules of play on the game's event thread, with each test setting the state it
 * needs inside Game.call. Creatures are kept in CreatureScene.sprites as 8 ints each: the glyph at
 * 0, x and y at 1 and 2 (added to the swarm offsets) and hit points at 6. Shots are kept in
 * Bullets.bullets as 3 ints each, with the type third. The rules covered are damage and score, the
 * rocket burst, shots leaving or hitting, lives per 1000 points, the shield after a hit, and the
 * wrapping and scrolling of the help text.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules play and the text screens rest on, each checked on the game's event thread. */
public class RulesTest {

    @BeforeClass
    public static void play() throws Exception {
        Game.toMenu();
        Game.open(0, 8);
    }

    /** A shot of the given type just below creature i, so that its next move hits. */
    private static void shootAt(int i, int type) {
        // Starting one glyph height below the creature's top makes the shot's next move in
        // updateBullets reach creature i.
        int x = CreatureScene.sprites[i * 8 + 1] + CreatureScene.offsetX;
        int y = CreatureScene.sprites[i * 8 + 2] + CreatureScene.offsetY;
        Bullets.addBullet(x, y + BitmapFont.glyphHeight(CreatureScene.sprites[i * 8], 1), type);
    }

    @Test
    public void shotsTakeHitPointsAndAKillScores() throws Exception {
        int[] seen = Game.call(() -> {
            // Creature 0 gets 2 hit points: the first shot leaves it 1 with six creatures and
            // score 0; the second kills it, leaving five creatures, score 7 and no shots.
            CreatureScene.loadStage(0);
            Paddle.score = 0;
            CreatureScene.sprites[6] = 2;
            shootAt(0, Bullets.BULLET);
            Bullets.updateBullets();
            int[] after = {CreatureScene.sprites[6], CreatureScene.spriteCount, Paddle.score, 0, 0, 0};
            shootAt(0, Bullets.BULLET);
            Bullets.updateBullets();
            after[3] = CreatureScene.spriteCount;
            after[4] = Paddle.score;
            after[5] = Bullets.bullets.length;
            return after;
        });
        assertArrayEquals(new int[] {1, 6, 0, 5, 7, 0}, seen);
    }

    @Test
    public void aRocketHitsFor2AndItsBurstFor3More() throws Exception {
        // A rocket on creature 0 with 5 hit points kills it; removing the record shifts creature 1
        // into slot 0, so sprites[6] reads its 9. The swarm is then cut to one creature with 1 hit
        // point by trimming both arrays, and a rocket takes the count to 0. Reloading stage 0
        // gives later tests a full swarm again.
        int[] seen = Game.call(() -> {
            CreatureScene.loadStage(0);
            CreatureScene.sprites[6] = 5;
            CreatureScene.sprites[8 + 6] = 9;
            shootAt(0, Bullets.BAZUKA);
            Bullets.updateBullets();
            int[] after = {CreatureScene.spriteCount, CreatureScene.sprites[6], 0};
            CreatureScene.sprites = Arrays.copyOf(CreatureScene.sprites, 8);
            CreatureScene.kindIndex = Arrays.copyOf(CreatureScene.kindIndex, 1);
            CreatureScene.spriteCount = 1;
            CreatureScene.sprites[6] = 1;
            shootAt(0, Bullets.BAZUKA);
            Bullets.updateBullets();
            after[2] = CreatureScene.spriteCount;
            CreatureScene.loadStage(0);
            return after;
        });
        assertArrayEquals("5 hit points gone in one hit, the neighbour outside the burst untouched, the last one killed",
                new int[] {5, 9, 0}, seen);
    }

    @Test
    public void aShotThatLeavesOrHitsTakesNoOtherShotAlong() throws Exception {
        // An enemy shot sits on creature 1 and a player shot starts at the top right corner, at y
        // 0. After one update a single shot is left and creature 1 is unhurt; a shot at creature 0
        // then takes it from 5 to 4, and one shot is still left, so removing a shot drops no
        // other.
        int[] seen = Game.call(() -> {
            CreatureScene.loadStage(0);
            CreatureScene.sprites[6] = 5;
            int points = CreatureScene.sprites[8 + 6];
            Bullets.addBullet(CreatureScene.sprites[8 + 1] + CreatureScene.offsetX,
                    CreatureScene.sprites[8 + 2] + CreatureScene.offsetY, Bullets.BULLET_ENEMY);
            Bullets.addBullet(GameScreen.screenWidth - 1, 0, Bullets.BULLET);
            Bullets.lastBullTime = System.currentTimeMillis();
            Bullets.updateBullets();
            int[] after = {Bullets.bullets.length / 3, CreatureScene.sprites[8 + 6] - points, 0, 0, 0};
            shootAt(0, Bullets.BULLET);
            Bullets.lastBullTime = System.currentTimeMillis();
            Bullets.updateBullets();
            after[2] = Bullets.bullets.length / 3;
            after[3] = CreatureScene.sprites[6];
            after[4] = CreatureScene.sprites[8 + 6] - points;
            return after;
        });
        assertArrayEquals("the enemy shot on creature 1 stays, creature 1 unhurt, creature 0 hit once",
                new int[] {1, 0, 1, 4, 0}, seen);
    }

    @Test
    public void every1000PointsGiveALifeButNotDuringTheCurtain() throws Exception {
        int[] seen = Game.call(() -> {
            // addScore(1) adds 7 here, as a scale 1 kill does with the dice at 7: 995 + 7 = 1002
            // passes 1000 and lives go from 3 to 4. With fadeRow at 0 the same call adds nothing,
            // and fadeRow goes back to -1 afterwards.
            Paddle.score = 995;
            Paddle.lives = 3;
            CreatureScene.addScore(1);
            int[] after = {Paddle.score, Paddle.lives, 0};
            GameScreen.fadeRow = 0;
            CreatureScene.addScore(1);
            GameScreen.fadeRow = -1;
            after[2] = Paddle.score;
            return after;
        });
        assertArrayEquals(new int[] {1002, 4, 1002}, seen);
    }

    @Test
    public void aHitCostsALifeThenShields3Seconds() throws Exception {
        // Two enemy shots start one pixel above the ship at x 0. The first costs a life (3 to 2),
        // and the second, under the shield, costs none. The ship returns to the middle, and
        // shieldTime holds the time of the hit, less than a second ago; moving it back by 3001 ms
        // lets Paddle.update end the shield at -1.
        long[] seen = Game.call(() -> {
            Paddle.lives = 3;
            Paddle.shieldTime = -1;
            Paddle.paddleX = 0;
            Bullets.bullets = new int[0];
            long[] after = new long[5];
            for (int hit = 0; hit < 2; hit++) {
                Bullets.lastBullTime = 0;
                Bullets.addBullet(Paddle.paddleX, GameScreen.screenHeight - Paddle.sprite.getHeight() - 1, Bullets.BULLET_ENEMY);
                Bullets.updateBullets();
                after[hit] = Paddle.lives;
            }
            after[2] = Paddle.paddleX;
            after[3] = System.currentTimeMillis() - Paddle.shieldTime;
            Paddle.shieldTime -= 3001;
            Paddle.update();
            after[4] = Paddle.shieldTime;
            return after;
        });
        assertEquals("first hit", 2, seen[0]);
        assertEquals("second hit under the shield", 2, seen[1]);
        assertEquals("ship back in the middle", GameScreen.screenWidth / 2, seen[2]);
        assertTrue("shield started", seen[3] >= 0 && seen[3] < 1000);
        assertEquals("shield over after 3 s", -1, seen[4]);
    }

    @Test
    public void helpIsWrappedToTheScreenAndScrollsToItsLastLine() throws Exception {
        // The wrap width is the screen width less a tenth, for example 176 - 17 = 159. The line
        // entries are text offsets from lines[0], so the last minus the first covers the whole
        // text. A line without a 0xFF byte before its end counts as one word and may be wider than
        // that width.
        int width = GameScreen.screenWidth - GameScreen.screenWidth / 10;
        short[] lines = FontText.parseText(25, width, 1);
        byte[] text = FontText.textByIndex(25, 0);
        assertEquals("lines cover the text", text.length, lines[lines.length - 1] - lines[0]);
        for (int i = 0; i + 1 < lines.length; i++) {
            int start = lines[i] - lines[0];
            int end = lines[i + 1] - lines[0];
            boolean oneWord = true;
            for (int k = start; k < end - 1; k++) oneWord &= text[k] != (byte) 0xFF;
            assertTrue("line " + i + " fits", oneWord || FontText.textWidth(text, start, end - 1, 1) <= width);
            assertTrue("line " + i + " breaks only at a space or new line", end == text.length || text[end - 1] < 0);
        }
        int[] ends = Game.call(() -> {
            // The text area starts 21 pixels down; 100 calls with DOWN held push pos to the last
            // start, then 100 with UP held bring it back to 0.
            int[] rect = {0, 21, GameScreen.screenWidth, GameScreen.screenHeight - 21};
            Image image = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
            int pos = 0;
            GameCanvas.keysDown[GameCanvas.keyDown] = true;
            for (int i = 0; i < 100; i++) pos = FontText.renderParseText(image.getGraphics(), lines, pos, rect, 5, 1);
            GameCanvas.keysDown[GameCanvas.keyDown] = false;
            int bottom = pos;
            GameCanvas.keysDown[GameCanvas.keyUp] = true;
            for (int i = 0; i < 100; i++) pos = FontText.renderParseText(image.getGraphics(), lines, pos, rect, 5, 1);
            GameCanvas.keysDown[GameCanvas.keyUp] = false;
            return new int[] {bottom, pos};
        });
        // Traced: on a 150 pixel screen with 12 pixel text, (150 - 42) / 12 = 9 lines fit, so with
        // 30 entries the bottom position is 30 - 1 - 9 = 20.
        int visible = (GameScreen.screenHeight - 42) / FontText.textHeight();
        assertArrayEquals(new int[] {lines.length - 1 - visible, 0}, ends);
    }
}
