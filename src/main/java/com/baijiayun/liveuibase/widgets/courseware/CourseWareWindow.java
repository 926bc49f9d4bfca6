/*
 * Shows one list that mixes three kinds of row: uploads in progress, the room's documents and
 * cloud files. showRows builds the list again from the window's own state whenever a presenter
 * callback changes part of it. The presenter is created with the window as its view, subscribed to
 * the room in the constructor and destroyed in onDestroy. Picked files arrive through
 * onActivityResult, which the hosting activity has to forward, and go to the presenter. Each row's
 * delete button reaches the presenter or the room's view models, depending on the row's type.
 */
package com.baijiayun.liveuibase.widgets.courseware;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baijiayun.livecore.models.LPDocTranslateProgressModel;
import com.baijiayun.livecore.models.LPUploadingDocumentModel;
import com.baijiayun.livecore.models.courseware.LPMediaCoursewareModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAllModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.base.BaseAdapter;
import com.baijiayun.liveuibase.base.BaseWindow;
import com.baijiayun.liveuibase.base.ViewHolder;
import com.baijiayun.liveuibase.widgets.courseware.models.UploadDocModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The teacher's courseware window: the room's documents and cloud files, and the uploads with
 * their progress and conversion; a file picked with the upload button is sent as a document, and
 * each row deletes its file.
 */
public class CourseWareWindow extends BaseWindow implements BaseCourseWareContract.BaseCourseWareView {
    /**
     * The window's onActivityResult takes no request code, so the activity has to match this one
     * before forwarding.
     */
    public static final int REQUEST_CODE_UPLOAD = 68;

    /**
     * Built with the window as its view, before the constructor body subscribes it.
     */
    private final CourseWarePresenter presenter = new CourseWarePresenter(this);
    /** The uploads by path, with the state each shows. */
    private final Map<String, Object[]> uploads = new LinkedHashMap<>();
    /**
     * Replaced whole by each updateAllDocList; repeats and the "0" entry are filtered out only in
     * showRows.
     */
    private List<LPDocListViewModel.DocModel> docs = new ArrayList<>();
    private List<LPCloudFileModel> cloudFiles = new ArrayList<>();
    /**
     * Holds three kinds of objects, which convert and describe tell apart with instanceof.
     */
    private final BaseAdapter<Object> adapter;

