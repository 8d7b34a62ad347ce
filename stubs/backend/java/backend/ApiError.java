// Stands in for the app's server: a failure answer {"code": code, "message": message}. Code 10 is the
// missing or expired session (the app's isFailed_10); any other code but 1 is a plain failure.
package backend;

public class ApiError extends RuntimeException {
	public final int code;

	public ApiError(int code, String message) {
		super(message);
		this.code = code;
	}
}
