/*
 * Tests the school chooser that Splash opens. The list loads from the server, and a search of
 * three or more letters filters it by name or serial number. Tapping a school and confirming loads
 * its layout and opens Login; a school with an app of its own offers a store link; a connection
 * failure offers a retry. Native graphics mode lets a test read real pixels from the logo bitmap.
 * The helpers are used in order: open, then waitForTheList, then search or choose, since choose
 * reads the cards that search left.
 */
package com.solranor.sophiaPadrao.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solranor.sophiaPadrao.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;
import testsupport.AppProcess;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseSchoolTest {

    @Rule
    public AppProcess app = new AppProcess();

    private Activity open() {
        // Splash is set up and follow returns what it started, which is the chooser when no school
        // is stored.
        return Host.follow(Robolectric.buildActivity(Splash.class).setup().get());
    }

    private static void waitForTheList(Activity chooser) {
        // ll_data turning visible means the school list has loaded; every test waits for this
        // before it searches.
        assertTrue(Host.waitFor(() -> chooser.findViewById(R.id.ll_data).getVisibility() == View.VISIBLE));
    }

    /** Types a search and returns the school names the list shows once the search has run. */
    private static List<String> search(Activity chooser, String text) {
        Host.type(chooser, R.id.et_cod_escola, text);
        // the spinner shown while typing goes once the search has run
        View spinner = chooser.findViewById(R.id.progressBar);
        // The spinner is looked up before the wait, and once it is GONE the cards in cardSchools
        // hold the result of this search.
        assertTrue(Host.waitFor(() -> spinner.getVisibility() == View.GONE));
        List<String> names = new ArrayList<>();
        ViewGroup list = chooser.findViewById(R.id.cardSchools);
        // Names are read from each card's school_name in screen order, so the asserts also check
        // the order.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.school_name)).getText().toString());
        }
        return names;
    }

    /** Searches, taps the first school shown and answers Yes. */
    private static Activity choose(Activity chooser, String text) {
        search(chooser, text);
        ViewGroup list = chooser.findViewById(R.id.cardSchools);
        list.getChildAt(0).performClick();
        // Presses Yes on the latest dialog, which is the confirmation the tap has just shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // follow returns whatever the confirmation led to: Login, or the chooser again when a
        // dialog or error keeps it there.
        return Host.follow(chooser);
    }

    @Test
    public void choosingASchoolLoadsItsLayoutAndOpensLogin() {
        Activity chooser = open();
        waitForTheList(chooser);
        search(chooser, "aurora");
        ((ViewGroup) chooser.findViewById(R.id.cardSchools)).getChildAt(0).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message names the school that was tapped.
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Colégio Aurora"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity login = Host.follow(chooser);
        assertEquals(Login.class, login.getClass());
        // the school's colour, and its logo from the layout's image zip (a plain image of its colour)
        assertEquals(0xFF2E7D32, ((ColorDrawable) login.findViewById(R.id.background_login_screen).getBackground()).getColor());
        Bitmap logo = ((BitmapDrawable) ((ImageView) login.findViewById(R.id.image_Logo)).getDrawable()).getBitmap();
        // Reading a single pixel with getPixel needs real drawing, which is why the class runs in
        // NATIVE graphics mode.
        assertEquals(0xFF1B5E20, logo.getPixel(0, 0));
    }

    @Test
    public void theSearchNeedsThreeLettersAndMatchesNamesAndSerialNumbers() {
        Activity chooser = open();
        waitForTheList(chooser);
        // Two letters give no cards at all. "col" matches both schools, and "COLEGIO", in capitals
        // and without the accent, matches only Aurora. "6002" matches by serial number.
        assertEquals(List.of(), search(chooser, "co"));
        assertEquals(List.of("Colégio Aurora", "Escola Horizonte"), search(chooser, "col"));
        assertEquals(List.of("Colégio Aurora"), search(chooser, "COLEGIO"));
        assertEquals(List.of("Escola Horizonte"), search(chooser, "6002"));
    }

    @Test
    public void leavingWithBackStopsTheSearch() {
        Activity chooser = open();
        waitForTheList(chooser);
        Host.back(chooser);
        // Logs are cleared after back, so only messages written after leaving count.
        ShadowLog.clear();
        // the search polls every half second while the screen lives
        Host.waitFor(() -> false, 1500);
        assertFalse(ShadowLog.getLogs().stream().anyMatch(item -> "Mais de 1 seg".equals(item.msg)));
    }

    @Test
    public void aSchoolWithAnAppOfItsOwnOffersItsDownload() {
        Activity chooser = open();
        waitForTheList(chooser);
        // Choosing serial 6003 leaves the chooser current, with a second dialog offering the
        // school's own app.
        chooser = choose(chooser, "6003");
        assertEquals(ChooseSchool.class, chooser.getClass());
        AlertDialog ownApp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chooser.getString(R.string.txt_downloadOwnApp), shadowOf(ownApp).getMessage().toString());
        ownApp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes on that dialog starts an ACTION_VIEW intent to the store address the server gave for
        // the school.
        Intent store = Host.nextStarted(chooser);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://www.example.org/valeverde-app", store.getDataString());
    }

    @Test
    public void aConnectionErrorOffersToTryAgain() {
        // The port is kept so the server restarted later sits at the address the sophia.server
        // property already points to.
        int port = app.server.port();
        app.server.stop();
        // Opening while the server is stopped makes the first list load fail and show the retry
        // snackbar.
        Activity chooser = open();
        app.server = StandInServer.start(port);
        tapTryAgain(chooser);
        // the list loaded on the second try
        waitForTheList(chooser);
        assertEquals(List.of("Colégio Aurora"), search(chooser, "aurora"));

        // the layout of the school chosen fails to load: trying again loads that school's layout
        app.server.stop();
        chooser = choose(chooser, "aurora");
        app.server = StandInServer.start(port);
        tapTryAgain(chooser);
        assertEquals(Login.class, Host.follow(chooser).getClass());
    }

    private static void tapTryAgain(Activity activity) {
        View action = activity.findViewById(R.id.snackbar_action);
        // The action's text is checked against the resource before the click, so the wrong
        // snackbar can't be tapped by mistake.
        assertEquals(activity.getString(R.string.tv_connection_error_try_again), ((TextView) action).getText().toString());
        action.performClick();
    }
}
