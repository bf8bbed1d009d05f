/*
 * Reads, holds and writes a palette of up to 256 colors, each kept as one int with red in the low
 * byte, then green, blue and alpha in the high byte. The static helpers pack, unpack and reorder
 * those ints, and the instance methods convert between that order and Java's ARGB order at the
 * boundary by swapping the red and blue bytes. A palette starts empty or is filled by load(),
 * grows through addARGBColor() or is edited in place by setARGBColor(), and is written by save().
 * One transparent color is kept apart from the list, and index -1 stands for it in addARGBColor()
 * and getARGBColor(). An alpha of zero in that color means it has not been set.
 */
package com.cynetra.zoot;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * <H3>ZTPal - class to handle ZT PAL (palette) files.</H3>
 * <P>Read and write Zoo Tycoon (original) palette
 * (*.PAL) files.  The <CODE>getARGBColor()</CODE> and
 * <CODE>setARGBColor()</CODE> methods for getting and setting
 * palette colors are for ARGB (alpha/red/green/blue) colors,
 * which is the way colors are stored in Java.  Internally, the
 * palette keeps its colors in ABGR order, with red as the least
 * significant and blue as the most significant of the three color
 * components.  The getR/G/B/A and setR/G/B/A methods work on
 * colors in that ABGR order.
 * <P>Each palette has one color flagged as transparent. For convenience,
 * that color can also be extracted or set.
 */

public class ZTPal {

  /**
   * Kept in ABGR order; its alpha byte is zero until setTransparentColor() runs, and every
   * transparent check relies on that.
   */
  private int   rgbTransparent;                             // transparent color
  /**
   * Backing array, which may be longer than the number of used entries; load() and the sized
   * constructor replace it with one exactly as long as the count.
   */
  private int[] vecColors     = new int[nMaxColors];        // contents
  /**
   * Count of leading entries of vecColors that hold real colors; lookups and save() read only this
   * many.
   */
  private int   nNumColors    = 0;                          // used entries
  private static final int nMaxColors = 256;                // size 256 colors

  private static final int A_MASK  =  0xFF000000;       // ABGR color mask
  private static final int A_SHIFT = 24;                // ABGR color shift

  private static final int R_MASK  =  0x000000FF;       // ABGR color mask
  private static final int R_SHIFT =  0;                // ABGR color shift

  private static final int G_MASK  =  0x0000FF00;       // ABGR color mask
  private static final int G_SHIFT =  8;                // ABGR color shift

  private static final int B_MASK  =  0x00FF0000;       // ABGR color mask
  private static final int B_SHIFT =  16;               // ABGR color shift

  /**
   * <P>Get a given alpha component from an ABGR color.
   * @param   nARGB   A full color integer in ABGR order.
   * @return  int     The alpha component.
   */

  public final static int getA(int nARGB) {
    // Only the zero test on this result is relied on inside this class.
    return (nARGB & A_MASK) >>> A_SHIFT;
  }

  /**
   * <P>Get a given red component from an ABGR color.
   * @param   nARGB   A full color integer in ABGR order.
   * @return  int     The red component.
   */

  public final static int getR(int nARGB) {
    return (nARGB & R_MASK) >> R_SHIFT;
  }

  /**
   * <P>Get a given green component from an ABGR color.
   * @param   nARGB   A full color integer in ABGR order.
   * @return  int     The green component.
   */

  public final static int getG(int nARGB) {
    return (nARGB & G_MASK) >> G_SHIFT;
  }

  /**
   * <P>Get a given blue component from an ABGR color.
   * @param   nARGB   A full color integer in ABGR order.
   * @return  int     The blue component.
   */

  public final static int getB(int nARGB) {
    return (nARGB & B_MASK) >> B_SHIFT;
  }

  /**
   * <P>Set a new alpha value into an ABGR color value.
   * @param   nARGB   A full color integer in ABGR order.
   * @param   nNewA   A new value for the alpha component.
   * @return  int     The augmented color with the new component.
   */

