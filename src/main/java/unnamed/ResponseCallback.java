package unnamed;

/**
 * Callback to handle response after getting a successful, failed,... request from
 * the ApiRequester
 */
public class ResponseCallback {
	/**
	 * Called when the request starts
	 */
	public void onStart() {
	}

	/**
	 * Called with the result of a successful request
	 * @param result result of the request
	 */
	public void onSuccess(ApiResult result) {
	}

	/**
	 * Called when the request fails
	 * @param error info about the failed request
	 */
	public void onFailure(ApiResult error) {
	}

	/**
	 * Called when the request is finished
	 * @param response response of the request
	 */
	public void onFinish(ApiResult response) {
	}

}
