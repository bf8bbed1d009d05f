/*
 * Dispatches Image menu commands, chosen by action command string, to the matching MainFrame
 * handler. Any exception or virtual machine error from a handler has its stack trace printed and
 * is reported in a localized error dialog. Enablement is not stored but asked of the frame each
 * time, and unrecognized commands do nothing.
 */
package com.cynetra.zoot;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class MainFrame_jMenuImage_actionAdapter extends AbstractAction {
  MainFrame adaptee;

  MainFrame_jMenuImage_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  /**
   * Computed on every call from the frame's project state, so the action follows opening and
   * closing a project without any setEnabled call.
   */
  public boolean isEnabled() {
    // Only enable actions if a project is open
    return adaptee.isProjectOpen();
  }

  public void actionPerformed(ActionEvent e) {
    try
    {
      if (e.getActionCommand().compareTo(MainFrame.MENUIMAGETOGGLETRANSPARENCY) == 0)
        adaptee.jMenuImageToggleTransparency_actionPerformed(e);
      else if (e.getActionCommand().compareTo(MainFrame.MENUIMAGENEWIMG) == 0)
        adaptee.jMenuImageNewImg_actionPerformed(e);
      else if (e.getActionCommand().compareTo(MainFrame.MENUIMAGEEDITIMG) == 0)
        adaptee.jMenuImageEditImg_actionPerformed(e);
      else if (e.getActionCommand().compareTo(MainFrame.MENUIMAGEFIXROT) == 0)
        adaptee.jMenuImageFixRot_actionPerformed(e);
      else if (e.getActionCommand().compareTo(MainFrame.MENUIMAGEADJUSTFRAMES) == 0)
        adaptee.jMenuImageAdjustFrames_actionPerformed(e);
      else if (e.getActionCommand().compareTo(MainFrame.MENUIMAGESAVE) == 0)
        adaptee.jMenuImageSave_actionPerformed(e);
      else if (e.getActionCommand().compareTo(MainFrame.MENUIMAGETOGGLEEXTRAFRAME) == 0)
        adaptee.jMenuImageToggleExtraFrame_actionPerformed(e);
      else if (e.getActionCommand().compareTo(MainFrame.MENUIMAGECHANGECOLORS) == 0)
        adaptee.jMenuImageChangeColors_actionPerformed(e);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      Object[] aobjErr = { ex.toString() };
      JOptionPane.showMessageDialog(adaptee, Res.format("ERR_UNEXPECTED", aobjErr), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
    }
    catch (VirtualMachineError vmerr)
    {
      // VirtualMachineError is not an Exception, so the first handler never takes it and this one
      // is the only place it lands.
      vmerr.printStackTrace();
      Object[] aobjErr = { vmerr.toString() };
      JOptionPane.showMessageDialog(adaptee, Res.format("ERR_UNEXPECTED", aobjErr), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
    }
  }
}
