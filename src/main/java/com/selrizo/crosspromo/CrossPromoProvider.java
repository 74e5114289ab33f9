/*
 * Content provider holding one JSON string under a single shared-preferences key. query returns it
 * as a one-row cursor, insert and update overwrite it, delete removes it, and each change notifies
 * observers of the given URI. The URI, selection and projection never select what is read or
 * written.
 */
package com.selrizo.crosspromo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** Stores the cross-promotion progress JSON in shared preferences. */
public class CrossPromoProvider extends ContentProvider {

  /**
   * Serves as the cursor column, the ContentValues key and the preference key, and
   * CrossPromoBridge uses the same constant.
   */
  static final String COL_DATA = "data";

  private static final String PREFS = "crosspromo_progress";
  private SharedPreferences prefs;

  @Override
  public boolean onCreate() {
    final Context ctx = getContext();
    if (ctx == null) {
      return false;
    }
    prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {
    final MatrixCursor cursor = new MatrixCursor(new String[] { COL_DATA });
    // An empty string stands in when nothing is stored, so the cursor always has exactly one row.
    cursor.addRow(new Object[] { prefs.getString(COL_DATA, "") });
    return cursor;
  }

  @Override
  public String getType(Uri uri) {
    return "vnd.android.cursor.item/vnd.selrizo.crosspromo.progress";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    if (values == null || !values.containsKey(COL_DATA)) {
      return null;
    }
    // apply changes the in-memory preferences at once and writes to disk asynchronously.
    prefs.edit().putString(COL_DATA, values.getAsString(COL_DATA)).apply();
    notify(uri);
    return uri;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    if (values == null || !values.containsKey(COL_DATA)) {
      return 0;
    }
    prefs.edit().putString(COL_DATA, values.getAsString(COL_DATA)).apply();
    notify(uri);
    return 1;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    prefs.edit().remove(COL_DATA).apply();
    notify(uri);
    // Reports one row even when nothing was stored.
    return 1;
  }

  private void notify(Uri uri) {
    final Context ctx = getContext();
    if (ctx != null) {
      ctx.getContentResolver().notifyChange(uri, null);
    }
  }
}
