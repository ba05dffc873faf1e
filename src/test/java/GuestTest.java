/*
 * Logs in with GAST and checks read mode, the CORPUS. table prefix, the first book shown,
 * navigation buttons shown and edit buttons hidden, and that a delete called in read mode leaves
 * all three books.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// job 1: the start with GAST, read-only
public class GuestTest
{
	@Test
	public void guestReadsTheCorpusSchemaWithoutEditButtons() throws Exception
	{
		Gui.createDatabase();
		Gui.putBooks();
		Gui.start("GAST", "gast");

		assertTrue(MainPanel.m_bReadMode);
		assertEquals("CORPUS.", MainPanel.m_strTableOwner);
		assertEquals("Buch 1", Gui.field(0, 0));
		assertTrue(MainPanel.m_btnNext.isShowing());
		assertFalse(MainPanel.m_btnAdd.isShowing());
		assertFalse(MainPanel.m_btnDelete.isShowing());
		assertFalse(MainPanel.m_btnSave.isShowing());
		assertFalse(MainPanel.m_btnSetup.isShowing());

		// nothing is deleted in read mode
		MainPanel.deleteRecord();
		assertEquals("3", Gui.query("SELECT COUNT(*) FROM BIB"));
	}
}
