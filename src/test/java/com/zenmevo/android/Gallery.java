/*
 * A ContentProvider that Robolectric installs under the "media" authority: picked records an image
 * path in a static field and installs the provider, and every query then answers with a one-row
 * cursor that holds that path in the DATA column. picked must run before anything queries it.
 */
package com.zenmevo.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The device's media store as far as the gallery app's answer needs it: the picked image's file. */
public class Gallery extends ContentProvider {

	/**
	 * Static because Robolectric creates the provider instance itself, so the path can only be
	 * handed over through the class.
	 */
	private static String file;

	/** Writes a small picture, installs the media store and returns the Uri the gallery app hands back. */
	public static Uri pickedImage() throws IOException {
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		// A 16x16 RGB PNG in the app's cache directory gives a real, decodable file at the
		// returned path.
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", image);
		return picked(image);
	}

	/** Installs the media store with that file as the picked image and returns the Uri the gallery app hands back. */
	public static Uri picked(File image) {
		file = image.getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		// query ignores the Uri, so the id 7 is not checked and any Uri under this authority gets
		// the same row.
		return Uri.parse("content://media/external/images/media/7");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		// The path is read at query time, so the latest call to picked decides the answer.
		cursor.addRow(new Object[] {file});
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
