package com.melrizo.player.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.melrizo.player.App;
import com.melrizo.player.vo.ComConnection;
import com.melrizo.player.vo.CommandExecution;

import java.util.List;

import command.CommandCallback;

/**
 * Sends commands from the server over the external COM port (the app's ExternalPortManager).
 * The device's COM data ({"encoding", "lineEnding"}, Device.externalComData) gives the defaults;
 * without it commands go out as ASCII lines ending in CR+LF. The port is connected on first use.
 */
public class ComController {
    private JsonObject comData;

    public ComController(Context context) {
    }

    public void setComData(JsonObject comData) {
        this.comData = comData;
    }

    /**
     * Answers RESPONSE_OK when every command went out, else RESPONSE_ERROR.
     */
    public void sendCommand(ComConnection connection, List commands, CommandCallback callback) {
        String encoding = connection != null && connection.encoding != null ? connection.encoding : getData("encoding", "ascii");
        String lineEnding = connection != null && connection.lineEnding != null ? connection.lineEnding : getData("lineEnding", "\r\n");
        boolean sent = open();
        for (Object command : commands) {
            sent = sent && App.getInstance().externalPortManager.sendCommand(String.valueOf(command), encoding, lineEnding, true);
        }
        callback.onResult(sent ? CommandExecution.RESPONSE_OK : CommandExecution.RESPONSE_ERROR);
    }

    /**
     * One line "target command payload" (the payload left out when empty).
     */
    public void sendMessage(String target, String command, String payload) {
        if (!open()) {
            Logger.error("ComController::sendMessage port not open");
            return;
        }
        String line = target + " " + command + (TextUtils.isEmpty(payload) ? "" : " " + payload);
        App.getInstance().externalPortManager.sendCommand(line, getData("encoding", "ascii"), getData("lineEnding", "\r\n"), true);
    }

    public void stop() {
        comData = null;
    }

    private boolean open() {
        ExternalPortManager port = App.getInstance().externalPortManager;
        if (!port.isOpen()) {
            port.connect();
        }
        return port.isOpen();
    }

    private String getData(String key, String fallback) {
        JsonObject data = comData;
        return data != null && data.has(key) ? data.get(key).getAsString() : fallback;
    }
}
