/*
 * Holds one animated paletted image: a list of ZTFrame objects, a ZTPal palette shared by every
 * frame, a frame rate and the name of the palette file, and moves them between disk and images.
 * load and the check-only isValidImage read the same little-endian header from a memory-mapped
 * file; load then loads the named palette and lets each ZTFrame read itself from the same buffer
 * in turn. save does the reverse into a 16 MiB heap buffer and writes the palette file next to the
 * image. Frames come in from disk or from addFrameFrom, which converts ARGB pixels through the
 * palette, and go out through toBufferedImage. Because frames hold colour numbers into the
 * palette, clearFrames replaces the palette too.
 */
package com.cynetra.zoot;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.Vector;

/**
 * ZTImage
 * A class to hold a ZT image (frames / offsets /  pal file name &  pal file).
 * Allows loading from file.
 * Allows adding new image frames.
 * Saves to file.
 * Gives and allows changing of frame offsets.
 * Converts a BufferedImage frame to a ZTFrame.
 * Converts a frame and pal to a DisplayImage.
 *
 *
 * Layout read by loadbogus:
 * -------------------
 * DWORD  H1
 * WORD   nHeight
 * WORD   nWidth
 * WORD   (unused)
 * WORD   (unused)
 * WORD   (unused)
 * then nHeight lines.
 *
 * LINE
 * -----
 * (for each Y)
 * BYTE  number of pixel sets, followed by the pixel sets.
 *
 *
 * PIXEL SET:
 * ----------
 * BYTE  DelX    	// number of transparent pixels
 * BYTE  nPixel    	// No of pixels to follow
 * BYTE  nPixel dup(byVal)	// Byte values of pixels.
 */
public class ZTImage
{

	/**
	 * Set to 1 when the header starts with the marker value; the last entry of vecFrames is then
	 * treated as the extra frame, which is not counted in the stored frame count.
	 */
	public byte bExtraFrame =0;
	/**
	 * Stays 1000 until set by the second constructor, the setter, or the header read in load and
	 * isValidImage.
	 */
	public int nFrameRate = 1000;
	/**
	 * Set from the file by load, counting the extra frame when there is one; save writes
	 * vecFrames.size() instead and never reads this field.
	 */
	public int nNumFrames = 0;
	public String sFileName = null;
	public String sRootDir = null;

	/**
	 * Stored in the file with its terminating zero, so a name of N bytes is written as length
	 * N+1.
	 */
	public String sPalName = null;


	/**
	 * Holds ZTFrame objects in file order; load appends to it and does not clear it first.
	 */
	Vector vecFrames = new Vector();
	/**
	 * All colour numbers in every frame index into this palette.
	 */
	ZTPal ztpal = new ZTPal();


	/**
	 * One run on a line used by loadbogus: yNumTrans transparent pixels, then the palette numbers
	 * in vecColorPixels, kept as Short values 0 to 255.
	 */
	class PixelSet
	{
		int yNumTrans=0;
		Vector vecColorPixels = new Vector();	// these are really only bytes!

		PixelSet()
		{
		}

	}

	/**
	 * One image row for loadbogus, as a list of PixelSet runs that decodeLine expands left to
	 * right.
	 */
	class Line
	{
		Vector vecPixelSets = new Vector();

		Line()
		{
		}
	};


	/**
	 * Leaves the file names null, so load and save-by-field cannot be used until they are set.
	 */
	ZTImage(int numFrames, int nFrameRate)
	{
		this.nNumFrames = numFrames;
		this.nFrameRate = nFrameRate;

	}

	/**
	 * Only records where the file is; nothing is read until isValidImage or load is called.
	 */
	ZTImage(String sRootDir, String sFileName, int frameRate)
	{
		this.sFileName = sFileName;
		this.sRootDir = sRootDir;
		this.nFrameRate = frameRate;
		this.nNumFrames = 0;
		this.bExtraFrame  = 0;

	}



