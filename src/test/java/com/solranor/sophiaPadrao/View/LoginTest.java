/*
 * Tests the login flows from Splash through Login to the first screen. They cover one or several
 * students, the demo account, reloading a stored layout, where the token is stored and that it
 * never reaches the log, blank fields, a wrong password, automatic login with a saved token, an
 * expired token, changing school, and the tablet student selector. AppProcess starts a fresh
 * server for each test, so a server restarted on the same port knows no tokens. serverLoginStatus
 * asks that server directly, outside the app, how it treats a given token.
 */
package com.solranor.sophiaPadrao.View;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solranor.sophia.beans.SchoolLayoutInfo;
import com.solranor.sophiaPadrao.Avisos;
import com.solranor.sophiaPadrao.R;
import com.solranor.sophiaPadrao.XAvisos;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;
import testsupport.AppProcess;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public AppProcess app = new AppProcess();

    private static String savedToken() {
        // Reads the "token" key from the "tokenSophiaPrefs" preferences; a missing key gives "",
        // which the tests take to mean no token is saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE).getString("token", "");
    }

    /** The status the school's server answers a login by this token with. */
    public static int serverLoginStatus(String token) throws IOException {
        // The base address comes from the sophia.server property that AppProcess sets to the local
        // server's port.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sophia.server") + "/SophiaWebAPI/Login").openConnection();
        c.setDoOutput(true);
        // User and password are blank, so the status depends on the token alone; the token is
        // placed into the JSON exactly as given.
        c.getOutputStream().write(("{\"usuario\":\"\",\"senha\":\"\",\"tokenValidacao\":\"" + token + "\"}").getBytes(UTF_8));
        // getResponseCode sends the request; the tests expect 500 for a session that has ended.
        return c.getResponseCode();
    }

    @Test
    public void aFamilyWithOneStudentReachesItsFirstScreen() throws Exception {
        Activity home = Host.login("6002", "joao", "horizonte1");
        assertEquals(Avisos.class, home.getClass());
    }

    @Test
    public void theDemoAccountReachesTheDemoSchoolsHomeScreen() throws Exception {
        Activity home = Host.login("6001", "demouser", "PASSWORD_PLACEHOLDER");
        assertEquals(Avisos.class, home.getClass());
        // The server records the layout request it received; logging in as the demo user under
        // 6001 makes the app fetch layout 6000 instead.
        assertEquals("6000", app.server.received.get("/gerenciarBases/index.php/API/LayoutSchool/getInfo/").get("serialNumber"));
        assertTrue(Host.waitFor(() -> Host.shows(home, "Bem-vindos à demonstração")));
    }

    @Test
    public void theLoginReloadsTheSchoolsLayoutFirst() throws Exception {
        // a layout saved a moment ago that holds no more than the school's serial number
        RuntimeEnvironment.getApplication().getSharedPreferences("layoutSchoolInfo", Context.MODE_PRIVATE).edit()
                .putString("info", "{\"info\":{\"url\":{\"serialNumber\":\"6002\"}}}")
                .putLong("dateUpdate", System.currentTimeMillis()).commit();
        Activity login = Host.follow(Robolectric.buildActivity(Splash.class).setup().get());
        Host.type(login, R.id.et_login, "joao");
        Host.type(login, R.id.et_senha, "horizonte1");
        login.findViewById(R.id.bt_entrar).performClick();
        assertEquals(Avisos.class, Host.follow(login).getClass());
    }

    @Test
    public void theLoginKeepsTheValidationTokenOutOfTheLog() throws Exception {
        Host.login("6002", "joao", "horizonte1");
        String token = savedToken();
        assertFalse(token.isEmpty());
        // Every log message is checked, and a null message is turned into "null" by String.valueOf
        // instead of throwing.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).contains(token));
        }
    }

    @Test
    public void aSchoolAddressOfOnlyItsHostTakesThePortAfterTheHost() {
        SchoolLayoutInfo layout = new Gson().fromJson(
                "{\"info\":{\"url\":{\"addressSophia\":\"http://127.0.0.1\",\"portSophia\":\"8080\"}}}", SchoolLayoutInfo.class);
        assertEquals("http://127.0.0.1:8080/", layout.getInfo().getUrl().getSophiaURL());
    }

    @Test
    public void emptyFieldsAskForTheUserThenThePassword() throws Exception {
        Activity login = Host.login("6001", "", "");
        // With both fields blank the user name is asked for first; the password message appears
        // only once a user name has been typed.
        assertEquals(login.getString(R.string.dialog_login_branco), Host.dialogMessage());
        Host.type(login, R.id.et_login, "maria");
        login.findViewById(R.id.bt_entrar).performClick();
        assertEquals(login.getString(R.string.dialog_senha_branco), Host.dialogMessage());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        Activity login = Host.login("6001", "maria", "errada");
        assertEquals(Login.class, login.getClass());
        assertEquals("Usuário ou senha inválidos.", Host.dialogMessage());
        // A failed login keeps the password field visible and saves no token.
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_senha).getVisibility());
        assertEquals("", savedToken());
    }

    @Test
    public void theSavedTokenLogsInByItselfOnTheNextStart() throws Exception {
        Host.login("6002", "joao", "horizonte1");
        // On a second start from Splash, the saved token skips the Login screen.
        Activity next = Host.follow(Robolectric.buildActivity(Splash.class).setup().get());
        assertEquals(Avisos.class, next.getClass());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsAsksToLogInAgain() throws Exception {
        Host.login("6002", "joao", "horizonte1");
        int port = app.server.port();
        // A new server on the same port has no sessions, so the saved token is unknown and the
        // automatic login from Splash fails.
        app.server.stop();
        app.server = StandInServer.start(port);
        Activity login = Host.follow(Robolectric.buildActivity(Splash.class).setup().get());
        assertEquals(Login.class, login.getClass());
        assertEquals("Token de validação expirado. Faça o login novamente.", Host.dialogMessage());
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_login).getVisibility());
        // The rejected token is removed from the preferences.
        assertEquals("", savedToken());
    }

    @Test
    public void changeSchoolGoesBackToChooseSchool() throws Exception {
        // Blank credentials are used here only to reach the Login screen of school 6002.
        Activity login = Host.login("6002", "", "");
        login.findViewById(R.id.bt_change_school).performClick();
        assertEquals(ChooseSchool.class, Host.follow(login).getClass());
        // The key is left holding "", not removed; a removed key would return the null default and
        // this assert would fail.
        assertEquals("", login.getSharedPreferences("layoutSchoolInfo", Context.MODE_PRIVATE).getString("info", null));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletOneStudentOpensTheTabletScreen() throws Exception {
        assertEquals(XAvisos.class, Host.login("6002", "joao", "horizonte1").getClass());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletSeveralStudentsArePickedInTheSelector() throws Exception {
        Activity login = Host.login("6001", "maria", "aurora123");
        // With three students a tablet login stays on Login and shows a selector dialog.
        assertEquals(Login.class, login.getClass());
        View selector = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        ListView students = selector.findViewById(R.id.lv_filhos);
        assertEquals(3, students.getCount());
        ((TextView) selector.findViewById(R.id.et_pesquisa)).setText("lara");
        // The test polls until the typed fragment leaves a single visible row in the list.
        assertTrue(Host.waitFor(() -> students.getChildCount() == 1));
        students.performItemClick(students.getChildAt(0), 0, 0);
        assertEquals(XAvisos.class, Host.follow(login).getClass());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void theSelectorsLogoffEndsTheSession() throws Exception {
        Activity login = Host.login("6001", "maria", "aurora123");
        String token = savedToken();
        AlertDialog selector = ShadowAlertDialog.getLatestAlertDialog();
        selector.findViewById(R.id.bt_logoff).performClick();
        Activity next = Host.follow(login);
        assertEquals(Login.class, next.getClass());
        assertEquals(View.VISIBLE, next.findViewById(R.id.et_login).getVisibility());
        assertEquals("", savedToken());
        // The server now answers the old token with 500, which shows the logoff reached it and did
        // not just clear the local copy.
        assertEquals(500, serverLoginStatus(token));
    }
}
