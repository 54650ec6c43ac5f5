/*
 * Keeps one TCP connection to a server on the loopback address, port 9191, and writes each report
 * to it as one JSON text line. All socket work runs as tasks on a small thread pool. The connect
 * and send tasks share isConnected, socket, writer and buffer under the client's own monitor. A
 * failed send, or a send while disconnected, buffers the message, closes the socket and queues a
 * reconnect, and a successful connect replays the buffer. Failed connects are retried from a
 * single timer thread every ten seconds, up to three times.
 */
package com.qualefen.coreservice.client.upload.bi;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class BiSocketClient {

    private static final String TAG = "BiSocketClient";

    /**
     * 是否正在连接服务器状态
     */
    private boolean isConnected = false;
    /**
     * 核心线程数
     */
    private static final int CORE_THREAD_POOL_SIZE = 3;
    /**
     * 最大线程数
     */
    private static final int MAX_THREAD_POOL_SIZE = 10;
    /**
     * Handle 没有处理的任务最多持有 20 个
     */
    private static final int MAX_BUF_SIZE = 20;
    /**
     * 线程池
     */
    private ExecutorService executorService;
    /**
     * 定时轮询执行器
     */
    private ScheduledExecutorService timerExecutor;
    /**
     * 连接端口号
     */
    private static final int PORT = 9191;

    /**
     * 尝试次数
     */
    private AtomicInteger retryCount;

    /**
     * 最大的轮询次数
     */
    private static final int MAX_RETRY = 3;

    /**
     * 每次轮询的间隔
     */
    private static final int DELAY_SECONDS = 10;

    /**
     * 轮询的句柄
     */
    private ScheduledFuture timerFuture;
    /**
     * 连接 socket
     */
    private Socket socket;
    /**
     * Stream and writer of the current socket. They are replaced on each successful connect and
     * closed by handleSocketBroken.
     */
    private OutputStream outputStream;
    private BufferedWriter bufferedWriter;
    /**
     * 最多缓存发送失败的 20 条消息，用 FIFO 的方式存储
     */
    private LimitQueue<String> bufferMsg;

    public BiSocketClient() {
        // 初始化 socket 客户端线程池
        AtomicInteger threadNum = new AtomicInteger(0);
        // The work queue is unbounded, so the pool does not grow past its three core threads and
        // extra tasks wait in the queue. One of those threads stays blocked in checkConnectStatus
        // while a connection is open.
        executorService = new ThreadPoolExecutor(CORE_THREAD_POOL_SIZE, MAX_THREAD_POOL_SIZE, 0L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "BiSocketClient Thread-" + threadNum.incrementAndGet());
            }
        });

        timerExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "BiSocketClient Timer");
            }
        });
        retryCount = new AtomicInteger(0);
        bufferMsg = new LimitQueue<>(MAX_BUF_SIZE);
    }

    /**
     * 连接 bi socketServer 服务端
     */
    public void connectServer() {
        Log.i(TAG, "connectServer");
        // The connect runs on the pool under the client's monitor, so it cannot overlap a send or
        // another connect. Calling it while already connected only resets the retry state.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (BiSocketClient.this) {
                    if (isConnected) {
                        resetRetryConnect();
                        return;
                    }

                    try {
                        // getByName(null) yields the loopback address, so the server has to be on
                        // the same device.
                        InetAddress address = InetAddress.getByName(null);
                        // This constructor connects at once and throws IOException when it cannot,
                        // so the isConnected check below passes whenever it returns.
                        socket = new Socket(address, PORT);
                        if (socket.isConnected()) {
                            Log.i(TAG, "socket connectServer success!");
                            isConnected = true;
                            outputStream = socket.getOutputStream();
                            bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
                            resetRetryConnect();
                            // The watcher gets this exact socket so it can later tell whether the
                            // client has moved on to a newer one.
                            checkConnectStatus(socket);
                            // Runs after isConnected is set, so replayed messages are written
                            // instead of being buffered again.
                            sendBufferMsg();
                        }
                    } catch (IOException e) {
                        Log.i(TAG, "socket connectServer failed:" + e.toString());
                        // Each failed attempt schedules the next; retryConnectServer enforces the
                        // limit.
                        retryConnectServer();
                    }
                }
            }
        });
    }


    public void biReport(final String tableName, final String data) {
        biReport("bi_type_normal", 0, tableName, data);
    }

    /**
     * bi数据上报接口
     *
     * @param type      bi日志类型
     * @param level     bi日志等级
     * @param tableName 表名
     * @param data      数据内容
     */
    public void biReport(final String type, final int level, final String tableName, final String data) {
        // A null or empty table name or data drops the report without a log. This form always
        // sends notForce as true.
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(data)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tableName", tableName);
                jsonObject.put("data", data);
                jsonObject.put("type", type);
                jsonObject.put("level", level);
                jsonObject.put("notForce", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If a put threw, the partly filled object is still sent.
            sendSocketMsg(jsonObject.toString());
        }
    }

    /**
     * Same as the four-argument form, except the caller chooses notForce.
     */
    public void biReport(final String type, final int level, final String tableName, final String data, boolean notForce) {
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(data)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tableName", tableName);
                jsonObject.put("data", data);
                jsonObject.put("type", type);
                jsonObject.put("level", level);
                jsonObject.put("notForce", notForce);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendSocketMsg(jsonObject.toString());
        }
    }


    /**
     * 连接 bi socket 失败后自动重连服务端
     */
    private void retryConnectServer() {
        // Trace: the first connect fails with count 0, so a retry is scheduled, which raises the
        // count to 1 and connects. Failures at counts 1 and 2 schedule again. A failure at count 3
        // resets the count to 0 and stops. That gives one first attempt plus three retries, ten
        // seconds apart. A later connectServer call starts a new round.
        if (retryCount.get() >= MAX_RETRY) {
            resetRetryConnect();
            Log.i(TAG, "stop retry connectServer");
            return;
        }
        timerFuture = timerExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                retryCount.incrementAndGet();
                Log.i(TAG, "retry connectServer-" + retryCount.get());
                connectServer();
            }
        }, DELAY_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * 重置重试连接次数
     */
    private void resetRetryConnect() {
        // Cancels any pending retry, so a success or a give-up leaves no stale reconnect
        // scheduled.
        if (timerFuture != null) {
            timerFuture.cancel(true);
        }

        retryCount.set(0);
    }

    /**
     * 通过 socket 发送 bi 数据
     */
    private void sendSocketMsg(final String msg) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (BiSocketClient.this) {
                    // The writer is null until the first successful connect, so messages sent
                    // before then take the broken path and are buffered.
                    if (isConnected && bufferedWriter != null) {
                        try {
                            bufferedWriter.write(msg);
                            bufferedWriter.newLine();
                            // Flushing after each line pushes every report out at once instead of
                            // waiting for the buffer to fill.
                            bufferedWriter.flush();
                            Log.v(TAG, "send bi socket msg：" + msg);
                        } catch (IOException e) {
                            Log.e(TAG, "sendSocketMsg failed:" + e.toString());
                            handleSocketBroken(msg);
                        }
                    } else {
                        handleSocketBroken(msg);
                    }
                }
            }
        });
    }

    /**
     * 检查连接状态的辅助方法
     */
    private void checkConnectStatus(final Socket socket) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is = socket.getInputStream();
                    // Blocks until the server sends a byte or closes the stream; -1 means the
                    // stream was closed. The task ends after this one read either way.
                    int len = is.read();
                    if (len == -1) {
                        Log.i(TAG, "the socket connection is interrupted!");
                        // Under the client's lock, and only while this is still the client's socket.
                        synchronized (BiSocketClient.this) {
                            // A watcher left over from an earlier socket must not mark a newer
                            // connection as down.
                            if (BiSocketClient.this.socket == socket) {
                                isConnected = false;
                                resetRetryConnect();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 处理发现 socket 断链的情况
     */
    private void handleSocketBroken(String msg) {
        Log.i(TAG, "handleSocketBroken");
        // Runs inside a send task that already holds the monitor. The message is buffered first,
        // then the old socket is closed, and the reconnect is queued to run after the current
        // task.
        isConnected = false;
        bufferMsg.offer(msg);
        closeResource(bufferedWriter);
        closeResource(outputStream);
        closeResource(socket);
        connectServer();
    }

    /**
     * 将处理失败的 msg 消息重新发送
     */
    private void sendBufferMsg() {
        // Each replay becomes a new send task that runs only after this connect task releases the
        // monitor. Clearing at once is correct because a replay that fails again re-buffers its
        // own copy.
        for (String msg : bufferMsg) {
            sendSocketMsg(msg);
        }
        bufferMsg.clear();
    }

    /**
     * 关闭 socket 资源
     */
    private void closeResource(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 定长队列
     */
    private class LimitQueue<E> extends LinkedList<E> {
        private int limit;

        public LimitQueue(int limit) {
            this.limit = limit;
        }

        /**
         * When the list already holds limit items, the head is dropped before appending. With
         * limit 20, the 21st buffered message evicts the first and the size stays 20.
         */
        @Override
        public boolean offer(E e) {
            if (size() >= limit) {
                poll();
            }
            return super.offer(e);
        }
    }
}
