/*
 * Tests the notifications list, its detail screen and the unread badge against user 101's seeded
 * notifications. Rows are added to or removed from the server state, under its lock, before the
 * screens are opened. openList signs in and opens the list from the bottom navigation; row() waits
 * for a position to exist, scrolls to it and returns its card, so assertions read the card's text
 * or its background colour. Failures are switched on and off per server method, and pulls are
 * simulated by calling onRefresh, in some tests with the spinner set first.
 */
package uk.co.ixbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import uk.co.ixbevel.core.LeaveDetailActivity;
import uk.co.ixbevel.core.MainActivity;
import uk.co.ixbevel.core.NotificationDetailActivity;
import uk.co.ixbevel.core.NotifyActivity;
import uk.co.ixbevel.core.OpenShiftDetailActivity;
import uk.co.ixbevel.core.RotaDetailActivity;
import uk.co.ixbevel.core.SwapDetailActivity;

/**
 * Ann's notifications in the seed, newest first: 0 swap request (unread), 1 open shift (unread),
 * 2 declined swap (read), 3 claimed open shift (clicked), 4 rota change (read),
 * 5 leave approved (clicked), 6 leave received (unread).
 */
public class NotificationsTest extends AppTestBase {

    @Test
    public void listShowsNewestFirstFifteenAPageAndEndsOnTheLastPage() throws Exception {
        synchronized (server.state()) {
            // Ten added notifications, each moved back by i minutes, still come before the seed's
            // seven. That makes 17 in all: "Rota change 1" to "Rota change 10" in rows 0 to 9,
            // then seed rows 0 to 6 in rows 10 to 16.
            for (int i = 1; i <= 10; i++) server.state().notify(101, 2, 1001, "Rota change " + i).notified -= i * 60000L;
        }
        NotifyActivity notify = openList();
        RecyclerView list = notify.findViewById(R.id.recyclerView);
        assertEquals("Rota change 1", message(row(notify, 0)));
        assertEquals(16, list.getAdapter().getItemCount()); // 15 rows and the loading row
        // The end toast must not appear until the last page is reached.
        assertNull(ShadowToast.getTextOfLatestToast());

        // The second page brings the last 2 rows and no loading row, so the count goes from 16 to
        // 17.
        list.scrollBy(0, 100000);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("End of notifications", ShadowToast.getTextOfLatestToast());
        assertEquals(17, list.getAdapter().getItemCount());
        // Row 14 is seed row 4 and row 16 is seed row 6.
        assertEquals("Your rota change request to Training has been approved.", message(row(notify, 14)));
        assertEquals("Your leave request has been received.", message(row(notify, 16)));
    }

    @Test
    public void failedLoadsEndTheSpinnerAndScrollingLoadsThePageAgain() throws Exception {
        synchronized (server.state()) {
            for (int i = 1; i <= 10; i++) server.state().notify(101, 2, 1001, "Rota change " + i);
        }
        NotifyActivity notify = openList();
        RecyclerView list = list(notify);
        // 10 added plus the 7 seeded gives a first page of 15 and a loading row.
        waitFor(() -> list.getAdapter().getItemCount() == 16);
        server.fail("getUserNotification", 0, "");
        list.scrollBy(0, 100000);
        waitFor(() -> text(notify, R.id.txtMsg).startsWith("Error occurred while getting notifications"));
        server.clearFailure("getUserNotification");
        // Scrolling up a little first makes the next scroll to the bottom a new one, so the failed
        // page is asked for again.
        list.scrollBy(0, -200);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 17);

