/*
 * Lets the user view a ZT image's palette as a grid of color swatches, shift the red, green and
 * blue of a numbered range of colors, and watch the animation redrawn with the result. doInit
 * copies up to 256 palette colors into vecColorARGBValues and builds one swatch image per color in
 * vecColors, sharing the index. The table model reads those swatches, while the selection listener
 * and paint keep the status label in step with the selected cell, and a newly selected cell sets
 * the end spinner. Each change edits the array and swatches, builds a temporary ZTPal and redraws
 * every frame from it, so zti.ztpal stays untouched until Ok or Swap copies the array in and saves.
 */
package com.cynetra.zoot;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class provides the functionality within Zoot to change the colors in a
 * palette, using a color grid of 16 columns and allowing the user to change
 * ranges of colors in a group by entering RGB changes into JSpinners.
 */
public class ChangePalColors extends JFrame
{
    /**
     * Active decoder for .ZT files in case the colors are changed
     */
    private ZTImage zti = null;
    
    /**
     * Images of the frames shown in the PicPanel
     */
    private ImageVector vecFrames = new ImageVector();
    
    /**
     * ImageVector holding the display images of the colors in this palette
     */
    private ImageVector vecColors = new ImageVector();
    
    /**
     * WIDTH of the square color display cells in the color table
     */
    private static final int CELLWIDTH = 20;
    
    /**
     * HEIGHT of the square color display cells in the color table
     */
    private static final int CELLHEIGHT = 20;
    
    /**
     * maximum number of colors possible for the ZT palette (2^8)
     */
    private static final int nMaxColors = 256;
    
    /**
     * Array of the actual AARRGGBB values of the input palette
     */
    int[] vecColorARGBValues = new int[nMaxColors];
    
    /**
     * number of colors in the input palette
     */
    private int nNumColors = 0;
    
    /**
     * The selected row of the color table matrix
     */
    private int nSelectedRow = -1;
    
    /**
     * The selected column of the color table matrix
     */
    private int nSelectedCol = -1;

    /**
     * Opaque black, used to mark transparent colors in the color grid
     */
    int black;
    
    /**
     * Main frame object which called this form
     */
    private MainFrame owningFrame;
    
    /**
     * The String constant used to associate command names with changing color
     * assignments in ranges of palette numbers
     */
    public final String CMD_CHANGECOLORS = "ChangeColors";
    
    BorderLayout blayContentPane = new BorderLayout();
    JPanel contentPane;
    /**
     * The vertical split puts the animated preview above the color grid; resetToPreferredSizes is
     * called after the frames are built or rebuilt so the divider follows the preview's preferred
     * size.
     */
    JSplitPane mainPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

    /**
     * Receives vecFrames and the frame rate through setImage at the end of doInit and after every
     * color change; each closing path hands it null first.
     */
    PicPanel picPane = new PicPanel();
    JPanel bottomPane = new JPanel();
    
    JPanel frameControls = new JPanel();
    JButton jbChangeColors = new JButton();
    JPanel helpButtonStrut = new JPanel();
    /**
     * The icon path is resolved relative to MainFrame's package, the same lookup used for the
     * window icon in doInit.
     */
    JButton helpButton = new JButton(new ImageIcon(MainFrame.class.getResource("images/help.png")));

    JScrollPane scrollPane = new JScrollPane();
    /**
     * Shows vecColors as a grid; its selection drives setColorNumber, which in turn sets the end
     * spinner.
     */
    ZTFrameTable tblColors = new ZTFrameTable();

    JPanel settingsPane = new JPanel();
    JLabel labelStartColor = new JLabel(Res.get("STARTCOLOR"));
    /**
     * Start and end hold one-based color numbers from 1 to 256, while the arrays are zero-based,
     * so every use subtracts one. The maximum stays 256 whatever the palette size, which is why
     * the change handler caps the end and the swap handler rejects numbers above nNumColors.
     */
    JSpinner spinnerStartColor = new JSpinner(new SpinnerNumberModel(1,1,nMaxColors,1));
    JLabel labelEndColor = new JLabel(Res.get("ENDCOLOR"));
    JSpinner spinnerEndColor = new JSpinner(new SpinnerNumberModel(1,1,nMaxColors,1));
    JLabel labelRedChange = new JLabel(Res.get("REDCHANGE"));
    /**
     * Each channel change runs from -255 to 255, enough to move any 0-255 component to either end;
     * jbChangeColors_actionPerformed clamps the sum back into 0-255.
     */
    JSpinner spinnerRedChange = new JSpinner(new SpinnerNumberModel(0,-255,255,1));
    JLabel labelGreenChange = new JLabel(Res.get("GREENCHANGE"));
    JSpinner spinnerGreenChange = new JSpinner(new SpinnerNumberModel(0,-255,255,1));
    JLabel labelBlueChange = new JLabel(Res.get("BLUECHANGE"));
    JSpinner spinnerBlueChange = new JSpinner(new SpinnerNumberModel(0,-255,255,1));
    JLabel labelNumColors = new JLabel(Res.get("NUMCOLORS"));

