/*
 * Subclasses give a layout and wire it in initView, which runs as soon as the view is inflated. On
 * every start, onStart reads the dialog window's attributes, lets setWindowParams change them and
 * writes them back. The default dims the screen behind by half, and an override that does not call
 * super loses that dim.
 */
package com.baijiayun.groupclassui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog with no title showing the layout of getLayout(); setWindowParams shapes its window on
 * every start.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @LayoutRes
    public abstract int getLayout();

    public abstract void initView(View view);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before the dialog exists, so the dialog is built untitled with the
        // current theme.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the dialog fragment places the returned view itself.
        View view = inflater.inflate(getLayout(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Skipped when there is no dialog or no window, so no attributes are written then.
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            setWindowParams(attrs);
            window.setAttributes(attrs);
        }
    }

    protected void setWindowParams(WindowManager.LayoutParams attrs) {
        // 0.5 darkens the screen behind to half, and the flag turns the dimming on.
        attrs.dimAmount = 0.5f;
        attrs.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    }

    protected void showToast(String message) {
        // Does nothing while the fragment has no context, for example when it is detached.
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
