/*
 * Frames read, written and converted through ZTImage, as the windows and the export use them.
 */
package com.cynetra.zoot;

import static com.cynetra.zoot.TestSprites.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZTImageTest
{
	/**
	 * One main window serves every test, made once before they run; addFrameFrom takes it as an
	 * argument.
	 */
	static MainFrame mainFrame;

	@TempDir
	File dir;

	@BeforeAll
	static void makeMainFrame()
	{
		mainFrame = new MainFrame(new String[0]);
	}

	@Test
	void framesLoadBackWithTheirPixelsAndOffsets() throws Exception
	{
		// Row 0 has 280 transparent pixels before its pixel, row 1 is one run of 300 pixels, row 2
		// alternates and row 3 is empty; the top-left pixel stays transparent.
		BufferedImage first = picture(300, 4, 0xFF102030, 0, 1, 300, 1);
		first.setRGB(280, 0, 0xFF405060);
		// Odd x from 1 to 299 get colour and even x stay magenta, so row 2 is 150 single pixels
		// with a transparent pixel between each.
		for (int x = 1; x < 300; x += 2)
			first.setRGB(x, 2, 0xFF708090);
		// A 5x6 picture with a 3x3 square at (1,2), so frames of different sizes go into one file.
		BufferedImage second = picture(5, 6, 0xFFA0B0C0, 1, 2, 3, 3);

		// a name whose characters take more than one byte each
		saveImage(mainFrame, dir, "wälk", (byte) 0, new Point[] {new Point(10, -3), new Point(-2, 7)},
				first, second);
		// loadImage marks magenta as transparent, which is what lets assertSamePixels expect alpha
		// 0 wherever the picture was magenta.
		ZTImage back = loadImage(dir, "wälk");

		assertEquals(2, back.getNumFrames());
		// The palette is named after the image with ".pal" added, and the non-ASCII name must
		// survive both ways.
		assertEquals("wälk.pal", back.sPalName);
		assertSamePixels(first, back.toBufferedImage(0));
		assertSamePixels(second, back.toBufferedImage(1));
		// Offsets, including negative ones, come back both from getOffsets and on the converted
		// frame.
		assertEquals(new Point(10, -3), back.getOffsets(0));
		assertEquals(new Point(-2, 7), back.toBufferedImage(1).getOffsets());
	}

	@Test
	void extraFrameIsKeptAndDrawnBehind() throws Exception
	{
		BufferedImage frame = picture(4, 4, 0xFF00FF00, 1, 0, 2, 4);
		BufferedImage extra = picture(10, 8, 0xFF0000FF, 1, 0, 9, 8);
		saveImage(mainFrame, dir, "gate", (byte) 1, new Point[] {new Point(2, 2), new Point(5, 5)},
				frame, extra);
		ZTImage back = loadImage(dir, "gate");

		// Both saved pictures come back as two frames, with the extra-frame flag as it was saved.
		assertEquals(1, back.bExtraFrame);
		assertEquals(2, back.getNumFrames());

		// The shared point lies at (5,5): the extra frame starts at (0,0), the frame at (3,3).
		DisplayImage img = back.toBufferedImageWithExtraFrame(0);
		// The result takes the extra frame's 10x8 size and (5,5) offset. The 4x4 frame with offset
		// (2,2) lands at 5-2=3 and covers x and y from 3 to 6. Its green columns 1 and 2 become x
		// 4 and 5, so (4,3) and (5,6) are green.
		assertEquals(10, img.getWidth());
		assertEquals(8, img.getHeight());
		assertEquals(new Point(5, 5), img.getOffsets());
		assertEquals(0xFF00FF00, img.getRGB(4, 3));
		assertEquals(0xFF00FF00, img.getRGB(5, 6));
		// At (3,3) and (6,3) the frame is transparent, so the blue of the extra frame behind it
		// shows through. At (0,0) neither frame has colour.
		assertEquals(0xFF0000FF, img.getRGB(3, 3));
		assertEquals(0xFF0000FF, img.getRGB(6, 3));
		assertEquals(0, img.getRGB(0, 0) >>> 24);
	}

	@Test
	void swappingTwoColorNumbersKeepsTheLook() throws Exception
	{
		// Row 0 is all transparent. Row 1 is three red pixels followed by three green ones.
		BufferedImage pic = picture(6, 2, 0xFFFF0000, 0, 1, 3, 1);
		for (int x = 3; x < 6; x++)
			pic.setRGB(x, 1, 0xFF00FF00);
		ZTImage zti = saveImage(mainFrame, dir, "flag", (byte) 0, new Point[] {new Point()}, pic);
		// red and green are the numbers that addARGBColor gives for these two colours in the saved
		// image's palette.
		int red = zti.ztpal.addARGBColor(0xFFFF0000);
		int green = zti.ztpal.addARGBColor(0xFF00FF00);

		// The two palette entries trade places, so each pixel's colour number must trade too for
		// the picture to look the same.
		zti.saveAndSwap2ColorNumbers(dir.getPath(), "flag", "fläg.pal", red, green);
		ZTImage back = loadImage(dir, "flag");

		assertEquals(0xFF00FF00, back.ztpal.getARGBColor(red));
		assertEquals(0xFFFF0000, back.ztpal.getARGBColor(green));
		assertSamePixels(pic, back.toBufferedImage(0));
	}

	@Test
	void fileCutShortFailsWithEndOfFrame() throws Exception
	{
		saveImage(mainFrame, dir, "cut", (byte) 0, new Point[] {new Point()},
				picture(4, 3, 0xFF123456, 0, 1, 4, 2));
		File file = new File(dir, "cut");
		// Three bytes are cut from the end, and the error message must name the shortened length.
		long length = file.length() - 3;
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw"))
		{
			raf.setLength(length);
		}

		IOException e = assertThrows(IOException.class, () -> loadImage(dir, "cut"));
		assertEquals(Res.format("ERR_ENDOFFRAME", new Object[] {Long.valueOf(length)}), e.getMessage());
	}

	@Test
	void paletteOfFewColorsTakesANewOne() throws Exception
	{
		// a palette file of two colours, as other tools write them
		ByteBuffer buffer = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(2).putInt(0xFF0000FF).putInt(0xFF00FF00);
		Files.write(new File(dir, "two.pal").toPath(), buffer.array());
		ZTPal pal = new ZTPal();
		pal.load(dir.getPath(), "two.pal");

		// A new colour takes the next free number, 2, after the two that were loaded.
		assertEquals(2, pal.addARGBColor(0xFF123456));
		assertEquals(0xFF123456, pal.getARGBColor(2));
	}

	@Test
	void twoHundredFiftySeventhColorFails()
	{
		// Pixel 0 stays magenta, and x from 1 to 257 get 257 different opaque colours. That is
		// more than the palette takes, so addFrameFrom throws before the frame is added.
		BufferedImage pic = picture(258, 1);
		for (int x = 1; x < 258; x++)
			pic.setRGB(x, 0, 0xFF000000 | x);
		ZTImage zti = new ZTImage(dir.getPath(), "many", 100);

		ConversionException e = assertThrows(ConversionException.class,
				() -> zti.addFrameFrom(pic, (short) 0, (short) 0, mainFrame));
		assertEquals(Res.get("ERR_TOOMANYCOLS"), e.getMessage());
	}
}
