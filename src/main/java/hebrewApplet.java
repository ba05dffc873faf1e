/*
 * Runs the application as an applet. It warns on old VMs, applies the cross-platform look and
 * feel, registers itself with MainPanel before building one, and puts that panel in its content
 * pane.
 */
import java.awt.BorderLayout;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.UIManager;

public class hebrewApplet extends JApplet{
	public void init(){
		String ver = System.getProperty("java.version");
		// The version check compares strings character by character, not numbers.
		if (ver.compareTo("1.1.2")<0)
			System.out.println( "!!!WARNING: Swing must be run with a "
				+ "1.1.2 or higher version VM!!!");
		try {
			UIManager.setLookAndFeel(UIManager.
				getCrossPlatformLookAndFeelClassName());
		} catch (Exception ex) {
			System.err.println("Error loading L&F: " + ex);
		}
		MainPanel.setApplet(this);
		JComponent newContentPane = new MainPanel();

		getContentPane( ).setLayout( new BorderLayout( ) );
		getContentPane( ).add( newContentPane, BorderLayout.CENTER ); 
		this.validate();
		this.repaint();
		newContentPane.requestDefaultFocus();
	}
};
