/*
 * Loads user avatars, merchant logos, store pictures and photos into ImageViews through one Volley
 * ImageLoader. That loader is backed by a small LRU memory cache and by the shared request queue's
 * disk cache. Each public load method picks the image of size "large" (or a given size) from a
 * model, prefixes its path with the backend base URL, and hands it to requestImage along with an
 * ImageViewResponseListener that shows the bitmap, placeholder or error image. requestImage first
 * cancels the request held in the passed container, so callers should keep the returned container
 * and pass it back on the next load into the same view.
 */
package com.zenmevo.servercommunication.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.BuildConfig;
import com.zenmevo.servercommunication.VolleyRequestQueue;
import com.zenmevo.servercommunication.constants.IOConfig;
import com.zenmevo.servercommunication.models.Image;
import com.zenmevo.servercommunication.models.Merchant;
import com.zenmevo.servercommunication.models.Person;
import com.zenmevo.servercommunication.models.Photo;
import com.zenmevo.servercommunication.models.Store;
import com.zenmevo.servercommunication.models.User;
import com.zenmevo.servercommunication.models.UserSlim;
import com.zenmevo.servercommunication.util.BitmapUtil;
import com.zenmevo.servercommunication.widgets.RoundedDrawable;

import java.util.List;

public class ImageLoaderExecutor {

   /**
    * Created by the first getInstance call and then kept for the rest of the process.
    */
   private static ImageLoaderExecutor instance = null;

   private IMemoryCache memoryCache;
   private ImageLoader imageLoader;
   private RequestQueue requestQueue;

   /**
    * The queue is obtained through the application context, so the singleton does not keep a
    * reference to the caller's context.
    */
   private ImageLoaderExecutor(Context context) {
      memoryCache = new LruMemoryCache(this);
      this.requestQueue = VolleyRequestQueue.getRequestQueue(context.getApplicationContext());
      this.imageLoader = new ImageLoader(requestQueue, memoryCache);
   }

   /**
    * Only the first caller's context builds the instance; contexts passed on later calls are
    * ignored.
    */
   public static ImageLoaderExecutor getInstance(Context context) {
      if (instance == null) {
         instance = new ImageLoaderExecutor(context);
      }
      return instance;
   }

   public ImageLoader getImageLoader() {
      return imageLoader;
   }

   public IMemoryCache getMemoryCache() {
      return memoryCache;
   }

   /**
    * The disk cache belongs to the shared request queue, so clearing it also affects other
    * requests that use that queue.
    */
   public Cache getDiskCache() {
      return requestQueue.getCache();
   }

   public void clearMemoryCache() {
      getMemoryCache().clear();
   }

   public void clearDiskCache() {
      getDiskCache().clear();
   }

   /**
    * The returned container is dropped here, so this load cannot be cancelled by a later call for
    * the same view.
    */
   public void loadUserImage(UserSlim userSlim, ImageView img) {
      loadUserImage(userSlim, null, img);
   }

   public ImageLoader.ImageContainer loadUserImage(UserSlim userSlim, ImageLoader.ImageContainer imageContainer, ImageView img) {
      return loadUserImage(userSlim, imageContainer, img, -1);
   }

   /**
    * A placeholderImgId of -1 selects the default user images; any other id is used for both the
    * placeholder and the error image, e.g. passing 5 shows resource 5 while loading and again on
    * failure.
    */
   public ImageLoader.ImageContainer loadUserImage(UserSlim userSlim, ImageLoader.ImageContainer imageContainer, ImageView img,
                                                   int placeholderImgId) {
      String imagePath = "";

      if (userSlim != null && userSlim.getPerson() != null) {
         Photo photo = userSlim.getPerson().getPhoto();

         // The photo's own path must be non-empty even though the URL is built from the matching
         // image's path; otherwise the URL stays empty and the error image is shown.
         if (photo != null && photo.getImages() != null && !TextUtils.isEmpty(photo.getPath())) {
            // If several images match, the last "large" one wins; if none match, imagePath stays
            // empty and the listener receives an error.
            for (Image image : photo.getImages()) {
               if ("large".equalsIgnoreCase(image.getSize())) {
                  imagePath = BuildConfig.backend("https://api.payments.example") + image.getPath();
               }
            }
         }
      }

      return loadImageUrl(imageContainer, img, imagePath,
              placeholderImgId == -1 ? IOConfig.defaultUserPlaceholderImage : placeholderImgId,
              placeholderImgId == -1 ? IOConfig.defaultUserErrorImage : placeholderImgId,
              true, false);
   }

