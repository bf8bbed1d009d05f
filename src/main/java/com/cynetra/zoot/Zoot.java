/*
 * Starts the program: builds the main window from the command-line arguments, centres it on the
 * screen and lets doStart export, reopen the last project or run the wizard.
 */
package com.cynetra.zoot;

public class Zoot
{
	public static void main(String[] args)
	{
		MainFrame frame = new MainFrame(args);
		MainFrame.centerFrame(frame);
		frame.doStart();
	}
}
