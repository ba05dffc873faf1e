/*
 * Starts the program with the owner's login on three sample books and checks that the main window
 * has three tabs and opens on the first book and its first set.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// job 1: the start with the owner's login
public class StartTest
{
	@Test
	public void ownerOpensTheMainWindowWithTheFirstBook() throws Exception
	{
		Gui.createDatabase();
		Gui.putBooks();
		MainPanel panel = Gui.start("CORPUS", "corpus");

		assertEquals(3, panel.m_tabs.getTabCount());
		assertEquals("Buch 1", Gui.field(0, 0));
		assertEquals("1 von 3 Einträgen,   Buch: Buch 1", Gui.status());
		assertTrue(MainPanel.m_btnAdd.isShowing());
		assertTrue(MainPanel.m_btnSetup.isShowing());
		assertEquals("Satz 1", MainPanel.m_cmbSet.getSelectedItem());
	}
}
