package au.com.quasavel.OnTapPassenger;

import android.app.AlertDialog;
import android.view.View;

import au.com.quasavel.OnTapPassenger.fragment.PinBackFragment;
import au.com.quasavel.OnTapPassenger.fragment.RegistrationFragment;
import au.com.quasavel.OnTapPassenger.services.DriverService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static au.com.quasavel.OnTapPassenger.App.*;
import static org.junit.Assert.*;

/**
 * The account jobs, each run from LaunchActivity against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @After
    public void close() {
        App.close();
    }

    @Test
    public void referralLinkGreetsWithTheDriver() {
        MainActivity main = launch("https://link.example/ontap?d=21");
        assertEquals("21", new DriverService(main).getReferredDriverId());
        until(() -> text(main, R.id.tvFooterLabel).contains("Thanks, Aiden"));
        assertTrue(visible(main, R.id.ivDriverAvatar));
    }

    @Test
    public void registrationNeedsNineDigitsAndTheRightPin() {
        MainActivity main = launch(null);
        assertTrue(shown(main) instanceof RegistrationFragment);
        type(main, R.id.etNumber, "41234567");
        assertFalse(find(main, R.id.bNext).isEnabled());
        type(main, R.id.etNumber, "0412345670");
        click(main, R.id.bNext);
        assertEquals("Send verification code to +61 412345670?", dialog(main, "TAG_CONFIRM_VERIFICATION_DIALOG"));
        clickDialog(main, "TAG_CONFIRM_VERIFICATION_DIALOG", AlertDialog.BUTTON_POSITIVE);
        until(() -> shown(main) instanceof PinBackFragment);

        type(main, R.id.etCode, "0000".equals(standin.RideApi.verificationCode("+61412345670")) ? "1111" : "0000");
        click(main, R.id.bNext);
        until(() -> dialog(main, MainActivity.TAG_GENERIC_MESSAGE_DIALOG) != null);
    }
}
