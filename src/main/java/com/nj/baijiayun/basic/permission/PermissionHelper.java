/*
 * Requests runtime permissions through RxPermissions and reports one combined boolean to a
 * PermissionCallback.
 */
package com.nj.baijiayun.basic.permission;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.nj.baijiayun.basic.permission.callback.PermissionCallback;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class PermissionHelper {

    private static PermissionHelper instance;

    public static PermissionHelper getInstance() {
        if (instance == null) {
            synchronized (PermissionHelper.class) {
                instance = new PermissionHelper();
            }
        }
        return instance;
    }

    @SuppressLint("CheckResult")
    public void requestPermissions(Activity activity, PermissionCallback callback, String... permission) {
        // request emits true only when every listed permission is granted, so the callback gets
        // false if any is denied; the returned Disposable is not kept.
        new RxPermissions(activity).request(permission).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            }
        });
    }
}
