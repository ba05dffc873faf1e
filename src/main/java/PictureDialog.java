/*
 * Modal dialog, owned by the main frame, that shows one image in a scroll pane with an OK button
 * below it; OK is the default button, so Enter also hides the dialog. It opens at the top-left
 * corner, as wide as the screen and 50 pixels shorter.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PictureDialog extends JDialog
{
  private ImageIcon m_Image;
  private JLabel m_imageLabel;

  public void OKPressed()
  {
    // This hides the dialog rather than disposing of it.
    setVisible(false);
  }

  public PictureDialog(ImageIcon imgIN) 
  {
    super(MainPanel.m_Frame, true);
    setTitle("Zoom");

    m_Image = imgIN;
    m_imageLabel = new JLabel(m_Image);

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout());
    JScrollPane tabScrollPane = new JScrollPane();
    tabScrollPane.setViewportView(m_imageLabel);

    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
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

     topPanel.add(tabScrollPane,BorderLayout.CENTER);
     topPanel.add(controlPanel,BorderLayout.SOUTH);
    getContentPane().add(topPanel);
    Dimension screenSize = getToolkit().getScreenSize();
    setLocation(0,0);
    setSize(screenSize.width,screenSize.height-50);
  }
}
