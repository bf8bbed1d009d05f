/*
 * Checked exception with an optional message and nothing else added.
 */
package com.cynetra.zoot;

class ConversionException extends Exception
{
  ConversionException()
  {
  }
  ConversionException(String s)
  {
    super (s);
  }

}
