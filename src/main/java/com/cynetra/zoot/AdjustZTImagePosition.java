/*
 * Provides a Swing window for moving a ZTImage frame bitmap against an isometric footprint grid
 * and saving the resulting offsets back to the image file. The image position is kept in rectPic
 * as the negated offsets. Every way of moving it (mouse drag, arrow buttons, D/U/L/R keys) only
 * changes rectPic and calls repaint. PixPanel then draws grid and image under a centred zoom
 * transform, and the frame's paint refreshes the offsets label. In all-frames mode one offset goes
 * to every frame on save and the window closes; in per-frame mode Next and Prior store the current
 * frame's offset into the ZTImage before loading another frame, and the window stays open after
 * saving.
 */
package com.cynetra.zoot;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Top-level window that is also the mouse listener for picPane; all editing state lives in its
 * fields and is shared with the inner PixPanel and SpinnerChangeListener.
 */
public class AdjustZTImagePosition extends JFrame implements MouseWheelListener, MouseMotionListener, MouseListener
{
   // keys in preferences file
   final static String FIXROTGRIDWIDTH = "FixRotGridWidth";
   final static String FIXROTGRIDHEIGHT = "FixRotGridHeight";

   // GUI components
   JPanel contentPane;
   BorderLayout blayContentPane = new BorderLayout();
   JScrollPane scrollPane = new JScrollPane();
   PixPanel picPane = new PixPanel();
   JPanel northPane = new JPanel();
   JPanel settingsPane = new JPanel();
   JLabel labelFootprint = new JLabel(Res.get("FOOTPRINT"));
   /**
    * Footprint width in grid units, 1 to 100; its start value is replaced in jbInit by the stored
    * preference.
    */
   JSpinner spinnerWidth = new JSpinner(new SpinnerNumberModel(2, 1, 100, 1));
   JLabel labelTimes = new JLabel(Res.get("FOOTPRINTY"));
   JSpinner spinnerHeight = new JSpinner(new SpinnerNumberModel(2, 1, 100, 1));
   JPanel panelStrut = new JPanel();
   JPanel panelStrut2 = new JPanel();
   // label displaying current offsets
   JLabel labelOffsets = new JLabel(Res.get("OFFSETS"));
   // magnifying glass icon followed by a colon
   JLabel labelMag = new JLabel(":");
   /**
    * Zoom factor from 1.0 to 5.0 in steps of 0.1; drawing and mouse coordinate conversion both
    * read it through getScaleFactor.
    */
   JSpinner spinnerMag = new JSpinner(new SpinnerNumberModel(1.0, 1.0, 5.0, 0.1));
   JPanel helpButtonStrut = new JPanel();
   JButton helpButton = new JButton(new
      ImageIcon( MainFrame.class.getResource("images/help.png")));
   JPanel buttonsPane = new JPanel();
   JButton downButton = new JButton(new
      ImageIcon( MainFrame.class.getResource("images/downArrow16x16.png")));
   JButton upButton = new JButton(new
      ImageIcon( MainFrame.class.getResource("images/upArrow16x16.png")));
   JButton leftButton = new JButton(new
      ImageIcon( MainFrame.class.getResource("images/leftArrow16x16.png")));
   JButton rightButton = new JButton(new
      ImageIcon( MainFrame.class.getResource("images/rightArrow16x16.png")));
   JButton jbOk = new JButton(Res.get("SAVEFILEANDCLOSEWINDOW"));
   JButton jbNext = new JButton(Res.get("NEXTFRAME"));
   JButton jbPrior = new JButton(Res.get("PRIORFRAME"));
   JButton jbCancel = new JButton(Res.get("CANCEL"));
   ImageIcon imgMag;

   // true when offsets are adjusted frame by frame rather than for all frames
   private boolean adjustIndividualFrames;

