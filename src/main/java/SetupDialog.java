/*
 * Imports a directory tree, such as a CD, into the database: a book row, page images and character
 * sets with their thumbnail images, all driven from a modal Swing dialog. The constructor builds
 * the options and status panels, and "Import CD" starts ImportCDThread. That thread reads the path
 * field and loads the book name, then does one of two things: it imports the whole tree (book,
 * "Schmuck" set, Typographie, pages, then Set_01, Set_02 and so on until one is missing), or it
 * adds one set to the current book. Each set runs loadCharInfo, loadSetInfo, addSet and then
 * scanCharacters per subdirectory, in that order, because the EXPORT.DAT flag decides REFSETID and
 * addSet stores the set ID that every TYPO row receives. The thread and the loaders share state
 * through the dialog's fields, through the static m_strLine that getLine fills, and through the
 * status list m_ListModel.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Modal dialog that owns the import options, the status log and the single import thread; its
 * instance fields also serve as the working state of that thread.
 */
public class SetupDialog extends JDialog  {

  /**
   * Static byte count summed over all getLine calls; it is reset only when getLine gets true, and
   * every call shown passes false, so it keeps growing across files.
   */
  static int nOffset = 0; 
  /**
   * Static buffer holding the last line getLine read, including its '\n'; each loader reads it
   * right after a getLine call, because the next call overwrites it.
   */
  static String m_strLine = "";
  /**
   * Set name taken from the first line of QUELLE.TXT; addSet falls back to it when no name is
   * given, and loadSetInfo clears it to "" when the file is missing.
   */
  public static String m_strSetName;
  /**
   * Number of names in strBuchstaben that getOrder searches; vowel orders start at this value, so
   * letters take orders 0 to 26 and vowel signs 27 to 39.
   */
  static final int MAXBUCHSTABEN = 27;
  static final int MAXVOKALE = 13;
  /**
   * A name's position here is the letter's order, which becomes CHARID and the index into chInfo,
   * for example "gimel" is 2; final forms have their own slots.
   */
  public static String strBuchstaben[] = { "alef", "bet", "gimel", "dalet", "heh", "waw", "sajin", "chet",
                        "tet", "jod", "kaf", "endkaf", "lamed", "mem", "endmem", "nun", "endnun", "ssamech", "ajin",
                        "peh", "endpeh", "zadeh", "endzadeh", "kof", "resch", "schin", "taw" };

  /**
   * A vowel sign's order is MAXBUCHSTABEN plus its position here, for example "schwa" at index 7
   * becomes 34 and "dagesch" at 12 becomes 39.
   */
  public static String strVokalzeichen[] = { "kamatz", "patach", "chataf-patach", "chirik",
                        "zejreh", "ssegol", "chataf-ssegol", "schwa", "cholam", "chataf-kamatz",
                        "schuruk", "kubbuz", "dagesch" };

  /**
   * EXPORT.DAT holds a set's letter measurements for loadCharInfo; the first line of QUELLE.TXT
   * gives the set name.
   */
  private static final String EXPORTFILE  = "EXPORT.DAT";
  private static final String SOURCEFILE  = "QUELLE.TXT";
  BibliographiePanel panBib;
  PhotographiePanel panPhoto;
  TypographiePanel panTypo;
  JProgressBar m_progressBar;
  /**
   * Only the initial text of the path field; ImportCDThread reads the field, so a directory picked
   * with "Source" replaces it.
   */
  final String DEFAULTPATH = "E:/Thumbnails/"; 
  /**
   * File whose first line is the book title; loadBookInfo looks for it in the chosen directory,
   * then at the drive root.
   */
  final String BOOKFILE   = "INHALT.TXT";
  JFileChooser chooser;
  ImportCDThread m_Thread;
  JRadioButton m_btnInsert;
  JRadioButton m_btnNewSet;
  JCheckBox m_btnSmall;
  JCheckBox m_btnLittle;
  JCheckBox m_btnBig;
  JCheckBox m_btnVek;
  JCheckBox m_btnOvw1;
  JCheckBox m_btnOvw2;
  JCheckBox m_btnOvw3;
  JLabel  m_labelStatus;
  JLabel lblPath;
  JTextField m_edtPath;
  JTextField m_edtSetname;
  JButton btnOk;
  JButton btnImport;
  JButton btnSource;
  Dimension m_dlgSize;
  private MainPanel m_mainPanel;
  JScrollPane m_scrollPane  ;
  DefaultListModel m_ListModel;

  /**
   * ID of the book that every inserted row refers to; run sets it from a new TITEL row or from
   * MainPanel.getCurrentID().
   */
  private long m_lBuchID;
  /**
   * Running set number written as SETTYP; whole-CD import starts it at 0 for "Schmuck" and adds
   * one per Set_NN directory.
   */
  private int   m_nSetID;
  /**
   * ID of the SETS row last made by addSet; scanCharacters writes it into each TYPO row.
   */
  private long  m_lCurrentSetID;
  /**
   * Highest TYPO NR, read at the start of each scanCharacters call; each row's NR is m_nOrder plus
   * this value.
   */
  private long m_lMaxNR;
  /**
   * Order of the current character, stored as CHARID; reset per Set_NN, then looked up or
   * incremented for each file.
   */
  private long m_nOrder = 0;
  /**
   * True when the current set's EXPORT.DAT was read; it picks REFSETID in addSet and decides
   * whether scanSet scans any character folder.
   */
  private boolean m_bSetNotEmpty;

  /**
   * Scratch sizes and paths of the current file's variants 0 to 3 (small, medium, big, vector);
   * cleared per file and shared by scanCharacters and scanPages.
   */
  private long lSize1, lSize2, lSize3, lSize4;
  private String sFile1, sFile2, sFile3, sFile4;
  private String m_strBookName = "";
  /**
   * Number of chInfo slots that loadCharInfo renews on each call; slots 27 to 49 are never filled,
   * and scanCharacters reads chInfo only for letter rows.
   */
  final int CHARACTERCOUNT = 27;
  /**
   * Letter measurements indexed by letter order, so scanCharacters finds a letter's values with
   * chInfo[m_nOrder].
   */
  public charInfo chInfo[] = new charInfo[50];


