/*
 * Formats amounts as currency strings and turns amounts given in cents into units, with a helper
 * that rounds to cents. One shared formatter gets its currency set on each call.
 */
package com.zenmevo.android.util;

import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.Currency;

public class PriceUtil
{
   private static final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();

   public static String formatPrice(double value, String currencyCode)
   {
      return formatPriceWithCurrency(value, Currency.getInstance(currencyCode));
   }

   public static String formatPriceWithCurrency(double value, Currency currency)
   {
      currencyFormat.setCurrency(currency);

      return currencyFormat.format(value);
   }

   public static double parsePrice(String value)
   {
      double amount = parseAmount(value);

      // For example "1999" becomes 19.99; empty, null or unparsable input gives 0.
      return amount / 100;
   }

   private static double parseAmount(String value)
   {
      double price = 0;
      if(!TextUtils.isEmpty(value))
      {
         try
         {
            price = Double.parseDouble(value);
         }
         catch(NumberFormatException e)
         {
         }
      }
      return price;
   }

   public static double roundToCents(double value)
   {
      // Rounds half away from zero: 2.125 gives 212.5 + 0.5 = 213, then 2.13, and -2.125 gives
      // -213, then -2.13.
      return (double) ((long) ((value < 0) ? value * 100 - 0.5 : value * 100 + 0.5)) / 100;
   }
}