	/**
	 * Parses the same header as load, but reports problems by returning false instead of throwing.
	 * It also overwrites nFrameRate, bExtraFrame and sPalName as it reads them, even when it then
	 * returns false.
	 */
	public boolean isValidImage()
	{
		boolean fileOK = false;

		if (this.sFileName == null || this.sFileName.length() == 0 ||
				this.sRootDir == null || this.sRootDir.length() == 0)
		{
			return fileOK;
		}

		ByteBuffer buffer = null;
		File imgFile = new File(this.sRootDir + File.separator + this.sFileName);

		// A file shorter than 14 bytes cannot hold the header, so it is rejected before anything
		// is mapped.
		if (!imgFile.exists() || !imgFile.isFile() || !imgFile.canRead()
				|| imgFile.length() < 14)
		{
			return fileOK;
		}

		RandomAccessFile image = null;
		FileChannel ch = null;

		// Reset first so that a file without the marker leaves the flag at 0.
		bExtraFrame = 0;

		try
		{
			image = new RandomAccessFile(imgFile, "r");
			ch = image.getChannel();

			// map the whole file into memory
			buffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, (int) ch.size());
			buffer.order(ByteOrder.LITTLE_ENDIAN);

			this.nFrameRate = buffer.getInt();
			// With the marker, the layout is marker int at 0, an int at 4, the flag byte at 8,
			// then the frame rate at 9 and the palette name length at 13; without it, the frame
			// rate is at 0 and the name length at 4.
			if (this.nFrameRate == 1515471174)
			{	// header carrying the extra frame flag
				buffer.position(8);
				bExtraFrame = buffer.get();
				this.nFrameRate = buffer.getInt();
			}

			int nPalNameLen = buffer.getInt();

			// The name length includes the terminating zero, so at least 2 means one character
			// plus the zero.
			if (nPalNameLen >= imgFile.length() - 11 || nPalNameLen < 2)
			{
				return false;
			}

			byte[] byArrayName = new byte[nPalNameLen];

			buffer.get(byArrayName, 0, nPalNameLen);


			this.sPalName = new String(byArrayName, 0, nPalNameLen - 1 );  //   -1 drops the terminating zero

			File palFile = new File(this.sRootDir + File.separator + this.sPalName);

			if (!palFile.exists() || !palFile.isFile())
			{
				return false;
			}

			fileOK = true;


		} catch (Exception e)
		{
			// Any exception while reading, such as a buffer underflow, leaves fileOK false.
		}
		finally
		{
			buffer = null;

			try {
				if (image != null) {
					image.close();
				}
				if (ch != null) {
					ch.close();
				}
			} catch (IOException e1) {
				image = null;
				ch = null;
			}
		}

		return fileOK;
	}



