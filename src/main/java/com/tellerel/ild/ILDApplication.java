/*
 * Registers ILDConstants as the library's app properties when the application is created, before
 * the superclass onCreate runs.
 */
package com.tellerel.ild;

import android.app.Application;

import com.tellerel.ild.constants.ILDConstants;
import com.tellerel.wolterskluwer_lib.constants.AppProperties;

public class ILDApplication extends Application {

    @Override
    public void onCreate() {
        AppProperties.setInitAppProperties(new ILDConstants());
        super.onCreate();
    }
}
