/*
 * Static helpers for the application: file size checks, a string-to-long parser, message dialogs,
 * and JDBC helpers that use the connection and statement held in MainPanel. The thumbnail methods
 * form a chain. createThumbTable makes the per-book tables, insertThumbnail claims the next ID
 * through getMaxFromTable, and updateThumbnail stores the image bytes and links the row into TYPO
 * or PHOTO. Most errors go through displayException, and the method then returns a fallback value
 * instead of throwing. In read mode the write methods do nothing.
 */
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JOptionPane;

class Utils
{
	/**
	 * The size comes from available() on a newly opened stream. A missing or unreadable file gives
	 * 0, the same as an empty file, so fileExists reports empty files as absent.
	 */
	static public long fileSize(String p_strFileName)
	{
		long s = 0;
		InputStream f = null;
	    try
	    {
	      f = new FileInputStream(p_strFileName);
	      try
	      {
	        s = f.available();
	        f.close();
	      }
	      catch (IOException e)
	      {
	      }
	    }
	    catch (FileNotFoundException e)
	    {
	    }
	   return s;
	}
	
	static public boolean fileExists(String p_strFileName)
	{
		return fileSize(p_strFileName) > 0;
	}
	
	static public void messageBox(String m)
	{
	  JOptionPane.showMessageDialog(MainPanel.mainPanel, m);
	}
	
	/**
	 * Skips leading spaces, takes one optional sign, then reads digits up to the first non-digit
	 * or the end of the string. Example: "  -42x" skips two spaces, sees '-', builds 4 then 42,
	 * stops at 'x' and returns -42. An empty string, an all-space string or a lone sign gives 0,
	 * and digits are summed with no range check.
	 */
	static public long atol(String s)
	{
	  int i = 0;

	  long num=0;
	  while (i < s.length() && s.charAt(i) == ' ')
	    ++i;
	  if (i == s.length())
	    return 0;

	  char sign = s.charAt(i);
	  char c = sign;
	  if ((sign == '+') || (sign == '-'))
	  {
	    try
	    {
	    	c=s.charAt(++i);
	    }
	    catch(java.lang.StringIndexOutOfBoundsException e)
	    {
	    	c=0;
	    }
	  }

	  while ((c >= '0') && (c <= '9'))
	  {
	    num = num*10 + c - '0';
	    try
	    {
	    	c=s.charAt(++i);
	    }
	    catch(java.lang.StringIndexOutOfBoundsException e)
	    {
	    	c=0;
	    }
	  }
	  if (sign == '-')
	    return -num;
	  else
	    return num;
	}
	
	/**
	 * Returns the column's largest value plus one, for use as the next free ID; for example, IDs 1
	 * to 5 give 6.
	 */
	static public long getMaxFromTable(String p_strField,String p_strTable)
	{
		String sql = "SELECT MAX("+p_strField+")+1 FROM "+MainPanel.m_strTableOwner+p_strTable;

		ResultSet resultSet = null;
		long max = 1;

		try (Statement statement = MainPanel.m_connection.createStatement())
		{
			resultSet = statement.executeQuery(sql);
			if(resultSet.next())
				max = resultSet.getLong(1);
			resultSet.close();
		}	
		catch(Exception e)
		{
			displayException(e);
		}
			// MAX over an empty table is SQL NULL, which getLong reads as 0, so an empty table
			// starts at 1. After an error max also stays 1.
			if (max==0)
				max = 1; 

		return max;
	}

	/**
	 * p_strWhere is appended after a space as given, so it must be the whole clause including
	 * WHERE, or empty. The table gets no owner prefix here, and an error yields 0.
	 */
	public static long getCount(String p_strTable,String p_strWhere) 
	{
		long nCount = 0;
		try
		{
			String sql = "SELECT COUNT(*) FROM "+p_strTable+' '+p_strWhere;
			ResultSet resultSet = MainPanel.m_statement.executeQuery(sql);
			if(resultSet.next())
			{
				nCount = resultSet.getLong(1);
			}
			resultSet.close();
		}
		catch(Exception e)
		{
			displayException(e);
		}
		return nCount;
	}

