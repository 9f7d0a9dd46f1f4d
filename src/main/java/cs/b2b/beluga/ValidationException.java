/*
 * Checked exception holding only a message; callers must catch or declare it.
 */
package cs.b2b.beluga;

public class ValidationException extends Exception {
	private static final long serialVersionUID = 2284491653201106569L;

	public ValidationException(String msg){
		super(msg);
	}
}
