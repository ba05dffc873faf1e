// Stand-in for the applet host (a browser's Java plug-in), which does not run on Java 17 here:
// it does the host's part only. The code base is the working directory; the applet goes into a
// frame, and init() and start() are called. Run it with stubs/start.sh stubs/AppletHost.java
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletHost
{
	public static void main(String[] args) throws Exception
	{
		final URL base = new File(".").getAbsoluteFile().toURI().toURL();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				hebrewApplet applet = new hebrewApplet();
				applet.setStub(new AppletStub() {
					public boolean isActive() { return true; }
					public URL getDocumentBase() { return base; }
					public URL getCodeBase() { return base; }
					// Parameters and the context are always null, unlike a browser host.
					public String getParameter(String name) { return null; }
					public AppletContext getAppletContext() { return null; }
					public void appletResize(int width, int height) { }
				});
				JFrame frame = new JFrame("hebrewApplet");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.getContentPane().add(applet);
				applet.init();
				frame.setSize(1400, 900);
				frame.setVisible(true);
				applet.start();
			}
		});
	}
}
