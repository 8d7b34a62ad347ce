/*
 * Gets one picture for an activity, from the camera or from the gallery, and can pass it through
 * the system crop action first. The result is reported as a one-item PhotoInfo list. OpenCamera
 * and OpenGallery start the first step. The activity must pass every onActivityResult to
 * setOnActivityResultListener, which routes capture and pick results to picked and the crop result
 * to report. photoFile links the steps: it is set before a step writes into it and read when that
 * step returns, so a single manager must handle the whole flow.
 */
package com.hx100.fishing.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.hx100.fishing.constants.UrlConstants;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.utils.InitUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * Takes a picture with the camera or picks one from the gallery, then (after isCrop(true)) crops it
 * square, each step through startActivityForResult with UrlConstants' REQUEST_CODE_IMAGE_* codes. The
 * activity hands every result to setOnActivityResultListener, which reports the final picture: a file
 * of the app's own in the image cache folder (a gallery picture is copied there first).
 */
public class GalleryFinalManager {
	private final BaseActivity activity;
	private final FunctionConfig.Builder builder = new FunctionConfig.Builder();
	/**
	 * Off by default: the first picture is reported as it is.
	 */
	private boolean crop;
	/** where the camera or the crop step writes */
	private File photoFile;
	/** makes each new file's name unique (the crop step must not write over its own source) */
	private static int files;

	public GalleryFinalManager(BaseActivity activity) {
		this.activity = activity;
	}

	public FunctionConfig.Builder getBuilder() {
		return builder;
	}

	/** true: the picture goes through the crop step before it is reported */
	public void isCrop(boolean crop) {
		this.crop = crop;
	}

	public void OpenCamera() {
		// The file is chosen before launch because the camera writes into EXTRA_OUTPUT and its
		// result does not carry the path. The capture case reads photoFile when the camera
		// returns.
		photoFile = newFile();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		activity.startActivityForResult(intent, UrlConstants.REQUEST_CODE_IMAGE_CAPTURE);
	}

	public void OpenGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// The chosen picture comes back as the uri in data.getData(), which the pick case then
		// copies.
		activity.startActivityForResult(intent, UrlConstants.REQUEST_CODE_IMAGE_SELECTE);
	}

	/**
	 * Call from onActivityResult with its arguments. A result that is not RESULT_OK, or belongs to
	 * another request, is ignored.
	 */
	public void setOnActivityResultListener(int requestCode, int resultCode, Intent data, OnActivityResultListener listener) {
		// A cancelled step ends the flow silently; the listener is never called.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
			case UrlConstants.REQUEST_CODE_IMAGE_CAPTURE:
				picked(photoFile, listener);
				break;
			case UrlConstants.REQUEST_CODE_IMAGE_SELECTE:
				if (data == null || data.getData() == null)
					return;
				try {
					// If the copy fails, the stack trace is printed and nothing is reported.
					picked(copy(data.getData()), listener);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case UrlConstants.REQUEST_CODE_IMAGE_CROP:
				// The crop writes into the photoFile that picked set, so that file is what gets
				// reported.
				report(photoFile, listener);
				break;
		}
	}

	private void picked(File file, OnActivityResultListener listener) {
		if (!crop) {
			report(file, listener);
			return;
		}
		// photoFile now names the crop output, while file, the source, stays untouched.
		photoFile = newFile();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect with a 300 by 300 output gives a square picture.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// With return-data false the crop is written to EXTRA_OUTPUT instead of being returned
		// inside the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		activity.startActivityForResult(intent, UrlConstants.REQUEST_CODE_IMAGE_CROP);
	}

	private static void report(File file, OnActivityResultListener listener) {
		PhotoInfo info = new PhotoInfo();
		info.setPhotoPath(file.getPath());
		List<PhotoInfo> list = new ArrayList<PhotoInfo>();
		list.add(info);
		listener.OnActivityResult(list);
	}

	private File newFile() {
		File dir = InitUtil.createImageCacheFolder(activity, UrlConstants.IMAGE_CACHE_FOLDER_NAME);
		// The time plus the shared counter gives names such as photo_<millis>_3.jpg on the third
		// call.
		return new File(dir, "photo_" + System.currentTimeMillis() + "_" + (++files) + ".jpg");
	}

	/** Copies the picked picture (a file: or content: uri) into a new file of the app's own. */
	private File copy(Uri uri) throws IOException {
		File file = newFile();
		// A file uri is opened as a path; any other scheme goes through the ContentResolver.
		InputStream source = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
				: activity.getContentResolver().openInputStream(uri);
		// Try-with-resources closes both streams even if reading or writing throws partway.
		try (InputStream in = source; OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1; ) {
				out.write(buf, 0, n);
			}
		}
		return file;
	}

	/** The rotation (0, 90, 180 or 270) that the picture's EXIF orientation asks for. */
	public static int readPictureDegree(String path) {
		try {
			// A picture with no orientation tag reads as ORIENTATION_NORMAL and so gets 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Also reached for the flip and transpose orientations and after an IOException.
		return 0;
	}

	/** bitmap turned clockwise by angle degrees */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// For 90 or 270 degrees the new bitmap's width and height are swapped. Filtering is on, so
		// the pixels are smoothed as they rotate.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public interface OnActivityResultListener {
		void OnActivityResult(List<PhotoInfo> photoInfoList);
	}
}
