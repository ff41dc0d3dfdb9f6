/*
 * Drives the Leave screens as a user would, through AppTestBase against the rota server, and
 * checks what the list, forms, pickers and detail show and what the server stores. The helpers at
 * the end chain together: openLeave reaches the list from My Rota, openAdd and openFilter tap
 * action-bar icons, openPicker stops the screen underneath and waits for the picker's rows, and
 * choose taps rows, goes Up and brings the stopped screen back. Tests seed or read server.state()
 * inside a synchronized block, make an endpoint fail with server.fail, and inspect the requests
 * sent through server.calls.
 */
package uk.co.ixbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import rotaserver.State;
import uk.co.ixbevel.core.LeaveActivity;
import uk.co.ixbevel.core.LeaveAddActivity;
import uk.co.ixbevel.core.LeaveBalanceSelection;
import uk.co.ixbevel.core.LeaveDetailActivity;
import uk.co.ixbevel.core.LeaveFilterActivity;
import uk.co.ixbevel.core.LeaveFilterTypeSelection;
import uk.co.ixbevel.core.LeaveShiftSelection;
import uk.co.ixbevel.core.LeaveStatusSelection;
import uk.co.ixbevel.serv.Common;

/** The Leave section: list, filter, balances, apply, edit, detail, comment and delete. */
public class LeaveTest extends AppTestBase {

    // Seed leave of ann (days from today): 1 Annual d20-24 applied, 2 Annual d30 approved,
    // 3 Study d8 applied (half day), 4 Annual d40-41 rejected.

    @Test
    public void listShowsTheStaffsLeaveFromTheFilterDate() throws Exception {
        // The cards come in descending seed id (4, 3, 2, 1), not in date order. The icons map
        // status to image: applied gives a blue tick, approved a green tick, rejected ic_rejected.
        // The amounts come from the seed: d30 is one day at 7.5 hours, d20 to d24 is 37.5, and the
        // half-day Study Leave is 3.75.
        assertEquals(List.of(
                "Annual Leave, 15 hours | " + days(40, 41) + " | ic_rejected",
                "Study Leave, 3.75 hours | " + days(8, 8) + " | ic_blue_tick",
                "Annual Leave, 7.5 hours | " + days(30, 30) + " | ic_green_tick",
                "Annual Leave, 37.5 hours | " + days(20, 24) + " | ic_blue_tick"), cards(openLeave(signIn())));
    }

    @Test
    public void filterDateTypesStatusesAndSortChangeTheList() throws Exception {
        // The filter screen is kept as a controller because openPicker must pause and stop it.
        ActivityController<LeaveFilterActivity> filter = openFilter(openLeave(signIn()));
        pickDate(filter.get(), R.id.txtDate, fromToday(21));
        click(filter.get(), R.id.chkSBA);
        // under is null because going Up from the status picker starts a new filter screen rather
        // than resuming the old one; next picks that new screen up.
        choose(openPicker(filter, R.id.trStatus, LeaveStatusSelection.class, R.id.rvStatus), R.id.rvStatus, null, "Applied", "Rejected");
        LeaveFilterActivity again = next(LeaveFilterActivity.class);
        assertEquals("2 selected", text(again, R.id.txtStatus));
        again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        LeaveActivity list = next(LeaveActivity.class);
        // Leave 1 (d20 to d24) still passes a from date of d21, so a leave is kept when its range
        // reaches the date, not only when it starts on or after it. Leave 2 is dropped by status
        // and leave 3 by date. The order is now ascending, the reverse of the unfiltered list.
        assertEquals(List.of(
                "Annual Leave, 37.5 hours | " + days(20, 24) + " | ic_blue_tick",
                "Annual Leave, 15 hours | " + days(40, 41) + " | ic_rejected"), cards(list));

        filter = openFilter(list);
        // Study Leave only matches leave 3, which lies before d21, so no row is left and the empty
        // message shows the stored from date.
        choose(openPicker(filter, R.id.trLeaveType, LeaveFilterTypeSelection.class, R.id.rvLeaveType), R.id.rvLeaveType, null, "Study Leave");
        next(LeaveFilterActivity.class).onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        list = next(LeaveActivity.class);
        assertEquals(List.of(), cards(list));
        assertEquals("Leave not available for dates from " + shown(21) + ". Please check filter settings for any filter applied.",
                text(list, R.id.txtMsg));
    }

