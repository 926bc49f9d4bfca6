/*
 * Pairs an isGif flag with one image source, a string or a byte array; each constructor sets only
 * one source and leaves the other at its default.
 */
package com.baijiayun.liveuibase.widgets.chat

class ChatImgSaveModel {

    var isGif: Boolean = false

    var gifSrc: String = ""

    var bitmapSrc: ByteArray? = null

    constructor(isGif: Boolean, bitmapSrc: ByteArray?) {
        this.isGif = isGif
        this.bitmapSrc = bitmapSrc
    }

    constructor(isGif: Boolean, gifSrc: String) {
        this.isGif = isGif
        this.gifSrc = gifSrc
    }
}
