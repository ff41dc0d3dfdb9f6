/*
 * Drives the login screen under Robolectric, typing a practice code, email and password and
 * tapping login, forgot-password or the support link. Each test calls openApp, then checks field
 * errors, label text and colour, whether the login button is enabled, the intents the app started,
 * or what the test server recorded in its outbox. Server replies arrive asynchronously, so checks
 * on them first poll with waitFor, as assertShows does for the error label, rather than asserting
 * straight after the tap.
 */
package uk.co.ixbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import uk.co.ixbevel.core.LoginActivity;
import uk.co.ixbevel.core.MainActivity;
import uk.co.ixbevel.core.NotifyActivity;

public class LoginTest extends AppTestBase {

    @Test
    public void appOpensOnLoginScreen() throws Exception {
        LoginActivity login = openApp();
        // All six inputs and links must be visible on a first launch, before anything is typed.
        for (int id : new int[] {R.id.txtPCode, R.id.username, R.id.password, R.id.login, R.id.txtFP, R.id.txtMailTo}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
        // The version label is checked against the same string the More screen's version row
        // shows.
        assertEquals("1.3.2", text(login, R.id.lbVNo));
    }

    @Test
    public void eachBadFieldGetsItsOwnErrorAndNothingIsSent() throws Exception {
        LoginActivity login = openApp();
        // Row index equals the index of the single bad field in fields, and column 3 is the error
        // expected there; row 1, for example, has an email without a dot in the domain and expects
        // "Enter a valid email address" only on the username field.
        String[][] cases = {
            {"", "ann.smith@example.com", "secret1", "Enter practice code"},
            {"DEMO", "ann.smith@example", "secret1", "Enter a valid email address"},
            {"DEMO", "ann.smith@example.com", "", "Enter password"},
        };
        int[] fields = {R.id.txtPCode, R.id.username, R.id.password};
        // One activity serves all three rows, so every row retypes all three fields before tapping
        // login.
        for (int bad = 0; bad < cases.length; bad++) {
            for (int f = 0; f < fields.length; f++) {
                type(login, fields[f], cases[bad][f]);
            }
            click(login, R.id.login);
            for (int f = 0; f < fields.length; f++) {
                CharSequence error = ((EditText) login.findViewById(fields[f])).getError();
                // Every field is checked, not just the bad one: for row 2 only the password field
                // may carry an error, so an error left on the practice code from row 0 would fail
                // here.
                assertEquals(f == bad ? cases[bad][3] : null, error == null ? null : error.toString());
            }
            assertEquals("Please enter valid details", text(login, R.id.txtError));
        }
        // The request chain starts by disabling the button: that did not happen.
        assertTrue(login.findViewById(R.id.login).isEnabled());
    }

    @Test
    public void supportLinkOffersAMailToSupport() throws Exception {
        LoginActivity login = openApp();
        click(login, R.id.txtMailTo);
        // The support link starts a chooser, and the mail intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // For a mailto URI the scheme-specific part is the address itself.
        assertEquals("support@hrportal.example", mail.getData().getSchemeSpecificPart());
        // Only the ending of the subject is fixed by this test.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" login details"));
    }

    @Test
    public void validLoginOpensMyRota() throws Exception {
        LoginActivity login = openApp();
        type(login, R.id.txtPCode, "DEMO");
        type(login, R.id.username, "ann.smith@example.com");
        type(login, R.id.password, "secret1");
        click(login, R.id.login);
        next(MainActivity.class);
        // The login screen finishes once it hands over to My Rota.
        assertTrue(login.isFinishing());
    }

    @Test
    public void unknownPracticeCodeShowsServerErrorInRed() throws Exception {
        LoginActivity login = openApp();
        type(login, R.id.txtPCode, "NOPE");
        type(login, R.id.username, "ann.smith@example.com");
        type(login, R.id.password, "secret1");
        click(login, R.id.login);
        // The server rejects this practice code, and the reply must appear in the failure colour.
        assertShows(login, "Invalid practice code.", R.color.colorFailed);
    }

    @Test
    public void wrongPasswordShowsErrorAndLoginCanBePressedAgain() throws Exception {
        LoginActivity login = openApp();
        type(login, R.id.txtPCode, "DEMO");
        type(login, R.id.username, "ann.smith@example.com");
        type(login, R.id.password, "wrong");
        click(login, R.id.login);
        assertShows(login, "Invalid password.", R.color.colorFailed);
        // After a refused password the button is enabled again, which lets the corrected attempt
        // below go through on the same screen.
        assertTrue(login.findViewById(R.id.login).isEnabled());
        type(login, R.id.password, "secret1");
        click(login, R.id.login);
        next(MainActivity.class);
    }

    @Test
    public void launchingAgainAfterSignInOpensNotifications() throws Exception {
        // signIn leaves a stored session, so this launch finishes the login screen at once and
        // goes to Notifications.
        signIn();
        LoginActivity login = openApp();
        assertTrue(login.isFinishing());
        next(NotifyActivity.class);
    }

    @Test
    public void failedSettingsStepLeavesTheNextLaunchOnTheLoginScreen() throws Exception {
        // Makes the settings call that follows a successful login answer 500.
        server.fail("getUserSetting", 500, "down");
        LoginActivity login = openApp();
        type(login, R.id.txtPCode, "DEMO");
        type(login, R.id.username, "ann.smith@example.com");
        type(login, R.id.password, "secret1");
        click(login, R.id.login);
        // The button coming back enabled marks the end of the failed chain.
        waitFor(() -> login.findViewById(R.id.login).isEnabled());
        // A fresh launch must stay on login, so nothing from the half-finished sign-in was kept as
        // a session.
        assertFalse(openApp().isFinishing());
    }

    @Test
    public void forgotPasswordMailsLoginDetails() throws Exception {
        LoginActivity login = openApp();
        type(login, R.id.txtPCode, "DEMO");
        type(login, R.id.username, "ann.smith@example.com");
        // Forgot-password needs only the practice code and email; the password field stays empty.
        click(login, R.id.txtFP);
        assertShows(login, "Login details have been emailed to ann.smith@example.com.", R.color.colorSuccess);
        assertEquals("password", server.state().outbox.get(0).kind);
    }

    @Test
    public void forgotPasswordForUnknownEmailShowsErrorInRed() throws Exception {
        LoginActivity login = openApp();
        type(login, R.id.txtPCode, "DEMO");
        type(login, R.id.username, "nobody@example.com");
        click(login, R.id.txtFP);
        assertShows(login, "No staff with email 'nobody@example.com' in this practice.", R.color.colorFailed);
        // An unknown email queues no mail at all.
        assertTrue(server.state().outbox.isEmpty());
    }

    /**
     * Polls until the error label holds the exact message, then compares its colour with the
     * resolved colour resource.
     */
    private static void assertShows(Activity screen, String message, int color) {
        waitFor(() -> text(screen, R.id.txtError).equals(message));
        assertEquals(screen.getResources().getColor(color),
                ((TextView) screen.findViewById(R.id.txtError)).getCurrentTextColor());
    }
}
