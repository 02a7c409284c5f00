// Stand-in for the Play services Task that Nearby Messages calls return (not served by Maven Central): already
// finished, it calls each listener at once.
package com.google.android.gms.nearby.messages;

public class MessagesTask {
    private final Exception exception;

    private MessagesTask(Exception exception) {
        this.exception = exception;
    }

    static MessagesTask succeeded() {
        return new MessagesTask(null);
    }

    static MessagesTask failed(Exception e) {
        return new MessagesTask(e);
    }

    public MessagesTask addOnSuccessListener(OnSuccessListener listener) {
        if (exception == null) listener.onSuccess(null);
        return this;
    }

    public MessagesTask addOnFailureListener(OnFailureListener listener) {
        if (exception != null) listener.onFailure(exception);
        return this;
    }

    public MessagesTask addOnCompleteListener(OnCompleteListener listener) {
        listener.onComplete(this);
        return this;
    }

    public interface OnSuccessListener {
        void onSuccess(Void result);
    }

    public interface OnFailureListener {
        void onFailure(Exception e);
    }

    public interface OnCompleteListener {
        void onComplete(MessagesTask task);
    }
}
