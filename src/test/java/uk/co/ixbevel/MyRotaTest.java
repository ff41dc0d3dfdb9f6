/*
 * Drives the My Rota screen against a test server whose state the tests edit directly, always
 * under a lock on server.state(), so that the app's next load sees the change. Each test signs in,
 * selects a tab through tab(), waits for that tab's RecyclerView to fill, and compares the rows
 * read back by lines() with what the seed data predicts. In those rows a date header is a bare
 * date and an entry is its fields joined by '|'. Load failures are switched on per server method
 * with server.fail and off with clearFailure. Pulls go through pull(), which sets the spinner
 * before calling the page's onRefresh, as a swipe would.
 */
package uk.co.ixbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import rotaserver.State;
import uk.co.ixbevel.core.MainActivity;
import uk.co.ixbevel.core.RotaDetailActivity;
import uk.co.ixbevel.core.RotaDetailSessTypeSelection;
import uk.co.ixbevel.core.RotaFilterActivity;
import uk.co.ixbevel.core.RotaSessTypeSelection;
import uk.co.ixbevel.core.RotaShiftSelection;
import uk.co.ixbevel.core.RotaStatusSelection;
import uk.co.ixbevel.model.FragmentRota;
import uk.co.ixbevel.model.ViewPagerAdapter;
import uk.co.ixbevel.serv.Common;

/** My Rota's Rota and Requests tabs: the list, its filter, an entry's detail and a change request. */
public class MyRotaTest extends AppTestBase {

    @Test
    public void rotaTabListsMyEntriesUnderDateHeaders() throws Exception {
        // Tab 0 is the Rota list; tab 1 is the Requests list.
        RecyclerView rota = tab(signIn(), 0);
        waitFor(() -> rota.getAdapter().getItemCount() > 0);
        List<String> rows = lines(rota);
        assertEquals(day(0), rows.get(0));
        // Each entry row starts with its shift and ends with its session type and room; the time
        // in between is left unchecked.
        assertTrue(rows.get(1), rows.get(1).startsWith("AM|") && rows.get(1).endsWith("|GP Surgery|Room 1"));
        assertTrue(rows.get(2), rows.get(2).startsWith("PM|") && rows.get(2).endsWith("|Admin / Paperwork|Office"));
        assertEquals(day(1), rows.get(3));
        // The expected count comes from the seed itself: staff 1's entries dated before today plus
        // 14, so the default window covers days 0 to 13.
        long mine = server.state().rota.stream().filter(e -> e.staffId == 1 && e.date.isBefore(LocalDate.now().plusDays(14))).count();
        // Rows are told apart by the '|': only entries contain one, and headers never do.
        assertEquals(mine, rows.stream().filter(r -> r.contains("|")).count());
        // Fourteen weekday headers means one header for each day of the fourteen-day window.
        assertEquals(14, rows.stream().filter(r -> r.matches("\\w+day, .*")).count());
    }

    /** Pull-to-refresh starts the paging afresh: the earlier rows neither keep a further page open nor hide the empty message. */
    @Test
    public void pullToRefreshLoadsThePeriodAgain() throws Exception {
        MainActivity main = signIn();
        RecyclerView rota = tab(main, 0);
        waitFor(() -> rota.getAdapter().getItemCount() > 0);
        FragmentRota page = (FragmentRota) pages(main).getItem(0);

        // Keeps only today's entries, which are an AM and a PM row, so the refreshed list should
        // be one header and two entries.
        synchronized (server.state()) { server.state().rota.removeIf(e -> e.staffId == 1 && e.date.isAfter(LocalDate.now())); }
        page.onRefresh();
        // The refresh may clear the list before it refills, so this waits for more than a single
        // row rather than for any row.
        waitFor(() -> lines(rota).size() > 1);
        List<String> rows = lines(rota);
        assertEquals(3, rows.size());
        assertEquals(day(0), rows.get(0));
        assertTrue(rows.get(2), rows.get(2).endsWith("|Admin / Paperwork|Office"));

        // With none of staff 1's entries left, the message names the same window, date(0) to
        // date(13), that the list covered.
        synchronized (server.state()) { server.state().rota.removeIf(e -> e.staffId == 1); }
        page.onRefresh();
        TextView msg = page.getView().findViewById(R.id.txtMsg);
        waitFor(() -> msg.getText().length() > 0);
        assertEquals("Rota not available for dates from " + Common.displayDate(date(0)) + " - " + Common.displayDate(date(13))
                + ". Please check filter for dates.", msg.getText().toString());
        // The earlier rows must be gone too, not kept under the message.
        assertEquals(0, rota.getAdapter().getItemCount());
    }

