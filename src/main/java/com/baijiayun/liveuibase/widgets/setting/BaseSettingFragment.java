/*
 * Gives each settings page its lifecycle and its ways into the room. The layout from getLayoutId
 * is inflated and wrapped in $ before init runs from onViewCreated, and dispose runs from
 * onDestroyView before the view goes. The room comes from the RouterViewModel, which a caller may
 * set before attachment or which onAttach otherwise takes from the host activity. The protected
 * helpers read and change the room's state, recorder and speak queue through it, throttle repeated
 * media clicks, show toasts and run the handwriting-pad picker.
 */
package com.baijiayun.liveuibase.widgets.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.viewmodels.ZXYBVM;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.base.QueryPlus;
import com.baijiayun.liveuibase.utils.DisplayUtils;
import com.baijiayun.liveuibase.utils.RxUtils;
import com.baijiayun.liveuibase.viewmodel.RouterViewModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * A page of the room's settings: it shows getLayoutId(), reaches the views through $ and the room
 * through the RouterViewModel (given, or else the activity's).
 */
public abstract class BaseSettingFragment extends Fragment {

    /**
     * Settings that change the media are refused when clicked within this time of the last one.
     */
    private static final long CLICK_INTERVAL_MS = 1000;

    /**
     * Set in onCreateView, so subclasses can use it from init onward.
     */
    protected QueryPlus $;
    private RouterViewModel routerViewModel;
    /**
     * Zero at first, so the first checked click always passes.
     */
    private long lastClickTime;

    public abstract int getLayoutId();

    public abstract void dispose();

    public void init(Bundle savedInstanceState) {
    }

    public RouterViewModel getRouterViewModel() {
        return routerViewModel;
    }

    public void setRouterViewModel(RouterViewModel routerViewModel) {
        this.routerViewModel = routerViewModel;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A view model set through setRouterViewModel before attachment wins. Otherwise the
        // activity-scoped one is used, shared with the other pages of the same activity.
        if (routerViewModel == null && context instanceof FragmentActivity) {
            routerViewModel = new ViewModelProvider((FragmentActivity) context).get(RouterViewModel.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        $ = QueryPlus.with(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so $ and the view are ready when subclasses bind them.
        init(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Subclasses release their subscriptions here while the view still exists.
        dispose();
        super.onDestroyView();
    }

    /**
     * The room helpers go through this, so they need a view model from onAttach or
     * setRouterViewModel.
     */
    private LiveRoom getLiveRoom() {
        return routerViewModel.liveRoom;
    }

    protected LPEnterRoomNative.LPPartnerConfig getPartnerConfig() {
        return getLiveRoom().getPartnerConfig();
    }

    protected boolean isPortrait() {
        return DisplayUtils.isPortrait(requireContext());
    }

    protected boolean isClassStart() {
        return getLiveRoom().isClassStarted();
    }

    protected boolean isTeacherOrAssistant() {
        return getLiveRoom().isTeacherOrAssistant();
    }

    /**
     * Whether the student is on the stage, i.e. among the active speakers.
     */
    protected boolean isStudentSpeakApply() {
        String userId = getLiveRoom().getCurrentUser().getUserId();
        List<IMediaModel> activeUsers = getLiveRoom().getSpeakQueueVM().getActiveUserList();
        // A missing list or user id counts as not being on the stage.
        if (activeUsers == null || userId == null) {
            return false;
        }
        for (IMediaModel model : activeUsers) {
            // Users are matched by id, so any media model carrying the same user id counts.
            if (model.getUser() != null && userId.equals(model.getUser().getUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Another device stands in as this user's camera.
     */
    protected boolean isReplaceCamera() {
        return getLiveRoom().getSpeakQueueVM().isReplacedUser();
    }

    protected boolean isVideoAttached() {
        return getLiveRoom().getRecorder().isVideoAttached();
    }

    protected boolean isAudioAttached() {
        return getLiveRoom().getRecorder().isAudioAttached();
    }

    protected LPConstants.LPResolutionType getVideoDefinition() {
        return getLiveRoom().getRecorder().getVideoDefinition();
    }

    protected LPError setCaptureVideoDefinition(LPConstants.LPResolutionType definition) {
        return getLiveRoom().getRecorder().setCaptureVideoDefinition(definition);
    }

    protected int getWebrtcType() {
        return getLiveRoom().getRoomInfo().webRTCType;
    }

    /**
     * Music mode is a mode of the RTC engines only.
     */
    protected boolean enableMusicMode() {
        return getLiveRoom().isUseWebRTC();
    }

    protected boolean isMusicModeOn() {
        return getLiveRoom().getRecorder().isMusicModeOn();
    }

    protected void changeMusicMode(boolean on) {
        getLiveRoom().getRecorder().changeMusicModeOn(on);
    }

    /**
     * False, with the tip shown, when clicked again too soon.
     */
    protected boolean checkClickable(String tip) {
        long now = System.currentTimeMillis();
        // For example, with clicks at 5000 and 5600 ms the second is refused with the tip and
        // lastClickTime stays at 5000, so a click at 6100 passes.
        if (now - lastClickTime < CLICK_INTERVAL_MS) {
            showToastMessage(tip);
            return false;
        }
        lastClickTime = now;
        return true;
    }

    protected void showToastMessage(String message) {
        // No toast is shown once the fragment is detached, or for a null or empty message.
        if (getContext() != null && message != null && !message.isEmpty()) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scans for handwriting pads and connects the one picked.
     */
    protected void showBleDialog() {
        ZXYBVM zxybvm = getLiveRoom().getZXYBVM();
        List<String> addresses = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        // Each address is added once, to both lists in step, so the adapter's row index picks the
        // matching address on click.
        Disposable scan = zxybvm.getObservableOfScanDevice()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(device -> {
                    if (!addresses.contains(device.getAddress())) {
                        addresses.add(device.getAddress());
                        adapter.add(device.getName() == null ? device.getAddress() : device.getName());
                    }
                });
        // Picking a row connects and dismisses the dialog. Any dismissal ends the subscription and
        // stops the scan.
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.bjy_base_setting_bluetooth_select)
                .setAdapter(adapter, (dialog, which) -> zxybvm.connectZXYB(addresses.get(which)))
                .setOnDismissListener(dialog -> {
                    RxUtils.dispose(scan);
                    zxybvm.stopScan();
                })
                .show();
        // Scanning starts only after the subscription and dialog exist, so results arrive at a
        // list that is already listening.
        zxybvm.startScan();
    }
}
