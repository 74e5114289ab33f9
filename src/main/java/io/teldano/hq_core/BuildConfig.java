package io.teldano.hq_core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String LIBRARY_PACKAGE_NAME = "io.teldano.hq_core";
    public static final String BUILD_TYPE = "release";

    public static final String HQM_LOGIN = "<login>";
    public static final String HQM_PWD = "<password>";
    public static final String SP_NAME = "sw_sdk";
    public static final String VERSION_NAME = "2.1.7";

    public static final int VERSION_CODE = 1;


    public static final Integer SCHEME_VERSION = 18;



}
