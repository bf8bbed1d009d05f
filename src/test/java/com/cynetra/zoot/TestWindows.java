/*
 * Helpers for the window tests: a main window on a small project made by the program itself,
 * handlers run on the event thread as a menu or button runs them, and modal dialogs answered from
 * a helper thread.
 */
package com.cynetra.zoot;

import static com.cynetra.zoot.TestSprites.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Position;

final class TestWindows
{
	interface Action
	{
		void run() throws Exception;
	}

	/**
	 * A project holding walk (three 40x40 frames: red, green and blue squares, all at offsets
	 * 20,20), gate (two frames and an extra frame), notes.txt and a folder sub.
	 */
	static void makeProject(MainFrame mainFrame, File dir) throws Exception
	{
		Point centre = new Point(20, 20);
		saveImage(mainFrame, dir, "walk", (byte) 0, new Point[] {centre, centre, centre},
				picture(40, 40, 0xFFFF0000, 5, 5, 20, 20), picture(40, 40, 0xFF00FF00, 10, 10, 20, 20),
				picture(40, 40, 0xFF0000FF, 15, 15, 20, 20));
		saveImage(mainFrame, dir, "gate", (byte) 1, new Point[] {new Point(5, 5), new Point(5, 5), new Point(10, 10)},
				picture(10, 10, 0xFFFFFF00, 1, 1, 8, 8), picture(10, 10, 0xFF00FFFF, 1, 1, 8, 8),
				picture(20, 20, 0xFF808080, 1, 1, 19, 19));
		java.nio.file.Files.writeString(new File(dir, "notes.txt").toPath(), "first line\nsecond line\n");
		new File(dir, "sub").mkdir();
	}

	/** A main window with fresh preferences, showing the project in dir. */
	static MainFrame openMainFrame(File dir) throws Exception
	{
		MainFrame mainFrame = new MainFrame(new String[0]);
		mainFrame.prefs.clear();
		makeProject(mainFrame, dir);
		onEdt(() -> {
			mainFrame.openProject(dir);
			mainFrame.setVisible(true);
		});
		return mainFrame;
	}

	/** Selects the tree row whose name starts with name, as a click on it does. */
	static void select(MainFrame mainFrame, String name) throws Exception
	{
		onEdt(() -> mainFrame.jTreeFiles.setSelectionPath(
				mainFrame.jTreeFiles.getNextMatch(name, 0, Position.Bias.Forward)));
	}

	static void onEdt(Action action) throws Exception
	{
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				action.run();
			} catch (Exception e)
			{
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
	}

	/** Waits for a showing window of the given type. */
	static <T extends Window> T window(Class<T> type) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " was shown");
	}

	static void disposeAll() throws Exception
	{
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/** Answers the next modal dialogs in turn; messages holds what each option pane said. */
	static final class Answers extends Thread
	{
		final List<Object> messages = new ArrayList<Object>();
		final List<JDialog> dialogs = new ArrayList<JDialog>();
		private final Consumer<JDialog>[] acts;
		private final List<Window> seen = new ArrayList<Window>();

		@SafeVarargs
		Answers(Consumer<JDialog>... acts)
		{
			this.acts = acts;
			for (Window w : Window.getWindows())
				seen.add(w);
			setDaemon(true);
			start();
		}

		public void run()
		{
			try
			{
				for (Consumer<JDialog> act : acts)
				{
					JDialog dialog = null;
					while (dialog == null)
					{
						Thread.sleep(50);
						for (Window w : Window.getWindows())
							if (w instanceof JDialog && w.isShowing() && !seen.contains(w))
								dialog = (JDialog) w;
					}
					seen.add(dialog);
					dialogs.add(dialog);
					JOptionPane pane = find(dialog, JOptionPane.class, null);
					if (pane != null)
						messages.add(pane.getMessage());
					JDialog d = dialog;
					SwingUtilities.invokeAndWait(() -> act.accept(d));
				}
			} catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}

		/** Waits until every dialog has been answered. */
		void done() throws Exception
		{
			join(20000);
			assertTrue(!isAlive(), "a dialog was not shown in time");
		}
	}

	static Consumer<JDialog> click(String text)
	{
		return d -> find(d, AbstractButton.class, text).doClick();
	}

	static Consumer<JDialog> choose(File... files)
	{
		return d -> {
			JFileChooser chooser = find(d, JFileChooser.class, null);
			if (chooser.isMultiSelectionEnabled())
				chooser.setSelectedFiles(files);
			else
				chooser.setSelectedFile(files[0]);
			chooser.approveSelection();
		};
	}

	/** Closes the dialog or window from its title bar, as a user does who answers nothing. */
	static void closeWindow(Window w)
	{
		w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
	}

	static Consumer<JDialog> cancel()
	{
		return d -> find(d, JFileChooser.class, null).cancelSelection();
	}

	/** The first component of the type, and with that text when one is given. */
	static <T> T find(Container c, Class<T> type, String text)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child)
					&& (text == null || text.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
