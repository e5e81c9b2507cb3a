/*
 * Lazily creates one shared thread pool for background work and hands it out as a plain Executor;
 * PlayerBackgroundView runs its bitmap blurring on it.
 */
package com.ja.adx.qiming.internal;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理器
 * 提供统一的线程池，用于后台任务执行。
 */
public class ExecutorManager {
  public static ExecutorManager instance;
  public final ThreadPoolExecutor executor;

  /**
   * 获取 ExecutorManager 的单例实例。
   *
   * @return ExecutorManager 实例。
   */
  public static ExecutorManager getInstance() {
    if (instance == null) {
      synchronized (ExecutorManager.class) {
        if (instance == null) {
          instance = new ExecutorManager();
        }
      }
    }
    return instance;
  }

  /**
   * 获取线程池实例。
   *
   * @return Executor 实例。
   */
  public Executor getExecutor() {
    return executor;
  }

  /**
   * 初始化线程池。
   */
  public ExecutorManager() {
    this.executor = createExecutor();
  }

  /**
   * 创建线程池。
   *
   * @return ThreadPoolExecutor 实例。
   */
  public final ThreadPoolExecutor createExecutor() {
    // Threads beyond the 2 core ones start only once the 16-slot queue is full. With 10 threads
    // busy and the queue full, the oldest queued task is dropped so the new one can enter. Idle
    // extra threads end after 20 seconds.
    int corePoolSize = 2;
    int maxPoolSize = 10;
    long keepAliveTime = 20L;
    TimeUnit unit = TimeUnit.SECONDS;
    // 任务队列容量
    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(16);
    // 拒绝策略：丢弃队列中等待最久的任务，也不抛异常
    ThreadPoolExecutor.DiscardOldestPolicy handler = new ThreadPoolExecutor.DiscardOldestPolicy();
    return new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue,
        handler);
  }

}
