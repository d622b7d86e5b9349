/*
 * Drives the whole menu system on a full-screen MIDP canvas. A background thread repaints every 20
 * ms, and each paint either hands off to gameLoop for game scenes or advances and draws the
 * current menu scene. Scenes are rows of SC_DATA chosen by curScene. setNextScene builds a scene
 * through constructScene, then updateScene and processSoft turn the key flags set by keyPressed
 * into cursor moves and scene changes. Logo, loading, list and text scenes share the static cursor
 * fields curItem, itemShift and itemTop. Options and game progress are each kept as record 1 of
 * their own record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Menu extends Canvas
implements Runnable
{
    public static Image splash_img;
    /**
     * Held-key flags indexed by UP to SOFT_R (0 to 6). keyPressed sets them, any key release
     * clears them all, and updateScene and processSoft reset each flag as they act on it.
     */
    public static boolean[] keys;
    public static int UP;
    public static int DOWN;
    public static int LEFT;
    public static int RIGHT;
    public static int FIRE;
    public static int SOFT_L;
    public static int SOFT_R;
    /**
     * Milliseconds each logo image stays on screen before the next one is loaded.
     */
    private static long LOGO_DELAY;
    /**
     * Time of the last logo switch. constructScene resets it to 0 so that the first logo loads on
     * the first update.
     */
    private static long lastTime;
    /**
     * True once a game has been started, resumed or loaded. It adds the continue entry to the main
     * menu and makes the exit query save the game.
     */
    protected static boolean active;
    public static final int CHEAT_WIN = 0;
    public static final int CHEAT_LIFE = 1;
    // key code sequences that trigger the cheats
    public static final int[][] CHEAT_MASK;
    /**
     * Per-cheat count of keys matched so far in that cheat's CHEAT_MASK row. It goes back to 0 on
     * a mismatch or once the cheat fires.
     */
    public static int[] curCheat;
    public static Menu instance;
    public static long lastPressed;
    /**
     * Stays false until run has built the lists and entered the logo scene, so paint draws nothing
     * before then.
     */
    private boolean running;
    public static int W;
    public static int H;
    public static final int SCENE_MAIN = 0;
    public static final int SCENE_HELP = 1;
    public static final int SCENE_ABOUT = 2;
    public static final int SCENE_SOUND_QUERY = 3;
    public static final int SCENE_LOAD = 4;
    public static final int SCENE_LOGO = 5;
    public static final int SCENE_OPTIONS = 6;
    public static final int SCENE_EXIT_QUERY = 7;
    public static final int SCENE_GAME = 8;
    public static final int SCENE_CONTINUE = 9;
    public static final int SCENE_LANG = 10;
    public static final int SCENE_MORE = 11;
    /**
     * Index of the current row in SC_DATA.
     */
    public static int curScene;
    /**
     * Scene types are stored in element 0 of each SC_DATA row, and the code compares that element
     * against these literal values.
     */
    public static final int SC_TYPE_LIST = 0;
    public static final int SC_TYPE_LOGO = -2;
    public static final int SC_TYPE_LOAD = -1;
    public static final int SC_TYPE_TEXT = 2;
    public static final int SC_TYPE_GAME = -3;
    public static Image img;
    /**
     * One row per scene: [0] type, [1] header text, [2] and [3] left and right soft labels (-1
     * hides a label), [5] scene for the right soft key, [6] scene for select on non-list scenes,
     * [7] text for text scenes, [8] itemList row for list scenes (-1 means the language list).
     */
    public static final short[][] SC_DATA;
    /**
     * Menu lists stored as flat (text index, target scene) pairs. Row 1 is row 0 with an extra
     * pair in front (text 8, scene 9). constructScene picks row 1 for the main menu when a save
     * exists or a game is active.
     */
    public static int[][] itemList;
    /**
     * Number of list rows drawn at once.
     */
    public static int itemMaxVis;
    public static int itemCnt;
    public static int curItem;
    /**
     * Index of the first visible item, so item curItem is drawn in row curItem - itemShift.
     */
    public static int itemShift;
    public static int[] curList;
    /**
     * Y position of the first list button.
     */
    public static int itemTop;
    public static int header;
    public static int softL;
    public static int softR;
    /**
     * Text prepared by FontText.parseText for the current text scene.
     */
    public static short[] parsed;
    public static byte[] txt;
    /**
     * Scroll position in a text scene, fed back from renderParseText each frame.
     */
    public static int scroll;
    /**
     * Height of list rows, header and soft bar. It is 20 until the loading scene sets it to 1.5
     * times the text height.
     */
    public static int itemH;
    /**
     * Set through setloadCnt, which stores its count plus 2.
     */
    public static int loadCnt;
    public static final String RS_GAME = "bobr.save";
    public static final String RS_OPT = "bobr.save.opt";
    
    /**
     * Called by the platform when the canvas is hidden: pauses the game and stops sound.
     */
    protected void hideNotify() {
        this.pauseGame();
        Snd.sndStop();
    }
    
    protected void showNotify() {
        // Coming back to the canvas while in a game scene (type -3) drops to the main menu instead
        // of returning to the game.
        if (Menu.SC_DATA[Menu.curScene][0] == -3) {
            setNextScene(0);
        }
    }
    
    /**
     * Advances each cheat matcher, then maps the key to a flag and to gameKey or numKeyPressed.
     * Number keys use the MIDP KEY_NUM codes 48 to 57, '*' is 42 and '#' is 35. The negative codes
     * are this code's mapping of navigation and soft keys.
     */
    protected void keyPressed(final int keyCode) {
        for (int i = 0; i < Menu.CHEAT_MASK.length; ++i) {
            // A matching key moves this cheat one step on; any other key restarts it at the first
            // step.
            if (Menu.CHEAT_MASK[i][Menu.curCheat[i]] == keyCode) {
                ++Menu.curCheat[i];
            }
            else {
                Menu.curCheat[i] = 0;
            }
            // The whole sequence has been typed: fire the cheat and start over so it can be
            // entered again.
            if (Menu.curCheat[i] == Menu.CHEAT_MASK[i].length) {
                this.enableCheat(i);
                Menu.curCheat[i] = 0;
            }
        }
        Menu.lastPressed = System.currentTimeMillis();
        // Keys 2, 4, 5, 6 and 8 double as up, left, fire, right and down.
        if (keyCode == 54 || keyCode == -4) {
            Menu.keys[Menu.RIGHT] = true;
            this.gameKey(Menu.RIGHT);
        }
        else if (keyCode == 52 || keyCode == -3) {
            Menu.keys[Menu.LEFT] = true;
            this.gameKey(Menu.LEFT);
        }
        else if (keyCode == 50 || keyCode == -1) {
            Menu.keys[Menu.UP] = true;
            this.gameKey(Menu.UP);
        }
        else if (keyCode == 56 || keyCode == -2) {
            Menu.keys[Menu.DOWN] = true;
            this.gameKey(Menu.DOWN);
        }
        else if (keyCode == 53 || keyCode == -5) {
            Menu.keys[Menu.FIRE] = true;
            this.gameKey(Menu.FIRE);
        }
        else if (keyCode == -6) {
            Menu.keys[Menu.SOFT_L] = true;
            this.gameKey(Menu.SOFT_L);
        }
        else if (keyCode == -7) {
            Menu.keys[Menu.SOFT_R] = true;
            this.gameKey(Menu.SOFT_R);
        }
        else if (keyCode == 57) {
            this.numKeyPressed(9);
        }
        else if (keyCode == 51) {
            this.numKeyPressed(3);
        }
        else if (keyCode == 49) {
            this.numKeyPressed(1);
        }
        else if (keyCode == 48) {
            this.numKeyPressed(0);
        }
        else if (keyCode == 35) {
            // '#' and '*' reach gameKey as raw key codes rather than as key-flag indexes.
            this.gameKey(35);
        }
        else if (keyCode == 42) {
            this.gameKey(42);
        }
        else if (keyCode == 55) {
            this.numKeyPressed(7);
        }
    }
    
    /**
     * Hook for digit keys; it does nothing in this class.
     */
    public void numKeyPressed(final int i) {
    }
    
    /**
     * Any release clears every flag, not just the released key's, so releasing one of two held
     * keys stops both.
     */
    protected void keyReleased(final int keyCode) {
        for (int i = 0; i < Menu.keys.length; ++i) {
            Menu.keys[i] = false;
        }
    }
    
    public void pauseGame() {
    }
    
    /**
     * Marks the game active and calls Snd.sndPlay(1); setNextScene plays 0 on the main menu.
     */
    public void resumeGame() {
        Menu.active = true;
        Snd.sndPlay(1);
    }
    
    /**
     * Cheat 0 builds the next level. Cheat 1 sets the ship's protection start 100000 ms in the
     * future. OurShip.update clears it only 3000 ms after that time, so protection lasts about 103
     * s.
     */
    private void enableCheat(final int cheat) {
        switch (cheat) {
            case 0: {
                Level.createLevel(Level.curLevel + 1);
                break;
            }
            case 1: {
                OurShip.defTime = System.currentTimeMillis() + 100000L;
                break;
            }
        }
    }
    
    public void newGame() {
        Menu.active = true;
    }
    
    /**
     * Registers this canvas as the shared instance used by the static methods, then starts the
     * repaint thread. Scene setup happens on that thread in run.
     */
    public Menu() {
        this.running = false;
        Menu.instance = this;
        this.setFullScreenMode(true);
        new Thread(this).start();
    }
    
    public void gameLoop(final Graphics g) {
    }
    
    /**
     * Nothing is drawn until running is set. Game scenes (type -3) are drawn by gameLoop. Every
     * other scene is updated and then drawn here, so menu logic runs once per repaint.
     */
    protected void paint(final Graphics g) {
        if (!this.running) {
            return;
        }
        if (Menu.SC_DATA[Menu.curScene][0] == -3) {
            this.gameLoop(g);
        }
        else {
            updateScene();
            this.drawBG(g);
            renderScene(g);
        }
    }
    
    public void drawBG(final Graphics g) {
        g.setClip(0, 0, Menu.W, Menu.H);
        g.setColor(2236962);
        g.fillRect(0, 0, Menu.W, Menu.H);
    }
    
    /**
     * Receives a key-flag index, or 35 or 42 for '#' and '*'. It does nothing in this class.
     */
    public void gameKey(final int key) {
    }
    
    /**
     * Builds the menu lists and enters the logo scene (5) before setting running, so paint never
     * runs on an unbuilt scene. After that it requests a repaint every 20 ms, at most about 50
     * frames a second.
     */
    public void run() {
        createSceneInfo();
        setNextScene(5);
        this.running = true;
        Menu.W = this.getWidth();
        Menu.H = this.getHeight();
        while (true) {
            this.repaint();
            try {
                Thread.sleep(20L);
            }
            catch (Exception ex) {}
        }
    }
    
    private static void resetKeys() {
        for (int i = 0; i < Menu.keys.length; ++i) {
            Menu.keys[i] = false;
        }
    }
    
    /**
     * Switches scenes: clears keys, plays menu sound only on the main menu, saves options when
     * called from the options or language scene, then builds the new scene. Scene 11 instead opens
     * the SiteURL app property (or the built-in fallback) and quits. A target of -1 keeps the
     * current scene, with only the key and sound side effects.
     */
    public static void setNextScene(final int nextScene) {
        if (nextScene == 11) {
            try {
                String URL = Mid.ins.getAppProperty("SiteURL");
                if (URL == null) {
                    URL = "http://wap.mobile-games.example";
                }
                Mid.ins.platformRequest(URL);
                Mid.ins.destroyApp(true);
                return;
            }
            catch (Exception ex) {
                return;
            }
        }
        resetKeys();
        if (nextScene == 0) {
            Snd.sndPlay(0);
        }
        else {
            Snd.sndStop();
        }
        // This runs before curScene changes, so it catches a move away from options (6) or
        // language (10).
        if (Menu.curScene == 6 || Menu.curScene == 10) {
            saveOpt();
        }
        if (nextScene == -1) {
            return;
        }
        constructScene(nextScene);
        Menu.curScene = nextScene;
    }
    
    private static void drawBox(final Graphics g, final int x, final int y, final int w, final int h) {
        g.setClip(x, y, w, h);
        g.setColor(2630685);
        g.fillRect(x, y, w, h);
        g.setColor(0);
        g.drawRect(x, y, w, h);
    }
    
    /**
     * Draws one list row itemH tall, in the highlight colours when active, with its text centred.
     */
    private static void drawButton(final Graphics g, final int x, final int y, final boolean active, final int w, final int txt) {
        g.setClip(x, y, w, Menu.itemH);
        g.setColor(active ? 16750878 : 19077);
        g.fillRect(x, y, w, Menu.itemH);
        g.setColor(active ? 16758616 : 11334);
        g.drawRect(x, y, w - 1, Menu.itemH - 1);
        FontText.renderText(g, txt, x + w / 2, y + Menu.itemH / 2, 5, 1);
    }
    
    /**
     * Fills the top itemH band and centres the header text in it.
     */
    private static void drawHeader(final Graphics g, final int header) {
        g.setClip(0, 0, Menu.W, Menu.itemH);
        g.setColor(19077);
        g.fillRect(0, 0, Menu.W, Menu.itemH);
        g.setColor(50615);
        g.drawRect(0, 0, Menu.W - 1, Menu.itemH - 1);
        FontText.renderText(g, header, Menu.W / 2, 0, 1, 1);
    }
    
    /**
     * Bar width is W * curItem / (loadCnt + 2). With W 240 and loadCnt 3, curItem 2 gives 240 * 2
     * / 5 = 96 pixels. The caption is text 17 in a random colour each frame, and any failure while
     * drawing it is ignored.
     */
    public static void drawLoadBar(final Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, Menu.W, Menu.H);
        g.fillRect(0, 0, Menu.W, Menu.H);
        g.setColor(16711680);
        g.fillRect(0, Menu.H - Menu.itemH, Menu.W * Menu.curItem / (Menu.loadCnt + 2), Menu.itemH);
        try {
            final byte[] txt = FontText.textByIndex(17, 1);
            FontText.renderText(g, txt, 0, txt.length, Menu.W / 2, Menu.H / 2, 5, 2, Some.rnd(16777215));
        }
        catch (Exception ex) {}
    }
    
    /**
     * A label value of -1 leaves that side empty.
     */
    public static void drawSoftBar(final Graphics g, final int softL, final int softR) {
        g.setClip(0, Menu.H - Menu.itemH, Menu.W, Menu.itemH);
        g.setColor(4276545);
        g.fillRect(0, Menu.H - Menu.itemH, Menu.W, Menu.itemH);
        g.setColor(4276545);
        g.drawRect(0, Menu.H - Menu.itemH, Menu.W - 1, Menu.itemH - 1);
        if (softL != -1) {
            drawSoftL(g, softL);
        }
        if (softR != -1) {
            drawSoftR(g, softR);
        }
    }
    
    public static void drawSoftL(final Graphics g, final int softL) {
        FontText.renderText(g, softL, 0, Menu.H, 8, 1);
    }
    
    public static void drawSoftR(final Graphics g, final int softR) {
        FontText.renderText(g, softR, Menu.W, Menu.H, 10, 1);
    }
    
    /**
     * Reads the scene's header and soft labels and prepares per-type state. The caller sets
     * curScene only afterwards.
     */
    public static void constructScene(final int scene) {
        final short[] data = Menu.SC_DATA[scene];
        final int type = data[0];
        Menu.header = data[1];
        Menu.softL = data[2];
        Menu.softR = data[3];
        Menu.img = null;
        switch (type) {
            case 2: {
                // Wraps the scene's text to nine tenths of the screen width.
                Menu.parsed = FontText.parseText(data[7], Menu.W - Menu.W / 10, 1);
                break;
            }
            case 0: {
                // List layout starts one row down, below the header.
                Menu.itemTop = Menu.itemH;
                if (Menu.img != null) {
                    Menu.itemTop += Menu.img.getHeight();
                }
                Menu.curItem = 0;
                Menu.itemShift = 0;
                if (data[8] == -1) {
                    // language list: one entry per loaded font
                    Menu.curList = new int[FontText.languageCount() * 2];
                    for (int i = 0; i < Menu.curList.length; ++i) {
                        // Language k fills both slots of its pair with -10 - k; for example k = 2
                        // gets -12 as text and target. On the language scene processSoft uses
                        // curItem, not the target.
                        Menu.curList[i] = -10 - i / 2;
                    }
                }
                else {
                    Menu.curList = Menu.itemList[data[8]];
                    // Main menu only: with a save record or a running game, the next itemList row
                    // is used, which starts with the continue pair.
                    if ((hasRS("bobr.save") || isActive()) && scene == 0) {
                        Menu.curList = Menu.itemList[data[8] + 1];
                    }
                }
                Menu.itemCnt = Menu.curList.length / 2;
                // Fits as many rows of itemH plus a 3-pixel gap as the space below the header and
                // above the soft bar allows, then centres the block. With H 320, itemH 20 and six
                // items: (320-20-20)/23 = 12, so all 6 show, and itemTop = 160 + 10 - 6*23/2 =
                // 101.
                Menu.itemMaxVis = Math.min(Menu.itemCnt, (Menu.H - Menu.itemH - Menu.itemTop) / (Menu.itemH + 3));
                Menu.itemTop = Menu.H / 2 + Menu.itemTop / 2 - Menu.itemMaxVis * (Menu.itemH + 3) / 2;
                break;
            }
            case -2: {
                // The logo counter starts at image 0, and lastTime 0 makes the first image load on
                // the first update.
                Menu.curItem = 0;
                Menu.lastTime = 0L;
                break;
            }
            case -1: {
                Menu.curItem = 0;
                break;
            }
            case -3: {
                // Scene 8 starts a new game. Scene 9 resumes a game already running, or otherwise
                // loads the saved one.
                if (scene == 8) {
                    Menu.instance.newGame();
                    break;
                }
                if (isActive()) {
                    Menu.instance.resumeGame();
                    break;
                }
                Menu.instance.loadGame();
                break;
            }
        }
    }
    
    /**
     * Clears to black, draws the header and soft bar, then the scene body. The logo and load
     * scenes repaint the whole screen over them.
     */
    public static void renderScene(final Graphics g) {
        g.setClip(0, 0, Menu.W, Menu.H);
        g.setColor(0);
        g.fillRect(0, 0, Menu.W, Menu.H);
        final int buttH = Menu.itemH;
        if (Menu.header != -1) {
            drawHeader(g, Menu.header);
        }
        drawSoftBar(g, Menu.softL, Menu.softR);
        switch (Menu.SC_DATA[Menu.curScene][0]) {
            case -2: {
                g.setClip(0, 0, Menu.W, Menu.H);
                g.setColor(16777215);
                g.fillRect(0, 0, Menu.W, Menu.H);
                // Anchor 3 is HCENTER | VCENTER, which centres the logo on screen.
                g.drawImage(Menu.img, Menu.W / 2, Menu.H / 2, 3);
                break;
            }
            case -1: {
                drawLoadBar(g);
                break;
            }
            case 0: {
                for (int j = 0; j < Menu.itemMaxVis; ++j) {
                    // Row j shows item itemShift + j, so the highlight follows curItem while the
                    // window scrolls.
                    drawButton(g, Menu.W / 20, Menu.itemTop + j * (buttH + 3), j + Menu.itemShift == Menu.curItem, Menu.W * 9 / 10, Menu.curList[(j + Menu.itemShift) * 2]);
                }
                break;
            }
            case 2: {
                // The text box spans from below the header to above the soft bar.
                drawBox(g, 0, buttH, Menu.W, Menu.H - buttH * 2);
                Menu.scroll = FontText.renderParseText(g, Menu.parsed, Menu.scroll, new int[] { 0, buttH, Menu.W, Menu.H - buttH }, 5, 1);
                break;
            }
        }
    }
    
    /**
     * Advances the current scene one step per frame: the loading scene does one load step, the
     * logo scene swaps images on a timer, and list scenes move the cursor. Loading frames and
     * running logo frames return early. Every other scene, and the logo's last frame, goes on to
     * processSoft.
     */
    public static void updateScene() {
        if (Menu.SC_DATA[Menu.curScene][0] == -1) {
            // Step 0 loads fonts and glyphs and sets itemH from the text height, and step 1 loads
            // texts. Steps 2 to loadCnt + 1 call nextLoadPhase(0 to loadCnt - 1), and the step
            // after them leaves the scene.
            switch (Menu.curItem) {
                case 0: {
                    FontText.loadFonts("f");
                    Constructor.init();
                    FontText.loadGlyphs("/f/f");
                    Menu.itemH = FontText.textHeight() * 3 / 2;
                    break;
                }
                case 1: {
                    FontText.loadTexts("t");
                    break;
                }
                default: {
                    // With a saved options record, options are read and the sound query appears
                    // only if sound was on. On a first run the language scene comes first.
                    if (Menu.curItem > Menu.loadCnt + 1) {
                        if (hasRS("bobr.save.opt")) {
                            loadOpt();
                            if (Data.isSoundOn) {
                                setNextScene(3);
                            }
                            else {
                                setNextScene(0);
                            }
                        }
                        else {
                            setNextScene(10);
                        }
                        return;
                    }
                    Menu.instance.nextLoadPhase(Menu.curItem - 2);
                    break;
                }
            }
            ++Menu.curItem;
            return;
        }
        else if (Menu.SC_DATA[Menu.curScene][0] == -2) {
            try {
                Menu.W = Menu.instance.getWidth();
                Menu.H = Menu.instance.getHeight();
                final long time = System.currentTimeMillis();
                // Every LOGO_DELAY ms loads the next /l<n>.png, with n counting up from 0.
                if (time - Menu.lastTime > Menu.LOGO_DELAY) {
                    Menu.img = Image.createImage("/l" + Menu.curItem + ".png");
                    ++Menu.curItem;
                    Menu.lastTime = time;
                }
                return;
            }
            catch (Exception e) {
                // no more logo images: go on to loading
                setNextScene(4);
            }
        }
        else if (Menu.SC_DATA[Menu.curScene][0] == 0) {
            if (Menu.keys[Menu.UP]) {
                Menu.keys[Menu.UP] = false;
                // At the top visible row the window scrolls up one. At the very first item the
                // cursor wraps to the last item and scrolls so it is the bottom visible row: with
                // 6 items and 4 visible, curItem becomes 5 and itemShift 2.
                if (Menu.curItem <= Menu.itemShift) {
                    if (Menu.itemShift > 0) {
                        --Menu.itemShift;
                        --Menu.curItem;
                    }
                    else {
                        Menu.curItem = Menu.itemCnt - 1;
                        Menu.itemShift = Math.max(Menu.itemCnt - Menu.itemMaxVis, 0);
                    }
                }
                else {
                    --Menu.curItem;
                }
            }
            else if (Menu.keys[Menu.DOWN]) {
                Menu.keys[Menu.DOWN] = false;
                // Inside the window the cursor moves down, wrapping to 0 from the last item. At
                // the bottom row the window scrolls while items remain below it; otherwise cursor
                // and window both return to the top.
                if (Menu.curItem < Menu.itemMaxVis + Menu.itemShift - 1) {
                    if (Menu.curItem < Menu.itemCnt - 1) {
                        ++Menu.curItem;
                    }
                    else {
                        Menu.curItem = 0;
                    }
                }
                else if (Menu.itemShift < Menu.itemCnt - Menu.itemMaxVis) {
                    ++Menu.itemShift;
                    ++Menu.curItem;
                }
                else {
                    Menu.curItem = 0;
                    Menu.itemShift = 0;
                }
            }
        }
        processSoft();
    }
    
    /**
     * The right soft key goes to the scene in SC_DATA[5]. The left soft key or fire performs the
     * current scene's select action. On the sound query (3), either answer is recorded in
     * Data.isSoundOn.
     */
    public static void processSoft() {
        if (Menu.keys[Menu.SOFT_R]) {
            Menu.keys[Menu.SOFT_R] = false;
            if (Menu.curScene == 3) {
                Data.isSoundOn = false;
            }
            setNextScene(Menu.SC_DATA[Menu.curScene][5]);
        }
        else if (Menu.keys[Menu.SOFT_L] || Menu.keys[Menu.FIRE]) {
            Menu.keys[Menu.FIRE] = false;
            Menu.keys[Menu.SOFT_L] = false;
            if (Menu.curScene == 3) {
                Data.isSoundOn = true;
                setNextScene(0);
            }
            else if (Menu.curScene == 10) {
                System.out.println("item " + Menu.curItem);
                // The list position is used directly as the language index.
                FontText.curLang = Menu.curItem;
                // A first run, with no options record yet, continues to the sound query. Leaving
                // this scene also saves options through setNextScene.
                if (hasRS("bobr.save.opt")) {
                    setNextScene(0);
                }
                else {
                    setNextScene(3);
                }
            }
            else if (Menu.curScene == 6) {
                // Options rows: 0 toggles sound, 1 toggles vibration, and any other row opens the
                // language scene. Options are saved after each choice.
                if (Menu.curItem == 0) {
                    Data.isSoundOn = !Data.isSoundOn;
                }
                else if (Menu.curItem == 1) {
                    Data.isVibraOn = !Data.isVibraOn;
                }
                else {
                    setNextScene(10);
                }
                saveOpt();
            }
            else if (Menu.curScene == 7) {
                try {
                    // Exit query: progress is saved only if a game has been started, then the app
                    // ends.
                    if (Menu.active) {
                        Menu.instance.saveGame();
                    }
                    Mid.ins.destroyApp(true);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else {
                // List scenes take the target of the selected pair; other scenes use SC_DATA[6].
                int next = Menu.SC_DATA[Menu.curScene][6];
                if (Menu.SC_DATA[Menu.curScene][0] == 0) {
                    next = Menu.curList[Menu.curItem * 2 + 1];
                }
                setNextScene(next);
            }
        }
    }
    
    /**
     * Stores count + 2, so after its two fixed steps updateScene calls nextLoadPhase count + 2
     * times, with 0 to count + 1.
     */
    public static void setloadCnt(final int count) {
        Menu.loadCnt = count + 2;
    }
    
    public void nextLoadPhase(final int i) {
    }
    
    /**
     * Reads level, score and lives in the order saveGame writes them. If the store is missing,
     * recordGet returns null, the read fails and is logged, and the level is built from the
     * current Level.curLevel.
     */
    public void loadGame() {
        final DataInputStream dis = recordGet("bobr.save");
        try {
            Level.curLevel = dis.readInt();
            OurShip.scores = dis.readInt();
            OurShip.life = dis.readInt();
            dis.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        Level.createLevel(Level.curLevel);
        Menu.active = true;
    }
    
    /**
     * Writes three ints to record 1 of the game store; loadGame must read them back in this order.
     */
    public void saveGame() {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(Level.curLevel);
            dos.writeInt(OurShip.scores);
            dos.writeInt(OurShip.life);
            recordSet(baos, "bobr.save");
            dos.close();
            baos.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * The record holds two booleans and then one byte, in the order saveOpt writes them.
     */
    public static void loadOpt() {
        final DataInputStream dis = recordGet("bobr.save.opt");
        try {
            Data.isSoundOn = dis.readBoolean();
            Data.isVibraOn = dis.readBoolean();
            FontText.curLang = dis.readByte();
            dis.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void saveOpt() {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeBoolean(Data.isSoundOn);
            dos.writeBoolean(Data.isVibraOn);
            // writeByte keeps only the low 8 bits of curLang.
            dos.writeByte(FontText.curLang);
            recordSet(baos, "bobr.save.opt");
            dos.close();
            baos.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Copies record 1 of an existing store into a stream and never creates a store. Returns null
     * if the store or record cannot be read.
     */
    private static final DataInputStream recordGet(final String recordName) {
        DataInputStream dis = null;
        try {
            final RecordStore record = RecordStore.openRecordStore(recordName, false);
            final byte[] data = record.getRecord(1);
            record.closeRecordStore();
            dis = new DataInputStream(new ByteArrayInputStream(data));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return dis;
    }
    
    /**
     * Removes the whole store; failures are only logged.
     */
    public static final void recordDlete(final String recordName) {
        try {
            RecordStore.deleteRecordStore(recordName);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Opening without create fails for a missing store, which gives the false result.
     */
    public static final boolean hasRS(final String name) {
        try {
            final RecordStore rs = RecordStore.openRecordStore(name, false);
            rs.closeRecordStore();
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Creates the store if needed and overwrites record 1, falling back to addRecord. A new
     * store's first record gets id 1, so recordGet finds it later. Returns true only after the
     * store closes following a write.
     */
    public static boolean recordSet(final ByteArrayOutputStream baos, final String name) {
        boolean result = false;
        try {
            final RecordStore rs = RecordStore.openRecordStore(name, true);
            try {
                rs.setRecord(1, baos.toByteArray(), 0, baos.size());
            }
            catch (Exception ex) {
                // record 1 does not exist yet in a new store
                rs.addRecord(baos.toByteArray(), 0, baos.size());
                ex.printStackTrace();
            }
            rs.closeRecordStore();
            result = true;
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
        return result;
    }
    
    /**
     * True when the named resource can be opened from the application's classpath.
     */
    public static boolean fileExist(final String fileName) {
        boolean result = false;
        try {
            final InputStream is = Mid.ins.getClass().getResourceAsStream(fileName);
            if (is != null) {
                result = true;
                is.close();
            }
        }
        catch (Exception e) {
            result = false;
        }
        return result;
    }
    
    private static boolean isActive() {
        return Menu.active;
    }
    
    /**
     * Adds the more-games pair (text 6, scene 11) to both main-menu rows only when the MoreGamesOn
     * property is exactly "true". Otherwise it rebuilds those rows without it; the options row is
     * the same in both cases.
     */
    private static void createSceneInfo() {
        final String list = Mid.ins.getAppProperty("MoreGamesOn");
        boolean moreON = true;
        if (list == null) {
            moreON = false;
        }
        else if (!list.equals("true")) {
            moreON = false;
        }
        if (moreON) {
            Menu.itemList = new int[][] { { 2, 8, 3, 6, 5, 2, 4, 1, 6, 11, 7, 7 }, { 8, 9, 2, 8, 3, 6, 5, 2, 4, 1, 6, 11, 7, 7 }, { -2, -1, -3, -1, 14, -1 } };
        }
        else {
            Menu.itemList = new int[][] { { 2, 8, 3, 6, 5, 2, 4, 1, 7, 7 }, { 8, 9, 2, 8, 3, 6, 5, 2, 4, 1, 7, 7 }, { -2, -1, -3, -1, 14, -1 } };
        }
        try {
            Thread.sleep(100L);
        }
        catch (Exception ex) {}
    }
    
    static {
        // Seven key flags, one per index assigned below.
        Menu.keys = new boolean[7];
        Menu.UP = 0;
        Menu.DOWN = 1;
        Menu.LEFT = 2;
        Menu.RIGHT = 3;
        Menu.FIRE = 4;
        Menu.SOFT_L = 5;
        Menu.SOFT_R = 6;
        Menu.LOGO_DELAY = 3000L;
        Menu.active = false;
        CHEAT_MASK = new int[][] { { 49, 50, 53, 54 }, { 51, 51, 56, 57 } };
        Menu.curCheat = new int[] { 0, 0, 0 };
        Menu.lastPressed = 0L;
        // Scene 0 is current until run moves to the logo scene.
        Menu.curScene = 0;
        SC_DATA = new short[][] { { 0, 9, 23, 7, -1, 7, -1, -1, 0 }, { 2, 4, -1, 9, -1, 0, -1, 25 }, { 2, 5, -1, 9, -1, 0, -1, 26 }, { 2, 11, 21, 22, 0, 0, -1, 30 }, { -1, -1, -1, -1, -1, -1, -1, -1 }, { -2, -1, -1, -1, -1, -1, -1, -1 }, { 0, 3, 23, 10, -1, 0, -1, -1, 2 }, { 2, 7, 21, 22, -1, 0, -1, 7 }, { -3, -1, -1, -1, -1, -1, -1 }, { -3, -1, -1, -1, -1, -1, -1 }, { 0, 14, 23, -1, -1, -1, -1, -1, -1 } };
        Menu.itemList = new int[][] { { 2, 8, 3, 6, 5, 2, 4, 1, 6, 11, 7, 7 }, { 8, 9, 2, 8, 3, 6, 5, 2, 4, 1, 6, 11, 7, 7 }, { -2, -1, -3, -1, 14, -1 } };
        Menu.itemMaxVis = 0;
        Menu.itemCnt = 0;
        Menu.curItem = 0;
        Menu.itemShift = 0;
        Menu.itemTop = 0;
        Menu.header = 0;
        Menu.softL = 0;
        Menu.softR = 0;
        // Default row height used until the loading scene sets it from the font.
        Menu.itemH = 20;
        Menu.loadCnt = 0;
    }
}
