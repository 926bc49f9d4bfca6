/*
 * Checks that PermissionHelper calls back true at once when every requested permission is already
 * granted. Otherwise it asks the system and calls back true only if the user grants all of them.
 * The request goes through the fragment tagged RxPermissions, and the test calls that fragment's
 * onRequestPermissionsResult to give the user's answer.
 */
package com.nj.baijiayun.basic.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @Test
    public void reportsGrantedOnlyWhenAllAreGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> results = new ArrayList<>();

        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        PermissionHelper.getInstance().requestPermissions(activity, results::add, PERMISSIONS);
        assertEquals(List.of(true), results);

        // one not granted yet: it is asked for, and the user refuses it
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionHelper.getInstance().requestPermissions(activity, results::add, PERMISSIONS);
        // Still 1, because nothing is reported while the request is pending.
        assertEquals(1, results.size());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Camera is granted and audio denied; since not all are granted, the callback adds false.
        activity.getFragmentManager().findFragmentByTag("RxPermissions").onRequestPermissionsResult(42, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(true, false), results);
    }
}
