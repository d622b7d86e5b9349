import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stage creatures: loading a stage, the sweeping swarm movement,
 * random item drops, creatures breaking loose, and the lives, score
 * and stage label display.
 */
public final class CreatureScene {

    // Palettes picked at random: creature body tints, outline colours
    // and item glow colours.
    private static int[] bodyColors = { 14782589, 15184255, 15651970, 14743941, 11138471,
            11204042, 11269614, 10607865, 9746424, 8618742, 12681974,
            14780373, 14714800, 14714766, 16744519, 16766796, 16776277,
            16761436, 12386061, 16752640, 16776277 };
    private static int[] outlineColors = { 10028036, 12525056, 263172, 1842769, 1580120,
            9046094, 73230, 17664, 606272, 2097206 };
    private static int[] glowColors = { 15990784, 16740096, 6052956, 4343692, 2306011,
            13632370, 163122, 39941, 2125969, 7275389 };

    public static int currentLevel = -1;       // loaded stage (0..49)
    public static int themeColor = 0x00FF00;   // outline colour
    public static int accentColor = 0x00FF00;  // item glow colour
    public static int[] sprites = {};          // 8 ints per sprite: glyph, x, y, -, colour, -, -, scale
    public static int spriteCount = 0;         // number of creature sprites in the stage
    private static int phase = 0;              // current sweep direction (0..3)

    public static int offsetX = 0;             // scene-wide horizontal offset
    public static int offsetY = 0;             // scene-wide vertical offset
    private static long lastMoveTime = 0L;

    // Per-step movement deltas; minX/maxX bound the horizontal sweep.
    private static int minX = 0, maxX = 0, dx = 0, dy = 0;

    private static int kindCount;              // distinct creature kinds this stage
    private static int[] kinds;                // [glyph, colour, scale] per kind
    public static int[] kindIndex;             // per-sprite index into kinds/kindImages
    private static Image[] kindImages;         // two animation frames per kind
    private static Image livesIcon;            // HUD icon drawn beside the lives count

    private static long livesFlashTime = -1L;  // lives flash start (-1 = idle)

    private static byte[] stageLabel;          // stage label glyphs, e.g. "3-2"

    private static long scoreFlashTime;        // score flash start (-1 = idle)

    public static int selected = -1;           // sprite breaking loose (-1 = none)
    private static long selectTime = -1L;      // when it started shaking

    public static int level;                   // stage group, 1..10
    public static int subLevel;                // stage within the group, 1..5

    /**
     * Load stage number index (past 49 it wraps to 0) and build its
     * creature sprites.
     */
    public static void loadStage(int index) {
        try {
            offsetX = 0;
            offsetY = 0;
            phase = 0;
            Bullets.bullets = new int[] {};
            Bonuses.bonusData = new int[] {};
            if(index > 49) index = 0;
            level = index / 5 + 1;
            Paddle.loadSprite(subLevel = index % 5 + 1);
            stageLabel = FontText.stringToByte(level + "-" + subLevel);

            // exportN.data: a colour int, a sprite count byte, then
            // eight ints per sprite
            DataInputStream in = new DataInputStream(Mid.ins.getClass()
                    .getResourceAsStream("/export" + index + ".data"));
            themeColor = in.readInt();
            // a different stage rolls a new palette
            if(currentLevel != index) {
                themeColor = outlineColors[GameScreen.randomInt(outlineColors.length)];
                accentColor = glowColors[GameScreen.randomInt(glowColors.length)];
            }
            currentLevel = index;

            spriteCount = in.readByte();
            sprites = new int[spriteCount << 3];
            for(int i = 0; i < spriteCount << 3; i++)
                sprites[i] = in.readInt();
            in.close();

            buildSprites();

            lastMoveTime = System.currentTimeMillis();

            computeBounds();
        } catch(Throwable e) {
            e.printStackTrace();
        }
        Sound.playMusic(1);
    }

