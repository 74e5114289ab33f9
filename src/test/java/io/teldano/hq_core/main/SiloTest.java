/*
 * Tests the event silo on the real Room database that the SDK opens. Events logged through HQApi
 * or Utils.parseReferrer are stored later on the SDK's pool, so the test polls the row count on
 * its own worker before reading. After each test the database is closed and DB.instance cleared.
 */
package io.teldano.hq_core.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.teldano.hq_core.Utils;
import io.teldano.hq_core.interfaces.SiloDao;
import io.teldano.hq_core.models.SWEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SiloTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // Room refuses queries on the main thread, which is the test's.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @After
    public void closeDatabase() {
        // Clearing the static lets the next test's getInstance build a fresh database, and lets
        // withNoDatabaseOpenTheEventIsDropped begin with none open.
        if (DB.instance != null) {
            DB.instance.close();
            DB.instance = null;
        }
        worker.shutdown();
    }

    private <T> T off(Callable<T> call) throws Exception {
        // Waits at most ten seconds, so a query that hangs fails the test instead of blocking it.
        return worker.submit(call).get(10, TimeUnit.SECONDS);
    }

    /** Waits for the SDK's pool to store the given number of events, then reads them in silo order. */
    private List<SWEvent> events(SiloDao silo, int count) throws Exception {
        // Polls up to 500 times, 10 ms apart, for about five seconds, then reads whatever is
        // there, so a missing event shows up as a wrong list rather than a hang.
        for (int i = 0; i < 500 && off(silo::count) < count; i++) {
            Thread.sleep(10);
        }
        return off(() -> silo.getAll(100));
    }

    private static List<String> keys(List<SWEvent> events) {
        return events.stream().map(event -> event.key).collect(Collectors.toList());
    }

    @Test
    public void referrerIsLoggedIntoTheSiloOncePerValue() throws Exception {
        SiloDao silo = DB.getInstance(app).siloDao();

        // The suffix _x is added to "referrer" to make the event key, and the data holds each
        // query parameter plus a utc timestamp.
        Utils.parseReferrer(app, "utm_source=a&utm_medium=b", "_x");
        List<SWEvent> events = events(silo, 1);
        assertEquals(List.of("referrer_x"), keys(events));
        JSONObject data = new JSONObject(events.get(0).data);
        assertEquals("a", data.getString("utm_source"));
        assertEquals("b", data.getString("utm_medium"));
        assertTrue(data.getLong("utc") > 0);

        // The same referrer under _x again adds nothing, while a new one under _y adds a second
        // event, so two rows are expected.
        Utils.parseReferrer(app, "utm_source=a&utm_medium=b", "_x");
        Utils.parseReferrer(app, "utm_source=c", "_y");
        assertEquals(List.of("referrer_x", "referrer_y"), keys(events(silo, 2)));
    }

    @Test
    public void withNoDatabaseOpenTheEventIsDropped() throws Exception {
        // No getInstance has run yet in this test, so DB.instance is null and this event is
        // dropped.
        HQApi.logEvent("dropped", "{}");

        SiloDao silo = DB.getInstance(app).siloDao();
        HQApi.logEvent("kept", "{}");
        assertEquals(List.of("kept"), keys(events(silo, 1)));
    }

    @Test
    public void siloOrdersByKeyPagesCountsAndRemovesByInnerId() throws Exception {
        SiloDao silo = DB.getInstance(app).siloDao();
        // The events go in out of order, and getAll gives them back sorted by key.
        off(() -> silo.put(List.of(new SWEvent("c", "3"), new SWEvent("a", "1"), new SWEvent("b", "héllo"))));

        List<SWEvent> all = off(() -> silo.getAll(10));
        assertEquals(List.of("a", "b", "c"), keys(all));
        // size counts the UTF-8 bytes of the data: "héllo" has five characters, but é takes two
        // bytes, which gives 6.
        assertEquals(6, all.get(1).size);
        // With both arguments set to 1, the page holds just the second event by key.
        assertEquals(List.of("b"), keys(off(() -> silo.getAll(1, 1))));

        // remove matches by the id Room gave the row, not by key and data. A new event with the
        // same content removes nothing, while the instance read back removes one.
        assertEquals(0, (int) off(() -> silo.remove(List.of(new SWEvent("a", "1")))));
        assertEquals(1, (int) off(() -> silo.remove(List.of(all.get(1)))));
        assertEquals(2, (int) off(silo::count));
        assertEquals(List.of("a", "c"), keys(off(() -> silo.getAll(10))));
    }
}
