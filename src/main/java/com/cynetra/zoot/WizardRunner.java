/*
 * Shows the wizard dialog centred and modal; because show blocks until the dialog closes, the
 * owner frame is made visible afterwards however the dialog was closed.
 */
package com.cynetra.zoot;

import java.awt.Frame;

// A class which will invoke the wizard dialog
class WizardRunner implements Runnable
{
  Frame parent;

  public WizardRunner(Frame parent)
  {
    this.parent = parent;
  }

  public void run()
  {
    // Set up the wizard's intial dialog
    WizardPage wizard = new WizardPage(parent);
    wizard.pack();
    MainFrame.centerFrame(wizard);
    wizard.setModal(true);
    wizard.show();

    // Make the parent visible when the wizard disappears
    parent.setVisible(true);
  }
}
