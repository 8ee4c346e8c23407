package com.melrizo.player.util;

/**
 * Answers the system's memory warnings: drops what the app holds only for later (the log lines
 * buffered while their level is off) and logs the heap use.
 */
public class MemoryManager {

    public void onLowMemory() {
        Logger.error("MemoryManager::onLowMemory");
        trimMemory();
    }

    public void trimMemory() {
        Logger.logBuffer.clear();
        Runtime rt = Runtime.getRuntime();
        Logger.error("MemoryManager::trimMemory heap used " + (rt.totalMemory() - rt.freeMemory()) / 1024
                + " KB of " + rt.maxMemory() / 1024 + " KB");
    }
}
