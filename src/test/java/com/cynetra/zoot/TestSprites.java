/*
 * Helpers shared by the tests: a main window, pictures on a magenta (transparent) ground, images
 * made and saved the way the Edit Image window makes them, and answers to modal dialogs.
 */
package com.cynetra.zoot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;

final class TestSprites
{
	static final int MAGENTA = 0xFFFF00FF;

	/** A picture of the given size, all magenta, which both transparency modes take as transparent. */
	static BufferedImage picture(int width, int height)
	{
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				img.setRGB(x, y, MAGENTA);
		return img;
	}

	/** A picture with a filled rectangle of one colour on the magenta ground. */
	static BufferedImage picture(int width, int height, int argb, int x0, int y0, int w, int h)
	{
		BufferedImage img = picture(width, height);
		for (int y = y0; y < y0 + h; y++)
			for (int x = x0; x < x0 + w; x++)
				img.setRGB(x, y, argb);
		return img;
	}

	/** Builds an image from pictures, frame i at offsets[i], and saves it with its palette. */
	static ZTImage saveImage(MainFrame mainFrame, File dir, String name, byte extraFrame,
			Point[] offsets, BufferedImage... pictures) throws Exception
	{
		ZTImage zti = new ZTImage(dir.getPath(), name, 100);
		zti.bExtraFrame = extraFrame;
		for (int i = 0; i < pictures.length; i++)
			zti.addFrameFrom(pictures[i], (short) offsets[i].x, (short) offsets[i].y, mainFrame);
		zti.save(dir.getPath(), name);
		return zti;
	}

	/** Loads an image as the main window does, magenta standing for transparent pixels. */
	static ZTImage loadImage(File dir, String name) throws Exception
	{
		ZTImage zti = new ZTImage(dir.getPath(), name, 0);
		zti.load();
		zti.setTransparentColor(MAGENTA);
		return zti;
	}

	/** The picture's magenta pixels must be transparent in the frame, all others the same. */
	static void assertSamePixels(BufferedImage expected, BufferedImage actual)
	{
		assertEquals(expected.getWidth(), actual.getWidth(), "width");
		assertEquals(expected.getHeight(), actual.getHeight(), "height");
		for (int y = 0; y < expected.getHeight(); y++)
			for (int x = 0; x < expected.getWidth(); x++)
			{
				int e = expected.getRGB(x, y);
				int a = actual.getRGB(x, y);
				if (e == MAGENTA)
					assertEquals(0, a >>> 24, "alpha at " + x + "," + y);
				else
					assertEquals(Integer.toHexString(e), Integer.toHexString(a), "pixel at " + x + "," + y);
			}
	}
}