   // current app state (well, pointers, at least)
   private MainFrame owningFrame;
   private ZTImage zti = null;
   /**
    * Zero-based index of the frame being shown; only per-frame mode moves it away from 0, through
    * Next and Prior.
    */
   private int nFrameNum = 0;
   /**
    * Bitmap of the current frame, rebuilt from zti whenever the frame changes and drawn by
    * PixPanel.
    */
   private BufferedImage bi;
   /**
    * Outline tile loaded in jbInit; its pixel size sets the grid spacing in paintGrid.
    */
   private BufferedImage biGridOutline = null;
   /**
    * Where the frame is drawn, in unscaled coordinates relative to the panel centre; its location
    * is always the negated offsets, e.g. offsets (10, 20) give location (-10, -20).
    */
   Rectangle rectPic = new Rectangle();
   /**
    * Only x and y are set, by paintGrid on each paint, so recalcViewport works from the grid drawn
    * in the latest paint.
    */
   Rectangle rectBackground = new Rectangle();
   SpinnerChangeListener spinnerChangeListener = new SpinnerChangeListener();
   /**
    * Point grabbed within the image, relative to its top-left corner, set by a press inside the
    * image and cleared on release; null means a drag does nothing.
    */
   Point clickPoint = null;

   /**
    * The frame index starts at 0 in both modes; any exception from building the window, such as
    * failing to read the grid image, passes to the caller.
    */
   public AdjustZTImagePosition(ZTImage zti, boolean adjustIndividualFrames, MainFrame owningFrame) throws Exception
   {
      this.adjustIndividualFrames = adjustIndividualFrames;
      this.owningFrame = owningFrame;
      this.zti = zti;
		this.nFrameNum = 0;

		// Lets window events reach this frame's processWindowEvent.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      jbInit();
   }


