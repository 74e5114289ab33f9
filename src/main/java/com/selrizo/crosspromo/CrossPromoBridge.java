/*
 * Static helpers for sharing progress between apps, where each app exposes its progress as a JSON
 * string through a content provider at an authority built by CrossPromoContract. Other apps read,
 * reset or launch it. readProgress turns every failure into an empty string, and writeProgress
 * reuses it to carry the stored install source forward before writing with update-then-insert.
 * Public methods return early on a null context or blank argument and log caught errors instead of
 * throwing.
 */
package com.selrizo.crosspromo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.safedk.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/** Static helpers for cross-promotion: installed check, launch, and progress exchange. */
public final class CrossPromoBridge {

  private static final String TAG = "CrossPromoBridge";

  private CrossPromoBridge() {}

  public static boolean isPackageInstalled(Context context, String packageName) {
    if (context == null || packageName == null || packageName.isEmpty()) {
      return false;
    }
    try {
      // getPackageInfo throws NameNotFoundException when the package is absent or not visible to
      // this app, which becomes false.
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public static boolean hasProgressProvider(Context context, String authority) {
    if (context == null || authority == null || authority.isEmpty()) {
      return false;
    }
    try {
      final ProviderInfo provider =
        context.getPackageManager().resolveContentProvider(authority, 0);
      return provider != null;
    } catch (Exception e) {
      Log.w(TAG, "hasProgressProvider failed: " + authority, e);
      return false;
    }
  }

  public static String readProgress(Context context, String authority) {
    if (context == null || authority == null || authority.isEmpty()) {
      return "";
    }
    final Uri uri = CrossPromoContract.progressUri(authority);
    // Only the data column is requested. No cursor, no rows, a missing column, a null value or any
    // exception all yield an empty string, so callers cannot tell an absent value from a failed
    // read.
    try (Cursor cursor =
           context.getContentResolver().query(uri, new String[]{CrossPromoProvider.COL_DATA},
                                              null, null, null)) {
      if (cursor == null || !cursor.moveToFirst()) {
        return "";
      }
      final int column = cursor.getColumnIndex(CrossPromoProvider.COL_DATA);
      if (column < 0) {
        return "";
      }
      final String value = cursor.getString(column);
      return value != null ? value : "";
    } catch (Exception e) {
      Log.w(TAG, "readProgress failed: " + authority, e);
      return "";
    }
  }

  public static void resetProgress(Context context, String authority) {
    if (context == null || authority == null || authority.isEmpty()) {
      return;
    }
    final Uri uri = CrossPromoContract.progressUri(authority);
    try {
      context.getContentResolver().delete(uri, null, null);
    } catch (Exception e) {
      Log.w(TAG, "resetProgress failed: " + authority, e);
    }
  }

  public static void resetAllProgress(Context context) {
    if (context == null) {
      return;
    }
    // Each resetProgress call catches its own failure, so an error on the first authority still
    // lets the second be cleared.
    resetProgress(context, CrossPromoContract.AUTHORITY_FACTORY);
    resetProgress(context, CrossPromoContract.AUTHORITY_CRUSH);
  }

  /** Writes this app's level to its own provider; keeps the stored install source unless a new one is given. */
  public static void writeProgress(Context context, int level, String installSource) {
    if (context == null) {
      return;
    }
    // Writes always go to this app's own authority, which for an unlisted package is the package
    // name plus .crosspromo.
    final String authority = CrossPromoContract.authorityForPackage(context.getPackageName());
    try {
      final JSONObject json = new JSONObject();
      json.put("v", 1);
      json.put("level", level);
      json.put("pkg", context.getPackageName());
      // Integer division drops the remainder, so 5500 ms is stored as 5 seconds.
      json.put("updatedAt", System.currentTimeMillis() / 1000L);

      // A stored installSource is copied first and then replaced by a non-empty argument: stored A
      // with argument null keeps A, and with B writes B. Stored text that is not valid JSON throws
      // here, and the catch skips the whole write.
      final String existing = readProgress(context, authority);
      if (!existing.isEmpty()) {
        final JSONObject cur = new JSONObject(existing);
        if (cur.has("installSource")) {
          json.put("installSource", cur.optString("installSource"));
        }
      }
      if (installSource != null && !installSource.isEmpty()) {
        json.put("installSource", installSource);
      }

      final ContentValues values = new ContentValues();
      values.put(CrossPromoProvider.COL_DATA, json.toString());
      final Uri uri = CrossPromoContract.progressUri(authority);
      // Insert runs only when update reports zero rows; CrossPromoProvider returns 1 whenever the
      // data key is present, so against it the update alone stores the value.
      final int updated = context.getContentResolver().update(uri, values, null, null);
      if (updated == 0) {
        context.getContentResolver().insert(uri, values);
      }
    } catch (JSONException e) {
      Log.w(TAG, "writeProgress failed", e);
    }
  }

  public static void openUrl(Context context, String url) {
    if (context == null || url == null || url.isEmpty()) {
      return;
    }
    try {
      final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      // Starting an activity from a context that is not an Activity requires NEW_TASK.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
    } catch (Exception e) {
      Log.w(TAG, "openUrl failed: " + url, e);
    }
  }

  public static void launchPackage(Context context, String packageName) {
    if (context == null || packageName == null || packageName.isEmpty()) {
      return;
    }
    try {
      // getLaunchIntentForPackage returns null when the package has no launcher activity, and then
      // nothing is started.
      final Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
      if (launch != null) {
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, launch);
      }
    } catch (Exception e) {
      Log.w(TAG, "launchPackage failed: " + packageName, e);
    }
  }

  public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    // A null intent is ignored; exceptions from startActivity reach the calling method's catch
    // block.
    if (intent == null) {
      return;
    }
    context.startActivity(intent);
  }
}
