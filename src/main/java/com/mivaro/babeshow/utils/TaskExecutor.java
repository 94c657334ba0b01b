/*
 * Runs Runnables either on a pool of daemon background threads or on the Android main thread.
 */
package com.mivaro.babeshow.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台任务执行器：后台线程空闲 30 秒后自动结束（守护线程，不阻止进程退出）；
 * runTaskOnUiThread 把任务投递到主线程。
 */
public class TaskExecutor {

	/**
	 * With zero core threads and a SynchronousQueue, nothing is queued: each task takes an idle
	 * thread or a new one, and there is no upper limit on the thread count.
	 */
	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L,
			TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
				private final AtomicInteger count = new AtomicInteger(1);

				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "TaskExecutor #" + count.getAndIncrement());
					t.setDaemon(true);
					return t;
				}
			});

	/**
	 * 在后台线程执行
	 */
	public static void executeTask(Runnable task) {
		EXECUTOR.execute(task);
	}

	/**
	 * 在主线程执行：已在主线程时直接运行，否则投递到主线程队列
	 */
	public static void runTaskOnUiThread(Runnable task) {
		// On the main thread the task runs synchronously, before this method returns; from any
		// other thread it runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}
}
