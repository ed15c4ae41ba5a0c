/*
 * Adds the df-session-id header to each image request the loader opens.
 */
package utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Image downloader whose requests carry the session of the signed-in user.
 */
public class AuthImageDownloader extends BaseImageDownloader {

	public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}

	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		HttpURLConnection conn = super.createConnection(url, extra);
		// Global.sessionID is read per connection, so a later sign-in applies to later downloads
		// without rebuilding the downloader.
		conn.setRequestProperty("df-session-id", Global.sessionID);
		return conn;
	}
}
