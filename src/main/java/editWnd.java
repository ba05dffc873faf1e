/*
 * Modal text editor dialog: a CTextArea in a scroll pane with OK and Cancel buttons. OK copies the
 * edited text into the value getText returns and hides the dialog. Cancel hides it, leaves getText
 * at the starting text, and sets MainPanel's Undo and Save buttons back to the state they had when
 * the dialog was built. A static flag reports whether such a dialog is open.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class editWnd extends JDialog
{
	/**
	 * Static, so all instances share it; it is set in the constructor and cleared by OK or Cancel.
	 */
	private   static	boolean m_bActive;
	private	  String  m_Text;
	private	  CTextArea m_textField;
	private   boolean m_bDirty;

	public void   setMaxChar(int p_nMaxChar)
	{
		m_textField.setMaxChar(p_nMaxChar);
	}
	static public boolean	isWndActive()
	{
		return m_bActive;
	}
	static public void	setActive(boolean p_bActive)
	{
		m_bActive = p_bActive;
	}
	public	   String	getText()
	{
		return m_Text;
	}
	public	  void setNumeric(boolean bNumeric)
	{
		m_textField.setNumeric(bNumeric);
	}
    /**
     * Delegates to the text area, not to m_bDirty, which only keeps the button state restored on
     * Cancel.
     */
    public boolean isDirty()
	{
		return m_textField.isDirty();
	}
	public void setDirty(boolean bDirty){
		m_textField.setDirty(bDirty);
	}
	public void OKPressed()
	{
		m_bActive = false;
		m_Text = m_textField.getText();
		setVisible(false);
	}				

	public void CancelPressed()
	{
		m_bActive = false;
		MainPanel.m_btnUndo.setEnabled(m_bDirty);
		MainPanel.m_btnSave.setEnabled(m_bDirty);
		setVisible(false);
	}				

	public  editWnd(String p_strText,String p_strTitle)
	{
		// modal
		super(MainPanel.m_Frame, true);
		setTitle(p_strTitle);
		m_Text = p_strText; 
		m_bActive = true;
		m_bDirty = MainPanel.m_btnUndo.isEnabled();
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		m_textField = new CTextArea(); 
		m_textField.setText(m_Text);
		JScrollPane scroller = new JScrollPane(m_textField,
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JPanel	  s = new JPanel();
		s.setLayout(new FlowLayout(FlowLayout.CENTER));

		JButton yes = new JButton("OK");
		yes.addActionListener(
			new ActionListener(){
					  public void actionPerformed(ActionEvent event) {OKPressed();}
				 });

		JButton no = new JButton("Cancel");
		no.addActionListener(
			new ActionListener(){
					  public void actionPerformed(ActionEvent event) {CancelPressed();}
				 });

		s.add(yes);
		s.add(no);
		getRootPane().setDefaultButton(yes);
		panel.add(scroller, BorderLayout.CENTER);
		panel.add(s, BorderLayout.SOUTH);
		getContentPane().add(panel);
		// The top-left corner sits at the screen centre, and the size is half the screen less 50
		// pixels each way.
		Dimension screenSize = getToolkit().getScreenSize();
		setLocation(screenSize.width/2, screenSize.height/2);
		setSize(screenSize.width/2 - 50, screenSize.height/2 -50);
	}
};
