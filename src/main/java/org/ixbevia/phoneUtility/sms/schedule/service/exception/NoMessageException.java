/*
 * A checked subclass of AbstractSmsScheduleException with no extra state. Its four constructors
 * forward the message and cause, so it is distinguished from its siblings only by its type.
 */
package org.ixbevia.phoneUtility.sms.schedule.service.exception;

public class NoMessageException extends AbstractSmsScheduleException {
    private static final long serialVersionUID = -6908456200136374626L;

    public NoMessageException() {
        super();
    }

    public NoMessageException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NoMessageException(String detailMessage) {
        super(detailMessage);
    }

    public NoMessageException(Throwable throwable) {
        super(throwable);
    }

}
