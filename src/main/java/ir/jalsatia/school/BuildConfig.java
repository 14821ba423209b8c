package ir.jalsatia.school;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ir.jalsatia.school";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.2.0";
  // Fields from build type: release
  public static final String JALSATIA_APP_CONTROL = "https://school.example/SchoolService/MobileMaintenance.json";
  public static final String JALSATIA_IMAGES_URL = "https://school.example/SchoolService/modules/data/images/";
  public static final String JALSATIA_URL = "https://school.example/SchoolService/Services/";
}