  public SetupDialog(MainPanel m_mainPanel)
  {
   // Modal on MainPanel.m_Frame, so that frame is blocked while the dialog is shown.
   super(MainPanel.m_Frame, true);
   this.m_mainPanel = m_mainPanel;
   setTitle("Setup");
   // The first three entries of MainPanel.m_Panel must be these panel types in this order, or the
   // casts throw ClassCastException.
   panBib = (BibliographiePanel)MainPanel.m_Panel[0];
   panPhoto = (PhotographiePanel)MainPanel.m_Panel[1];
   panTypo = (TypographiePanel)MainPanel.m_Panel[2];

   // center the dialog on the screen
   Dimension screenSize = getToolkit().getScreenSize();
   // Two thirds of the screen each way: a 1920 x 1080 screen gives 1280 x 720, placed at (320,
   // 180).
   setSize((int)(screenSize.width / 1.5), (int)(screenSize.height / 1.5));
   // Stored before buildSetupPanel runs, because that method places the status label from this
   // size.
   m_dlgSize = getSize();
   setLocation((screenSize.width - m_dlgSize.width) / 2, (screenSize.height - m_dlgSize.height) / 2);

   JPanel panMain = new JPanel();
   panMain.setLayout(new BorderLayout());
   // Created once with the dialog; a Thread can be started only once, which is why the Import
   // button is disabled when pressed and never enabled again.
   m_Thread = new ImportCDThread(this);

   JPanel panButtons = new JPanel();
   panButtons.setLayout(new FlowLayout(FlowLayout.CENTER));
   m_progressBar = new JProgressBar();

   btnOk = new JButton("Done");
   btnOk.addActionListener(new ActionListener()
    {
     public void actionPerformed(ActionEvent e)
     {
      OKPressed();
     }
    }
   );
   panButtons.add(btnOk);
   // Enter presses Done.
   getRootPane().setDefaultButton(btnOk);

   btnImport = new JButton("Import CD");
   btnImport.addActionListener(new ActionListener()
    {
     public void actionPerformed(ActionEvent e)
     {
      // Both buttons stay disabled while importing; run enables only Done again when it finishes.
      btnOk.setEnabled(false);
      btnImport.setEnabled(false);
      m_ListModel.addElement("starting import...");
      m_Thread.start();
     }
    }
   );
   panButtons.add(btnImport);

   // buildSetupPanel creates m_edtPath, so the default path can only be set after this call.
   panMain.add(buildSetupPanel(), BorderLayout.CENTER);
   panMain.add(panButtons, BorderLayout.SOUTH);
   getContentPane().add(panMain);
   m_edtPath.setText(DEFAULTPATH);
  }

  /**
   * Walks up the parent chain and returns the first Frame, or null when there is none.
   */
  private Frame getFrame()
  {
   Container parent = getParent();

    while (parent != null)
    {
     if (parent instanceof Frame) return (Frame)parent;
     parent = parent.getParent();
    }
   return null;
  }

  /**
   * Builds two equal columns: options above the progress bar on the left, the scrolling status log
   * on the right.
   */
  public JPanel buildSetupPanel()
  {
   JPanel m_panel = new JPanel();
   // One row with as many columns as components, so the two halves get equal width.
   m_panel.setLayout(new GridLayout(1,0));

   JPanel m_options = new JPanel();
   // No layout manager: each child is placed by setBounds, and a child without bounds stays at
   // zero size.
   m_options.setLayout(null);
   m_options.setBorder(new TitledBorder("import options"));

   // insert complete cd
   m_btnInsert = new JRadioButton("whole CD");
   m_btnNewSet = new JRadioButton("new Set");

   // Only one mode can be selected; "whole CD" is the default, matching the disabled set name
   // field.
   ButtonGroup m_btnGroup = new ButtonGroup();
   m_btnGroup.add(m_btnInsert);
   m_btnGroup.add(m_btnNewSet);
   m_btnInsert.setSelected(true);
   m_btnInsert.setBounds(20,20,100,30);
   m_btnNewSet.setBounds(120,20,100,30);
   m_options.add(m_btnInsert);
   m_options.add(m_btnNewSet);
   m_btnSmall     = new JCheckBox("small");
   m_btnLittle    = new JCheckBox("medium");
   m_btnBig       = new JCheckBox("big");
   m_btnVek       = new JCheckBox("vector");
   m_btnSmall.setBounds(20,60,100,20);
   m_btnLittle.setBounds(20,75,100,20);
   m_btnBig.setBounds(20,90,100,20);
   m_btnVek.setBounds(20,105,100,20);
   m_options.add(m_btnSmall);
   m_options.add(m_btnLittle);
   m_options.add(m_btnBig);
   m_options.add(m_btnVek);
   ButtonListener btnListener = new ButtonListener();
   m_btnInsert.addActionListener(btnListener);
   m_btnNewSet.addActionListener(btnListener);

   JPanel m_status = new JPanel();
   m_status.setBorder(new TitledBorder("status"));
   m_status.setLayout(new BorderLayout());
   // Log shared with the loaders and the import thread, which each append a line per step.
   m_ListModel = new DefaultListModel();
   JList m_listStatus = new JList(m_ListModel);
   m_scrollPane = new JScrollPane(m_listStatus);

   btnSource = new JButton("Source");
   btnSource.addActionListener(new ActionListener()
    {
     public void actionPerformed(ActionEvent e)
     {
      // A new chooser on each press, limited to directories.
      chooser = new JFileChooser();
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

      int returnVal = chooser.showDialog(MainPanel.mainPanel, null);
      if(returnVal == JFileChooser.APPROVE_OPTION) {
       // make sure the path ends with the platform's separator
       String m_strPath = chooser.getSelectedFile().getAbsolutePath();
       // run() accepts a trailing '/' or '\\'.
       if (!m_strPath.endsWith(File.separator))
        m_strPath += File.separator;
       m_edtPath.setText(m_strPath);
       }
     }
    }
   );

   // Created after the Source listener is added; the listener only refers to it when clicked, by
   // which time it exists.
   m_edtPath = new JTextField();
   m_edtPath.setBounds(95,180,235,20);
   m_options.add(m_edtPath);
   btnSource.setBounds(10,180,80,20);
   m_options.add(btnSource);

   lblPath       = new JLabel("setname");
   lblPath.setBounds(10,200,100,20);
   MainPanel.setFont(lblPath);
   m_edtSetname  = new JTextField();
   m_edtSetname.setBounds(10,220,320,20);
   m_options.add(m_edtSetname);
   // Disabled to match the default "whole CD" mode; ButtonListener switches label and field
   // together.
   lblPath.setEnabled(false);
   m_edtSetname.setEnabled(false);

   m_labelStatus = new JLabel();
   m_labelStatus.setFont(CTextArea.SystemFont);
   // Placed from the dialog size: a 1280 x 720 dialog puts it at y 600 with a width of 640.
   m_labelStatus.setBounds(10,m_dlgSize.height - 120,m_dlgSize.width / 2,15);
   m_options.add(lblPath);
   m_options.add(m_labelStatus);

   m_status.add(m_scrollPane);

   JPanel m_progress = new JPanel();
   m_progress.setLayout(new BorderLayout());
   m_progressBar.setBounds(20,120,200,20);
   m_progress.add(m_progressBar);
   m_progress.setBorder(new TitledBorder(""));

   JPanel panLeft = new JPanel();
   panLeft.setLayout(new BorderLayout());
   panLeft.add(m_options,BorderLayout.CENTER);
   panLeft.add(m_progress,BorderLayout.SOUTH);

   m_panel.add(panLeft);
   m_panel.add(m_status);
   return m_panel;
  }

