/*
 * Registration and login screen. If the stored account already has a user id, onCreate forwards
 * straight to MainActivity. Otherwise it saves a fresh account holding only the detected country,
 * and the phone number is later parsed against that country. The main button validates input and
 * then calls Controller.register or Controller.login on a background task. A positive id is saved
 * with the entered details, push registration is started, and MainActivity opens. The second
 * button switches between register and login modes.
 */
package uk.co.obratra.FBGroupAlerts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import uk.co.obratra.FBGroupAlerts.Models.Account;
import uk.co.obratra.FBGroupAlerts.Services.ComprehensiveCountryDetector;
import uk.co.obratra.FBGroupAlerts.dao.AccountDao;
import uk.co.obratra.FBGroupAlerts.dao.impl.SharedPreferenceAccountDao;

public class RegisterActivity extends Activity {

	// UI elements
	EditText txtName;
	EditText txtEmail;
	EditText txtPassword;
	EditText txtMobile;
	TextView tvName;
	TextView tvMobile;
	ProgressBar spinner;
	Button btnRegister;
	Button btnRegistered;
	/**
	 * True means login mode. Only toggleView changes it, and it selects login or register and
	 * drops the phone length rule.
	 */
	boolean alreadyRegistered=false;

	// Register and Push tasks
	AsyncTask<Void, Void, String> mRegisterTask;
	/**
	 * Used only when GCM already holds a registration id but the server has not yet been told
	 * about it.
	 */
	AsyncTask<Void, Void, Void> mRegisterPushTask;

	// Alert dialog manager
	Controller aController = null;
	/**
	 * Filled in by createAccount. validateEmailAndPhone then replaces email with its trimmed,
	 * validated form or null, and the background task and processResult read these values.
	 */
	String name,email,password;
	Account account;
	AccountDao accountDao;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		// Get saved account if it exists
		
		Context context = getApplicationContext();
		accountDao = new SharedPreferenceAccountDao(context);
		account = accountDao.load();
		
	    // Any id other than USER_ID_NOT_ASSIGNED means a user has already registered or logged in
	    // on this device.
	    if (account.getUserId() != Account.USER_ID_NOT_ASSIGNED) {
	        // User may be returning to this page by mistake after going to MainActivity
	        // Call main activity
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(i);
			// finish() does not return early, so the rest of onCreate still runs and binds the
			// views and listeners.
			finish();
	    	
	    } else {
	    	// Detect country by various methods
	    		
			account = new Account.Builder().setCountryCode(detectCountry()).build();
			// This overwrites any stored account, keeping only the country code that
			// validateEmailAndPhone uses as the parsing region.
			accountDao.save(account);
	    }
		
		// Get Email Edit View
		txtName = (EditText)findViewById(R.id.txtName);
		tvName = (TextView)findViewById(R.id.tvName);
		txtEmail = (EditText)findViewById(R.id.txtEmail);
		txtPassword = (EditText)findViewById(R.id.txtPassword);
		txtMobile = (EditText)findViewById(R.id.txtMobile);
		tvMobile = (TextView)findViewById(R.id.tvMobile);

		// Set onclick functions to Register and Already Registered buttons
		btnRegister = (Button) findViewById(R.id.btnRegister);		
		btnRegistered = (Button) findViewById(R.id.btnRegistered);	

		spinner = (ProgressBar)findViewById(R.id.spinner);
		

