/*
 * Edits typography records of the TYPO table in a two-column view, with a type combo box and 19
 * labelled text areas on the left and the record's picture with zoom and replace controls on the
 * right. The parallel arrays strLabels, strFields and chFieldTypes are handed to the superclass
 * CMyPanel, which reads and writes the record through them by shared index. DB2Fields copies the
 * current row into the fields and into the hidden picture, vector and set ids, and doAfterSelect
 * then loads the medium picture and counts the records that have a vector. updateSet and insertSet
 * build SQL from the fields, and the vector buttons save files through ImageLoader. While the
 * panel is active, CComboListener is hooked to the main window's set combo; panelDeactivated
 * unhooks it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * The three public static fields are shared by every instance and can be read from outside;
 * DB2Fields overwrites m_nSchrType and m_nSetID with each row it loads.
 */
public class TypographiePanel extends CMyPanel

{
	public		static	int  		m_nCurrSet;
	/**
	 * Holds the SCHRIFTTYPE value of the current row; it is used directly as the combo index and
	 * decides whether the set field is shown (values below 5).
	 */
	public		static	long  		m_nSchrType;
	public		static	long  		m_nSetID;

	JScrollPane 				m_scrollPane;
	JLabel 						m_imageLabel;
	protected FileDialog 		fileDialog;
	private JComboBox			m_box               = null;
	private int					m_nBoxIndex;

	/**
	 * Picture, vector and size ids of the current row, all set by DB2Fields; clearFields resets
	 * m_lPictureHigh and m_lPictureLow to -1, and m_lVekCount is filled in doAfterSelect.
	 */
	private long 				m_lPictureThumb,
								m_lPictureLow,
								m_lPictureHigh,
								m_lVektor,
								m_lVekCount,
								m_lSizeM,
								m_lSizeH,
								m_nSetType;

	/**
	 * Added to MainPanel.m_cmbSet in panelActivated and removed in panelDeactivated, so changes to
	 * the set combo reach this panel only while it is active.
	 */
	public  	CComboListener		m_cmbActionListener = new CComboListener();
	private		TitledBorder   		stdBorder;

// panels
	JPanel 						m_thisPanel;
	JPanel 						leftPanel;
	JPanel 						rightPanel;

// buttons
	JButton 					btnZoom;
	JButton 					btnReplace;
	JButton 					btnThis;
	JButton 					btnAll;

// picture stuff
	private 	String  		stdTxt    	=  "Photographie";

// fields
	private 	String [][] 	strLabels 	=  {{"Schrifttyp",
											"Schriftsatz",
											"Name",
											"Weitere Namensangaben",
											"Aufnahmedatum",
											"Photograph",
											"Objektrecht",
											"Bildrecht",
											"Bearbeitungsdatum",
											"Bildformat/Auflösung(breite, dpi)",
											"Bildformat/Auflösung(höhe, dpi)",
											"Letterbreite (mm)",
											"Letterhöhe (mm)",
											"Obere Hor.-Dickte (mm)",
											"Untere Hor.-Dickte (mm)",
											"Rohdaten",
											"Besonderheiten",
											"Weitere Hinweise",
											"Anmerkungen"},

											{"Schrifttyp",
											"Schriftsatz",
											"Name",
											"Weitere Namensangaben",
											"Aufnahmedatum",
											"Photograph",
											"Objektrecht",
											"Bildrecht",
											"Bearbeitungsdatum",
											"Bildformat/Auflösung(breite)",
											"Bildformat/Auflösung(höhe)",
											"Letterbreite",
											"Letterhöhe",
											"Obere Horizontal-Dickte",
											"Untere Horizontal-Dickte",
											"Rohdaten",
											"Besonderheiten",
											"Weitere Hinweise",
											"Anmerkungen"},

										   {"\u00ef\u00ee\u00e9\u00f1 \u00e2\u00e5\u00f1",
										    "\u00fa\u00e5\u00e0 \u00e2\u00e5\u00f1",
										    "\u00ed\u00f9",
										    "\u00ed\u00e9\u00f4\u00f1\u00e5\u00f0 \u00fa\u00e5\u00ee\u00f9",
										    "\u00ed\u00e5\u00ec\u00e9\u00dd\u00de \u00ea\u00e9\u00f8\u00e0\u00fa",
										    "\u00ed\u00ec\u00dd",
										    "Objektrecht",
											"Bildrecht",
										    "\u00e3\u00e5\u00e1\u00e9\u00f2\u00de \u00ea\u00e9\u00f8\u00e0\u00fa",
	     									"Bildformat/Aufl\u00ddsung(breite)",
											"Bildformat/Aufl\u00ddsung(h\u00f6he)",
										    "\u00fa\u00e5\u00e0 \u00e1\u00e7\u00e5\u00f8",
										    "\u00fa\u00e5\u00e0 \u00de\u00e1\u00e5\u00e2",
										    "\u00ef\u00e5\u00e9\u00ec\u00f2 \u00e9\u00f7\u00f4\u00e5\u00e0 \u00e5\u00f7 \u00e9\u00e1\u00e5\u00f2",
										    "\u00ef\u00e5\u00fa\u00e7\u00fa \u00e9\u00f7\u00f4\u00e5\u00e0 \u00e5\u00f7 \u00e9\u00e1\u00e5\u00f2",
										    "\u00e9\u00f0\u00e5\u00f9\u00e0\u00f8 \u00f5\u00e1\u00e5\u00f7",
	     									"\u00ed\u00e9\u00e3\u00e7\u00e5\u00e9\u00ee \u00ed\u00e9\u00f0\u00ee\u00e9\u00f1",
											"\u00fa\u00e5\u00f4\u00f1\u00e5\u00f0 \u00fa\u00e5\u00f8\u00f2\u00de",
										    "\u00fa\u00e5\u00f8\u00f2\u00de"}};

// fields
	private final String   [] 	strFields = {   "SCHRIFTTYPE",
												"SCHRIFTSATZ",
												"NAME",
												"NAME2",
												"AUFN_DAT",
												"PHOTOGRAPH",
												"OBJRECHT",
												"BILDRECHT",
												"BEARB_DAT",
												"BILDFRMT_B",
												"BILDFRMT_H",
												"LETTERBREITE",
												"LETTERHOEHE",
												"OBERE_DICKTE",
												"UNTERE_DICKTE",
										    	"ROHDATEN",
												"BESONDERHEITEN",
												"WEITERE_HINW",
												"ANMERKUNGEN"};

// field types
	private final char     [] 	chFieldTypes = { 'n','n','s','s','s','s',
												's','s','s','n','n','n','n',
												'n','n',
												's','s','s','s'};

