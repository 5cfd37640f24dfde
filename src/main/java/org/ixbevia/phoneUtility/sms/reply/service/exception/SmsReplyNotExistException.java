/*
 * A checked exception with no added behaviour; each constructor simply delegates to the matching
 * Exception constructor for message and cause.
 */
package org.ixbevia.phoneUtility.sms.reply.service.exception;

public class SmsReplyNotExistException extends Exception {

	private static final long serialVersionUID = -3707356393748065461L;

	public SmsReplyNotExistException() {
		super();
	}

	public SmsReplyNotExistException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SmsReplyNotExistException(String detailMessage) {
		super(detailMessage);
	}

	public SmsReplyNotExistException(Throwable throwable) {
		super(throwable);
	}

}