  class ButtonListener implements ActionListener {
  // the set name can only be entered for a new set
  public void actionPerformed(ActionEvent e) {
    // Both radio buttons share this listener, so the event source decides which way the label and
    // field are switched.
    JComponent m_btn = (JComponent)e.getSource();
    if (m_btn == m_btnInsert)
      {
       lblPath.setEnabled(false);
       m_edtSetname.setEnabled(false);
      }
     if (m_btn == m_btnNewSet)
      {
       lblPath.setEnabled(true);
       m_edtSetname.setEnabled(true);
      }
    }
  }

  /**
   * Stops the import thread if it is still running, then hides the dialog without disposing it.
   */
  public void OKPressed()
   {
    if (m_Thread.isAlive()) m_Thread.stop();
    this.setVisible(false);
   }
    
 /**
  * Fills chInfo from the set's EXPORT.DAT and returns whether the file was found; on false chInfo
  * keeps any earlier set's values, but scanSet then scans no characters.
  */
 public boolean loadCharInfo(String m_strPath)
 {
  FileInputStream in=null;
  String m_strFile = m_strPath + "/" + EXPORTFILE;
  String m_strChar;
  boolean bStop = false;
  int nCount = 0;

  File f = new File(m_strFile);
  try {
    in = new FileInputStream(f);
  } catch (FileNotFoundException e) {
    // Report the problem
    m_ListModel.addElement(EXPORTFILE + " not found!");
    return false;
  }

  m_ListModel.addElement("Loading " + EXPORTFILE);

  // The first 27 slots are renewed on each call, so letters absent from the file stay bExists
  // false with null values, which sqlNumber turns into NULL.
  for (int i=0;i<CHARACTERCOUNT;i++)
   {
    chInfo[i] = new charInfo();
    chInfo[i].bExists = false;
   }

  // Each pass reads one record: a name line, a line that is skipped, a width line that is skipped,
  // four value lines and another line; the last read decides whether more follows.
  while (!bStop)
   {
    getLine(in, false);  // leere Zeile
    // A line under 3 characters counts as blank, so one more line is read to reach the name line.
    if (m_strLine.length() < 3)
     getLine(in, false);  // leere Zeile

    // The name runs from index 12 and drops the last two characters, so a 19-character line yields
    // characters 12 to 16; a line shorter than 14 characters throws
    // StringIndexOutOfBoundsException.
    m_strChar = m_strLine.substring(12,m_strLine.length() - 2);
    // The spelling "aijin" is mapped to "ajin" so that getOrder finds it at index 18.
    if ((m_strChar.length() >= 5) && (m_strChar.substring(0, 5).compareTo("aijin") == 0)) m_strChar="ajin";
    // danach size of character
    int nChar = getOrder(strBuchstaben,m_strChar,MAXBUCHSTABEN);
    chInfo[nChar].nOrder = nChar;
    chInfo[nChar].name = m_strChar;
    chInfo[nChar].bExists = true;
    getLine(in, false);  // leere Zeile
    getLine(in, false);  // Breite aktuell
    // Each value starts at index 27 and drops the last two characters; getLine already turned
    // commas into points, so "12,5" arrives as "12.5". A value on the file's last line is not
    // stored, since getLine returns false for it.
    if (getLine(in, false)) chInfo[nChar].hoehe = m_strLine.substring(27,m_strLine.length() - 2);
    if (getLine(in, false)) chInfo[nChar].breite = m_strLine.substring(27,m_strLine.length() - 2);
    if (getLine(in, false)) chInfo[nChar].ohdickte = m_strLine.substring(27,m_strLine.length() - 2);
    if (getLine(in, false)) chInfo[nChar].uhdickte = m_strLine.substring(27,m_strLine.length() - 2);

    getLine(in, false);  // leere Zeile
    // getLine returns false once the last byte is read, which ends the loop.
    bStop = !getLine(in, false);
   }
  // finally, we close the file.
  try {
      in.close();
    } catch (IOException e) {}
  return true;
 }

