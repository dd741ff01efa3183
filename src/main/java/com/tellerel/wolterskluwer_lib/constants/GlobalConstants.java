/*
 * Holds shared integer codes for the library: favorite-screen sources, dialog ids, the popular
 * topic id bounds and error codes.
 */
package com.tellerel.wolterskluwer_lib.constants;

/**
 * Global constants shared by the library.
 */
public class GlobalConstants {

    /* Favorite screen view model  constant*/
    public static final int FROM_FAVORITE = 0;
    public static final int FROM_NOTES = 1;
    /**
     * NONE_ABOVE marks a source that is neither favorites nor notes.
     */
    public static final int NONE_ABOVE = 2;

    /* dialog ids*/

    public static final int NO_NETWORK_DIALOG = 1;
    /**
     * Dialog ids are a separate group from the favorite-screen codes, so the value 1 appears in
     * both groups.
     */
    public static final int AUTHEN_USER_DIALOG = 4;

    public static final int PDF_DIALOG = 29;

    // popular min topic id
    public static final int POPULAR_MIN_TOPIC = 3001;
    // popular max topic id
    public static final Integer POPULAR_MAX_TOPIC = 3003;

    /* error codes */
    public static final int UNKNOWN_ERROR = 16;
    /**
     * Error codes run consecutively from 16 (UNKNOWN_ERROR) to 28 (INVALID_PASSWORD).
     */
    public static final int ACTIVE_SUBSCRIPTION = 17;
    public static final int DOUMENT_ASSEMBLY = 18;
    public static final int SUBSCRIPTION_FAIL = 19;
    public static final int USER_ASSEMBLY = 20;
    public static final int GENERAL_AUTHENTICATION = 21;
    public static final int AUTHENTICATION_FAIL = 22;
    public static final int DOCUMENT_ASSEMBLY_FAIL = 23;
    public static final int ON_MORE_AUTHENTICATION = 24;
    public static final int AUTH_SUCCESS = 25;
    public static final int NETWORK_ERROR = 26;
    public static final int INVALID_USERNAME = 27;
    public static final int INVALID_PASSWORD = 28;



}
