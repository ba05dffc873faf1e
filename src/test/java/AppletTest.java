/*
 * Starts the program through AppletHost with the test database and a bot that answers the login
 * dialog, then checks the applet, the first-button icon width, the three tabs and the first book
 * shown.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// job 2: hebrewApplet.init() through the host example
public class AppletTest
{
	@Test
	public void appletShowsTheSameGuiWithImagesFromTheCodeBase() throws Exception
	{
		Gui.createDatabase();
		Gui.putBooks();
		// Set before startBot, because the bot types these into the connection dialog.
		Gui.user = "CORPUS";
		Gui.password = "corpus";
		Gui.startBot();
		AppletHost.main(new String[0]);
		// Polls for up to 30 seconds until the main panel is on screen.
		Gui.waitFor(() -> MainPanel.mainPanel != null && MainPanel.mainPanel.isShowing());

		assertNotNull(MainPanel.m_applet);
		assertEquals(16, MainPanel.m_imgFirst.getIconWidth());
		assertEquals(3, MainPanel.mainPanel.m_tabs.getTabCount());
		assertEquals("Buch 1", Gui.field(0, 0));
	}
}
