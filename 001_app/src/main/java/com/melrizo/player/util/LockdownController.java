package com.melrizo.player.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import app.resource.ResString;
import app.settings.AppSettings;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import scheduling.SchedulerProvider;

/**
 * The password prompt that lets an operator into the settings drawer of a locked-down player.
 * The password is the one the server set for the device; the right one closes the prompt and
 * calls the unlock listener, a wrong one is refused and the prompt stays. An untouched prompt
 * closes by itself after the settings' timeout (seconds).
 */
public class LockdownController {

    public interface OnUnlockListener {
        void onUnlock();
    }

    private final Activity activity;
    private final SchedulerProvider schedulers;
    private final AppSettings settings;
    private OnUnlockListener unlockListener;
    private AlertDialog dialog;
    private Disposable timeout;

    public LockdownController(Activity activity, SchedulerProvider schedulers, AppSettings settings) {
        this.activity = activity;
        this.schedulers = schedulers;
        this.settings = settings;
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.unlockListener = listener;
    }

    /** Shows the prompt for password, unless it is already up or the activity is going. */
    public void showPasswordPrompt(String password) {
        if ((dialog != null && dialog.isShowing()) || activity.isFinishing()) {
            return;
        }
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(ResString.lockdownPassword))
                .setView(input)
                .setPositiveButton(activity.getString(ResString.ok), null)
                .setNegativeButton(activity.getString(ResString.cancel), null)
                .create();
        dialog.setOnDismissListener(d -> stopTimeout());
        dialog.show();
        // Set after show, so a wrong password leaves the prompt open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> check(input, password));
        startTimeout();
    }

    private void check(EditText input, String password) {
        if (!TextUtils.isEmpty(password) && password.equals(input.getText().toString())) {
            dismiss();
            if (unlockListener != null) {
                unlockListener.onUnlock();
            }
        } else {
            input.setText("");
            input.setError(activity.getString(ResString.lockdownWrongPassword));
            startTimeout();
        }
    }

    private void startTimeout() {
        stopTimeout();
        timeout = Observable.timer(settings.getTimeout(), TimeUnit.SECONDS, schedulers.computationScheduler())
                .observeOn(schedulers.mainThread())
                .subscribe(t -> dismiss());
    }

    private void stopTimeout() {
        if (timeout != null) {
            timeout.dispose();
            timeout = null;
        }
    }

    public void dismiss() {
        stopTimeout();
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