  public final static int setA(int nARGB, int nNewA) {
    // The new value is cut to 8 bits before shifting, so it cannot spill into other channels; for
    // example, setA(0x00112233, 0xFF) gives 0xFF112233.
    return (nARGB & ~A_MASK) | ((nNewA & 0xFF) << A_SHIFT);
  }

  /**
   * <P>Set a new red value into an ABGR color value.
   * @param   nARGB   A full color integer in ABGR order.
   * @param   nNewR   A new value for the red component.
   * @return  int     The augmented color with the new component.
   */

  public final static int setR(int nARGB, int nNewR) {
    return (nARGB & ~R_MASK) | ((nNewR & 0xFF) << R_SHIFT);
  }

  /**
   * <P>Set a new green value into an ABGR color value.
   * @param   nARGB   A full color integer in ABGR order.
   * @param   nNewG   A new value for the green component.
   * @return  int     The augmented color with the new component.
   */

  public final static int setG(int nARGB, int nNewG) {
    return (nARGB & ~G_MASK) | ((nNewG & 0xFF) << G_SHIFT);
  }

  /**
   * <P>Set a new blue value into an ABGR color value.
   * @param   nARGB   A full color integer in ABGR order.
   * @param   nNewB   A new value for the blue component.
   * @return  int     The augmented color with the new component.
   */

  public final static int setB(int nARGB, int nNewB) {
    return (nARGB & ~B_MASK) | ((nNewB & 0xFF) << B_SHIFT);
  }

  /**
   * <P>Swap the red and blue components of an ARGB color
   * word. Works both going from RGB to BGR and BGR to RGB.
   * Alpha channel unaffected.
   * @param   nARGB   A full color integer in ARGB order.
   * @return  int     An ARGB color with the red and blue
   *                  components reversed.
   */

  public final static int swapRedAndBlue(int nARGB) {
    // Alpha and green stay put while the low and high color bytes trade places; for example,
    // 0x11223344 becomes 0x11443322, and applying it twice gives back the input.
    return ((nARGB & ~(R_MASK | B_MASK)) |
            ((nARGB & R_MASK) << B_SHIFT) |
            ((nARGB & B_MASK) >> B_SHIFT));
  }

  /**
   * <P>Take four 8-bit component values and pack them
   * into an ABGR-order color value.  These must be provided
   * in the proper order or the color will come out wrong.
   * @param   nR   The red component (low byte).
   * @param   nG   The green component (second byte).
   * @param   nB   The blue component (third byte).
   * @param   nA   The alpha component (high byte).
   * @return  int  The full integer in ABGR order.
   */

  public final static int makeABGR(int nR, int nG, int nB, int nA) {
    // For example, makeABGR(0x12, 0x34, 0x56, 0xFF) gives 0xFF563412.
    return (((nA & 0xFF) << A_SHIFT) |
            ((nR & 0xFF) << R_SHIFT) |
            ((nG & 0xFF) << G_SHIFT) |
            ((nB & 0xFF) << B_SHIFT));
  } // end makeABGR

  /**
   * <P>Create an empty palette.
   */

  public ZTPal() {
    // All-zero alpha marks the transparent color as not yet set.
    rgbTransparent = makeABGR(0, 0, 0, 0);
  } // end ZTPal constructor - void

  /**
   * <P>Create a palette object of a given size.
   * @param   nNumColors   Initial (total) size of the palette.
   */

  public ZTPal(int nNumColors) {
    // Entries are zero-filled and counted as used at once, so getARGBColor() accepts indexes below
    // this size right away.
    this.nNumColors = nNumColors;
    vecColors = new int[this.nNumColors];
    rgbTransparent = makeABGR(0, 0, 0, 0);
  } // end ZTPal constructor - int

  /**
   * <P>Read in a previously-made ZT palette (PAL) file. Loads the
   * entire file before returning.
   *
   * @param   strPath      The file path.
   * @param   strName      The file name.
   * @return  boolean      True if the file was successfully loaded.
   * @exception IOException  thrown if an error occurs during loading.
   */

