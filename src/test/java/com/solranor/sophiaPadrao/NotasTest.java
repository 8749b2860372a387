/*
 * Drives the grades screens through the Host helpers against the local server that the AppProcess
 * rule starts fresh for each test, so no static state carries over. Phone tests pick a student and
 * then open the side menu. Tablet tests (sw600dp-land) use the fixed menu on the first screen. One
 * test builds a single row straight from NotasAdapter, using a grade parsed by Gson. The counts,
 * subjects and grade texts asserted are what the server returns for these logins.
 */
package com.solranor.sophiaPadrao;

import static testsupport.Host.menu;
import static testsupport.Host.shows;
import static testsupport.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solranor.sophia.beans.DadosNotas;

import app.adapter.NotasAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.AppProcess;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class NotasTest {

    @Rule
    public AppProcess app = new AppProcess();

    @Test
    public void theMenuOpensGradesThatFilterBySubjectAndATapShowsTheGradeWithTheClassAverage() throws Exception {
        // Account 6001 holds several students, so one must be picked before the menu works; on a
        // phone the menu opens Notas, not XNotas.
        Activity notas = menu(Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza"), R.id.menu_notas);
        assertEquals(Notas.class, notas.getClass());
        ListView list = notas.findViewById(R.id.lv_notas);
        assertEquals(3, list.getAdapter().getCount());
        // The filter ignores case and matches part of a word: "ciên" keeps one of the three rows,
        // the one for "Ciências".
        Host.type(notas, R.id.et_pesquisa, "ciên");
        assertEquals(1, list.getAdapter().getCount());
        DetalheNota detalhe = Host.start(tap(notas, list, 0));
        // The detail shows the subject, the grade written with a decimal comma, and the
        // description.
        assertTrue(shows(detalhe, "Ciências") && shows(detalhe, "9,0") && shows(detalhe, "Química"));
        // The class average is shown in the same comma format.
        assertTrue(shows(detalhe, "7,8"));
        // The search looks at the subject, not the description; Redação's class average is "-1".
        Host.type(notas, R.id.et_pesquisa, "redação");
        assertEquals(0, list.getAdapter().getCount());
        Host.type(notas, R.id.et_pesquisa, "portuguesa");
        detalhe = Host.start(tap(notas, list, 0));
        assertTrue(shows(detalhe, "5,5"));
        // The row found by "portuguesa" is the one whose class average is "-1", and with that
        // value the class title block is not shown.
        assertFalse(detalhe.findViewById(R.id.ll_tituloTurma).isShown());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletTheFixedMenuOpensGradesAndRefreshClearsTheSearch() throws Exception {
        Activity avisos = Host.login("6002", "joao", "horizonte1");
        avisos.findViewById(R.id.menu_notas).performClick();
        // On a tablet the fixed menu starts XNotas, and follow returns that started activity.
        Activity notas = Host.follow(avisos);
        assertEquals(XNotas.class, notas.getClass());
        ListView list = notas.findViewById(R.id.lv_notas);
        // The search field has to be opened with bt_pesquisar before anything can be typed into
        // it.
        notas.findViewById(R.id.bt_pesquisar).performClick();
        Host.type(notas, R.id.et_pesquisa, "geografia");
        assertEquals(0, list.getAdapter().getCount());
        // Refresh hides the search bar, so the typed filter no longer applies.
        notas.findViewById(R.id.bt_atualizar).performClick();
        assertFalse(notas.findViewById(R.id.rl_pesquisa).isShown());
        // The test only checks the list after the refresh button is enabled again.
        assertTrue(Host.waitFor(() -> notas.findViewById(R.id.bt_atualizar).isEnabled()));
        // After refresh the History row and its class are back, although "geografia" had left zero
        // rows.
        assertTrue(shows(notas, "História") && shows(notas, "6,0") && shows(notas, "7º C"));
    }

    @Test
    public void aRowHidesTheFieldsTheServerLeavesOutAndTitlesAShortValueAsATime() {
        // The JSON gives a "Nota" of "-1", an empty "Turma", an empty "Setores" list and no stage
        // key at all, as a server reply would.
        DadosNotas nota = new Gson().fromJson("{\"Disciplina\":\"Artes\",\"DataHora\":\"10:15\",\"Nota\":\"-1\","
                + "\"Turma\":\"\",\"Setores\":[]}", DadosNotas.class);
        Context context = RuntimeEnvironment.getApplication();
        // With a null convertView, getView inflates a new row; the ListView is only the parent it
        // lays out against.
        View row = new NotasAdapter(context, new ArrayList<>(List.of(nota))).getView(0, null, new ListView(context));
        // A short DataHora like "10:15" holds only a time, so the date title reads "Hora".
        assertEquals("Hora", ((TextView) row.findViewById(R.id.tv_tituloData)).getText().toString());
        // The missing grade, class and stage are made INVISIBLE and keep their space, while the
        // empty sector list removes its block with GONE.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_Nota).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_Turma).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_Etapa).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rl_setor).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletRefreshCanBeTappedAgainAfterAServerErrorBody() throws Exception {
        Activity avisos = Host.login("6002", "joao", "horizonte1");
        avisos.findViewById(R.id.menu_notas).performClick();
        Activity notas = Host.follow(avisos);
        // The session ends elsewhere: the silent re-login fails with the server's fault.
        assertEquals(200, Host.logoffElsewhere());
        notas.findViewById(R.id.bt_atualizar).performClick();
        // The dialog shows the server's message text as it is.
        assertTrue(Host.waitFor(() -> shows(Host.dialog(), "Token de validação expirado. Faça o login novamente.")));
        // The button is enabled again after the failure, so a second tap can retry.
        assertTrue(notas.findViewById(R.id.bt_atualizar).isEnabled());
    }
}
