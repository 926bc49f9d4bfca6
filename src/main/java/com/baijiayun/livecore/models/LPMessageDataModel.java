/*
 * Plain holder for gift message display data: name, price, image, size and float flag.
 */
package com.baijiayun.livecore.models;

public class LPMessageDataModel {
    public String giftName;
    public String price;
    public String url;
    public String type;
    public String key;
    public String giftImg;
    public int height;
    public int width;
    public int isFloat;//是否是上浮的
}
