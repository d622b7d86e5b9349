/*
 * Keeps falling bonus pickups in one int array, three ints per pickup (x, y, type): addBonus
 * appends, updateBonuses moves them down and collects those touching the paddle, and drawBonuses
 * paints each with the bonusImages entry for its type, so loadImages must run before drawing.
 * Collecting a pickup calls GameScreen.showMessage, which also starts the screen ripple, then
 * changes Paddle, Bullets or lives state according to the type.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bonuses {

    public static int[] bonusData = new int[0];

    public static Image[] bonusImages = new Image[9];

    private static long lastUpdate = 0;

    private static int bonusFlag = 0;

    public static void updateBonuses() {
        if (lastUpdate > System.currentTimeMillis()) return;
        lastUpdate = System.currentTimeMillis();
        for (int i = 0; i < bonusData.length / 3; i++) {
            // Each update moves every pickup down three font cell heights; one whose top passes
            // screenHeight is dropped.
            bonusData[i * 3 + 1] += BitmapFont.cellHeight * 3;

            if (bonusData[i * 3 + 1] > GameScreen.screenHeight) {
                bonusData = GUtillArray.remove(bonusData, i * 3, 3);
                i--;
            }

            // When entry 0 was just dropped, i is -1 and bonusData[i * 3] would index -3, so the
            // hit test is skipped.
            if (i < 0) {
                continue;
            }

            // The pickup box is the size of glyph (0, 1); the paddle box is its sprite resting on
            // the screen's bottom edge.
            if (CreatureScene.rectsOverlap(bonusData[i * 3], bonusData[i * 3 + 1], BitmapFont.glyphWidth(0, 1), BitmapFont.glyphHeight(0, 1), Paddle.paddleX, GameScreen.screenHeight - Paddle.sprite.getHeight(), Paddle.sprite.getWidth(), Paddle.sprite.getHeight())) {
                
                int bonusType = bonusData[i * 3 + 2];
                bonusData = GUtillArray.remove(bonusData, i * 3, 3);
                i--;
                
                switch (bonusType) {
                    case 0:
                        {GameScreen.showMessage(40);
                        Bullets.initLaser();
                        break;
                        }
                                         
                    case 1:
                        {
                         GameScreen.showMessage(32);
                         // Weapon types 1, 2 and 3 set Paddle.weapon to the type and refill ammo
                         // from weaponAmmo at that same index.
                         Paddle.weapon = 1;  
                             Paddle.ammo = Paddle.weaponAmmo[1];                        
                        break;
                        }
                    case 3:
                        {
                            GameScreen.showMessage(33);
                            Paddle.weapon = 3;
                            Paddle.ammo = Paddle.weaponAmmo[3];
                          break;
                         }
                    case 4:
                       {
                            GameScreen.showMessage(31);
                            // Six bullets spaced evenly along the bottom edge: with screenWidth
                            // 240 the step is 34, so x = 34, 68, ..., 204.
                            for(int n = 0; n < 6; n++)  Bullets.addBullet((n + 1) * (GameScreen.screenWidth / 7),  GameScreen.screenHeight, 0);
                            break;
                        }
                    case 5:
                        {
                            GameScreen.showMessage(37);
                            Paddle.startShield();
                            break;
                        }
                    case 6:
                        {
                            GameScreen.showMessage(35);
                            Paddle.lives++;
                            CreatureScene.startLivesFlash();
                            break;
                        }
                     case 7:
                          {
                                 GameScreen.showMessage(38);  
                            break;
                        }
                     case 8:
                        {
                            GameScreen.showMessage(39);
                            break;
                        }
                    case 2:
                    {
                            GameScreen.showMessage(34);
                            Paddle.weapon = 2;
                            Paddle.ammo = Paddle.weaponAmmo[2];
                            break;
                        }
                }
            }
        }
    }

     public static void addBonus(int x, int y, int bonusType) {
        bonusData = GUtillArray.concat(bonusData, new int[]{x, y, bonusType});
    }

    public static void loadImages() {
        for (int i = 0; i < 9; i++) {
           // Bytes 0 and 1 of each file give the image size in font cells, scaled by
           // BitmapFont.cellWidth and cellHeight, so the cell size must already be computed, as
           // loadStep does just before this call.
           byte[] encodedImage = BitmapFont.readGlyphFile("/b/b" + (i + 1) + ".obj");
           bonusImages[i] = Image.createRGBImage(BitmapFont.decodeGlyph(encodedImage, 0xFFFFFF, 1), encodedImage[0] * BitmapFont.cellWidth, encodedImage[1] * BitmapFont.cellHeight, true);
        }
        System.gc();
    }

    public static void drawBonuses(Graphics g) {
        for (int i = 0; i < bonusData.length / 3; i++)
                g.drawImage(bonusImages[bonusData[i * 3 + 2]], bonusData[i * 3], bonusData[i * 3 + 1], 0);
    }
}
