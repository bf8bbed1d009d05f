/*
 * Lets a Swing file chooser show directories, so the user can navigate, and files whose names
 * ZTImage.isSupportedType accepts; the description comes from the resource bundle.
 */
package com.cynetra.zoot;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * <P>Private class used by the Open Image dialog to recognize
 * PNG files in the file browser.</P>
 *
 */
class PNGFileFilter extends FileFilter
{
  public String getDescription()
  { return Res.get("PNGFILEDESC"); }

  public boolean accept(File file)
  {
    // if a directory, we return true so that it's always shown in the file browser
    if (file.isDirectory())
      return true;

    if (ZTImage.isSupportedType(file.getName()))
      return true;

    return false;
  }
}
