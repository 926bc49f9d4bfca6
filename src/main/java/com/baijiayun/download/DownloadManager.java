package com.baijiayun.download;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.constant.FileType;
import com.baijiayun.download.constant.TaskStatus;
import com.baijiayun.network.HttpException;
import com.baijiayun.network.OkHttpClientSingleton;
import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.videoplayer.DownloadStatusListener;
import com.baijiayun.videoplayer.DownloadTask;
import com.baijiayun.videoplayer.PlayerDataLoader;
import com.baijiayun.videoplayer.VideoManager;
import com.baijiayun.videoplayer.bean.CDNInfo;
import com.baijiayun.videoplayer.bean.PlayItem;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.log.BJLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the download records of one folder: makes the tasks that fetch them, pauses, resumes and
 * deletes them, and saves the records (JSON, through JsonUtils) so they outlive the process.
 */
public class DownloadManager implements DownloadStatusListener {
    public final File targetFolder;
    public final File recordFile;
    public final List<DownloadModel> models = new ArrayList<>();
    public final Map<String, DownloadTask> tasks = new HashMap<>();
    public final CopyOnWriteArrayList<DownloadStatusListener> listeners = new CopyOnWriteArrayList<>();
    public final Set<String> pendingStarts = new HashSet<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reads the records of the folder; a download the process left running counts as paused.
     */
    public DownloadManager(File targetFolder) {
        this.targetFolder = targetFolder;
        targetFolder.mkdirs();
        recordFile = new File(targetFolder, "download_records.json");
        if (JsonUtils.gson == null) {
            JsonUtils.initGson();
        }
        if (recordFile.exists()) {
            try {
                DownloadModel[] saved = JsonUtils.fromJson(new String(Files.readAllBytes(recordFile.toPath()), StandardCharsets.UTF_8), DownloadModel[].class);
                for (DownloadModel model : saved) {
                    for (DownloadModel part = model; part != null; part = part.nextModel) {
                        if (part.status == TaskStatus.New || part.status == TaskStatus.Downloading) {
                            part.status = TaskStatus.Pause;
                        }
                    }
                    models.add(model);
                }
            } catch (Exception e) {
                BJLog.e("download records unreadable: " + e.getMessage());
            }
        }
    }

    public void addDownloadListener(DownloadStatusListener listener) {
        listeners.add(listener);
    }

    public synchronized List<DownloadModel> getAllTasks() {
        return new ArrayList<>(models);
    }

    /**
     * A record for the video in the definition, or the one already kept for it; null when the video
     * lacks the definition. It starts with startTask.
     */
    public synchronized DownloadModel newVideoDownloadTask(VideoItem videoItem, VideoDefinition definition) {
        DownloadModel model = newVideoModel(videoItem, definition, FileType.Video);
        return model == null ? null : keep(model);
    }

