/*
 * Loads the selected student's grades from the server and shows them in a searchable list.
 * fetchNotas builds the request URL, shows a progress dialog and sends the request. The response
 * is either an embedded server error, which is shown in a dialog, or data that Parsers.parseNotas
 * handles. On success, applyFilter copies the subjects whose names match the search text from
 * AppState into the static notas list and binds that list to the ListView. When the screen was
 * opened from a notification, applyFilter also scrolls to the matching subject. A failed load
 * offers a retry or, with no active session, blanks the login file and returns to Login.
 */
package com.solranor.sophiaPadrao;

import com.google.firebase.FirebaseApp;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solranor.sophia.beans.DadosNotas;
import com.solranor.sophia.parser.Parsers;
import com.solranor.sophiaPadrao.View.Login;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import app.adapter.NotasAdapter;
import app.download.FileUtils;
import topbar.ActionBarHelper;
import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.LayoutLoader;
import app.connection.SlideMenu;
import app.connection.VolleyConnection;

/**
 * Displays the student's notes list and allows filtering by subject.
 */
public class Notas extends BaseActivity {

    // URL for the service request
    private String url;

    // Notes currently displayed
    public static ArrayList<DadosNotas> notas;

    /**
     * Created by showProgress(true) at the start of every fetch and dismissed by
     * showProgress(false). Each branch of both callbacks in fetchNotas dismisses it exactly once.
     */
    private ProgressDialog progressDialog;

    // View elements
    private SlideMenu menuHelper;
    private ImageButton menuButton, refreshButton;
    private EditText searchField;
    private ListView listView;
    private LinearLayout emptyInfoLayout;

    /**
     * Kept as a field because the delayed Runnable in applyFilter reads it after the lookup loop
     * has returned.
     */
    private int scrollPosition = 0;

    /* Helper methods */
    private void fetchNotas() {
        // buildUrl resets url to the bare service address before appendStudentCode adds the query.
        // Without that reset, each refresh would append another "?codigo=" to the previous URL.
        buildUrl();
        appendStudentCode();
        // Shown before the request is sent; every callback path below is responsible for
        // dismissing it.
        showProgress(true);

        VolleyConnection connection = new VolleyConnection(this);
        connection.setListener(new VolleyConnection.ConnectionListener() {
            @Override
            public void onStart() {
                // Nothing to do
            }

            @Override
            public void onSuccess(String body) {
                // A successful HTTP response can still carry a server-side error. A body
                // containing the "ExceptionDetail" key is treated as an error, and its message is
                // shown instead of being parsed as grades.
                if (body.indexOf("\"ExceptionDetail\":") > -1) {
                    String err = Parsers.parseErrorMessage(body, Notas.this);
                    AlertDialog.Builder erroPass = new AlertDialog.Builder(Notas.this);
                    erroPass.setMessage(err);

                    erroPass.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    showProgress(false);
                } else {
                    // On a failed parse the pending-notification flag is cleared before choosing between retry
                    // and logout. This keeps applyFilter from jumping to a notification item
                    // later.
                    boolean success = Parsers.parseNotas(body);
                    // The dialog is dismissed before branching, so both the retry dialog and the
                    // switch to Login happen without it.
                    showProgress(false);
                    if (success) {
                        // applyFilter reads its data from AppState.getNotas(), not from body.
                        applyFilter();
                    } else {
                        AppState.getInstance().setNotificationPending(false);
                        if (AppState.getInstance().isSessionActive()) {
                            showRetryDialog();
                        } else {
                            // Writing an empty string to the login file blanks the stored login.
                            // finish() keeps the back button from returning to this screen, and
                            // overridePendingTransition(0, 0) removes the switch animation.
                            FileUtils fileUtils = new FileUtils();
                            fileUtils.writeFile("", AppUtils.getLoginFile(), Notas.this);
                            Intent i = new Intent(Notas.this, Login.class);
                            startActivity(i);
                            Notas.this.finish();
                            overridePendingTransition(0, 0);
                        }
                    }
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                // Stays empty when the error has no response body or its charset is unsupported.
                // In that case the ExceptionDetail check below fails and the retry dialog is
                // shown.
                String ret = "";
                Log.v(AppUtils.getAppName(), error.getMessage() + " ");
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    try {
                        // Volley takes the charset from the Content-Type header and falls back to
                        // ISO-8859-1 when none is given.
                        String charset = HttpHeaderParser.parseCharset(response.headers);
                        ret = new String(response.data, charset);
                    } catch (UnsupportedEncodingException e) {
                        ret = "";
                    }
                }
                if (ret.indexOf("\"ExceptionDetail\":") > -1) {
                    String err = Parsers.parseErrorMessage(ret, Notas.this);
                    AlertDialog.Builder erroPass = new AlertDialog.Builder(Notas.this);
                    erroPass.setMessage(err);

                    erroPass.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    showProgress(false);
                } else {
                    showProgress(false);
                    showRetryDialog();
                    // Cleared after the retry dialog is shown, so a retried fetch binds the list
                    // without running the notification lookup.
                    AppState.getInstance().setNotificationPending(false);
                }
            }
        });

        connection.sendWithToken(url);
    }

