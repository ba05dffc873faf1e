import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helper: an in-memory stand-in database made from the shipped schema, the program started
 * through MainPanel.main, and a bot that answers the dialogs it shows (JOptionPane and JFileChooser)
 * as a user would.
 */
class Gui
{
	static final String URL = "jdbc:h2:mem:corpus;MODE=Oracle";	// lives while the owner connection is open
	static final LinkedList<String> answers = new LinkedList<>();	// buttons to press, or text to type
	static final LinkedList<File> files = new LinkedList<>();		// what the file choosers choose
	static final List<String> seen = Collections.synchronizedList(new ArrayList<>());	// messages shown
	static String user, password;
	/**
	 * This connection stays open for the whole run, so the in-memory database lasts from test to
	 * test.
	 */
	private static Connection owner;
	/**
	 * Each dialog is answered once. The weak keys let closed dialogs be collected.
	 */
	private static final Map<Window, Boolean> handled = Collections.synchronizedMap(new WeakHashMap<>());

	static void createDatabase() throws Exception
	{
		// The Swing option buttons then read "Yes", "No" and "OK", which is what the bot looks
		// them up by.
		Locale.setDefault(Locale.ENGLISH);
		owner = DriverManager.getConnection(URL, "CORPUS", "corpus");
		sql("RUNSCRIPT FROM 'stubs/setup.sql'");
		// SCHEMA=CORPUS makes the program's unqualified table names resolve in CORPUS.
		System.setProperty("corpus.db.url", URL + ";SCHEMA=CORPUS");
		System.setProperty("corpus.db.driver", "org.h2.Driver");
		// no thumbnail cached by an earlier run
		for (int b = 1; b < 5; b++)
			delete(new File("History/Buch" + b));
	}

	static void delete(File file)
	{
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				delete(f);
		file.delete();
	}

	static void sql(String... statements) throws Exception
	{
		Statement s = owner.createStatement();
		for (String st : statements)
			s.execute(st);
		s.close();
	}

