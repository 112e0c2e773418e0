/*
 * Shared constants. The GCM sender id is used both by the push service constructor and by the
 * registration call in RegisterActivity, so the two always use the same project id.
 */
package uk.co.obratra.FBGroupAlerts;

public interface Config {

	// CONSTANTS
	static final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID"; // Place here your Google project id 
	static final String SERVER_URL = "http://localhost:8642/"; // Application Server: the stand-in in stubs/ listens here

    public static final String DISPLAY_MESSAGE_ACTION =
            "com.androidexample.gcm.DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";
    
    public static final String TAG = "GCM Android Example";

}
