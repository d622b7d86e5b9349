/*
 * Controls the player's paddle along the bottom edge. Each update expires the shield, then handles
 * one action chosen from the keys in order: left, right, then fire. Firing adds bullets of the
 * current weapon's type and uses up its ammo, falling back to weapon 0. destroy costs a life and
 * recentres the paddle with a new shield.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Paddle {

    public static Image sprite;
    public static int paddleX;
    /**
     * Index into weaponBullets; weapons 0 and 1 both fire bullet type 0.
     */
    public static int weapon = 0;
    /**
     * Counted down per shot for weapons other than 0; at 0 or below, the paddle returns to weapon
     * 0.
     */
    public static int ammo = -1;
    public static final int[] weaponAmmo = {-1, 8, 4, 1};
    private static int[] weaponBullets = {0, 0, 2, 3};
    public static int lives = 3;
	public static int score;
	
	/**
	 * -1 means no shield; otherwise a start time in ms.
	 */
	public static long shieldTime = -1;
	
    public static void update() {
		// The shield lasts 3 s from shieldTime, e.g. started at t, it clears at the first update
		// after t + 3000.
		if(Paddle.shieldTime != -1 && Paddle.shieldTime + 3 * 1000 < System.currentTimeMillis()) {
			Paddle.shieldTime = -1;
		}
        if (GameCanvas.keysDown[GameCanvas.keyLeft]) {
            // The held step grows with level and sub-level. Within 100 ms of the last press the
            // step is one cell, so a tap moves a little and holding moves fast.
            int step = CreatureScene.subLevel + BitmapFont.cellWidth * CreatureScene.level;
            if (GameCanvas.lastKeyTime + 100 > System.currentTimeMillis()) {
                step = BitmapFont.cellWidth;
            }
            if (paddleX > step) {
                paddleX -= step;
            }
        } else if (GameCanvas.keysDown[GameCanvas.keyRight]) {
            int step = CreatureScene.subLevel + BitmapFont.cellWidth * CreatureScene.level;
            if (GameCanvas.lastKeyTime + 100 > System.currentTimeMillis()) {
                step = BitmapFont.cellWidth;
            }
            // Moves only while the whole sprite stays on screen after the step.
            if (paddleX + sprite.getWidth() < GameCanvas.screenWidth - step) {
                paddleX += step;
            }
        } else if (GameCanvas.keysDown[GameCanvas.keyFire]) {
            int count = 0;
            // Bullets are stored as triples whose third value is the type. A new shot is allowed
            // only when no bullet of this weapon's type is in flight.
            for (int i = 0; i < Bullets.bullets.length / 3; ++i) {
                if (Bullets.bullets[i * 3 + 2] == weaponBullets[weapon]) {
                    ++count;
                }
            }
            if (count == 0) {
                if (weapon == 1) {
                    // Weapon 1 fires two bullets, one from each edge of the paddle.
                    Bullets.addBullet(paddleX, GameCanvas.screenHeight - sprite.getHeight(), weaponBullets[weapon]);
                    Bullets.addBullet(paddleX + sprite.getWidth() - Bullets.bImg[0].getWidth(), GameCanvas.screenHeight - sprite.getHeight(), weaponBullets[weapon]);
                } else {
                    Bullets.addBullet(paddleX + sprite.getWidth() / 2 - Bullets.bImg[0].getWidth() / 2, GameCanvas.screenHeight - sprite.getHeight(), weaponBullets[weapon]);
                }
                if (weapon != 0) {
                    --ammo;
                    if (ammo <= 0) {
                        weapon = 0;
                    }
                }
            }
        }
    }

    public static void loadSprite(int stage) {
        byte[] data = BitmapFont.readGlyphFile("/s/s" + stage + ".obj");
        // Sprite size is taken in cells from the first two data bytes.
        int[] pixels = BitmapFont.decodeGlyph(data, -1, 1);
        sprite = Image.createRGBImage(pixels,
                data[0] * BitmapFont.cellWidth,
                data[1] * BitmapFont.cellHeight, true);
        System.gc();
    }

    public static void draw(Graphics g) {
        g.drawImage(sprite, paddleX, GameCanvas.screenHeight - sprite.getHeight(), 0);
    }

	static void destroy() {
		GameScreen.showMessage(41);
		Sound.vibrate(200);
		Paddle.lives--;
		// Recentres the paddle and starts a shield so the player is not hit again at once.
		Paddle.paddleX = GameCanvas.screenWidth / 2;
		startShield();
	}        

	static void startShield() {
		Paddle.shieldTime = System.currentTimeMillis();
	}    
}
