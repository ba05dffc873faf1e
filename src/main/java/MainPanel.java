/*
 * Builds and runs the main window of a database-backed corpus browser. The constructor reads the
 * connection settings and asks for a user name and password. It then opens four JDBC connections
 * and assembles three tabbed record panels under a shared navigation and editing toolbar, with a
 * status bar below. Nearly all state is static, so the panels, the toolbar listener and the set
 * combo box share the current tab, language, edit flags and connections through the class. Toolbar
 * presses go through one listener to static helpers that forward to the panel at
 * m_Panel[m_nCurrentTab], and quittingApplet closes the panels and connections on exit.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.jdbc.driver.OracleDriver;

/***************************************************************************************/
// This class puts up the GUI for the corpus, constructs the components, puts them on the  
// screen and establishes all connections.
/***************************************************************************************/

public class MainPanel extends JPanel {
	public static final boolean DEBUG = true;
	public static final boolean SHOWSQL = true;
	/**
	 * These direction codes are passed to moveSet. They also serve as indices 0 to 3 into each row
	 * of m_txtToolTip, so their values must follow the tooltip order.
	 */
	public static final int TOP = 0;
	public static final int PREV = 1;
	public static final int NEXT = 2;
	public static final int BOTTOM = 3;

	/**
	 * Indexed by the tooltip language index (0 German, 1 English). selectLanguage maps Hebrew (2)
	 * to 1 before reading it, so two entries are enough.
	 */
	public static final String[] m_txtSearch = {
			"Suchen: alles",
			"Search: all"
	};

	/**
	 * connectToDB compares the trimmed user name with this, ignoring case. A match switches to
	 * read mode and sets the table owner prefix.
	 */
	public static final String strGuest = "GAST";
	/**
	 * Set by connectToDB before the toolbar is built, because buildControlPanel reads it to leave
	 * out the editing buttons. deleteRecord returns at once while it is true.
	 */
	public static boolean m_bReadMode = false;
	/**
	 * Empty for normal logins; the guest login sets it to "CORPUS.".
	 */
	public static String m_strTableOwner = "";
	/**
	 * The connection settings are kept statically so refreshConnections can reopen connections
	 * without showing the login dialog again.
	 */
	private static String m_strDBURL;
	private static String m_strDBDriver;
	private static String m_strUserName;
	private static String m_strPasswd;

	/**
	 * Three entries, one per language value 0 to 2, unlike m_txtSearch, which has two.
	 */
	public static final String[] m_txtLabelTip = {
			"Filter setzen mit: SHIFT + linke Maustaste",
			"SHIFT + left mousebutton: Set Filter",
			"SHIFT + left mousebutton: Set Filter"
	};

	/**
	 * One row per tooltip language (0 German, 1 English). Columns 0 to 3 match TOP..BOTTOM, and
	 * selectLanguage reads the later columns by fixed number.
	 */
	public static final String[][] m_txtToolTip = {
			{
					//value 0,1,2,3
					"erster Eintrag",
					"vorheriger Eintrag",
					"nächster Eintrag",
					"letzter Eintrag",
					// value 4
					"neuer Eintrag",

					// value 5
					"aktuellen Eintag löschen",

					// value 6
					"Änderungen rückgängig",

					// value 7
					"Aktualisieren",

					// value 8
					"Buch importieren",

					// value 9
					"Set umbenennen",

					// value 10
					"Gehe zu",

					// value 11
					"Set löschen",
					// value 12
					"Set verknüpfen"
			},
			{
					"First record",
					"Previus record",
					"Next record",
					"Last record",
					"Add record",
					"Delete current record",
					"Undo changes",
					"Refresh",
					"import book",
					"rename this characterset",
					"Goto",
					"delete set",
					"Set verknüpfen"
			}
	};

	/**
	 * Shared set list. getCurrentSetID and getSetID use its selected index into
	 * BibliographiePanel's ID arrays, so the box and those arrays must keep the same order.
	 */
	public static JComboBox m_cmbSet = new JComboBox();
	public static JCheckBox m_cbxSearch = new JCheckBox("globale Suche");

	// editing flags
	public static boolean m_bModify = false; // true, wenn im Texteditier Zeichen eingefügt werden
	/**
	 * saveRecord checks m_bAdd before m_bModify, so an add wins when both are set. afterEdit
	 * clears both flags.
	 */
	public static boolean m_bAdd = false; // true, wenn neues Set angelegt wird

	// misc
	// image to use when dislaying "Not Found"
	public static ImageIcon m_imgNotFound;
	/**
	 * Filled by setFrame from main before the panel is constructed.
	 */
	public static JFrame m_Frame = null;

