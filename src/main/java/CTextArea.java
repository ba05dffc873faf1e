/*
 * A text area that filters and remaps typed input before inserting it. In Hebrew mode, toggled by
 * Shift+Space through a static flag shared by every instance, lowercase Latin letters and a few
 * punctuation marks are swapped through lookup tables, while digits pass through. Numeric fields
 * accept only digits and '.'. keyTyped turns plain key events into committed input method events,
 * so all typing goes through processInputMethodEvent, which ends in checkChanged to set the dirty
 * flag and enable the undo and save buttons. Clicks can open editWnd for multi-line editing; its
 * text and dirty state are copied back when show returns.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.AttributedString;
import java.text.CharacterIterator;

import javax.swing.JTextArea;

class CTextArea extends JTextArea implements MouseListener, KeyListener
{
	/**
	 * When true, only digits and '.' are inserted, the Hebrew mapping is skipped and setEditColor
	 * leaves the caret color alone.
	 */
	private boolean m_bNumeric = false;
	private boolean m_bDirty = false;
 
	/**
	 * Caret position at the first digit of a run typed in Hebrew mode; the next mapped letter
	 * moves the caret back here.
	 */
	private int m_nLastCaretPos;
	/**
	 * Zero means no limit; otherwise input is dropped once the text reaches this length, and
	 * getSQLText cuts to it.
	 */
	private int m_nMaxChar;
	private boolean m_bNum;
	/**
	 * Set by the Shift+Space toggle so that the space committed by the same keystroke is dropped
	 * once.
	 */
	private boolean m_bSwitched;
	/**
	 * An empty label keeps mouseReleased from opening the edit window.
	 */
	private String m_strLabel = "";
	public boolean m_highLighted = false;
	/**
	 * Baseline text that checkChanged compares against.
	 */
	String m_oldText;
	public static final Font HebrewFont = new Font("Courier", Font.PLAIN, 14);
	public static final Font SystemFont = new Font("SansSerif", Font.PLAIN, 12);
	/**
	 * Static, so toggling in one field switches the mode for all fields.
	 */
	static boolean m_bHebrew = false;
	// keys a to z of the Israeli keyboard (SI 1452)
	char[] chartab = { '\u00f9', '\u00f0', '\u00e1', '\u00e2', '\u00f7', '\u00eb', '\u00f2', '\u00e9', '\u00ef',
			'\u00e7', '\u00ec', '\u00ea', '\u00f6', '\u00ee', '\u00ed', '\u00f4', '/', '\u00f8', '\u00e3',
			'\u00e0', '\u00e5', '\u00e4', '\'', '\u00f1', '\u00e8', '\u00e6' };
	
	/* ******************************************************************
	*	diverse settings
	******************************************************************* */
	public void setNumeric(boolean b)
	{
		m_bNumeric = b;
	}

	/**
	 * Resets the baseline and the dirty flag so that loading text does not count as an edit.
	 */
	public void setText(String strText)
	{
		super.setText(strText);
		m_oldText = strText;
		m_bDirty = false;
	}

	public void setMaxChar(int nMaxChar)
	{
		m_nMaxChar = nMaxChar;
	}

	public void setLabel(String strLabel)
	{
		m_strLabel = strLabel;
	}