	/**
	 * Every row of strLabels, strFields and chFieldTypes has 19 entries, and entry i of each
	 * describes the same column. The superclass fields must be set before init() and
	 * buildAllPanels run, because buildEditPanel loops over TEXTFIELDS and reads m_strLabels and
	 * m_chFieldTypes.
	 */
	public TypographiePanel(MainPanel mainPanel)
	{	// constructor
		super();
		m_mainPanel = mainPanel;

		// Must equal the length of strFields and chFieldTypes and of each strLabels row, or the
		// field loops index past an array end.
		TEXTFIELDS   = 19;
		m_strTable   = TYPO;
		m_strFields  = strFields;
		m_chFieldTypes = chFieldTypes;
		m_strLabels  = strLabels;

		init();
		m_thisPanel	=	buildAllPanels();
		add(m_thisPanel);
	}

	/**
	 * GridLayout(1, 0) makes one row with a column per added component, so the edit panel and the
	 * picture panel get equal widths side by side.
	 */
	public JPanel buildAllPanels()
	{ // build left and right panels
		GridLayout 	grid    = new GridLayout(1, 0);
		leftPanel = new JPanel();
		// The constructor adds the result with add(m_thisPanel) and no constraint, which under
		// BorderLayout puts it in the center.
		this.setLayout(new BorderLayout());

		m_thisPanel	= new JPanel();
		m_thisPanel.setLayout(grid);
		rightPanel = buildPicturePanel();
		leftPanel  = buildEditPanel();

		m_thisPanel.add(leftPanel);
		m_thisPanel.add(rightPanel);

		return m_thisPanel;
	}


