/*
 * Process-wide singleton that submits BaseTransactions to workers and tracks live ones by id.
 * startTransaction registers the task, notifies the interceptor, obtains a worker from the given
 * e.j.c.c, schedules the task, and stores the worker and result on it so setCanceled can stop
 * them. While running, the task calls back startTask and endTask, and endTask removes the entry.
 * Every access to the tracking map is synchronized on the map.
 */
package com.heytap.smarthome.api.transaction;

import com.heytap.smarthome.api.scheduler.ISchedulers;

import e.j.c.b;
import e.j.c.c;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TransactionManager implements ITransactionManager {

	private static TransactionManager mInstance;
	/**
	 * Shared worker source, created on first use by getScheduler.
	 */
	private static ISchedulers mSchedulers;

	public static TransactionManager getInstance(){
		if (mInstance == null) {
			synchronized (TransactionManager.class) {
				if (mInstance == null) {
					mInstance = new TransactionManager();
				}
			}
		}
		return mInstance;
	}

	public static ISchedulers getScheduler() {
		if (mSchedulers == null) {
			synchronized (TransactionManager.class) {
				if (mSchedulers == null) {
					mSchedulers = new Schedulers();
				}
			}
		}
		return mSchedulers;
	}

	/**
	 * Keyed by transaction id; entries are removed by endTask, cancel(ITagable) and quit.
	 */
	private final HashMap<Integer, BaseTransaction> mTransactions = new HashMap<Integer, BaseTransaction>();
	private ITransactionIntercepter mIntercepter;

	@Override
	public void setIntercepter(ITransactionIntercepter intercepter){
		mIntercepter = intercepter;
	}

	@Override
	public void cancel(ITagable tagable){
		String tag = null;
		if (tagable != null) {
			tag = tagable.getTag();
		}
		// A null tagable or null tag cancels nothing, so untagged transactions can only be
		// cancelled by id through cancelTask.
		if (tag == null) {
			return;
		}
		synchronized (mTransactions) {
			Iterator<Map.Entry<Integer, BaseTransaction>> iters = mTransactions
					.entrySet().iterator();
			while (iters.hasNext()) {
				Map.Entry<Integer, BaseTransaction> entry = iters.next();
				if (entry == null) {
					continue;
				}
				BaseTransaction task = entry.getValue();
				if (task == null) {
					continue;
				}
				if (tag.equals(task.getTag())) {
					task.setCanceled();
					// Removing through the iterator allows deletion during the loop without
					// ConcurrentModificationException.
					iters.remove();
				}
			}
		}
	}

	public void cancelTask(int taskId){
		BaseTransaction task;
		synchronized (mTransactions) {
			task = mTransactions.get(taskId);
		}
		if (task != null) {
			// Called outside the lock; the entry stays until the task's own onEnd removes it.
			task.setCanceled();
		}
	}

	public void endTask(BaseTransaction task){
		if (mIntercepter != null) {
			mIntercepter.onEnd(task);
		}
		synchronized (mTransactions) {
			mTransactions.remove(task.getId());
		}
	}

	public void quit(){
		synchronized (mTransactions) {
			// Only forgets tracked tasks; none of them is cancelled.
			mTransactions.clear();
		}
	}

	public void startTask(BaseTransaction task){
		if (mIntercepter != null){
			mIntercepter.onStart(task);
		}
	}

	@Override
	public int startTransaction(BaseTransaction transaction) {
		return startTransaction(transaction, getScheduler().io());
	}

	public void submitTask(BaseTransaction task, long delay){
		if (mIntercepter != null){
			mIntercepter.onSubmit(task, delay);
		}
	}

	@Override
	public int startTransaction(BaseTransaction task, e.j.c.c worker) {
		if (task == null) {
			return 0;
		} else {
			int id = 0;
			try {
				task.setTransactionManager(this);
				synchronized (mTransactions) {
					// Registered before scheduling, because a fast task's endTask could otherwise
					// run before the put and leave a stale entry.
					mTransactions.put(task.getId(), task);
				}
				submitTask(task, 0);
				id = task.getId();
				c.a cacheWorker = worker.a();
				b result = cacheWorker.a(task);
				task.setWorker(cacheWorker);
				task.setResult(result);
			} catch (Exception e) {
				// Failures are reported to the listener with the exception as ext instead of being
				// thrown.
				task.notifyFailed(BaseTransaction.FAILED_CODE, e);
			}
			return id;
		}
	}

	@Override
	public int startTransaction(BaseTransaction task, e.j.c.c worker, long delay, TimeUnit unit) {
		if (task == null) {
			return 0;
		} else {
			int id = 0;
			try {
				task.setTransactionManager(this);
				synchronized (mTransactions) {
					mTransactions.put(task.getId(), task);
				}
				// The interceptor gets the delay in milliseconds (2 SECONDS becomes 2000), while
				// the worker gets the original delay and unit.
				submitTask(task, unit.toMillis(delay));
				id = task.getId();
				c.a cacheWorker = worker.a();
				b result = cacheWorker.b(task, delay, unit);
				task.setWorker(cacheWorker);
				task.setResult(result);
			} catch (Exception e) {
				task.notifyFailed(BaseTransaction.FAILED_CODE, e);
			}
			return id;
		}
	}

	private TransactionManager() {
	}
}
