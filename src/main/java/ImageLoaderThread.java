/* **************************************************************************************************
	ImageLoaderThread loads the images from db

	CLASS		ImageLoaderThread

* *************************************************************************************************/

class ImageLoaderThread extends Thread
{
	/**
	 * Copied from the constructor and handed to an ImageLoader in run.
	 */
	long m_lImageID = -1;
	int m_nType = 0, m_nIndex = 0, m_nCharType;
	long m_lBuchID = -1;
	long m_lSize = 0;

	/**
	 * Stays 0 unless set before the thread starts; it is the expected file length checked against
	 * the cached thumbnail.
	 */
	void setSize(long size) { m_lSize = size; }

	/**	setup thread and run
	*/
	public synchronized void run()
	{
		// The load runs synchronously on this thread, and its result ends up only in ImageLoader's
		// static image arrays, because succeeded is never read.
		ImageLoader loader = new ImageLoader(m_lImageID, m_nType, m_nIndex, 3, m_lBuchID);
		setPriority(NORM_PRIORITY);
		loader.setSize(m_lSize);
		loader.setCharType(m_nCharType);
		loader.start();
		loader.end();
	}

/* ******************************************************************
*	constructor
******************************************************************* */

	ImageLoaderThread(long lImageID, int nType, int nIndex, long lBuchID, int nCharType)
	{
		m_lImageID = lImageID;
		m_nType = nType;
		m_nIndex = nIndex;
		m_lBuchID = lBuchID;
		m_nCharType = nCharType;
	}		// constructor

}		// class ImageLoaderThread
