package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.data.model.FileUploadResponse;

/** Posted when a file upload the page asked for ended; the response is null when it failed or was cancelled. */
public class OnFileUploadResultEvent {
    private final FileUploadResponse response;

    public OnFileUploadResultEvent() {
        this(null);
    }

    public OnFileUploadResultEvent(FileUploadResponse response) {
        this.response = response;
    }

    public FileUploadResponse getResponse() {
        return response;
    }
}
