import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bullets, the laser beam and bullet tail pixels. Bullets share one flat int array, ARR_LEN ints
 * each: x, y, type.
 */
public class Bullets {
    public static int[]bullets = new int[0];
    public static Image bImg[] = new Image[5];
    
    public static final int ARR_X = 0;
    public static final int ARR_Y = 1;
    public static final int ARR_TYPE = 2;
    public static final int ARR_LEN = 3; 
    
    public static long lastBullTime = 0;
    
    //type of bullets
    public static final int BULLET = 0;
    public static final int BULLET_ENEMY = 1;
    public static final int BAZUKA = 2;
    public static final int BOMB = 3;
    public static final int UNIC = 4;
    
    //image index and damage per bullet type
    public static final int []B_IMG = {0, 3, 1, 2, 4};
    public static final int []B_DMG = {1, 1, 2, 4, 1};
    
    //laser position and time when it was created
    public static long laserTime = 0;
    /**
     * Centre x of the laser beam, or -1 when no laser is active.
     */
    public static int laser = -1;
    
    /**
     * Monster bullets move only once per DELAY ms; UNIC bullets ignore it and move on every call.
     */
    private static long DELAY = 100;//bullet moving delay
    
    private static final int TAIL_LEN = 50;
    //bullets flying tail
    private static int[]bulletsTail = new int[TAIL_LEN * 3];
    //tail coords
    private static final int TAIL_X = 0;
    private static final int TAIL_Y = 1;
    //tail color
    private static final int TAIL_COL = 2;
    
