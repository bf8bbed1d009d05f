/*
 * Routes File menu commands, chosen by action command string, to the matching handler on the
 * MainFrame given at construction. "Exit" is passed straight through. "OpenProj" and "Refresh" run
 * inside handlers that catch both exceptions and virtual machine errors such as running out of
 * memory. A caught failure has its stack trace printed and is shown in a localized error dialog
 * over the frame instead of escaping the event thread. Any other command is ignored.
 */
package com.cynetra.zoot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class MainFrame_jMenuFile_actionAdapter implements ActionListener {
  MainFrame adaptee;

  MainFrame_jMenuFile_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
      // compareTo returning 0 means the strings are equal; the Exit handler is not wrapped, so
      // anything it throws reaches the caller.
      if (e.getActionCommand().compareTo(MainFrame.MENUFILEEXIT) == 0) {
          adaptee.jMenuFileExit_actionPerformed(e);
      }
      else if (e.getActionCommand().compareTo(MainFrame.MENUFILEOPENPROJ) == 0)
      {
        try
        { adaptee.jMenuFileOpenProj_actionPerformed(e); }
        catch (VirtualMachineError vmerr)
        {
          vmerr.printStackTrace();
          Object[] aobjErr = { vmerr.toString() };
          JOptionPane.showMessageDialog(adaptee, Res.format("ERR_UNEXPECTED", aobjErr), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
          Object[] aobjErr = { ex.toString() };
          JOptionPane.showMessageDialog(adaptee, Res.format("ERR_UNEXPECTED", aobjErr), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
        }
      }
      else if (e.getActionCommand().compareTo(MainFrame.MENUFILEREFRESH) == 0)
      {
        try
        { adaptee.jMenuFileRefresh_actionPerformed(e); }
        catch (VirtualMachineError vmerr)
        {
          vmerr.printStackTrace();
          Object[] aobjErr = { vmerr.toString() };
          JOptionPane.showMessageDialog(adaptee, Res.format("ERR_UNEXPECTED", aobjErr), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
          Object[] aobjErr = { ex.toString() };
          JOptionPane.showMessageDialog(adaptee, Res.format("ERR_UNEXPECTED", aobjErr), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
        }
      }
  }
}
