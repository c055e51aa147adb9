package com.zenmevo.servercommunication.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 Utility methods to compare and hash strings.
 */
public class StringUtil {

      /**
       Compares two strings, treating null and empty strings as equal.
 @param str1 The first string.
 @param str2 The second string.
 @return True, if both strings are empty or both are equal, false otherwise.
       */
      public static boolean equalsOrBothEmpty(String str1, String str2) {
            // Null and empty are interchangeable, otherwise plain equals. Example: (null, "") is
            // true, ("a", null) is false.
            return (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2))
                    || (!TextUtils.isEmpty(str2) && str2.equals(str1));
      }

      /**
       * Two lowercase hex digits per byte, high nibble first. The loop runs twice, reusing hi for
       * the low nibble. Example: byte -1 gives ff, and a 20-byte digest gives 40 chars.
       */
      private static String toHex(byte[] buf) {
            StringBuilder result = new StringBuilder();
            int hi;
            int lo;
            int count;
            for (byte b : buf) {
                  count = 0;
                  hi = (b >>> 4) & 0x0f;
                  do {
                        if (0 <= hi && hi <= 9) {
                              result.append((char) ('0' + hi));
                        } else {
                              result.append((char) ('a' + (hi - 10)));
                        }
                        lo = b & 0xf;
                        hi = lo;
                        count++;
                  } while (count < 2);
            }
            return result.toString();
      }

      /**
       Returns a hash value created from the input string suffixed with the provided salt and processed by the provided algorithm.
 @param input The input string to process.
 @param salt The salt to append to input prior any processing.
 @param algorithm The algorithm to process the salted input with.
 @return A hex hash value, or null if the input is empty or hashing failed.
       */
      public static String hash(String input, String salt, String algorithm) {

            // Stays null for empty input or an unknown algorithm or charset.
            String checksum = null;

            if (!TextUtils.isEmpty(input)) {
                  try {
                        // A null salt appends the text null.
                        input = input + salt;
                        MessageDigest md = MessageDigest.getInstance(algorithm);
                        // ISO-8859-1 encodes one byte per char, so input.length() equals the byte
                        // count. Chars outside it become ?.
                        md.update(input.getBytes("iso-8859-1"), 0, input.length());
                        checksum = toHex(md.digest());
                  } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                  }
            }

            return checksum;

      }


}
