/*
 * Shows one participant's audio and video inside a live-class window. When the participant is the
 * current user, it publishes through the recorder with a camera preview; for anyone else, it plays
 * their stream through the player. The constructor finds the views, installs touch and click
 * handlers and calls subscribe(), which creates the shared CompositeDisposable and the packet-loss
 * queues. setMediaModel must come after that: it binds the participant, decides local versus
 * remote, and adds the volume, camera, mic, user-update, loss, layout and student-video
 * subscriptions. remoteVideoStatus and the isVideoOn/isAudioOn flags drive the placeholder, video
 * view and menu visibility. The ON_STOP and ON_RESUME handlers record publishing state and restore
 * it later.
 */
package com.baijiayun.groupclassui.window.video;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.baijiahulian.common.permission.AppPermissions;
import com.baijiahulian.common.permission.PermissionTipsView;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventCode;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.model.VideoMenuControlModel;
import com.baijiayun.groupclassui.window.InteractiveBaseWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.LPVideoSizeModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.launch.LPAwardConfig;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.LimitedQueue;
import com.baijiayun.livecore.viewmodels.debug.IDebugLink;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;
import com.baijiayun.liveuibase.utils.DisplayUtils;
import com.baijiayun.liveuibase.utils.PermissionTipBuilderFactory;
import com.baijiayun.liveuibase.utils.ThemeDataUtil;
import com.baijiayun.liveuibase.utils.UtilsKt;
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder;
import com.baijiayun.liveuibase.widgets.dialog.AwardPopupWindow;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Created through newInstance and bound to a single media model at a time; onDestroy disposes
 * every subscription and releases the player and recorder.
 */
public class VideoWindow extends InteractiveBaseWindow implements Cloneable {
    private final String TAG = VideoWindow.class.getCanonicalName();

    /**
     * Values stored in remoteVideoStatus. isRemoteVideoClose treats only 0 and 2 as video allowed,
     * so 1, 3 and 4 all count as closed; 4 additionally makes isRemoteAVideoClose true.
     */
    public static final int REMOTE_VIDEO_AUTO_OPEN = 0;//自动打开流
    public static final int REMOTE_VIDEO_AUTO_CLOSE = 1;//自动禁止了流
    public static final int REMOTE_VIDEO_HAND_OPEN = 2;//手动打开流
    public static final int REMOTE_VIDEO_HAND_CLOSE = 3;//手动禁止流
    public static final int REMOTE_VIDEO_AUDIO_CLOSE = 4;//main音频和视频流均禁止
    /**
     * Source-retention marker with no value constraint attached, so it documents which ints belong
     * in remoteVideoStatus without checking them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RemoteVideoStatus {
    }

    /**
     * Invoked from the award click handler with the window's user and the chosen award key.
     */
    public interface IVideoWindowCallback {
        void onAwardTvClicked(IUserModel userModel, String id);
    }

    /**
     * Null until setMediaModel or changeVideoState runs; getMediaId and getUserId fall back to ""
     * while it is null, but getUserModel, getMediaSourceType and isScreenShare dereference it
     * directly.
     */
    protected IMediaModel mediaModel;
    /**
     * Menu anchor relative to this window's top-left corner, set by showMenu(int, int) and
     * converted back to screen coordinates by getMenuPosition.
     */
    public int currentX, currentY;
    private int groupPosition = 15;
    private boolean isOverlay = false;
    /**
     * For remote windows these flags are the displayed state; for the local window isAudioOn() and
     * isVideoOn() ask the recorder instead, and these fields only change after a granted attach or
     * a setter call.
     */
    protected boolean isAudioOn = false;
    protected boolean isVideoOn = false;
    /**
     * Start as Normal and are overwritten only by non-null states from an LPUserModel, either in
     * initMediaState or in the user-update subscription.
     */
    protected LPConstants.MediaState audioState = LPConstants.MediaState.Normal;
    protected LPConstants.MediaState videoState = LPConstants.MediaState.Normal;

    private boolean isDrawAuthOn = false;
    private boolean isPPTAuthOn = false;
    private boolean isAssistCameraOn = false;
    private boolean isScreenShareOn = false;
    /**
     * Last stream type applied by setRemoteVideoStreamType; LoadingListener.onReadyToPlay applies
     * it again once playback is ready.
     */
    private BJYRtcCommon.DualStreamType defaultRemoteStreamType = BJYRtcCommon.DualStreamType.VIDEO_STREAM_LOW;
    /**
     * True only for a remote student window while other students' video is hidden; computed
     * through initEnablePullAudioOnly.
     */
    private boolean enablePullAudioOnly = false;

    /**
     * Starts at 0, which is REMOTE_VIDEO_AUTO_OPEN, so video counts as allowed until a status is
     * set.
     */
    @RemoteVideoStatus
    protected int remoteVideoStatus;

    /**
     * Created in subscribe(), which the constructor calls, so the attach methods and setMediaModel
     * can add to it; disposed in onDestroy.
     */
    protected CompositeDisposable disposables;
    /**
     * Starts at 0, which matches the Fill aspect ratio set in the constructor; changeVideoState
     * switches to Fit for any non-zero user value and restarts the stream.
     */
    private int videoFit;
    /**
     * Non-null exactly while the placeholder is in full-size cover mode; holds the original layout
     * params so setPlaceholderResource can restore them.
     */
    private ConstraintLayout.LayoutParams videoCloseImageOriginParams;
    /**
     * Last Glide target used for the camera cover image; cleared in onDestroy while the Activity
     * is still alive.
     */
    private Target<Drawable> simpleTarget;

    protected LPCameraView cameraView;
    protected LPVideoView videoView;
    protected ViewGroup placeHolderContainer;//视频关闭时，占位图片和提示图标
    protected AppCompatImageView ivMenu;
    protected AppCompatImageView ivSpeak;
    protected AppCompatImageView ivSignal;
    protected AppCompatImageView ivHandsUp;
    private View llHandsUpControl;
    protected AppCompatImageView ivDrawAuth;
    protected AppCompatImageView ivPPTAuth;
    protected AppCompatImageView ivPlaceholder;
    protected AppCompatImageView ivPlaceholderOnlyAudio;
    private LinearLayout awardContainer;
    private ImageView awardIcon;
    private TextView awardCount;
    private LPAwardConfig availableAward = null;
    private ViewGroup clBottom;
    private String videoCloseBackGroundUrl;
    private TextView resolutionTest;

    private ValueAnimator animator;
    /**
     * Five loading bars; the update listener in showLoading offsets each bar's phase by 0.25 to
     * produce a wave.
     */
    private int[] loadingImgGroup = {R.id.item_speak_speaker_loading_img1, R.id.item_speak_speaker_loading_img2, R.id.item_speak_speaker_loading_img3, R.id.item_speak_speaker_loading_img4, R.id.item_speak_speaker_loading_img5};
    private AwardPopupWindow awardPopupWindow;

    protected LPPlayer mPlayer;
    protected LPRecorder mRecorder;
    private boolean isLocalVideo;
    private boolean isShowMenu;
    private boolean isJoinBlackboard;
    /**
     * Loss thresholds from the partner config; handlerNetworkUI reads indices 0 to 4, so the list
     * needs at least five entries.
     */
    private List<Integer> packetLossRateLevel;
    /**
     * Both queues are built with packetLossDuration from the partner config; their averages, not
     * single samples, feed the network indicator.
     */
    private LimitedQueue<Double> upLossRateQueue;
    private LimitedQueue<Double> downLinkLossRateQueue;
    /**
     * Latest uplink loss average, written by the uplink subscription and compared against downlink
     * averages to decide where a loss is shown.
     */
    private double recorderAverageUpLinkLossRate;
    /**
     * Delayed republish scheduled by onResume; disposed in onDestroy.
     */
    private Disposable timer;
    protected boolean isVideoOnLast;//进入后台是否在推流
    protected boolean isAudioOnLast;//进入后台是否在推流
    /**
     * False between ON_STOP and ON_RESUME; media-control events for the local window are dropped
     * while it is false.
     */
    private boolean isActive;
    /**
     * Created on the first showLoading, registered with the player only then, and removed from the
     * player in onDestroy.
     */
    private LoadingListener loadingListener;