	/**
	 * COUNT(*) always returns one row, so the result really says whether the query ran at all. Any
	 * error, such as a missing table, is silent and gives false.
	 */
	public static boolean tableExists(String p_strTableName)
	{
		boolean bExists = false;
		try
		{
			String sql = "SELECT COUNT(*) FROM "+MainPanel.m_strTableOwner+p_strTableName;
			ResultSet resultSet = MainPanel.m_statement.executeQuery(sql);
			if(resultSet.next())
			{
				bExists = true;
			}
			resultSet.close();
		}
		catch(Exception e)
		{
		}
		return bExists;
	}
	/**
	 * For ID 7 this creates THUMBS7 and THUMBS_7 with the same columns and grants the guest user
	 * read access to each. A failure skips the remaining steps and the commit.
	 */
	public static void createThumbTable(long p_ID)
	{
		if( MainPanel.m_bReadMode )
			return;
		String strTable = "THUMBS"+p_ID;
		String strPhotoTable = "THUMBS_"+p_ID;
		String sql;
		try (Statement statement = MainPanel.m_connection.createStatement())
		{
			sql = "CREATE TABLE "+strTable+" (ID NUMBER UNIQUE NOT NULL, "+
				"TYPO_ID NUMBER NOT NULL, "+
				"DATUM CHAR(20),"+
				"THUMBNAIL LONG RAW, "+
				"PRIMARY KEY (ID)"+
				")";
			statement.executeUpdate(sql);

			sql="GRANT SELECT ON "+strTable+" TO "+MainPanel.strGuest;
			statement.executeUpdate(sql);

			sql = "CREATE TABLE "+strPhotoTable+" (ID NUMBER UNIQUE NOT NULL, "+
				"TYPO_ID NUMBER NOT NULL, "+
				"DATUM CHAR(20),"+
				"THUMBNAIL LONG RAW, "+
				"PRIMARY KEY (ID)"+
				")";

			statement.executeUpdate(sql);

			sql="GRANT SELECT ON "+strPhotoTable+" TO "+MainPanel.strGuest;
			statement.executeUpdate(sql);

			MainPanel.m_connection.commit();
		}
		catch(Exception e)
		{
			displayException(e);
			e.printStackTrace();
		}
	}

	/**
	 * p_nPhoto 0 selects THUMBS, any other value THUMBS_. The row gets only ID and TYPO_ID;
	 * updateThumbnail writes the image later. Returns the new ID, or -1 in read mode or on error.
	 */
	public static long insertThumbnail(long p_lBookID,long p_lObjektID,int p_nPhoto)
	{
		if( MainPanel.m_bReadMode )
			return -1;
		long insertID = -1;
		String strTable = p_nPhoto==0?"THUMBS":"THUMBS_";
		strTable=strTable+p_lBookID;

		String sql = "INSERT INTO "+strTable+" ( ID, TYPO_ID ) VALUES ( ?, ? )";
		try (PreparedStatement stat = MainPanel.m_connection.prepareStatement(sql))
		{
			insertID = getMaxFromTable("ID",strTable); 	

			stat.setLong(1,insertID); 
			stat.setLong(2,p_lObjektID);

			stat.executeUpdate();
			MainPanel.m_connection.commit();
		}
		catch(Exception e)
		{
			displayException(e);
			e.printStackTrace();
			insertID = -1;
		}
		return insertID;
	}

