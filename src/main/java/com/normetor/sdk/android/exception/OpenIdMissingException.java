package com.normetor.sdk.android.exception;

/**
 * No open id is configured for the data API.
 */
public class OpenIdMissingException extends Exception {
    public OpenIdMissingException() {
        super("open id missing: set meta-data com.normetor.juheapi.openid in the manifest");
    }
}
