package unnamed;

import okhttp3.OkHttpClient;

/**
 * The HTTP client the upload library sends its files with (UploadService.HTTP_STACK).
 */
public final class HttpClientStack {

    private final OkHttpClient client;

    public HttpClientStack(OkHttpClient client) {
        this.client = client;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
