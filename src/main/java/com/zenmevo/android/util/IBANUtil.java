/*
 * Left-pads a string with zeros to the given length; longer input gets no padding.
 */
package com.zenmevo.android.util;

public class IBANUtil
{
   public static String padLeft(String iban, int length)
   {
      String pad = "";

      for(int i = iban.length(); i < length; ++i)
      {
         pad += "0";
      }

      return new String(pad + iban);
   }
}