    /**
     * True if the two rectangles overlap.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2,
            int y2, int w2, int h2) {
        return x1 <= x2 + w2 && y1 <= y2 + h2 && x2 <= x1 + w1 && y2 <= y1 + h1;
    }

    public static void startLivesFlash() {
        livesFlashTime = System.currentTimeMillis();
    }

    public static void addScore(int val) {
        if(GameScreen.fadeRow != -1) return;
        // flash the score
        scoreFlashTime = System.currentTimeMillis();
        val *= (GameScreen.randomInt(5) + 5);
        if(Paddle.score / 1000 != (Paddle.score + val) / 1000) {
            GameScreen.showMessage(35);
            Paddle.lives++;
            livesFlashTime = System.currentTimeMillis();
        }
        Paddle.score += val;
    }

    /**
     * Place every creature sprite, group the sprites into kinds and
     * render each kind's two frames (glyph and glyph + 1).
     */
    private static void buildSprites() {
        // placement grid cell size
        int gridWidth = (GameScreen.screenWidth << 3) / 70;
        int gridHeight = GameScreen.screenHeight * 6 / 50;
        kinds = new int[spriteCount * 3];
        kindIndex = new int[spriteCount];
        for(int i = 0; i < kinds.length; i++)
            kinds[i] = -1;

        kindCount = 0;
        for(int i = 0; i < spriteCount; i++) {
            sprites[(i << 3) + 6] *= level;
            int x = sprites[(i << 3) + 1], y = sprites[(i << 3) + 2];
            // slot 3 takes a copy of slot 4
            sprites[(i << 3) + 3] = sprites[(i << 3) + 4];
            int scale = sprites[(i << 3) + 7];
            int width = BitmapFont.glyphWidth(sprites[i << 3], scale);
            int height = BitmapFont.glyphHeight(sprites[i << 3], scale);
            sprites[(i << 3) + 1] = gridWidth * x + ((scale * gridWidth - width) / 2);
            sprites[(i << 3) + 2] = gridHeight * y + ((scale * gridHeight - height) / 2);

            // track the horizontal extent of the swarm
            int moveX = sprites[(i << 3) + 1];
            if(moveX < minX) minX = moveX;
            if(moveX > maxX - width) maxX = moveX + width;
            boolean hasKind = false;
            for(int j = 0; j < kindCount; j++)
                // a kind is a glyph, a colour and a scale
                if(kinds[j * 3] == sprites[i << 3]
                        && kinds[j * 3 + 1] == sprites[(i << 3) + 4]
                        && sprites[(i << 3) + 7] == kinds[j * 3 + 2]) {
                    hasKind = true;
                    kindIndex[i] = j;
                    break;
                }
            if(!hasKind) {
                kinds[kindCount * 3] = sprites[i << 3];
                kinds[kindCount * 3 + 1] = sprites[(i << 3) + 4];
                kinds[kindCount * 3 + 2] = sprites[(i << 3) + 7];
                kindIndex[i] = kindCount;
                kindCount++;
            }
        }

        // render both frames of each kind in a random body colour
        kindImages = new Image[kindCount << 1];
        for(int i = 0; i < kindCount; i++) {
            int scale = kinds[i * 3 + 2];
            int width = BitmapFont.glyphWidth(kinds[i * 3], scale);
            int height = BitmapFont.glyphHeight(kinds[i * 3], scale);
            int color = bodyColors[GameScreen.randomInt(bodyColors.length)];
            kinds[i * 3 + 1] = color;
            kindImages[i << 1] = Image.createRGBImage(BitmapFont.renderGlyph(kinds[i * 3], color, scale), width, height, true);
            kindImages[(i << 1) + 1] = Image.createRGBImage(BitmapFont.renderGlyph(kinds[i * 3] + 1, color, scale), width, height, true);
        }

        byte[] icon = BitmapFont.readGlyphFile("/hud.obj");
        livesIcon = Image.createRGBImage(BitmapFont.decodeGlyph(icon, 0xFFFFFFFF, 2), icon[0]
                * BitmapFont.cellWidth << 1, icon[1] * BitmapFont.cellWidth << 1, true);

        // colour each sprite according to its kind
        for(int i = 0; i < spriteCount; i++) {
            int kind = kindIndex[i];
            sprites[i * 8 + 4] = kinds[kind * 3 + 1];
        }

        minX = -minX;
        maxX = GameScreen.screenWidth - maxX;
    }

