package com.tellerel.wolterskluwer_lib.constants;

/**
 * The values an app built on this library supplies to it. The app registers an instance through
 * AppProperties.setInitAppProperties.
 */
public interface IAppProperties {

    String getAuthUrl();

    String getPrefsName();

    int getAppId();

    String getLoginFormattingMessage();

    String getEncryptedHeader();

    String getUserName();

    String getPassWord();

    String getProductName();

    String getEmailAddress();

    String getServerUrl();

    int getDatabaseVersion();
}
