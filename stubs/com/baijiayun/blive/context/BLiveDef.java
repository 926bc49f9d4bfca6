// Stand-in for the vendor BLive SDK's definitions (com.baijiayun.blive.context.BLiveDef), which this slice only calls.
package com.baijiayun.blive.context;

public class BLiveDef {

    /** Anchor publishes over RTC; audience only watches. The type is TRTC's role value. */
    public enum BLiveRoleType {
        BLiveRoleAnchor(20),
        BLiveRoleAudience(21);

        private final int type;

        BLiveRoleType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /** Who enters which room, in which role. */
    public static class BLiveParams {
        public String appId;
        public String roomId;
        public String userId;
        public String token;
        public BLiveRoleType role;
        public BLiveExtraParams extra;

        public BLiveParams(String appId, String roomId, String userId, String token, BLiveRoleType role) {
            this.appId = appId;
            this.roomId = roomId;
            this.userId = userId;
            this.token = token;
            this.role = role;
        }

        public void setExtra(BLiveExtraParams extra) {
            this.extra = extra;
        }
    }

    public static class BLiveExtraParams {
        public String userNumber;

        public void setUserNumber(String userNumber) {
            this.userNumber = userNumber;
        }
    }

    /** Resolutions a mixed stream is offered in on the CDN: the original, and 640-wide copies in 4:3 (640x480) or 16:9 (640x360). */
    public enum BLiveResolution {
        Raw,
        High4x3,
        High16x9
    }
}
