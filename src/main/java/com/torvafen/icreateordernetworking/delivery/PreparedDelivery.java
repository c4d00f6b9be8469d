/*
 * Handle for a prepared delivery, later either committed or rolled back.
 */
package com.torvafen.icreateordernetworking.delivery;

public interface PreparedDelivery {
	boolean commit();

	void rollback();
}
