/*
 * Storage for the single saved Account, read with load and written with save.
 */
package uk.co.obratra.FBGroupAlerts.dao;

import uk.co.obratra.FBGroupAlerts.Models.Account;

public interface AccountDao {
	Account load();
	void save(Account account);
}
