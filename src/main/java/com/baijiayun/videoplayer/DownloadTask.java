/*
 * Runs one resumable download of a DownloadModel on an AsyncTask worker thread. It first saves
 * subtitle and whiteboard files, then requests the main file from model.downloadLength onward and
 * appends it to the target file through ProgressFile, which updates downloadLength and speed and
 * publishes progress at most every 200 ms. Each outcome is written into model.status, with an
 * HttpException in error on failure, and published. onProgressUpdate maps the status to listener
 * callbacks, onPostExecute reports a Finish, and cancellation is checked before the request and
 * between read chunks.
 */
package com.baijiayun.videoplayer;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.baijiayun.download.DownloadModel;
import com.baijiayun.download.constant.TaskStatus;
import com.baijiayun.network.HttpException;
import com.baijiayun.playback.util.PBUtils;
import com.baijiayun.videoplayer.bean.SubtitleItem;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import retrofit2.Call;
import retrofit2.Response;

/**
 * 下载任务
 */
public class DownloadTask extends AsyncTask<Void, DownloadModel, DownloadModel> {
    /**
     * When true, an early cancel marks the model Cancel instead of Pause, and progress callbacks
     * after cancellation are dropped.
     */
    public boolean deleteOnCancel = false;
    public DownloadModel model;
    public DownloadStatusListener listener;
    /**
     * Set before subtitles and whiteboard are fetched, so ProgressFile's speed also counts the
     * time those took.
     */
    public long startTime;
    /**
     * Read by onProgressUpdate for the Error case, so each failure path assigns it before
     * publishing.
     */
    public HttpException error;

    public DownloadTask(DownloadModel model, DownloadStatusListener listener) {
        this.model = model;
        this.listener = listener;
    }

    /**
     * Gets the value doInBackground returned and reports it as Pause by calling onProgressUpdate
     * directly; with deleteOnCancel set, that call returns early and the listener hears nothing.
     */
    @Override
    public void onCancelled(DownloadModel aVoid) {
        super.onCancelled(aVoid);
        if (aVoid != null) {
            aVoid.status = TaskStatus.Pause;
            onProgressUpdate(aVoid);
        }
    }

    public void setDeleteOnCancel(boolean deleteOnCancel){
        this.deleteOnCancel = deleteOnCancel;
    }

    @Override
    public void onPostExecute(DownloadModel downloadModel) {
        super.onPostExecute(downloadModel);
        // Checks the shared model's status, which is the same object doInBackground returns; a
        // Finish is reported as added, then success.
        if (listener != null && model.status == TaskStatus.Finish) {
            listener.onDownloadAdded(model);
            listener.onDownloadSuccess(downloadModel);
        }
    }

    @Override
    public void onProgressUpdate(DownloadModel... values) {
        if (isCancelled() && deleteOnCancel) {
            return;
        }
        super.onProgressUpdate(values);
        // Downloading reports progress through onDownloadSuccess, Pause reports added and started,
        // Error reports added and failed with the stored error, and New reports added and success;
        // any other status, such as Finish or Cancel, gives no callback here.
        if (listener != null)
            switch (values[0].status) {
                case Downloading:
                    listener.onDownloadSuccess(values[0]);
                    break;
                case Pause:
                    listener.onDownloadAdded(values[0]);
                    listener.onDownloadStarted(values[0]);
                    break;
                case Error:
                    listener.onDownloadAdded(values[0]);
                    listener.onDownloadFailed(values[0], error);
                    break;
                case New:
                    listener.onDownloadAdded(values[0]);
                    listener.onDownloadSuccess(values[0]);
                    break;
            }
    }

