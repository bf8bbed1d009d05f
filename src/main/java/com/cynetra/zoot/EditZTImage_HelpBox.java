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

/**
 * Builds a help dialog whose title and body come from Res under EDITIMAGEHELPTITLE and
 * IHEDITIMAGE. The layout is a logo on the left, scrollable wrapped text on the right, and an OK
 * button centred underneath. Everything is assembled once by doInit from the constructor. Closing
 * by OK or by the window frame both route through cancel, which disposes the dialog.
 */
public class EditZTImage_HelpBox extends JDialog implements ActionListener {
    JPanel contentPane;
    JPanel mainPane = new JPanel();
    GridBagLayout gridbagMainPane = new GridBagLayout ();
    Box bottomPane = new Box (BoxLayout.X_AXIS);
    ImageIcon imgZootLogo;
    JButton jbOK;
    JLabel labelSpiel;

    //Construct the dialog
    public EditZTImage_HelpBox(Frame frame) {
        super(frame);
        // Window events must be enabled for processWindowEvent to see WINDOW_CLOSING, because no
        // listener is registered.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        try {
            doInit();
        } catch(Exception e) {
            // Any exception from doInit is printed only; the caller still gets the dialog,
            // possibly incomplete.
            e.printStackTrace();
        }
    }

    //Component initialization
    private void doInit() throws Exception
    {
        // A relative resource name resolves against MainFrame's package, so the image is looked
        // for under com/cynetra/zoot/images.
        imgZootLogo = new ImageIcon(MainFrame.class.getResource("images/zoot128x128.png"));

        this.setTitle(Res.get ("EDITIMAGEHELPTITLE"));

        contentPane = (JPanel) this.getContentPane();
        contentPane.setPreferredSize (new Dimension (540, 300));
        // The 10-pixel gaps separate the north strut, the main row and the button row inside the
        // requested 540 by 300 pane.
        contentPane.setLayout(new BorderLayout (10, 10));

        contentPane.add (Box.createVerticalStrut(10), BorderLayout.NORTH);
        contentPane.add (mainPane, BorderLayout.CENTER);
        contentPane.add (bottomPane, BorderLayout.SOUTH);

        // gets the logo image
        JLabel logoLabel = new JLabel(imgZootLogo); //instantiate the label component
        logoLabel.setAlignmentY (JLabel.TOP_ALIGNMENT);
        logoLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED)); //add decorative border

        // gets the help text
        JTextArea jtaHelpText = new JTextArea (Res.get ("IHEDITIMAGE"));
        jtaHelpText.setAlignmentY (JTextArea.TOP_ALIGNMENT);
        jtaHelpText.setLineWrap (true);
        jtaHelpText.setWrapStyleWord (true);
        jtaHelpText.setEditable (false);
        jtaHelpText.setFocusable (false);
        // A button's font gives the help text the look and feel's control font instead of the text
        // area's default.
        jtaHelpText.setFont (new JButton().getFont());

        // Puts the logo and text into the main pane
        mainPane.setLayout (new BoxLayout (mainPane, BoxLayout.X_AXIS));
        mainPane.add (Box.createHorizontalStrut (20)); // left margin
        mainPane.add (logoLabel);
        mainPane.add (Box.createHorizontalStrut (20)); // between logo & text
        // Together with line wrap, disabling horizontal scrolling makes the text wrap at the pane
        // width; vertical scrolling appears as needed.
        JScrollPane helpScrollPane = new JScrollPane (jtaHelpText,
                                                      ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        mainPane.add (helpScrollPane);
        mainPane.add (Box.createHorizontalStrut (20)); // right margin

        jbOK = new JButton (Res.get ("OK"));
        this.getRootPane().setDefaultButton (jbOK);
        jbOK.requestFocusInWindow();
        jbOK.addActionListener (this);

        // The 40-pixel strut sets the row's minimum height; the two glues split the spare width so
        // OK stays centred.
        bottomPane.add (Box.createVerticalStrut (40)); // top margin
        bottomPane.add (Box.createHorizontalGlue()); // left margin
        bottomPane.add (jbOK);
        bottomPane.add (Box.createHorizontalGlue()); // right margin
    }

    //Overridden so the dialog is closed when the window is closed
    protected void processWindowEvent (WindowEvent e) {
        // Disposes on WINDOW_CLOSING, then lets JDialog run its own closing handling through
        // super.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            cancel();
        super.processWindowEvent(e);
    }

    //Close the dialog
    void cancel() {
        dispose();
    }

    //OK
    public void actionPerformed (ActionEvent e) {
        // The source test keeps other events from closing the dialog; only jbOK is wired to this
        // listener here.
        if (e.getSource() == jbOK)
            cancel();
    }
}
