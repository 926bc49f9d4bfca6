// Stand-in for the vendor RTC SDK's video encoder profile (com.baijiayun.bjyrtcsdk.VideoBaseProps), which this slice only calls.
package com.baijiayun.bjyrtcsdk;

/**
 * One named encoder profile: resolution, frame rate and bitrates (kbps). Engine adapters subclass
 * it to keep their own encoder parameters beside it.
 */
public class VideoBaseProps {
    public String name;
    public VideoResolution resolution;
    public int frameRate;
    public int bitRate;
    public int minBitRate;

    public VideoBaseProps(String name, VideoResolution resolution, int frameRate, int bitRate) {
        this.name = name;
        this.resolution = resolution;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
    }

    /**
     * Called after the fields above changed, so that a subclass can copy them into its engine
     * parameters.
     */
    public void updateProps() {
    }

    public String toString() {
        return "[" + name + ", " + resolution.width + "x" + resolution.height + "@" + frameRate + "fps, bps:" + bitRate + "]";
    }

    public static class VideoResolution {
        public int width;
        public int height;

        public VideoResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
