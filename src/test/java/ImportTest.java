/*
 * Imports one generated CD into a fresh database once for the whole class, then checks the result
 * both through SQL and through the Swing panels. The CD folder and the database live for all
 * tests, so rows added by one test, such as the extra set, are still there for the others. Panel
 * lists fill in the background, so list checks go through Gui.waitFor rather than plain asserts.
 */
import static org.junit.Assert.*;

import java.awt.FileDialog;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// jobs 9, 10, 15, 16 and 17 on an imported CD
public class ImportTest
{
	/**
	 * Static as a class rule, so the folder is made before importACd and deleted only after the
	 * last test, keeping the CD files for every test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void importACd() throws Exception
	{
		Gui.createDatabase();
		Gui.start("CORPUS", "corpus");
		File cd = Gui.makeCd(tmp.newFolder("cd"), "Testbuch", "alef", "bet");
		// seite3 is written before seite2, so the ordered page list checked in the first test
		// shows that NR follows the names and not the order the files were written in.
		Gui.images(new File(cd, "Seiten"), "seite3.gif", 8);
		Gui.images(new File(cd, "Seiten"), "seite2.gif", 8);
		// Only messages raised by the import should be in seen, so the check after it can expect
		// an empty list.
		Gui.seen.clear();
		Gui.importCd(cd, true, null);
		// the panels count their records without an error, also those not shown yet
		assertEquals("[]", Gui.seen.toString());
		// Refresh makes the main window load the newly imported book.
		Gui.click(MainPanel.m_btnRefresh);
	}

	@Test
	public void wholeCdBringsBookSetsPagesAndCharacters() throws Exception
	{
		// The database is new, so the first imported book gets ID 1.
		assertEquals("Testbuch", Gui.query("SELECT TITEL FROM BIB WHERE ID = 1"));
		assertEquals("Testbuch", Gui.field(0, 0));
		assertEquals("Schmuck", Gui.query("SELECT NAME FROM SETS WHERE SETID = 0"));
		assertEquals("Quadrat", Gui.query("SELECT ALIAS FROM SETS WHERE SETID = 1"));
		assertEquals("seite1.gif,seite2.gif,seite3.gif", Gui.query("SELECT LISTAGG(NAME, ',') WITHIN GROUP (ORDER BY NR) FROM PHOTO WHERE BUCH_ID = 1"));
		assertEquals("1", Gui.query("SELECT COUNT(*) FROM TYPO WHERE SCHRIFTTYPE = 5"));
		// SCHRIFTSATZ holds the SETS row ID and not SETID, so the Quadrat row's ID is looked up
		// first and joined into the next query.
		String strSet = Gui.query("SELECT ID FROM SETS WHERE SETID = 1");
		assertEquals("1", Gui.query("SELECT CHARID FROM TYPO WHERE NAME = 'bet.gif' AND SCHRIFTSATZ = " + strSet));
		assertEquals("2.5", Gui.query("SELECT LETTERHOEHE FROM TYPO WHERE NAME = 'bet.gif'"));
		assertEquals("28", Gui.query("SELECT CHARID FROM TYPO WHERE NAME = 'patach.gif'"));
		// small, medium, big and the vector of alef stored
		assertEquals("4", Gui.query("SELECT COUNT(*) FROM THUMBS1 T, TYPO C WHERE C.NAME = 'alef.gif' AND T.TYPO_ID = C.ID AND T.THUMBNAIL IS NOT NULL"));
		// THUMBS_1 is a different table from THUMBS1 above.
		assertEquals("9", Gui.query("SELECT COUNT(*) FROM THUMBS_1 WHERE THUMBNAIL IS NOT NULL"));
	}

	@Test
	public void bibliographieShowsTheSetsThumbnails() throws Exception
	{
		Gui.select(0);
		assertEquals("Schmuck", MainPanel.m_cmbSet.getItemAt(0));
		assertEquals("Quadrat", MainPanel.m_cmbSet.getItemAt(1));

		// the Schmuck set is empty: shadows only, besides the pages and the Schmuck
		Gui.onEdt(() -> MainPanel.m_cmbSet.setSelectedIndex(0));
		JList[] lists = BibliographiePanel.m_TypolistBox;
		// Both the letter lists and the photo list load in the background, so their sizes are
		// polled, not read once.
		Gui.waitFor(() -> lists[2].getModel().getSize() == 13 && lists[0].getModel().getSize() == 27);
		// nSchattenBild 1 marks a shadow entry; the Schmuck set has no letters, so its first entry
		// is a shadow.
		assertEquals(1, shadow(lists[0], 0));
		Gui.waitFor(() -> BibliographiePanel.m_PhotoListBox.getModel().getSize() == 3 && lists[5].getModel().getSize() == 1);

		Gui.onEdt(() -> MainPanel.m_cmbSet.setSelectedIndex(1));
		// Under Quadrat, entry 1 (bet) is a real letter (0) and entry 2 has no picture, so it
		// stays a shadow (1).
		Gui.waitFor(() -> lists[2].getModel().getSize() == 13 && lists[0].getModel().getSize() == 27
				&& shadow(lists[0], 1) == 0 && shadow(lists[0], 2) == 1);
		assertEquals(1, shadow(lists[2], 0));
		assertEquals(0, shadow(lists[2], 1));
		myItem bet = (myItem) lists[0].getModel().getElementAt(1);
		// The icon must be 8 pixels wide, half the 16 the check compares against.
		assertEquals(16, ImageLoader.m_imgBuchstaben[bet.nImageIndex].getIconWidth() * 2);
		// Showing the book writes files under History/Buch1, relative to the working directory.
		assertTrue(new File("History/Buch1").list().length > 0);

		// a click on a letter opens it in the Typographie tab
		Gui.onEdt(() -> lists[0].ensureIndexIsVisible(1));
		// The cell's location is read after it has been scrolled into view; the +2 offset puts the
		// click inside the cell.
		java.awt.Point p = lists[0].indexToLocation(1);
		Gui.onEdt(() -> lists[0].dispatchEvent(new MouseEvent(lists[0], MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK,
				p.x + 2, p.y + 2, 1, false)));
		// Tab 2 is Typographie, and its field 2 holds the letter's file name.
		Gui.waitFor(() -> MainPanel.m_nCurrentTab == 2 && "bet.gif".equals(Gui.field(2, 2)));
	}

	/**
	 * Reads the shadow flag of one entry; throws ClassCastException if the model holds something
	 * other than myItem.
	 */
	private static int shadow(JList list, int nIndex)
	{
		return ((myItem) list.getModel().getElementAt(nIndex)).nSchattenBild;
	}

