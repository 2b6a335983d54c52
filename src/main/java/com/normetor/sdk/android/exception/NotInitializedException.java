package com.normetor.sdk.android.exception;

/**
 * The SDK was used before SDKInitializer.initialize.
 */
public class NotInitializedException extends Exception {
    public NotInitializedException() {
        super("SDKInitializer.initialize(Context) has not been called");
    }
}