    protected VideoWindow(Context context) {
        super(context);
        // Fetched once here; onDestroy nulls both, so later calls check for null.
        mPlayer = iRouter.getLiveRoom().getPlayer();
        mRecorder = iRouter.getLiveRoom().getRecorder();
        // Clears the listener installed by the base window; initListener below installs this
        // window's own gesture handling.
        view.setOnTouchListener(null);
        cameraView = (LPCameraView) $.id(R.id.window_video_camera_view).view();
        cameraView.setAspectRatio(LPConstants.LPAspectRatio.Fill);
        videoView = (LPVideoView) $.id(R.id.window_video_video_view).view();
        videoView.setAspectRatio(LPConstants.LPAspectRatio.Fill);
        placeHolderContainer = (ViewGroup) $.id(R.id.window_video_placerHolder_container).view();
        ivMenu = (AppCompatImageView) $.id(R.id.window_video_menu).view();
        ivPlaceholder = (AppCompatImageView) $.id(R.id.iv_video_placeholder).view();
        ivPlaceholderOnlyAudio = (AppCompatImageView) $.id(R.id.iv_video_placeholder_only_audio).view();
        ivSpeak = (AppCompatImageView) $.id(R.id.window_video_mic).view();
        ivSignal = (AppCompatImageView) $.id(R.id.window_video_signal).view();
        ivHandsUp = (AppCompatImageView) $.id(R.id.window_video_hands_up).view();
        llHandsUpControl = $.id(R.id.window_video_hands_up_control).view();
        ivDrawAuth = (AppCompatImageView) $.id(R.id.window_video_draw_auth).view();
        ivPPTAuth = (AppCompatImageView) $.id(R.id.window_video_ppt_auth).view();
        awardContainer = (LinearLayout) $.id(R.id.window_video_awards).view();
        awardIcon = (ImageView) $.id(R.id.window_video_awards_icon).view();
        awardCount = (TextView) $.id(R.id.window_video_awards_count).view();
        clBottom = (ViewGroup) $.id(R.id.cl_bottom).view();
        resolutionTest = (TextView) $.id(R.id.tv_test_resolution).view();
        resolutionTest.setVisibility(View.GONE);
        // No media model is bound yet, so this only sets the default muted-camera placeholder.
        changePlaceholderState(false);
        ivSpeak.setImageLevel(0);
        ivSignal.setImageLevel(0);
        isActive = true;
        $.id(R.id.window_video_agree).view().setBackground(new DrawableBuilder().solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).cornerRadius(DisplayUtils.dip2px(context, 2)).build());

