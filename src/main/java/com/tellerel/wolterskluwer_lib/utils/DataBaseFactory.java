/*
 * Returns a new DataBaseUtils, typed as IDataBaseUtils, for the stored context on every call.
 */
package com.tellerel.wolterskluwer_lib.utils;

import android.content.Context;

public class DataBaseFactory {

  private final Context context;

  public DataBaseFactory(Context applicationContext) {
    this.context = applicationContext;
  }

  public IDataBaseUtils getDataBaseUtil() {

    return new DataBaseUtils(context);

  }

}
