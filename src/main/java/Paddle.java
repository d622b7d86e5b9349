import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Paddle {

    public static Image sprite;
    public static int paddleX;
    public static int mode = 0;
    public static int frames = -1;
    public static final int[] cheatCode = {-1, 8, 4, 1};
    private static int[] frameIds = {0, 0, 2, 3};
    public static int lives = 3;
	public static int score;
	
	public static long boostUntil = -1;
	
    public static void update() {
		if(Paddle.boostUntil != -1 && Paddle.boostUntil + 3 * 1000 < System.currentTimeMillis()) {
			Paddle.boostUntil = -1;
		}
        if (GameCanvas.keysDown[GameCanvas.keyLeft]) {
            int shiftLeft = CreatureScene.subLevel + BitmapFont.cellWidth * CreatureScene.level;
            if (GameCanvas.lastKeyTime + 100 > System.currentTimeMillis()) {
                shiftLeft = BitmapFont.cellWidth;
            }
            if (paddleX > shiftLeft) {
                paddleX -= shiftLeft;
            }
        } else if (GameCanvas.keysDown[GameCanvas.keyRight]) {
            int shiftLeft = CreatureScene.subLevel + BitmapFont.cellWidth * CreatureScene.level;
            if (GameCanvas.lastKeyTime + 100 > System.currentTimeMillis()) {
                shiftLeft = BitmapFont.cellWidth;
            }
            if (paddleX + sprite.getWidth() < GameCanvas.screenWidth - shiftLeft) {
                paddleX += shiftLeft;
            }
        } else if (GameCanvas.keysDown[GameCanvas.keyFire]) {
            int count = 0;
            for (int i = 0; i < Bullets.bullets.length / 3; ++i) {
                if (Bullets.bullets[i * 3 + 2] == frameIds[mode]) {
                    ++count;
                }
            }
            if (count == 0) {
                int ax = paddleX;
                if (mode == 1) {
                    Bullets.addBullet(ax, GameCanvas.screenHeight - sprite.getHeight(), frameIds[mode]);
                    Bullets.addBullet(ax + sprite.getWidth() - Bullets.bImg[0].getWidth(), GameCanvas.screenHeight - sprite.getHeight(), frameIds[mode]);
                } else {
                    Bullets.addBullet(ax + sprite.getWidth() / 2 - Bullets.bImg[0].getWidth() / 2, GameCanvas.screenHeight - sprite.getHeight(), frameIds[mode]);
                }
                if (mode != 0) {
                    --frames;
                    if (frames <= 0) {
                        mode = 0;
                    }
                }
            }
        }
    }

    public static void loadSprite(int stage) {
        byte[] data = BitmapFont.readGlyphFile("/s/s" + stage + ".obj");
        int[] pixels = BitmapFont.decodeGlyph(data, -1, 1);
        sprite = Image.createRGBImage(pixels,
                data[0] * BitmapFont.cellWidth,
                data[1] * BitmapFont.cellHeight, true);
        System.gc();
    }

    public static void draw(Graphics g) {
        g.drawImage(sprite, paddleX, GameCanvas.screenHeight - sprite.getHeight(), 0);
    }

	static void reset() {
		GameScreen.showMessage(41);
		Sound.vibrate(200);
		Paddle.lives--;
		Paddle.paddleX = GameCanvas.screenWidth / 2;
		Paddle.boostUntil = System.currentTimeMillis();
	}        

	static void resetTimer() {
		Paddle.boostUntil = System.currentTimeMillis();
	}    
}