        SwipeRefreshLayout swipe = notify.findViewById(R.id.swipeRefresh);
        server.fail("getUserNotification", 0, "");
        swipe.setRefreshing(true); // pull to refresh
        notify.onRefresh();
        waitFor(() -> text(notify, R.id.txtMsg).startsWith("Error occurred while getting notifications"));
        // A failed refresh must stop the spinner as well as show the error.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void refreshWhileTheFirstPageIsPendingShowsEachRowOnce() throws Exception {
        MainActivity main = signIn();
        click(main, R.id.navigation_notifications);
        NotifyActivity notify = next(NotifyActivity.class);
        // onRefresh is called before the first load has finished, so the two loads overlap.
        notify.onRefresh(); // pulled before the first page is shown
        waitFor(() -> list(notify).getAdapter().getItemCount() >= 7);
        // The extra second lets any duplicate reply land before the count is checked.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        // Exactly the seed's 7 rows: the overlapping loads must not add any row twice.
        assertEquals(7, list(notify).getAdapter().getItemCount());
    }

    @Test
    public void detailRefusedByTheServerSaysSo() throws Exception {
        // With the detail load failing, the detail screen must show its own error text.
        server.fail("getUserNotificationDetail", 500, "down");
        row(openList(), 0).performClick();
        NotificationDetailActivity detail = next(NotificationDetailActivity.class);
        waitFor(() -> text(detail, R.id.txtMsg).equals("Error occurred while getting notification detail. Please try again later."));
    }

    @Test
    public void listWithoutNotificationsSaysItIsEmpty() throws Exception {
        synchronized (server.state()) {
            // Removes every notification of user 101, so the first load comes back empty.
            server.state().notifications.removeIf(n -> n.userId == 101);
        }
        NotifyActivity notify = openList();
        waitFor(() -> !text(notify, R.id.txtMsg).isEmpty());
        assertEquals("Notifications list is empty.", text(notify, R.id.txtMsg));
    }

    @Test
    public void notificationShowsItsTextAndDateAndOpensTheLeaveItRefersTo() throws Exception {
        // Row 6 is the seeded leave-received notification.
        View card = row(openList(), 6);
        String date = ((TextView) card.findViewById(R.id.txtDate)).getText().toString();
        card.performClick();
        NotificationDetailActivity detail = next(NotificationDetailActivity.class);
        waitFor(() -> !text(detail, R.id.txtComment).isEmpty());
        assertEquals("Your leave request has been received.", text(detail, R.id.txtComment));
        // The detail heading shows the same date text as the card.
        assertEquals(date, text(detail, R.id.txtH1));

        click(detail, R.id.btnViewDetails);
        LeaveDetailActivity leave = next(LeaveDetailActivity.class);
        waitFor(() -> !text(leave, R.id.txtLT).isEmpty());
        assertEquals("Annual Leave", text(leave, R.id.txtLT));
    }

    @Test
    public void viewDetailsOpensTheScreenOfTheNotificationsTypeOrIsHiddenWithoutOne() throws Exception {
        synchronized (server.state()) {
            // A notification of type 4 referring to id 0 has nothing to open, so its View details
            // button is hidden.
            server.state().notify(101, 4, 0, "Your room has changed.");
        }
        NotifyActivity notify = openList(); // the new one is row 0, the seed's rows move down by one
        assertEquals(View.GONE, openDetail(notify, 0).findViewById(R.id.btnViewDetails).getVisibility());
        // The other three checks use the seed's rows 0, 1 and 4, now at list rows 1, 2 and 5.
        assertViewDetailsOpens(notify, 1, SwapDetailActivity.class, R.id.txtFromStaff, "Bob Jones"); // swap 2
        assertViewDetailsOpens(notify, 2, OpenShiftDetailActivity.class, R.id.txtToStaff, "Home Visits"); // open shift 4
        assertViewDetailsOpens(notify, 5, RotaDetailActivity.class, R.id.txtToStaff, "Training"); // rota entry 1004
    }

    @Test
    public void openingANotificationMarksItReadForTheListColoursAndTheUnreadCount() throws Exception {
        MainActivity main = signIn();
        waitFor(() -> main.findViewById(R.id.badge_text_view) != null);
        // The seed has three unread notifications: rows 0, 1 and 6.
        assertEquals("3", text(main, R.id.badge_text_view));
        click(main, R.id.navigation_notifications);
        NotifyActivity notify = next(NotifyActivity.class);
        assertEquals(0xFFFFF3CD, colour(row(notify, 1)));     // unread: its ReadColor
        assertEquals(0xFFE3F2FD, colour(row(notify, 2)));     // read, not opened: its ClickedColor
        assertEquals(0xFFFFFFFF, colour(row(notify, 3)));     // opened before: white

        // Opening the unread row 1 marks it; the list only shows the new state after the refresh.
        openDetail(notify, 1);
        notify.onRefresh(); // pull to refresh
        waitFor(() -> list(notify).getAdapter().getItemCount() == 7);
        assertEquals(0xFFFFFFFF, colour(row(notify, 1)));
        click(notify, R.id.navigation_myrota);
        MainActivity rota = next(MainActivity.class);
        waitFor(() -> rota.findViewById(R.id.badge_text_view) != null);
        // One fewer unread notification, so the badge drops from 3 to 2.
        assertEquals("2", text(rota, R.id.badge_text_view));
    }

    private static NotifyActivity openList() throws Exception {
        MainActivity main = signIn();
        click(main, R.id.navigation_notifications);
        // The list screen opens from the bottom navigation of the signed-in main screen.
        return next(NotifyActivity.class);
    }

    private static RecyclerView list(NotifyActivity notify) {
        return notify.findViewById(R.id.recyclerView);
    }

    /** The card at a list position, once the list holds it, scrolled into view. */
    private static View row(NotifyActivity notify, int position) {
        RecyclerView list = list(notify);
        waitFor(() -> list.getAdapter().getItemCount() > position);
        // Scrolling first matters, because a RecyclerView only binds holders for positions near
        // the screen, and a far position would never get one.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String message(View card) {
        return ((TextView) card.findViewById(R.id.txtNotification)).getText().toString();
    }

    private static int colour(View card) {
        // Reads the card's plain background colour, as an ARGB int.
        return ((CardView) card).getCardBackgroundColor().getDefaultColor();
    }

    private static NotificationDetailActivity openDetail(NotifyActivity notify, int position) {
        // The detail is treated as loaded once its comment text is filled in.
        row(notify, position).performClick();
        NotificationDetailActivity detail = next(NotificationDetailActivity.class);
        waitFor(() -> !text(detail, R.id.txtComment).isEmpty());
        return detail;
    }

    /** Opens the notification's detail, taps View details and checks a field of the screen that opens. */
    private static void assertViewDetailsOpens(NotifyActivity notify, int position, Class<? extends Activity> screen,
                                               int field, String expected) {
        // The screen that opens is waited on until the given field has text, and then that text is
        // compared.
        click(openDetail(notify, position), R.id.btnViewDetails);
        Activity opened = next(screen);
        waitFor(() -> !text(opened, field).isEmpty());
        assertEquals(expected, text(opened, field));
    }

}
