// Stand-in for the vendor's permission helper (com.baijiahulian.common.permission), on the rxpermissions stand-in.
package com.baijiahulian.common.permission;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

public class AppPermissions {

    private final Activity activity;

    private AppPermissions(Activity activity) {
        this.activity = activity;
    }

    public static AppPermissions newPermissions(Activity activity) {
        return new AppPermissions(activity);
    }

    public Observable<Boolean> request(String... permissions) {
        return new RxPermissions(activity).request(permissions);
    }

    /**
     * Shows the tips at the top of the activity while the request is pending.
     */
    public Observable<Boolean> request(PermissionTipsView tipsView, String... permissions) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return request(permissions)
                .doOnSubscribe(d -> {
                    if (content != null && tipsView != null && tipsView.getParent() == null) {
                        content.addView(tipsView, new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                })
                .doFinally(() -> {
                    if (content != null && tipsView != null) {
                        content.removeView(tipsView);
                    }
                });
    }
}
