/*
 * Modal dialog that lists bibliography entries with their sets and reports the chosen pair of IDs
 * to the caller after it is hidden. The constructor lays out the list and three buttons, then
 * fills the list from the database. List positions line up with slots in two parallel ID arrays,
 * so a selected index maps straight back to its IDs. Each button stores a result code in the set
 * and bib fields, which the caller reads through the getters.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class refDlg extends JDialog
{
	private MainPanel m_mainPanel;
	JScrollPane m_scrollPane;
	DefaultListModel m_ListModel;
	JList 	m_listBox;
	JButton btnOk;
	JButton btnCancel;
	JButton btnRemove;
	Dimension m_dlgSize;
	/**
	 * The arrays start with 1000 slots. fillListBox writes one slot per row and doubles them when
	 * they are full.
	 */
	private long[] m_BibIDs = new long[1000];
	private long[] m_SetIDs = new long[1000];
	private long   m_lSet;
	private long   m_lBib;
/*
 *	Build dialogbox.
 */
	public JPanel buildListPanel()
	{
		JPanel list = new JPanel();
		list.setBorder(new TitledBorder("Bibliographie items"));
		list.setLayout(new BorderLayout()); 

		m_ListModel = new DefaultListModel();
		m_listBox   = new JList(m_ListModel);
		m_scrollPane = new JScrollPane(m_listBox);
		m_listBox.setFont(CTextArea.HebrewFont);
		list.add(m_scrollPane); 

		return list;
	}
/*
 * Collect Bib entries.
 */
	public void fillListBox()
	{
		String strQuery;
		Statement stmtBib = null;
		ResultSet results;
		int    nIndex = 0;

		// Keeps only sets with REFSETID 0 and a positive SETID, joined to their book, and skips
		// the record whose ID MainPanel.getID() returns; because rows are appended in order, list
		// index i always matches array slot i.
		strQuery =  "SELECT B.ID, A.ID, TITEL, NAME "
			      + "FROM SETS A, BIB B "
			      + "WHERE A.BUCH_ID = B.ID AND A.REFSETID = 0 "
			      + "AND A.SETID > 0 AND B.ID <> "
			      + MainPanel.getID()
			      + " ORDER BY B.ID";
		try
		{
			stmtBib = MainPanel.m_connection.createStatement();
			results = stmtBib.executeQuery(strQuery);
			boolean more = results.next();
			if (more)
			{
				while (more)
				{
					// Both arrays grow together so they stay parallel; for example, at the 1001st
					// row nIndex is 1000, which equals the length, so each array is copied into
					// 2000 slots.
					if (nIndex == m_BibIDs.length)
					{
						m_BibIDs = Arrays.copyOf(m_BibIDs, 2 * nIndex);
						m_SetIDs = Arrays.copyOf(m_SetIDs, 2 * nIndex);
					}
					m_BibIDs[nIndex] = results.getLong(1);
					m_SetIDs[nIndex] = results.getLong(2);
					String strTitle = results.getString(3);
					String strSetName = results.getString(4);
					// The list text is "title : set name".
					m_ListModel.addElement(strTitle+" : "+strSetName);
				    more = results.next();
				    nIndex++;
				}
				results.close();
			}
			else
			{
				results.close();
				results = null;
			}
		}
		catch (Exception e)
		{
			Utils.displayException(e);
		}
		finally
		{
			// closes the result set too
			Utils.close(stmtBib);
		}
	}
	public void OKPressed()
	{
		// getSelectedIndex returns -1 when nothing is selected, so the method returns with the
		// dialog still open and the results unchanged.
		int nPos = m_listBox.getSelectedIndex();
		if (nPos < 0)
			return;

		m_lSet = m_SetIDs[nPos];
		m_lBib = m_BibIDs[nPos];

		this.setVisible(false);	
	}
	public void RemovePressed()
	{
		// A value of -1 in both IDs marks a removal for the caller.
		m_lSet = -1;
		m_lBib = -1;
		MainPanel.m_bRef = false;
		this.setVisible(false);	
	}
	public void CancelPressed()
	{
		// A value of -2 tells a cancel apart from a removal; the bib ID keeps whatever value it
		// had.
		m_lSet = -2;
		this.setVisible(false);
	}
	public long getSetID()
	{
		return m_lSet;
	}
	public long getBibID()
	{
		return m_lBib;
	}
/*
 *	CONSTRUCTOR.
 */
	public refDlg(MainPanel parent)
	{
		super(MainPanel.m_Frame, true);
		Container  pane;
		Container  btnPanel;
		
		Dimension screenDim = getToolkit().getScreenSize();
		// On a 1920x1080 screen the dialog is 640x540 and is centered at (640, 270).
		setSize((screenDim.width/3),(screenDim.height/2));
		m_dlgSize = this.getSize();
		this.setLocation((screenDim.width - m_dlgSize.width)/2, (screenDim.height - m_dlgSize.height )/2);

		pane = new JPanel();
		pane.setLayout(new BorderLayout());

		btnPanel = new JPanel();
		btnPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		btnOk = new JButton("Set");
		btnOk.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					OKPressed();
				}
			}
		);
		btnPanel.add(btnOk);
		// Pressing Enter activates "Set".
		this.getRootPane().setDefaultButton(btnOk);

		btnRemove = new JButton("Remove");
		btnRemove.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					RemovePressed();
				}
			}
		);
		btnPanel.add(btnRemove);

		btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					CancelPressed();
				}
			}
		);
		btnPanel.add(btnCancel);

		pane.add(buildListPanel(), BorderLayout.CENTER);
		pane.add(btnPanel, BorderLayout.SOUTH);
		this.getContentPane().add(pane);

		// The list is filled only here, so the query runs once for each dialog instance.
		fillListBox();
	}
}
