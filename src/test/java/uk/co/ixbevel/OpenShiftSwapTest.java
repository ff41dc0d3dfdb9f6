/*
 * Drives the signed-in My Rota screen under Robolectric against the server that `server` controls,
 * and checks the rota tab (position 0), the Open Shifts tab (position 2) and the Swaps tab
 * (position 3). Most tests sign in, wait for a list to fill, tap a row found by a date line and a
 * text prefix, and then read the screen that opens. Claim, cancel and swap request each end on a
 * MainActivity, and the test reads its lists again to see the server's change. Some tests make
 * named server methods fail or change the server's state while holding its lock, and then check
 * what the app shows.
 */
package uk.co.ixbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.ixbevel.MyRotaTest.loaded;
import static uk.co.ixbevel.MyRotaTest.pages;
import static uk.co.ixbevel.MyRotaTest.tab;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import rotaserver.State;
import uk.co.ixbevel.core.MainActivity;
import uk.co.ixbevel.core.OpenShiftDetailActivity;
import uk.co.ixbevel.core.RotaDetailActivity;
import uk.co.ixbevel.core.RotaDetailStaffSelection;
import uk.co.ixbevel.model.FragmentOpenShift;

/** My Rota's Open Shifts and Swaps tabs, and claiming, cancelling and swapping from a rota entry. */
public class OpenShiftSwapTest extends AppTestBase {

    @Test
    public void openShiftsTabListsShiftsToClaim() throws Exception {
        // Lists fill only after the server replies, so every test waits for at least one row
        // before reading or tapping.
        RecyclerView shifts = tab(signIn(), 2);
        waitFor(() -> shifts.getAdapter().getItemCount() > 0);
        List<String> rows = lines(shifts);
        // The message prints every row, so when the date is missing the failure shows what was
        // listed instead.
        assertTrue(rows.toString(), rows.indexOf(day(7)) >= 0);
        // Rows are listed under date lines, so the line after day 7's date is that day's first
        // open shift: an AM training session with 1 of its 3 places taken.
        String basicLifeSupport = rows.get(rows.indexOf(day(7)) + 1);
        assertTrue(basicLifeSupport, basicLifeSupport.startsWith("AM|1/3|") && basicLifeSupport.endsWith("|Surgery|Training"));
    }

    @Test
    public void openShiftDetailShowsItsStaffWithPictures() throws Exception {
        RecyclerView shifts = tab(signIn(), 2);
        waitFor(() -> shifts.getAdapter().getItemCount() > 0);
        // Taps the same day 7 AM shift whose list row the previous test checked.
        tap(shifts, day(7), "AM|");
        OpenShiftDetailActivity detail = openShift();
        assertEquals(day(7), text(detail, R.id.txtForDate));
        assertEquals("AM", text(detail, R.id.txtStaffFrom));
        assertEquals("Training", text(detail, R.id.txtToStaff));
        assertEquals("Seminar Room", text(detail, R.id.txtRoom));
        assertEquals("Basic life support refresher", text(detail, R.id.txtNotes));
        // The 3 places required and the 1 assigned staff match the 1/3 shown in that shift's list
        // row.
        assertEquals("3", text(detail, R.id.txtStaffReq));
        assertTrue(detail.findViewById(R.id.btnClaim).isShown());
        assertEquals("Staff Assigned/Claimed - 1", text(detail, R.id.txtAssigned));
        // The gallery's first child is the one assigned colleague, shown with a name, an
        // assignment line whose start is fixed, and a loaded picture.
        View dan = ((ViewGroup) detail.findViewById(R.id.llStaffGallery)).getChildAt(0);
        assertEquals("Dan Brown", ((TextView) dan.findViewById(R.id.txtStaffName)).getText().toString());
        assertTrue(((TextView) dan.findViewById(R.id.txtDesc)).getText().toString().startsWith("Assigned by  Rota Admin, "));
        assertTrue(hasPicture(dan.findViewById(R.id.imgStaff)));
    }

