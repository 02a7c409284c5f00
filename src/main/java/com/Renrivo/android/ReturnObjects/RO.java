package com.Renrivo.android.ReturnObjects;

/** A result with its code (0 = success), a message and the object it carries. */
public class RO<T> {
    public final int code;
    public final String message;
    public final boolean ok;
    private final T object;

    public RO(int code, String message, T object) {
        this.code = code;
        this.message = message;
        this.object = object;
        this.ok = code == 0;
    }

    public T getObject() {
        return object;
    }
}
