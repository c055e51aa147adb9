package com.zenmevo.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.zenmevo.android.R;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.util.FileUtil;

import java.io.File;
import java.security.InvalidParameterException;

/**
 * Utility class for selecting images from camera or gallery. You should call showImageMenu to trigger the popup menu
 * for choosing the source of the images (camera or gallery). After that, getActivity.onActivityResult (or the
 * corespondent fragment method) should call ImageSelector.handleActivityResult with the correct parameters, passing a
 * ImageChooserCallback in order to receive the response.
 */
public class ImageSelector
{
   /**
    * These codes are the only ones isImageRequest accepts. They must not clash with other request
    * codes used by the same activity, or those results would be taken for image results.
    */
   private static final int REQUEST_CAMERA = 1;
   private static final int REQUEST_CAMERA_PREVIEW = 2;
   private static final int REQUEST_GALLERY = 3;
   private static final int REQUEST_GALLERY_PREVIEW = 4;

   /**
    * Holds the capture file between startCameraCapture and handleActivityResult, because the
    * camera result does not carry the path. Only the latest capture is kept, so one camera request
    * can be in flight at a time.
    */
   private static CameraImageWrapper cameraImageWrapper;

   /**
    * Callback that receives the result of handleActivityResult.
    */
   public interface ImageChooserCallback
   {
      /**
       * Called when the image is chosen (taken from camera or selected from gallery). The request code tells whether
       * the image was requested for preview.
       *
       * @param imagePath The image path, can be null if no path could be resolved.
       * @param requestCode The request code (@see REQUEST_CAMERA, @see REQUEST_GALLERY, @see REQUEST_CAMERA_PREVIEW,
       *                    @see REQUEST_GALLERY_PREVIEW)
       */
      void onImageChosen(String imagePath, int requestCode);
   }

   /** Displays a menu with options for selecting image from camera or gallery. */
   public static void showImageMenu(View v, final Activity activity)
   {
      final PopupMenu popupMenu = new PopupMenu(v.getContext(), v);

      popupMenu.inflate(R.menu.import_image_menu);

      popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
      {
         @Override
         public boolean onMenuItemClick(MenuItem item)
         {
            switch(item.getItemId())
            {
            // The menu always starts non-preview requests, so results arrive as REQUEST_CAMERA or
            // REQUEST_GALLERY.
            case R.id.picture_camera:
               startCameraCapture(activity, false);
               return true;
            case R.id.picture_gallery:
               startGalleryPick(activity, false);
               return true;
            // Returning false leaves unknown items for other handlers.
            default:
               return false;
            }
         }
      });

