/*
 * Drives the notices screens end to end under Robolectric. Each test logs in through Host against
 * the server held by the AppProcess rule, then works the list, search field, refresh button and
 * detail screen, and checks the result through views, adapters and dialogs. Phone tests land on
 * Avisos, tablet tests (sw600dp-land) land on XAvisos, and both open DetalheAviso. The failure
 * tests change the server before tapping refresh, by ending the session elsewhere, cutting off the
 * notices reply or stopping the server, and then wait for the dialog that follows.
 */
package com.solranor.sophiaPadrao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.AppProcess;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class AvisosTest {

    /**
     * JUnit builds a new test instance per method, so each test gets its own AppProcess, and its
     * server field is what the failure tests reconfigure.
     */
    @Rule
    public AppProcess app = new AppProcess();

    @Test
    public void theStudentsNoticesFilterByTitleAndOpenWithTheirBody() throws Exception {
        Activity avisos = Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza");
        assertEquals(Avisos.class, avisos.getClass());
        ListView list = avisos.findViewById(R.id.lv_chats);
        // This student starts with three notices, and the uppercase "FEIRA" leaves one, "Feira de
        // ciências", so the title match ignores case.
        assertEquals(3, list.getAdapter().getCount());
        Host.type(avisos, R.id.et_pesquisa, "FEIRA");
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 is taken from the filtered adapter, so the detail must be the Feira notice
        // that stayed after filtering.
        DetalheAviso detalhe = Host.start(Host.tap(avisos, list, 0));
        assertTrue(Host.shows(detalhe, "Feira de ciências"));
        // The body reaches the WebView as the raw HTML string passed to loadDataWithBaseURL.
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
        // On the tablet the search bar starts hidden, and bt_pesquisar must reveal it before
        // typing.
        assertFalse(avisos.findViewById(R.id.rl_pesquisa).isShown());
        avisos.findViewById(R.id.bt_pesquisar).performClick();
        Host.type(avisos, R.id.et_pesquisa, "prova");
        assertEquals(0, list.getAdapter().getCount());
        Host.type(avisos, R.id.et_pesquisa, "reforço");
        DetalheAviso detalhe = Host.start(Host.tap(avisos, list, 0));
        assertTrue(Host.shows(detalhe, "Aulas de reforço"));
        // The detail shows the notice together with the "Notas recentes" menu entry.
        assertTrue(Host.shows(detalhe, "Notas recentes"));
    }

    @Test
    public void refreshLoadsTheNoticesAgain() throws Exception {
        Activity avisos = Host.login("6002", "joao", "horizonte1");
        ListView list = avisos.findViewById(R.id.lv_chats);
        // A reload is detected by the list getting a different adapter instance, since the
        // reloaded data has the same rows and count.
        Adapter loaded = list.getAdapter();
        avisos.findViewById(R.id.bt_atualizar).performClick();
        assertTrue(Host.waitFor(() -> list.getAdapter() != loaded));
        assertTrue(Host.shows(avisos, "Aulas de reforço"));
    }

    @Test
    public void noNoticesShowTheNoInfoPanelButAnEmptySearchDoesNot() throws Exception {
        Activity avisos = Host.login("6002", "rafael", "rafa2024");
        // This account has no notices, so the no-info panel shows its text.
        assertTrue(Host.shows(avisos, "Nenhum aviso encontrado."));
        Host.type(avisos, R.id.et_pesquisa, "x");
        // A search that matches nothing keeps the panel hidden: it appears for an empty reply, not
        // for an empty filter.
        assertFalse(avisos.findViewById(R.id.ll_no_info).isShown());
    }

    @Test
    public void aServerErrorBodyShowsItsMessage() throws Exception {
        Activity avisos = Host.login("6002", "joao", "horizonte1");
        // The login ends elsewhere: the silent re-login fails with the server's fault.
        assertEquals(200, Host.logoffElsewhere());
        avisos.findViewById(R.id.bt_atualizar).performClick();
        // The expected text is the server's own message, not one of the app's string resources.
        assertTrue(Host.waitFor(() -> Host.shows(Host.dialog(), "Token de validação expirado. Faça o login novamente.")));
    }

    @Test
    public void aReplyThatBreaksOffOffersRetry() throws Exception {
        Activity avisos = Host.login("6002", "joao", "horizonte1");
        // Only replies on the notices path are broken off, so login has already succeeded and the
        // refresh request is the one that fails.
        app.server.cutOff = "/SophiaWebAPI/Avisos";
        avisos.findViewById(R.id.bt_atualizar).performClick();
        // A broken-off reply leads to the same dialog_falha_carregar retry dialog as a refused
        // connection.
        assertTrue(Host.waitFor(() -> Host.shows(Host.dialog(), avisos.getString(R.string.dialog_falha_carregar))));
    }

    @Test
    public void aConnectionErrorOffersRetry() throws Exception {
        Activity avisos = Host.login("6002", "joao", "horizonte1");
        app.server.stop();
        avisos.findViewById(R.id.bt_atualizar).performClick();
        assertTrue(Host.waitFor(() -> Host.shows(Host.dialog(), avisos.getString(R.string.dialog_falha_carregar))));
        // The dialog is kept so the wait below can tell the second dialog apart by identity.
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sim loads again, which fails again while the server is away.
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != retry
                && Host.shows(Host.dialog(), avisos.getString(R.string.dialog_falha_carregar))));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletRefreshCanBeTappedAgainAfterAServerErrorBody() throws Exception {
        Activity avisos = Host.login("6002", "joao", "horizonte1");
        assertEquals(200, Host.logoffElsewhere());
        avisos.findViewById(R.id.bt_atualizar).performClick();
        assertTrue(Host.waitFor(() -> Host.shows(Host.dialog(), "Token de validação expirado. Faça o login novamente.")));
        // After the failure the refresh button is enabled again, so it can be tapped for another
        // try.
        assertTrue(avisos.findViewById(R.id.bt_atualizar).isEnabled());
    }
}
