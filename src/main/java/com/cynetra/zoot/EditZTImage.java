/*
 * A Swing window for editing the frames of one ZTImage. The constructor copies every frame into an
 * ImageVector, which then backs both the frame table and the preview pane; after each change a
 * fresh ZTFrameTableModel is built from it and the preview and frame-number label are refreshed.
 * Move, add, delete and export act on the table's selected cell, which the table model maps to a
 * frame index. The ZTImage itself is only rewritten when OK is confirmed: its frames are rebuilt
 * from the vector, saved to disk and the owner refreshed, while Cancel just disposes the window.
 */
package com.cynetra.zoot;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// Actually, this is a JFrame ...
public class EditZTImage extends JFrame {
	
	// Internal constants
	public final String CMD_MOVEUP    = "MoveUp";
	/**
	 * These command strings, with CMD_MOVEUP above, let one shared listener serve several buttons
	 * by comparing each event's action command against them.
	 */
	public final String CMD_MOVEDN    = "MoveDn";
	public final String CMD_ADDFRAME  = "AddFrame";
	public final String CMD_DELFRAME  = "DelFrame";
	public final String CMD_SAVEFRAME = "SaveFrame";
	
	// Controls here
	JPanel contentPane;
	BorderLayout blayContentPane = new BorderLayout();
	JSplitPane mainPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	/**
	 * Preview of the frames; its msm model is later installed in spinnerMag, so the spinner and
	 * the pane share one zoom value.
	 */
	PicPanel picPane = new PicPanel();
	JPanel bottomPane = new JPanel();
	JPanel frameControls = new JPanel();
	JButton jbMoveUp  = new JButton();
	JButton jbMoveDn  = new JButton();
	JButton jbAddFrame = new JButton();
	JButton jbDelFrame = new JButton();
	JButton jbSaveFrame = new JButton();
	JPanel helpButtonStrut = new JPanel();
	JButton helpButton = new JButton(new ImageIcon(MainFrame.class.getResource("images/help.png")));
	JScrollPane scrollPane = new JScrollPane();
	/**
	 * Grid of frame thumbnails; a cell's row and column are turned into a frame index only through
	 * its ZTFrameTableModel, and cells past the last frame map to indices beyond the vector.
	 */
	ZTFrameTable tblFrames = new ZTFrameTable();
	JPanel settingsPane = new JPanel();
	JLabel labelFramerate = new JLabel(Res.get("FRAMERATE"));
	/**
	 * Range 0 to 65536 in steps of 1; the initial 0 is replaced by the image's own frame rate at
	 * the end of jbInit.
	 */
	JSpinner spinnerFramerate = new JSpinner(new SpinnerNumberModel(0, 0, 65536, 1));
	JLabel labelNumFrames = new JLabel(Res.get("NUMFRAMES"));
	JLabel labelMag = new JLabel(":");
	/**
	 * Starts with a default model, which jbInit replaces with picPane.msm.
	 */
	JSpinner spinnerMag = new JSpinner();
	JPanel buttonsPane = new JPanel();
	JButton jbOk = new JButton(Res.get("SAVEFILEANDCLOSEWINDOW"));
	JButton jbCancel = new JButton(Res.get("CANCEL"));
	
	// Our magnifying glass icon
	ImageIcon imgMag; 
	
	// Handle to owner
	private MainFrame owningFrame;
	
	// New ZTImage data from file or import
	private ZTImage zti = null;
	
	// Vector of frame images being edited
	private ImageVector vecFrames = new ImageVector();
	
	// Listeners for the framerate spinner and the frame table
	FramerateSpinnerChangeListener framerateSpinnerChangeListener = new FramerateSpinnerChangeListener();
	/**
	 * Field initializers, including the ZTAction listeners declared further down, all run before
	 * the constructor body, so every listener already exists when jbInit wires it up.
	 */
	FramesTableSelectionListener framesTableSelectionListener = new FramesTableSelectionListener();
	
	//Construct the frame
	public EditZTImage(ZTImage z, MainFrame o) throws Exception {
		owningFrame = o;
		zti = z;
		
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// owningFrame and zti must be set before this call, because jbInit reads zti's name, flag,
		// frames and frame rate.
		jbInit();
	}
	
