/*
 * Accepts file names whose first character equals the mask and counts each accepted name across
 * calls, which getCount reports.
 */
import java.io.File;
import java.io.FilenameFilter;

class myFilter implements FilenameFilter
{
	char m_chMask = '0';
	private int m_nCount = 0;

	public boolean accept(File p_dir, String p_strName)
	{
		char c = p_strName.charAt(0);
		if(c==m_chMask)
		{
			m_nCount++;
			return true;
		}
		return false;
	}
	public int getCount()
	{
		return m_nCount;
	}
	myFilter(char chMask)
	{
		m_chMask = chMask;
	}

}
