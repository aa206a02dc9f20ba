/*
 * OkHttp Dns implementation that gives a lookup a time limit. It runs InetAddress.getAllByName on
 * a separate thread and waits at most the given number of seconds. A timeout or any lookup error
 * becomes UnknownHostException, the exception OkHttp expects from Dns.lookup.
 */
package com.pelnetro.yunxietong.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;

/**
 * 带超时的DNS解析
 */
public class DnsUtils implements Dns {

    /**
     * In seconds. With 0, get gives up at once unless the lookup has already finished.
     */
    private final long timeout;

    /**
     * @param timeout 超时秒数
     */
    public DnsUtils(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        FutureTask<List<InetAddress>> task = new FutureTask<>(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                return Arrays.asList(InetAddress.getAllByName(hostname));
            }
        });
        // A new thread for each call lets the caller stop waiting. After a timeout that thread is
        // left to finish on its own.
        new Thread(task).start();
        try {
            // Returns every address, in the order InetAddress returned them.
            return task.get(timeout, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Catches TimeoutException, ExecutionException from a failed lookup and
            // InterruptedException alike. The caught exception is attached as the cause.
            UnknownHostException exception = new UnknownHostException("解析失败: " + hostname);
            exception.initCause(e);
            throw exception;
        }
    }
}