  public boolean load(String strPath, String strName)
    throws IOException
  {
    // create a File object
    File fileLoad =
      new File(strPath +
               File.separator +
               strName);

    // check the object
    if (!fileLoad.exists() ||
       (fileLoad.isFile() == false) ||
       (fileLoad.canRead() == false))
    {
      // The file must exist, be a regular file and be readable before it is mapped.
      throw new IOException(Res.format("ERR_FILEACCESS",
                                       new Object[] {fileLoad.getCanonicalPath()}));
    }

    // open a RandomAccessFile
    RandomAccessFile rafPal =
      new RandomAccessFile(fileLoad, "r");

    // get a file channel
    FileChannel fcPal =
      rafPal.getChannel();

    // set up the buffer pool in Little-endian order
    ByteBuffer rbuf =
      fcPal.map(FileChannel.MapMode.READ_ONLY,
                0, (int) fcPal.size());
    // The byte order must be set before asIntBuffer() below, because the int view takes the order
    // the byte buffer has when the view is created.
    rbuf.order(ByteOrder.LITTLE_ENDIAN);

    // create an intBuffer view of it
    IntBuffer rIntBuf =
      rbuf.asIntBuffer();

    // if the file got clobbered, it could throw
    try {

      // get the colors
      int nCount = rIntBuf.get();
      // The file layout is a little-endian int count followed by that many color ints. A count
      // that is negative, above 256 or larger than the ints left is rejected; for example, a
      // 12-byte file gives a count plus two ints, so a count of 3 fails with position 1.
      if ((nCount < 0) ||
          (nCount > nMaxColors) ||
          (nCount > rIntBuf.remaining())) {
        // Thrown by hand so that a bad count and a file that ends early both reach the same catch
        // and give the same error.
        throw new BufferUnderflowException();
      }
      // The count and array are replaced only after the count passes the checks, so a rejected
      // header leaves the old colors in place.
      nNumColors = nCount;
      vecColors  = new int[nNumColors];
      for (int i = 0; i < nNumColors; i++) {
        // Colors are copied exactly as stored; no alpha or channel order change is made here.
        vecColors[i] = rIntBuf.get();
      }
    } catch (BufferUnderflowException ex) {

      // kill the channel
      fcPal.close();

      // and report
      throw new IOException(Res.format("ERR_EOPALETTE",
                                       new Object[] {strName,
                                                     new Integer(rIntBuf.position())}));
    }

    // clean up
    fcPal.close();
    // Clearing the locals after closing leaves no reference to the mapping or file handles in this
    // frame.
    rafPal.close();
    rbuf     = null;
    rIntBuf  = null;
    fcPal    = null;
    rafPal   = null;
    fileLoad = null;
    return true;
  } // end load

  /**
   * <P>Save the palette to a ZT palette file in ZT format.
   * The file always holds 256 entries; unused entries are
   * filled with black.
   *
   * @param   strPath        The path loading the file into.
   * @param   strName        The file name to store the data.
   * @return  boolean        True if the file was successfully written.
   * @exception IOException  thrown if something goes wrong in writing or
   *                         if the output file is Read-only.
   */

