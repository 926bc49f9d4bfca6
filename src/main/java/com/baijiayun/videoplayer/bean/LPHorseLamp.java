package com.baijiayun.videoplayer.bean;

/**
 * The scrolling marquee shown over the video.
 */
public class LPHorseLamp {
}
