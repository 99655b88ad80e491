/*
 * Feeds state names and codes to LocationService.setHubByState and checks the hub it then reports:
 * full names and codes, lowercase as well as uppercase, map to their hub, while Tasmania, NT and
 * null give the empty string.
 */
package au.com.quasavel.OnTapPassenger;

import au.com.quasavel.OnTapPassenger.services.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private final LocationService service = new LocationService(RuntimeEnvironment.getApplication());

    @Test public void hubFollowsStateNameOrCode() {
        String[][] cases = {{"New South Wales", "SYD"}, {"vic", "MEL"}, {"Queensland", "BNE"}, {"SA", "ADL"},
                {"Western Australia", "PTH"}, {"Australian Capital Territory", "CBR"}, {"Tasmania", ""}, {"NT", ""}, {null, ""}};
        for (String[] c : cases) {
            service.setHubByState(c[0]);
            // The state is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], service.getCurrentHub());
        }
    }
}
