package com.baijiayun.livecore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.google.gson.JsonObject;

import org.junit.Test;

public class LPJsonUtilsTest {

    @Test
    public void readsARoomMessageIntoItsModel() {
        LPResRoomUserInModel in = LPJsonUtils.parseString("{\"message_type\":\"user_in\",\"class_id\":\"r1\","
                + "\"user\":{\"id\":\"10080\",\"name\":\"Ann\",\"type\":1,\"end_type\":3,\"is_audition\":1,"
                + "\"join_time\":1500,\"group\":\"2\"}}", LPResRoomUserInModel.class);
        assertEquals("user_in", in.getMessageType());
        assertEquals("r1", in.classId);
        LPUserModel user = in.getUser();
        assertEquals("10080", user.userId);
        assertEquals(LPConstants.LPUserType.Teacher, user.type);
        assertEquals(LPConstants.LPEndType.Android, user.endType);
        // numbers read as booleans, numeric strings as ints, seconds as dates
        assertTrue(user.isAudition);
        assertEquals(2, user.groupId);
        assertEquals(1500000L, user.joinTime.getTime());
    }

    @Test
    public void enumsAndBooleansFollowTheWireCodes() {
        // an unknown code reads as null, and is written back by its code
        assertNull(LPJsonUtils.parseString("{\"type\":9}", LPUserModel.class).type);
        JsonObject written = LPJsonUtils.toJsonObject(LPJsonUtils.parseString("{\"type\":2}", LPUserModel.class));
        assertEquals(2, written.get("type").getAsInt());
        // a string that is not a boolean primitive reads as false rather than failing
        assertFalse(LPJsonUtils.parseString("{\"is_audition\":\"true\"}", LPUserModel.class).isAudition);
    }
}
