/*
 * Tests the More screen reached after sign-in: messages to the rota admin and to support, the
 * three notification switches, the accrual-period spinner, log out and the version row. openMore
 * signs in, taps the More tab and hands the screen to loaded, which waits for the spinner's
 * periods and first layout before any test touches it; toggle waits for the dialog shown while a
 * switch is saved to close. Most tests check both the screen and the server's state, either its
 * outbox through assertSent or fields of the staff record. The Before and After methods set and
 * clear a Robolectric system property so spinner selection is reported only at layout.
 */
package uk.co.ixbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import rotaserver.State;
import uk.co.ixbevel.core.LeaveActivity;
import uk.co.ixbevel.core.LeaveAddActivity;
import uk.co.ixbevel.core.LeaveBalanceSelection;
import uk.co.ixbevel.core.LoginActivity;
import uk.co.ixbevel.core.MainActivity;
import uk.co.ixbevel.core.MessageActivity;
import uk.co.ixbevel.core.MoreActivity;
import uk.co.ixbevel.core.NotifyActivity;
import uk.co.ixbevel.serv.PrefManager;

public class MoreTest extends AppTestBase {

    /** Robolectric's spinner reports setSelection at once and again at layout; a phone's only at layout. */
    @Before
    public void spinnerAsOnAPhone() {
        // Must be set before any activity with a spinner is built, which is why it runs before
        // each test rather than inside openMore.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinner() {
        // Clearing it afterwards returns later test classes to Robolectric's default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void messageToTheRotaAdminIsSentAndAnswered() throws Exception {
        // The rota admin row opens the message screen titled for the admin.
        click(openMore(), R.id.trAdmin);
        MessageActivity message = next(MessageActivity.class);
        assertEquals("Message Rota Admin", message.getSupportActionBar().getTitle());
        type(message, R.id.txtComment, "Please move my Friday surgery.");
        click(message, R.id.btnSendMsg);
        // Sending returns to More; loaded waits for that screen before the toast is read.
        loaded(next(MoreActivity.class));
        assertEquals("Your message has been sent to the rota administrator.", ShadowToast.getTextOfLatestToast());
        assertSent("rotaadmin", "Please move my Friday surgery.");
    }

    @Test
    public void messageToSupportNeedsATextAndShowsARefusal() throws Exception {
        click(openMore(), R.id.trSupport);
        MessageActivity message = next(MessageActivity.class);
        assertEquals("Message Support", message.getSupportActionBar().getTitle());
        // An empty message is refused by the app itself, and the refusal shows in the message
        // label.
        click(message, R.id.btnSendMsg);
        assertEquals("Message required. Please specify your message.", text(message, R.id.txtMsg));
        type(message, R.id.txtComment, "   "); // passes the app's check; the stand-in refuses it
        click(message, R.id.btnSendMsg);
        // Whitespace reaches the server, which answers with its own wording in the same label; the
        // outbox stays empty.
        waitFor(() -> text(message, R.id.txtMsg).equals("Please enter a message."));
        assertTrue(server.state().outbox.isEmpty());

        type(message, R.id.txtComment, "The rota does not refresh.");
        click(message, R.id.btnSendMsg);
        loaded(next(MoreActivity.class));
        assertEquals("Your message has been sent to support.", ShadowToast.getTextOfLatestToast());
        assertSent("support", "The rota does not refresh.");
    }

    @Test
    public void notificationSwitchesAreSavedAndComeBackAtTheNextSignIn() throws Exception {
        // Trace of the four toggles from that seed: leave on to off, rota on to off, open shifts
        // off to on, rota off to on, which gives leave off, rota on, open shifts on, as asserted
        // after signing in again.
        MoreActivity more = openMore(); // seed: leave on, rota on, open shifts off
        toggle(more, R.id.chkLeave);
        toggle(more, R.id.chkRota);
        toggle(more, R.id.chkOS);
        toggle(more, R.id.chkRota);
        // The label holds the answer to the last toggle.
        assertEquals("Settings saved successfully.", text(more, R.id.txtMsg));

        click(more, R.id.btnLogOut);
        next(LoginActivity.class);
        more = openMore();
        assertFalse(checked(more, R.id.chkLeave));
        assertTrue(checked(more, R.id.chkRota));
        assertTrue(checked(more, R.id.chkOS));
    }

