import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.ImageIcon;

/**		ImageLoader loads the images from db
*/

class ImageLoader
{
	long m_lImageID = -1;
	int m_nType = 0, m_nIndex = 0, m_nCharType = 0;
	long m_lBuchID = -1;
	long m_lSize;
	boolean m_bDownload;
	boolean m_bSuccess;
	String m_strVektor;
	String strTable;
	ImageIcon image = null;

	public static boolean m_bReady = true;		// no image being loaded
	public static final int MAX_PAGES = 100;
	public static final int MAX_BUCHSTABEN = 20 * 20;
	public static ImageIcon m_imgBuchstaben[] = new ImageIcon[MAX_BUCHSTABEN];
	public static ImageIcon m_imgLow, m_imgHigh;
	public static ImageIcon m_imgSeiten[] = new ImageIcon[MAX_PAGES];
	public static ImageIcon m_imgSchmuck[] = new ImageIcon[MAX_PAGES];

	private Statement m_statement = null;
	private ResultSet m_result = null;
	final boolean DEBUG = false;

	private void init()
	{
	}

	public void setCharType(int nCharType) { m_nCharType = nCharType; }

	/*	returns true if loaded successfully
	*/
	public boolean succeeded() { return m_bSuccess; }

	/*	clear imagelist for new book
	*/
	public static void clearImageList()
	{
		for (int i = 0; i < MAX_BUCHSTABEN; i++)
			m_imgBuchstaben[i] = null;
		for (int i = 0; i < MAX_PAGES; i++)
			m_imgSeiten[i] = null;
	}

	public static void clearImages()
	{
		m_imgLow = null;
		m_imgHigh = null;
	}

	public void setSize(long size) { m_lSize = size; }

	public synchronized void end()
	{
	}

	public synchronized void start()
	{
		// get table
		strTable = m_nCharType != 0 && m_nCharType != 4 ? "THUMBS_" + m_lBuchID : "THUMBS" + m_lBuchID;

		m_bReady = false;
		m_result = null;
		m_statement = null;
		if (m_lImageID == -1)
			return;

		if (m_bDownload)
		{
			m_bSuccess = loadFromDB(m_strVektor);
			// getThumbnail closes its query itself
			Utils.close(m_result);
			Utils.close(m_statement);
		}
		else
			m_bSuccess = getThumbnail();
	}

	/** Loads a thumbnail from file, fetching it from db if missing or outdated
	*/
	private boolean getThumbnail()
	{
		String strFilename = null;
		boolean bLoaded = true;
		boolean bFileExists = true;
		long lFileLength, lFileSize;

		if (MainPanel.m_applet == null)
		{
			String strBook = "History/Buch" + m_lBuchID + "/";
			// create directory
			File dir = new File(strBook);
			if (!dir.exists())
				dir.mkdir();

			strFilename = strBook + "Bild" + m_nType + "_" + m_lImageID + "_";
		}

		lFileSize = m_lSize;
		strFilename += lFileSize + ".gif";

		// Check if file exists and if it is up-to-date - if not -> fetch image
		lFileLength = Utils.fileSize(strFilename);
		bFileExists = lFileLength > 0;

		if (bFileExists && lFileSize != lFileLength)
			bFileExists = false;

		// Load the thumbnail
		if (!bFileExists)
			bLoaded = loadFromDB(strFilename);

		if (bLoaded)
		{
			image = new ImageIcon(strFilename);
		}
		else
			image = MainPanel.m_imgNotFound;

		// store in image array
		switch (m_nType)
		{
			case 0: m_imgBuchstaben[m_nIndex] = image; break;
			case 1: m_imgSeiten[m_nIndex] = image; break;
			case 2: m_imgLow = image; break;
			case 3: m_imgHigh = image; break;
			case 4: m_imgSchmuck[m_nIndex] = image; break;
		}

		image = null;
		// clear statement and result (session would close)
		try
		{
			if (m_result != null)
			{
				m_result.close();
				m_result = null;
			}
			if (m_statement != null)
			{
				m_statement.close();
				m_statement = null;
			}
		}
		catch (Exception e)
		{
		}

		m_bReady = true;
		return bLoaded;
	}

	/*	loads a gif file from db and stores it in disk
	*	disabled for applets
	*/
	private boolean loadFromDB(String strFilename)
	{
		String strSQL;
		InputStream inputStream = null;
		boolean bContinue = true;
		int nBytes = 0;

		// I need a byte-Array for the InputStream
		byte b[] = new byte[700000];		// max. 700k byte

		strSQL = "SELECT THUMBNAIL FROM " + MainPanel.m_strTableOwner + strTable + " WHERE ID = " + m_lImageID;

		try
		{
			if (MainPanel.m_connection3.isClosed())		// appl->done, refresh
				MainPanel.refreshConnections();

			if (m_statement == null)
				m_statement = MainPanel.m_connection3.createStatement();

			m_result = m_statement.executeQuery(strSQL);
			if (m_result.next())
				inputStream = m_result.getBinaryStream(1);
		}
		catch (Exception ex)
		{
			bContinue = false;
			Utils.displayException(ex);
		}	// catch

		// store image in local directory
		if (inputStream != null)		// if something returned
		{
			try
			{
				// a blob may come in several parts: read up to the end or a full array
				nBytes = inputStream.readNBytes(b, 0, b.length);
				bContinue = true;
			}		// try
			catch (IOException ex2)
			{
				bContinue = false;
			}		// catch
			finally
			{
				Utils.close(inputStream);
			}
		}		// if

		if (MainPanel.m_applet == null && bContinue == true && nBytes > 0)		// do not store for applet
		{
			try (FileOutputStream out = new FileOutputStream(strFilename))
			{
				out.write(b, 0, nBytes);
			}		// try
			catch (IOException exio)
			{
				bContinue = false;
			}		// catch
		}		// if
		else
			bContinue = false;
		return bContinue;
	}	// loadFromDB

/* ******************************************************************
*	constructors
******************************************************************* */

	ImageLoader(long lImageID, int nType, int nIndex, int nMode, long lBuchID)
	{
		m_lImageID = lImageID;
		m_nType = nType;
		m_nIndex = nIndex;
		m_lBuchID = lBuchID;
		m_bDownload = false;
		init();
	}		// constructor

	ImageLoader(long lImageID, long lBuchID, String strVektor)
	{
		m_lImageID = lImageID;
		m_strVektor = strVektor;
		m_lBuchID = lBuchID;
		m_bDownload = true;
		init();
	}		// constructor

}		// class ImageLoader
