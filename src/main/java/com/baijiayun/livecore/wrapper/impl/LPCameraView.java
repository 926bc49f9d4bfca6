package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Shows the local camera preview. The recorder puts the engine's preview view in as holder view,
 * and it can be played into like any other video view.
 */
public class LPCameraView extends LPVideoView {

    public LPCameraView(@NonNull Context context) {
        super(context);
    }

    public LPCameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LPCameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
