/*
 * Walks through a first run in method-name order, with each test continuing from where the
 * previous one left the game. Start shows the splash (screen 5) and then the language list (screen
 * 10) once loading is done. Picking the second language leads to the sound question (screen 3),
 * and answering yes leads to the menu (screen 0).
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1 to 3 on a first run: splash, loading, the language list and the sound question. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstRunTest {

    @Test
    public void job1StartShowsSplashThenLoadsIntoTheLanguageList() throws Exception {
        Game.start();
        assertEquals("splash", 5, GameCanvas.currentScreen);
        Game.waitFor(() -> GameCanvas.currentScreen == 10);
        assertEquals("texts of both languages loaded", 2, FontText.languageCount());
        assertTrue("font loaded", FontText.textHeight() > 0);
        // Loading is judged by its effects: a glyph with a width and a loaded bullet image.
        assertTrue("shapes loaded", BitmapFont.glyphWidth(26, 1) > 0 && Bullets.bImg[3] != null);
        assertEquals("loading ran GameScreen's three steps", 3, Game.field(GameCanvas.class, "loadSteps"));
    }

    @Test
    public void job2ChoosingALanguageSetsItAndSavesIt() throws Exception {
        // DOWN moves from language 0 to language 1 and FIRE chooses it, so curLang becomes 1 and
        // the texts are read in that language.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameCanvas.currentScreen == 3);
        assertEquals(1, FontText.curLang);
        assertArrayEquals("texts come from the chosen language", FontText.stringToByte("Новая игра"),
                FontText.textByIndex(2, FontText.curLang));
        // The options record holds two booleans followed by the language byte, so the first two
        // reads only skip ahead to the byte.
        DataInputStream saved = Game.record("bobr.save.opt");
        saved.readBoolean();
        saved.readBoolean();
        assertEquals("language saved", 1, saved.readByte());
    }

    @Test
    public void job3YesTurnsSoundOnAndOpensTheMenu() throws Exception {
        // The left soft key is the yes answer.
        Game.press(Game.SOFT_LEFT);
        Game.waitFor(() -> GameCanvas.currentScreen == 0);
        assertTrue(Options.soundOn);
    }
}
