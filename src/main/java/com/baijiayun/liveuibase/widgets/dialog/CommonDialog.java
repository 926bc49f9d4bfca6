/*
 * Builds a dialog with no title from the base dialog layout and shows just one of its two positive
 * buttons. Each button's text and click are wired through one shared helper.
 */
package com.baijiayun.liveuibase.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baijiayun.liveuibase.databinding.UibaseBaseDialogLayoutBinding;

/**
 * The room's confirm dialog: a message and a negative and a positive button; the positive one is
 * blue or red by the choice mode. A click calls its listener, then dismisses.
 */
public class CommonDialog extends Dialog {

    public enum ChoiceMode {
        Double_Blue, Double_Red
    }

    private final UibaseBaseDialogLayoutBinding binding;
    private final TextView positive;

    public CommonDialog(Context context, ChoiceMode choiceMode) {
        super(context);
        // This has to run before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = UibaseBaseDialogLayoutBinding.inflate(LayoutInflater.from(context));
        setContentView(binding.getRoot());
        // Any mode other than Double_Blue, including null, shows the red button.
        boolean blue = choiceMode == ChoiceMode.Double_Blue;
        binding.bjyscBaseDialogPositiveBlue.setVisibility(blue ? View.VISIBLE : View.GONE);
        binding.bjyscBaseDialogPositiveRed.setVisibility(blue ? View.GONE : View.VISIBLE);
        // Kept so that setPositive targets whichever positive button is the visible one.
        positive = blue ? binding.bjyscBaseDialogPositiveBlue : binding.bjyscBaseDialogPositiveRed;
    }

    public void setMainDisplayText(String text) {
        binding.bjyscBaseDialogMainDisplay.setText(text);
    }

    public void setNegative(String text, DialogInterface.OnClickListener listener) {
        setButton(binding.bjyscBaseDialogNegative, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    public void setPositive(String text, DialogInterface.OnClickListener listener) {
        setButton(positive, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Calling a setter again replaces the button's text and click handler. The listener gets this
     * dialog and the BUTTON_NEGATIVE or BUTTON_POSITIVE constant, and a null listener still closes
     * the dialog.
     */
    private void setButton(TextView button, String text, DialogInterface.OnClickListener listener, int which) {
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, which);
            }
            dismiss();
        });
    }
}
