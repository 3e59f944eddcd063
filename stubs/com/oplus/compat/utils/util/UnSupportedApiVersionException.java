package com.oplus.compat.utils.util;

/**
 * Stand-in for the OEM compat SDK's exception: the platform does not offer the called API.
 */
public class UnSupportedApiVersionException extends Exception {
    public UnSupportedApiVersionException(String message) {
        super(message);
    }
}
