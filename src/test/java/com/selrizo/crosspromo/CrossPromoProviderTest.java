/*
 * Drives the progress provider through the content resolver, as another app would. It checks that
 * the single data value goes through insert, update and delete, and that values without the data
 * column change nothing.
 */
package com.selrizo.crosspromo;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri uri = CrossPromoContract.progressUri(CrossPromoContract.AUTHORITY_CRUSH);

    /**
     * Asserts that the query gives exactly one row even when nothing is stored, then reads its
     * data column by name.
     */
    private String stored() {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(CrossPromoProvider.COL_DATA));
        }
    }

    private static ContentValues data(String json) {
        ContentValues values = new ContentValues();
        values.put(CrossPromoProvider.COL_DATA, json);
        return values;
    }

    @Test
    public void queryInsertUpdateDelete() {
        assertEquals("", stored());

        // insert returns the URI it was given, with no id appended, because the provider keeps a
        // single row.
        assertEquals(uri, resolver.insert(uri, data("{\"level\":1}")));
        assertEquals("{\"level\":1}", stored());

        assertEquals(1, resolver.update(uri, data("{\"level\":2}"), null, null));
        assertEquals("{\"level\":2}", stored());

        // Delete reports one row, and the row is still there afterwards with an empty data value.
        assertEquals(1, resolver.delete(uri, null, null));
        assertEquals("", stored());
    }

    @Test
    public void valuesWithoutTheDataKeyChangeNothing() {
        resolver.insert(uri, data("{\"level\":3}"));
        ContentValues other = new ContentValues();
        other.put("level", 4);

        // Without the data key, insert returns null and update reports 0 rows, so the stored level
        // 3 stays.
        assertEquals(null, resolver.insert(uri, other));
        assertEquals(0, resolver.update(uri, other, null, null));
        assertEquals("{\"level\":3}", stored());
    }
}