	/**
	 * Uses a null layout with absolute positions: row i sits at y = 21 + 21*i, so row 0 is at 21
	 * and the last row, 18, is at 399. The combo box is placed at y = 22 next to label 0, and
	 * field 0's edit pane is never added, so the combo takes its place.
	 */
	public JPanel buildEditPanel()
	{	// build the edit panel
		JPanel lftPanel = new JPanel();
		JPanel edtPanel = new JPanel();		// Now let's set their properties.
		int    columnWdt = getEditLength();

		lftPanel.setLayout(new BorderLayout());
		edtPanel.setLayout(null);
		edtPanel.setBorder(new TitledBorder("Typographie"));


		// combo
		m_box =  new JComboBox();
		m_box.setRenderer(new MyCellRenderer(this));
		m_box.setOpaque(true);

		// The combo is filled with exactly MAXTYPES type labels in the current language.
		for (int i=0;i<MainPanel.MAXTYPES;i++)
			m_box.addItem(MainPanel.m_strLabelsTypo[MainPanel.m_nLanguage][i]);

		// x = 160 is the same left edge used for every edit pane, which leaves 150 pixels for the
		// right-aligned labels.
		m_box.reshape(160, 22, columnWdt, 22);
		m_box.setFont(CTextArea.SystemFont);

		edtPanel.add(m_box);



		for (int i=0; i<TEXTFIELDS; i++)
		{
			 m_textField[i]	=	new CTextArea();
			 m_label[i]		=	new myLabel(m_strLabels[MainPanel.m_nLanguage][i], SwingConstants.RIGHT);

			 // label
			 m_label[i].reshape(0, 21+21*i, 150, 16);
			 m_label[i].setText(m_strLabels[MainPanel.m_nLanguage][i]);
			 m_label[i].setFont(CTextArea.SystemFont);

			 m_label[i].setOwner(this);

			 // textfield
			 m_textField[i].setLabel(m_label[i].getText());
			 // Only vertical scrolling is offered, so long text has to scroll down within the
			 // fixed column width.
			 m_editPane[i] =  new JScrollPane(m_textField[i],
												JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
												JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

			 // The last field (index 18) gets 80 pixels of height because it is the long remarks
			 // field. All other fields get 24 pixels, three more than the 21-pixel row step.
			 if (i != TEXTFIELDS-1)
				 m_editPane[i].reshape(160, 21+21*i, columnWdt, 24);
			 else
				 m_editPane[i].setBounds(160, 21+21*i, columnWdt, 80);

			 edtPanel.add(m_label[i]);


			 // In chFieldTypes these are indexes 0, 1 and 9 to 14; insertSet writes them unquoted
			 // and writes NULL when they are empty.
			 if ((m_chFieldTypes[i] == 'n'))
			 {
				 m_label[i].setNumeric(true);
				 m_textField[i].setNumeric(true);
			 }

			 // hide box
			 if (i != 0)
			 edtPanel.add(m_editPane[i]);

			 // Links the label to its column name. setChanged later reads this back through
			 // getDBFieldName to build the set filter.
			 m_label[i].setDBField(m_strFields[i]);
			 m_label[i].setName(m_label[i].getText());
			 m_label[i].setTextArea(m_textField[i]);
		}

		// The 4000-character cap applies only to the final remarks field.
		m_textField[TEXTFIELDS-1].setMaxChar(4000);

		// disable extra fields
		m_box.setEnabled(false);
		// The set field is not typed in; DB2Fields fills it with the set alias and insertSet
		// writes the set id instead of its text.
		m_textField[1].setEnabled(false);



		// add vector panel
		JPanel vecPanel = buildVektorPanel();

		lftPanel.add(edtPanel, BorderLayout.CENTER);
		lftPanel.add(vecPanel, BorderLayout.SOUTH);

		return lftPanel;

	}



	/**
	 * The scroll pane starts empty; loadImages puts the picture into its viewport, and clearFields
	 * empties it again.
	 */
	public JPanel buildPicturePanel()
	{	// build the picture panel
		JPanel  pixPanel  = new JPanel();
		JPanel  ctrlPanel = new JPanel();

		stdBorder         = new TitledBorder(stdTxt);
		pixPanel.setBorder(stdBorder);

		// layout
		pixPanel.setLayout(new BorderLayout());

		// add the parts
		m_scrollPane  = new JScrollPane();
		ctrlPanel     = buildControlPanel();
		pixPanel.add(m_scrollPane, BorderLayout.CENTER);
		pixPanel.add(ctrlPanel,    BorderLayout.SOUTH);

		return pixPanel;
	}




	/**
	 * Zoom is added in every mode, but Replace is added to the panel only when
	 * MainPanel.m_bReadMode is false.
	 */
	public JPanel buildControlPanel()
	{	// build the control panel
		JPanel  ctrlPanel = new JPanel();
		ctrlPanel.setBorder(MainPanel.lightLoweredBorder);
		ctrlPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		ctrlPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

		btnZoom       = new JButton("Zoom");
		btnZoom.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				zoomPressed();
			}
		});

		ctrlPanel.add(btnZoom);

		btnReplace    = new JButton("Replace");
		btnReplace.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				replacePressed();
			}
		});

		if (!MainPanel.m_bReadMode)
		ctrlPanel.add(btnReplace);


		return ctrlPanel;
	}

	public JPanel buildVektorPanel()
	{ // build vektor
		JPanel vekPanel = new JPanel();
		vekPanel.setBorder( new TitledBorder("download vector"));
		vekPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		vekPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

		btnThis       = new JButton("this");
		btnThis.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				thisPressed();
			}
		});
		vekPanel.add(btnThis);

		btnAll       = new JButton("All");
		btnAll.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				allPressed();
			}
		});
		vekPanel.add(btnAll);

		return vekPanel;
	}

	/**
	 * The selected index is read before removeAllItems clears the selection. After the items are
	 * rebuilt in the new language, the same type stays selected.
	 */
	public void changeLanguage()
	{	// =====================================================
		int nIndex = m_box.getSelectedIndex();
		m_box.removeAllItems();
		for (int i=0;i<MainPanel.MAXTYPES;i++)
			m_box.addItem(MainPanel.m_strLabelsTypo[MainPanel.m_nLanguage][i]);

		m_box.setSelectedIndex(nIndex);
		m_box.setFont(CTextArea.HebrewFont);

		super.changeLanguage();
	}


	/**
	 * Loads picture m_lPictureLow with size m_lSizeM through run(), then reads the result from the
	 * static ImageLoader.m_imgLow. A null image clears the viewport, so no picture from an earlier
	 * record is left on screen.
	 */
	public void loadImages()
	{	// =======================================================================================
		ImageLoaderThread  imageLoader;

		imageLoader    = new ImageLoaderThread(m_lPictureLow, 2, 0, m_lBuchID, 0);
		imageLoader.setSize(m_lSizeM);
		imageLoader.run();

		if (ImageLoader.m_imgLow != null)
		{
			m_imageLabel = new JLabel(ImageLoader.m_imgLow);

			m_scrollPane.setViewportView(m_imageLabel);
			revalidate();
		}
		else
		{
			m_scrollPane.setViewportView(null);
		}
	}

	/**
	 * m_imgHigh is cleared before loading, so the dialog cannot show a high-resolution picture
	 * left over from an earlier record. start and end are called in order before the static result
	 * is read.
	 */
	public void zoomPressed()
	{	// ==========================================================================================
		ImageLoader imageLoader;

		btnZoom.setCursor(MainPanel.cursorWait);

		ImageLoader.m_imgHigh = null;
		imageLoader    = new ImageLoader(m_lPictureHigh, 3, 0, 3, m_lBuchID);
		imageLoader.setSize(m_lSizeH);

		imageLoader.start();
		imageLoader.end();

		setCursor(MainPanel.cursorDefault);

		PictureDialog picDg = new PictureDialog(ImageLoader.m_imgHigh);
		btnZoom.setCursor(MainPanel.cursorDefault);

		picDg.show();
	}

	/**
	 * Clears the cached images and then passes the thumbnail, medium and high picture ids and the
	 * record id to ReplaceDialog.
	 */
	public void replacePressed()
	{	// ==========================================================================================
		ReplaceDialog dialog = null;

		ImageLoader.clearImages();
		dialog = new ReplaceDialog(m_mainPanel);
		dialog.setThumbInfo(m_lPictureThumb,
							m_lPictureLow,
							m_lPictureHigh,
							m_lID, 0);
		dialog.show();
	}


	/**
	 * Walks up the container chain and returns the first Frame, or null when the panel has no
	 * Frame ancestor.
	 */
	private Frame getFrame()
	{	// =======================================================================================
		Container c = getParent();
		while(c != null)
		{
			if(c instanceof Frame)
				return (Frame)c;
			c = c.getParent();
		}
		return null;
	}


	/**
	 * The suggested file name is the name field cut at its first dot, so "A12.tif" becomes "A12".
	 * A name that starts with a dot stays as it is, because only nExt > 0 triggers the cut.
	 */
	public void thisPressed()
	{		// ==========================================================================================
			ImageLoader imageLoader;

			// check if extension is in name
			String strExt = m_textField[2].getText();
			int nExt = strExt.indexOf('.');
			if (nExt > 0)
				strExt = strExt.substring(0, nExt);

			// The FileDialog is created once and reused by later calls.
			Frame ParentFrame = getFrame();
			// build filename
			if (fileDialog == null)
				fileDialog = new FileDialog(ParentFrame);

			fileDialog.setMode(FileDialog.SAVE);
			fileDialog.setFile(strExt);
			fileDialog.show();
			String strFile = fileDialog.getFile();
			// A null file means the user cancelled the dialog, so nothing is downloaded.
			if (strFile == null) return;

			// add postfix if filename has no extension
			int nPos = strFile.indexOf('.');
			// A chosen name without a dot gets ".ai" appended, so "A12" is saved as "A12.ai",
			// while "A12.eps" is kept unchanged.
			if (nPos == -1)
				strFile+=".ai";

			String strDir  = fileDialog.getDirectory();


			setCursor(MainPanel.cursorWait);

			// Existing files are never overwritten.
			if (Utils.fileExists(strDir + strFile))
			{
				setCursor(MainPanel.cursorDefault);
				Utils.messageBox("file exists");
				return;
			}
			// Downloads vector m_lVektor of book m_lBuchID to the chosen path. The completion
			// message appears only when succeeded() reports success.
			imageLoader    = new ImageLoader(m_lVektor, m_lBuchID, strDir + strFile);
			imageLoader.start();

			if (imageLoader.succeeded())
				Utils.messageBox("download complete");
			imageLoader.end();
			setCursor(MainPanel.cursorDefault);
	}


	public void allPressed()
	{	// -----------------------------------------------------------------------------------
		// the vector of every record counted in doAfterSelect, into a chosen directory
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Cancelling the directory chooser returns before any query runs.
		if (chooser.showDialog(m_mainPanel, null) != JFileChooser.APPROVE_OPTION)
			return;
		// The separator is appended so that plain concatenation with a file name gives a full
		// path.
		String strDir = chooser.getSelectedFile().getAbsolutePath() + File.separator;

		setCursor(MainPanel.cursorWait);
		int nCount = 0;
		try
		{
			Statement s = MainPanel.m_connection.createStatement();
			// Uses the same getVektorFilter condition that doAfterSelect counts with. With an
			// empty filter the query ends in "TYPO WHERE  VEKTOR > 0".
			ResultSet set = s.executeQuery("SELECT NAME, VEKTOR, BUCH_ID FROM " + MainPanel.m_strTableOwner + "TYPO " + getVektorFilter());
			while (set.next())
			{
				// named as in thisPressed: the name without its extension, plus ".ai"
				String strFile = set.getString(1).trim();
				int nExt = strFile.indexOf('.');
				if (nExt > 0)
					strFile = strFile.substring(0, nExt);
				strFile += ".ai";

				// existing files are never overwritten
				if (Utils.fileExists(strDir + strFile))
					continue;
				// Each row passes its own vector id and book id. Only downloads that succeed are
				// counted, and files that were skipped because they already exist are not counted.
				ImageLoader imageLoader = new ImageLoader(set.getLong(2), set.getLong(3), strDir + strFile);
				imageLoader.start();
				if (imageLoader.succeeded())
					nCount++;
				imageLoader.end();
			}
			set.close();
			s.close();
		}
		catch (Exception e)
		{
			// An error ends the loop, so the message below reports only the files saved before the
			// error.
			Utils.displayException(e);
		}
		setCursor(MainPanel.cursorDefault);
		Utils.messageBox(nCount + " files downloaded");
	}




	/**
	 * When the search checkbox is ticked no extra condition applies; otherwise the records are
	 * limited to the current book, for example "BUCH_ID = 42".
	 */
	public String getExtraFilter()
	{	// ==========================================================
		if (MainPanel.m_cbxSearch.isSelected())  return "";

		// in set mode return set filter
		return "BUCH_ID = "+MainPanel.getCurrentID();
	}





	public String getExtraOrder()
	{	// ==========================================================
		// CHARID is set by insertSet from the name, so records are ordered by set and then by that
		// name-derived order.
		return "SCHRIFTSATZ, CHARID";
	}




	/**
	 * m_bFieldsReady stays false while the fields are filled and becomes true only at the end. The
	 * early return on a null result set leaves it false.
	 */
	public void DB2Fields()
	{	// ===========================================================
		int i = -1;
		m_bFieldsReady  = false;

		// return if no recordset
		if (m_ResultSet == null) return;

		// clear
		clearFields();

		try
		{	// ok - fill fields
			m_lID         		=  m_ResultSet.getInt("ID");
			m_lNR         		=  m_ResultSet.getInt("NR");

			for (int j=0; j<TEXTFIELDS; j++)
			{
				String str = m_ResultSet.getString(m_strFields[j]);
				// A null column leaves its field empty, because clearFields ran just before.
				if (str != null)
					m_textField[j].setText(str.trim());
			}

			// fill extra fields
			m_lBuchID         	=  m_ResultSet.getLong("BUCH_ID");
			m_lPictureThumb   	=  m_ResultSet.getLong("THUMB_L");			// low thumbnail
			m_lPictureLow     	=  m_ResultSet.getLong("THUMB_M");			// middle thumbnail
			m_lPictureHigh    	=  m_ResultSet.getLong("THUMB_H");			// high thumbnail
			m_lVektor         	=  m_ResultSet.getLong("VEKTOR");
			m_lSizeM         	=  m_ResultSet.getLong("SIZE2");
			m_lSizeH         	=  m_ResultSet.getLong("SIZE3");

			m_nSetType         	=  m_ResultSet.getLong("SETTYP");
			m_nSchrType        	=  m_ResultSet.getLong("SCHRIFTTYPE");
			m_nSetID           	=  m_ResultSet.getLong("SETID");
		}
		catch (Exception e)
		{	// show the error
			// After an error the fields read so far stay filled, and the control updates below
			// still run on the values already held.
			Utils.displayException(e);
		}


		// Enables the this-button only when the row has a positive vector id, just as Zoom below
		// needs a positive SIZE3.
		btnThis.setEnabled(m_lVektor > 0);
		// For type values of 5 and above, the set field is hidden and its label is disabled.
		m_textField[1].setVisible(m_nSchrType < 5);
		m_label[1].setEnabled(m_nSchrType < 5);
		// The type value is used directly as the combo index, so type 3 selects the fourth entry.
		m_box.setSelectedIndex((int)m_nSchrType);
		m_box.repaint();

		// Linear search of BibliographiePanel's set ids for the row's SETID. A match shows that
		// set's alias; without a match i stays -1 and the currently selected set is shown.
		for (int j=0; j<BibliographiePanel.m_nSetCount; j++)
			 if (m_nSetID == BibliographiePanel.m_lSetIDs[j])
			 {
				 i = j;
				 break;
			 }


		if (i >= 0)
			m_textField[1].setText(BibliographiePanel.m_strSetAlias[i]);
		else
			m_textField[1].setText(BibliographiePanel.getSelectedSet());

 	    // -------------------------------------------------------------

		// go on
		super.DB2Fields();

		// save initial values
		m_strBookName = getBookName();


		// show status cond
		showStatus();

		btnZoom.setEnabled(m_lSizeH > 0);
		m_bFieldsReady  = true;
	}


	/**
	 * -1 marks the high and medium pictures as not loaded until the next DB2Fields.
	 */
	public void clearFields()
	{	// ==================================================================
		// clear images
		ImageLoader.clearImages();

		// set thumbs to undef
		m_lPictureHigh = -1;
		m_lPictureLow  = -1;

		// clear dialog
		m_scrollPane.setViewportView(null);
		revalidate();

		// call superclass
		super.clearFields();
	}


	/**
	 * Field 0 is given the combo's index before buildUpdateString runs, so the type saved is the
	 * one chosen in the combo, not the text in field 0. The WHERE clause matches both ID and
	 * BUCH_ID.
	 */
	public void updateSet()
	{	// =======================================================================================
		if (MainPanel.m_bReadMode)  return;

		// update set
		String sql = "";
		String str = ""+m_box.getSelectedIndex();

		// first set
		m_textField[0].setText(str);

		sql = buildUpdateString();
		sql+= " WHERE ID = " + m_lID + " AND BUCH_ID = " + m_lBuchID;

		try
		{	// try to update
			m_statement.execute(sql);
			// The commit is explicit. If it fails, the changes stay marked dirty and saveFields is
			// skipped.
			MainPanel.m_connection.commit();
		}
		catch (Exception e)
		{	// the changes are not stored: they stay marked as changed
			Utils.displayException(e);
			return;
		}

		setDirty(false);
		saveFields();
	}



	/**
	 * Fields 0 and 1 come from m_nSchrType and m_nSetID rather than from their text fields, which
	 * is why the loop starts at index 2.
	 */
	public void insertSet()
	{	// ******************************************************************************

		if (MainPanel.m_bReadMode)  return;

		String str, fstr, values;

		// build fields
		fstr = "BUCH_ID, SCHRIFTTYPE, SCHRIFTSATZ, SETID, SETTYP, ";
		// m_nSetID is written twice, once for SCHRIFTSATZ and once for SETID; m_nSetType goes
		// into SETTYP. The order of the values must follow fstr exactly.
		values= ""+m_lBuchID + "," + m_nSchrType+", " + m_nSetID + "," + m_nSetID+", " + m_nSetType + ", ";

		// order is derived from the name field
		int nOrder = -1;
		str = m_textField[2].getText();
		// CHARID is written only when the name is non-empty and SetupDialog.getOrder gives 0 or
		// more for it.
		if (str.length() > 0)
			nOrder = SetupDialog.getOrder(str);
		if (nOrder >= 0)
		{
			fstr   += "CHARID, ";
			values += nOrder+", ";
		}

		// build field string
		for (int j=2; j<TEXTFIELDS; j++)
		{
			 // get value
			 str  = m_textField[j].getText();

			 // Single quotes are doubled before the text is quoted, so O'Neil becomes 'O''Neil'.
			 if (m_chFieldTypes[j] == 's')
				str  = "'"+str.replace("'", "''")+"'";
			 else
			 // not string - empty value becomes NULL
			 {
			 	if (str.length() < 1)  str = "NULL";
			 	else
			 	{
			 		try
			 		{
			 			// BigDecimal normalises the number, so " 1.50 " becomes 1.50 and "1e2"
			 			// becomes 100. Text that is not a number shows the exception and returns
			 			// before anything is inserted.
			 			str = new BigDecimal(str.trim()).toPlainString();
			 		}
			 		catch (NumberFormatException e)
			 		{
			 			Utils.displayException(e);
			 			return;
			 		}
			 	}
			 }

			 fstr     += m_strFields[j];
			 values   += str;

			 // No separator is added after the last field; the fixed leading columns already end
			 // in ", ", so the joined lists stay valid SQL.
			 if (j != TEXTFIELDS - 1)
			 {
				 fstr += ", ";
				 values += ", ";
			 }
		}

		// execute sql
		insertSet(fstr, values);
	}



	/**
	 * Setting field 0 also moves the combo to the parsed value, so the text and the combo stay in
	 * step.
	 */
	public void setFieldValue(int i, String strValue)
	{	// ===================================================================
		m_textField[i].setText(strValue);
		switch (i)
		{
			case 0 : m_box.setSelectedIndex((int)Utils.atol(getFieldValue(i)));
					 m_box.repaint();
					 break;
		}
	}



	/**
	 * The combo's width is set to diffX itself rather than grown by it, then the layout is
	 * invalidated.
	 */
	public void doAfterResized(int diffX)
	{	// ===================================================================
		m_box.repaint();
		Dimension dim = m_box.getSize();
		dim.width = diffX;
		m_box.setSize(dim);
		m_box.repaint();

		// redo layout
		invalidate();
	}


	public void doBeforeSelect()
	{	// ===============================================================

	}


	/**
	 * The counted records use the same filter as the All download. With one vector or none, All
	 * stays disabled, because this can do that job.
	 */
	public void doAfterSelect()
	{	// ===============================================================
		loadImages();

		// "All" is enabled only when more than one record has a vector.
		m_lVekCount = Utils.getCount(TYPO, getVektorFilter());
		btnAll.setEnabled(m_lVekCount > 1);

		// init choices in label
		m_label[0].setTypeMenu();
	}


	/**
	 * For example, the filter "WHERE BUCH_ID = 4" gives "WHERE BUCH_ID = 4 AND VEKTOR > 0", and an
	 * empty filter gives "WHERE  VEKTOR > 0".
	 */
	public String getVektorFilter()
	{	// =========================================================
		String strPrefix = null;
		// The filter string (book, set and label filters, without the browse condition) is
		// expected to already begin with WHERE when it is non-empty.
		if ((m_TheFilter != null) && (m_TheFilter.length() > 0))
			 strPrefix = m_TheFilter + " AND";
		else
			strPrefix = "WHERE ";

		// An existing filter is extended with AND, otherwise a WHERE clause is started.
		return strPrefix+" VEKTOR > 0";
	}


	/**
	 * m_lID == -1 means no record is loaded yet, so the panel moves to the first one. The set
	 * listener is hooked before the stored set index is selected on m_cmbSet.
	 */
	public void panelActivated()
	{	// =========================================================
		super.panelActivated();
		// the current book, named also when it has no characters
		m_strBookName = MainPanel.getBibTitle();

		// hook sets
		MainPanel.m_cmbSet.addActionListener(m_cmbActionListener);

		// load set if necessary
		if (m_lID == -1)
			moveSet(MainPanel.TOP);

		// The shared set combo is hidden while this panel is active, and the search checkbox that
		// getExtraFilter reads is shown.
		MainPanel.m_cmbSet.setVisible(false);
		MainPanel.m_cbxSearch.setVisible(true);
		// selecting the set reloads; a book without sets has no set to select
		if (CMyPanel.m_nSet < MainPanel.m_cmbSet.getItemCount())
			MainPanel.m_cmbSet.setSelectedIndex(CMyPanel.m_nSet);
		else
			doRefresh();
		MainPanel.m_btnRenameSet.setVisible(false);
		m_label[1].setSetMenu();

	}


	public void panelDeactivated()
	{	// ==========================================================
		// unhook set
		MainPanel.m_cmbSet.removeActionListener(m_cmbActionListener);
	}


	/**
	 * Filters the set label's column (SCHRIFTSATZ) by the current set id, for example
	 * "SCHRIFTSATZ= 7". It stores the combo index in the shared CMyPanel.m_nSet, which
	 * panelActivated reselects later.
	 */
	public void setChanged()
	{	// ===========================================
		// set filter for set
		m_label[1].setFilter(m_label[1].getDBFieldName() + "= " + MainPanel.getCurrentSetID());

		CMyPanel.m_nSet = MainPanel.m_cmbSet.getSelectedIndex();
		doRefresh();
      }


   /**
    * Deletes by ID alone. On success the record count is refreshed with the table name and the
    * current filter.
    */
   public void deleteRecord()
   {	// =================================================================================
		String sql = "DELETE FROM "
			 + MainPanel.m_strTableOwner+m_strTable +
			 " WHERE ID = " + m_lID;

		if (Utils.executeString(sql, false))
		{
			Utils.messageBox("delete succeeded!");
			// After a delete, the panel moves to an adjacent record. When the first record was
			// removed it moves to the new first one, otherwise it moves backward.
			if (m_lCurrent == 1)
			    moveSet(MainPanel.TOP);
			else
			    moveSet(MainPanel.PREV);
		    refreshCount(m_strTable + " " + m_TheFilter, true);
	    }
    }



/**
 * Draws each combo entry as its text, white on blue when selected and black on white otherwise.
 */
static class MyCellRenderer extends JLabel implements ListCellRenderer

    {
        private final TypographiePanel owner;

        public MyCellRenderer (TypographiePanel txtPanel)
        {
            super();
            owner = txtPanel;
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
                        boolean isSelected, boolean cellHasFocus)
        {
            setText(value.toString());

            setBackground(isSelected ? Color.blue : Color.white);
            setForeground(isSelected ? Color.white : Color.black);


            return this;
        }




    }

// =======================================================================================
		public class CComboListener implements ActionListener
		// =======================================================================================

		{
			//  reagate
			public void actionPerformed(ActionEvent event)
			{	// ======================================
				if (event.getActionCommand() == "comboBoxChanged")
					setChanged();
			}
		}




}
