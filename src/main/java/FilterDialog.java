/*
 * A modal dialog that builds a parenthesised SQL condition on one column from three rows, each
 * with an operator and a value, joined by AND or OR combos between the rows. Callers set
 * m_strFieldName, and setNumeric if needed, before using it. show records the condition currently
 * in the rows. OK sets m_bFilterSet, so buildSQLFilter builds from the edited rows; Cancel makes
 * it return the recorded condition instead, so a cancelled edit keeps the old filter.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FilterDialog extends JDialog
{
	/**
	 * LIKE comes last; setNumeric removes it, which leaves six operators.
	 */
	private static final String[] strOperators = { "=", "<>", "<", ">", "<=", ">=", "LIKE" };
	private static final String[] strJoins = { "AND", "OR" };

	public String m_strFieldName = "";
	public JTextField[] m_Filter = new JTextField[3];	// one value per row
	public JComboBox[] m_Box1 = new JComboBox[3];		// comparison of each row
	/**
	 * m_Box2[i] sits after row i; row 2 has no join.
	 */
	public JComboBox[] m_Box2 = new JComboBox[2];		// joins row i to row i+1
	public boolean m_bFilterSet = false;
	private boolean m_bNumeric = false;
	private String m_strOldFilter = "";				// the filter handed in, kept on Cancel
/*
 *	Numeric columns take the value as a number, and have no LIKE.
 */
	public void setNumeric(boolean bNumeric)
	{
		m_bNumeric = bNumeric;
		if (bNumeric)
			for (int i = 0; i < 3; i++)
				m_Box1[i].removeItem("LIKE");
	}
/*
 *	The condition of the rows with a value, in parentheses; "" when no row has one.
 */
	public String buildSQLFilter()
	{
		// Before the first show, the recorded condition is "", so a new dialog yields "".
		return m_bFilterSet ? buildFilter() : m_strOldFilter;
	}

	private String buildFilter()
	{
		String strOut = "";
		String strJoin = "";

		for (int i = 0; i < 3; i++)
		{
			String strValue = m_Filter[i].getText().trim();
			if (m_bNumeric)
			{
				try
				{
					// Example: "1500,5" becomes 1500.5, and " 1600 " becomes 1600 because it was
					// already trimmed. Text that is not a number, or is empty, throws and becomes
					// "", so its row is skipped.
					strValue = new BigDecimal(strValue.replace(',', '.')).toPlainString();
				}
				catch (NumberFormatException e)
				{
					strValue = "";
				}
			}
			else if (strValue.length() > 0)
				strValue = "'" + strValue.replace("'", "''") + "'";

			// A skipped row keeps the join chosen after the last filled row. Example: row 0 with
			// OR, row 1 empty and row 2 filled give "row0 OR row2".
			if (strValue.length() == 0)
				continue;
			if (strOut.length() > 0)
				strOut += " " + strJoin + " ";
			strOut += m_strFieldName + " " + m_Box1[i].getSelectedItem() + " " + strValue;
			if (i < 2)
				strJoin = (String) m_Box2[i].getSelectedItem();
		}

		// The parentheses let the condition be combined with other conditions.
		return strOut.length() > 0 ? "(" + strOut + ")" : "";
	}

	public void show()
	{
		// The rows are recorded before the modal show, which returns only after OK or Cancel hides
		// the dialog.
		m_strOldFilter = buildFilter();
		super.show();
	}

	public void OKPressed()
	{
		m_bFilterSet = true;
		setVisible(false);
	}

	public void CancelPressed()
	{
		m_bFilterSet = false;
		setVisible(false);
	}
/*
 *	CONSTRUCTOR.
 */
	public FilterDialog(String strName)
	{
		super(MainPanel.m_Frame, true);
		setTitle(strName);

		JPanel rows = new JPanel();
		// Three cells per row: operator, value, and the join; row 2 gets an empty label in its
		// place so the grid stays aligned.
		rows.setLayout(new GridLayout(3, 3, 5, 5));
		for (int i = 0; i < 3; i++)
		{
			m_Box1[i] = new JComboBox(strOperators);
			m_Filter[i] = new JTextField(20);
			rows.add(m_Box1[i]);
			rows.add(m_Filter[i]);
			if (i < 2)
			{
				m_Box2[i] = new JComboBox(strJoins);
				rows.add(m_Box2[i]);
			}
			else
				rows.add(new JLabel());
		}

		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		JButton btnOk = new JButton("OK");
		btnOk.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					OKPressed();
				}
			}
		);
		btnPanel.add(btnOk);
		// Enter presses OK.
		getRootPane().setDefaultButton(btnOk);

		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					CancelPressed();
				}
			}
		);
		btnPanel.add(btnCancel);

		JPanel pane = new JPanel();
		pane.setLayout(new BorderLayout());
		pane.setBorder(MainPanel.emptyBorder5);
		pane.add(rows, BorderLayout.CENTER);
		pane.add(btnPanel, BorderLayout.SOUTH);
		getContentPane().add(pane);
		pack();
		setLocationRelativeTo(MainPanel.m_Frame);
	}
}
