package com.dorletec.system;

public class Debug {

      /**
       * Constant, so branches testing it drop out at compile time.
       */
      public static final boolean isDebug = false;

	// No-op; logging goes through Log.
    public static void Debug(String str) {
    }
    public static void Debug(String str, int code) {
    }

}