        // Click event on Register button
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				createAccount();
			}

		});

        // Click event on Toggle - registered / not registered
		btnRegistered.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toggleView();
			}

		});

		// Check if Internet present
		Controller aController = (Controller) getApplicationContext();
		if(!aController.isConnectingToInternet()){

			// The alert only warns; the form remains usable with no connection.
			aController.showAlertDialog(RegisterActivity.this, "Internet Connection Error",
					"Group alerts requires an internet connection. Please connect to Wi-Fi or Cellular", false);
		}

	}

	/**
	 * First holds the raw text from the field; validateEmailAndPhone then replaces it with the
	 * E.164 form or with null.
	 */
	String mobile;
	
	/**
	 * Fails on an email shorter than 3 characters, on a phone shorter than 6 characters outside
	 * login mode, on an email that does not match the platform pattern, or on a phone that cannot
	 * be parsed or is not a possible number. In login mode an empty phone passes and mobile ends
	 * up null.
	 */
	private boolean validateEmailAndPhone() {
		boolean isValid = true;
		String email = txtEmail.getText().toString().trim();
		String phone = txtMobile.getText().toString().trim();

		if ( email.length() < 3 ) {
			isValid =false;
		}
        if ( (phone.length()<6) && !alreadyRegistered ) {
            isValid =false;
        }
		// Reset first so that failing input leaves no stale address behind.
		this.email = null;
		if (email.length()>0) {
			if ( validEmail(email) ) {
				this.email = email;
			} else {
				isValid =false;
			}
		}
		mobile = null;		
		if (phone.length()>0) {
			try {
				// The country code is the region used when the number has no leading "+"; a number
				// given with "+" carries its own country.
				if(account == null){
					account = accountDao.load();
				}
				PhoneNumberUtil aPhoneNumberUtil = PhoneNumberUtil.getInstance();
				Phonenumber.PhoneNumber phoneNumber;
				phoneNumber = aPhoneNumberUtil.parse(phone, account.getCountryCode());
				
				if (aPhoneNumberUtil.isPossibleNumber(phoneNumber)) {
					// For example, "020 7946 0000" parsed for region "GB" is stored as
					// "+442079460000".
					this.mobile = aPhoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
				} else {
					isValid = false;
				}				
			} catch (NumberParseException e) {
				isValid = false;
			}
		}
		return isValid;
	}
	private boolean validEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	/**
	 * Login mode hides the name and mobile fields with GONE, so they take no layout space. The
	 * button labels switch to match the mode.
	 */
	private void toggleView() {
		int viewState=View.GONE;
		if (!alreadyRegistered) {
			alreadyRegistered=true;
			btnRegister.setText("Log in");
			btnRegistered.setText("New user?");
		} else {
			alreadyRegistered=false;
			viewState=View.VISIBLE;
			btnRegister.setText("Register");
			btnRegistered.setText("Already registered?");
		}
		tvName.setVisibility(viewState);
		tvMobile.setVisibility(viewState);
		txtMobile.setVisibility(viewState);
		txtName.setVisibility(viewState);
	}
	
	private void createAccount() {

		
		name = txtName.getText().toString();
		email = txtEmail.getText().toString();
		password = txtPassword.getText().toString();
		mobile = txtMobile.getText().toString();
		
		// Check for blank data
		if (password.trim().length() <= 0) {
			aController = (Controller) getApplicationContext();
			aController.showAlertDialog(RegisterActivity.this, "Error!",
					"Please enter your details", false);

		} else {
		// Check for valid email
			if(!validateEmailAndPhone()) {
				aController = (Controller) getApplicationContext();
				aController.showAlertDialog(RegisterActivity.this, "Error!",
						"Please enter a valid email address and phone number", false);
	
			} else {
				// Disabling both buttons stops a second request and any mode switch while this one
				// runs. Only the failure path in processResult enables them again.
				btnRegistered.setEnabled(false);
				btnRegister.setEnabled(false);
				spinner.setVisibility(View.VISIBLE);
				
	
				final Activity activity = this;
				
				mRegisterTask = new AsyncTask<Void, Void, String>() {
			        @Override
			        protected String doInBackground(Void... params) {
						aController = (Controller) getApplicationContext();
			        	int userId;
						if(alreadyRegistered) {
			        		userId=aController.login(activity, email, password);
			        	} else {
			        		userId=aController.register(activity, name, email, password, mobile);
			        	}
			            // The id travels as a String because that is the task's result type;
			            // processResult parses it back.
			            return String.valueOf(userId);
			        }
	
			        @Override
			        protected void onPostExecute(final String result){
			        	mRegisterTask=null;
			            processResult(result);
			        	
			        }
	
			    };
			    
			    mRegisterTask.execute(null,null, null);
			}
		}
	}

	private void processResult(String result) {
		
		// This parse succeeds because the string was produced by String.valueOf(int).
		int id = Integer.parseInt(result);
		// Only a positive id counts as success. For example, a login that returns 0 re-enables the
		// form and shows "Login failed".
		if (id > 0) {
			// Store details in shared prefs
			Context context = getApplicationContext();
			AccountDao accountDao = new SharedPreferenceAccountDao(context);
			// The country is detected again rather than reused from storage. mobile is whatever
			// validateEmailAndPhone left, E.164 or null.
			account = new Account.Builder()
				.setUserId(id)
				.setUsername(name)
				.setPassword(password)
				.setCountryCode(detectCountry())
				.setEmailAddress(email)
				.setMobileNumber(mobile)
				.build();
	        // Saved before registerForPush because GCMIntentService.onRegistered loads this
	        // account to send its email and password with the registration id.
	        accountDao.save(account);
	        
			// register for push
			registerForPush();

			// MainActivity opens right away while GCM registration completes in the background.
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(i);
			finish();
		}else{
			btnRegistered.setEnabled(true);
			btnRegister.setEnabled(true);
			spinner.setVisibility(View.GONE);
			// Error in registration
			aController = (Controller) getApplicationContext();
			String message = "Registration Failed. If you have previously registered please reset your password on the website.";
			if (alreadyRegistered) {
				message = "Login failed, Please try again";
			}
			aController.showAlertDialog(RegisterActivity.this, "Error!", message, false);
		}
	}
	
	private void registerForPush() {
		// The GCM library throws here if the device or the manifest does not support GCM.
		GCMRegistrar.checkDevice(RegisterActivity.this);
		GCMRegistrar.checkManifest(RegisterActivity.this);
		// An empty id means this device has no GCM registration yet. In that case, the service's
		// onRegistered callback sends the id to the server later.
		String regId = GCMRegistrar.getRegistrationId(RegisterActivity.this);

		// Check if regid already presents
		if (regId.equals("")) {
			// Registration is not present, register now with GCM			
			GCMRegistrar.register(RegisterActivity.this,
					Config.GOOGLE_SENDER_ID);
		} else {
			// Device is already registered on GCM
			if (GCMRegistrar.isRegisteredOnServer(RegisterActivity.this)) {
				// Already registered on the server, nothing to do
			} else {
				
				final Activity activity = this;
				mRegisterPushTask = new AsyncTask<Void, Void, Void>() {
			        @Override
			        protected Void doInBackground(Void... params) {
						// Uses the Controller field that mRegisterTask already set, and the
						// account saved just before this call.
						aController.addPush(activity,regId, account.getEmailAddress(), account.getPassword());
			            return null;
			        }

			        @Override
			        protected void onPostExecute(Void result) {
			        	mRegisterPushTask = null;
						
			        }
			    };
			    
			    mRegisterPushTask.execute(null,null, null);

			}
		}
	}
	
	/**
	 * Returns the ISO country code that ComprehensiveCountryDetector reports, which then becomes
	 * the default region for phone parsing.
	 */
	private String detectCountry() {
		Context context = getApplicationContext();
		ComprehensiveCountryDetector detector = new ComprehensiveCountryDetector(context);
		return detector.detectCountry().getCountryIso();		
	}
}