	// waits until the query gives this value
	static void waitQuery(String strExpected, String strQuery)
	{
		waitFor(() -> {
			try
			{
				// String.valueOf makes a missing row compare as "null".
				return String.valueOf(strExpected).equals(String.valueOf(query(strQuery)));
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
	}

	static String query(String strQuery) throws Exception
	{
		Statement s = owner.createStatement();
		// Test queries use unqualified table names, which resolve in CORPUS.
		s.execute("SET SCHEMA CORPUS");
		ResultSet set = s.executeQuery(strQuery);
		String result = set.next() ? set.getString(1) : null;
		s.close();
		return result;
	}

	// three books with their thumbnail tables, two pages and two characters each
	static void putBooks() throws Exception
	{
		for (int b = 1; b <= 3; b++)
		{
			// For b = 2 this gives BIB row 2 "Buch 2" with JAHR 1502, the tables THUMBS2 and
			// THUMBS_2, and set 2 "Satz 2" with REFSETID 0.
			sql("INSERT INTO CORPUS.BIB (ID, NR, TITEL, JAHR) VALUES (" + b + ", " + b + ", 'Buch " + b + "', " + (1500 + b) + ")",
				"CREATE TABLE CORPUS.THUMBS" + b + " (ID NUMBER PRIMARY KEY, TYPO_ID NUMBER, DATUM CHAR(20), THUMBNAIL LONG RAW)",
				"CREATE TABLE CORPUS.THUMBS_" + b + " (ID NUMBER PRIMARY KEY, TYPO_ID NUMBER, DATUM CHAR(20), THUMBNAIL LONG RAW)",
				"INSERT INTO CORPUS.SETS (ID, BUCH_ID, SETID, NAME, ALIAS, REFSETID) VALUES (" + b + ", " + b + ", 1, 'Satz " + b + "', 'Satz " + b + "', 0)");
			for (int i = 1; i <= 2; i++)
			{
				// IDs run 11, 12, 21 and so on. The pages are "Seite 21", the characters
				// "zeichen21", and each character's set ID is its book's.
				int id = b * 10 + i;
				sql("INSERT INTO CORPUS.PHOTO (ID, NR, BUCH_ID, NAME) VALUES (" + id + ", " + id + ", " + b + ", 'Seite " + id + "')",
					"INSERT INTO CORPUS.TYPO (ID, NR, BUCH_ID, SCHRIFTTYPE, SCHRIFTSATZ, SETID, NAME) VALUES (" + id + ", " + id + ", " + b + ", 0, " + b + ", " + b + ", 'zeichen" + id + "')");
			}
		}
	}

	// a CD laid out as the import reads it: INHALT.TXT, Seiten/, Typographie/ and Set_01/
	static File makeCd(File dir, String strTitle, String... letters) throws Exception
	{
		write(new File(dir, "INHALT.TXT"), strTitle + "\r\n");
		images(new File(dir, "Seiten"), "seite1.gif", 8);
		images(new File(dir, "Typographie"), "rosette.gif", 8);
		makeSet(new File(dir, "Set_01"), "Quadrat", letters);
		return dir;
	}

	// a set: EXPORT.DAT with the letters' measurements, QUELLE.TXT, letters with vectors, a vowel
	static File makeSet(File dir, String strName, String... letters) throws Exception
	{
		String strExport = "";
		for (int i = 0; i < letters.length; i++)
		{
			strExport += "\r\nZeichen:    " + letters[i] + "\r\n\r\nBreite aktuell\r\n";
			for (String strMeasure : new String[] { "Hoehe:", "Breite:", "obere Dickte:", "untere Dickte:" })
				strExport += String.format("%-27s%d,5\r\n", strMeasure, i + 1);
			strExport += "\r\n\r\n";
			images(new File(dir, "Buchstaben"), letters[i] + ".gif", 8);
			write(new File(dir, "Buchstaben/3" + letters[i] + ".ai"), "vector " + letters[i]);
		}
		write(new File(dir, "EXPORT.DAT"), strExport);
		write(new File(dir, "QUELLE.TXT"), "Interne Bezeichnung:    " + strName + "\r\n");
		images(new File(dir, "Vokale"), "patach.gif", 8);
		return dir;
	}

	// the small, medium and big image of one name
	static void images(File dir, String strName, int nSize) throws Exception
	{
		dir.mkdirs();
		for (int i = 0; i < 3; i++)
			ImageIO.write(new BufferedImage(nSize << i, nSize << i, BufferedImage.TYPE_INT_RGB), "gif", new File(dir, i + strName));
	}

	static void write(File file, String text) throws Exception
	{
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}

	// Setup as the user does it: the kind of import, every size, Source, Import CD, Done
	static void importCd(File dir, boolean bWholeCd, String strSetName) throws Exception
	{
		SetupDialog dialog = startImport(dir, bWholeCd, strSetName);
		Container c = dialog.getContentPane();
		AbstractButton done = button(c, "Done");
		// The import runs on, so this waits for the finished status and an enabled Done.
		waitFor(() -> dialog.m_labelStatus.getText().equals("Import finished!") && done.isEnabled());
		click(done);
	}

	// the import started, not waited for
	static SetupDialog startImport(File dir, boolean bWholeCd, String strSetName) throws Exception
	{
		// The setup dialog is modal, and waiting for its click would block the test until the
		// dialog closes.
		clickLater(MainPanel.m_btnSetup);
		SetupDialog dialog = window(SetupDialog.class);
		Container c = dialog.getContentPane();
		click(button(c, bWholeCd ? "whole CD" : "new Set"));
		for (String strSize : new String[] { "small", "medium", "big", "vector" })
			click(button(c, strSize));
		if (strSetName != null)
			type(dialog.m_edtSetname, strSetName);
		// The file is queued before Source, so the chooser that Source opens finds it.
		choose(dir);
		click(button(c, "Source"));
		click(button(c, "Import CD"));
		return dialog;
	}

	// the program's own start, with this login typed into its connection dialog
	static MainPanel start(String aUser, String aPassword) throws Exception
	{
		user = aUser;
		password = aPassword;
		startBot();
		MainPanel.main(new String[0]);
		waitFor(() -> MainPanel.m_Frame != null && MainPanel.m_Frame.isShowing());
		return MainPanel.mainPanel;
	}

	static void answer(String... buttons)
	{
		synchronized (answers)
		{
			Collections.addAll(answers, buttons);
		}
	}

	static void choose(File file)
	{
		synchronized (files)
		{
			files.add(file);
		}
	}

	static void startBot()
	{
		Thread bot = new Thread(() -> {
			while (true)
			{
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && !handled.containsKey(w))
						handle((JDialog) w);
				pause(50);
			}
		});
		// As a daemon, the endless loop does not keep the JVM alive.
		bot.setDaemon(true);
		bot.start();
	}

	private static void handle(JDialog dialog)
	{
		JOptionPane pane = find(dialog, JOptionPane.class);
		JFileChooser chooser = find(dialog, JFileChooser.class);
		if (pane != null)
		{
			// The dialog is marked before the click takes effect, so the next poll does not press
			// again.
			handled.put(dialog, true);
			String strButton;
			JPasswordField pass = find(dialog, JPasswordField.class);
			// A password field marks the login dialog.
			if (pass != null)
			{
				find(dialog, JTextField.class).setText(user);
				pass.setText(password);
				strButton = "Connect";
			}
			else
			{
				Object message = pane.getMessage();
				seen.add(message instanceof Object[] ? Arrays.toString((Object[]) message) : String.valueOf(message));
				synchronized (answers)
				{
					strButton = answers.isEmpty() ? null : answers.removeFirst();
				}
				// An input dialog takes the answer as typed text, then OK.
				if (pane.getWantsInput())
				{
					find(dialog, JTextField.class).setText(strButton);
					strButton = "OK";
				}
				else if (strButton == null)
					strButton = button(dialog, "OK") != null ? "OK" : "No";
			}
			AbstractButton button = button(dialog, strButton);
			// The bot is not the event thread, so the press is handed to it.
			SwingUtilities.invokeLater(button::doClick);
		}
		else if (chooser != null)
		{
			File file;
			synchronized (files)
			{
				file = files.poll();
			}
			// The chooser stays unmarked while no file is queued, so a later poll tries again.
			if (file == null)
				return;
			handled.put(dialog, true);
			SwingUtilities.invokeLater(() -> {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			});
		}
	}

	static AbstractButton button(Container c, String text)
	{
		for (Component child : all(c))
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
		return null;
	}

	static <T> T find(Container c, Class<T> type)
	{
		for (Component child : all(c))
			if (type.isInstance(child))
				return type.cast(child);
		return null;
	}

	static List<Component> all(Container c)
	{
		List<Component> list = new ArrayList<>();
		// This walks depth first, so button and find return the first match in that order.
		for (Component child : c.getComponents())
		{
			list.add(child);
			if (child instanceof Container)
				list.addAll(all((Container) child));
		}
		return list;
	}

	// the showing dialog of this kind, once it is there
	static <T extends Window> T window(Class<T> type)
	{
		Window[] found = new Window[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					found[0] = w;
			return found[0] != null;
		});
		// what a dialog made on another thread holds is seen once the event thread has shown it
		try
		{
			onEdt(() -> { });
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return type.cast(found[0]);
	}

	// a press as the user does it, on the event thread; returns when its action is done
	static void click(AbstractButton button) throws Exception
	{
		SwingUtilities.invokeAndWait(button::doClick);
	}

	static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	// a press whose action waits in a dialog that the test itself fills
	static void clickLater(AbstractButton button)
	{
		SwingUtilities.invokeLater(button::doClick);
	}

	static void waitFor(BooleanSupplier condition)
	{
		// After 30 seconds the wait fails, listing the dialogs seen.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; dialogs seen: " + seen);
			pause(50);
		}
	}

	static void pause(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	// a mouse event on the component (what it opens may wait for the test)
	static void mouse(Component c, int id, int modifiers, int clicks)
	{
		// Posted without waiting, so a modal dialog it opens does not block the test. The event
		// lands at 5, 5.
		SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
				modifiers, 5, 5, clicks, false)));
	}

	// keys typed into the component, as the keyboard sends them
	static void type(Component c, String text) throws Exception
	{
		onEdt(() -> {
			for (char ch : text.toCharArray())
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
		});
	}

	static CTextArea text(int nTab, int nField)
	{
		return MainPanel.m_Panel[nTab].m_textField[nField];
	}

	// a press on the showing menu item with this text
	static void menu(String text) throws Exception
	{
		AbstractButton[] item = new AbstractButton[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof javax.swing.RootPaneContainer)
					for (Component c : all(((javax.swing.RootPaneContainer) w).getLayeredPane()))
						if (c instanceof javax.swing.JMenuItem && c.isShowing() && text.equals(((AbstractButton) c).getText()))
							item[0] = (AbstractButton) c;
			return item[0] != null;
		});
		click(item[0]);
	}

	// read on the event thread: a resize sets each text anew (doAfterResized)
	static String field(int nTab, int nField)
	{
		String[] value = new String[1];
		try
		{
			onEdt(() -> value[0] = MainPanel.m_Panel[nTab].getFieldValue(nField));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return value[0];
	}

	static String status()
	{
		return MainPanel.m_lblStatus.getText();
	}

	static void select(int nTab) throws Exception
	{
		onEdt(() -> MainPanel.mainPanel.m_tabs.setSelectedIndex(nTab));
	}
}
