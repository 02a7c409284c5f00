package com.Renrivo.android.slitte.events;

/** Posted when an NFC card was read while a page waits for a card; carries its RFID and, when known, its account. */
public class OnProCardEvent {
    private final String rfid;
    private final Account account;

    public OnProCardEvent(String rfid) {
        this(rfid, null);
    }

    public OnProCardEvent(String rfid, Account account) {
        this.rfid = rfid;
        this.account = account;
    }

    public String getRfid() {
        return rfid;
    }

    public Account getAccount() {
        return account;
    }

    /** The person a card belongs to. */
    public static class Account {
        private final String personId;

        public Account(String personId) {
            this.personId = personId;
        }

        public String getPersonId() {
            return personId;
        }
    }
}
