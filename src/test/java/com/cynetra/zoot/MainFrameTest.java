/*
 * The main window's jobs: opening projects, the recent list, refresh, the three previews, the
 * transparency mode, saving frames as PNG files, the extra frame, help, About, the status bar and
 * Exit.
 */
package com.cynetra.zoot;

import static com.cynetra.zoot.TestSprites.*;
import static com.cynetra.zoot.TestWindows.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.text.Position;
import javax.swing.tree.TreeCellRenderer;

import org.junit.jupiter.api.Test;

/**
 * Tests act on the main window through its menu handlers on the event thread, with dialog replies
 * queued through Answers.
 */
class MainFrameTest extends ProjectWindowTest
{
	String rootPath()
	{
		// The file tree's model holds the open project's root folder.
		return ((ZTFSTreeModel) mainFrame.jTreeFiles.getModel()).getRootPath();
	}

	@Test
	void openProjectShowsAndRemembersTheFolder() throws Exception
	{
		File sub = new File(dir, "sub");
		Answers answers = new Answers(choose(sub));
		onEdt(() -> mainFrame.jMenuFileOpenProj_actionPerformed(null));
		answers.done();

		// The chosen folder is stored as its canonical path, as the root, as the last project in
		// the preferences and first in the recent list.
		assertEquals(sub.getCanonicalPath(), rootPath());
		assertEquals(sub.getCanonicalPath(), mainFrame.prefs.get(MainFrame.LASTPROJ, null));
		assertEquals(sub.getCanonicalPath(), mainFrame.getRecentProjects().get(0));
		// New Image becomes available once a project is open.
		assertTrue(mainFrame.jMenuImageNewImg.isEnabled());
	}

	@Test
	void recentProjectsReopenDropMissingFoldersAndClear() throws Exception
	{
		// The folder exists while it is added to the recent list and is deleted afterwards, so it
		// is missing when its item is clicked.
		File gone = new File(dir, "gone");
		gone.mkdir();
		String gonePath = gone.getCanonicalPath();
		String subPath = new File(dir, "sub").getCanonicalPath();
		onEdt(() -> {
			mainFrame.addRecentProject(gonePath);
			mainFrame.addRecentProject(subPath);
		});
		gone.delete();

		onEdt(() -> recentItem(subPath).doClick());
		assertEquals(subPath, rootPath());

		// The missing folder's message is confirmed with OK; its item is dropped and the open
		// project stays as it was.
		Answers answers = new Answers(click("OK"));
		onEdt(() -> recentItem(gonePath).doClick());
		answers.done();
		assertEquals(Res.format("ERR_RECENTMISSING", new Object[] {gonePath}), answers.messages.get(0));
		assertFalse(mainFrame.getRecentProjects().contains(gonePath));
		assertEquals(subPath, rootPath());

		// After Clear, the menu holds one item, and that item is disabled.
		onEdt(() -> recentItem(Res.get("TIPMENUFILERECENTCLEAR")).doClick());
		assertTrue(mainFrame.getRecentProjects().isEmpty());
		assertEquals(1, mainFrame.jMenuFileRecent.getItemCount());
		assertFalse(mainFrame.jMenuFileRecent.getItem(0).isEnabled());
	}

	JMenuItem recentItem(String tip)
	{
		// Items are matched by tooltip; getItem gives null for entries that are not menu items,
		// which are skipped.
		for (int i = 0; i < mainFrame.jMenuFileRecent.getItemCount(); i++)
		{
			JMenuItem item = mainFrame.jMenuFileRecent.getItem(i);
			if (item != null && tip.equals(item.getToolTipText()))
				return item;
		}
		throw new AssertionError("no recent item " + tip);
	}

	@Test
	void refreshShowsNewFiles() throws Exception
	{
		new File(dir, "added.txt").createNewFile();
		// getNextMatch searches by prefix from row 0, so the new file is not found until the tree
		// is refreshed.
		assertNull(mainFrame.jTreeFiles.getNextMatch("added", 0, Position.Bias.Forward));

		onEdt(() -> mainFrame.jMenuFileRefresh_actionPerformed(null));

		assertNotNull(mainFrame.jTreeFiles.getNextMatch("added", 0, Position.Bias.Forward));
	}

