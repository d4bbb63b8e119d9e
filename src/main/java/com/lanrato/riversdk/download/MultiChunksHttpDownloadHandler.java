/*
 * Downloads one URL into a single file by splitting it into byte ranges fetched in parallel with
 * HTTP Range requests, keeping the chunk layout and progress in DownloadDbManager. prepare must
 * run first: it appends extension fields to the URL, learns the length from a HEAD request and
 * picks the target file, reusing a stored path when one exists. handleTask then either divides the
 * file anew or, when every stored chunk is finished, reruns them through downloadChunks. Each
 * ChunkTask writes its range at its own offset, retries, and counts down a shared latch; the
 * waiting thread reports finish only if no chunk set stopped.
 */
package com.lanrato.riversdk.download;

import com.lanrato.riversdk.chunk.ChunkInfo;
import com.lanrato.riversdk.chunk.DownloadInfo;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StorageUtil;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.download.db.DownloadDbManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MultiChunksHttpDownloadHandler extends BaseTaskHandler {

    private static final String TAG = "MultiChunksHttpDownloadHandler";

    /**
     * Read buffer for each chunk attempt; progress is saved to the database after every read, so
     * one save covers at most this many bytes.
     */
    private static final int BUFFER_SIZE = 1024 * 1024; // one MB

    /**
     * Set by prepare; every chunk opens its own RandomAccessFile on it.
     */
    private File targetFile = null;

    /**
     * Byte length from the HEAD request; divideChunks splits this value and getTotalLength reports
     * it.
     */
    private long fileLength = 0;

    /**
     * Set when a chunk gives up retrying. Written by chunk worker threads and read by the thread
     * waiting on the latch, hence volatile.
     */
    private volatile boolean stopped = false;

    @Override
    protected boolean isSucceeded() {
        // Succeeded unless a chunk gave up retrying; a later successful chunk cannot clear that.
        return !stopped;
    }

    @Override
    protected void reset() {
        // Clears per-task state so the handler can run another task; stopped must be cleared or an
        // earlier failure would mark the next run as failed.
        super.reset();
        targetFile = null;
        fileLength = 0;
        stopped = false;
    }

    /**
     * Save the download information to the database
     *
     * @param downloadInfo the information about  download
     */
    private void saveInfo(DownloadInfo downloadInfo) {
        DownloadDbManager.getInstance().saveDownloadInfo(downloadInfo);
    }

    /**
     * Initialize the download configuration
     */
    @Override
    protected void prepare(DownloadTask task) throws Exception {
        String url = getTask().getUrl();
        Map<String, String> extensionField = task.getExtensionFields();
        if (extensionField != null) {
            StringBuilder sb = new StringBuilder(url);
            if (!url.contains("?")) {
                sb.append("?");
            } else if (!url.endsWith("?") && !url.endsWith("&")) {
                sb.append("&");
            }

            for (String k : extensionField.keySet()) {
                sb.append(URLEncoder.encode(k, "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(extensionField.get(k), "UTF-8"));
                sb.append("&");
            }
            // With a non-empty map this drops the trailing "&" left by the last pair.
            sb.deleteCharAt(sb.length() - 1);
            url = sb.toString();
        }
        // Stored back so the chunk lookup, the chunk records and the Range requests all key on the
        // URL with the extra fields.
        task.setUrl(url);

        fileLength = requestFileLength(url);
        // A Content-Length of zero, or -1 from a failed HEAD, is treated as a missing file.
        if (fileLength <= 0) {
            throw new BaseTaskHandler.FileNotExistsException("file does not exist，please check your url！！");
        }
        // An existing chunk record means an earlier run; its file path is reused so resumed bytes
        // land in the same file.
        ChunkInfo oldChunkInfo = DownloadDbManager.getInstance().getChunkInfo(task.getUrl());
        if (oldChunkInfo != null) {
            String filePath = oldChunkInfo.getFilePath();
            targetFile = new File(filePath);
        } else {
            targetFile = new File(task.getSaveDir() + File.separator + task.getFileName());
            ChunkInfo chunkInfo = new ChunkInfo(task.getFileName(), targetFile.getAbsolutePath(), task.getUrl(), 0, fileLength, 0);
            DownloadDbManager.getInstance().saveChunkInfo(chunkInfo);
        }
        //创建下载目录
        StorageUtil.makeDirs(targetFile.getParentFile().getAbsolutePath());
        //文件大小相同，并且部位0，说明文件已经存在
        if (targetFile.length() == fileLength && fileLength != 0) {
            if (task.isOverwrite()) {
                targetFile.delete();
                DownloadDbManager.getInstance().deleteRecord(task.getUrl());
            } else {
                throw new FileAlreadyExistsException();
            }
        }

    }

    /**
     * @return the length of the target file
     */
    @Override
    protected long getTotalLength() {
        return fileLength;
    }


    @Override
    protected void handleTask(DownloadTask task) throws IOException {

        boolean isFirstDownload = DownloadDbManager.getInstance().isFirstDownload(task.getUrl());

        if (isFirstDownload) {
            divideChunks(task.getUrl(), fileLength);
        } else {
            List<DownloadInfo> downloadInfos = DownloadDbManager.getInstance().getDownloadInfos(task.getUrl());
            if (downloadInfos == null || downloadInfos.size() == 0) {
                divideChunks(task.getUrl(), fileLength);
            } else {
                // If any stored chunk is unfinished, the stored chunk records are cleared and the
                // file is divided and downloaded again; the stale records are not resumed.
                for (DownloadInfo downloadInfo : downloadInfos) {
                    if (!downloadInfo.isFinished()) {
                        DownloadDbManager.getInstance().deleteDownloadInfos(task.getUrl());
                        divideChunks(task.getUrl(), fileLength);
                        return;
                    }
                }
                // Reached only when every stored chunk is finished.
                downloadChunks(task, downloadInfos);
            }
        }
    }

    /**
     * divide download task to multi download chunk
     *
     * @param fileLength the length of target file
     * @throws IOException
     */
    private void divideChunks(String url, long fileLength) throws IOException {
        LogHelper.e(TAG, "divideChunks fileSize=" + fileLength);
        // Below one chunk size the file is fetched on the calling thread as one range
        // 0..fileLength-1, without ChunkTask retries or a latch.
        if (fileLength < getChunkSize()) {
            DownloadInfo downloadInfo = new DownloadInfo(1, url, 0, fileLength - 1, 0);
            saveInfo(downloadInfo);
            downloadChunk(downloadInfo);
            if (listener != null) {
                listener.onFinished(currentTask);
            }
        } else {
            long chunkSize = getChunkSize();
            List<DownloadInfo> downloadInfos = new ArrayList<>();

            // The chunk count rounds up; for example fileLength 10 and chunkSize 4 give 2 full
            // chunks plus a remainder of 2, so the count and the latch start at 3.
            long remainder = fileLength % chunkSize;
            long chunkCount = fileLength / chunkSize;
            if (remainder != 0) {
                chunkCount++;
            }
            CountDownLatch latch = new CountDownLatch((int) chunkCount);


            long startPosition = 0;
            long endPosition = 0;
            int chunkId = 0;
            // Walks the file in steps of chunkSize; with the numbers above the inclusive ranges
            // are 0-3, 4-7 and 8-9, with ids 1 to 3.
            for (; fileLength - startPosition > 0; startPosition = endPosition) {
                chunkId++;
                endPosition = startPosition + chunkSize;
                // the last chunk ends at the end of the file
                long chunkEnd = endPosition > fileLength ? fileLength : endPosition;
                downloadInfos.add(new DownloadInfo(chunkId, url, startPosition, chunkEnd - 1, 0));
            }

            // All chunk records are saved before any worker starts writing progress for them.
            saveInfos(downloadInfos);
            for (DownloadInfo chunkInfo : downloadInfos) {
                TaskExecutor.getInstance().execute(new ChunkTask(chunkInfo, latch));
            }
            try {
                // Blocks until each ChunkTask has counted down once, either after its range
                // finished or after it gave up retrying.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Only when no chunk gave up are the stored records deleted and onFinished sent; a
            // failing ChunkTask has already reported its own error.
            if (isSucceeded() && null != listener) {
                DownloadDbManager.getInstance().deleteRecord(currentTask.getUrl());
                listener.onFinished(currentTask);
            }
        }
    }

    /**
     * Update the progress of a download chunk
     *
     * @param downloadInfo
     */
    private void updateProgress(DownloadInfo downloadInfo) {
        // Writes the chunk's running byte count, keyed by URL and chunk id.
        DownloadDbManager.getInstance().updateChunkProgress(downloadInfo.getUrl(), downloadInfo.getId(), downloadInfo.getFinished());
    }

    /**
     * Save multi download chunks information into the database
     *
     * @param downloadInfos the list of the DownloadInfo
     */
    private void saveInfos(List<DownloadInfo> downloadInfos) {
        DownloadDbManager.getInstance().saveDownloadInfos(downloadInfos);
    }

    /**
     * download the multi download chunk
     *
     * @param task
     * @param downloadInfos
     */
    private void downloadChunks(DownloadTask task, List<DownloadInfo> downloadInfos) {
        int size = downloadInfos.size();
        CountDownLatch latch = new CountDownLatch(size);
        for (int i = 0; i < size; i++) {
            DownloadInfo downloadInfo = downloadInfos.get(i);
            // Moves start past the bytes already written, so the Range request and the seek skip
            // them.
            downloadInfo.setStart(downloadInfo.getStart() + downloadInfo.getFinished());
            TaskExecutor.getInstance().execute(new ChunkTask(downloadInfo, latch));
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Same completion rule as in divideChunks.
        if (isSucceeded() && null != listener) {
            DownloadDbManager.getInstance().deleteRecord(task.getUrl());
            listener.onFinished(currentTask);
        }
    }

    /**
     * download a single download chunk
     *
     * @param downloadInfo
     * @throws IOException
     */
    private void downloadChunk(DownloadInfo downloadInfo) throws IOException {
        LogHelper.e(TAG, "downloadChunk downloadInfo=" + downloadInfo.toString());
        //创建请求
        Request.Builder builder = new Request.Builder().url(downloadInfo.getUrl())
                .header("Range", "bytes=" + downloadInfo.getStart() + "-" + downloadInfo.getEnd());

        // Task headers are added on top of the Range header.
        Map<String, String> headers = currentTask.getHeaders();
        if (headers != null) {
            for (String k : headers.keySet()) {
                builder.addHeader(k, headers.get(k));
            }
        }
        Request request = builder.build();

        Call call = getHttpClient().newCall(request);
        // execute() runs synchronously on the caller's thread, which is either a ChunkTask worker
        // or the thread calling divideChunks.
        Response response = call.execute();

        //下载
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body == null) {
                // A success with no body returns without error, so a ChunkTask then counts the
                // chunk as done.
                return;
            }
            InputStream in = body.byteStream();
            if (in == null) {
                body.close();
                return;
            }

            // "rw" creates the file if needed; each chunk seeks to its own start, so parallel
            // chunks write disjoint ranges of the same file.
            RandomAccessFile out = new RandomAccessFile(targetFile, "rw");
            //从此位置开始下载
            out.seek(downloadInfo.getStart());
            try {
                byte[] block = new byte[BUFFER_SIZE];
                int bytes;

                // finished counts bytes written since this chunk's start and is saved after every
                // read; a later resume adds it to start.
                while ((bytes = in.read(block)) != -1) {
                    out.write(block, 0, bytes);
                    // accumulation downloaded block
                    downloadInfo.setFinished(downloadInfo.getFinished() + bytes);
                    //update progress
                    updateProgress(downloadInfo);

                    increaseProgress((long) bytes);
                }
            } finally {
                // Closing the response also releases the stream read above.
                response.close();
                out.close();
            }

        } else {
            // An error status fails the attempt, so the chunk is retried and then reported.
            response.close();
            throw new IOException("HTTP " + response.code() + " for chunk " + downloadInfo.getId());
        }
    }

    @Override
    protected void increaseProgress(long increaseSize) {
        super.increaseProgress(increaseSize);
        // Besides the base class update, adds the delta to the task's progress in the database.
        DownloadDbManager.getInstance().updateTaskProgress(currentTask.getUrl(), increaseSize, 0);
    }

    /**
     * No data is read through this hook; chunk bytes go straight to the file in downloadChunk.
     */
    @Override
    protected byte[] readData(DownloadTask task) {
        return null;
    }

    /**
     * No chunk count is reported here; divideChunks computes its own.
     */
    @Override
    protected int getChunkCount() {
        return 0;
    }

    /**
     * request the length of the downloading file
     *
     * @param downloadUrl
     * @return the length of the downloading file
     * @throws Exception
     */
    private long requestFileLength(String downloadUrl) throws Exception {

        Request request = new Request.Builder().url(downloadUrl)
                .head()
                .build();
        // Uses a HEAD request. A 2xx reply must carry Content-Length, and a non-numeric value
        // makes parseLong throw NumberFormatException. Non-2xx replies yield -1, a missing file.
        Response response = NetworkClient.getInstance().getOkHttpClient().newCall(request).execute();
        // Only the status and headers are read, and they stay readable after close.
        response.close();
        if (response.isSuccessful()) {
            String fileSize = response.header("Content-Length");
            if (fileSize == null) {
                throw new IllegalStateException("Please check whether the server supports the HEAD request!");
            }
            return Long.parseLong(fileSize);
        }
        return -1;
    }

    @Override
    protected void handleData(byte[] data, DownloadTask task) {
    }

    @Override
    protected boolean isStreamMode() {
        return false;
    }

    private class ChunkTask implements Runnable {

        private DownloadInfo downloadInfo;
        private CountDownLatch latch;

        /**
         * With maxRetries 2 a chunk gets at most three attempts, 2000 ms apart, since retryCount
         * reaches 3 on the third failure.
         */
        private int maxRetries = 2;
        private int retryCount = 0;
        private long retryDelay = 2000;

        public ChunkTask(DownloadInfo downloadInfo, CountDownLatch latch) {
            this.downloadInfo = downloadInfo;
            this.latch = latch;
        }

        @Override
        public void run() {
            runWithRetry();
        }

        private void runWithRetry() {
            // Snapshot of finished before this attempt, used to measure how many bytes the attempt
            // wrote.
            long finished = downloadInfo.getFinished();
            try {
                download();
            } catch (Exception e) {
                // The next attempt resumes past the bytes this one wrote, as downloadChunks does.
                downloadInfo.setStart(downloadInfo.getStart() + downloadInfo.getFinished() - finished);
                this.retryCount++;
                if (retryCount > maxRetries) {
                    onFailure(e);
                    return;
                }
                // The next attempt runs on this same worker thread, nested inside this call, after
                // the delay.
                retry();
            }
        }

        private void retry() {
            try {
                Thread.sleep(retryDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            currentTask.setStatus(4);
            runWithRetry();
        }

        private void download() throws IOException {
            downloadChunk(downloadInfo);
            // The chunk is marked finished and the latch counted down only after its whole range
            // downloaded without an exception.
            DownloadDbManager.getInstance().finishChunk(downloadInfo.getUrl(), downloadInfo.getId());

            if (latch != null) {
                latch.countDown();
            }
        }

        private void onFailure(Exception e) {
            e.printStackTrace();
            // isSucceeded reads this once the latch opens; the countdown below keeps the waiting
            // thread from blocking forever on a failed chunk.
            stopped = true;
            if (latch != null) {
                latch.countDown();
            }
            if (listener != null) {
                listener.onError(100003, currentTask, e);
            }
        }

    }

}
