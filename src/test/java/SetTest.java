/*
 * Imports two generated books, so Buch A gets ID 1 and Buch B gets ID 2, and works on their sets
 * through the Bibliographie tab. book() opens a book and a set; letters() counts the real letters
 * of one book in the first list. The database is shared by all tests, so renames, deletions and
 * links made by one test remain for the others.
 */
import static org.junit.Assert.*;

import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// jobs 11, 12 and 13, and the set filter of the Typographie tab, on two imported books
public class SetTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void importTwoBooks() throws Exception
	{
		Gui.createDatabase();
		Gui.start("CORPUS", "corpus");
		Gui.importCd(Gui.makeCd(tmp.newFolder("a"), "Buch A", "alef", "bet"), true, null);
		Gui.importCd(Gui.makeCd(tmp.newFolder("b"), "Buch B", "gimel", "dalet", "heh"), true, null);
	}

	// the book on tab 0, with the set of this alias
	private static void book(int nBook, String strAlias) throws Exception
	{
		Gui.select(0);
		// Refresh puts the first book back on screen, so one Next always reaches the second; any
		// number but 2 stays on the first book.
		Gui.click(MainPanel.m_btnRefresh);
		if (nBook == 2)
			Gui.click(MainPanel.m_btnNext);
		// If no entry has this alias, a non-editable JComboBox keeps its current selection.
		Gui.onEdt(() -> MainPanel.m_cmbSet.setSelectedItem(strAlias));
	}

	// the characters of the shown set that are not shadows
	private static long letters(long lBook)
	{
		// Read outside the Swing thread, so callers use it inside Gui.waitFor.
		JList list = BibliographiePanel.m_TypolistBox[0];
		long n = 0;
		for (int i = 0; i < list.getModel().getSize(); i++)
		{
			myItem item = (myItem) list.getModel().getElementAt(i);
			if (item.nSchattenBild == 0 && item.lBookID == lBook)
				n++;
		}
		return n;
	}

	@Test
	public void typographieShowsTheChosenSetOfTheSecondBook() throws Exception
	{
		// Hebräisch exists only once the rename test has run; otherwise the selection is left
		// unchanged, and Quadrat is chosen next in any case.
		book(2, "Hebräisch");
		book(2, "Quadrat");
		Gui.select(2);
		assertEquals("1 von 4 Einträgen,   Buch: Buch B", Gui.status());
		assertEquals("gimel.gif", Gui.field(2, 2));
	}

	@Test
	public void renamesTheSet() throws Exception
	{
		book(2, "Quadrat");
		// Prepared in advance as the answer for the prompt the button opens.
		Gui.answer("Hebräisch");
		Gui.click(MainPanel.m_btnRenameSet);
		assertEquals("Hebräisch", Gui.query("SELECT ALIAS FROM SETS WHERE BUCH_ID = 2 AND SETID = 1"));
		// Renaming changes only the alias; NAME keeps the imported value.
		assertEquals("Quadrat", Gui.query("SELECT NAME FROM SETS WHERE BUCH_ID = 2 AND SETID = 1"));
		assertEquals("Hebräisch", MainPanel.m_cmbSet.getItemAt(1));
	}

	@Test
	public void deletesTheSetAfterAsking() throws Exception
	{
		book(1, "Schmuck");
		// No must leave both sets of book 1 in place.
		Gui.answer("No");
		Gui.click(MainPanel.m_btnDelSet);
		assertEquals("2", Gui.query("SELECT COUNT(*) FROM SETS WHERE BUCH_ID = 1"));
		Gui.answer("Yes");
		Gui.click(MainPanel.m_btnDelSet);
		assertEquals("0", Gui.query("SELECT COUNT(*) FROM SETS WHERE BUCH_ID = 1 AND SETID = 0"));
		assertEquals(1, MainPanel.m_cmbSet.getItemCount());
		assertEquals("Quadrat", MainPanel.m_cmbSet.getItemAt(0));
		// the lists show the set now selected
		Gui.waitFor(() -> letters(1) == 2);
	}

	@Test
	public void linksTheSetToAnotherBooksSet() throws Exception
	{
		book(1, "Quadrat");
		Gui.waitFor(() -> letters(1) == 2);

		// every set of the other books is listed, a thousand more too; Cancel changes nothing
		Gui.sql("INSERT INTO CORPUS.BIB (ID, NR, TITEL) VALUES (9, 9, 'Viele')",
			"INSERT INTO CORPUS.SETS (ID, BUCH_ID, SETID, NAME, ALIAS, REFSETID) SELECT 100 + X, 9, 1, 'S', 'S', 0 FROM SYSTEM_RANGE(1, 1000)");
		Gui.clickLater(MainPanel.m_btnSetRef);
		refDlg dialog = Gui.window(refDlg.class);
		assertEquals(1001, dialog.m_listBox.getModel().getSize());
		Gui.click(Gui.button(dialog.getContentPane(), "Cancel"));
		// An empty task on the Swing thread waits until the events queued by Cancel have run, so
		// the query reads the final state.
		Gui.onEdt(() -> { });
		assertEquals("0", Gui.query("SELECT REFSETID FROM SETS WHERE BUCH_ID = 1 AND SETID = 1"));
		// Removed so that entry 0 in the next dialog is Buch B's set.
		Gui.sql("DELETE FROM CORPUS.SETS WHERE BUCH_ID = 9", "DELETE FROM CORPUS.BIB WHERE ID = 9");

		// the linked set shows the other book's characters
		Gui.clickLater(MainPanel.m_btnSetRef);
		refDlg link = Gui.window(refDlg.class);
		Gui.onEdt(() -> link.m_listBox.setSelectedIndex(0));
		Gui.click(Gui.button(link.getContentPane(), "Set"));
		// The ID of Buch B's Quadrat row is what the link must store as REFSETID.
		String strRef = Gui.query("SELECT ID FROM SETS WHERE BUCH_ID = 2 AND SETID = 1");
		Gui.waitQuery(strRef, "SELECT REFSETID FROM SETS WHERE BUCH_ID = 1 AND SETID = 1");
		assertEquals("2", Gui.query("SELECT REFBIBID FROM SETS WHERE BUCH_ID = 1 AND SETID = 1"));
		Gui.waitFor(() -> letters(2) == 3);

		// Remove leaves an empty set: shadows only
		Gui.clickLater(MainPanel.m_btnSetRef);
		refDlg remove = Gui.window(refDlg.class);
		Gui.click(Gui.button(remove.getContentPane(), "Remove"));
		// Remove stores -1, and the list then holds 27 shadows with no real letter from either
		// book.
		Gui.waitQuery("-1", "SELECT REFSETID FROM SETS WHERE BUCH_ID = 1 AND SETID = 1");
		Gui.waitFor(() -> BibliographiePanel.m_TypolistBox[0].getModel().getSize() == 27 && letters(1) + letters(2) == 0);
	}
}
