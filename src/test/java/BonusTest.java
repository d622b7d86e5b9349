/*
 * Checks bonuses in one game opened from the menu. A killed creature drops a bonus that the ship
 * catches, each of the nine bonus types changes the ship's or the shots' state in its own way,
 * each gun mode fires its volleys before falling back, and the laser takes creatures' hit points.
 * Every test sets the static game fields it depends on inside Game.call or Game.run, so the writes
 * and the reads happen on the game's event thread. The game opened once in setup is shared by all
 * tests, and each test starts from whatever the previous one left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 7: bonuses dropped by killed creatures, and what each of the nine does when caught. */
public class BonusTest {

    /**
     * Runs once for the class: a first run up to the menu, then menu item 0, waiting until screen
     * 8 (the game) is shown.
     */
    @BeforeClass
    public static void play() throws Exception {
        Game.toMenu();
        Game.open(0, 8);
    }

    @Test
    public void job07KilledCreatureDropsABonusTheShipCatches() throws Exception {
        // With the dice at 2 the kill drops the bonus that the check below finds to be the rocket;
        // roll goes back to the default 7 at the end so that no later step sees drops or shots.
        Game.roll = 2;
        Game.run(() -> {
            // Aims a shot at creature 0: its on-screen x and y are the record's ints 1 and 2 plus
            // the swarm offsets, and the shot starts one glyph height below, so its next move
            // reaches the creature.
            int x = CreatureScene.sprites[1] + CreatureScene.offsetX;
            int y = CreatureScene.sprites[2] + CreatureScene.offsetY;
            Bullets.addBullet(x, y + BitmapFont.glyphHeight(CreatureScene.sprites[0], 1), 0);
        });
        // A bonusData length of 3 is the record of the single falling bonus; its first int is its
        // x, which puts the ship under it in the next step.
        Game.waitFor(() -> Bonuses.bonusData.length == 3);
        Game.run(() -> Paddle.paddleX = Bonuses.bonusData[0]);
        // The gun mode turning to 2 is the sign that the ship caught the bonus.
        Game.waitFor(() -> Paddle.weapon == 2);
        assertEquals("rocket: 4 volleys", 4, Paddle.ammo);
        Game.roll = 7;
    }

    /**
     * For each type the ship is reset to gun mode 0, ammo -1, three lives, no shield, no laser and
     * no shots. A bonus of that type is then added at the ship's x, one pixel above its sprite, so
     * that a single updateBonuses call makes the ship catch it.
     */
    @Test
    public void eachBonusTypeHasItsEffect() throws Exception {
        int[][] effects = Game.call(() -> {
            int[][] seen = new int[9][];
            for (int type = 0; type < 9; type++) {
                Paddle.weapon = 0;
                Paddle.ammo = -1;
                Paddle.lives = 3;
                Paddle.shieldTime = -1;
                Bullets.laser = -1;
                Bullets.bullets = new int[0];
                // The y is screenHeight minus the sprite height minus 1; on a 150 pixel screen
                // with a 10 pixel ship that is 139, just above the ship's top row.
                Bonuses.addBonus(Paddle.paddleX, GameScreen.screenHeight - Paddle.sprite.getHeight() - 1, type);
                Bonuses.updateBonuses();
                // The message id is read by reflection; the laser and the shield are recorded as 1
                // or 0 according to whether they differ from -1, and shots are counted as three
                // ints each.
                seen[type] = new int[] {(Integer) Game.field(GameScreen.class, "messageId"), Paddle.weapon,
                    Paddle.ammo, Bullets.laser == -1 ? 0 : 1, Bullets.bullets.length / 3,
                    Paddle.shieldTime == -1 ? 0 : 1, Paddle.lives, Bonuses.bonusData.length};
            }
            return seen;
        });
        // message, gun mode, volleys, laser, shots, shield, lives, bonuses left
        assertArrayEquals("laser", new int[] {40, 0, -1, 1, 0, 0, 3, 0}, effects[0]);
        // The double gun, the rocket and the bomb set gun modes 1, 2 and 3 with 8, 4 and 1
        // volleys; the other types leave the mode at 0.
        assertArrayEquals("double gun", new int[] {32, 1, 8, 0, 0, 0, 3, 0}, effects[1]);
        assertArrayEquals("rocket", new int[] {34, 2, 4, 0, 0, 0, 3, 0}, effects[2]);
        assertArrayEquals("bomb", new int[] {33, 3, 1, 0, 0, 0, 3, 0}, effects[3]);
        // The wave fires six shots at once, the life bonus takes lives from 3 to 4, and x2 and x3
        // change only the message among the fields recorded.
        assertArrayEquals("wave", new int[] {31, 0, -1, 0, 6, 0, 3, 0}, effects[4]);
        assertArrayEquals("shield", new int[] {37, 0, -1, 0, 0, 1, 3, 0}, effects[5]);
        assertArrayEquals("life", new int[] {35, 0, -1, 0, 0, 0, 4, 0}, effects[6]);
        assertArrayEquals("x2", new int[] {38, 0, -1, 0, 0, 0, 3, 0}, effects[7]);
        assertArrayEquals("x3", new int[] {39, 0, -1, 0, 0, 0, 3, 0}, effects[8]);
    }

    /**
     * With fire held, each mode starts with its full ammo from Paddle.weaponAmmo, and
     * Paddle.update runs until the mode falls back to 0. Shots are cleared before each update, so
     * the count divided by three is what that update fired; the third int of the first shot is
     * read straight after, so every update must fire.
     */
    @Test
    public void gunModesFireTheirVolleysThenFallBackToTheShot() throws Exception {
        int[] shots = Game.call(() -> {
            int[] fired = new int[4];
            GameCanvas.keysDown[GameCanvas.keyFire] = true;
            for (int mode = 1; mode < 4; mode++) {
                Paddle.weapon = mode;
                Paddle.ammo = Paddle.weaponAmmo[mode];
                while (Paddle.weapon != 0) {
                    Bullets.bullets = new int[0];
                    Paddle.update();
                    fired[mode] += Bullets.bullets.length / 3;
                    fired[0] = Bullets.bullets[2];
                }
            }
            // Releases fire so that the held flag does not carry into the other tests on the
            // shared game.
            GameCanvas.keysDown[GameCanvas.keyFire] = false;
            return fired;
        });
        assertEquals("double gun: 8 volleys of two", 16, shots[1]);
        assertEquals("rockets: 4", 4, shots[2]);
        assertEquals("bomb: 1", 1, shots[3]);
        assertEquals("the last volley is a bomb", Bullets.BOMB, shots[0]);
    }

    /**
     * Every creature gets 3 hit points and the ship is moved under creature 0; a single laser
     * update takes creature 0 from 3 to 2 and leaves the creature count unchanged.
     */
    @Test
    public void laserBurnsTheCreaturesInItsBeam() throws Exception {
        int[] burnt = Game.call(() -> {
            int count = CreatureScene.spriteCount;
            for (int i = 0; i < count; i++) CreatureScene.sprites[i * 8 + 6] = 3;
            Paddle.paddleX = CreatureScene.sprites[1] + CreatureScene.offsetX;
            Bullets.initLaser();
            Bullets.updateBullets();
            return new int[] {CreatureScene.sprites[6], count - CreatureScene.spriteCount};
        });
        assertArrayEquals("one hit point a frame, nothing killed", new int[] {2, 0}, burnt);
    }
}