  public boolean save(String strPath, String strName)
    throws IOException
  {
    // create a File object for working with
    File fileSave =
      new File(strPath +
               File.separator +
               strName);

    // make sure it's writeable
    if (fileSave.exists() &&
       (fileSave.canWrite() == false)) {
      // Stops before the old file is deleted when it cannot be written.
      throw new IOException(Res.format("ERR_ROPALETTE",
                                       new Object[] {fileSave.getCanonicalPath()}));
    }

    // set up the out file
    RandomAccessFile rafPal   = null;
    // Declared outside the try so the finally block can close whatever was opened before an error.
    FileChannel      fcPal    = null;
    IntBuffer        wIntBuf  = null;
    ByteBuffer       wbuf     = null;

    // The old file is deleted first so that the 1028-byte mapping below (256 ints plus a 4-byte
    // count) sets the new file's size with nothing left over from a longer file.
    try {

      // delete any old file
      fileSave.delete();

      // open a RandomAccessFile
      rafPal =
        new RandomAccessFile(fileSave,
                             "rw");

      // get a file channel
      fcPal =
        rafPal.getChannel();

      // set up the buffer pool in Little-endian order
      wbuf =
        fcPal.map(FileChannel.MapMode.READ_WRITE,
                  0, (nMaxColors * 4) + 4);
      wbuf.order(ByteOrder.LITTLE_ENDIAN);

      // create an intBuffer view of it
      wIntBuf =
        wbuf.asIntBuffer();

      // write the palette header value
      wIntBuf.put(nMaxColors);

      // write the existing colors back out
      wIntBuf.put(vecColors, 0, nNumColors);

      // fill up the rest with black
      for (int i = nNumColors; i < nMaxColors; i++) {
        // Filler is opaque black, 0xFF000000 in ABGR, so the file always holds 256 colors even
        // when fewer are in use.
        wIntBuf.put(makeABGR(0, 0, 0, 255));
      }

    } finally {

      // tidy up
      if (fcPal != null) {
        // Forces the mapped bytes to storage before the channel closes; this runs after a failed
        // write too.
        fcPal.force(true);
        fcPal.close();
      }
      if (rafPal != null) {
        rafPal.close();
      }
      wbuf     = null;
      wIntBuf  = null;
      fcPal    = null;
      rafPal   = null;
    } // end outer try/finally

    return true;
  } // end save method

  /**
   * <P>Get the current transparent color.
   * @return  int   Its integer value.
   * @exception ConversionException  thrown if the transparent
   *                                 color was never set.
   */

  public int getTransparentColor()
    throws ConversionException
  {
    // Zero alpha means setTransparentColor() has never run.
    if (getA(rgbTransparent) == 0) {
      throw new ConversionException(Res.get("ERR_TRANSNOTSET"));
    }
    return rgbTransparent;
  } // end getTransparentColor - void

  /**
   * <P>Get the transparent color, ordered according
   * to the ARGB convention.
   * @return   int   The transparent color in Java ARGB order.
   * @exception  ConversionException   The transparent color
   *                                   was never set.
   */

  public int getTransparentColorARGB()
    throws ConversionException
  {
    // Converts back to Java ARGB order; it throws the same exception when the color is unset.
    return swapRedAndBlue(getTransparentColor());
  }

  /**
   * <P>Set the transparent color.
   * @param   nClr   Its integer value.
   */

  public void setTransparentColor(int nClr) {
    // Alpha is forced to 0xFF both to mark the color as set and to match the search values built
    // in addARGBColor().
    rgbTransparent = setA(nClr, 0xFF);
  } // end setTransparentColor - int

  /**
   * <P>Set the transparent color in ARGB order.
   * @param   nARGBColor   The color in ARGB order.
   */

  public void setTransparentColorARGB(int nARGBColor) {
    setTransparentColor(swapRedAndBlue(nARGBColor));
  }

  /**
   * <P>See if a color is defined as the transparent color.
   * @return   boolean  True if it is and hence counts as
   *                    transparent.
   * @exception ConversionException  thrown if the transparent
   *                                 color was never set.
   */

  private boolean isTransparentColor(int nColor)
    throws ConversionException
  {
    if (getA(rgbTransparent) == 0) {
      throw new ConversionException(Res.get("ERR_TRANSNOTSET"));
    } else {
      // An exact match on all 32 bits, so the caller must set the alpha to 0xFF first, as
      // addARGBColor() does.
      return (nColor == rgbTransparent);
    }
  } // end isTransparentColor - int

  /**
   * <P>Get the number of colors.
   * @return   int    The number of colors in the palette.
   */

  public int getNumColors() { return nNumColors; }

