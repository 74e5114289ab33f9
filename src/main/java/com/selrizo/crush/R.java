package com.selrizo.crush;

public final class R {

  private R() {}

  public static final class color {
    public static int app_background = 2131099677;
    public static int splash_background = 2131100647;

    private color() {}
  }

  public static final class drawable {
    public static int icon = 2131231301;
    public static int splash_icon = 2131231669;
    public static int splash_icon_hidden = 2131231670;

    private drawable() {}
  }

  public static final class string {
    public static int bundle_local_qt_libs = 2131951721;
    public static int com_google_firebase_crashlytics_mapping_file_id = 2131951740;
    public static int default_web_client_id = 2131951833;
    public static int facebook_app_id = 2131951914;
    public static int facebook_client_token = 2131951915;
    public static int fatal_error_msg = 2131951919;
    public static int fb_login_protocol_scheme = 2131951920;
    public static int firebase_database_url = 2131951922;
    public static int gcm_defaultSenderId = 2131951923;
    public static int google_api_key = 2131951924;
    public static int google_app_id = 2131951925;
    public static int google_crash_reporting_api_key = 2131951926;
    public static int google_storage_bucket = 2131951927;
    public static int project_id = 2131952182;
    public static int static_init_classes = 2131952204;
    public static int use_local_qt_libs = 2131952370;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 2132017165;
    public static int SplashTheme = 2132017685;

    private style() {}
  }

  public static final class xml {
    public static int network_security_config = 2132148228;
    public static int qtprovider_paths = 2132148229;

    private xml() {}
  }

  public static final class array {
    public static int bundled_libs = 2130903040;
    public static int com_google_firebase_crashlytics_build_ids_arch = 2130903041;
    public static int com_google_firebase_crashlytics_build_ids_build_id = 2130903042;
    public static int com_google_firebase_crashlytics_build_ids_lib = 2130903043;
    public static int load_local_libs = 2130903045;
    public static int qt_libs = 2130903046;

    private array() {}
  }
}
