/*
 * Data holder carried as a JComponent, with public fields describing an image entry either by
 * index, name and text or by photo and book IDs. The second constructor leaves strImageName null
 * and nSchattenBild at zero.
 */
import javax.swing.JComponent;

class myItem extends JComponent
{
	public  int    nImageIndex;
	public  String strImageName;
	public  String strText;
	public  int	   nSchattenBild;
	public  boolean isSchmuck;
	public  long   lBookID;
	public  long   lPhotoID;

	
	
	public	myItem()
	{
	}
	public myItem(int p_nImageIndex,String p_strImageName,String p_strText)
	{
		super();
		this.nImageIndex = p_nImageIndex;
		this.strImageName = p_strImageName;
		this.strText= p_strText;
		this.isSchmuck=false;
		nSchattenBild=0;
	}
	public myItem(int p_nImageIndex,long   p_lPhotoID,String p_strText,long p_lBookID)
	{
		this.nImageIndex = p_nImageIndex;
		this.strText= p_strText;
		this.lPhotoID= p_lPhotoID;
		this.lBookID= p_lBookID;
		this.isSchmuck = false;
	}

};