    public static void updateBullets(){
        
        // The laser is resolved first, so monsters it kills are gone before the bullet tests.
        checkLaser();

        // bombX -1 means no bazuka or bomb hit this pass; scale becomes the hitting bullet's type
        // and sets the splash size.
        int bombX = -1, bombY = -1;
        int scale = 2;
        //collision of our bullets with enemy bullets
        for(int i = 0; i < bullets.length / ARR_LEN; i++){
            if(bullets[i * ARR_LEN + ARR_TYPE] != BULLET_ENEMY &&
               bullets[i * ARR_LEN + ARR_TYPE] != UNIC){
                for(int j = 0; j < bullets.length / ARR_LEN; j++){
                    if((bullets[j * ARR_LEN + ARR_TYPE] == BULLET_ENEMY ||
                        bullets[j * ARR_LEN + ARR_TYPE] == UNIC) && 
                       Level.intersect(bullets[i * ARR_LEN + ARR_X], bullets[i * ARR_LEN + ARR_Y],
                            bImg[B_IMG[bullets[i * ARR_LEN + ARR_TYPE]]].getWidth(), 
                            bImg[B_IMG[bullets[i * ARR_LEN + ARR_TYPE]]].getHeight(),
                            bullets[j * ARR_LEN + ARR_X], bullets[j * ARR_LEN + ARR_Y],
                            bImg[B_IMG[bullets[j * ARR_LEN + ARR_TYPE]]].getWidth(), 
                            bImg[B_IMG[bullets[j * ARR_LEN + ARR_TYPE]]].getHeight())
                       ){

                        //remove the higher index first so the other one keeps its position
                        bullets = GUtillArray.remove(bullets, Math.max(i, j) * ARR_LEN, ARR_LEN);
                        bullets = GUtillArray.remove(bullets, Math.min(i, j) * ARR_LEN, ARR_LEN);
                        // Record i no longer exists, so i steps back and j is pushed past the end
                        // to leave the inner loop.
                        i--;
                        j = bullets.length / ARR_LEN + 1;

                        // Two points per pair of bullets destroyed.
                        Level.addScore(2);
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
                bullets[i * ARR_LEN + ARR_Y] -= Constructor.pixelH * (1 + Level.first) + Level.second;
                
                //bullet goes out of screen
                if(bullets[i * ARR_LEN + ARR_Y] < 0){
                   bullets = GUtillArray.remove(bullets, i * ARR_LEN, ARR_LEN);
                   i--; 
                }
                // i is checked for each monster because the bullet may already have been removed,
                // leaving i at -1.
                for(int j = 0; j < Level.monstersCnt; j++){
                    // Monster records are 8 ints: [0] shape and [7] scale give the size, [1] and
                    // [2] the position relative to blockX and blockY, [6] the hit points.
                    if(i >= 0 && Level.intersect(bullets[i * ARR_LEN + ARR_X], bullets[i * ARR_LEN + ARR_Y],
                        bImg[B_IMG[bullets[i * ARR_LEN + ARR_TYPE]]].getWidth(), 
                        bImg[B_IMG[bullets[i * ARR_LEN + ARR_TYPE]]].getHeight(),
                        Level.monsters[8 * j + 1] + Level.blockX, 
                        Level.monsters[8 * j + 2] + Level.blockY,
                        Constructor.getShapeW(Level.monsters[8 * j + 0], Level.monsters[8 * j + 7]),
                        Constructor.getShapeH(Level.monsters[8 * j + 0], Level.monsters[8 * j + 7]))){
                        
                        // Type is read before removal; it sets the damage and the splash.
                        int eType = bullets[i * ARR_LEN + ARR_TYPE];
                        bullets = GUtillArray.remove(bullets, i * ARR_LEN, ARR_LEN);
                        i--;

                        int x = Level.monsters[8 * j + 1] + Level.blockX;
                        int y = Level.monsters[8 * j + 2] + Level.blockY;

                        if(eType == BAZUKA || eType == BOMB){//bazuka or bomb bullet
                            bombX = x;
                            bombY = y;
                            scale = eType;

                            // Shifted by half the splash size so the splash box is centred on the
                            // hit monster's corner (x, y).
                            bombX -= Constructor.getShapeW(Level.monsters[0], scale) / 2;
                            bombY -= Constructor.getShapeH(Level.monsters[0], scale) / 2;
                        }

                        //add explosion animation
                        int animId = Some.rnd(8);
                        int animScale = Level.monsters[8 * j + 7];
                        // Offsets centre the animation on the monster: a 40-wide animation over a
                        // 20-wide monster gives 20 - 10 = 10, so it is drawn 10 to the left.
                        int animW2 = Constructor.getShapeW(Constructor.animId(animId), animScale) / 2 - 
                            Constructor.getShapeW(Level.monsters[8 * j + 0], 
                                Level.monsters[8 * j + 7]) / 2;
                        int animH2 = Constructor.getShapeH(Constructor.animId(animId), animScale) / 2 - 
                            Constructor.getShapeH(Level.monsters[8 * j + 0], 
                                Level.monsters[8 * j + 7]) / 2;
                        Constructor.addAnimation(animId, x - animW2, y - animH2, animScale, 
                            Level.monsters[8 * j + 4]);
                        
                        Level.monsters[8 * j + 6] -= B_DMG[eType];
                        if(Level.monsters[8 * j + 6] <= 0){
                            // The monster record, its image and monstersCnt are removed together
                            // so they stay in step.
                            Level.monsters = GUtillArray.remove(Level.monsters, 8 * j, 8);
                            Level.arrImg = GUtillArray.remove(Level.arrImg, j, 1);
                            Level.monstersCnt--;
                            if(Level.toDown != -1){
                                if(j < Level.toDown){
                                    Level.toDown--;
                                } else if(j == Level.toDown){
                                    Level.toDown = -1;
                                }
                            }
                            // Revisits slot j, which now holds the next monster.
                            j--;

                            // Score equals the monster's scale.
                            Level.addScore(animScale);

                            //add bonus
                            if(Some.rnd(10) == 2){
                                // X3 + 1 is the number of bonus types, matching the nine Bonuses
                                // images.
                                int type = Some.rnd(Bonuses.X3 + 1);
                                Bonuses.addBonus(x, y, type);
                            }
                            
                            Level.updateBorder();
                        }
                    }
                }
            } else if(lastBullTime + DELAY < System.currentTimeMillis() || 
                    bullets[i * ARR_LEN + ARR_TYPE] == UNIC){//monster bullets
                
                    
                //update bullet coords
                bullets[i * ARR_LEN + ARR_Y] += Constructor.pixelH * 3;
                
                //bullet goes out of screen
                if(bullets[i * ARR_LEN + ARR_Y] > Some.H){
                   bullets = GUtillArray.remove(bullets, i * ARR_LEN, ARR_LEN);
                   i--;
                } else if(Level.intersect(bullets[i * ARR_LEN + ARR_X], bullets[i * ARR_LEN + ARR_Y],
                    bImg[B_IMG[bullets[i * ARR_LEN + ARR_TYPE]]].getWidth(), 
                    bImg[B_IMG[bullets[i * ARR_LEN + ARR_TYPE]]].getHeight(),
                    OurShip.x, Some.H - OurShip.img.getHeight(), 
                    OurShip.img.getWidth(), OurShip.img.getHeight())){//hit our ship
                    bullets = GUtillArray.remove(bullets, i * ARR_LEN, ARR_LEN);
                    i--;
                    
                    int animId = Some.rnd(8);
                    int animScale = 1;
                    int animW2 = Constructor.getShapeW(Constructor.animId(animId), 1) / 2;
                    int animH2 = Constructor.getShapeH(Constructor.animId(animId), 1) / 2;

                    // The bullet is removed either way, so while a shield is up or while gameOver
                    // is not -1 the hit costs nothing.
                    if(OurShip.defTime == -1 && Some.gameOver == -1){
                        Constructor.addAnimation(animId, OurShip.x - animW2, 
                            Some.H - OurShip.img.getHeight() - animH2, 1, -1);

                        OurShip.destroy();

                        // The game ends only when life drops below zero; at life 0 play continues.
                        if(OurShip.life < 0){
                            Some.endGame(false);
                        }
                    }
                }
            }
        }
        
        // The timestamp is updated only after the loop, so every monster bullet in this pass gets
        // the same move decision.
        if(lastBullTime + DELAY < System.currentTimeMillis()){
            lastBullTime = System.currentTimeMillis();
        }
        
        // Splash is applied once after the loop, at the last bazuka or bomb hit of the pass,
        // dealing 3 to every overlapping monster, including the directly hit one if it survived.
        if(bombX != -1){
            int _w = Constructor.getShapeW(Level.monsters[0], scale);
            int _h = Constructor.getShapeH(Level.monsters[0], scale);
            for(int j = 0; j < Level.monstersCnt; j++){
                if(Level.intersect(bombX, bombY, _w, _h,
                        Level.monsters[8 * j + 1] + Level.blockX, 
                        Level.monsters[8 * j + 2] + Level.blockY,
                        Constructor.getShapeW(Level.monsters[8 * j + 0], Level.monsters[8 * j + 7]),
                        Constructor.getShapeH(Level.monsters[8 * j + 0], Level.monsters[8 * j + 7]))){
                             
                    int x = Level.monsters[8 * j + 1] + Level.blockX;
                    int y = Level.monsters[8 * j + 2] + Level.blockY;
                    
                    //add damage by bomb
                    Level.monsters[8 * j + 6] -= 3;
                    
                    if(Level.monsters[8 * j + 6] <= 0){
                        Level.monsters = GUtillArray.remove(Level.monsters, 8 * j, 8);
                        Level.arrImg = GUtillArray.remove(Level.arrImg, j, 1);
                        Level.monstersCnt--;
                        if(Level.toDown != -1){
                            if(j < Level.toDown){
                                Level.toDown--;
                            } else if(j == Level.toDown){
                                Level.toDown = -1;
                            }
                        }
                        j--;

                        //add bonus
                        if(Some.rnd(20) == 2){
                            int type = Some.rnd(Bonuses.X3 + 1);
                            Bonuses.addBonus(x, y, type);
                        }

                        Level.updateBorder();
                    }
                }
            }
            
            bombX = -1;
        }
    }
    
    public static void addBullet(int x, int y, int type){
        bullets = GUtillArray.concat(bullets, new int[]{x, y, type});
    }
    
    public static void loadBullets(){
        // Files b1 to b3 fill slots 0 to 2; b1 is drawn again in 0xFFFF00 as slot 3, the image
        // B_IMG gives to BULLET_ENEMY.
        for(int i = 0; i < 3; i++){
            byte[] b = Constructor.loadShape("/bull/b" + (i + 1) + ".obj");
            bImg[i] = Image.createRGBImage(Constructor.drawShape(b, -1, 1), 
                b[0] * Constructor.pixelW, b[1] * Constructor.pixelH, true);
        }
        
        byte[] b = Constructor.loadShape("/bull/b1.obj");
        bImg[3] = Image.createRGBImage(Constructor.drawShape(b, 0xFFFF00, 1), 
            b[0] * Constructor.pixelW, b[1] * Constructor.pixelH, true);
        
        System.gc();
    }
    
    public static void renderBullets(Graphics g){
        for(int i = 0; i < bullets.length / ARR_LEN; i++){
            g.drawImage(bImg[B_IMG[bullets[i * ARR_LEN + ARR_TYPE]]], bullets[i * ARR_LEN + ARR_X], 
                        bullets[i * ARR_LEN + ARR_Y], 0);
        }
        
        if(laser != -1){
            g.setColor(-1);
            // The beam is drawn 6 wide over the full height, the same box checkLaser tests.
            g.drawRect(laser - 3, 0, 6, Some.H);
        }
    }
    
    public static void initLaser(){
        laser = OurShip.x + OurShip.img.getWidth() / 2;
        laserTime = System.currentTimeMillis();
    }
    
    private static void addTailPixels(int x, int y){
        // One to three tail pixels per call, placed only in free slots; if none are free nothing
        // is added.
        int cnt = Some.rnd(3) + 1;
        
        for(int i = 0; i < bulletsTail.length / 3; i++){
            if(cnt > 0 && bulletsTail[i * 3 + TAIL_COL] <= 0){
                cnt--;
                
                bulletsTail[i * 3 + TAIL_X] = x + Some.rnd(Constructor.pixelW * 5) - 3;
                // Tail pixels land 3 to just under 10 pixelH below the bullet; with pixelH 2 that
                // is 6 to 19.
                bulletsTail[i * 3 + TAIL_Y] = y + Some.rnd(Constructor.pixelH * 7) + Constructor.pixelH * 3;
                
                // updateTail removes 10 per call, so a pixel stays lit for 10 calls.
                bulletsTail[i * 3 + TAIL_COL] = 100;
            }
        }
    }
    
    private static void checkLaser(){
        //check collision for laser
            //check laser time 
        if(laser != -1){
            // The beam lasts 500 ms from initLaser and follows the ship's centre meanwhile.
            if(laserTime + 500 > System.currentTimeMillis()){
                laser = OurShip.x + OurShip.img.getWidth() / 2;
                for(int j = 0; j < Level.monstersCnt; j++){
                    if(Level.intersect(laser - 3, 0, 6, Some.H,
                        Level.monsters[8 * j + 1] + Level.blockX, 
                        Level.monsters[8 * j + 2] + Level.blockY,
                        Constructor.getShapeW(Level.monsters[8 * j + 0], Level.monsters[8 * j + 7]),
                        Constructor.getShapeH(Level.monsters[8 * j + 0], Level.monsters[8 * j + 7]))){

                        int x = Level.monsters[8 * j + 1] + Level.blockX;
                        int y = Level.monsters[8 * j + 2] + Level.blockY;

                        Constructor.addAnimation(0, x, y, Level.monsters[8 * j + 7], 
                                Level.monsters[8 * j + 4]);

                        // One point of damage per call while overlapping, so total laser damage
                        // depends on how often updates run.
                        Level.monsters[8 * j + 6] --;
                        if(Level.monsters[8 * j + 6] <= 0){
                            Level.monsters = GUtillArray.remove(Level.monsters, 8 * j, 8);
                            Level.arrImg = GUtillArray.remove(Level.arrImg, j, 1);
                            Level.monstersCnt--;
                            if(Level.toDown != -1){
                                if(j < Level.toDown){
                                    Level.toDown--;
                                } else if(j == Level.toDown){
                                    Level.toDown = -1;
                                }
                            }
                            j--;

                            //add bonus
                            if(Some.rnd(20) == 2){
                                int type = Some.rnd(Bonuses.X3 + 1);
                                Bonuses.addBonus(x, y, type);
                            }

                            Level.updateBorder();
                        }
                    }
                }
            } else {
                laser = -1;
            }
        }

    }

    private static void updateTail(){
        for(int i = 0; i < bulletsTail.length / 3; i++){
            if(bulletsTail[i * 3 + TAIL_COL] <= 0){
                // Clamps negative values to 0 so freed slots read exactly 0.
                bulletsTail[i * 3 + TAIL_COL] = 0;
            } else {
                bulletsTail[i * 3 + TAIL_COL] -= 10;
            }
        }
    }
}
