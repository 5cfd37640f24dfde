/*
 * Checked exception whose four constructors pass an optional message and cause straight to
 * Exception, so callers must catch or declare it.
 */
package org.ixbevia.phoneUtility.util.database.backupRestore.exception;

public class DatabaseVersionDoesNotMatchException extends Exception {

	private static final long serialVersionUID = 1324627984485697310L;

	/**
	 * Leaves both message and cause null.
	 */
	public DatabaseVersionDoesNotMatchException() {

	}

	public DatabaseVersionDoesNotMatchException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DatabaseVersionDoesNotMatchException(String detailMessage) {
		super(detailMessage);
	}

	public DatabaseVersionDoesNotMatchException(Throwable throwable) {
		super(throwable);
	}

}
