import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class myLabel extends JLabel implements MouseListener, ActionListener
{
	private boolean  m_bNumeric		= false;			// numeric field
	private boolean  m_bFilterSet	= false;
	private String 	m_strFieldName	= "";
	private String	m_strName		= "";				// Field name
	private String	m_strToolTip;
	private String	m_strFilter		= "";
	private String	m_oldFilter		= "";
	private String	m_strOperator;	
	private boolean 	m_bHasMenu;
	private int		m_nMenus;
	private int		m_nMenType;
	private JPopupMenu	m_popup;
	private JPopupMenu   m_defMenu;
	private JMenuItem[] m_menu = new JMenuItem[20];
	public CMyPanel    tab;
/*
 * Default menu items, always built.
 */
	public static int	MENITEMS = 3;
	public JMenuItem[] 	m_defMenItems = new JMenuItem[myLabel.MENITEMS];
	public static String[][] m_menItems = {
			{"Filter eingeben / \u00e4ndern", "Filter deaktivieren", "Filter aktivieren"},			// 0
			{"new/modify filter", "deactivate filter", "activate filter"},						// 1
			{"\u00e3\u00e5\u00f7\u00e9\u00f0",
			 "\u00e3\u00e5\u00f7\u00e9\u00f0\u00e3\u00e5\u00f7\u00e9\u00f0",
			 "\u00e3\u00e5\u00f7\u00e9\u00f0\u00e3\u00e5\u00f7\u00e9\u00f0\u00e3\u00e5\u00f7\u00e9\u00f0"}	// 2
	};

	public String[] m_Filter 	= new String[3];
	public int[]    m_nBox1		= new int[3];
	public int[]    m_nBox2		= new int[3];
	private CTextArea   m_TextArea = null;
/*
 * Set the associated panel.
 */
	public void setOwner(CMyPanel owner)
	{
		tab = owner;
	}
/*
 * Build menus.
 */
	public void buildMenus(int nLang)
	{
		m_defMenu = new JPopupMenu();
		for (int i = 0; i < MENITEMS; i++)
		{
			// nLang indexes the rows of m_menItems, so it must be 0, 1 or 2. Row 2 also switches
			// the font to the Hebrew one.
			m_defMenItems[i] = m_defMenu.add(new JMenuItem(m_menItems[nLang][i]));
			m_defMenItems[i].addActionListener(this);
			if (nLang == 2)
				m_defMenItems[i].setFont(CTextArea.HebrewFont);
			else
				m_defMenItems[i].setFont(CTextArea.SystemFont);
		}
		// With no filter set at first, both deactivate and reactivate start disabled; updateLabel
		// later enables exactly one of them.
		m_defMenItems[1].setEnabled(false);
		m_defMenItems[2].setEnabled(false);

		// A new language rebuilds both popups. m_nMenType and m_nMenus are only set by setTypeMenu
		// or setSetMenu.
		buildSpecialMenus(nLang);
	}
/*
 *  Build the special menu: type menu or set menu.
 */
	private void buildSpecialMenus(int nLang)
	{
		if (m_nMenType == 1)				// Type-Menu
		{
			m_popup = new JPopupMenu();
			for (int i = 0; i < m_nMenus; i++) 
			{
				// m_menu holds at most 20 items, so m_nMenus and the set count must stay at or
				// below 20.
				m_menu[i] = m_popup.add(new JMenuItem(MainPanel.m_strLabelsTypo[nLang][i]));
				m_menu[i].addActionListener(this);
				if (nLang == 2)
					m_menu[i].setFont(CTextArea.HebrewFont);
				else
					m_menu[i].setFont(CTextArea.SystemFont);
			}
		}
		else
		{
			m_popup = new JPopupMenu();
			for (int i = 0; i < m_nMenus; i++)
			{
				m_menu[i] = m_popup.add(new JMenuItem(BibliographiePanel.m_strSetAlias[i]));
				m_menu[i].addActionListener(this);
				if (nLang == 2)
					m_menu[i].setFont(CTextArea.HebrewFont);
				else
					m_menu[i].setFont(CTextArea.SystemFont);
			}
		}	// End Filter Special Menus
	}
/*
 * Constructor.
 */
	public myLabel()
	{
		super();
		addMouseListener(this);
		init();
	}
	public myLabel(String s, int nAlignment)
	{
		super(s, nAlignment);
		addMouseListener(this);
		init();
	}
	private void init()
	{
	    initToolTip();
	}
	private void initToolTip()
	{
		setToolTipText(MainPanel.m_txtLabelTip[MainPanel.m_nLanguage]);
	}
/*
 * Miscellaneous menu for type. 
 */	
	public void setTypeMenu()
	{
		m_bHasMenu = true;
		m_nMenType = 1;
		m_nMenus   = MainPanel.MAXTYPES;
		buildSpecialMenus(MainPanel.m_nLanguage);
	}
/*
 * Set menu
 */
	public void setSetMenu()
	{
		m_bHasMenu = true;
		m_nMenType = 2;
		m_nMenus   = BibliographiePanel.m_nSetCount;
		buildSpecialMenus(MainPanel.m_nLanguage);
	}
/*
 * Get/set the SQL filter stuff.
 */
	public String getFilter()
	{
		return m_strFilter;
	}
	public void setFilter(String strFilter)
	{
		m_strFilter = strFilter;
		m_bFilterSet = true;
	}
	public boolean filterIsSet()
	{
		return m_bFilterSet;
	}
/*
 * Set/get the database field name, the SQL query will be built using it.
 */
	public void setDBField(String strName)
	{
		m_strFieldName = strName;
	}
	public String getDBFieldName()
	{
		return(m_strFieldName);
	}
/*
 * Set Name for the Filter
 */
	public void setName(String strName)
	{
		m_strName = strName;
	}
/*
 * Set numeric filtering. Otherwise alpha numeric
 */
	public void setNumeric(boolean bVal)
	{
		m_bNumeric = bVal;
	}
/*
 * TextArea to update, the main record display
 */	
	public void setTextArea(CTextArea txtArea)
	{
		m_TextArea = txtArea;
	}
/*
 * Reset filter info
 */
	public void removeFilter(boolean bDoRefresh)
	{
		m_bFilterSet = false;
		// Only a non-empty filter is kept for reactivation, so deactivating twice does not wipe
		// the saved filter.
		if (m_strFilter.length() > 0)
			m_oldFilter = m_strFilter;		// keep save, for reactivation
		m_strFilter = "";
		setIcon(null);
		initToolTip();
		// Passing -1 to setRefBib clears the current bibliographical reference, which a set menu
		// choice may have set.
		MainPanel.setRefBib(-1L);
		if (bDoRefresh)
			MainPanel.doRefresh();
	}
/*
 * Update Filter Label
 */
	private void updateLabel()
	{
	    // Without a text area set, nothing changes: no icon, no menu enabling, no refresh and no
	    // tooltip.
	    if (m_TextArea != null)
	    {
			ImageIcon filterimage;
			if (m_bFilterSet)
			{
				//change icon
				filterimage = new ImageIcon("images/search.gif", null);
			}
			else
			{
				//no filter: reset to original state
				filterimage = null;
			}
			m_defMenItems[1].setEnabled(m_bFilterSet);
			m_defMenItems[2].setEnabled(!m_bFilterSet);
			setIcon(filterimage);
			//refresh
			MainPanel.doRefresh();
			//update tooltip; without a filter removeFilter has set the default one
			if (m_bFilterSet)
				setToolTipText("Filter: "+m_strToolTip);
		}
    }
/*
 * 	Update language.
 */
	public void languageChanged(int nLang)
	{
		buildMenus(nLang);
	}
/*
 *	Process menu.
 */
	public void actionPerformed(ActionEvent event)
	{
		int  nCalledMen = -1;
		int  nCalledDef = -1;
		int	 i;
		String strTip   = "";
		boolean bUpdate = false;

		// m_menu entries at or beyond m_nMenus are never compared. The loop stops at the first
		// match.
		for (i = 0; i < m_nMenus; i++)
		{
			if(event.getSource().equals(m_menu[i]))
			{
				nCalledMen = i;
				break;
			}
		}
		if (nCalledMen != -1)
		{
			bUpdate = true;
			if (m_nMenType == 1)			// Type Menu 
			{
				m_strFilter = "SCHRIFTTYPE = "+nCalledMen;
				m_bFilterSet = true;
				strTip = "TYPE = "+MainPanel.m_strLabelsTypo[MainPanel.m_nLanguage][nCalledMen];
				TypographiePanel.m_nSchrType = nCalledMen;
			}
			else
			{
				long lSetID = 0;
				long lRefSet;
				long lOwnSet;

				CMyPanel.m_nSet = nCalledMen;
				lRefSet = BibliographiePanel.m_lSetRefID[nCalledMen];
				lOwnSet = BibliographiePanel.m_lSetIDs[nCalledMen];
//	set current bibliographical reference if exist ----------------------
				MainPanel.setRefBib(BibliographiePanel.m_lBibRefID[nCalledMen]);
//----------------------------------------------------------------------
				if (lRefSet > 0)		// if reference exist misuse for filter
				{
					lSetID = lRefSet;
				}
				else
					lSetID = lOwnSet;
				
				m_strFilter = "SETID = "+lSetID;

				TypographiePanel.m_nCurrSet = nCalledMen;
				m_bFilterSet = true;
				strTip = "SET = "+BibliographiePanel.m_strSetAlias[nCalledMen];
				TypographiePanel.m_nSetID = lSetID;
			}
		}
//-------------------------- Default menu called -------------------------------
		for (i = 0; i < MENITEMS; i++)
		{
			if(event.getSource().equals(m_defMenItems[i]))
			{
				nCalledDef = i;
				break;
			}
		}
		if (nCalledDef != -1)
		{
			switch (nCalledDef)
			{
				case 0:							// enter filter
					SwingUtilities.invokeLater(new FilterThread(this));
					break;
				case 1:							// deactivate filter
					removeFilter(true);
					bUpdate = true;
					break;
				// Reactivation restores m_oldFilter. That value stays empty until a non-empty
				// filter has been removed once.
				case 2:							// reactivate previous filter
					m_bFilterSet = true;
					m_strFilter = this.m_oldFilter;
					strTip = m_strFilter;
					bUpdate = true;
					break;
			}
		}
		// Any menu action replaces the tooltip text, so "enter filter" clears it until the filter
		// dialog sets it again.
		m_strToolTip = strTip;
		if (bUpdate)
			updateLabel();
	}
/*
 *	Inner class to run the filter dialog on the event thread, once the menu has closed.
 */
	static class FilterThread extends Thread
	{
		private final myLabel owner; 

		FilterThread(myLabel owner)
		{
			this.owner=owner;
		}
		public void run()
		{
			FilterDialog dlgFilter = new FilterDialog(owner.m_strName);
			dlgFilter.m_strFieldName = owner.m_strFieldName;
			// The dialog has three filter rows but only two second combo boxes, so index 2 has no
			// m_Box2.
			for (int i = 0; i < 3; i++)
			{
				dlgFilter.m_Filter[i].setText(owner.m_Filter[i]);
				dlgFilter.m_Box1[i].setSelectedIndex(owner.m_nBox1[i]);
				if (i < 2)
					dlgFilter.m_Box2[i].setSelectedIndex(owner.m_nBox2[i]);
			}
			dlgFilter.setNumeric(owner.m_bNumeric);
			dlgFilter.show();
			// Every field is copied back only when the dialog reports a filter. Even so, the SQL
			// filter is rebuilt after either outcome.
			owner.m_bFilterSet = dlgFilter.m_bFilterSet;
			if (owner.m_bFilterSet)		// take over fields
			{
				for (int i = 0; i < 3; i++)
				{
					owner.m_Filter[i] = dlgFilter.m_Filter[i].getText();
					owner.m_nBox1[i]  = dlgFilter.m_Box1[i].getSelectedIndex();
					if (i < 2)
						owner.m_nBox2[i] = dlgFilter.m_Box2[i].getSelectedIndex();
				}
			}
			owner.m_strFilter=dlgFilter.buildSQLFilter();
			owner.m_strToolTip = owner.m_strFilter;
			// The filter counts as set only when the built SQL is non-empty. The label is only
			// updated when a filter is set, so a cancelled dialog leaves the old icon.
			owner.m_bFilterSet = owner.m_strFilter.length() > 0;
			if (owner.m_bFilterSet)
				owner.updateLabel();
		}
	}
/////////////////////// Handle Mouse events ///////////////
	public void mouseClicked(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) 
	{
		// Opens the popup on a single release with either shift plus left button or right button
		// alone. The modifier test is an exact match, so any extra modifier such as Ctrl
		// suppresses the menu.
		if (((e.getModifiers()==(InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK)) || (e.getModifiers()==InputEvent.BUTTON3_MASK)) 
			 && (e.getClickCount() == 1))
		{
// Save current record before changing filter.
			MainPanel.saveRecord();
			if (!m_bHasMenu)
				m_defMenu.show(this,e.getX(),e.getY());
			else
	   			m_popup.show(this,e.getX(),e.getY());
	    }
	    // A double left click removes an active filter and refreshes. It needs no menu, and with
	    // no filter set it does nothing.
	    if (m_bFilterSet && (e.getModifiers()==InputEvent.BUTTON1_MASK) && (e.getClickCount() == 2))
	    {
	   		removeFilter(true);
	    }
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
}
