package settings;

import java.util.UUID;

/**
 * Makes new device ids (random UUIDs).
 */
public class DeviceIdFactory {

    public UUID newId() {
        return UUID.randomUUID();
    }
}
