package com.heytap.smarthome.api.transaction;

/**
 * Receives a transaction's result (held weakly by BaseTransaction).
 */
public interface TransactionListener<T> {
	/**
	 * The listener is held weakly, so the caller must keep its own reference or results are lost.
	 */
	void onTransactionSucess(int type, int id, int code, T result);

	void onTransactionFailed(int type, int id, int code, Object ext);
}