    @Test
    public void typePickerShowsTheBalancesOfTheDefaultAccrualPeriod() throws Exception {
        // With this accrual period, the type picker shows only Annual Leave's 210, a blank for
        // types without a balance, and a title whose total equals that single balance.
        server.state().staff(1).defAccId = 1; // ann's period of last year: Annual Leave 210, nothing booked
        LeaveBalanceSelection picker = openPicker(openAdd(openLeave(signIn())), R.id.trLeaveType, LeaveBalanceSelection.class, R.id.rvLeaveType);
        assertEquals("Remaining :210", remainingText(picker, "Annual Leave"));
        assertEquals("", remainingText(picker, "Study Leave"));
        assertEquals("Overall remaining :210", picker.getSupportActionBar().getTitle());
    }

    @Test
    public void applyForADayOrMoreShowsInListDetailAndBalance() throws Exception {
        LeaveActivity list = openLeave(signIn());
        ActivityController<LeaveAddActivity> add = openAdd(list);
        LeaveBalanceSelection picker = openPicker(add, R.id.trLeaveType, LeaveBalanceSelection.class, R.id.rvLeaveType);
        // The balance is read before the type is chosen, because choose closes the picker.
        double before = remaining(picker, "Study Leave");
        choose(picker, R.id.rvLeaveType, add, "Study Leave");
        assertEquals("Study Leave", text(add.get(), R.id.txtLTSelected));
        pickDate(add.get(), R.id.txtFromDate, fromToday(0));
        // The to date is set through its calendar icon, not through a text field.
        pickDate(add.get(), R.id.imgToDatePick, fromToday(1));
        type(add.get(), R.id.txtSess, "15");
        type(add.get(), R.id.txtNotes, "Exam week.");
        click(add.get(), R.id.btnLeaveReq);
        list = next(LeaveActivity.class);
        assertEquals("Leave request submitted.", ShadowToast.getTextOfLatestToast());
        // The new request is the first card because cards come in descending id order, and a new
        // request gets the highest id.
        assertEquals("Study Leave, 15 hours | " + days(0, 1) + " | ic_blue_tick", cards(list).get(0));
        LeaveDetailActivity detail = openCard(list, days(0, 1));
        assertEquals("AM, PM", text(detail, R.id.txtSess));
        // Notes load after the leave itself, so the test waits for them. Each entry is the
        // author's name, then CR LF, then the text.
        waitFor(() -> text(detail, R.id.txtNotes).contains("Ann Smith\r\nExam week."));
        picker = openPicker(openAdd(list), R.id.trLeaveType, LeaveBalanceSelection.class, R.id.rvLeaveType);
        // The remaining balance drops by exactly the 15 hours entered; the 0.001 delta absorbs
        // double rounding.
        assertEquals(before - 15, remaining(picker, "Study Leave"), 0.001);
    }

    @Test
    public void lessThanADayTakesItsAmountFromTheWorkingPattern() throws Exception {
        // bob is used because his leave is measured in days (the card reads 0.5 days) and his
        // amount comes from his working pattern.
        LeaveActivity list = openLeave(signIn("DEMO", "bob.jones@example.com", "secret2"));
        ActivityController<LeaveAddActivity> add = openAdd(list);
        choose(openPicker(add, R.id.trLeaveType, LeaveBalanceSelection.class, R.id.rvLeaveType), R.id.rvLeaveType, add, "Annual Leave");
        click(add.get(), R.id.radHalfday);
        LocalDate d = fromToday(8);
        while (d.getDayOfWeek().getValue() > 5) d = d.plusDays(1);
        pickDate(add.get(), R.id.txtFromDate, d);
        // The amount is filled in by a server lookup after the date is picked, hence the wait.
        waitFor(() -> text(add.get(), R.id.txtSess).equals("0.5"));
        choose(openPicker(add, R.id.trShift, LeaveShiftSelection.class, R.id.rvShift), R.id.rvShift, add, "PM");
        assertEquals("1 selected", text(add.get(), R.id.txtSession));
        click(add.get(), R.id.btnLeaveReq);

        // Less than a day has the same from and to date.
        String dates = shown(d) + " - " + shown(d);
        list = next(LeaveActivity.class);
        assertEquals("Annual Leave, 0.5 days | " + dates + " | ic_blue_tick", cards(list).get(0));
        LeaveDetailActivity detail = openCard(list, dates);
        assertEquals("Less than a day", text(detail, R.id.txtHalfDay));
        assertEquals("AM", text(detail, R.id.txtSess));
    }

