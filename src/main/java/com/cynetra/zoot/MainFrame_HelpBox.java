/*
 * Builds a help dialog whose title and text come from Res under MAINFRAMEHELPTITLE and
 * IHMAINFRAME. It shows a logo beside wrapped, read-only text in a scroll pane, with an OK button
 * centred beneath. The constructor runs doInit to create and place every component. The OK button
 * and the window's close box both call cancel, which disposes the dialog.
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

public class MainFrame_HelpBox extends JDialog implements ActionListener {
    JPanel contentPane;
    JPanel mainPane = new JPanel();
    GridBagLayout gridbagMainPane = new GridBagLayout ();
    Box bottomPane = new Box (BoxLayout.X_AXIS);
    ImageIcon imgZootLogo;
    JButton jbOK;
    JLabel labelSpiel;

    //Construct the dialog
    public MainFrame_HelpBox (Frame frame) {
        super(frame);
        // Window events are enabled so the processWindowEvent override below gets WINDOW_CLOSING
        // without an added listener.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        try {
            doInit();
        } catch(Exception e) {
            // If doInit throws, the trace is printed and construction carries on with whatever was
            // already built.
            e.printStackTrace();
        }
    }

    //Component initialization
    private void doInit() throws Exception
    {
        imgZootLogo = new ImageIcon(MainFrame.class.getResource("images/zoot128x128.png"));

        this.setTitle(Res.get ("MAINFRAMEHELPTITLE"));

        contentPane = (JPanel)this.getContentPane();
        contentPane.setPreferredSize (new Dimension (540, 300));
        // BorderLayout's 10-pixel gaps space the top strut, the logo-and-text row and the button
        // row.
        contentPane.setLayout(new BorderLayout (10, 10));

        contentPane.add (Box.createVerticalStrut(10), BorderLayout.NORTH);
        contentPane.add (mainPane, BorderLayout.CENTER);
        contentPane.add (bottomPane, BorderLayout.SOUTH);

        // gets the logo image
        JLabel logoLabel = new JLabel(imgZootLogo); //instantiate the label component
        // Top alignment keeps the logo level with the top of the text rather than centred beside a
        // taller scroll pane.
        logoLabel.setAlignmentY (JLabel.TOP_ALIGNMENT);
        logoLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED)); //add decorative border

        // gets the help text
        JTextArea jtaHelpText = new JTextArea (Res.get ("IHMAINFRAME"));
        jtaHelpText.setAlignmentY (JTextArea.TOP_ALIGNMENT);
        jtaHelpText.setLineWrap (true);
        jtaHelpText.setWrapStyleWord (true);
        jtaHelpText.setEditable (false);
        jtaHelpText.setFocusable (false);
        // Makes the help text use a button's font, and therefore the look and feel's control font,
        // instead of the text area's default.
        jtaHelpText.setFont (new JButton().getFont());

        // Puts the logo and text into the main pane
        mainPane.setLayout (new BoxLayout (mainPane, BoxLayout.X_AXIS));
        mainPane.add (Box.createHorizontalStrut (20)); // left margin
        mainPane.add (logoLabel);
        mainPane.add (Box.createHorizontalStrut (20)); // between logo & text
        // Line wrap plus no horizontal scrollbar makes text wrap at the visible width; the
        // vertical bar shows only for long text.
        JScrollPane helpScrollPane = new JScrollPane (jtaHelpText,
                                                      ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
mainPane.add (helpScrollPane);
        mainPane.add (Box.createHorizontalStrut (20)); // right margin

        jbOK = new JButton (Res.get ("OK"));
        // OK becomes the root pane's default button, so Enter closes the dialog.
        this.getRootPane().setDefaultButton (jbOK);
        jbOK.requestFocusInWindow();
        jbOK.addActionListener (this);

        bottomPane.add (Box.createVerticalStrut (40)); // top margin
        bottomPane.add (Box.createHorizontalGlue()); // left margin
        bottomPane.add (jbOK);
        bottomPane.add (Box.createHorizontalGlue()); // right margin
    }

    //Overridden so the dialog is closed when the window is closed
    protected void processWindowEvent (WindowEvent e) {
        // WINDOW_CLOSING first disposes the dialog, and the event still reaches JDialog
        // afterwards.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            cancel();
        super.processWindowEvent(e);
    }

    //Close the dialog
    void cancel() {
        // The single close path for both OK and the window frame.
        dispose();
    }

    //OK
    public void actionPerformed (ActionEvent e) {
        if (e.getSource() == jbOK)
            cancel();
    }
}
