/*
 * Coordinates screen sharing for one activity. It asks for the overlay permission, starts a
 * foreground service and the recorder's screen capture, shows the control dialog when the recorder
 * reports START, and shows a floating overlay while the activity is stopped. The init block
 * subscribes to the recorder's share-state and mic streams. Share-state events drive
 * isScreenSharing, the dialog, the overlay and the service, and mic events copy the audio state
 * onto both the dialog and the overlay. The host activity must forward onActivityResult, onResume,
 * onStop and onDestroy. In rooms with webRTCType 5, the whiteness and beauty levels are saved and
 * set to zero before the permission screen opens, then restored when a result comes back.
 */
package com.baijiayun.liveuibase.toolbox.screenshare

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.utils.LPLogger
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.RxUtils
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder
import com.baijiayun.liveuibase.widgets.FloatingView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

class ScreenShareHelper(private val activity: AppCompatActivity, private val liveRoom: LiveRoom) {


    companion object {
        const val TAG = "ScreenShareHelper"
        /**
         * 66 marks a permission request made from onStop to show the overlay; 67 marks one made
         * from startScreenCapture before capture starts.
         */
        const val OVERLAY_PERMISSION_REQ_CODE = 66
        const val OVERLAY_PERMISSION_SHARE_REQ_CODE = 67
    }


    /**
     * This is set to true by screenCapture before the recorder confirms, and updated by state
     * events. It controls whether onStop shows the overlay and whether overlay audio updates are
     * applied.
     */
    var isScreenSharing = false
    var screenShareListener: ScreenShareListener? = null

    /**
     * 关闭美颜时用于保存和恢复的美白级别
     */
    private var whitenessLevel: Float = 0f

    /**
     * 关闭美颜时用于保存和恢复的美颜级别
     */
    private var beautyLevel: Float = 0f

    /**
     * This is built with the application context. Because init reads it, it is created as soon as
     * the helper is constructed, even though it is declared lazy.
     */
    private val floatingView by lazy {
        FloatingView(activity.applicationContext, R.layout.bjy_base_view_floating).apply {
            background = DrawableBuilder()
                    .solidColor(ContextCompat.getColor(activity, R.color.base_half_black))
                    .cornerRadius(DisplayUtils.dip2px(activity, 10f))
                    .build()
        }
    }

    private val disposables = CompositeDisposable()

    private var screenShareDialog: ScreenShareDialog? = null

    init {

        //屏幕共享-麦克风按钮
        floatingView.findViewById<AppCompatImageView>(R.id.screen_share_audio_iv).setImageDrawable(
                AppCompatResources.getDrawable(activity, R.drawable.bjy_base_sel_audio_state))
        //屏幕共享 -停止共享
        floatingView.findViewById<AppCompatImageView>(R.id.screen_share_stop_iv).setOnClickListener {
            stopScreenCapture()
        }
        // The same rule as in the dialog applies: selected means audio is off, so a tap attaches
        // audio. The icon itself changes only when a mic event arrives.
        disposables.add(RxUtils.clicks(floatingView.findViewById<AppCompatImageView>(R.id.screen_share_audio_iv))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (floatingView.findViewById<AppCompatImageView>(R.id.screen_share_audio_iv).isSelected) {
                        liveRoom.recorder.attachAudio()
                    } else {
                        liveRoom.recorder.detachAudio()
                    }
                })

