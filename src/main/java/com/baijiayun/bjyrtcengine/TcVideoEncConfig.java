/*
 * Builds the list of named encoder presets for TRTCCloudDef video encoding. Each preset pairs a
 * TRTCVideoEncParam with the width and height that convertToVideoResolution derives from its
 * resolution code. initSupportedVideoPropList fills the list from the static mode, which must be
 * set before that hook runs. A negative mode adds nothing, mode 0 gives resolution mode 0, and any
 * other non-negative value gives 1. TcVideoProps keeps the encoder parameter object next to the
 * base props, and updateProps copies the base bitrate and frame rate back into it.
 */
package com.baijiayun.bjyrtcengine;

import com.baijiayun.bjyrtcsdk.VideoBaseProps;
import com.baijiayun.bjyrtcsdk.VideoEncConfig;
import com.tencent.trtc.TRTCCloudDef;

public class TcVideoEncConfig extends VideoEncConfig {
    /**
     * Static, so one value is shared by every instance and is read each time
     * initSupportedVideoPropList runs.
     */
    public static int mode;

    private void initParam(int mode) {
        // With a negative mode this class adds no preset to lstVideoProps.
        if (mode <0)
            return;

        // Each code passed to createParam in this method has its own case in
        // convertToVideoResolution, so none falls back to the default; all twenty presets use 15
        // fps.
        lstVideoProps.add(new TcVideoProps("mobileQVGA", createParam(56, 15, 250, mode)));//标清320*240 15fps 250
        lstVideoProps.add(new TcVideoProps("mobileVGA", createParam(62, 15, 600, mode)));//高清640*480 15fps 600
        lstVideoProps.add(new TcVideoProps("mobileHD", createParam(112, 15, 1200, mode)));//全高清1280*720 15fps 1200
        lstVideoProps.add(new TcVideoProps("mobileFULLHD", createParam(114, 15, 3000, mode)));//超高清1920*1080 15fps 3000
        // The remaining presets are named after the size their code converts to, e.g. mobile160x90
        // uses code 100, which convertToVideoResolution maps to 160 by 90.
        lstVideoProps.add(new TcVideoProps("mobile160x90", createParam(100, 15, 100, mode)));
        lstVideoProps.add(new TcVideoProps("mobile120x120", createParam(1, 15, 80, mode)));
        lstVideoProps.add(new TcVideoProps("mobile160x160", createParam(3, 15, 100, mode)));
        lstVideoProps.add(new TcVideoProps("mobile270x270", createParam(5, 15, 200, mode)));
        lstVideoProps.add(new TcVideoProps("mobile160x120", createParam(50, 15, 100, mode)));
        lstVideoProps.add(new TcVideoProps("mobile240x180", createParam(52, 15, 150, mode)));
        lstVideoProps.add(new TcVideoProps("mobile256x144", createParam(102, 15, 150, mode)));
        lstVideoProps.add(new TcVideoProps("mobile280x210", createParam(54, 15, 200, mode)));
        lstVideoProps.add(new TcVideoProps("mobile320x180", createParam(104, 15, 250, mode)));
        lstVideoProps.add(new TcVideoProps("mobile400x300", createParam(58, 15, 300, mode)));
        lstVideoProps.add(new TcVideoProps("mobile480x270", createParam(106, 15, 350, mode)));
        lstVideoProps.add(new TcVideoProps("mobile480x360", createParam(60, 15, 400, mode)));
        lstVideoProps.add(new TcVideoProps("mobile480x480", createParam(7, 15, 350, mode)));
        lstVideoProps.add(new TcVideoProps("mobile640x360", createParam(108, 15, 550, mode)));
        lstVideoProps.add(new TcVideoProps("mobile960x540", createParam(110, 15, 850, mode)));
        lstVideoProps.add(new TcVideoProps("mobile960x720", createParam(64, 15, 1000, mode)));

    }

