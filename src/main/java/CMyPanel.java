import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class CMyPanel extends JPanel
{
	public ResultSet m_ResultSet = null;

	// SQL
	public Statement m_statement = null;
	public String m_strFilter = "";
	public String m_TheFilter = "";
	public String m_strOrder = "";
	public String m_strTable = "";

	public String m_strMemoTable = "";

	public long m_lID;
	public long m_lOldID;
	public long m_lNR;
	public long m_lCurrent;
	public long m_lOldRecord;

	// Well, the main panel
	public MainPanel m_mainPanel;

	// fields
	public int TEXTFIELDS = 0;

	public char m_chFieldTypes[];

	public String m_strFields[];

	public String m_strLabels[][];

	public CTextArea m_textField[];

	public JScrollPane m_editPane[];

	public myLabel m_label[];

	public long m_lRecords = -1;

	// backup of the field contents, see saveFields / restoreFields
	public String m_strOldValues[] = new String[30];

	public long m_lBuchID;

	public String m_strBookName;

	// Thumbnail Thread
	public ThumbnailThread m_ThumbThread;

	public boolean m_bFieldsReady;

	private static boolean m_bClearIsRunning = false;

	public final static String BIB = "BIB";
	public final static String PHOTO = "PHOTO";
	public final static String TYPO = "TYPO";

	public static int m_nSet;

	public static boolean m_bRemoveFilter = false;

	// Setup
	public void init()
	{
		// TEXTFIELDS must be set before this, and buildEditPanel must run after it to fill the
		// slots.
		m_textField = new CTextArea[TEXTFIELDS];
		m_editPane = new JScrollPane[TEXTFIELDS];
		m_label = new myLabel[TEXTFIELDS];
	}

	// no record selected yet; adapt the fields whenever the panel is resized
	CMyPanel()
	{
		// -1 marks that no record is selected.
		m_lID = -1;
		m_lNR = -1;
		addComponentListener( new myComponentListener( this ) );
	}

	// resize notification
	protected static class myComponentListener extends ComponentAdapter
	{
		private final CMyPanel panel;

		public void componentResized( ComponentEvent e )
		{
			panel.doAfterResized();
		}

		myComponentListener( CMyPanel panel )
		{
			this.panel = panel;
		}
	};

	public void finalize()
	{
		try
		{
			// The result set is closed before its statement. Failures are ignored.
			if( m_ResultSet != null )
				m_ResultSet.close();
			if( m_statement != null )
				m_statement.close();

		} catch( Exception e )
		{
		}
	}

	// After / Before Select
	public void doAfterSelect()
	{
	};

	public void doBeforeSelect()
	{
	};

	public void setChanged()
	{
	};

	public void fillSetCmbBox()
	{
	};

	// extra filter / order
	public String getExtraFilter()
	{
		return "";
	};

	public String getExtraOrder()
	{
		return "";
	};

	// update
	public void updateSet()
	{
	};

	// insert
	public void insertSet()
	{
	};

	// delete
	public void deleteRecord()
	{
	};

	// *****************
	// * Actual values *
	// *****************
	public void DB2Fields()
	{
		saveFields();
		doAfterResized();
	};

	// ********************
	// * default no image *
	// ********************
	public void clearImages()
	{
		MainPanel.m_progBar.setValue( 0 );
	};

	public void loadImages()
	{
		// empty !

	};

	// intercept deactivation of panel
	public void panelDeactivated()
	{
		// empty !
	};

	public void gotoRefBib()
	{
		// empty !
	};

	public void gotoRecord()
	{
		long record = Utils.atol( JOptionPane.showInputDialog( m_mainPanel, "goto record" ) );

		// Only the upper bound is checked. A number below 1 leaves runToAbs on the first record.
		if( record > m_lRecords )
		{
			Utils.messageBox( "invalid record: " );
			return;
		}

		m_lID = runToAbs( record );
		DB2Fields();
		doAfterSelect();
		checkNavigationButtons();
		m_lCurrent = record;
	}

	// grep the Buch
	public String getBookName()
	{
		String str = "";

		String strQuery = "SELECT TITEL FROM " + MainPanel.m_strTableOwner + "BIB" + " WHERE ID = " + m_lBuchID;

		try( Statement s = MainPanel.m_connection.createStatement() )
		{
			ResultSet set = s.executeQuery( strQuery );

			// Returns "" when no book row matches or the query fails. Closing the statement also
			// closes its result set.
			if( set.next() )
				str = set.getString( 1 );

		} catch( Exception e )
		{
			Utils.displayException( e );
			e.printStackTrace();
		}

		return str;
	}

	// * *************************************
	// * Backup the field contents into an 	*
	// * array cause changes should reset to *
	// * the previous ones 				 	*
	// ***************************************
	public void saveFields()
	{
		// m_strOldValues has 30 slots, so TEXTFIELDS must not exceed 30.
		for( int i = 0; i < TEXTFIELDS; i++ )
			m_strOldValues[i] = getFieldValue( i );

		// reset Button "Rückgängig..."
		MainPanel.m_btnUndo.setEnabled( false );
		MainPanel.m_btnSave.setEnabled( false );
	}

	// * **************************************
	// * If required, the original values are *
	// * restored from the array in case of 	*
	// * changed values 					 	*
	// ****************************************
	public void restoreFields()
	{
		// the old values are written back before the caller goes on (a record loaded next
		// must not be overwritten), as ClearThread is run
		rescueThread rt = new rescueThread( this );
		rt.run();

		setDirty( false );
		MainPanel.m_btnUndo.setEnabled( false );
		MainPanel.m_btnSave.setEnabled( false );
	}

	public int getInputFields()
	{
		return TEXTFIELDS;
	}

	// ******************************************
	// * Returns the field content by the index *
	// ******************************************
	public String getFieldValue( int i )
	{
		return m_textField[i].getText();
	}

	// set the edit colour of all fields
	public void setEditColor( boolean b )
	{
		for( int i = 0; i < TEXTFIELDS; i++ )
			m_textField[i].setEditColor( b );
	}

	// write it
	public void setFieldValue( int i, String str )
	{
		m_textField[i].setText( str );
	}

	// set the Dirty Flag
	public void setDirty( boolean b )
	{
		int i;

		for( i = 0; i < TEXTFIELDS; i++ )
			m_textField[i].setDirty( b );

		// the undo and save buttons follow the dirty flag
		MainPanel.m_btnUndo.setEnabled( b );
		MainPanel.m_btnSave.setEnabled( b );
	}

	// return the status
	public boolean isDirty()
	{
		// In read mode nothing counts as changed, so checkForUpdate never asks.
		if( MainPanel.m_bReadMode )
			return false;

		for( int i = 0; i < TEXTFIELDS; i++ )
			if( m_textField[i].isDirty() )
				return true;

		return false;
	}

	// set the navigation through the set enabled,
	// depending on position and number of records
	public void checkNavigationButtons()
	{
		// Example: record 1 of 5 disables previous and first, and enables next and last.
		MainPanel.m_btnPrev.setEnabled( m_lCurrent > 1 );
		MainPanel.m_btnFirst.setEnabled( m_lCurrent > 1 );
		MainPanel.m_btnNext.setEnabled( m_lCurrent < m_lRecords );
		MainPanel.m_btnLast.setEnabled( m_lCurrent < m_lRecords );
	}

	// called when the panel gets activated
	public void panelActivated()
	{
		showStatus();
		checkNavigationButtons();
		MainPanel.m_progBar.setValue( 0 );

		// prendiamo un backup di tutto
		saveFields();

		if( m_bRemoveFilter )
		{
			for( int i = 0; i < TEXTFIELDS; i++ )
				m_label[i].removeFilter( false );
		}

		{
			// saveFields has just disabled Undo. It is enabled again if a field is still dirty.
			MainPanel.m_btnUndo.setEnabled( isDirty() );
			MainPanel.m_btnSave.setEnabled( false );
		}
	}

	// write the status bar text
	public void showStatus()
	{
		if( m_lRecords == 0 )
			m_lCurrent = 0;

		// Example: "3 von 12 Einträgen". Until a count exists m_lRecords is -1 and no text is
		// written.
		String str = m_lCurrent + " von " + m_lRecords + " Einträgen";

		if( m_strBookName != null )
			str += ",   Buch: " + m_strBookName.trim();

		if( m_lRecords != -1 )
			MainPanel.setStatusText( str );
	}

	public void doRefresh()
	{
		moveSet( MainPanel.TOP );
		doAfterRefresh();
	}

	public void doAfterRefresh()
	{
	}
	;

	// find the filter according to the various fields
	public String getFieldFilter()
	{
		String strOut = "";
		String strItem;

		// Non-empty label filters are joined: "A" and "B" give "A AND B". No filter gives "".
		for( int n = 0; n < TEXTFIELDS; n++ )
		{
			strItem = m_label[n].getFilter();
			if( strItem.length() > 0 )
			{
				if( strOut.length() > 0 )
					strOut += " AND ";
				strOut += strItem;
			}
		}

		return strOut;
	}

	// build an 'UPDATE' statement
	public String buildUpdateString()
	{
		String strOut;
		String strFields = "";
		String strTemp;
		String strPart1;

		int nUpdateFields = 0;

		strPart1 = "UPDATE " + MainPanel.m_strTableOwner + m_strTable + " SET ";
		for( int i = 0; i < TEXTFIELDS; i++ )
		{
			// only if updated
			if( m_textField[i].isDirty() == false )
				continue;

			// Only dirty fields are listed, and no WHERE clause is added. With nothing dirty the
			// text ends after SET.
			if( nUpdateFields > 0 )
				strFields += ", ";
			strTemp = m_textField[i].getSQLText();

			// 's' fields are quoted. All others are numeric: blank becomes NULL, and a decimal
			// comma becomes a dot, so "3,5" is written as 3.5.
			if( m_chFieldTypes[i] == 's' )
				strTemp = "'" + strTemp + "'";

			else if( strTemp.trim().length() == 0 )
				strTemp = " NULL ";

			else
			{
				strTemp = strTemp.trim();
				strTemp = strTemp.replace( ',', '.' );

				int ix = strTemp.indexOf( '.' );
				// An integer text for which Utils.atol gives 0, such as "0", is written as a plain
				// 0.
				if( Utils.atol( strTemp ) == 0 && ix == -1 )
					strTemp = " 0 ";
			}

			strFields += m_strFields[i] + " = " + strTemp + " ";
			nUpdateFields++;
		}

		strOut = strPart1 + strFields;
		return strOut;
	}

	// ask whether pending changes should be saved
	public void checkForUpdate()
	{
		if( isDirty() == false || MainPanel.m_bReadMode )
			return;

		CheckForUpdateThread th = new CheckForUpdateThread( this );
		th.init( this );
		// run() is called directly, so the dialog and the one-second pause after it block the
		// calling thread. m_bBusy is already false when getResult() is reached.
		th.run();

		// analizzo ora il risultato
		int nResult = th.getResult();
		// Every other answer, including closing the dialog, restores the saved values.
		if( nResult == JOptionPane.YES_OPTION )
		{
			MainPanel.m_bModify = true;
			MainPanel.saveRecord();
		}

		else
			restoreFields();
	}

	// look up the ID of the first record matching the condition and select it
	public long seek( String strS )
	{
		String strQuery;
		long retValue = -1;

		strQuery = "SELECT ID FROM " + MainPanel.m_strTableOwner + m_strTable + " WHERE " + strS;

		try
		{
			// auf golden record positionieren
			m_ResultSet = m_statement.executeQuery( strQuery );
			if( m_ResultSet.next() == false )
			{
				m_ResultSet.close();
				m_ResultSet = null;
			} else
				retValue = m_ResultSet.getLong( 1 );

		} catch( Exception e )
		{
			Utils.displayException( e );
		}

		if( retValue != -1 )
			selectSet( retValue );

		// Both are set to 1 whether or not a row matched. Only the first matching ID is used.
		m_lCurrent = 1;
		m_lRecords = 1;
		return retValue;
	}

	// fetch a record
	public long runTo( long lRun )
	{
		long retValue = -1;

		try
		{
			retValue = m_ResultSet.getLong( 1 );

			// Reads forward from the current row. If lRun is never found, the ID of the last row
			// read is returned, and m_lCurrent has grown by one per row passed.
			while( retValue != lRun )
			{
				if( !m_ResultSet.next() )
					break;
				retValue = m_ResultSet.getLong( 1 );
				m_lCurrent++;
			}
		} catch( Exception e )
		{
			Utils.displayException( e );
			return -1;
		}

		return retValue;
	}

	// move to an absolute record position
	public long runToAbs( long lRun )
	{
		long retValue = 0;

		boolean bOK = true;

		try
		{
			moveSet( 10 );
			// the steps forward go on from the first record, not from the one shown before
			m_lNR = m_ResultSet.getInt( "NR" );

			m_lCurrent = 1;
			// This loop ends only when m_lCurrent reaches lRun, and NEXT stops counting at
			// m_lRecords. A target above the count would never end, which is why gotoRecord
			// rejects it first.
			while( m_lCurrent < lRun )
			{
				if( !bOK )
					break;
				bOK = moveSet( 12 );
				// moveSet builds its NEXT condition from m_lNR, so it has to follow every step or
				// the next move would return the same row again.
				m_lNR = m_ResultSet.getInt( "NR" );
			}

			retValue = m_ResultSet.getLong( 1 );
		} catch( Exception e )
		{
			Utils.displayException( e );
			return -1;
		}

		return retValue;
	}

	// Select a golden record
	public void selectSet( long lID )
	{
		String strQuery;

		try
		{
			if( m_ResultSet != null )
				m_ResultSet.close();
		} catch( Exception e )
		{
			Utils.displayException( e );
		}
		m_ResultSet = null;

		strQuery = "SELECT * FROM " + MainPanel.m_strTableOwner + m_strTable + " WHERE ID = " + lID;

		try
		{
			m_ResultSet = m_statement.executeQuery( strQuery );
			if( m_ResultSet.next() == false )
			{
				m_ResultSet.close();
				m_ResultSet = null;
			} else
			{
				// notify anything occurred before
				doBeforeSelect();

				// regenerate the fields
				DB2Fields();

				// wait for the fields to be ready
				while( !m_bFieldsReady )
					;

				// notify anything occurred after
				doAfterSelect();
			}
		} catch( Exception e )
		{
			Utils.displayException( e );
		}

		// m_lID is set even when no row matched or the query failed.
		m_lID = lID;
	}

	// how many records has to show
	public long refreshCount( String strSource, boolean bSetValue )
	{
		long retValue = -1;
		String strQuery = "SELECT COUNT(*) FROM " + MainPanel.m_strTableOwner + strSource;

		try
		{
			ResultSet rs = m_statement.executeQuery( strQuery );
			if( rs.next() )
			{
				retValue = rs.getLong( 1 );

				if( bSetValue == true )
					m_lRecords = retValue;

				showStatus();
			}

			rs.close();

		} catch( Exception e )
		{
			Utils.displayException( e );
		}

		return retValue;
	}

	// build the filter, count the records and select them
	public long selectSet( boolean bFill )
	{
		String strQuery;
		String strFrom = "";
		long retValue = 0;
		String strFieldFilter;
		String strExtraFilter;

		try
		{
			if( m_ResultSet != null )
				m_ResultSet.close();
		} catch( Exception e )
		{
			Utils.displayException( e );
		}
		m_ResultSet = null;

		// Example: table BIB, browse filter "WHERE NR > 7", extra X, field filter Y give "BIB
		// WHERE NR > 7 AND X AND Y". m_TheFilter then becomes "WHERE X AND Y".
		strFrom = m_strTable + " " + m_strFilter;
		// the panel's filter without the browse condition of the move
		m_TheFilter = "";
		strFieldFilter = getFieldFilter();

		strExtraFilter = getExtraFilter();

		if( strExtraFilter != "" || strFieldFilter != "" )
		{
			m_TheFilter += "WHERE ";

			// no base filter yet
			if( m_strFilter == "" )
				strFrom += "WHERE ";

			// con un filtro in vicinanza
			else
				strFrom += " AND ";

			// extra filter
			if( strExtraFilter != "" )
			{
				strFrom += strExtraFilter;
				m_TheFilter += strExtraFilter;

				if( strFieldFilter != "" )
				{
					strFrom += " AND ";
					m_TheFilter += " AND ";
				}
			}

			// field filter
			if( strFieldFilter != "" )
			{
				strFrom += strFieldFilter;
				m_TheFilter += strFieldFilter;
			}
		}

		// how many records are there?
		retValue = refreshCount( strFrom, false );
		// The full query runs only for a positive count. Otherwise m_ResultSet stays null and 0,
		// or -1 on a failed count, is returned.
		if( retValue > 0 )
		{
			String strLocalSource = strFrom + " " + m_strOrder;

			strQuery = "SELECT * FROM " + MainPanel.m_strTableOwner + strLocalSource;

			try
			{
				m_ResultSet = m_statement.executeQuery( strQuery );
				if( m_ResultSet.next() == false )
				{
					m_ResultSet.close();
					m_ResultSet = null;
				} else if( bFill )
				{
					// notify about things happened before
					doBeforeSelect();

					// and regenerate actual fields
					DB2Fields();

					// wait for the fields to be ready
					while( !m_bFieldsReady )
						;

					// notify about things happened after
					doAfterSelect();
				}

			} catch( Exception e )
			{
				Utils.displayException( e );
			}
		}

		return retValue;
	}

	// 0 = first, 1 = previous, 2 = next, 3 = last; +10 = without filling the fields
	public boolean moveSet( int nop )
	{
		long retValue;
		long lCode = m_lNR;
		String strFromClause = "NR ";
		String strQueryOrdering = strFromClause;
		String strFilter = "";
		boolean bDoFill = true;

		String strExtraOrder = getExtraOrder();

		m_strOrder = "";
		m_strFilter = "";

		// codes above 9: move without filling the fields
		if( nop > 9 )
		{
			// 10..13 become 0..3. runToAbs uses 10 and 12 to step through rows without loading
			// each one into the fields.
			nop -= 10;
			bDoFill = false;
		}

		// do implicitly update before leaving this set
		checkForUpdate();

		switch( nop )
		{
			case MainPanel.TOP:
				strQueryOrdering = strFromClause;
				m_lCurrent = 1;
				break;

			case MainPanel.PREV:
				// The condition is taken against the current NR, and the descending order makes
				// the first row the nearest one. With m_lNR = 7: WHERE NR < 7 ORDER BY NR DESC.
				strFilter = "WHERE " + strFromClause + "< " + lCode;
				strQueryOrdering = strFromClause + "DESC";

				if( m_lCurrent > 0 )
					m_lCurrent--;
				break;

			case MainPanel.NEXT:
				strFilter = "WHERE " + strFromClause + "> " + lCode;
				strQueryOrdering = strFromClause;

				if( m_lCurrent < m_lRecords )
					m_lCurrent++;
				break;

			case MainPanel.BOTTOM:
				strQueryOrdering = strFromClause + "DESC";
				m_lCurrent = m_lRecords;
				break;

			default:
				return false;
		}

		// append eventual strings
		if( strQueryOrdering.length() > 0 || strExtraOrder.length() > 0 )
			m_strOrder = "ORDER BY " + strQueryOrdering;
		if( strQueryOrdering.length() > 0 && strExtraOrder.length() > 0 )
			m_strOrder += ", ";
		m_strOrder += strExtraOrder;

		m_strFilter = strFilter;
		retValue = selectSet( bDoFill );

		// fill out the records number if opening ***
		if( nop == MainPanel.TOP )
		{
			// Only the TOP query counts the whole filtered set. PREV and NEXT count only the rows
			// beyond the current NR, so their result must not overwrite m_lRecords.
			m_lRecords = retValue;
			// showStatus() in DB2Fields set it to 0 while the count was still an empty set's
			m_lCurrent = 1;
			showStatus();
		}

		// have the buttons enabled/disabled according to the new situation
		checkNavigationButtons();

		// if no one record, clear all
		if( m_lRecords == 0 && bDoFill == true )
			clearFields();

		// Returns false only when the count failed while filling: with a code above 9 the result
		// is always true, so a caller like runToAbs cannot tell a failed step from a good one.
		if( retValue >= 0 || bDoFill == false )
			return true;
		else
			return false;
	}

	// grad die Sprache gewechselt
	public void changeLanguage()
	{
		int nLang;
		int nLabelTip;

		nLang = nLabelTip = MainPanel.m_nLanguage;

		// Hebrew uses the English label tip
		if( MainPanel.m_nLanguage == 2 )
			nLabelTip = 1;

		for( int u = 0; u < TEXTFIELDS; u++ )
		{
			if( MainPanel.m_nLanguage == 2 )
				m_label[u].setFont( CTextArea.HebrewFont );
			else
				m_label[u].setFont( CTextArea.SystemFont );

			if( m_label[u] != null )
			{
				if( m_label[u].filterIsSet() == false )
					m_label[u].setToolTipText( MainPanel.m_txtLabelTip[nLabelTip] );
				m_label[u].buildMenus( nLang );
			}

			m_label[u].setText( m_strLabels[nLang][u] );
		}

		m_mainPanel.repaint();
	}

	// clears a single field
	static class ClearThread extends Thread
	{
		private final CMyPanel panel;
		int m_nField;

		public void init( int nField )
		{
			m_nField = nField;
		}

		public void run()
		{
			panel.m_textField[m_nField].setText( "" );
			Thread.yield();
		}

		ClearThread( CMyPanel panel )
		{
			this.panel = panel;
		}
	}

	// writes the saved field contents back (Undo)
	static class rescueThread extends Thread
	{
		private final CMyPanel panel;

		public void run()
		{
			for( int i = 0; i < panel.TEXTFIELDS; i++ )
				panel.setFieldValue( i, panel.m_strOldValues[i] );
		}

		rescueThread( CMyPanel panel )
		{
			this.panel = panel;
		}
	}

	// clear all fields
	public void clearFields()
	{
		// ClearThread.run() is called directly, so the fields are cleared one after another on
		// this thread.
		MainPanel.stopThreads();

		for( int i = 0; i < TEXTFIELDS; i++ )
		{
			ClearThread ct = new ClearThread( this );
			ct.init( i );
			ct.run();
		}

		clearImages();
	}

	// select fields of the current table; null if nothing found
	public ResultSet Select( String strFields, String strFilter )
	{
		ResultSet set = null;
		String strQuery;

		strQuery = "SELECT " + strFields + " FROM " + MainPanel.m_strTableOwner + m_strTable + " WHERE " + strFilter;

		try
		{
			// This runs on the shared m_statement. JDBC closes a statement's open result set when
			// it executes again, so this set and m_ResultSet do not stay usable together.
			set = m_statement.executeQuery( strQuery );
			if( set.next() == false )
			{
				set.close();
				set = null;
			}

		} catch( Exception e )
		{
			Utils.displayException( e );
		}

		return set;
	}

	// close a result set
	public static void close( ResultSet set )
	{
		try
		{
			// A null set throws inside the try and is reported through displayException.
			set.close();
		} catch( Exception e )
		{
			Utils.displayException( e );
		}
	}

	// memorizza nuovo record sul database; ritorna Record ID
	public long insertSet( String strFields, String strValues )
	{
		long retValue;

		// read-only mode
		if( MainPanel.m_bReadMode )
			return -1;

		String strStatement1 = "INSERT INTO " + MainPanel.m_strTableOwner + m_strTable;
		String strQuery = "";

		retValue = Utils.getMaxFromTable( "ID", m_strTable );
		// ID and NR receive the same value.
		strQuery = strStatement1 + " ( ID, NR, " + strFields + " ) VALUES ( " + retValue + ", " + retValue + ", " + strValues + " )";

		try( Statement s = MainPanel.m_connection.createStatement() )
		{
			s.executeUpdate( strQuery );

			MainPanel.m_connection.commit();
		} catch( Exception e )
		{
			Utils.displayException( e );
			retValue = -1;
		}

		setDirty( false );

		// for more simple navigation
		refreshCount( m_strTable + " " + m_TheFilter, true );
		return retValue;
	}

	// insert into the database the updated values for record lID
	public void updateSet( long lID, String strSource )
	{
		// nothing to do for negative IDs or in read-only mode
		if( lID < 0 || MainPanel.m_bReadMode )
			return;

		String strQuery = "UPDATE " + MainPanel.m_strTableOwner + m_strTable + " SET " + strSource + " WHERE ID = " + lID;

		try( Statement s = MainPanel.m_connection.createStatement() )
		{
			s.executeUpdate( strQuery );

			MainPanel.m_connection.commit();
		} catch( Exception e )
		{
			// the changes are not stored: they stay marked as changed
			Utils.displayException( e );
			return;
		}

		setDirty( false );
		// After a stored update the new values become the Undo baseline.
		saveFields();
	}

	// one label and edit pane per text field, under a titled border
	public JPanel buildEditPanel(String strTitle, int[] nMaxLength)
	{
		JPanel panel = new JPanel();
		panel.setLayout(null); // Null Layout

		panel.setBorder(new TitledBorder(strTitle));
		int nWidth = getEditLength();
		// create one label and edit pane per text field...
		for(int i=0;i<TEXTFIELDS;++i)
		{
			// m_strLabels, m_chFieldTypes, m_strFields and nMaxLength must each have at least
			// TEXTFIELDS entries.
			m_textField[i] = new CTextArea();
			m_label[i] = new myLabel(m_strLabels[MainPanel.m_nLanguage][i],SwingConstants.RIGHT);
			m_textField[i].setLabel(m_label[i].getText());
			// Rows are 21 px apart from y = 21, so field 2 sits at y = 63. Labels are 150 wide at
			// x 0, edit panes start at x 160.
			m_label[i].setBounds(0,(21+21*i),150,16);
			m_label[i].setFont(CTextArea.SystemFont);
			m_label[i].setOwner(this);
			panel.add(m_label[i]);

			m_editPane[i] = new JScrollPane(m_textField[i],JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			// Only the last field gets an 80 px high pane. The others are 24 px.
			if(i != TEXTFIELDS-1)
				m_editPane[i].setBounds(160,(21+21*i),nWidth,24);
			else
				m_editPane[i].setBounds(160,(21+21*i),nWidth,80);
			panel.add(m_editPane[i]);

			if(m_chFieldTypes[i] == 'n')
			{
				m_label[i].setNumeric(true);
				m_textField[i].setNumeric(true);
			}
			m_textField[i].setMaxChar(nMaxLength[i]);

			// link fields to labels
			m_label[i].setDBField(m_strFields[i]);
			m_label[i].setName(m_label[i].getText());
			m_label[i].setTextArea(m_textField[i]);
		}
		return panel;
	}

	// ritorna la lunghezza del TextField
	public int getEditLength()
	{
		int nWidth = m_mainPanel.getSize().width / 2;
		// Example: a 1000 px wide main panel gives 320. Widths below 360 give a negative length.
		return nWidth - 180;
	}

	// adapt the edit fields to the panel width
	public void doAfterResized()
	{
		int nLength = getEditLength();

		for( int i = 0; i < TEXTFIELDS; i++ )
		{
			Dimension d;

			// With the null layout each pane has to be resized by hand. Only the width changes.
			d = m_editPane[i].getSize();
			d.width = nLength;
			m_editPane[i].setSize( d );
			m_editPane[i].invalidate();

			// ...che hanno l'aria alle stesse dimensioni
			m_textField[i].setSize( d );

			String strText = m_textField[i].getText();
			// The text is swapped and put back so the area lays its content out again at the new
			// width.
			m_textField[i].setText( "   " );
			m_textField[i].setText( strText );
			m_textField[i].setCaretPosition( 0 );
		}
	}

	static class selectSetThread extends Thread
	{
		private final CMyPanel panel;
		long lID;

		public void init( long ID )
		{
			lID = ID;
		}

		public void run()
		{
		}

		selectSetThread( CMyPanel panel )
		{
			this.panel = panel;
		}
	}

	// asks whether the changes should be saved
	static class CheckForUpdateThread extends Thread
	{
		private final CMyPanel panel;
		int m_nResult;
		Component m_Component;
		boolean m_bBusy;

		// wait until the dialog is closed
		public int getResult()
		{
			// init() already sets m_bBusy, so a getResult() called before run() starts still
			// waits. It polls every 100 ms.
			while( m_bBusy == true )
			{
				Thread.yield();
				try
				{
					Thread.sleep( 100 );
				} catch( InterruptedException e )
				{
				}
			}

			return m_nResult;
		}

		// for being notified about current status
		public boolean isRunning()
		{
			return m_bBusy;
		}

		public void init( Component Comp )
		{
			m_Component = Comp;
			m_bBusy = true;
		}

		public void run()
		{
			m_bBusy = true;

			m_nResult = JOptionPane.showConfirmDialog( m_Component, "Änderungen in der Datenbank speichern ?", "Frage", JOptionPane.YES_NO_OPTION );

			m_bBusy = false;

			// short pause after the dialog
			try
			{
				Thread.sleep( 1000 );
			} catch( InterruptedException e )
			{
			}
		}

		CheckForUpdateThread( CMyPanel panel )
		{
			this.panel = panel;
		}

	}
}