	@Test
	void imageIsAnimatedWithItsExtraFrameZoomedAndMarkedInTheTree() throws Exception
	{
		// gate has an extra frame: three images are shown, the animation timer runs and the title
		// is the extra-frame one.
		select(mainFrame, "gate");
		PicPanel pic = (PicPanel) mainFrame.jPanelPicDisplay;

		assertEquals(3, pic.vecFrames.size());
		assertEquals(1, pic.bExtraFrame);
		assertTrue(pic.timer.isRunning());
		assertEquals(Res.get("PRODUCTLONGEF"), mainFrame.getTitle());
		assertTrue(mainFrame.jMenuImageEditImg.isEnabled());

		float scale = pic.getScaleFactor();
		// One wheel notch makes the preview larger.
		onEdt(() -> pic.dispatchEvent(new MouseWheelEvent(pic, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0,
				false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
		assertTrue(pic.getScaleFactor() > scale);

		// An empty file named broken gets a different icon from gate, which loads as an image.
		new File(dir, "broken").createNewFile();
		onEdt(() -> mainFrame.jMenuFileRefresh_actionPerformed(null));
		ZTTree.ZTTreeCellRenderer renderer = (ZTTree.ZTTreeCellRenderer) mainFrame.jTreeFiles.getCellRenderer();
		assertSame(renderer.iconLeaf, rendered(renderer, "gate").getIcon());
		assertNotSame(renderer.iconLeaf, rendered(renderer, "broken").getIcon());
	}

	JLabel rendered(TreeCellRenderer renderer, String name)
	{
		int row = mainFrame.jTreeFiles.getRowForPath(
				mainFrame.jTreeFiles.getNextMatch(name, 0, Position.Bias.Forward));
		Object node = mainFrame.jTreeFiles.getPathForRow(row).getLastPathComponent();
		// The node is drawn unselected, collapsed, as a leaf and without focus, and the result is
		// cast to the JLabel the renderer returns.
		return (JLabel) renderer.getTreeCellRendererComponent(mainFrame.jTreeFiles, node,
				false, false, true, row, false);
	}

	@Test
	void paletteIsShownAsAChart() throws Exception
	{
		select(mainFrame, "walk.pal");
		ZTPal pal = new ZTPal();
		pal.load(dir.getPath(), "walk.pal");

		DisplayImage chart = ((PicPanel) mainFrame.jPanelPicDisplay).vecFrames.getImg(0);
		// The asserts fit 20-pixel cells, 16 to a row across 320 pixels: 30,10 falls in column 1
		// of row 0, colour 1, and 25,35 in column 1 of row 1, colour 1 × 16 + 1 = 17.
		assertEquals(320, chart.getWidth());
		assertEquals(320, chart.getHeight());
		assertEquals(pal.getARGBColor(1), chart.getRGB(30, 10));
		assertEquals(pal.getARGBColor(17), chart.getRGB(25, 35));
		// A palette is not an image, so Edit Image stays disabled.
		assertFalse(mainFrame.jMenuImageEditImg.isEnabled());
	}

	@Test
	void textFileIsShownReadOnly() throws Exception
	{
		select(mainFrame, "notes.txt");

		// The text file is shown as written, and it cannot be edited.
		assertEquals("first line\nsecond line\n", mainFrame.jTextDisplay.getText());
		assertFalse(mainFrame.jTextDisplay.isEditable());
		assertTrue(mainFrame.jScrollPaneText.isShowing());
	}

	@Test
	void transparencyModeDecidesWhichColourOfAPngIsTransparent() throws Exception
	{
		BufferedImage png = picture(4, 4, 0xFF0000FF, 0, 0, 1, 1);

		// The first toggle turns top-left mode off and shows the magenta icon.
		onEdt(() -> mainFrame.jMenuImageToggleTransparency_actionPerformed(null));
		assertFalse(mainFrame.bTransparencyTopLeftFlag);
		assertSame(mainFrame.imgTransparencyMagenta, mainFrame.jBtnToggleTransparency.getIcon());
		ZTImage magenta = new ZTImage(1, 0);
		magenta.addFrameFrom(png, (short) 0, (short) 0, mainFrame);
		// In magenta mode, the colour at 0,0 stays opaque and the pixel at 1,0 comes out with
		// alpha 0.
		assertEquals(0xFF0000FF, magenta.toBufferedImage(0).getRGB(0, 0));
		assertEquals(0, magenta.toBufferedImage(0).getRGB(1, 0) >>> 24);

		// With top-left mode on, the colour of the top-left pixel is the transparent one, so 0,0
		// has alpha 0.
		onEdt(() -> mainFrame.jMenuImageToggleTransparency_actionPerformed(null));
		assertTrue(mainFrame.bTransparencyTopLeftFlag);
		ZTImage topLeft = new ZTImage(1, 0);
		topLeft.addFrameFrom(png, (short) 0, (short) 0, mainFrame);
		assertEquals(0, topLeft.toBufferedImage(0).getRGB(0, 0) >>> 24);
	}

	@Test
	void saveWritesNumberedPngsDrawnOverTheExtraFrame() throws Exception
	{
		select(mainFrame, "gate");
		Answers answers = new Answers(choose(new File(out, "gate.png")));
		onEdt(() -> mainFrame.jMenuImageSave_actionPerformed(null));
		answers.done();

		// Files are numbered from 000 with three digits; gate is saved as two files.
		BufferedImage first = ImageIO.read(new File(out, "gate000.png"));
		assertTrue(new File(out, "gate001.png").exists());
		assertFalse(new File(out, "gate002.png").exists());
		// The frame at offsets 5,5 lies at 5,5 in the extra frame, which is at offsets 10,10.
		assertEquals(20, first.getWidth());
		// 7,7 lies inside the frame, which starts at 5,5, so its yellow shows; 3,3 lies outside
		// it, so only the grey of the extra frame shows.
		assertEquals(0xFFFFFF00, first.getRGB(7, 7));
		assertEquals(0xFF808080, first.getRGB(3, 3));
	}

	@Test
	void extraFrameToggleIsSavedWithTheNextSave() throws Exception
	{
		select(mainFrame, "walk");
		// Toggling marks walk as having an extra frame, which the save below writes to the file.
		onEdt(() -> mainFrame.jMenuImageToggleExtraFrame_actionPerformed(null));

		assertEquals(Res.get("PRODUCTLONGEF"), mainFrame.getTitle());
		assertEquals(1, ((PicPanel) mainFrame.jPanelPicDisplay).bExtraFrame);
		mainFrame.zti.save(mainFrame.zti.sRootDir, mainFrame.zti.sFileName);
		ZTImage back = loadImage(dir, "walk");
		assertEquals(1, back.bExtraFrame);
		// The flag is saved and walk still has three frames.
		assertEquals(3, back.getNumFrames());

		onEdt(() -> mainFrame.jMenuImageToggleExtraFrame_actionPerformed(null));
		assertEquals(Res.get("PRODUCTLONG"), mainFrame.getTitle());
	}

	@Test
	void helpAndAboutShowTheirTexts() throws Exception
	{
		onEdt(() -> mainFrame.help_actionPerformed(null));
		assertEquals(Res.get("MAINFRAMEHELPTITLE"), window(MainFrame_HelpBox.class).getTitle());

		// The About box's OK button is found by its resource text.
		Answers answers = new Answers(click(Res.get("OK")));
		onEdt(() -> mainFrame.jMenuHelpAbout_actionPerformed(null));
		answers.done();
		// The About box is the first dialog the answers met.
		assertTrue(answers.dialogs.get(0) instanceof MainFrame_AboutBox);
		assertEquals(Res.get("ABOUT"), answers.dialogs.get(0).getTitle());
	}

	@Test
	void statusBarShowsTheTipOfTheHoveredMenuItem() throws Exception
	{
		// Selecting the path down to Fix Rot is what hovering the item does.
		onEdt(() -> MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[] {
				mainFrame.jMenuBarMain, mainFrame.jMenuImage, mainFrame.jMenuImage.getPopupMenu(),
				mainFrame.jMenuImageFixRot}));
		assertEquals(Res.get("TIPMENUIMAGEFIXROT"), mainFrame.statusBar.getText());

		onEdt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		// With no item selected, the status bar holds a single space.
		assertEquals(" ", mainFrame.statusBar.getText());
	}

	@Test
	void closingTheWindowExits() throws Exception
	{
		// A separate JVM runs this class's main, with its preferences under out so the user's own
		// are not touched.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.util.prefs.userRoot=" + new File(out, "prefs"),
				"-cp", System.getProperty("java.class.path"), MainFrameTest.class.getName())
				.inheritIO().start();

		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		// The process must end within 60 seconds, and with exit code 0.
		assertEquals(0, p.exitValue());
	}

	/** Closes a new main window; the exit handler ends the process with 0, anything else with 3. */
	public static void main(String[] args) throws Exception
	{
		MainFrame mainFrame = new MainFrame(args);
		onEdt(() -> {
			mainFrame.setVisible(true);
			// The close event goes straight to the window, as a click on the title bar's close
			// button would.
			mainFrame.dispatchEvent(new WindowEvent(mainFrame, WindowEvent.WINDOW_CLOSING));
		});
		// If the window's exit handler has not ended the process within 10 seconds, exit code 3
		// fails the test.
		Thread.sleep(10000);
		System.exit(3);
	}
}