//-------------------------------------
	public boolean load() throws IOException, ConversionException
	{

		// Reads the whole image: header, palette file, then frames. Problems are thrown as
		// IOException or ConversionException rather than returned, and the file and channel are
		// closed in the finally block either way.
		if (this.sFileName == null || this.sFileName.length() == 0 ||
			this.sRootDir == null || this.sRootDir.length() == 0)
		{
			ConversionException ce = new ConversionException(Res.get("ERR_IMGNAMENOTSET"));
			throw ce;
		}


		ByteBuffer buffer = null;
		int nPalNameLen = 0;
		File imgFile = new File(this.sRootDir + File.separator + this.sFileName);

		if (!imgFile.exists() || !imgFile.isFile() || !imgFile.canRead()  )
		{
			Object[] aobjMessageArgs = {imgFile.getCanonicalPath()};

			IOException ioe = new IOException(Res.format("ERR_FILEACCESS",aobjMessageArgs));

			throw ioe;
		}

		// Files under 14 bytes cannot hold the header.
		if ( imgFile.length() < 14)
		{
			Object[] aobjMessageArgs = {imgFile.getCanonicalPath()};

			IOException ioe = new IOException(Res.format("ERR_NOTZTIMAGE",aobjMessageArgs));

			throw ioe;
		}

		RandomAccessFile image = null;
		FileChannel ch = null;

		bExtraFrame = 0;

		try
		{
			image = new RandomAccessFile(imgFile, "r");
			ch = image.getChannel();

			// map the whole file into memory
			buffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, (int) ch.size());
			buffer.order(ByteOrder.LITTLE_ENDIAN);

			this.nFrameRate = buffer.getInt();
			// Same marker handling as isValidImage: after the marker, skip to offset 8, read the
			// flag byte, then the real frame rate.
			if (this.nFrameRate == 1515471174)
			{	// header carrying the extra frame flag
				buffer.position(8);
				bExtraFrame = buffer.get();
				this.nFrameRate = buffer.getInt();
			}

			nPalNameLen = buffer.getInt();

			// For example a length of 6 reads five name bytes and a zero, and sPalName gets the
			// five characters.
			if (nPalNameLen > imgFile.length() - 12 || nPalNameLen < 2)
			{
				Object[] aobjMessageArgs = {imgFile.getCanonicalPath()};

				IOException ioe = new IOException(Res.format("ERR_NOTZTIMAGE", aobjMessageArgs));

				throw ioe;
			}

			byte[] byArrayName = new byte[nPalNameLen];

			buffer.get(byArrayName, 0, nPalNameLen);


			this.sPalName = new String(byArrayName, 0, nPalNameLen - 1 );  //   -1 drops the terminating zero

			File palFile = new File(this.sRootDir + File.separator + this.sPalName);

			if (!palFile.exists() || !palFile.isFile())
			{
				Object[] aobjMessageArgs = {palFile.getCanonicalPath()};

				IOException ioe = new IOException(Res.format("ERR_NOPALFILE", aobjMessageArgs));

				throw ioe;

			}

			// load the palette
			this.ztpal.load(this.sRootDir, this.sPalName);

			// The stored count excludes the extra frame, so a file saying 8 with the flag set
			// reads 9 frames, the ninth being the extra frame.
			this.nNumFrames = buffer.getInt();
			if(bExtraFrame == 1)
				this.nNumFrames++;

			// Each ZTFrame reads its own data and moves the buffer position on, so frames must be
			// read in order.
			for (int i=0; i < this.nNumFrames; i++)
			{

				ZTFrame ztFrame = new ZTFrame((short) 0,(short) 0 );
				ztFrame. loadFromFile(buffer);


				vecFrames.add(ztFrame);
			} // end frames to get


		} finally
		{
			buffer = null;
			if (ch != null)
			{
				ch.close();
				ch = null;
			}

			if (image != null)
			{

				image.close();

				image = null;
			}

		}

		return true;
	}