  /**
   * <P>Add a single color to the palette. This checks to
   * see if it's already there, and if so, it returns its
   * position index.  If not, it adds it and returns the
   * new index.
   * @param   nNewARGB                    An ARGB color.
   * @return  int                         Its resulting position.
   * @exception ConversionException       A conversion error
   *                                      occurred.
   */

  public int addARGBColor(int nNewARGB)
    throws ConversionException
  {
    // start by getting the parameter in ABGR order, with
    // the alpha set so it can be compared if necessary
    int clrSearch = setA(swapRedAndBlue(nNewARGB), 0xFF);

    // is it the transparent color?
    try {
      // Returns -1, the index that getARGBColor() maps back to the transparent color, so that
      // color never takes a palette slot.
      if (isTransparentColor(clrSearch)) return -1;
    } catch (ConversionException ex) {
      // an exception thrown here means a transparent color
      // hasn't actually been set up yet, so just fall through
      // and add colors in the normal way.
    }

    // plow through looking for it
    for (int i = 0; i < nNumColors; i++) {
      // A linear search that returns the first match, so a repeated color keeps its first index.
      if (vecColors[i] == clrSearch) return i;
    }

    // add the color
    if (nNumColors >= nMaxColors) {
      // The palette is full at 256 entries; no slot is reused.
      throw new ConversionException(Res.get("ERR_TOOMANYCOLS"));
    }
    // A loaded or sized palette's array holds only its own colors, so it grows to 256 first.
    if (nNumColors >= vecColors.length) {
      vecColors = Arrays.copyOf(vecColors, nMaxColors);
    }
    // Writes into the current backing array at the next free slot.
    vecColors[nNumColors] = clrSearch;

    // return its position, then increment
    // The index returned is the count before the increment, so the first color added to an empty
    // palette gets 0.
    return nNumColors++;
  } // end addARGBColor - int

  /**
   * <P>Get the [A]RGB color at a given position in the palette
   * in the higher-significance byte order.
   * @param   nIndex     The index position.
   * @return  int        The color at that position.
   */

  public int getARGBColor(int nIndex)
    throws ConversionException
  {
    // check for the transparent (-1) color
    if (nIndex == -1) {

      // check for defined color
      if (getA(rgbTransparent) == 0) {
        // Index -1 refers to the transparent color, so it fails in the same way as
        // getTransparentColor() when that color is unset.
        throw new ConversionException(Res.get("ERR_TRANSNOTSET"));
      }
      // and return it
      return swapRedAndBlue(rgbTransparent);

    } else {

      // check for ordinary index at least within range
      if (nIndex >= nNumColors) {

        // Only the upper bound is checked here; the used count, not the array length, is the
        // limit.
        throw new ConversionException(Res.format("ERR_IDXOOR",
                                                 new Object[] {new Integer(nIndex),
                                                               new Integer(nNumColors)}));
      }
      // Stored ABGR is swapped back to Java ARGB order for the caller.
      return swapRedAndBlue(vecColors[nIndex]);
    }
  } // end getARGBColor - int

  /**
   * <P>Set the color at a given position in the palette to
   * the specified color.  This method maintains fixed positions
   * in the palette.
   * @param   nIndex   The index position.
   * @param   clr      The color to set there.
   */

  public void setARGBColor(int nIndex, int clr)
    throws ConversionException
  {
    // check in range
    if ((nIndex < 0) ||
        (nIndex >= vecColors.length)) {
      // The bound is the array's capacity, not the used count, and nNumColors is left unchanged,
      // so getARGBColor() still rejects indexes at or past getNumColors().
      throw new ConversionException(Res.format("ERR_IDXOOR",
                                               new Object[] {new Integer(nIndex),
                                                             new Integer(vecColors.length)}));
    }
    // Only the red and blue bytes are swapped; the caller's alpha is stored as given, unlike
    // addARGBColor(), which forces it to 0xFF.
    vecColors[nIndex] = swapRedAndBlue(clr);
  } // end setARGBColor

} // end ZTPal class
