// Stand-in for the vendor BLive SDK's definitions (com.baijiayun.blive.context.BLiveDef), which this slice only calls.
package com.baijiayun.blive.context;

public class BLiveDef {

    /** Anchor publishes over RTC; audience only watches. */
    public enum BLiveRoleType {
        BLiveRoleAnchor,
        BLiveRoleAudience
    }

    /** Resolutions a mixed stream is offered in on the CDN: the original, and 640-wide copies in 4:3 (640x480) or 16:9 (640x360). */
    public enum BLiveResolution {
        Raw,
        High4x3,
        High16x9
    }
}