//	==================================================================================================

	public boolean loadbogus(ByteBuffer buffer) throws IOException
	{
		System.out.println("17852");

		// Decodes one frame in the row-run layout described in the class comment, from the
		// buffer's current position. The result is drawn into a local image using the palette, and
		// reads past the end of the buffer become an IOException that names the position.
		this.ztpal.setTransparentColor(0xFFFF00FF);

		Vector  vecLines = new Vector();

		try
		{
			//  HEADER TO YLine is 14 bytes

			// 14 bytes in all: one int, then five shorts; only nHeight and nWidth are used below.
			int H1 = 			buffer.getInt();
			short nHeight	=	buffer.getShort();
			short nWidth	=	buffer.getShort();
			short cHeight	=	buffer.getShort();
			short cWidth	=	buffer.getShort();
			short H2		=	buffer.getShort();



			// Each row starts with a count of runs; each run is a transparent count, a pixel
			// count, then that many palette bytes.
			for ( int y=0; y < nHeight; y++)
			{
				Line line = new Line();
				vecLines.add(line);

				// YLine yLines[nHeight];
				int cPixelSets = buffer.get() & 0xFF;

				for ( int z = 0; z < cPixelSets; z++)
				{
					PixelSet ps = new PixelSet();
					line.vecPixelSets.add(ps);

					// transparent run length, then the count of colour pixels that follow
					ps.yNumTrans = buffer.get() & 0xFF;
					int nPixels = buffer.get() & 0xFF;

					for (int pix = 0; pix<nPixels; pix++)
					{
						byte px = buffer.get();

						// Masking with 0xFF keeps values 0 to 255, so a stored byte can never
						// equal the -1 marker decodeLine uses for transparency.
						ps.vecColorPixels.add(new Short((short)(px&0xFF)));
					}

				}
			}

			int transPixel = 0;
			try
			{
				// Transparent pixels are drawn as the palette's transparent colour after passing
				// it through ZTPal.setA with 0.
				transPixel = ZTPal.setA(this.ztpal.getTransparentColorARGB(),0);
			} catch (ConversionException e)
			{
				e.printStackTrace();
			}

			BufferedImage img = new BufferedImage(nWidth,nHeight,BufferedImage.TYPE_INT_ARGB);


			int x = 0;
			int y = 0;
			Iterator itrLine = vecLines.iterator();
			while (itrLine.hasNext())
			{
				Line line = (Line) itrLine.next();

				// decodeLine returns one entry per pixel, so x goes up by one for each entry
				// across the row.
				Vector vecPixels = this.decodeLine(line);


				x = 0;

				Iterator pixels = vecPixels.iterator();
				while (pixels.hasNext())
				{
					Short elem = (Short) pixels.next();
					if ( elem.shortValue() == -1 )
					{
						img.setRGB(x,y,transPixel);
					}
					else
					{
						int value=0;
						try
						{
							value = this.ztpal.getARGBColor(elem.shortValue());
						} catch (ConversionException e)
						{
							e.printStackTrace();
						}

						img.setRGB(x,y,value);
					}

					x++;
				}

				y++;

			}

			System.out.println("" +buffer.position());



		} catch (BufferUnderflowException ex)
		{
			// Running out of data in any row ends up here; the message gives how far the buffer
			// got.
			Object[] aobjMessageArgs = {new Integer(buffer.position())};

			IOException ioe = new IOException(Res.format("ERR_ENDOFFRAME", aobjMessageArgs));

			throw ioe;
		}

		return true;

	}
	/**
	 * Expands a Line into one Short per pixel. For example a run with yNumTrans 3 and colours 7, 9
	 * gives -1, -1, -1, 7, 9; the runs of a line are joined in order.
	 */
	public Vector decodeLine (Line line)
	{


		Vector vecRetVals = new Vector();

		Iterator itrPixSets = line.vecPixelSets.iterator();

		while (itrPixSets.hasNext())
		{
			PixelSet ps = (PixelSet) itrPixSets.next();

			// -1 marks a transparent pixel
			for (int co = 0; co < ps.yNumTrans; co++)
			{
				vecRetVals.add(new Short((short) -1));
			}

			Iterator itr2 = ps.vecColorPixels.iterator();
			while (itr2.hasNext())
			{
				Short s = (Short) itr2.next();
				vecRetVals.add(s);
			}
		}
		return vecRetVals;
	}