    JPanel buttonsPane = new JPanel();
    /**
     * Ok writes the working colors into the palette and saves; Swap does the same and also
     * exchanges the start and end color numbers; Cancel discards the working colors.
     */
    JButton jbOk = new JButton(Res.get("SAVEFILEANDCLOSEWINDOW"));
    JButton jbSwap = new JButton(Res.get("SWAP2COLORSANDSAVEFILESANDCLOSEWINDOW"));
    JButton jbCancel = new JButton(Res.get("CANCEL"));
    
    /**
     * Convenience Action class for linking actions to accelerator keys.  Keeping
     * a reference to <b>this</b> in the object allows for Actions to perform
     * well known functions without having to have them written in each one.
     */
    private class ZTAction implements Action
    {
        /**
         * The form each anonymous subclass forwards to, so one object can serve both as a button
         * listener and as an ActionMap entry.
         */
        ChangePalColors adaptee;

        /**
         * Constructor storing the form the actions are directed to.
         * @param adaptee  ChangePalColors main form
         */
        public ZTAction(ChangePalColors adaptee)
        {
            this.adaptee = adaptee;
        }
        
        /**
         * Unimplemented getValue method so we don't do this every time.
         * @param key String for which value to retrieve (dummies so far)
         * @return won't be asking, always null
         */
        public Object getValue(String key){return null;}

        /**
         * Unimplemented putValue method so we don't do this every time.
         * @param key String for which value to set (can't set dummies)
         * @param value value to set
         */
        public void putValue(String key, Object value){}
        
        /**
         * Unimplemented setEnabled method so we don't do this every time.
         * @param enabled whether or not this action is enabled (can't set
         * dummies)
         */
        public void setEnabled(boolean enabled){}
        
        /**
         * Return true always, we don't override with new implementation anyway.
         * @return true always (means our dummy methods aren't being used)
         */
        public boolean isEnabled(){return true;}
        
        /**
         * Unimplemented addPropertyChangedListener method so we don't have to 
         * do this implementation every time
         * @param pcl listener to add to list (does nothing)
         */
        public void addPropertyChangeListener(PropertyChangeListener pcl){}
        
        /**
         * Unimplemented removePropertyChangedListener method so we don't have
         * to do this implementation every time
         * @param pcl listener to remove from list (does nothing)
         */
        public void removePropertyChangeListener(PropertyChangeListener pcl){}
        
        /**
         * Does nothing here; overridden by each listener.
         * @param ae generated ActionEvent object
         */
        public void actionPerformed(ActionEvent ae){}
    } // end class ZTAction

    // ===============================================================
    // ZTAction help action listener helper class
    ZTAction helpActionListener = new ZTAction(this) {
        // Bound both to the help button and, through the root pane's maps in doInit, to H and
        // Ctrl+H.
        public void actionPerformed(ActionEvent ae)
        {
            adaptee.help_actionPerformed(ae);
        }
    };
    // ===============================================================

    // ===============================================================
    // ZTAction ok action listener helper class
    ZTAction okActionListener = new ZTAction(this) {
        // Also bound to Enter in the root pane's input map, so Enter anywhere in the window leads
        // to the save confirmation.
        public void actionPerformed(ActionEvent ae)
        {
            adaptee.jbOk_actionPerformed(ae);
        }
    };
    // ===============================================================
    
    // ===============================================================
    // ZTAction swap action listener helper class
    ZTAction swapActionListener = new ZTAction(this) {
        // Only the Swap button uses this action; no key is bound to it.
        public void actionPerformed(ActionEvent ae)
        {
            adaptee.jbSwap_actionPerformed(ae);
        }
    };
    // ===============================================================
    
    // ===============================================================
    // ZTAction cancel action listener helper class
    ZTAction cancelActionListener = new ZTAction(this) {
        // Also bound to Escape, so Escape closes the window without saving.
        public void actionPerformed(ActionEvent ae)
        {
            adaptee.jbCancel_actionPerformed(ae);
        }
    };
    // ===============================================================

    // ===============================================================
    // ZTAction change colors action listener helper class
    ZTAction changeColorsActionListener = new ZTAction(this) {
        // Only CMD_CHANGECOLORS is routed; a command with any other string does nothing.
        public void actionPerformed(ActionEvent ae)
        {
            try
            {
                // get action command for called object
                String cmd = ae.getActionCommand();
                
                // route the action by its command
                if (cmd.compareTo(adaptee.CMD_CHANGECOLORS) == 0)
                {
                    adaptee.jbChangeColors_actionPerformed(ae);
                }
            }
            // catch unexpected exceptions
            catch(Exception ex)
            {
                // Prints the trace and shows the exception text; the window stays open with
                // whatever state the handler reached.
                ex.printStackTrace();
                Object [] msgArguments = new Object[1];
                msgArguments[0] = ex.toString();
                JOptionPane.showMessageDialog(adaptee,
                                              Res.format("ERR_UNEXPECTED",msgArguments),
                                              Res.get("ERR_ZOOT"),
                                              JOptionPane.ERROR_MESSAGE);
            }
            // catch VM errors
            catch(VirtualMachineError vmerr)
            {
                // Caught separately because VirtualMachineError is an Error and is not matched by
                // the Exception clause.
                vmerr.printStackTrace();
                Object [] msgArguments = new Object[1];
                msgArguments[0] = vmerr.toString();
                JOptionPane.showMessageDialog(adaptee,
                                              Res.format("ERR_UNEXPECTED",msgArguments),
                                              Res.get("ERR_ZOOT"),
                                              JOptionPane.ERROR_MESSAGE);
            }
        } // end actionPerformed()
    };
    // ===============================================================

