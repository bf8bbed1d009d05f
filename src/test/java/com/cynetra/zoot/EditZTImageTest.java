/*
 * New Image and the Edit Image window: frames moved, added from PNG files, deleted and saved as
 * PNG, the frame rate, OK, and Cancel or closing without an answer.
 */
package com.cynetra.zoot;

import static com.cynetra.zoot.TestSprites.*;
import static com.cynetra.zoot.TestWindows.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Covers New Image from PNG files and the Edit Image window, reading back what each save wrote.
 */
class EditZTImageTest extends ProjectWindowTest
{
	static final int ORANGE = 0xFFFFA500;

	/**
	 * Writes the picture as a PNG file in the output folder and returns that file for the file
	 * choosers.
	 */
	File png(String name, BufferedImage img) throws Exception
	{
		File file = new File(out, name);
		ImageIO.write(img, "png", file);
		return file;
	}

	@Test
	void newImageIsMadeInsideTheProjectFromPngs() throws Exception
	{
		BufferedImage first = picture(8, 6, ORANGE, 2, 1, 4, 4);
		BufferedImage second = picture(8, 6, 0xFF123456, 1, 2, 5, 3);
		File hero = new File(dir, "sub/hero");

		// Answers are used in order: walk already exists, so ERR_FILEEXISTS is shown and
		// confirmed; a name in out lies outside the project, so ERR_BADPROJECTROOT is shown and
		// confirmed; sub/hero inside the project is then accepted.
		Answers answers = new Answers(choose(new File(dir, "walk")), click("OK"),
				choose(new File(out, "hero")), click("OK"), choose(hero));
		onEdt(() -> mainFrame.jMenuImageNewImg_actionPerformed(null));
		answers.done();
		assertEquals(Res.get("ERR_FILEEXISTS"), answers.messages.get(0));
		assertEquals(Res.get("ERR_BADPROJECTROOT"), answers.messages.get(1));

		EditZTImage edit = window(EditZTImage.class);
		// One chooser answer adds both PNG files as frames, in order.
		answers = new Answers(choose(png("a.png", first), png("b.png", second)));
		onEdt(() -> edit.jbAddFrame_actionPerformed(null));
		answers.done();
		answers = new Answers(click("Yes"));
		onEdt(() -> edit.jbOk_actionPerformed(null));
		answers.done();

		// The new image's palette is written beside it in sub.
		assertTrue(new File(dir, "sub/hero.pal").exists());
		ZTImage back = loadImage(dir, "sub/hero");
		assertEquals(2, back.getNumFrames());
		// Both frames come back pixel for pixel.
		assertSamePixels(first, back.toBufferedImage(0));
		assertSamePixels(second, back.toBufferedImage(1));
	}

	@Test
	void editedFramesAreSavedInTheirNewOrder() throws Exception
	{
		select(mainFrame, "walk");
		onEdt(() -> mainFrame.jMenuImageEditImg_actionPerformed(null));
		EditZTImage edit = window(EditZTImage.class);

		// red, green, blue: green moves up, then red down, then red is deleted
		onEdt(() -> {
			edit.tblFrames.changeSelection(0, 1, false, false);
			edit.jbMove_actionPerformed(true);
			edit.tblFrames.changeSelection(0, 1, false, false);
			edit.jbMove_actionPerformed(false);
			edit.tblFrames.changeSelection(0, 2, false, false);
			edit.jbDelFrame_actionPerformed(null);
		});
		Answers answers = new Answers(choose(png("orange.png", picture(40, 40, ORANGE, 0, 20, 40, 20))));
		onEdt(() -> edit.jbAddFrame_actionPerformed(null));
		answers.done();

		onEdt(() -> edit.tblFrames.changeSelection(0, 0, false, false));
		// The label counts frames from 1, so column 0 is frame 1 of 3.
		assertEquals(Res.format("FRAMENUMARGS", new Object[] {1, 3}), edit.labelNumFrames.getText());
		// Frame 1, green, is written to frame.png.
		answers = new Answers(choose(new File(out, "frame.png")));
		onEdt(() -> edit.jbSaveFrame_actionPerformed(null));
		answers.done();
		// the overwrite question closed unanswered keeps the file
		onEdt(() -> edit.tblFrames.changeSelection(0, 1, false, false));
		// Saving blue over the same file raises an overwrite question, which is closed unanswered.
		answers = new Answers(choose(new File(out, "frame.png")), TestWindows::closeWindow);
		onEdt(() -> edit.jbSaveFrame_actionPerformed(null));
		answers.done();
		// The file still holds the green frame.
		assertEquals(0xFF00FF00, ImageIO.read(new File(out, "frame.png")).getRGB(20, 20));

		onEdt(() -> edit.spinnerFramerate.setValue(150));
		// The frame-rate spinner sets the preview timer's delay straight away.
		assertEquals(150, edit.picPane.timer.getDelay());
		answers = new Answers(click("Yes"));
		onEdt(() -> edit.jbOk_actionPerformed(null));
		answers.done();

		assertFalse(edit.isDisplayable());
		ZTImage back = loadImage(dir, "walk");
		// The order traced above is the one saved: green, blue, orange, with the new frame rate.
		assertEquals(3, back.getNumFrames());
		assertEquals(150, back.getFrameRate());
		assertEquals(0xFF00FF00, back.toBufferedImage(0).getRGB(20, 20));
		assertEquals(0xFF0000FF, back.toBufferedImage(1).getRGB(20, 20));
		assertEquals(ORANGE, back.toBufferedImage(2).getRGB(20, 20));
	}

	@Test
	void helpAndCancelLeaveTheImageAsItWas() throws Exception
	{
		select(mainFrame, "walk");
		onEdt(() -> mainFrame.jMenuImageEditImg_actionPerformed(null));
		EditZTImage edit = window(EditZTImage.class);

		onEdt(() -> edit.help_actionPerformed(null));
		assertEquals(Res.get("EDITIMAGEHELPTITLE"), window(EditZTImage_HelpBox.class).getTitle());

		onEdt(() -> {
			// Deleting the first frame changes only the window's copy until OK is answered.
			edit.tblFrames.changeSelection(0, 0, false, false);
			edit.jbDelFrame_actionPerformed(null);
		});
		// closing the save question saves nothing; closing the window from its title bar cancels
		Answers answers = new Answers(TestWindows::closeWindow);
		onEdt(() -> edit.jbOk_actionPerformed(null));
		answers.done();
		// The unanswered question leaves the window open.
		assertTrue(edit.isDisplayable());
		onEdt(() -> closeWindow(edit));

		assertFalse(edit.isDisplayable());
		// After closing, the preview has no timer and the file still has three frames, red first.
		assertNull(edit.picPane.timer);
		ZTImage back = loadImage(dir, "walk");
		assertEquals(3, back.getNumFrames());
		assertEquals(0xFFFF0000, back.toBufferedImage(0).getRGB(20, 20));
	}
}
