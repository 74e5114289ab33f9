/*
 * Exercises the cross-promotion bridge against this app's own progress provider and against
 * Robolectric's package manager and started-activity tracking. Progress is stored as JSON under
 * the crush authority. The factory authority has no provider in this app. Launch and URL calls
 * show up as started activities.
 */
package com.selrizo.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoBridgeTest {
    private static final String CRUSH = CrossPromoContract.AUTHORITY_CRUSH;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());

    /**
     * Parses what readProgress returns for this app's own authority; the JSONObject constructor
     * throws if that text is empty or not JSON.
     */
    private JSONObject progress() throws Exception {
        return new JSONObject(CrossPromoBridge.readProgress(app, CRUSH));
    }

    @Test
    public void writeThenReadOwnProgress() throws Exception {
        // Only the level and the install source are passed in; the bridge adds the writing
        // package's name and a format version of 1.
        CrossPromoBridge.writeProgress(app, 7, "store");

        JSONObject json = progress();
        assertEquals(7, json.getInt("level"));
        assertEquals("com.selrizo.crush", json.getString("pkg"));
        assertEquals(1, json.getInt("v"));
        assertEquals("store", json.getString("installSource"));
    }

    @Test
    public void storedInstallSourceIsKeptUnlessANewOneIsGiven() throws Exception {
        // A null install source keeps the stored one, so level 2 is written while "store" stays; a
        // non-null "promo" then replaces it.
        CrossPromoBridge.writeProgress(app, 1, "store");
        CrossPromoBridge.writeProgress(app, 2, null);
        assertEquals(2, progress().getInt("level"));
        assertEquals("store", progress().getString("installSource"));

        CrossPromoBridge.writeProgress(app, 3, "promo");
        assertEquals("promo", progress().getString("installSource"));
    }

    @Test
    public void storedTextThatIsNotJsonSkipsTheWrite() {
        // Writes raw text straight through the provider, not through the bridge, so the stored
        // value cannot be parsed as JSON.
        ContentValues values = new ContentValues();
        values.put(CrossPromoProvider.COL_DATA, "not json");
        app.getContentResolver().insert(CrossPromoContract.progressUri(CRUSH), values);

        // The bridge cannot merge into text it cannot parse, so the level 5 write leaves "not
        // json" in place instead of overwriting it.
        CrossPromoBridge.writeProgress(app, 5, "store");

        assertEquals("not json", CrossPromoBridge.readProgress(app, CRUSH));
    }

    @Test
    public void anotherGamesProgressReadsEmptyWithoutItsProvider() {
        // No provider answers for AUTHORITY_FACTORY here, so the read gives an empty string rather
        // than an exception, and hasProgressProvider tells the two authorities apart.
        assertEquals("", CrossPromoBridge.readProgress(app, CrossPromoContract.AUTHORITY_FACTORY));
        assertFalse(CrossPromoBridge.hasProgressProvider(app, CrossPromoContract.AUTHORITY_FACTORY));
        assertTrue(CrossPromoBridge.hasProgressProvider(app, CRUSH));
    }

    @Test
    public void resetProgressAndResetAll() {
        CrossPromoBridge.writeProgress(app, 4, null);
        // After a reset, readProgress gives an empty string, just as it does when nothing was ever
        // stored.
        CrossPromoBridge.resetProgress(app, CRUSH);
        assertEquals("", CrossPromoBridge.readProgress(app, CRUSH));

        // The other game's authority has no provider here; its failure must not stop this one's reset.
        CrossPromoBridge.writeProgress(app, 4, null);
        // Level 4 was stored again just before this call, so the empty read shows that
        // resetAllProgress reached the crush authority.
        CrossPromoBridge.resetAllProgress(app);
        assertEquals("", CrossPromoBridge.readProgress(app, CRUSH));
    }

    @Test
    public void installedCheckAndLaunch() throws Exception {
        String factory = CrossPromoContract.PKG_FACTORY;
        // The app's own package counts as installed; the factory package counts only after the
        // shadow package manager registers it.
        assertTrue(CrossPromoBridge.isPackageInstalled(app, app.getPackageName()));
        assertFalse(CrossPromoBridge.isPackageInstalled(app, factory));

        PackageInfo info = new PackageInfo();
        info.packageName = factory;
        packages.installPackage(info);
        assertTrue(CrossPromoBridge.isPackageInstalled(app, factory));

        // The package is installed but has no launcher activity, so launchPackage has nothing to
        // start and no activity is recorded.
        CrossPromoBridge.launchPackage(app, factory);
        assertNull(shadowApp.getNextStartedActivity());

        // An activity with a MAIN/LAUNCHER filter becomes the package's launch target, which the
        // second launch call then starts.
        ComponentName main = new ComponentName(factory, factory + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);

        CrossPromoBridge.launchPackage(app, factory);
        assertEquals(main, shadowApp.getNextStartedActivity().getComponent());
    }

    @Test
    public void openUrlStartsAViewInANewTask() {
        // The call gets an application context rather than an activity, and Android needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity from a context of that kind.
        CrossPromoBridge.openUrl(app, "https://example.com/game");

        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/game"), started.getData());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void blankArgumentsDoNothing() {
        // Empty package, URL and authority arguments start nothing, make both checks false and
        // read as empty, and none of these calls throws.
        CrossPromoBridge.openUrl(app, "");
        CrossPromoBridge.launchPackage(app, "");
        assertNull(shadowApp.getNextStartedActivity());
        assertFalse(CrossPromoBridge.isPackageInstalled(app, ""));
        assertFalse(CrossPromoBridge.hasProgressProvider(app, ""));
        assertEquals("", CrossPromoBridge.readProgress(app, ""));
    }
}
