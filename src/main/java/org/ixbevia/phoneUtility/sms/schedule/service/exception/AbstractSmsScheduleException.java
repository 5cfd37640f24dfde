/*
 * Serves as the common checked base for the schedule service's exceptions. Each of its four
 * constructors passes straight to Exception, so callers can catch every subclass through this one
 * type.
 */
package org.ixbevia.phoneUtility.sms.schedule.service.exception;

public class AbstractSmsScheduleException extends Exception {

    private static final long serialVersionUID = -108953610113544454L;

    public AbstractSmsScheduleException() {
        super();
    }

    public AbstractSmsScheduleException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AbstractSmsScheduleException(String detailMessage) {
        super(detailMessage);
    }

    public AbstractSmsScheduleException(Throwable throwable) {
        super(throwable);
    }

}