    /**
     * Paints the frame, then updates the color number label
     * @param g Graphics object to draw on
     */
    public void paint(Graphics g)
    {
        // Refreshing the label on every repaint makes it correct at first display too, before any
        // selection event has fired.
        super.paint(g);
        setColorNumber();
    }

    /**
     * Updates the label with the selected color number and its RGB values,
     * or with the number of colors if no valid color is selected
     */
    private void setColorNumber()
    {
        // Only a newly selected cell sets the end spinner; a repaint or a rebuild keeps the cell
        // and leaves a typed end color alone.
        boolean bNewCell = (tblColors.getSelectedRow() != nSelectedRow) ||
                           (tblColors.getSelectedColumn() != nSelectedCol);
        // The selection is cached in the fields because jbChangeColors_actionPerformed reads them
        // to reselect the same cell after rebuilding the preview.
        nSelectedRow = tblColors.getSelectedRow();
        nSelectedCol = tblColors.getSelectedColumn();

        // Either value being -1 means no cell is selected, and the label shows only the color
        // count.
        if ((nSelectedRow != -1) && (nSelectedCol != -1))
        {
            Object [] msgArguments = new Object[5];
            ZTFrameTableModel model = (ZTFrameTableModel)tblColors.getModel();
            // Grid position maps to a zero-based palette index as row * 16 + col; row 2, column 5
            // gives index 37, shown to the user as color 38.
            int nIndex = model.getIndexOf(nSelectedRow,nSelectedCol);
            
            // The last row can be partial: with 20 colors the second row has 16 columns but only
            // indices 16-19 hold colors, so clicking its column 5 gives index 21 and falls back to
            // the count message.
            if (nIndex > vecColors.size()-1)
            {
                labelNumColors.setText(Res.format("NUMCOLORSARGS",new Object[]{new Integer(vecColors.size())}));
            }
            else
            {
                // A click sets only the end spinner, to the one-based number, so the start keeps
                // its value and the clicked color closes the range to change.
                if (bNewCell)
                    spinnerEndColor.setValue(new Integer(nIndex+1));

                // The stored value goes through swapRedAndBlue before its components are read, the
                // same conversion the change handler applies, so the label shows the values that
                // handler adjusts.
                int ztColor = zti.ztpal.swapRedAndBlue(vecColorARGBValues[nIndex]);
                int r = zti.ztpal.getR(ztColor);
                int g = zti.ztpal.getG(ztColor);
                int b = zti.ztpal.getB(ztColor);
                msgArguments[0] = new Integer(nIndex+1);
                msgArguments[1] = new Integer(r);
                msgArguments[2] = new Integer(g);
                msgArguments[3] = new Integer(b);
                msgArguments[4] = new Integer(vecColors.size());
                // The five arguments are the color number, its red, green and blue, and the total
                // number of colors.
                labelNumColors.setText(Res.format("COLORNUMARGS",msgArguments));
            }
        }
        else
        {
            // Covers the unselected case, including the initial state before any click.
            Object [] msgArguments = new Object[1];
            msgArguments[0] = new Integer(vecColors.size());
            labelNumColors.setText(Res.format("NUMCOLORSARGS",msgArguments));
        } // end if selection is valid
    } // end setColorNumber()

    /**
     * Constructor used when called from MainFrame
     *
     * @param zti recent parsed ZTImage file
     * @param mainFrame MainFrame instance calling for this object
     * @throws Exception reports any exceptions generated at creation
     */
    public ChangePalColors(ZTImage zti, MainFrame mainFrame) throws Exception
    {
        // Kept so the main window can be refreshed after Ok or Swap has saved.
        this.owningFrame = mainFrame;
        this.zti = zti;
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        
        // build the GUI
        doInit();
    } // end Constructor from MainFrame

