/*
 * Holds the icon resource, the title, three status messages and the auto-clear flag. All six
 * fields are final and set once by the constructor, and the getters only return them, so an
 * instance cannot change after it is built.
 */
package com.fentenix.pas.service;

/**
 * Icon and texts of the notifications that UploadService shows while an upload runs, when it
 * completes and when it fails.
 */
public class UploadNotificationConfig {

    private final int iconResourceID;
    private final String title;
    private final String inProgressMessage;
    private final String completedMessage;
    private final String errorMessage;
    /**
     * Only stored and returned here; what it changes is up to the code that reads
     * isAutoClearOnSuccess.
     */
    private final boolean autoClearOnSuccess;

    public UploadNotificationConfig(int iconResourceID, String title, String inProgressMessage,
            String completedMessage, String errorMessage, boolean autoClearOnSuccess) {
        this.iconResourceID = iconResourceID;
        this.title = title;
        this.inProgressMessage = inProgressMessage;
        this.completedMessage = completedMessage;
        this.errorMessage = errorMessage;
        this.autoClearOnSuccess = autoClearOnSuccess;
    }

    public int getIconResourceID() {
        return iconResourceID;
    }

    public String getTitle() {
        return title;
    }

    public String getInProgressMessage() {
        return inProgressMessage;
    }

    public String getCompletedMessage() {
        return completedMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isAutoClearOnSuccess() {
        return autoClearOnSuccess;
    }
}