    @Test
    public void filterChoicesAreSavedAndNarrowTheRota() throws Exception {
        MainActivity main = signIn();
        tab(main, 0);
        // The filter opens from an icon in the action bar's custom view, not from a menu item.
        main.getSupportActionBar().getCustomView().findViewById(R.id.imgFilter).performClick();
        RotaFilterActivity filter = next(RotaFilterActivity.class);
        click(filter, R.id.txtDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate from = LocalDate.now().plusDays(3);
        // DatePicker months run from 0, so the month from LocalDate is lowered by one; for
        // example, March is passed as 2.
        picker.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Spinner weeks = filter.findViewById(R.id.drpWeeks);
        waitFor(() -> weeks.getChildCount() > 0); // laid out: the spinner has reported its first selection
        // Position 0 is the one-week choice, which shows as "1" further down.
        weeks.setSelection(0);
        // Changing the selection relays the spinner out, so this waits again before the screen is
        // left.
        waitFor(() -> weeks.getChildCount() > 0);

        click(filter, R.id.trSessType);
        // pick returns the filter screen that opens after Up, and the variable is reassigned so
        // that later clicks reach that live screen.
        filter = pick(RotaSessTypeSelection.class, R.id.rvSessType, "Surgery", "Training");
        click(filter, R.id.trShift);
        filter = pick(RotaShiftSelection.class, R.id.rvShift, "AM");
        click(filter, R.id.trStatus);
        filter = pick(RotaStatusSelection.class, R.id.rvStatus, "Approved", "Rejected");
        assertEquals(Common.displayDate(date(3)), text(filter, R.id.txtDate));
        assertEquals("1", ((Spinner) filter.findViewById(R.id.drpWeeks)).getSelectedItem());
        assertEquals("2 selected", text(filter, R.id.txtSess));
        // The shift count shows in txtStaffFrom on this screen.
        assertEquals("1 selected", text(filter, R.id.txtStaffFrom));
        assertEquals("2 selected", text(filter, R.id.txtStatus));

        filter.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Up from the filter leads to a new MainActivity, so its Rota tab has to be fetched again.
        RecyclerView rota = tab(next(MainActivity.class), 0);
        waitFor(() -> rota.getAdapter().getItemCount() > 0);
        List<String> rows = lines(rota);
        // The window covers days 3 to 9. With AM only, two session types and two statuses, one
        // entry is left at each end of it: two headers and two entries.
        assertEquals(4, rows.size());
        assertEquals(day(3), rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith("AM|") && rows.get(1).endsWith("|Training|Seminar Room"));
        assertEquals(day(9), rows.get(2));
        assertTrue(rows.get(3), rows.get(3).endsWith("|GP Surgery|Room 1"));
    }

    @Test
    public void tappingAnEntryOpensItsDetail() throws Exception {
        RecyclerView rota = tab(signIn(), 0);
        waitFor(() -> rota.getAdapter().getItemCount() > 0);
        // tap returns the tapped card's text, which is used below to check the time shown on the
        // detail screen.
        String card = tap(rota, day(3), "AM|");
        RotaDetailActivity detail = loaded(nextScreen(RotaDetailActivity.class)).get();
        assertEquals(day(3), text(detail, R.id.txtForDate));
        assertEquals("AM", text(detail, R.id.txtStaffFrom));
        assertTrue(card.contains("|" + text(detail, R.id.txtTime) + "|"));
        assertEquals("Training", text(detail, R.id.txtToStaff));
        assertEquals("5", text(detail, R.id.txtHours));
        assertEquals("Seminar Room", text(detail, R.id.txtRoom));
        assertEquals("Changed on request", text(detail, R.id.txtNotes));
        assertTrue(text(detail, R.id.txtCreated).startsWith("Rota Admin, "));
        // The message on the detail screen reports the seeded change request for this entry and
        // its 'Approved' status.
        assertEquals("Your change request for session type Training on date " + Common.displayDate(date(-5))
                + " has been 'Approved'.", text(detail, R.id.txtRRMsg));
    }

    @Test
    public void changeRequestNeedsATypeAndThenShowsAsPending() throws Exception {
        RecyclerView rota = tab(signIn(), 0);
        waitFor(() -> rota.getAdapter().getItemCount() > 0);
        tap(rota, day(1), "AM|");
        ActivityController<RotaDetailActivity> screen = loaded(nextScreen(RotaDetailActivity.class));
        RotaDetailActivity detail = screen.get();
        // The submit button is the first child of the trRRButton row.
        View submit = ((ViewGroup) detail.findViewById(R.id.trRRButton)).getChildAt(0);
        assertTrue(submit.isShown());
        submit.performClick();
        // Submitting without a chosen type shows this message in place of a request.
        assertEquals("Session type required : Please select the session type you want to change to.", text(detail, R.id.txtRRMsg));

        // press is used here rather than click; the detail screen is then paused and stopped by
        // hand, because the selection screen covers it.
        press(detail, R.id.trSessType);
        screen.pause().stop();
        RotaDetailSessTypeSelection types = next(RotaDetailSessTypeSelection.class);
        RecyclerView list = types.findViewById(R.id.rvSessType);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        tap(list, null, "Admin");
        types.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Bringing the detail screen back through restart, start and resume lets it pick up the
        // type chosen on the selection screen.
        screen.restart().start().resume();
        assertEquals("Admin", text(detail, R.id.txtSessSelected));
        type(detail, R.id.txtReqNotes, "Audit week");
        submit.performClick();

        // A successful submit leads to MainActivity, and the new request is expected on the
        // Requests tab.
        RecyclerView requests = tab(next(MainActivity.class), 1);
        assertEquals("Rota change request submitted.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> requests.getAdapter().getItemCount() > 0);
        tap(requests, day(1), "AM|");
        detail = loaded(nextScreen(RotaDetailActivity.class)).get();
        // The new request shows as 'Pending', and the type row is hidden, so no second request can
        // be started for the entry.
        assertEquals("Your change request for session type Admin on date " + Common.displayDate(date(0))
                + " is in status 'Pending'.", text(detail, R.id.txtRRMsg));
        assertEquals(View.GONE, detail.findViewById(R.id.trSessType).getVisibility());
    }

    @Test
    public void requestsTabListsMyRequests() throws Exception {
        RecyclerView requests = tab(signIn(), 1);
        waitFor(() -> requests.getAdapter().getItemCount() > 0);
        List<String> rows = lines(requests);
        // Three date headers, each followed by one request row.
        assertEquals(6, rows.size());
        assertEquals(day(0), rows.get(0));
        // A request row ends with its from type and its requested type.
        assertTrue(rows.get(1), rows.get(1).startsWith("AM|") && rows.get(1).endsWith("|Surgery|Admin"));
        assertEquals(day(3), rows.get(2));
        assertTrue(rows.get(3), rows.get(3).endsWith("|Surgery|Training"));
        assertEquals(day(9), rows.get(4));
        assertTrue(rows.get(5), rows.get(5).endsWith("|Surgery|Home Visits"));
    }

    @Test
    public void emptyTabsSayWhy() throws Exception {
        // This user, from another organisation, has no requests, open shifts or swaps, so tabs 1
        // to 3 each show an empty-list message.
        MainActivity main = signIn("NORTH", "eve.green@example.com", "secret5");
        assertEquals("Rota request list is empty.", message(main, 1));
        assertEquals("You don't have any open shifts to claim.", message(main, 2));
        assertTrue(message(main, 3).startsWith("Swap list is empty. "));
    }

    /** A failed load stops the pull's spinner, and a later pull that succeeds shows the list again. */
    @Test
    public void aPullAfterAFailedLoadShowsTheListAgain() throws Exception {
        MainActivity main = signIn();
        // These method names are indexed by tab position: the rota load for tab 0 and the request
        // load for tab 1.
        String[] methods = {"getRotaWithStatus", "GetRotaRequestForMobile"};
        for (int position = 0; position < 2; position++) {
            RecyclerView list = tab(main, position);
            waitFor(() -> list.getAdapter().getItemCount() > 0);
            Fragment page = pages(main).getItem(position);
            SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipeRefresh);
            // The two tabs fail with different codes, 500 for the rota and 0 for the requests,
            // both with an empty body.
            server.fail(methods[position], position == 0 ? 500 : 0, "");
            pull(page);
            // The spinner must stop after the failure, or the second pull below would meet a
            // refresh already in progress.
            waitFor(() -> !swipe.isRefreshing());
            server.clearFailure(methods[position]);
            pull(page);
            waitFor(() -> list.getAdapter().getItemCount() > 0);
            // After a failure the list must be visible again, not left hidden behind a message.
            assertEquals(View.VISIBLE, list.getVisibility());
        }
    }

    /** A later page that brings no rows ends the paging and takes its loading row away. */
    @Test
    public void anEmptyLaterPageEndsThePaging() throws Exception {
        // Seventeen extra requests push the Requests tab past one page, so its first page ends in
        // a loading row.
        addRequests(17);
        MainActivity main = signIn();
        for (int position = 0; position < 2; position++) {
            RecyclerView list = tab(main, position);
            waitFor(() -> list.getAdapter().getItemCount() > 0);
            int shown = list.getAdapter().getItemCount(); // the first page and its loading row
            if (position == 1) // the rota has nothing after its first window; 3 requests leave no second page
                synchronized (server.state()) { server.state().rotaRequests.removeIf(q -> q.id > 10); }
            // Scrolling far past the end asks for the next page.
            list.scrollBy(0, 100000);
            // The empty page removes only the loading row, so the count drops by exactly one.
            waitFor(() -> list.getAdapter().getItemCount() == shown - 1);
            // The new last row is a real entry, not a leftover loading row.
            assertTrue(lines(list).get(shown - 2).contains("|"));
        }
    }

    /** A load that fails after the user has left My Rota is dropped without a crash. */
    @Test
    public void aLoadFailingAfterLeavingMyRotaIsDropped() throws Exception {
        // The controller is kept so the screen can be destroyed while its loads are still failing.
        ActivityController<MainActivity> screen = signInScreen("DEMO", "ann.smith@example.com", "secret1");
        RecyclerView rota = tab(screen.get(), 0);
        // The ViewPager also builds the neighbouring Requests page, so that page's view is waited
        // for as well.
        waitFor(() -> rota.getAdapter().getItemCount() > 0 && pages(screen.get()).getItem(1).getView() != null);
        RecyclerView requests = pages(screen.get()).getItem(1).getView().findViewById(R.id.recyclerView);
        waitFor(() -> requests.getAdapter().getItemCount() > 0);
        server.fail("getRotaWithStatus", 0, "");
        server.fail("GetRotaRequestForMobile", 0, "");
        // Both tabs pull into the failures, and then the screen is destroyed at once, before the
        // replies come back.
        for (int position = 0; position < 2; position++) pull(pages(screen.get()).getItem(position));
        screen.pause().stop().destroy();
        // The check is that no dialog is left showing after the late failures arrive for the
        // destroyed screen.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** A pull while a further page is on its way shows the fresh first page alone. */
    @Test
    public void aPullWhileAPageIsOnItsWayShowsTheFirstPageAlone() throws Exception {
        // Extra requests give the Requests tab a second page.
        addRequests(17);
        synchronized (server.state()) {
            // Two entries on days 14 and 15 lie past the first fourteen-day window, so the Rota
            // tab has a later page as well; their ids are 3014 and 3015.
            for (int day = 14; day < 16; day++) {
                State.RotaEntry e = new State.RotaEntry();
                e.id = 3000 + day;
                e.staffId = 1;
                e.shiftId = 1;
                e.sessionTypeId = 1;
                e.date = LocalDate.now().plusDays(day);
                server.state().rota.add(e);
            }
        }
        MainActivity main = signIn();
        for (int position = 0; position < 2; position++) {
            RecyclerView list = tab(main, position);
            waitFor(() -> list.getAdapter().getItemCount() > 0);
            List<String> first = lines(list);
            // The scroll sends the next-page request, and the pull follows straight after, before
            // that page has come back.
            list.scrollBy(0, 100000);
            pull(pages(main).getItem(position));
            waitFor(() -> list.getAdapter().getItemCount() > 0);
            // settle gives the late page time to arrive, so that the comparison below would catch
            // it if it were added to the fresh list.
            settle();
            // Only the first page shows, unchanged: the late page must be dropped and no loading
            // row left at the end.
            assertEquals(first, lines(list));
        }
    }

    /** Requests refreshed down to one page show every request, none of them as a loading row. */
    @Test
    public void requestsRefreshedToOnePageShowEveryRequest() throws Exception {
        addRequests(17);
        MainActivity main = signIn();
        RecyclerView requests = tab(main, 1);
        waitFor(() -> requests.getAdapter().getItemCount() > 0);
        // Back to the four seeded requests, which fit on one page.
        synchronized (server.state()) { server.state().rotaRequests.removeIf(q -> q.id > 10); }
        pull(pages(main).getItem(1));
        waitFor(() -> requests.getAdapter().getItemCount() > 0);
        List<String> rows = lines(requests);
        // Three headers and three requests; the last row must be a request and not the loading row
        // of a page that was open before.
        assertEquals(rows.toString(), 6, rows.size());
        assertTrue(rows.get(5), rows.get(5).endsWith("|Surgery|Home Visits"));
    }

    /** Going Up from the session type list after it failed to load keeps the type chosen before. */
    @Test
    public void sessionTypeChoiceSurvivesAListThatFailedToLoad() throws Exception {
        RecyclerView rota = tab(signIn(), 0);
        waitFor(() -> rota.getAdapter().getItemCount() > 0);
        tap(rota, day(1), "AM|");
        ActivityController<RotaDetailActivity> screen = loaded(nextScreen(RotaDetailActivity.class));
        RotaDetailActivity detail = screen.get();
        press(detail, R.id.trSessType);
        RotaDetailSessTypeSelection types = next(RotaDetailSessTypeSelection.class);
        RecyclerView list = types.findViewById(R.id.rvSessType);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Admin is chosen first, on a list that loaded normally.
        tap(list, null, "Admin");
        types.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        // The second time, the session type list fails to load.
        server.fail("getSimpleSessType", 500, "");
        press(detail, R.id.trSessType);
        RotaDetailSessTypeSelection failed = next(RotaDetailSessTypeSelection.class);
        // The wait ends when the failed list's message is filled in.
        waitFor(() -> text(failed, R.id.txtMsg).length() > 0);
        failed.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The detail screen goes through stop and restart, as it does on return from another
        // screen, and must still show the earlier choice.
        screen.pause().stop().restart().start().resume();
        assertEquals("Admin", text(detail, R.id.txtSessSelected));
    }

    // ---------------------------------------------------------------- helpers (OpenShiftSwapTest uses them too)

    static ViewPagerAdapter pages(MainActivity main) {
        // The ViewPager's adapter gives the Fragment behind each tab position.
        return (ViewPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter();
    }

    /** Taps the tab at this position and returns the list of its page. */
    static RecyclerView tab(MainActivity main, int position) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Tabs are only counted once they exist, so a position is never selected before its tab is
        // there.
        waitFor(() -> tabs.getTabCount() > position);
        tabs.getTabAt(position).select();
        // A page's Fragment has no view until the ViewPager has created it.
        waitFor(() -> pages(main).getItem(position).getView() != null);
        return pages(main).getItem(position).getView().findViewById(R.id.recyclerView);
    }

    /** The message a tab's page shows once it has loaded. */
    static String message(MainActivity main, int position) {
        tab(main, position);
        TextView msg = pages(main).getItem(position).getView().findViewById(R.id.txtMsg);
        // The message is blank until the load ends, so a non-empty text marks the load as done.
        waitFor(() -> msg.getText().length() > 0);
        return msg.getText().toString();
    }

    /** Ticks these rows on a rota filter selection screen, goes Up, and returns the filter screen that opens. */
    static RotaFilterActivity pick(Class<? extends Activity> screen, int listId, String... names) {
        Activity selection = next(screen);
        RecyclerView list = selection.findViewById(listId);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Each name is tapped once, so a name given twice would be ticked and then unticked.
        for (String name : names) tap(list, null, name);
        selection.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Up from the selection screen reopens the filter screen, which is returned so callers act
        // on it.
        return next(RotaFilterActivity.class);
    }

    /** Pulls a list page down as a user does: its spinner shows and it refreshes. */
    static void pull(Fragment page) {
        ((SwipeRefreshLayout) page.getView().findViewById(R.id.swipeRefresh)).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
    }

    /** Adds rejected change requests of Ann's first rota entry, ids 11 on (the seed's are 1 to 4). */
    private void addRequests(int count) {
        // Same lock as the tests, so the server never reads the list halfway through an edit.
        synchronized (server.state()) {
            for (int i = 0; i < count; i++) {
                State.RotaRequest q = new State.RotaRequest();
                // Ids run from 11 to 10 + count, so removeIf(q -> q.id > 10) strips exactly these
                // rows again.
                q.id = 11 + i;
                q.rotaDetailId = 1001;
                q.staffId = 1;
                q.fromSessionTypeId = 1;
                q.reqSessionTypeId = 2;
                q.statusId = 3;
                q.applied = System.currentTimeMillis();
                server.state().rotaRequests.add(q);
            }
        }
    }

    /** Gives the app's pending requests and delayed rows time to come in. */

    /** Waits until a rota entry's detail has loaded. */
    static ActivityController<RotaDetailActivity> loaded(ActivityController<RotaDetailActivity> screen) {
        // A filled-in date means the entry loaded; a filled-in message means the load failed.
        // Either one ends the wait.
        waitFor(() -> text(screen.get(), R.id.txtForDate).length() > 0 || text(screen.get(), R.id.txtMsg).length() > 0);
        return screen;
    }

}
