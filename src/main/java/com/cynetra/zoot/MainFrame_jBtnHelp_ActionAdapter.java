/*
 * Holds one MainFrame and passes each ActionEvent to its help_actionPerformed, so all handling
 * stays in MainFrame.
 */
package com.cynetra.zoot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the help button's action events to the main frame.
 */
class MainFrame_jBtnHelp_ActionAdapter implements ActionListener
{
  MainFrame adaptee;

  MainFrame_jBtnHelp_ActionAdapter(MainFrame adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.help_actionPerformed(e);
  }
}
