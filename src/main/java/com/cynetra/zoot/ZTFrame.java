/*
 * Holds one frame of a ZTImage: its size, its x and y offsets and, for each pixel, a colour number
 * into the image's ZTPal, where -1 means transparent. loadFromFile and saveToFile read and write
 * the frame in the row-run layout of the ZTImage class comment, leaving the buffer just after it.
 * setPixelLine brings ARGB pixels in through the palette, and writeToImage and
 * writeToImageWithExtraFrame turn the colour numbers back into a DisplayImage.
 */
package com.cynetra.zoot;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * ZTFrame
 * One frame of a ZT image.
 *
 * Layout:
 * -------------------
 * DWORD  number of bytes of this frame that follow
 * WORD   nHeight
 * WORD   nWidth
 * WORD   nYOffset
 * WORD   nXOffset
 * WORD   nUnused		// kept as read, 0 for a new frame
 * then nHeight lines of pixel sets, as in ZTImage.
 */
public class ZTFrame
{
	/**
	 * The most a count byte can hold; longer runs are split.
	 */
	private static final int nMaxCount = 255;

	short nWidth = 0;
	short nHeight = 0;
	short nXOffset = 0;
	short nYOffset = 0;
	short nUnused = 0;

	/**
	 * Colour numbers by row, then column: 0 to 255 index the palette, -1 is transparent.
	 */
	short[][] aPixels = new short[0][0];


	/**
	 * An empty frame with zero offsets; load uses it with a size of 0 and then reads the real one.
	 */
	ZTFrame(short width, short height)
	{
		this(width, height, (short) 0, (short) 0);
	}

	/**
	 * Every pixel starts transparent until setPixelLine fills its row.
	 */
	ZTFrame(short width, short height, short xOffset, short yOffset)
	{
		this.nWidth = width;
		this.nHeight = height;
		this.nXOffset = xOffset;
		this.nYOffset = yOffset;
		this.aPixels = transparentPixels(height, width);
	}

