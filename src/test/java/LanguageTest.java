/*
 * Starts the program on sample books and checks the three language buttons: labels, tooltips, the
 * search box, the type list and the filter menu change with the language. A second test adds a
 * page row through SQL and checks that Refresh on the current tab picks it up.
 */
import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.Test;

// jobs 7 and 8: the language buttons and Refresh
public class LanguageTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Gui.createDatabase();
		Gui.putBooks();
		Gui.start("CORPUS", "corpus");
	}

	@Test
	public void languageSwitchesLabelsTooltipsMenusAndTypes() throws Exception
	{
		// The first combo box on the Typographie panel, holding the letter types.
		JComboBox types = Gui.find(MainPanel.m_Panel[2], JComboBox.class);
		myLabel title = MainPanel.m_Panel[0].m_label[0];
		Gui.select(0);

		Gui.click(MainPanel.m_btnEnglish);
		assertEquals("Title", title.getText());
		assertEquals("First record", MainPanel.m_btnFirst.getToolTipText());
		assertEquals("Search: all", MainPanel.m_cbxSearch.getText());
		assertEquals("Vokalzeich.", types.getItemAt(2));
		// A right-button release on the label opens its popup menu.
		Gui.mouse(title, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON3_MASK, 1);
		Gui.menu("new/modify filter");
		Gui.click(Gui.button(Gui.window(FilterDialog.class).getContentPane(), "Cancel"));

		Gui.click(MainPanel.m_btnHebrew);
		assertEquals("\u00fa\u00f8\u00fa\u00e5\u00eb", title.getText());
		assertEquals(CTextArea.HebrewFont, title.getFont());
		assertEquals("\u00fa\u00e5\u00e0", types.getItemAt(0));
		// The Hebrew switch leaves the tooltips in English.
		assertEquals("First record", MainPanel.m_btnFirst.getToolTipText());

		Gui.click(MainPanel.m_btnGerman);
		assertEquals("Titel", title.getText());
		assertEquals("erster Eintrag", MainPanel.m_btnFirst.getToolTipText());
		assertEquals("Vokalzeichen", types.getItemAt(2));
	}

	@Test
	public void refreshReloadsTheCurrentTab() throws Exception
	{
		Gui.select(1);
		Gui.click(MainPanel.m_btnRefresh);
		assertEquals("1 von 2 Einträgen,   Buch: Buch 1", Gui.status());
		// Written directly to the database, so only Refresh can show it.
		Gui.sql("INSERT INTO CORPUS.PHOTO (ID, NR, BUCH_ID, NAME) VALUES (99, 99, 1, 'Seite 99')");
		Gui.click(MainPanel.m_btnLast);
		Gui.click(MainPanel.m_btnRefresh);
		assertEquals("1 von 3 Einträgen,   Buch: Buch 1", Gui.status());
		// Although Last was clicked, Refresh shows the first record again.
		assertEquals("Seite 11", Gui.field(1, 0));
	}
}
