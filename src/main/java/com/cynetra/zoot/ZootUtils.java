/*
 * Decides from its name alone whether a file should be opened as text, by looking for any of a
 * fixed set of extensions in the name.
 */
package com.cynetra.zoot;

/**
 * <P>Generic action and utility routines.
 */

public class ZootUtils {

  /**
   * <P>See if a given file name has a global text file extension.
   *
   * @param  strFileName  The file name.
   * @return  boolean     True if the file should be loaded with a text reader.
   */

  public static boolean isTextFile(String strFileName) {
    // Each test matches the text anywhere in the name and is case-sensitive, so "x.air" matches
    // ".ai" but "X.TXT" matches nothing; a null name throws NullPointerException.
    return ((strFileName.lastIndexOf(".ai") != -1) ||
             (strFileName.lastIndexOf(".ani") != -1) ||
             (strFileName.lastIndexOf(".cfg") != -1) ||
             (strFileName.lastIndexOf(".ucs") != -1) ||
             (strFileName.lastIndexOf(".uca") != -1) ||
             (strFileName.lastIndexOf(".txt") != -1) ||
             (strFileName.lastIndexOf(".ucb") != -1) ||
             (strFileName.lastIndexOf(".lyt") != -1) ||
             (strFileName.lastIndexOf(".ini") != -1) ||
             (strFileName.lastIndexOf(".scn") != -1));
  } // end isTextFile - String
} // end ZootUtils class
