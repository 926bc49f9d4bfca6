package com.baijiayun.playback.bean;

/**
 * The decrypted 112-byte tail of an ev2 (encrypted) video file, read as ISO-8859-1 characters,
 * with the file's total size.
 */
public class PBEv2FileData {
    public char[] tailData;
    public long fileSize;

    public PBEv2FileData(char[] tailData, long fileSize) {
        this.tailData = tailData;
        this.fileSize = fileSize;
    }
}
