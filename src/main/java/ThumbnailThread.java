import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

class ThumbnailThread extends Thread {
	public static boolean m_bKilling;		//record load is aborted if true
	public static boolean m_bEmptySet = false; //if true initialize chargroup with shadow images
	String strSQL;							//sql query command line
	String sqlTablePart;					//part of sql Table string (shared by dependent sql tables)
	String sqlWherePart;					//part of sql Where string (shared by dependent sql queries)
	int nCount = 0;							//number of loaded records (= Graphics)
	long lCount = 0;						//total number of records (typo and photo)
	long lCountTypo = 0;					//number of records (= Chars) in Typo table 
	long lCountPhoto = 0;					//number of records (= Photos) of current book
	int nCharType = 0;						//type of char image. Index into DefaultListModel Array
	int nSchattenPos;						//position of shadow image
	ResultSet result;						//result set from sql query command line
	boolean bOk;							//whether record is valid or not
	long lImageID;							//unique ID of graphic
	DefaultListModel[] m_ListModel1;		//list models of the char groups and schmuck
	DefaultListModel m_ListModel2;			//list model containing pages
	Statement m_statement = null;
	public boolean m_bFinished;				//whether all records were loaded or not
	private boolean m_bInterrupted;			//thread has been interrupted
	private boolean m_bAll;					//all charsets and photos or chars only

	public static String[] strVokalzeichen = { "kamatz", "patach", "chataf-patach", "chirik", "zejreh", 
												"ssegol", "chataf-ssegol", "schwa", "cholam", "chataf-kamatz",
												"schuruk", "kubbutz", "dagesch"}; 

	public void loadAll (boolean bAll) {
		m_bAll = bAll;
	}
	
	public void run() {
		m_bFinished = false;
		m_bKilling = false;
		
		MainPanel.clearImages();
			
		lCount = 0;
		nCount = 0;
		
		strSQL = "SELECT ID FROM";
		// The count for typo records includes SCHRIFTSATZ 0 as well as the current set, so it can
		// be larger than the number of chars loaded later.
		sqlTablePart = " " + MainPanel.m_strTableOwner + "TYPO ";
		sqlWherePart = " WHERE BUCH_ID  = " + MainPanel.getCurrentID()+ " AND SCHRIFTSATZ IN (" +
						(int)MainPanel.getCurrentSetID()+", 0)";
		lCountTypo = Utils.getCount(sqlTablePart, sqlWherePart);

		strSQL = "SELECT ID FROM ";
		sqlTablePart = " " + MainPanel.m_strTableOwner + " PHOTO ";
		sqlWherePart = " WHERE BUCH_ID = " + MainPanel.getCurrentID(); 
	    lCountPhoto = Utils.getCount(sqlTablePart, sqlWherePart);

		lCount = lCountTypo + lCountPhoto;

		// The maximum is the sum of both counts. nCount grows across chars and shadow images,
		// while loadOther restarts its own count at 0, so the bar is only approximate.
		MainPanel.m_progBar.setMaximum((int)lCount);
		MainPanel.m_progBar.setValue(0);
    
		loadPages(); 
		loadSchmuck();
		
		if(!m_bEmptySet) {
			// Group 5 holds Schmuck and is filled by loadSchmuck, so only the char groups 0 to 4
			// are queried here, and each group is skipped once a stop has been requested.
			for (int i=0; i< 5; i++) {
				if(!m_bKilling) loadCharacters(i);
			}
		}
		else {
			// For an empty set only the groups 0 and 2 get shadow images: 27 entries for group 0
			// and 13 for group 2, all without any database access.
			loadSchattenBilder(0, 0, SetupDialog.MAXBUCHSTABEN);
			loadSchattenBilder(2, 0, SetupDialog.MAXVOKALE);
		}
		this.interrupt();
		MainPanel.m_progBar.setValue(0);
		m_bFinished = true;
	}//run

	//load Pages from PHOTO table
	public void loadPages() { 
		String strQuery = "SELECT ID, THUMB_L, NAME, SIZE1 FROM ";
		sqlTablePart = " " + MainPanel.m_strTableOwner + " PHOTO ";
		sqlWherePart = " WHERE BUCH_ID = " + MainPanel.getID() + " ORDER BY NR";
		strQuery += sqlTablePart;
		strQuery += sqlWherePart;
		if(!m_bKilling && m_bAll) loadOther(strQuery, m_ListModel2, 1);	 			
	} //loadPages

	//load Schmuck from TYPO table
	public void loadSchmuck() { 
		strSQL = "SELECT ID, THUMB_L, NAME, SIZE1 FROM ";
		sqlTablePart = " " + MainPanel.m_strTableOwner + "TYPO ";
		sqlWherePart = " WHERE BUCH_ID  = " + MainPanel.getID() + " AND SCHRIFTTYPE = 5" +
						" ORDER BY CHARID";
		strSQL += sqlTablePart;
		strSQL += sqlWherePart;
		if(!m_bKilling&& m_bAll) loadOther(strSQL, m_ListModel1[5], 4);
	} //loadSchmuck

