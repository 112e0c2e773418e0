/*
 * Client for the Application Server's sign-up, log-in and push calls. Each call goes through post,
 * which sends a form and turns refusals and I/O errors into NetworkServiceException reasons. The
 * public methods catch and log those, so callers get 0 or an unset server flag rather than an
 * exception. Connectivity checks and simple dialogs sit alongside.
 */
package uk.co.obratra.FBGroupAlerts;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import uk.co.obratra.FBGroupAlerts.NetworkServiceException.Reason;

public class Controller extends Application {

	private static final String TAG = "Controller";

	// The Application Server's user id, or 0 when it refuses or can't be reached
	public int register(Context context, String name, String email, String password, String mobile) {
		// Names alternate with values, and a null value is left out of the form.
		return userId("register", "name", name, "email", email, "password", password, "mobile", mobile);
	}

	public int login(Context context, String email, String password) {
		return userId("login", "email", email, "password", password);
	}

	// Hands the GCM registration id to the Application Server
	public void addPush(Context context, String regId, String email, String password) {
		try {
			post("push", "regId", regId, "email", email, "password", password);
			// Reached only when post returned, so a failed post leaves the flag as it was.
			GCMRegistrar.setRegisteredOnServer(context, true);
		} catch (NetworkServiceException e) {
			Log.e(TAG, "push failed: " + e.getReason(), e.getInnerException());
		}
	}

	private int userId(String path, String... fields) {
		try {
			String answer = post(path, fields);
			// Accepts one to nine digits with no leading zero, so parseInt can't overflow and 0
			// keeps meaning failure: "42" gives 42, while "0", "007" or an empty reply is refused.
			if (answer == null || !answer.matches("[1-9][0-9]{0,8}")) {
				throw new NetworkServiceException(Reason.ERROR_INVALID_RESPONSE);
			}
			return Integer.parseInt(answer);
		} catch (NetworkServiceException e) {
			Log.e(TAG, path + " failed: " + e.getReason(), e.getInnerException());
			return 0;
		}
	}

	// POSTs name/value pairs as a form: the answer's first line, or the reason it was refused
	private String post(String path, String... fields) {
		try {
			String form = "";
			for (int i = 0; i < fields.length; i += 2) {
				if (fields[i + 1] != null) {
					form += (form.length() > 0 ? "&" : "") + fields[i] + "=" + URLEncoder.encode(fields[i + 1], "UTF-8");
				}
			}
			// The path is appended as is, so SERVER_URL must end with a slash.
			HttpURLConnection conn = (HttpURLConnection) new URL(Config.SERVER_URL + path).openConnection();
			conn.setDoOutput(true);
			conn.getOutputStream().write(form.getBytes("UTF-8"));
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				return new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8")).readLine();
			}
			// This exception is unchecked, since post declares no throws; any other non-200 status
			// becomes ERROR_FAILED.
			throw new NetworkServiceException(status == 400 ? Reason.ERROR_INVALID_REQUEST : status == 401 ? Reason.ERROR_LOGIN_FAILED
					: status == 404 ? Reason.ERROR_NOT_FOUND : status == 409 ? Reason.ERROR_IN_USE : Reason.ERROR_FAILED);
		} catch (IOException e) {
			throw new NetworkServiceException(Reason.ERROR_NETWORK_CONNECTION, e);
		}
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		// Needs an Activity context to show, and a null status throws on unboxing.
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
			.setPositiveButton("OK", null)
			.show();
	}
}
