package com.baijiayun.videoplayer.bean;

import java.io.Serializable;

/**
 * One CDN address of a play item. PBJsonUtils replaces url with the decoded enc_url when the reply
 * carries one.
 */
public class CDNInfo implements Serializable {
    public String cdn;
    public String url;
}