/* ******************************************************************
*	return the text for an SQL command (quote doubled)
******************************************************************* */

	public String getSQLText()
	{
		// The text is cut before the quotes are doubled; with m_nMaxChar 3, "it's" becomes "it'"
		// and then "it''".
		String str = "", strText = super.getText();

		// the field's length counts the characters, not the doubled quotes
		if (m_nMaxChar > 0 && strText.length() > m_nMaxChar)
			strText = strText.substring(0, m_nMaxChar);
		for (int i = 0; i < strText.length(); i++)
		{
			char c = strText.charAt(i);
			if (c == '\'')
				str = str + "''";
			else
				str = str + c;
		}

		return str;
	}
	
	public boolean isDirty() { return m_bDirty; }
	public void setDirty(boolean bDirty) { m_bDirty = bDirty; }

	/**
	 * cKey is an in-out array: a space returns true unchanged, ',', '.' and ';' are replaced by
	 * the c2 entry at the same index, and 'a' to 'z' are replaced by chartab[c - 'a']; anything
	 * else returns false untouched.
	 */
	public boolean allowedHebrewChar(char[] cKey)
	{
		char[] c1 = { ',', '.', ';', 0 };
		char[] c2 = { '\u00fa', '\u00f5', '\u00f3', 0 };
		String strIgnore = " ";

	  	boolean bAccepted = false, bVowelFound = false;
	  	char cAlt;
		// characters passed through unchanged
		for (int i = 0; i < strIgnore.length(); i++)
		{
			cAlt = strIgnore.charAt(i);
			if (cKey[0] == cAlt)
				return true;
		}

		// replace mapped characters
		for (int i = 0; c1[i] != 0; i++)
		{
		  	// The c1 loop stops at the 0 sentinel; bVowelFound allows one replacement and later
		  	// blocks the chartab lookup.
		  	if (!bVowelFound && cKey[0] == c1[i])
		  	{
				bAccepted = true;
				bVowelFound = true;
				cKey[0] = c2[i];
		  	}
	  	}

		if (!bAccepted)
			bAccepted = cKey[0] >= 'a' && cKey[0] <= 'z';

		// The index is 0 to 25, because without a c1 match bAccepted holds only for 'a' to 'z'.
		if (!bVowelFound && bAccepted)
			cKey[0] = chartab[cKey[0] - 'a'];

	  	return (bAccepted);
	}

	public boolean isNumber(char c)
	{
	  	return (c == '.' || (c >= '0' && c <= '9'));
	}

/* ******************************************************************
*	show multi-line edit window
******************************************************************* */

	protected void showEditWnd()
	{
		// The whole text stays selected and highlighted while the window is open; afterwards the
		// caret goes back to 0.
		editWnd edit = new editWnd(getText(), m_strLabel);
		edit.setNumeric(m_bNumeric);
		edit.setMaxChar(m_nMaxChar);
		m_highLighted = true;
		setSelectionStart(0);
		setSelectionEnd(getText().length());
		repaint();
		edit.setDirty(m_bDirty);
		edit.show();

		m_highLighted = false;
		setText(edit.getText());
		m_bDirty = edit.isDirty();

		setSelectionStart(0);
		setCaretPosition(0);
		repaint();
		editWnd.setActive(false);
	}

/* ******************************************************************
*	mouse
*******************************************************************
* 	check for multiline text Dialog
*/

	public void mouseClicked(MouseEvent me)
	{
		// A plain click opens the window only for text that already holds a newline.
		if (!editWnd.isWndActive() && getText().indexOf('\n') >= 0)
			showEditWnd();
	}  

	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }
	public void mousePressed(MouseEvent e) { }

/* ******************************************************************
*	shift left click or right click to open big edit window()
*/
	public void mouseReleased(MouseEvent e)
	{
		// The modifiers are compared for equality, so any extra modifier, a disabled field or a
		// double click keeps the window closed.
		if (!editWnd.isWndActive() && isEnabled() && m_strLabel.length() > 0 &&
				(e.getModifiers() == (InputEvent.SHIFT_MASK + InputEvent.BUTTON1_MASK) ||
				e.getModifiers() == InputEvent.META_MASK) && e.getClickCount() == 1)
			showEditWnd();
	}

