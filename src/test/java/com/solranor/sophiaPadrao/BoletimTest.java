/*
 * Exercises the report card screens end to end: the list of cards, the card detail with left and
 * right arrows between cards, its expandable list of disciplines and sectors, and the assessments
 * screen that a discipline or sector opens. Phone tests use Boletim, while tablet tests use
 * XBoletim and XDetalheAvaliacoes. The later screens read the cards from the static
 * Boletim.boletins or XBoletim.boletins list. That lets blankPercentages change the data after an
 * intent is captured and before its activity starts, reaching a blank-percentage case that the
 * served data does not contain. Item indexes and expected texts follow the data served for each
 * login.
 */
package com.solranor.sophiaPadrao;

import static testsupport.Host.menu;
import static testsupport.Host.shows;
import static testsupport.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosBoletim;
import com.solranor.sophia.beans.DadosDisciplinaBoletim;
import com.solranor.sophia.beans.DadosSetorBoletim;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.AppProcess;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class BoletimTest {

    @Rule
    public AppProcess app = new AppProcess();

    @Test
    public void theReportCardStepsThroughTheCardsAndADisciplineOpensItsAssessments() throws Exception {
        Activity boletim = menu(Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza"), R.id.menu_boletim);
        // Pedro's list holds two cards, 1º and 2º Bimestre.
        assertTrue(shows(boletim, "1º Bimestre") && shows(boletim, "2º Bimestre"));
        Activity detalhe = Host.start(tap(boletim, boletim.findViewById(R.id.lv_boletim), 0));
        View left = detalhe.findViewById(R.id.iv_esquerda), right = detalhe.findViewById(R.id.iv_direita);
        // On the first card only the right arrow shows, and one step right reaches the last card,
        // where only the left arrow shows, so the arrows stop at the ends.
        assertTrue(shows(detalhe, "Ciências") && !left.isShown() && right.isShown());
        right.performClick();
        assertTrue(shows(detalhe, "2º Bimestre") && left.isShown() && !right.isShown());
        // Going left returns to the first card, whose group 0 is expanded next.
        left.performClick();
        // Matemática has no sectors: expanding it opens its figures and assessments.
        ((ExpandableListView) detalhe.findViewById(R.id.lv_boletim)).expandGroup(0);
        // Host.nextStarted takes the intent that expanding started, and Host.start runs that
        // activity.
        Activity avaliacoes = Host.start(Host.nextStarted(detalhe));
        // Absences read with a comma decimal and two places, for example "5,00%".
        assertTrue(shows(avaliacoes, "Matemática") && shows(avaliacoes, "5,00%") && shows(avaliacoes, "Tarefas entregues:"));
        assertEquals(2, ((ListView) avaliacoes.findViewById(R.id.lv_avaliacoes)).getAdapter().getCount());
    }

    @Test
    public void aReusedSectorRowShowsTheSummaryOfItsOwnSubject() throws Exception {
        Activity boletim = menu(Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza"), R.id.menu_boletim);
        Activity detalhe = Host.start(tap(boletim, boletim.findViewById(R.id.lv_boletim), 0));
        ExpandableListView list = detalhe.findViewById(R.id.lv_boletim);
        ExpandableListAdapter subjects = list.getExpandableListAdapter();
        // Scrolling back up to Ciências' sectors after Língua Portuguesa was drawn: the row of
        // Química is reused for Física, the first, which carries Ciências' summary.
        View row = subjects.getChildView(1, 1, true, null, list);
        // The group view is drawn only for its effect on the adapter's state, and the returned
        // view is dropped.
        subjects.getGroupView(2, false, null, list);
        row = subjects.getChildView(1, 0, false, row, list);
        // The recycled row, now child 0, must show the ll_topoSetor block and Ciências' 3 absences
        // rather than what its previous use left behind.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_topoSetor).getVisibility());
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_faltas)).getText().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletTheCardsFilterAndRefreshAndASectorOpensItsAssessments() throws Exception {
        Activity home = Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza");
        home.findViewById(R.id.menu_boletim).performClick();
        // The menu click starts the card list, and Host.follow opens it.
        Activity boletim = Host.follow(home);
        assertEquals(XBoletim.class, boletim.getClass());
        ListView list = boletim.findViewById(R.id.lv_boletim);
        Host.type(boletim, R.id.et_pesquisa, "2º bim");
        // "2º bim" keeps only "2º Bimestre", so titles match by contained text, ignoring case
        // ("bim" against "Bimestre").
        assertEquals(1, list.getAdapter().getCount());
        // A search that matches nothing leaves the list empty without the "no data" notice.
        Host.type(boletim, R.id.et_pesquisa, "férias");
        assertTrue(list.getAdapter().isEmpty() && !boletim.findViewById(R.id.ll_no_info).isShown());
        // Clearing the search restores both cards before the refresh.
        Host.type(boletim, R.id.et_pesquisa, "");
        // received maps request paths, and it is cleared so the wait below sees only what the
        // refresh sends.
        app.server.received.clear();
        boletim.findViewById(R.id.bt_atualizar).performClick();
        assertTrue(Host.waitFor(() -> app.server.received.keySet().stream().anyMatch(p -> p.endsWith("/Boletim"))));
        // The result is not asserted: the wait only lets the reloaded list lay out both rows
        // before row 1 is tapped.
        Host.waitFor(() -> list.getChildCount() == 2);
        Activity detalhe = Host.start(tap(boletim, list, 1));
        // Row 1 is 2º Bimestre, the last card, so its right arrow is hidden.
        assertTrue(shows(detalhe, "2º Bimestre") && !detalhe.findViewById(R.id.iv_direita).isShown());
        detalhe.findViewById(R.id.iv_esquerda).performClick();
        ExpandableListView disciplinas = detalhe.findViewById(R.id.lv_boletim);
        disciplinas.expandGroup(1);
        Host.waitFor(() -> shows(detalhe, "Química"));
        // With group 1 expanded the flat positions run 0 = group 0, 1 = Ciências, 2 = Física, 3 =
        // Química, so position 3 opens the Química sector.
        disciplinas.performItemClick(null, 3, 3);
        Activity setor = Host.start(Host.nextStarted(detalhe));
        assertEquals(XDetalheAvaliacoes.class, setor.getClass());
        // The sector title joins name and weight as "Química - Peso: 1", and its figures use comma
        // decimals ("13,30%", "6,5").
        assertTrue(shows(setor, "Química - Peso: 1") && shows(setor, "13,30%") && shows(setor, "6,5"));
        // For a sector the tv_titulo_turma line is hidden.
        assertFalse(setor.findViewById(R.id.tv_titulo_turma).isShown());
    }

    @Test
    public void aSingleCardHidesBothArrowsAndAbsentFiguresHideTheirFields() throws Exception {
        Activity avisos = Host.login("6002", "joao", "horizonte1");
        Activity boletim = menu(avisos, R.id.menu_boletim);
        Activity detalhe = Host.start(tap(boletim, boletim.findViewById(R.id.lv_boletim), 0));
        // João has a single card, so neither arrow shows.
        assertFalse(detalhe.findViewById(R.id.iv_esquerda).isShown() || detalhe.findViewById(R.id.iv_direita).isShown());
        ((ExpandableListView) detalhe.findViewById(R.id.lv_boletim)).expandGroup(0);
        Activity avaliacoes = Host.start(Host.nextStarted(detalhe));
        // História gives no tasks ("-1"): the tasks section goes; "0.0" absences read "0,00%".
        assertTrue(shows(avaliacoes, "História") && shows(avaliacoes, "0,00%"));
        assertFalse(avaliacoes.findViewById(R.id.rl_tarefas).isShown() || avaliacoes.findViewById(R.id.ll_topo_Tarefas).isShown());
        // rl_aluno_turma stays visible even when the task sections are gone.
        assertTrue(avaliacoes.findViewById(R.id.rl_aluno_turma).isShown());
    }

    /** The server leaves every absence percentage of the report cards blank (set once the list is drawn). */
    private static void blankPercentages(List<?> boletins) {
        // It takes List<?> so it serves both Boletim.boletins and XBoletim.boletins, casting each
        // element to DadosBoletim.
        for (Object boletim : boletins) {
            for (DadosDisciplinaBoletim disciplina : ((DadosBoletim) boletim).getDisciplinas()) {
                // Disciplines get a single space and sectors an empty string, so hiding is checked
                // for whitespace as well as for no text.
                disciplina.setPercentual(" ");
                for (DadosSetorBoletim setor : disciplina.getSetores()) {
                    setor.setPercentual("");
                }
            }
        }
    }

    @Test
    public void aBlankAbsencePercentageHidesItsField() throws Exception {
        Activity boletim = menu(Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza"), R.id.menu_boletim);
        Activity detalhe = Host.start(tap(boletim, boletim.findViewById(R.id.lv_boletim), 0));
        ((ExpandableListView) detalhe.findViewById(R.id.lv_boletim)).expandGroup(0);
        // The intent is captured before the data is blanked, and the activity started from it
        // afterwards reads the blanked list.
        Intent subject = Host.nextStarted(detalhe);
        blankPercentages(Boletim.boletins);
        Activity avaliacoes = Host.start(subject);
        assertTrue(shows(avaliacoes, "Matemática"));
        assertFalse(avaliacoes.findViewById(R.id.tv_perc_faltas).isShown());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletABlankAbsencePercentageHidesItsFieldForASubjectAndASector() throws Exception {
        Activity home = Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza");
        home.findViewById(R.id.menu_boletim).performClick();
        Activity boletim = Host.follow(home);
        Activity detalhe = Host.start(tap(boletim, boletim.findViewById(R.id.lv_boletim), 0));
        ExpandableListView disciplinas = detalhe.findViewById(R.id.lv_boletim);
        disciplinas.expandGroup(1);
        Host.waitFor(() -> shows(detalhe, "Química"));
        // Position 3 is again Química, the second sector of Ciências.
        disciplinas.performItemClick(null, 3, 3);
        Intent sector = Host.nextStarted(detalhe);
        blankPercentages(XBoletim.boletins);
        Activity setor = Host.start(sector);
        assertTrue(shows(setor, "Química - Peso: 1") && !setor.findViewById(R.id.tv_perc_faltas).isShown());
        // the same subject's own figures
        Activity materia = Host.start(new Intent(sector).putExtra("posSetor", -1));
        assertTrue(shows(materia, "Ciências") && !materia.findViewById(R.id.tv_perc_faltas).isShown());
    }
}
