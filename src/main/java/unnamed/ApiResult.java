package unnamed;

/**
 * What ApiRequester hands to a ResponseCallback: the HTTP status and the response body (JSON
 * text). When no answer arrived the code is -1 and the body is a JSON object made here, with
 * "code" -1 and a "message".
 */
public class ApiResult {
    public int code;
    public String body;

    public ApiResult(int code, String body) {
        this.code = code;
        this.body = body;
    }

    @Override
    public String toString() {
        return body;
    }
}
