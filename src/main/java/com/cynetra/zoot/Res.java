/*
 * Looks up localized strings in one resource bundle loaded when the class is initialized. get
 * falls back to the key itself when lookup fails, and format fills MessageFormat placeholders such
 * as {0} from the given values in order.
 */
package com.cynetra.zoot;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * <P>A class which can retrieve a string from the resource bundle.</P>
 * 
 *
 */
class Res 
{
  private static ResourceBundle bundle =                  
                           ResourceBundle.
                                       getBundle("com.cynetra.zoot.resources.ResBundle");
  
  /**
   * <P>Simple convenience method for loading the resource bundle's string named sKey.
   * If the string isn't in the bundle, simply return the key name.</P>
   * 
   * @param sKey The string to retrieve
   */
  public static String get(String sKey)
  {
    try
    { return bundle.getString(sKey); }
    catch (Exception ex)
    { return sKey; }
  }

  public static String format(String sKey, Object[] aobjVals)
  {
    return MessageFormat.format(get(sKey), aobjVals);
  }
}
