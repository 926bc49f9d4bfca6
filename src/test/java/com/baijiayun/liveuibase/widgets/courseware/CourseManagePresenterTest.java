package com.baijiayun.liveuibase.widgets.courseware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandInRooms.await;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPUploadingDocumentModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.baijiayun.liveuibase.widgets.courseware.models.UploadDocModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInRooms;

/**
 * The courseware manager's presenter on a room of the stand-in servers, its view recording the
 * last call of each kind.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseManagePresenterTest {

    @SuppressWarnings("unchecked")
    private static List<LPCloudFileModel> cloudFiles(Map<String, Object[]> calls) {
        return (List<LPCloudFileModel>) calls.get("updateAllCloudFile")[0];
    }

    @Test
    public void uploadsADocumentFollowsItsConversionListsAndDeletesIt() throws Exception {
        StandInRooms.server().addEnterCode("courseT", 6201, 1);
        StandInRooms.server().addEnterCode("courseA", 6201, 2);
        LiveRoom room = StandInRooms.join("courseT", "Teacher");
        Map<String, Object[]> calls = new ConcurrentHashMap<>();
        BaseCourseWareContract.BaseCourseWareView view = (BaseCourseWareContract.BaseCourseWareView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{BaseCourseWareContract.BaseCourseWareView.class}, (proxy, method, args) -> {
                    calls.put(method.getName(), args);
                    return method.getReturnType() == boolean.class ? true : null;
                });
        CourseWarePresenter presenter = new CourseWarePresenter(view);
        presenter.subscribe(room);
        File doc = File.createTempFile("lesson", ".pdf");
        Files.write(doc.toPath(), new byte[2048]);

        presenter.sendPPTCloudFile(doc.getPath(), false, false);
        await(() -> calls.containsKey("removeUploadDocument"));
        LPUploadingDocumentModel uploaded = (LPUploadingDocumentModel) calls.get("startTranslate")[0];
        assertFalse(calls.containsKey("translateFailure"));
        assertEquals(doc.getPath(), calls.get("removeUploadDocument")[0]);
        await(() -> cloudFiles(calls).size() == 1);
        assertEquals(uploaded.getFileId(), cloudFiles(calls).get(0).getFileId());

        // another of the room's teachers lists the drive from the server
        LiveRoom other = StandInRooms.join("courseA", "Assistant");
        other.getCloudFileVM().requestCloudFileAll();
        await(() -> other.getCloudFileVM().getCloudFileList().size() == 1);
        assertEquals(doc.getName(), other.getCloudFileVM().getCloudFileList().get(0).getName());

        calls.remove("removeUploadDocument");
        presenter.deleteTranslating(new UploadDocModel(uploaded));
        await(() -> cloudFiles(calls).isEmpty());
        assertTrue(calls.containsKey("removeUploadDocument"));
        other.getCloudFileVM().requestCloudFileAll();
        await(() -> other.getCloudFileVM().getCloudFileList().isEmpty());
        presenter.destroy();
    }
}