	// buttons
	public static ImageIcon m_imgFirst, m_imgPrev, m_imgNext, m_imgLast, m_imgGerman, m_imgEnglish;
	public static ImageIcon m_imgHebrew, m_imgAdd, m_imgSave, m_imgUndo, m_imgRefresh;
	public static ImageIcon m_imgDelete, m_imgSetup, m_imgRenameSet, m_imgLogin, m_imgGoto, m_imgDelSet;
	public static ImageIcon m_imgRef, m_imgSetRef;
	public static myButton m_btnFirst, m_btnPrev, m_btnNext, m_btnLast, m_btnAdd, m_btnModify;
	public static myButton m_btnUndo, m_btnSave, m_btnGerman, m_btnEnglish, m_btnHebrew;
	public static myButton m_btnRefresh, m_btnDelete, m_btnSetup, m_btnRenameSet, m_btnGoto, m_btnDelSet;
	public static myButton m_btnSetRef;
	// status bar

	public static JLabel m_lblStatus;
	public static JProgressBar m_progBar;

	public static JPanel m_controlPanel;

	/**
	 * 0 German, 1 English, 2 Hebrew. setFont picks the Hebrew font only for 2, and renameSet uses
	 * German text only for 0.
	 */
	public static int m_nLanguage;

	/**
	 * -1 here means no reference book. setRefBib turns ref mode on only for positive IDs, and
	 * getCurrentID returns this value while m_bRef is true.
	 */
	public static long m_lRefID = -1;
	public static long m_lOldID;
	public static boolean m_bRef = false;

	public static Cursor cursorHand = new Cursor(Cursor.HAND_CURSOR);
	public static Cursor cursorWait = new Cursor(Cursor.WAIT_CURSOR);
	public static Cursor cursorDefault = new Cursor(Cursor.DEFAULT_CURSOR);

	public static final Border emptyBorder5 = new EmptyBorder(5, 5, 5, 5);
	public static final Border emptyBorder15 = new EmptyBorder(15, 15, 15, 15);
	public static final Border lightLoweredBorder = new BevelBorder(BevelBorder.LOWERED, Color.white, Color.gray);

	public static final int MAXTYPES = 6;
	/**
	 * One row per language value 0 to 2, each holding MAXTYPES labels.
	 */
	public static String m_strLabelsTypo[][] = {
			{
					"Buchstabe",
					"Satzzeichen",
					"Vokalzeichen",
					"Betonungszeichen",
					"Zusatzzeichen",
					"Schmuck"
			},
			{
					"Buchstabe",
					"Satzzeichen",
					"Vokalzeich.",
					"Betonungsz.",
					"Zusatzzeichen",
					"Schmuck"
			},
			{
					"\u00fa\u00e5\u00e0",
					"\u00f7\u00e5\u00f1\u00e9\u00f4",
					"\u00e3\u00e5\u00f7\u00e9\u00f0",
					"\u00ed\u00f2\u00e8",
					"Zusatzzeichen",
					"\u00e4\u00e9\u00f4\u00f8\u00e2\u00e5\u00f4\u00e9\u00e8"
			}
	};
	public static String[] m_strLabelsPhoto = {
			"Photographie",
			"Photographie",
			"Photographie"
	};

	//////////////////////////////////
	// Tabbed Pane
	//////////////////////////////////
	public static int m_nCurrentTab;
	/**
	 * Indices follow the tab order set up in buildTabs: 0 bibliography, 1 photography, 2
	 * typography. fillSetCmbBox and renameSet always address index 0.
	 */
	static CMyPanel m_Panel[] = new CMyPanel[3];

	// Applet stuff
	static JApplet m_applet = null;
	/**
	 * Call this before constructing MainPanel, because the constructor and loadImageIcon branch on
	 * m_applet.
	 */
	public static void setApplet(JApplet applet) {
		m_applet = applet;
	}

	public static MainPanel mainPanel = null;
	/**
	 * m_connection supplies the statements and handles set deletes and renames. refreshConnections
	 * reopens only the other three.
	 */
	public static Connection m_connection = null, m_connection2 = null, m_connection3 = null, m_connection4 = null;
	static Statement m_statement = null, m_statement2 = null;

	private static long nCurrentBuchID;
	public static boolean bBuchSelected;

	/**
	 * Each connection and statement is closed on its own, so one that fails to close keeps none of
	 * the others open.
	 */
	public static void quittingApplet()	{
		// The panels are finalized before the connections close. This assumes buildTabs has filled
		// all three slots.
		for (int i = 0; i < 3; i++)
			m_Panel[i].finalize();

		Utils.close(m_connection);
		Utils.close(m_connection2);
		Utils.close(m_connection3);
		Utils.close(m_connection4);
		Utils.close(m_statement);
		Utils.close(m_statement2);

		System.out.println("Quit: Done");
	}

	///////////////////////////////////////////////
	public static boolean isRefBib() {
		return m_bRef;
	}

	public static void setRefBib(long nNewID) {
		// A zero or negative ID turns ref mode off but is still stored. For example, setRefBib(-1)
		// leaves m_bRef false and m_lRefID at -1.
		m_bRef = nNewID > 0;
		m_lRefID = nNewID;
	}

	public static long getCurrentID() {
		// getCurrentID returns the reference book while ref mode is on, and the selected book
		// otherwise. getID always returns the selected book.
		return m_bRef ? m_lRefID : nCurrentBuchID;
	}

