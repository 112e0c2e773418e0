/*
 * Handles the callbacks the GCM library delivers to this service. When the device gets a
 * registration id, the stored account is loaded and its email and password go with the id to
 * Controller.addPush. When a push arrives, a notification is built from the extras "u", "q" and
 * "t"; tapping it opens MainActivity with those same extras. The Controller is taken lazily from
 * the application context, so the app's Application class must be a Controller.
 */
package uk.co.obratra.FBGroupAlerts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Random;

import uk.co.obratra.FBGroupAlerts.Models.Account;
import uk.co.obratra.FBGroupAlerts.dao.AccountDao;
import uk.co.obratra.FBGroupAlerts.dao.impl.SharedPreferenceAccountDao;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	
	// object to access application variables centrally
	private Controller aController = null;

	 // Sender crucial for GCM
	public GCMIntentService() {
		// The base class receives the same sender id that RegisterActivity.registerForPush passes
		// to GCMRegistrar.register.
		super(Config.GOOGLE_SENDER_ID);
	}

	// Below methods are called by the framework
	// We need to handle each case here


	// Handles new registration of a device in GCM Services
	@Override
	protected void onRegistered(Context context, String regId) {
		// Callbacks can arrive on a fresh service instance, so the Controller is resolved on first
		// use rather than in the constructor.
		if (aController == null) {
			aController = (Controller) getApplicationContext();
		}
		Log.i(TAG, "Device registered: regId = " + regId);
		
		// RegisterActivity saves the account before it starts GCM registration, so this load
		// normally sees the user's email and password.
		AccountDao accountDao = new SharedPreferenceAccountDao(context);
		Account account = accountDao.load();
		// Register user to the Application Server and send message
		aController.addPush(getApplicationContext(),regId,account.getEmailAddress(),account.getPassword());
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// Here you should remove device from application server
	}

	// Handles GCM Push messages. Sends a notification
	@Override
	protected void onMessage(Context context, Intent intent) {
		if (aController == null) {
			aController = (Controller) getApplicationContext();
		}

		  Log.i(TAG, "Received message");
		  // The "message" extra becomes the notification title, and the other extras are read from
		  // the same bundle.
		  String message = intent.getExtras().getString("message");

		// Get custom values from the json message
		Bundle b = intent.getExtras();
		generateNotification(context, b,message);

	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		// Push notifcation error
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		// Returning false tells the GCM base service not to retry after this error.
		return false;
	}


	// Creates notification based on the received message
	private static void generateNotification(Context context, Bundle b, String message) {

		// Keys missing from the payload come back as null and are copied through as null extras.
		String url = b.getString("u");
		String query = b.getString("q");

		String text = b.getString("t");
		
		Intent notificationIntent = new Intent(context, MainActivity.class);

		notificationIntent.putExtra("u", url);
		notificationIntent.putExtra("t", text);
		notificationIntent.putExtra("q", query);

		// One random value serves as both the PendingIntent request code and the notification id.
		// A distinct request code stops FLAG_UPDATE_CURRENT from overwriting the extras of an
		// earlier notification's intent, and a distinct id keeps each notification on screen.
		int  randomNum = new Random().nextInt();
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity on top of the stack and
		// delivers the new extras to it, instead of stacking a second copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		final PendingIntent contentIntent = PendingIntent.getActivity(context, randomNum, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The same text is the collapsed line and the expanded big-text body. Auto-cancel removes
		// the notification once it is tapped.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
	    		.setSmallIcon(R.drawable.ic_launcher)
	    		.setContentTitle(message)
				.setStyle(new NotificationCompat.BigTextStyle()
		        .bigText(text))
	    		.setContentText(text)
				.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND |NotificationCompat.DEFAULT_VIBRATE)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
		
			    .setAutoCancel(true);

		if (notificationIntent != null) {
			mBuilder.setContentIntent(contentIntent);
		}

		NotificationManager mNotificationManager =
			    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		  // The random id keeps each notification separate

		mNotificationManager.notify(randomNum, mBuilder.build());
	}

}