      popupMenu.show();
   }

   public static File getAvatarsDir(Context context)
   {
      // The directory sits in the external cache, so the system may clear files here.
      File picturesDir = new File(context.getExternalCacheDir().getAbsolutePath() + File.separator + "PaijAvatars");

      if(!picturesDir.exists())
      {
         picturesDir.mkdirs();
      }

      return picturesDir;
   }

   public static void startCameraCapture(final Activity activity, boolean forCustomPreviewImage)
   {
      // The file has to exist before the camera starts, because the camera writes the picture to
      // the EXTRA_OUTPUT location.
      cameraImageWrapper = CameraImageWrapper.create(activity);

      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageWrapper.getFile()));

      int requestCode = forCustomPreviewImage ? REQUEST_CAMERA_PREVIEW : REQUEST_CAMERA;

      activity.startActivityForResult(intent, requestCode);
   }

   public static void startGalleryPick(final Activity activity, boolean forCustomPreviewImage)
   {
      Intent intent = new Intent();
      intent.setType("image/*");
      intent.setAction(Intent.ACTION_PICK);

      int requestCode = forCustomPreviewImage ? REQUEST_GALLERY_PREVIEW : REQUEST_GALLERY;

      activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.adding_user_select_photo)), requestCode);
   }

   /**
    * Processes the image choose activity result and calls callback with the imagePath.
    *
    * @param activity The activity to be called from. Used to resolve the URI to a file path.
    * @param callback The callback to notify with the image path.
    * @param requestCode The requestCode returned from the activity result.
    * @param resultCode The resultCode returned from the activity result.
    * @param intent The data returned from the activity result.
    */
   public static void handleActivityResult(Activity activity, final ImageChooserCallback callback, int requestCode, int resultCode, final Intent intent)
   {
      // Unrelated results return here before the arguments are checked. Callers can forward every
      // onActivityResult without filtering first.
      if(!isImageRequest(requestCode))
      {
         return;
      }

      if(callback == null)
      {
         throw new InvalidParameterException("Callback is null");

      }
      if(activity == null)
      {
         throw new InvalidParameterException("Activity is null");
      }

      // Any non-OK result returns without calling the callback, so callers get no notice of a
      // cancellation.
      if(resultCode != Activity.RESULT_OK)
      {
         // Cancelled by user
         return;
      }

      // The camera path is reported even when the returned intent is null, since the image went to
      // the prepared file. A process restarted since the launch no longer knows it: null path.
      if(requestCode == REQUEST_CAMERA || requestCode == REQUEST_CAMERA_PREVIEW)
      {
         // File was created when launching camera
         callback.onImageChosen(cameraImageWrapper != null ? cameraImageWrapper.getFile().getAbsolutePath() : null, requestCode);
      }
      else if(intent != null && (requestCode == REQUEST_GALLERY || requestCode == REQUEST_GALLERY_PREVIEW))
      {
         // URI path was provided from gallery provider
         Uri uri = intent.getData();
         // Some gallery providers fill only the data string, so it is parsed as a fallback.
         if(uri == null)
         {
            String strUri = intent.getDataString();
            if(!TextUtils.isEmpty(strUri))
            {
               uri = Uri.parse(strUri);
            }
         }
         if(uri != null)
         {
            String filePath = getFilePathFromUri(uri, activity);
            callback.onImageChosen(filePath, requestCode);
         }
         else
         {
            callback.onImageChosen(null, requestCode);
         }
      }
      else
      {
         // Gallery results with no intent still reach the callback, with a null path.
         callback.onImageChosen(null, requestCode);
      }
   }

   public static boolean isImageRequest(int requestCode)
   {
      switch(requestCode)
      {
      case REQUEST_CAMERA:
      case REQUEST_CAMERA_PREVIEW:
      case REQUEST_GALLERY:
      case REQUEST_GALLERY_PREVIEW:
         return true;
      default:
         return false;
      }
   }

   private static String getFilePathFromUri(Uri uri, Activity activity)
   {
      String path = null;

      // The path is read from the media DATA column. The method returns null when the provider has
      // no such column or the cursor is null or empty.
      String[] projection = { MediaStore.Images.Media.DATA };
      Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
      if(cursor != null)
      {
         int columnIndex;
         try
         {
            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
         }
         catch(IllegalArgumentException e)
         {
            PaijLog.logWarning(ImageSelector.class, "Column doesn't exist.");
            cursor.close();
            return path;
         }

         // getColumnIndexOrThrow does not return -1, so missing columns end in the catch above.
         if(columnIndex != -1)
         {
            if(cursor.moveToFirst())
            {
               path = cursor.getString(columnIndex);
            }
         }
         cursor.close();
      }
      return path;
   }

   static class CameraImageWrapper
   {
      private File file;

      /**
       * Creating the wrapper creates the temp file immediately, in the avatars directory.
       */
      static CameraImageWrapper create(Context context)
      {
         return new CameraImageWrapper(context);
      }

      private CameraImageWrapper(Context context)
      {
         this.file = createImageFile(context);
      }

      private File createImageFile(Context context)
      {
         File imageFile;

         File storageDir = getAvatarsDir(context);

         imageFile = FileUtil.createTempFile(storageDir.getAbsolutePath(), null);
         return imageFile;
      }

      File getFile()
      {
         return file;
      }
   }
}