  /**
   * Sets m_strSetName from the first line of QUELLE.TXT, or to "" when the file is missing.
   */
  public void loadSetInfo(String m_strPath)
 {
  FileInputStream in=null;
  String m_strFile = m_strPath + "/" + SOURCEFILE;

  File f = new File(m_strFile);
  try {
    in = new FileInputStream(f);
  } catch (FileNotFoundException e) {
    // Report the problem; no name is left from a set before
    m_ListModel.addElement(SOURCEFILE + " not found!");
    m_strSetName = "";
    return;
  }

  m_ListModel.addElement("Loading " + SOURCEFILE);
  m_strLine = "";

  getLine(in, false);  // first line contains the setname
  // With an "Interne" prefix (any case), the name runs from index 24 and drops the last two
  // characters; otherwise it is the whole line including its line end. A line shorter than 7
  // characters throws.
  if (m_strLine.substring(0,7).compareToIgnoreCase("Interne") == 0)
   m_strSetName = m_strLine.substring(24,m_strLine.length() - 2);
  else m_strSetName = m_strLine;

  m_ListModel.addElement("SetName: " + m_strSetName);
  // finally, we close the file.
  try {
      in.close();
  } catch (IOException e) {}
 }

 /**
  * Reads the book name from INHALT.TXT in the directory, or else on the drive root.
  */
 public void loadBookInfo(String m_strPath)
 {
  FileInputStream in=null;
  String m_strFile = m_strPath + "/" + BOOKFILE;

  File f = new File(m_strFile);
  try {
    in = new FileInputStream(f);
  } catch (FileNotFoundException e) {
    // Report the problem
    m_ListModel.addElement(BOOKFILE + " not found!");
  }

  // try the second path
  if (in == null)
   {
    // Falls back to the first two characters of the path, the drive: "E:/Thumbnails/" gives
    // "E:/INHALT.TXT". When both attempts fail, two "not found" lines are logged and m_strBookName
    // keeps its previous value.
    m_strFile = m_strPath.substring(0,2) + "/" + BOOKFILE;
    File f2 = new File(m_strFile);
    try {
      in = new FileInputStream(f2);
    } catch (FileNotFoundException e) {
      // Report the problem
      m_ListModel.addElement(BOOKFILE + " not found!");
      return;
    }
   }

  m_ListModel.addElement("Loading " + BOOKFILE);
  m_strLine = "";

  getLine(in, false);  // first line contains the book name
  // Drops the last two characters of the first line; a line shorter than 2 characters throws.
  m_strBookName = m_strLine.substring(0,m_strLine.length() - 2);

  m_ListModel.addElement("Book: " + m_strBookName);
  // finally, we close the file.
  try {
      in.close();
  } catch (IOException e) {}
 }

  /**
   * Reads one line byte by byte into the static m_strLine, including its '\n'. Each byte becomes
   * one char, so only single-byte text is read correctly. Returns false once no more bytes are
   * available or a read fails, even if that last line was complete; a failed read ends the line.
   */
  public boolean getLine(FileInputStream in, boolean bResetOffset)
 {
  boolean bLineOK = false;
  boolean bFileOK = true;
  int nNewOffset = 0;
  byte bBuffer[] = new byte[1];
  char cZeichen;

  if (bResetOffset) nOffset = 0;
  m_strLine = "";

  while (!bLineOK)
   {
    try {
      // End of data is detected through available() after each byte rather than from read's return
      // value; with an empty file the untouched zero byte becomes a '\0' line and false is
      // returned.
      in.read(bBuffer,0,1);
      cZeichen = (char)bBuffer[0];
      m_strLine += cZeichen;
      if (cZeichen == '\n')
         bLineOK = true;
      nNewOffset++;
      if (in.available() <= 0) // end of file reached
       {
        bFileOK = false;
        break;
       }
    } catch (IOException e) {
	   e.printStackTrace();
           bLineOK = false;
           bFileOK = false;
           break;
    }
   }

  // Every comma becomes a point, in names as well as numbers, so "12,5" becomes "12.5" for
  // sqlNumber.
  m_strLine = m_strLine.replace(',','.');
  nOffset += nNewOffset;
  return bFileOK;
 }

       /**
        * Order of a letter name in strBuchstaben, 0 when it is not found.
        */
       public static int getOrder(String strName)
 {
  return getOrder(strBuchstaben, strName, MAXBUCHSTABEN);
 }

 /**
  * Returns the index of strName among the first nMax entries, compared case-insensitively, after
  * cutting at the first '_' past position 0: "Bet_a" gives 1, while "_bet" stays whole and is not
  * found. A missing name gives 0, the same as the first entry.
  */
 public static int getOrder(String [] strBuchstaben,String strName,int nMax)
 {
  int nOrder = 0;
  String m_name = strName;
  String m_strChar;
  // dateinamen durchsuchen
  // there may be a _ in the filename for the same letter
  // cut it now!!
  int nPos = m_name.indexOf("_");
  if (nPos > 0) m_name = m_name.substring(0,nPos);

  for (int i=0;i<nMax;i++)
   {
     m_strChar = strBuchstaben[i];
     if (m_name.equalsIgnoreCase(m_strChar))
      {
             nOrder = i;
             break;
      }
   }
  return nOrder;
   
 }
  /**
   * Accepts file names whose first character is the mask and counts each accepted name; the scan
   * methods use that count as the length of the listed array, so each listing needs a fresh
   * filter. A missing directory makes list return null with a count of 0, so the scan loops do not
   * run.
   */
  class myFilter implements FilenameFilter {
  char m_chMask;
  private int m_nCount;

