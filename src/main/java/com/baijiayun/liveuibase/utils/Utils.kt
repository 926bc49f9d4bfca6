package com.baijiayun.liveuibase.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.liveuibase.toolbox.responder.model.ResponderRecordModel
import com.baijiayun.liveuibase.viewmodel.RouterViewModel
import kotlin.math.max
import kotlin.math.min

val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

val Float.dp: Float
    @JvmName("getFloatDp") get() = this * Resources.getSystem().displayMetrics.density

fun getDp(value: Float): Float = value.dp

fun View.removeViewFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

private fun Activity.screenAspectRatio(): Float {
    val metrics = resources.displayMetrics
    val longSide = max(metrics.widthPixels, metrics.heightPixels).toFloat()
    val shortSide = min(metrics.widthPixels, metrics.heightPixels).toFloat()
    return if (shortSide == 0f) 0f else longSide / shortSide
}

/**
 * Up to 16:9 (with a little slack for bars).
 */
fun Activity.isAspectRatioNormal(): Boolean = screenAspectRatio() <= 1.8f

/**
 * 2:1 and longer, the tall phones.
 */
fun Activity.isAspectRatioLarge(): Boolean = screenAspectRatio() >= 2f

/**
 * Custom judgement types the teacher added to the answerer, kept for the app's lifetime.
 */
var answerCustomerType: List<String> = emptyList()

/**
 * The answer racer's rounds, kept for the app's lifetime; the window appends to it.
 */
var responderRecord: List<ResponderRecordModel> = ArrayList()

/**
 * Before class a teacher works the camera on the preview page itself.
 */
fun RouterViewModel.enableVideoPreviewBeforeClass(): Boolean =
    !liveRoom.isClassStarted && liveRoom.currentUser?.type == LPConstants.LPUserType.Teacher

/**
 * From Android 12 the RTC engines (all but type 1) route audio to bluetooth headsets, which needs
 * BLUETOOTH_CONNECT.
 */
fun shouldRequestBluetoothConnectPermission(context: Context, webRTCType: Int): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && webRTCType != 1 &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
