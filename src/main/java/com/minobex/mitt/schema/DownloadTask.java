package com.minobex.mitt.schema;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Downloads params[0] off the UI thread into the file named by params[1] under ".Mitt
 * Schema/Downloads" on external storage.
 */
public class DownloadTask extends AsyncTask<String, Void, Boolean> {

Context context;

DownloadTask(Context context){
this.context = context;
}

@Override
protected Boolean doInBackground(String... params) {
return downloadFile(params);
}

@Override
protected void onPostExecute(Boolean result) {
onDownloadDone(result);
super.onPostExecute(result);
}

/**
 * The whole body is read into memory before anything is written, so the file is created only after
 * the full download.
 */
protected Boolean downloadFile(String... params) {
    HttpURLConnection urlConnection = null;
    FileOutputStream fileOutput = null;
    InputStream inputStream = null;
    BufferedInputStream bufferedInputStream = null;
    ByteArrayBuffer baf = null;
    File folder = null;
    File file = null;
	try {
		urlConnection = (HttpURLConnection) new URL(params[0]).openConnection();
		urlConnection.setDoInput(true);
	    urlConnection.connect();
	    inputStream = urlConnection.getInputStream();
	    // buffered reader for the downloaded data
		bufferedInputStream = new BufferedInputStream(inputStream);
		// create a buffer...
		baf = new ByteArrayBuffer(50);
		int current = 0;
		// Reads one byte per call from the buffered stream. The buffer starts at 50 bytes and
		// grows as needed.
		while ((current = bufferedInputStream.read()) != -1) {
			baf.append((byte) current);
		}
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	  	String pathString = path + File.separator + ".Mitt Schema" + File.separator + "Downloads";
	  	folder = new File(pathString);
		// The result of mkdirs is ignored, and an existing folder is fine.
		folder.mkdirs();
		// A leading separator in the child name still resolves inside the folder.
		file = new File(folder, File.separator + params[1]);
		fileOutput = new FileOutputStream(file);
		fileOutput.write(baf.toByteArray());
		bufferedInputStream.close();
		baf.clear();
		fileOutput.close();
		inputStream.close();
		urlConnection.disconnect();
	} catch (IOException e) {
		e.printStackTrace();
		return false;
	} finally {
		// On a failed read or write the file and the connection are still closed.
		try {
			if (fileOutput != null) fileOutput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (urlConnection != null) urlConnection.disconnect();
	}
	// Success means only that the file exists afterwards.
	return file.exists();
}

protected void onDownloadDone(Boolean result) {
SharedPreferences prefs = context.getSharedPreferences("SharedPrefsFile", Context.MODE_PRIVATE);
// The "asp" count goes up on every finished task, whether the download worked or failed;
// "aspFailed" counts the failed ones. One commit writes both.
prefs.edit().putInt("aspFailed", prefs.getInt("aspFailed", 0) + (result ? 0 : 1))
.putInt("asp", prefs.getInt("asp", 0) + 1).commit();
}

}
