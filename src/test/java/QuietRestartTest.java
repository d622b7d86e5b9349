import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 1 on a later run whose options were saved with sound off: straight to the menu. */
public class QuietRestartTest {

    @Test
    public void laterRunWithSoundOffOpensTheMenuInTheSavedLanguage() throws Exception {
        Game.start();
        Game.saveRecord("bobr.save.opt", new byte[] {0, 0, 1});
        Game.waitFor(() -> GameCanvas.currentScreen == 0);
        assertFalse(Options.soundOn);
        assertFalse(Options.hintsOn);
        assertEquals(1, FontText.curLang);
    }
}
