/*
 * Turns an HTTP upload result into a status code, status message and body text. The error-code and
 * no-argument constructors set only a status code and leave the body null.
 */
package com.Renrivo.android.slitte.data.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http2.ErrorCode;

public class FileUploadResponse {


    private String data;

    private int statusCode;
    private String statusMessage;



    public FileUploadResponse(Response response) {
        this.statusCode = response.code();
        this.statusMessage = response.message();
        ResponseBody responseBody = null;

        if (response.isSuccessful() && response.body() != null) {
            responseBody = response.body();
        } else if (response.body() != null){
            responseBody = response.body();
        }

        if (responseBody != null) {
            // Lines are joined without separators, so body lines "a" and "b" become "ab". On an
            // IOException, data stays null and the error is only printed.
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(responseBody.byteStream()));
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                this.data = sb.toString();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public FileUploadResponse(ErrorCode errorCode) {
        // A null error code leaves statusCode at 0.
        if (errorCode != null) {
            this.statusCode = errorCode.getHttpCode();
        }
    }

    public FileUploadResponse() {
        // With no response at all, the status defaults to 400.
        this.statusCode = 400;
    }

}
