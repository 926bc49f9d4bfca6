/*
 * Builds a row of award icons, one for each award in the room's configuration whose isEnable is 1,
 * each showing that award key's logo drawable. Clicking an icon hands the current user and that
 * key to the listener, then closes the popup. show always opens it above the anchor. The user can
 * be swapped with setUserModel between showings, and onDestroy drops both the listener and the
 * user.
 */
package com.baijiayun.liveuibase.widgets.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.launch.LPAwardConfig;
import com.baijiayun.liveuibase.utils.DisplayUtils;
import com.baijiayun.liveuibase.widgets.popupwindow.BaseAutoArrangePopupWindow;

/**
 * Lets a teacher pick one of the room's enabled awards (the room of the group-class router, the
 * context as RouterListener) to give the user; a pick closes it.
 */
public class AwardPopupWindow extends BaseAutoArrangePopupWindow {

    public interface OnAwardClickListener {
        void onAwardClick(IUserModel userModel, String awardKey);
    }

    private IUserModel userModel;
    private OnAwardClickListener listener;

    public AwardPopupWindow(Context context, IUserModel userModel, OnAwardClickListener listener) {
        super(context);
        this.userModel = userModel;
        this.listener = listener;
        LinearLayout container = new LinearLayout(context);
        int size = DisplayUtils.dip2px(context, 32);
        int padding = DisplayUtils.dip2px(context, 4);
        // Without a RouterListener context or a live room, the array stays null and the popup gets
        // an empty row.
        LPAwardConfig[] awardConfigs = context instanceof RouterListener && ((RouterListener) context).getRouter().getLiveRoom() != null
                ? ((RouterListener) context).getRouter().getLiveRoom().getAwardConfigs() : null;
        if (awardConfigs != null) {
            for (LPAwardConfig awardConfig : awardConfigs) {
                if (awardConfig.isEnable != 1) {
                    continue;
                }
                ImageView icon = new ImageView(context);
                icon.setPadding(padding, padding, padding, padding);
                icon.setImageDrawable(LPConstants.getAwardTypeDrawable(awardConfig.key, LPConstants.AwardTypeDrawable.Logo));
                // The fields are read at click time, so a user set later through setUserModel is
                // the one rewarded, and after onDestroy a click only closes the popup.
                icon.setOnClickListener(v -> {
                    if (this.listener != null) {
                        this.listener.onAwardClick(this.userModel, awardConfig.key);
                    }
                    dismiss();
                });
                container.addView(icon, new LinearLayout.LayoutParams(size, size));
            }
        }
        // This has to come after the icons are added, because createView measures the content once
        // and show uses that measured height to place the popup above the anchor.
        createView(container, true);
    }

    public void setUserModel(IUserModel userModel) {
        this.userModel = userModel;
    }

    @Override
    public void show(View anchor) {
        showWithViewOfDirection(anchor, DIRECTION_TOP);
    }

    @Override
    protected void initViewDataHashMap() {
    }

    public void onDestroy() {
        listener = null;
        userModel = null;
    }
}
