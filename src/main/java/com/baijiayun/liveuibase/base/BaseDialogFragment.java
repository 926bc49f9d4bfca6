/*
 * A dialog fragment base: it inflates the subclass's layout, lets init fill it before the view is
 * returned, and re-applies the window attributes on every onStart through setWindowParams. By
 * default those attributes dim what lies behind the dialog to half.
 */
package com.baijiayun.liveuibase.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog showing the layout of getLayoutId(); subclasses shape its window in setWindowParams,
 * which runs on every start.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private View contentView;

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void init(Bundle savedInstanceState, Bundle arguments);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // contentView is set before init runs, so init may already reach it through
        // getContentView.
        contentView = inflater.inflate(getLayoutId(), container, false);
        init(savedInstanceState, getArguments());
        return contentView;
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        // getDialog is null when the fragment is used without a dialog, and the window can be null
        // too; in both cases nothing is changed.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            setWindowParams(params);
            window.setAttributes(params);
        }
    }

    /**
     * Subclasses that override this and still want the dim must call super.
     */
    protected void setWindowParams(WindowManager.LayoutParams params) {
        params.dimAmount = 0.5f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    }

    /**
     * Hides the window's own title, leaving only the layout.
     */
    protected void hideTitleBar() {
        Dialog dialog = getDialog();
        // Before the dialog exists this finds nothing, and the call does nothing.
        View title = dialog == null ? null : dialog.findViewById(android.R.id.title);
        if (title != null) {
            title.setVisibility(View.GONE);
        }
    }
}
