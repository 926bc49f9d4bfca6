package com.baijiayun.bjyrtcengine;

import com.baijiayun.bjyrtcsdk.VideoBaseProps;
import com.baijiayun.bjyrtcsdk.VideoEncConfig;

import org.brtc.sdk.BRTCDef;

/**
 * The BRTC engine's encoder profiles, named as the server's resolution table names them, each
 * with the BRTC encoder parameters that go to the engine.
 */
public class BRTCVideoEncConfig extends VideoEncConfig {

    @Override
    protected void initSupportedVideoPropList() {
        // The first profile is the one selected at start. Every profile runs at 15 fps.
        lstVideoProps.add(new BRTCVideoProps("mobileQVGA", 320, 240, 250));
        lstVideoProps.add(new BRTCVideoProps("mobileVGA", 640, 480, 600));
        lstVideoProps.add(new BRTCVideoProps("mobileHD", 1280, 720, 1200));
        lstVideoProps.add(new BRTCVideoProps("mobileFULLHD", 1920, 1080, 3000));
        lstVideoProps.add(new BRTCVideoProps("mobile240x180", 240, 180, 150));
        lstVideoProps.add(new BRTCVideoProps("mobile320x180", 320, 180, 250));
        lstVideoProps.add(new BRTCVideoProps("mobile480x360", 480, 360, 400));
        lstVideoProps.add(new BRTCVideoProps("mobile640x360", 640, 360, 550));
        lstVideoProps.add(new BRTCVideoProps("mobile960x540", 960, 540, 850));
        lstVideoProps.add(new BRTCVideoProps("mobile960x720", 960, 720, 1000));
    }

    public static class BRTCVideoProps extends VideoBaseProps {
        public BRTCDef.BRTCVideoEncParam brtcVideoParam = new BRTCDef.BRTCVideoEncParam();

        public BRTCVideoProps(String name, int width, int height, int bitRate) {
            super(name, new VideoResolution(width, height), 15, bitRate);
            updateProps();
        }

        /** Copies the profile into the engine parameters; bandWidth is the bitrate in kbps. */
        @Override
        public void updateProps() {
            brtcVideoParam.width = resolution.width;
            brtcVideoParam.height = resolution.height;
            brtcVideoParam.fps = frameRate;
            brtcVideoParam.bandWidth = bitRate;
        }
    }
}