    /**
     * Appends the currently selected student code to the request URL.
     */
    private void appendStudentCode() {
        // getStudentIndex() is used as the index of the selected student in the login data's
        // student list.
        String codigo = AppState.getInstance().getLoginData().getAlunos()
                .get(AppState.getInstance().getStudentIndex()).getCodigoInterno();
        // For example, a base address ending in the grades path and a student code of 123 give
        // base + "?codigo=123".
        url = url + "?codigo=" + codigo;
    }

    private void applyFilter() {
        // The same static list is cleared and refilled in place, so repeated filter passes never
        // accumulate entries.
        notas.clear();
        ArrayList responseNotas = AppState.getInstance().getNotas();
        // Add each subject whose name matches the search text
        for (Object o : responseNotas) {
            DadosNotas notasDisciplinas = (DadosNotas) o;

            // The match ignores case because both sides are upper-cased; "mat" becomes "MAT" and
            // matches "Matemática". An empty search text matches every subject, since contains("")
            // is always true.
            if (notasDisciplinas.getDisciplina().toUpperCase().contains(this.searchField.getEditableText().toString().toUpperCase()))
                notas.add(notasDisciplinas);
        }
        // The empty-info layout appears only when an empty search matched nothing, which means the
        // response held no subjects. A typed search with no match just shows an empty list.
        if (notas.size() == 0 && this.searchField.getEditableText().toString().equals("")) {
            emptyInfoLayout.setVisibility(LinearLayout.VISIBLE);
        } else {
            emptyInfoLayout.setVisibility(LinearLayout.GONE);
        }
        // Call the adapter to load the note list into the ListView
        NotasAdapter adapter = new NotasAdapter(Notas.this, notas);
        // A new adapter is bound on every pass instead of updating the old one.
        listView.setAdapter(adapter);


        // Runs after the list is bound. When the screen was opened from a notification (screen
        // type 2 with a pending notification), it looks for the subject whose code equals the stored notification id.
        // The flag is cleared first so later filter passes skip this block.
        if (AppState.getInstance().isNotificationPending()) {


            // Only screen type 2 runs the lookup. For other types the pending flag is left as it
            // is.
            if (AppState.getInstance().getScreenType() == 2) {

                Log.v("Sophia", "DEntro Notificacao Notas 3");
                AppState.getInstance().setNotificationPending(false);

                int mensagemId = (AppState.getInstance().getNotificationId());
                Log.v("Sophia", "DEntro Notificacao Notas 4");

                // Counts entries of the full AppState.getNotas() list, not the filtered notas
                // list, so the index is only a position in the list as returned by the server.
                int position = 0;

                for (Object o : AppState.getInstance().getNotas()) {
                    DadosNotas notasDisciplinas = (DadosNotas) o;

                    if (notasDisciplinas.getCodigo() == mensagemId) {
                        Log.v("Sophia", "DEntro Notificacao Notas 5");
                        scrollPosition = position;
                        // The scroll is posted 500 ms after binding through a Handler created on
                        // the calling thread. applyFilter runs from UI callbacks, so that thread
                        // is the main thread.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.v("Sophia", "Rock and Roll " + scrollPosition
                                );
                                listView.smoothScrollToPositionFromTop(scrollPosition, 0);
                            }
                        }, 500);


                        Log.d("Sophia", "list got updated, do what ever u want");
                        adapter.notifyDataSetChanged();
                        // Returning here skips the "not found" dialog below.
                        return;
                    }
                    position++;
                }

                // Reached only when no subject code equals the notification id. Because the dialog
                // is not cancelable, the user must press OK.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado))
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

    }

    private void buildUrl() {
        String sophiaUrl = AppState.getInstance().getSophiaUrl();
        url = sophiaUrl + getString(R.string.url_notas);
    }

    /**
     * Calling this with false requires an earlier call with true; otherwise progressDialog is
     * still null.
     */
    public void showProgress(boolean show) {
        if (show) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows a retry confirmation dialog to the user.
     */
    public void showRetryDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button starts a new fetch. The negative button leaves the
                // screen as it is.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        fetchNotas();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                    default:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_falha_carregar))
                .setPositiveButton(getString(R.string.bt_sim), dialogClickListener)
                .setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();
    }

    /* Methods that override superclasses */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initBase takes the place of the usual super.onCreate call and runs before the layout is
        // inflated.
        super.initBase(savedInstanceState, 1);
        setContentView(R.layout.notas);

        FirebaseApp.initializeApp(getApplicationContext());

        // This list will hold all the data that is displayed on this screen
        notas = new ArrayList();

        // Get elements from the screen
        emptyInfoLayout = (LinearLayout) findViewById(R.id.ll_no_info);
        listView = (ListView) findViewById(R.id.lv_notas);
        searchField = (EditText) findViewById(R.id.et_pesquisa);

        // Initialize the menu helper

        menuHelper = new SlideMenu(Notas.this);

        // Get and set up the menu button
        menuButton = (ImageButton) findViewById(R.id.bt_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before toggle, so a closed menu that is about to open disables the
                // search field and list behind it. An open menu that is about to close enables
                // them again.
                if (!menuHelper.isOpen()) {
                    // Menu is closed, so disable the views that are on the screen
                    searchField.setEnabled(false);
                    AppUtils.setViewsEnabled(listView, false);
                } else {
                    // Menu is open, so enable the views that are on the screen
                    searchField.setEnabled(true);
                    AppUtils.setViewsEnabled(listView, true);
                }

                // Hide the keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the keyboard so it does not stay over the menu or the list when the menu
                // state changes.
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                menuHelper.toggle();
            }
        });

        // Get and set up the refresh button
        refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);
        // The search text is kept on refresh, so when the new data arrives applyFilter applies the
        // current text to it.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetch the note list from the server
                fetchNotas();
            }
        });

        // Set up the search functionality
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the filter. That also re-runs the notification lookup while
                // the pending-notification flag is still set.
                applyFilter();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to do
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(Notas.this, DetalheNota.class);
                // position is the row index in the filtered notas list, which matches the list
                // that was bound to the adapter.
                it.putExtra("posicao", position);
                startActivity(it);
            }
        });

        ((LinearLayout) findViewById(R.id.ll_topBar)).setBackgroundColor(LayoutLoader.getColor(Notas.this, "CorNotas"));
        ((TextView) findViewById(R.id.textView1)).setTextColor(LayoutLoader.getColor(Notas.this, "CorTextoMenu"));
        ((LinearLayout) findViewById(R.id.bkg_content)).setBackgroundColor(LayoutLoader.getColor(Notas.this, "CorFundoConteudo"));
        ((RelativeLayout) findViewById(R.id.RelativeLayout1)).setBackgroundColor(LayoutLoader.getColor(Notas.this, "CorFundoPesquisa"));
        searchField.setBackgroundColor(LayoutLoader.getColor(Notas.this, "CorFundoPesquisa"));
        searchField.setTextColor(LayoutLoader.getColor(Notas.this, "CorTextoPesquisa"));
        ((LinearLayout) findViewById(R.id.space_searchbar)).setBackgroundColor(LayoutLoader.getColor(Notas.this, "CorEspacoBarraPesquisa"));
        emptyInfoLayout.setBackgroundColor(LayoutLoader.getColor(Notas.this, "CorFundoConteudo"));
        ((TextView) findViewById(R.id.tv_no_info)).setTextColor(LayoutLoader.getColor(Notas.this, "CorTextoPesquisa"));
        listView.setBackgroundColor(LayoutLoader.getColor(Notas.this, "CorFundoConteudo"));

        // Set up the action bar
        ActionBarHelper actionBar = new ActionBarHelper(this);
        // The fetch below is started last, after all views and listeners are set up, because its
        // callbacks use searchField, listView and emptyInfoLayout.
        actionBar.setupMenuButton();
        actionBar.setupRefreshButton();

        // Fetch the note list from the server
        fetchNotas();
    }
}
