/*
 * A checked exception whose constructors forward a message, a cause, both or neither to Exception,
 * with a fixed serialVersionUID for serialized compatibility.
 */
package org.ixbevia.phoneUtility.sms.reply.service.exception;

public class ReplyDateTimeInvalidException extends Exception {

	private static final long serialVersionUID = -6216556779557163624L;

	public ReplyDateTimeInvalidException() {
		super();
	}

	public ReplyDateTimeInvalidException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ReplyDateTimeInvalidException(String detailMessage) {
		super(detailMessage);
	}

	public ReplyDateTimeInvalidException(Throwable throwable) {
		super(throwable);
	}

}
