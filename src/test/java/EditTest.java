/*
 * The database and the program are started once for the whole class, so every test works on the
 * same GUI and data. Each test selects its tab and record first, and most return to the first book
 * at the end. Record counts are read from the database rather than fixed, because other tests add
 * or delete pages. Confirmations are queued with Gui.answer before the click that shows them,
 * since the click waits until its action, dialog included, has finished.
 */
import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;

// jobs 4, 5, 6 and 18: add, edit, delete, long text
public class EditTest
{
	/**
	 * The question shown when leaving or saving a changed record; the bot records it in Gui.seen.
	 */
	private static final String ASK_SAVE = "Änderungen in der Datenbank speichern ?";

	@BeforeClass
	public static void start() throws Exception
	{
		Gui.createDatabase();
		Gui.putBooks();
		Gui.start("CORPUS", "corpus");
	}

	private static void newRecord(int nTab, int nField, String text) throws Exception
	{
		Gui.select(nTab);
		Gui.click(MainPanel.m_btnAdd);
		Gui.type(Gui.text(nTab, nField), text);
		Gui.answer("Yes");
		Gui.click(MainPanel.m_btnSave);
	}

	@Test
	public void addsABookWithItsThumbnailTablesAndDeletesIt() throws Exception
	{
		newRecord(0, 0, "Neues Buch");
		assertEquals("Neues Buch", Gui.field(0, 0));
		// Three books exist, so the new book gets ID 4.
		assertEquals("4", Gui.query("SELECT ID FROM BIB WHERE TITEL = 'Neues Buch'"));
		assertEquals("0", Gui.query("SELECT COUNT(*) FROM THUMBS4"));
		assertEquals("0", Gui.query("SELECT COUNT(*) FROM THUMBS_4"));

		// and deleted again: the panel shows the one before
		Gui.answer("Yes");
		Gui.click(MainPanel.m_btnDelete);
		assertEquals("0", Gui.query("SELECT COUNT(*) FROM BIB WHERE ID = 4"));
		// A delete moves to the record before the deleted one.
		assertEquals("Buch 3", Gui.field(0, 0));
		Gui.click(MainPanel.m_btnFirst);
	}

	@Test
	public void addsAPageAndACharacterToTheCurrentBook() throws Exception
	{
		newRecord(1, 0, "Seite neu");
		assertEquals("Seite neu", Gui.field(1, 0));
		// A new page belongs to the current book, here book 1.
		assertEquals("1", Gui.query("SELECT BUCH_ID FROM PHOTO WHERE NAME = 'Seite neu'"));
		// the count of the book's pages, not of the whole table
		String pages = Gui.query("SELECT COUNT(*) FROM PHOTO WHERE BUCH_ID = 1");
		assertEquals(pages + " von " + pages + " Einträgen,   Buch: Buch 1", Gui.status());
		assertFalse(MainPanel.m_btnNext.isEnabled());

		newRecord(2, 2, "bet");
		assertEquals("bet", Gui.field(2, 2));
		assertEquals("1", Gui.query("SELECT BUCH_ID FROM TYPO WHERE NAME = 'bet'"));
		assertEquals("1", Gui.query("SELECT CHARID FROM TYPO WHERE NAME = 'bet'"));
		assertFalse(MainPanel.m_btnNext.isEnabled());
	}

	@Test
	public void savesAsksOnLeavingAndUndoes() throws Exception
	{
		Gui.select(0);
		Gui.click(MainPanel.m_btnFirst);
		// Undo brings the old text back
		Gui.type(Gui.text(0, 0), "x");
		assertTrue(MainPanel.m_btnUndo.isEnabled());
		Gui.click(MainPanel.m_btnUndo);
		// The restored text is waited for instead of being read at once.
		Gui.waitFor(() -> Gui.field(0, 0).equals("Buch 1"));

		Gui.type(Gui.text(0, 1), "Soncino");
		assertTrue(MainPanel.m_btnSave.isEnabled());
		Gui.answer("Yes");
		Gui.click(MainPanel.m_btnSave);
		assertEquals("Soncino", Gui.query("SELECT AUTOR FROM BIB WHERE ID = 1"));
		assertFalse(MainPanel.m_btnSave.isEnabled());
		// after a Save, Undo brings back the saved values
		Gui.type(Gui.text(0, 1), "x");
		Gui.click(MainPanel.m_btnUndo);
		Gui.waitFor(() -> Gui.field(0, 1).equals("Soncino"));

		// leaving a changed record asks; No keeps the old values
		Gui.type(Gui.text(0, 2), "Prag");
		// Cleared so that only the question asked by this Next remains.
		Gui.seen.clear();
		Gui.answer("No");
		Gui.click(MainPanel.m_btnNext);
		assertEquals("[" + ASK_SAVE + "]", Gui.seen.toString());
		assertEquals("Buch 2", Gui.field(0, 0));
		// "No" leaves the column NULL.
		assertNull(Gui.query("SELECT ORT FROM BIB WHERE ID = 1"));

		// so does leaving the tab; Yes writes the change
		Gui.type(Gui.text(0, 2), "Venedig");
		Gui.answer("Yes");
		// Leaving the tab asks the same question, and "Yes" stores the change.
		Gui.select(1);
		assertEquals("Venedig", Gui.query("SELECT ORT FROM BIB WHERE ID = 2"));
		Gui.select(0);
		Gui.click(MainPanel.m_btnFirst);
	}