    /**
     * Initialize values and GUI objects for this form
     * @exception Exception reports exceptions that can be generated by major
     * methods
     */
    private void doInit() throws Exception
    {
        // set frame title with filename
        Object [] msgArguments = new Object[1];
        // The title carries the image's file name.
        msgArguments[0] = zti.sFileName;
        this.setTitle(Res.format("CHANGECOLORS",msgArguments));
        setIconImage(new ImageIcon(MainFrame.class.getResource("images/zoot16x16.png")).getImage());
        
        // loop through all frames to create the ImageVector to use in the PicPanel
        for (int i = 0; i < zti.getNumFrames(); i++)
        {
            // One preview image per frame; the preview is sized from frame 0 just below, so the
            // image must have at least one frame.
            vecFrames.add(zti.toBufferedImage(i));
        }
        
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(blayContentPane);
        contentPane.setPreferredSize(new Dimension(620, 550));
        contentPane.add(mainPane, java.awt.BorderLayout.CENTER);

        picPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        // Preferred size is the first frame plus 10 pixels in each direction, leaving room for the
        // etched border.
        picPane.setPreferredSize(new Dimension(vecFrames.getImg(0).getWidth()+10,
                                               vecFrames.getImg(0).getHeight()+10));

        // configure buttons
        jbChangeColors.setText(Res.get("BTNCHANGECOLORS"));
        jbChangeColors.setToolTipText(Res.get("TIPBTNCHANGECOLORS"));
        jbChangeColors.setActionCommand(CMD_CHANGECOLORS);
        jbChangeColors.addActionListener(changeColorsActionListener);
        
        // The strut's minimum width of 150 spaces the help button away from the change button.
        helpButtonStrut.setMinimumSize(new Dimension(150, CELLHEIGHT));
        helpButton.setMargin(new Insets(0,0,0,0));
        helpButton.setToolTipText(Res.get("MENUHELPFORWINDOW"));
        helpButton.setMnemonic(KeyEvent.VK_H);
        helpButton.addActionListener(helpActionListener);

        frameControls.add(jbChangeColors);
        frameControls.add(helpButtonStrut);
        frameControls.add(helpButton);
        // A 2-pixel border on top, left and right, none at the bottom, where the frame controls
        // meet the scroll pane.
        frameControls.setBorder(BorderFactory.createMatteBorder(2,2,0,2,SystemColor.controlHighlight));

        // set bottom pane layout and add buttons and scroll pane
        bottomPane.setLayout(new BorderLayout());
        bottomPane.add(frameControls,java.awt.BorderLayout.NORTH);
        bottomPane.add(scrollPane,java.awt.BorderLayout.CENTER);

        // configure mainPane
        mainPane.setTopComponent(picPane);
        mainPane.setBottomComponent(bottomPane);        
        
        // loop through colors in the image
        black = zti.ztpal.makeABGR(0,0,0,255);
        // The count is capped below because vecColorARGBValues has a fixed 256 slots; color
        // numbers above the cap are never shown or written.
        nNumColors = zti.ztpal.getNumColors();

        // cap the number of colors at the supported maximum
        if (nNumColors > nMaxColors)
        {
            nNumColors = nMaxColors;
        }
        
        // create a display image for each color
        for (int i = 0; i < nNumColors; i++)
        {
            // vecColorARGBValues[i] and vecColors entry i always describe the same color, i being
            // the color number minus one; the change handler updates both together.
            int argb = zti.ztpal.getARGBColor(i);
            vecColorARGBValues[i] = argb;

            // configure display image for color grid
            DisplayImage dispImage = new DisplayImage(CELLWIDTH,CELLHEIGHT,
                                                      DisplayImage.TYPE_INT_ARGB);
            // Fills the whole 20 by 20 swatch with the color, including its alpha, since the image
            // type is ARGB.
            for (int x = 0; x < CELLWIDTH; x++)
            {
                for (int y = 0; y < CELLHEIGHT; y++)
                {
                    dispImage.setRGB(x,y,argb);
                }
            }
            
            // if alpha set to 0, mark the transparent color
            if (zti.ztpal.getA(argb) == 0)
            {
                // draw a black X across the color cell
                for (int x = 0; x < CELLWIDTH; x++)
                {
                    // Draws both diagonals: for x = 0 it sets pixels (0,0) and (0,19), for x = 19
                    // pixels (19,19) and (19,0). Using CELLWIDTH for both axes relies on the cells
                    // being square.
                    dispImage.setRGB(x,x,black);
                    dispImage.setRGB(x,CELLHEIGHT-1-x,black);
                }
            }

            // Appended in palette order, so the swatch index matches the color index the table
            // model computes.
            vecColors.add(dispImage);
        }
        
        // create and configure color data matrix
        updateTableModel(new ZTFrameTableModel(vecColors));
        // The table is placed in the scroll pane so a 16-row grid of 256 colors can scroll.
        scrollPane.setViewportView(tblColors);

        // limit spinner sizes
        spinnerStartColor.setMaximumSize(new Dimension(75,20));
        spinnerEndColor.setMaximumSize(new Dimension(75,20));
        spinnerRedChange.setMaximumSize(new Dimension(75,20));
        spinnerGreenChange.setMaximumSize(new Dimension(75,20));
        spinnerBlueChange.setMaximumSize(new Dimension(75,20));
        
        // A horizontal box lays out each label and spinner pair with 5-pixel gaps.
        settingsPane.setLayout(new BoxLayout(settingsPane,BoxLayout.X_AXIS));
        settingsPane.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
        settingsPane.add(Box.createHorizontalStrut(5));
        settingsPane.add(labelStartColor);
        settingsPane.add(Box.createRigidArea(new Dimension(5,0)));
        settingsPane.add(spinnerStartColor);
        settingsPane.add(Box.createHorizontalStrut(5));
        settingsPane.add(labelEndColor);
        settingsPane.add(Box.createRigidArea(new Dimension(5,0)));
        settingsPane.add(spinnerEndColor);
        settingsPane.add(Box.createHorizontalStrut(5));
        settingsPane.add(labelRedChange);
        settingsPane.add(Box.createRigidArea(new Dimension(5,0)));
        settingsPane.add(spinnerRedChange);
        settingsPane.add(Box.createHorizontalStrut(5));
        settingsPane.add(labelGreenChange);
        settingsPane.add(Box.createRigidArea(new Dimension(5,0)));
        settingsPane.add(spinnerGreenChange);
        settingsPane.add(Box.createHorizontalStrut(5));
        settingsPane.add(labelBlueChange);
        settingsPane.add(Box.createRigidArea(new Dimension(5,0)));
        settingsPane.add(spinnerBlueChange);
        // Glue takes up the spare width so the status label sits at the right end of the row.
        settingsPane.add(Box.createGlue());
        settingsPane.add(labelNumColors);
        settingsPane.add(Box.createRigidArea(new Dimension(5,0)));
        // The settings row goes above the split pane, and the Ok, Swap and Cancel row goes below
        // it.
        contentPane.add(settingsPane, java.awt.BorderLayout.NORTH);

        // create and configure buttons
        jbOk.setMnemonic(KeyEvent.VK_S);
        // Alt+S clicks Ok; Enter reaches the same action through the root pane binding.
        jbOk.addActionListener(okActionListener);
        jbSwap.addActionListener(swapActionListener);
        jbCancel.setMnemonic(KeyEvent.VK_C);
        jbCancel.addActionListener(cancelActionListener);
        
        buttonsPane.add(jbOk);
        buttonsPane.add(jbSwap);
        buttonsPane.add(jbCancel);
        contentPane.add(buttonsPane, java.awt.BorderLayout.SOUTH);

        // ========================================================
        // add key bindings for main form
        InputMap im = this.getRootPane().getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW);
        // WHEN_IN_FOCUSED_WINDOW makes these bindings apply while any component inside this window
        // has focus.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "okAction");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelAction");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_H,0), "helpAction");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_H,KeyEvent.CTRL_MASK), "helpAction");

