/*
 * Modal dialog that replaces the three stored picture versions of one record with files from a
 * directory. Refresh lists the directory's names that start with '0', shown without that prefix.
 * Replace takes the selected name, rebuilds the file names with prefixes 0, 1 and 2, and passes
 * each file with its matching ID from setThumbInfo to Utils.updateThumbnail. setThumbInfo must
 * therefore be called before the dialog is shown. The book ID is read from
 * MainPanel.getCurrentID() at replace time.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class ReplaceDialog extends JDialog
{
	static int nOffset = 0;
	static String m_strLine = "";
	public static String m_strSetName;
	JTextField m_edtPath;
	/**
	 * Indices 0, 1 and 2 hold the small, medium and high picture IDs, matching file prefixes 0, 1
	 * and 2.
	 */
	private long m_lThumbID[] = new long[3];
	private long m_lTypoID;
	Dimension m_dlgSize;
	private MainPanel m_mainPanel;

	JFileChooser chooser;
	JScrollPane m_scrollPane;
	JList m_listBox;
	DefaultListModel m_ListModel;
	JButton btnSource;
	JProgressBar m_progressBar;
	JLabel m_labelStatus;
	private long m_lBuchID;
	private int m_nSetID;
	private long m_lMaxNR;
	final int CHARACTERCOUNT = 27;
	private int m_nWidth;
	private int m_nType;

	/**
	 * Accepts names whose first character is the mask and counts them; a new filter is made for
	 * each listing, so the count starts at zero.
	 */
	class replaceFilter implements FilenameFilter
	{
		char m_chMask;
		private int m_nCount = 0;
		public boolean accept(File dir,String name)
		{
			if(name.charAt(0) == m_chMask)
			{
				m_nCount++;
				return true;
			}
			return false;
		}
		public int getCount() { return m_nCount; }
		replaceFilter(char chMask)
		{
			m_chMask = chMask;
		}
	}
	public void setThumbInfo(long thumbL,long thumbM,long thumbH,long typoID,int nType)
	{
		m_lThumbID[0] = thumbL;
		m_lThumbID[1] = thumbM;
		m_lThumbID[2] = thumbH;
		m_lTypoID = typoID;
		m_nType = nType;
	}

	public JPanel buildSetupPanel()
	{
		JPanel myPanel = new JPanel();
		myPanel.setLayout(new GridLayout(1,0));
		JPanel leftPanel = new JPanel();
		// With no layout manager, children are placed by setBounds, using m_nWidth and m_dlgSize,
		// which the constructor sets before calling this method.
		leftPanel.setLayout(null);
		leftPanel.setBorder(new TitledBorder("replace options"));

		JPanel listPanel = new JPanel();
		listPanel.setBorder(new TitledBorder("available"));
		listPanel.setLayout(new BorderLayout());

		m_ListModel = new DefaultListModel();
		m_listBox = new JList(m_ListModel);
		m_scrollPane = new JScrollPane(m_listBox);

		JLabel label = new JLabel("path");
		MainPanel.setFont(label);
		label.setBounds(10,60,100,20);
		m_edtPath = new JTextField();
		// m_nWidth is the dialog width, so the field covers the left half less 20 pixels; a
		// 1600-pixel screen gives a width of 800 and a 380-pixel field.
		m_edtPath.setBounds(10,80,(m_nWidth/2)-20,20);
		leftPanel.add(label);
		leftPanel.add(m_edtPath);

		btnSource = new JButton("Source");
		btnSource.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int returnVal = chooser.showDialog(MainPanel.mainPanel,null);
				if(returnVal == JFileChooser.APPROVE_OPTION)
					m_edtPath.setText(chooser.getSelectedFile().getAbsolutePath() + File.separator);
			}
		});
		btnSource.setBounds(10,40,80,20);
		leftPanel.add(btnSource);

		m_labelStatus = new JLabel();
		MainPanel.setFont(m_labelStatus);
		// Placed 120 pixels above the dialog's bottom edge.
		m_labelStatus.setBounds(10,m_dlgSize.height-120,(m_dlgSize.width/2),15);
		leftPanel.add(m_labelStatus);

		listPanel.add(m_scrollPane);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new BorderLayout());
		// m_progressBar is created in the constructor before this method runs.
		m_progressBar.setBounds(20,120,200,20);
		progressPanel.add(m_progressBar);
		TitledBorder border1 = new TitledBorder("");
		progressPanel.setBorder(border1);

		JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new BorderLayout());
		optionsPanel.add(leftPanel,BorderLayout.CENTER);
		optionsPanel.add(progressPanel,BorderLayout.SOUTH);

		myPanel.add(optionsPanel);
		myPanel.add(listPanel);

		return myPanel;
	}
	public void OKPressed()
	{
		setVisible(false);
	}

	public void refreshPressed()
	{
		String strPath = m_edtPath.getText();
		m_ListModel.removeAllElements();
		replaceFilter rFilter = new replaceFilter('0');
		// list the files starting with '0' and show their names without that prefix
		File dir = new File(strPath);
		String[] files = dir.list(rFilter);
		// The filter's count equals the number of names returned. If the path is not a directory,
		// list returns null, the filter never runs, and the loop is skipped.
		for(int i=0;i<rFilter.getCount();++i)
		{
			String name = files[i].substring(1,files[i].length());
			m_ListModel.addElement(name);
		}
	}

	public void replacePressed()
	{
		String strPath = m_edtPath.getText();
		String strFile = "";
		String strOldFile = (String) m_listBox.getSelectedValue();
		// no file chosen: nothing to replace
		if(strOldFile == null)
			return;

		// Build SMALL, LOW and HIGH file names from name...

		m_lBuchID = MainPanel.getCurrentID();
		// Path dir/ and selection a.tif give dir/0a.tif, dir/1a.tif and dir/2a.tif for the small,
		// medium and high IDs.
		strFile = strPath + "0" + strOldFile;
		replaceThumbnail(strFile,m_lThumbID[0],0);

		strFile = strPath + "1" + strOldFile;
		replaceThumbnail(strFile,m_lThumbID[1],1);
		strFile = strPath + "2" + strOldFile;
		replaceThumbnail(strFile,m_lThumbID[2],2);
		m_labelStatus.setText("finished...");
	}

	public void replaceThumbnail(String strFileName,long thumbID,int nType)
	{
		// m_nType is the record kind passed to setThumbInfo (1 from the photo panel), and nType is
		// the version index, 0 to 2.
		Utils.updateThumbnail(m_lBuchID,strFileName,thumbID,m_lTypoID,m_nType,nType); 
	}

	public ReplaceDialog(MainPanel mainPanel)
	{
		super(MainPanel.m_Frame, true);

		m_mainPanel = mainPanel;
		setTitle("replace thumbnails");

		Dimension screenSize = getToolkit().getScreenSize();
		m_nWidth = screenSize.width/2;
		setSize(m_nWidth,screenSize.height/3);
		m_dlgSize = getSize();
		// Half the screen wide and a third high, centred: a 1600x900 screen gives 800x300 at (400,
		// 300).
		setLocation((screenSize.width-m_dlgSize.width)/2,(screenSize.height-m_dlgSize.height)/2);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		m_progressBar = new JProgressBar();
		JButton btnRefresh = new JButton("Refresh");
		btnRefresh.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent seh)
			{
				refreshPressed();
			}
		});
		controlPanel.add(btnRefresh);

		JButton btnReplace = new JButton("Replace");
		btnReplace.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent se)
			{
				// Shown before the replace runs; if nothing is selected, replacePressed returns
				// early and this text stays.
				m_labelStatus.setText("starting replace...");
				replacePressed();
			}
		});
		controlPanel.add(btnReplace);

		JButton btnOK = new JButton("OK");
		btnOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent se)
			{
				OKPressed();
			}
		});

		controlPanel.add(btnOK);
		getRootPane().setDefaultButton(btnOK);

		topPanel.add(buildSetupPanel(),BorderLayout.CENTER);
		topPanel.add(controlPanel,BorderLayout.SOUTH);
		getContentPane().add(topPanel);
		// Set last, because m_edtPath exists only after buildSetupPanel has run.
		m_edtPath.setText("f:/toReplace/");
	}
}
