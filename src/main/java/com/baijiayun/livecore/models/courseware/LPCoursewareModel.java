package com.baijiayun.livecore.models.courseware;

/**
 * Base of the room's coursewares; two coursewares are equal when their types are.
 */
public class LPCoursewareModel {
    public LPCoursewareType coursewareType;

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
