/*
 * Forwards every action it receives, whatever its command, to the About handler of the MainFrame
 * given at construction.
 */
package com.cynetra.zoot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainFrame_jMenuHelpAbout_ActionAdapter implements ActionListener {
  MainFrame adaptee;

  MainFrame_jMenuHelpAbout_ActionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
      adaptee.jMenuHelpAbout_actionPerformed(e);
  }
}
