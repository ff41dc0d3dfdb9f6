/*
 * Signs in, opens a swap from the last tab of My Rota and presses Accept, Decline or Cancel, then
 * checks the toast, the tab's count and the swap's new status on the MainActivity that opens.
 * Tabs, lists and rows are polled for, because they appear only after the server replies. One test
 * changes a swap's status in the server's state under its lock, to check that a refusal keeps the
 * detail screen open and shows the message in red.
 */
package uk.co.ixbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rotaserver.State;
import uk.co.ixbevel.core.MainActivity;
import uk.co.ixbevel.core.SwapDetailActivity;
import uk.co.ixbevel.model.FragmentRota;
import uk.co.ixbevel.model.FragmentSwap;

/** Opening a swap from the Swaps tab and accepting, declining or cancelling it. */
public class SwapDetailTest extends AppTestBase {

    @Test
    public void acceptReceivedSwapExchangesTheRotaEntries() throws Exception {
        MainActivity main = signIn();
        // The tab title carries a count, here 2 before acting and 1 after.
        assertEquals("Swaps-2", swapsTab(main).getText().toString());
        SwapDetailActivity detail = openSwap(main, "Bob Jones", "Ann Smith");
        assertEquals(day(4), text(detail, R.id.txtForDate));
        assertEquals("AM", text(detail, R.id.txtShift));
        assertEquals("Minor Ops Clinic", text(detail, R.id.txtFromST));
        assertEquals("Surgery", text(detail, R.id.txtToST));
        assertEquals("Pending", text(detail, R.id.txtStatus));
        assertTrue(text(detail, R.id.txtNotes).contains("Would you like the joint injection clinic?"));
        waitFor(() -> picture(detail, R.id.imgFrom) && picture(detail, R.id.imgTo));
        // A received swap has no Cancel button; the sent swap in cancelSentSwap hides Accept and
        // Decline instead.
        assertEquals(View.GONE, detail.findViewById(R.id.btnCancel).getVisibility());

        // The typed note is added to the swap's notes under Ann's name, as checked after the
        // accept.
        type(detail, R.id.txtNote, "Happy to swap");
        MainActivity myRota = act(detail, R.id.btnAccept, "Swap accepted.");

        assertEquals("Swaps-1", swapsTab(myRota).getText().toString());
        SwapDetailActivity accepted = openSwap(myRota, "Bob Jones", "Ann Smith");
        assertEquals("Accepted", text(accepted, R.id.txtStatus));
        assertTrue(text(accepted, R.id.txtNotes).contains("Ann Smith\r\nHappy to swap"));
        // Once a swap is accepted, it offers no actions.
        assertEquals(View.GONE, accepted.findViewById(R.id.llActions).getVisibility());

        // My Rota now shows Bob's Minor Ops clinic as Ann's AM shift on that day.
        ((TabLayout) myRota.findViewById(R.id.tab_layout)).getTabAt(0).view.performClick();
        // Waits for day 5 as well, because the day 4 slice below ends at day 5's date line.
        waitFor(() -> list(myRota, FragmentRota.class) != null && lines(list(myRota, FragmentRota.class)).contains(day(5)));
        String rota = String.join("\n", lines(list(myRota, FragmentRota.class)));
        // Takes the joined lines from day 4's date up to day 5's, so the check sees only day 4's
        // entries.
        String thatDay = rota.substring(rota.indexOf(day(4)), rota.indexOf(day(5)));
        assertTrue(thatDay, thatDay.contains("|Minor Ops|Room 4"));
    }

    @Test
    public void declineReceivedSwap() throws Exception {
        // Signs in as Bob, who received Ann's swap request.
        MainActivity main = signIn("DEMO", "bob.jones@example.com", "secret2");
        assertEquals("Swaps-2", swapsTab(main).getText().toString());
        SwapDetailActivity detail = openSwap(main, "Ann Smith", "Bob Jones");
        assertEquals("Pending", text(detail, R.id.txtStatus));

        main = act(detail, R.id.btnDecline, "Swap declined.");

        assertEquals("Swaps-1", swapsTab(main).getText().toString());
        assertEquals("Declined", text(openSwap(main, "Ann Smith", "Bob Jones"), R.id.txtStatus));
    }