  myFilter(char chMask)
  {
   m_chMask = chMask;
   m_nCount = 0;
  }

  public boolean accept(File directory, String filename)
   {
     if (filename.charAt(0) == m_chMask)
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
  }

  // Imports the book, its pages and its character sets from the chosen directory
  public static class ImportCDThread extends Thread {
    /**
     * Dialog whose fields hold the import state and whose widgets this thread updates directly.
     */
    private final SetupDialog owner;

    public ImportCDThread(SetupDialog o) {
        this.owner = o;
    }

    public void run() {
     boolean bFinished = false;
     int nSet = 1;
     // An empty path field makes the check below throw StringIndexOutOfBoundsException; "E:/CD"
     // becomes "E:/CD/".
     String m_strPath = this.owner.m_edtPath.getText();
     // every path ends with a '/';
     if (m_strPath.charAt(m_strPath.length() - 1) != '/')
        if (m_strPath.charAt(m_strPath.length() - 1) != '\\')
            m_strPath += '/';

     // Buchnamen einlesen
     owner.loadBookInfo(m_strPath);

     if (this.owner.m_btnInsert.isSelected())
      {
       long typoID;
       // Starts at 0 so the "Schmuck" set gets SETID 0 and Set_01 gets 1.
       this.owner.m_nSetID = 0;
       // insert book
       this.owner.m_lBuchID = this.owner.panBib.insertSet("TITEL","'" + this.owner.m_strBookName.replace("'", "''") + "'");
       Utils.createThumbTable(this.owner.m_lBuchID); // create Thumbnail table
       // insert typography information first
       String m_strTypoPath = m_strPath + "Typographie";
       // The typography set is always added, even when the "Typographie" directory does not exist.
       typoID = this.addSet("Schmuck");
       File f = new File(m_strTypoPath);
       // Type 5 scans the "Typographie/" folder under the root.
       if (f.exists()) this.scanCharacters(m_strPath,5,typoID);
       // insert all motifs that represent the typography
       if (scanPages(m_strPath) == 0)
        {
         scanPages(m_strPath + "Set_01/");
        }
       // and then insert setinformation
       do
        {
         // Two-digit numbering: 1 gives "Set_01/", 12 gives "Set_12/". The loop stops at the first
         // missing number, so with Set_01 and Set_03 only Set_01 is imported.
         String m_strSetPath = m_strPath + "Set_";               // Verzeichnis Buchstaben
         if (nSet>=10) m_strSetPath += nSet;
         else m_strSetPath += "0" + nSet;
         m_strSetPath += "/";
         // Verzeichnis existant ?
         File fSet = new File(m_strSetPath);
         if (fSet.exists())
          {
           this.owner.m_nSetID++;
           // The order restarts for each set, so non-letter characters count up from the start
           // again.
           this.owner.m_nOrder = 0;
           scanSet(m_strSetPath, null);
           nSet++;
          }
         else bFinished = true;
        }
       while (!bFinished);
      }
     else
      {
       // New-set mode adds one set to the book selected in the main panel; the chosen path is then
       // the set directory itself.
       this.owner.m_lBuchID = MainPanel.getCurrentID();
       // get maximum
       this.owner.m_nSetID = (int)Utils.getMaxFromTable("SETID","SETS");
       // An empty field makes addSet fall back to the name read from QUELLE.TXT.
       scanSet(m_strPath,this.owner.m_edtSetname.getText());
      }
     this.owner.m_labelStatus.setText("Import finished!");
     // Only Done is enabled again; Import stays off because this thread has already run.
     this.owner.btnOk.setEnabled(true);
    }

    // Inserts the set-entry into the database
    protected long addSet(String aName)
     {
      // get the id for the new set
      this.owner.m_lCurrentSetID = Utils.getMaxFromTable("ID","SETS");
      // An empty or null name takes m_strSetName; if that is still null, the text 'null' is
      // inserted, because concatenating null yields "null".
      if ((aName == null) || (aName.length() == 0)) aName = SetupDialog.m_strSetName;
      if (aName != null) aName = aName.replace("'", "''");
      // REFSETID is 0 for a set whose EXPORT.DAT was loaded and -1 otherwise; NAME and ALIAS get
      // the same text.
      Utils.executeString("INSERT INTO SETS " +
                          "(ID, BUCH_ID, SETID, NAME, ALIAS, REFSETID) VALUES " +
                          "(" + this.owner.m_lCurrentSetID + "," +
                          this.owner.m_lBuchID + "," +
                          this.owner.m_nSetID + ", " +
                          "'" + aName + "'," +
                          "'" + aName + "'," +
                          (this.owner.m_bSetNotEmpty ? 0:-1) + ")",true);

      // The returned ID also stays in m_lCurrentSetID, from which scanCharacters fills each TYPO
      // row.
      return this.owner.m_lCurrentSetID;
     }

    // Returns the value as a numeric SQL literal, or NULL if it is not a number
    private static String sqlNumber(String aValue)
     {
      // "12.5" is returned as it is, while "abc" and null give NULL; parseDouble accepts
      // surrounding whitespace, so such text passes with its spaces.
      if (aValue == null) return "NULL";
      try {
          Double.parseDouble(aValue);
          return aValue;
      } catch (NumberFormatException e) {
          return "NULL";
      }
     }