    @Test
    public void applyRefusesAMissingTypeOrFromDate() throws Exception {
        LeaveActivity list = openLeave(signIn());
        ActivityController<LeaveAddActivity> add = openAdd(list);
        pickDate(add.get(), R.id.txtFromDate, fromToday(2));
        // choose with no names goes straight Up, so the form comes back with no type while the
        // from date is set.
        choose(openPicker(add, R.id.trLeaveType, LeaveBalanceSelection.class, R.id.rvLeaveType), R.id.rvLeaveType, add);
        click(add.get(), R.id.btnLeaveReq);
        // The missing type is reported first, even though a from date is present.
        assertEquals("Leave type required. Please select a leave type.", text(add.get(), R.id.txtMsg));

        // A fresh form that has a type but no date isolates the second check.
        add = openAdd(list);
        choose(openPicker(add, R.id.trLeaveType, LeaveBalanceSelection.class, R.id.rvLeaveType), R.id.rvLeaveType, add, "Annual Leave");
        click(add.get(), R.id.btnLeaveReq);
        assertEquals("From date required. Please select a date to apply leave.", text(add.get(), R.id.txtMsg));
    }

    @Test
    public void editOpensAPendingRequestFilledInAndSavesTheUpdate() throws Exception {
        LeaveDetailActivity detail = openCard(openLeave(signIn()), days(20, 24));
        detail.getSupportActionBar().getCustomView().findViewById(R.id.imgEdit).performClick();
        LeaveAddActivity form = next(LeaveAddActivity.class);
        // The notes history arrives after the form's fields, so its text shows that the request
        // has fully loaded.
        waitFor(() -> text(form, R.id.txtNotesHistory).contains("Family holiday."));
        assertEquals("Update leave", form.getSupportActionBar().getTitle());
        // The form opens with the stored type, dates and amount: 37.5 hours for the five days d20
        // to d24.
        assertEquals("Annual Leave | " + days(20, 24) + " | 37.5",
                text(form, R.id.txtLTSelected) + " | " + text(form, R.id.txtFromDate) + " - " + text(form, R.id.txtToDate) + " | " + text(form, R.id.txtSess));
        pickDate(form, R.id.imgToDatePick, fromToday(23));
        type(form, R.id.txtSess, "30");
        click(form, R.id.btnLeaveReq);
        // Moving the end to d23 and entering 30 hours (four days of 7.5) updates leave 1 in place.
        // contains is used because the card's position is not asserted.
        assertTrue(cards(next(LeaveActivity.class)).contains("Annual Leave, 30 hours | " + days(20, 23) + " | ic_blue_tick"));
    }

    @Test
    public void editAsksTheAmountOnlyForTheLeavesOwnDates() throws Exception {
        openEdit(openLeave(signIn("DEMO", "bob.jones@example.com", "secret2")), days(6, 7)); // bob's leave 5, auto-calculated
        // Opening the form shows the from date and the to date, and each one triggers one
        // getLeaveHour request, so two calls are expected.
        waitFor(() -> server.calls.stream().filter(c -> c.startsWith("getLeaveHour ")).count() == 2); // from- and to-date shown
        // Each amount request must carry leave 5's own dates in the DB format, whichever of them
        // triggered it.
        for (String asked : server.calls)
            if (asked.startsWith("getLeaveHour "))
                assertTrue(asked, asked.contains("\"frmDate\":\"" + Common.getDateForDB(date(6)) + "\",\"toDate\":\"" + Common.getDateForDB(date(7)) + "\""));
    }

