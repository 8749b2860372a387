/*
 * Robolectric tests of the financial sheet: the list with its search and refresh, an entry's
 * detail page, and the payment slip generated through GeraBoleto and saved as a PDF through a
 * document picker. On a phone a row opens a detail screen whose WebView page holds the entry and
 * whose button first gets the slip and then saves it; on a tablet the same button lives in each
 * row. saveThroughPicker answers the ACTION_CREATE_DOCUMENT intent with a cache file, then checks
 * the file begins with %PDF and that an ACTION_VIEW intent opens it. Other tests cover which
 * entries can be paid, the formatting of amounts under one real and a screen recreated while the
 * picker was open.
 */
package com.solranor.sophiaPadrao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solranor.sophia.beans.DadosFichaFinanceira;

import app.connection.AppState;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.AppProcess;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class FichaFinanceiraTest {

    /**
     * Path whose received parameters the fake server records, checked after loading and
     * refreshing.
     */
    private static final String SHEET = "/SophiaWebAPI/FichaFinanceira";

    @Rule
    public AppProcess app = new AppProcess();

    /** Logs in, picks the student (when the family has several) and opens a menu item. */
    static Activity open(String serial, String user, String password, String student, int menuItem) throws Exception {
        Activity home = Host.login(serial, user, password);
        // A null student skips the pick, for accounts that need none.
        return Host.menu(student == null ? home : Host.pick(home, student), menuItem);
    }

    /** Scrolls the list to the row, as a user does, and returns the row shown. */
    static View row(ListView list, int position) {
        // setSelection only starts the scroll; the wait lasts until the position is among the
        // visible rows and no layout is pending.
        list.setSelection(position);
        Host.waitFor(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition()
                && !list.isLayoutRequested());
        // Child indexes count from the first visible row: position 3 with first visible 1 is child
        // 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Answers the document picker the activity started with a file and checks it got the PDF and opened it. */
    static void saveThroughPicker(Activity activity) throws Exception {
        // Takes, and removes from the queue, the intent the activity started for the picker.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        File chosen = new File(activity.getCacheDir(), "chosen.pdf");
        // Delivers the picker's result with a file URI in the cache directory, as a user choosing
        // that file would.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        // The activity wrote the PDF into the chosen file by the time the result returns.
        assertTrue(new String(Files.readAllBytes(chosen.toPath())).startsWith("%PDF"));
        // The next started intent opens that same file.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(chosen), viewer.getData());
    }

    private static Activity detail(Activity sheet, int position) {
        ListView list = sheet.findViewById(R.id.lv_fichafinanceira);
        // The position is passed as the id too.
        list.performItemClick(row(list, position), position, position);
        return Host.follow(sheet);
    }

    private static String page(Activity detail) {
        // The detail page is HTML passed to loadDataWithBaseURL; the shadow keeps the last data
        // loaded.
        return shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theSheetListsTheEntriesSearchesAndRefreshes() throws Exception {
        Activity sheet = open("6001", "maria", "aurora123", "Pedro Souza", R.id.menu_fichafinanceira);
        ListView list = sheet.findViewById(R.id.lv_fichafinanceira);
        // Loading asks the server with codigo 1001 for the picked student.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("1001", app.server.received.get(SHEET).get("codigo"));

        Host.type(sheet, R.id.et_pesquisa, "MATERIAL");
        // Synchronous and case-insensitive: "MATERIAL" matches "Material didático".
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Material didático", ((DadosFichaFinanceira) list.getAdapter().getItem(0)).getDescricao());
        // A search that finds nothing shows an empty list, not the note for a sheet without entries
        Host.type(sheet, R.id.et_pesquisa, "Uniforme");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, sheet.findViewById(R.id.ll_no_info).getVisibility());

        app.server.received.clear();
        sheet.findViewById(R.id.bt_atualizar).performClick();
        // Waits for both the new request and the full five rows; the refresh also empties the
        // search field.
        assertTrue(Host.waitFor(() -> app.server.received.containsKey(SHEET)
                && ((ListView) sheet.findViewById(R.id.lv_fichafinanceira)).getAdapter().getCount() == 5));
        assertEquals("", ((TextView) sheet.findViewById(R.id.et_pesquisa)).getText().toString());
    }

    @Test
    public void onAPhoneAnUnpaidEntryShowsItsDetailAndGetsItsSlip() throws Exception {
        // Entry 3 is an unpaid one.
        Activity detail = detail(open("6001", "maria", "aurora123", "Pedro Souza", R.id.menu_fichafinanceira), 3);
        assertTrue(page(detail).contains("Mensalidade 4/12"));
        assertTrue(page(detail).contains("R$ 890,00"));
        assertTrue(page(detail).contains("Maria Souza"));

        Button pay = detail.findViewById(R.id.bt_padrao);
        assertEquals(View.VISIBLE, pay.getVisibility());
        pay.performClick();
        Host.follow(detail);
        // The slip request carries the entry's IDTitulo, 9004.
        assertEquals("9004", app.server.received.get("/SophiaWebAPI/GeraBoleto").get("IDTitulo"));
        // The page now holds the barcode line under its title.
        assertTrue(page(detail).contains(detail.getString(R.string.tv_tit_codigo_barra) + "</div>         <div class='text'>00190."));
        // The same button now offers the PDF download; pressing it again opens the picker.
        assertEquals(detail.getString(R.string.tv_btn_baixa_pdf), pay.getText().toString());

        pay.performClick();
        saveThroughPicker(detail);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletTheRowOfAnUnpaidEntryGetsItsSlip() throws Exception {
        Activity sheet = open("6001", "maria", "aurora123", "Pedro Souza", R.id.menu_fichafinanceira);
        ListView list = sheet.findViewById(R.id.lv_fichafinanceira);
        // Row 0 is paid, so its row shows no button.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.bt_padrao).getVisibility());

        row(list, 3).findViewById(R.id.bt_padrao).performClick();
        Host.follow(sheet);
        // On a tablet the barcode line is written into the row itself.
        TextView line = row(list, 3).findViewById(R.id.tv_codigo_barra);
        assertTrue(line.getText().toString().contains(": 00190."));

        row(list, 3).findViewById(R.id.bt_padrao).performClick();
        saveThroughPicker(sheet);
    }

    @Test
    public void onlyAnUnpaidEntryWithoutScheduledDebitCanBePaid() throws Exception {
        Activity sheet = open("6001", "maria", "aurora123", "Pedro Souza", R.id.menu_fichafinanceira);
        Activity paid = detail(sheet, 0);
        assertTrue(page(paid).contains(paid.getString(R.string.tv_tit_dt_pagto)));
        assertEquals(View.GONE, paid.findViewById(R.id.bt_padrao).getVisibility());
        // Back to the sheet before opening the next detail.
        paid.onBackPressed();
        // Entry 4 has a scheduled debit: the schedule label shows and the button is hidden.
        Activity scheduled = detail(sheet, 4);
        assertTrue(page(scheduled).contains(scheduled.getString(R.string.tv_tit_schedule)));
        assertEquals(View.GONE, scheduled.findViewById(R.id.bt_padrao).getVisibility());
    }

    @Test
    public void aStudentWithoutBoletoCannotPay() throws Exception {
        // For this student, entry 1 is unpaid, yet the button stays hidden.
        Activity unpaid = detail(open("6001", "maria", "aurora123", "Lara Souza", R.id.menu_fichafinanceira), 1);
        assertTrue(page(unpaid).contains("R$ 720,00"));
        assertEquals(View.GONE, unpaid.findViewById(R.id.bt_padrao).getVisibility());
    }

    @Test
    public void anAmountBelowOneRealShowsItsZero() {
        // Built straight from JSON; carregarInfo formats the amounts with the app's context, "0"
        // into "R$ 0,00" and "0.50" into "R$ 0,50" with its leading zero.
        DadosFichaFinanceira bill = new Gson().fromJson("{\"ValorPrevisto\":\"0\",\"ValorPago\":\"0.50\"}", DadosFichaFinanceira.class);
        bill.carregarInfo(RuntimeEnvironment.getApplication());
        assertEquals("R$ 0,00", bill.getValorPrevisto());
        assertEquals("R$ 0,50", bill.getValorPago());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletTheSlipIsSavedWhenTheScreenWasRecreatedDuringThePicker() throws Exception {
        Activity sheet = open("6001", "maria", "aurora123", "Pedro Souza", R.id.menu_fichafinanceira);
        ListView list = sheet.findViewById(R.id.lv_fichafinanceira);
        row(list, 3).findViewById(R.id.bt_padrao).performClick();
        Host.follow(sheet);
        row(list, 3).findViewById(R.id.bt_padrao).performClick();
        // Taken before the recreate, since the result must answer this exact request.
        Intent picker = shadowOf(sheet).getNextStartedActivity();
        sheet.recreate();
        Host.waitFor(() -> sheet.isDestroyed());
        // The recreated screen is the last entry of the activities list in AppState.
        Activity again = AppState.getInstance().getActivities().get(AppState.getInstance().getActivities().size() - 1);
        File chosen = new File(again.getCacheDir(), "chosen.pdf");
        // The result goes to the new instance, which must still write the PDF.
        shadowOf(again).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertTrue(new String(Files.readAllBytes(chosen.toPath())).startsWith("%PDF"));
        Host.follow(again);
    }
}
