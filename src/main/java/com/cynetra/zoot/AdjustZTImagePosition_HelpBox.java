/*
 * Builds a help dialog whose title and body text come from Res under FIXROTHELPTITLE and IHFIXROT.
 * The logo sits on the left, the wrapped, read-only text sits in a scroll pane on the right, and a
 * centred OK button sits underneath. The constructor assembles everything through doInit. Both the
 * OK button and the window's close box end in cancel, which disposes the dialog.
 */
package com.cynetra.zoot;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;

public class AdjustZTImagePosition_HelpBox extends JDialog implements ActionListener {
    JPanel contentPane;
    JPanel mainPane = new JPanel();
    GridBagLayout gridbagMainPane = new GridBagLayout ();
    Box bottomPane = new Box (BoxLayout.X_AXIS);
    ImageIcon imgZootLogo;
    JButton jbOK;
    JLabel labelSpiel;

    //Construct the dialog
    public AdjustZTImagePosition_HelpBox (Frame frame) {
        super(frame);
        // Enables window events for processWindowEvent below, so it receives WINDOW_CLOSING
        // without any WindowListener being added.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        try {
            doInit();
        } catch(Exception e) {
            // A failure inside doInit is only printed; the constructor still returns, possibly
            // with a half-built dialog.
            e.printStackTrace();
        }
    }

    //Component initialization
    private void doInit() throws Exception
    {
        imgZootLogo = new ImageIcon(MainFrame.class.getResource("images/zoot128x128.png"));

        this.setTitle(Res.get ("FIXROTHELPTITLE"));

        contentPane = (JPanel)this.getContentPane();
        contentPane.setPreferredSize (new Dimension (540, 300));
        // 10-pixel gaps separate the top strut, the logo-and-text row and the button row; the line
        // above asks for 540 by 300 pixels.
        contentPane.setLayout(new BorderLayout (10, 10));

        contentPane.add (Box.createVerticalStrut(10), BorderLayout.NORTH);
        contentPane.add (mainPane, BorderLayout.CENTER);
        contentPane.add (bottomPane, BorderLayout.SOUTH);

        // gets the logo image
        JLabel logoLabel = new JLabel(imgZootLogo); //instantiate the label component
        logoLabel.setAlignmentY (JLabel.TOP_ALIGNMENT);
        logoLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED)); //add decorative border

        // gets the help text
        JTextArea jtaHelpText = new JTextArea (Res.get ("IHFIXROT"));
        jtaHelpText.setAlignmentY (JTextArea.TOP_ALIGNMENT);
        jtaHelpText.setLineWrap (true);
        jtaHelpText.setWrapStyleWord (true);
        jtaHelpText.setEditable (false);
        jtaHelpText.setFocusable (false);
        // Borrows a button's font so the text uses the look and feel's control font rather than
        // the text area's default; the line above keeps focus on OK.
        jtaHelpText.setFont (new JButton().getFont());

        // Puts the logo and text into the main pane
        mainPane.setLayout (new BoxLayout (mainPane, BoxLayout.X_AXIS));
        mainPane.add (Box.createHorizontalStrut (20)); // left margin
        mainPane.add (logoLabel);
        mainPane.add (Box.createHorizontalStrut (20)); // between logo & text
        // With line wrap on and horizontal scrolling off, lines wrap at the visible width, and a
        // vertical bar appears only when the text outgrows the pane.
        JScrollPane helpScrollPane = new JScrollPane (jtaHelpText,
                                                      ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        mainPane.add (helpScrollPane);
        mainPane.add (Box.createHorizontalStrut (20)); // right  margin

        jbOK = new JButton (Res.get ("OK"));
        this.getRootPane().setDefaultButton (jbOK);
        jbOK.requestFocusInWindow();
        jbOK.addActionListener (this);

        // The 40-pixel strut sets the row's minimum height; glue on both sides shares the leftover
        // width, centring OK.
        bottomPane.add (Box.createVerticalStrut (40)); // top margin
        bottomPane.add (Box.createHorizontalGlue()); // left margin
        bottomPane.add (jbOK);
        bottomPane.add (Box.createHorizontalGlue()); // right margin
    }

    //Overridden so the dialog is closed when the window is closed
    protected void processWindowEvent (WindowEvent e) {
        // The dialog is disposed first, and JDialog's own closing handling still runs afterwards
        // through super.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            cancel();
        super.processWindowEvent (e);
    }

    //Close the dialog
    void cancel() {
        dispose();
    }

    //OK
    public void actionPerformed (ActionEvent e) {
        if (e.getSource() == jbOK)
            cancel();
    }
}
