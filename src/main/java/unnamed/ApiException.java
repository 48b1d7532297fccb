package unnamed;

/**
 * Exception that carries an {@link ErrorInfo}.
 */
public final class ApiException extends Exception {

	// information of the error
	ErrorInfo error;

	/**
	 * This constructor needs an error info
	 * 
	 * @param error
	 *            information about the error
	 */
	private ApiException(ErrorInfo error) {
		this(error, null);
	}

	/**
	 * Builds the error info from an error code and message
	 * @param code code of the error
	 * @param message explanation of the error
	 */
	public ApiException(int code, String message) {
		this(new ErrorInfo(code, message));
	}

	/**
	 * Same as {@link #ApiException(ErrorInfo)} but with the exception that caused this error
	 * @param error error info
	 * @param exception an exception caused this error
	 */
	private ApiException(ErrorInfo error, Exception exception) {
		super(error.message, exception);

		this.error = error;
	}

	/**
	 * Same as {@link #ApiException(int, String)} but with an exception as param
	 * @param code code of the error
	 * @param message explanation of the error
	 * @param exception an exception caused this error
	 */
	public ApiException(int code, String message, Exception exception) {
		this(new ErrorInfo(code, message), exception);
	}

}