   /**
    * Unlike the UserSlim overload, this one always uses the default user images, and it lets the
    * caller choose how the circular drawable is built.
    */
   public ImageLoader.ImageContainer loadUserImage(User user, ImageLoader.ImageContainer imageContainer, ImageView img,
                                                   boolean useContextRounding) {
      String imagePath = "";

      if (user != null) {
         Person person = user.getPerson();

         if (person != null && person.getPhoto() != null && person.getPhoto().getImages() != null && !TextUtils.isEmpty(person.getPhoto().getPath())) {
            for (Image image : person.getPhoto().getImages()) {
               if ("large".equalsIgnoreCase(image.getSize())) {
                  imagePath = BuildConfig.backend("https://api.payments.example") + image.getPath();
               }
            }

         }
      }

      return loadImageUrl(imageContainer, img, imagePath,
              IOConfig.defaultUserPlaceholderImage,
              IOConfig.defaultUserErrorImage,
              true, useContextRounding);
   }

   public ImageLoader.ImageContainer loadMerchantImage(Merchant merchant, ImageView img) {
      return loadMerchantImage(merchant, null, img);
   }

   public ImageLoader.ImageContainer loadMerchantImage(Merchant merchant, ImageLoader.ImageContainer imageContainer, ImageView img) {
      return loadMerchantImage(merchant, imageContainer, img, -1);
   }

   public ImageLoader.ImageContainer loadMerchantImage(Merchant merchant, ImageLoader.ImageContainer imageContainer, ImageView img,
                                                       int placeholderImgId) {
      String imagePath = "";

      if (merchant != null && merchant.getLogo() != null && merchant.getLogo().getImages() != null && !TextUtils.isEmpty(merchant.getLogo().getPath())) {
         for (Image image : merchant.getLogo().getImages()) {
            if ("large".equalsIgnoreCase(image.getSize())) {
               imagePath = BuildConfig.backend("https://api.payments.example") + image.getPath();
            }
         }
      }

      // Merchant logos are shown unrounded, while user images are shown circular.
      return loadImageUrl(imageContainer, img, imagePath,
              placeholderImgId == -1 ? IOConfig.defaultMerchantPlaceholderImage : placeholderImgId,
              placeholderImgId == -1 ? IOConfig.defaultMerchantErrorImage : placeholderImgId,
              false, false);
   }

   /**
    * Only the first photo of the store is considered; an empty or null list leaves the URL empty
    * and leads to the error path.
    */
   public ImageLoader.ImageContainer loadStoreImage(Store store, ImageLoader.ImageContainer imageContainer, ImageView img,
                                                    ImageLoader.ImageListener imageListener) {
      String imagePath = "";

      if (store != null) {
         List<Photo> photos = store.getPhotos();
         if (photos != null && photos.size() > 0) {
            Photo photo = photos.get(0);
            if (photo.getImages() != null) {
               for (Image image : photo.getImages()) {
                  if ("large".equalsIgnoreCase(image.getSize())) {
                     imagePath = BuildConfig.backend("https://api.payments.example") + image.getPath();
                  }
               }
            }
         }
      }

      if (imageListener == null) {
         return loadImageUrl(imageContainer, img, imagePath,
                 IOConfig.defaultStorePlaceholderImage,
                 IOConfig.defaultStoreErrorImage,
                 false, false);
      } else {
         // A non-null imageListener takes over displaying the result, so the default store
         // placeholder and error images are not applied.
         return requestImage(null, img, imagePath, imageListener, false);
      }
   }

