package com.baijiayun.playback.context;

/**
 * Playback constants and enums. Enums that travel as numbers in JSON expose the wire value through
 * getType() (see the adapters in PBJsonUtils); the codes are those of the live room.
 */
public class PBConstants {

    /**
     * Page of the animated (H5) PPT viewer; AnimPPTController appends the room query to it.
     */
    public static String BASE_ANIM_PPT_URL = "";

    /**
     * getType() indexes HostConfig.HOSTS_WEB: test, beta, production.
     */
    public enum LPDeployType {
        Test(0), Beta(1), Product(2);

        private final int type;

        LPDeployType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPUserType {
        Student(0), Teacher(1), Assistant(2), Visitor(3);

        private final int type;

        LPUserType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPUserState {
        Online(0), Invisible(1);

        private final int type;

        LPUserState(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPEndType {
        PC_HTML(0), PC_H5(1), iOS(2), Android(3);

        private final int type;

        LPEndType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * An unknown code gives PC_HTML.
         */
        public static LPEndType from(int type) {
            for (LPEndType endType : values()) {
                if (endType.type == type) {
                    return endType;
                }
            }
            return PC_HTML;
        }
    }

    public enum LPRoomType {
        OneOnOne(0), Single(1), Multi(2), DoubleTeachers(3), NewSmallGroup(4);

        private final int type;

        LPRoomType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPMediaType {
        Video(0), Audio(1);

        private final int type;

        LPMediaType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPLinkType {
        TCP(0), UDP(1);

        private final int type;

        LPLinkType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPSpeakState {
        Free(0), Limit(1);

        private final int type;

        LPSpeakState(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Wire value getType(). Playback names no gift kind, so none is declared yet.
     */
    public enum LPGiftType {
        ;

        private final int type;

        LPGiftType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Stream definitions from worst to best, carried as strings in JSON.
     */
    public enum VideoDefinition {
        Std("std"), Low("low"), High("high"), Super("super"), _720P("720p"), _1080P("1080p");

        private final String type;

        VideoDefinition(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Layout template of the recorded class, read by Gson from the "template" key by name.
     */
    public enum TemplateType {
        DOUBLE_CAMERA
    }
}
