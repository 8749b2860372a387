/*
 * Robolectric tests of the app's menu against the AppProcess fake server, on the phone layout and
 * on a tablet in landscape (sw600dp-land), where the X-prefixed screens open. Starting from login
 * and the student choice, they tap menu items and check which screen class opens, which item is
 * marked, and that the greeting follows the chosen student. They also check which items a
 * student's resources show, and that logoff returns to Login after sending the session token.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.solranor.sophiaPadrao.Alunos;
import com.solranor.sophiaPadrao.Avisos;
import com.solranor.sophiaPadrao.Boletim;
import com.solranor.sophiaPadrao.R;
import com.solranor.sophiaPadrao.View.Login;
import com.solranor.sophiaPadrao.XAvisos;
import com.solranor.sophiaPadrao.XBoletim;
import com.solranor.sophiaPadrao.XSobre;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.AppProcess;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Rule
    public AppProcess app = new AppProcess();

    /**
     * The greeting ends with the chosen student's name, which the tests check with endsWith.
     */
    private static String greeting(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_aluno)).getText().toString();
    }

    /** The current screen's item is the one whose title is drawn at full alpha. */
    private static void assertMarked(Activity screen, int title) {
        // Only these three titles are checked, with zero tolerance: 1 for the expected one and 0.7
        // for each other.
        for (int id : new int[]{R.id.titulo_avisos, R.id.titulo_boletim, R.id.titulo_sobre}) {
            assertEquals(screen.getResources().getResourceEntryName(id), id == title ? 1f : 0.7f,
                    screen.findViewById(id).getAlpha(), 0f);
        }
    }

    /**
     * The token is read before logoff by the caller, because the check is that the server received
     * that same token.
     */
    private void assertLoggedOff(Activity screen, String token) {
        assertEquals(Login.class, screen.getClass());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_senha).getVisibility());
        assertEquals(token, app.server.received.get("/SophiaWebAPI/Logoff").get("tokenValidacao"));
    }

    @Test
    public void sideMenuOpensTheScreensChoosesAnotherStudentAndLogsOff() throws Exception {
        Activity screen = Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza");
        assertEquals(Avisos.class, screen.getClass());
        assertMarked(screen, R.id.titulo_avisos);

        screen = Host.menu(screen, R.id.menu_boletim);
        assertEquals(Boletim.class, screen.getClass());
        assertMarked(screen, R.id.titulo_boletim);

        // The student choice opens Alunos, and picking another student returns to the notices
        // screen, now greeting that student.
        screen = Host.menu(screen, R.id.menu_escolher_filho);
        assertEquals(Alunos.class, screen.getClass());
        screen = Host.pick(screen, "Lara Souza");
        assertEquals(Avisos.class, screen.getClass());
        assertTrue(greeting(screen), greeting(screen).endsWith("Lara Souza"));

        // Read before logging off, which ends the session the token belongs to.
        String token = AppState.getInstance().getLoginData().getTokenValidacao();
        assertLoggedOff(Host.menu(screen, R.id.menu_logoff), token);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void fixedMenuOpensTheTabletScreensChoosesAnotherStudentAndLogsOff() throws Exception {
        Activity screen = Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza");
        assertEquals(XAvisos.class, screen.getClass());
        assertMarked(screen, R.id.titulo_avisos);

        screen = Host.menu(screen, R.id.menu_boletim);
        assertEquals(XBoletim.class, screen.getClass());
        assertMarked(screen, R.id.titulo_boletim);

        screen = Host.menu(screen, R.id.menu_sobre);
        assertEquals(XSobre.class, screen.getClass());
        assertMarked(screen, R.id.titulo_sobre);
        // The about screen's FSF image opens the link_fsf address.
        screen.findViewById(R.id.iv_fsf).performClick();
        assertEquals(Uri.parse(screen.getString(R.string.link_fsf)), Host.nextStarted(screen).getData());

        screen = Host.pick(Host.menu(screen, R.id.menu_escolher_filho), "Tiago Souza");
        // The screen that opens after a pick depends on the student; for this one it is XBoletim.
        assertEquals(XBoletim.class, screen.getClass());
        assertTrue(greeting(screen), greeting(screen).endsWith("Tiago Souza"));

        String token = AppState.getInstance().getLoginData().getTokenValidacao();
        assertLoggedOff(Host.menu(screen, R.id.menu_logoff), token);
    }

    @Test
    public void itemsFollowTheSelectedStudentsRecursos() throws Exception {
        Activity screen = Host.pick(Host.login("6001", "maria", "aurora123"), "Tiago Souza");
        int[] items = {R.id.menu_avisos, R.id.menu_boletim, R.id.menu_calendario, R.id.menu_notas, R.id.menu_ocorrencias,
                R.id.menu_eventos, R.id.menu_fichafinanceira, R.id.menu_arquivos, R.id.menu_chat_support, R.id.ll_fsf,
                R.id.menu_sobre, R.id.menu_escolher_filho, R.id.menu_logoff};
        // Collects the entry names of visible items in array order, each followed by a space, the
        // last one included, so one assertion checks both which items show and their order.
        StringBuilder shown = new StringBuilder();
        for (int id : items) {
            if (screen.findViewById(id).getVisibility() == View.VISIBLE) {
                shown.append(screen.getResources().getResourceEntryName(id)).append(' ');
            }
        }
        assertEquals("menu_boletim menu_notas menu_ocorrencias menu_fichafinanceira menu_sobre menu_escolher_filho menu_logoff ",
                shown.toString());
    }

    @Test
    public void aFamilyWithOneStudentHasNoStudentChoice() throws Exception {
        // With one student, login leads straight to a screen, with no pick step.
        Activity screen = Host.login("6002", "joao", "horizonte1");
        assertEquals(View.GONE, screen.findViewById(R.id.menu_escolher_filho).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.menu_arquivos).getVisibility());
    }
}