	/**
	 * Rows of the given size with every pixel transparent.
	 */
	private static short[][] transparentPixels(short height, short width)
	{
		short[][] aRows = new short[height][width];

		for (int y = 0; y < height; y++)
		{
			Arrays.fill(aRows[y], (short) -1);
		}
		return aRows;
	}

//-------------------------------------
	public void loadFromFile(ByteBuffer buffer) throws IOException
	{
		// Reads one frame from the buffer's current position and leaves the position just after
		// it, so that the next frame can be read from there.
		try
		{
			// The byte count is not needed, since the rows say how long they are.
			buffer.getInt();
			this.nHeight = buffer.getShort();
			this.nWidth = buffer.getShort();
			this.nYOffset = buffer.getShort();
			this.nXOffset = buffer.getShort();
			this.nUnused = buffer.getShort();

			this.aPixels = transparentPixels(this.nHeight, this.nWidth);

			for (int y = 0; y < this.nHeight; y++)
			{
				int nPixelSets = buffer.get() & 0xFF;
				int x = 0;

				for (int z = 0; z < nPixelSets; z++)
				{
					// transparent pixels first, then the colour numbers
					x += buffer.get() & 0xFF;
					int nPixels = buffer.get() & 0xFF;

					for (int pix = 0; pix < nPixels; pix++)
					{
						this.aPixels[y][x++] = (short) (buffer.get() & 0xFF);
					}
				}
			}
		} catch (BufferUnderflowException ex)
		{
			// Running out of data anywhere in the frame; the message gives how far the buffer got.
			Object[] aobjMessageArgs = {new Integer(buffer.position())};

			IOException ioe = new IOException(Res.format("ERR_ENDOFFRAME", aobjMessageArgs));

			throw ioe;
		}
	}

//-------------------------------------
	public void saveToFile(ByteBuffer buffer)
	{
		// Swapping colour 0 with itself changes nothing, so this writes the frame as it is.
		saveToFileAndSwap2ColorNumbers(buffer, 0, 0);
	}

//-------------------------------------
	public void saveToFileAndSwap2ColorNumbers(ByteBuffer buffer, int cfc1, int cfc2)
	{
		// The byte count is written last, at the place kept for it here, once the rows are known.
		int nStart = buffer.position();
		buffer.putInt(0);
		buffer.putShort(this.nHeight);
		buffer.putShort(this.nWidth);
		buffer.putShort(this.nYOffset);
		buffer.putShort(this.nXOffset);
		buffer.putShort(this.nUnused);

		for (int y = 0; y < this.nHeight; y++)
		{
			// The count of pixel sets is known only at the end of the row.
			int nCountPos = buffer.position();
			int nPixelSets = 0;
			buffer.put((byte) 0);

			int x = 0;
			while (true)
			{
				int nTrans = 0;
				while (x < this.nWidth && this.aPixels[y][x] == -1)
				{
					nTrans++;
					x++;
				}

				// Trailing transparent pixels are not written.
				if (x >= this.nWidth)
					break;

				int nPixels = 0;
				while (x + nPixels < this.nWidth && this.aPixels[y][x + nPixels] != -1)
				{
					nPixels++;
				}

				// A transparent run of more than 255 takes sets of its own with no pixels.
				while (nTrans > nMaxCount)
				{
					buffer.put((byte) nMaxCount);
					buffer.put((byte) 0);
					nTrans -= nMaxCount;
					nPixelSets++;
				}

				// A run of more than 255 pixels goes on in sets with no transparent pixels.
				while (nPixels > 0)
				{
					int nSet = Math.min(nPixels, nMaxCount);
					buffer.put((byte) nTrans);
					buffer.put((byte) nSet);
					for (int pix = 0; pix < nSet; pix++, x++)
					{
						int nColor = this.aPixels[y][x];
						if (nColor == cfc1)
							nColor = cfc2;
						else if (nColor == cfc2)
							nColor = cfc1;
						buffer.put((byte) nColor);
					}
					nTrans = 0;
					nPixels -= nSet;
					nPixelSets++;
				}
			}

			buffer.put(nCountPos, (byte) nPixelSets);
		}

		buffer.putInt(nStart, buffer.position() - nStart - 4);
	}

//-------------------------------------
	public void setPixelLine(short line, int[] argb, ZTPal pal) throws ConversionException
	{
		// Each pixel takes the palette's number for its colour, which adds new colours to the
		// palette and gives -1 for the transparent colour.
		for (int x = 0; x < this.nWidth; x++)
		{
			this.aPixels[line][x] = (short) pal.addARGBColor(argb[x]);
		}
	}

//-------------------------------------
	public DisplayImage writeToImage(ZTPal pal) throws ConversionException
	{
		// Transparent pixels are drawn as the palette's transparent colour with an alpha of 0.
		int transPixel = ZTPal.setA(pal.getTransparentColorARGB(), 0);

		DisplayImage img = new DisplayImage(this.nWidth, this.nHeight, this.getOffsets(),
											BufferedImage.TYPE_INT_ARGB);

		for (int y = 0; y < this.nHeight; y++)
		{
			for (int x = 0; x < this.nWidth; x++)
			{
				if (this.aPixels[y][x] == -1)
					img.setRGB(x, y, transPixel);
				else
					img.setRGB(x, y, pal.getARGBColor(this.aPixels[y][x]));
			}
		}

		return img;
	}

//-------------------------------------
	public DisplayImage writeToImageWithExtraFrame(ZTPal pal, ZTFrame extraFrame) throws ConversionException
	{
		// Each frame's top-left lies at minus its offsets from one shared point, as PicPanel draws
		// them. The image is just large enough for both, so the shared point lies at the larger of
		// the two offsets, which become the offsets of the result.
		int xPoint = Math.max(this.nXOffset, extraFrame.nXOffset);
		int yPoint = Math.max(this.nYOffset, extraFrame.nYOffset);
		int width = Math.max(xPoint - this.nXOffset + this.nWidth,
							 xPoint - extraFrame.nXOffset + extraFrame.nWidth);
		int height = Math.max(yPoint - this.nYOffset + this.nHeight,
							  yPoint - extraFrame.nYOffset + extraFrame.nHeight);

		DisplayImage img = new DisplayImage(width, height, new Point(xPoint, yPoint),
											BufferedImage.TYPE_INT_ARGB);

		// The extra frame goes behind, this frame over it.
		Graphics2D g = img.createGraphics();
		g.drawImage(extraFrame.writeToImage(pal), xPoint - extraFrame.nXOffset,
					yPoint - extraFrame.nYOffset, null);
		g.drawImage(this.writeToImage(pal), xPoint - this.nXOffset, yPoint - this.nYOffset, null);
		g.dispose();

		return img;
	}

//---------------------------------------------------------------
	public Point getOffsets()
	{
		return new Point(this.nXOffset, this.nYOffset);
	}

	public void setOffsets(Point offsets)
	{
		this.nXOffset = (short) offsets.x;
		this.nYOffset = (short) offsets.y;
	}
}
