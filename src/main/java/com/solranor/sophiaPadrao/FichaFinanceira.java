package com.solranor.sophiaPadrao;

import com.google.firebase.FirebaseApp;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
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
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.beans.DadosFichaFinanceira;
import com.solranor.sophia.parser.Parsers;
import com.solranor.sophiaPadrao.View.Login;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.adapter.FichaFinanceiraAdapter;
import app.download.DownloadQueue;
import app.download.FileDownloader;
import app.download.FileUtils;
import permission.NetworkChecker;
import topbar.ActionBarHelper;
import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.LayoutLoader;
import app.connection.MenuController;
import app.connection.SlideMenu;
import app.connection.VolleyConnection;

/**
 * Shows the student's financial report list.
 * Allows search filtering and opens report details on selection.
 */
public class FichaFinanceira extends BaseActivity {

    // URL for the service request
    private String url;

    // List adapter
    private FichaFinanceiraAdapter adapter;

    // IdTitulo of the PDF being saved when the screen was recreated, which its new adapter lacks
    private int savedTituloId;

    /**
     * Filtered entries currently bound to the list. Cleared and refilled on every filter pass, and
     * rebuilt empty in onCreate, so positions handed to the details screen index into this list,
     * not the full report list.
     */
    public static ArrayList fichas;
    private ProgressDialog progressDialog;
    // Delays the first fetch on tablets; cancelled when the screen is destroyed
    private Timer timer;

    // View elements
    private SlideMenu menuHelper;
    private LinearLayout menuLayout;
    private ImageButton menuButton, searchButton, refreshButton;
    private RelativeLayout searchLayout;
    private EditText searchField;
    private ListView listView;
    private LinearLayout emptyInfoLayout;

