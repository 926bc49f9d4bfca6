package com.baijiayun.livecore.models.courseware;

import com.baijiayun.livecore.models.LPUserModel;

/**
 * Base of the room's coursewares; two coursewares are equal when their types are. The file
 * fields are copied from the LPDocumentModel a courseware comes from.
 */
public class LPCoursewareModel {
    public LPCoursewareType coursewareType;
    public String name;
    public String number;
    public String ext;
    public long size;
    public int bindSource;
    public long lastModified;
    public LPUserModel userModel;

    public enum LPCoursewareType {
        DOC
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LPCoursewareModel)) return false;
        return coursewareType == ((LPCoursewareModel) o).coursewareType;
    }

    @Override
    public int hashCode() {
        return coursewareType == null ? 0 : coursewareType.hashCode();
    }
}
