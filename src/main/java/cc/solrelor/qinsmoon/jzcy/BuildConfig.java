package cc.solrelor.qinsmoon.jzcy;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cc.solrelor.qinsmoon.jzcy";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 60040;
  public static final String VERSION_NAME = "8.0.1";
}
