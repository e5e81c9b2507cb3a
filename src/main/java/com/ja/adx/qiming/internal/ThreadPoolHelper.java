/*
 * Provides one lazily created shared pool for background tasks. getInstance builds the ThreadPool
 * once, and the ThreadPool builds its executor on the first execute call. execute discards null
 * runnables, and download tasks whose package name or task key matches one still waiting in the
 * queue, then hands the rest to a fixed-size executor with an unbounded queue.
 */
package com.ja.adx.qiming.internal;

import android.text.TextUtils;

import com.ja.adx.qiming.utils.LogUtil;

import java.util.Collection;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPoolHelper {
	public static volatile ThreadPool instance = null;

	public static ThreadPool getInstance() {
		if (instance == null) {
			// The volatile field plus a second null check under the lock give one instance, fully
			// constructed when other threads see it.
			synchronized (ThreadPoolHelper.class) {
				if (instance == null) {
					int cpu_num = Runtime.getRuntime().availableProcessors();
					// Core and maximum are equal, e.g. 4 processors give 9 threads. With an
					// unbounded queue, extra tasks wait rather than add threads, and a
					// keepAliveTime of 0 does not retire core threads.
					int corePoolSize = cpu_num * 2 + 1;
					int maximumPoolSize = corePoolSize;
					long keepAliveTime = 0;
					LogUtil.iD("cpu num:" + cpu_num);
					instance = new ThreadPool(corePoolSize, maximumPoolSize, keepAliveTime);
				}
			}
		}
		return instance;
	}

	public static class ThreadPool {
		public int corePoolSize;// 核心线程数
		public int maximumPoolSize;// 最大线程数
		public long keepAliveTime;// 闲置线程存活时间
		public ThreadPoolExecutor executor = null;

		public ThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
			super();
			this.corePoolSize = corePoolSize;
			this.maximumPoolSize = maximumPoolSize;
			this.keepAliveTime = keepAliveTime;
		}

		public synchronized void execute(Runnable runnable) {
			if (runnable == null) {
				return;
			}
			if (executor == null) {
				executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.MILLISECONDS,
						new LinkedBlockingDeque<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
			}
			// The duplicate check reads the executor's queue, so it must follow executor creation.
			if(hasDuplicate(runnable)){
				return;
			}
			executor.execute(runnable);
		}

		// A task is a duplicate if a queued task has the same package name or task key.
		public final boolean hasDuplicate(Runnable newRunnable) {
			// Only queued tasks are compared; a task already taken by a worker does not block an
			// identical resubmission.
			Collection<Runnable> collection=executor.getQueue();
			if(collection==null||collection.size()==0){
				return false;
			}
			DownloadTask o1=null;
			if(newRunnable instanceof TaskRunnable){
				o1=((TaskRunnable)newRunnable).getTask();
				if(o1==null){
					return false;
				}
			} else {
				return false;
			}
			for(Runnable runnable:collection){
				if(runnable instanceof TaskRunnable){
					DownloadTask o2=((TaskRunnable)runnable).getTask();
					if(o2==null){
						continue;
					}
					// Null or empty names never match, so two tasks that both lack a package name
					// still fall through to the task-key test.
					if(!TextUtils.isEmpty(o2.getPackageName())&&!TextUtils.isEmpty(o1.getPackageName())&&o2.getPackageName().equals(o1.getPackageName())){
						return true;
					}
					if(!TextUtils.isEmpty(o2.getTaskKey())&&!TextUtils.isEmpty(o1.getTaskKey())&&o2.getTaskKey().equals(o1.getTaskKey())){
						return true;
					}
				}
			}
			return false;
		}
	}

}
