package com.baijiayun.liveuibase.widgets.courseware;

import com.baijiayun.livecore.models.file.homework.LPHomeworkModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps a record of each downloaded homework (with the class it came from), one per homework id;
 * a later download of the same homework replaces its record.
 */
public class HomeworkSaveUtil {
    private static final Map<String, SaveMessageModel> savedHomework = new LinkedHashMap<>();

    public void saveHomework(SaveMessageModel model) {
        synchronized (savedHomework) {
            savedHomework.put(model.homework.getHomeworkId(), model);
        }
    }

    public static class SaveMessageModel {
        public final String roomTitle;
        public final long roomId;
        public final LPHomeworkModel homework;
        public final long saveTime = System.currentTimeMillis();

        public SaveMessageModel(String roomTitle, long roomId, LPHomeworkModel homework) {
            this.roomTitle = roomTitle;
            this.roomId = roomId;
            this.homework = homework;
        }
    }
}
