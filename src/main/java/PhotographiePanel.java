/*
 * Shows and edits one photograph record of the table named by PHOTO: a form of 17 text fields on
 * the left and the record's medium image in a scroll pane on the right, with a Zoom button and,
 * outside read mode, a Replace button below it. DB2Fields copies the current result-set row into
 * the fields and the picture IDs and sizes, and doAfterSelect then loads the medium image. Zoom
 * loads the high image into a full-screen PictureDialog, while Replace opens a ReplaceDialog with
 * the three picture IDs. updateSet and insertSet build SQL text from the parallel field arrays and
 * do nothing in read mode; deleteRecord deletes by ID and moves to another record.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class PhotographiePanel extends CMyPanel
{
	/**
	 * Column types by index, parallel to strFields. In insertSet, 's' values are quoted as SQL
	 * strings, while 'n' values (indices 8 to 12) go in unquoted and become NULL when blank.
	 */
	private static char[] chFieldTypes = { 's','s','s','s','s','s','s','s','n','n','n','n','n','s','s','s','s' };
	/**
	 * Maximum lengths per field, in the same order, handed to the base buildEditPanel; the five
	 * numeric fields carry -1.
	 */
	private static int[] nMaxLength = { 255,255,10,50,100,100,10,50,-1,-1,-1,-1,-1,100,255,255,4000 };
	JScrollPane m_scrollPane;
	JLabel m_imageLabel;
	JButton btnZoom;

	JPanel m_thisPanel;
	JPanel leftPanel, rightPanel;

	/**
	 * Picture IDs and byte sizes are read from THUMB_L, THUMB_M, THUMB_H, SIZE2 and SIZE3;
	 * clearFields sets the medium and high IDs to -1.
	 */
	private long m_lPictureThumb;
	private long m_lPictureLow;
	private long m_lPictureHigh;
	private long m_lSizeM, m_lSizeH;

	/**
	 * One row of 17 labels per variant, in the order of strFields, assigned to m_strLabels in the
	 * constructor.
	 */
	private String strLabels[][] = {
			{ "Name","Weitere Namensangaben","Aufnahme-Datum","Photograph","Objektrecht","Bildrecht","Bearbeitungsdatum","Bildformat/Auflösung (dpi)","Satzspiegelbreite (mm)","Satzspiegelhöhe (mm)","Columnenanzahl","Lettern pro Zeile(min)","Lettern pro Zeile(max)","Rohdaten","Besonderheiten","Weitere Hinweise","Anmerkungen" },
			{ "Name","Weitere Namensangaben","Aufnahme-Datum","Photograph","Objektrecht","Bildrecht","Bearbeitungsdatum","Bildformat/Auflösung","Satzspiegelbreite","Satzspiegelhöhe","Columnenanzahl","Lettern pro Zeile(min)","Lettern pro Zeile(max)","Rohdaten","Besonderheiten","Weitere Hinweise","Anmerkungen" },
			{ "\u00ed\u00f9","\u00ed\u00e9\u00f4\u00f1\u00e5\u00f0 \u00fa\u00e5\u00ee\u00f9","\u00ed\u00e5\u00ec\u00e9\u00dd\u00de \u00ea\u00e9\u00f8\u00e0\u00fa","\u00ed\u00ec\u00dd","Objektrecht","Bildrecht","\u00e3\u00e5\u00e1\u00e9\u00f2\u00de \u00ea\u00e9\u00f8\u00e0\u00fa","Bildformat/Aufl\u00f6sung","\u00f8\u00e3\u00f1\u00de \u00fa\u00e5\u00e0\u00f8 \u00e1\u00e7\u00e5\u00f8","\u00f8\u00e3\u00f1\u00de \u00fa\u00e5\u00e0\u00f8 \u00de\u00e1\u00e5\u00e2","\u00ed\u00e9\u00f8\u00e5\u00e8\u00de \u00f8\u00f4\u00f1\u00ee","(.\u00f0\u00e9\u00ee)\u00de\u00f8\u00e5\u00f9\u00ec \u00fa\u00e5\u00e9\u00fa\u00e5\u00e0 \u00f8\u00f4\u00f1\u00ee","(.\u00f1\u00f7\u00ee)\u00de\u00f8\u00e5\u00f9\u00ec \u00fa\u00e5\u00e9\u00fa\u00e5\u00e0 \u00f8\u00f4\u00f1\u00ee","\u00e9\u00f0\u00e5\u00f9\u00e0\u00f8 \u00f5\u00e1\u00e5\u00f7","\u00ed\u00e9\u00e3\u00e7\u00e5\u00e9\u00ee \u00ed\u00e9\u00f0\u00ee\u00e9\u00f1","\u00fa\u00e5\u00f4\u00f1\u00e5\u00f0 \u00fa\u00e5\u00f8\u00f2\u00de","\u00fa\u00e5\u00f8\u00f2\u00de" }
	};
	private String strFields[] = { "NAME","NAME2","AUFNAHME_DATUM","PHOTOGRAPH","OBJEKTRECHT","BILDRECHT","BEARB_DATUM","BILDFRMT","SATZSPIEGLBR_B","SATZSPIEGLBR_H","COLUMNANZ","LETTERANZ_MIN","LETTERANZ_MAX","ROHDATEN","BESHEIT","WEITEREHINW","ANMERKUNGEN" };

	public JPanel buildAllPanels()
	{
		// One row with as many equal columns as children, so the edit form sits on the left and
		// the picture on the right, each half the width.
		GridLayout myLayout = new GridLayout(1,0);
		leftPanel = new JPanel();
		setLayout(new BorderLayout());
		m_thisPanel = new JPanel();
		m_thisPanel.setLayout(myLayout);

		rightPanel = buildPicturePanel();
		leftPanel = buildEditPanel();
		m_thisPanel.add(leftPanel);
		m_thisPanel.add(rightPanel);

		return m_thisPanel;
	}

	public JPanel buildEditPanel()
	{
		return buildEditPanel("Photographie",nMaxLength);
	}

	public JPanel buildPicturePanel()
	{
		JPanel panel = new JPanel();

		TitledBorder border1 = new TitledBorder("Photographie");

		panel.setBorder(border1);
		panel.setLayout(new BorderLayout());

		m_scrollPane = new JScrollPane();
		JPanel controlPanel = buildControlPanel();

		panel.add(m_scrollPane,BorderLayout.CENTER);
		panel.add(controlPanel,BorderLayout.SOUTH);
		return panel;
	}

	public JPanel buildControlPanel()
	{
		JPanel panel = new JPanel();
		panel.setBorder(MainPanel.lightLoweredBorder);
		panel.setAlignmentY(Component.TOP_ALIGNMENT);
		panel.setLayout(new FlowLayout(FlowLayout.CENTER));
		btnZoom = new JButton("Zoom");
		btnZoom.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				zoomPressed();
			}
		});

		panel.add(btnZoom);

		JButton btnReplace = new JButton("Replace");
		btnReplace.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				replacePressed();
			}
		});

		// The Replace button is only shown when not in read mode; its listener is attached either
		// way.
		if(!MainPanel.m_bReadMode)
			panel.add(btnReplace);

		return panel;
	}
	public void loadImages()
	{
		ImageLoaderThread imgThread;
		// The medium image (THUMB_M, size SIZE2) is loaded by calling run() directly, and the
		// result is read from the static ImageLoader.m_imgLow right after; with no image the view
		// is emptied.
		imgThread = new ImageLoaderThread(m_lPictureLow,2,0,m_lBuchID,1);
		imgThread.setSize(m_lSizeM);	
		imgThread.run();
		if(ImageLoader.m_imgLow != null)
		{
			m_imageLabel = new JLabel(ImageLoader.m_imgLow);
			m_scrollPane.setViewportView(m_imageLabel);
			revalidate();
		}
		else
			m_scrollPane.setViewportView(null);
	}

	public void zoomPressed()
	{
		btnZoom.setCursor(MainPanel.cursorWait);
		// Cleared first so that, if this load leaves it unset, the dialog receives null instead of
		// an earlier record's image.
		ImageLoader.m_imgHigh = null;
		ImageLoader imgLoader;
		imgLoader = new ImageLoader(m_lPictureHigh,3,0,3,m_lBuchID);
		imgLoader.setCharType(1);
		imgLoader.setSize(m_lSizeH);
		imgLoader.start();
		imgLoader.end();
		setCursor(MainPanel.cursorDefault);
		PictureDialog aDialog = new PictureDialog(ImageLoader.m_imgHigh);
		btnZoom.setCursor(MainPanel.cursorDefault);
		aDialog.show();
	}

	public void replacePressed()
	{
		ReplaceDialog replaceDlg = new ReplaceDialog(m_mainPanel);
		replaceDlg.setThumbInfo(m_lPictureThumb,m_lPictureLow,m_lPictureHigh,m_lID,1);
		replaceDlg.show();
	}

	public String getExtraFilter()
	{
		// With the search checkbox ticked there is no book restriction; otherwise only rows of the
		// current book match, e.g. ID 42 gives "BUCH_ID = 42".
		if(MainPanel.m_cbxSearch.isSelected())
			return "";
		return "BUCH_ID = " + MainPanel.getCurrentID();
	}

	public void doAfterSelect()
	{
		loadImages();
	}

	public void clearFields()
	{
		ImageLoader.clearImages();
		m_lPictureHigh = -1;
		m_lPictureLow = -1;
		m_scrollPane.setViewportView(null);
		revalidate();

		super.clearFields();
	}

	public void DB2Fields()
	{
		// m_bFieldsReady stays false while the fields are being filled, and stays false if there
		// is no result set.
		m_bFieldsReady = false;
		if(m_ResultSet == null)
			return;
		// Clearing first drops the previous record's images and picture IDs; a null text column
		// then leaves its field empty.
		clearFields();
		try
		{
			m_lID = m_ResultSet.getInt("ID");

			m_lNR = m_ResultSet.getInt("NR");

			// now the textfields in a loop
			for(int i=0;i<TEXTFIELDS;++i)
			{
				String tmpString = m_ResultSet.getString(m_strFields[i]);
				if(tmpString != null)
					m_textField[i].setText(tmpString.trim());
			}

			m_lBuchID = m_ResultSet.getLong("BUCH_ID");
			m_lPictureThumb = m_ResultSet.getLong("THUMB_L");
			m_lPictureLow = m_ResultSet.getLong("THUMB_M");
			m_lPictureHigh = m_ResultSet.getLong("THUMB_H");
			m_lSizeM = m_ResultSet.getLong("SIZE2");
			m_lSizeH = m_ResultSet.getLong("SIZE3");
		}
		catch(Exception e)
		{
			// A failed read is reported, but loading goes on, so the panel still ends up marked
			// ready with whatever was read.
			Utils.displayException(e);
		}
		super.DB2Fields();
		m_strBookName = getBookName();
		showStatus();
		// Zoom is only possible when the record's high image size is above zero.
		btnZoom.setEnabled(m_lSizeH > 0);
		m_bFieldsReady = true;
	}

	public void updateSet()
	{
		String strCommand = "";
		if(MainPanel.m_bReadMode)
			return;

		strCommand = buildUpdateString();
		// attach WHERE clause
		strCommand = strCommand + " WHERE ID = " + m_lID;
		// Rows are matched by both ID and book, e.g. "... WHERE ID = 7 AND BUCH_ID = 3".
		strCommand = strCommand + " AND BUCH_ID = " + m_lBuchID;

		try
		{
			m_statement.execute(strCommand);
			MainPanel.m_connection.commit();
		}
		catch(Exception e)
		{		
			// the changes are not stored: they stay marked as changed
			Utils.displayException(e);
			return;
		}
		// Only after a successful commit is the dirty flag cleared and the fields saved.
		setDirty(false);
		saveFields();
	}

	public void insertSet()
	{
		String strFieldnames = "", strValues = "";
		if(MainPanel.m_bReadMode)
			return;
		// BUCH_ID comes first, then the 17 fields in array order. With book 3, a string field
		// Kai's becomes 'Kai''s', a blank numeric field becomes NULL and a numeric 12 stays 12; no
		// comma follows the last field.
		strFieldnames = "BUCH_ID, ";
		strValues = "" + m_lBuchID + ", ";

		for(int i=0;i<TEXTFIELDS;++i)
		{
			String strTmp = m_textField[i].getText();
			if(m_chFieldTypes[i] == 's')
				strTmp = "'" + strTmp.replace("'", "''") + "'";
			else if(strTmp.trim().length() == 0)
				strTmp = "NULL";
			strFieldnames += m_strFields[i];
			strValues += strTmp;

			if(i != (TEXTFIELDS-1))
			{
				strFieldnames += ", ";
				strValues += ", ";
			}
		}

		insertSet(strFieldnames,strValues);
	}

	public void panelActivated()
	{
		super.panelActivated();
		// first time, or another book chosen meanwhile: the pages of the current book
		if(m_lID == -1 || m_lBuchID != MainPanel.getCurrentID())
		{
			m_lBuchID = MainPanel.getCurrentID();
			m_strBookName = getBookName();
			moveSet(MainPanel.TOP);
		}
		// This panel uses the search checkbox but not the set combo or the rename button.
		MainPanel.m_cmbSet.setVisible(false);
		MainPanel.m_cbxSearch.setVisible(true);
		MainPanel.m_btnRenameSet.setVisible(false);
	}

	public void deleteRecord()
	{
		int direction = MainPanel.PREV;
		String cmd = "DELETE FROM " + MainPanel.m_strTableOwner + m_strTable + " WHERE ID = " + m_lID;
		if(Utils.executeString(cmd,false))
		{
			Utils.messageBox("delete succeeded!");
			// Normally the previous record is shown next; at the first record (m_lCurrent 1) the
			// move goes to the top instead.
			if(m_lCurrent == 1)
				direction = MainPanel.TOP;

			moveSet(direction);
			// The count is refreshed with the table name followed by the current filter.
			refreshCount(m_strTable + " " + m_TheFilter,true);
		}
	}

	public PhotographiePanel(MainPanel parent)
	{
		m_mainPanel = parent;
		// These base-class fields are filled in before init() and buildAllPanels(), so both run
		// with this panel's 17 fields, table and arrays already assigned.
		TEXTFIELDS = 17;
		m_strTable = PHOTO;
		m_strFields = strFields;
		m_chFieldTypes = chFieldTypes;
		m_strLabels = strLabels;
		init();

		m_thisPanel = buildAllPanels();
		add(m_thisPanel);
	}
}
