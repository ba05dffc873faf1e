import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

// job 3: first / previous / next / last on each tab
public class BrowseTest
{
	@Test
	public void browsesBooksPagesAndCharacters() throws Exception
	{
		Gui.createDatabase();
		Gui.putBooks();
		Gui.start("CORPUS", "corpus");

		// The status counts the records, "2 von 3", and names the book.
		Gui.click(MainPanel.m_btnNext);
		assertEquals("Buch 2", Gui.field(0, 0));
		assertEquals("2 von 3 Einträgen,   Buch: Buch 2", Gui.status());
		Gui.click(MainPanel.m_btnLast);
		assertEquals("Buch 3", Gui.field(0, 0));
		assertFalse(MainPanel.m_btnNext.isEnabled());
		Gui.click(MainPanel.m_btnPrev);
		assertEquals("Buch 2", Gui.field(0, 0));
		Gui.click(MainPanel.m_btnFirst);
		assertEquals("Buch 1", Gui.field(0, 0));
		assertFalse(MainPanel.m_btnPrev.isEnabled());
		assertTrue(MainPanel.m_btnLast.isEnabled());

		// a jump to a record number counts from the first record, from wherever the user stands
		Gui.click(MainPanel.m_btnNext);
		// This is the record number typed into the dialog that gotoRecord shows.
		Gui.answer("3");
		Gui.onEdt(() -> MainPanel.m_Panel[0].gotoRecord());
		assertEquals("Buch 3", Gui.field(0, 0));
		Gui.click(MainPanel.m_btnFirst);

		// the pages of the current book, then of all books
		Gui.select(1);
		assertEquals("Seite 11", Gui.field(1, 0));
		assertEquals("1 von 2 Einträgen,   Buch: Buch 1", Gui.status());
		Gui.click(MainPanel.m_btnNext);
		assertEquals("Seite 12", Gui.field(1, 0));
		assertFalse(MainPanel.m_btnNext.isEnabled());
		// another book chosen: its pages
		Gui.select(0);
		Gui.click(MainPanel.m_btnNext);
		Gui.select(1);
		assertEquals("Seite 21", Gui.field(1, 0));
		assertEquals("1 von 2 Einträgen,   Buch: Buch 2", Gui.status());
		// With the search box ticked the pages of all books count: 3 books with 2 pages each make
		// 6.
		Gui.onEdt(() -> MainPanel.m_cbxSearch.setSelected(true));
		Gui.click(MainPanel.m_btnRefresh);
		assertEquals("1 von 6 Einträgen,   Buch: Buch 1", Gui.status());
		Gui.click(MainPanel.m_btnLast);
		assertEquals("Seite 32", Gui.field(1, 0));
		assertEquals("6 von 6 Einträgen,   Buch: Buch 3", Gui.status());

		// the characters of the selected set; without the set filter those of every book
		Gui.select(2);
		assertEquals("zeichen21", Gui.field(2, 2));
		assertEquals("1 von 2 Einträgen,   Buch: Buch 2", Gui.status());
		Gui.click(MainPanel.m_btnNext);
		assertEquals("zeichen22", Gui.field(2, 2));
		// A double click on the set label drops the set filter, so the characters of every book
		// count.
		Gui.mouse(MainPanel.m_Panel[2].m_label[1], MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_MASK, 2);
		Gui.click(MainPanel.m_btnLast);
		assertEquals("zeichen32", Gui.field(2, 2));
		assertEquals("6 von 6 Einträgen,   Buch: Buch 3", Gui.status());

		// the controls off and on again; the current tab stays enabled
		Gui.onEdt(() -> MainPanel.mainPanel.enableControls(false));
		assertFalse(MainPanel.m_btnFirst.isEnabled());
		assertFalse(MainPanel.m_btnSave.isEnabled());
		assertFalse(MainPanel.mainPanel.m_tabs.isEnabledAt(0));
		assertTrue(MainPanel.mainPanel.m_tabs.isEnabledAt(2));
		Gui.onEdt(() -> MainPanel.mainPanel.enableControls(true));
		assertTrue(MainPanel.m_btnRefresh.isEnabled());
		assertTrue(MainPanel.mainPanel.m_tabs.isEnabledAt(0));
	}
}
