package com.cynetra.zoot;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class MainFrame_AboutBox extends JDialog implements ActionListener
{
  JPanel panel1 = new JPanel();
  JPanel panel2 = new JPanel();
  JPanel buttonsPanel = new JPanel();
  JPanel logoPanel = new JPanel();
  JPanel textPanel = new JPanel();
  JButton button1 = new JButton();
  JLabel imageLabel = new JLabel();
  JLabel label1 = new JLabel();
  JLabel label2 = new JLabel();
  JLabel label3 = new JLabel();
  ImageIcon image1 = new ImageIcon();
  BorderLayout borderLayout1 = new BorderLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  FlowLayout flowLayout1 = new FlowLayout();
  /**
   * These Res lookups run as field initialisers, before the constructor body and so before jbInit
   * uses them.
   */
  String product = Res.get ("ZPRODUCTLONG");
  String version = Res.get ("VERSION");
  String copyright = "(c) 2003, SampleDev (a.k.a. Jean Exemple)";
  String comments = Res.get ("ABOUTCOMMENTS");
      
  //Construct the dialog
  public MainFrame_AboutBox(Frame parent)
  {
    super(parent);
    // Enables window events so processWindowEvent receives WINDOW_CLOSING without a
    // WindowListener.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      // UI construction errors are printed and swallowed; the dialog is returned even if jbInit
      // stopped partway.
      e.printStackTrace();
    }
  }
  //Component initialization
  private void jbInit() throws Exception
  {
      ((JPanel) this.getContentPane()).setPreferredSize (new Dimension (540, 300));
      image1 = new ImageIcon (MainFrame.class.getResource ("images/zoot128x128.png"));
      imageLabel.setIcon (image1);
      this.setTitle (Res.get ("ABOUT"));
      panel1.setLayout (borderLayout1);
      panel2.setLayout (borderLayout2);
      buttonsPanel.setLayout (flowLayout1);
      logoPanel.setLayout (flowLayout1);
      // An empty 10-pixel border on each side keeps the logo off the dialog edges.
      logoPanel.setBorder (BorderFactory.createEmptyBorder (10, 10, 10, 10));
      label1.setText (product);
      label2.setText (version);
      label3.setText (copyright);
      JTextArea jtaComments = new JTextArea (Res.get ("ABOUTCOMMENTS"));
      jtaComments.setLineWrap (true);
      jtaComments.setWrapStyleWord (true);
      jtaComments.setEditable (false);
      jtaComments.setFocusable (false);
      // A button's font replaces the text area's default, so the comments match the labels' look
      // and feel.
      jtaComments.setFont (new JButton().getFont());
      jtaComments.invalidate();
      textPanel.setLayout (new BoxLayout (textPanel, BoxLayout.Y_AXIS));
      // The 60-pixel left inset separates the text column from the logo.
      textPanel.setBorder (BorderFactory.createEmptyBorder (10, 60, 10, 10));
      button1.setText (Res.get ("OK"));
      button1.addActionListener (this);
      logoPanel.add (imageLabel, null);
      panel2.add (logoPanel, BorderLayout.WEST);
      // Added without a constraint, panel1 lands in the centre of the content pane's default
      // BorderLayout.
      this.getContentPane().add (panel1, null);
      textPanel.add (label1, null);
      textPanel.add (Box.createVerticalStrut (5));
      textPanel.add (label2, null);
      textPanel.add (label3, null);
      textPanel.add (Box.createVerticalStrut (10));
      textPanel.add (jtaComments);
      // A Y_AXIS BoxLayout lines children up by their X alignment, so all four text components get
      // 0 to share one left edge.
      label1.setAlignmentX (0.0f);
      label2.setAlignmentX (0.0f);
      label3.setAlignmentX (0.0f);
      jtaComments.setAlignmentX (0.0f);
      panel2.add (textPanel, BorderLayout.CENTER);
      buttonsPanel.add (button1, null);
      panel1.add (buttonsPanel, BorderLayout.SOUTH);
      // panel2, holding the logo and text, takes NORTH at its preferred height and the OK row
      // takes SOUTH, so any extra height stays empty between them.
      panel1.add (panel2, BorderLayout.NORTH);
      this.setResizable (true);
  }
  //Overridden so the dialog is closed when the window is closed
  protected void processWindowEvent(WindowEvent e)
  {
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      cancel();
    }
    // After cancel has disposed the dialog, the event still reaches JDialog's own handling.
    super.processWindowEvent(e);
  }
  //Close the dialog
  void cancel()
  {
    dispose();
  }
  //Close the dialog on a button event
  public void actionPerformed(ActionEvent e)
  {
    // Only button1 registers this dialog as a listener, so this test matches every event it
    // receives here.
    if (e.getSource() == button1)
    {
      cancel();
    }
  }
}
