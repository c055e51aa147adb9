/*
 * An immutable pair of pixel sizes; both public final fields are set once.
 */
package com.zenmevo.servercommunication.util;

/**
 Width and height of an image in pixels.
 */
public class WidthHeight {

      public final int width;
      public final int height;

      public WidthHeight(int width, int height) {
            this.width = width;
            this.height = height;
      }

}
