/*
 * Draws an animation of ImageVector frames, zoomed by a factor the mouse wheel steps through a
 * SpinnerNumberModel. setImage installs the frames and starts a Swing timer that advances
 * nCurrentFrame and repaints. Each zoom change recomputes the preferred size, asks an enclosing
 * split pane to lay out again, and repaints. Frames are centred on the last frame and shifted by
 * how their offsets differ from its offsets. With bExtraFrame set to 1, the last frame is drawn
 * behind the others and left out of the cycle.
 */
package com.cynetra.zoot;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <P>A class which graphically represents the image animation inside the image
 * editor pane.</P>
 *
 */
class PicPanel extends JPanel implements MouseWheelListener, ChangeListener
{
  SpinnerNumberModel msm = null;
  ImageVector vecFrames = null;
  int nCurrentFrame = 0;

  Timer timer = null;

  public byte bExtraFrame = 0;

  PicPanel()
  {
    super();
    addMouseWheelListener(this);
    // Zoom runs from 1.0 in steps of 0.2 up to 5.0; the bounds sit just outside 1.0 and 5.0 so
    // float sums that land slightly off still stay in range.
    msm = new SpinnerNumberModel(1.0f, 0.99f, 5.01f, 0.2f);
    msm.addChangeListener(this);
  }

  public float getScaleFactor()
  { return ((Number)msm.getValue()).floatValue(); }

  public void setImage(ImageVector vec, int nFrameDelay)
  {
    vecFrames = vec;
    nCurrentFrame = 0;
    recalcSize();

    // Stop the animation timer
    if (timer != null) { timer.stop(); timer = null; }

     // Only multi-frame images with a positive delay animate; a single frame or a delay of 0
     // leaves a still picture.
     if (vec != null && vec.size() > 1 && nFrameDelay > 0)
     {
       timer = new Timer(nFrameDelay, taskAnimateFrame);
       timer.start();
     }
    getParent().invalidate();
  }

  public void setFramerate(int nFramerate)
  { setImage(vecFrames, nFramerate); }

  void recalcSize()
  {
    // Ten pixels of margin are added to the scaled largest cell, so a 100x50 cell at zoom 1.2
    // gives 130x70; without frames the size is 10x10.
    Dimension dim = new Dimension(10,10);
    if (vecFrames != null && vecFrames.size() != 0)
    {
      dim = vecFrames.getMaxCellSize();
      dim.setSize(10 + (int)(dim.width*getScaleFactor()),
                  10 + (int)(dim.height*getScaleFactor()));
    }
    setMinimumSize(dim);
    setPreferredSize(dim);
  }

  public void paint (Graphics g)
  {
    super.paint(g);
    if (!(vecFrames == null) && vecFrames.size() != 0)
    {
      Image imgScaled;
      int nWidth, nHeight;
      Rectangle rectPanelBounds;

      // Show the final frame in the background, if necessary
      if (bExtraFrame == 1 && nCurrentFrame < vecFrames.size() - 1)
      {
        nWidth = (int)(vecFrames.getImg(vecFrames.size()-1).getWidth()*getScaleFactor());
        nHeight = (int)(vecFrames.getImg(vecFrames.size()-1).getHeight()*getScaleFactor());
        rectPanelBounds = getBounds();
        imgScaled = vecFrames.getImg(vecFrames.size() - 1).getScaledInstance(nWidth, nHeight, Image.SCALE_DEFAULT);
        g.drawImage(imgScaled,
                    (int)((rectPanelBounds.width -
                           vecFrames.getImg(vecFrames.size() - 1).getWidth()*getScaleFactor())/2),
                    (int)((rectPanelBounds.height -
                           vecFrames.getImg(vecFrames.size() - 1).getHeight()*getScaleFactor())/2),
                    null, null);
      }

      // Draw the image - always at top-priority
      nWidth = (int)(vecFrames.getImg(nCurrentFrame).getWidth()*getScaleFactor());
      nHeight = (int)(vecFrames.getImg(nCurrentFrame).getHeight()*getScaleFactor());
      rectPanelBounds = getBounds();
      imgScaled = vecFrames.getImg(nCurrentFrame).getScaledInstance(nWidth, nHeight, Image.SCALE_DEFAULT);
      // The shift is the scaled difference between this frame's offset and the last frame's: with
      // x offsets 8 and 5 at zoom 2.0, the frame is drawn 6 pixels left of the centred last frame.
      int nXOffset = vecFrames.getImg(vecFrames.size()-1).getOffsets().x;
      int nCurXOffset = vecFrames.getImg(nCurrentFrame).getOffsets().x;
      int nYOffset = vecFrames.getImg(vecFrames.size()-1).getOffsets().y;
      int nCurYOffset = vecFrames.getImg(nCurrentFrame).getOffsets().y;
      g.drawImage(imgScaled,
                  (int)((rectPanelBounds.width -
                         vecFrames.getImg(vecFrames.size() - 1).getWidth()*getScaleFactor())/2)
                      - (int)((nCurXOffset-nXOffset)*getScaleFactor()),
                  (int)((rectPanelBounds.height -
                         vecFrames.getImg(vecFrames.size() - 1).getHeight()*getScaleFactor())/2)
                      - (int)((nCurYOffset-nYOffset)*getScaleFactor()),
                  null, null);
    }
  }

  public void stateChanged(ChangeEvent evt)
  {
    recalcSize();

    // Make the whole JSplitPane resize if necessary
    Container comp = getParent();
    if (comp instanceof JSplitPane)
      ((JSplitPane)comp).resetToPreferredSizes();
    repaint();
  }

  public void mouseWheelMoved(MouseWheelEvent evt)
  {
    int nClicks = evt.getWheelRotation();

    try
    {
      // At either bound the spinner model returns null as the next or previous value, and setValue
      // rejects null with IllegalArgumentException, which is ignored so zoom simply stops at its
      // limits.
      msm.setValue((nClicks > 0) ? msm.getNextValue() : msm.getPreviousValue());
    }
    catch (IllegalArgumentException ex)
    { }
  }

  ActionListener taskAnimateFrame =
      new ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          nCurrentFrame++;
          // With bExtraFrame set, the last index is skipped: for four frames the cycle is 0, 1, 2,
          // 0 while frame 3 stays in the background.
          if (nCurrentFrame >= vecFrames.size() ||
              bExtraFrame == 1 && nCurrentFrame >= vecFrames.size() - 1)
            nCurrentFrame = 0;
          repaint();
        }
      };
}
