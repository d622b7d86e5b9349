/*
 * Collects the text of the host's messages, then swaps the emulator bridge for a proxy whose
 * platformRequest throws SecurityException while every other call goes on to the real host.
 * Opening screen 11 under the proxy must leave the game on the menu and running. With the real
 * host back, menu item 4 closes the MIDlet, and the host's messages must name the site.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.ui.Message;

/** Job 14: More games asks the platform to open the site and closes. */
public class MoreGamesTest {

    @Test
    public void job14MoreGamesOpensTheSiteAndCloses() throws Exception {
        StringBuffer requests = new StringBuffer();
        Message.addListener((level, title, text, error) -> requests.append(text));
        Game.toMenu();
        MicroEmulator host = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) throw new SecurityException("refused");
                    return method.invoke(host, args);
                }));
        Game.run(() -> GameCanvas.changeScreen(11));
        // The real host is put back before menu item 4 is opened, so that request reaches it.
        MIDletBridge.setMicroEmulator(host);
        assertEquals("a refused request stays on the menu", 0, GameCanvas.currentScreen);
        assertFalse(Game.closed());
        Game.open(4, 0);
        Game.waitFor(Game::closed);
        Game.waitFor(() -> requests.indexOf("http://wap.games.example") >= 0);
    }
}
