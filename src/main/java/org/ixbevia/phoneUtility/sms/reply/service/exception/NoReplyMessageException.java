/*
 * A checked exception that only carries the optional detail message and cause given to its
 * constructors, all forwarded unchanged to Exception.
 */
package org.ixbevia.phoneUtility.sms.reply.service.exception;

public class NoReplyMessageException extends Exception {

	private static final long serialVersionUID = -3627302792073594432L;

	public NoReplyMessageException() {
		super();
	}

	public NoReplyMessageException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NoReplyMessageException(String detailMessage) {
		super(detailMessage);
	}

	public NoReplyMessageException(Throwable throwable) {
		super(throwable);
	}

}