    @Override
    public DownloadModel doInBackground(Void... params) {
        // Default error, so an Error status always has a non-null cause to report.
        error = new HttpException(new Exception("未知错误"));
        // Cancelled before any work: the status becomes Cancel with deleteOnCancel, New becomes
        // Pause, and any other status is kept.
        if (isCancelled()) {
            if (deleteOnCancel) {
                model.status = TaskStatus.Cancel;
            } else if (model.status == TaskStatus.New) {
                model.status = TaskStatus.Pause;
            }
            publishProgress(model);
            return model;
        }
        startTime = System.currentTimeMillis();
        // Bytes already on disk; the resume point for the request and the file.
        long downSize = model.downloadLength;
        model.speed = 0;
        // 下载字幕
        downloadSubtitles();
        // 下载白板数据
        downloadWhiteboard();
        Response<ResponseBody> response;
        try {
            Map<String, String> map = new HashMap<>(1);
            // Asks the server for the rest of the file from byte downSize, for example
            // "bytes=1048576-" after 1 MiB is saved.
            map.put("RANGE", "bytes=" + downSize + "-");
            Call<ResponseBody> call = ApiServiceProvider.getApiService()
                    .downloadFile(model.url, map);
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            model.status = TaskStatus.Error;
            error = new HttpException(1000, e.getMessage());
            publishProgress(model);
            return model;
        } finally {
            // Removes the URL from availableCDN whether or not the request succeeded; copyStream
            // adds it back only after reading data or reaching the end of the stream.
            model.availableCDN.remove(model.url);
        }
        // Only 403, 404 and 5xx are rejected here; other unsuccessful codes reach the null-body
        // check, since Retrofit gives no body() for them.
        if (response.code() == 403 || response.code() == 404 || response.code() >= 500) {
            model.status = TaskStatus.Error;
            error = new HttpException(response.code(), "服务器内部错误");
            publishProgress(model);
            return model;
        }
        //校验目标文件有效性
        if (TextUtils.isEmpty(model.targetFolder)) {
            model.status = TaskStatus.Error;
            error = new HttpException(new Exception("文件路径异常"));
            publishProgress(model);
            return model;
        }
        File dir = new File(model.targetFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        //校验文件下载进度的有效性
        if (downSize > model.totalLength) {
            model.status = TaskStatus.Error;
            error = new HttpException(new Exception("断点文件异常，需要删除后重新下载"));
            publishProgress(model);
            return model;
        }
        // Already complete: Finish is returned without publishing, and onPostExecute reports it.
        // With a zero total and nothing saved, the download still runs.
        if (downSize == model.totalLength && downSize > 0) {
            model.status = TaskStatus.Finish;
            return model;
        }
        File targetFile = new File(model.targetFolder, model.targetName);
        RandomAccessFile fileOut;
        try {
            // Starting ProgressFile at downSize keeps model.downloadLength an absolute offset; the
            // seek makes new bytes follow the saved ones.
            fileOut = new ProgressFile(targetFile, "rw", downSize);
            fileOut.seek(downSize);
        } catch (Exception e) {
            e.printStackTrace();
            model.status = TaskStatus.Error;
            error = new HttpException(e);
            publishProgress(model);
            return model;
        }

        ResponseBody body = response.body();
        if (body == null) {
            try {
                fileOut.close();
            } catch (IOException ignored) {
            }
            model.status = TaskStatus.Error;
            error = new HttpException(response.code(), response.message());
            publishProgress(model);
            return model;
        }
        InputStream inputStream = body.byteStream();

        TaskStatus tempStatus;
        try {
            // tempStatus records Downloading so the final check can tell whether the status was
            // changed during the copy.
            tempStatus = model.status = TaskStatus.Downloading;
            // Called on the worker thread, not through publishProgress.
            listener.onDownloadAdded(model);
            copyStream(inputStream, fileOut);
        } catch (Exception e) {
            e.printStackTrace();
            model.speed = 0;
            model.status = TaskStatus.Error;
            error = new HttpException(1001, e.getMessage());
            publishProgress(model);
            return model;
        }
        // Final status: a cancel gives Pause; a full-length file with unchanged status gives
        // Finish; a length mismatch gives Error. For example, total 5000 with 4096 bytes on disk
        // gives Error. A full file whose status changed keeps that status.
        if (isCancelled()) {
            model.speed = 0;
            model.status = TaskStatus.Pause;
        } else if (targetFile.length() == model.totalLength && model.status == tempStatus) {
            model.speed = 0;
            model.status = TaskStatus.Finish;
        } else if (targetFile.length() != model.totalLength) {
            model.speed = 0;
            model.status = TaskStatus.Error;
            Log.e("download", "文件大小校验失败 " + model.targetName);
            error = new HttpException(new Exception("文件大小校验失败"));
        }
        publishProgress(model);
        return model;
    }

    /**
     * Saves each http subtitle under targetFolder/subtitle/videoId and, on success, replaces the
     * item's url with the local path, so a later run skips it. An IOException skips only that
     * item, but a null body ends the whole method before the listener call.
     */
    public final void downloadSubtitles() {
        if (VideoPlayerUtils.isEmptyList(model.subtitleItems)) return;
        File subtitlePath = new File(model.targetFolder + "/subtitle/" + model.videoId);
        subtitlePath.mkdirs();
        for (SubtitleItem subtitleItem : model.subtitleItems) {
            if (!subtitleItem.url.startsWith("http")) continue;
            File subtitleFile = new File(subtitlePath, VideoPlayerUtils.getUrlFileName(subtitleItem.url));
            Call<ResponseBody> call = ApiServiceProvider.getApiService()
                    .downloadFile(subtitleItem.url);
            BufferedSink bufferedSink = null;
            BufferedSource bufferedSource = null;
            try {
                Response<ResponseBody> response = call.execute();
                ResponseBody responseBody = response.body();
                if (responseBody == null) return;
                bufferedSink = Okio.buffer(Okio.sink(subtitleFile));
                bufferedSource = responseBody.source();
                bufferedSink.writeAll(bufferedSource);
                subtitleItem.url = subtitleFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                PBUtils.closeQuietly(bufferedSource);
                PBUtils.closeQuietly(bufferedSink);
            }
        }
        // Notifies the listener on the worker thread once the loop finishes.
        listener.onDownloadAdded(model);
    }

    /**
     * Same scheme as downloadSubtitles for the single whiteboardUrl. The directory is created
     * before the http check, so it exists even when the URL is already local.
     */
    public final void downloadWhiteboard() {
        if (TextUtils.isEmpty(model.whiteboardUrl)) return;
        File whiteboardPath = new File(model.targetFolder + "/whiteboard/" + model.videoId);
        whiteboardPath.mkdirs();
        if (!model.whiteboardUrl.startsWith("http")) return;
        File whiteboardFile = new File(whiteboardPath, VideoPlayerUtils.getUrlFileName(model.whiteboardUrl));
        Call<ResponseBody> call = ApiServiceProvider.getApiService()
                .downloadFile(model.whiteboardUrl);
        BufferedSink bufferedSink = null;
        BufferedSource bufferedSource = null;
        try {
            Response<ResponseBody> response = call.execute();
            ResponseBody responseBody = response.body();
            if (responseBody == null) return;
            bufferedSink = Okio.buffer(Okio.sink(whiteboardFile));
            bufferedSource = responseBody.source();
            bufferedSink.writeAll(bufferedSource);
            model.whiteboardUrl = whiteboardFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            PBUtils.closeQuietly(bufferedSource);
            PBUtils.closeQuietly(bufferedSink);
        }
    }

    /**
     * Does nothing if either argument is null.
     */
    public final void copyStream(InputStream inputStream, RandomAccessFile fileOut) throws Exception {
        if (inputStream != null && fileOut != null) {
            byte[] buffer = new byte[8192];
            BufferedInputStream bis = new BufferedInputStream(inputStream, 8192);
            int bytesRead = 0;
            try {
                // Cancellation is checked after each 8 KB read and before the write, so the chunk
                // just read is discarded.
                while ((bytesRead = bis.read(buffer, 0, 8192)) != -1) {
                    if (isCancelled()) {
                        break;
                    }
                    fileOut.write(buffer, 0, bytesRead);
                }
            } finally {
                // The file and both streams are closed whether the copy ends, breaks or throws.
                fileOut.close();
                bis.close();
                inputStream.close();
                //cdn恢复可用
                if (bytesRead > 0 || bytesRead == -1) {
                    BJLog.e("download addLast " + model.availableCDN.size() +", " + model.url);
                    model.availableCDN.addLast(model.url);
                }
            }
        }
    }

    /**
     * A RandomAccessFile that updates the model's length, speed and status on every buffered write
     * that copyStream makes.
     */
    public final class ProgressFile extends RandomAccessFile {
        /**
         * Absolute file position, starting at the resume offset.
         */
        public long downloadOffset;
        public long lastReportTime;
        /**
         * Bytes written in this run only, used for speed.
         */
        public long bytesWritten = 0;

        public ProgressFile(File file, String mode, long downloadOffset) throws FileNotFoundException {
            super(file, mode);
            this.downloadOffset = downloadOffset;
            this.lastReportTime = System.currentTimeMillis();
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            super.write(buffer, byteOffset, byteCount);
            downloadOffset = downloadOffset + byteCount;
            bytesWritten += byteCount;
            model.downloadLength = downloadOffset;

            // Speed uses whole seconds since startTime, with 1 as the minimum. For example,
            // 3,000,000 bytes after 2.7 s gives 3,000,000 / 2 = 1,500,000 bytes per second.
            long duration = (System.currentTimeMillis() - startTime) / 1000;
            if (duration == 0) duration += 1;
            model.speed = bytesWritten / duration;
            // Limits progress publishing to once per 200 ms; the model is marked Downloading each
            // time.
            if (System.currentTimeMillis() - lastReportTime >= 200) {
                model.status = TaskStatus.Downloading;
                publishProgress(model);
                lastReportTime = System.currentTimeMillis();
            }
        }
    }
}
