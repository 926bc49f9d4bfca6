package com.nj.baijiayun.logger.log;

/**
 * Short form of the app's log: writes through com.nj.baijiayun.logger.core.Logger.
 */
public final class Logger {
    private Logger() {
    }

    public static void log(String message) {
        com.nj.baijiayun.logger.core.Logger.d(message);
    }
}