//-------------------------------------
	public boolean save(String sRootDir, String sFileName ) throws IOException, ConversionException
	{
		// Writes the image to sRootDir/sFileName and its palette to a file named after it. The
		// directory and file name are stored in the fields only after the read-only check passes.
		if (sFileName == null || sFileName.length() == 0 ||
			 sRootDir == null || sRootDir.length() == 0 )
		{
			ConversionException ce = new ConversionException(Res.get("ERR_IMGNAMENOTSET"));
			throw ce;
		}


		File imgFile = new File(sRootDir + File.separator + sFileName);

		if ( imgFile.exists() && ! imgFile.canWrite() )
		{
			Object[] aobjMessageArgs = {imgFile.getCanonicalPath()};

			IOException ioe = new IOException(Res.format("ERR_ROFILE",aobjMessageArgs));

			throw ioe;
		}

		this.sRootDir = sRootDir;
		this.sFileName = sFileName;

		// For example a file name "x" gives a palette name "x.pal", with any backslashes turned
		// into forward slashes.
		this.sPalName = this.sFileName + ".pal";
		// use forward slashes in the stored path
		this.sPalName = this.sPalName.replaceAll("\\\\","/");

		Runtime.getRuntime().runFinalization();
		Runtime.getRuntime().gc();

		// All output is built in memory first; if the header and frames come to more than 16 MiB,
		// the puts throw BufferOverflowException and nothing is written.
		ByteBuffer buffer = ByteBuffer.allocate ( 16* 1024* 1024);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// The marker header is written only when the flag is set and there is at least one frame;
		// its layout matches what load expects.
		if(bExtraFrame == 1 && this.vecFrames.size() > 0)
		{
			buffer.putInt(1515471174);
			buffer.putInt(0);
			buffer.put(bExtraFrame);
		}

		buffer.putInt(this.nFrameRate);

		// The name length counts the bytes of the name, as load reads them, and the terminating
		// zero written two lines below.
		byte[] byArrayName = this.sPalName.getBytes();
		buffer.putInt(byArrayName.length +1);
		buffer.put(byArrayName);
		buffer.put((byte)0);

		// With the extra frame, the stored count is one less than the frames written; load adds
		// the one back.
		if(bExtraFrame == 1)
		{
			buffer.putInt(this.vecFrames.size()-1);
		}
		else
		{
			buffer.putInt(this.vecFrames.size());
		}
		for (int i = 0; i < this.vecFrames.size(); i++)
		{
			ZTFrame ztFrame = (ZTFrame) (this.vecFrames.get(i));
			ztFrame.saveToFile(buffer);
		}

		RandomAccessFile image = null;
		FileChannel ch = null;
		Runtime.getRuntime().runFinalization();
		Runtime.getRuntime().gc();
		try
		{
			image = new RandomAccessFile(imgFile, "rw");
			ch = image.getChannel();

			// flip sets the limit to the bytes written, so only those reach the file.
			buffer.flip();
			ch.write(buffer);
			// The file is opened "rw", so an older, longer file keeps its tail unless it is cut
			// off at the end of the new data.
			ch.truncate(ch.position());
		}
		finally
		{
			if (ch != null)
			{
				// Forces the data to disk before closing.
				ch.force(true);
				ch.close();
				ch = null;
			}

			if (image != null)
			{
				image.close();
				image = null;
			}
			buffer = null;
		}

		// The image file is already written when the palette save runs, so a palette failure
		// leaves a new image next to an old palette.
		return this.ztpal.save(sRootDir, this.sPalName);
	}

