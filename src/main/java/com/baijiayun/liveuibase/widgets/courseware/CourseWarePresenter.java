package com.baijiayun.liveuibase.widgets.courseware;

/**
 * The courseware manager of a room screen: CourseManagePresenter as it is, for the screen's view.
 */
public class CourseWarePresenter extends CourseManagePresenter {

    public CourseWarePresenter(BaseCourseWareContract.BaseCourseWareView view) {
        super(view);
    }
}