	public synchronized void stopThread() {
		if (m_bKilling) return;

		m_bKilling = true;
		m_bInterrupted = false;	
		
		//check for interruption of image loader thread; one that has ended before this
		//method got the lock notifies no one
		while(!m_bInterrupted || !ImageLoader.m_bReady) {
			try {
				Thread.yield();
				if (isAlive()) wait();
			}
			catch(InterruptedException e) {
				System.out.println("exception during stopThread!");
			}			
			m_bInterrupted = true;
		}
		// m_bInterrupted is always true once the loop has exited, so m_bFinished ends up false.
		m_bFinished = !m_bInterrupted;
		this.interrupt();
		this.notify();
		Thread.yield();
		this.stop();
		m_bKilling = false;
	}//stopThread
	
	//the lists change on the event thread only, in the order of the calls (clearImages too)
	static void addItem(final DefaultListModel model, final myItem item) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { model.addElement(item); }
		});
	}

	ThumbnailThread(DefaultListModel[] listmodel1, DefaultListModel listmodel2) {
		super();
		m_ListModel1 = listmodel1;
		m_ListModel2 = listmodel2;
		m_bKilling = false;
		//load both typography and photos (pages)
		m_bAll = true;
	} //constructor 

	//load a column of chars (= up to 5 columns) 
	public void loadCharacters(int nCharGroup) {
		boolean bSetFocusOnListItem = false;
		
		long lBookID = MainPanel.getCurrentID();

		strSQL = "SELECT ID, SCHRIFTTYPE, THUMB_L, NAME, NR, CHARID, SIZE1 FROM ";
		sqlTablePart = " " + MainPanel.m_strTableOwner + "TYPO ";

		sqlWherePart = " WHERE BUCH_ID  = " + lBookID +
					" AND SCHRIFTSATZ = " + (int)MainPanel.getCurrentSetID() +
					" AND SCHRIFTTYPE = " + nCharGroup +
					" ORDER BY CHARID";
					
		strSQL += sqlTablePart;
		strSQL += sqlWherePart;

	//return immediately if no chars expected
		if (lCountTypo == 0) return;
			
		int nFilled = 0;		//number of list entries added (chars and shadow images)
		// For group 2 the expected CHARID starts at 27, so the vowel CHARIDs are taken to lie
		// after the 27 letter positions.
		int nNextCharID = nCharGroup == 2 ? SetupDialog.MAXBUCHSTABEN : 0;	//expected position of the next char
		try {
			if(m_statement == null) m_statement = MainPanel.m_connection4.createStatement();
			
			result = m_statement.executeQuery(strSQL);

			bOk = result.next();
			if (bOk) {	
				long ID = 0;
				long ChID = 0;
				String strChName;
				long lSize = 0;
				int nCharID;

				do {					
					ID 			= result.getLong(1);
					nCharType 	= result.getInt(2);
					lImageID	= result.getLong(3);
					strChName 	= result.getString(4);
					ChID		= result.getLong(6);
					lSize 		= result.getLong(7);

					nCharID = (int)ChID;
					if (strChName != null) strChName = strChName.trim();

					//add graphics for shadow images
					//compare the char ID of the record to the expected position
					//if they differ, load shadow images to fill the gap 

					//check only for the char groups 0 and 2
					if(nCharGroup == 0 || nCharGroup == 2) {
						//fill in the gap with shadow images
						if(nNextCharID != nCharID) {
							loadSchattenBilder(nCharGroup, nNextCharID, nCharID);
							nFilled += nCharID - nNextCharID;
						}
					}

					// The list item index is nCount, so it counts across all groups and shadow
					// images and also indexes ImageLoader.m_imgBuchstaben.
					myItem item = new myItem(nCount, lImageID, null, lBookID);
					
					if(m_bKilling) break;
					ImageLoader loader = new ImageLoader(lImageID, 0, nCount, 2, lBookID);
					if(loader != null) {
						loader.setSize(lSize);
						loader.setCharType(0);//chars
						loader.start();
						loader.end();						
						addItem(m_ListModel1[nCharType], item);
						Thread.yield();
					}
					else {
						this.interrupt();
						return;
					}
					
					nCount++;
					MainPanel.m_progBar.setValue(nCount);
					if(!bSetFocusOnListItem) {
						//set listbox cursor to hand
						BibliographiePanel.m_TypolistBox[nCharType].setCursor(MainPanel.cursorHand);
						BibliographiePanel.m_TypolistBox[nCharType].setToolTipText("klick for details...");
						bSetFocusOnListItem = true;
					}
					
					// CHARIDs are expected to ascend because of ORDER BY CHARID. A duplicate or
					// lower CHARID gives a negative gap, which adds no shadows but reduces
					// nFilled.
					nNextCharID = nCharID + 1;
					nFilled++;

				} while	(result.next() && !m_bKilling);

			} //if
		}
		catch(Exception e) {
			Utils.displayException(e);
		}
		finally {
			// also after an error, so the next load starts with a statement of its own
			Utils.close(result);
			result = null;
			Utils.close(m_statement);
			m_statement = null;
		}

		// The trailing shadows start at nFilled, not at the last CHARID. For group 2 this is a
		// count starting from 0, while the CHARIDs there start at 27.
		if (nCharGroup == 2) {
			if (nFilled < SetupDialog.MAXVOKALE && !m_bKilling) {
				//create shadow images and add up to 13 entries
				loadSchattenBilder(nCharGroup, nFilled, SetupDialog.MAXVOKALE);
			}
		} 
		else if(nCharGroup == 0) {
			if (nFilled < SetupDialog.MAXBUCHSTABEN && !m_bKilling) {
				//create shadow images and add up to 27 entries
				loadSchattenBilder(nCharGroup, nFilled, SetupDialog.MAXBUCHSTABEN);
			}
		}			
		m_bInterrupted = m_bKilling;
	} //loadChars

	//create shadow images for the positions nFrom up to nTo
	public void loadSchattenBilder(int nCharType, int nFrom, int nTo) { 
		nSchattenPos = -1;
		// When nFrom equals nTo, one image is still created at position nFrom.
		if(nFrom == nTo) nTo++;
		for(nSchattenPos = nFrom; nSchattenPos < nTo; nSchattenPos++) {
			if (m_bKilling) { m_bInterrupted = true; return; }

			myItem item = new myItem(nCount, lImageID, null, -1L );
			
			String strFilename;
			if(nCharType == 0) {
				// Group 0 shadows are named from SetupDialog.strBuchstaben by position, so nTo
				// must not exceed that array's length.
				strFilename = SetupDialog.strBuchstaben[nSchattenPos];
			}
			else {
				int pos = nSchattenPos;
				// Positions above 26 are shifted down by 27 to index strVokalzeichen.
				// strVokalzeichen has 13 entries, so a position of 40 or more, or an unshifted one
				// of 13 to 26, would be out of range.
				if(pos >= SetupDialog.MAXBUCHSTABEN) pos -= SetupDialog.MAXBUCHSTABEN;
				strFilename = strVokalzeichen[pos];
			}
			
			strFilename += ".gif";
			
			String strPath;
			if (nCharType == 0) {
				strPath = "schattenbilder/buchstaben/" + strFilename;
			}
			else {
				strPath = "schattenbilder/vokalzeichen/" + strFilename;
			}
			ImageIcon image = new ImageIcon(strPath, null);
			// Shadow icons are stored at the shared index nCount, the same slot numbering the
			// ImageLoader instances use for real chars.
			ImageLoader.m_imgBuchstaben[nCount] = image;
			nCount++;
			item.nSchattenBild = 1;			
			addItem(m_ListModel1[nCharType], item);
		}	
		m_bInterrupted = m_bKilling;
	} //loadSchattenBilder

	//load objects from PHOTO and TYPO tables
	public void loadOther(String strQuery, DefaultListModel listmodel, int nCharType ) { 
		String strDescription;
		long lSize = 0;
		// This local nCount hides the field, so pages and Schmuck use item indexes from 0 and do
		// not advance the shared char count.
		int nCount = 0;
		try { 	
			if(m_statement == null) m_statement = MainPanel.m_connection4.createStatement();
			result = m_statement.executeQuery(strQuery);

			bOk = result.next();
			if (bOk) {		
				do {
					int ID 		= result.getInt(1);
					lImageID	= result.getLong(2);
					// a page without a name is shown without a text
					strDescription = result.getString(3);
					if (strDescription != null) strDescription = strDescription.trim();
					lSize		= result.getLong(4);
					
					myItem item = new myItem(nCount, lImageID, null, MainPanel.getID()); 						
					if (nCharType == 1) item.strText = strDescription;
					else {
						item.strText = "";
						item.isSchmuck = true;
					}
					
					if(m_bKilling) break;

					ImageLoader loader = new ImageLoader(lImageID, nCharType, nCount, 1, MainPanel.getID());
					if(loader != null) {
						loader.setSize(lSize);
						loader.setCharType(nCharType);
						loader.start();
						loader.end();
						addItem(listmodel, item);
						Thread.yield();
					}
					else {
						this.interrupt();
						return;
					}
					
					nCount++;					
					MainPanel.m_progBar.setValue(nCount);

				} while	(result.next() && !m_bKilling);
			} //if
		}
		catch(Exception e) {
			Utils.displayException(e);
		}
		finally {
			// also after an error, so the next load starts with a statement of its own
			Utils.close(result);
			result = null;
			Utils.close(m_statement);
			m_statement = null;
		}

		// The hand cursor and tooltip are set only when at least one record was added. Type 1
		// means the photo list, and any other type means Schmuck list 5.
		if(nCount > 0) {
			//set listbox cursor to hand
			if(nCharType == 1) {
				BibliographiePanel.m_PhotoListBox.setCursor(MainPanel.cursorHand);
				BibliographiePanel.m_PhotoListBox.setToolTipText("klick for details...");
			}
			else {
				BibliographiePanel.m_TypolistBox[5].setCursor(MainPanel.cursorHand);
				BibliographiePanel.m_TypolistBox[5].setToolTipText("klick for details...");
			}
		}	
		m_bInterrupted = m_bKilling;
	} //loadOther

} //class ThumbnailThread