    // mode 0 gives resolution mode 0, any other value gives resolution mode 1
    TRTCCloudDef.TRTCVideoEncParam createParam(int videoResolution, int videoFps, int videoBitrate, int videoResolutionMode) {
        // Fields not set below, such as enableAdjustRes, keep their constructor defaults.
        TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
        param.videoResolution = videoResolution;
        param.videoResolutionMode = 0 == videoResolutionMode
                ? 0
                : 1;
        param.videoFps = videoFps;
        param.videoBitrate = videoBitrate;
        return param;
    }

    /**
     * A non-static inner class, because its constructor calls the enclosing instance's
     * convertToVideoResolution; it can only be created through a TcVideoEncConfig instance.
     */
    public class TcVideoProps extends VideoBaseProps {

        TRTCCloudDef.TRTCVideoEncParam encParam;

        public TcVideoProps(String name, TRTCCloudDef.TRTCVideoEncParam videoEncParam) {
            // The base fields start from the encoder parameter's values, e.g. the mobileVGA preset
            // gives 640x480, 15 fps and bitrate 600.
            super(name, convertToVideoResolution(videoEncParam.videoResolution), videoEncParam.videoFps, videoEncParam.videoBitrate);
            // The same parameter object is kept by reference, so updateProps changes what any
            // other holder of this object sees.
            encParam = videoEncParam;
        }

        /**
         * Fps and bitrate are read from encParam, so they match the base fields only until those
         * change and then again after updateProps runs.
         */
        public String toString() {
            return "[" + name + ", "
                    + resolution.width + "x" + resolution.height + "@" + encParam.videoFps + "fps, "
                    + "bps:" + encParam.videoBitrate + ", "
                    + "resolutionMode:" + encParam.videoResolutionMode + ", "
                    + "enableAdjustRes:" + encParam.enableAdjustRes + "]";
        }

        /**
         * Only bitrate and frame rate flow back; the resolution code and resolution mode stay as
         * built.
         */
        public void updateProps() {
            encParam.videoBitrate = this.bitRate;
            encParam.videoFps = this.frameRate;
        }
    }

    /**
     * Any code without a case falls to the default and yields 320x240, the same size as code 56.
     */
    public VideoBaseProps.VideoResolution convertToVideoResolution(int videoResolution) {
        int width, height;
        switch (videoResolution) {
            case 112: {
                width = 1280;
                height = 720;
                break;
            }
            case 62: {
                width = 640;
                height = 480;
                break;
            }
            case 56: {
                width = 320;
                height = 240;
                break;
            }
            case 114: {
                width = 1920;
                height = 1080;
                break;
            }
            case 52: {
                width = 240;
                height = 180;
                break;
            }
            case 60: {
                width = 480;
                height = 360;
                break;
            }
            case 108: {
                width = 640;
                height = 360;
                break;
            }
            case 64: {
                width = 960;
                height = 720;
                break;
            }
            case 104: {
                width = 320;
                height = 180;
                break;
            }
            case 110: {
                width = 960;
                height = 540;
                break;
            }
            case 1: {
                width = 120;
                height = 120;
                break;
            }
            case 3: {
                width = 160;
                height = 160;
                break;
            }
            case 5: {
                width = 270;
                height = 270;
                break;
            }
            case 7: {
                width = 480;
                height = 480;
                break;
            }
            case 50: {
                width = 160;
                height = 120;
                break;
            }
            case 54: {
                width = 280;
                height = 210;
                break;
            }
            case 58: {
                width = 400;
                height = 300;
                break;
            }
            case 100: {
                width = 160;
                height = 90;
                break;
            }
            case 102: {
                width = 256;
                height = 144;
                break;
            }
            case 106: {
                width = 480;
                height = 270;
                break;
            }
            default: {
                width = 320;
                height = 240;
                break;
            }
        }
        return new VideoBaseProps.VideoResolution(width, height);
    }

    @Override
    protected void initSupportedVideoPropList() {
        // Reads the static mode at call time, so changing mode afterwards does not rebuild presets
        // already in the list.
        initParam(mode);
    }
}