/* ******************************************************************
*	handle input method events
******************************************************************* */

	protected void processInputMethodEvent(InputMethodEvent e)
	{
		CharacterIterator text = e.getText();
		// a caret move carries no text: the text area itself handles it
		if (text == null)
		{
			super.processInputMethodEvent(e);
			return;
		}
		int committedCharacterCount = e.getCommittedCharacterCount();
		m_oldText = getText();

		// With m_nMaxChar 10 and 10 characters present, the event is dropped without reaching the
		// text area.
		if (m_nMaxChar > 0 && m_oldText.length() >= m_nMaxChar)
				return;

	  	// Only the first character of the event's text is examined.
	  	char cInputChar = text.current();

	  	if (cInputChar == ' ' && m_bSwitched)
	  	{			// input after toggling hebrew input -> drop.
			m_bSwitched = false;
			return;
	  	}

	  	char[] c = { cInputChar };
	  	
	  	if (m_bNumeric == false && m_bHebrew == true)
	  	{
			if (committedCharacterCount > 0)
				text.setIndex(committedCharacterCount - 1);
			if (allowedHebrewChar(c))
		  	{
				if (m_bNum)
				{
					setCaretPosition(m_nLastCaretPos);
					m_bNum = false;
				}
				// do not allow vocals and umlauts
		  		String str = new String(c);
		  		AttributedString a = new AttributedString(str);

		  		// The replacement event carries only the mapped character but keeps the original
		  		// committed count, caret and visible position.
		  		InputMethodEvent inputevent = new InputMethodEvent(
		  				(Component)e.getSource(), e.getID(), a.getIterator(),
		  				e.getCommittedCharacterCount(), e.getCaret(), e.getVisiblePosition());
		  
		  		super.processInputMethodEvent(inputevent);
		  		m_bDirty = true;
		  
		  		// Stepping back one keeps the caret before the character just inserted: inserting
		  		// at 2 leaves the caret at 3, and it is set back to 2.
		  		int i = getCaretPosition();
		  		if (i > 0) i--;
		  		setCaretPosition(i);	// stepback for aftercaret
		  	}

			// '.' has already been remapped by allowedHebrewChar, so in this mode only digits get
			// here, and they are inserted unchanged.
			if (isNumber(c[0]))
		  	{		// numbers are allowed in hebrew too
				if (!m_bNum)
				{
			  		m_nLastCaretPos = getCaretPosition();
			  		m_bNum = true;
				}
				super.processInputMethodEvent(e);
				m_bDirty = true;
		  	}
		}
		else
		{
			// Outside Hebrew mode only numeric fields filter, and they keep digits and '.'.
			if (!m_bNumeric || isNumber(c[0]))
			{
		  		super.processInputMethodEvent(e);
	  			m_bDirty = true;
			}
		}

		checkChanged();
	}

	/*
	*	check for changed text
	*/
	private void checkChanged()
	{
		String strText = getText();
		// A null baseline skips the check, and the buttons on MainPanel change only when the text
		// actually differs.
		if (m_oldText != null && strText.compareTo(m_oldText) != 0)
		{
			m_bDirty = true;
			m_oldText = strText;
			MainPanel.m_btnUndo.setEnabled(isDirty());
			MainPanel.m_btnSave.setEnabled(isDirty());
		}
	}

	public void keyReleased(KeyEvent e) { }
	// without an input method typed keys come only as KeyEvents: pass them on as committed text
	public void keyTyped(KeyEvent e)
	{
		// Backspace and Delete are only rechecked; other control characters are ignored, and
		// printable ones are consumed so the text area does not insert them a second time.
		char c = e.getKeyChar();
		// Backspace and Delete have been done by the key bindings already
		if (c == '\b' || c == KeyEvent.VK_DELETE)
			checkChanged();
		if (c < ' ' || c == KeyEvent.VK_DELETE || c == KeyEvent.CHAR_UNDEFINED)
			return;
		e.consume();
		AttributedString a = new AttributedString(String.valueOf(c));
		// A committed count of 1 makes the single character committed text, not composed text.
		processInputMethodEvent(new InputMethodEvent(this, InputMethodEvent.INPUT_METHOD_TEXT_CHANGED,
				a.getIterator(), 1, null, null));
	}

	public void keyPressed(KeyEvent e)
	{
		// Besides toggling, this moves the caret to the end and tells MainPanel to recolor for the
		// new mode.
		if (e.isShiftDown() && e.getKeyChar() == ' ')
	  	{
			m_bHebrew = !m_bHebrew;
			setCaretPosition(getText().length());
			m_bSwitched = true;
			MainPanel.setEditColor(m_bHebrew);
	  	}
	}

/* ******************************************************************
*	set caret color
******************************************************************* */

	public void setEditColor(boolean bHebrew)
	{
		if (!m_bNumeric)
	  		setCaretColor((bHebrew ? Color.red : Color.black));
	}

/* ******************************************************************
*	constructor
******************************************************************* */

	public CTextArea()
	{
	  	super();					// call superclass constructor
		// The field is its own key and mouse listener.
		setFont(HebrewFont);			// default font for editing hebrew
		addKeyListener(this);		// listen for keypresses
		addMouseListener(this);	// listen for mouse-clicks

		m_bSwitched = false;
		m_nMaxChar = 0;
	}		// constructor
}		// end class definition
