/*
 * The first test starts the program and drives the year label's filter through its right-click
 * menu and FilterDialog: setting, cancelling, deactivating, reactivating and clearing, and then
 * the type and set menus of the Typographie tab. The second test builds conditions on dialogs that
 * are never shown, to check quoting, joins, number parsing and the missing LIKE.
 */
import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

// job 14: the label filters, and the rules of the condition FilterDialog builds
public class FilterTest
{
	/**
	 * A right-button release opens the label's menu; the menu item is waited for and pressed, and
	 * the dialog is then waited for.
	 */
	private static FilterDialog enter(myLabel label) throws Exception
	{
		Gui.mouse(label, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON3_MASK, 1);
		Gui.menu("Filter eingeben / \u00e4ndern");
		return Gui.window(FilterDialog.class);
	}

	@Test
	public void labelFiltersRestrictTheRecords() throws Exception
	{
		Gui.createDatabase();
		Gui.putBooks();
		Gui.start("CORPUS", "corpus");
		myLabel year = MainPanel.m_Panel[0].m_label[4];

		FilterDialog dialog = enter(year);
		Gui.onEdt(() -> {
			dialog.m_Box1[0].setSelectedItem(">");
			dialog.m_Filter[0].setText("1501");
		});
		Gui.click(Gui.button(dialog.getContentPane(), "OK"));
		// Books 2 and 3 (1502, 1503) are after 1501, which gives 2 of 3.
		Gui.waitFor(() -> Gui.status().startsWith("1 von 2 "));
		// The label shows an icon while its filter is active.
		assertNotNull(year.getIcon());
		assertEquals("Buch 2", Gui.field(0, 0));

		// Cancel changes nothing
		FilterDialog cancelled = enter(year);
		Gui.onEdt(() -> cancelled.m_Filter[0].setText("1502"));
		Gui.click(Gui.button(cancelled.getContentPane(), "Cancel"));
		// There is nothing to wait for, so the test pauses before checking that the filter is
		// unchanged.
		Gui.pause(500);
		assertEquals("(JAHR > 1501)", year.getFilter());

		Gui.mouse(year, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON3_MASK, 1);
		Gui.menu("Filter deaktivieren");
		Gui.waitFor(() -> Gui.status().startsWith("1 von 3 "));
		assertNull(year.getIcon());
		Gui.mouse(year, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON3_MASK, 1);
		Gui.menu("Filter aktivieren");
		Gui.waitFor(() -> Gui.status().startsWith("1 von 2 "));
		// A left double click removes the filter, and all three books count again.
		Gui.mouse(year, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_MASK, 2);
		Gui.waitFor(() -> Gui.status().startsWith("1 von 3 "));

		// the type menu and the set menu of the Typographie tab
		Gui.select(2);
		Gui.mouse(MainPanel.m_Panel[2].m_label[0], MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON3_MASK, 1);
		Gui.menu("Satzzeichen");
		// No test character has this type, so nothing is found.
		Gui.waitFor(() -> Gui.status().startsWith("0 von 0 "));
		Gui.mouse(MainPanel.m_Panel[2].m_label[0], MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_MASK, 2);
		Gui.mouse(MainPanel.m_Panel[2].m_label[1], MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON3_MASK, 1);
		Gui.menu("Satz 1");
		Gui.waitFor(() -> Gui.status().startsWith("1 von 2 ") && "zeichen11".equals(Gui.field(2, 2)));
	}

	@Test
	public void conditionRules() throws Exception
	{
		FilterDialog text = new FilterDialog("Name");
		text.m_strFieldName = "NAME";
		// Never shown, so the recorded condition and the result are "".
		assertEquals("", text.buildSQLFilter());

		// text rows are quoted; the AND / OR after a row joins it to the next filled one
		text.m_bFilterSet = true;
		text.m_Box1[0].setSelectedItem("LIKE");
		text.m_Filter[0].setText("b%");
		text.m_Box2[0].setSelectedItem("OR");
		text.m_Filter[2].setText("O'Brien");
		assertEquals("(NAME LIKE 'b%' OR NAME = 'O''Brien')", text.buildSQLFilter());

		// numbers are taken as numbers; what is none counts as empty; numbers have no LIKE
		FilterDialog number = new FilterDialog("Jahr");
		number.m_strFieldName = "JAHR";
		number.setNumeric(true);
		assertEquals(6, number.m_Box1[0].getItemCount());
		number.m_bFilterSet = true;
		number.m_Box1[0].setSelectedItem(">=");
		number.m_Filter[0].setText("1500,5");
		// Not a number, so this row is dropped; row 0's default AND joins row 0 to row 2.
		number.m_Filter[1].setText("1; DROP TABLE BIB");
		number.m_Box1[2].setSelectedItem("<");
		number.m_Filter[2].setText(" 1600 ");
		assertEquals("(JAHR >= 1500.5 AND JAHR < 1600)", number.buildSQLFilter());
	}
}
