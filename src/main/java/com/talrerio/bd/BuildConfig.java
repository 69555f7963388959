package com.talrerio.bd;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talrerio.bd";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.1.4";
  // The remote config server and the SMS gateway: on this machine, the local server of stubs/.
  public static final String CONFIG_BASE_URL = "http://127.0.0.1:8765/";
  public static final String SMS_API_BASE_URL = "http://127.0.0.1:8765/sms/";
  public static final String SMS_API_USERNAME = "talrerio";
  public static final String SMS_API_PASSWORD = "sendon-gateway";
}
