/*
 * The start: reopening the last project, and the command-line export run as its own process.
 */
package com.cynetra.zoot;

import static com.cynetra.zoot.TestSprites.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZootTest
{
	@TempDir
	File dir;

	@Test
	void startReopensTheLastProject() throws Exception
	{
		MainFrame mainFrame = new MainFrame(new String[0]);
		// doStart reopens whatever path is stored under LASTPROJ, so this folder should become the
		// tree's root.
		mainFrame.prefs.put(MainFrame.LASTPROJ, dir.getCanonicalPath());
		try
		{
			mainFrame.doStart();

			assertEquals(dir.getCanonicalPath(), ((ZTFSTreeModel) mainFrame.jTreeFiles.getModel()).getRootPath());
			assertTrue(mainFrame.jMenuImageNewImg.isEnabled());
			assertTrue(mainFrame.isProjectOpen());
		} finally
		{
			// Preferences outlive the test, so the key is removed even when an assertion fails.
			mainFrame.prefs.remove(MainFrame.LASTPROJ);
			mainFrame.dispose();
		}
	}

	@Test
	void exportWritesEveryFrameAndExits() throws Exception
	{
		BufferedImage first = picture(6, 5, 0xFF336699, 1, 1, 3, 3);
		BufferedImage second = picture(7, 4, 0xFF996633, 2, 0, 4, 2);
		saveImage(new MainFrame(new String[0]), dir, "zoot-ztimage", (byte) 0,
				new Point[] {new Point(3, 2), new Point(3, 2)}, first, second);
		File out = new File(dir, "out");
		out.mkdir();

		// The export runs in its own JVM with "e", the project folder and the output name. The
		// classes must already be compiled under target/classes. The userRoot property keeps the
		// child's preferences inside the temporary folder.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.util.prefs.userRoot=" + new File(dir, "prefs"),
				"-cp", System.getProperty("user.dir") + "/target/classes",
				"com.cynetra.zoot.Zoot", "e", dir.getPath(), new File(out, "OUT.png").getPath())
				.inheritIO().start();

		// waitFor returns false if the process is still running after 60 seconds, and exit code 0
		// means the export succeeded.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		// The frame number goes before the extension as three digits, so OUT.png becomes
		// OUT000.png and OUT001.png. No third file may appear, because the image has only two
		// frames.
		assertSamePixels(first, ImageIO.read(new File(out, "OUT000.png")));
		assertSamePixels(second, ImageIO.read(new File(out, "OUT001.png")));
		assertFalse(new File(out, "OUT002.png").exists());
	}
}
