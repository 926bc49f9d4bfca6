package com.baijiayun.download;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.constant.FileType;
import com.baijiayun.download.constant.TaskStatus;
import com.baijiayun.network.HttpException;
import com.baijiayun.videoplayer.DownloadStatusListener;
import com.baijiayun.videoplayer.DownloadTask;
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
                    if (model.status == TaskStatus.New || model.status == TaskStatus.Downloading) {
                        model.status = TaskStatus.Pause;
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
        VideoManager videoManager = new VideoManager();
        videoManager.setupOnline(videoItem);
        if (!videoManager.hasDefinition(definition)) {
            return null;
        }
        videoManager.changeSelectedDefinition(definition);
        PlayItem playItem = videoManager.getPlayItem();
        DownloadModel model = new DownloadModel();
        model.videoId = videoItem.videoId;
        model.fileType = FileType.Video;
        int index = models.indexOf(model);
        if (index >= 0) {
            return models.get(index);
        }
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
        models.add(model);
        save();
        return model;
    }

    /**
     * Starts a new, paused or failed download; a resumed one asks only for the bytes it lacks. The
     * address is the first CDN still available. A task paused but not yet ended is followed by the
     * new one once it reports its pause.
     */
    public synchronized void startTask(DownloadModel model) {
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
        DownloadTask task = tasks.get(model.getKey());
        if (task != null) {
            task.cancel(false);
        }
    }

    public void deleteTask(DownloadModel model) {
        synchronized (this) {
            DownloadTask task = tasks.remove(model.getKey());
            if (task != null) {
                task.setDeleteOnCancel(true);
                task.cancel(false);
            }
            models.remove(model);
            new File(model.targetFolder, model.targetName).delete();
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
