/*
 * Builds a help dialog titled from Res key CHANGEPALCOLORSHELPTITLE that shows the
 * IHCHANGEPALCOLORS text. The text is wrapped and read-only in a scroll pane beside the logo, with
 * a single OK button centred below. doInit, called from the constructor, does all the layout work.
 * Pressing OK or closing the window both reach cancel, which disposes the dialog.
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

public class ChangePalColors_HelpBox extends JDialog implements ActionListener {
    JPanel contentPane;
    JPanel mainPane = new JPanel();
    GridBagLayout gridbagMainPane = new GridBagLayout ();
    Box bottomPane = new Box (BoxLayout.X_AXIS);
    ImageIcon imgZootLogo;
    JButton jbOK;
    JLabel labelSpiel;

    //Construct the dialog
    public ChangePalColors_HelpBox (Frame frame) {
        super(frame);
        // Without this mask processWindowEvent would not be called for closing events, because the
        // dialog adds no WindowListener.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        try {
            doInit();
        } catch(Exception e) {
            // Exceptions from building the UI are printed and swallowed, so construction never
            // fails but may leave parts missing.
            e.printStackTrace();
        }
    }

    //Component initialization
    private void doInit() throws Exception
    {
        imgZootLogo = new ImageIcon(MainFrame.class.getResource("images/zoot128x128.png"));

        this.setTitle(Res.get ("CHANGEPALCOLORSHELPTITLE"));

        contentPane = (JPanel)this.getContentPane();
        contentPane.setPreferredSize (new Dimension (540, 300));
        // BorderLayout puts a 10-pixel gap between the top strut, the centre row and the button
        // row.
        contentPane.setLayout (new BorderLayout (10, 10));

        contentPane.add (Box.createVerticalStrut(10), BorderLayout.NORTH);
        contentPane.add (mainPane, BorderLayout.CENTER);
        contentPane.add (bottomPane, BorderLayout.SOUTH);

        // gets the logo image
        JLabel logoLabel = new JLabel (imgZootLogo); //instantiate the label component
        logoLabel.setAlignmentY (JLabel.TOP_ALIGNMENT);
        logoLabel.setBorder (BorderFactory.createBevelBorder(BevelBorder.LOWERED)); //add decorative border

        // gets the help text
        JTextArea jtaHelpText = new JTextArea (Res.get ("IHCHANGEPALCOLORS"));
        jtaHelpText.setAlignmentY (JTextArea.TOP_ALIGNMENT);
        jtaHelpText.setLineWrap (true);
        jtaHelpText.setWrapStyleWord (true);
        jtaHelpText.setEditable (false);
        jtaHelpText.setFocusable (false);
        // Uses a button's font so the help text matches the look and feel's controls; the
        // unfocusable setting above leaves Enter for OK.
        jtaHelpText.setFont (new JButton().getFont());

        // Puts the logo and text into the main pane
        mainPane.setLayout (new BoxLayout (mainPane, BoxLayout.X_AXIS));
        mainPane.add (Box.createHorizontalStrut (20)); // left margin
        mainPane.add (logoLabel);
        mainPane.add (Box.createHorizontalStrut (20)); // between logo & text
        // Vertical scrolling appears only when needed and horizontal scrolling never does, so the
        // wrapped text always fits the viewport width.
        JScrollPane helpScrollPane = new JScrollPane (jtaHelpText,
                                                      ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
mainPane.add (helpScrollPane);
        mainPane.add (Box.createHorizontalStrut (20)); // right margin

        jbOK = new JButton (Res.get ("OK"));
        // Making OK the default button lets Enter close the dialog while focus is anywhere inside
        // it.
        this.getRootPane().setDefaultButton (jbOK);
        jbOK.requestFocusInWindow();
        jbOK.addActionListener (this);

        // The strut gives the button row a height of at least 40 pixels, and equal glue on each
        // side keeps OK centred as the width changes.
        bottomPane.add (Box.createVerticalStrut (40)); // top margin
        bottomPane.add (Box.createHorizontalGlue()); // left margin
        bottomPane.add (jbOK);
        bottomPane.add (Box.createHorizontalGlue()); // right margin
    }

    //Overridden so the dialog is closed when the window is closed
    protected void processWindowEvent (WindowEvent e) {
        // WINDOW_CLOSING disposes the dialog before super handles the event, so the default close
        // behaviour still follows.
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
