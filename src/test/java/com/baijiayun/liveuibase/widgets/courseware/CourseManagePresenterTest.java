package com.baijiayun.liveuibase.widgets.courseware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandInRooms.await;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPUploadingDocumentModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.baijiayun.livecore.models.file.homework.LPHomeworkModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAllModel;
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

    @Test
    public void homeworkIsUploadedListedAndDownloaded() throws Exception {
        StandInRooms.server().getPartnerConfig(9702).addProperty("enable_use_home_work", 1);
        StandInRooms.server().addEnterCode("hw9702s", 9702, 0);
        StandInRooms.server().addEnterCode("hw9702t", 9702, 1);
        LiveRoom student = StandInRooms.join("hw9702s", "Stu");
        Map<String, Object[]> calls = new ConcurrentHashMap<>();
        BaseCourseWareContract.BaseCourseWareView view = (BaseCourseWareContract.BaseCourseWareView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{BaseCourseWareContract.BaseCourseWareView.class}, (proxy, method, args) -> {
                    calls.put(method.getName(), args);
                    return method.getReturnType() == boolean.class ? true : null;
                });
        CourseWarePresenter presenter = new CourseWarePresenter(view);
        presenter.subscribe(student);
        await(() -> calls.containsKey("updateHomeworkSupport"));
        assertEquals(true, calls.get("updateHomeworkSupport")[0]);
        File essay = File.createTempFile("essay", ".png");
        Files.write(essay.toPath(), "my essay".getBytes());
        presenter.sendHomeWork(essay.getPath(), true);
        await(() -> ((LPResHomeworkAllModel) calls.get("updateAllHomework")[0]).getHomeworkModelList().size() == 1);

        // the teacher, entering later, gets the room's list from the server
        LiveRoom teacher = StandInRooms.join("hw9702t", "Tea");
        List<LPResHomeworkAllModel> lists = StandInRooms.record(teacher.getDocListVM().getObservableOfHomeworkListChanged().toObservable());
        teacher.getDocListVM().requestHomeworkAllList("");
        await(() -> !lists.isEmpty() && lists.get(lists.size() - 1).getHomeworkModelList().size() == 1);
        LPResHomeworkAllModel list = lists.get(lists.size() - 1);
        assertFalse(list.isHasMore());
        LPHomeworkModel homework = list.getHomeworkModelList().get(0);
        assertEquals(essay.getName(), homework.getName());
        assertEquals("Stu", homework.getUserName());

        File saved = new File(essay.getParent(), "saved" + System.nanoTime());
        presenter.downloadHomework(homework, saved);
        await(() -> calls.containsKey("onDownloadSuccess"));
        assertEquals("my essay", new String(Files.readAllBytes(new File(saved.getPath() + ".png").toPath())));
        presenter.destroy();
        student.quitRoom();
        teacher.quitRoom();
    }
}
