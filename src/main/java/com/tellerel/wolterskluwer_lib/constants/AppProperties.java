package com.tellerel.wolterskluwer_lib.constants;

/**
 * Holds the app's IAppProperties for the library code. The app registers them at start, before
 * any library code reads them.
 */
public class AppProperties {

    private static IAppProperties appProperties;

    public static void setInitAppProperties(IAppProperties properties) {
        appProperties = properties;
    }

    public static IAppProperties getInstance() {
        return appProperties;
    }
}
