package com.melrizo.player.util;

/**
 * Carries the player's power-related state and events to the main screen: save (power-saving)
 * mode and the info overlay, which the drawer shows; selection and setting changes; the reload
 * timer; and the status-bar countdown text. Whoever changes one of these tells it here, and the
 * listeners set by the screen hear it.
 */
public class PowerHelper {

    public interface StateListener {
        void onSaveModeChanged(boolean enabled);

        void onShowInfoChanged(boolean enabled);

        void onSelectionChanged(int position);

        void onSettingChanged(int position);
    }

    public interface EventListener {
        void onTimerTriggered();

        void showStatusText(String time);

        void hideStatusText();
    }

    private StateListener stateListener;
    private EventListener eventListener;

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setSaveMode(boolean enabled) {
        if (stateListener != null) stateListener.onSaveModeChanged(enabled);
    }

    public void setShowInfo(boolean enabled) {
        if (stateListener != null) stateListener.onShowInfoChanged(enabled);
    }

    public void select(int position) {
        if (stateListener != null) stateListener.onSelectionChanged(position);
    }

    public void settingChanged(int position) {
        if (stateListener != null) stateListener.onSettingChanged(position);
    }

    public void triggerTimer() {
        if (eventListener != null) eventListener.onTimerTriggered();
    }

    /** Shows time in the status bar's countdown, or hides it when time is null. */
    public void setStatusText(String time) {
        if (eventListener == null) return;
        if (time != null) {
            eventListener.showStatusText(time);
        } else {
            eventListener.hideStatusText();
        }
    }
}