    /**
     * Paint the creature sprites, the lives count, the score and the
     * stage label.
     */
    public static void paint(Graphics g) {
        boolean secondFrame = System.currentTimeMillis() % 300L > 150L;

        // display all sprites on screen
        for(int i = 0; i < spriteCount; i++) {
            int x = sprites[(i << 3) + 1], y = sprites[(i << 3) + 2];
            // alternate the two animation frames
            g.drawImage(kindImages[(kindIndex[i] << 1) + (secondFrame ? 1 : 0)],
                    x + offsetX, y + offsetY, 0);
        }

        if(livesFlashTime == -1L) {
            g.drawImage(livesIcon, 3, 3, 0);
            byte[] num = FontText.stringToByte(Paddle.lives + "");
            FontText.renderText(g, num, 0, num.length, 6 + livesIcon.getWidth(),
                    livesIcon.getHeight() + 3 >> 1, 4, 2, -1);
        } else {
            g.drawImage(livesIcon, 3, 3, 0);
            byte[] num = FontText.stringToByte(Paddle.lives + "");
            FontText.renderText(g, num, 0, num.length, 6 + livesIcon.getWidth(),
                    livesIcon.getHeight() + 3 >> 1, 4, 2, GameScreen.randomInt(0xFFFFFF));
            if(livesFlashTime + 400L < System.currentTimeMillis()) {
                // flash complete
                livesFlashTime = -1L;
            }
        }

        if(scoreFlashTime == -1L) {
            byte[] num = FontText.stringToByte(Paddle.score + "");
            FontText.renderText(g, num, 0, num.length, GameScreen.screenWidth,
                    livesIcon.getHeight() + 3 >> 1, 6, 2, -1);
        } else {
            g.drawImage(livesIcon, 3, 3, 0);
            byte[] num = FontText.stringToByte(Paddle.score + "");
            FontText.renderText(g, num, 0, num.length, GameScreen.screenWidth,
                    livesIcon.getHeight() + 3 >> 1, 6, 2, GameScreen.randomInt(0xFFFFFF));
            if(scoreFlashTime + 400L < System.currentTimeMillis()) {
                // flash complete
                scoreFlashTime = -1L;
            }
        }

        FontText.renderText(g, stageLabel, 0, stageLabel.length, GameScreen.screenWidth / 2, 0, 1, 1, 0xFFFF00);
    }

    /**
     * Advance the creature swarm one step: random item drops, a
     * creature shaking loose and dropping as an item, and the sweeping
     * swarm movement.
     */
    public static void update() {
        if(spriteCount <= 0) {
            // all creatures gone: next stage
            GameScreen.endStage(true);
        }

        if(lastMoveTime + (spriteCount + 3 << 1) < System.currentTimeMillis()) {
            dx = 0;
            dy = 0;
            if(GameScreen.randomInt(20) == 1 && spriteCount > 0) {
                // sometimes an item falls from a creature
                int i = GameScreen.randomInt(spriteCount);
                Bullets.addBullet(sprites[i * 8 + 1] + offsetX, sprites[i * 8 + 2] + offsetY, 1);
            }

            // sometimes a creature shakes loose
            if(selected == -1 && GameScreen.randomInt(50) == 1 && spriteCount > 1) {
                selected = GameScreen.randomInt(spriteCount);
                // only scale-1 creatures can break loose
                if(sprites[8 * selected + 7] != 1)
                    selected = -1;
                selectTime = System.currentTimeMillis();
            }
            if(selected != -1) {
                if(selectTime + 2000L > System.currentTimeMillis()) {
                    sprites[8 * selected + 1] += (GameScreen.randomInt(3) - 1) * BitmapFont.cellWidth;
                    sprites[8 * selected + 2] += (GameScreen.randomInt(3) - 1) * BitmapFont.cellHeight;
                } else {
                    Bullets.bImg[4] = kindImages[kindIndex[selected] << 1];
                    Bullets.addBullet(sprites[8 * selected + 1] + offsetX, sprites[8 * selected + 2] + offsetY, 4);
                    sprites = GUtillArray.remove(sprites, 8 * selected, 8);
                    kindIndex = GUtillArray.remove(kindIndex, selected, 1);
                    spriteCount--;
                    selected = -1;
                    computeBounds();
                }
            }

            // sweep the swarm right, down, left, down
            switch(phase) {
            // right
            case 0:
                dx = BitmapFont.cellWidth << 1;
                if(offsetX > maxX) {
                    phase++;
                }
                break;
            // down
            case 1:
                dy = BitmapFont.cellHeight << 1;
                if(offsetY > (GameScreen.screenHeight << 1) / 5) {
                    offsetY = 0;
                    break;
                }
                phase++;
                break;
            // left
            case 2:
                dx = -BitmapFont.cellWidth << 1;
                if(offsetX < minX) {
                    phase++;
                }
                break;
            // down
            case 3:
                dy = BitmapFont.cellHeight << 1;
                if(offsetY > (GameScreen.screenHeight << 1) / 5) {
                    offsetY = 0;
                    break;
                }
                phase = 0;
                break;
            default:
                break;
            }
            offsetX += dx;
            offsetY += dy;
            lastMoveTime = System.currentTimeMillis();
        }
    }

    public static void computeBounds() {
        maxX = 0;
        minX = GameScreen.screenWidth;
        for(int i = 0; i < spriteCount; i++) {
            int r0x = sprites[(i << 3) + 1];
            int scale = sprites[(i << 3) + 7];
            int width = BitmapFont.glyphWidth(sprites[i << 3], scale);
            // horizontal extent of the remaining creatures
            if(r0x < minX)
                minX = r0x;
            if(r0x > maxX - width)
                maxX = r0x + width;
        }
        minX = -minX;
        maxX = GameScreen.screenWidth - maxX;
    }

}

// kate: space-indent on; indent-width 4; tab-width 4; mixedindent off;