    /**
     * Rebuilds the URL from scratch before appending the student code, so repeated refreshes or
     * retries never stack a second "?codigo=" onto an old URL. Opens a progress dialog that every
     * callback branch below must dismiss.
     */
    private void fetchFichas() {
        buildUrl();
        appendStudentCode();
        showProgress(true);

        VolleyConnection connection = new VolleyConnection(this);
        connection.setListener(new VolleyConnection.ConnectionListener() {
            @Override
            public void onStart() {
                // Nothing to do
            }

            @Override
            public void onSuccess(String body) {
                // A server error can arrive with a success status, so the body is checked for an
                // "ExceptionDetail" key before it is parsed as report data.
                if (body.indexOf("\"ExceptionDetail\":") > -1) {
                    String err = Parsers.parseErrorMessage(body, FichaFinanceira.this);
                    AlertDialog.Builder erroPass = new AlertDialog.Builder(FichaFinanceira.this);
                    erroPass.setMessage(err);

                    erroPass.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    // The dialog is dismissed on every branch; a branch that skipped this would
                    // leave the loading dialog over the screen.
                    showProgress(false);
                } else {
                    // The parser stores the reports in AppState; applyFilter reads them from there
                    // rather than from this response.
                    boolean success = Parsers.parseFichaFinanceira(body, FichaFinanceira.this);
                    showProgress(false);
                    if (success) {
                        applyFilter();
                    } else {
                        // When a parse fails, the stored login file is blanked and the user is
                        // sent back to Login. The exception is an active student session,
                        // which gets a retry prompt instead.
                        if (AppState.getInstance().isSessionActive()) {
                            showRetryDialog();
                        } else {
                            FileUtils fileUtils = new FileUtils();
                            fileUtils.writeFile("", AppUtils.getLoginFile(), FichaFinanceira.this);
                            Intent i = new Intent(FichaFinanceira.this, Login.class);
                            startActivity(i);
                            FichaFinanceira.this.finish();
                            overridePendingTransition(0, 0);
                        }
                    }
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                String ret = "";
                Log.v(AppUtils.getAppName(), error.getMessage() + " ");
                NetworkResponse response = error.networkResponse;
                // Volley may give no network response, for example on a timeout, or a response
                // with no body. In either case ret stays empty and the retry dialog is shown.
                if (response != null && response.data != null) {
                    try {
                        // Decodes the body using the charset from the response headers. If that
                        // charset is not supported, ret is left empty and the generic retry path
                        // is taken.
                        String charset = HttpHeaderParser.parseCharset(response.headers);
                        ret = new String(response.data, charset);
                    } catch (UnsupportedEncodingException e) {
                        ret = "";
                    }
                }
                if (ret.indexOf("\"ExceptionDetail\":") > -1) {
                    String err = Parsers.parseErrorMessage(ret, FichaFinanceira.this);
                    AlertDialog.Builder erroPass = new AlertDialog.Builder(FichaFinanceira.this);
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
                }
            }
        });

        connection.sendWithToken(url);
    }

    /**
     * Appends the selected student code to the request URL.
     */
    private void appendStudentCode() {
        // The selected student is found by using getStudentIndex() as an index into the login
        // data's student list. That value must therefore be a valid position in that list.
        DadosAlunos aluno = AppState.getInstance().getLoginData().getAlunos()
                .get(AppState.getInstance().getStudentIndex());
        String codigo = aluno.getCodigoInterno();
        url = url + "?codigo=" + codigo;
    }

    /* Helper methods */
    private void applyFilter() {
        // Always clears before refilling. If the stored reports are null the list stays empty, and
        // the empty-info view keeps whatever visibility it already had.
        fichas.clear();
        // If there is a financial report list, add the entries that match the search text
        if (AppState.getInstance().getFichas() != null) {
            ArrayList allFichas = AppState.getInstance().getFichas();
            // Entries without a description are always added
            for (Object o : allFichas) {
                DadosFichaFinanceira ficha = (DadosFichaFinanceira) o;
                // A report with no description cannot be matched, so it is always kept. Matching
                // is a case-insensitive substring test: searching "mens" keeps a report whose
                // description is "MENSALIDADE".
                if (ficha.getDescricao() != null && searchField.getEditableText().toString()
                        != null) {
                    if (ficha.getDescricao().toUpperCase().contains(searchField.getEditableText()
                            .toString().toUpperCase())) {
                        fichas.add(ficha);
                    }
                } else {
                    fichas.add(ficha);
                }
            }
            // The "no information" view appears only when nothing matched and the search text is
            // empty. A search that finds nothing just shows an empty list.
            if (fichas.size() == 0 && searchField.getEditableText().toString().equals("")) {
                emptyInfoLayout.setVisibility(LinearLayout.VISIBLE);
            } else {
                emptyInfoLayout.setVisibility(LinearLayout.GONE);
            }
        }

        // Call the adapter to load the financial report list into the ListView
        adapter = new FichaFinanceiraAdapter(this, fichas);
        listView.setAdapter(adapter);
    }

    private void buildUrl() {
        String sophiaUrl = AppState.getInstance().getSophiaUrl();
        url = sophiaUrl + getString(R.string.url_fichafinanceira);
    }

    /**
     * Hiding assumes a show call came first on this activity. Without one, progressDialog is still
     * null when dismiss is called.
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
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        fetchFichas();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        // Request code 1 carries the location the user chose for saving a file. The file name is
        // built from the adapter's current title id, or from the saved one when the screen was
        // recreated meanwhile and its new adapter has none.
        switch (requestCode) {
            case 1:
                if (resultCode == android.app.Activity.RESULT_OK) {

                    // The URI of the document chosen by the user is contained in the
                    // returned intent.

                    if (resultData != null) {
                        Uri uri = resultData.getData();
                        int tituloId = adapter != null && adapter.getTituloId() != 0 ? adapter.getTituloId() : savedTituloId;
                        new FileDownloader("BolSop" + tituloId + ".pdf",
                                "", null).saveTo(this, uri);
                    }
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tituloId", adapter != null && adapter.getTituloId() != 0 ? adapter.getTituloId() : savedTituloId);
    }

    /* Methods that override superclasses */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup call runs before setContentView, and all findViewById lookups below depend on
        // the layout set here.
        super.initBase(savedInstanceState, 1);
        setContentView(R.layout.fichafinanceira);
        if (savedInstanceState != null) savedTituloId = savedInstanceState.getInt("tituloId");

        FirebaseApp.initializeApp(getApplicationContext());

        // This list will hold all the data that is displayed on this screen
        fichas = new ArrayList();

        // Get elements from the screen
        emptyInfoLayout = (LinearLayout) findViewById(R.id.ll_no_info);
        listView = (ListView) findViewById(R.id.lv_fichafinanceira);
        searchField = (EditText) findViewById(R.id.et_pesquisa);

        // Get the action bar buttons and set their actions
        ActionBarHelper actionBar = new ActionBarHelper(this);
        actionBar.setupRefreshButton();
        // Tablets keep the menu on screen, so they lock to landscape and use MenuController.
        // Phones use a slide menu behind a menu button. menuHelper and menuButton are only set on
        // phones.
        if (AppUtils.isTablet(this)) {
            // The buttons and the menu are already on the screen.
            // On tablets, the menu should be locked in landscape mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // Get the menu elements of the screen and initialize the menu helper
            menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
            new MenuController(menuLayout, FichaFinanceira.this);
        } else {
            // Initialize the menu helper
            menuHelper = new SlideMenu(FichaFinanceira.this);

            actionBar.setupMenuButton();

            // Get and set up the menu button
            menuButton = (ImageButton) findViewById(R.id.bt_menu);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the slide menu is open, the search field and list are disabled so taps
                    // do not reach the content underneath. The keyboard is hidden before the menu
                    // toggles.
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
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                    menuHelper.toggle();
                }
            });
        }

        // Get and set up the update button
        refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // searchLayout is only assigned later in onCreate, but it is set by the time a
                // click can arrive. A refresh closes and clears the search first, and clearing the
                // text also triggers a filter pass over the old data.
                if (searchLayout != null) {

                    // Hide the search layout
                    searchLayout.setVisibility(RelativeLayout.GONE);

                    // Reset the contents of the search field
                    searchField.setText("");

                    // Hide the keyboard
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                }
                // Fetch the report list from the server
                fetchFichas();
            }
        });

        // Sets the item click listener for the ListView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // On phones, a cell tap opens the details screen
                if (!AppUtils.isTablet(FichaFinanceira.this)) {
                    Intent i = new Intent(FichaFinanceira.this, DetalheFichaFinanceira.class);
                    i.putExtra("posicao", position);
                    startActivity(i);
                }
            }
        });

        // Sets the filter for the search field text
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                applyFilter();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to do
            }
        });

        ((LinearLayout) findViewById(R.id.ll_topBar))
                .setBackgroundColor(LayoutLoader.getColor(FichaFinanceira.this, "CorFichaFinanceira"));
        ((TextView) findViewById(R.id.textView1))
                .setTextColor(LayoutLoader.getColor(FichaFinanceira.this, "CorTextoMenu"));

        ((LinearLayout) findViewById(R.id.bkg_content))
                .setBackgroundColor(LayoutLoader.getColor(FichaFinanceira.this, "CorFundoConteudo"));

        // Every color below comes from a named key in LayoutLoader, so the screen follows the
        // app's theme.
        searchLayout = (RelativeLayout) findViewById(R.id.rl_pesquisa);
        searchLayout.setBackgroundColor(LayoutLoader.getColor(FichaFinanceira.this, "CorFundoPesquisa"));

        searchField.setBackgroundColor(LayoutLoader.getColor(FichaFinanceira.this, "CorFundoPesquisa"));
        searchField.setTextColor(LayoutLoader.getColor(FichaFinanceira.this, "CorTextoPesquisa"));

        ((LinearLayout) findViewById(R.id.space_searchbar))
                .setBackgroundColor(LayoutLoader.getColor(
                        FichaFinanceira.this, "CorEspacoBarraPesquisa"));

        emptyInfoLayout.setBackgroundColor(LayoutLoader.getColor(FichaFinanceira.this, "CorFundoConteudo"));
        ((TextView) findViewById(R.id.tv_no_info)).setTextColor(
                LayoutLoader.getColor(FichaFinanceira.this, "CorTextoPesquisa"));

        listView.setBackgroundColor(LayoutLoader.getColor(FichaFinanceira.this, "CorFundoConteudo"));

        NetworkChecker nc = new NetworkChecker(FichaFinanceira.this);
        nc.hasPermission();

        // Do some more stuff in case we are on a tablet
        if (AppUtils.isTablet(this)) {
            actionBar.setupSearchButton();

            // Get and set up the action bar search button
            searchButton = (ImageButton) findViewById(R.id.bt_pesquisar);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search button toggles the panel. Closing it also clears the text, which
                    // re-runs the filter and brings back the full list.
                    if (searchLayout.getVisibility() == RelativeLayout.VISIBLE) {

                        // Hide the search layout
                        searchLayout.setVisibility(RelativeLayout.GONE);

                        // Reset the contents of the search field
                        searchField.setText("");

                        // Hide the keyboard
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                    } else {

                        // Show the search layout
                        searchLayout.setVisibility(RelativeLayout.VISIBLE);

                        // Request focus for the search field
                        searchField.requestFocus();

                        // Show the keyboard
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }
            });

            ((LinearLayout) findViewById(R.id.ll_topspace_xlarge))
                    .setBackgroundColor(
                            LayoutLoader.getColor(FichaFinanceira.this, "CorEspacoBarraPesquisa"));

            // Fetch the report list after a 500 ms delay
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fetchFichas();
                        }
                    });
                }
            };
            // On tablets the first fetch waits 500 ms. The timer fires on a background thread, so
            // the fetch is posted back to the UI thread because it creates dialogs.
            timer = new Timer();
            timer.schedule(task, 500);
        } else {
            fetchFichas();
        }
    }

    @Override
    public void onPause() {
        // The download receiver stays registered while downloads are still pending, so their
        // completion can still be handled after the screen pauses.
        if (!DownloadQueue.getInstance(this).hasPending()) {
            DownloadQueue.getInstance(this).unregisterReceiver();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume to pair with the conditional unregister in onPause.
        DownloadQueue.getInstance(this).registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
    }
}