	//Component initialization
	private void jbInit() throws Exception  {
		
		Object[] params;
		params = new Object[1];
		// The file name is the single argument substituted into whichever title format is chosen
		// below.
		params[0] = zti.sFileName;
		
		// Title depends on whether the image carries an extra frame
		if ( zti.bExtraFrame == 1 )
			setTitle(Res.format("EDEFITEM", params));
		else
			setTitle(Res.format("EDITEM", params));
		setIconImage(new ImageIcon(MainFrame.class.getResource("images/zoot16x16.png")).getImage());
		
		imgMag = new ImageIcon(MainFrame.class.getResource("images/mag16x16.png"));
		labelMag.setIcon(imgMag);
		
		// Load all frames into our Vector, for later modification and saving
		for ( int x = 0; x < zti.getNumFrames(); x++ ) {
			// Each frame is converted into a DisplayImage held in the vector, so later edits never
			// touch zti's own frame data.
			vecFrames.add(zti.toBufferedImage(x));
		}
		
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(blayContentPane);
		contentPane.setPreferredSize(new Dimension(500, 500));
		contentPane.add(mainPane, BorderLayout.CENTER);
		picPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		// Sized from frame 0 plus 10 pixels of margin, so opening the editor relies on the image
		// having at least one frame.
		picPane.setPreferredSize(new Dimension(vecFrames.getImg(0).getWidth()+10,vecFrames.getImg(0).getHeight()+10));
		jbMoveUp.setText(Res.get("BTNMOVEUP"));
		jbMoveUp.setToolTipText(Res.get("TIPBTNMOVEUP"));
		jbMoveUp.setActionCommand(CMD_MOVEUP);
		jbMoveUp.addActionListener(moveActionListener);
		jbMoveDn.setText(Res.get("BTNMOVEDN"));
		jbMoveDn.setToolTipText(Res.get("TIPBTNMOVEDN"));
		jbMoveDn.setActionCommand(CMD_MOVEDN);
		jbMoveDn.addActionListener(moveActionListener);
		jbAddFrame.setText(Res.get("BTNADDFRAME"));
		jbAddFrame.setToolTipText(Res.get("TIPBTNADDFRAME"));
		jbAddFrame.setActionCommand(CMD_ADDFRAME);
		jbAddFrame.addActionListener(diskOpActionListener);
		jbDelFrame.setText(Res.get("BTNDELFRAME"));
		jbDelFrame.setToolTipText(Res.get("TIPBTNDELFRAME"));
		jbDelFrame.setActionCommand(CMD_DELFRAME);
		jbDelFrame.addActionListener(diskOpActionListener);
		jbSaveFrame.setText(Res.get("BTNSAVEFRAME"));
		jbSaveFrame.setToolTipText(Res.get("TIPBTNSAVEFRAME"));
		jbSaveFrame.setActionCommand(CMD_SAVEFRAME);
		jbSaveFrame.addActionListener(diskOpActionListener);
		helpButtonStrut.setMinimumSize(new Dimension(150,20));
		helpButton.setMargin(new Insets(0, 0, 0, 0));
		helpButton.setToolTipText(Res.get("MENUHELPFORWINDOW"));
		helpButton.setMnemonic(KeyEvent.VK_H);
		helpButton.addActionListener(helpActionListener);
		frameControls.add(jbMoveUp);
		frameControls.add(jbMoveDn);
		frameControls.add(Box.createHorizontalStrut(10));
		frameControls.add(jbAddFrame);
		frameControls.add(jbDelFrame);
		frameControls.add(jbSaveFrame);
		frameControls.add(helpButtonStrut);
		frameControls.add(helpButton);
		// Two-pixel matte on top, left and right only, leaving no border where the controls meet
		// the table below.
		frameControls.setBorder(BorderFactory.createMatteBorder(2, 2, 0, 2, SystemColor.controlHighlight));
		bottomPane.setLayout(new BorderLayout());
		bottomPane.add(frameControls, BorderLayout.NORTH);
		bottomPane.add(scrollPane, BorderLayout.CENTER);
		mainPane.setTopComponent(picPane);
		mainPane.setBottomComponent(bottomPane);
		
		// Force display of loaded images
		updateTableModel(new ZTFrameTableModel(vecFrames));
		
		scrollPane.setViewportView(tblFrames);
		spinnerFramerate.setMaximumSize(new Dimension(75, 20));
		spinnerMag.setMaximumSize(new Dimension(50, 20));
		settingsPane.setLayout(new BoxLayout(settingsPane, BoxLayout.X_AXIS));
		settingsPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		settingsPane.add(Box.createHorizontalStrut(5));
		settingsPane.add(labelFramerate);
		settingsPane.add(Box.createRigidArea(new Dimension(5, 0)));
		settingsPane.add(spinnerFramerate);
		settingsPane.add(Box.createRigidArea(new Dimension(20, 0)));
		settingsPane.add(labelMag);
		settingsPane.add(Box.createRigidArea(new Dimension(5, 0)));
		settingsPane.add(spinnerMag);
		settingsPane.add(Box.createGlue());
		settingsPane.add(labelNumFrames);
		settingsPane.add(Box.createRigidArea(new Dimension(5, 0)));
		contentPane.add(settingsPane, BorderLayout.NORTH);
		jbOk.setMnemonic(KeyEvent.VK_S);
		jbOk.addActionListener(okActionListener);
		jbCancel.setMnemonic(KeyEvent.VK_C);
		jbCancel.addActionListener(cancelActionListener);
		buttonsPane.add(jbOk);
		buttonsPane.add(jbCancel);
		contentPane.add(buttonsPane, BorderLayout.SOUTH);
		
		// WHEN_IN_FOCUSED_WINDOW makes these keys work whichever child holds focus; plain H and
		// Ctrl+H both lead to help.
		InputMap im = this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		im.put( KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "okAction" );
		im.put( KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelAction" );
		im.put( KeyStroke.getKeyStroke(KeyEvent.VK_H, 0), "helpAction" );
		im.put( KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK), "helpAction" );
		
		ActionMap am = this.getRootPane().getActionMap();
		// The ZTAction objects serve both as button listeners and as Actions here; their isEnabled
		// always returns true, so the bindings always fire.
		am.put("okAction", okActionListener);
		am.put("cancelAction", cancelActionListener);
		am.put("helpAction", helpActionListener);
		
		spinnerFramerate.addChangeListener(framerateSpinnerChangeListener);
		spinnerMag.setModel(picPane.msm);
		
		tblFrames.getSelectionModel().addListSelectionListener(framesTableSelectionListener);
		// The column selection model is watched too, because moving sideways within one row
		// changes only the column selection and would otherwise leave the frame label stale.
		tblFrames.getColumnModel().getSelectionModel().addListSelectionListener(framesTableSelectionListener);
		
		// The change listener is already attached, so this may also push the rate into picPane;
		// setImage below passes the same rate anyway, which covers a rate equal to the spinner's
		// initial 0.
		spinnerFramerate.setValue(new Integer(zti.getFrameRate()));
		
		// Show the frames in the preview pane
		picPane.setImage(vecFrames, zti.getFrameRate());
		picPane.bExtraFrame = zti.bExtraFrame;
		
		mainPane.resetToPreferredSizes();
		
	}
	
