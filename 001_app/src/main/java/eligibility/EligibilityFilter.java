package eligibility;

import app.bluetooth.BltScanResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks the results that go into a cycle's report, as a map of their own. A device whose GATT
 * interrogation is still under way is left out; it is reported once its record is done.
 */
public class EligibilityFilter {
    public Map<String, BltScanResult> filter(Map<String, BltScanResult> results) {
        Map<String, BltScanResult> eligible = new HashMap<>();
        for (Map.Entry<String, BltScanResult> entry : results.entrySet()) {
            BltScanResult result = entry.getValue();
            if (!result.interrogated || result.record == null || result.record.done) {
                eligible.put(entry.getKey(), result);
            }
        }
        return eligible;
    }
}
