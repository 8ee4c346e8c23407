package command;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrizo.player.data.AppWorkerController;
import com.melrizo.player.vo.ComConnection;
import com.melrizo.player.vo.CommandExecution;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one remote command from the server on the listener and answers through the callback.
 * A command is a JSON object {"id", "type", ...}; its type is one of
 * <ul>
 * <li>"refresh": clear the data and reload (the listener answers);</li>
 * <li>"com": send "commands" (strings) over the serial "connection" (the listener answers);</li>
 * <li>"notice": show "message", with "showInfo" hiding the dialog's Exit button;</li>
 * <li>"message": answer with the text message the screen shows ("" when none).</li>
 * </ul>
 * Other types are left to the caller: handle returns false for them and answers nothing.
 */
public class CommandHandler {
    private final Gson gson = new Gson();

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
                String message = command.has("message") ? command.get("message").getAsString() : "";
                boolean showInfo = command.has("showInfo") && command.get("showInfo").getAsBoolean();
                listener.onNotice(message, showInfo);
                callback.onResult(CommandExecution.RESPONSE_OK);
                return true;
            }
            case "message": {
                String text = listener.getTextMessage();
                callback.onResult(text != null ? text : "");
                return true;
            }
            default:
                return false;
        }
    }
}
