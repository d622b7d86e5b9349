import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Job 14: More games asks the platform to open the site and closes. */
public class MoreGamesTest {

    @Test
    public void job14MoreGamesOpensTheSiteAndCloses() throws Exception {
        StringBuffer requests = new StringBuffer();
        Message.addListener((level, title, text, error) -> requests.append(text));
        Game.toMenu();
        Game.open(4, 0);
        Game.waitFor(Game::closed);
        Game.waitFor(() -> requests.indexOf("http://wap.games.example") >= 0);
    }
}
