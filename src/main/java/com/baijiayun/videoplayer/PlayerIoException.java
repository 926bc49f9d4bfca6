/*
 * IOException subtype with only a message constructor, so callers can catch it apart from other
 * I/O errors.
 */
package com.baijiayun.videoplayer;

import java.io.IOException;

public class PlayerIoException extends IOException {


    public PlayerIoException(String message) {
        super(message);
    }

}