        // initListener needs the view set up above; subscribe must run before setMediaModel or any
        // attach method, because it creates disposables and the loss queues.
        initListener();
        subscribe();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    protected void changePlaceholderState(boolean isVideoOn) {
        // Two stages. First the background is chosen: the default muted-camera icon when video is
        // on or there is no cover URL, otherwise the cover image loaded by Glide. A successful
        // load switches the placeholder to cover layout; a failed load falls back to the icon and
        // text. The Glide result is applied whenever the load completes.
        if (isVideoOn || TextUtils.isEmpty(videoCloseBackGroundUrl)) {
            Drawable closeBackground = view.getContext().getResources().getDrawable(R.drawable.base_ic_video_camera_mute);
            setPlaceholderResource(false, closeBackground);
            $.id(R.id.tv_video_placeholder).text(R.string.bjysc_study_room_study_status_camera_mute);
        } else {
            simpleTarget = Glide.with(context).load(videoCloseBackGroundUrl).into(new SimpleTarget<Drawable>() {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    setPlaceholderResource(false, view.getContext().getResources().getDrawable(R.drawable.base_ic_video_camera_mute));
                    $.id(R.id.tv_video_placeholder).text(R.string.bjysc_study_room_study_status_camera_mute);
                    super.onLoadFailed(errorDrawable);
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    setPlaceholderResource(true, resource);
                }
            });
        }
        // Second stage, only with a bound model: a non-Normal videoState replaces the icon with
        // the error, backstage or occupied picture, the occupied picture covering any other state.
        if (mediaModel != null) {
            if (videoState != LPConstants.MediaState.Normal) {
                if (videoState == LPConstants.MediaState.Unavailable) {
                    setPlaceholderResource(false, view.getContext().getResources().getDrawable(R.drawable.base_ic_video_camera_error));
                    $.id(R.id.tv_video_placeholder).text(R.string.bjysc_study_room_study_status_canot_use);
                } else if (videoState == LPConstants.MediaState.Backstage) {
                    setPlaceholderResource(false, view.getContext().getResources().getDrawable(R.drawable.base_ic_video_backstage));
                    $.id(R.id.tv_video_placeholder).text(R.string.bjysc_study_room_study_status_backstage);
                    // The backstage case uses the isVideoOn field rather than the parameter and
                    // also hides the audio-only icon.
                    ivPlaceholder.setVisibility(this.isVideoOn ? View.INVISIBLE : View.VISIBLE);
                    placeHolderContainer.setVisibility(this.isVideoOn ? View.INVISIBLE : View.VISIBLE);
                    ivPlaceholderOnlyAudio.setVisibility(View.GONE);
                } else {
                    Drawable closeBackground = view.getContext().getResources().getDrawable(R.drawable.base_ic_video_occupied);
                    setPlaceholderResource(false, closeBackground);
                    $.id(R.id.tv_video_placeholder).text(R.string.bjysc_study_room_study_status_canot_use);
                }
            }
            // When audio is off, the mic shows the error icon if the device is unavailable;
            // otherwise the level-list icon is reset to level 0.
            if (!isAudioOn) {
                if (audioState == LPConstants.MediaState.Unavailable) {
                    ivSpeak.setImageResource(R.drawable.bjysc_video_ic_mic_error);
                } else {
                    ivSpeak.setImageResource(R.drawable.level_ic_video_mic);
                    ivSpeak.setImageLevel(0);
                }
            }
        }
    }

    /**
     * Sends the agree or refuse decision to the speak queue, then hides the agree/refuse controls
     * whatever the answer.
     */
    private void controlHansUp(String userId, boolean agree) {
        if (agree)
            iRouter.getLiveRoom().getSpeakQueueVM().agreeSpeakApply(userId);
        else
            iRouter.getLiveRoom().getSpeakQueueVM().disagreeSpeakApply(userId);
        llHandsUpControl.setVisibility(View.GONE);
    }

    /**
     * Copies the user's audio and video states when they are non-null and keeps the previous
     * values otherwise; users that are not LPUserModel leave both untouched.
     */
    private void initMediaState(IMediaModel mediaModel) {
        IUserModel userModel = mediaModel.getUser();
        if (userModel instanceof LPUserModel) {
            LPConstants.MediaState audioState = ((LPUserModel) userModel).audioState;
            if (audioState != null) {
                this.audioState = audioState;
            }
            LPConstants.MediaState videoState = ((LPUserModel) userModel).videoState;
            if (videoState != null) {
                this.videoState = videoState;
            }
        }
    }

    /**
     * Ignores size reports for other users; a matching 640 by 360 report shows "640*360".
     */
    private void onVideoSizeChanged(IUserModel userModel, LPVideoSizeModel lpVideoSizeModel) throws Exception {
        if (lpVideoSizeModel.userId.equals(userModel.getUserId())) {
            setResolutionText(lpVideoSizeModel.width, lpVideoSizeModel.height);
        }
    }

    /**
     * 学习室创建学习室视窗
     */
    public static VideoWindow newInstance(Context context, IRouter iRouter) {
        // Study rooms get the StudyVideoWindow subclass; every other room type uses this class.
        if (iRouter.getLiveRoom().getStudyRoomVM().isStudyRoom()) {
            return new StudyVideoWindow(context);
        } else {
            return new VideoWindow(context);
        }
    }

    /**
     * Player listener that acts only on events whose media id equals the window's current media
     * id; the window is read through a WeakReference, and events are dropped once it is gone or
     * has no view.
     */
    public class LoadingListener implements LPPlayerListener {
        private WeakReference<VideoWindow> videoWindowWeakReference;

        LoadingListener(VideoWindow videoWindow) {
            this.videoWindowWeakReference = new WeakReference<>(videoWindow);
        }

        private void hideLoading(String mediaId) {
            VideoWindow videoWindow = videoWindowWeakReference.get();
            if (videoWindow != null && videoWindow.getView() != null && TextUtils.equals(mediaId, videoWindow.getMediaId())) {
                LPLogger.d(TAG, "hideLoading mediaId=" + mediaId);
                videoWindow.hideLoading();
            }
        }

        @Override
        public void onReadyToPlay(String mediaId) {
            LPLogger.d(TAG, "onReadyToPlay mediaId=" + mediaId);
            hideLoading(mediaId);
            setRemoteVideoStreamType(defaultRemoteStreamType);
        }

        @Override
        public void onStreamConnectionChange(String mediaId, boolean isConnect) {
            VideoWindow videoWindow = videoWindowWeakReference.get();
            if (videoWindow != null && videoWindow.getView() != null && TextUtils.equals(mediaId, videoWindow.getMediaId())) {
                if (!isConnect) {
                    videoWindow.showLoading();
                } else {
                    videoWindow.hideLoading();
                }
            }
        }

        @Override
        public void onPlayVideoSuccess(String mediaId) {

        }

        @Override
        public void onPlayAudioSuccess(String mediaId) {

        }

        @Override
        public void onPlayClose(String mediaId) {

        }
    }

    /**
     * The player listener is registered only once. The animator is built once and reused, but each
     * call adds another update listener; hideLoading and onDestroy remove them all.
     */
    private void showLoading() {
        if (loadingListener == null) {
            loadingListener = new LoadingListener(this);
            mPlayer.addPlayerListener(loadingListener);
        }
        $.id(R.id.item_speak_speaker_loading_container).visible();
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0.5f, 1.0f);
            animator.setDuration(500);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
        // The animated value v runs from 0.5 to 1.0 and back. Bar i uses v + 0.25i, folded back
        // into range. At v = 1.0 the bars get 1.0, 0.75 (2 - 1.25), 0.5, 0.75 (1.75 - 1), and then
        // 1.0, because the last subtraction carries over. At v = 0.5 they get 0.5, 0.75, 1.0,
        // 0.75, 0.5.
        animator.addUpdateListener(valueAnimator -> {
            float value = (float) valueAnimator.getAnimatedValue();
            for (int anIntGroup : loadingImgGroup) {
                if (value >= 0.5f && value <= 1.5f) {
                    $.id(anIntGroup).view().setScaleY(value <= 1 ? value : 2 - value);
                } else {
                    value -= 1;
                    $.id(anIntGroup).view().setScaleY(value);
                }
                $.id(anIntGroup).view().requestLayout();
                value += 0.25f;
            }
        });
        animator.start();
    }

    /**
     * Publishes without forcing the microphone; audio then follows the student default below.
     */
    public void publishLocalStream() {
        publishLocalStream(false);
    }

    /**
     * 发布本地流
     *
     * @param forceOpenAudio 强制打开音频
     */
    public void publishLocalStream(boolean forceOpenAudio) {
        // The remote video view is hidden, since a local window shows the camera preview instead.
        videoView.setVisibility(View.GONE);
        // In one-on-one rooms, an assistant publishes both tracks only when
        // enable1v1TeacherOffStage is true; anyone else publishes both in the foreground, or marks
        // both for onResume when in the background.
        if (iRouter.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE) {
            //1V1老师端音视频都默认打开
            if (getUserModel().getType() == LPConstants.LPUserType.Assistant) {
                //分体助教老师影像位是否下台，如果上台才发布音视频
                if (iRouter.getLiveRoom().getOnlineUserVM().enable1v1TeacherOffStage()) {
                    attachAVideo();
                }
            } else {
                if (isAppForeground()) {
                    attachAVideo();
                } else {
                    isVideoOnLast = true;
                    isAudioOnLast = true;
                }
            }
        } else {
            // In other templates a teacher publishes both tracks, or marks both for onResume when
            // in the background.
            if (getUserModel().getType() == LPConstants.LPUserType.Teacher) {//分体老师端默认打开音视频
                if (isAppForeground()) {
                    attachAVideo();
                } else {
                    isAudioOnLast = true;
                    isVideoOnLast = true;
                }
            } else {//分体学生端，默认打开视频，按配置打开音频
                if (isAppForeground()) {
                    // Because && binds tighter than ||, forceOpenAudio alone enables audio;
                    // otherwise the class must have started and liveStudentDefaultAudioOn must be
                    // 1. When neither holds, only video is published.
                    if (iRouter.getLiveRoom().isClassStarted() && iRouter.getLiveRoom().getPartnerConfig().liveStudentDefaultAudioOn == 1 || forceOpenAudio) {
                        attachAVideo();
                    } else {
                        attachVideo();
                    }
                } else {
                    // In the background, video is always restored later, but audio only per the
                    // config; forceOpenAudio is not considered on this path.
                    isVideoOnLast = true;
                    isAudioOnLast = iRouter.getLiveRoom().isClassStarted() && iRouter.getLiveRoom().getPartnerConfig().liveStudentDefaultAudioOn == 1;
                }
            }
        }
    }

    /**
     * Overridable foreground check used by publishLocalStream.
     */
    protected boolean isAppForeground() {
        return CommonUtils.isAppForeground(view.getContext());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected void onStop() {
        // Marks the window inactive so media-control events are ignored until ON_RESUME.
        isActive = false;
        if (isLocalVideo()) {
            if (mRecorder != null) {
                // A screen share keeps publishing in the background, so no state is recorded and
                // nothing stops.
                if (mRecorder.isScreenSharing()) {
                    return;
                }
                LPLogger.d(TAG, "onStop() 停止推流");
                //进入后台，记录推流状态后停止推流
                if (mRecorder.isVideoAttached()) {
                    isVideoOnLast = true;
                }
                if (mRecorder.isAudioAttached()) {
                    isAudioOnLast = true;
                }
                mRecorder.stopPublishing();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected void onResume() {
        isActive = true;
        if (isLocalVideo() && mRecorder != null) {
            //回到前台，推流
            timer = Observable.timer(300, TimeUnit.MILLISECONDS).filter(aLong -> mRecorder != null).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                if (isVideoOnLast && isAudioOnLast) {
                    attachAVideo();
                } else if (isVideoOnLast) {
                    attachVideo();
                } else if (isAudioOnLast) {
                    attachAudio();
                }
                isAudioOnLast = false;
                isVideoOnLast = false;
            }, throwable -> {
            });
        }
    }

    private void changePlaceHolder() {
        // Refreshes icons and visibility. With video on and remote video closed, loading is hidden
        // and the placeholder shows, plus the audio-only icon unless audio is closed too. With
        // video on and allowed, the placeholder is hidden. With video off, the placeholder shows
        // and the audio-only icon is hidden.
        ivPlaceholder.setVisibility(isVideoOn ? View.INVISIBLE : View.VISIBLE);
        changePlaceholderState(isVideoOn);
        if (isVideoOn) {
            if (isRemoteVideoClose()) {
                hideLoading();
                placeHolderContainer.setVisibility(View.VISIBLE);
                if (!isRemoteAVideoClose()) {
                    ivPlaceholderOnlyAudio.setVisibility(View.VISIBLE);
                }
            } else {
                placeHolderContainer.setVisibility(View.GONE);
            }
        } else {
            placeHolderContainer.setVisibility(View.VISIBLE);
            ivPlaceholderOnlyAudio.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void initListener() {
        // A confirmed single tap opens or closes the menu, anchored 40dp right of and 2dp below
        // the raw touch point, only when isShowMenu allows it.
        GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getView().getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (isShowMenu()) {
                    showMenu((int) e.getRawX() + DisplayUtils.dip2px(getView().getContext(), 40), (int) e.getRawY() + DisplayUtils.dip2px(getView().getContext(), 2));
                }
                return super.onSingleTapConfirmed(e);
            }
        });
        // Every event goes to the gesture detector; the listener reports the event as consumed
        // only in gallery layout.
        getView().setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return isTouchAble();
        });
        // Tapping the hands-up icon swaps it for the agree/refuse controls.
        $.id(R.id.window_video_hands_up).clicked(v -> {
            llHandsUpControl.setVisibility(View.VISIBLE);
            ivHandsUp.setVisibility(View.GONE);
        }).id(R.id.window_video_agree).clicked(v -> {
            controlHansUp(getUserId(), true);
        }).id(R.id.window_video_disagree).clicked(v -> {
            controlHansUp(getUserId(), false);
        }).id(R.id.window_video_mic).clicked(v -> {
            //学生不能控制麦克风
            if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
                return;
            }
            if (isLocalVideo()) {
                if (isAudioOn() && mRecorder.isAudioAttached()) {
                    iRouter.getLiveRoom().getRecorder().detachAudio();
                } else {
                    iRouter.getLiveRoom().getRecorder().attachAudio();
                }
            } else {
                // Assistants cannot mute a teacher. Other roles send the current video state and
                // the inverted audio state for this user.
                if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
                    //助教不能禁止老师
                    if (getUserModel().getType() == LPConstants.LPUserType.Teacher) {
                        return;
                    }
                }
                iRouter.getLiveRoom().getSpeakQueueVM().controlRemoteSpeak(getUserId(), isVideoOn(), !isAudioOn());
            }
        });
    }

    /**
     * True only for a remote student window when hasDisabled is set; false whenever the router or
     * model is missing.
     */
    private boolean initEnablePullAudioOnly(boolean hasDisabled) {
        if (iRouter != null && mediaModel != null && hasDisabled) {
            if (mediaModel.getUser().getType() == LPConstants.LPUserType.Student) {
                if (isLocalVideo) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    @SuppressLint("InflateParams")
    protected View onCreateView(Context context) {
        // One-on-one rooms without a fixed chat panel use a separate window layout.
        if (iRouter.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE && !iRouter.getLiveRoom().enableFixChatPanel1v1()) {
            return LayoutInflater.from(context).inflate(R.layout.bjy_group_window_video_one, null);
        } else {
            return LayoutInflater.from(context).inflate(R.layout.bjy_group_window_video, null);
        }
    }

    private void initAward(IVideoWindowCallback callback) {
        // Without award configs, the icon and availableAward stay as they are.
        LPAwardConfig[] awardConfigs = iRouter.getLiveRoom().getAwardConfigs();
        if (awardConfigs == null) {
            return;
        }
        LPAwardConfig tempAward = null;
        int count = 0;
        for (LPAwardConfig awardConfig : awardConfigs) {
            if (awardConfig.isEnable == 1) {
                count++;
                tempAward = awardConfig;
            }
        }
        // Exactly one enabled award shows its logo and is granted directly on click. Zero or
        // several, for example enabled flags 1, 0, 1 giving a count of 2, show the default icon
        // and leave availableAward null, so a click opens the chooser popup.
        if (count > 1 || tempAward == null) {
            awardIcon.setImageResource(R.drawable.base_ic_video_award_default);
            availableAward = null;
        } else {
            awardIcon.setImageDrawable(LPConstants.getAwardTypeDrawable(tempAward.key, LPConstants.AwardTypeDrawable.Logo));
            availableAward = tempAward;
        }
    }

    public void setAwardClickListener(IVideoWindowCallback callback) {
        initAward(callback);
        // The popup is created once with the first user, refreshed with the current user before
        // each show, and a second click while it is showing dismisses it.
        $.id(R.id.window_video_awards).clicked(v -> {
            if (availableAward == null) {
                if (awardPopupWindow == null) {
                    awardPopupWindow = new AwardPopupWindow(context, getUserModel(), callback::onAwardTvClicked);
                }
                if (awardPopupWindow.isShowing()) {
                    awardPopupWindow.dismiss();
                } else {
                    awardPopupWindow.setUserModel(getUserModel());
                    awardPopupWindow.show($.id(R.id.window_video_awards).view());
                }
            } else {
                // A direct grant from the single configured award is allowed only for a teacher or
                // assistant.
                if (!iRouter.getLiveRoom().isTeacherOrAssistant()) {
                    return;
                }
                callback.onAwardTvClicked(getUserModel(), availableAward.key);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Subscriptions are disposed first, so no callback runs after the player and recorder are
        // nulled below; closeAV runs while they are still set.
        disposables.dispose();
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        LPRxUtils.dispose(timer);
        closeAV();
        if (mPlayer != null) {
            mPlayer.removePlayerListener(loadingListener);
        }
        if (awardPopupWindow != null) {
            awardPopupWindow.dismiss();
            awardPopupWindow.onDestroy();
            awardPopupWindow = null;
            availableAward = null;
        }
        mPlayer = null;
        mRecorder = null;
        upLossRateQueue.clear();
        downLinkLossRateQueue.clear();
        if (simpleTarget != null) {
            // Glide.with rejects a destroyed Activity, so the cover load is cleared only while the
            // Activity is alive.
            if (context instanceof Activity && !((Activity) context).isDestroyed()) {
                Glide.with(context).clear(simpleTarget);
            }
        }
        super.onDestroy();
    }

    /**
     * Inverse of the conversion in showMenu: adds the window's screen position back onto the
     * stored relative anchor.
     */
    int[] getMenuPosition() {
        return new int[]{currentX + getWindowPosition()[0], currentY + getWindowPosition()[1]};
    }

    public int[] getWindowPosition() {
        // Stays {0, 0} when there is no view.
        int[] position = new int[2];
        if (getView() != null) {
            getView().getLocationOnScreen(position);
        }
        return position;
    }

    /**
     * 播放视频流
     */
    protected void streamVideo(String mediaId) {
        // Loading shows before playback starts; LoadingListener hides it when the stream is ready,
        // and stopStreaming hides it when playback ends.
        showLoading();
        if (mPlayer != null) {
            mPlayer.playVideo(mediaId, videoView);
        }
    }

    protected void streamAudio(String mediaId) {
        if (mPlayer != null) {
            mPlayer.playAudio(mediaId);
        }
    }

    protected void stopStreaming(String mediaId) {
        // Also hides loading, so a stream restarted by stopStreaming followed by streamVideo shows
        // loading again only through streamVideo.
        hideLoading();
        if (mPlayer != null) {
            mPlayer.playAVClose(mediaId);
        }
    }

    protected void subscribe() {
        // Reads the loss thresholds and duration from the partner config before building the
        // queues that setMediaModel's subscriptions fill.
        packetLossRateLevel = iRouter.getLiveRoom().getPartnerConfig().packetLossRate.packetLossRateLevel;
        int duration = iRouter.getLiveRoom().getPartnerConfig().packetLossDuration;
        upLossRateQueue = new LimitedQueue<>(duration);
        downLinkLossRateQueue = new LimitedQueue<>(duration);
        disposables = new CompositeDisposable();
        // When pull-audio-only is active as the class starts, the status becomes auto-closed
        // without refreshing views.
        disposables.add(iRouter.getLiveRoom().getObservableOfClassStart().filter(o -> enablePullAudioOnly).subscribe(start -> {
            remoteVideoStatus = REMOTE_VIDEO_AUTO_CLOSE;
        }));
        disposables.add(iRouter.getLiveRoom().getSpeakQueueVM().getObservableOfSpeakResponse().observeOn(AndroidSchedulers.mainThread()).subscribe(speakResponse -> {
            // Responses for other users are ignored; this expects mediaModel to be bound already.
            if (!mediaModel.getUser().getUserId().equals(speakResponse.getUser().getUserId())) {
                return;
            }
            // A refused request hides the hands-up icon and controls; an accepted one sets the mic
            // to level 1 when audio is on.
            if (!speakResponse.isApplyAgreed()) {
                showHandsUpIcon(false);
                if (llHandsUpControl.getVisibility() == View.VISIBLE) {
                    llHandsUpControl.setVisibility(View.GONE);
                }
            } else {
                changeMicLevel(LPConstants.VolumeLevel.NONE);
            }
        }));
        //调试状态回调
        disposables.add(((IDebugLink) mRecorder).getObservableDebugStateUI().observeOn(AndroidSchedulers.mainThread()).subscribe(isForbid -> {
            if (isForbid) {
                mRecorder.attachVideo();
            } else {
                mRecorder.detachVideo();
            }
        }));
        // Attach and detach requests apply only to the local window; audio attaches only when
        // canAttachAudio agrees, otherwise it detaches.
        disposables.add(iRouter.getPublishSubjectByKey(EventCode.AttachVideo).ofType(Boolean.class).filter(attach -> isLocalVideo).observeOn(AndroidSchedulers.mainThread()).subscribe(attach -> {
            if (attach) {
                attachVideo();
            } else {
                detachVideo();
            }
        }));
        disposables.add(iRouter.getPublishSubjectByKey(EventCode.AttachAudio).ofType(Boolean.class).filter(attach -> isLocalVideo).observeOn(AndroidSchedulers.mainThread()).subscribe(attach -> {
            if (attach && canAttachAudio()) {
                attachAudio();
            } else {
                detachAudio();
            }
        }));
        // Remote media control for the local window, while active, attaches or detaches each track
        // only when the recorder differs from the request. Turning video off during a screen share
        // stops the capture instead of detaching the camera.
        disposables.add(iRouter.getLiveRoom().getSpeakQueueVM().getObservableOfMediaControl().filter(mediaControlModel -> isLocalVideo && isActive).observeOn(AndroidSchedulers.mainThread()).subscribe(mediaControlModel -> {
            if (mediaControlModel.isVideoOn() && !mRecorder.isVideoAttached()) {
                attachVideo();
            } else if (!mediaControlModel.isVideoOn() && mRecorder.isVideoAttached()) {
                //取消屏幕共享
                if (mRecorder.isScreenSharing()) {
                    mRecorder.stopScreenCapture();
                } else {
                    detachVideo();
                }
            }
            if (mediaControlModel.isAudioOn() && !mRecorder.isAudioAttached()) {
                attachAudio();
            } else if (!mediaControlModel.isAudioOn() && mRecorder.isAudioAttached()) {
                detachAudio();
            }
        }));
        // Local screen share: starting asks for this window to be moved to the blackboard and
        // maximized; stopping asks for it to be closed by media id.
        disposables.add(iRouter.getSubjectByKey(EventKey.ScreenShare).ofType(Boolean.class).filter(share -> isLocalVideo).observeOn(AndroidSchedulers.mainThread()).subscribe(share -> {
            if (share) {
                iRouter.getSubjectByKey(EventKey.VideoWindowToBlackboardAndMax).onNext(this);
            } else {
                iRouter.getSubjectByKey(EventKey.CloseVideoWindow).onNext(getMediaId());
            }
            // A share that ends in the background runs onStop, marks video for restore, and pushes
            // a media-state update.
            if (!share && !CommonUtils.isAppForeground(context)) {
                onStop();
                isVideoOnLast = true;
                iRouter.getLiveRoom().getOnlineUserVM().updateMediaState();
            }
        }));
    }

    @Override
    protected void unSubscribe() {
        // Besides the base unsubscription, the loading animation is stopped and its listeners
        // removed.
        super.unSubscribe();
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    /**
     * 学习中心的音视频控制
     *
     * @param mediaModel  要显示的媒体
     * @param forceChange 排除逻辑干扰，强制进入流的控制
     */
    private void changeVideoState(IMediaModel mediaModel, boolean forceChange) {
        // Binds the model and its states first, so the visibility rules below use the new user's
        // data.
        this.mediaModel = mediaModel;
        initMediaState(mediaModel);//初始化用户媒体状态
        if (mediaModel.getUser() instanceof LPUserModel) {
            videoCloseBackGroundUrl = ((LPUserModel) mediaModel.getUser()).cameraCover;
            int currentVideoFit = ((LPUserModel) mediaModel.getUser()).videoFit;
            // A different fit value switches between Fill (0) and Fit (non-zero) and stops the
            // stream, so the new aspect applies when it is played again.
            if (videoFit != currentVideoFit) {//切换fit和fill
                if (currentVideoFit == 0) {
                    videoView.setAspectRatio(LPConstants.LPAspectRatio.Fill);
                } else {
                    videoView.setAspectRatio(LPConstants.LPAspectRatio.Fit);
                }
                stopStreaming(this.mediaModel.getMediaId());
                videoFit = currentVideoFit;
            }
        }
        // Refreshes the placeholder and video views for the current status; with audio and video
        // both closed, playback is left untouched.
        setRemoteVideoStatus(remoteVideoStatus);
        if (isRemoteAVideoClose()) {//如果被禁止直接返回
            return;
        }
        IUserModel replacedUser = iRouter.getLiveRoom().getSpeakQueueVM().getReplacedUser();
        // When a camera replacement is active and this media id equals the replaced user's id,
        // video is always restarted. Otherwise the stream restarts as audio when only audio is on,
        // as video when video is on, and is left alone when both are off.
        if (iRouter.getLiveRoom().getSpeakQueueVM().hasAsCameraUser() ? !getMediaId().equals(replacedUser.getUserId()) : true) {
            if (!mediaModel.isVideoOn()) {//非被替换者且视频关闭
                if (mediaModel.isAudioOn()) {//打开者播放音频流
                    stopStreaming(getMediaId());
                    streamAudio(getMediaId());
                }
            } else {
                stopStreaming(getMediaId());
                streamVideo(getMediaId());
            }
        } else {
            //被替换者先停止流，再播放视频流
            stopStreaming(getMediaId());
            streamVideo(getMediaId());
        }
        // Video on but remotely closed: the stream stops without audio, otherwise only the video
        // is muted. Video allowed: forceChange unmutes video, otherwise audio is muted to match
        // the model. Video off: the stream stops if audio is also off.
        if (mediaModel.isVideoOn()) {
            //打开视频流，判断是否处于禁止的状态
            if (isRemoteVideoClose()) {//禁视频状态下打开视频流，检查是否是禁音视频状态
                if (!mediaModel.isAudioOn()) {//关闭音视频，直接停止流
                    stopStreaming(getMediaId());
                } else {//打开main流直接静音视频
                    mPlayer.muteRemoteVideo(getMediaId(), true);
                }
            } else {
                if (forceChange) {//强制播放时则打开视频流
                    mPlayer.muteRemoteVideo(getMediaId(), false);
                } else {
                    mPlayer.muteRemoteAudio(getMediaId(), !mediaModel.isAudioOn());
                }
            }
        } else {
            if (!mediaModel.isAudioOn()) {
                stopStreaming(getMediaId());
            }
        }
    }

    /**
     * True only in gallery room layout; it decides whether the touch listener consumes events.
     */
    public boolean isTouchAble() {
        return iRouter.getLiveRoom().getCurrentRoomLayout() == LPConstants.RoomLayoutMode.GALLERY;
    }

    void showMenu(int x, int y) {
        // A selected menu icon means the menu is open, so an empty model is sent to close it.
        if (ivMenu.isSelected()) {
            iRouter.getSubjectByKey(EventKey.ShowVideoMenu).onNext(new VideoMenuControlModel());
            setMenuState(false);
        } else {
            //更新目前的popup在本布局内的坐标
            currentX = x - getWindowPosition()[0];
            currentY = y - getWindowPosition()[1];
            iRouter.getSubjectByKey(EventKey.ShowVideoMenu).onNext(new VideoMenuControlModel(this, x, y, true));
            setMenuState(true);
        }
    }


    /**
     * Requires a bound mediaModel.
     */
    public IUserModel getUserModel() {
        return mediaModel.getUser();
    }

    public LPConstants.MediaSourceType getMediaSourceType() {
        return mediaModel.getMediaSourceType();
    }

    /**
     * "" when no model is bound, so string comparisons still work before binding.
     */
    public String getMediaId() {
        return mediaModel != null ? mediaModel.getMediaId() : "";
    }

    public String getUserId() {
        return mediaModel != null ? mediaModel.getUser().getUserId() : "";
    }

    public String getName() {
        return ((TextView) $.id(R.id.window_video_name).view()).getText().toString();
    }

    /**
     * Current value of the StudyStatusTutor subject, or "" when it has none.
     */
    public String getSelfTutorId() {
        return iRouter.getSubjectValueByKey(EventKey.StudyStatusTutor, String.class, "");
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public boolean getEnablePullAudioOnly() {
        return enablePullAudioOnly;
    }

    public void showMenu(boolean showMenu) {
        // Only stores whether the menu may open; the menu icon itself is hidden in every case, and
        // taps still open the menu through isShowMenu.
        isShowMenu = showMenu;
        ivMenu.setVisibility(View.GONE); // 隐藏menu按钮
    }

    /**
     * Hook checked before audio attaches on an AttachAudio event; always true here.
     */
    protected boolean canAttachAudio() {
        return true;
    }

    public boolean isShowMenu() {
        // Both the stored flag and the tutoring match must hold.
        return isShowMenu && isShowSingleTutorMenu();
    }

    //自己与该视窗的单独辅导状态一致时才显示菜单
    public boolean isShowSingleTutorMenu() {
        // With the base methods below, both sides are false, so this returns true.
        return isSelfSingleTutorHelping() && isSingleTutorHelping() || (!isSelfSingleTutorHelping() && !isSingleTutorHelping());
    }

    public boolean isSelfSingleTutorHelping() {
        return false;
    }

    public boolean isSingleTutorHelping() {
        return false;
    }

    public boolean isOverlay() {
        return isOverlay;
    }

    public boolean isAudioOn() {
        // The local window reports the recorder's actual state; remote windows report the stored
        // flag.
        if (isLocalVideo) {
            return mRecorder.isAudioAttached();
        } else {
            return isAudioOn;
        }
    }

    public boolean isVideoOn() {
        if (isLocalVideo) {
            return mRecorder.isVideoAttached();
        } else {
            return isVideoOn;
        }
    }

    public boolean isDrawAuthOn() {
        return isDrawAuthOn;
    }

    public boolean isPPTAuthOn() {
        return isPPTAuthOn;
    }

    public boolean isScreenShareOn() {
        return isScreenShareOn;
    }

    public boolean isScreenShare() {
        return mediaModel.isScreenShare();
    }

    /**
     * 远端视频流是否被禁止
     *
     * @return 为true时视频流被禁止
     */
    public boolean isRemoteVideoClose() {
        // True for auto-closed, hand-closed and audio-and-video-closed statuses.
        return remoteVideoStatus != REMOTE_VIDEO_AUTO_OPEN && remoteVideoStatus != REMOTE_VIDEO_HAND_OPEN;
    }

    /**
     * Only the audio-and-video-closed status, 4, counts.
     */
    public boolean isRemoteAVideoClose() {
        return remoteVideoStatus == REMOTE_VIDEO_AUDIO_CLOSE;
    }

    public void closeAV() {
        // The local window stops publishing; remote windows stop playback of their media id.
        if (isLocalVideo()) {
            if (mRecorder != null) {
                mRecorder.stopPublishing();
            }
        } else {
            stopStreaming(getMediaId());
        }
    }

    public boolean isAssistCameraOn() {
        return isAssistCameraOn;
    }

    public void setJoinBlackboard(boolean joinBlackboard) {
        isJoinBlackboard = joinBlackboard;
        // Matters only in pull-audio-only mode with video on.
        if (!enablePullAudioOnly) {
            return;
        }
        if (!isVideoOn) {
            return;
        }
        if (videoView != null) {
            // Runs on the video view's message queue. On the blackboard or in gallery layout video
            // is auto-opened, otherwise auto-closed; this overwrites any hand-set status before
            // the stream state is refreshed.
            videoView.post(() -> {
                remoteVideoStatus = isJoinBlackboard || isGalleryLayout() ? REMOTE_VIDEO_AUTO_OPEN : REMOTE_VIDEO_AUTO_CLOSE;
                changeVideoState(mediaModel);
            });
        }
    }

    // ----------------------------------------------media-state------------------------------------------

    private void changeMicLevel(LPConstants.VolumeLevel level) {
        // Nothing changes while audio is off, so level 0 stays reserved for the mic-off state set
        // by setAudioOn.
        if (!isAudioOn()) {
            return;
        }
        int volumeImage = 0;
        // Maps NONE to 1, LOW to 2, MIDDLE to 3 and HIGH to 4; any other level sets 0.
        switch (level) {
            case NONE:
                volumeImage = 1;
                break;
            case LOW:
                volumeImage = 2;
                break;
            case MIDDLE:
                volumeImage = 3;
                break;
            case HIGH:
                volumeImage = 4;
                break;
        }
        ivSpeak.setImageLevel(volumeImage);
    }

    public void showHandsUpIcon(boolean show) {
        // Hidden in the study room's gallery mode even when show is true.
        ivHandsUp.setVisibility(show && !iRouter.getLiveRoom().getStudyRoomVM().getStudyRoomMode().isGalleryLayout() ? View.VISIBLE : View.GONE);
    }

    /**
     * No-op hooks with empty bodies here.
     */
    public void showTutorHandleIcon(boolean show) {
    }

    public void showTutorHelpIcon(boolean show) {
    }

    public void setScreenShareOn(boolean screenShareOn) {
        isScreenShareOn = screenShareOn;
    }

    /**
     * 播放或者暂停远端的view
     *
     * @param mute mute
     */
    public void muteRemoteVideo(boolean mute) {
        // Unmuting media that is not playing restarts the video stream; every other case just
        // toggles the remote video mute.
        if (mPlayer != null) {
            if (!mute && !mPlayer.isVideoPlaying(getMediaId())) {
                stopStreaming(getMediaId());
                streamVideo(getMediaId());
            } else {
                mPlayer.muteRemoteVideo(getMediaId(), mute);
            }
        }
    }

    public boolean isJoinBlackboard() {
        return isJoinBlackboard;
    }

    /**
     * 设置远端视频流类型
     *
     * @param streamType 大流或小流
     */
    public void setRemoteVideoStreamType(BJYRtcCommon.DualStreamType streamType) {
        // The local window has no remote stream, so the request is ignored and not remembered.
        if (isLocalVideo()) {
            return;
        }
        mPlayer.setRemoteVideoStreamType(getMediaId(), streamType);
        // Remembered so LoadingListener.onReadyToPlay can apply it again after playback starts.
        defaultRemoteStreamType = streamType;
    }

    /**
     * 是否为画廊布局
     */
    public boolean isGalleryLayout() {
        return iRouter.getLiveRoom().getCurrentRoomLayout() == LPConstants.RoomLayoutMode.GALLERY;
    }

    /**
     * 纹理view是否展示在最上层
     *
     * @param zOrderMediaOverlay z order  media overlay
     */
    public void setZOrderMediaOverlay(boolean zOrderMediaOverlay) {
        // Skipped once the window is destroyed. The local user's overlay applies to the camera
        // preview; others apply to the remote video view.
        if (isDestroyed()) {
            return;
        }
        isOverlay = zOrderMediaOverlay;
        if (getUserModel().getUserId().equals(iRouter.getLiveRoom().getCurrentUser().getUserId())) {
            cameraView.setZOrderMediaOverlay(isOverlay);
        } else {
            videoView.setZOrderMediaOverlay(isOverlay);
        }
    }

    /**
     * 该视窗是否已经销毁
     *
     * @return boolean 是否已经销毁
     */
    public boolean isDestroyed() {
        // Mirrors the base window's isWindowInit flag.
        return !isWindowInit;
    }

    /**
     * 连接麦克风
     */
    public void attachAudio() {
        // Requests RECORD_AUDIO, plus BLUETOOTH_CONNECT when the helper requires it for the room's
        // RTC type; the context must be an Activity for the cast.
        String permissions[] = new String[]{Manifest.permission.RECORD_AUDIO};
        String requestPermissions[];
        if (UtilsKt.shouldRequestBluetoothConnectPermission(context,
                iRouter.getLiveRoom().getRoomInfo().webRTCType)) {
            requestPermissions = new String[]{Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        } else {
            requestPermissions = permissions;
        }

        PermissionTipsView permissionTipsView = PermissionTipBuilderFactory.createPermissionTipsView(context, Manifest.permission.RECORD_AUDIO);
        disposables.add(AppPermissions.newPermissions((Activity) context)
                .request(permissionTipsView, requestPermissions)
                .subscribe(granted -> {
                    // On grant, publishing starts before audio attaches and the flag is set; a
                    // denial changes nothing.
                    if (granted) {
                        mRecorder.publish();
                        mRecorder.attachAudio();
                        isAudioOn = true;
                    }
                }));
    }

    /**
     * 连接摄像头
     */
    public void attachVideo() {
        // Same permission flow as attachAudio, built around CAMERA.
        String permissions[] = new String[]{Manifest.permission.CAMERA};
        String requestPermissions[];
        if (UtilsKt.shouldRequestBluetoothConnectPermission(context,
                iRouter.getLiveRoom().getRoomInfo().webRTCType)) {
            requestPermissions = new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        } else {
            requestPermissions = permissions;
        }

        PermissionTipsView permissionTipsView = PermissionTipBuilderFactory.createPermissionTipsView(context, Manifest.permission.CAMERA);
        disposables.add(AppPermissions.newPermissions((Activity) context)
                .request(permissionTipsView, requestPermissions)
                .subscribe(granted -> {
                    if (granted) {
                        // The preview view is shown and attached before publishing, so the camera
                        // has a surface when video attaches.
                        if (cameraView != null) {
                            cameraView.setVisibility(View.VISIBLE);
                            mRecorder.setPreview(cameraView);
                        }
                        mRecorder.publish();
                        mRecorder.attachVideo();
                        isVideoOn = true;
                    }
                }));
    }

    /**
     * 音视频全开
     */
    public void attachAVideo() {
        // Requests camera and microphone together, with the camera's tip view.
        String permissions[] = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        String requestPermissions[];
        if (UtilsKt.shouldRequestBluetoothConnectPermission(context,
                iRouter.getLiveRoom().getRoomInfo().webRTCType)) {
            requestPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        } else {
            requestPermissions = permissions;
        }
        PermissionTipsView permissionTipsView = PermissionTipBuilderFactory.createPermissionTipsView(context, Manifest.permission.CAMERA);
        disposables.add(AppPermissions.newPermissions((Activity) context)
                .request(permissionTipsView, requestPermissions)
                .subscribe(granted -> {
                    // On grant, both flags are set only after the recorder has attached both
                    // tracks.
                    if (granted) {
                        if (cameraView != null) {
                            cameraView.setVisibility(View.VISIBLE);
                            mRecorder.setPreview(cameraView);
                        }
                        mRecorder.publish();
                        mRecorder.attachAVideo();
                        isVideoOn = true;
                        isAudioOn = true;
                    }
                }));
    }

    protected void setPlaceholderResource(boolean cover, Drawable resource) {
        // Does nothing when the router is gone.
        if (iRouter == null) {
            return;
        }
        // The first cover call saves the original params and switches to a full-size,
        // zero-bottom-margin CENTER_CROP copy. Later cover calls keep that layout.
        if (cover && videoCloseImageOriginParams == null) {
            videoCloseImageOriginParams = (ConstraintLayout.LayoutParams) ivPlaceholder.getLayoutParams();
            ConstraintLayout.LayoutParams videoCloseImageCoverParams = new ConstraintLayout.LayoutParams(videoCloseImageOriginParams);
            videoCloseImageCoverParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            videoCloseImageCoverParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            videoCloseImageCoverParams.bottomMargin = 0;
            ivPlaceholder.setLayoutParams(videoCloseImageCoverParams);
            ivPlaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (!cover && videoCloseImageOriginParams != null) {
            ivPlaceholder.setLayoutParams(videoCloseImageOriginParams);
            ivPlaceholder.setScaleType(ImageView.ScaleType.FIT_CENTER);
            videoCloseImageOriginParams = null;
        }
        ivPlaceholder.setImageDrawable(resource);
    }

    /**
     * 显示视频分辨率
     */
    public void setResolutionText(int videoWidth, int videoHeight) {
        // Writes "width*height", for example 1280*720, into a view the constructor hides.
        resolutionTest.setText(videoWidth + "*" + videoHeight);
    }

    public boolean isLocalVideo() {
        return isLocalVideo;
    }

    /**
     * 关闭连接麦克风
     */
    public void detachAudio() {
        // Publishing stops once neither track remains attached; detachVideo does the same for the
        // camera.
        mRecorder.detachAudio();
        if (!mRecorder.isVideoAttached()) {//关闭音视频 停止推流
            mRecorder.stopPublishing();
        }
    }

    /**
     * 关闭连接摄像头
     */
    public void detachVideo() {
        mRecorder.detachVideo();
        if (!mRecorder.isAudioAttached()) {//关闭音视频 停止推流
            mRecorder.stopPublishing();
        }
    }

    // ------------ view-change-----------------------

    public void clearGroupColor() {
        $.id(R.id.window_video_view_group).view().setVisibility(View.GONE);
    }

    public void showHandsUpControl(boolean isShow) {
        llHandsUpControl.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setAudioOn(boolean hasAudio) {
        isAudioOn = hasAudio;
        // Audio on shows level 1, the same image as VolumeLevel.NONE; off shows level 0.
        ivSpeak.setImageLevel(hasAudio ? 1 : 0);
        ivPlaceholderOnlyAudio.setImageResource(isAudioOn ? R.drawable.ic_only_audio_normal : R.drawable.ic_only_audio_none);
        // Menu rules: the local user always may open it. A student viewer may only when this
        // window's video is on. An assistant viewing a teacher may only when the teacher has both
        // audio and video on. Every other viewer always may.
        if (getUserId().equals(iRouter.getLiveRoom().getCurrentUser().getUserId())) {
            showMenu(true);
        } else {
            if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
                showMenu(isVideoOn());
            } else if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
                showMenu(getUserModel().getType() == LPConstants.LPUserType.Teacher &&
                        (!isAudioOn() || !isVideoOn())
                        ? false : true);//老师打开音视频时，才能禁言老师
            } else {
                showMenu(true);
            }
        }
    }

    public void setAssistCameraOn(boolean assistCameraOn) {
        isAssistCameraOn = assistCameraOn;
    }

    public void setAspectRatio(LPConstants.LPAspectRatio aspectRatio) {
        // Applied to both the preview and the remote view, so either mode keeps the same ratio.
        cameraView.setAspectRatio(aspectRatio);
        videoView.setAspectRatio(aspectRatio);
    }

    public void setAwardTvVisibility(int visibility) {
        awardContainer.setVisibility(visibility);
    }

    public void setGroupColor(String colorString) {
        View groupColor = $.id(R.id.window_video_view_group).view();
        groupColor.setVisibility(View.VISIBLE);
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as a
        // missing "#".
        groupColor.setBackgroundColor(Color.parseColor(colorString));
    }

    /**
     * 设置远端视频状态
     */
    public void setRemoteVideoStatus(int status) {
        remoteVideoStatus = status;
        // The placeholder hides only when video is allowed and the isVideoOn field is true. The
        // audio-only icon shows for closed-but-not-silenced status, and the remote view hides
        // whenever video is closed.
        placeHolderContainer.setVisibility(!isRemoteVideoClose() && isVideoOn ? View.GONE : View.VISIBLE);
        ivPlaceholderOnlyAudio.setVisibility(isRemoteVideoClose() && !isRemoteAVideoClose() ? View.VISIBLE : View.GONE);
        videoView.setVisibility(isRemoteVideoClose() ? View.GONE : View.VISIBLE);
        // The camera preview is hidden in every case; attachVideo makes it visible again on grant.
        if (cameraView.getVisibility() == View.VISIBLE) {
            cameraView.setVisibility(View.GONE);
        }
    }

    public void setAwardCount(int count) {
        // A positive count shows the award row; zero leaves its visibility unchanged while still
        // setting the text to "0".
        if (count > 0) {
            awardContainer.setVisibility(View.VISIBLE);
        }
        awardCount.setText(String.valueOf(count));
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    /**
     * Binds the window to a participant and wires every per-user subscription. It must run after
     * the constructor, which creates disposables.
     */
    public void setMediaModel(IMediaModel mediaModel) {
        this.mediaModel = mediaModel;
        initMediaState(mediaModel);
        ivPlaceholderOnlyAudio.setImageResource(isAudioOn ? R.drawable.ic_only_audio_normal : R.drawable.ic_only_audio_none);
        IUserModel mediaUser = mediaModel.getUser();
        if (mediaUser instanceof LPUserModel) {
            videoCloseBackGroundUrl = ((LPUserModel) mediaUser).cameraCover;
        }
        // The name is passed through the phone-number encoder before display.
        setName(CommonUtils.getEncodePhoneNumber(mediaModel.getUser().getName()));
        // The window is local exactly when the media user's id equals the current user's id; the
        // branches below depend on it.
        isLocalVideo = mediaUser.getUserId().equals(iRouter.getLiveRoom().getCurrentUser().getUserId());
        if (!isLocalVideo) {
            // Remote windows seed flags and views from the model, use the high stream in gallery
            // layout, and show the award row on student windows for teacher or assistant viewers.
            setAudioOn(mediaModel.isAudioOn());
            setVideoOn(mediaModel.isVideoOn());
            if (isGalleryLayout()) {
                setRemoteVideoStreamType(BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH);
            }
            if (iRouter.getLiveRoom().isTeacherOrAssistant()) {
                if (mediaModel.getUser().getType() == LPConstants.LPUserType.Student) {
                    setAwardTvVisibility(View.VISIBLE);
                }
            }
            //音量监听
            disposables.add(mPlayer.getObservableOfVolume(getUserId()).observeOn(AndroidSchedulers.mainThread()).subscribe(volumeLevel -> {
                // A null recorder means the window was destroyed, so late volume events are
                // dropped.
                if (mRecorder == null) return;
                changeMicLevel(volumeLevel);
            }));

        } else {
            //音量监听
            disposables.add(mRecorder.getObservableOfVolume().filter(volumeLevel -> iRouter.getLiveRoom() != null).observeOn(AndroidSchedulers.mainThread()).subscribe(volumeLevel -> {
                if (mRecorder == null) return;
                changeMicLevel(volumeLevel);
            }));
            //视频状态监听
            disposables.add(iRouter.getLiveRoom().getRecorder().getObservableOfCameraOn().filter(aBoolean -> iRouter.getLiveRoom() != null).observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
                setVideoOn(aBoolean);
                if (videoView.getVisibility() == View.VISIBLE) {
                    videoView.setVisibility(View.GONE);
                }
                changePlaceHolder();
            }));
            //音频状态监听
            disposables.add(iRouter.getLiveRoom().getRecorder().getObservableOfMicOn().observeOn(AndroidSchedulers.mainThread()).subscribe(this::setAudioOn));
        }

        // Updates for this user only, never for the current user. A null state keeps the old one,
        // and the cover URL is always replaced, so null brings back the default icon.
        disposables.add(iRouter.getLiveRoom().getOnlineUserVM().getObservableOfUserUpdate().observeOn(AndroidSchedulers.mainThread()).filter(userModel -> TextUtils.equals(userModel.userId, mediaModel.getUser().getUserId())
                && !TextUtils.equals(userModel.userId, iRouter.getLiveRoom().getCurrentUser().getUserId())).subscribe(userModel -> {
            LPConstants.MediaState audioState = userModel.audioState;
            if (audioState != null) {
                this.audioState = audioState;
            }
            LPConstants.MediaState videoState = userModel.videoState;
            if (videoState != null) {
                this.videoState = videoState;
            }
            videoCloseBackGroundUrl = userModel.cameraCover;
            // The placeholder's visibility stands in for the video state: hidden means video is
            // on.
            changePlaceholderState(ivPlaceholder.getVisibility() != View.VISIBLE);
        }));

        Disposable upLinkLossSubscription = iRouter.getLiveRoom().getRecorder().getObservableOfUpPacketLossRate().observeOn(AndroidSchedulers.mainThread()).subscribe(packetStats -> {
            // Each sample uses video loss when video is on, otherwise audio loss; the running
            // average feeds the downlink comparison below.
            double lossRate = isVideoOn() ? packetStats.videoPacketsLostRateSent : packetStats.audioPacketsLostRateSent;
            upLossRateQueue.add(lossRate);
            recorderAverageUpLinkLossRate = upLossRateQueue.getAverage();
        });
        // Remote windows only, for samples whose uid matches this user.
        Disposable downLinkLossSubscription = iRouter.getLiveRoom().getPlayer().getObservableOfDownLinkLossRate().filter(packetStats -> !isLocalVideo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(packetStats -> {
            if (getUserId().equals(packetStats.uid)) {
                double loss = isVideoOn() ? packetStats.receivedVideoLostRate : packetStats.receivedAudioLossRate;
                downLinkLossRateQueue.add(loss);
                double downAverage = downLinkLossRateQueue.getAverage();
                // The presenter's loss always shows here. For others, a downlink average above
                // twice the uplink average shows here: down 6 and up 2 passes because 6 > 4, while
                // down 3 and up 2 is instead broadcast for the local window to show.
                if (getUserModel().equals(iRouter.getLiveRoom().getPresenterUser())) {
                    handlerNetworkUI(downAverage, false);
                } else {
                    if (downAverage > 2 * recorderAverageUpLinkLossRate) {
                        handlerNetworkUI(downAverage, false);
                    } else {
                        iRouter.getSubjectByKey(EventKey.NetWorkLossRateNotify).onNext(downAverage);
                    }
                }
            }
        });

        // The local window shows broadcast loss values; no scheduler is set, so it runs on the
        // emitting thread.
        Disposable netLossSubscription = iRouter.getSubjectByKey(EventKey.NetWorkLossRateNotify).ofType(Double.class).filter(lossRate -> isLocalVideo).subscribe(aDouble -> {
            handlerNetworkUI(aDouble, false);
        });
        //画中画布局监听
        disposables.add(iRouter.getLiveRoom().getObservableOfRoomLayoutSwitch().observeOn(AndroidSchedulers.mainThread()).subscribe(roomMode -> {
            // Board layout switches to the low stream and any other layout to the high one; the
            // blackboard visibility rule is then applied again.
            if (roomMode == LPConstants.RoomLayoutMode.BOARD) {//切换为画中画布局
                setRemoteVideoStreamType(BJYRtcCommon.DualStreamType.VIDEO_STREAM_LOW);
            } else {
                setRemoteVideoStreamType(BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH);
            }
            setJoinBlackboard(isJoinBlackboard);
        }));
        //学习中心切换大屏模式
        disposables.add(iRouter.getSubjectByKey(EventKey.StudyRoomSwitch).ofType(LPConstants.StudyRoomMode.class).subscribe(studyRoomMode -> {
            // Study-room gallery mode uses the high stream; other modes use the low one.
            if (studyRoomMode.isGalleryLayout()) {
                setRemoteVideoStreamType(BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH);
            } else {
                setRemoteVideoStreamType(BJYRtcCommon.DualStreamType.VIDEO_STREAM_LOW);
            }
        }));
        // Any user who is neither teacher nor assistant counts as a student here.
        boolean isStudent = mediaModel.getUser().getType() != LPConstants.LPUserType.Teacher && mediaModel.getUser().getType() != LPConstants.LPUserType.Assistant;
        // Video hiding applies only to other students' windows as seen by a student.
        if (!isLocalVideo && isStudent && !iRouter.getLiveRoom().isTeacherOrAssistant()) {
            disposables.add(iRouter.getLiveRoom().getObservableOfDisableOtherStudentVideo().observeOn(AndroidSchedulers.mainThread()).subscribe(disableOtherStudentVideoModel -> {
                // Combines the room-wide disable flag with the local hide flag and acts only when
                // the result changes.
                boolean pullAudioOnly = initEnablePullAudioOnly(disableOtherStudentVideoModel.isDisable() || iRouter.getSubjectValueByKey(EventKey.HideOtherStudentVideo, Boolean.class, false));
                if (pullAudioOnly == enablePullAudioOnly) {
                    return;
                }
                enablePullAudioOnly = pullAudioOnly;
                // Hiding auto-closes video unless the window is on the blackboard, which keeps its
                // status; showing auto-opens it. The forced refresh unmutes video when it is
                // allowed, and the setters refresh views and menus.
                if (pullAudioOnly) {
                    if (!isJoinBlackboard) {
                        remoteVideoStatus = REMOTE_VIDEO_AUTO_CLOSE;
                    }
                } else {
                    remoteVideoStatus = REMOTE_VIDEO_AUTO_OPEN;
                }
                changeVideoState(this.mediaModel, true);
                setVideoOn(isVideoOn());
                setAudioOn(isAudioOn());
            }));
            //黑板上或者视频界面屏蔽学生视频
            disposables.add(iRouter.getSubjectByKey(EventKey.HideOtherStudentVideo).ofType(Boolean.class).filter(aBoolean -> !iRouter.getLiveRoom().getDisableOtherStudentVideoData().isDisable()).observeOn(AndroidSchedulers.mainThread()).subscribe(isShow -> {
                enablePullAudioOnly = initEnablePullAudioOnly(isShow);
                if (enablePullAudioOnly) {
                    if (!isJoinBlackboard) {
                        remoteVideoStatus = REMOTE_VIDEO_AUTO_CLOSE;
                    }
                } else {
                    remoteVideoStatus = REMOTE_VIDEO_AUTO_OPEN;
                }
                changeVideoState(this.mediaModel, true);
                setVideoOn(isVideoOn());
                setAudioOn(isAudioOn());
            }));
            // The initial state comes from the current room-wide disable flag before the
            // blackboard rule is applied.
            enablePullAudioOnly = initEnablePullAudioOnly(iRouter.getLiveRoom().getDisableOtherStudentVideoData().isDisable());
            if (enablePullAudioOnly) {
                if (!isJoinBlackboard) {
                    remoteVideoStatus = REMOTE_VIDEO_AUTO_CLOSE;
                }
            } else {
                remoteVideoStatus = REMOTE_VIDEO_AUTO_OPEN;
            }
            //按黑板状态刷新远端视频流
            setJoinBlackboard(isJoinBlackboard);
        }
        // The three loss subscriptions are registered last, so onDestroy disposes them with the
        // rest.
        disposables.add(upLinkLossSubscription);
        disposables.add(downLinkLossSubscription);
        disposables.add(netLossSubscription);

        // One-on-one rooms always request the high stream after binding.
        if (iRouter.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE) {
            setRemoteVideoStreamType(BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH);
        }
    }

    private void handlerNetworkUI(double aDouble, boolean dialogTip) {
        // Thresholds are checked in order. Up to level 0 the tip clears and the signal shows 0. Up
        // to levels 1 or 2, the matching tip shows with signal 1. Up to level 3 or 4, the poor tip
        // shows with signal 2. Above that, a dialog appears when dialogTip is set, otherwise the
        // same poor tip; every caller here passes false.
        if (aDouble <= packetLossRateLevel.get(0)) {//正常连接
            $.id(R.id.window_video_network_tips).text("");
            ivSignal.setImageLevel(0);
        } else if (aDouble <= packetLossRateLevel.get(1)) {//网络良好
            $.id(R.id.window_video_network_tips).text(getView().getContext().getString(R.string.bjysc_network_tips_level_1)).textColor(R.color.bjysc_low_network_tips_middle);
            ivSignal.setImageLevel(1);
        } else if (aDouble <= packetLossRateLevel.get(2)) { //网络一般
            $.id(R.id.window_video_network_tips).text(getView().getContext().getString(R.string.bjysc_network_tips_level_2)).textColor(R.color.bjysc_low_network_tips_middle);
            ivSignal.setImageLevel(1);
        } else if (aDouble <= packetLossRateLevel.get(3) || aDouble <= packetLossRateLevel.get(4)) {//网络差
            $.id(R.id.window_video_network_tips).text(getView().getContext().getString(R.string.bjysc_network_tips_level_3)).textColor(R.color.bjysc_low_network_tips_terrible);
            ivSignal.setImageLevel(2);
        } else {//网络非常差
            if (dialogTip) {//弹窗提示
                iRouter.getSubjectByKey(EventKey.NetworkTipsDialog).onNext(getView().getContext().getString(R.string.bjysc_network_tips_level_5));
            } else {   // 视窗内提示
                $.id(R.id.window_video_network_tips).text(getView().getContext().getString(R.string.bjysc_network_tips_level_3)).textColor(R.color.bjysc_low_network_tips_terrible);
                ivSignal.setImageLevel(2);
            }
        }
    }

    private void hideLoading() {
        if ($ == null) {
            return;
        }
        // Hides the bars, removes every update listener added by showLoading and stops the
        // animator.
        $.id(R.id.item_speak_speaker_loading_container).gone();
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        for (int anIntGroup : loadingImgGroup) {
            $.id(anIntGroup).view().clearAnimation();
        }
    }

    public void setVideoOn(boolean videoOn) {
        // For the local window only the menu and placeholder refresh. Remote windows show video
        // only when it is on and allowed, then apply the same menu rules as setAudioOn.
        isVideoOn = videoOn;
        if (getUserId().equals(iRouter.getLiveRoom().getCurrentUser().getUserId())) {
            showMenu(true);
            changePlaceHolder();
        } else {
            videoView.setVisibility(isVideoOn && !isRemoteVideoClose() ? View.VISIBLE : View.GONE);
            changePlaceHolder();
            if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
                showMenu(isVideoOn());
            } else if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
                showMenu(getUserModel().getType() == LPConstants.LPUserType.Teacher &&
                        (!isAudioOn() || !isVideoOn())
                        ? false : true);//老师打开音视频时，才能禁言老师
            } else {
                showMenu(true);
            }
        }
    }

    public void changePlaceWhenStuBackStage2Active() {
        // Acts only from the Normal state, and only while video is off, switching the placeholder
        // to the backstage picture.
        if (videoState != LPConstants.MediaState.Normal) {
            return;
        }
        if (!isVideoOn) {//只有当前视频流不是打开状态才需要显示后台图片
            videoState = LPConstants.MediaState.Backstage;
            changePlaceHolder();
        }
    }

    public void setBottomVisibility(int visibility) {
        clBottom.setVisibility(visibility);
    }

    public void setMenuState(boolean isSelected) {
        ivMenu.setSelected(isSelected);
    }

    /**
     * Non-forced refresh: with video allowed, only the remote audio mute is synced to the model.
     */
    public void changeVideoState(IMediaModel mediaModel) {
        changeVideoState(mediaModel, false);
    }

    public void setName(String name) {
        $.id(R.id.window_video_name).text(name);
    }

    /**
     * 设置远端视频状态，不刷新界面
     */
    public void setVideoRemoteClose(int status) {
        // Stores the status without touching any view; setRemoteVideoStatus or changeVideoState
        // applies it later.
        remoteVideoStatus = status;
    }

    public void setDrawAuthOn(boolean drawAuthOn) {
        // Each flag and its icon are set together, so the icon is visible exactly while the
        // authorisation is on.
        isDrawAuthOn = drawAuthOn;
        ivDrawAuth.setVisibility(drawAuthOn ? View.VISIBLE : View.GONE);
    }

    public void setPPTAuthOn(boolean isAuth) {
        isPPTAuthOn = isAuth;
        ivPPTAuth.setVisibility(isAuth ? View.VISIBLE : View.GONE);
    }
}
