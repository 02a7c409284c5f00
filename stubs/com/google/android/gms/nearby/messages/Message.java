// Stand-in for Google Play services Nearby Messages (not served by Maven Central).
package com.google.android.gms.nearby.messages;

public class Message {
    private final byte[] content;
    private final String namespace;
    private final String type;

    public Message(byte[] content, String namespace, String type) {
        this.content = content;
        this.namespace = namespace;
        this.type = type;
    }

    public byte[] getContent() {
        return content;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getType() {
        return type;
    }
}
