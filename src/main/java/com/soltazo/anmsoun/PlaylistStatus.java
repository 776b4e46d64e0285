/*
 * Lists the stages of loading, expanding and saving, each with its running state and the states
 * for how it ended.
 */
package com.soltazo.anmsoun;

/**
 * Status of a playlist manager's last piece of work, kept in its shared preferences.
 */
public enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