    /**
     * Loads one set directory and inserts its SETS row, then its characters only when EXPORT.DAT
     * was found; loadCharInfo must run first because addSet reads the flag it sets.
     */
    protected void scanSet(String m_strPath, String aName)
     {
      this.owner.m_bSetNotEmpty = this.owner.loadCharInfo(m_strPath);
      this.owner.loadSetInfo(m_strPath);

      long setID = this.addSet(aName);

      if (this.owner.m_bSetNotEmpty)
       {
        // now scan the directory Buchstaben
        scanCharacters(m_strPath,0,setID);
        scanCharacters(m_strPath,2,setID);
        scanCharacters(m_strPath,1,setID);
        scanCharacters(m_strPath,3,setID);
        // Type 4 has no folder name of its own, so the directory is the given path plus "/", for
        // example "Set_01/ligaturen/".
        scanCharacters(m_strPath + "buchstaben/ausgedehnt",4,setID);
        scanCharacters(m_strPath + "ligaturen",4,setID);
        scanCharacters(m_strPath + "sonstiges",4,setID);
       }
     }

   /**
    * Inserts one TYPO row per '0'-prefixed file in the type's folder, then a thumbnail record for
    * each variant file that exists, and uploads the variants whose size box is ticked.
    */
   public void scanCharacters(String m_strPath, int nSchrifttyp, long setID)
   {
    String m_strLine;
    String m_strType;

    this.owner.sFile4 = "";
    this.owner.sFile3 = "";
    this.owner.sFile2 = "";
    this.owner.sFile1 = "";

    // get current maximum
    this.owner.m_lMaxNR = Utils.getMaxFromTable("NR","TYPO");

    switch (nSchrifttyp)
     {
      case 0: m_strType    = "Buchstaben"; break;
      case 1: m_strType = "Satzzeichen"; break;
      case 2: m_strType = "Vokale"; break;
      case 3: m_strType = "Betonung"; break;
      case 5: m_strType = "Typographie"; break;
      default: m_strType = "";
     }

     // "E:/CD/Set_01/" with type 2 gives "E:/CD/Set_01/Vokale/".
     String m_strDir = m_strPath + m_strType + "/";
     this.owner.m_labelStatus.setText("scanning " + m_strDir);

     // Only the '0' (small) files are listed; the other variants are found by swapping that
     // prefix.
     myFilter m = this.owner.new myFilter('0');
     File dir = new File(m_strDir);
     String [] strFiles = dir.list(m);
     // Sorting fixes the insert order, which also decides m_nOrder for the types that count up.
     if (strFiles != null) Arrays.sort(strFiles);  // in the order of the file names
     m_strLine = "scanning directory : " + m_strDir;
     this.owner.m_ListModel.addElement(m_strLine);

     this.owner.m_progressBar.setMaximum(m.getCount());
     this.owner.m_progressBar.setValue(1);
     String m_strName;
     // take all files in the directory as characters
     for (int i=0;i<m.getCount();i++)
      {
       // "0bet_a.gif" gives m_strName "bet_a.gif", then "bet_a", cut to "bet"; "0x+bet.gif" keeps
       // the part after '+', also "bet". Names are expected to end in a four-character extension.
       m_strName = strFiles[i].substring(1,strFiles[i].length());
       String m_strCharFile= m_strName.substring(0,m_strName.length() - 4);
       // if the name contains a + as we know we take only the part
       // behind the first +
       int nPos = m_strCharFile.indexOf("+");
       if (nPos > 0) m_strCharFile = m_strCharFile.substring(nPos+1,m_strCharFile.length());
       // or if it contains _a,_b,_c as we only
       // need the part in front off the _ as character
       nPos = m_strCharFile.indexOf("_");
       if (nPos > 0) m_strCharFile = m_strCharFile.substring(0,nPos);

       m_strCharFile += ".gif";

       m_strLine = "Thumbnail " + m_strName + " inserted!";
       this.owner.m_ListModel.addElement(m_strLine);
       if (this.owner.m_progressBar.getValue() < this.owner.m_progressBar.getMaximum())
             this.owner.m_progressBar.setValue(i);

       // IDs stay 0 for variants whose file is missing, and 0 is written into the row.
       long lBID_V=0,lBID_H=0,lBID_M=0,lBID_L=0;

        String m_strChar = m_strCharFile.substring(0,m_strCharFile.length() - 4);
        // insert entry into table TYPO
        // first the out-ordering position
        if (nSchrifttyp == 0) //buchstaben
         {
          this.owner.m_nOrder = SetupDialog.getOrder(SetupDialog.strBuchstaben,m_strChar,MAXBUCHSTABEN);
         }
        else if (nSchrifttyp == 2)   // vokalzeichen
         {
          if (this.owner.m_nOrder < MAXBUCHSTABEN) this.owner.m_nOrder = MAXBUCHSTABEN;
          int nOrder = SetupDialog.getOrder(SetupDialog.strVokalzeichen,m_strChar,MAXVOKALE);
          this.owner.m_nOrder = MAXBUCHSTABEN + nOrder;
         }
        else this.owner.m_nOrder++;

        // insert into database
        long recordID=-1;
        String m_strFields = "BUCH_ID, NAME, THUMB, SCHRIFTTYPE, SCHRIFTSATZ, ";
        if (nSchrifttyp == 0)
         {
          // Values follow this column order: SCHRIFTSATZ gets setID, SETID the current SETS ID,
          // SETTYP the set number and CHARID the order; the four measurements come from chInfo as
          // numbers or NULL.
          m_strFields += "SETID, LETTERHOEHE, LETTERBREITE, OBERE_DICKTE, UNTERE_DICKTE, SETTYP, CHARID";

          recordID = this.owner.panTypo.insertSet(m_strFields,
                "" + this.owner.m_lBuchID + ", '" + m_strName.replace("'", "''") + "', " +
                "'" + m_strName.replace("'", "''") + "', " + nSchrifttyp + ", " + setID + ", " +
                this.owner.m_lCurrentSetID + ", " + sqlNumber(this.owner.chInfo[(int)this.owner.m_nOrder].hoehe) + ", " +
                sqlNumber(this.owner.chInfo[(int)this.owner.m_nOrder].breite) + ", " + sqlNumber(this.owner.chInfo[(int)this.owner.m_nOrder].ohdickte) + ", " +
                sqlNumber(this.owner.chInfo[(int)this.owner.m_nOrder].uhdickte) + ", " + this.owner.m_nSetID + ", " + this.owner.m_nOrder);
         }
        else
         {
          // Non-letter rows carry no measurements; the values follow the order SETID, CHARID,
          // SETTYP.
          m_strFields += "SETID, CHARID, SETTYP";
          recordID = this.owner.panTypo.insertSet(m_strFields,
                "" + this.owner.m_lBuchID + ", '" + m_strName.replace("'", "''") + "', " +
                 "'" + m_strName.replace("'", "''") + "', " + nSchrifttyp + ", " + setID + ", " +
                 this.owner.m_lCurrentSetID + "," + this.owner.m_nOrder + "," + this.owner.m_nSetID);
          }
        // Thumbnails are added only when insertSet returned an ID other than -1.
        if (recordID != -1)
         {
          this.owner.sFile1 = m_strDir + '0' + m_strName;
          this.owner.sFile2 = m_strDir + '1' + m_strName;
          this.owner.sFile3 = m_strDir + '2' + m_strName;
          // make a .ai extension here
          String m_strVector = m_strName.substring(0,m_strName.length() - 3);
          m_strVector += "ai";
          this.owner.sFile4 = m_strDir + '3' + m_strVector; // vector

          this.owner.lSize4=0;
          this.owner.lSize3=0;
          this.owner.lSize2=0;
          this.owner.lSize1=0;

          if (Utils.fileExists(this.owner.sFile1)) 
            {
             // Each existing variant gets a thumbnail record of kind 0, the value used for TYPO
             // rows; scanPages passes 1.
             lBID_L = Utils.insertThumbnail(this.owner.m_lBuchID,recordID,0);
             this.owner.lSize1 = Utils.fileSize(this.owner.sFile1);
            }
          if (Utils.fileExists(this.owner.sFile2)) 
            {
             lBID_M = Utils.insertThumbnail(this.owner.m_lBuchID,recordID,0);
             this.owner.lSize2 = Utils.fileSize(this.owner.sFile2);

            }
          if (Utils.fileExists(this.owner.sFile3)) 
            {
             lBID_H = Utils.insertThumbnail(this.owner.m_lBuchID,recordID,0);
             this.owner.lSize3 = Utils.fileSize(this.owner.sFile3);
            }

          if (Utils.fileExists(this.owner.sFile4)) 
            {
             lBID_V = Utils.insertThumbnail(this.owner.m_lBuchID,recordID,0);
             this.owner.lSize4 = Utils.fileSize(this.owner.sFile4);
            }

          // The checkboxes only zero the stored sizes; records already exist for each variant file
          // found, and a zero size skips the upload below.
          if (!this.owner.m_btnSmall.isSelected()) this.owner.lSize1 = 0;
          if (!this.owner.m_btnLittle.isSelected()) this.owner.lSize2 = 0;
          if (!this.owner.m_btnBig.isSelected()) this.owner.lSize3 = 0;
          if (!this.owner.m_btnVek.isSelected()) this.owner.lSize4 = 0;
          // add thumbnail information size and positions to table TYPO
          this.owner.panTypo.updateSet(recordID,"THUMB_L=" + lBID_L + ",THUMB_M=" + lBID_M + ",THUMB_H=" + lBID_H + ",VEKTOR=" + lBID_V +
                                ",ROHDATEN='<cd>" + (m_strDir.substring(2,m_strDir.length() - 1) + "/" + m_strName).replace("'", "''") + "'" +
                                ",SIZE1=" + this.owner.lSize1 + ",SIZE2=" + this.owner.lSize2 + ",SIZE3=" + this.owner.lSize3 +
                                ",SIZE4=" + this.owner.lSize4 + ", NR=" + (this.owner.m_nOrder + this.owner.m_lMaxNR));
          // Uploads only ticked variants that have a record, pausing after each: 100 ms for small,
          // 300 ms for medium, 500 ms for big and vector. The last argument matches the file
          // prefix.
          if (this.owner.lSize1 > 0)
           if (lBID_L>0)
             {
             Utils.updateThumbnail(this.owner.m_lBuchID,this.owner.sFile1,lBID_L,recordID,0,0);
             try { sleep(100); }
             catch (InterruptedException e) {}
             }
          if (this.owner.lSize2 > 0)
           if (lBID_M>0)
           {
             Utils.updateThumbnail(this.owner.m_lBuchID,this.owner.sFile2,lBID_M,recordID,0,1);
             try { sleep(300); }
             catch (InterruptedException e) {}
            }
          if (this.owner.lSize3 > 0)
            if (lBID_H>0)
             {
              Utils.updateThumbnail(this.owner.m_lBuchID,this.owner.sFile3,lBID_H,recordID,0,2);
              try { sleep(500); }
              catch (InterruptedException e) {}
             }
          if (this.owner.lSize4 > 0)
            if (lBID_V>0)
             {
              Utils.updateThumbnail(this.owner.m_lBuchID,this.owner.sFile4,lBID_V,recordID,0,3);
              try { sleep(500); }
              catch (InterruptedException e) {}
             }
         }
      }

   }

