/*
 * Shows the selected student's calendar days that have events, with a search filter. loadEvents
 * rebuilds the request URL, appends the student's code, shows a progress dialog and sends the
 * request through VolleyConnection. On success, Parsers.parseCalendarioDias stores the days in
 * AppState and filterEvents turns them into the list shown. Search edits only rerun filterEvents
 * over the data already in AppState, while the refresh button and the retry dialog rerun the whole
 * load. A failed parse with no active session clears the login cache and returns to Login, and
 * server errors carrying "ExceptionDetail" show their parsed message instead of the retry dialog.
 */
package com.solranor.sophiaPadrao;

import com.google.firebase.FirebaseApp;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.beans.DadosCalendario;
import com.solranor.sophia.beans.DadosEventoCalendario;
import com.solranor.sophia.parser.Parsers;
import com.solranor.sophiaPadrao.View.Login;

import app.adapter.CalendarDayAdapter;
import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.LayoutLoader;
import app.connection.SlideMenu;
import app.connection.VolleyConnection;
import app.download.FileUtils;
import com.android.volley.toolbox.HttpHeaderParser;
import topbar.ActionBarHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Tela de Eventos
 */
public class Eventos extends BaseActivity {

    private EditText searchField;
    private ImageButton btMenu;
    private ImageButton btAtualizar;
    private LinearLayout noInfoLayout;
    private SlideMenu sideMenu;
    /**
     * Set by showProgress(true) and dismissed by showProgress(false). Each path of the request
     * callbacks calls false once, so the dialog opened for a load is closed by that load's
     * response.
     */
    private ProgressDialog progressDialog;
    private ListView eventosList;
    /**
     * Raw list of DadosCalendario days with at least one event matching the search. It is replaced
     * on every filter pass and handed to the adapter.
     */
    private ArrayList filteredCalendars;

    /**
     * Rebuilt on each load by buildEventsUrl, then extended by appendStudentCode.
     */
    private String eventsUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initBase(savedInstanceState, 1);
        setContentView(R.layout.eventos);

        // Inicializadores
        FirebaseApp.initializeApp(this.getApplicationContext());

        filteredCalendars = new ArrayList();

        // Widgets
        noInfoLayout = (LinearLayout) findViewById(R.id.ll_no_info);
        eventosList = (ListView) findViewById(R.id.lv_eventos);
        searchField = (EditText) findViewById(R.id.et_pesquisa);
        sideMenu = new SlideMenu(this);

        // Conecta menu lateral
        btMenu = (ImageButton) findViewById(R.id.bt_menu);

        btMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is about to open, so search and list are disabled while it covers them;
                // on closing they are enabled again. The keyboard is hidden in both cases.
                if (!sideMenu.isOpen()) {
                    searchField.setEnabled(false);
                    AppUtils.setViewsEnabled(eventosList, false);
                } else {
                    searchField.setEnabled(true);
                    AppUtils.setViewsEnabled(eventosList, true);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                sideMenu.toggle();
            }
        });

        // Conecta menu acao
        btAtualizar = (ImageButton) findViewById(R.id.bt_atualizar);

        btAtualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh repeats the full load, network request included.
                loadEvents();
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs after every edit and uses only the days already stored in
                // AppState.
                filterEvents();
            }
        });

        // Inicializa visual
        LinearLayout topBar = (LinearLayout) findViewById(R.id.ll_topBar);
        topBar.setBackgroundColor(LayoutLoader.getColor(this, "CorEventos"));

        TextView textView1 = (TextView) findViewById(R.id.textView1);
        textView1.setTextColor(LayoutLoader.getColor(this, "CorTextoMenu"));

        LinearLayout bkgContent = (LinearLayout) findViewById(R.id.bkg_content);
        bkgContent.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

        RelativeLayout barraPesquisa = (RelativeLayout) findViewById(R.id.RelativeLayout1);
        barraPesquisa.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoPesquisa"));

        searchField.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoPesquisa"));
        searchField.setTextColor(LayoutLoader.getColor(this, "CorTextoPesquisa"));

        LinearLayout separadorPesquisa = (LinearLayout) findViewById(R.id.space_searchbar);
        separadorPesquisa.setBackgroundColor(LayoutLoader.getColor(this, "CorEspacoBarraPesquisa"));

        noInfoLayout.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

        TextView tvNoInfo = (TextView) findViewById(R.id.tv_no_info);
        tvNoInfo.setTextColor(LayoutLoader.getColor(this, "CorTextoPesquisa"));

        eventosList.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

        // Aplica configuracoes iniciais
        ActionBarHelper actionBar = new ActionBarHelper(this);
        actionBar.setupRefreshButton();
        actionBar.setupMenuButton();

        // Inicializa dados
        loadEvents();
    }

    private void loadEvents() {
        // Order matters here: buildEventsUrl resets eventsUrl, so the code is appended exactly
        // once per load. Without the reset, each refresh would add another "?codigo=" part.
        buildEventsUrl();

        // Adiciona o codigo do aluno na Url
        appendStudentCode();

        // Shown before the request; every branch of onSuccess and onError dismisses it.
        showProgress(true);

        VolleyConnection conn = new VolleyConnection(this);
        conn.setListener(new VolleyConnection.ConnectionListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String resultado) {

                // A body containing "\"ExceptionDetail\":" is treated as a server error. Its
                // parsed message is shown with an OK button that only closes the dialog, and no
                // parsing or retry follows.
                if (resultado.indexOf("\"ExceptionDetail\":") > -1) {
                    String erro = Parsers.parseErrorMessage(resultado, Eventos.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(Eventos.this);
                    builder.setMessage(erro);
                    builder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                            .show();
                    showProgress(false);
                    return;
                }

                // Monta os dados do objeto
                boolean parsed = Parsers.parseCalendarioDias(resultado);

                showProgress(false);

                // A successful parse refreshes the list using the current search text.
                if (parsed) {
                    filterEvents();
                    return;
                }

                // Parsing failed. With an active session the retry dialog is offered; otherwise
                // the login cache file is overwritten with an empty string, Login opens and this
                // activity finishes.
                if (AppState.getInstance().isSessionActive()) {
                    showLoadError();
                } else {
                    // Apaga o cache de login
                    new FileUtils().writeFile("", AppUtils.getLoginFile(), Eventos.this);

                    // Abre a tela de login
                    Intent it = new Intent(Eventos.this, Login.class);
                    startActivity(it);

                    // Finaliza a activity atual
                    finish();
                    // Passing 0 and 0 turns off the transition animation.
                    overridePendingTransition(0, 0);
                }

            }

            @Override
            public void onError(int errorCode, VolleyError volleyError) {
                // Stays empty when there is no response body or its charset is unsupported, which
                // leads to the generic retry dialog below.
                String body = "";

                if ((volleyError.networkResponse != null) && (volleyError.networkResponse.data != null)) {
                    try {
                        // Decodifica com o charset da resposta
                        body = new String(volleyError.networkResponse.data, HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));

                    } catch (UnsupportedEncodingException e) {
                        // Mantem o corpo vazio
                    }
                }

                // Same error-detail test as in onSuccess, applied to the decoded error body.
                if (body.indexOf("\"ExceptionDetail\":") > -1) {
                    String error = Parsers.parseErrorMessage(body, Eventos.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(Eventos.this);
                    builder.setMessage(error);
                    builder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                            .show();
                    showProgress(false);
                    return;
                }

                showProgress(false);
                showLoadError();

                // String concatenation turns a null error message into the text "null ".
                Log.v(AppUtils.getAppName(), volleyError.getMessage() + " ");
            }
        });

        // The listener is set before sending, so every callback reaches it.
        conn.sendWithToken(eventsUrl);
    }

    /**
     * Appends "?codigo=" and the selected student's internal code to eventsUrl; for a code of 57,
     * the URL ends in "?codigo=57". buildEventsUrl must run first.
     */
    private void appendStudentCode() {
        // Seleciona o aluno atual
        ArrayList<DadosAlunos> alunos = AppState.getInstance().getLoginData().getAlunos();
        // The selected student index must be in range or get()
        // throws.
        int position = AppState.getInstance().getStudentIndex();
        DadosAlunos aluno = alunos.get(position);

        eventsUrl += "?codigo=" + aluno.getCodigoInterno();
    }

    /**
     * Both the description and the search text are upper-cased, so the match ignores case: "prova"
     * finds "Prova final". Because of the break, a day is added once, at its first matching event.
     * An empty search matches every description, so every day with at least one event is kept.
     */
    private void filterEvents() {
        filteredCalendars = new ArrayList();
        DadosCalendario calendar;

        // Filtra eventos
        for (Object obj : AppState.getInstance().getCalendarioDias()) {
            calendar = (DadosCalendario) obj;

            // Verifica eventos contendo palavra de pesquisa
            for (DadosEventoCalendario event : calendar.getEventos()) {
                if (event.getDescricao().toUpperCase().contains(searchField.getEditableText().toString().toUpperCase())) {
                    filteredCalendars.add(calendar);
                    break;
                }
            }
        }

        // No info layout
        if (filteredCalendars.size() == 0 && searchField.getEditableText().toString().equals("")) {
            // The no-info layout shows only when nothing is loaded and the search is empty. A
            // search with no match leaves it hidden and the list empty.
            noInfoLayout.setVisibility(View.VISIBLE);

        } else {
            noInfoLayout.setVisibility(View.GONE);
        }

        // Atualiza lista
        CalendarDayAdapter adapter = new CalendarDayAdapter(this, filteredCalendars, searchField.getEditableText().toString());
        // A new adapter is built on each pass and receives the search text along with the filtered
        // days.
        eventosList.setAdapter(adapter);
    }

    /**
     * Monta a url de recuperacao dos eventos.
     */
    private void buildEventsUrl() {
        // Base URL from AppState joined with the url_eventos resource. Assigning rather than
        // appending discards the previous load's query.
        eventsUrl = AppState.getInstance().getSophiaUrl() + getString(R.string.url_eventos);
    }

    /**
     * Mostrar carregamento.
     */
    public void showProgress(boolean status) {
        // true opens a new dialog and stores it; false dismisses the stored one, so each false
        // must follow a true.
        if (status) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Mostrar dialog de falha no carregamento.
     */
    public void showLoadError() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    // Sim retries the whole load, while Não only closes the dialog.
                    case DialogInterface.BUTTON_POSITIVE:
                        loadEvents();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_falha_carregar)).setPositiveButton(getString(R.string.bt_sim), dialogClickListener)
                .setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();
    }
}