    @Test
    public void cardOpensItsDetailWithTheNotesHistory() throws Exception {
        LeaveDetailActivity detail = openCard(openLeave(signIn()), days(30, 30));
        // Joins the detail's fields in one string so that a mismatch shows them all; the amount
        // text and its unit label are separate views.
        assertEquals("Annual Leave | " + shown(30) + " | " + shown(30) + " | AM, PM | 7.5 Hours | Approved | A day or more",
                String.join(" | ", text(detail, R.id.txtLT), text(detail, R.id.txtFD), text(detail, R.id.txtTD), text(detail, R.id.txtSess),
                        text(detail, R.id.txtLU) + " " + text(detail, R.id.txtUnitLabel), text(detail, R.id.txtStatus), text(detail, R.id.txtHalfDay)));
        waitFor(() -> text(detail, R.id.txtNotes).contains("Rota Admin\r\nApproved, enjoy the day."));
        assertTrue(text(detail, R.id.txtNotes).contains("Ann Smith\r\nSister's wedding."));
        // The approved leave has no delete button; the delete test shows it for a request that is
        // still applied.
        assertEquals(View.GONE, detail.findViewById(R.id.btnDel).getVisibility());
    }

    @Test
    public void commentIsAddedToTheNotesAndAnEmptyOneIsRefused() throws Exception {
        LeaveDetailActivity detail = openCard(openLeave(signIn()), days(20, 24));
        click(detail, R.id.btnComment);
        // An empty comment stays on the detail screen with this message and sends nothing.
        assertEquals("Comment required. Please specify your comments.", text(detail, R.id.txtMsg));
        type(detail, R.id.txtComment, "Can I move it a week later?");
        click(detail, R.id.btnComment);
        // A valid comment returns to the list, so the card is reopened to see the comment in the
        // reloaded notes.
        LeaveDetailActivity again = openCard(next(LeaveActivity.class), days(20, 24));
        waitFor(() -> text(again, R.id.txtNotes).contains("Ann Smith\r\nCan I move it a week later?"));
    }

    @Test
    public void deleteRemovesAPendingRequestAfterTheConfirmation() throws Exception {
        LeaveDetailActivity detail = openCard(openLeave(signIn()), days(8, 8));
        click(detail, R.id.btnDel);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this leave request?", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<String> cards = cards(next(LeaveActivity.class));
        // Four seed rows minus the deleted one leaves 3, and no card still carries its dates.
        assertEquals(3, cards.size());
        assertFalse(cards.toString().contains(days(8, 8)));
    }

    @Test
    public void scrollingOnPagesThroughTheListTenRowsAtATime() throws Exception {
        // The lock keeps the server's threads from reading the leave list while it is being
        // changed.
        synchronized (server.state()) {
            for (int day = 50; day < 71; day++) addLeave(day); // with the seed's 4: 25 rows, 3 pages
        }
        LeaveActivity list = openLeave(signIn());
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // The first page is 10 rows plus a loading row at the end.
        waitFor(() -> rv.getAdapter().getItemCount() == 11); // 10 rows and the loading row
        rv.scrollBy(0, 100000);
        rv.scrollBy(0, -10); // still at the end while the page loads: no second request
        // 20 rows plus the loading row; a second request for the same page would have added
        // duplicates that the HashSet check catches.
        waitFor(() -> rv.getAdapter().getItemCount() == 21);
        rv.scrollBy(0, 100000);
        // The last page has 5 rows and no loading row, so the count is exactly 25 (10 + 10 + 5).
        waitFor(() -> rv.getAdapter().getItemCount() == 25);
        List<String> cards = cards(list);
        assertEquals(25, new HashSet<>(cards).size());
        // Leave 1 has the lowest id, so it is the last card.
        assertEquals("Annual Leave, 37.5 hours | " + days(20, 24) + " | ic_blue_tick", cards.get(24));
    }

