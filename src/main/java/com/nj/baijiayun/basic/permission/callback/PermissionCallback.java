package com.nj.baijiayun.basic.permission.callback;

public interface PermissionCallback {
    /** True when every requested permission is granted. */
    void onResult(boolean granted);
}
