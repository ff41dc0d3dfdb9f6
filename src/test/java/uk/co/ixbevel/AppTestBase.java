package uk.co.ixbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import launcher.Launcher;
import rotaserver.RotaServer;
import uk.co.ixbevel.core.LoginActivity;
import uk.co.ixbevel.core.MainActivity;
import uk.co.ixbevel.serv.Common;

/**
 * Runs the app's screens under Robolectric against the stand-in rota server, as a user would:
 * the app is opened from its icon, fields are typed into and views clicked, and each screen that
 * the app starts is opened from the intent it sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected RotaServer server;

    @Before
    public void startServer() throws Exception {
        server = RotaServer.start();
        server.reset();
    }

    /**
     * Each test is a fresh start of the app, but the JVM keeps PrefManager's singleton, which would
     * still read and write the previous test's application (so log-out would miss this test's prefs).
     */
    @Before
    public void forgetPrefManager() throws Exception {
        java.lang.reflect.Field instance = uk.co.ixbevel.serv.PrefManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Lets the main looper run the app's callbacks until the condition holds. Its clock moves on as
     * time would: the lists add their rows 1.5 s after a reply.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the main looper run for a few seconds, so that pending replies and the lists' delayed updates are done. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits for the app to start the given screen, and opens it from the intent that it sent. */
    protected static <T extends Activity> T next(Class<T> screen) {
        return nextScreen(screen).get();
    }

    protected static LoginActivity openApp() throws Exception {
        return (LoginActivity) Launcher.tapIcon();
    }

    /** Signs in on the login screen and returns the My Rota screen that opens. */
    protected static MainActivity signIn(String practice, String email, String password) throws Exception {
        return signInScreen(practice, email, password).get();
    }

    /** As signIn, keeping the My Rota screen's controller so that the test can take it through the OS's lifecycle. */
    protected static ActivityController<MainActivity> signInScreen(String practice, String email, String password) throws Exception {
        LoginActivity login = openApp();
        type(login, R.id.txtPCode, practice);
        type(login, R.id.username, email);
        type(login, R.id.password, password);
        click(login, R.id.login);
        return nextScreen(MainActivity.class);
    }

    protected static MainActivity signIn() throws Exception {
        return signIn("DEMO", "ann.smith@example.com", "secret1");
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.performClick();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lays the list out tall enough for every row (as if scrolled through) and returns the rows. */
    protected static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 50000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** Each row's texts joined by "|". */
    protected static List<String> lines(RecyclerView list) {
        List<String> lines = new ArrayList<>();
        for (View row : rows(list)) lines.add(texts(row));
        return lines;
    }

    protected static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) s.append(s.length() > 0 ? "|" : "").append(t);
            }
        return s.toString();
    }

    /** Taps the first row that starts with part (after the row that reads after, when given); returns its texts. */
    protected static String tap(RecyclerView list, String after, String part) {
        boolean seen = after == null;
        for (View row : rows(list)) {
            String t = texts(row);
            if (!seen) seen = t.equals(after);
            else if (t.startsWith(part)) {
                View card = row.findViewById(R.id.card_view);
                (card != null ? card : row).performClick();
                return t;
            }
        }
        fail("no row " + part + " after " + after + " in " + lines(list));
        return null;
    }

    /** Clicks a button as a user can: only while it is on screen. */
    protected static void press(Activity screen, int id) {
        assertTrue(screen.findViewById(id).isShown());
        click(screen, id);
    }

    /** As next(screen), keeping the controller so that the test can take the screen through the OS's lifecycle. */
    protected static <T extends Activity> ActivityController<T> nextScreen(Class<T> screen) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    protected static Date date(int days) {
        return Date.from(LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** A date header as the lists show it. */
    protected static String day(int days) {
        return Common.displayDateWithDay(date(days));
    }
}
