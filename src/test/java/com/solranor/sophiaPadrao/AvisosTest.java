package com.solranor.sophiaPadrao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import app.connection.AppState;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppProcess;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class AvisosTest {

    @Rule
    public AppProcess app = new AppProcess();

    @Test
    public void theStudentsNoticesFilterByTitleAndOpenWithTheirBody() throws Exception {
        Activity avisos = pedro();
        assertEquals(Avisos.class, avisos.getClass());
        ListView list = avisos.findViewById(R.id.lv_chats);
        assertEquals(3, list.getAdapter().getCount());
        Host.type(avisos, R.id.et_pesquisa, "FEIRA");
        assertEquals(1, list.getAdapter().getCount());
        DetalheAviso detalhe = Host.start(tap(avisos, list, 0));
        assertTrue(shows(detalhe, "Feira de ciências"));
        assertEquals("<p>Os trabalhos devem ser entregues até o dia 20.</p><p>Dúvidas: coordenação.</p>",
                shadowOf((WebView) detalhe.findViewById(R.id.wv_descricao)).getLastLoadDataWithBaseURL().data);
        detalhe.findViewById(R.id.bt_back_button).performClick();
        assertTrue(detalhe.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletTheSearchBarFiltersAndTheDetailKeepsTheFixedMenu() throws Exception {
        Activity avisos = Host.login("6002", "joao", "horizonte1");
        assertEquals(XAvisos.class, avisos.getClass());
        ListView list = avisos.findViewById(R.id.lv_chats);
        assertFalse(avisos.findViewById(R.id.rl_pesquisa).isShown());
        avisos.findViewById(R.id.bt_pesquisar).performClick();
        Host.type(avisos, R.id.et_pesquisa, "prova");
        assertEquals(0, list.getAdapter().getCount());
        Host.type(avisos, R.id.et_pesquisa, "reforço");
        DetalheAviso detalhe = Host.start(tap(avisos, list, 0));
        assertTrue(shows(detalhe, "Aulas de reforço"));
        assertTrue(shows(detalhe, "Notas recentes"));
    }

    @Test
    public void refreshLoadsTheNoticesAgain() throws Exception {
        Activity avisos = Host.login("6002", "joao", "horizonte1");
        ListView list = avisos.findViewById(R.id.lv_chats);
        Adapter loaded = list.getAdapter();
        avisos.findViewById(R.id.bt_atualizar).performClick();
        assertTrue(Host.waitFor(() -> list.getAdapter() != loaded));
        assertTrue(shows(avisos, "Aulas de reforço"));
    }

    @Test
    public void noNoticesShowTheNoInfoPanelButAnEmptySearchDoesNot() throws Exception {
        Activity avisos = Host.login("6002", "rafael", "rafa2024");
        assertTrue(shows(avisos, "Nenhum aviso encontrado."));
        Host.type(avisos, R.id.et_pesquisa, "x");
        assertFalse(avisos.findViewById(R.id.ll_no_info).isShown());
    }

    @Test
    public void aServerErrorBodyShowsItsMessage() throws Exception {
        Activity avisos = Host.login("6002", "joao", "horizonte1");
        // The login ends elsewhere: the silent re-login fails with the server's fault.
        HttpURLConnection logoff = (HttpURLConnection) new URL("http://127.0.0.1:" + app.server.port()
                + "/SophiaWebAPI/Logoff").openConnection();
        logoff.setDoOutput(true);
        logoff.getOutputStream().write(("tokenValidacao=" + AppState.getInstance().getLoginData().getTokenValidacao())
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(200, logoff.getResponseCode());
        avisos.findViewById(R.id.bt_atualizar).performClick();
        assertTrue(Host.waitFor(() -> shows(dialog(), "Token de validação expirado. Faça o login novamente.")));
    }

    @Test
    public void aConnectionErrorOffersRetry() throws Exception {
        Activity avisos = Host.login("6002", "joao", "horizonte1");
        app.server.stop();
        avisos.findViewById(R.id.bt_atualizar).performClick();
        assertTrue(Host.waitFor(() -> shows(dialog(), avisos.getString(R.string.dialog_falha_carregar))));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sim loads again, which fails again while the server is away.
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != retry
                && shows(dialog(), avisos.getString(R.string.dialog_falha_carregar))));
    }

    /** maria picks Pedro, who holds every screen (phone: on Alunos; tablet: in Login's dialog). */
    static Activity pedro() throws IOException {
        Activity login = Host.login("6001", "maria", "aurora123");
        ListView students = login.findViewById(R.id.lv_filhos);
        if (students == null) {
            students = dialog().findViewById(R.id.lv_filhos);
        }
        students.performItemClick(students.getChildAt(0), 0, 0);
        return Host.follow(login);
    }

    /** Taps the row at the position and returns the intent of the screen it starts. */
    static android.content.Intent tap(Activity screen, ListView list, int position) {
        Host.waitFor(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
        return Host.nextStarted(screen);
    }

    /** Opens the phone's slide menu and picks the item; returns the screen it leads to. */
    static Activity menu(Activity screen, int item) {
        screen.findViewById(R.id.bt_menu).performClick();
        Host.waitFor(() -> screen.findViewById(R.id.bt_menu).isEnabled());
        screen.findViewById(item).performClick();
        return Host.follow(screen);
    }

    static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    static boolean shows(Activity screen, String text) {
        return shows(screen.getWindow().getDecorView(), text);
    }

    /** Whether a view on screen shows the text. */
    static boolean shows(View view, String text) {
        if (view == null || !view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
