package command;

/**
 * Receives the outcome of a remote command: CommandExecution.RESPONSE_OK or RESPONSE_ERROR.
 */
public interface CommandCallback {
    void onResult(String result);
}
