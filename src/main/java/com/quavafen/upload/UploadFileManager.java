/*
 * Uploads each task's files one at a time on a single background thread, as multipart POSTs built
 * by hand over HttpURLConnection, and posts every listener callback to the main thread. Tasks stay
 * in uploads by id while running or after a failure. finishedCounts records how many files
 * succeeded, so setRetry(true) followed by startUpload resumes at the first unfinished file.
 * removeUpload drops both entries; the worker checks uploads before each file and each 8 KB chunk,
 * so removal stops the transfer. Errors surface as NetworkError for I/O and as ServerError for a
 * non-2xx status or a result.status other than 1.
 */
package com.quavafen.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.quavafen.upload.listener.UploadListener;
import com.quavafen.upload.model.UploadOptions;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件上传管理：每个文件以multipart/form-data POST到任务的地址（字段"data"为请求参数json，
 * 字段"file"为文件内容），在工作线程上依次发送并回报进度。失败的任务保留，可按id重试或移除。
 * 回调的含义见{@link UploadListener}。
 */
public class UploadFileManager {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String LINE_END = "\r\n";
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile UploadFileManager instance;

    /**
     * Membership doubles as the stop signal: the worker ends a task once its id is gone. Both the
     * main thread and the worker read and write this map, hence ConcurrentHashMap.
     */
    private final Map<Long, UploadOptions> uploads = new ConcurrentHashMap<>();
    /** 已上传成功的文件数，重试时从失败的文件继续 */
    private final Map<Long, Integer> finishedCounts = new ConcurrentHashMap<>();
    /**
     * A single thread runs tasks strictly in submission order; a second task waits until the first
     * one ends.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UploadFileManager() {
    }

    public static UploadFileManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadFileManager.class) {
                if (instance == null) {
                    instance = new UploadFileManager();
                }
            }
        }
        return instance;
    }

    /**
     * 发起上传
     *
     * @param files      本地文件路径
     * @param url        上传地址
     * @param headParams 随文件发送的请求参数（如phead）
     * @param listener   回调，可为null
     * @return 任务id；请求无法受理时为-1（listener收到onError）
     */
    public long requestUpload(String[] files, String url, JSONObject headParams,
                              final UploadListener listener) {
        // Checks run in order and the first problem wins: empty url, then no files, then the first
        // path that is null or not a regular file. For example, {"a.jpg", "b.png"} where only
        // a.jpg exists gives "file not found: b.png".
        String problem = null;
        if (TextUtils.isEmpty(url)) {
            problem = "upload url is empty";
        } else if (files == null || files.length == 0) {
            problem = "no file to upload";
        } else {
            for (String path : files) {
                if (path == null || !new File(path).isFile()) {
                    problem = "file not found: " + path;
                    break;
                }
            }
        }
        if (problem != null) {
            final VolleyError error = new VolleyError(problem);
            if (listener != null) {
                // The error is posted, so it reaches the listener on the main thread after
                // requestUpload has already returned -1.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                    }
                });
            }
            return -1;
        }
        // UploadOptions copies the array, so later changes to files do not affect the task.
        UploadOptions options = new UploadOptions(files, url, headParams, listener);
        startUpload(options);
        return options.getId();
    }

    /**
     * 按id找到仍在管理器中的任务（进行中或失败待重试）
     */
    public UploadOptions findOptions(long id) {
        return uploads.get(id);
    }

    /**
     * 开始（或重试）一个任务。重试（{@link UploadOptions#isRetry()}）时从失败的文件继续，
     * 否则从第一个文件开始。正在进行的任务不重复开始。
     */
    public void startUpload(final UploadOptions options) {
        // The running check prevents two worker runs of one task; a null options is ignored.
        if (options == null || options.isRunning()) {
            return;
        }
        final long id = options.getId();
        Integer finished = finishedCounts.get(id);
        // Only a retry that has a recorded count skips files. Example: with 3 files where the
        // second failed, finishedCounts holds 1 and a retry starts at index 1; without
        // setRetry(true) it starts again at 0.
        final int startIndex = options.isRetry() && finished != null ? finished : 0;
        // Clearing the flag means a later plain startUpload restarts from the first file.
        options.setRetry(false);
        // running is set before queuing, so a repeat call made while this task waits behind
        // another is also rejected.
        options.setRunning(true);
        uploads.put(id, options);
        // Storing startIndex discards a stale count when a fresh start begins at 0.
        finishedCounts.put(id, startIndex);
        // onSuccess is posted before the worker posts onStart, and the main thread handles posts
        // in order, so the listener sees them in that order.
        notifyListener(options, new ListenerCall() {
            @Override
            public void call(UploadListener listener) {
                listener.onSuccess(options);
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runUpload(options, startIndex);
            }
        });
    }

    /**
     * 移除任务；正在进行的任务在当前数据块后停止，不再回报结果
     */
    public void removeUpload(long id) {
        uploads.remove(id);
        finishedCounts.remove(id);
    }

    /**
     * Runs on the executor thread and sends files from startIndex onward, recording i + 1 after
     * each file succeeds.
     */
    private void runUpload(final UploadOptions options, int startIndex) {
        final long id = options.getId();
        notifyListener(options, new ListenerCall() {
            @Override
            public void call(UploadListener listener) {
                listener.onStart();
            }
        });
        String[] files = options.getFiles();
        boolean removed = false;
        try {
            for (int i = startIndex; i < files.length; i++) {
                // A removal between files ends the loop without onCancelled or onFailed; only
                // onStop follows.
                if (!uploads.containsKey(id)) {
                    removed = true;
                    break;
                }
                uploadFile(options, i, new File(files[i]));
                // Written only after uploadFile returns, so a failed file is not counted and a
                // retry sends it again from its start.
                finishedCounts.put(id, i + 1);
            }
            // On completion the task leaves both maps and the listener gets onCancelled, which the
            // listener contract uses to mean all files are done.
            if (!removed && uploads.containsKey(id)) {
                uploads.remove(id);
                finishedCounts.remove(id);
                options.setRunning(false);
                notifyListener(options, new ListenerCall() {
                    @Override
                    public void call(UploadListener listener) {
                        listener.onCancelled(options);
                    }
                });
            }
        } catch (Exception e) {
            // A failed task keeps its map entries so it can be retried. onFailed is posted only if
            // the task is still present, so the "upload removed" exception thrown after a removal
            // ends here silently.
            options.setRunning(false);
            if (uploads.containsKey(id)) {
                notifyListener(options, new ListenerCall() {
                    @Override
                    public void call(UploadListener listener) {
                        listener.onFailed(options);
                    }
                });
            }
        } finally {
            // onStop is posted on every exit path, after any onCancelled or onFailed.
            options.setRunning(false);
            notifyListener(options, new ListenerCall() {
                @Override
                public void call(UploadListener listener) {
                    listener.onStop();
                }
            });
        }
    }

    /**
     * 上传一个文件
     */
    private void uploadFile(final UploadOptions options, final int index, File file)
            throws VolleyError {
        final long id = options.getId();
        final String fileName = file.getName();
        // The hex nanoTime suffix gives each request its own boundary string.
        String boundary = "----QuavafenUpload" + Long.toHexString(System.nanoTime());
        JSONObject params = options.getHeadParams();
        // Part layout: boundary, the "data" part holding headParams as JSON ("{}" when null),
        // boundary, then the "file" part headers. The file bytes go between head and tail. Quotes
        // in the file name become underscores so the header value stays well formed.
        String head = "--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"data\"" + LINE_END
                + "Content-Type: application/json; charset=utf-8" + LINE_END + LINE_END
                + (params != null ? params.toString() : "{}") + LINE_END
                + "--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName.replace("\"", "_") + "\"" + LINE_END
                + "Content-Type: " + getMimeType(fileName) + LINE_END + LINE_END;
        String tail = LINE_END + "--" + boundary + "--" + LINE_END;
        byte[] headBytes = head.getBytes(UTF_8);
        byte[] tailBytes = tail.getBytes(UTF_8);
        final long fileLength = file.length();

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(options.getUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // The body length is known in advance. For example, a 300-byte head, a 10,000-byte
            // file and a 40-byte tail give 10,340. Streaming mode sends without buffering the
            // whole body, so exactly that many bytes must be written.
            connection.setFixedLengthStreamingMode(headBytes.length + fileLength + tailBytes.length);

            // The 0 progress report comes before getOutputStream, which is where the connection is
            // opened.
            reportProgress(options, index, fileName, 0d);
            OutputStream out = connection.getOutputStream();
            out.write(headBytes);
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                long sent = 0;
                int lastPercent = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked before each chunk; the IOException becomes a NetworkError below, and
                    // because the task is gone no onFailed is posted.
                    if (!uploads.containsKey(id)) {
                        throw new IOException("upload removed");
                    }
                    out.write(buffer, 0, read);
                    sent += read;
                    // Whole percents limit callbacks to at most one per percent, and 100 is held
                    // back for the report after the server accepts. Example: for a 50,000-byte
                    // file, the first 8192 bytes give 16 percent and report 0.16384. An empty file
                    // never enters the loop.
                    int percent = fileLength > 0 ? (int) (sent * 100 / fileLength) : 100;
                    if (percent > lastPercent && percent < 100) {
                        lastPercent = percent;
                        reportProgress(options, index, fileName, sent / (double) fileLength);
                    }
                }
            } finally {
                in.close();
            }
            out.write(tailBytes);
            out.flush();
            out.close();

            // getResponseCode completes the request. For 4xx and 5xx the body comes from the error
            // stream, which may be null, in which case data is empty.
            int status = connection.getResponseCode();
            InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = body != null ? readAll(body) : new byte[0];
            Map<String, String> headers = new HashMap<>();
            // Only the first value of each header is kept; the status line's null key is skipped.
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    headers.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            NetworkResponse networkResponse = new NetworkResponse(status, data, headers, false);
            // A non-2xx status fails with the response attached, before the body is parsed.
            if (status < 200 || status >= 300) {
                throw new ServerError(networkResponse);
            }
            JSONObject json = null;
            try {
                json = new JSONObject(new String(data, UTF_8));
            } catch (Exception e) {
                // 非json应答，以http状态为准
            }
            // 与其他接口一致：有result时status为1才算成功
            JSONObject result = json != null ? json.optJSONObject("result") : null;
            // A 2xx body with a "result" object whose status is missing (optInt gives 0) or not 1
            // also fails; bodies without "result" pass.
            if (result != null && result.optInt("status") != 1) {
                throw new ServerError(networkResponse);
            }
            // 1.0 is reported only once the server has accepted this file.
            reportProgress(options, index, fileName, 1d);
        } catch (IOException e) {
            // Only IOException is wrapped; a ServerError is already a VolleyError and propagates
            // unchanged.
            throw new NetworkError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportProgress(final UploadOptions options, final int index, final String fileName,
                                final double progress) {
        notifyListener(options, new ListenerCall() {
            @Override
            public void call(UploadListener listener) {
                listener.onProgress(options, index, fileName, progress);
            }
        });
    }

    /**
     * All callbacks go through mainHandler, so listeners run on the main thread in posting order;
     * with a null listener nothing is posted.
     */
    private void notifyListener(UploadOptions options, final ListenerCall call) {
        final UploadListener listener = options.getListener();
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    call.call(listener);
                }
            });
        }
    }

    private static String getMimeType(String fileName) {
        // Uses the text after the last dot, lower-cased, so "IMG.JPG" is looked up as "jpg". No
        // dot or an unknown extension falls back to application/octet-stream.
        int dot = fileName.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileName.substring(dot + 1).toLowerCase(Locale.US));
        }
        return type != null ? type : "application/octet-stream";
    }

    /**
     * Reads to end of stream and always closes it, even on failure.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Lets notifyListener share the null check and main-thread posting across every callback kind.
     */
    private interface ListenerCall {
        void call(UploadListener listener);
    }
}