        ActionMap am = this.getRootPane().getActionMap();
        // Each action name maps to the same ZTAction instance the matching button uses, so keys
        // and buttons run identical code.
        am.put("okAction", okActionListener);
        am.put("cancelAction", cancelActionListener);
        am.put("helpAction", helpActionListener);
        // ========================================================

        // add listener to the set of colors to detect new selections
        tblColors.getSelectionModel().addListSelectionListener(colorsTableSelectionListener);
        // Listening on the column selection model as well matters because, with cell selection,
        // moving to another cell in the same row changes only the column selection and the row
        // model sends no event.
        tblColors.getColumnModel().getSelectionModel().addListSelectionListener(colorsTableSelectionListener);

        // set values for spinners to 1 for start and end colors, 0 for RGB change
        spinnerStartColor.setValue(new Integer(1));
        // Starting with 1 and 1 means a change before any click affects only the first color.
        spinnerEndColor.setValue(new Integer(1));
        spinnerRedChange.setValue(new Integer(0));
        spinnerGreenChange.setValue(new Integer(0));
        spinnerBlueChange.setValue(new Integer(0));
        
        // set PicPanel cycling frame and extra frame information
        picPane.setImage(vecFrames,zti.getFrameRate());
        // The extra-frame flag is passed to the preview so it treats the frames the same way the
        // image does.
        picPane.bExtraFrame = zti.bExtraFrame;
        // Recomputes the divider now that the preview has its preferred size.
        mainPane.resetToPreferredSizes();
    } // end doInit()

    // inner class defined to listen for changes in column / row selection
    private class ColorsTableSelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent lse)
        {
            // Any row or column change refreshes the cached selection, the label and the end
            // spinner.
            setColorNumber();
        }
    } // end inner class ColorsTableSelectionListener
    ColorsTableSelectionListener colorsTableSelectionListener = new ColorsTableSelectionListener();
    
    /**
     * Creates a helpWindow in the center of the current window to display some
     * information about how to use this editor.
     *
     * @param ae ActionEvent generated from firing to call this method.
     */
    public void help_actionPerformed(ActionEvent ae)
    {
        // create and size helpWindow
        ChangePalColors_HelpBox helpWindow = new ChangePalColors_HelpBox(this);
        // Centering uses the preferred size before pack: a 620-pixel-wide window with a 300-pixel
        // help box gives an x offset of (620 - 300) / 2 = 160 from this window's left edge.
        Dimension preferredSize = helpWindow.getPreferredSize();
        Dimension parentSize = getSize();      
        Point location = getLocation();
        
        // center helpWindow over this window
        helpWindow.setLocation((parentSize.width - preferredSize.width)/2 + 
                               location.x,
                               (parentSize.height - preferredSize.height)/2 + 
                               location.y);
        // pack runs after setLocation, so only the size changes and the computed position stays.
        helpWindow.pack();
        helpWindow.show();
    } // end help_actionPerformed()

    /**
     * Action performed when Ok button clicked.  After confirmation, the edited
     * colors are written into the palette, the palette is saved, the MainFrame
     * is refreshed and this window is closed.
     *
     * @param e ActionEvent which called this procedure
     */
    void jbOk_actionPerformed(ActionEvent e)
    {
        // run garbage collector to save max space
        System.runFinalization();
        System.gc();
        
        // confirm saving on user request
        if (JOptionPane.showConfirmDialog(this,
                                          Res.get("SAVEPALCONFIRM"),
                                          Res.get("SAVECONFIRMTITLE"),
                                          JOptionPane.YES_NO_OPTION,
                                          JOptionPane.QUESTION_MESSAGE)
        		!= JOptionPane.YES_OPTION) return;

        // Reached only for Yes; No or closing the dialog returns above.
        try
        {
            // write the edited colors into the palette
			for (int i = 0; i < nNumColors; i++)
			{
				// The whole working array is copied, edited or not, so the palette ends up holding
				// exactly what the grid shows.
				zti.ztpal.setARGBColor(i,vecColorARGBValues[i]);
			}

			// Saves to the root directory and palette name; the error dialog below shows the same
			// two joined with the file separator.
			zti.ztpal.save(zti.sRootDir,zti.sPalName);

            // clean up before refreshing MainFrame
            picPane.setImage(null,0);
            // The preview is emptied before the main window refreshes, and dispose follows only if
            // nothing threw.
            owningFrame.refresh();
           
            // if all still inside try, close changePalColors object
            dispose();
        }
        catch(Exception ex)
        {
            // On failure the window stays open with the working colors intact, but zti.ztpal may
            // already hold them, since the copy runs before the save.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this,
                                          Res.format("ERR_FILESAVE",new Object[]{zti.sRootDir+File.separator+zti.sPalName,ex.toString()}),
                                          Res.get("ERR_ZOOT"),
                                          JOptionPane.ERROR_MESSAGE);
        }
        catch(VirtualMachineError vmerr)
        {
            // Memory errors are reported as unexpected rather than as a save failure.
            vmerr.printStackTrace();
            Object [] msgArguments = new Object[1];
            msgArguments[0] = vmerr.toString();
            JOptionPane.showMessageDialog(this,
                                          Res.format("ERR_UNEXPECTED",msgArguments),
                                          Res.get("ERR_ZOOT"),
                                          JOptionPane.ERROR_MESSAGE);
        }
    } // end jbOk_actionPerformed

    /**
     * Swaps the start and end colors, saves the files and closes this window.
     * Both colors must be distinct, in range and not transparent.
     *
     * @param e ActionEvent which called this procedure
     */
    void jbSwap_actionPerformed(ActionEvent e)
    {
        // run garbage collector to save max space
        System.runFinalization();
        System.gc();
        
        // bring up a dialog to confirm swapping and saving
        if (JOptionPane.showConfirmDialog(this,
									      Res.get("SWAPANDSAVEFILESCONFIRM"),
									      Res.get("SAVECONFIRMTITLE"),
									      JOptionPane.YES_NO_OPTION,
									      JOptionPane.QUESTION_MESSAGE)
			!= JOptionPane.YES_OPTION) return;
        
        // grab input from spinners
        int nStartColor = ((Integer)spinnerStartColor.getValue()).intValue();
        // Spinner values are one-based; the checks below compare them with nNumColors, not with
        // the spinner maximum of 256.
        int nEndColor = ((Integer)spinnerEndColor.getValue()).intValue();
    
        // disallow swap if both colors are the same or out of range
        if (nStartColor == nEndColor || nStartColor < 1 || nEndColor < 1 ||
            nStartColor > nNumColors || nEndColor > nNumColors)
        {
            // Rejects equal numbers and any number above the palette size; with 200 colors, an end
            // of 230 stops here.
            JOptionPane.showMessageDialog(this,
                                          Res.get("ERR_OUTOFRANGECOLORNUMBER"),
                                          Res.get("ERR_ZOOT"),
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // disallow swap if either color is transparent
        if (zti.ztpal.getA(vecColorARGBValues[nStartColor-1]) == 0 || 
        	zti.ztpal.getA(vecColorARGBValues[nEndColor-1]) == 0)
        {
        	// Transparency is tested on the working values, so a color made transparent in this
        	// session is refused as well.
        	JOptionPane.showMessageDialog(this, 
        								  Res.get("ERR_TRANSPARENTCOLOR"), 
        								  Res.get("ERR_ZOOT"),
        								  JOptionPane.ERROR_MESSAGE);
        	return;
        } // end if either color is transparent

        // Edits go into zti.ztpal first, then saveAndSwap2ColorNumbers gets the file names and
        // both numbers made zero-based, so spinner values 3 and 7 become indices 2 and 6.
        try
        {
            // write the edited colors into the palette
            for (int i = 0; i < nNumColors; i++)
            {
                zti.ztpal.setARGBColor(i,vecColorARGBValues[i]);
            }

            // swap colors based on passed values
            zti.saveAndSwap2ColorNumbers(zti.sRootDir,zti.sFileName,zti.sPalName,nStartColor-1,nEndColor-1);
           
            // clean up before refreshing MainFrame
            picPane.setImage(null,0);
            // As with Ok, the preview is emptied and the main window refreshed before this window
            // is disposed.
            owningFrame.refresh();
           
            // if all still inside try, close changePalColors object
            dispose();
        }
        catch(Exception ex)
        {
            // The message names only the palette path, although the swap call also receives the
            // image file name.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this,
                                          Res.format("ERR_FILESAVE",new Object[]{zti.sRootDir+File.separator+zti.sPalName,ex.toString()}),
                                          Res.get("ERR_ZOOT"),
                                          JOptionPane.ERROR_MESSAGE);
        }
        catch(VirtualMachineError vmerr)
        {
            vmerr.printStackTrace();
            Object [] msgArguments = new Object[1];
            msgArguments[0] = vmerr.toString();
            JOptionPane.showMessageDialog(this,
                                          Res.format("ERR_UNEXPECTED",msgArguments),
                                          Res.get("ERR_ZOOT"),
                                          JOptionPane.ERROR_MESSAGE);
        } // end catch VM errors
    } // end jbSwap_actionPerformed()

    /**
     * Sets the model of the color table and sizes its rows and columns to
     * the largest color image
     *
     * @param model table model to use
     */
    public void updateTableModel(ZTFrameTableModel model)
    {
        // The model is set first so the column count below reflects the new grid; rows are sized
        // to the largest swatch, 20 pixels for these swatches.
        tblColors.setModel(model);
        Dimension maxCellSize = vecColors.getMaxCellSize();
        int nCellWidth = (int) maxCellSize.getWidth();
        int nCellHeight = (int) maxCellSize.getHeight();
        tblColors.setRowHeight(nCellHeight);

        // An empty palette gives no columns, so only the row height is applied.
        if (tblColors.getColumnCount() == 0) return;

        for (int i = 0; i < tblColors.getColumnCount(); i++)
        {
            // Limits every column to the swatch width; with auto resize off the columns do not
            // stretch to fill the view.
            tblColors.getColumnModel().getColumn(i).setMaxWidth(nCellWidth);
        }
    } // end updateTableModel()

    /**
     * Clears the frames and colors and closes this window without saving
     *
     * @param e ActionEvent which called this procedure
     */
    void jbCancel_actionPerformed(ActionEvent e)
    {
        // clean up before closing this form
        picPane.setImage(null,0);
        // The working array is not written back, so zti.ztpal keeps its colors unless Ok or Swap
        // already changed it.
        vecFrames.clear();
        vecColors.clear();
        // reset number of colors and selections
        nNumColors = 0;
        nSelectedRow = -1;
        nSelectedCol = -1;
        // Closes the window once everything has been cleared.
        dispose();
    }

    /**
     * Closing the window from its title bar cancels, as the Cancel button does
     *
     * @param e WindowEvent received by this window
     */
    protected void processWindowEvent(WindowEvent e)
    {
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            jbCancel_actionPerformed(null);
        super.processWindowEvent(e);
    }

    /**
     * Change the colors specified by a range within the input palette using RGB
     * adjustments taken from user input in JSpinners.  All color values
     * are constrained to the range 0-255 inclusive, anything smaller will just
     * be turned into 0, anything larger is made 255.  When the palette is changed,
     * the frames are redrawn with the new palette.
     *
     * @param e ActionEvent which called this procedure
     */
    void jbChangeColors_actionPerformed(ActionEvent e)
    {
        try
        {
            // grab input from spinners
            int nStartColor = ((Integer)spinnerStartColor.getValue()).intValue();
            int nEndColor = ((Integer)spinnerEndColor.getValue()).intValue();
            int nRedChange = ((Integer)spinnerRedChange.getValue()).intValue();
            int nGreenChange = ((Integer)spinnerGreenChange.getValue()).intValue();
            // Change values come straight from the spinners, each within -255 to 255.
            int nBlueChange = ((Integer)spinnerBlueChange.getValue()).intValue();
        
            // cap the end color at the number of colors
            if (nEndColor > nNumColors)
                nEndColor = nNumColors;
            
            // start at color 1 at least
            if (nStartColor < 1) nStartColor = 1;
            
            // The range is one-based and inclusive, turned zero-based: start 3 and end 5 edit
            // indices 2, 3 and 4. If the start exceeds the end nothing changes; an end of 256 on a
            // 100-color palette was capped to 100 above.
            for (int i = nStartColor-1; i < nEndColor; i++)
            {
                // pick up ARGB value from vector, swap RB, shift, mask, swap again
                int ztColor = zti.ztpal.swapRedAndBlue(vecColorARGBValues[i]);
            
                // get color components of selected ZT color
                int r = zti.ztpal.getR(ztColor) + nRedChange;
                // Changes are added per channel and clamped below: a green of 250 plus 10 gives
                // 260 and is stored as 255, and 5 minus 20 gives -15 and is stored as 0.
                int g = zti.ztpal.getG(ztColor) + nGreenChange;
                int b = zti.ztpal.getB(ztColor) + nBlueChange;
            
                // sort out any out-of-range color components
                r = r < 0 ? 0 : r > 255 ? 255 : r;
                g = g < 0 ? 0 : g > 255 ? 255 : g;
                b = b < 0 ? 0 : b > 255 ? 255 : b;

                // combine components to updated color
                int updateColor = zti.ztpal.setR(ztColor,r);
                // The clamped components are written back into the swapped value, which is swapped
                // again before storing so the array keeps the layout it came in.
                updateColor = zti.ztpal.setG(updateColor,g);
                updateColor = zti.ztpal.setB(updateColor,b);

                // swap colors back and store them
                int argb = zti.ztpal.swapRedAndBlue(updateColor);
            
                // Only the working array changes here; zti.ztpal keeps its colors until Ok or Swap
                // copies them.
                vecColorARGBValues[i] = argb;
                
                // configure display image for color grid
                DisplayImage dispImage = new DisplayImage(CELLWIDTH,
                                                          CELLHEIGHT,
                                                          DisplayImage.TYPE_INT_ARGB);
                for (int x = 0; x < CELLWIDTH; x++)
                {
                    for (int y = 0; y < CELLHEIGHT; y++)
                    {
                    	// Builds the swatch the same way doInit does, so edited and unedited cells
                    	// look alike.
                    	dispImage.setRGB(x,y,argb);
                    }
                }
            
                // if alpha set to 0, mark the transparent color
                if (zti.ztpal.getA(argb) == 0)
                {
                    // draw a black X across the color cell
                    for (int x = 0; x < CELLWIDTH; x++)
                    {
                        // Transparent colors keep their black X after an edit as well.
                        dispImage.setRGB(x,x,black);
                        dispImage.setRGB(x,CELLHEIGHT-1-x,black);
                    }
                }

                // The swatch is replaced in place; the model shares this vector, so the grid shows
                // it on the next repaint.
                vecColors.set(i,dispImage);
            } // end loop of colors from start to end
        
            // A temporary palette of the same size and transparent color receives the working
            // colors, leaving zti.ztpal untouched.
            ZTPal newPal = new ZTPal(nNumColors);
            newPal.setTransparentColor(zti.ztpal.getTransparentColor());
            
            // copy the edited colors into the new palette
            for (int i = 0; i < nNumColors; i++)
            {
                // Copies every color, not just the edited range, so the preview reflects all edits
                // made this session.
                newPal.setARGBColor(i,vecColorARGBValues[i]);
            }

            // The old preview images are dropped before the new ones are added at the same
            // positions.
            vecFrames.clear();
            
            // recreate all display frames with given palette
            for (int i = 0; i < zti.getNumFrames(); i++)
            {
                ZTFrame nextFrame = (ZTFrame)zti.vecFrames.get(i);
                // Each frame of the image is redrawn with the temporary palette.
                vecFrames.add(nextFrame.writeToImage(newPal));
            }
        
            // The preview restarts with the redrawn frames at the image's own frame rate.
            picPane.setImage(vecFrames,zti.getFrameRate());

            // Keeps the divider matched to the preview's preferred size.
            mainPane.resetToPreferredSizes();
            
            // reselect the previously selected cell
            if ((nSelectedRow >= 0) && nSelectedCol >= 0)
            {
                // Restores the cell cached by the last setColorNumber call so the selection
                // survives the rebuild.
                tblColors.addRowSelectionInterval(nSelectedRow,nSelectedRow);
                tblColors.addColumnSelectionInterval(nSelectedCol,nSelectedCol);
                // Focus goes back to the grid so the selection highlight shows.
                tblColors.requestFocusInWindow();
                // Scrolls the restored cell into view in case the grid had scrolled away from it.
                tblColors.scrollRectToVisible(tblColors.getCellRect(nSelectedRow,nSelectedCol,false));
            }
                
            // reset selected index panel message again
            setColorNumber();
        }
        catch(Exception ex)
        {
            // Colors edited before the failing index stay changed in the array and the swatches.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this,
                Res.format("ERR_UNEXPECTED",new Object[]{ex.toString()}),
                Res.get("ERR_ZOOT"),
                JOptionPane.ERROR_MESSAGE);
        }
        // catch VM errors
        catch(VirtualMachineError vmerr)
        {
            // Reported the same way as an ordinary exception.
            vmerr.printStackTrace();
            JOptionPane.showMessageDialog(this,
                                          Res.format("ERR_UNEXPECTED",new Object[]{vmerr.toString()}),
                                          Res.get("ERR_ZOOT"),
                                          JOptionPane.ERROR_MESSAGE);
        }

    } // end jbChangeColors_actionPerformed()

}