	public static long getID() {
		return nCurrentBuchID;
	}

	public static void setCurrentID(long nNewID) {
		// Setting a new book drops ref mode, so getCurrentID then returns nNewID.
		m_bRef = false;
		nCurrentBuchID = nNewID;
	}

	private Frame getFrame() {
		// Walks up the parent chain to the nearest Frame. During the constructor the panel has no
		// parent yet, so this returns null and the login dialog gets no owner window.
		for (Component c = getParent(); c != null; c = c.getParent()) {
			if (c instanceof Frame) {
				return (Frame) c;
			}
		}
		return null;
	}

///////////////////////////////////////////////
	protected void buildTabs() {
		// The change listener is added only after all three tabs exist. Adding the first tab
		// selects it and fires a change event, which would otherwise reach the listener before
		// m_controlPanel is built.
		setLayout(new BorderLayout());
		m_Panel[0] = new BibliographiePanel(this);
		m_Panel[1] = new PhotographiePanel(this);
		m_Panel[2] = new TypographiePanel(this);

		m_tabs.addTab("Bibliographie", null, m_Panel[0]);
		m_tabs.addTab("Photographie", null, m_Panel[1]);
		m_tabs.addTab("Typographie", null, m_Panel[2]);
		AddChangeListener();
		// Must run after m_Panel is filled, because its selectLanguage(0) calls changeLanguage on
		// every panel.
		m_controlPanel = buildControlPanel();

		JPanel sp = buildStatusPanel();

		add(m_tabs, BorderLayout.CENTER);
		add(m_controlPanel, BorderLayout.NORTH);
		add(sp, BorderLayout.SOUTH);
	}

	public static void setFrame(JFrame parent) {
		m_Frame = parent;
	}

	public void AddChangeListener() {
		ChangeListener changeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent changeEvent) {
				Component c;
				// The old index is saved before m_nCurrentTab changes, so the panel being left can
				// be deactivated.
				int nLastTab = m_nCurrentTab;

				// checkForUpdate and stopThreads both run while m_nCurrentTab still names the old
				// tab. Pending edits are therefore handled, and the thumbnail thread stopped, on
				// the panel being left.
				m_Panel[m_nCurrentTab].checkForUpdate();
				JTabbedPane sourceTabbedPane = (JTabbedPane) changeEvent.getSource();
				int index = sourceTabbedPane.getSelectedIndex();
				c = sourceTabbedPane.getComponentAt(index);
				stopThreads();

				// If the selected component is none of the three panels, m_nCurrentTab stays the
				// same, and the same panel is deactivated and then activated again.
				if (c == m_Panel[0])
					m_nCurrentTab = 0;
				else if (c == m_Panel[1])
					m_nCurrentTab = 1;
				else if (c == m_Panel[2])
					m_nCurrentTab = 2;

				m_Panel[nLastTab].panelDeactivated();
				m_Panel[m_nCurrentTab].panelActivated();
				// nun wieder die Controllpanel zeichnen, da die meisten Elemente ein- oder ausgeschaltet wurden.
				m_controlPanel.repaint();
			}
		};

		m_tabs.addChangeListener(changeListener);

	}

	public static void setStatusText(String s) {
		m_lblStatus.setText(s);
	}

	public JPanel buildStatusPanel() {
		JPanel status = new JPanel();
		// Zero rows with two columns gives two equal halves, status label on the left and progress
		// bar on the right, with rows added as needed.
		status.setLayout(new GridLayout(0, 2)); //dynaminc by default

		JPanel connectPanel = new JPanel();
		connectPanel.setLayout(new BorderLayout());
		// buildTabs calls this after buildControlPanel, so this label replaces the one made there.
		// It is the label on screen and the one setStatusText writes to.
		m_lblStatus = new JLabel();
		m_lblStatus.setBounds(10, 5, 200, 20);
		connectPanel.add(m_lblStatus);
		m_lblStatus.setFont(CTextArea.HebrewFont);

		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout());
		m_progBar = new JProgressBar();
		rightPanel.add(m_progBar);

		status.add(connectPanel);
		status.add(rightPanel);

		return status;
	}

	public JPanel buildControlPanel() {
		JPanel buttonPanel = new JPanel();
		JPanel leftPanel = new JPanel();
		JPanel midPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		leftPanel.setLayout(new BorderLayout());
		m_cbxSearch.setBounds(0, 0, 100, 20);
		leftPanel.add(m_cmbSet, BorderLayout.EAST);
		m_cmbSet.setFont(CTextArea.SystemFont);
		m_cbxSearch.setFont(CTextArea.SystemFont);
		m_cmbSet.setBounds(0, 0, 100, 20);
		leftPanel.add(m_cbxSearch, BorderLayout.CENTER);

		// Twenty-two equal columns; blank JPanels act as spacers between button groups. The full
		// toolbar adds 21 cells and read mode adds 12, and either way the cells fit in one row of
		// 22 equal slots.
		midPanel.setLayout(new GridLayout(0, 22));
		midPanel.setBorder(lightLoweredBorder);
		midPanel.setAlignmentY(Component.LEFT_ALIGNMENT);

		// The icons must exist before the buttons, since each myButton takes its icon when it is
		// constructed.
		LoadButtonImages();
		// add left-aligned buttons
		m_btnFirst = new myButton(this, m_imgFirst, true);
		m_btnPrev = new myButton(this, m_imgPrev, true);
		m_btnNext = new myButton(this, m_imgNext, true);
		m_btnLast = new myButton(this, m_imgLast, true);
		m_btnSetRef = new myButton(this, m_imgSetRef, true);

		m_btnAdd = new myButton(this, m_imgAdd, true);
		m_btnSave = new myButton(this, m_imgSave, true);
		m_btnUndo = new myButton(this, m_imgUndo, true);
		m_btnDelete = new myButton(this, m_imgDelete, true);
		m_btnDelSet = new myButton(this, m_imgDelSet, true);
		m_btnGerman = new myButton(this, m_imgGerman, false);
		m_btnEnglish = new myButton(this, m_imgEnglish, false);
		m_btnHebrew = new myButton(this, m_imgHebrew, false);
		m_btnRefresh = new myButton(this, m_imgRefresh, true);
		m_btnSetup = new myButton(this, m_imgSetup, true);
		m_btnRenameSet = new myButton(this, m_imgRenameSet, false);
		m_lblStatus = new JLabel("Ready");

		midPanel.add(m_btnFirst);
		midPanel.add(m_btnPrev);
		midPanel.add(m_btnNext);
		midPanel.add(m_btnLast);
		midPanel.add(new JPanel());
		midPanel.add(new JPanel());

		// In read mode the editing buttons are still created but not added. selectLanguage and
		// enableControls can therefore call them without null checks.
		if (!m_bReadMode) {
			midPanel.add(m_btnAdd);
			midPanel.add(m_btnDelete);
			midPanel.add(m_btnSave);
			midPanel.add(m_btnUndo);
		}
		midPanel.add(new JPanel());
		midPanel.add(m_btnGerman);
		midPanel.add(m_btnEnglish);
		midPanel.add(m_btnHebrew);

		midPanel.add(new JPanel());
		midPanel.add(m_btnRefresh);
		if (!m_bReadMode) {
			midPanel.add(m_btnSetup);
			midPanel.add(m_btnRenameSet);

			midPanel.add(m_btnDelSet);
			midPanel.add(new JPanel());
			midPanel.add(m_btnSetRef);
		}

		buttonPanel.add(midPanel, BorderLayout.CENTER);
		buttonPanel.add(leftPanel, BorderLayout.EAST);

		// Runs last because it sets tooltips on every button created above.
		selectLanguage(0);

		return buttonPanel;
	}

	// This hook lets subclasses create their own content.
	protected void buildContent() {
		desktop = new JDesktopPane();
		add(desktop);
	}

	public void quit() {
		System.exit(0);
	}

