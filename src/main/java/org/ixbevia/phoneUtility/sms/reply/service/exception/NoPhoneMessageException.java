/*
 * A checked exception type with no state of its own; each of its four constructors hands the
 * message or cause straight to Exception, so callers must catch or declare it.
 */
package org.ixbevia.phoneUtility.sms.reply.service.exception;

public class NoPhoneMessageException extends Exception {

	private static final long serialVersionUID = 3242630850679074115L;

	public NoPhoneMessageException() {
		super();
	}

	public NoPhoneMessageException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NoPhoneMessageException(String detailMessage) {
		super(detailMessage);
	}

	public NoPhoneMessageException(Throwable throwable) {
		super(throwable);
	}

}
