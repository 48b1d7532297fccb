package org.cyvoza.vidanama.upload_library;

import java.io.Serializable;

/**
 * The upload server's answer to an upload: its HTTP status and body text.
 */
public class ServerResponse implements Serializable {
    private final int httpCode;
    private final String body;

    public ServerResponse(int httpCode, String body) {
        this.httpCode = httpCode;
        this.body = body == null ? "" : body;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getBody() {
        return body;
    }

    public String getBodyAsString() {
        return body;
    }
}