        liveRoom.recorder.observableOfScreenShareState
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The external listener receives every state, including ones not handled
                    // below, before the local handling runs.
                    screenShareListener?.onScreenShareState(it)
                    when (it) {
                        LPConstants.LPScreenShareState.START -> {
                            isScreenSharing = true
                            showScreenShareDialog()
                        }
                        // STOP and ERROR get the same cleanup: the overlay is hidden, the service
                        // stopped and the dialog dismissed.
                        LPConstants.LPScreenShareState.STOP, LPConstants.LPScreenShareState.ERROR -> {
                            isScreenSharing = false
                            if (floatingView.isShown)
                                floatingView.dismiss()
                            stopScreenShareService()
                            screenShareDialog?.dismissAllowingStateLoss()
                        }
                        else -> {}
                    }
                }.apply { disposables.add(this) }

        liveRoom.recorder.observableOfMicOn
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Both views are refreshed; the overlay update is skipped unless sharing is
                    // on.
                    screenShareDialog?.updateScreenShareAudioState(it)
                    updateScreenShareAudioState(it)
                }.apply { disposables.add(this) }
    }

    /**
     * 请求悬浮框权限
     */
    private fun requestDrawOverLays() {
        // On API 23 and above, without the overlay permission, this opens the system settings page
        // for this package, and the result comes back to onActivityResult with code 66. Otherwise
        // the overlay is shown right away.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(activity)) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.packageName))
            activity.startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE)
        } else {
            showFloatingView()
        }
    }

    /**
     * 真正的屏幕共享
     */
    private fun screenCapture(): Boolean {
        // This stops a second capture from starting while one is active; in that case it returns
        // false.
        if (isScreenSharing) {
            LPLogger.e(TAG, "screen sharing")
            return false
        }

        // The foreground service starts before capture, and the flag is set before the recorder's
        // result is known.
        startScreenShareService()
        isScreenSharing = true
        val result = liveRoom.recorder.startScreenCapture(null)
        LPLogger.d(TAG, "startScreenCapture:$result")
        return result
    }

    /**
     * 显示悬浮框
     */
    private fun showFloatingView() {
        // The overlay is shown only once, and its audio icon is synced with the recorder's current
        // attach state.
        if (!floatingView.isShown) {
            floatingView.show()
            updateScreenShareAudioState(liveRoom.recorder.isAudioAttached)
        }
    }


    private fun showScreenShareDialog() {
        // Every START event creates a new dialog and replaces the stored reference.
        screenShareDialog = ScreenShareDialog()
        screenShareDialog?.apply {
            screenShareListener = object : ScreenShareDialog.ScreenShareListener {

                override fun onScreenShareAudioOff() {
                    liveRoom.recorder.detachAudio()
                }

                override fun onScreenShareAudioOn() {
                    liveRoom.recorder.attachAudio()
                }

                override fun onScreenShareBackToHome() {
                    val home = Intent()
                    home.action = Intent.ACTION_MAIN
                    home.addCategory(Intent.CATEGORY_HOME)
                    this@ScreenShareHelper.activity.startActivity(home)
                }

                override fun onScreenShareStop() {
                    // The stop tap is only passed on to the helper's listener; this method does
                    // not stop capture itself.
                    this@ScreenShareHelper.screenShareListener?.onScreenShareStop()
                }
            }
            // The initial audio state is read just before the dialog is shown.
            isAudioOn = liveRoom.recorder.isAudioAttached
            show(this@ScreenShareHelper.activity.supportFragmentManager, "screenShareDialog")
        }
    }

    /**
     * 开启前台服务
     */
    private fun startScreenShareService() {
        val intent = Intent(activity, ScreenShareService::class.java)
        // startForegroundService is used only on versions above O; O and below use startService.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            activity.startForegroundService(intent)
        } else {
            activity.startService(intent)
        }
    }

    private fun stopScreenShareService() {
        activity.stopService(Intent(activity, ScreenShareService::class.java))
    }

    private fun updateScreenShareAudioState(isAudioOn: Boolean) {
        // The overlay's audio views are updated only while sharing.
        if (!isScreenSharing) {
            return
        }
        floatingView.findViewById<AppCompatImageView>(R.id.screen_share_audio_iv).isSelected = !isAudioOn
        floatingView.findViewById<TextView>(R.id.screen_share_audio_tv).text = if (!isAudioOn) activity.getString(R.string.bjy_base_share_screen_audio_off) else activity.getString(R.string.bjy_base_share_screen_audio_on)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            OVERLAY_PERMISSION_REQ_CODE -> {
                // After returning from settings, the permission is checked again: if it is still
                // denied a toast appears, otherwise the overlay is shown.
                if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(activity)) {
                    // SYSTEM_ALERT_WINDOW permission not granted...
                    Toast.makeText(activity, activity.getString(R.string.bjy_base_floating_window_permission_toast), Toast.LENGTH_SHORT).show()
                } else {
                    showFloatingView()
                }
            }
            OVERLAY_PERMISSION_SHARE_REQ_CODE -> {
                // 恢复申请权限前保存的美白、美颜级别
                if (liveRoom.roomInfo.webRTCType == 5) {
                    liveRoom.recorder.whitenessLevel = whitenessLevel
                    liveRoom.recorder.beautyLevel = beautyLevel
                }
                // If the permission is granted, capture starts here, completing the request made
                // in startScreenCapture.
                if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(activity)) {
                    // SYSTEM_ALERT_WINDOW permission not granted...
                    Toast.makeText(activity, activity.getString(R.string.bjy_base_floating_window_permission_toast), Toast.LENGTH_SHORT).show()
                } else {
                    screenCapture()
                }
            }
            else -> {
                // 恢复申请权限前保存的美白、美颜级别
                if (liveRoom.roomInfo.webRTCType == 5) {
                    // Any other request code that reaches this method also writes back the saved
                    // levels.
                    liveRoom.recorder.whitenessLevel = whitenessLevel
                    liveRoom.recorder.beautyLevel = beautyLevel
                }
            }
        }
    }

    fun onDestroy() {
        // The flag is cleared and the subscriptions are disposed before the UI is torn down.
        isScreenSharing = false
        LPRxUtils.dispose(disposables)

        if (floatingView.isShown) {
            floatingView.dismiss()
        }
        stopScreenShareService()
        // The dialog is dismissed only if it is currently added to a fragment manager.
        if (screenShareDialog != null && screenShareDialog!!.isAdded) {
            screenShareDialog?.dismissAllowingStateLoss()
        }
    }

    fun onResume() {
        // The overlay is meant only for when the activity is not in the foreground, so it is
        // hidden on resume.
        if (floatingView.isShown) {
            floatingView.dismiss()
        }
    }

    fun onStop() {
        if (isScreenSharing) {
            // On API 23 and above, the overlay is shown through the permission check; below that
            // it is shown directly.
            if (Build.VERSION.SDK_INT >= 23) {
                requestDrawOverLays()
            } else {
                showFloatingView()
            }
        }
    }

    fun startScreenCapture(): Boolean {
        // This returns false when it launches the permission screen, and capture then starts from
        // onActivityResult with code 67. Otherwise it returns the result of screenCapture.
        if (Build.VERSION.SDK_INT >= 23) {
            // 在进行屏幕录制分享前，先申请悬浮框权限
            if (!Settings.canDrawOverlays(activity)) {
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
                // 申请权限前保存并关闭美白、美颜
                if (liveRoom.roomInfo.webRTCType == 5) {
                    // The current levels are saved and then set to 0 while the user is on the
                    // settings screen.
                    whitenessLevel = liveRoom.recorder.whitenessLevel
                    beautyLevel = liveRoom.recorder.beautyLevel
                    liveRoom.recorder.setWhitenessLevel(0f)
                    liveRoom.recorder.setBeautyLevel(0f)
                }
                activity.startActivityForResult(intent, OVERLAY_PERMISSION_SHARE_REQ_CODE)
                return false
            }
        }
        return screenCapture()
    }

    fun stopScreenCapture() {
        // The cleanup runs right away instead of waiting for a STOP event; when a STOP event does
        // arrive, the state handler runs its own cleanup again.
        isScreenSharing = false
        liveRoom.recorder.stopScreenCapture()
        stopScreenShareService()
        screenShareDialog?.dismissAllowingStateLoss()
        floatingView.dismiss()
    }

    interface ScreenShareListener {
        fun onScreenShareState(state: LPConstants.LPScreenShareState)
        fun onScreenShareStop()
    }
}
