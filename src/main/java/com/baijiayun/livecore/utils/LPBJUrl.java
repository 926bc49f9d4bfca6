package com.baijiayun.livecore.utils;

import android.net.Uri;

/**
 * The parts of a URL that the document views need.
 */
public class LPBJUrl {

    private final String host;

    private LPBJUrl(String host) {
        this.host = host;
    }

    /**
     * Never null; an unparsable URL gives a null host.
     */
    public static LPBJUrl parse(String url) {
        String host = null;
        if (url != null) {
            try {
                host = Uri.parse(url).getHost();
            } catch (Exception e) {
                host = null;
            }
        }
        return new LPBJUrl(host);
    }

    public String getHost() {
        return host;
    }
}
