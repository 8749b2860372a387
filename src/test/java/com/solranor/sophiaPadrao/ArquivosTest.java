/*
 * Robolectric tests of the file search form and the file list, run against the AppProcess fake
 * server. They fill the form's spinners and dates and read the parameters the server recorded
 * under the search path. They then drive each row's download, open and delete buttons and the
 * delete-all button, checking files in the app's own external folder. Further tests cover a search
 * with no results, an end date before the start date, a download started outside the list screen,
 * and the tablet flow where the list replaces the form. open, row and saveThroughPicker come from
 * FichaFinanceiraTest.
 */
package com.solranor.sophiaPadrao;

import static com.solranor.sophiaPadrao.FichaFinanceiraTest.open;
import static com.solranor.sophiaPadrao.FichaFinanceiraTest.row;
import static com.solranor.sophiaPadrao.FichaFinanceiraTest.saveThroughPicker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosArquivos;

import app.download.FileDownloader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.AppProcess;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class ArquivosTest {

    /**
     * The path under which the fake server records the search request's parameters.
     */
    private static final String SEARCH = "/SophiaWebAPI/Arquivos";

    @Rule
    public AppProcess app = new AppProcess();

    /**
     * Copies the adapter's items in order so they can be compared with Arrays.asList.
     */
    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i));
        }
        return items;
    }

    /** Opens the date's calendar, goes back some months with its arrow and taps the day, as a user does. */
    private static void pick(Activity files, int date, int monthsBack, Calendar day) {
        // Tapping the date field shows the calendar; the fixed waits let it and each page change
        // settle before the next tap.
        files.findViewById(date).performClick();
        Host.waitFor(() -> false, 300);
        for (int i = 0; i < monthsBack; i++) {
            // The platform calendar's previous-month arrow is found by the android "prev" id
            // inside the calendar container.
            files.findViewById(R.id.ll_calendario).findViewById(files.getResources().getIdentifier("prev", "id", "android")).performClick();
            Host.waitFor(() -> false, 500);
        }
        // Taps the day through the month page's accessibility provider, whose virtual view ids are
        // the days of the month.
        month(files.findViewById(R.id.ll_calendario), day).getAccessibilityNodeProvider()
                .performAction(day.get(Calendar.DAY_OF_MONTH), AccessibilityNodeInfo.ACTION_CLICK, null);
        // The pick is done once the calendar container is no longer shown.
        Host.waitFor(() -> !files.findViewById(R.id.ll_calendario).isShown());
    }

    /** The calendar's page of the day's month, found by the day's spoken name as the calendar gives it. */
    private static View month(View view, Calendar day) {
        // A month page matches when its class is SimpleMonthView and the description it gives that
        // day number equals the day formatted as "dd MMMM yyyy". Pages of other months describe
        // that day number with their own month, so they do not match.
        if (view.getClass().getSimpleName().equals("SimpleMonthView") && DateFormat.format("dd MMMM yyyy", day).toString().equals(String.valueOf(
                view.getAccessibilityNodeProvider().createAccessibilityNodeInfo(day.get(Calendar.DAY_OF_MONTH)).getContentDescription()))) {
            return view;
        }
        // Depth-first over the children; the first match is returned, and null when none of them
        // holds the page.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = month(((ViewGroup) view).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads the description from the adapter's item, not from the row view.
     */
    private static String description(ListView rows, int position) {
        return ((DadosArquivos) rows.getAdapter().getItem(position)).getDescricao();
    }

    @Test
    public void theFormLoadsItsListsTakesTheDatesAndSearches() throws Exception {
        Activity files = open("6001", "maria", "aurora123", "Pedro Souza", R.id.menu_arquivos);
        Spinner classes = files.findViewById(R.id.spinnerTurma);
        Spinner subjects = files.findViewById(R.id.spinnerDisciplina);
        assertEquals(Arrays.asList("Nenhuma Turma", "9º A", "Oficina de Robótica"), items(classes));
        // Selecting a class loads its subjects, so the test waits until the list holds the
        // placeholder plus two subjects.
        classes.setSelection(1);
        assertTrue(Host.waitFor(() -> subjects.getAdapter().getCount() == 3));
        assertEquals(Arrays.asList("Nenhuma Disciplina", "Matemática", "Ciências"), items(subjects));
        subjects.setSelection(1);

        // Today minus seven days, then moved to the 1st of that month; run on the 3rd of a month,
        // this gives the 1st of the previous month.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, -7);
        start.set(Calendar.DAY_OF_MONTH, 1);
        pick(files, R.id.ll_data_inicio, 0, start);
        String from = new SimpleDateFormat("dd/MM/yyyy").format(start.getTime());
        assertEquals(from, ((TextView) files.findViewById(R.id.txt_dataInicio)).getText().toString());

        files.findViewById(R.id.bt_buscar).performClick();
        Activity list = Host.follow(files);
        // The start date is sent as dd/MM/yyyy, and Qc and Turma carry the codes of the chosen
        // subject and class.
        assertEquals(from, app.server.received.get(SEARCH).get("dataInicial"));
        assertEquals("11", app.server.received.get(SEARCH).get("Qc"));
        assertEquals("91", app.server.received.get(SEARCH).get("Turma"));
        ListView rows = list.findViewById(R.id.lv_arquivos);
        assertEquals("Lista de exercícios - equações", description(rows, 0));
        // The row's top label shows the subject.
        assertEquals("Matemática", ((TextView) row(rows, 0).findViewById(R.id.tv_topo)).getText().toString());
    }

    @Test
    public void aFileDownloadsIsSavedAndDeletedAndALinkOpensInTheBrowser() throws Exception {
        Activity files = open("6001", "maria", "aurora123", "Pedro Souza", R.id.menu_arquivos);
        files.findViewById(R.id.bt_buscar).performClick();
        Activity list = Host.follow(files);
        ListView rows = list.findViewById(R.id.lv_arquivos);
        row(rows, 0).findViewById(R.id.bt_download_file).performClick();
        Host.follow(list);
        // A finished download lands in the first external files folder, under the file's own name.
        File kept = new File(list.getExternalFilesDirs(null)[0], "lista_equacoes.pdf");
        assertTrue(kept.exists());
        // Once the file is saved, the row shows the open button.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.bt_open_file).getVisibility());

        row(rows, 0).findViewById(R.id.bt_open_file).performClick();
        saveThroughPicker(list);

        row(rows, 0).findViewById(R.id.bt_delete_file).performClick();
        // Deleting removes the file, and the row switches back to its download button.
        assertFalse(kept.exists());
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.bt_download_file).getVisibility());

        assertEquals("Vídeo: tabela periódica", description(rows, 1));
        row(rows, 1).findViewById(R.id.bt_download_file).performClick();
        // A link row's download button opens the browser with ACTION_VIEW instead of downloading.
        Intent browser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://pt.wikipedia.org/wiki/Tabela_peri%C3%B3dica", browser.getDataString());
    }

    @Test
    public void aSavedFileShowsAsSavedInALaterSearchAndDeleteAllAsksAndDeletes() throws Exception {
        Activity files = open("6001", "maria", "aurora123", "Pedro Souza", R.id.menu_arquivos);
        files.findViewById(R.id.bt_buscar).performClick();
        Activity list = Host.follow(files);
        row(list.findViewById(R.id.lv_arquivos), 0).findViewById(R.id.bt_download_file).performClick();
        Host.follow(list);
        // Back on the form, a new search must show the file already saved.
        list.onBackPressed();

        files.findViewById(R.id.bt_buscar).performClick();
        list = Host.follow(files);
        ListView rows = list.findViewById(R.id.lv_arquivos);
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.bt_open_file).getVisibility());

        list.findViewById(R.id.bt_delete_all).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.deletar_todos_arquivos_pergunta), shadowOf(ask).getMessage().toString());
        // Confirming deletes every file; deletion and the row update happen asynchronously, hence
        // the wait.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File kept = list.getExternalFilesDirs(null)[0];
        assertTrue(Host.waitFor(() -> kept.list().length == 0
                && row(rows, 0).findViewById(R.id.bt_download_file).getVisibility() == View.VISIBLE));
    }

    @Test
    public void eachDownloadIsRequestedOnce() throws Exception {
        Activity files = open("6001", "maria", "aurora123", "Pedro Souza", R.id.menu_arquivos);
        // A download started on a screen that does not listen for downloads, as a layout update does
        boolean[] done = new boolean[1];
        // Started directly on the form with FileDownloader, so it runs on a screen that does not
        // listen for downloads.
        new FileDownloader("resumo_fracoes.pdf", "http://127.0.0.1:" + app.server.port() + "/SophiaWebAPI/Documentos/802/resumo_fracoes.pdf",
                new FileDownloader.Callback() {
                    public void onDownloadSuccess() {
                        done[0] = true;
                    }

                    public void onDownloadError() {
                    }
                }).startDownload(files);
        files.findViewById(R.id.bt_buscar).performClick();
        // Starts the list screen from the intent the form fired, then follows it until the work
        // settles.
        Activity list = Host.follow(Host.start(Host.nextStarted(files)));
        assertTrue(done[0]);
        DownloadManager manager = list.getSystemService(DownloadManager.class);
        // Exactly one request: the running download was not requested again when the list screen
        // opened.
        assertEquals(1, shadowOf(manager).getRequestCount());

        // A download of an earlier run that ends now leaves the running one alone.
        row(list.findViewById(R.id.lv_arquivos), 0).findViewById(R.id.bt_download_file).performClick();
        list.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L));
        Host.follow(list);
        // The row's tap added the second request, and the stray completion broadcast added none.
        assertEquals(2, shadowOf(manager).getRequestCount());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletTheListTakesThePlaceOfTheFormAndBackReturnsToIt() throws Exception {
        // No student is passed, because this family has one student and skips the choice.
        Activity files = open("6002", "joao", "horizonte1", null, R.id.menu_arquivos);
        files.findViewById(R.id.bt_buscar).performClick();
        Activity list = Host.follow(files);
        // On a tablet the form finishes once the list opens.
        assertTrue(files.isFinishing());
        ListView rows = list.findViewById(R.id.lv_arquivos);
        assertEquals("Linha do tempo - Idade Média", description(rows, 0));
        row(rows, 0).findViewById(R.id.bt_download_file).performClick();
        Host.follow(list);
        assertTrue(new File(list.getExternalFilesDirs(null)[0], "linha_do_tempo.pdf").exists());

        list.onBackPressed();
        // Because the form finished, going back starts Arquivos again.
        assertEquals(Arquivos.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSearchSaysWhenThereAreNoFilesAndRefusesAnEndBeforeTheStart() throws Exception {
        Activity files = open("6001", "maria", "aurora123", "Pedro Souza", R.id.menu_arquivos);
        ((Spinner) files.findViewById(R.id.spinnerTurma)).setSelection(2);
        Host.waitFor(() -> false, 300);
        files.findViewById(R.id.bt_buscar).performClick();
        // follow returns the form itself, so no list screen was opened.
        assertEquals(files, Host.follow(files));
        assertEquals("95", app.server.received.get(SEARCH).get("Turma"));
        assertEquals(files.getString(R.string.error_nenhum_arquivo),
                Host.dialogMessage());
        assertNull(shadowOf(files).getNextStartedActivity());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Two months back, so the pick steps back two calendar pages.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, -2);
        pick(files, R.id.ll_data_fim, 2, end);
        // Removing the earlier record lets the last assertion prove that the refused search sent
        // no request.
        app.server.received.remove(SEARCH);
        files.findViewById(R.id.bt_buscar).performClick();
        Host.waitFor(() -> false, 300);
        assertEquals(files.getString(R.string.error_dt_comparacao),
                Host.dialogMessage());
        assertFalse(app.server.received.containsKey(SEARCH));
    }
}