    @Test
    public void claimAddsMeToTheShift() throws Exception {
        RecyclerView shifts = tab(signIn(), 2);
        waitFor(() -> shifts.getAdapter().getItemCount() > 0);
        // The PM shift three days ahead has 0 of its 2 places taken, so the claim can succeed.
        tap(shifts, day(3), "PM|0/2|");
        OpenShiftDetailActivity detail = openShift();
        press(detail, R.id.btnClaim);

        // A successful claim leaves the detail for My Rota; the open shift row must then read 1/2,
        // and the rota tab must hold the claimed entry.
        MainActivity main = next(MainActivity.class);
        assertEquals("Open shift claimed successfully.", ShadowToast.getTextOfLatestToast());
        RecyclerView after = tab(main, 2);
        waitFor(() -> after.getAdapter().getItemCount() > 0);
        assertTrue(lines(after).get(lines(after).indexOf(day(3)) + 1).startsWith("PM|1/2|"));
        RecyclerView rota = tab(main, 0);
        waitFor(() -> rota.getAdapter().getItemCount() > 0);
        tap(rota, day(3), "PM|");
        RotaDetailActivity entry = loaded(nextScreen(RotaDetailActivity.class)).get();
        assertEquals("Home Visits", text(entry, R.id.txtToStaff));
        assertTrue(text(entry, R.id.txtOSMsg).startsWith("You claimed this open shift on "));
        // A claimed entry offers Cancel Shift, which the next test uses on another claim.
        assertEquals(View.VISIBLE, entry.findViewById(R.id.btnCancelShift).getVisibility());
    }

    @Test
    public void cancelGivesTheClaimBack() throws Exception {
        RecyclerView rota = tab(signIn(), 0);
        waitFor(() -> rota.getAdapter().getItemCount() > 0);
        // Day 2's AM rota entry is a claimed Minor Ops session in Room 4; the tapped row's text is
        // returned and checked before cancelling.
        assertTrue(tap(rota, day(2), "AM|").endsWith("|Minor Ops|Room 4"));
        RotaDetailActivity entry = loaded(nextScreen(RotaDetailActivity.class)).get();
        press(entry, R.id.btnCancelShift);
        // Cancelling first asks for confirmation, and the request goes only when the dialog's
        // positive button is clicked.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to cancel this shift and all related swap information if any?",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        MainActivity main = next(MainActivity.class);
        assertEquals("Open shift claim cancelled.", ShadowToast.getTextOfLatestToast());
        RecyclerView after = tab(main, 0);
        waitFor(() -> after.getAdapter().getItemCount() > 0);
        // After the cancel, day 2's AM entry is the GP Surgery session in the same room again, and
        // its detail offers the Minor Ops open shift to claim.
        assertTrue(tap(after, day(2), "AM|").endsWith("|GP Surgery|Room 4"));
        entry = loaded(nextScreen(RotaDetailActivity.class)).get();
        assertEquals("An open shift of 'Minor Ops Clinic' is available to claim for this shift. Click on 'View' to see the details and claim.",
                text(entry, R.id.txtOSMsg));
    }

    /** The Claim button shows only while places remain before the cut-off, and the server's refusal is shown. */
    @Test
    public void claimTellsWhyNot() throws Exception {
        RecyclerView shifts = tab(signIn(), 2);
        waitFor(() -> shifts.getAdapter().getItemCount() > 0);
        // Day 5's PM shift is full at 1 of 1, so the Claim button is gone and a reason is shown
        // instead.
        tap(shifts, day(5), "PM|1/1|");
        OpenShiftDetailActivity full = openShift();
        assertEquals(View.GONE, full.findViewById(R.id.btnClaim).getVisibility());
        assertEquals("Shifts claimed already.", text(full, R.id.txtCantClaimReason));

        // Day 1's PM shift is past its cut-off date, which the reason text names.
        tap(shifts, day(1), "PM|");
        OpenShiftDetailActivity late = openShift();
        assertEquals(View.GONE, late.findViewById(R.id.btnClaim).getVisibility());
        assertTrue(text(late, R.id.txtCantClaimReason).startsWith("Shift cannot be claimed past cut-off date("));

        // Day 2's AM shift still has a place, so Claim shows, but this user has already claimed
        // it; the server's refusal appears in the error panel rather than as a toast.
        tap(shifts, day(2), "AM|1/2|");
        OpenShiftDetailActivity mine = openShift();
        press(mine, R.id.btnClaim);
        waitFor(() -> mine.findViewById(R.id.llError).getVisibility() == View.VISIBLE);
        assertEquals("You have already claimed this open shift.", text(mine, R.id.txtMsg));
    }

