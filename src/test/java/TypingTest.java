import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

// job 19, Hebrew typing, and the rules a typed key goes through
public class TypingTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Gui.createDatabase();
		Gui.putBooks();
		Gui.start("CORPUS", "corpus");
	}

	// Shift+Space, as the keyboard sends it
	private static void toggle(CTextArea field) throws Exception
	{
		// Both events are sent as a keyboard would, so the toggle works whichever of them the
		// field handles.
		Gui.onEdt(() -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_SPACE, ' ')));
		Gui.onEdt(() -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_UNDEFINED, ' ')));
	}

	@Test
	public void shiftSpaceTypesHebrewRightToLeft() throws Exception
	{
		CTextArea author = Gui.text(0, 1);
		toggle(author);
		// A red caret marks Hebrew mode.
		assertEquals(Color.red, author.getCaretColor());
		Gui.type(author, "tk ");
		// Hebrew is inserted right to left, so the trailing space ends up first.
		assertEquals(" \u00ec\u00e0", author.getText());

		toggle(author);
		assertEquals(Color.black, author.getCaretColor());
		Gui.type(author, "ab");
		assertEquals(" \u00ec\u00e0ab", author.getText());
		assertTrue(MainPanel.m_btnSave.isEnabled());
		Gui.click(MainPanel.m_btnUndo);
		// Undo is applied later, so the test waits for it.
		Gui.waitFor(() -> author.getText().isEmpty());
	}

	@Test
	public void inputRules() throws Exception
	{
		// a numeric field takes numbers only
		CTextArea year = Gui.text(0, 4);
		Gui.onEdt(() -> year.setCaretPosition(year.getText().length()));
		Gui.type(year, "x2");
		// x is refused and 2 is appended to 1501.
		assertEquals("15012", year.getText());
		assertTrue(year.isDirty());

		// , . ; are tav, final tsadi, final pe; capitals give nothing; the space after the
		// toggle is dropped, a later one is kept
		CTextArea place = Gui.text(0, 2);
		toggle(place);
		Gui.type(place, "Q,.; ");
		assertEquals(" \u00f3\u00f5\u00fa", place.getText());
		// an input method's caret move carries no text
		Gui.onEdt(() -> place.dispatchEvent(new InputMethodEvent(place, InputMethodEvent.CARET_POSITION_CHANGED, null, null)));
		assertEquals(" \u00f3\u00f5\u00fa", place.getText());
		toggle(place);
		// Toggled back and undone so the other test finds normal mode and the record unchanged.
		Gui.click(MainPanel.m_btnUndo);
	}
}
