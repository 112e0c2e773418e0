/*
 * Runs the app under Robolectric against an AppServer on Config.SERVER_URL's port, so the real
 * HTTP code is exercised. Tests fill in RegisterActivity, wait for its background tasks and the
 * main looper, then check dialogs, the saved account, started activities, the GCM server flag and
 * notifications. Each test gets a fresh server, so the first account registered gets id 1.
 */
package uk.co.obratra.FBGroupAlerts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;

import appserver.AppServer;
import uk.co.obratra.FBGroupAlerts.Models.Account;
import uk.co.obratra.FBGroupAlerts.dao.impl.SharedPreferenceAccountDao;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	static final String INVALID = "Please enter a valid email address and phone number";
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferenceAccountDao dao = new SharedPreferenceAccountDao(app);
	AppServer server;

	@Before
	public void setUp() throws Exception {
		// Gives the detector a SIM country, which the tests expect to find saved upper-cased as
		// GB.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("gb");
		server = new AppServer(new URL(Config.SERVER_URL).getPort());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static RegisterActivity launch() {
		return Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	static void submit(RegisterActivity a, String name, String email, String password, String mobile) throws Exception {
		a.txtName.setText(name);
		a.txtEmail.setText(email);
		a.txtPassword.setText(password);
		a.txtMobile.setText(mobile);
		a.btnRegister.performClick();
		// The task is null when the form is refused before any request. get waits for the request,
		// and idling the main looper then runs what the task posted back, such as a dialog.
		if (a.mRegisterTask != null) a.mRegisterTask.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String alert() {
		// Throws NullPointerException when no dialog has been shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void assertStartsMain(Activity a) {
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// Runs the app's GCMIntentService with an intent as GCM delivers it
	static void runService(Intent intent) {
		// startCommand only queues the intent on IntentService's worker looper. Its private field
		// is read by reflection and idled so that onHandleIntent has run before the asserts.
		GCMIntentService s = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
		shadowOf((Looper) ReflectionHelpers.getField(s, "mServiceLooper")).idle();
	}

	static Intent alert(String t, String u, String q) {
		// A GCM message as delivered: the group name plus the t, u and q extras.
		return new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", "Cycling group").putExtra("t", t).putExtra("u", u).putExtra("q", q);
	}

	@Test
	public void firstLaunchShowsFormAndSavesDetectedCountry() {
		assertEquals(RegisterActivity.class.getName(),
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
		assertEquals(View.VISIBLE, launch().txtName.getVisibility());
		assertEquals("GB", dao.load().getCountryCode());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With no active network, launching shows the connection error.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		launch();
		assertEquals("Internet Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void toggleSwitchesBetweenRegisterAndLogIn() {
		RegisterActivity a = launch();
		a.btnRegistered.performClick();
		assertEquals(View.GONE, a.txtName.getVisibility());
		assertEquals(View.GONE, a.txtMobile.getVisibility());
		assertEquals("Log in", a.btnRegister.getText());
		a.btnRegistered.performClick();
		assertEquals(View.VISIBLE, a.tvMobile.getVisibility());
		assertEquals("Already registered?", a.btnRegistered.getText());
	}

	@Test
	public void formChecks() throws Exception {
		RegisterActivity a = launch();
		// Each bad case gets a dialog, and a one-space password counts as missing.
		submit(a, "Ann", "ann@example", "secret", "07700 900123");
		assertEquals(INVALID, alert());
		submit(a, "Ann", "ann@example.com", " ", "07700 900123");
		assertEquals("Please enter your details", alert());
		submit(a, "Ann", "ann@example.com", "secret", "0770090012345678");
		assertEquals(INVALID, alert());
	}

	@Test
	public void returningUserGoesStraightToMainActivity() {
		dao.save(new Account.Builder().setUserId(7).build());
		assertStartsMain(launch());
	}

	@Test
	public void registerSavesAccountAndPostsPushId() throws Exception {
		RegisterActivity a = launch();
		submit(a, "Ann", "ann@example.com", "secret", "07700 900123");
		assertEquals(1, dao.load().getUserId());
		// The spaced national number is stored in international form, with its leading 0 replaced
		// by +44.
		assertEquals("+447700900123", dao.load().getMobileNumber());
		assertStartsMain(a);
		// The next started service is the REGISTRATION intent from GCMRegistrar.register, and
		// handling it has to post the id and set the flag.
		runService(shadowOf(app).getNextStartedService());
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		// An id already there but not on the server: the signed-in account posts it
		GCMRegistrar.setRegisteredOnServer(app, false);
		// Clearing the saved account brings back the register form.
		dao.save(new Account.Builder().build());
		a = launch();
		submit(a, "Bob", "bob@example.com", "pw", "07700 900456");
		// The push runs in its own task, so it is awaited separately.
		a.mRegisterPushTask.get();
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void logInAndRefusals() throws Exception {
		submit(launch(), "Ann", "ann@example.com", "secret", "07700 900123");
		dao.save(new Account.Builder().build());
		RegisterActivity a = launch();
		// Registering the same email again makes the server answer 409, which is reported as a
		// registration failure.
		submit(a, "Ann", "ann@example.com", "other", "07700 900999");
		assertTrue(alert().startsWith("Registration Failed."));
		a.btnRegistered.performClick();
		// Log-in mode accepts a blank name and mobile, and a wrong password gets 401.
		submit(a, "", "ann@example.com", "wrong", "");
		assertEquals("Login failed, Please try again", alert());
		submit(a, "", "ann@example.com", "secret", "");
		assertEquals(1, dao.load().getUserId());
		assertStartsMain(a);
	}

	@Test
	public void serverDownShowsFailure() throws Exception {
		// With nothing listening, post fails with a connection error and register returns 0.
		server.stop();
		submit(launch(), "Ann", "ann@example.com", "secret", "07700 900123");
		assertTrue(alert().startsWith("Registration Failed."));
	}

	@Test
	public void alertBecomesNotificationThatOpensMainActivity() {
		assertEquals("Alerts arrive as notifications",
				Robolectric.buildActivity(MainActivity.class).setup().get().tvText.getText().toString());
		runService(alert("Ride on Sunday", "http://example.com/ride", "rides"));
		// The title comes from the message extra and the text from t.
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Cycling group", n.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("Ride on Sunday", n.extras.getCharSequence(Notification.EXTRA_TEXT));

		// Launching from the notification's saved intent shows the alert's extras.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		MainActivity m = c.get();
		assertEquals("Ride on Sunday", m.tvText.getText().toString());
		assertEquals("rides", m.tvQuery.getText().toString());
		m.tvUrl.performClick();
		assertEquals("http://example.com/ride", shadowOf(m).getNextStartedActivity().getDataString());

		// newIntent reaches the running instance through onNewIntent.
		c.newIntent(alert("Ride cancelled", "http://example.com/off", "news"));
		assertEquals("Ride cancelled", m.tvText.getText().toString());
		assertEquals("http://example.com/off", m.tvUrl.getText().toString());
	}
}
