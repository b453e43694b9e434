/*
 * Checks for a newer app build off the main thread and, when there is one, downloads it.
 * doInBackground asks the server for the latest version code of this app's system and compares it
 * with the build's own code. It downloads the package only when the server's code is higher and
 * doExtraCheck allows it. The file, or null, reaches onPostExecute on the main thread. That method
 * shows any refusal message in the activity's status text and starts a view intent for the
 * downloaded package archive. The message field is written in the background and read only after
 * it.
 */
package com.torbeno.core;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.torbeno.android.allot.BuildConfig;
import com.torbeno.android.allot.R;
import com.torbeno.core.util.HttpMessage;
import com.torbeno.core.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Asks the server for the newest version of the app. When it is newer than this one and
 * doExtraCheck passes, the package is downloaded to external storage and handed to the installer.
 */
public class VerifyApkVersionTask extends AsyncTask<Void, Void, File> {
	private static final String TAG = VerifyApkVersionTask.class.getName();
	protected MainMenuActivity myActivity;
	private String message;

	public VerifyApkVersionTask(MainMenuActivity myActivity) {
		this.myActivity = myActivity;
	}

	/**
	 * A further condition for updating; the update is refused when it returns false.
	 */
	public boolean doExtraCheck() {
		return true;
	}

	@Override
	protected File doInBackground(Void... params) {
		String url = LikSysAdvActivity.getServerURL(myActivity, MainMenuActivity.DBAdapter);
		String systemNo = "?systemNo=" + myActivity.getResources().getString(R.string.app_code);
		try {
			HttpMessage httpMessage = new HttpMessage();
			String result = HttpUtil.httpConnect(url + myActivity.getResources().getString(R.string.fetchApkInfoAction) + systemNo);
			if (!httpMessage.parseMessage(result) || !httpMessage.getReturnCode().equals("0000"))
				return null;
			// The reply's message must hold nothing but a decimal code; anything else throws
			// NumberFormatException, caught below, so no update happens.
			int versionCode = Integer.parseInt(httpMessage.getReturnMessage().trim());
			Log.i(TAG, "server version=" + versionCode + ", this version=" + BuildConfig.VERSION_CODE);
			// Equal codes also stop here: server 12 against build 12 returns null without
			// downloading.
			if (versionCode <= BuildConfig.VERSION_CODE)
				return null;
			if (!doExtraCheck()) {
				// This is the only place message is set, so the status text changes only on a
				// refused update.
				message = myActivity.getResources().getString(R.string.Message31);
				return null;
			}
			// The download overwrites any earlier file of the same name, since append is false
			// below.
			File apk = new File(Environment.getExternalStorageDirectory(), myActivity.getResources().getString(R.string.apkFileName));
			InputStream in = new URL(url + myActivity.getResources().getString(R.string.downloadApkAction) + systemNo).openStream();
			// The nested finally blocks close the output and then the input, each even when the
			// copy throws; an IOException then reaches the catch below and null is returned.
			try {
				OutputStream out = new FileOutputStream(apk, false);
				try {
					HttpUtil.copy(in, out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return apk;
		} catch (IOException e) {
			Log.e(TAG, "update check failed: " + e.getMessage());
		} catch (NumberFormatException e) {
			Log.e(TAG, "bad version code: " + e.getMessage());
		}
		return null;
	}

	@Override
	protected void onPostExecute(File apk) {
		// Shown before the null check because a refused update returns null yet still carries its
		// message.
		if (message != null)
			myActivity.gtv.setText(message);
		if (apk == null)
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myActivity.startActivity(intent);
	}
}
