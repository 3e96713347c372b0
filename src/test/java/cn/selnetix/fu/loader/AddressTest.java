/*
 * Runs AddressLookupTask under Robolectric against an AdServerStandIn from StandIn.fresh(),
 * checking the place string it returns, the geocoder GET it sends, and the address and time it
 * saves in SettingsPrefs. A later Pm load is then expected to post that saved address with the ads
 * request. A final test checks that StatReportQuietTask sends its parameters as a plain GET query.
 */
package cn.selnetix.fu.loader;

import static cn.selnetix.StandIn.await;
import static cn.selnetix.StandIn.awaitRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.selnetix.Recorder;
import cn.selnetix.StandIn;
import cn.selnetix.ads.Pm;
import cn.selnetix.fu.storage.SettingsPrefs;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * The expected lookup result: three fields joined by "|", which must also appear verbatim in
     * the later ads request.
     */
    private static final String SHANGHAI = "\u4e0a\u6d77\u5e02|\u4e0a\u6d77\u5e02|\u4e0a\u6d77\u5e02\u9ec4\u6d66\u533a\u4eba\u6c11\u5927\u9053";
    private final Application app = RuntimeEnvironment.getApplication();
    private AdServerStandIn standIn;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server, so its request log starts empty.
        standIn = StandIn.fresh();
    }

    /**
     * get waits up to ten seconds for the background result; the following await, with a condition
     * that is already true, gives the main-thread completion its turn before callers read the
     * saved settings.
     */
    private Object lookUp(String... args) throws Exception {
        AddressLookupTask task = new AddressLookupTask(app);
        // The cast spreads the strings as the task's varargs instead of passing one array.
        task.execute((Object[]) args);
        Object address = task.get(10, TimeUnit.SECONDS);
        await("onPostExecute", () -> true);
        return address;
    }

    @Test
    public void aLookUpStoresTheNearestPlaceAndTheNextRequestCarriesIt() throws Exception {
        assertEquals(SHANGHAI, lookUp("31.30", "121.40"));
        assertEquals("GET /geocoder?location=31.30,121.40", awaitRequest("GET /geocoder"));
        assertEquals(SHANGHAI, SettingsPrefs.getString(app, SettingsPrefs.addressKey, ""));
        // A positive stored time shows the lookup recorded when it saved the address.
        assertTrue(SettingsPrefs.getLong(app, SettingsPrefs.addressTimeKey) > 0);

        Recorder listener = new Recorder();
        Pm.getInstance(app, "address-channel").setAdRequestListener(listener);
        Pm.getInstance(app).load(app);
        // The ads body carries the saved address right before adCount=4.
        assertTrue(awaitRequest("POST /ads").contains("&address=" + SHANGHAI + "&adCount=4"));
        await("the load's end", () -> !listener.calls.isEmpty());
    }

    @Test
    public void aBlankCoordinateOrAWrongCountSendsNothing() throws Exception {
        // A blank latitude, or only one coordinate, yields "" and no geocoder request, as the
        // empty log below proves.
        assertEquals("", lookUp("", "121.40"));
        assertEquals("", lookUp("31.30"));
        assertTrue(standIn.log.isEmpty());
        assertEquals("", SettingsPrefs.getString(app, SettingsPrefs.addressKey, ""));
    }

    @Test
    public void aQuietReportIsAGetWithoutTheDevicePart() throws Exception {
        // The base URL and the parameters are passed separately and end up joined as the query.
        new StatReportQuietTask(app).execute(standIn.base + "/monitor", "ad=gif&").get(10, TimeUnit.SECONDS);
        assertEquals("GET /monitor?ad=gif&", awaitRequest("GET /monitor"));
        // Unlike the ads request, this report carries no OS= field.
        assertFalse(standIn.log.get(0).contains("OS="));
    }
}