	@Test
	public void newSetJoinsTheCurrentBook() throws Exception
	{
		Gui.select(0);
		// bet's files named with a prefix before a plus sign, ajin spelt "aijin" in EXPORT.DAT
		File set = Gui.makeSet(tmp.newFolder("set"), "Kursiv", "gimel", "bet", "aijin");
		// Renaming the files so they no longer match the names in EXPORT.DAT, and the checks
		// below, show the importer still pairs x+bet.gif with bet and ajin.gif with the aijin
		// entry.
		for (File f : new File(set, "Buchstaben").listFiles())
			f.renameTo(new File(set, "Buchstaben/" + f.getName().replace("bet", "x+bet").replace("aijin", "ajin")));
		// false with an alias imports a single set into the book now selected on tab 0, which is
		// book 1.
		Gui.importCd(set, false, "Neuer Satz");
		assertEquals("1", Gui.query("SELECT BUCH_ID FROM SETS WHERE ALIAS = 'Neuer Satz'"));
		assertEquals("2", Gui.query("SELECT CHARID FROM TYPO WHERE NAME = 'gimel.gif'"));
		assertEquals("1", Gui.query("SELECT CHARID FROM TYPO WHERE NAME = 'x+bet.gif'"));
		assertEquals("2.5", Gui.query("SELECT LETTERHOEHE FROM TYPO WHERE NAME = 'x+bet.gif'"));
		assertEquals("3.5", Gui.query("SELECT LETTERHOEHE FROM TYPO WHERE NAME = 'ajin.gif'"));
		Gui.click(MainPanel.m_btnRefresh);
		// Schmuck, Quadrat and the new set.
		assertEquals(3, MainPanel.m_cmbSet.getItemCount());
	}