    @Test
    public void switchRefusedByTheServerIsNotStored() throws Exception {
        MoreActivity more = openMore();
        // The period list is changed while holding the state object's monitor.
        synchronized (server.state()) {
            server.state().accrualPeriods.removeIf(p -> p.id == 2); // her default period is gone
        }
        toggle(more, R.id.chkLeave);
        // Staff 1's default period no longer exists, so the server refuses the save and its
        // message is shown.
        assertEquals("Unknown accrual period id 2.", text(more, R.id.txtMsg));
        // The server's record still has leave notifications on.
        assertTrue(server.state().staff(1).notifyLeave);
        click(more, R.id.navigation_notifications);
        click(next(NotifyActivity.class), R.id.navigation_more);
        // Leaving and coming back rebuilds More from stored settings, so the switch is on again
        // even though it was tapped off.
        assertTrue(checked(loaded(next(MoreActivity.class)), R.id.chkLeave)); // as stored before the refusal
    }

    @Test
    public void chosenAccrualPeriodIsSavedAndUsedForLeaveBalances() throws Exception {
        MoreActivity more = openMore();
        Spinner periods = more.findViewById(R.id.drpAccPeriod);
        List<State.AccrualPeriod> anns = server.state().accrualPeriods.subList(0, 3); // ids 1-3, oldest first
        assertEquals(3, periods.getCount());
        // Spinner positions follow the list order, so position i shows period id i + 1.
        for (int i = 0; i < 3; i++) assertEquals(anns.get(i).name, periods.getItemAtPosition(i));
        // Position 1, id 2, is preselected as staff 1's default.
        assertEquals(anns.get(1).name, periods.getSelectedItem()); // her default, id 2

        // Choosing position 0 means period id 1; with the property from the Before method, the
        // save runs at layout, hence the wait on the label.
        periods.setSelection(0);
        waitFor(() -> text(more, R.id.txtMsg).equals("Settings saved successfully."));
        assertEquals(1, server.state().staff(1).defAccId);
        click(more, R.id.navigation_leave);
        LeaveActivity leave = next(LeaveActivity.class);
        click(leave, R.id.imgAdd);
        click(next(LeaveAddActivity.class), R.id.trLeaveType);
        LeaveBalanceSelection balances = next(LeaveBalanceSelection.class);
        // The title is filled once the balances load, so the wait is on its prefix.
        waitFor(() -> String.valueOf(balances.getSupportActionBar().getTitle()).startsWith("Overall"));
        assertEquals("Overall remaining :210", balances.getSupportActionBar().getTitle()); // period 1's entitlement
    }

    @Test
    public void logOutClearsWhatTheAppStoredAndOpensTheLoginScreen() throws Exception {
        click(openMore(), R.id.btnLogOut);
        next(LoginActivity.class);
        // Logging out must empty the app's shared preferences file completely.
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences(PrefManager.SHARED_PREF_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(openApp().isFinishing()); // the icon opens the login screen again, not Notifications
    }

    @Test
    public void versionRowOpensTheStorePageOfTheApp() throws Exception {
        MoreActivity more = openMore();
        assertEquals("1.3.2", text(more, R.id.txtVNo));
        click(more, R.id.trVNo);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // With no check on activities, the market: link is started as is.
        assertEquals("market://details?id=uk.co.ixbevel", store.getDataString());
    }

    @Test
    public void versionRowOpensTheStoreWebPageWithoutAStoreApp() throws Exception {
        MoreActivity more = openMore();
        // The web address the app should fall back to when nothing handles the market: link.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=uk.co.ixbevel"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        // Registers a browser for the web address only.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checks on, Robolectric throws when starting an intent nothing resolves,
        // which is how the market: link fails here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store app takes market: links
        click(more, R.id.trVNo);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is the web page, not the market: link.
        assertEquals(web.getDataString(), store.getDataString());
    }

    private static MoreActivity openMore() throws Exception {
        MainActivity main = signIn();
        click(main, R.id.navigation_more);
        return loaded(next(MoreActivity.class));
    }

    /** Waits for More's accrual periods and their first layout (whose selection the screen ignores). */
    private static MoreActivity loaded(MoreActivity more) {
        Spinner periods = more.findViewById(R.id.drpAccPeriod);
        // The adapter means the periods arrived; a selected view means the first layout has
        // happened.
        waitFor(() -> periods.getAdapter() != null && periods.getSelectedView() != null);
        return more;
    }

    private static boolean checked(MoreActivity more, int id) {
        return ((CompoundButton) more.findViewById(id)).isChecked();
    }

    /** Taps a switch and waits until the app has its answer. */
    private static void toggle(MoreActivity more, int id) {
        click(more, id);
        // Polls the most recent dialog until it is no longer showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void assertSent(String kind, String text) {
        // Exactly one message must be queued, so a duplicate send would fail here.
        assertEquals(1, server.state().outbox.size());
        State.Message sent = server.state().outbox.get(0);
        assertEquals(kind, sent.kind);
        // Every message is expected from user id 101.
        assertEquals(101, sent.userId);
        assertEquals(text, sent.text);
    }

}
