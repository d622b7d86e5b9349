/*
 * Keeps every projectile in one flat int array of x, y, type records and, on each call of
 * updateBullets, moves them, resolves hits and applies damage to the monster records held in
 * CreatureScene. Player shots (BULLET, BAZUKA, BOMB) rise on every update, can cancel enemy shots
 * and damage monsters, and BAZUKA or BOMB hits also set off an area blast once all bullets are
 * processed. Enemy shots (BULLET_ENEMY, UNIC) fall and can destroy the paddle. A laser column
 * started by initLaser is checked first in each update and damages every monster it crosses.
 * Collision sizes come from bImg, so loadBullets has to run before updating or rendering.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bullets {
    /**
     * Record i occupies bullets[i * ARR_LEN] to bullets[i * ARR_LEN + 2]; addBullet appends
     * exactly three ints and every removal takes ARR_LEN, so the length stays a multiple of
     * ARR_LEN.
     */
    public static int[]bullets = new int[0];
    /**
     * Indexed through B_IMG[type], not by the bullet type itself.
     */
    public static Image bImg[] = new Image[5];
    
    /**
     * Offsets inside one bullet record, with ARR_LEN as the stride; for example, the y of record 2
     * is bullets[2 * 3 + 1] = bullets[7].
     */
    public static final int ARR_X = 0;
    public static final int ARR_Y = 1;
    public static final int ARR_TYPE = 2;
    public static final int ARR_LEN = 3; 
    
    /**
     * Time of the last enemy-bullet step; BULLET_ENEMY records only move once more than DELAY ms
     * have passed since then.
     */
    public static long lastBullTime = 0;
    
    //type of bullets
    public static final int BULLET = 0;
    public static final int BULLET_ENEMY = 1;
    public static final int BAZUKA = 2;
    public static final int BOMB = 3;
    /**
     * UNIC is handled with BULLET_ENEMY as an enemy shot, but it moves on every update and ignores
     * the DELAY timer.
     */
    public static final int UNIC = 4;
    
    //image index and damage per bullet type
    public static final int []B_IMG = {0, 3, 1, 2, 4};
    /**
     * B_DMG is subtracted from a monster's hit points on a direct hit, so a BOMB removes 4 and a
     * monster with 3 left dies at once.
     */
    public static final int []B_DMG = {1, 1, 2, 4, 1};
    
    //laser position and time when it was created
    public static long laserTime = 0;
    /**
     * -1 means no laser; otherwise it is the x of the centre of a 6-pixel-wide column that spans
     * the full screen height.
     */
    public static int laser = -1;
    
    private static long DELAY = 100;//bullet moving delay
    
    /**
     * Number of tail particles; bulletsTail holds TAIL_LEN triples of x, y and a fade level, and a
     * slot whose level is 0 or less is free.
     */
    private static final int TAIL_LEN = 50;
    //bullets flying tail
    private static int[]bulletsTail = new int[TAIL_LEN * 3];
    //tail coords
    private static final int TAIL_X = 0;
    private static final int TAIL_Y = 1;
    //tail color
    private static final int TAIL_COL = 2;
    
    /**
     * Steps run in a fixed order: laser damage, player-versus-enemy bullet cancelling, movement
     * with monster and paddle hits, the enemy timer reset, and finally the bomb blast. The blast
     * uses the position recorded during the movement loop.
     */
    public static void updateBullets(){
        
        checkLaser();

        // bombX of -1 means no blast this update; if several BAZUKA or BOMB shots hit, only the
        // last hit's position and type are kept.
        int bombX = -1, bombY = -1;
        int scale = 2;
        //collision of our bullets with enemy bullets
        for(int i = 0; i < bullets.length / ARR_LEN; i++){
            // The outer loop takes only player bullets and the inner loop takes only enemy ones,
            // so each overlapping pair is tested from the player bullet's side.
            if(bullets[i * ARR_LEN + ARR_TYPE] != BULLET_ENEMY &&
               bullets[i * ARR_LEN + ARR_TYPE] != UNIC){
                for(int j = 0; j < bullets.length / ARR_LEN; j++){
                    if((bullets[j * ARR_LEN + ARR_TYPE] == BULLET_ENEMY ||
                        bullets[j * ARR_LEN + ARR_TYPE] == UNIC) && 
                       CreatureScene.rectsOverlap(bullets[i * ARR_LEN + ARR_X], bullets[i * ARR_LEN + ARR_Y],
                            bImg[B_IMG[bullets[i * ARR_LEN + ARR_TYPE]]].getWidth(), 
                            bImg[B_IMG[bullets[i * ARR_LEN + ARR_TYPE]]].getHeight(),
                            bullets[j * ARR_LEN + ARR_X], bullets[j * ARR_LEN + ARR_Y],
                            bImg[B_IMG[bullets[j * ARR_LEN + ARR_TYPE]]].getWidth(), 
                            bImg[B_IMG[bullets[j * ARR_LEN + ARR_TYPE]]].getHeight())
                       ){

                        //remove the higher index first so the other one keeps its position
                        bullets = GUtillArray.remove(bullets, Math.max(i, j) * ARR_LEN, ARR_LEN);
                        bullets = GUtillArray.remove(bullets, Math.min(i, j) * ARR_LEN, ARR_LEN);
                        // Record i no longer holds the same bullet, so i is stepped back, and j is
                        // pushed past the end to stop the inner loop.
                        i--;
                        j = bullets.length / ARR_LEN + 1;

                        // Each cancelled pair adds 2 to the score.
                        CreatureScene.addScore(2);
                    }
                }
            }
        }
        
        //collision with monsters
        for(int i = 0; i < bullets.length / ARR_LEN; i++){
            //our bullet flying
            if(bullets[i * ARR_LEN + ARR_TYPE] != BULLET_ENEMY &&
               bullets[i * ARR_LEN + ARR_TYPE] != UNIC){
                //add tail pixels
                addTailPixels(bullets[i * ARR_LEN + ARR_X], bullets[i * ARR_LEN + ARR_Y]);
                //update bullet coords
                bullets[i * ARR_LEN + ARR_Y] -= BitmapFont.cellHeight * (1 + CreatureScene.level) + CreatureScene.subLevel;
                
                //bullet goes out of screen
                if(bullets[i * ARR_LEN + ARR_Y] < 0){
                   // Removal shifts later records down, so i-- makes the next pass read the record
                   // that now sits at index i.
                   bullets = GUtillArray.remove(bullets, i * ARR_LEN, ARR_LEN);
                   i--; 
                   continue;
                }
                // A bullet that hits a monster is removed and leaves this loop at once.
                for(int j = 0; j < CreatureScene.spriteCount; j++){
                    // Monster records are 8 ints: [0] shape and [7] scale give the size, [1] and
                    // [2] the position relative to offsetX and offsetY, [6] the hit points.
                    if(CreatureScene.rectsOverlap(bullets[i * ARR_LEN + ARR_X], bullets[i * ARR_LEN + ARR_Y],
                        bImg[B_IMG[bullets[i * ARR_LEN + ARR_TYPE]]].getWidth(), 
                        bImg[B_IMG[bullets[i * ARR_LEN + ARR_TYPE]]].getHeight(),
                        CreatureScene.sprites[8 * j + 1] + CreatureScene.offsetX, 
                        CreatureScene.sprites[8 * j + 2] + CreatureScene.offsetY,
                        BitmapFont.glyphWidth(CreatureScene.sprites[8 * j + 0], CreatureScene.sprites[8 * j + 7]),
                        BitmapFont.glyphHeight(CreatureScene.sprites[8 * j + 0], CreatureScene.sprites[8 * j + 7]))){
                        
                        // The type is read before removal because the record is gone afterwards.
                        int eType = bullets[i * ARR_LEN + ARR_TYPE];
                        bullets = GUtillArray.remove(bullets, i * ARR_LEN, ARR_LEN);
                        i--;

                        int x = CreatureScene.sprites[8 * j + 1] + CreatureScene.offsetX;
                        int y = CreatureScene.sprites[8 * j + 2] + CreatureScene.offsetY;

                        if(eType == BAZUKA || eType == BOMB){//bazuka or bomb bullet
                            bombX = x;
                            bombY = y;
                            // scale takes the bullet type's value, 2 for BAZUKA or 3 for BOMB, and
                            // is later passed as the glyph scale that sizes the blast area.
                            scale = eType;

                            // The blast rectangle is sized from the shape of the first monster
                            // record and centred on the hit monster's top-left corner; with a
                            // width of 30, bombX ends up 15 pixels left of x.
                            bombX -= BitmapFont.glyphWidth(CreatureScene.sprites[0], scale) / 2;
                            bombY -= BitmapFont.glyphHeight(CreatureScene.sprites[0], scale) / 2;
                        }

                        //add explosion animation
                        int animId = GameScreen.randomInt(8);
                        int animScale = CreatureScene.sprites[8 * j + 7];
                        // Half the size difference between the explosion glyph and the monster, so
                        // the explosion is centred on the monster: with a monster 20 wide and an
                        // explosion 30 wide, animW2 is 15 - 10 = 5 and the explosion is drawn at x
                        // - 5.
                        int animW2 = BitmapFont.glyphWidth(BitmapFont.glyphOffsetOf(animId), animScale) / 2 - 
                            BitmapFont.glyphWidth(CreatureScene.sprites[8 * j + 0], 
                                CreatureScene.sprites[8 * j + 7]) / 2;
                        int animH2 = BitmapFont.glyphHeight(BitmapFont.glyphOffsetOf(animId), animScale) / 2 - 
                            BitmapFont.glyphHeight(CreatureScene.sprites[8 * j + 0], 
                                CreatureScene.sprites[8 * j + 7]) / 2;
                        BitmapFont.queueDraw(animId, x - animW2, y - animH2, animScale, 
                            CreatureScene.sprites[8 * j + 4]);
                        
                        // Slot 6 of the record holds the hit points, reduced by the damage for
                        // this bullet type.
                        CreatureScene.sprites[8 * j + 6] -= B_DMG[eType];
                        if(CreatureScene.sprites[8 * j + 6] <= 0){
                            // The monster record, its kind and spriteCount are removed together
                            // so they stay in step.
                            CreatureScene.sprites = GUtillArray.remove(CreatureScene.sprites, 8 * j, 8);
                            CreatureScene.kindIndex = GUtillArray.remove(CreatureScene.kindIndex, j, 1);
                            CreatureScene.spriteCount--;
                            // selected keeps pointing at the same monster after the removal: an
                            // index above the removed one shifts down by one, and a removed
                            // selection becomes -1.
                            if(CreatureScene.selected != -1){
                                if(j < CreatureScene.selected){
                                    CreatureScene.selected--;
                                } else if(j == CreatureScene.selected){
                                    CreatureScene.selected = -1;
                                }
                            }
                            // The score gained equals the monster's scale value, slot 7.
                            CreatureScene.addScore(animScale);

                            //add bonus
                            if(GameScreen.randomInt(10) == 2){
                                // One of the bonus types, one a Bonuses image.
                                int type = GameScreen.randomInt(Bonuses.bonusImages.length);
                                Bonuses.addBonus(x, y, type);
                            }
                            
                            CreatureScene.computeBounds();
                        }
                        // The bullet is used up, so no other monster is tested against it; i was
                        // already stepped back.
                        break;
                    }
                }
            } else if(lastBullTime + DELAY < System.currentTimeMillis() || 
                    bullets[i * ARR_LEN + ARR_TYPE] == UNIC){//monster bullets
                
                    
                //update bullet coords
                bullets[i * ARR_LEN + ARR_Y] += BitmapFont.cellHeight * 3;
                
                //bullet goes out of screen
                if(bullets[i * ARR_LEN + ARR_Y] > GameScreen.screenHeight){
                   // An enemy bullet leaves once its y passes the screen height, and i-- rechecks
                   // the shifted index.
                   bullets = GUtillArray.remove(bullets, i * ARR_LEN, ARR_LEN);
                   i--;
                } else if(CreatureScene.rectsOverlap(bullets[i * ARR_LEN + ARR_X], bullets[i * ARR_LEN + ARR_Y],
                    bImg[B_IMG[bullets[i * ARR_LEN + ARR_TYPE]]].getWidth(), 
                    bImg[B_IMG[bullets[i * ARR_LEN + ARR_TYPE]]].getHeight(),
                    Paddle.paddleX, GameScreen.screenHeight - Paddle.sprite.getHeight(), 
                    Paddle.sprite.getWidth(), Paddle.sprite.getHeight())){//hit our ship
                    // The paddle's box is taken as its sprite size placed at paddleX along the
                    // bottom edge of the screen.
                    bullets = GUtillArray.remove(bullets, i * ARR_LEN, ARR_LEN);
                    i--;
                    
                    int animId = GameScreen.randomInt(8);
                    int animScale = 1;
                    // Half the explosion glyph's size, so the explosion is centred on the paddle's
                    // top-left corner.
                    int animW2 = BitmapFont.glyphWidth(BitmapFont.glyphOffsetOf(animId), 1) / 2;
                    int animH2 = BitmapFont.glyphHeight(BitmapFont.glyphOffsetOf(animId), 1) / 2;

                    // The bullet is removed either way, so while a shield is up or while fadeRow
                    // is not -1 the hit costs nothing.
                    if(Paddle.shieldTime == -1 && GameScreen.fadeRow == -1){
                        BitmapFont.queueDraw(animId, Paddle.paddleX - animW2, 
                            GameScreen.screenHeight - Paddle.sprite.getHeight() - animH2, 1, -1);

                        Paddle.destroy();

                        // The stage ends as a loss only once lives has dropped below zero after
                        // destroy.
                        if(Paddle.lives < 0){
                            GameScreen.endStage(false);
                        }
                    }
                }
            }
        }
        
        // The timer is reset after the loop, not inside it, so every BULLET_ENEMY record gets the
        // same move-or-wait decision in one update.
        if(lastBullTime + DELAY < System.currentTimeMillis()){
            lastBullTime = System.currentTimeMillis();
        }
        
        // The blast needs at least one monster left, because its size is read from sprites[0].
        if(bombX != -1 && CreatureScene.spriteCount > 0){
            int w = BitmapFont.glyphWidth(CreatureScene.sprites[0], scale);
            int h = BitmapFont.glyphHeight(CreatureScene.sprites[0], scale);
            for(int j = 0; j < CreatureScene.spriteCount; j++){
                if(CreatureScene.rectsOverlap(bombX, bombY, w, h,
                        CreatureScene.sprites[8 * j + 1] + CreatureScene.offsetX, 
                        CreatureScene.sprites[8 * j + 2] + CreatureScene.offsetY,
                        BitmapFont.glyphWidth(CreatureScene.sprites[8 * j + 0], CreatureScene.sprites[8 * j + 7]),
                        BitmapFont.glyphHeight(CreatureScene.sprites[8 * j + 0], CreatureScene.sprites[8 * j + 7]))){
                             
                    int x = CreatureScene.sprites[8 * j + 1] + CreatureScene.offsetX;
                    int y = CreatureScene.sprites[8 * j + 2] + CreatureScene.offsetY;
                    
                    //add damage by bomb
                    CreatureScene.sprites[8 * j + 6] -= 3;
                    
                    if(CreatureScene.sprites[8 * j + 6] <= 0){
                        CreatureScene.sprites = GUtillArray.remove(CreatureScene.sprites, 8 * j, 8);
                        CreatureScene.kindIndex = GUtillArray.remove(CreatureScene.kindIndex, j, 1);
                        CreatureScene.spriteCount--;
                        if(CreatureScene.selected != -1){
                            if(j < CreatureScene.selected){
                                CreatureScene.selected--;
                            } else if(j == CreatureScene.selected){
                                CreatureScene.selected = -1;
                            }
                        }
                        // Removal shifts the following monsters down, so j-- revisits the same
                        // index.
                        j--;

                        //add bonus
                        if(GameScreen.randomInt(20) == 2){
                            int type = GameScreen.randomInt(Bonuses.bonusImages.length);
                            Bonuses.addBonus(x, y, type);
                        }

                        CreatureScene.computeBounds();
                    }
                }
            }
            
            // The blast is spent; bombX is a local, so this only matters within this call.
            bombX = -1;
        }
    }
    
    /**
     * type must be 0 to 4, since it indexes B_IMG when the bullet is drawn and collided.
     */
    public static void addBullet(int x, int y, int type){
        bullets = GUtillArray.concat(bullets, new int[]{x, y, type});
    }
    
    /**
     * Slots 0 to 2 come from b1 to b3.obj decoded with colour -1, and slot 3 decodes b1 again in
     * yellow; through B_IMG, BULLET_ENEMY uses that yellow slot 3. Bytes 0 and 1 of each file give
     * its width and height in cells.
     */
    public static void loadBullets(){
        for(int i = 0; i < 3; i++){
            byte[] b = BitmapFont.readGlyphFile("/bull/b" + (i + 1) + ".obj");
            bImg[i] = Image.createRGBImage(BitmapFont.decodeGlyph(b, -1, 1), 
                b[0] * BitmapFont.cellWidth, b[1] * BitmapFont.cellHeight, true);
        }
        
        byte[] b = BitmapFont.readGlyphFile("/bull/b1.obj");
        bImg[3] = Image.createRGBImage(BitmapFont.decodeGlyph(b, 0xFFFF00, 1), 
            b[0] * BitmapFont.cellWidth, b[1] * BitmapFont.cellHeight, true);
        
        // Asks the VM to collect the temporary byte and pixel arrays left behind by decoding.
        System.gc();
    }
    
    /**
     * Bullets are drawn with anchor 0, which MIDP treats as top-left, matching the way their x, y
     * are used in collisions.
     */
    public static void renderBullets(Graphics g){
        for(int i = 0; i < bullets.length / ARR_LEN; i++){
            g.drawImage(bImg[B_IMG[bullets[i * ARR_LEN + ARR_TYPE]]], bullets[i * ARR_LEN + ARR_X], 
                        bullets[i * ARR_LEN + ARR_Y], 0);
        }
        
        if(laser != -1){
            // setColor uses the low 24 bits, so -1 draws the laser outline in white.
            g.setColor(-1);
            g.drawRect(laser - 3, 0, 6, GameScreen.screenHeight);
        }
    }
    
    public static void initLaser(){
        // The laser starts at the paddle's horizontal centre and stays active for the 500 ms
        // window that checkLaser tests.
        laser = Paddle.paddleX + Paddle.sprite.getWidth() / 2;
        laserTime = System.currentTimeMillis();
    }
    
    private static void addTailPixels(int x, int y){
        // The number of tail pixels to place for this bullet on this update.
        int cnt = GameScreen.randomInt(3) + 1;
        
        // Only free slots (level 0 or less) are filled, up to cnt of them; when all TAIL_LEN slots
        // are in use, no pixel is added.
        for(int i = 0; i < bulletsTail.length / 3; i++){
            if(cnt > 0 && bulletsTail[i * 3 + TAIL_COL] <= 0){
                cnt--;
                
                bulletsTail[i * 3 + TAIL_X] = x + GameScreen.randomInt(BitmapFont.cellWidth * 5) - 3;
                // The pixel lands at least three cells below the bullet's y, trailing behind it as
                // it rises.
                bulletsTail[i * 3 + TAIL_Y] = y + GameScreen.randomInt(BitmapFont.cellHeight * 7) + BitmapFont.cellHeight * 3;
                
                // A fresh pixel starts at level 100; updateTail lowers it by 10 per call, so it
                // lasts ten calls.
                bulletsTail[i * 3 + TAIL_COL] = 100;
            }
        }
    }
    
    /**
     * While the laser is under 500 ms old it follows the paddle, and every monster under the
     * column loses 1 hit point on each update; a monster with 3 hit points therefore survives
     * three updates. After that the laser is switched off.
     */
    private static void checkLaser(){
        //check collision for laser
            //check laser time 
        if(laser != -1){
            if(laserTime + 500 > System.currentTimeMillis()){
                laser = Paddle.paddleX + Paddle.sprite.getWidth() / 2;
                for(int j = 0; j < CreatureScene.spriteCount; j++){
                    if(CreatureScene.rectsOverlap(laser - 3, 0, 6, GameScreen.screenHeight,
                        CreatureScene.sprites[8 * j + 1] + CreatureScene.offsetX, 
                        CreatureScene.sprites[8 * j + 2] + CreatureScene.offsetY,
                        BitmapFont.glyphWidth(CreatureScene.sprites[8 * j + 0], CreatureScene.sprites[8 * j + 7]),
                        BitmapFont.glyphHeight(CreatureScene.sprites[8 * j + 0], CreatureScene.sprites[8 * j + 7]))){

                        int x = CreatureScene.sprites[8 * j + 1] + CreatureScene.offsetX;
                        int y = CreatureScene.sprites[8 * j + 2] + CreatureScene.offsetY;

                        // Glyph 0 is queued at the monster's position on each laser hit.
                        BitmapFont.queueDraw(0, x, y, CreatureScene.sprites[8 * j + 7], 
                                CreatureScene.sprites[8 * j + 4]);

                        CreatureScene.sprites[8 * j + 6] --;
                        if(CreatureScene.sprites[8 * j + 6] <= 0){
                            CreatureScene.sprites = GUtillArray.remove(CreatureScene.sprites, 8 * j, 8);
                            CreatureScene.kindIndex = GUtillArray.remove(CreatureScene.kindIndex, j, 1);
                            CreatureScene.spriteCount--;
                            if(CreatureScene.selected != -1){
                                if(j < CreatureScene.selected){
                                    CreatureScene.selected--;
                                } else if(j == CreatureScene.selected){
                                    CreatureScene.selected = -1;
                                }
                            }
                            // Removal shifts the following monsters down, so j-- revisits the same
                            // index.
                            j--;

                            //add bonus
                            if(GameScreen.randomInt(20) == 2){
                                int type = GameScreen.randomInt(Bonuses.bonusImages.length);
                                Bonuses.addBonus(x, y, type);
                            }

                            CreatureScene.computeBounds();
                        }
                    }
                }
            } else {
                laser = -1;
            }
        }

    }

    /**
     * Fades each tail pixel by 10 per call and clamps levels at or below zero to 0, so a freed
     * slot never goes negative.
     */
    private static void updateTail(){
        for(int i = 0; i < bulletsTail.length / 3; i++){
            if(bulletsTail[i * 3 + TAIL_COL] <= 0){
                bulletsTail[i * 3 + TAIL_COL] = 0;
            } else {
                bulletsTail[i * 3 + TAIL_COL] -= 10;
            }
        }
    }
}
