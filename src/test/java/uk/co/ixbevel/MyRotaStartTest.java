/*
 * Tests what My Rota does as it opens after sign-in: whether it prompts for an update, the labels
 * of its tabs and the unread badge. Each test changes the server's state before signIn, because
 * the app reads it while opening. updateDialogs picks out of Robolectric's record of shown dialogs
 * the alert dialogs whose message equals the server's update message. Where a check asserts that
 * something did not appear, settle first lets pending requests finish, otherwise a late reply
 * could make the check pass too early.
 */
package uk.co.ixbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.ixbevel.core.MainActivity;
import uk.co.ixbevel.serv.PrefManager;

/** What My Rota shows as it opens after sign-in: the update prompt, the tab counts and the unread badge. */
public class MyRotaStartTest extends AppTestBase {

    @Test
    public void newerVersionPromptsOnce() throws Exception {
        // Sets the server's Android version to 7, which these tests treat as newer than the app,
        // so the app should prompt.
        server.state().version.androidVersion = 7;
        signIn();
        waitFor(() -> !updateDialogs().isEmpty());
        AlertDialog dialog = updateDialogs().get(0);
        // In the optional prompt the positive button defers and the negative one updates.
        assertEquals("Update Later", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Update Now", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // A second My Rota is launched; after settle the count of update dialogs must still be
        // one, so the prompt is not shown again.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertEquals(1, updateDialogs().size());
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateNowAndStays() throws Exception {
        server.state().version.androidVersion = 7;
        server.state().version.forceAndroidUpdate = true;
        signIn();
        waitFor(() -> !updateDialogs().isEmpty());
        AlertDialog dialog = updateDialogs().get(0);
        assertEquals("Update Now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // A forced update hides the deferring button, leaving Update Now as the only choice.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Back must not close a forced prompt.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void sameVersionDoesNotPrompt() throws Exception {
        signIn();
        settle();
        assertTrue(updateDialogs().isEmpty());
    }

    @Test
    public void tabsShowPendingCountsAndBarShowsUnread() throws Exception {
        MainActivity main = signIn();
        // Pending counts are joined to labels with a hyphen; Rota carries no count.
        assertEquals(Arrays.asList("Rota", "Requests-1", "Open Shifts-3", "Swaps-2"), tabLabels(main));
        waitFor(() -> main.findViewById(R.id.badge_text_view) != null);
        // The badge shows the unread count, 3 for this staff member.
        assertEquals("3", text(main, R.id.badge_text_view));
    }

    @Test
    public void nothingPendingGivesPlainLabelsAndNoBadge() throws Exception {
        // A different practice's staff member with nothing pending or unread.
        MainActivity main = signIn("NORTH", "eve.green@example.com", "secret5");
        assertEquals(Arrays.asList("Rota", "Requests", "Open Shifts", "Swaps"), tabLabels(main));
        settle();
        // With nothing unread the badge view is never added, so it is null rather than hidden.
        assertNull(main.findViewById(R.id.badge_text_view));
    }

    @Test
    public void swapsTabWithoutOpenShiftsIsTitledSwaps() throws Exception {
        // Turning off open shifts for staff 1 removes that tab, so Swaps moves to index 2.
        server.state().staff(1).osEnabled = false;
        MainActivity main = signIn();
        assertEquals(Arrays.asList("Rota", "Requests-1", "Swaps-2"), tabLabels(main));
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        assertEquals("Swaps", text(main, R.id.txtTitle));
        // The selected tab's title is also stored in preferences.
        assertEquals("Swaps", PrefManager.getInstance(main).getRotaTabTitle());
        settle(); // the Swaps list's request, before the next test
    }

    private static List<String> tabLabels(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Tabs are added only after the server's counts arrive, so this waits for at least one.
        waitFor(() -> tabs.getTabCount() > 0);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            labels.add(tabs.getTabAt(i).getText().toString());
        }
        return labels;
    }

    /** The dialogs shown so far that carry the stand-in's update message. */
    private List<AlertDialog> updateDialogs() {
        List<AlertDialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is itself an AlertDialog, so it is excluded by name; String.valueOf
            // turns a missing message into "null", which keeps equals from failing on null.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
                    && server.state().version.updateMessage.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                shown.add((AlertDialog) dialog);
            }
        }
        return shown;
    }

    /** Gives the app's pending requests a second to come back (for checks that something did not appear). */
}
