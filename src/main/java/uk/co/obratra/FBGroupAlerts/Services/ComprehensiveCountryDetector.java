/*
 * Picks a country code for the device and tags it with its source, trying the network, then the
 * SIM, then the locale.
 */
package uk.co.obratra.FBGroupAlerts.Services;

import android.content.Context;
import android.location.Country;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class ComprehensiveCountryDetector {

	private final Context mContext;

	public ComprehensiveCountryDetector(Context context) {
		mContext = context;
	}

	// The mobile network's country, else the SIM's, else the default locale's
	public Country detectCountry() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// An empty or null code means the source doesn't know, so the next one is tried.
		if (!TextUtils.isEmpty(tm.getNetworkCountryIso())) {
			return new Country(tm.getNetworkCountryIso(), Country.COUNTRY_SOURCE_NETWORK);
		}
		if (!TextUtils.isEmpty(tm.getSimCountryIso())) {
			return new Country(tm.getSimCountryIso(), Country.COUNTRY_SOURCE_SIM);
		}
		// This may be empty when the default locale has no country.
		return new Country(Locale.getDefault().getCountry(), Country.COUNTRY_SOURCE_LOCALE);
	}
}
