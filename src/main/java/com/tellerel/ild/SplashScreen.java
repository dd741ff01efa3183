/*
 * Subclasses the library splash screen and, in its baseInit hook, registers ILDConstants as the
 * library's app properties.
 */
package com.tellerel.ild;

import com.tellerel.ild.constants.ILDConstants;
import com.tellerel.wolterskluwer_lib.constants.AppProperties;

public class SplashScreen extends com.tellerel.wolterskluwer_lib.ui.activity.SplashScreen {

    @Override
    protected void baseInit() {
        AppProperties.setInitAppProperties(new ILDConstants());
    }
}
