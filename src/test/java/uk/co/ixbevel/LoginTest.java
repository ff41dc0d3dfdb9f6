package uk.co.ixbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import uk.co.ixbevel.core.LoginActivity;
import uk.co.ixbevel.core.MainActivity;

public class LoginTest extends AppTestBase {

    @Test
    public void appStartsOnLoginScreen() throws Exception {
        LoginActivity login = openApp();
        assertEquals("1.3.2", text(login, R.id.lbVNo));
    }

    @Test
    public void signInOpensMyRota() throws Exception {
        MainActivity main = signIn();
        assertTrue(main != null);
    }
}
