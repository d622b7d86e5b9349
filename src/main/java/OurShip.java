/*
 * Keeps the player's ship as static state: image, horizontal position, weapon, ammo, lives, score
 * and a protection timer. update reads key flags each frame to move the ship or fire. renderShip
 * draws the ship on the bottom edge of the screen. destroy takes a life and starts a protection
 * period through setDefense. loadShip must run before update or renderShip, since both use the
 * image size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OurShip
{
    public static Image img;
    /**
     * Left edge of the ship in pixels.
     */
    public static int x;
    /**
     * Index into W_AMMO and W_BULLETS.
     */
    public static int curWeapon;
    public static int curAmmo;
    public static final int W_NORMAL = 0;
    public static final int W_DOUBLE = 1;
    public static final int W_BAZUKA = 2;
    public static final int W_BOMB = 3;
    /**
     * Starting ammo per weapon index, -1 for the normal weapon.
     */
    public static final int[] W_AMMO;
    /**
     * Bullet type fired by each weapon; normal and double both fire type 0.
     */
    public static final int[] W_BULLETS;
    public static int life;
    public static boolean curPushka;
    public static int scores;
    /**
     * Start time of the protection period in ms, or -1 when there is none.
     */
    public static long defTime;
    
    /**
     * Ends protection once 3000 ms have passed since defTime, then handles one of left, right or
     * fire, in that order of priority.
     */
    public static void update() {
        if (OurShip.defTime != -1L && OurShip.defTime + 3000L < System.currentTimeMillis()) {
            OurShip.defTime = -1L;
        }
        if (Some.keys[Some.LEFT]) {
            // Normal step is pixelW * Level.first + Level.second. Within 100 ms of
            // Some.lastPressed it is a single pixelW, a finer move.
            int incr = Constructor.pixelW * Level.first + Level.second;
            if (Some.lastPressed + 100L > System.currentTimeMillis()) {
                incr = Constructor.pixelW;
            }
            // Moves only while a full step fits, so x stays positive.
            if (OurShip.x > incr) {
                OurShip.x -= incr;
            }
        }
        else if (Some.keys[Some.RIGHT]) {
            int incr = Constructor.pixelW * Level.first + Level.second;
            if (Some.lastPressed + 100L > System.currentTimeMillis()) {
                incr = Constructor.pixelW;
            }
            // The right edge must stay a full step inside the screen width.
            if (OurShip.x + OurShip.img.getWidth() < Some.W - incr) {
                OurShip.x += incr;
            }
        }
        else if (Some.keys[Some.FIRE]) {
            // only one volley of the current bullet type at a time
            int cnt = 0;
            // Bullets.bullets holds triples whose third value is the type. Any live bullet of this
            // weapon's type blocks firing.
            for (int i = 0; i < Bullets.bullets.length / 3; ++i) {
                if (Bullets.bullets[i * 3 + 2] == OurShip.W_BULLETS[OurShip.curWeapon]) {
                    ++cnt;
                }
            }
            if (cnt != 0) {
                return;
            }
            final int shipX = OurShip.x;
            // The double weapon fires one bullet at each ship edge; other weapons fire one from
            // the centre.
            if (OurShip.curWeapon == 1) {
                Bullets.addBullet(shipX, Some.H - OurShip.img.getHeight(), OurShip.W_BULLETS[OurShip.curWeapon]);
                Bullets.addBullet(shipX + OurShip.img.getWidth() - Bullets.bImg[0].getWidth(), Some.H - OurShip.img.getHeight(), OurShip.W_BULLETS[OurShip.curWeapon]);
            }
            else {
                Bullets.addBullet(shipX + OurShip.img.getWidth() / 2 - Bullets.bImg[0].getWidth() / 2, Some.H - OurShip.img.getHeight(), OurShip.W_BULLETS[OurShip.curWeapon]);
            }
            // The normal weapon never uses ammo. Others spend one per shot and fall back to normal
            // at zero.
            if (OurShip.curWeapon != 0) {
                --OurShip.curAmmo;
                if (OurShip.curAmmo <= 0) {
                    OurShip.curWeapon = 0;
                }
            }
        }
    }
    
    /**
     * Builds the image from /s/s<index>.obj. The first two shape bytes give width and height in
     * shape cells, scaled by pixelW and pixelH, and the image keeps alpha.
     */
    public static void loadShip(final int index) {
        final byte[] b = Constructor.loadShape("/s/s" + index + ".obj");
        OurShip.img = Image.createRGBImage(Constructor.drawShape(b, -1, 1), b[0] * Constructor.pixelW, b[1] * Constructor.pixelH, true);
        System.gc();
    }
    
    public static void renderShip(final Graphics g) {
        // Anchor 0 means top-left, so the ship's bottom sits on the screen's bottom edge.
        g.drawImage(OurShip.img, OurShip.x, Some.H - OurShip.img.getHeight(), 0);
    }
    
    /**
     * Shows message 41, vibrates for 200 ms, takes a life, recentres the ship and starts
     * protection.
     */
    static void destroy() {
        Some.addMessage(41);
        Snd.vibrate(200);
        --OurShip.life;
        // x is the left edge, so the ship restarts just right of centre.
        OurShip.x = Some.W / 2;
        setDefense();
    }
    
    static void setDefense() {
        // update ends this protection period 3000 ms later.
        OurShip.defTime = System.currentTimeMillis();
    }
    
    static {
        OurShip.curWeapon = 0;
        OurShip.curAmmo = -1;
        W_AMMO = new int[] { -1, 8, 4, 1 };
        W_BULLETS = new int[] { 0, 0, 2, 3 };
        OurShip.life = 3;
        OurShip.curPushka = true;
        OurShip.scores = 0;
        OurShip.defTime = -1L;
    }
}
