/*
 * Builds the tip view for a permission request, choosing its text from the permission name:
 * camera, microphone, or a general text for anything else.
 */
package com.baijiayun.liveuibase.utils;

import android.Manifest;
import android.content.Context;

import com.baijiahulian.common.permission.PermissionTipsView;
import com.baijiayun.liveuibase.R;

/**
 * Tells the user why a permission is asked while the system asks for it.
 */
public class PermissionTipBuilderFactory {

    private PermissionTipBuilderFactory() {
    }

    public static PermissionTipsView createPermissionTipsView(Context context, String permission) {
        int tip;
        // Calling equals on the constant lets a null permission fall through to the general text.
        if (Manifest.permission.CAMERA.equals(permission)) {
            tip = R.string.bjy_base_permission_tip_camera;
        } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            tip = R.string.bjy_base_permission_tip_mic;
        } else {
            tip = R.string.bjy_base_permission_tip_other;
        }
        return new PermissionTipsView(context, context.getString(tip));
    }
}