	@Test
	public void backspaceIsSavedAndNumbersReadBackPlain() throws Exception
	{
		Gui.select(0);
		Gui.click(MainPanel.m_btnFirst);
		Gui.click(MainPanel.m_btnNext);
		CTextArea year = Gui.text(0, 4);
		Gui.onEdt(() -> {
			year.setCaretPosition(4);
			// Book 2's year is 1502; a backspace at caret 4 removes the last digit, which leaves
			// 150. KEY_PRESSED comes before KEY_TYPED, in the keyboard's order.
			year.dispatchEvent(new KeyEvent(year, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_BACK_SPACE, '\b'));
			year.dispatchEvent(new KeyEvent(year, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\b'));
		});
		assertTrue(MainPanel.m_btnSave.isEnabled());
		Gui.answer("Yes");
		Gui.click(MainPanel.m_btnSave);
		assertEquals("150", Gui.query("SELECT JAHR FROM BIB WHERE ID = 2"));
		Gui.click(MainPanel.m_btnPrev);
		// Moving away and back reloads the record from the database.
		Gui.click(MainPanel.m_btnNext);
		assertEquals("150", Gui.field(0, 4));
		Gui.click(MainPanel.m_btnFirst);
	}

	@Test
	public void typographieOfABookWithoutSetsShowsNoCharacters() throws Exception
	{
		Gui.select(2);
		Gui.click(MainPanel.m_btnFirst);
		assertEquals("zeichen11", Gui.field(2, 2));
		// A book with no row in SETS.
		Gui.sql("INSERT INTO CORPUS.BIB (ID, NR, TITEL) VALUES (9, 9, 'Ohne Satz')");
		Gui.select(0);
		Gui.click(MainPanel.m_btnLast);
		assertEquals("Ohne Satz", Gui.field(0, 0));
		Gui.select(2);
		assertEquals("", Gui.field(2, 2));
		assertEquals("0 von 0 Einträgen,   Buch: Ohne Satz", Gui.status());
		// With no sets, the set rename button stays hidden.
		assertFalse(MainPanel.m_btnRenameSet.isVisible());
		Gui.select(0);
		Gui.sql("DELETE FROM CORPUS.BIB WHERE ID = 9");
		Gui.click(MainPanel.m_btnFirst);
		// a book with characters after it: its first one, counted from 1
		Gui.select(2);
		assertTrue(Gui.status().startsWith("1 von "));
		Gui.select(0);
	}

	@Test
	public void undoesOnACharacterStoredWithoutType() throws Exception
	{
		// A character row with no SCHRIFTTYPE value.
		Gui.sql("INSERT INTO CORPUS.TYPO (ID, NR, BUCH_ID, SCHRIFTSATZ, SETID, NAME) VALUES (99, 99, 1, 1, 1, 'ohne Typ')");
		Gui.select(2);
		Gui.click(MainPanel.m_btnLast);
		assertEquals("ohne Typ", Gui.field(2, 2));
		Gui.type(Gui.text(2, 2), "x");
		Gui.click(MainPanel.m_btnUndo);
		Gui.waitFor(() -> Gui.field(2, 2).equals("ohne Typ"));
		Gui.sql("DELETE FROM CORPUS.TYPO WHERE ID = 99");
		Gui.select(0);
	}

	@Test
	public void deletesAfterAskingAndMovesOn() throws Exception
	{
		Gui.select(1);
		Gui.click(MainPanel.m_btnFirst);
		assertEquals("Seite 11", Gui.field(1, 0));
		// "No" refuses the delete, so the page stays.
		Gui.answer("No");
		Gui.click(MainPanel.m_btnDelete);
		assertEquals("1", Gui.query("SELECT COUNT(*) FROM PHOTO WHERE ID = 11"));

		Gui.answer("Yes");
		Gui.click(MainPanel.m_btnDelete);
		assertEquals("0", Gui.query("SELECT COUNT(*) FROM PHOTO WHERE ID = 11"));
		assertEquals("Seite 12", Gui.field(1, 0));
		// the next page is now the first of the book's pages
		String pages = Gui.query("SELECT COUNT(*) FROM PHOTO WHERE BUCH_ID = 1");
		assertEquals("1 von " + pages + " Einträgen,   Buch: Buch 1", Gui.status());
	}

	@Test
	public void longTextIsEditedInItsOwnWindow() throws Exception
	{
		Gui.select(0);
		CTextArea notes = Gui.text(0, 5);
		Gui.onEdt(() -> notes.setText("erste Zeile"));

		// Shift + left click opens the edit window; OK takes its text
		Gui.mouse(notes, MouseEvent.MOUSE_RELEASED, InputEvent.SHIFT_MASK | InputEvent.BUTTON1_MASK, 1);
		JDialog edit = Gui.window(editWnd.class);
		Gui.type(Gui.find(edit.getContentPane(), CTextArea.class), " und mehr");
		Gui.click(Gui.button(edit.getContentPane(), "OK"));
		Gui.waitFor(() -> notes.getText().equals("erste Zeile und mehr"));
		Gui.waitFor(() -> notes.isDirty());

		// a click on a text with a line break opens it too; Cancel keeps the old text
		Gui.onEdt(() -> notes.setText("a\nb"));
		// A plain click opens the window only because the text holds a line break.
		Gui.mouse(notes, MouseEvent.MOUSE_CLICKED, InputEvent.BUTTON1_MASK, 1);
		edit = Gui.window(editWnd.class);
		Gui.type(Gui.find(edit.getContentPane(), CTextArea.class), "c");
		Gui.click(Gui.button(edit.getContentPane(), "Cancel"));
		Gui.waitFor(() -> !editWnd.isWndActive());
		Gui.onEdt(() -> { });	// the field takes the text back after the window has closed
		assertEquals("a\nb", notes.getText());
		Gui.click(MainPanel.m_btnUndo);
	}
}
