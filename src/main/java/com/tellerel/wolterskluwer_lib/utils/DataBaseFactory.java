package com.tellerel.wolterskluwer_lib.utils;

import android.content.Context;

public class DataBaseFactory {

  public DataBaseFactory(Context applicationContext) {}

  public IDataBaseUtils getDataBaseUtil() {

    return null;

  }

}
