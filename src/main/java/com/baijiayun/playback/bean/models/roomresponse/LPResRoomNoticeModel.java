package com.baijiayun.playback.bean.models.roomresponse;

import android.text.TextUtils;

import com.baijiayun.playback.bean.models.imodels.IAnnouncementModel;

import java.util.Objects;

/**
 * The class notice of a notice_change signal. Equal notices have the same content and link, so a
 * replayed notice that did not change is not shown again.
 */
public class LPResRoomNoticeModel extends LPResRoomModel implements IAnnouncementModel {
    public String content;
    public String link;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LPResRoomNoticeModel)) {
            return false;
        }
        LPResRoomNoticeModel other = (LPResRoomNoticeModel) o;
        return TextUtils.equals(content, other.content) && TextUtils.equals(link, other.link);
    }

    @Override
    public int hashCode() {
        return Objects.hash(content, link);
    }
}