    @Test
    public void pullToRefreshStopsItsSpinnerOnAnEmptyListOrAnErrorAndListsOnlyItsOwnRows() throws Exception {
        LeaveActivity list = openLeave(signIn());
        // Waits for the first load before refreshing, so the refreshes do not race the opening
        // request.
        cards(list);
        list.onRefresh();
        list.onRefresh(); // again while the first is in flight
        settle();
        // Still 4 cards, so neither the overlapping refresh nor the first load added rows twice.
        assertEquals(4, cards(list).size());

        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefresh);
        synchronized (server.state()) {
            server.state().leave.removeIf(l -> l.staffId == 1);
        }
        swipe.setRefreshing(true); // as a pull does before it calls onRefresh
        list.onRefresh();
        // With none of ann's leave left, the refresh ends on the empty message instead of rows.
        waitFor(() -> text(list, R.id.txtMsg).startsWith("Leave not available"));
        // The spinner is cleared even though no rows came back.
        assertFalse(swipe.isRefreshing());
        server.fail("getLeaveByDateWithStatus", 500, "Down");
        swipe.setRefreshing(true);
        list.onRefresh();
        // A 500 reply ends on the error message, and the spinner is cleared here too.
        waitFor(() -> text(list, R.id.txtMsg).startsWith("Error occurred"));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void savingWithoutPickingAShiftSendsTheShiftsShown() throws Exception {
        LeaveActivity list = openLeave(signIn());
        openEdit(list, days(8, 8)); // leave 3, AM only: the stored shift becomes "1,"
        ActivityController<LeaveAddActivity> add = openAdd(list); // back on the list, apply instead
        // Starting the add form straight after the edit form shows that the type, and the shift,
        // are kept in stored settings shared by both forms.
        assertEquals("Study Leave", text(add.get(), R.id.txtLTSelected)); // as stored by the edit form
        pickDate(add.get(), R.id.txtFromDate, fromToday(2));
        assertEquals("All shifts", text(add.get(), R.id.txtSession));
        click(add.get(), R.id.btnLeaveReq);
        list = next(LeaveActivity.class); // the new list stores all shifts
        // The new request, saved without picking a shift, stores every shift the form showed.
        assertEquals("1,2,", leaveFrom(2).sessIdList);

        LeaveAddActivity form = openEdit(list, days(8, 8));
        // Saving leave 3 unchanged must keep its single stored shift rather than widen it to all
        // shifts.
        click(form, R.id.btnLeaveReq);
        next(LeaveActivity.class);
        assertEquals("1,", leaveFrom(8).sessIdList);
    }

    @Test
    public void aNewFromDateForLessThanADayAlsoMovesTheToDate() throws Exception {
        ActivityController<LeaveAddActivity> add = openAdd(openLeave(signIn()));
        choose(openPicker(add, R.id.trLeaveType, LeaveBalanceSelection.class, R.id.rvLeaveType), R.id.rvLeaveType, add, "Annual Leave");
        pickDate(add.get(), R.id.txtFromDate, fromToday(2));
        pickDate(add.get(), R.id.imgToDatePick, fromToday(5));
        click(add.get(), R.id.radHalfday);
        // Under less than a day a new from date also sets the to date, so d5 becomes d3.
        pickDate(add.get(), R.id.txtFromDate, fromToday(3));
        click(add.get(), R.id.radFullday); // back to a day or more: the dates shown are the ones sent
        assertEquals(days(3, 3), text(add.get(), R.id.txtFromDate) + " - " + text(add.get(), R.id.txtToDate));
        click(add.get(), R.id.btnLeaveReq);
        // One day of Annual Leave is 7.5 hours, so the request sent used d3 for both ends.
        assertTrue(cards(next(LeaveActivity.class)).contains("Annual Leave, 7.5 hours | " + days(3, 3) + " | ic_blue_tick"));
    }

