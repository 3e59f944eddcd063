package com.heytap.smarthome.api.transaction;

import java.util.concurrent.TimeUnit;

public interface ITransactionManager {

	void setIntercepter(ITransactionIntercepter intercepter);

	/**
	 * 启动一个transaction，并指定执行线程
	 * 
	 * @param transaction
	 *            要执行的transaction
	 * @param worker
	 *            执行线程
	 * @return 参数为空或提交前产生异常返回0，否则返回transactionId(大于0)
	 */
	int startTransaction(BaseTransaction transaction, e.j.c.c worker);

	/**
	 * 启动一个transaction，用缺省的io线程执行
	 * 
	 * @param transaction
	 *            要执行的transaction
	 * @return 参数为空或提交前产生异常返回0，否则返回transactionId(大于0)
	 */
	int startTransaction(BaseTransaction transaction);

	/**
	 * 延迟启动一个transaction，并指定执行线程
	 * 
	 * @param transaction
	 *            要执行的transaction
	 * @param worker
	 *            执行线程
	 * @param delay
	 *            延迟时间
	 * @param unit
	 *            延迟时间单位
	 * @return 参数为空或提交前产生异常返回0，否则返回transactionId(大于0)
	 */
	int startTransaction(BaseTransaction transaction, e.j.c.c worker, long delay, TimeUnit unit);

	/**
	 * Cancels every registered transaction whose tag equals the tag of tagable; does nothing for a
	 * null tagable or tag.
	 */
	void cancel(ITagable tagable);
}
