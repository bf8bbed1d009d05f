/*
 * Builds a modal introduction dialog over a frame: a bevelled logo on the left, read-only
 * word-wrapped text in a scroll pane on the right, and a Next button at the bottom right. Pressing
 * Next, or Enter since it is the default button, disposes the dialog, shows the owner and opens
 * the project dialog through the owner. The owner must therefore be a MainFrame.
 */
package com.cynetra.zoot;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;

/**
 * <P>The wizard dialog, which says a few words about the program.
 * It has a single button "next", which goes to the OpenProj dialog.</P>
 *
 *
 * 
 */
public class WizardPage extends JDialog
{
  JPanel contentPane;

  // The panel that holds the wizard's content
  JPanel mainPane = new JPanel();
  GridBagLayout gridbagMainPane = new GridBagLayout();

  // The panel that displays the "Next" button
  Box bottomPane = new Box(BoxLayout.X_AXIS);

  // The widgets in the dialog
  JLabel labelSpiel;
  JButton jbNext;

  // The logo for Zoot itself
  ImageIcon imgZootLogo;

  public WizardPage(Frame frame)
  {
    super(frame, true);
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try
    {
      // A failure while building the contents is printed and not rethrown, so the constructor
      // always returns.
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  //Component initialization
  private void jbInit() throws Exception
  {
    // Image loads
    imgZootLogo = new ImageIcon(MainFrame.class.getResource("images/zoot128x128.png"));

    // Initalize window
    setTitle(Res.get("DLGWIZARD"));

    // Initialize main panes
    contentPane = (JPanel)this.getContentPane();
    // The fixed preferred size sets how big pack makes the dialog; the 10-pixel border gaps and
    // the north strut keep the content off the edges.
    contentPane.setPreferredSize(new Dimension(540,300));
    contentPane.setLayout(new BorderLayout(10,10));
    contentPane.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
    contentPane.add(mainPane, BorderLayout.CENTER);
    contentPane.add(bottomPane, BorderLayout.SOUTH);

    // Set up the contents
    JLabel imgZootLogoLabel = new JLabel(imgZootLogo);
    imgZootLogoLabel.setAlignmentY(Component.TOP_ALIGNMENT);
    imgZootLogoLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

    JTextArea jtaSpiel = new JTextArea(Res.get("WIZSPIEL"));
    jtaSpiel.setAlignmentY(Component.TOP_ALIGNMENT);
    jtaSpiel.setLineWrap(true);
    jtaSpiel.setWrapStyleWord(true);
    jtaSpiel.setEditable(false);
    jtaSpiel.setFocusable(false);
    // A fresh button's font is borrowed so the text matches the rest of the dialog rather than
    // using the text area's own default font.
    jtaSpiel.setFont(new JButton().getFont());

    // And layout the main pane
    mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.X_AXIS));
    mainPane.add(Box.createHorizontalStrut(20));
    mainPane.add(imgZootLogoLabel);
    mainPane.add(Box.createHorizontalStrut(20));

    JScrollPane spielScrollPane = new JScrollPane(jtaSpiel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    mainPane.add(spielScrollPane);
    mainPane.add(Box.createHorizontalStrut(20));

    // Set up the button and the bottom pane
    jbNext = new JButton(Res.get("WIZNEXT"));
    // If the mnemonic key is missing, Res.get returns the key, so the mnemonic becomes the key's
    // first letter.
    jbNext.setMnemonic(Res.get("WIZNEXTMNEM").charAt(0));

    // Make it the default button
    getRootPane().setDefaultButton(jbNext);
    jbNext.requestFocusInWindow();

    // Add listeners to others
    jbNext.addActionListener(listenerBtnNext);

    // And layout the bottom panel
    bottomPane.add(Box.createHorizontalGlue());
    // Horizontal glue pushes the button to the right, this 40-pixel vertical strut fixes the row
    // height, and the trailing strut leaves a 20-pixel margin.
    bottomPane.add(Box.createVerticalStrut(40));
    bottomPane.add(jbNext);
    bottomPane.add(Box.createHorizontalStrut(20));

  }

  ActionListener listenerBtnNext =
      new ActionListener()
        {
          public void actionPerformed(ActionEvent evt)
          {
            dispose();
            // Disposing ends this modal dialog; the owner is then shown and the project dialog is
            // opened, passing null as the event.
            getParent().setVisible(true);
            // _and_ bring up the Open Project Dialog, which will continue config
            ((MainFrame)getParent()).jMenuFileOpenProj_actionPerformed(null);
          }
        };
}
