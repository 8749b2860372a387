/*
 * Robolectric tests of the events screen. On a phone, a student's events are listed by day and the
 * always-visible search keeps only the days with a matching event; refresh sends the /Eventos
 * request again. On a tablet, for another account, a button opens and closes the search bar,
 * closing it clears the search, and refresh also closes it before reloading. Requests are checked
 * through app.server.received.
 */
package com.solranor.sophiaPadrao;

import static testsupport.Host.menu;
import static testsupport.Host.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.AppProcess;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class EventosTest {

    @Rule
    public AppProcess app = new AppProcess();

    /**
     * Formats today plus the offset as dd/MM/yyyy, the form the list shows; day(3) is the date
     * three days ahead.
     */
    private static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    @Test
    public void theUpcomingDaysFilterByEventAndADayKeepsOnlyItsMatchingEvents() throws Exception {
        Activity eventos = menu(Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza"), R.id.menu_eventos);
        ListView days = eventos.findViewById(R.id.lv_eventos);
        assertTrue(Host.waitFor(() -> shows(eventos, "Reunião de pais")));
        // Rows are days, not events: three days are listed.
        assertTrue(shows(eventos, day(0)) && shows(eventos, day(3)) && days.getAdapter().getCount() == 3);
        assertTrue(eventos.findViewById(R.id.et_pesquisa).isShown());
        // "TRAB" matches one of the two events of the day twelve days ahead.
        Host.type(eventos, R.id.et_pesquisa, "TRAB");
        // Asserted right after typing with no wait, so the filter runs on the loaded list without
        // a request.
        assertEquals(1, days.getAdapter().getCount());
        assertTrue(Host.waitFor(() -> shows(eventos, "Entrega de trabalhos")) && shows(eventos, day(12)));
        assertFalse(shows(eventos, "Feira de ciências") || shows(eventos, day(3)));
        // Clears the recorded requests so the next check sees only what the refresh sent.
        app.server.received.clear();
        eventos.findViewById(R.id.bt_atualizar).performClick();
        assertTrue(Host.waitFor(() -> app.server.received.keySet().stream().anyMatch(p -> p.endsWith("/Eventos"))));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletTheSearchButtonShowsAndHidesTheBar() throws Exception {
        Activity avisos = Host.login("6002", "joao", "horizonte1");
        avisos.findViewById(R.id.menu_eventos).performClick();
        // The menu item is clicked directly and Host.follow takes the activity that click started.
        Activity eventos = Host.follow(avisos);
        // On this screen size and account the events screen is XEventos.
        assertEquals(XEventos.class, eventos.getClass());
        assertTrue(shows(eventos, "Aula de reforço") && !eventos.findViewById(R.id.rl_pesquisa).isShown());
        assertTrue(eventos.findViewById(R.id.bt_pesquisar).isShown());
        eventos.findViewById(R.id.bt_pesquisar).performClick();
        assertTrue(eventos.findViewById(R.id.et_pesquisa).isShown());
        Host.type(eventos, R.id.et_pesquisa, "prova");
        // "prova" matches no event here, so the list is empty.
        assertTrue(((ListView) eventos.findViewById(R.id.lv_eventos)).getAdapter().isEmpty());
        eventos.findViewById(R.id.bt_pesquisar).performClick();
        assertFalse(eventos.findViewById(R.id.rl_pesquisa).isShown());
        // Closing the bar also empties the search field and brings back the one event.
        assertEquals("", ((EditText) eventos.findViewById(R.id.et_pesquisa)).getText().toString());
        assertEquals(1, ((ListView) eventos.findViewById(R.id.lv_eventos)).getAdapter().getCount());
        // Refresh also closes the bar and clears the search before loading again.
        eventos.findViewById(R.id.bt_pesquisar).performClick();
        Host.type(eventos, R.id.et_pesquisa, "prova");
        app.server.received.clear();
        eventos.findViewById(R.id.bt_atualizar).performClick();
        // The bar is already hidden right after the click, before the reload ends.
        assertFalse(eventos.findViewById(R.id.rl_pesquisa).isShown());
        assertTrue(Host.waitFor(() -> app.server.received.keySet().stream().anyMatch(p -> p.endsWith("/Eventos"))));
        assertTrue(Host.waitFor(() -> shows(eventos, "Aula de reforço")));
    }
}
