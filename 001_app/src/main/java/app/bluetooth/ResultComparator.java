package app.bluetooth;

import java.util.Comparator;

/**
 * Orders waiting interrogations by signal strength, the strongest (nearest) device first.
 */
public class ResultComparator implements Comparator<BltScanResult> {
    @Override
    public int compare(BltScanResult a, BltScanResult b) {
        return Integer.compare(b.rssi, a.rssi);
    }
}
