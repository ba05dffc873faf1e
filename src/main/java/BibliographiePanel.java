/*
 * Edits book records of the BIB table in six text fields on the left, and on the right shows the
 * current book's thumbnails in one list per type plus a page list. DB2Fields loads a record, makes
 * its ID the current book, and reads that book's sets from SETS into the static parallel arrays
 * and the shared set combo. Choosing a set, directly or through doAfterSelect or panelActivated,
 * runs setChanged, which restarts a ThumbnailThread that fills the list models. A click on a
 * thumbnail switches to the Photographie or Typographie tab and seeks its record. The combo
 * listener is attached in panelActivated and removed in panelDeactivated, so set changes reach
 * this panel only while its tab is shown.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class BibliographiePanel extends CMyPanel
{
	// myLabel's set menu holds 20 items
	public static final int MAXSETS = 20;

	// the sets of the current book, index = position in MainPanel.m_cmbSet
	public static long m_lSetIDs[] = new long[MAXSETS];		// SETS.ID
	/**
	 * setChanged sets ThumbnailThread.m_bEmptySet from this value when it is -1.
	 */
	public static long m_lSetRefID[] = new long[MAXSETS];		// REFSETID: 0 own, -1 empty, else linked set
	/**
	 * Passed to MainPanel.setRefBib when the set at this index is chosen.
	 */
	public static long m_lBibRefID[] = new long[MAXSETS];		// REFBIBID
	public static String m_strSetNames[] = new String[MAXSETS];	// NAME
	public static String m_strSetAlias[] = new String[MAXSETS];	// ALIAS
	/**
	 * Only indexes below this count are valid; entries past it still hold an earlier book's sets.
	 */
	public static int m_nSetCount = 0;

	// thumbnails, filled by the ThumbnailThread
	public static JList m_TypolistBox[] = new JList[MainPanel.MAXTYPES];
	/**
	 * Static so the static ThumbRenderer can tell the page list from the type lists.
	 */
	public static JList m_PhotoListBox;
	/**
	 * Same index as m_TypolistBox and m_TypoBorder; each new ThumbnailThread is given these models
	 * to fill.
	 */
	DefaultListModel m_TypoModel[] = new DefaultListModel[MainPanel.MAXTYPES];
	DefaultListModel m_PhotoModel = new DefaultListModel();
	/**
	 * Kept so changeLanguage can retitle the borders in place.
	 */
	TitledBorder m_TypoBorder[] = new TitledBorder[MainPanel.MAXTYPES];

	/**
	 * One instance, so panelDeactivated removes the same listener that was added.
	 */
	public CComboListener m_cmbActionListener = new CComboListener();

	JPanel m_thisPanel;
	JPanel leftPanel, rightPanel;

	/**
	 * One entry per field in strFields order: 's' values are quoted in insertSet, and 'n' (JAHR)
	 * is not.
	 */
	private static char[] chFieldTypes = { 's','s','s','s','n','s' };
	/**
	 * Maximum lengths per field in strFields order, with -1 for the year; buildEditPanel receives
	 * them.
	 */
	private static int[] nMaxLength = { 255,255,100,100,-1,4000 };
	/**
	 * One row per MainPanel.m_nLanguage; changeLanguage shows row 2 with CTextArea.HebrewFont.
	 */
	private String strLabels[][] = {
			{ "Titel","Autor","Druckort","Drucker","Jahr","Anmerkungen" },
			{ "Title","Author","Place","Printer","Year","Notes" },
			{ "\u00fa\u00f8\u00fa\u00e5\u00eb","\u00f8\u00e1\u00e7\u00ee","\u00ed\u00e5\u00f7\u00ee","\u00f1\u00e9\u00f4\u00e3\u00ee","\u00e4\u00f0\u00f9","\u00fa\u00e5\u00f8\u00f2\u00e4" }
	};
	/**
	 * Column names in field order, read by DB2Fields and written by insertSet.
	 */
	private String strFields[] = { "TITEL","AUTOR","ORT","DRUCKER","JAHR","ANMERKUNGEN" };

	public JPanel buildAllPanels()
	{
		setLayout(new BorderLayout());
		m_thisPanel = new JPanel();
		// One row with any number of equal-width columns; the edit panel is added first, so it
		// sits on the left.
		m_thisPanel.setLayout(new GridLayout(1,0));

		rightPanel = buildPicturePanel();
		leftPanel = buildEditPanel();
		m_thisPanel.add(leftPanel);
		m_thisPanel.add(rightPanel);

		return m_thisPanel;
	}

	public JPanel buildEditPanel()
	{
		return buildEditPanel("Bibliographie",nMaxLength);
	}

	// the six type lists and the page list
	public JPanel buildPicturePanel()
	{
		JPanel panel = new JPanel();
		// One column: the type grid above the page list, each half the height.
		panel.setLayout(new GridLayout(0,1));
		JPanel typoPanel = new JPanel();
		// Two rows of three cells for the type lists.
		typoPanel.setLayout(new GridLayout(2,3));
		ThumbMouseListener mouseListener = new ThumbMouseListener();

		for(int i=0;i<MainPanel.MAXTYPES;++i)
		{
			m_TypoModel[i] = new DefaultListModel();
			m_TypolistBox[i] = buildList(m_TypoModel[i],mouseListener);
			m_TypoBorder[i] = new TitledBorder(MainPanel.m_strLabelsTypo[MainPanel.m_nLanguage][i]);
			JScrollPane scroller = new JScrollPane(m_TypolistBox[i]);
			scroller.setBorder(m_TypoBorder[i]);
			typoPanel.add(scroller);
		}
		m_PhotoListBox = buildList(m_PhotoModel,mouseListener);
		JScrollPane pageScroller = new JScrollPane(m_PhotoListBox);
		pageScroller.setBorder(new TitledBorder(MainPanel.m_strLabelsPhoto[MainPanel.m_nLanguage]));

		panel.add(typoPanel);
		panel.add(pageScroller);
		return panel;
	}

	private JList buildList(DefaultListModel model, ThumbMouseListener mouseListener)
	{
		JList list = new JList(model);
		// HORIZONTAL_WRAP with a visible row count of -1 lets as many thumbnails fit on each row
		// as the list's width allows.
		list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		list.setVisibleRowCount(-1);
		list.setCellRenderer(new ThumbRenderer());
		list.addMouseListener(mouseListener);
		return list;
	}

	public void changeLanguage()
	{
		for(int i=0;i<MainPanel.MAXTYPES;++i)
		{
			m_TypoBorder[i].setTitle(MainPanel.m_strLabelsTypo[MainPanel.m_nLanguage][i]);
			// Language 2 needs the Hebrew font for its titles; the other languages use the system
			// font.
			m_TypoBorder[i].setTitleFont(MainPanel.m_nLanguage == 2 ? CTextArea.HebrewFont : CTextArea.SystemFont);
		}
		super.changeLanguage();
	}

	// alias of the selected set, "" when there is none
	public static String getSelectedSet()
	{
		// The combo's index is the array index because fillSetCmbBox adds aliases in array order.
		int nSel = MainPanel.m_cmbSet.getSelectedIndex();
		return nSel < 0 ? "" : m_strSetAlias[nSel];
	}

	// the sets of the current book into the arrays and the combo, which fires nothing meanwhile
	public void fillSetCmbBox()
	{
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		m_nSetCount = 0;
		try
		{
			// Ordered by ID so that a set keeps its index each time the same book is reloaded.
			PreparedStatement p = MainPanel.m_connection.prepareStatement("SELECT ID, NAME, ALIAS, REFSETID, REFBIBID FROM " +
					MainPanel.m_strTableOwner + "SETS WHERE BUCH_ID = ? ORDER BY ID");
			p.setLong(1,MainPanel.getID());
			ResultSet set = p.executeQuery();
			// At most MAXSETS sets are read; any further rows are ignored.
			while(set.next() && m_nSetCount < MAXSETS)
			{
				m_lSetIDs[m_nSetCount] = set.getLong(1);
				m_strSetNames[m_nSetCount] = set.getString(2);
				// A null alias becomes "" so the combo entry and getSelectedSet never yield null.
				m_strSetAlias[m_nSetCount] = set.getString(3) == null ? "" : set.getString(3).trim();
				m_lSetRefID[m_nSetCount] = set.getLong(4);
				m_lBibRefID[m_nSetCount] = set.getLong(5);
				model.addElement(m_strSetAlias[m_nSetCount]);
				m_nSetCount++;
			}
			set.close();
			p.close();
		}
		catch(Exception e)
		{
			// On an error, the sets read so far stay, and m_nSetCount counts exactly those.
			Utils.displayException(e);
		}
		// The previous set index is kept across books when the new book has that many sets.
		// Example: with m_nSet 2 and a book with one set, it falls back to 0.
		if(CMyPanel.m_nSet >= m_nSetCount)
			CMyPanel.m_nSet = 0;
		// A book without sets leaves the combo with no selection (index -1), which loadImages
		// treats as "clear the thumbnails".
		if(m_nSetCount > 0)
			model.setSelectedItem(model.getElementAt(CMyPanel.m_nSet));
		MainPanel.m_cmbSet.setModel(model);
	}

	// another set chosen: a linked set shows the other book's characters
	public void setChanged()
	{
		int nSel = MainPanel.m_cmbSet.getSelectedIndex();
		if(nSel >= 0)
		{
			CMyPanel.m_nSet = nSel;
			MainPanel.setRefBib(m_lBibRefID[nSel]);
			// A set whose REFSETID is -1 tells the thumbnail thread it has nothing to show.
			ThumbnailThread.m_bEmptySet = (m_lSetRefID[nSel] == -1);
		}
		// Runs even when nothing is selected; loadImages then clears the lists.
		loadImages();
	}

	// (re)start the thumbnail thread; a book without sets gets none
	public void loadImages()
	{
		// The running thread is stopped first so that two threads never fill the same models.
		if(m_ThumbThread != null && m_ThumbThread.isAlive())
			m_ThumbThread.stopThread();
		if(MainPanel.m_cmbSet.getSelectedIndex() < 0)
		{
			clearImages();
			return;
		}
		// A new thread for each load, given this panel's models.
		m_ThumbThread = new ThumbnailThread(m_TypoModel,m_PhotoModel);
		m_ThumbThread.start();
	}

	// the images at once, the lists on the event thread after what the thumbnail thread added
	public void clearImages()
	{
		super.clearImages();
		ImageLoader.clearImageList();
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				for(int i=0;i<MainPanel.MAXTYPES;++i)
					m_TypoModel[i].clear();
				m_PhotoModel.clear();
			}
		});
	}

	public void DB2Fields()
	{
		// Stays false if there is no result set; it becomes true only after every step below.
		m_bFieldsReady = false;
		if(m_ResultSet == null)
			return;
		// Clearing first makes a NULL column show as an empty field instead of the previous
		// record's text.
		clearFields();
		try
		{
			m_lID = m_ResultSet.getLong("ID");
			m_lNR = m_ResultSet.getLong("NR");

			for(int i=0;i<TEXTFIELDS;++i)
			{
				String tmpString = m_ResultSet.getString(m_strFields[i]);
				if(tmpString != null)
					m_textField[i].setText(tmpString.trim());
			}
		}
		catch(Exception e)
		{
			Utils.displayException(e);
		}
		// A book record's own ID is the book ID used for its sets and its thumbnails.
		m_lBuchID = m_lID;
		// This runs before fillSetCmbBox, which selects sets by MainPanel.getID().
		MainPanel.setCurrentID(m_lID);
		fillSetCmbBox();
		super.DB2Fields();
		m_strBookName = getBookName();
		showStatus();
		m_bFieldsReady = true;
	}

	public void doAfterSelect()
	{
		// A selection reloads the thumbnails for the selected set.
		setChanged();
	}

	public void updateSet()
	{
		if(MainPanel.m_bReadMode)
			return;

		// changes that are not stored stay marked as changed
		if(!executeOnRecord(buildUpdateString()))
			return;
		// The dirty flag is cleared and saveFields runs only after the commit succeeds; EditTest
		// expects Undo after a Save to bring back these saved values.
		setDirty(false);
		saveFields();
	}

	// a statement on this record, its ID as the parameter, committed; false if it failed
	private boolean executeOnRecord(String strSQL)
	{
		try(PreparedStatement p = MainPanel.m_connection.prepareStatement(strSQL + " WHERE ID = ?"))
		{
			p.setLong(1,m_lID);
			p.executeUpdate();
			MainPanel.m_connection.commit();
			return true;
		}
		catch(Exception e)
		{
			Utils.displayException(e);
			return false;
		}
	}

		// a new book, with its thumbnail tables
	public void insertSet()
	{
		String strFieldnames = "", strValues = "";
		if(MainPanel.m_bReadMode)
			return;

		for(int i=0;i<TEXTFIELDS;++i)
		{
			String strTmp = m_textField[i].getText();
			// Text is quoted, with each apostrophe doubled (O'Brien becomes 'O''Brien'); an empty
			// number becomes NULL, and a non-empty number goes in unquoted.
			if(m_chFieldTypes[i] == 's')
				strTmp = "'" + strTmp.replace("'", "''") + "'";
			else if(strTmp.trim().length() == 0)
				strTmp = "NULL";
			strFieldnames += m_strFields[i];
			strValues += strTmp;

			// A separator goes after every field except the last.
			if(i != (TEXTFIELDS-1))
			{
				strFieldnames += ", ";
				strValues += ", ";
			}
		}

		// The overload returns the new ID, or -1 on failure, and the thumbnail tables are made
		// only for a stored book; EditTest expects THUMBS4 and THUMBS_4 to exist empty for the new
		// ID 4.
		long lID = insertSet(strFieldnames,strValues);
		if(lID != -1)
			Utils.createThumbTable(lID);
	}

	public void deleteRecord()
	{
		int direction = MainPanel.PREV;
		if(!executeOnRecord("DELETE FROM " + m_strTable))
			return;
		Utils.messageBox("delete succeeded!");
		// The first record has nothing before it, so the panel goes to the top, which is then the
		// next book.
		if(m_lCurrent == 1)
			direction = MainPanel.TOP;

		moveSet(direction);
		// Counts the records again under the current filter.
		refreshCount(m_strTable + " " + m_TheFilter,true);
	}

	public void panelActivated()
	{
		super.panelActivated();
		MainPanel.m_cmbSet.setVisible(true);
		// The remembered set is selected before the listener is attached, so this selection does
		// not trigger setChanged; setChanged is then called once directly.
		if(CMyPanel.m_nSet < m_nSetCount)
			MainPanel.m_cmbSet.setSelectedIndex(CMyPanel.m_nSet);
		MainPanel.m_cbxSearch.setVisible(false);
		MainPanel.m_btnRenameSet.setVisible(true);
		MainPanel.m_cmbSet.addActionListener(m_cmbActionListener);
		setChanged();
	}

	public void panelDeactivated()
	{
		// Without this, set changes made while another tab is shown would reload this panel's
		// thumbnails.
		MainPanel.m_cmbSet.removeActionListener(m_cmbActionListener);
	}

	public BibliographiePanel(MainPanel parent)
	{
		m_mainPanel = parent;
		// The counts and arrays are assigned before init() and buildAllPanels; TEXTFIELDS matches
		// their six entries.
		TEXTFIELDS = 6;
		m_strTable = BIB;
		m_strFields = strFields;
		m_chFieldTypes = chFieldTypes;
		m_strLabels = strLabels;
		init();

		m_thisPanel = buildAllPanels();
		add(m_thisPanel);

		// the first tab is active from the start
		MainPanel.m_cbxSearch.setVisible(false);
		MainPanel.m_cmbSet.addActionListener(m_cmbActionListener);
	}

	// shows a myItem: a character, a Schmuck or a page
	static class ThumbRenderer extends JLabel implements ListCellRenderer
	{
		ThumbRenderer()
		{
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus)
		{
			myItem item = (myItem) value;
			ImageIcon image;
			// An ornament item takes the Schmuck images in either list; otherwise the page list
			// uses the page images and the type lists use the letter images. nImageIndex indexes
			// the array chosen.
			if(item.isSchmuck)
				image = ImageLoader.m_imgSchmuck[item.nImageIndex];
			else if(list == m_PhotoListBox)
				image = ImageLoader.m_imgSeiten[item.nImageIndex];
			else
				image = ImageLoader.m_imgBuchstaben[item.nImageIndex];
			setIcon(image);
			setText(item.strText);
			setBackground(isSelected ? Color.blue : Color.white);
			setForeground(isSelected ? Color.white : Color.black);
			return this;
		}
	}

	// a click on a thumbnail opens its record in the Typographie or Photographie tab
	class ThumbMouseListener extends MouseAdapter
	{
		public void mouseClicked(MouseEvent e)
		{
			JList list = (JList) e.getSource();
			// locationToIndex gives -1 for an empty list, and the nearest cell for a click outside
			// every cell.
			int nIndex = list.locationToIndex(e.getPoint());
			if(nIndex < 0)
				return;
			myItem item = (myItem) list.getModel().getElementAt(nIndex);
			// Items with nSchattenBild 1 open nothing.
			if(item.nSchattenBild == 1)
				return;

			// the tab first: entering it reloads its records
			int nTab = list == m_PhotoListBox ? 1 : 2;
			m_mainPanel.m_tabs.setSelectedIndex(nTab);
			// Example: a page with book 2 and photo 21 seeks "BUCH_ID = 2 AND THUMB_L = 21".
			MainPanel.m_Panel[nTab].seek("BUCH_ID = " + item.lBookID + " AND THUMB_L = " + item.lPhotoID);
		}
	}

	public class CComboListener implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			// Only the combo's selection command reloads the thumbnails; other action commands are
			// ignored.
			if(event.getActionCommand() == "comboBoxChanged")
				setChanged();
		}
	}
}