//-------------------------------------
	public boolean saveAndSwap2ColorNumbers(String sRootDir, String sFileName, String sPalName, int cfc1, int cfc2) throws IOException, ConversionException
	{
		// Swaps two colour numbers throughout the saved image while keeping its look: each frame
		// is written with cfc1 and cfc2 exchanged, then the two palette entries are exchanged.
		// Both numbers must differ and lie in 0 to getNumColors()-1.
		int tmpColnum = this.ztpal.getNumColors();
		if (cfc1 == cfc2 || cfc1<0 || cfc2<0 || cfc1 >= tmpColnum ||
			cfc2>= tmpColnum)
		{
			ConversionException ce = new ConversionException(Res.get("ERR_OUTOFRANGECOLORNUMBER"));
			throw ce;
		}

		int ztc = this.ztpal.getARGBColor(cfc1);
		int rpc = this.ztpal.getARGBColor(cfc2);
		// Colours whose ZTPal.getA value is 0 are refused for either number.
		if (ZTPal.getA(ztc) == 0 || ZTPal.getA(rpc) == 0)
		{
			ConversionException ce = new ConversionException(Res.get("ERR_TRANSPARENTCOLOR"));
			throw ce;
		}

		if (sFileName == null || sFileName.length() == 0 ||
			 sRootDir == null || sRootDir.length() == 0 )
		{
			ConversionException ce = new ConversionException(Res.get("ERR_IMGNAMENOTSET"));
			throw ce;
		}


		File imgFile = new File(sRootDir + File.separator + sFileName);

		if ( imgFile.exists() && ! imgFile.canWrite() )
		{
			Object[] aobjMessageArgs = {imgFile.getCanonicalPath()};

			IOException ioe = new IOException(Res.format("ERR_ROFILE",aobjMessageArgs));

			throw ioe;
		}

		this.sRootDir = sRootDir;
		this.sFileName = sFileName;
		// Unlike save, the caller gives the palette name; backslashes are still turned into
		// forward slashes.
		this.sPalName = sPalName;
		// use forward slashes in the stored path
		this.sPalName = this.sPalName.replaceAll("\\\\","/");

		Runtime.getRuntime().runFinalization();
		Runtime.getRuntime().gc();

		ByteBuffer buffer = ByteBuffer.allocate ( 16* 1024* 1024);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		if(bExtraFrame == 1 && this.vecFrames.size() > 0)
		{
			buffer.putInt(1515471174);
			buffer.putInt(0);
			buffer.put(bExtraFrame);
		}

		buffer.putInt(this.nFrameRate);

		byte[] byArrayName = this.sPalName.getBytes();
		buffer.putInt(byArrayName.length +1);
		buffer.put(byArrayName);
		buffer.put((byte)0);

		if(bExtraFrame == 1)
		{
			buffer.putInt(this.vecFrames.size()-1);
		}
		else
		{
			buffer.putInt(this.vecFrames.size());
		}
		for (int i = 0; i < this.vecFrames.size(); i++)
		{
			ZTFrame ztFrame = (ZTFrame) (this.vecFrames.get(i));
			// Same file layout as save; only the frame writer differs.
			ztFrame.saveToFileAndSwap2ColorNumbers(buffer, cfc1, cfc2);
		}

		RandomAccessFile image = null;
		FileChannel ch = null;
		Runtime.getRuntime().runFinalization();
		Runtime.getRuntime().gc();
		try
		{
			image = new RandomAccessFile(imgFile, "rw");
			ch = image.getChannel();

			buffer.flip();
			ch.write(buffer);
			ch.truncate(ch.position());
		}
		finally
		{
			if (ch != null)
			{
				ch.force(true);
				ch.close();
				ch = null;
			}

			if (image != null)
			{
				image.close();
				image = null;
			}
			buffer = null;
		}

		// Done after the image is written: a pixel that was number cfc1 (colour ztc) is now number
		// cfc2, and entry cfc2 now holds ztc, so it looks the same.
		this.ztpal.setARGBColor(cfc1, rpc);
		this.ztpal.setARGBColor(cfc2, ztc);

		return this.ztpal.save(sRootDir, this.sPalName);
	}

	/**
	 * Returns the count from load or the setter, which can differ from the frames actually held in
	 * vecFrames.
	 */
	public int getNumFrames()
	{
		return this.nNumFrames;
	}

	public void setNumFrames(int numFrames)
	{
		this.nNumFrames = numFrames;
	}

	public int getFrameRate()
	{
		return nFrameRate;
	}

	public void setFrameRate(int frameRate)
	{
		this.nFrameRate = frameRate;
	}

//-----------------------------------------
	public void clearFrames()
	{
		// A new palette is needed because the cleared frames' colour numbers were the only reason
		// to keep the old entries.
		this.vecFrames.clear();
		this.ztpal = new ZTPal();	// reset the pal as well
	}

//------------------------------------------------------------------
	public boolean addFrameFrom(BufferedImage image, short xOffset, short yOffset, MainFrame mainFrameWindow)
										throws ConversionException
	{
		// Width and height are cast to short, so sizes are taken as ZTFrame's short fields.
		short width = (short) image.getWidth();
		short height = (short) image.getHeight();

		int [] colorArray =	image.getRGB(0,0,width,height,null,0,width);

		ZTFrame ztFrame = new ZTFrame(width, height, xOffset, yOffset);

		// The transparent colour is set before any line is converted, so setPixelLine can match it
		// against each pixel.
		if(mainFrameWindow.bTransparencyTopLeftFlag)
		{
			this.setTransparentColorARGB (image.getRGB(0,0));
		}
		else			// transparent magenta
		{
			// Passed without an alpha byte, so its top byte is 0.
			this.setTransparentColorARGB ( 0xFF00FF );
		}

		for (short line = 0; line < height; line++)
		{
			int[] intLine = new int[width]; // temp
			// Copies one row out of the flat array; with width 4, row 2 is elements 8 to 11.
			System.arraycopy(colorArray, line*width,intLine,0,width);

			ztFrame.setPixelLine(line, intLine, this.ztpal);
		}

		this.vecFrames.add(ztFrame);

		return true;
	}