///////////////////////////////////////////////////////
	public ImageIcon loadImageIcon(String path, String description) {
		// Outside an applet the path is a file path relative to the working directory. Inside one
		// it is resolved against the applet's code base, and a malformed URL yields null.
		if (m_applet == null) {
			return new ImageIcon(path, description);
		}
		URL imgURL;
		try {
			imgURL = new URL(m_applet.getCodeBase(), path);
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
			return null;

		}
		return new ImageIcon(imgURL, description);
	}

	private void LoadButtonImages() {
		m_imgFirst = loadImageIcon("images/First2.gif", null);
		m_imgPrev = loadImageIcon("images/Prev2.gif", null);
		m_imgNext = loadImageIcon("images/Next2.gif", null);
		m_imgLast = loadImageIcon("images/Last2.gif", null);
		m_imgGerman = loadImageIcon("images/German.gif", null);
		m_imgEnglish = loadImageIcon("images/English.gif", null);
		m_imgHebrew = loadImageIcon("images/Hebrew.gif", null);

		m_imgHebrew = loadImageIcon("images/Hebrew.gif", null);
		m_imgAdd = loadImageIcon("images/New.gif", null);
		m_imgDelete = loadImageIcon("images/Delete.gif", null);
		m_imgDelSet = loadImageIcon("images/Delete.gif", null);

		m_imgSave = loadImageIcon("images/Save.gif", null);
		m_imgUndo = loadImageIcon("images/Undo.gif", null);
		m_imgNotFound = loadImageIcon("images/Cross.gif", null);
		m_imgRefresh = loadImageIcon("images/Refresh.gif", null);
		m_imgSetup = loadImageIcon("images/Setup.gif", null);
		m_imgRenameSet = loadImageIcon("images/rename.gif", null);
		m_imgGoto = loadImageIcon("images/goto.gif", null);
		m_imgSetRef = loadImageIcon("images/SetRef.gif", null);
		m_imgLogin = loadImageIcon("images/login.jpg", null);
	}
	//////////////////////////////////////////////
	public boolean connectToDB() {

		//Create the dialog and its components.
		final String button1 = "Connect";

		String title = "Database connection";
		// createConnectionDialog assigns userNameField and passwordField, which the Connect branch
		// reads after the dialog closes.
		final JPanel connectionPanel = createConnectionDialog();

		String[] options = {
				button1
		};

		// The single option has index 0. Closing the dialog returns -1: without a connection the
		// program ends, as when connecting fails.
		if (JOptionPane.showOptionDialog(getFrame(), // Center in window.
				connectionPanel, title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, m_imgLogin, // Use a custom Icon.
				options, // the titles of buttons
				options[0]) == 0) {
			try {

				// Load the JDBC driver and register it
				DriverManager.registerDriver(new OracleDriver());

				Class.forName(m_strDBDriver);

				m_strUserName = userNameField.getText();
				m_strPasswd = passwordField.getText();

				// let users log in as guests
				if (m_strUserName.trim().equalsIgnoreCase(strGuest)) {
					m_strTableOwner = "CORPUS.";
					m_bReadMode = true;
				}

				// Four separate connections share the same credentials, and both shared statements
				// are created from the first one.
				m_connection = DriverManager.getConnection(m_strDBURL, m_strUserName, m_strPasswd);
				m_connection2 = DriverManager.getConnection(m_strDBURL, m_strUserName, m_strPasswd);
				m_connection3 = DriverManager.getConnection(m_strDBURL, m_strUserName, m_strPasswd);
				m_connection4 = DriverManager.getConnection(m_strDBURL, m_strUserName, m_strPasswd);

				m_statement = m_connection.createStatement();
				m_statement2 = m_connection.createStatement();

				System.out.println("connection succeeded!");
			}
			catch (Exception ex) {
				ex.printStackTrace();
				Utils.messageBox("connection to database failed! " + ex.getMessage());
				// quit calls System.exit, so the return below is reached only if exit does not
				// happen.
				quit();
				return false;
			}
		}
		else {
			quit();
			return false;
		}
		return true;
	}

	//////////////////////////////////////////////
	public void initialize() {
		// System properties override the defaults, for example a -Dcorpus.db.url=... argument at
		// startup.
		m_strDBURL = System.getProperty("corpus.db.url", "jdbc:oracle:thin:@db.example:1521:orcl");
		m_strDBDriver = System.getProperty("corpus.db.driver", "oracle.jdbc.driver.OracleDriver");

	}
	///////////////////////////////////////////////
	JTextField driverField, serverField, userNameField;
	JPasswordField passwordField;

	public JPanel createConnectionDialog() {
		// Create all components and arrange them.

		JLabel usernameLabel = new JLabel("Username: ", SwingConstants.RIGHT);
		// The text given here is what the fields show when the dialog opens.
		userNameField = new JTextField("user");
		JLabel passwordLabel = new JLabel("Password: ", SwingConstants.RIGHT);
		passwordField = new JPasswordField("PASSWORD_PLACEHOLDER");

		// The false argument turns off double buffering for these panels.
		JPanel basepanel = new JPanel(false);
		// Labels and fields sit side by side in two one-column grids, so each label lines up with
		// its field row by row.
		basepanel.setLayout(new BoxLayout(basepanel, BoxLayout.X_AXIS));

		JPanel dlgLabels = new JPanel(false);
		dlgLabels.setLayout(new GridLayout(0, 1));
		dlgLabels.add(usernameLabel);
		dlgLabels.add(passwordLabel);

		JPanel dlgFields = new JPanel(false);
		dlgFields.setLayout(new GridLayout(0, 1));

		dlgFields.add(userNameField);
		dlgFields.add(passwordField);

		basepanel.add(dlgLabels);
		basepanel.add(dlgFields);
		return basepanel;
	}

	//////////////////////
	public static void refreshConnections() {
		// m_connection is left open, so the statements made from it, including those of each
		// panel, stay usable. On failure only a message is printed, and the fields may still hold
		// closed connections.
		try {
			// Each connection is closed on its own, so one that fails to close keeps none of the
			// others open. New connections are opened for all three.
			Utils.close(m_connection2);
			Utils.close(m_connection3);
			Utils.close(m_connection4);

			m_connection2 = DriverManager.getConnection(m_strDBURL, m_strUserName, m_strPasswd);
			m_connection3 = DriverManager.getConnection(m_strDBURL, m_strUserName, m_strPasswd);
			m_connection4 = DriverManager.getConnection(m_strDBURL, m_strUserName, m_strPasswd);

		}
		catch (Exception ex) {
			System.out.println("connection not succeeded! please restart...");
			ex.printStackTrace();
		}
	}
	public void setup() {
		SetupDialog dlg = new SetupDialog(this);
		dlg.show();
	}

	public void selectLanguage(int index) {
		// m_nLanguage keeps the real choice while the local index is narrowed for the two-entry
		// string tables. For Hebrew, m_nLanguage becomes 2 and index becomes 1, which gives
		// English tooltips.
		m_nLanguage = index;
		// Hebrew uses the English tooltips
		if (index == 2)
			index = 1;

		// Runs after m_nLanguage has been updated.
		for (int i = 0; i < 3; i++)
			m_Panel[i].changeLanguage();

		m_cbxSearch.setText(m_txtSearch[index]);

		m_btnFirst.setToolTipText(m_txtToolTip[index][TOP]);
		m_btnPrev.setToolTipText(m_txtToolTip[index][PREV]);
		m_btnNext.setToolTipText(m_txtToolTip[index][NEXT]);
		m_btnLast.setToolTipText(m_txtToolTip[index][BOTTOM]);
		m_btnAdd.setToolTipText(m_txtToolTip[index][4]);
		m_btnDelete.setToolTipText(m_txtToolTip[index][5]);
		m_btnUndo.setToolTipText(m_txtToolTip[index][6]);
		m_btnRefresh.setToolTipText(m_txtToolTip[index][7]);
		m_btnSetup.setToolTipText(m_txtToolTip[index][8]);
		m_btnRenameSet.setToolTipText(m_txtToolTip[index][9]);
		m_btnDelSet.setToolTipText(m_txtToolTip[index][11]);
		m_btnSetRef.setToolTipText(m_txtToolTip[index][12]);
	}

	// Moving trough records
	private static void moveSet(int nType) {
		try {
			// m_nSet is reset to 0 before the move. On the bibliography tab m_bRemoveFilter is
			// also set. An exception is shown, and revalidate runs either way.
			CMyPanel.m_nSet = 0;
			m_Panel[m_nCurrentTab].moveSet(nType);
			if (m_nCurrentTab == 0)
				CMyPanel.m_bRemoveFilter = true;

		}
		catch (Exception ex) {
			Utils.displayException(ex);
		}
		m_Panel[m_nCurrentTab].revalidate();
	}

	public void addRecord() {
		// Pending edits of the current record are handled before its fields are cleared for the
		// new entry.
		m_Panel[m_nCurrentTab].checkForUpdate();
		m_bAdd = true;
		m_bModify = false;
		m_Panel[m_nCurrentTab].clearFields();
	}
	public static void saveRecord() {
		// After the insert, the view jumps to the last record with the same move the Last button
		// uses.
		if (m_bAdd) {
			m_Panel[m_nCurrentTab].insertSet();
			moveSet(MainPanel.BOTTOM);
		}
		else if (m_bModify) {
			m_Panel[m_nCurrentTab].updateSet();
		}
		afterEdit();
	}

	public static void afterEdit() {
		m_bModify = false;
		m_bAdd = false;
	}

	public void enableControls(boolean bEnable) {
		// A tab stays enabled if bEnable is true or it is the current tab. Disabling while on tab
		// 1 leaves only tab 1 enabled, so the tab in use is never disabled.
		for (int i = 0; i < 3; i++)
			m_tabs.setEnabledAt(i, m_nCurrentTab == i || bEnable);

		m_btnFirst.setEnabled(bEnable);
		m_btnPrev.setEnabled(bEnable);
		m_btnNext.setEnabled(bEnable);
		m_btnLast.setEnabled(bEnable);
		// In read mode Save and Add stay enabled whatever bEnable is.
		m_btnSave.setEnabled(bEnable || m_bReadMode);
		m_btnAdd.setEnabled(bEnable || m_bReadMode);

		m_btnRefresh.setEnabled(bEnable);
	}

	public static void stopThreads() {
		// Only a thread that exists and is still alive is stopped.
		if (m_Panel[m_nCurrentTab].m_ThumbThread != null)
			if (m_Panel[m_nCurrentTab].m_ThumbThread.isAlive())
				m_Panel[m_nCurrentTab].m_ThumbThread.stopThread();
	}

	public static String getCurrentSet() {
		// Reads at CMyPanel.m_nSet rather than at the combo box selection, and trims the entry.
		return ((String) m_cmbSet.getItemAt(CMyPanel.m_nSet)).trim();
	}

	public static long getCurrentSetID() {
		int nSel = m_cmbSet.getSelectedIndex();

		// In ref mode this reads m_lSetRefID, otherwise m_lSetIDs, both at the selected index.
		// With nothing selected the index is -1 and the array access throws.
		return m_bRef ? BibliographiePanel.m_lSetRefID[nSel] : BibliographiePanel.m_lSetIDs[nSel];
	}

	public static long getSetID() {
		return BibliographiePanel.m_lSetIDs[m_cmbSet.getSelectedIndex()];
	}

	public static void gotoRefBook() {
		m_Panel[m_nCurrentTab].gotoRefBib();
	}

	public void setSetRef() {
		refDlg dlg = new refDlg(this);
		dlg.show();
		long nBuchID = dlg.getBibID();
		long nSetID = dlg.getSetID();

		// Only a positive set ID or exactly -1 is written; 0 and other negatives change nothing.
		// The row updated is the selected set from getSetID, and the set list is then refilled.
		if ((nSetID > 0) || (nSetID == -1)) {
			Utils.executeString("UPDATE SETS SET REFBIBID=" + nBuchID + ", REFSETID=" + nSetID + " WHERE ID = " + getSetID(), true);
			fillSetCmbBox(true);
		}
	}
	public static void fillSetCmbBox(boolean isImport) {
		// Only the bibliography panel's set list is refilled and marked changed.
		m_Panel[0].fillSetCmbBox();
		m_Panel[0].setChanged();
	}

	public static String getBibTitle() {
		return Utils.getString("SELECT TITEL FROM BIB WHERE ID=" + getCurrentID());
	}

	public static void deleteSet() {
		int nOption = JOptionPane.showConfirmDialog(mainPanel, "Wollen Sie den Set " + getCurrentSet() + "wirklich löschen?", "Set Löschen", JOptionPane.YES_NO_OPTION);
		if (nOption == JOptionPane.YES_OPTION) {
			mainPanel.setCursor(cursorWait);
			String cmdString = "DELETE FROM SETS WHERE ID = " + getSetID();
			// try-with-resources closes the statement even when the delete fails, and COMMIT is
			// sent as a separate statement. m_nSet is reset and the list refilled whether or not
			// the delete succeeded.
			try (Statement t = m_connection.createStatement()) {
				t.executeUpdate(cmdString);
				t.executeUpdate("COMMIT");

			}
			catch (Exception ex) {
				JOptionPane.showMessageDialog(mainPanel, "remove set: failed!");
				ex.printStackTrace();
			}
			CMyPanel.m_nSet = 0;
			fillSetCmbBox(true);

			mainPanel.setCursor(cursorDefault);
		}
	}

	public static void renameSet() {
		// The set is picked by CMyPanel.m_nSet, the same index the dialog title in the overload
		// uses.
		renameSet(BibliographiePanel.m_lSetIDs[CMyPanel.m_nSet]);
	}

	public static void renameSet(long nSetID) {
		String txtTitle = "Setname: '" + BibliographiePanel.m_strSetNames[CMyPanel.m_nSet] + "'";
		String txtMsg;
		String txtDone;

		if (m_nLanguage == 0) {
			txtMsg = "Alias: '" + getCurrentSet() + "' umbenennen nach ";
			txtDone = "die Umbenennung wurde erfolgreich durchgeführt!";
		}
		else {
			txtMsg = "Alias: '" + getCurrentSet() + "' rename to ";
			txtDone = "Rename succeeded";
		}

		Object[] message = {
				txtTitle,
				txtMsg
		};

		// Returns null on cancel, and then nothing changes. An empty entry is still written as the
		// new alias.
		String selectedValue = JOptionPane.showInputDialog(mainPanel, message);
		if (selectedValue != null) {
			boolean ok = true;

			// The alias and ID are bound as parameters, and both statements are closed on exit.
			// Success is reported, and the lists refreshed, only when no exception occurred.
			try (PreparedStatement p = m_connection.prepareStatement("UPDATE SETS set ALIAS = ? WHERE ID = ?");
					Statement t = m_connection.createStatement()) {
				p.setString(1, selectedValue);
				p.setLong(2, nSetID);
				p.executeUpdate();
				t.executeUpdate("COMMIT");

			}
			catch (Exception ex) {
				JOptionPane.showMessageDialog(mainPanel, "rename set failed");
				ex.printStackTrace();
				ok = false;
			}

			if (ok) {
				JOptionPane.showMessageDialog(mainPanel, txtDone);
				m_Panel[0].fillSetCmbBox();
				if (m_nCurrentTab == 2)
					m_Panel[m_nCurrentTab].panelActivated();
			}
		}
	}

	public static void doRefresh() {
		m_Panel[m_nCurrentTab].doRefresh();
	}

	public static void deleteRecord() {
		// The guest login returns without asking or deleting anything.
		if (m_bReadMode)
			return;

		int nOption = JOptionPane.showConfirmDialog(mainPanel, "Wollen Sie diesen Eintrag wirklich löschen?", "Löschen", JOptionPane.YES_NO_OPTION);

		if (nOption == JOptionPane.YES_OPTION) {
			mainPanel.setCursor(cursorWait);
			m_Panel[m_nCurrentTab].deleteRecord();
			mainPanel.setCursor(cursorDefault);
			Utils.messageBox("delete done...");
		}
	}

	public static void clearImages() {
		m_Panel[m_nCurrentTab].clearImages();
	}

	public static void setFont(Component comp) {
		if (m_nLanguage == 2)
			comp.setFont(CTextArea.HebrewFont);
		else
			comp.setFont(CTextArea.SystemFont);
	}

	public static void setEditColor(boolean bEditColor) {
		for (int i = 0; i < 3; i++)
			m_Panel[i].setEditColor(bEditColor);
	}

	JDesktopPane desktop;
	/**
	 * For a 1920 by 1080 screen the constructor sets the bounds to 50, 50, 1820, 980.
	 */
	final int inset = 50;
	public int m_nBuchstaben;
	public int m_nSatzzeichen;
	public int m_nVokalzeichen;
	public int m_nBetonungszeichen;
	public int m_nTypographiezeichen;
	public int m_nPhotographie;

	ButtonListener buttonListener = new ButtonListener();
	JTabbedPane m_tabs = new JTabbedPane();

	/**
	 * Order matters here. initialize() supplies the URL and driver that connectToDB() reads, and
	 * connectToDB() sets m_bReadMode before buildTabs() builds the buttons that depend on it.
	 * buildTabs() creates m_Panel[0..2] before buildControlPanel(), whose selectLanguage(0) calls
	 * changeLanguage() on every panel. The undo and save buttons only exist after buildTabs().
	 */
	public MainPanel()  {
		// Set first, because the static helpers use mainPanel as the parent for their dialogs.
		mainPanel = this;

		// Center the frame.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		setBounds(inset, inset, screenSize.width - inset * 2, screenSize.height - inset * 2);

		// Creates History in the working directory, outside an applet only. If the directory
		// already exists, mkdir returns false and that result is ignored.
		if (m_applet == null)
			new File("History/").mkdir();

		// now do the normal stuff
		initialize();
		// Loaded before connectToDB so the login dialog can show m_imgLogin.
		LoadButtonImages();
		connectToDB();
		buildTabs();
		m_nCurrentTab = 0;
		// Undo and Save start disabled until there is an edit to act on.
		m_btnUndo.setEnabled(false);
		m_btnSave.setEnabled(false);

		// Each panel gets its own statement from the main connection, and the first panel loads
		// its first record. An error here is shown.
		try {
			for (int i = 0; i < 3; i++)
				m_Panel[i].m_statement = m_connection.createStatement();
			m_Panel[0].moveSet(TOP);
		} catch (Exception ex) { Utils.displayException(ex); }
	}

	// start outside an applet: the panel in a frame, built on the event thread
	public static void main(String[] args) {
		// The frame and panel are built on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame("Corpus");
				setFrame(frame);
				MainPanel panel = new MainPanel();
				frame.getContentPane().add(panel);
				// Closing the window closes the panels, connections and statements, then ends the
				// JVM.
				frame.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						quittingApplet();
						System.exit(0);
					}
				});
				// The frame takes the bounds set in the panel's constructor, so the window is
				// inset from the screen edges.
				frame.setBounds(panel.getBounds());
				frame.setVisible(true);
			}
		});
	}

	class ButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			// The cast holds because the only component that registers this listener is myButton,
			// in its constructors.
			myButton button = (myButton) evt.getSource();

			// if we want to stop a thred while we leave some tab, do this here:
			if (button.m_bStopThreads) {
				stopThreads();
			}
			if (button == m_btnFirst) {
				moveSet(MainPanel.TOP);
			}
			else if (button == m_btnPrev) {
				moveSet(MainPanel.PREV);
			}
			else if (button == m_btnNext) {
				moveSet(MainPanel.NEXT);
			}
			else if (button == m_btnLast) {
				moveSet(MainPanel.BOTTOM);
			}
			else if (button == m_btnAdd) {
				addRecord();
			}
			else if (button == m_btnSave) {
				// The Save button runs checkForUpdate on the current panel, not saveRecord.
				m_Panel[m_nCurrentTab].checkForUpdate();
			}
			else if (button == m_btnUndo) {
				m_Panel[m_nCurrentTab].restoreFields();
			}
			else if (button == m_btnGerman) {
				selectLanguage(0);
			}
			else if (button == m_btnEnglish) {
				selectLanguage(1);
			}
			else if (button == m_btnHebrew) {
				selectLanguage(2);
			}
			else if (button == m_btnSetup) {
				setup();
			}
			else if (button == m_btnRefresh) {
				doRefresh();
			}
			else if (button == m_btnDelete) {
				deleteRecord();
			}
			else if (button == m_btnRenameSet) {
				renameSet();
			}
			else if (button == m_btnDelSet){
				deleteSet();
			}
			else if (button == m_btnSetRef) {
				setSetRef();
			}
		}
	}

	/**
	 * Each button registers its owner's shared listener when it is constructed. That field is
	 * initialized before the MainPanel constructor body runs, so it is never null here.
	 */
	static class myButton extends JButton {
		private final MainPanel owner;
		boolean m_bStopThreads;

		myButton(MainPanel aOwner, String title, boolean bStopThreads) {
			super(title);
			owner = aOwner;
			m_bStopThreads = bStopThreads;
			this.addActionListener(owner.buttonListener);
		}

		myButton(MainPanel aOwner, ImageIcon img, boolean bStopThreads) {
			super(img);
			owner = aOwner;
			m_bStopThreads = bStopThreads;
			this.addActionListener(owner.buttonListener);

		}
	}

}
