/*
 * Tests the occurrences list on phone and tablet against the local server: filtering it by typed
 * text, opening one entry, and closing its detail. Both tests log in to account 6001 and pick the
 * same student, and the count of 2 assumes that student's data.
 */
package com.solranor.sophiaPadrao;

import static testsupport.Host.menu;
import static testsupport.Host.shows;
import static testsupport.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.AppProcess;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class OcorrenciasTest {

    @Rule
    public AppProcess app = new AppProcess();

    @Test
    public void theMenuOpensOccurrencesThatFilterAndATapShowsOne() throws Exception {
        Activity ocorrencias = menu(Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza"), R.id.menu_ocorrencias);
        assertEquals(Ocorrencias.class, ocorrencias.getClass());
        ListView list = ocorrencias.findViewById(R.id.lv_ocorrencias);
        assertEquals(2, list.getAdapter().getCount());
        // Upper-case "MATERIAL" still matches one row, which shows the filter ignores case.
        Host.type(ocorrencias, R.id.et_pesquisa, "MATERIAL");
        assertEquals(1, list.getAdapter().getCount());
        DetalheOcorrencia detalhe = Host.start(tap(ocorrencias, list, 0));
        // The detail shows the occurrence text and the name of the person who recorded it.
        assertTrue(shows(detalhe, "Esqueceu o material") && shows(detalhe, "Helena Dias"));
        // No note was written: its title is hidden.
        assertFalse(detalhe.findViewById(R.id.tv_titulo_observacao).isShown());
        // The layout's back button finishes the detail activity instead of starting another one.
        detalhe.findViewById(R.id.bt_back_button).performClick();
        assertTrue(detalhe.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletTheFixedMenuOpensOccurrencesThatFilter() throws Exception {
        Activity avisos = Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza");
        avisos.findViewById(R.id.menu_ocorrencias).performClick();
        Activity ocorrencias = Host.follow(avisos);
        assertEquals(XOcorrencias.class, ocorrencias.getClass());
        ListView list = ocorrencias.findViewById(R.id.lv_ocorrencias);
        assertEquals(2, list.getAdapter().getCount());
        // On the tablet the search field must be opened with bt_pesquisar first.
        ocorrencias.findViewById(R.id.bt_pesquisar).performClick();
        // "indisc" is only a prefix, yet it matches one of the two occurrences.
        Host.type(ocorrencias, R.id.et_pesquisa, "indisc");
        assertEquals(1, list.getAdapter().getCount());
        // The test polls until the filtered row shows the expected name, instead of checking once.
        assertTrue(Host.waitFor(() -> shows(ocorrencias, "Carlos Lima")));
    }
}