    @Test
    public void swapRequestNeedsAColleague() throws Exception {
        RecyclerView rota = tab(signIn(), 0);
        waitFor(() -> rota.getAdapter().getItemCount() > 0);
        tap(rota, day(5), "PM|");
        ActivityController<RotaDetailActivity> screen = loaded(nextScreen(RotaDetailActivity.class));
        RotaDetailActivity entry = screen.get();
        // Pressing Swap Request before a colleague is chosen only shows this message and stays on
        // the entry screen.
        press(entry, R.id.btnSwapReq);
        assertEquals("Staff required : Please select the staff with whom you want to swap the shift with.", text(entry, R.id.txtSwapMsg));

        // The entry screen is paused and stopped by hand while the staff picker is in front, so
        // that it can later be restarted and resumed as if the user had come back.
        press(entry, R.id.trSwapStaff);
        screen.pause().stop();
        RotaDetailStaffSelection staff = next(RotaDetailStaffSelection.class);
        RecyclerView list = staff.findViewById(R.id.rvSessType);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The picker must list exactly these two colleagues, in this order.
        assertEquals(List.of("Cara Patel (Surgery)", "Bob Jones (Not on rota)"), lines(list));
        tap(list, null, "Cara Patel");
        // The toolbar's home item closes the picker, and the choice must then show on the resumed
        // entry screen.
        staff.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        screen.restart().start().resume();
        assertEquals("Cara Patel", text(entry, R.id.txtStaffSelected));
        type(entry, R.id.txtSwapNotes, "Could you take my evening clinic?");
        // With a colleague and a note set, the second press sends the request and leads back to My
        // Rota.
        press(entry, R.id.btnSwapReq);

        RecyclerView after = tab(next(MainActivity.class), 0);
        assertEquals("Swap request sent.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> after.getAdapter().getItemCount() > 0);
        tap(after, day(5), "PM|");
        entry = loaded(nextScreen(RotaDetailActivity.class)).get();
        // The entry now offers a View button for the swap just requested.
        assertEquals("Click on 'View' button to see the requested swap details.", text(entry, R.id.txtSwapMsg));
        assertEquals(View.VISIBLE, entry.findViewById(R.id.btnViewSwap).getVisibility());
    }

    @Test
    public void swapsTabListsSentAndReceivedWithPictures() throws Exception {
        RecyclerView swaps = tab(signIn(), 3);
        waitFor(() -> swaps.getAdapter().getItemCount() > 0);
        List<String> rows = lines(swaps);
        // Two swaps are listed under day 2 and one under day 4; the swap sent to Cara Patel has no
        // fifth field.
        assertEquals(List.of(day(2), "AM|Ann Smith|Minor Ops Clinic|Bob Jones|Surgery", "AM|Ann Smith|Minor Ops Clinic|Cara Patel",
                day(4), "AM|Bob Jones|Minor Ops Clinic|Ann Smith|Surgery"), rows);
        for (View row : rows(swaps)) {
            // Date header rows have no imgFrom and are skipped; pictures load after the rows are
            // bound, so each swap row is waited on.
            if (row.findViewById(R.id.imgFrom) == null) continue;
            waitFor(() -> hasPicture(row.findViewById(R.id.imgFrom)) && hasPicture(row.findViewById(R.id.imgTo)));
        }
    }

    /** A pull-to-refresh that fails stops the spinner, and the next one that brings rows shows the list again. */
    @Test
    public void refreshAfterAFailureShowsTheListAgain() throws Exception {
        MainActivity main = signIn();
        // Runs the same check on Open Shifts (2) and Swaps (3), each of which loads through the
        // server method named below.
        for (int position : new int[] {2, 3}) {
            RecyclerView list = tab(main, position);
            waitFor(() -> list.getAdapter().getItemCount() > 0);
            SwipeRefreshLayout swipe = pages(main).getItem(position).getView().findViewById(R.id.swipeRefresh);
            // The tab's fragment is itself the refresh listener, so calling onRefresh directly
            // does what the pull gesture triggers.
            SwipeRefreshLayout.OnRefreshListener page = (SwipeRefreshLayout.OnRefreshListener) pages(main).getItem(position);
            String method = position == 2 ? "GetOpenshiftsForMobile" : "GetRotaSwaps";
            server.fail(method, 500, "");
            // The spinner is set first so that the isRefreshing check below can prove the failed
            // reply turned it off.
            swipe.setRefreshing(true); // the user pulls the list down
            page.onRefresh();
            // A 500 reply must hide the list as well as stop the spinner.
            waitFor(() -> list.getVisibility() == View.GONE);
            assertFalse(method, swipe.isRefreshing());

            // With the failure cleared, the same pull brings rows, and the hidden list must be
            // visible again.
            server.clearFailure(method);
            swipe.setRefreshing(true);
            page.onRefresh();
            waitFor(() -> list.getAdapter().getItemCount() > 0);
            assertEquals(method, View.VISIBLE, list.getVisibility());
        }
    }

    /** Pulling again while the first page is on its way lists each open shift once. */
    @Test
    public void secondPullListsEachShiftOnce() throws Exception {
        MainActivity main = signIn();
        RecyclerView shifts = tab(main, 2);
        waitFor(() -> shifts.getAdapter().getItemCount() > 0);
        // Captures the lines of the first load, to compare after two refreshes.
        List<String> once = lines(shifts);
        FragmentOpenShift page = (FragmentOpenShift) pages(main).getItem(2);
        // Two refreshes in a row, before the first reply has come; if both replies were added to
        // the list, the lines would no longer match.
        page.onRefresh();
        page.onRefresh();
        waitFor(() -> shifts.getAdapter().getItemCount() > 0);
        // Lets both replies arrive before comparing.
        settle();
        assertEquals(once, lines(shifts));
    }

    /** Open Shifts and Swaps drop the replies that come after My Rota has gone (e.g. on rotation). */
    @Test
    public void listRepliesAfterTheScreenHasGone() throws Exception {
        // Keeps the controller rather than the activity so that the screen can be destroyed while
        // list requests are in flight.
        ActivityController<MainActivity> screen = signInScreen("DEMO", "ann.smith@example.com", "secret1");
        RecyclerView rota = tab(screen.get(), 0);
        waitFor(() -> rota.getAdapter().getItemCount() > 0);
        settle();
        ((TabLayout) screen.get().findViewById(R.id.tab_layout)).getTabAt(3).select();
        // Destroys My Rota after the Swaps tab was selected; the test passes only if the replies
        // that follow throw nothing.
        screen.pause().stop().destroy();
        settle(); // their replies come to the fragments that have left it, and must not throw
    }

    /** An open shift closed (e.g. rotated) before its details came opens no dialog on the gone screen. */
    @Test
    public void openShiftDetailGoneBeforeItsReply() throws Exception {
        RecyclerView shifts = tab(signIn(), 2);
        waitFor(() -> shifts.getAdapter().getItemCount() > 0);
        tap(shifts, day(7), "AM|");
        // Keeps the controller so that the detail screen can be destroyed before its details reply
        // is handled.
        ActivityController<OpenShiftDetailActivity> screen = nextScreen(OpenShiftDetailActivity.class);
        screen.pause().stop().destroy();
        Thread.sleep(1000); // the details reply arrives
        synchronized (server.state()) { // a staff list request would wait here
            // Running the main looper hands the reply to the destroyed screen while the lock is
            // held, and the latest dialog must not be showing.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** Staff without a picture leave the details, the staff and the Claim button on screen. */
    @Test
    public void openShiftDetailWithoutPictures() throws Exception {
        // Every profile picture request answers 404 from the start, so openShift() is not used
        // here: it would wait for pictures that never come.
        server.fail("profilepic.ashx", 404, "");
        RecyclerView shifts = tab(signIn(), 2);
        waitFor(() -> shifts.getAdapter().getItemCount() > 0);
        tap(shifts, day(7), "AM|");
        OpenShiftDetailActivity detail = next(OpenShiftDetailActivity.class);
        // Waits for the assigned count instead of for pictures.
        waitFor(() -> text(detail, R.id.txtAssigned).length() > 0);
        settle();
        assertEquals(View.GONE, detail.findViewById(R.id.llError).getVisibility());
        assertTrue(detail.findViewById(R.id.btnClaim).isShown());
        assertEquals("Staff Assigned/Claimed - 1", text(detail, R.id.txtAssigned));
    }

    /** A recycled swap row shows no picture of the staff it showed before, even one that comes late. */
    @Test
    public void recycledSwapRowShowsNoEarlierPicture() throws Exception {
        // Adds 12 swaps from staff 2 to staff 1, with ids 10 to 21 on days 20 to 31 ahead, under
        // the state's lock, so the list is long enough to scroll and reuse rows.
        synchronized (server.state()) {
            for (int i = 0; i < 12; i++) {
                State.Swap w = new State.Swap();
                w.id = 10 + i;
                w.date = LocalDate.now().plusDays(20 + i);
                w.shiftId = 1;
                w.staffIdFrom = 2;
                w.staffIdTo = 1;
                server.state().swaps.add(w);
            }
        }
        RecyclerView swaps = tab(signIn(), 3);
        waitFor(() -> swaps.getAdapter().getItemCount() > 0);
        settle(); // the first rows show their pictures
        swaps.setItemViewCacheSize(0); // a view that leaves is reused at once
        ((LinearLayoutManager) swaps.getLayoutManager()).scrollToPositionWithOffset(5, 0); // the swaps added above
        // A 1080×400 list fits only a few rows, so the scroll below must move views on to new
        // rows.
        swaps.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        swaps.layout(0, 0, 1080, 400); // these rows ask for their pictures
        // Gives the pictures asked for by these rows time to start loading before every picture is
        // made to fail.
        Thread.sleep(1000);
        server.fail("profilepic.ashx", 404, ""); // from here on every picture fails
        swaps.scrollBy(0, 600); // their views move on to the rows below
        settle();
        // Every swap row now on screen was bound after pictures began to fail, so any picture it
        // holds can only be one left over from the row that used its view before.
        for (int i = 0; i < swaps.getChildCount(); i++) {
            View row = swaps.getChildAt(i);
            if (row.findViewById(R.id.imgFrom) == null) continue;
            assertFalse(texts(row), hasPicture(row.findViewById(R.id.imgFrom)) || hasPicture(row.findViewById(R.id.imgTo)));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the open shift detail that a tap started and waits until its staff have their pictures. */
    private static OpenShiftDetailActivity openShift() {
        // Waits for either the assigned count or an error message, so a failed load also returns;
        // it then waits on each gallery picture in turn.
        OpenShiftDetailActivity detail = next(OpenShiftDetailActivity.class);
        ViewGroup gallery = detail.findViewById(R.id.llStaffGallery);
        waitFor(() -> text(detail, R.id.txtAssigned).length() > 0 || text(detail, R.id.txtMsg).length() > 0);
        for (int i = 0; i < gallery.getChildCount(); i++) {
            ImageView picture = gallery.getChildAt(i).findViewById(R.id.imgStaff);
            waitFor(() -> hasPicture(picture));
        }
        return detail;
    }

    /** Lets the replies on their way arrive, and the main looper's clock run past the lists' 1.5 s delay. */

    private static boolean hasPicture(ImageView view) {
        // A picture counts only when the view holds a BitmapDrawable with a bitmap; any other
        // drawable counts as no picture.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }
}