	/**
	 * Writes the file's bytes into thumbnail row p_lImageID, first creating that row when the ID
	 * is 0, then records the link in TYPO (p_nPhotoID 0) or PHOTO for object p_lObjektID. Returns
	 * false in read mode, when the file can't be opened, or on a database error.
	 */
	public static boolean updateThumbnail(long p_lBookID,String p_strFileName,long p_lImageID,long p_lObjektID,int p_nPhotoID,int p_nSize)
	{
		boolean bRet = true;

		InputStream bin = null;
		if( MainPanel.m_bReadMode )
			return false;

		PreparedStatement stat = null;
		String strTable = p_nPhotoID==0?"THUMBS":"THUMBS_";
		strTable +=p_lBookID;

		try
		{
			bin = new FileInputStream(p_strFileName);
		}
		catch (FileNotFoundException e)
		{
			System.err.println(p_strFileName + " FileNotFoundException: " + e.getMessage());
			bRet = false;
		}

		if(bRet==true)
			try
			{
				String sql = "";
				if(p_lImageID==0)
					p_lImageID=insertThumbnail(p_lBookID,p_lObjektID,p_nPhotoID);
				// no row to store the image in: insertThumbnail has shown why
				if(p_lImageID==-1)
					return false;
				sql= "UPDATE "+strTable+" SET TYPO_ID=?, THUMBNAIL=? WHERE ID = "+p_lImageID;
		
				long filesize = bin.available();  
				// An empty file leaves the stored image unchanged, but the link below is still
				// written, with size 0.
				if (filesize > 0)
				{
					stat = MainPanel.m_connection.prepareStatement(sql);
					stat.setLong(1,p_lObjektID);
					stat.setBinaryStream(2,bin, (int)filesize);
					stat.executeUpdate();
					stat.close();
				}
				// p_nSize picks the columns: 0 gives SIZE1 and THUMB_L, 1 gives SIZE2 and THUMB_M,
				// 2 gives SIZE3 and THUMB_H, and 3 stores the image ID in VEKTOR instead.
				sql = p_nPhotoID==0?"TYPO":"PHOTO";
				char chField='L';
				if(p_nSize==1)
				{
					chField='M';
				}				
				if(p_nSize==2)
				{
					chField='H';
				}				
				if(p_nSize!=3)
				{
				sql = "UPDATE "+sql+" SET SIZE"+(p_nSize+1)+"=?, THUMB_"+chField+"=? WHERE ID = "+p_lObjektID;
				
				stat = MainPanel.m_connection.prepareStatement(sql);
				stat.setLong(1,filesize);
				stat.setLong(2,p_lImageID);
				}
				else
				{
					sql = "UPDATE "+sql+" SET VEKTOR=? WHERE ID = "+p_lObjektID;
					stat = MainPanel.m_connection.prepareStatement(sql);
					stat.setLong(1,p_lImageID);
				}
				stat.executeUpdate();
				stat.close();
				MainPanel.m_connection.commit();
			}
		catch (Exception e)
		{
			displayException(e);
			e.printStackTrace();
			bRet = false;
		}
		finally
		{
			close(stat);
			close(bin);
		}
	return bRet;
	}

	public static void displayException( Exception e )
	{
		Utils.messageBox(e.toString());	
		e.printStackTrace();
		MainPanel.refreshConnections();
	}

	// closes a statement, result set, stream or connection that may be null; on an error path
	// a failing close has nothing left to report
	public static void close(AutoCloseable c)
	{
		try
		{
			if(c != null)
				c.close();
		}
		catch(Exception e)
		{
		}
	}

	// FUNKTION AUSFUEHREN
	public static boolean executeString(String p_strString, boolean p_bSilent)
	{
		// Commits twice, once by an SQL COMMIT and once through the connection. p_bSilent only
		// suppresses the error dialog; any failure still returns false.
		boolean bRet = true;
		try (Statement s = MainPanel.m_connection.createStatement())
		{
			s.executeUpdate(p_strString); 
			s.executeUpdate("COMMIT"); 
			MainPanel.m_connection.commit();
		}
		catch(Exception ex)
		{
			if(p_bSilent==false)
			{
				displayException( ex );
				ex.printStackTrace();
			}
			bRet = false;
		}
		return bRet;
	}
	// SPALTE AUS TABELLE AUSLESEN
	public static String getString(String p_strQuery)
	{
		// Returns column 1 of the first row. null means no row or an error, and a SQL NULL value
		// also comes back as null.
		String result = "";

		try (Statement stat = MainPanel.m_connection.createStatement())
		{
			ResultSet rset = stat.executeQuery(p_strQuery);
			if(rset.next())
				result = rset.getString(1);
			else
			{
				rset.close();
				rset = null;
				return null;
			}
			rset.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = null;		// no value, as when no row is found
		}

		return result;
	}
}
