package uk.co.ixbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import launcher.Launcher;
import rotaserver.RotaServer;
import uk.co.ixbevel.core.LoginActivity;
import uk.co.ixbevel.core.MainActivity;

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

    /** Lets the main looper run the app's callbacks until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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

    /** Waits for the app to start the given screen, and opens it from the intent that it sent. */
    protected static <T extends Activity> T next(Class<T> screen) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static LoginActivity openApp() throws Exception {
        return (LoginActivity) Launcher.tapIcon();
    }

    /** Signs in on the login screen and returns the My Rota screen that opens. */
    protected static MainActivity signIn(String practice, String email, String password) throws Exception {
        LoginActivity login = openApp();
        type(login, R.id.txtPCode, practice);
        type(login, R.id.username, email);
        type(login, R.id.password, password);
        click(login, R.id.login);
        return next(MainActivity.class);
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
}
