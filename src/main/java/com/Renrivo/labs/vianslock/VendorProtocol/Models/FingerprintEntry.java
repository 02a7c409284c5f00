/*
 * Turns one fingerprint record string into a hex slot index and a name.
 */
package com.renrivo.labs.vianslock.VendorProtocol.Models;

import com.renrivo.labs.vianslock.ViansLockUtil;

public class FingerprintEntry {
    private String name = null;
    private int index = -1;

    /**
     * Input under 28 chars leaves index -1 and name null. Otherwise chars 26–27 are read as hex,
     * so "0A" gives 10. The name is the text after offset 28, up to the first "####".
     */
    public FingerprintEntry(String entry) {
        if (entry.length() >= 28) {
            index = Integer.parseInt(entry.substring(26, 28), 16);
            String[] parts = entry.substring(28).split("####");
            if (parts.length > 0) {
                name = ViansLockUtil.translateFingerprintNameAndTrim(parts[0]);
            }
        }
    }

    public boolean isValid() {
        return index >= 0;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    private int getMinOf(int first, int second) {
        return first < second ? first : second;
    }
}
