/*
 * Covers the calendar screens: the day list embedded in Calendario or XCalendario, the class
 * record screen ScheduleDetailController, and the in-app notification broadcast. tapDay moves the
 * app's CalendarView to a date, finds the visible month view and sends a down and up touch at the
 * centre of the day cell, whose bounds come from the month view's getBoundsForDay through
 * reflection. find walks the view tree for the visible view of a given class name. embedded
 * reaches the child activity that the ActivityGroup holds under a fixed id. notificationReceivers
 * checks that every receiver for RECEIVE_NOTIFICATION is registered as not exported.
 */
package com.solranor.sophiaPadrao;

import static testsupport.Host.dialog;
import static testsupport.Host.menu;
import static testsupport.Host.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.solranor.sophiaPadrao.ScheduleDetail.Controller.ScheduleDetailController;

import java.lang.reflect.Method;
import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import testsupport.AppProcess;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class CalendarioTest {

    @Rule
    public AppProcess app = new AppProcess();

    @Test
    public void theCalendarListsTheDayPickedAndAClassOpensWhatWasTaught() throws Exception {
        Activity calendario = menu(Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza"), R.id.menu_calendario);
        // The day list lives in the embedded activity, not in the group's own layout.
        ListView eventos = embedded(calendario).findViewById(R.id.lv_eventos_dia);
        // Events appear after the screen opens, so the test waits for today's class.
        assertTrue(Host.waitFor(() -> shows(eventos, "Ciências - 9º A")));
        // Today's class has no class record: tapping it opens nothing.
        eventos.performItemClick(null, 0, 0);
        assertNull(shadowOf(calendario).getNextStartedActivity());
        tapDay(calendario, LocalDate.now().minusDays(1));
        // Yesterday's class shows its time followed by "  +" and, unlike today's, opens a record.
        assertTrue(shows(eventos, "Matemática - 9º A") && shows(eventos, "07:30 - 08:20  +"));
        eventos.performItemClick(null, 0, 0);
        Activity aula = Host.follow(calendario);
        assertEquals(ScheduleDetailController.class, aula.getClass());
        String html = shadowOf((WebView) aula.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Revisão para a prova") && html.contains("Estudar a lista de exercícios"));
        // This class has no extra class work, so that heading stays out of the HTML.
        assertFalse(html.contains(aula.getString(R.string.title_extraClass)));
        calendario.findViewById(R.id.bt_atualizar).performClick();
        // Refresh starts Calendario anew and finishes the current screen instead of reloading in
        // place.
        assertEquals(Calendario.class.getName(), shadowOf(calendario).getNextStartedActivity().getComponent().getClassName());
        assertTrue(calendario.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletAPushArrivingInTheAppShowsAndAClassShowsItsExtraClassWork() throws Exception {
        Activity home = Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza");
        home.findViewById(R.id.menu_calendario).performClick();
        Activity calendario = Host.follow(home);
        assertEquals(XCalendario.class, calendario.getClass());
        ListView eventos = embedded(calendario).findViewById(R.id.lv_eventos_dia);
        // The adapter may still be null right after opening, so the wait checks it before
        // counting.
        assertTrue(Host.waitFor(() -> eventos.getAdapter() != null && eventos.getAdapter().getCount() == 1));
        // As FirebaseNotificationReceiver sends it while the app is in front: both extras are text.
        calendario.sendBroadcast(new Intent("RECEIVE_NOTIFICATION").setPackage(calendario.getPackageName())
                .putExtra("msg", "Nova nota lançada").putExtra("data", "{\"idtela\":\"3\",\"idaluno\":\"0\",\"idnotificacao\":\"0\"}"));
        assertTrue(Host.waitFor(() -> dialog() != null));
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().startsWith("Nova nota lançada"));
        // The in-app notice offers "Sim" and "Não".
        assertTrue(shows(dialog(), "Sim") && shows(dialog(), "Não"));
        // android.R.id.button2 is the dialog's negative button, here "Não".
        dialog().findViewById(android.R.id.button2).performClick();
        assertTrue(Host.waitFor(() -> dialog() == null));
        // Six days ago holds two classes, and the second one has a record with extra class work.
        tapDay(calendario, LocalDate.now().minusDays(6));
        assertEquals(2, eventos.getAdapter().getCount());
        eventos.performItemClick(null, 1, 1);
        Activity aula = Host.follow(calendario);
        String html = shadowOf((WebView) aula.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Tabela periódica") && html.contains("Visita ao laboratório"));
        // This record has no tasks, so the tasks heading is absent.
        assertFalse(html.contains(aula.getString(R.string.title_tasks)));
    }

    @Test
    public void aClassRecordTheServerCannotGiveShowsWhy() throws Exception {
        Activity home = Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza");
        Activity aula = Host.start(new Intent(home, ScheduleDetailController.class).putExtra("listaMaterial", 9999)
                .putExtra("eventDescr", "Matemática - 9º A").putExtra("eventDate", "01/12/2026"));
        // For id 9999 the dialog repeats the server's message, which names the missing record.
        assertTrue(Host.waitFor(() -> shows(dialog(), "Lista de chamada não encontrada: 9999")));
        dialog().findViewById(android.R.id.button2).performClick();
        // Closing that dialog with its negative button finishes the class screen.
        assertTrue(Host.waitFor(aula::isFinishing));
        // Without the server any other failure gives the generic message.
        app.server.stop();
        Host.start(new Intent(home, ScheduleDetailController.class).putExtra("listaMaterial", 7001)
                .putExtra("eventDescr", "Matemática - 9º A").putExtra("eventDate", "01/12/2026"));
        assertTrue(Host.waitFor(() -> shows(dialog(), home.getString(R.string.RetornoLoginErroDesconhecido))));
    }

    @Test
    public void theScreensTakeNotificationBroadcastsOnlyFromTheAppItself() throws Exception {
        Activity home = Host.pick(Host.login("6001", "maria", "aurora123"), "Pedro Souza");
        // Receivers are already registered once the student is picked, and some remain after the
        // calendar opens.
        assertTrue(notificationReceivers() > 0);
        menu(home, R.id.menu_calendario);
        assertTrue(notificationReceivers() > 0);
    }

    /** Counts the receivers of in-app notifications, failing on one that other apps could reach. */
    private static int notificationReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("RECEIVE_NOTIFICATION")) {
                // Masking keeps only the two export bits, so only RECEIVER_NOT_EXPORTED on its own
                // passes; a receiver with RECEIVER_EXPORTED or with neither flag fails.
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & (Context.RECEIVER_EXPORTED | Context.RECEIVER_NOT_EXPORTED));
                count++;
            }
        }
        return count;
    }

    private static Activity embedded(Activity calendario) {
        // The group holds the day-list activity under this id.
        return ((ActivityGroup) calendario).getLocalActivityManager().getActivity("unique_per_activity_string");
    }

    /** Moves the month shown to the date's, then taps the day as a finger would. */
    private static void tapDay(Activity calendario, LocalDate date) throws Exception {
        CalendarView calendar = (CalendarView) find(calendario.getWindow().getDecorView(), CalendarView.class.getName());
        // The arguments go day, month (1 to 12 from getMonthValue) and year.
        calendar.setDate(date.getDayOfMonth(), date.getMonthValue(), date.getYear());
        // The result is ignored, so this is only a pause that lets the month change before its
        // view is looked up.
        Host.waitFor(() -> false, 300);
        // find requires visible area, so months the calendar keeps off screen are skipped.
        View month = find(calendar, "android.widget.SimpleMonthView");
        Rect day = new Rect();
        Method bounds = month.getClass().getMethod("getBoundsForDay", int.class, Rect.class);
        bounds.setAccessible(true);
        // getBoundsForDay fills the rect with the day cell's bounds in the month view's
        // coordinates.
        bounds.invoke(month, date.getDayOfMonth(), day);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form a tap on the day cell.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, day.exactCenterX(), day.exactCenterY(), 0));
        month.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, day.exactCenterX(), day.exactCenterY(), 0));
        // Another pause lets the day list update after the tap.
        Host.waitFor(() -> false, 300);
    }

    /** The view of the class shown on screen. */
    private static View find(View view, String type) {
        // Only an exact class-name match with some visible area counts, so subclasses do not
        // match.
        if (view.getClass().getName().equals(type) && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        // The search runs depth-first in child order, returns the first hit and gives null when
        // none is found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
