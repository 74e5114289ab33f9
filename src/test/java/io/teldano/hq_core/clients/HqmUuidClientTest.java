/*
 * Checks how the UUID client asks other apps' GET_UUID services. It goes through them in turn and
 * stops at the first non-empty UUID. It unbinds every service it bound, and it refuses to run on
 * the main thread.
 */
package io.teldano.hq_core.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import io.teldano.hq_core.IHqmUuid;
import io.teldano.hq_core.Props;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HqmUuidClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> asked = new ArrayList<>();

    /** Another app's GET_UUID service, answering with the given UUID. */
    private void otherApp(String packageName, String uuid) throws Exception {
        // The client can find the package only because of the service entry and its
        // Props.UUID_SERVICE intent filter; the bind override then hands this stub to the client.
        ComponentName service = new ComponentName(packageName, packageName + ".UuidService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(Props.UUID_SERVICE));
        IHqmUuid.Stub binder = new IHqmUuid.Stub() {
            @Override
            public String getUuid() {
                // Records which packages were actually asked, so the test can see where the search
                // stopped.
                asked.add(packageName);
                return uuid;
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(Props.UUID_SERVICE).setPackage(packageName), service, binder);
    }

    @Test
    public void firstNonEmptyUuidOfAnotherApp() throws Throwable {
        // The services are asked in the order they were registered: a's empty UUID is passed over,
        // b answers, and c is never asked.
        otherApp("com.other.a", "");
        otherApp("com.other.b", "uuid-b");
        otherApp("com.other.c", "uuid-c");

        assertEquals("uuid-b", OffMainThread.call(() -> HqmUuidClient.getUuid(app)));
        assertEquals(List.of("com.other.a", "com.other.b"), asked);
        // Two services were bound, a and b, and both connections were released.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void onlyItsOwnServiceGivesNull() throws Throwable {
        // This app's own service is the only GET_UUID service registered here, and the client does
        // not use its own package, so the result is null.
        assertNull(OffMainThread.call(() -> HqmUuidClient.getUuid(app)));
    }

    @Test(expected = IllegalStateException.class)
    public void refusesTheMainThread() throws Throwable {
        // Under Robolectric the test thread is the main looper's thread, so the client throws
        // instead of blocking on a bind.
        HqmUuidClient.getUuid(app);
    }
}
