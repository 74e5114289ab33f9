/*
 * Fixed names shared by both sides of the progress exchange: two package names, their provider
 * authorities formed by appending .crosspromo, and the path used to build the progress URI.
 */
package com.selrizo.crosspromo;

import android.net.Uri;

/** Cross-promotion contract: package names, provider authorities and the progress URI. */
public final class CrossPromoContract {

  public static final String PKG_FACTORY = "com.hitrolls.factory";
  public static final String PKG_CRUSH  = "com.selrizo.crush";

  public static final String AUTHORITY_FACTORY = PKG_FACTORY + ".crosspromo";
  public static final String AUTHORITY_CRUSH   = PKG_CRUSH   + ".crosspromo";

  public static final String PATH_PROGRESS = "progress";

  public static final String PERMISSION = "com.selrizo.crosspromo.permission.ACCESS";

  private CrossPromoContract() {}

  public static Uri progressUri(String authority) {
    // Yields a content scheme URI made of the authority followed by the path progress.
    return Uri.parse("content://" + authority + "/" + PATH_PROGRESS);
  }

  /**
   * Both listed packages give the same result as the fallback: com.x.y maps to com.x.y.crosspromo.
   */
  public static String authorityForPackage(String packageName) {
    if (PKG_FACTORY.equals(packageName)) {
      return AUTHORITY_FACTORY;
    }
    if (PKG_CRUSH.equals(packageName)) {
      return AUTHORITY_CRUSH;
    }
    return packageName + ".crosspromo";
  }
}