    /**
     * A record for a recorded class: its video in the definition, followed (nextModel) by its
     * signal package, the pair PBRoomImpl plays offline. The room info is asked for as a download,
     * so it names the package; the package's size, which it lacks, is asked of the file's server.
     */
    public Observable<DownloadModel> newPlaybackDownloadTask(long roomId, long sessionId, String token, VideoDefinition definition) {
        PlayerDataLoader loader = new PlayerDataLoader();
        loader.setDownloadFlag(1);
        return loader.getRoomInfo(String.valueOf(roomId), sessionId, -1, token)
                .observeOn(Schedulers.io())
                .map(roomData -> newPlaybackModel(roomId, sessionId, token, roomData, definition))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private DownloadModel newPlaybackModel(long roomId, long sessionId, String token, PBRoomData roomData, VideoDefinition definition) throws Exception {
        DownloadModel model = newVideoModel(roomData, definition, FileType.Playback);
        if (model == null) {
            throw new HttpException(new Exception("the class has no " + definition + " video"));
        }
        if (roomData.packageSignal == null || roomData.packageSignal.packageUrl == null) {
            throw new HttpException(new Exception("the class has no signal package"));
        }
        model.roomId = roomId;
        model.sessionId = sessionId;
        model.version = roomData.version;
        model.videoToken = token;
        model.partnerConfig = roomData.partnerConfig;
        model.recordType = roomData.recordType;
        model.smallCourseRecordType = roomData.smallCourseRecordType;
        model.live1v1BlackboardPages = roomData.live1v1BlackboardPages;
        model.templateName = roomData.templateName;
        model.whiteboardUrl = roomData.whiteboardUrl;
        DownloadModel signal = new DownloadModel();
        signal.videoId = model.videoId;
        signal.fileType = FileType.Signal;
        signal.roomId = roomId;
        signal.sessionId = sessionId;
        signal.version = model.version;
        signal.url = roomData.packageSignal.packageUrl;
        signal.totalLength = contentLength(signal.url);
        signal.targetFolder = model.targetFolder;
        signal.targetName = signal.getKey() + ".tar.gz";
        model.nextModel = signal;
        synchronized (this) {
            return keep(model);
        }
    }

    private DownloadModel newVideoModel(VideoItem videoItem, VideoDefinition definition, FileType fileType) {
        VideoManager videoManager = new VideoManager();
        videoManager.setupOnline(videoItem);
        if (!videoManager.hasDefinition(definition)) {
            return null;
        }
        videoManager.changeSelectedDefinition(definition);
        PlayItem playItem = videoManager.getPlayItem();
        DownloadModel model = new DownloadModel();
        model.videoId = videoItem.videoId;
        model.fileType = fileType;
        model.definition = definition;
        model.playItem = playItem;
        model.url = videoManager.getPlayUrl(0);
        model.totalLength = playItem.size;
        model.videoDuration = videoItem.duration;
        model.guid = videoItem.guid;
        if (videoItem.videoInfo != null) {
            model.videoName = videoItem.videoInfo.title;
            model.partnerId = videoItem.videoInfo.partnerId;
        }
        model.targetFolder = targetFolder.getAbsolutePath();
        model.targetName = model.getKey() + "_" + definition.getType() + ".mp4";
        return model;
    }

    /**
     * The record already kept for the same download, else the new one, now kept.
     */
    private DownloadModel keep(DownloadModel model) {
        int index = models.indexOf(model);
        if (index >= 0) {
            return models.get(index);
        }
        models.add(model);
        save();
        return model;
    }

    /**
     * The size the server gives for the file at url, from a HEAD request.
     */
    private static long contentLength(String url) throws IOException {
        Request request = new Request.Builder().url(url).head().build();
        try (Response response = OkHttpClientSingleton.getInstance().newCall(request).execute()) {
            String length = response.header("Content-Length");
            if (!response.isSuccessful() || length == null) {
                throw new HttpException(response.code(), "no size for " + url);
            }
            return Long.parseLong(length);
        }
    }

    /**
     * Starts a new, paused or failed download; a resumed one asks only for the bytes it lacks. The
     * address is the first CDN still available. A task paused but not yet ended is followed by the
     * new one once it reports its pause. A class's signal package downloads beside its video.
     */
    public synchronized void startTask(DownloadModel model) {
        if (model.nextModel != null) {
            startTask(model.nextModel);
        }
        DownloadTask last = tasks.get(model.getKey());
        if (model.status == TaskStatus.Finish) {
            return;
        }
        if (last != null && last.getStatus() != AsyncTask.Status.FINISHED) {
            if (last.isCancelled()) {
                pendingStarts.add(model.getKey());
            }
            return;
        }
        if (model.availableCDN == null) {
            model.availableCDN = new LinkedList<>();
        }
        if (model.availableCDN.isEmpty() && model.playItem != null && model.playItem.cdnList != null) {
            for (CDNInfo cdn : model.playItem.cdnList) {
                model.availableCDN.add(cdn.url);
            }
        }
        if (!model.availableCDN.isEmpty()) {
            model.url = model.availableCDN.getFirst();
        }
        DownloadTask task = new DownloadTask(model, this);
        tasks.put(model.getKey(), task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The task stops after its current chunk; the record keeps the bytes it has.
     */
    public synchronized void pauseTask(DownloadModel model) {
        if (model.nextModel != null) {
            pauseTask(model.nextModel);
        }
        DownloadTask task = tasks.get(model.getKey());
        if (task != null) {
            task.cancel(false);
        }
    }

    public void deleteTask(DownloadModel model) {
        synchronized (this) {
            for (DownloadModel part = model; part != null; part = part.nextModel) {
                DownloadTask task = tasks.remove(part.getKey());
                if (task != null) {
                    task.setDeleteOnCancel(true);
                    task.cancel(false);
                }
                new File(part.targetFolder, part.targetName).delete();
            }
            models.remove(model);
            save();
        }
        for (DownloadStatusListener listener : listeners) {
            listener.onDownloadRemoved(model);
        }
    }

    public synchronized void save() {
        try {
            Files.write(recordFile.toPath(), JsonUtils.toJson(models).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            BJLog.e("download records not saved: " + e.getMessage());
        }
    }

    /**
     * Every change of a task but its progress comes here first: the record is saved.
     */
    @Override
    public void onDownloadAdded(DownloadModel downloadModel) {
        if (downloadModel.status != TaskStatus.Downloading) {
            save();
        }
        // the pause reaches here before its task counts as ended
        if (downloadModel.status == TaskStatus.Pause && pendingStarts.remove(downloadModel.getKey())) {
            handler.post(() -> startTask(downloadModel));
        }
        for (DownloadStatusListener listener : listeners) {
            listener.onDownloadAdded(downloadModel);
        }
    }

    @Override
    public void onDownloadRemoved(DownloadModel downloadModel) {
        for (DownloadStatusListener listener : listeners) {
            listener.onDownloadRemoved(downloadModel);
        }
    }

    @Override
    public void onDownloadSuccess(DownloadModel downloadModel) {
        for (DownloadStatusListener listener : listeners) {
            listener.onDownloadSuccess(downloadModel);
        }
    }

    @Override
    public void onDownloadFailed(DownloadModel downloadModel, HttpException e) {
        for (DownloadStatusListener listener : listeners) {
            listener.onDownloadFailed(downloadModel, e);
        }
    }

    @Override
    public void onDownloadPaused(DownloadModel downloadModel) {
        for (DownloadStatusListener listener : listeners) {
            listener.onDownloadPaused(downloadModel);
        }
    }

    @Override
    public void onDownloadStarted(DownloadModel downloadModel) {
        for (DownloadStatusListener listener : listeners) {
            listener.onDownloadStarted(downloadModel);
        }
    }
}
