/*
 * Runs the menu jobs in method-name order on one session set up by toMenu, which answers No to the
 * sound question. Each test starts and ends on the menu (screen 0), except the last one, which
 * confirms exit and closes the MIDlet. Between tests the selection is back at item 0, which the
 * item indexes passed to Game.open rely on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4, 10, 11 and 12 from the main menu (New game, Options, About, Help, More games, Exit). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void menu() throws Exception {
        Game.toMenu();
        assertFalse("No on the sound question", Options.soundOn);
    }

    @Test
    public void job04MenuMovesWrapsAndOpensItsItems() throws Exception {
        // UP wraps from item 0 to the last item, which opens screen 7, the exit question. After
        // going back, open(7, 6) presses DOWN seven times from item 0, which wraps round the six
        // items to item 1 and opens screen 6; on the menu, the right soft key opens screen 7
        // directly.
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameCanvas.currentScreen == 7);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(() -> GameCanvas.currentScreen == 0);
        Game.open(7, 6);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(() -> GameCanvas.currentScreen == 0);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(() -> GameCanvas.currentScreen == 7);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(() -> GameCanvas.currentScreen == 0);
    }

    @Test
    public void job10OptionsToggleTheirLabelsAndAreSaved() throws Exception {
        // On the options screen, FIRE toggles the first item (sound, off until now), and DOWN then
        // FIRE toggles the second item (hints) off.
        Game.open(1, 6);
        Game.press(Game.FIRE);
        assertTrue(Options.soundOn);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertFalse(Options.hintsOn);
        // The label read with index -3 must end in the same byte as text 16, which the message
        // names as off.
        byte[] label = FontText.textByIndex(-3, 0);
        byte[] off = FontText.textByIndex(16, 0);
        assertEquals("vibration label ends with off", off[off.length - 1], label[label.length - 1]);
        DataInputStream saved = Game.record("bobr.save.opt");
        assertTrue(saved.readBoolean());
        assertFalse(saved.readBoolean());
        assertEquals(0, saved.readByte());
        // The third options item opens the language list (screen 10); picking language 1 returns
        // to the menu, and the record's byte after the two booleans becomes 1.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameCanvas.currentScreen == 10);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitFor(() -> GameCanvas.currentScreen == 0);
        assertEquals(1, FontText.curLang);
        saved = Game.record("bobr.save.opt");
        saved.skip(2);
        assertEquals(1, saved.readByte());
    }

    @Test
    public void job11HelpScrollsAndAboutStartsAtTheTop() throws Exception {
        // Item 3 opens screen 1, where holding DOWN or UP moves textPos until the condition holds;
        // item 2 opens screen 2 at textPos 0 with more than three entries in textData.
        Game.open(3, 1);
        Game.hold(Game.DOWN, () -> (Integer) Game.field(GameCanvas.class, "textPos") >= 3);
        Game.hold(Game.UP, () -> (Integer) Game.field(GameCanvas.class, "textPos") == 0);
        Game.hold(Game.DOWN, () -> (Integer) Game.field(GameCanvas.class, "textPos") >= 5);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(() -> GameCanvas.currentScreen == 0);
        Game.open(2, 2);
        assertEquals(0, Game.field(GameCanvas.class, "textPos"));
        assertTrue(((short[]) Game.field(GameCanvas.class, "textData")).length > 3);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(() -> GameCanvas.currentScreen == 0);
    }

    @Test
    public void job12ExitYesWithoutAGameClosesAndSavesNothing() throws Exception {
        // Exit confirmed from the menu with no game played: no game record exists, so opening it
        // without create throws RecordStoreNotFoundException.
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(() -> GameCanvas.currentScreen == 7);
        Game.press(Game.SOFT_LEFT);
        Game.waitFor(Game::closed);
        assertThrows(RecordStoreNotFoundException.class, () -> Game.record("bobr.save"));
    }
}
