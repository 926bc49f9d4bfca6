package com.baijiayun.livecore.utils;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;

/**
 * Converts between the forms of a stream id. A user id ends in 0, and each of the user's streams
 * has a source index 0 to 5 (see {@link LPConstants.MediaSourceType}):
 * <ul>
 * <li>media id: "userId" for the main camera, "userId_index" for the others, e.g. "10080_2";</li>
 * <li>fake user id (the id a stream goes by on the wire and in the RTC engine): the user id with
 * the index added, e.g. "10082".</li>
 * </ul>
 * "-1" (the placeholder stream) and anything that does not fit pass through unchanged.
 */
public class LPMediaIdUtils {

    private static final String SEPARATOR = "_";

    private LPMediaIdUtils() {
    }

    /**
     * The source of a media id, read from the index after "_"; an id without one is the main
     * camera.
     */
    public static LPConstants.MediaSourceType getMediaSourceType(String mediaId) {
        if (TextUtils.isEmpty(mediaId) || !mediaId.contains(SEPARATOR)) {
            return LPConstants.MediaSourceType.MainCamera;
        }
        int index = parseIndex(mediaId.substring(mediaId.length() - 1));
        for (LPConstants.MediaSourceType type : LPConstants.MediaSourceType.values()) {
            if (type.getValue() == index) {
                return type;
            }
        }
        return LPConstants.MediaSourceType.MainCamera;
    }

    /**
     * The user part of a media id: "10080_2" gives "10080".
     */
    public static String getRealUserIdFromMediaId(String mediaId) {
        if (TextUtils.isEmpty(mediaId) || !mediaId.contains(SEPARATOR)) {
            return mediaId;
        }
        return mediaId.substring(0, mediaId.indexOf(SEPARATOR));
    }

    /**
     * Fake user id to media id: "10082" gives "10080_2", "10080" stays "10080".
     */
    public static String getMediaIdFromFakeUserId(String fakeUserId) {
        if (!isNumber(fakeUserId) || fakeUserId.length() < 2) {
            return fakeUserId;
        }
        int index = parseIndex(fakeUserId.substring(fakeUserId.length() - 1));
        if (index <= 0 || index > LPConstants.MediaSourceType.ExtMedia.getValue()) {
            return fakeUserId;
        }
        return fakeUserId.substring(0, fakeUserId.length() - 1) + "0" + SEPARATOR + index;
    }

    /**
     * Media id to the wire form (the fake user id): "10080_2" gives "10082". Ids that already
     * are in wire form stay as they are.
     */
    public static String transferMediaId(String mediaId) {
        if (TextUtils.isEmpty(mediaId) || !mediaId.contains(SEPARATOR)) {
            return mediaId;
        }
        String userId = getRealUserIdFromMediaId(mediaId);
        String suffix = mediaId.substring(mediaId.indexOf(SEPARATOR) + 1);
        if (!isNumber(userId) || !isNumber(suffix)) {
            return mediaId;
        }
        return String.valueOf(Long.parseLong(userId) + Long.parseLong(suffix));
    }

    /**
     * The reverse of transferMediaId: "10082" gives "10080_2". A bare source index such as "2"
     * has no user part and stays as it is.
     */
    public static String transferBackMediaId(String mediaId) {
        return getMediaIdFromFakeUserId(mediaId);
    }

    private static int parseIndex(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean isNumber(String text) {
        if (TextUtils.isEmpty(text) || text.length() > 18) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
