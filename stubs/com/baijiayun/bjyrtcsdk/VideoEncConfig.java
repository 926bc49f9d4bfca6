// Stand-in for the vendor RTC SDK's encoder profile table (com.baijiayun.bjyrtcsdk.VideoEncConfig), which this slice only calls.
package com.baijiayun.bjyrtcsdk;

import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The encoder profiles an engine supports, one of them selected. A subclass fills lstVideoProps in
 * initSupportedVideoPropList, which runs from this constructor; the first profile starts selected.
 */
public abstract class VideoEncConfig {
    private static final String TAG = "VideoEncConfig";

    protected List<VideoBaseProps> lstVideoProps = new ArrayList<>();
    private VideoBaseProps selectedVideoProp;

    public VideoEncConfig() {
        initSupportedVideoPropList();
        if (!lstVideoProps.isEmpty()) {
            selectedVideoProp = lstVideoProps.get(0);
        }
    }

    protected abstract void initSupportedVideoPropList();

    /** Null only when the table is empty. */
    public VideoBaseProps getSelectedVideoProp() {
        return selectedVideoProp;
    }

    /** The first profile of exactly this size, or null. */
    public VideoBaseProps getVideoProp(int width, int height) {
        for (VideoBaseProps props : lstVideoProps) {
            if (props.resolution.width == width && props.resolution.height == height) {
                return props;
            }
        }
        return null;
    }

    /** Selects the profile of this size; false, and the selection unchanged, when there is none. */
    public boolean selectVideoByResolution(int width, int height) {
        VideoBaseProps props = getVideoProp(width, height);
        if (props == null) {
            return false;
        }
        selectedVideoProp = props;
        return true;
    }

    /**
     * Overwrites the named profile with the server's values; a name the table lacks is ignored.
     */
    public void updateVideoPropByName(String name, int width, int height, int maxBitRate, int frameRate, int minBitRate) {
        for (VideoBaseProps props : lstVideoProps) {
            if (props.name.equals(name)) {
                props.resolution = new VideoBaseProps.VideoResolution(width, height);
                props.bitRate = maxBitRate;
                props.frameRate = frameRate;
                props.minBitRate = minBitRate;
                props.updateProps();
                return;
            }
        }
    }

    public void printSupportedVideoProps() {
        for (VideoBaseProps props : lstVideoProps) {
            LogUtil.i(TAG, "supported video prop: " + props);
        }
    }
}
