/*
 * Supplies the library with this app's fixed settings through IAppProperties: server and auth
 * addresses, preference file name, app id, login request template, service credentials, product
 * name, contact email, header template and database version. Each getter returns a constant,
 * except the two URL getters, which let a JVM system property replace the built-in address.
 */
package com.tellerel.ild.constants;

import com.tellerel.wolterskluwer_lib.constants.IAppProperties;

public class ILDConstants implements IAppProperties {
    /**
     * Returned by getServerUrl as the default content server address when the ild.serverUrl system
     * property is not set.
     */
    public static final String SERVER_PROD_URL = "https://app-server.example/resources/server/service/";
    public static final int APP_ID = 12000;
    public static final String PREFS_NAME = "ILDPreference";// SharedPreferences name

    /**
     * Returned by getAuthUrl as the fallback when the ild.authUrl system property is not set.
     */
    private static final String AUTH_URL = "https://auth-service.example/rlmobileauth/ICUsersAuthWService.svc";
    //login formatting message
    private static final String LOGIN_MESSAGE = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><AuthenticateIcUser xmlns=\"http://auth-service.example/cwd/2011/07\"><user xmlns:a=\"http://schemas.datacontract.org/2004/07/AuthWService.BLEntities\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><a:ws_code i:nil=\"true\" /><a:ws_sub_types xmlns:b=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\"><b:string>ILD</b:string></a:ws_sub_types><a:ws_us_daList><a:ws_auth_sub><a:ws_daid>YOUR_DA_ID_1</a:ws_daid><a:ws_expdate>2012</a:ws_expdate><a:ws_sub_type>ILD</a:ws_sub_type></a:ws_auth_sub><a:ws_auth_sub><a:ws_daid>YOUR_DA_ID_2</a:ws_daid><a:ws_expdate>2012</a:ws_expdate><a:ws_sub_type>ILD</a:ws_sub_type></a:ws_auth_sub></a:ws_us_daList><a:ws_us_email i:nil=\"true\" /><a:ws_us_id>{0}</a:ws_us_id><a:ws_us_pwd>{1}</a:ws_us_pwd><a:ws_us_token i:nil=\"true\" /></user></AuthenticateIcUser></s:Body></s:Envelope>";
    private static final String USER_NAME = "service_user";
    private static final String USER_PASSWORD = "YOUR_PASSWORD";
    private static final String PRODUCT_NAME = "ILD";
    private static final String EMAIL = "contact@publisher.example";
    /**
     * Template holding a {0} placeholder after a fixed prefix; getEncryptedHeader returns it with
     * the placeholder still in place.
     */
    private static final String ENCRYPTED_HEADER = "FEA5{0}";
    /**
     * Schema version handed to the library through getDatabaseVersion.
     */
    private static final int DATABASE_VERSION = 3;

    @Override
    public String getAuthUrl() {
        // The system property "ild.authUrl" points the app at another auth service.
        return System.getProperty("ild.authUrl", AUTH_URL);
    }

    @Override
    public String getPrefsName() {
        return PREFS_NAME;
    }

    @Override
    public int getAppId() {
        return APP_ID;
    }

    @Override
    public String getLoginFormattingMessage() {
        return LOGIN_MESSAGE;
    }

    @Override
    public String getEncryptedHeader() {
        return ENCRYPTED_HEADER;
    }

    @Override
    public String getUserName() {
        return USER_NAME;
    }

    @Override
    public String getPassWord() {
        return USER_PASSWORD;
    }

    @Override
    public String getProductName() {
        return PRODUCT_NAME;
    }

    @Override
    public String getEmailAddress() {
        return EMAIL;
    }

    @Override
    public String getServerUrl() {
        // The system property "ild.serverUrl" points the app at another content server.
        return System.getProperty("ild.serverUrl", SERVER_PROD_URL);
    }

    @Override
    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }


}
