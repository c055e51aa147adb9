package com.zenmevo.servercommunication.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.zenmevo.core.util.PaijLog;

import java.io.IOException;

/**
 Utility methods to handle bitmaps.
 */
public class BitmapUtil {

      private BitmapUtil() {
      }

      /**
       Read down-sampled bitmap from file system. The down-sample operation is only performed if both
       reqWidth and reqHeight are >= 0
 @param filePath The path of the file.
 @param reqWidth The max width the bitmap only needs to have.
 @param reqHeight The max height the bitmap only needs to have.
 @return A bitmap from the specified file.
       */
      public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {

            // Null options decode at full resolution. A negative reqWidth or reqHeight skips both
            // the extra bounds pass and any down-sampling.
            BitmapFactory.Options options = null;

            if (reqWidth >= 0 && reqHeight >= 0) {
                  options = new BitmapFactory.Options();
                  WidthHeight size = getImageSize(filePath);
                  options.inSampleSize = calculateInSampleSize(size.width, size.height, reqWidth, reqHeight);
            }

            Bitmap result = BitmapFactory.decodeFile(filePath, options);

            PaijLog.logVerbose(BitmapUtil.class, "loading bitmap from file: " + filePath);

            // EXIF is read after decoding. A missing orientation tag counts as normal, and an
            // unreadable file keeps the unrotated bitmap.
            try {
                  ExifInterface exif = new ExifInterface(filePath);
                  int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                  Bitmap tempResult = applyExifOrientation(result, rotation);
                  if (tempResult != null)
                        result = tempResult;
            } catch (IOException e) {
                  // EXIF check ignored...
            }

            return result;
      }

      /**
       * Only 90, 180 and 270 are rotated. Any other non-normal value, such as a mirrored
       * orientation, still goes through createBitmap with an identity matrix.
       */
      private static Bitmap applyExifOrientation(Bitmap bitmap, int rotation) {

            if (bitmap == null)
                  return null;

            Matrix matrix = new Matrix();

            if (rotation != ExifInterface.ORIENTATION_NORMAL) {

                  if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                  } else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                  } else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                  }

                  return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            }

            return bitmap;
      }

      /**
       Read width and height of an image from the file system without loading the image itself.
 @param filePath The path of the file.
 @return A WidthHeight object with width and height of the file.
       */
      public static WidthHeight getImageSize(String filePath) {

            // A bounds-only decode allocates no pixels. If the file cannot be decoded, outWidth
            // and outHeight are -1.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            return new WidthHeight(options.outWidth, options.outHeight);
      }

      /**
       Helper method to calculate a valid in-sample size for a bitmap.
 @param srcWidth Current width of the bitmap.
 @param srcHeight Current height of the bitmap.
 @param reqWidth The width the bitmap must have after down sampling.
 @param reqHeight The height the bitmap must have after down sampling.
 @return The next valid in-sample size for the bitmap (to be set in BitmapFactory.Options).
       */
      public static int calculateInSampleSize(int srcWidth, int srcHeight, int reqWidth, int reqHeight) {

            int inSampleSize = 1;

            if (srcHeight > reqHeight || srcWidth > reqWidth) {

                  // Ratios are rounded, not floored. Example: 4000x3000 to 1024x1024 gives min(3,
                  // 4) = 3, which BitmapFactory rounds down to the power of two 2. A ratio can
                  // round to 0, which the decoder treats as 1.
                  final int heightRatio = Math.round((float) srcHeight / (float) reqHeight);
                  final int widthRatio = Math.round((float) srcWidth / (float) reqWidth);

                  inSampleSize = Math.min(heightRatio, widthRatio);
            }

            return inSampleSize;
      }

}