	@Test
	public void aReadErrorEndsTheImport() throws Exception
	{
		// EXPORT.DAT on a damaged disc: reading it fails
		File set = Gui.makeSet(tmp.newFolder("damaged"), "Defekt", "gimel");
		File export = new File(set, "EXPORT.DAT");
		export.delete();
		// createSymbolicLink throws where the file system cannot make links, and the test then
		// fails before the import starts.
		Files.createSymbolicLink(export.toPath(), Paths.get("/proc/self/mem"));
		Gui.select(0);
		// startImport returns at once; the import runs on the dialog's own thread.
		SetupDialog dialog = Gui.startImport(set, false, null);
		// Passes only if the read error stops that thread instead of leaving it hanging.
		Gui.waitFor(() -> !dialog.m_Thread.isAlive());
		Gui.onEdt(() -> dialog.setVisible(false));
	}

	@Test
	public void picturesReplaceAndVectors() throws Exception
	{
		Gui.select(2);
		Gui.onEdt(() -> MainPanel.m_Panel[2].seek("NAME = 'alef.gif'"));
		TypographiePanel typo = (TypographiePanel) MainPanel.m_Panel[2];

		// the medium image beside the record, the big one in the zoom dialog
		assertEquals(16, ((JLabel) typo.m_scrollPane.getViewport().getView()).getIcon().getIconWidth());
		assertEquals("1.5", Gui.field(2, 12));
		// clickLater, because the zoom dialog opened by the button is looked up afterwards with
		// Gui.window.
		Gui.clickLater(typo.btnZoom);
		PictureDialog zoom = Gui.window(PictureDialog.class);
		assertEquals(32, Gui.find(zoom.getContentPane(), JLabel.class).getIcon().getIconWidth());
		Gui.click(Gui.button(zoom.getContentPane(), "OK"));

		// another picture into this record
		File dir = tmp.newFolder("replace");
		Gui.images(dir, "neu.gif", 12);
		Gui.clickLater(typo.btnReplace);
		ReplaceDialog replace = Gui.window(ReplaceDialog.class);
		// The directory is chosen before Source is clicked, so the dialog finds the new image
		// there.
		Gui.choose(dir);
		Gui.click(Gui.button(replace.getContentPane(), "Source"));
		Gui.click(Gui.button(replace.getContentPane(), "Refresh"));
		Gui.onEdt(() -> replace.m_listBox.setSelectedIndex(0));
		Gui.click(Gui.button(replace.getContentPane(), "Replace"));
		Gui.click(Gui.button(replace.getContentPane(), "OK"));
		String strSize = Gui.query("SELECT SIZE2 FROM TYPO WHERE NAME = 'alef.gif'");
		// images wrote 1neu.gif; SIZE2 must equal that file's length, and the medium thumbnail
		// (THUMB_M) must hold the same number of bytes.
		assertEquals(String.valueOf(new File(dir, "1neu.gif").length()), strSize);
		assertEquals(strSize, Gui.query("SELECT OCTET_LENGTH(T.THUMBNAIL) FROM THUMBS1 T, TYPO C WHERE C.NAME = 'alef.gif' AND T.ID = C.THUMB_M"));

		// this record's vector, never over an existing file
		File out = tmp.newFolder("out");
		// show() only sets the directory and returns, so no native dialog opens and the export
		// writes straight into out.
		typo.fileDialog = new FileDialog(MainPanel.m_Frame)
		{
			public void show()
			{
				setDirectory(out.getPath() + File.separator);
			}
		};
		Gui.click(typo.btnThis);
		assertEquals("vector alef", new String(Files.readAllBytes(new File(out, "alef.ai").toPath())));
		Gui.seen.clear();
		// alef.ai already exists, so the second export only reports it, and the cursor must be
		// back to normal afterwards.
		Gui.click(typo.btnThis);
		assertEquals("[file exists]", Gui.seen.toString());
		assertEquals(java.awt.Cursor.DEFAULT_CURSOR, typo.getCursor().getType());

		// every record's vector, from wherever the user stands
		Gui.click(MainPanel.m_btnRefresh);
		// From the second record (bet), Export all must still be enabled and still cover every
		// record.
		Gui.click(MainPanel.m_btnNext);
		assertEquals("bet.gif", Gui.field(2, 2));
		assertTrue(typo.btnAll.isEnabled());
		Gui.choose(out);
		Gui.click(typo.btnAll);
		assertEquals("vector bet", new String(Files.readAllBytes(new File(out, "bet.ai").toPath())));
		// out already held alef.ai, so only bet.ai is written and one file is counted.
		assertTrue(Gui.seen.contains("1 files downloaded"));
		File all = tmp.newFolder("all");
		Gui.choose(all);
		Gui.click(typo.btnAll);
		// An empty folder receives both files.
		assertEquals(2, all.list().length);
	}
}
