/*
 * Immutable account record, filled in through its Builder. Every field is final and build copies
 * the builder's current values, so later setter calls don't change accounts already built.
 */
package uk.co.obratra.FBGroupAlerts.Models;

public class Account {

	// The server numbers its users from 1
	public static final int USER_ID_NOT_ASSIGNED = 0;

	private final int userId;
	private final String username, password, countryCode, emailAddress, mobileNumber;

	private Account(Builder b) {
		userId = b.userId; username = b.username; password = b.password;
		countryCode = b.countryCode; emailAddress = b.emailAddress; mobileNumber = b.mobileNumber;
	}

	public int getUserId() { return userId; }
	public String getUsername() { return username; }
	public String getPassword() { return password; }
	public String getCountryCode() { return countryCode; }
	public String getEmailAddress() { return emailAddress; }
	public String getMobileNumber() { return mobileNumber; }

	public static class Builder {
		private int userId = USER_ID_NOT_ASSIGNED;
		/**
		 * Strings that are never set stay null.
		 */
		private String username, password, countryCode, emailAddress, mobileNumber;

		public Builder setUserId(int userId) { this.userId = userId; return this; }
		public Builder setUsername(String username) { this.username = username; return this; }
		public Builder setPassword(String password) { this.password = password; return this; }
		public Builder setCountryCode(String countryCode) { this.countryCode = countryCode; return this; }
		public Builder setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; return this; }
		public Builder setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; return this; }

		/**
		 * The builder can be reused, and each build takes a snapshot of its values at that moment.
		 */
		public Account build() { return new Account(this); }
	}
}
