/*
 * A plain checked exception: its constructors forward any message and cause to Exception, and it
 * adds no fields beyond the serialization id.
 */
package org.ixbevia.phoneUtility.sms.reply.service.exception;

public class NoSmsMessageException extends Exception {

	private static final long serialVersionUID = 960077777149488085L;

	public NoSmsMessageException() {
		super();
	}

	public NoSmsMessageException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NoSmsMessageException(String detailMessage) {
		super(detailMessage);
	}

	public NoSmsMessageException(Throwable throwable) {
		super(throwable);
	}

}
