/*
 * Change Colours: a range of colour numbers shifted with the preview redrawn and the palette
 * saved, two colour numbers swapped in the image and the palette, and nothing saved when the
 * user answers no question.
 */
package com.cynetra.zoot;

import static com.cynetra.zoot.TestWindows.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test opens Change Colours on walk; the spinners number the colours from 1 while
 * getARGBColor counts from 0, so colour 1 is getARGBColor(0).
 */
class ChangePalColorsTest extends ProjectWindowTest
{
	ChangePalColors colors;

	@BeforeEach
	void openChangeColours() throws Exception
	{
		select(mainFrame, "walk");
		onEdt(() -> mainFrame.jMenuImageChangeColors_actionPerformed(null));
		colors = window(ChangePalColors.class);
	}

	@Test
	void changedRangeIsPreviewedAndSavedToThePalette() throws Exception
	{
		// walk's palette: 1 red, 2 green, 3 blue
		onEdt(() -> {
			// Colours 1 to 2 get 50 added to blue, which leaves colour 3 untouched.
			colors.spinnerStartColor.setValue(1);
			colors.spinnerEndColor.setValue(2);
			colors.spinnerBlueChange.setValue(50);
			colors.jbChangeColors_actionPerformed(null);
		});
		// The pixel at 20,20 of each frame holds colours 1, 2 and 3 in turn, so red and green gain
		// blue 0x32 = 50 while blue stays as it was.
		assertEquals(0xFFFF0032, colors.picPane.vecFrames.getImg(0).getRGB(20, 20));
		assertEquals(0xFF00FF32, colors.picPane.vecFrames.getImg(1).getRGB(20, 20));
		assertEquals(0xFF0000FF, colors.picPane.vecFrames.getImg(2).getRGB(20, 20));

		// Clicking column 2 makes the end colour 2 + 1 = 3.
		onEdt(() -> colors.tblColors.changeSelection(0, 2, false, false));
		assertEquals(3, colors.spinnerEndColor.getValue());
		assertEquals(Res.format("COLORNUMARGS", new Object[] {3, 0, 0, 255, 256}), colors.labelNumColors.getText());
		// an end typed after the click stays when the window is repainted
		onEdt(() -> {
			// Painting the window does not put the table's selection back into the end spinner.
			colors.spinnerEndColor.setValue(2);
			colors.paint(new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).getGraphics());
		});
		assertEquals(2, colors.spinnerEndColor.getValue());

		onEdt(() -> colors.help_actionPerformed(null));
		assertEquals(Res.get("CHANGEPALCOLORSHELPTITLE"), window(ChangePalColors_HelpBox.class).getTitle());

		// Yes saves the palette and closes the window.
		Answers answers = new Answers(click("Yes"));
		onEdt(() -> colors.jbOk_actionPerformed(null));
		answers.done();

		assertFalse(colors.isDisplayable());
		ZTPal pal = new ZTPal();
		pal.load(dir.getPath(), "walk.pal");
		// In the saved palette, entries 0 and 1 have the change and entry 2 has none.
		assertEquals(0xFFFF0032, pal.getARGBColor(0));
		assertEquals(0xFF00FF32, pal.getARGBColor(1));
		assertEquals(0xFF0000FF, pal.getARGBColor(2));
	}

	@Test
	void swapExchangesTwoColourNumbersInImageAndPalette() throws Exception
	{
		onEdt(() -> {
			colors.spinnerStartColor.setValue(2);
			colors.spinnerEndColor.setValue(2);
		});
		// The first dialog is answered Yes, and the second, an error, is closed with OK.
		Answers answers = new Answers(click("Yes"), click("OK"));
		onEdt(() -> colors.jbSwap_actionPerformed(null));
		answers.done();
		// Swapping colour 2 with itself is rejected with the out-of-range message, and the window
		// stays open.
		assertEquals(Res.get("ERR_OUTOFRANGECOLORNUMBER"), answers.messages.get(1));
		assertTrue(colors.isDisplayable());

		// Swapping colours 2 and 3, green and blue.
		onEdt(() -> colors.spinnerEndColor.setValue(3));
		answers = new Answers(click("Yes"));
		onEdt(() -> colors.jbSwap_actionPerformed(null));
		answers.done();

		assertFalse(colors.isDisplayable());
		ZTImage back = TestSprites.loadImage(dir, "walk");
		// Both the palette entries and the pixel numbers are exchanged: frame 2's pixel now holds
		// 2, which is where green moved, so each frame still looks the same.
		assertEquals(0xFF0000FF, back.ztpal.getARGBColor(1));
		assertEquals(0xFF00FF00, back.ztpal.getARGBColor(2));
		assertEquals(2, ((ZTFrame) back.vecFrames.get(1)).aPixels[20][20]);
		assertEquals(0xFF00FF00, back.toBufferedImage(1).getRGB(20, 20));
		assertEquals(0xFF0000FF, back.toBufferedImage(2).getRGB(20, 20));
	}

	@Test
	void closingTheQuestionOrTheWindowSavesNothing() throws Exception
	{
		onEdt(() -> {
			colors.spinnerEndColor.setValue(3);
			colors.spinnerBlueChange.setValue(50);
			colors.jbChangeColors_actionPerformed(null);
		});
		// Both the OK question and the Swap question are closed without a reply.
		Answers answers = new Answers(TestWindows::closeWindow, TestWindows::closeWindow);
		onEdt(() -> {
			colors.jbOk_actionPerformed(null);
			colors.jbSwap_actionPerformed(null);
		});
		answers.done();
		assertTrue(colors.isDisplayable());

		// Closing the window disposes it and leaves picPane without a timer, and the file's first
		// colour is still red.
		onEdt(() -> closeWindow(colors));
		assertFalse(colors.isDisplayable());
		assertNull(colors.picPane.timer);
		assertEquals(0xFFFF0000, TestSprites.loadImage(dir, "walk").ztpal.getARGBColor(0));
	}
}
