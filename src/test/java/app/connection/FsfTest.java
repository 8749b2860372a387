/*
 * Robolectric tests of the FSF menu item, run against the fake server that the AppProcess rule
 * holds. They check the request that picking a student sends to the FSF user endpoint. They check
 * that the item shows or hides according to that answer and the school. They also check that
 * tapping it launches a URI built from the school code and the session token.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.solranor.sophiaPadrao.R;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.AppProcess;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class FsfTest {

    @Rule
    public AppProcess app = new AppProcess();

    @Test
    public void aStudentOfAnFsfSchoolIsCheckedAndTheMenuOpensTheFsfApp() throws Exception {
        Activity screen = Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza");
        // The fake server records each request's parameters under its path.
        Map<String, String> check = app.server.received.get("/API/usuario.php");
        assertEquals("18", check.get("tipo"));
        assertEquals("52998224725", check.get("CPFResp"));

        screen.findViewById(R.id.bt_menu).performClick();
        // Waits for the menu button to be enabled again before the menu's views are read.
        Host.waitFor(() -> screen.findViewById(R.id.bt_menu).isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_fsf).getVisibility());
        screen.findViewById(R.id.menu_fsf).performClick();
        // The URI carries the school code used at login and the session token current after the
        // pick.
        assertEquals(Uri.parse("fsfapp://1/6001/" + AppState.getInstance().getLoginData().getTokenValidacao()),
                Host.nextStarted(screen).getData());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void theFsfItemNeedsTheServersYesAndAnFsfSchool() throws Exception {
        Activity screen = Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.menu_fsf).getVisibility());
        // Lara lacks "filhosemfila": the FSF server answers idRetorno 2
        app.server.received.clear();
        screen = Host.pick(Host.menu(screen, R.id.menu_escolher_filho), "Lara Souza");
        assertTrue(app.server.received.containsKey("/API/usuario.php"));
        assertEquals(View.GONE, screen.findViewById(R.id.menu_fsf).getVisibility());

        Host.menu(screen, R.id.menu_logoff);
        app.server.received.clear();
        // A login at the other school sends no check at all, and the item stays hidden.
        screen = Host.login("6002", "joao", "horizonte1");
        assertFalse(app.server.received.containsKey("/API/usuario.php"));
        assertEquals(View.GONE, screen.findViewById(R.id.menu_fsf).getVisibility());
    }
}