    public CourseWareWindow(Context context) {
        super(context);
        adapter = new BaseAdapter<Object>(context, R.layout.uibase_item_courseware, new ArrayList<>()) {
            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                ((TextView) holder.getView(R.id.courseware_item_name)).setText(describe(item));
                // The listener is set again on each bind, so it deletes the item this row now
                // shows.
                holder.getView(R.id.courseware_item_delete).setOnClickListener(v -> delete(item));
            }
        };
        ((ListView) $.id(R.id.courseware_list).view()).setAdapter(adapter);
        // The context has to be an Activity or this cast throws; any MIME type may be picked.
        $.id(R.id.courseware_upload).clicked(v -> ((Activity) context).startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_CODE_UPLOAD));
        $.id(R.id.courseware_close).clicked(v -> onDestroy());
        presenter.subscribe(routerListener.getLiveRoom());
    }

    @Override
    protected View onCreateView(Context context) {
        return View.inflate(context, R.layout.uibase_window_courseware, null);
    }

    /** The picked file: a local file is sent as it is, another is copied to the cache first. */
    public void onActivityResult(int resultCode, Intent data) {
        // A cancelled pick or a result without a URI does nothing.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // For a file URI, the path is already the local file's path.
        String path = uri.getPath();
        if (!"file".equals(uri.getScheme())) {
            // getName keeps only the part after the last separator, so a segment such as "a/b.pdf"
            // becomes "b.pdf".
            String name = new File(uri.getLastPathSegment()).getName();
            // An empty name, "." or ".." becomes "upload", so the copy is always a plain file
            // directly in the cache directory.
            File copy = new File(context.getCacheDir(), name.isEmpty() || ".".equals(name) || "..".equals(name) ? "upload" : name);
            // Try-with-resources closes both streams; a cached file of the same name is
            // overwritten.
            try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                // A partial copy is removed and nothing is sent.
                copy.delete();
                showToastMessage(e.getMessage());
                return;
            }
            path = copy.getPath();
        }
        presenter.sendPPTDocument(path, false);
    }

    private String describe(Object item) {
        if (item instanceof LPUploadingDocumentModel) {
            // upload[1] is the state text, so a row reads like "b.pdf" and two spaces, then the
            // state.
            Object[] upload = uploads.get(((LPUploadingDocumentModel) item).getFilePath());
            return new File(((LPUploadingDocumentModel) item).getFilePath()).getName() + "  " + upload[1];
        }
        if (item instanceof LPCloudFileModel) {
            return ((LPCloudFileModel) item).getName() + "  " + getString(R.string.base_courseware_cloud);
        }
        // Any other item is a document, shown by its name alone.
        return ((LPDocListViewModel.DocModel) item).name;
    }

    private void delete(Object item) {
        if (item instanceof LPUploadingDocumentModel) {
            presenter.deleteTranslating(new UploadDocModel((LPUploadingDocumentModel) item));
        } else if (item instanceof LPCloudFileModel) {
            // Deletion changes no local list; the row goes when a new list arrives through
            // updateAllCloudFile or updateAllDocList.
            routerListener.getLiveRoom().getCloudFileVM().deleteCloudFile(((LPCloudFileModel) item).getFileId());
        } else {
            routerListener.getLiveRoom().getDocListVM().deleteDocument(((LPDocListViewModel.DocModel) item).docId);
        }
    }

    /** The rows: uploads, then each document once (not the whiteboard), then the cloud files. */
    private void showRows() {
        // Uploads come first, in the map's insertion order.
        List<Object> rows = new ArrayList<>();
        for (Object[] upload : uploads.values()) {
            rows.add(upload[0]);
        }
        Set<String> docIds = new HashSet<>();
        for (LPDocListViewModel.DocModel doc : docs) {
            // The add call is false for a repeat, so the first copy wins: ids 0, 5, 5, 7 give rows
            // 5 and 7.
            if (!"0".equals(doc.docId) && docIds.add(doc.docId)) {
                rows.add(doc);
            }
        }
        rows.addAll(cloudFiles);
        // Replaces the adapter's whole data with the new rows.
        adapter.setNewData(rows);
    }

    private void showUpload(LPUploadingDocumentModel model, String state) {
        // Putting a key that is already in a LinkedHashMap keeps its place, so a state change
        // updates the text without moving the row.
        uploads.put(model.getFilePath(), new Object[]{model, state});
        showRows();
    }

    @Override
    public boolean addUploadModel(LPUploadingDocumentModel model) {
        // Each upload starts at 0 progress and is always accepted.
        showUpload(model, context.getString(R.string.base_courseware_uploading, 0));
        return true;
    }

    @Override
    public void uploadProgress(String path, int progress) {
        Object[] upload = uploads.get(path);
        // Progress for a path already removed, or never added, is dropped.
        if (upload != null) {
            showUpload((LPUploadingDocumentModel) upload[0], context.getString(R.string.base_courseware_uploading, progress));
        }
    }

    @Override
    public void uploadFailure(LPUploadingDocumentModel model, String message) {
        // A failed upload keeps its row, with the message, until removeUploadDocument.
        showUpload(model, context.getString(R.string.base_courseware_failed, message));
    }

    @Override
    public void startTranslate(LPUploadingDocumentModel model) {
        showUpload(model, getString(R.string.base_courseware_translating));
    }

    @Override
    public void translateFailure(LPUploadingDocumentModel model, LPDocTranslateProgressModel progressModel) {
        // The failure text carries the progress model's progress value.
        showUpload(model, context.getString(R.string.base_courseware_failed, String.valueOf(progressModel.progress)));
    }

    @Override
    public void removeUploadDocument(String path) {
        // Removing a path that is not there only redraws.
        uploads.remove(path);
        showRows();
    }

    @Override
    public void updateAllDocList(List<LPDocListViewModel.DocModel> docList) {
        // Kept by reference and read again on each showRows.
        docs = docList;
        showRows();
    }

    @Override
    public void updateAllCloudFile(List<LPCloudFileModel> cloudFiles) {
        this.cloudFiles = cloudFiles;
        showRows();
    }

    /**
     * This window lists no media courseware, homework or folder history, so these callbacks leave
     * it unchanged.
     */
    @Override
    public void updateMediaCoursewareList(List<LPMediaCoursewareModel> mediaCoursewareList) {
    }

    @Override
    public void updateAllHomework(LPResHomeworkAllModel homeworkAll) {
    }

    @Override
    public void updateHomeworkSearchRst(LPResHomeworkAllModel homeworkSearchRst) {
    }

    @Override
    public void updateHomeworkSupport(boolean support) {
    }

    @Override
    public void updateAllowUpdateHomework(boolean allow) {
    }

    @Override
    public void updateCloudDirRecord(List<LPCloudFileModel> dirRecords) {
    }

    @Override
    public void onDownloadProgress(String homeworkId, float ratio) {
    }

    @Override
    public void onDownloadSuccess(String homeworkId) {
    }

    @Override
    public void onDownloadFailed(String homeworkId, String message) {
    }

    @Override
    public void onDestroy() {
        // The close button also reaches this, so closing always destroys the presenter.
        presenter.destroy();
        super.onDestroy();
    }
}
