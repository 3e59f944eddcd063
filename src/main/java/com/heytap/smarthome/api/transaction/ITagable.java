package com.heytap.smarthome.api.transaction;

/**
 * Something with a tag; TransactionManager.cancel cancels the transactions carrying the same tag.
 */
public interface ITagable {
	/**
	 * One TransactionManager.cancel call cancels every transaction that carries this same tag.
	 */
	String getTag();
}
