/*
 * Keeps one lazily created thread pool that all background work is submitted to through run.
 * shutdown stops the pool, waits up to five seconds for queued tasks and clears the singleton. The
 * next getInstance call then builds a fresh pool.
 */
package com.data.jg.util;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *
 * 线程运行类<br>
 *
 * */

public class ThreadRunnable {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ThreadRunnable instance;
    private ThreadPoolExecutor threadPoolExecutor = null ;
    // 时间为 0 秒
    private final static long KEEP_ALIVE_TIME      = 0 ;
    /**
     * The work queue is unbounded and never fills, so the pool does not grow past the five core
     * threads; this maximum and the zero keep-alive have no effect.
     */
    private final static int MAX_POOL_SIZE         = 8 ;
    private final static int CORE_POOL_SIZE        = 5 ;

	//禁止外部创建实例对象
    private ThreadRunnable() {
        LinkedBlockingDeque<Runnable> linkedBlockingDeque =
                new LinkedBlockingDeque<Runnable>();

        threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
                MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                linkedBlockingDeque);
    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads from each building a pool.
     */
    public static ThreadRunnable getInstance(){
        if(instance == null){
            synchronized (ThreadRunnable.class){
                if(instance == null){
                    instance = new ThreadRunnable();
                }
            }
        }
        return instance;
    }

    public final void run(Runnable runnable) {
            // A reference kept from before shutdown points at a stopped pool, so a later execute
            // on it is rejected, whereas getInstance would return a new pool.
            threadPoolExecutor.execute(runnable);
    }

    // 等已提交的上报发完再关闭, 进程退出前调用
    public void shutdown(){
        // Stops new submissions but lets tasks already queued run; the wait gives them at most
        // five seconds.
        threadPoolExecutor.shutdown();
        try {
            threadPoolExecutor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        // Cleared even if the wait timed out or was interrupted, so the old pool may still be
        // finishing tasks while a new one is created.
        instance = null;
    }

}
