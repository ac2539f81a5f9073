package com.dorrara.android;

/**
 * The error handed to DialogListener.onError: a type (the message that describes what went wrong)
 * and a code, -1 when the error carries none.
 */
public class DorraraError {

	/**
	 * Neither constructor sets a code, so getErrorCode always returns -1 here, and Payment passes
	 * it on as the string "-1".
	 */
	private static final int NO_CODE = -1;

	private int mErrorCode = NO_CODE;
	private String mErrorType;

	public DorraraError() {
		mErrorType = "unknown error";
	}

	public DorraraError(String message) {
		mErrorType = message;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorType() {
		return mErrorType;
	}

	@Override
	public String toString() {
		return "DorraraError: " + mErrorType + " (code " + mErrorCode + ")";
	}
}
