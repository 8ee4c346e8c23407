/*
 * Turns the device's identity and pairing state into small JSON or text files. Each public writer
 * builds its content and hands it to write, which puts it in the app's external files folder and
 * replaces any earlier file, so each file holds only the latest state. Callers never see an error:
 * a missing folder skips the write silently, and any other failure is only logged.
 */
package com.melrizo.player.util;

import android.content.Context;

import com.google.gson.JsonObject;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Leaves the device's state in the app's external files folder, where provisioning and MDM tools
 * read it: device_info.json, device_request.json and paired.txt ("true" or "false").
 */
public final class DeviceStateWriter {

    private DeviceStateWriter() {
    }

    public static void writeDeviceInfo(Context context, DeviceRequest request, Device device, int index) {
        JsonObject json = new JsonObject();
        json.addProperty("uuid", request.UUID);
        // The id here is the device's own _id, while device_request.json takes the request's _id.
        json.addProperty("id", device._id);
        json.addProperty("name", device.deviceName);
        json.addProperty("accountId", device.accountId);
        json.addProperty("index", index);
        write(context, "device_info.json", json.toString());
    }

    public static void writeDeviceRequest(Context context, DeviceRequest request, Device device) {
        JsonObject json = new JsonObject();
        json.addProperty("uuid", request.UUID);
        json.addProperty("id", request._id);
        json.addProperty("pairingCode", request.pairingCode);
        json.addProperty("autoPairingUrl", request.autoPairingUrl);
        json.addProperty("name", device.deviceName);
        write(context, "device_request.json", json.toString());
    }

    public static void writePairedState(Context context, boolean paired) {
        write(context, "paired.txt", String.valueOf(paired));
    }

    private static void write(Context context, String name, String text) {
        // The folder is null when external storage is not available; the write is then dropped
        // without a log line.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            return;
        }
        try {
            // The result of mkdirs is ignored; if the folder still doesn't exist, Files.write
            // throws and the catch logs it.
            dir.mkdirs();
            // Written as UTF-8 bytes; an existing file is truncated and overwritten.
            Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.error("DeviceStateWriter::write " + name + " " + e);
        }
    }
}
