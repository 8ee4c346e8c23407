package com.melrizo.player.util;

/**
 * Takes the main screen's listeners for the player's power-related state (save mode, info overlay,
 * selection and setting changes) and events (the reload timer, the status-bar countdown text).
 * Nothing in the app raises these yet.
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

    public void setStateListener(StateListener stateListener) {
    }

    public void setEventListener(EventListener eventListener) {
    }
}