    @Test
    public void pickersThatFailToLoadKeepTheEarlierChoice() throws Exception {
        LeaveActivity list = openLeave(signIn());
        ActivityController<LeaveFilterActivity> filter = openFilter(list);
        choose(openPicker(filter, R.id.trStatus, LeaveStatusSelection.class, R.id.rvStatus), R.id.rvStatus, null, "Applied");
        // The picker's filter screen replaces the one under it, whose copy of the settings is stale.
        assertTrue((shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // nextScreen keeps the controller, because upFromFailedPicker pauses and stops it.
        filter = nextScreen(LeaveFilterActivity.class);
        server.fail("getLeaveStatus", 500, "Down");
        // The status list fails to load, so going Up must not overwrite the one status chosen
        // before.
        upFromFailedPicker(filter, R.id.trStatus, LeaveStatusSelection.class);
        assertEquals("1 selected", text(next(LeaveFilterActivity.class), R.id.txtStatus));

        ActivityController<LeaveAddActivity> add = openAdd(list);
        // The same check for the shift picker on the add form.
        choose(openPicker(add, R.id.trShift, LeaveShiftSelection.class, R.id.rvShift), R.id.rvShift, add, "PM");
        server.fail("getSimpleShift", 500, "Down");
        upFromFailedPicker(add, R.id.trShift, LeaveShiftSelection.class);
        // The add form is brought back by hand, because upFromFailedPicker only stops it.
        add.restart().resume();
        assertEquals("1 selected", text(add.get(), R.id.txtSession));
    }

    @Test
    public void detailLeftBeforeItsLeaveArrivesShowsNoMoreDialogs() throws Exception {
        LeaveActivity list = openLeave(signIn());
        cards(list);
        // Taps the card directly instead of through openCard, which would wait for the leave to
        // arrive.
        row(list.findViewById(R.id.recyclerView), days(20, 24)).performClick();
        synchronized (server.state()) { // the server answers once the screen is gone
            nextScreen(LeaveDetailActivity.class).pause().stop().destroy();
        }
        // Counts the dialogs after the screen is destroyed, so any dialog opened by the late reply
        // shows up as a difference once settle has let the reply run.
        int shown = ShadowDialog.getShownDialogs().size();
        settle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    // ---------------------------------------------------------------- helpers

    private void addLeave(int day) {
        // Callers must hold the state lock, as the scrolling test does around its loop.
        State.Leave l = new State.Leave();
        // Takes the next free id, so each added leave sorts after the seed's in descending id
        // order.
        l.id = State.nextId(server.state().leave);
        l.staffId = 1;
        l.leaveTypeId = 1;
        // A single-day Annual Leave for ann covering all shifts, at 7.5 like the seed's one-day
        // leave.
        l.from = l.to = fromToday(day);
        l.sessIdList = "1,2,";
        l.sessions = "7.5";
        server.state().leave.add(l);
    }

    /**
     * Finds ann's leave that starts on the given day; get() throws NoSuchElementException if there
     * is none.
     */
    private State.Leave leaveFrom(int day) {
        synchronized (server.state()) {
            return server.state().leave.stream().filter(l -> l.staffId == 1 && l.from.equals(fromToday(day))).findFirst().get();
        }
    }

    /** Opens the card's detail, then its edit form, and waits for the form's notes. */
    private static LeaveAddActivity openEdit(LeaveActivity list, String dates) {
        // The edit icon is in the detail's action-bar custom view, not in its layout.
        openCard(list, dates).getSupportActionBar().getCustomView().findViewById(R.id.imgEdit).performClick();
        LeaveAddActivity form = next(LeaveAddActivity.class);
        // Waits until the form's dates equal the card's, which shows that the stored leave has
        // filled the form.
        waitFor(() -> (text(form, R.id.txtFromDate) + " - " + text(form, R.id.txtToDate)).equals(dates));
        return form;
    }

    /** Lets the app run on for 3 s, for replies that must change nothing. */

    /** Opens a picker whose list fails to load and goes Up from it. */
    private static void upFromFailedPicker(ActivityController<?> from, int rowId, Class<? extends Activity> picker) {
        // Mirrors openPicker, but waits for an error message rather than rows, because the list
        // never loads.
        click(from.get(), rowId);
        // The controller does not stop by itself when another screen starts, so the test takes it
        // through pause and stop as the OS would.
        from.pause().stop();
        Activity screen = next(picker);
        // A non-empty message shows that the failed reply has been handled, so Up runs after it.
        waitFor(() -> text(screen, R.id.txtMsg).length() > 0);
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    }

    /**
     * Uses the system clock and zone, like the app, so both agree on which day is today.
     */
    private static LocalDate fromToday(int fromToday) { return LocalDate.now().plusDays(fromToday); }

    /** A date as the app shows it. */
    private static String shown(LocalDate d) {
        // Converts from the start of the day in the default zone, so the formatted day matches the
        // LocalDate. No Locale is given, so month names follow the default locale.
        return new SimpleDateFormat("dd MMM, yyyy").format(Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }

    private static String shown(int fromToday) { return shown(fromToday(fromToday)); }

    /**
     * The same "from - to" text that the cards and the edit form's date fields show.
     */
    private static String days(int from, int to) { return shown(from) + " - " + shown(to); }

    /** The Leave item of My Rota's bottom bar. */
    private static LeaveActivity openLeave(Activity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_leave);
        // Selecting the bottom-bar item fires its listener as a tap would, which starts the list
        // screen.
        return next(LeaveActivity.class);
    }

    private static ActivityController<LeaveAddActivity> openAdd(LeaveActivity list) {
        // The add icon is in the action bar's custom view, so it is found there, not through the
        // screen's own findViewById.
        list.getSupportActionBar().getCustomView().findViewById(R.id.imgAdd).performClick();
        return nextScreen(LeaveAddActivity.class);
    }

    private static ActivityController<LeaveFilterActivity> openFilter(LeaveActivity list) {
        list.getSupportActionBar().getCustomView().findViewById(R.id.imgFilter).performClick();
        return nextScreen(LeaveFilterActivity.class);
    }

    /** Taps a row that opens a picker (the screen under it stops) and waits for the picker's list. */
    private static <T extends Activity> T openPicker(ActivityController<?> from, int rowId, Class<T> picker, int listId) {
        // Stopping the screen underneath lets choose's restart() and resume() run its restart
        // path, where it can read back what the picker saved.
        click(from.get(), rowId);
        from.pause().stop();
        T screen = next(picker);
        RecyclerView rv = screen.findViewById(listId);
        // A non-empty adapter shows that the picker's list reply has arrived.
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        return screen;
    }

    /** Taps the named rows of a picker and goes Up, which saves; the screen under it (if given) comes back. */
    private static void choose(Activity picker, int listId, ActivityController<?> under, String... names) {
        // Each name is tapped once, so a row that was already checked would be cleared.
        for (String name : names) row(picker.findViewById(listId), name).performClick();
        picker.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // restart() then resume() returns the stopped screen to the foreground, as going back to
        // it would.
        if (under != null) under.restart().resume();
    }

    /** Taps a date field and sets the date picker that it opens. */
    private static void pickDate(Activity screen, int field, LocalDate d) {
        // Tapping the field opens a DatePickerDialog, which is the latest dialog shown.
        click(screen, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so the LocalDate month is reduced by 1.
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the callbacks posted by the date listener before the test reads the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The loaded leave list, one "type, amount unit | from - to | status icon" per card. */
    private static List<String> cards(LeaveActivity list) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Also returns once a message shows, so an empty or failed list gives an empty result
        // instead of timing out.
        waitFor(() -> rv.getAdapter().getItemCount() > 0 || text(list, R.id.txtMsg).length() > 0);
        List<String> cards = new ArrayList<>();
        for (View card : rows(rv)) {
            ImageView status = card.findViewById(R.id.imgStatus);
            // The status is recorded as the drawable's resource entry name, such as ic_blue_tick,
            // because an image has no text to compare.
            cards.add(((TextView) card.findViewById(R.id.txtLeaveType)).getText() + " | "
                    + ((TextView) card.findViewById(R.id.txtDuration)).getText() + " | "
                    + list.getResources().getResourceEntryName(shadowOf(status.getDrawable()).getCreatedFromResId()));
        }
        return cards;
    }

    /** Taps the card with these dates and waits for the detail screen's leave. */
    private static LeaveDetailActivity openCard(LeaveActivity list, String dates) {
        // cards waits for the list to load; otherwise the row might not exist yet.
        cards(list);
        row(list.findViewById(R.id.recyclerView), dates).performClick();
        LeaveDetailActivity detail = next(LeaveDetailActivity.class);
        // The detail loads its leave from the server, and the type text appearing shows that it
        // has arrived.
        waitFor(() -> text(detail, R.id.txtLT).length() > 0);
        return detail;
    }

    private static String remainingText(LeaveBalanceSelection picker, String type) {
        // Finds the row whose type name matches exactly, then reads its balance view.
        return ((TextView) row(picker.findViewById(R.id.rvLeaveType), type).findViewById(R.id.txtRemaining)).getText().toString();
    }

    private static double remaining(LeaveBalanceSelection picker, String type) {
        // Strips the label, so "Remaining :210" gives 210.0; a blank balance would make
        // parseDouble throw.
        return Double.parseDouble(remainingText(picker, type).replace("Remaining :", ""));
    }

    /** The row of a list that has a text view showing exactly this text. */
    private static View row(RecyclerView rv, String text) {
        // Returns the first matching row, in layout order.
        for (View row : rows(rv)) if (shows(row, text)) return row;
        throw new AssertionError("No row shows " + text);
    }

    /**
     * Depth-first search for an exact match, unlike AppTestBase.tap, which matches by prefix on
     * joined texts.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView) return ((TextView) v).getText().toString().equals(text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