	/**
	 * Recomputes the frame-number label on every repaint, keeping it in step with the table
	 * selection.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		setFrameNumber();
	}
	
	// Select and highlight a given frame in the frame table
	public void selectFrame(int n) {
		
		if ((n >= 0) && (n < vecFrames.size())) {
			
			// Select the target frame and ensure it's visible
			ZTFrameTableModel zt;
			zt = (ZTFrameTableModel) tblFrames.getModel();
			int targetRow = zt.getRowOfIndex(n);
			int targetCol = zt.getColOfIndex(n);
			tblFrames.addRowSelectionInterval(targetRow, targetRow);
			tblFrames.addColumnSelectionInterval(targetCol, targetCol);
			tblFrames.requestFocusInWindow();
			
			// Force frame number indicator to show current frame
			setFrameNumber();
			
			// Double check that cell entry is visible ...
			Rectangle rectFrame = tblFrames.getCellRect(targetRow, targetCol, false);
			// The cell rectangle is padded 10 pixels upward unless it is the first row and 10
			// downward unless it is the last, so a neighbouring row edge shows; a middle-row cell
			// at y=100, height 60 becomes y=90, height 80.
			if ( targetRow > 0 ) {
				rectFrame.y -= 10;
				rectFrame.height += 10;
			}
			if (targetRow < (tblFrames.getRowCount()-1)) {
				rectFrame.height += 10;
			}
			tblFrames.scrollRectToVisible(rectFrame);
		}
	}
	
	// Update frame number indicator ...
	private void setFrameNumber() {
		int r = tblFrames.getSelectedRow();
		int c = tblFrames.getSelectedColumn();
		
		// Ensure everything is OK before updating frame number indicator
		if ( (r == -1) || (c == -1) ) {
			Object[] params = new Object[1];
			params[0] = new Integer(vecFrames.size());
			labelNumFrames.setText(Res.format("NUMFRAMESARGS", params));
			return;
		}
		
		ZTFrameTableModel zt;
		zt = (ZTFrameTableModel) tblFrames.getModel();
		int index = zt.getIndexOf( r, c );
		if ( index > vecFrames.size() - 1 ) {
			Object[] params = new Object[1];
			params[0] = new Integer(vecFrames.size());
			labelNumFrames.setText(Res.format("NUMFRAMESARGS", params));
		} else {
			Object[] params = new Object[2];
			// The index counts from 0, but the label counts from 1, so selecting index 2 of 5
			// frames shows 3 of 5.
			params[0] = new Integer(index+1);	// Our internal indeces start at 0
			params[1] = new Integer(vecFrames.size());
			labelNumFrames.setText(Res.format("FRAMENUMARGS", params));
		}
	}
	
	// Return current zoom scale factor
	private float getScaleFactor() {
		// Read through Number because the shared model may hold an Integer or a Double.
		return ((Number)spinnerMag.getValue()).floatValue();
	}
	
	// Set zoom scale factor, resizing displayed image as necessary
	private float setScaleFactor(final float fDelta) {
		// The new zoom is clamped to the range 1 to 5: at 4.95 with a delta of 0.1 the sum 5.05
		// becomes 5.0.
		final float fScale = Math.min(5.0f,Math.max(1.0f,fDelta + getScaleFactor()));
		spinnerMag.setValue(new Double(fScale));
		// Re-reads the spinner, so the preview is sized from the stored zoom; a 40x30 frame 0 at
		// zoom 2.0 gives 90x70 including the 10-pixel margin.
		picPane.setPreferredSize( new Dimension(
				(int)(vecFrames.getImg(0).getWidth()   * getScaleFactor()) + 10,
				(int)(vecFrames.getImg(0).getHeight()  * getScaleFactor()) + 10) );
		
		// Now, can the pane please be reset?
		mainPane.resetToPreferredSizes();
		return fScale;
	}
	
	// Swap the image to Up/Left or Down/Right Internal use only
	public Point swapImages(int row, int col, boolean bUp) {
		ZTFrameTableModel zt;
		zt = (ZTFrameTableModel) tblFrames.getModel();
		int index  = zt.getIndexOf( row, col );
		
		// Refuse, as we're past the end of the list
		if ( index > vecFrames.size() - 1 ) {
			return null;
		}
		
		// Refuse to move first image any higher
		if ( (index == 0 ) && (bUp == true) ) {
			return null;
		}
		
		// Refuse to move last image any lower
		if ( (index >= vecFrames.size()-1) && (bUp == false) ) {
			return null;
		}
		
		// Pick the neighbouring frame to swap with
		int indexDest;
		if ( bUp == true ) {
			// For example, moving index 3 up swaps it with index 2; moving it down swaps it with
			// index 4.
			indexDest = index - 1;
		}
		else {
			indexDest = index + 1;
		}
		DisplayImage tmp0 = vecFrames.getImg(index);
		DisplayImage tmp1 = vecFrames.getImg(indexDest);
		vecFrames.set(index, tmp1);
		vecFrames.set(indexDest, tmp0);
		
		// Okay, now we can signal our TableModel to update itself
		updateTableModel(new ZTFrameTableModel(vecFrames));
		
		int colDest = zt.getColOfIndex(indexDest);
		int rowDest = zt.getRowOfIndex(indexDest);
		
		// Force focus to move since otherwise, the cell we just moved will not be selected.
		tblFrames.clearSelection();
		tblFrames.addColumnSelectionInterval(colDest,colDest);
		tblFrames.addRowSelectionInterval(rowDest,rowDest);
		
		// We have our target address, now scroll it into view, and update frame indicator
		Rectangle rectFrame = tblFrames.getCellRect(rowDest,colDest,false);
		tblFrames.scrollRectToVisible(rectFrame);
		setFrameNumber();
		
		return new Point(colDest,rowDest);
	}
	
	// For detecting mouse-wheel events
	public void mouseWheelMoved(final MouseWheelEvent e) {
		// Each wheel notch changes the zoom by 0.1, so a rotation of -2 lowers it by 0.2, subject
		// to the 1 to 5 clamp in setScaleFactor.
		setScaleFactor( (e.getWheelRotation() / 10.0f) );
	}
	
	//=========================================================================================
	// Internal-use-only classes, mostly for triggering an update if an
	// event occurs affecting a given control
	//=========================================================================================
	
	// Used to detect change of frame rate
	private class FramerateSpinnerChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			// The spinner's SpinnerNumberModel was built with int values, so its value is an
			// Integer.
			picPane.setFramerate( (Integer) spinnerFramerate.getValue() );
		}
	}
	
	// Detect change of user-selected frame number
	private class FramesTableSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			setFrameNumber();
		}
	}
	
	//=========================================================================================
	// Action handlers ...
	//=========================================================================================
	
	// A 'Help' button was clicked ...
	public void help_actionPerformed(ActionEvent e) {
		EditZTImage_HelpBox h = new EditZTImage_HelpBox(this);
		Dimension d = h.getPreferredSize();
		Dimension d2 = this.getSize();
		Point p2 = this.getLocation();
		h.setLocation((d2.width-d.width)/2+p2.x,(d2.height-d.height)/2+p2.y);
		h.pack();
		h.show();
	}
	
	// Install a new table model and size the cells to fit the frames
	public void updateTableModel(ZTFrameTableModel ztm) {
		// Row height becomes the largest frame height plus 10; it is set even when the model has
		// no columns, which then ends the method.
		tblFrames.setModel(ztm);
		Dimension dim = vecFrames.getMaxCellSize();
		int w = (int)dim.getWidth()+10;
		int h = (int)dim.getHeight()+10;
		tblFrames.setRowHeight(h);
		if ( tblFrames.getColumnCount() == 0 ) {
			return;
		}
		// Columns are widened to the largest frame width plus 10 only when that exceeds column 0's
		// current width, so they are never narrowed here.
		if ( w > tblFrames.getColumnModel().getColumn(0).getWidth() ) {
			for ( int x = 0; x < tblFrames.getColumnCount(); x++ ) {
				tblFrames.getColumnModel().getColumn(x).setPreferredWidth(w);
			}
		}
	}
	
	/**
	 * Writes the edited frames and frame rate back into zti, saves it to its own directory and
	 * file name, and closes; any failure leaves the window open with the edits still in vecFrames.
	 */
	void jbOk_actionPerformed(ActionEvent e) {
		
		System.runFinalization();
		System.gc();
		
		int ret = JOptionPane.showConfirmDialog(this,
		        Res.get("SAVECONFIRM"),
		        Res.get("SAVECONFIRMTITLE"),
		        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		
		// Refuse User Changed His Mind, or closed the dialog without answering
		if (ret != JOptionPane.YES_OPTION)
		{
			return;
		}
		
		try {
			// Add all frames back to our ZTImage, offsets included
			zti.setFrameRate(((Integer)spinnerFramerate.getValue()).intValue());
			// Frames are cleared and then re-added in vector order, each with its own offsets
			// narrowed to short.
			zti.clearFrames();
			for ( int x = 0; x < vecFrames.size(); x++ ) {
				DisplayImage dispImage = vecFrames.getImg(x);
				Point ptOffsets = dispImage.getOffsets();
				zti.addFrameFrom(dispImage,(short)ptOffsets.x,(short)ptOffsets.y,owningFrame);
			}
			zti.save(zti.sRootDir, zti.sFileName);
			// On success the preview is emptied, the owner refreshed, and the window disposed, in
			// that order.
			picPane.setImage(null,0);
			owningFrame.refresh();
			this.dispose();
		} catch(Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this,
			        Res.format("ERR_FILESAVE", new Object[] {zti.sRootDir + File.separator + zti.sFileName, ex.toString()}),
			        Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
		} catch(VirtualMachineError ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, Res.format("ERR_UNEXPECTED", new Object[] {ex.toString()}),
					Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
		} 

	}
	
	void jbCancel_actionPerformed(ActionEvent e) {
		// We can safely discard any changes here ...
		picPane.setImage(null,0);
		this.dispose();
	}
	
	// Closing the window from its title bar cancels, as the Cancel button does
	protected void processWindowEvent(WindowEvent e) {
		if ( e.getID() == WindowEvent.WINDOW_CLOSING ) {
			jbCancel_actionPerformed(null);
		}
		super.processWindowEvent(e);
	}
	
	// Listen for the help button
	ZTAction helpActionListener = new ZTAction(this) {
		 public void actionPerformed(ActionEvent e) {
			 adaptee.help_actionPerformed(e);
		 }};
	
	// Save the edited image and close the window
	ZTAction okActionListener = new ZTAction(this) {
		 public void actionPerformed(ActionEvent e) {
			 adaptee.jbOk_actionPerformed(e);
		 }};
	
	// Discard changes, if any, then dismiss this window
	ZTAction cancelActionListener = new ZTAction(this) {
	 public void actionPerformed(ActionEvent e) {
		 adaptee.jbCancel_actionPerformed(e);
	 }};
	
	// Dispatches the move up/down buttons
	ZTAction moveActionListener = new ZTAction(this) {
		public void actionPerformed(ActionEvent e) {
			try {
				// compareTo returning 0 means the strings are equal; any other command falls
				// through and does nothing.
				if ( e.getActionCommand().compareTo(CMD_MOVEUP) == 0 )
				{
					adaptee.jbMove_actionPerformed(true);
				}
				else if ( e.getActionCommand().compareTo(CMD_MOVEDN) == 0 )
				{
					adaptee.jbMove_actionPerformed(false);
				}
			} catch(VirtualMachineError err) {
				err.printStackTrace();
				JOptionPane.showMessageDialog(adaptee, Res.format("ERR_UNEXPECTED", new Object[] {err.toString()}),
						Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
			} catch(Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(adaptee, Res.format("ERR_UNEXPECTED", new Object[] {ex.toString()}),
					Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
			}
		}
	};
	
	// Change position of current frame
	void jbMove_actionPerformed(boolean bUp) {
		System.runFinalization();
		System.gc();
	
		// Which cell is the target frame in?
		int xSrc = tblFrames.getSelectedColumn();
		int ySrc = tblFrames.getSelectedRow();
		if ( (xSrc == -1) || (ySrc == -1) ) {
			return;
		}
	
		swapImages(ySrc, xSrc, bUp);
		picPane.setImage(vecFrames, ((Integer)spinnerFramerate.getValue()).intValue());
	}
	
	// Dispatches the add, delete and save frame buttons
	ZTAction diskOpActionListener = new ZTAction(this) {
		public void actionPerformed(ActionEvent e) {
			try {
				if ( e.getActionCommand().compareTo(CMD_ADDFRAME) == 0 ) {
					adaptee.jbAddFrame_actionPerformed(e);
				} else if ( e.getActionCommand().compareTo(CMD_DELFRAME) == 0 ) {
					adaptee.jbDelFrame_actionPerformed(e);
				} else if ( e.getActionCommand().compareTo(CMD_SAVEFRAME) == 0 ) {
					adaptee.jbSaveFrame_actionPerformed(e);
				}
			} catch(VirtualMachineError err) {
				err.printStackTrace();
				JOptionPane.showMessageDialog(adaptee, Res.format("ERR_UNEXPECTED", new Object[] {err.toString()}),
						Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
			} catch(Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(adaptee, Res.format("ERR_UNEXPECTED", new Object[] {ex.toString()}),
						Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
			}
		}
	};

	// Add another frame image to the frames vector
	void jbAddFrame_actionPerformed(ActionEvent e) {
		System.runFinalization();
		System.gc();

		// Get our last AddPNG directory, or default to working directory
		String sTmp = owningFrame.getRememberedDir(MainFrame.LASTADDPNGDIR, false);

		// Okay, got the dir, now trigger a file browser and get a filename
		String sDir = sTmp + File.separator;
		
		JFileChooser fc = new JFileChooser();
		fc.setMultiSelectionEnabled(true);
		fc.setDialogTitle(Res.get("DLGIMPORTIMAGE"));
		fc.setCurrentDirectory(new File(sDir));
		fc.addChoosableFileFilter(new PNGFileFilter());
		fc.setAcceptAllFileFilterUsed(false);
		int returnVal = fc.showOpenDialog(this);
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File f[] = fc.getSelectedFiles();
		if ( (f == null) || (f.length == 0) ) {
			return;
		}

		// Remember most recently-used directory for future reference
		owningFrame.setRememberedDir(MainFrame.LASTADDPNGDIR, f[0].getParent());
		
                for (int k = 0; k < f.length; k++) {
                    File g = f[k];
                    String psFileName = g.getPath();
                    // A selected file that no longer exists ends the whole loop, so it and any
                    // later files are not added.
                    if ( !g.exists() ) {
                            return;
                    }
                    try {
                            // Now, try to translate it to our own format using a temporary
                            // ZTImage object ...
                            BufferedImage b = ImageIO.read(g);
                            ZTImage proxy = new ZTImage(1, 0);
                            // The transparent colour is either the image's top-left pixel, when
                            // the owner's flag is set, or the fixed colour below.
                            if ( owningFrame.bTransparencyTopLeftFlag ) {
                                    proxy.setTransparentColorARGB(b.getRGB(0, 0));
                            } else {
                                    proxy.setTransparentColorARGB(0x00ff00ff);		// Magic color
                            }
                            if ( vecFrames.size() == 0 ) {
                                    // Without other frames, the offsets are assumed to be the center of the image
                                    proxy.addFrameFrom(b, (short)(b.getWidth()/2), (short)(b.getHeight()/2), owningFrame);
                            } else {
                                    // Otherwise the new frame takes frame 0's offsets, so it lines
                                    // up with the first frame.
                                    Point pt = vecFrames.getImg(0).getOffsets();
                                    proxy.addFrameFrom(b, (short)pt.x, (short)pt.y, owningFrame);
                            }
                            DisplayImage di = proxy.toBufferedImage(0);
                            vecFrames.add(di);

                            // The table, label and preview are refreshed after every file, so each
                            // successful import appears even if a later file fails.
                            updateTableModel(new ZTFrameTableModel(vecFrames));
                            setFrameNumber();
                            picPane.setImage(vecFrames,
                                    ((Integer)spinnerFramerate.getValue()).intValue());
                            mainPane.resetToPreferredSizes();

                    } catch (Exception ex) {
                            ex.printStackTrace();
                            JOptionPane.showMessageDialog(this,
                                            Res.format("ERR_FILEOPEN", new Object[] {psFileName, ex.toString()}),
                                            Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
                    }
                }
		}
	
	// Remove currently selected frame
	void jbDelFrame_actionPerformed(ActionEvent e) {
		System.runFinalization();
		System.gc();

		int y = tblFrames.getSelectedRow();
		int x = tblFrames.getSelectedColumn();
		if ( (y == -1) || (x == -1) ) {
			return;
		}
	
		// zt is read before updateTableModel installs a new model, and the cell mapping and image
		// count below come from it.
		ZTFrameTableModel zt = (ZTFrameTableModel) tblFrames.getModel();
		int index  = zt.getIndexOf( y, x );
	
		// Refuse, as we're past the end of the list
		if ( index > vecFrames.size() - 1 ) {
			return;
		}
	
		vecFrames.removeElementAt(index);
		updateTableModel(new ZTFrameTableModel(vecFrames));
		picPane.setImage(vecFrames, ((Integer)spinnerFramerate.getValue()).intValue());
		mainPane.resetToPreferredSizes();
	
		// After deleting an image, select the one to the left of the image
		// we deleted, but do it in a smart manner
		if ( zt.getImageCount() > 0 ) {
			// The new selection is index-1 clamped between 0 and count-1: deleting index 4 selects
			// index 3, and deleting index 0 gives -1, raised to 0.
			index = Math.min(zt.getImageCount()-1,index-1);
			index = Math.max(0,index);
			int row = zt.getRowOfIndex(index);
			int col = zt.getColOfIndex(index);
			tblFrames.addRowSelectionInterval(row, row);
			tblFrames.addColumnSelectionInterval(col, col);
			tblFrames.requestFocusInWindow();
			Rectangle rc = tblFrames.getCellRect(row, col, false);
			tblFrames.scrollRectToVisible(rc);
		}
		setFrameNumber();
	}
	
	// Extract the currently selected frame to a selected PNG file on disk
	void jbSaveFrame_actionPerformed(ActionEvent e) {
		System.runFinalization();
		System.gc();
		
		if ( zti == null ) {
			return;
		}

		BufferedImage b = getSelectedImage();
		if ( b == null ) {
			return;
		}
		
		String psFileName = owningFrame.selectPNGToSave();
		if ( psFileName == null ) {
			return;
		}
		if ( !ZTImage.isSupportedType(psFileName) ) {
			psFileName += ".png";
		}
		File f = new File(psFileName);
		if ( f.exists() ) {
			// When the file exists, only an explicit Yes answer overwrites it.
			int confirm = JOptionPane.showConfirmDialog(this,
				Res.format("OVERWRITECONFIRM", new Object[] {psFileName}),
				Res.get("OVERWRITECONFIRMTITLE"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
	
			if ( confirm != JOptionPane.YES_OPTION ) {
				return;
			}
		}
	
		try {
			// A write failure is reported with the file name and error, and the window stays open.
			ImageIO.write(b, "png", f);
		} catch (IOException ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this,
				Res.format("ERR_FILESAVE", new Object[] {psFileName, ex.toString()}),
				Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	// Return the currently selected frame image, or null if none is selected
	public BufferedImage getSelectedImage() {
		
		int r = tblFrames.getSelectedRow();
		int c = tblFrames.getSelectedColumn();
		
		if ( (r == -1) || (c == -1) ) {
			return null;
		}
		
		ZTFrameTableModel zt = (ZTFrameTableModel) tblFrames.getModel();
		int index  = zt.getIndexOf( r, c );
		
		// Refuse, as we're past the end of the list
		if ( index > vecFrames.size() - 1 ) {
			return null;
		}
		
		return vecFrames.getImg(index);
	}

    /**
     * A minimal Action: it always reports itself enabled, keeps no values (getValue always returns
     * null), ignores property listeners, and has an empty actionPerformed that the anonymous
     * instances above override.
     */
    private class ZTAction implements Action {

        /**
         * Set once by the constructor; the overriding actionPerformed methods call their handlers
         * through it.
         */
        EditZTImage adaptee;

        public ZTAction(EditZTImage adaptee) {
            this.adaptee = adaptee;
        }

        public boolean isEnabled() {
            return true;
        }

        public void actionPerformed(ActionEvent e) {
        }

        public void putValue(String key, Object value) {
        }

        public void setEnabled(boolean b) {
        }

        public Object getValue(String key) {
            return null;
        }

        public void removePropertyChangeListener(PropertyChangeListener listener) {
        }

        public void addPropertyChangeListener(PropertyChangeListener listener) {
        }
    }

}