//-----------------------------------------------------------------------------
	public DisplayImage toBufferedImage(int nFrameNo) throws ConversionException
	{
		// Only the upper bound is checked; a negative number reaches Vector.get and throws there.
		if ( nFrameNo >= this.vecFrames.size() )
		{
			Object[] aobjMessageArgs = {new Integer(nFrameNo),new Integer(this.vecFrames.size())};

			ConversionException ce = new ConversionException(Res.format("ERR_FRAMEOOR",aobjMessageArgs));
			throw ce;
		}

		ZTFrame ztFrame = ((ZTFrame)(this.vecFrames.get(nFrameNo)));

		return ztFrame.writeToImage ( this.ztpal );

	}
	public DisplayImage toBufferedImageWithExtraFrame(int nFrameNo) throws ConversionException
	{
		if ( nFrameNo >= this.vecFrames.size() )
		{
			Object[] aobjMessageArgs = {new Integer(nFrameNo),new Integer(this.vecFrames.size())};

			ConversionException ce = new ConversionException(Res.format("ERR_FRAMEOOR",aobjMessageArgs));
			throw ce;
		}
		// Always true here, since an empty list fails the range check above; the last frame is the
		// one drawn as the extra frame.
		if (this.vecFrames.size() > 0)
		{
			ZTFrame ztFrame = ((ZTFrame)(this.vecFrames.get(nFrameNo)));
			ZTFrame extraFrame = ((ZTFrame)(this.vecFrames.get(this.vecFrames.size()-1)));

			return ztFrame.writeToImageWithExtraFrame ( this.ztpal, extraFrame );
		}
		else
		{
			ZTFrame ztFrame = ((ZTFrame)(this.vecFrames.get(nFrameNo)));
			return ztFrame.writeToImage ( this.ztpal );
		}
	}
//---------------------------------------------------------------
	public Point getOffsets(int nFrameNo)
	{
		// An empty list or a number past the end gives (0,0) instead of an error.
		if ( this.vecFrames.size() == 0  || nFrameNo >= this.vecFrames.size() )
		{
			return new Point();  // will be 0,0
		}

		ZTFrame ztFrame = ((ZTFrame)(this.vecFrames.get(nFrameNo)));

		return ztFrame.getOffsets();
	}
//---------------------------------------------------------------
	public void setOffsets(int nFrameNo, Point offsets)
	{
		// Out-of-range frame numbers are ignored without an error.
		if ( this.vecFrames.size() == 0  || nFrameNo >= this.vecFrames.size() )
		{
			return;
		}

		ZTFrame ztFrame = ((ZTFrame)(this.vecFrames.get(nFrameNo)));

		ztFrame.setOffsets(offsets);
	}
//---------------------------------------------------------------
	public void setAllOffsets(Point offsets)
	{

		// Every frame gets the same Point object passed in.
		Iterator itrFrames = this.vecFrames.iterator();

		while (itrFrames.hasNext())
		{
			ZTFrame ztFrame = (ZTFrame) itrFrames.next();
			ztFrame.setOffsets(offsets);
		}

	}


//---------------------------------------------------------------
	public void setTransparentColor(int transRgb)
	{
		// Both setters only pass the colour to the shared palette, so they affect every frame
		// converted after the call.
		this.ztpal.setTransparentColor(transRgb);
	}

	public void setTransparentColorARGB(int transRgb)
	{
		this.ztpal.setTransparentColorARGB(transRgb);
	}

	public static boolean isSupportedType(String fileName)
	{
		// Only the text after the last dot counts, so "a.PNG" is accepted and "a.png.bak" is not;
		// a null name throws NullPointerException here.
		int dotPos = fileName.lastIndexOf(".");

		if ( dotPos == -1 )
		{
			return false;
		}

		String sfileExt = fileName.substring(dotPos);

		if ( sfileExt.compareToIgnoreCase(".png") == 0 )
		{
			return true;
		}
		else
		{
			return false;
		}
	}


}
