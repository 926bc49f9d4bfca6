/*
 * Shows a question dialog whose title, text and two button labels come from fields the caller sets
 * before it is shown. onCreateView copies them into the views once, so later setter calls do not
 * change an open dialog. Each button calls the matching listener method if a listener is set; a
 * click never dismisses the dialog itself, so the listener or the caller has to close it.
 */
package com.baijiayun.liveuibase.devicetesting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.baijiayun.liveuibase.R;

/**
 * The device test's question: a title, a text and two buttons that report to the listener.
 */
public class DeviceTestingDialogFragment extends DialogFragment {

    /**
     * Receives the button taps; with no listener set, both buttons do nothing.
     */
    public interface OnButtonClickedListener {
        void onNegative();

        void onPositive();
    }

    private String title;
    private String content;
    private String negativeButtonText;
    private String positiveButtonText;
    private OnButtonClickedListener buttonClickedListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public void setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public void setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    public OnButtonClickedListener getButtonClickedListener() {
        return buttonClickedListener;
    }

    public void setButtonClickedListener(OnButtonClickedListener buttonClickedListener) {
        this.buttonClickedListener = buttonClickedListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps do not close it, so leaving depends on the listener or on
        // the caller dismissing it.
        setCancelable(false);
        // Restored by the system, it has lost its texts and listener: it closes, and the screen
        // asks again when the user repeats the action.
        if (savedInstanceState != null) {
            // The state-loss variant does not throw when the fragment manager has already saved
            // its state.
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bjy_base_fragment_device_testing_dialog, container, false);
        ((TextView) view.findViewById(R.id.bjy_base_device_testing_dialog_title_tv)).setText(title);
        ((TextView) view.findViewById(R.id.bjy_base_device_testing_dialog_content_tv)).setText(content);
        TextView negative = view.findViewById(R.id.bjy_base_device_testing_dialog_negative_btn);
        TextView positive = view.findViewById(R.id.bjy_base_device_testing_dialog_positive_btn);
        // A text that was never set is null, which leaves the button empty.
        negative.setText(negativeButtonText);
        positive.setText(positiveButtonText);
        negative.setOnClickListener(v -> {
            if (buttonClickedListener != null) {
                buttonClickedListener.onNegative();
            }
        });
        positive.setOnClickListener(v -> {
            if (buttonClickedListener != null) {
                buttonClickedListener.onPositive();
            }
        });
        return view;
    }
}