   /**
    * Imports page images from "Seiten/" under the given path and returns how many got a record;
    * only '0'-prefixed files are listed, with prefixes 1 and 2 for the larger variants.
    */
   public int scanPages(String strBookPath)
   {
    String m_strPath = strBookPath + "Seiten/";
    int nPages = 0;
    myFilter m = this.owner.new myFilter('0');
    this.owner.m_labelStatus.setText("scanning " + m_strPath);
    File dir = new File(m_strPath);
    String [] strFiles = dir.list(m);
    if (strFiles != null) Arrays.sort(strFiles);  // in the order of the file names
    String m_strLine2 = "scanning directory for pages: " + m_strPath;
    this.owner.m_ListModel.addElement(m_strLine2);

    this.owner.m_progressBar.setMaximum(m.getCount());
    this.owner.m_progressBar.setValue(1);

    String m_strName;
    // take all files in the directory as pages
    for (int i=0;i<m.getCount();i++)
     {
      m_strName = strFiles[i].substring(1,strFiles[i].length());
      m_strLine2 = "Page " + m_strName + " inserted!";
      this.owner.m_ListModel.addElement(m_strLine2);
      if (this.owner.m_progressBar.getValue() < this.owner.m_progressBar.getMaximum())
            this.owner.m_progressBar.setValue(i);

      // check if entry already exists in table
      // so we haven't to create an entry with
      // identical data

      long recordID=-1,lBID_H=0,lBID_M=0,lBID_L=0;
      boolean bInsert = false; // new record will be inserted in table

      // if the 'whole cd' option is on
      // or if the element doesn't exits
      // in the table we insert a new one
      if (!this.owner.m_btnInsert.isSelected())
       {
        try {
            ResultSet set = this.owner.panPhoto.Select("ID, THUMB_L, THUMB_M, THUMB_H",
                                    "BUCH_ID=" + this.owner.m_lBuchID + " AND THUMB='" +
                                    m_strName.replace("'", "''") + "'");
            if (set != null)
             {
              recordID = set.getLong(1);
              lBID_L = set.getLong(2);
              lBID_M = set.getLong(3);
              lBID_H = set.getLong(4);
              set.close();
             }
            else bInsert = true;
        }
        catch (Exception e)
         {
          // After an exception bInsert stays false and recordID stays -1, so outside whole-CD mode
          // the page is skipped and not counted.
          Utils.displayException(e);
         }
        }
        this.owner.lSize3=0;
        this.owner.lSize2=0;
        this.owner.lSize1=0;
        this.owner.sFile1 = m_strPath + '0' + m_strName;
        this.owner.sFile2 = m_strPath + '1' + m_strName;
        this.owner.sFile3 = m_strPath + '2' + m_strName;

        // Sizes are read for all three variants, then zeroed for unticked boxes before the insert
        // stores them.
        this.owner.lSize1 = Utils.fileSize(this.owner.sFile1);
        this.owner.lSize2 = Utils.fileSize(this.owner.sFile2);
        this.owner.lSize3 = Utils.fileSize(this.owner.sFile3);

        if (!this.owner.m_btnSmall.isSelected()) this.owner.lSize1 = 0;
        if (!this.owner.m_btnLittle.isSelected()) this.owner.lSize2 = 0;
        if (!this.owner.m_btnBig.isSelected()) this.owner.lSize3 = 0;

        if ((this.owner.m_btnInsert.isSelected()) || (bInsert))
         recordID = this.owner.panPhoto.insertSet("BUCH_ID, NAME, SIZE1, SIZE2, SIZE3",
                        "" + this.owner.m_lBuchID + ", '" + m_strName.replace("'", "''") + "'," +
                              this.owner.lSize1 + "," + this.owner.lSize2 + "," + this.owner.lSize3);
        if (recordID != -1)
         {
          // create the thumbnail entries
          if ((this.owner.m_btnInsert.isSelected()) || bInsert)
            {
              // Each new page gets three thumbnail records of kind 1, whether or not its variant
              // files exist.
              lBID_L = Utils.insertThumbnail(this.owner.m_lBuchID,recordID,1);
              lBID_M = Utils.insertThumbnail(this.owner.m_lBuchID,recordID,1);
              lBID_H = Utils.insertThumbnail(this.owner.m_lBuchID,recordID,1);
            }
          if ((this.owner.m_btnInsert.isSelected()) || (bInsert))
            {
             this.owner.panPhoto.updateSet(recordID,"THUMB_L=" + lBID_L + ",THUMB_M=" + lBID_M + ",THUMB_H=" + lBID_H +
                 ",ROHDATEN='<cd>" + (m_strPath.substring(2,m_strPath.length() - 1) + "/" + m_strName).replace("'", "''") + "'");
            }
          // Uploads depend only on the size; for a reused row they go into its stored thumbnail
          // IDs.
          if (this.owner.lSize1 > 0)
           {
            Utils.updateThumbnail(this.owner.m_lBuchID,this.owner.sFile1,lBID_L,recordID,1,0);
            try { sleep(100); }
            catch (InterruptedException e) {}
           }
          if (this.owner.lSize2 > 0)
           {
            Utils.updateThumbnail(this.owner.m_lBuchID,this.owner.sFile2,lBID_M,recordID,1,1);
            try { sleep(300); }
            catch (InterruptedException e) {}
           }
          if (this.owner.lSize3 > 0)
            {
              Utils.updateThumbnail(this.owner.m_lBuchID,this.owner.sFile3,lBID_H,recordID,1,2);
              try { sleep(500); }
              catch (InterruptedException e) {}
            }
          // A page is counted only when it has a record, and run uses this count to decide on the
          // Set_01 fallback.
          nPages++;
          }
     }

      // Fills the bar at the end, since the loop sets it to at most one less than the count.
      this.owner.m_progressBar.setValue(m.getCount());
      return nPages;
   }

  }

  /**
   * Measurements of one letter as read from EXPORT.DAT, kept as text; scanCharacters passes hoehe,
   * breite, ohdickte and uhdickte through sqlNumber into LETTERHOEHE, LETTERBREITE, OBERE_DICKTE
   * and UNTERE_DICKTE.
   */
  class charInfo
 {
  /**
   * Equal to the slot's index; loadCharInfo sets it together with bExists once the name appears in
   * EXPORT.DAT.
   */
  public int   nOrder;
  public boolean bExists;
  public String name;
  public String hoehe;
  public String breite;
  public String uhdickte;
  public String ohdickte;

 }
}
