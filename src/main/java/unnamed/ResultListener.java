package unnamed;

public interface ResultListener {
	/**
	 * Receives the result of an action.
	 * @param type type of the action
	 * @param isSuccess true/false
	 * @param value value of the result
	 */
	void onResult(String type, boolean isSuccess, String value);
}
