package com.baijiayun.playback.bean.models;

/**
 * A chat expression (emoji image). Chat text refers to it as "[name]" or "[key]".
 */
public class LPExpressionModel {
    public String name;
    public String key;
    public String url;
}
