package com.zallelin.nologin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// the head picture: picked from the gallery (5002) or taken by the camera (5001), cropped (5003) into tempUri
public class ImageUtils {
	private static final int GET_IMAGE_BY_CAMERA = 5001, GET_IMAGE_FROM_PHONE = 5002, CROP_IMAGE = 5003;
	// the head picture's file; set from a Context by every method that takes one
	public static Uri tempUri;

	private static File headFile(Context context) {
		File file = new File(context.getExternalFilesDir(null), "head.jpg");
		tempUri = Uri.fromFile(file);
		return file;
	}

	public static void openLocalImage(Activity activity) {
		headFile(activity);
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, GET_IMAGE_FROM_PHONE);
	}

	// a new file for the camera to write into
	public static Uri createImagePathUri(Activity activity) {
		headFile(activity);
		return Uri.fromFile(new File(activity.getExternalFilesDir(null), "camera_" + System.currentTimeMillis() + ".jpg"));
	}

	public static void openCameraImage(Activity activity, Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		activity.startActivityForResult(intent, GET_IMAGE_BY_CAMERA);
	}

	public static void cropImage(Activity activity, int width, int height, Uri source, Uri output) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, CROP_IMAGE);
	}

	// the saved head picture, null when there is none
	public static Bitmap findHeadBitmap(Context context) {
		File file = headFile(context);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	// PNG when the path ends in .png, else JPEG at quality; then offered to the media scanner
	public static void saveBackgroundImage(Context context, String path, Bitmap bitmap, int quality) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
					quality, out);
		}
		MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
	}

	public static void saveBackgroundImageJPEGByte(Context context, String path, byte[] jpeg, int quality) throws IOException {
		saveBackgroundImage(context, path, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), quality);
	}
}
