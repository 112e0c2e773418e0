/*
 * Keeps the Account in the private "account" preferences file, one key per field, so it survives
 * restarts.
 */
package uk.co.obratra.FBGroupAlerts.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;

import uk.co.obratra.FBGroupAlerts.Models.Account;
import uk.co.obratra.FBGroupAlerts.dao.AccountDao;

public class SharedPreferenceAccountDao implements AccountDao {

	private final SharedPreferences prefs;

	public SharedPreferenceAccountDao(Context context) {
		// Every instance opens the same named file, so one made in a test sees what the app saved.
		prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);
	}

	@Override
	public Account load() {
		// With nothing saved, this gives user id 0 and null strings.
		return new Account.Builder()
			.setUserId(prefs.getInt("userId", Account.USER_ID_NOT_ASSIGNED))
			.setUsername(prefs.getString("username", null))
			.setPassword(prefs.getString("password", null))
			.setCountryCode(prefs.getString("countryCode", null))
			.setEmailAddress(prefs.getString("emailAddress", null))
			.setMobileNumber(prefs.getString("mobileNumber", null))
			.build();
	}

	@Override
	public void save(Account account) {
		// A null string removes its key, so saving a bare Builder account clears the stored one
		// back to id 0.
		prefs.edit()
			.putInt("userId", account.getUserId())
			.putString("username", account.getUsername())
			.putString("password", account.getPassword())
			.putString("countryCode", account.getCountryCode())
			.putString("emailAddress", account.getEmailAddress())
			.putString("mobileNumber", account.getMobileNumber())
			.commit();
	}
}
