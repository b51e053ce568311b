/*
 * Holds the push-message permission name, built by appending a fixed suffix to the application id.
 */
package com.brilara.android;

/**
 * Permissions for application
 */
public final class Permissions {

  public static final class GcmPermission {

    /** Allows an application to receive push notifications. */
    public static final String PERMISSION_C2D_MESSAGE = BuildConfig.APPLICATION_ID+".permission.C2D_MESSAGE";

  }
}
