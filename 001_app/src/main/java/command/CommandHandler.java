package command;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrizo.player.data.AppWorkerController;
import com.melrizo.player.vo.ComConnection;
import com.melrizo.player.vo.CommandExecution;
import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.KioskSession;

import java.util.ArrayList;
import java.util.List;

import app.remote.RemoteCommandListener;

/**
 * Runs one remote command from the server on the listener and answers through the callback.
 * A command is a JSON object {"id", "type", ...}; its type is one of
 * <ul>
 * <li>"refresh": clear the data and reload (the listener answers);</li>
 * <li>"com": send "commands" (strings) over the serial "connection" (the listener answers);</li>
 * <li>"notice": show "message", with "showInfo" hiding the dialog's Exit button;</li>
 * <li>"message": answer with the text message the screen shows ("" when none);</li>
 * <li>for the screen (the RemoteCommandListener), one type per call: "web" (savePower: "url",
 * "enableRefresh", "refreshInterval"), "input" (showInputDialog: "value"), "dismiss"
 * (dismissMessageDialog), "kioskStart" (startKioskSession: "kiosk" with its "id", "session"),
 * "kioskOpen" (openKioskPlayer: "moduleId", "kiosk" with its "id"), "kioskUpdate"
 * (updateKioskSession: "session"),
 * "kioskAction" (onKioskAction: "moduleId", "action", "data") and "rename" (onNameSubmitted:
 * "name").</li>
 * </ul>
 * Other types are left to the caller: handle returns false for them and answers nothing.
 */
public class CommandHandler {
    private final Gson gson = new Gson();
    private final RemoteCommandListener remote;

    public CommandHandler(RemoteCommandListener remote) {
        this.remote = remote;
    }

    public boolean handle(JsonObject command, AppWorkerController.Listener listener, CommandCallback callback) {
        String type = command.has("type") ? command.get("type").getAsString() : "";
        switch (type) {
            case "refresh":
                listener.onRefreshCommand(callback);
                return true;
            case "com": {
                ComConnection connection = gson.fromJson(command.get("connection"), ComConnection.class);
                List<String> commands = new ArrayList<>();
                JsonArray array = command.has("commands") ? command.getAsJsonArray("commands") : new JsonArray();
                for (JsonElement element : array) {
                    commands.add(element.getAsString());
                }
                listener.onComCommand(connection, commands, callback);
                return true;
            }
            case "notice": {
                boolean showInfo = command.has("showInfo") && command.get("showInfo").getAsBoolean();
                listener.onNotice(text(command, "message"), showInfo);
                callback.onResult(CommandExecution.RESPONSE_OK);
                return true;
            }
            case "message": {
                String text = listener.getTextMessage();
                callback.onResult(text != null ? text : "");
                return true;
            }
            case "web":
                remote.savePower(text(command, "url"), command.has("enableRefresh") && command.get("enableRefresh").getAsBoolean(),
                        text(command, "refreshInterval"));
                break;
            case "input":
                remote.showInputDialog(text(command, "value"));
                break;
            case "dismiss":
                remote.dismissMessageDialog();
                break;
            case "kioskStart":
                remote.startKioskSession(gson.fromJson(command.get("kiosk"), KioskPlayer.class),
                        gson.fromJson(command.get("session"), KioskSession.class));
                break;
            case "kioskOpen":
                remote.openKioskPlayer(text(command, "moduleId"), gson.fromJson(command.get("kiosk"), KioskPlayer.class));
                break;
            case "kioskUpdate":
                remote.updateKioskSession(gson.fromJson(command.get("session"), KioskSession.class));
                break;
            case "kioskAction":
                remote.onKioskAction(text(command, "moduleId"), text(command, "action"), text(command, "data"));
                break;
            case "rename":
                remote.onNameSubmitted(text(command, "name"));
                break;
            default:
                return false;
        }
        callback.onResult(CommandExecution.RESPONSE_OK);
        return true;
    }

    /** The server renamed the device (the worker stored the name): the screen shows it. */
    public void onDeviceNameChanged(String name) {
        remote.onDeviceNameChanged(name);
    }

    /** The string field key of the command; "" when it has none. */
    private static String text(JsonObject command, String key) {
        return command.has(key) ? command.get(key).getAsString() : "";
    }
}
