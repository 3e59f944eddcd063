package com.heytap.upgrade.exception;

/**
 * A failed check: the HTTP status, or -1 for a network or parse failure.
 */
public class UpgradeException extends Exception {
    /**
     * The HTTP status of an answer other than 200, or -1 when no status was received.
     */
    public final int code;

    public UpgradeException(int code, String message) {
        super(message);
        this.code = code;
    }

    @Override
    public String toString() {
        return "UpgradeException{code=" + code + ", message=" + getMessage() + "}";
    }
}
