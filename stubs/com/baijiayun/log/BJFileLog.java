// Stand-in for the vendor's file-log library (com.baijiayun.log), which this slice only calls:
// just the callback that zipping the log folder reports to.
package com.baijiayun.log;

public class BJFileLog {
    public interface IZipCallback {
        void zipSuccess(String zipPath);

        void zipFailed(String reason);
    }
}
