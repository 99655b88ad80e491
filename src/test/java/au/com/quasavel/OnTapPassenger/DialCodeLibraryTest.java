/*
 * Loads dial codes from JSON assets through DialCodeLibrary and checks the list it returns. With
 * flags asked for, the popular set starts with Australia at +61, gives every entry a nonzero flag
 * resource and keeps names in ascending order. Without flags, every flag id is zero and each code
 * is a plus sign followed by digits. A missing asset gives an empty list.
 */
package au.com.quasavel.OnTapPassenger;

import android.content.Context;

import au.com.quasavel.OnTapPassenger.model.DialCode;
import au.com.quasavel.OnTapPassenger.model.library.DialCodeLibrary;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DialCodeLibraryTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test public void popularCodesHaveFlagsSortedByName() {
        ArrayList<DialCode> codes = new DialCodeLibrary(ctx, "PopularDialCodes.json").getAllDialCodes(true);
        assertEquals("Australia", codes.get(0).getName());
        assertEquals("+61", codes.get(0).getDialCode());
        assertEquals(R.drawable.ic_flag_au, codes.get(0).getFlagResId());
        for (int i = 0; i < codes.size(); i++) {
            assertNotEquals(codes.get(i).getName(), 0, codes.get(i).getFlagResId());
            // Strict order also rules out duplicate names.
            if (i > 0) assertTrue(codes.get(i - 1).getName().compareTo(codes.get(i).getName()) < 0);
        }
    }

    @Test public void allCodesWithoutFlagsAndMissingAssetEmpty() {
        ArrayList<DialCode> codes = new DialCodeLibrary(ctx, "AllDialCodes.json").getAllDialCodes(false);
        assertTrue(codes.size() > 200);
        for (DialCode c : codes) {
            assertEquals(0, c.getFlagResId());
            assertTrue(c.getName(), c.getDialCode().matches("\\+\\d+"));
        }
        assertTrue(new DialCodeLibrary(ctx, "NoSuchFile.json").getAllDialCodes(true).isEmpty());
    }
}
