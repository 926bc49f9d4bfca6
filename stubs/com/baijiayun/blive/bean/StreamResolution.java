// Stand-in for the vendor BLive SDK's mixed-stream CDN entry (com.baijiayun.blive.bean.StreamResolution), which this slice only reads.
package com.baijiayun.blive.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One CDN of a mixed stream with its addresses, one per resolution.
 */
public class StreamResolution {
    private List<StreamCDNInfo> cdnList = new ArrayList<>();

    public List<StreamCDNInfo> getCdnList() {
        return cdnList;
    }
}
