/*
 * Adds nothing to AbstractSmsScheduleException beyond its type. The four constructors pass the
 * message and cause to the base unchanged, and catching the base also catches this one.
 */
package org.ixbevia.phoneUtility.sms.schedule.service.exception;

public class NoRecipientsException extends AbstractSmsScheduleException {

    private static final long serialVersionUID = -7932884431713405953L;

    public NoRecipientsException() {
        super();
    }

    public NoRecipientsException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NoRecipientsException(String detailMessage) {
        super(detailMessage);
    }

    public NoRecipientsException(Throwable throwable) {
        super(throwable);
    }

}