    @Test
    public void cancelSentSwap() throws Exception {
        MainActivity main = signIn();
        SwapDetailActivity detail = openSwap(main, "Ann Smith", "Bob Jones");
        assertEquals("Pending", text(detail, R.id.txtStatus));
        assertEquals(View.GONE, detail.findViewById(R.id.btnAccept).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btnDecline).getVisibility());

        main = act(detail, R.id.btnCancel, "Swap request cancelled.");

        assertEquals("Swaps-1", swapsTab(main).getText().toString());
        assertEquals("Cancelled", text(openSwap(main, "Ann Smith", "Bob Jones"), R.id.txtStatus));
    }

    @Test
    public void answerToASwapClosedMeanwhileShowsTheRefusalInRed() throws Exception {
        SwapDetailActivity detail = openSwap(signIn(), "Bob Jones", "Ann Smith");
        synchronized (server.state()) {
            State.find(server.state().swaps, 2).statusId = 4; // Bob cancelled it in the meantime
        }

        click(detail, R.id.btnAccept);
        waitFor(() -> !text(detail, R.id.txtMsg).isEmpty());

        assertEquals("This swap is already cancelled.", text(detail, R.id.txtMsg));
        assertEquals(detail.getResources().getColor(R.color.colorFailed), ((TextView) detail.findViewById(R.id.txtMsg)).getCurrentTextColor());
        // No activity is started, so the detail screen stays open with the refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    /** Clicks Accept, Decline or Cancel, checks the toast and returns the My Rota screen that opens. */
    private static MainActivity act(SwapDetailActivity detail, int button, String toast) {
        // Checks that the actions row and the chosen button are visible, so a hidden button fails
        // here rather than being clicked anyway.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llActions).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(button).getVisibility());
        click(detail, button);
        MainActivity main = next(MainActivity.class);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        return main;
    }

    /** Opens the Swaps tab, taps the swap between the two staff and waits for its details. */
    private static SwapDetailActivity openSwap(MainActivity main, String from, String to) {
        swapsTab(main).view.performClick();
        // After the tab click, the fragment's view and the row may not exist yet, so both are
        // polled.
        waitFor(() -> list(main, FragmentSwap.class) != null && swapRow(list(main, FragmentSwap.class), from, to) != null);
        swapRow(list(main, FragmentSwap.class), from, to).performClick();
        SwapDetailActivity detail = next(SwapDetailActivity.class);
        // Waits for status and notes, which are filled once the details reply arrives.
        waitFor(() -> !text(detail, R.id.txtStatus).isEmpty() && !text(detail, R.id.txtNotes).isEmpty());
        assertEquals(from, text(detail, R.id.txtFromStaff));
        assertEquals(to, text(detail, R.id.txtToStaff));
        return detail;
    }

    /** The Swaps tab ("Swaps" or "Swaps-N"), once the app has built the tabs. */
    private static TabLayout.Tab swapsTab(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() > 0);
        // The Swaps tab is taken as the last tab by index, so its changing title does not matter.
        return tabs.getTabAt(tabs.getTabCount() - 1);
    }

    /** The list of the given tab's fragment, or null while that tab has no view. */
    private static RecyclerView list(MainActivity main, Class<? extends Fragment> tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Fragments with no view, such as a tab not yet shown, are skipped.
            if (tab.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        return null;
    }

    /** The row of the swaps list for a swap from one staff to another, or null. */
    private static View swapRow(RecyclerView list, String from, String to) {
        rows(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A position that is not laid out has no view holder, and a date header row has no
            // txtFromStaff; both are skipped.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            TextView fromStaff = row == null ? null : row.itemView.findViewById(R.id.txtFromStaff);
            if (fromStaff != null && fromStaff.getText().toString().equals(from)
                    && ((TextView) row.itemView.findViewById(R.id.txtToStaff)).getText().toString().equals(to)) {
                return row.itemView;
            }
        }
        return null;
    }

    private static boolean picture(SwapDetailActivity detail, int id) {
        ImageView image = detail.findViewById(id);
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

}