   private void jbInit() throws Exception
   {
     // Per-frame mode puts the frame number in the title and relabels the buttons, since saving
     // does not close the window in this mode.
     if (adjustIndividualFrames) {
      setTitle(Res.format("FIXFRAMESTITLE",
            new Object[] {zti.sFileName, new Integer(nFrameNum + 1),
            new Integer(zti.getNumFrames())}));
       jbOk.setText(Res.get("SAVEFILE"));
       jbCancel.setText(Res.get("CLOSEWINDOW"));
     } else
        setTitle(Res.format("FIXEM", new Object[] {zti.sFileName}));
      setIconImage(new ImageIcon(
            MainFrame.class.getResource("images/zoot16x16.png")).getImage());
      // The stored footprint is loaded before the change listener is attached, so these calls
      // neither write the preferences back nor trigger a relayout.
      spinnerWidth.setValue(new Integer(getLastGridWidth()));
      spinnerHeight.setValue(new Integer(getLastGridHeight()));
      imgMag = new ImageIcon(
            MainFrame.class.getResource("images/mag16x16.png"));
      labelMag.setIcon(imgMag);
      panelStrut.setMinimumSize(new Dimension(150,20));
      panelStrut2.setMinimumSize(new Dimension(150,20));
     contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(blayContentPane);
      // The per-frame layout is made wider; its button row also holds Next and Prior.
      if (adjustIndividualFrames)
         contentPane.setPreferredSize(new Dimension(600, 500));
      else
         contentPane.setPreferredSize(new Dimension(530, 500));
		contentPane.add(scrollPane, BorderLayout.CENTER);
      scrollPane.setViewportView(picPane);
      ((FlowLayout) settingsPane.getLayout()).setAlignment(FlowLayout.LEADING);
      settingsPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
      settingsPane.add(labelFootprint);
      settingsPane.add(spinnerWidth);
      settingsPane.add(labelTimes);
      settingsPane.add(spinnerHeight);
      settingsPane.add(panelStrut);
      settingsPane.add(labelMag);
      settingsPane.add(spinnerMag);
      settingsPane.add(panelStrut2);
      settingsPane.add(labelOffsets);
      helpButtonStrut.setMinimumSize(new Dimension(150, 20));
      settingsPane.add(helpButtonStrut);
      helpButton.setMargin(new Insets(0,0,0,0));
      helpButton.setToolTipText(Res.get("MENUHELPFORWINDOW"));
      helpButton.setMnemonic(KeyEvent.VK_H);
      helpButton.addActionListener(helpActionListener);
      settingsPane.add(helpButton);
      spinnerWidth.setPreferredSize(new Dimension(50, 20));
      spinnerHeight.setPreferredSize(new Dimension(50, 20));
      spinnerMag.setPreferredSize(new Dimension(50,20));
      northPane.setLayout(new BoxLayout(northPane, BoxLayout.Y_AXIS));
      northPane.add(settingsPane);
      contentPane.add(northPane, BorderLayout.NORTH);
      jbOk.setMnemonic(KeyEvent.VK_S);
      jbOk.addActionListener(okActionListener);
		jbCancel.setMnemonic(KeyEvent.VK_C);
		jbCancel.addActionListener(cancelActionListener);
      downButton.setToolTipText(Res.get("TIPDOWNBUTTON"));
      downButton.setMnemonic(KeyEvent.VK_D);
      downButton.addActionListener(downActionListener);
      buttonsPane.add(downButton);
      upButton.setToolTipText(Res.get("TIPUPBUTTON"));
      upButton.setMnemonic(KeyEvent.VK_U);
      upButton.addActionListener(upActionListener);
      buttonsPane.add(upButton);
      leftButton.setToolTipText(Res.get("TIPLEFTBUTTON"));
      leftButton.setMnemonic(KeyEvent.VK_L);
      leftButton.addActionListener(leftActionListener);
      buttonsPane.add(leftButton);
      rightButton.setToolTipText(Res.get("TIPRIGHTBUTTON"));
      rightButton.setMnemonic(KeyEvent.VK_R);
      rightButton.addActionListener(rightActionListener);
      buttonsPane.add(rightButton);
      if (adjustIndividualFrames) {
        // nFrameNum is 0 here, so Prior always starts disabled and Next starts disabled only for a
        // single-frame image.
        if (nFrameNum >= zti.getNumFrames()-1)
           jbNext.setEnabled(false);
        if (nFrameNum < 1)
           jbPrior.setEnabled(false);
        jbNext.addActionListener(nextActionListener);
        buttonsPane.add(jbNext);
        jbPrior.addActionListener(priorActionListener);
        buttonsPane.add(jbPrior);
      }
      buttonsPane.add(jbOk);
      buttonsPane.add(jbCancel);
      contentPane.add(buttonsPane, BorderLayout.SOUTH);

		// All mouse input comes from picPane, so event coordinates are in picPane's space, as
		// convertToInternalCoords expects.
		picPane.addMouseWheelListener(this);
		picPane.addMouseMotionListener(this);
		picPane.addMouseListener(this);

      // control keystrokes
      InputMap inputMap = this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      // Bindings sit on the root pane with WHEN_IN_FOCUSED_WINDOW, so they apply across the whole
      // window rather than only when picPane has focus; Enter goes through the save confirmation,
      // not straight to disk.
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "okAction");
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelAction");
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_H, 0), "helpAction");
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK), "helpAction");
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_D, 0), "downAction");
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_U, 0), "upAction");
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_L, 0), "leftAction");
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, 0), "rightAction");
      ActionMap actionMap = this.getRootPane().getActionMap();
      // The same ZTAction objects serve as button listeners and as key actions, so a key and its
      // button always run the same code.
      actionMap.put("okAction", okActionListener);
      actionMap.put("cancelAction", cancelActionListener);
      actionMap.put("helpAction", helpActionListener);
      actionMap.put("downAction", downActionListener);
      actionMap.put("upAction", upActionListener);
      actionMap.put("leftAction", leftActionListener);
      actionMap.put("rightAction", rightActionListener);

      // The image size becomes the rectangle size, and the stored offsets, negated, become its
      // location.
      bi = zti.toBufferedImage(nFrameNum);
      rectPic.x = -zti.getOffsets(nFrameNum).x;
      rectPic.y = -zti.getOffsets(nFrameNum).y;
      rectPic.setSize(bi.getWidth(), bi.getHeight());

      // The grid outline resource is chosen by the owning frame; if it cannot be read, jbInit
      // throws and the window is not built.
      biGridOutline = ImageIO.read(
         MainFrame.class.getResource(owningFrame.getGridImageName()));

      // automatically repaints when true change happens
      spinnerWidth.addChangeListener(spinnerChangeListener);
      // All three spinners share one listener, which tells them apart by event source.
      spinnerHeight.addChangeListener(spinnerChangeListener);
      spinnerMag.addChangeListener(spinnerChangeListener);
   }

   // reports current offsets
   public void paint(Graphics g)
   {
      // Because the label is refreshed on every window paint, move handlers need only change
      // rectPic and call repaint; the label shows offsets, the negation of rectPic's location.
      Object[] args = new Object[2];
      args[0] = new Integer(-rectPic.x);
      args[1] = new Integer(-rectPic.y);
      labelOffsets.setText(Res.format("OFFSETSARGS", args));
      super.paint(g);
   }

   /**
    * retrieves scale factor from spinner component
    */
   private float getScaleFactor()
   {
      // The model was built with double values, so it holds Doubles and the cast matches.
      return ((Double) spinnerMag.getValue()).floatValue();
   }

   /**
    * sets scale factor to be f added to current factor; returns
    * new factor
    */
   private float setScaleFactor(float f)
   {
      // Clamps to the spinner's 1.0 to 5.0 range: at 1.0 a delta of 0.3 gives 1.3, while a delta
      // of -0.2 gives 0.8, which is raised to 1.0. Setting the spinner fires its change listener,
      // which relays out and repaints.
      float ff = Math.min(5.0F, Math.max(1.0F, f + getScaleFactor()));
      spinnerMag.setValue(new Double(ff));
      return ff;
   }

	void recalcViewport()
   {
      // The panel must hold both the grid area and the image, scaled by the zoom; e.g. a union of
      // 200 by 150 at zoom 1.5 asks for 300 by 225.
      Rectangle rEnclosed = rectBackground.union(rectPic);

		picPane.setPreferredSize(new Dimension(
            (int) (rEnclosed.width * getScaleFactor()),
				(int) (rEnclosed.height * getScaleFactor())));
		// revalidate makes the scroll pane pick up the new preferred size and adjust its scroll
		// bars.
		picPane.revalidate();
		scrollPane.setViewportView(picPane);
   }

	/**
	 * converts from event return coordinates to actual coordinates
	 */
   Point convertToInternalCoords(int x, int y)
   {
      // we transform by reversing scaling operation, which pivots about origin
      Point p = new Point(x, y);
      // have to "un-translate" from origin point to get coords back where
		// they started
      p.translate(-getOrigXOffset(), -getOrigYOffset());
      // Undoes the zoom after moving the origin to the panel centre, the reverse of PixPanel's
      // translate-then-scale. For example, with a 400 by 300 panel and zoom 2, event (260, 170)
      // becomes (60, 20), then (30, 10). The int casts truncate toward zero.
      p.x = (int) (p.x / getScaleFactor());
      p.y = (int) (p.y / getScaleFactor());
		return p;
   }

	/**
	 * retrieves x coord representing zero offset of image
	 */
	int getOrigXOffset()
	{
		// Integer division, so an odd width such as 401 puts the centre at 200; PixPanel.paint and
		// convertToInternalCoords must use this same value to agree.
		return picPane.getWidth() / 2;
	}

	/**
	 * retrieves y coord representing zero offset of image
	 */
	int getOrigYOffset()
	{
		return picPane.getHeight() / 2;
   }

   /**
    * retrieves last grid width from prefs store, defaulting to 2
    */
   int getLastGridWidth()
   {
      // The default of 2 applies when nothing is stored yet in the owning frame's preference
      // store.
      return owningFrame.prefs.getInt(FIXROTGRIDWIDTH, 2);
   }

   /**
    * retrieves last grid height from prefs store, defaulting to 2
    */
   int getLastGridHeight()
   {
      return owningFrame.prefs.getInt(FIXROTGRIDHEIGHT, 2);
   }

   void setLastGridWidth(int width)
   {
      // Called on every change of the width spinner, so the next window starts with the latest
      // value.
      owningFrame.prefs.putInt(FIXROTGRIDWIDTH, width);
   }

   void setLastGridHeight(int height)
   {
      owningFrame.prefs.putInt(FIXROTGRIDHEIGHT, height);
   }

   //----- interface MouseWheelListener

   public void mouseWheelMoved(MouseWheelEvent e)
   {
	   // Each wheel notch changes the zoom by 0.1: positive rotation zooms in and negative zooms
	   // out, clamped by setScaleFactor.
	   setScaleFactor(e.getWheelRotation() / 10.0F);
   }

   //----- interface MouseMotionListener

   public void mouseDragged(MouseEvent e)
   {
      // No drag is in progress when the press began outside the image.
      if (clickPoint == null)
         return;

      // Pointer coordinates below 10 across or 20 down are raised to those values before
      // conversion.
      Point p = convertToInternalCoords(
         Math.max(10, e.getX()), Math.max(20, e.getY()));
      // The new top-left is the pointer position minus the grab point, so the same image point
      // stays under the cursor; e.g. grab (5, 5) and pointer (40, 30) place it at (35, 25). Each
      // coordinate is capped at 127, so an offset can go no lower than -127 this way.
      p.x = Math.min(p.x - clickPoint.x, 127);
      p.y = Math.min(p.y - clickPoint.y, 127);
		rectPic.setLocation(p.x, p.y);
      // repaint on the frame updates both picPane and the offsets label.
      repaint();
   }

   public void mouseMoved(MouseEvent e) {}

   //----- interface MouseListener

   public void mouseClicked(MouseEvent e) {}

   public void mousePressed(MouseEvent e)
   {
      // Hit test in unscaled coordinates against the image rectangle; a press outside clears any
      // grab.
      Point internal = convertToInternalCoords(e.getX(), e.getY());
      if (!rectPic.contains(internal))
         { clickPoint = null; return; }
      clickPoint = new Point(internal.x - rectPic.x, internal.y - rectPic.y);
   }

   public void mouseReleased(MouseEvent e) {
      // Ends the drag; the viewport is resized only here, not on each drag step.
      clickPoint = null;

      // in case we panned outside viewport, expand viewport if necessary
      recalcViewport();
   }

   public void mouseEntered(MouseEvent e) {}

   public void mouseExited(MouseEvent e) {}


   /**
    * Minimal Action: it keeps no properties, ignores setEnabled and always reports enabled, so its
    * key bindings always fire; subclasses override only actionPerformed.
    */
   private class ZTAction implements Action
   {
      public Object getValue(String a) { return null; }
      public void putValue(String a, Object b) {}
      public void setEnabled(boolean a) {}
      public boolean isEnabled() { return true; }
      public void addPropertyChangeListener(
            PropertyChangeListener listener) {}
      public void removePropertyChangeListener(
            PropertyChangeListener listener) {}
      public void actionPerformed(ActionEvent e) {}
   }


   ZTAction helpActionListener = new ZTAction() {
      public void actionPerformed(ActionEvent a)
      {
         help_actionPerformed(a);
      }
   };
   /** the user clicked on the help button; display correct help box */
   public void help_actionPerformed(ActionEvent e)
   {
      // The dialog is centred on this window using its preferred size, which is read before pack.
      AdjustZTImagePosition_HelpBox dlgHelp = new AdjustZTImagePosition_HelpBox(this);
      Dimension dlgSize = dlgHelp.getPreferredSize();
      Dimension frameSize = this.getSize();
      Point frameLoc = this.getLocation();
      dlgHelp.setLocation((frameSize.width - dlgSize.width) / 2 + frameLoc.x, (frameSize.height - dlgSize.height) / 2 + frameLoc.y);
      dlgHelp.pack();
      dlgHelp.show();
   }

   ZTAction downActionListener = new ZTAction() {
      public void actionPerformed(ActionEvent a)
      {
         down_actionPerformed(a);
      }
   };
   void down_actionPerformed(ActionEvent e)
   {
      // Arrow moves shift rectPic by one unscaled pixel; moving the image down lowers the y offset
      // by one.
      rectPic.setLocation(rectPic.x, rectPic.y + 1);
      repaint();
   }

   ZTAction upActionListener = new ZTAction() {
      public void actionPerformed(ActionEvent a)
      {
         up_actionPerformed(a);
      }
   };
   void up_actionPerformed(ActionEvent e)
   {
      rectPic.setLocation(rectPic.x, rectPic.y - 1);
      repaint();
   }

   ZTAction leftActionListener = new ZTAction() {
      public void actionPerformed(ActionEvent a)
      {
         left_actionPerformed(a);
      }
   };
   void left_actionPerformed(ActionEvent e)
   {
      // Moving left raises the x offset by one, because offsets are the negation of rectPic's
      // location.
      rectPic.setLocation(rectPic.x - 1, rectPic.y);
      repaint();
   }

   ZTAction rightActionListener = new ZTAction() {
      public void actionPerformed(ActionEvent a)
      {
         right_actionPerformed(a);
      }
   };
   void right_actionPerformed(ActionEvent e)
   {
      rectPic.setLocation(rectPic.x + 1, rectPic.y);
      repaint();
   }

   ZTAction okActionListener = new ZTAction() {
      public void actionPerformed(ActionEvent a)
      {
         jbOk_actionPerformed(a);
      }
   };
   /**
    * runFinalization and gc only ask the VM to reclaim memory before the save; nothing depends on
    * them completing.
    */
   void jbOk_actionPerformed(ActionEvent e)
   {
      // force proactive garbage collection
      System.runFinalization();
      System.gc();

      // ask the user to confirm the save
      int n = JOptionPane.showConfirmDialog(this, Res.get("SAVECONFIRM"),
         Res.get("SAVECONFIRMTITLE"), JOptionPane.YES_NO_OPTION,
         JOptionPane.QUESTION_MESSAGE);
      // Only an explicit Yes saves; No or closing the dialog cancels.
      if (n != JOptionPane.YES_OPTION)
        return;

      // store the current offsets in the image before saving
      if (!adjustIndividualFrames)
         // if user is saving changes to entire set of frames,
         // then just use the offsets of the current frame
         zti.setAllOffsets(new Point(-rectPic.x, -rectPic.y));
      else
         zti.setOffsets(nFrameNum, new Point(-rectPic.x, -rectPic.y));

      // write out file
      try
         {
         // Writes to the image's own directory and file name; on failure the offsets already
         // placed in zti stay set and the window stays open.
         zti.save(zti.sRootDir, zti.sFileName);

         // update the frame's thumbnail display to reflect new offsets
         owningFrame.refresh();

         // if not keeping dlg open to adjust multiple frames, just close
         if (!adjustIndividualFrames) {
            bi = null; // assist garbage collection
            this.dispose();
         }

      } catch(Exception ex) {
         // The dialog title names the full path of the file; the body shows the exception text.
         ex.printStackTrace();

         Object[] args = new Object[2];
         args[0] = zti.sRootDir + File.separator + zti.sFileName;
         args[1] = ex.toString();
         JOptionPane.showMessageDialog(this, ex.toString(),
            Res.format("ERR_FILESAVE", args), JOptionPane.ERROR_MESSAGE);

      } catch (VirtualMachineError err) {
         // VirtualMachineError, such as OutOfMemoryError, is not an Exception, so it needs its own
         // catch.
         err.printStackTrace();
         JOptionPane.showMessageDialog(this,
            Res.format("ERR_UNEXPECTED", new Object[] {err.toString()}),
            Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
      }
   }

   ZTAction nextActionListener = new ZTAction() {
      public void actionPerformed(ActionEvent a)
      {
         jbNext_actionPerformed(a);
      }
   };

   void jbNext_actionPerformed(ActionEvent e)
   {
     // Does nothing on the last frame, where the Next button is also disabled.
     if (nFrameNum < zti.getNumFrames()-1)
     {
        // The offset of the frame being left is written into zti before the index moves, so edits
        // survive switching frames; they reach disk only through Save.
        try {
           // attempt proactive garbage collection
           System.runFinalization();
           System.gc();

           // save the current frame offsets
           zti.setOffsets(nFrameNum, new Point(-rectPic.x, -rectPic.y));

           // update to the next frame index
           nFrameNum++;

           // update the window title
           this.setTitle(Res.format("FIXFRAMESTITLE",
               new Object[] {zti.sFileName, new Integer(nFrameNum + 1),
               new Integer(zti.getNumFrames())}));

           // if we're on last frame, disable 'next' button
           if (nFrameNum >= zti.getNumFrames()-1)
              jbNext.setEnabled(false);
           // re-enable 'prior' button if disabled
           jbPrior.setEnabled(true);

           // now replace the current Image with a new one
           bi = zti.toBufferedImage(nFrameNum);
           // Loads the new frame's stored offsets, negated, as the rectangle location.
           rectPic.x = -zti.getOffsets(nFrameNum).x;
           rectPic.y = -zti.getOffsets(nFrameNum).y;
           rectPic.setSize(bi.getWidth(), bi.getHeight());
           // The new frame may differ in size or position, so the viewport is recomputed.
           recalcViewport();

           // and finally, redraw the canvas
           repaint();

        } catch (Exception ex) {
           ex.printStackTrace();
           JOptionPane.showMessageDialog(this,
              Res.format("ERR_UNEXPECTED", new Object[] {ex.toString()}),
              Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
        } catch (VirtualMachineError err) {
           err.printStackTrace();
           JOptionPane.showMessageDialog(this,
              Res.format("ERR_UNEXPECTED", new Object[] {err.toString()}),
              Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
        }
      }
   }

   ZTAction priorActionListener = new ZTAction() {
      public void actionPerformed(ActionEvent a)
      {
         jbPrior_actionPerformed(a);
      }
   };

   void jbPrior_actionPerformed(ActionEvent e)
   {
      // Mirror of jbNext_actionPerformed: store the current frame's offset, step back one frame,
      // and reload; nothing happens on frame 0.
      if (nFrameNum > 0)
      {
         try {
             // attempt proactive garbage collection
             System.runFinalization();
             System.gc();

             // save the current frame offsets
             zti.setOffsets(nFrameNum, new Point(-rectPic.x, -rectPic.y));

             // update to the prior frame index
             nFrameNum--;

             // update the window title
             this.setTitle(Res.format("FIXFRAMESTITLE",
                  new Object[] {zti.sFileName, new Integer(nFrameNum + 1),
                  new Integer(zti.getNumFrames())}));

             // if we're on first frame, disable 'prior' button
             if (nFrameNum < 1)
                 jbPrior.setEnabled(false);
             // re-enable 'next' button if disabled
             jbNext.setEnabled(true);

             // now replace the current Image with a new one
             bi = zti.toBufferedImage(nFrameNum);
             rectPic.x = -zti.getOffsets(nFrameNum).x;
             rectPic.y = -zti.getOffsets(nFrameNum).y;
             rectPic.setSize(bi.getWidth(), bi.getHeight());
             recalcViewport();

             // and finally, redraw the canvas
             repaint();

          } catch (Exception ex) {
             ex.printStackTrace();
             JOptionPane.showMessageDialog(this,
                Res.format("ERR_UNEXPECTED", new Object[] {ex.toString()}),
                Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
          } catch (VirtualMachineError err) {
             err.printStackTrace();
             JOptionPane.showMessageDialog(this,
                Res.format("ERR_UNEXPECTED", new Object[] {err.toString()}),
                Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
          }
       }
   }

   ZTAction cancelActionListener = new ZTAction() {
      public void actionPerformed(ActionEvent a)
      {
         jbCancel_actionPerformed(a);
      }
   };
   void jbCancel_actionPerformed(ActionEvent e)
   {
      // Nothing is written to disk here; only the frame bitmap reference is dropped.
      bi = null; // assist garbage collection

     // when adjusting individual frames, refresh the owning frame so it
     // reflects any frames saved from this window
      if (adjustIndividualFrames) {

		   System.runFinalization();
		   System.gc();
        try {
           owningFrame.refresh();
        } catch (Exception ex) {
         ex.printStackTrace();
         JOptionPane.showMessageDialog(this,
            Res.format("ERR_UNEXPECTED", new Object[] {ex.toString()}),
            Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
       } catch (VirtualMachineError err) {
          err.printStackTrace();
          JOptionPane.showMessageDialog(this,
             Res.format("ERR_UNEXPECTED", new Object[] {err.toString()}),
             Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
       }
   }
      // Closes the window in both modes, after any refresh of the owner.
      this.dispose();
   }

   /**
    * closing the window from its title bar cancels, as the Cancel button does
    */
   protected void processWindowEvent(WindowEvent e)
   {
      if (e.getID() == WindowEvent.WINDOW_CLOSING)
         jbCancel_actionPerformed(null);
      super.processWindowEvent(e);
   }


   /**
    * shows the image at its current offsets, drawn on top of a grid
    * outline that acts as a positioning guide
    */
   class PixPanel extends JPanel
   {
      public static final int SQUARE_W = 30;

		public void paint(Graphics gIn)
      {
			// The JPanel paint runs first, so each repaint starts from a freshly painted
			// background.
			super.paint(gIn);

			// draw the grid and then the image, using predefined pixel coordinates
			Graphics2D g = (Graphics2D) gIn;
			// Kept so that the panel's original transform can be restored after drawing.
			AffineTransform transform = g.getTransform();

			// translate coord system to center of panel, then scale--that way we're pivoting
			// about the center
			AffineTransform transform2 = (AffineTransform) transform.clone();
			// Translating before scaling makes the zoom pivot on the panel centre: a point (x, y)
			// lands at centre + zoom·(x, y).
			transform2.translate(getOrigXOffset(), getOrigYOffset());
			transform2.scale(getScaleFactor(), getScaleFactor());
			g.setTransform(transform2);

			// draw the grid
			paintGrid(g);

			// draw the image
			g.drawImage(bi, rectPic.x, rectPic.y, rectPic.width, rectPic.height, null);

			// reset transformation
			g.setTransform(transform);
		}

      public void paintGrid(Graphics2D g)
      {
			// size of the footprint in grid squares
		   int xSuperGridSize;
         int ySuperGridSize;

			// The footprint is transposed for SW and NE, matched on the whole upper-cased file
			// name or on its last element after either path separator.
			String s = zti.sFileName.toUpperCase();
			// the file name may carry a path with either separator
			if (s.equals("SW") || s.equals("NE")
            || s.endsWith("\\SW")
             || s.endsWith("\\NE")
             || s.endsWith("/SW")
             || s.endsWith("/NE"))
            { // swap x and y dimensions
	            xSuperGridSize = ((Integer) spinnerHeight.getValue()).intValue();
	            ySuperGridSize = ((Integer) spinnerWidth.getValue()).intValue();
            } else {
	            xSuperGridSize = ((Integer) spinnerWidth.getValue()).intValue();
	            ySuperGridSize = ((Integer) spinnerHeight.getValue()).intValue();
            }
			// The outline tile's pixel size sets the spacing of the isometric grid.
			int xGridSize = biGridOutline.getWidth();
			int yGridSize = biGridOutline.getHeight();

         // Size of the grid diamond; e.g. a 4 by 2 footprint with a 64 by 32 tile gives xSize 96
         // and ySize 48.
         int xSize = (xSuperGridSize + ySuperGridSize) * xGridSize / 4;
         int ySize = (xSuperGridSize + ySuperGridSize) * yGridSize / 4;

         rectBackground.x = xSize;
         rectBackground.y = ySize;

         // now we have to convert the coordinates for drawing
         AffineTransform transform = g.getTransform();

         // Shifts the grid so it sits around the origin; with a 4 by 2 footprint and a 64 by 32
         // tile the shift is (-48, -8).
         AffineTransform transform2 = (AffineTransform) transform.clone();
         // shift the grid so that it sits around the origin
         transform2.translate(-(xSize/2 - (ySuperGridSize - 2) * xGridSize / 4),
            ySize/2 - yGridSize);
         g.setTransform(transform2);

			// Steps by 2, so each outline tile covers two footprint units in each direction; a 2
			// by 2 footprint draws one tile, and odd sizes round up, e.g. 3 draws two.
			for (int y = 0; y < ySuperGridSize; y += 2)
			{
				for (int x = 0; x < xSuperGridSize; x += 2)
				{
					// isometric position of this grid tile
					int xPos = (x * xGridSize / 4) + (-y * xGridSize / 4);
					// Each step along x moves a tile right and up by a quarter tile, each step
					// along y moves it left and up; for a 4 by 2 footprint and a 64 by 32 tile the
					// tiles land at (0, 0) and (32, -16).
					int yPos = (-x * yGridSize / 4) + (-y * yGridSize / 4);
					g.drawImage(biGridOutline, xPos, yPos, xGridSize, yGridSize, null, null);
				}
			}

			// restore previous transform
			g.setTransform(transform);
		}
   }

   /**
    * Stores width and height changes in preferences, but zoom changes are not stored; every
    * change, zoom included, resizes the viewport and repaints.
    */
   class SpinnerChangeListener implements ChangeListener
   {
      public void stateChanged(ChangeEvent e)
      {
         // save changes to super grid size
         if (e.getSource().equals(spinnerWidth)) {
            setLastGridWidth(((Integer)spinnerWidth.getValue()).intValue());
         } else if (e.getSource().equals(spinnerHeight)) {
            setLastGridHeight(((Integer)spinnerHeight.getValue()).intValue());
         }

         recalcViewport();
         repaint();
      }
   }
} // class AdjustZTImagePosition
