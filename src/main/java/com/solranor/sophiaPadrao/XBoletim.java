/*
 * Shows the report cards of the student selected in the session as a searchable list, fetched from
 * the server when the screen opens, when the refresh button is pressed and when a retry is
 * accepted. load builds the request URL, opens a progress dialog and sends the request through
 * VolleyConnection. Its listener then does one of four things: shows the server's error message,
 * offers a retry, returns to Login, or calls fill. fill filters the full list held in AppState by
 * the search text into the static boletins list. The list view shows that list, and detail screens
 * index into it by position. Typing in the search box calls fill again without any request.
 */
package com.solranor.sophiaPadrao;

import com.google.firebase.FirebaseApp;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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
import com.solranor.sophia.beans.DadosBoletim;
import com.solranor.sophia.parser.Parsers;
import com.solranor.sophiaPadrao.View.Login;

import adapter.BoletimAdapter;
import app.connection.AppUtils;
import app.connection.LayoutLoader;
import app.connection.MenuController;
import app.connection.AppState;
import app.connection.VolleyConnection;
import app.download.FileUtils;
import topbar.ActionBarHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class XBoletim extends BaseActivity {

    /**
     * Request address for the current load, holding the base URL plus the codigo query parameter
     * once load has run both setters.
     */
    private String url;
    private LinearLayout menuLayout;
    private EditText etPesquisa;
    private RelativeLayout rlPesquisa;
    /**
     * The filtered list on screen. It is static so that detail screens such as XDetalheAvaliacoes
     * can read entries by the position they were given. Each onCreate replaces it with a new empty
     * list, so positions refer to the list of the most recently created instance.
     */
    public static ArrayList boletins;
    private ListView lvBoletins;
    private ImageButton ibRefresh;
    /**
     * Null whenever no progress dialog is showing, which lets setLoading(false) be called more
     * than once without effect.
     */
    private ProgressDialog pDialog;
    /**
     * Placeholder shown only when there are no report cards at all, not when a search matches
     * nothing.
     */
    private LinearLayout ll_no_info;

    /**
     * Starts the URL over from the base address held in AppState plus the report card path
     * resource, which drops the query string added by any earlier load.
     */
    private void setUrl() {
        url = AppState.getInstance().getSophiaUrl() + getString(R.string.url_boletim);
    }

    /**
     * Must run after setUrl, since it appends to the freshly built URL. The student is picked from
     * the session's student list using getStudentIndex as the index.
     */
    private void setCodigoInternoToUrl() {

        url = url + "?codigo=" + ((DadosAlunos) AppState.getInstance().getLoginData().getAlunos().get(AppState.getInstance().getStudentIndex())).getCodigoInterno();

    }

    /**
     * Rebuilds boletins from AppState's full list, keeping each entry whose description contains
     * the search text, compared in upper case. For example, the search "rep" keeps a description
     * "Annual Report". An empty search keeps every entry, since every string contains the empty
     * string.
     */
    private void fill() {

        boletins.clear();

        ArrayList<DadosBoletim> auxBoletins = AppState.getInstance().getBoletins();

        for (DadosBoletim b : auxBoletins) {

            if (b.getDescricao().toUpperCase().contains(etPesquisa.getEditableText().toString().toUpperCase()))
                boletins.add(b);

        }

        // With an empty search, an empty result means the student has no report cards, so the
        // placeholder is shown. With search text, an empty list is shown with no placeholder.
        if (boletins.size() == 0 &&
                etPesquisa.getEditableText().toString().equals("")) {

            ll_no_info.setVisibility(View.VISIBLE);

        } else {

            ll_no_info.setVisibility(View.GONE);

        }

        // A new adapter is set on every call, so the list view matches the current contents of
        // boletins.
        BoletimAdapter boletimAdapter = new BoletimAdapter(this, boletins);
        lvBoletins.setAdapter(boletimAdapter);



    }

    /**
     * Each call rebuilds the URL and opens a new progress dialog, and every callback path of the
     * listener below closes it again.
     */
    private void load() {

        setUrl();
        setCodigoInternoToUrl();

        setLoading(true);

        VolleyConnection volleyConnection = new VolleyConnection(this);

        VolleyConnection.ConnectionListener listener = new VolleyConnection.ConnectionListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {

                // A response containing the ExceptionDetail key is treated as a server error even
                // though it arrived as a success, and is shown as a message instead of being
                // parsed.
                if (result.indexOf("\"ExceptionDetail\":") > -1) {
                    String message = Parsers.parseErrorMessage(result, XBoletim.this);
                    AlertDialog.Builder alerta = new AlertDialog.Builder(XBoletim.this);
                    alerta.setMessage(message);
                    alerta.setNegativeButton(getString(R.string.bt_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();

                    setLoading(false);

                } else {

                    // parseBoletins reports whether the result was understood; fill later reads
                    // the list from AppState.getBoletins.
                    boolean isParsed = Parsers.parseBoletins(result);

                    // The progress dialog is closed before the retry dialog or the move to Login
                    // below, so it does not stay on top of either.
                    setLoading(false);

                    if (isParsed) {

                        fill();

                    } else {

                        // When the parse fails while a student session is active, the
                        // user is offered a retry. Otherwise the saved login file is blanked and
                        // the user is sent back to Login.
                        if (AppState.getInstance().isSessionActive()) {

                            showRetryDialog();

                        } else {

                            new FileUtils().writeFile("", AppUtils.getLoginFile(), XBoletim.this);

                            Intent nextScreen = new Intent(XBoletim.this, Login.class);
                            startActivity(nextScreen);
                            // finish removes this screen so Back does not lead to it, and
                            // overridePendingTransition(0, 0) turns off the transition animation.
                            finish();
                            overridePendingTransition(0, 0);

                        }

                    }
                }
            }

            @Override
            public void onError(int code, VolleyError error) {

                String result = "";

                String sMensagemErro = "";

                // Only a response with a body can carry a server message. Volley leaves
                // networkResponse null for timeouts and connection failures, so those go straight
                // to the retry dialog.
                if (error.networkResponse != null
                        && error.networkResponse.data != null) {

                    NetworkResponse response = error.networkResponse;

                    try {
                        // The body is decoded with the charset named in the response headers;
                        // HttpHeaderParser falls back to ISO-8859-1 when none is given.
                        result = new String(error.networkResponse.data,
                                HttpHeaderParser.parseCharset(response.headers));
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        result = "";
                    }

                    if ((result.indexOf("\"ExceptionDetail\":") > -1)) {

                        sMensagemErro = Parsers.parseErrorMessage(result, XBoletim.this);

                        AlertDialog.Builder alerta = new AlertDialog.Builder(XBoletim.this);
                        alerta.setMessage(sMensagemErro);
                        alerta.setNegativeButton(getString(R.string.bt_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                }).show();

                        setLoading(false);

                        // Returning here skips the retry dialog, since the server message has
                        // already been shown.
                        return;
                    }

                }

                setLoading(false);

                // Any other failure, including an error body without ExceptionDetail, offers a
                // retry.
                showRetryDialog();

                // Appending a space turns a null getMessage into the text "null " rather than
                // passing null to Log.v.
                Log.v(AppUtils.getAppName(), error.getMessage() + " ");

            }
        };

        volleyConnection.setListener(listener);

        volleyConnection.sendWithToken(url);

    }

    /**
     * Yes calls load again, which rebuilds the URL and reopens the progress dialog. No only closes
     * the dialog and leaves the list as it was.
     */
    public void showRetryDialog() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {

                    case DialogInterface.BUTTON_POSITIVE:
                        load();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;

                }

            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(XBoletim.this);
        builder.setMessage(getString(R.string.dialog_falha_carregar)).setPositiveButton(getString(R.string.bt_sim), dialogClickListener).setNegativeButton(getString(R.string.bt_nao), dialogClickListener)
                .show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        initBase(savedInstanceState, 1);

        setContentView(R.layout.boletim);

        FirebaseApp.initializeApp(getApplicationContext());

        // Replaces the shared static list, which stays empty until fill runs.
        boletins = new ArrayList();

        rlPesquisa = (RelativeLayout) findViewById(R.id.rl_pesquisa);
        etPesquisa = (EditText) findViewById(R.id.et_pesquisa);
        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        lvBoletins = (ListView) findViewById(R.id.lv_boletim);
        ibRefresh = (ImageButton) findViewById(R.id.bt_atualizar);
        ll_no_info = (LinearLayout) findViewById(R.id.ll_no_info);

        new MenuController(menuLayout, this);

        // Colors are looked up by key name through LayoutLoader, one key per region of the screen.
        LinearLayout topSpaceXLarge = (LinearLayout) findViewById(R.id.ll_topspace_xlarge);
        topSpaceXLarge.setBackgroundColor(
                LayoutLoader.getColor(this, "CorEspacoSuperiorXLarge"));

        LinearLayout topBar = (LinearLayout) findViewById(R.id.ll_topBar);
        topBar.setBackgroundColor(
                LayoutLoader.getColor(this, "CorBoletim"));

        TextView title = (TextView) findViewById(R.id.textView1);
        title.setTextColor(
                LayoutLoader.getColor(this, "CorTextoMenu"));

        etPesquisa.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoPesquisa"));
        etPesquisa.setTextColor(LayoutLoader.getColor(this, "CorTextoPesquisa"));

        LinearLayout ll_bkg_search = (LinearLayout) findViewById(R.id.ll_bkg_search);
        ll_bkg_search.setBackgroundColor(
                LayoutLoader.getColor(this, "CorFundoPesquisa"));

        LinearLayout sSearchbar = (LinearLayout) findViewById(R.id.space_searchbar);
        sSearchbar.setBackgroundColor(
                LayoutLoader.getColor(this, "CorFundoConteudo"));

        ll_no_info.setBackgroundColor(
                LayoutLoader.getColor(this, "CorFundoConteudo"));

        TextView tv_no_info = (TextView) findViewById(R.id.tv_no_info);
        tv_no_info.setTextColor(LayoutLoader.getColor(this, "CorTextoPesquisa"));

        lvBoletins.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

        new ActionBarHelper(this).setupRefreshButton();

        ibRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                load();

            }
        });

        etPesquisa.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Refilters on every edit using the list already held in AppState, with no new
                // request.
                fill();

            }
        });

        lvBoletins.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view,
                                    int position, long id) {

                // The position is an index into boletins as currently filtered, since that list
                // backs the adapter.
                Intent nextScreen = new Intent(XBoletim.this, XDetalheBoletim.class);

                nextScreen.putExtra("posicao", position);

                startActivity(nextScreen);
                overridePendingTransition(0, 0);

            }
        });

        // The first load runs only after the views and listeners exist, because fill and the
        // listener use them.
        load();

    }

    /**
     * true opens a new progress dialog. false closes the current dialog if it is showing, ignores
     * any exception from dismiss, and clears the reference in every case.
     */
    public void setLoading(boolean loading) {
        if (loading)
            pDialog = ProgressDialog.show(XBoletim.this, "", getString(R.string.dialog_carregando));
        else {
            try {
                if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
            } catch (Exception e) {
            } finally {
                pDialog = null;
            }
        }
    }
}
