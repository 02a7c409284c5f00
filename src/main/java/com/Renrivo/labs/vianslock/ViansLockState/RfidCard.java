/*
 * Turns a card as the lock lists it into the app's form, parsing the slot position as hex and
 * copying the other text fields.
 */
package com.renrivo.labs.vianslock.ViansLockState;

import com.renrivo.labs.vianslock.VendorProtocol.Cryptography.ProtocolUtil;
import com.renrivo.labs.vianslock.VendorProtocol.Models.ViansRfidCard;

/** A paired card for the app: its slot index (hex position), number, name and type/state. */
public class RfidCard {
    private final int index;
    private final String cardNo;
    private final String name;
    private final String state;

    public RfidCard(ViansRfidCard card) {
        int i;
        try {
            // For example, position "0A" gives 10; surrounding spaces are trimmed first.
            i = ProtocolUtil.toHex(card.getPosition());
        } catch (Exception e) {
            // A position that is null or not hex yields -1 instead of failing.
            i = -1;
        }
        this.index = i;
        this.cardNo = card.getId();
        this.name = card.getName();
        this.state = card.getType();
    }

    public int getIndex() {
        return index;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }
}
