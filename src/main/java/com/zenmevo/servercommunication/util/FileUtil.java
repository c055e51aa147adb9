package com.zenmevo.servercommunication.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zenmevo.core.util.PaijLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

/**
 Utility methods to handle files (create, delete, etc.).
 */
public class FileUtil {

      private static final String TAG = FileUtil.class.getSimpleName();

      private FileUtil() {
      }

      /**
       Create a new temp (empty) file within the given directory to save something in it.
 @param directory The temporary directory to create the file within.
 @param optionalFileName The optional filename to be used. The file name will become "TEMP_" followed by the current time millis if not set.
 @return The temp file that was created.
       */
      public static File createTempFile(String directory, String optionalFileName) {

            // The name is always the given or default name, an underscore and
            // System.currentTimeMillis().
            if (TextUtils.isEmpty(optionalFileName))
                  optionalFileName = "TEMP";

            File temp_dir = new File(directory);

            if(!temp_dir.exists()) {
                  temp_dir.mkdirs();
            }

            // Two calls with the same name in the same millisecond get the same path.
            // createNewFile then returns false, and the existing file is returned.
            File temp_file = new File(directory + File.separator + optionalFileName + "_" + System.currentTimeMillis());

            // A creation failure is only logged, so the returned File may not exist.
            try {
                  temp_file.createNewFile();
            } catch (IOException e) {
                  PaijLog.logWarning(FileUtil.class, "Unable to create temp file.");
            }

            return temp_file;
      }

      /**
       Deletes a file or a directory recursively. Be careful what you give.
       */
      public static void deleteRecursively(File fileOrDirectory) {
            if (fileOrDirectory != null) {
                  // Children are deleted first because File.delete fails on a non-empty directory.
                  // Failed deletes are ignored.
                  if (fileOrDirectory.isDirectory()) {
                        for (File child : fileOrDirectory.listFiles()) {
                              deleteRecursively(child);
                        }
                  }
                  fileOrDirectory.delete();
            }
      }


      /**
       * Returns null when the URL has no extension or the extension is not in the platform map.
       */
      public static String getMimeType(String url)
      {
            String type = null;
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null) {
                  type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            return type;
      }


      public static ContentBody buildContentBody(String filePath) {
            ContentBody contentBody = null;
            String mimeType = getMimeType(filePath);
            PaijLog.logError(TAG, "getContentBody > filename: " + filePath + ", mimeType " + mimeType);
            // An unknown type is handled like JPEG: decoded, down-sampled toward 1024x1024 and
            // re-encoded at quality 80. Example: 2048x1536 gives min(2, 2) = 2, so 1024x768.
            if ((mimeType == null || mimeType.equals("image/jpeg"))) {
                  //Scale and reduce quality
                  Bitmap bitmap = BitmapUtil.decodeSampledBitmap(filePath, 1024, 1024);
                  if (bitmap == null) {
                        // A file that cannot be decoded is sent unchanged from disk.
                        return new FileBody(new File(filePath));
                  }
                  PaijLog.logError(TAG, "image scaled to " + bitmap.getWidth() + "x" + bitmap.getHeight());
                  ByteArrayOutputStream baos = new ByteArrayOutputStream();
                  bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                  // The part is sent with the file name avatar, whatever the source name.
                  contentBody = new ByteArrayBody(baos.toByteArray(), "avatar");
                  PaijLog.logError(TAG, "using compressed image: length: "+ contentBody.getContentLength());
            }
            else {
                  // Any other type is sent unchanged from disk.
                  contentBody = new FileBody((new File(filePath)));
                  PaijLog.logError(TAG, "using original image: length: "+ contentBody.getContentLength());
            }
            return contentBody;
      }

}
