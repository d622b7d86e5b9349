/*
 * Runs the game's menu front end. A background thread repaints every 20 ms, and each paint first
 * advances the current screen's state before drawing it: step-by-step resource loading, timed
 * splash images, menu cursor movement and softkey actions. Screens are rows of screenTable;
 * changeScreen copies a row's texts and image into static fields and resets the state for that
 * screen type. handleAction picks the next screen from the row, or from the selected menu item's
 * pair. Key presses only set flags in keysDown, which paint and the game code consume and clear.
 * Options and a three-int game save each live in record 1 of their own record store.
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

public class GameCanvas extends Canvas implements Runnable {

    /**
     * Indexed by the key constants below. keyPressed sets a flag, and keyReleased and changeScreen
     * clear all of them. Each consumer clears the flag it acted on, so one press triggers one
     * action.
     */
    public static boolean[] keysDown = new boolean[7];
    public static int keyUp = 0;
    public static int keyDown = 1;
    public static int keyLeft = 2;
    public static int keyRight = 3;
    public static int keyFire = 4;
    public static int keySoftLeft = 5;
    public static int keySoftRight = 6;
    /**
     * Minimum gap in ms between splash images. changeScreen resets lastImageTime to 0, so the
     * first image loads on the first splash paint.
     */
    private static long imageInterval = 3000L;
    private static long lastImageTime;
    protected static boolean dataLoaded = false;
    /**
     * Each row is a four-key sequence; cheatProgress[i] counts how many keys of row i have matched
     * in a row.
     */
    private static int[][] cheatSequences = {{'1', '2', '5', '6'}, {'3', '3', '8', '9'}};
    private static int[] cheatProgress = {0, 0, 0};
    private static GameCanvas instance;

    /**
     * Called by the loading screen once per paint with step 0 up to loadSteps - 1, after fonts and
     * texts are loaded.
     */
    public void loadStep(int step) {
    }

    /**
     * Setting dataLoaded makes the main menu switch to its longer item list and lets the exit
     * screen write a save.
     */
    public void newGame() {
        dataLoaded = true;
    }
    private boolean running;
    public static int screenWidth;
    public static int screenHeight;
    public static int currentScreen = 0;
    private static Image screenImage;
    // per screen: type, title text, left and right softkey texts, image id,
    // back screen, next screen, text id, menu list index
    public static final short[][] screenTable = {
        {0, 9, 23, 7, -1, 7, -1, -1, 0},
        {2, 4, -1, 9, -1, 0, -1, 25},
        {2, 5, -1, 9, -1, 0, -1, 26},
        {2, 11, 21, 22, 0, 0, -1, 30},
        {-1, -1, -1, -1, -1, -1, -1, -1},
        {-2, -1, -1, -1, -1, -1, -1, -1},
        {0, 3, 23, 10, -1, 0, -1, -1, 2},
        {2, 7, 21, 22, -1, 0, -1, 7},
        {-3, -1, -1, -1, -1, -1, -1},
        {-3, -1, -1, -1, -1, -1, -1},
        {0, 14, 23, -1, -1, -1, -1, -1, -1}
    };
    // pairs of (text, target screen)
    private static int[][] menuItems = {
        {2, 8, 3, 6, 5, 2, 4, 1, 6, 11, 7, 7},
        {8, 9, 2, 8, 3, 6, 5, 2, 4, 1, 6, 11, 7, 7},
        {-2, -1, -3, -1, 14, -1}
    };
    /**
     * Number of menu rows that fit on screen, computed in changeScreen; never more than itemCount.
     */
    private static int visibleItems = 0;
    private static int itemCount = 0;
    /**
     * Reused per screen type: menu cursor index, loading step counter, or number of the next
     * splash image.
     */
    private static int selected = 0;
    /**
     * Index of the first visible menu item; the navigation keeps selected within scrollOffset ..
     * scrollOffset + visibleItems - 1.
     */
    private static int scrollOffset = 0;
    /**
     * Flat pairs: item i has its text id at 2i and its target screen at 2i + 1.
     */
    private static int[] currentItems;
    /**
     * Y of the first menu row, centred vertically in changeScreen.
     */
    private static int menuY = 0;
    private static int titleText = 0;
    private static int leftText = 0;
    private static int rightText = 0;
    private static short[] textData;
    /**
     * Scroll position in textData; renderParseText returns the new value on every paint.
     */
    private static int textPos;
    /**
     * Replaced during loading by 1.5 times the font height, e.g. a 14-pixel font gives 21.
     */
    private static int itemHeight = 20;
    private static int loadSteps = 0;
    /**
     * Read by Paddle.update to use a small step just after a press.
     */
    public static long lastKeyTime;

    /**
     * Starts the repaint thread; paint does nothing until run has sized the screen and set
     * running.
     */
    public GameCanvas() {
        instance = this;
        setFullScreenMode(true);
        new Thread(this).start();
    }

    @Override
    protected void paint(Graphics g) {
        if (!running) {
            return;
        }
        // Game screens draw everything through drawCustom and skip the background, bars and menu
        // drawing.
        if (screenTable[currentScreen][0] == -3) {
            drawCustom(g);
            return;
        }
        // actions are not handled while loading or while the splash images run
        if (screenTable[currentScreen][0] == -1) {
            // Loading does one step per paint, so the progress bar is redrawn between steps. With
            // loadSteps = 3, selected runs 0..5: fonts, texts, hook steps 0..2, then the screen
            // switch when selected reaches 5.
            switch (selected) {
                case 0:
                    FontText.loadFonts("f");
                    BitmapFont.computeCellSize();
                    FontText.loadGlyphs("/f/f");
                    itemHeight = FontText.textHeight() * 3 / 2;
                    ++selected;
                    break;
                case 1:
                    FontText.loadTexts("t");
                    ++selected;
                    break;
                default:
                    // When options are saved, they are loaded first; a saved soundOn leads to
                    // screen 3, otherwise to screen 0. When no options exist yet, the language
                    // menu comes first.
                    if (selected > loadSteps + 1) {

                        if (hasStore("bobr.save.opt")) {
                            loadOptions();
                            if (Options.soundOn) {
                                changeScreen(3);
                            } else {
                                changeScreen(0);
                            }
                        } else {
                            changeScreen(10);
                        }
                    } else {
                        instance.loadStep(selected - 2);
                        ++selected;
                    }
                    break;
            }
        } else if (screenTable[currentScreen][0] == -2) {
            // Shows /l0.png, /l1.png and so on, one per interval. The first image that fails to
            // load ends the splash by moving to the loading screen.
            try {
                long time = System.currentTimeMillis();
                if (time - lastImageTime > imageInterval) {
                    screenImage = Image.createImage("/l" + selected + ".png");
                    ++selected;
                    lastImageTime = time;
                }
            } catch (Exception e) {
                changeScreen(4);
                handleAction();
            }
        } else {
            if (screenTable[currentScreen][0] == 0) {
                // Up at the top of the window scrolls back. At item 0 it wraps to the last item,
                // with the window at the end: with 6 items and 4 visible, selected becomes 5 and
                // scrollOffset 2.
                if (keysDown[keyUp]) {
                    keysDown[keyUp] = false;
                    if (selected <= scrollOffset) {
                        if (scrollOffset > 0) {
                            --scrollOffset;
                            --selected;
                        } else {
                            selected = itemCount - 1;
                            scrollOffset = Math.max(itemCount - visibleItems, 0);
                        }
                    } else {
                        --selected;
                    }
                } else if (keysDown[keyDown]) {
                    // Down inside the window moves the cursor, and at the window's bottom it
                    // scrolls. At the last item it wraps: with 6 items and 4 visible, from
                    // selected 5 and offset 2 it returns to 0 and 0.
                    keysDown[keyDown] = false;
                    if (selected < visibleItems + scrollOffset - 1) {
                        if (selected < itemCount - 1) {
                            ++selected;
                        } else {
                            selected = 0;
                        }
                    } else if (scrollOffset < itemCount - visibleItems) {
                        ++scrollOffset;
                        ++selected;
                    } else {
                        selected = 0;
                        scrollOffset = 0;
                    }
                }
            }
            // Reached for every non-loading, non-splash screen, so softkeys also work on text
            // screens.
            handleAction();
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x222222);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawScreen(g);
    }

    public void run() {
        // The size is read here, on the thread, and the menus are built before running is set, so
        // paint never lays out with a zero size.
        screenWidth = getWidth();
        screenHeight = getHeight();
        String opt = Mid.ins.getAppProperty("MoreGamesOn");
        boolean moreGames = true;
        if (opt == null) {
            moreGames = false;
        } else if (!opt.equalsIgnoreCase("true")) {
            moreGames = false;
        }
        // Unless the MoreGamesOn property is "true" (case ignored), the (6, 11) pair is dropped,
        // so no menu leads to screen 11.
        if (moreGames) {
            menuItems = new int[][]{
                        {2, 8, 3, 6, 5, 2, 4, 1, 6, 11, 7, 7},
                        {8, 9, 2, 8, 3, 6, 5, 2, 4, 1, 6, 11, 7, 7},
                        {-2, -1, -3, -1, 14, -1}
                    };
        } else {
            menuItems = new int[][]{
                        {2, 8, 3, 6, 5, 2, 4, 1, 7, 7},
                        {8, 9, 2, 8, 3, 6, 5, 2, 4, 1, 7, 7},
                        {-2, -1, -3, -1, 14, -1}
                    };
        }
        changeScreen(5);
        running = true;
        // Never ends; repaint only schedules paint, which does the per-frame work.
        while (true) {
            repaint();
            try {
                Thread.sleep(20);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void keyPressed(int keyCode) {
        // A key either advances a sequence or resets it, and the reset key is not counted as a new
        // first key. So 1, 1, 2, 5, 6 does not fire sequence 0: the second 1 resets progress and 2
        // is not the first key.
        for (int i = 0; i < cheatSequences.length; ++i) {
            if (cheatSequences[i][cheatProgress[i]] == keyCode) {
                ++cheatProgress[i];
            } else {
                cheatProgress[i] = 0;
            }
            if (cheatProgress[i] == cheatSequences[i].length) {
                switch(i) {
					case 0:
						// Sequence 0 jumps to the next level. Sequence 1 sets the shield end 100 s
						// ahead, and Paddle.update clears it 3 s after that moment.
						CreatureScene.loadStage(CreatureScene.currentLevel + 1);
						break;
					case 1:
						Paddle.shieldTime = System.currentTimeMillis() + 100 * 1000;
						break;
				}
                cheatProgress[i] = 0;
            }
        }
        lastKeyTime = System.currentTimeMillis();
        // Digits and the listed negative codes map to directions, fire and softkeys. The other
        // digits, * and # fall into an empty branch and set no flag.
        if (keyCode == '6' || keyCode == -4) {
            keysDown[keyRight] = true;
        } else if (keyCode == '4' || keyCode == -3) {
            keysDown[keyLeft] = true;
        } else if (keyCode == '2' || keyCode == -1) {
            keysDown[keyUp] = true;
        } else if (keyCode == '8' || keyCode == -2) {
            keysDown[keyDown] = true;
        } else if (keyCode == '9' || keyCode == '3' || keyCode == '1'
                || keyCode == '0' || keyCode == '#'
                || keyCode == '*' || keyCode == '7') {
        } else if (keyCode == '5' || keyCode == -5) {
            keysDown[keyFire] = true;
        } else if (keyCode == -6) {
            keysDown[keySoftLeft] = true;
        } else if (keyCode == -7) {
            keysDown[keySoftRight] = true;
        }
    }

    public static void changeScreen(int nextScreen) {
        // Screen 11 opens the SiteURL property, or a default address, and closes the app. It
        // returns in either case without changing currentScreen.
        if (nextScreen == 11) {
            try {
                String siteURL = Mid.ins.getAppProperty("SiteURL");
                if (siteURL == null) {
                    siteURL = "http://wap.games.example";
                }
                Mid.ins.platformRequest(siteURL);
                Mid.ins.destroyApp(true);
                return;
            } catch (Exception e) {
                return;
            }
        }
        for (int i = 0; i < keysDown.length; ++i) {
            keysDown[i] = false;
        }
        // Main-menu music plays only on screen 0; any other change stops it.
        if (nextScreen == 0) {
            Sound.playMusic(0);
        } else {
            Sound.stopMusic();
        }
        // Leaving the options or language screen saves options. This runs before the -1 check, so
        // even a target of -1 saves.
        if (currentScreen == 6 || currentScreen == 10) {
            saveOptions();
        }
        // A target of -1 keeps the current screen but still clears keys and sets music.
        if (nextScreen == -1) {
            return;
        }
        int nextType = screenTable[nextScreen][0];
        titleText = screenTable[nextScreen][1];
        leftText = screenTable[nextScreen][2];
        rightText = screenTable[nextScreen][3];
        // Image id n loads "/n.png". A failed load leaves the previous screenImage in place.
        if (screenTable[nextScreen][4] != -1) {
            try {
                screenImage = Image.createImage("/"
                        + screenTable[nextScreen][4] + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            screenImage = null;
        }
        switch (nextType) {
            case 2:
                textPos = 0;
                // Text is wrapped to 90% of the screen width.
                textData = FontText.parseText(
                        screenTable[nextScreen][7], screenWidth
                        - screenWidth / 10, 1);
                break;
            case 0:
                // Rows start below the title bar and the image. For example, with height 320,
                // itemHeight 20, no image and 6 items: visible = min(6, 280 / 23) = 6, and menuY =
                // 160 + 10 - 6 * 23 / 2 = 101.
                menuY = itemHeight;
                if (screenImage != null) {
                    menuY += screenImage.getHeight();
                }
                selected = 0;
                scrollOffset = 0;
                if (screenTable[nextScreen][8] == -1) {
                    // The language menu builds two entries per language; item k gets text id -k -
                    // 10 in both slots, since -(2k + 1) / 2 truncates to -k.
                    currentItems = new int[FontText.languageCount() << 1];
                    for (int i = 0; i < currentItems.length; ++i) {
                        currentItems[i] = -i / 2 - 10;
                    }
                } else {
                    currentItems = menuItems[screenTable[nextScreen][8]];
                    // Once a save exists or a game was started, the main menu uses the next
                    // menuItems row, which has an extra first pair.
                    if ((hasStore("bobr.save") || dataLoaded) && nextScreen == 0) {
                        currentItems = menuItems[screenTable[nextScreen][8] + 1];
                    }
                }
                itemCount = currentItems.length / 2;
                visibleItems = Math.min(itemCount, (screenHeight - itemHeight
                        - menuY) / (itemHeight + 3));
                menuY = screenHeight / 2 + menuY / 2 - (visibleItems * (itemHeight + 3) / 2);
                break;
            case -1:
                selected = 0;
                break;
            case -2:
                selected = 0;
                lastImageTime = 0;
                break;
            case -3:
                // Screen 8 starts a new game. Another game screen resumes play if data is loaded,
                // otherwise it loads the save.
                if (nextScreen == 8) {
                    instance.newGame();
                } else if (dataLoaded) {
                    dataLoaded = true;
                    Sound.playMusic(1);
                } else {
                    loadGame();
                }
                break;

        }
        // Set last, so the option-saving check above sees the screen being left.
        currentScreen = nextScreen;
    }

    private static void drawScreen(Graphics g) {
        int h;
        int w;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Text screens start below the title bar.
        int top = itemHeight;
        if (titleText != -1) {
            g.setClip(0, 0, screenWidth, itemHeight);
            g.setColor(0x4A85);
            g.fillRect(0, 0, screenWidth, itemHeight);
            g.setColor(0xC5B7);
            g.drawRect(0, 0, screenWidth - 1, itemHeight - 1);
            FontText.renderText(g, titleText, screenWidth / 2, 0, 1, 1);
        }
        g.setClip(0, screenHeight - itemHeight, screenWidth, itemHeight);
        g.setColor(0x414141);
        g.fillRect(0, screenHeight - itemHeight, screenWidth, itemHeight);
        g.setColor(0x414141);
        g.drawRect(0, screenHeight - itemHeight, screenWidth - 1, itemHeight - 1);
        if (leftText != -1) {
            FontText.renderText(g, leftText, 0, screenHeight, 8, 1);
        }
        if (rightText != -1) {
            FontText.renderText(g, rightText, screenWidth, screenHeight, 10, 1);
        }
        switch (screenTable[currentScreen][0]) {
            case 0:
                for (int i = 0; i < visibleItems; ++i) {
                    int left = screenWidth / 20;
                    int y = menuY + i * (itemHeight + 3);
                    boolean isSelected = i + scrollOffset == selected;
                    w = screenWidth * 9 / 10;
                    h = itemHeight;
                    // The text id sits at the even index of the visible item's pair.
                    int text = currentItems[i + scrollOffset << 1];
                    g.setClip(left, y, w, h);
                    g.setColor(isSelected ? 0xFF991E : 0x4A85);
                    g.fillRect(left, y, w, h);
                    g.setColor(isSelected ? 0xFFB758 : 0x2C46);
                    g.drawRect(left, y, w - 1, h - 1);
                    FontText.renderText(g, text, left + w / 2, y + h / 2, 5, 1);
                }
                break;
            case -2:
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(screenImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 2:
                w = screenWidth;
                h = screenHeight - itemHeight * 2;
                g.setClip(0, top, w, h);
                g.setColor(0x28241D);
                g.fillRect(0, top, w, h);
                g.setColor(0);
                g.drawRect(0, top, w, h);
                textPos = FontText.renderParseText(g, textData, textPos,
                        new int[]{0, top, w, screenHeight - itemHeight}, 5, 1);
                break;
            case -1:
                g.setColor(0);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xFF0000);
                // The bar width is the share of loading steps done; at selected = loadSteps + 2 it
                // spans the screen.
                g.fillRect(0, screenHeight - itemHeight, screenWidth * selected / (loadSteps + 2), itemHeight);
                try {
					// Text 17 is drawn in a new random colour every frame; render failures are
					// ignored so loading continues.
					byte[] data = FontText.textByIndex(17, 1);
                    FontText.renderText(g, data, 0, data.length, screenWidth / 2,
                            screenHeight / 2,
                            5,
                            2, GameScreen.randomInt(0xFFFFFF));
                } catch (Exception e) {
                }
                break;
        }
    }

    private static void handleAction() {
        // The right softkey goes to the row's back screen. On the sound question it also turns
        // sound off.
        if (keysDown[keySoftRight]) {
            keysDown[keySoftRight] = false;
            if (currentScreen == 3) {
                Options.soundOn = false;
            }
            changeScreen(screenTable[currentScreen][5]);
        } else if ((keysDown[keySoftLeft]) || (keysDown[keyFire])) {
            keysDown[keyFire] = false;
            keysDown[keySoftLeft] = false;
            if (currentScreen == 3) {
                Options.soundOn = true;
                changeScreen(0);
            } else if (currentScreen == 10) {
				System.out.println("item " + selected);
                FontText.curLang = selected;
                if (hasStore("bobr.save.opt")) {
                    changeScreen(0);
                } else {
                    changeScreen(3);
                }
            } else if (currentScreen == 6) {
                // Items 0 and 1 toggle sound and hints, and any other item opens the language
                // menu. saveOptions runs afterwards in all three cases.
                if (selected == 0) {
                    Options.soundOn = !Options.soundOn;
                } else if (selected == 1) {
                    Options.hintsOn = !Options.hintsOn;
                } else {
                    changeScreen(10);
                }
                saveOptions();
            } else {
				// Screen 7 exits the app. When a game has been loaded, it first writes level,
				// score and lives, the order loadGame reads them in.
				if(currentScreen == 7) {
					try {
						if(dataLoaded) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							DataOutputStream stream = new DataOutputStream(baos);
							try {
								stream.writeInt(CreatureScene.currentLevel);
								stream.writeInt(Paddle.score);
								stream.writeInt(Paddle.lives);
								writeRecord(baos, "bobr.save");
								stream.close();
								baos.close();
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
						Mid.ins.destroyApp(true);
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else {
				
					// The target is the row's next-screen column, or for menus the selected pair's
					// target.
					int next = screenTable[currentScreen][6];
					if (screenTable[currentScreen][0] == 0) {
						next = currentItems[(selected << 1) + 1];
					}
					changeScreen(next);
				}
            }
        }
    }

    public void drawCustom(Graphics g) {
    }

    public static void setLoadSteps(int loadSteps) {
        GameCanvas.loadSteps = loadSteps;
    }

    private static void loadGame() {
        // readRecord returns null when the store is missing. The read then throws, the current
        // values are kept, and the stage is still loaded.
        DataInputStream is = readRecord("bobr.save");
        try {
			CreatureScene.currentLevel = is.readInt();
			Paddle.score = is.readInt();
			Paddle.lives = is.readInt();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
		CreatureScene.loadStage(CreatureScene.currentLevel);
		dataLoaded = true;
    }

    private static void loadOptions() {
        // Reads in the same order saveOptions writes: sound, hints, language byte.
        DataInputStream is = readRecord("bobr.save.opt");
        try {
            Options.soundOn = is.readBoolean();
            Options.hintsOn = is.readBoolean();
            FontText.curLang = is.readByte();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveOptions() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(baos);
        try {
            os.writeBoolean(Options.soundOn);
            os.writeBoolean(Options.hintsOn);
            os.writeByte(FontText.curLang);
            writeRecord(baos, "bobr.save.opt");
            os.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies record 1 into memory and closes the store before returning a stream over the bytes.
     * Returns null on any failure.
     */
    private static final DataInputStream readRecord(String storeName) {
        RecordStore store;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            byte[] temp = store.getRecord(1);
            store.closeRecordStore();
			return new DataInputStream(new ByteArrayInputStream(temp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final static void deleteSave(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean hasStore(String storeName) {
        RecordStore store;
        try {
            // Opening without create fails when the store does not exist, which is how absence is
            // detected.
            store = RecordStore.openRecordStore(storeName, false);
            store.closeRecordStore();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Writes the buffer into record 1 of the store, adding the record if it is missing.
     * @return True on success
     */
    private static boolean writeRecord(ByteArrayOutputStream baos,
            String storeName) {
        boolean isSaved = false;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            try {
                // setRecord fails when record 1 is missing, for example in a new store. addRecord
                // then adds it, and in a new store the first record id is 1.
                store.setRecord(1, baos.toByteArray(), 0, baos.size());
            } catch (Exception e) {
                store.addRecord(baos.toByteArray(), 0, baos.size());
                e.printStackTrace();
            }
            store.closeRecordStore();
            isSaved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSaved;
    }

    public static boolean resourceExists(String resource) {
        boolean exists = false;
        try {
            // getResourceAsStream returns null for a missing resource.
            InputStream is = Mid.ins.getClass().getResourceAsStream(
                    resource);
            if (is != null) {
                exists = true;
                is.close();
            }
        } catch (Exception e) {
            exists = false;
        }
        return exists;
    }

    @Override
    protected void hideNotify() {
        Sound.stopMusic();
    }

    @Override
    protected void showNotify() {
        // Returning to a game screen after being hidden goes to the main menu instead.
        if (screenTable[currentScreen][0] == -3) {
            changeScreen(0);
        }
    }

    @Override
    protected void keyReleased(int keyCode) {
        // Any release clears every flag, not only the released key's.
        for (int i = 0; i < keysDown.length; ++i) {
            keysDown[i] = false;
        }
    }
}
