package com.heytap.smarthome.api.transaction;

/**
 * Watches transactions as TransactionManager submits, starts and ends them.
 */
public interface ITransactionIntercepter {
	/**
	 * Receives the task together with the delay, in milliseconds, it was submitted with.
	 */
	void onSubmit(BaseTransaction task, long delayMs);

	void onStart(BaseTransaction task);

	void onEnd(BaseTransaction task);
}