   /**
    * Defaults to the "large" size, which the other loaders also use.
    */
   public ImageLoader.ImageContainer loadPhotoImage(ImageLoader.ImageContainer imageContainer, ImageView img, Photo photo, int placeholderImgId, int errorImgId, boolean useContextRounding) {
      return loadPhotoImage(imageContainer, img, photo, "large", placeholderImgId, errorImgId, useContextRounding);
   }

   /**
    * size is matched ignoring case, and the last match wins. A photo with no matching image ends
    * in the error image. The result is always circular; useContextRounding chooses how the circular
    * drawable is built.
    */
   public ImageLoader.ImageContainer loadPhotoImage(ImageLoader.ImageContainer imageContainer, ImageView img, Photo photo, String size, int placeholderImgId, int errorImgId, boolean useContextRounding) {
      String imagePath = "";

      if (photo != null && photo.getImages() != null) {
         for (Image image : photo.getImages()) {
            // size must be non-null whenever the photo has images, because equalsIgnoreCase is
            // called on it.
            if (size.equalsIgnoreCase(image.getSize())) {
               imagePath = BuildConfig.backend("https://api.payments.example") + image.getPath();
            }
         }
      }

      return requestImage(imageContainer, img, imagePath, createImageListener(img, placeholderImgId, errorImgId, true, useContextRounding), true);
   }

   public ImageLoader.ImageContainer loadImageUrl(ImageLoader.ImageContainer imageContainer,
                                                  ImageView img, String imagePath, int placeholderImgId, int errorImgId, boolean circular,
                                                  boolean useContextRounding) {

      // circular is used twice: the listener uses it for network results, and requestImage uses it
      // for files read from local storage.
      return requestImage(imageContainer, img, imagePath,
              createImageListener(img, placeholderImgId, errorImgId, circular, useContextRounding), circular);
   }

   private ImageLoader.ImageContainer requestImage(ImageLoader.ImageContainer imageContainer, ImageView img,
                                                   String url, ImageLoader.ImageListener imageListener, boolean circular) {

      // Cancelling the previous request keeps a slower earlier response from overwriting the image
      // meant for the new one.
      if (imageContainer != null) {
         imageContainer.cancelRequest();
      }

      if (!TextUtils.isEmpty(url)) {
         PaijLog.logError(this, "Loading image from : " + url);
      } else {
         PaijLog.logError(this, "Trying to load image from emty url");
         // An empty URL is reported to the listener at once, so the error image appears without
         // any network call. The old container is still returned, although it has already been
         // cancelled.
         imageListener.onErrorResponse(new VolleyError());
         return imageContainer;

      }

      // files on external storage are decoded directly instead of going through Volley
      if (url != null && url.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
         showLocalImage(img, url, circular);
         // No Volley request exists for a local file, so null is returned and the caller has
         // nothing to cancel next time.
         return null;
      }

      // The view's current size limits the decoded bitmap and is part of Volley's cache key. A
      // view that has not been laid out yet reports 0, which Volley treats as no size limit.
      return getImageLoader().get(url, imageListener, img.getWidth(), img.getHeight());
   }

   private void showLocalImage(ImageView img, String url, boolean circular) {

      // The view width is used for both bounds, so the file is decoded to fit a square of that
      // width; the listener and its placeholder and error images are not involved.
      int w = img.getWidth();
      img.startAnimation(AnimationUtils.loadAnimation(img.getContext(), android.R.anim.fade_in));
      img.setImageBitmap(BitmapUtil.decodeSampledBitmap(url, w, w));
      Bitmap bitmap = BitmapUtil.decodeSampledBitmap(url, w, w);
      if (circular) {
         // Local files always use the plain RoundedDrawable constructor, whatever rounding option
         // was chosen for network loads.
         img.setImageDrawable(new RoundedDrawable(bitmap));
      } else {
         img.setImageBitmap(bitmap);
      }
   }

   private static ImageLoader.ImageListener createImageListener(ImageView img,
                                                                int placeholderResId, int errorResId, boolean circular, boolean useContextRounding) {
      return new ImageViewResponseListener(img, errorResId, circular, useContextRounding, placeholderResId);
   }
}
