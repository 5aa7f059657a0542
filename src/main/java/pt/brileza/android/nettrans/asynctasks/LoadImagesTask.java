/*
 * Downloads product images from the server into an images folder on external storage while driving
 * a progress dialog. doInBackground builds the base URL from the login URL and empties the folder,
 * or creates it. It then downloads each listed name as a bitmap and saves it as PNG under that
 * same name. Progress is published once per image, and onPostExecute dismisses the dialog.
 */
package pt.brileza.android.nettrans.asynctasks;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

public class LoadImagesTask extends AsyncTask<Void, Integer, Integer> {
	
	private static final String TAG = "LoadImagesTask";
	
	private ProgressDialog mProgressDialog;
	
	private ArrayList<String> imagesFiles;
	
	/**
	 * Set in doInBackground before any image is saved, because saveDownloadedImage prefixes every
	 * file name with it.
	 */
	private String imagesFolder;

	public LoadImagesTask(ProgressDialog mProgressDialog, ArrayList<String> imagesFiles) {
		super();
		this.mProgressDialog = mProgressDialog;
		this.imagesFiles = imagesFiles;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		// Get a reference to the domain URL.
		String url = VendorConfigurations.getInstance().getLoginUrl() + "/images/Products/";
		int imagesSize = imagesFiles.size();

		Log.v(TAG, "Image files size: " + imagesSize);
		
		// Build the folder information and delete all the files previously there.
		imagesFolder = Environment.getExternalStorageDirectory() + File.separator +
				"Android" + File.separator +
				"data" + File.separator +
				"pt.brileza.android.nettrans" + File.separator +
				"images" + File.separator;
		File folderToClean = new File(imagesFolder);
		if (folderToClean.exists()) {
			if (folderToClean.isDirectory()) {
				// Only plain files are deleted, so subfolders and their contents are left in
				// place.
				for (File fileToClean : folderToClean.listFiles()) {
					if (fileToClean.isFile()) {
						fileToClean.delete();
					}
				}
			}
		}
		else
			folderToClean.mkdirs();
		
		for (int i = 0; i < imagesSize; i++) {
			Bitmap bitmap;
			String imageFilePath = imagesFiles.get(i);
			Log.v(TAG, "Image file: " + imageFilePath);
			// The list entry serves both as the URL suffix and as the file name under
			// imagesFolder.
			bitmap = downloadBitmap(url + imageFilePath);
			// Update the progress bar
			publishProgress((int) ((i / (float) imagesSize) * 100));
			if (bitmap != null) {
				if (saveDownloadedImage(imageFilePath, bitmap) == 0) {
					Log.v(TAG, "Image was successfully saved: " + imageFilePath);
				}
			}
		}
		
		// The result is null, and onPostExecute only dismisses the dialog.
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mProgressDialog.setProgress(values[0]);
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		
		super.onPostExecute(result);
	}

	/**
	 * Returns null when the connection throws an IOException or when BitmapFactory cannot decode
	 * the stream, and the caller then skips that image.
	 */
	private Bitmap downloadBitmap(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			return BitmapFactory.decodeStream(input);
		}
		catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Error downloading image: " + url, e);
			return null;
		}
	}
	
	private int saveDownloadedImage(String imageFilePath, Bitmap bitmap) {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
		File file = new File(imagesFolder + imageFilePath);
		try {
			// createNewFile returns false without an error when the file exists, and the
			// FileOutputStream below then overwrites it.
			file.createNewFile();
		} catch (IOException e) {
			Log.e(TAG, "An error occurred creating the new image file: " + imageFilePath, e);
			return -1;
		}
		try {
			FileOutputStream fileStream = new FileOutputStream(file);
			try {
				fileStream.write(byteStream.toByteArray());
				fileStream.close();
			}
			catch (IOException e) {
				Log.e(TAG, "Error writing the image to the file.", e);
				return -1;
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "The file was not found: " + imageFilePath, e);
			return -1;
		}
		
		// Returns 0 on success and -1 on any failure, and the caller only logs successes.
		return 0;
	}
}
