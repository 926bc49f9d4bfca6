package com.nj.baijiayun;

public final class R {
    private R() {
    }

    @SuppressWarnings("all")
    public static final class xml {
        private xml() {
        }

        public static final int bj_crop_file_provider_paths = 0x7f140000;
        public static final int bjy_homework_provider_paths = 0x7f140001;
        public static final int common_network_security_config = 0x7f140002;
        public static final int file_paths = 0x7f140003;
        public static final int file_provider_paths = 0x7f140004;
        public static final int network_config_blive = 0x7f140005;
        public static final int network_security_config = 0x7f140006;
        public static final int provide_x5_file_paths = 0x7f140007;
        public static final int provider_paths = 0x7f140008;
        public static final int rn_dev_preferences = 0x7f140009;
        public static final int standalone_badge = 0x7f14000a;
        public static final int standalone_badge_gravity_bottom_end = 0x7f14000b;
        public static final int standalone_badge_gravity_bottom_start = 0x7f14000c;
        public static final int standalone_badge_gravity_top_start = 0x7f14000d;
        public static final int standalone_badge_offset = 0x7f14000e;
    }
}
