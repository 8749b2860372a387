/*
 * Shows the logged-in account's students in a searchable list and opens the chosen student's first
 * available screen; it also handles logoff. onCreate fills two name lists from the login data in
 * AppState, and a pending notification can select a student at once. Otherwise a list click maps
 * back to the full list, selectStudent stores the index and shows a progress dialog, and
 * continueToNextScreen either runs FsfLogin, whose callbacks call openStudentScreen, or opens the
 * notices screen directly. All cross-screen state (student index, session, notification, FSF flag)
 * lives in the AppState singleton.
 */
package com.solranor.sophiaPadrao;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.parser.Parsers;
import com.solranor.sophiaPadrao.View.Login;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import app.adapter.StudentListAdapter;
import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.FsfLogin;
import app.connection.LayoutLoader;
import app.connection.VolleyConnection;
import app.download.FileUtils;
import topbar.ActionBarHelper;

/**
 * Student picker screen; it finishes itself whenever it hands off to another screen or to Login.
 */
public class Alunos extends BaseActivity {
    private EditText searchField;
    private ListView listView;
    /**
     * Raw lists of student names: allNames keeps the order of getAlunos, so its index is a student
     * index, while filteredNames is the list the adapter currently shows.
     */
    private ArrayList filteredNames, allNames;
    private Button logoffButton;
    private ProgressDialog progressDialog;
    /**
     * Passed to openStudentScreen from the FSF callbacks, where false forces the FSF flag off;
     * selectStudent sets it and logoff clears it.
     */
    private boolean studentSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initBase(savedInstanceState, -2);
        setContentView(R.layout.seleciona_filho);

        listView = (ListView) findViewById(R.id.lv_filhos);

        logoffButton = (Button) findViewById(R.id.bt_logoff);

        // Both lists start identical and in getAlunos order, which the click handler needs to map
        // filtered positions back to student indices.
        filteredNames = new ArrayList();
        allNames = new ArrayList();
        for (DadosAlunos da : AppState.getInstance().getLoginData().getAlunos()) {
            filteredNames.add(da.getNome());
            allNames.add(da.getNome());
        }

        if(AppState.getInstance().isNotificationPending()){
            // With a pending notification, getNotificationStudentCode is compared, as text, against each student's internal
            // code; the index of the match becomes the selected position.
            int codigoAluno = AppState.getInstance().getNotificationStudentCode();
            // i counts the students checked so far, so on a match it equals the matched student's
            // index in getAlunos.
            int i = 0;
            boolean alunoEncontrado = false;
            for (DadosAlunos da : AppState.getInstance().getLoginData().getAlunos()) {
                if(da.getCodigoInterno().equals(codigoAluno+"")){
                    alunoEncontrado = true;
                    break;
                }
                i ++;
            }
            if(alunoEncontrado){
                selectStudent(i);
                // Returning here skips building the list, the listeners and the colours, since
                // selectStudent has already started moving to the next screen.
                return;
            }else{
                // When no student matches, the pending notification is dropped so the normal online list
                // is shown under the dialog.
                AppState.getInstance().setNotificationPending(false);
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado)).setCancelable(
                        false).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                builder.create().show();
            }
        }

        StudentListAdapter adapterAlunos = new StudentListAdapter(this, filteredNames);
        listView.setAdapter(adapterAlunos);
        searchField = (EditText) findViewById(R.id.et_pesquisa);

        //Listeners.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int pos, long id) {
                // With a non-empty search, pos indexes the filtered list, so it is mapped back to
                // the student's index in the full list by name; with duplicate names the same
                // occurrence of the name is taken, as the filter keeps the list's order.
                if (!searchField.getText().toString().equals("")) {
                    // Relies on each row view produced by StudentListAdapter being a TextView; any
                    // other view type makes this cast throw.
                    String name = ((TextView) view).getText().toString();
                    int same = Collections.frequency(filteredNames.subList(0, pos), name);
                    if (allNames.contains(name))
                        pos = allNames.indexOf(name);
                    // Example: names [Ana, Bia, Ana], search "a", click on position 2; same is 1
                    // (one Ana before it), pos becomes indexOf(Ana)=0, then the loop finds Ana at
                    // index 1 of [Bia, Ana] and adds 2, giving pos 2.
                    while (same-- > 0)
                        pos += allNames.subList(pos + 1, allNames.size()).indexOf(name) + 1;
                }
                selectStudent(pos);
            }
        });

        logoffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logoff resets the selection and session flags first, so a screen reading
                // AppState afterwards sees no active session.
                studentSelected = false;
                AppState.getInstance().setStudentIndex(0);
                AppState.getInstance().setSessionActive(false);
                AppState.getInstance().setLoggedOut(true);
                // Starts the delayed dismiss of any progress dialog; if none was ever shown, the
                // null dismiss throws inside the timer's empty catch.
                toggleProgress(false,false);
                // Overwrites the stored login file with an empty string.
                new FileUtils().writeFile("", AppUtils.getLoginFile(),getApplicationContext());
                // The stored token is blanked and committed synchronously before leaving, so it is
                // already empty when Login starts.
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                editor.putString("token", "");
                editor.commit();

                // logoff runs while getLoginData is still set, because it reads the validation
                // token from it; its reply arrives asynchronously, after this screen has likely
                // finished.
                logoff();
                Intent intent = new Intent(getApplicationContext(), Login.class);
                startActivity(intent);
                finish();
            }
        });


        // Every edit of the search text re-filters the names; the before and on-change hooks are
        // unused.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterNames();
            }
        });

        //Carregamento de cores.
        LinearLayout app = (LinearLayout) findViewById(R.id.app);
        // Colours are looked up by key through LayoutLoader and applied to each part of the
        // screen.
        app.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoCalendario"));

        logoffButton.setTextColor(LayoutLoader.getColor(this, "CorTextoMenuNomeAluno"));

        LinearLayout topBar = (LinearLayout) findViewById(R.id.ll_topBar);
        topBar.setBackgroundColor(LayoutLoader.getColor(this, "CorEscolherAluno"));

        TextView textView1 = (TextView) findViewById(R.id.textView1);
        textView1.setTextColor(LayoutLoader.getColor(this, "CorTextoMenu"));

        LinearLayout bkg_content = (LinearLayout) findViewById(R.id.bkg_content);
        bkg_content.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

        RelativeLayout rv = (RelativeLayout) findViewById(R.id.RelativeLayout1);
        rv.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoPesquisa"));

        searchField.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoPesquisa"));
        searchField.setTextColor(LayoutLoader.getColor(this, "CorTextoPesquisa"));

        LinearLayout space_searchbar = (LinearLayout) findViewById(R.id.space_searchbar);
        space_searchbar.setBackgroundColor(LayoutLoader.getColor(this, "CorEspacoBarraPesquisa"));

        // The action bar helper sets up its own logoff button separately from the one handled
        // above.
        ActionBarHelper helper = new ActionBarHelper(this);
        helper.setupLogoffButton();


        listView.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));


        //End Cores!

    }

    //LOGOFF da conta na url do endpoint
    private void logoff() {
        // The session cookie is cleared locally before the request is sent, whatever the server
        // answers.
        AppState.getInstance().setSessionCookie("");

        // nomes and valores are parallel lists: the entry at each index in nomes is the parameter
        // name for the value at the same index in valores.
        ArrayList<String>valores = new ArrayList<>();
        ArrayList<String>nomes  = new ArrayList<>();
        nomes.add("tokenValidacao");
        valores.add(AppState.getInstance().getLoginData().getTokenValidacao());
        String url = AppState.getInstance().getSophiaUrl() + getString(R.string.url_logoff);
        VolleyConnection conn = new VolleyConnection(this);
        conn.setListener(new VolleyConnection.ConnectionListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String resp) {
                Log.v(AppUtils.getAppName(), "Do LogOff = " + resp);
                // The server can report failure inside a successful response; a body containing
                // "ExceptionDetail" is treated as an error message and shown to the user, while
                // this screen, which closes right after the logoff request, is still there.
                if (resp.indexOf("\"ExceptionDetail\":") > -1 && !isFinishing()) {
                    String parsedError = Parsers.parseErrorMessage(resp, Alunos.this);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Alunos.this);
                    dialog.setMessage(parsedError);
                    dialog.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // OK button pressed! Do nothing!
                        }
                    }).show();
                }
            }

            @Override
            public void onError(int error, VolleyError volleyError) {

                // On an HTTP error the body is decoded with the charset from the response headers;
                // if decoding fails it stays empty and the plain connection-error logging below is
                // used.
                String body = "";
                //get response body and parse with appropriate encoding
                NetworkResponse networkResponse = volleyError.networkResponse;
                if (networkResponse != null) {
                    if (networkResponse.data != null) {
                        try {
                            body = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                        } catch (UnsupportedEncodingException e) {
                            // body stays empty
                        }
                    }

                    // A server error body is shown only while this activity is not finishing;
                    // because the logoff click finishes the screen right after sending, such
                    // errors are usually just dropped.
                    if (body.indexOf("\"ExceptionDetail\":") > -1 && !isFinishing()) {
                        String parsedError = Parsers.parseErrorMessage(body, Alunos.this);
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Alunos.this);
                        dialog.setMessage(parsedError);
                        dialog.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // OK button pressed! Do nothing!
                            }
                        }).show();
                    }else{

                        Log.v(AppUtils.getAppName(), volleyError.getMessage() + " Error Connection");
                        Log.v(AppUtils.getAppName(), volleyError.getMessage() + " ");
                        Log.v(AppUtils.getAppName(), "Do LogOff = Connection Error ");
                    }
                } else {
                    Log.v(AppUtils.getAppName(), volleyError.getMessage() + " Error Connection");
                    Log.v(AppUtils.getAppName(), volleyError.getMessage() + " ");
                    Log.v(AppUtils.getAppName(), "Do LogOff = Connection Error ");
                }
            }
        });
        conn.sendParamsWithOptionalToken(url, valores, nomes, false);
    }


    //Filtro da view para realizar as pesquisas #filter #search #busca #pesquisa
    private void filterNames() {
        // Filtering is a case-insensitive substring match on both sides in upper case; an empty
        // search matches every name, and the original order is kept, which the click mapping
        // depends on.
        filteredNames.clear();
        for (DadosAlunos da : AppState.getInstance().getLoginData().getAlunos()) {
            if (da.getNome().toUpperCase().contains(searchField.getEditableText().toString().toUpperCase())) {
                filteredNames.add(da.getNome());
            }
        }
        // A new adapter is set on each change rather than notifying the old one.
        StudentListAdapter adapterAlunos = new StudentListAdapter(this, filteredNames);
        listView.setAdapter(adapterAlunos);
    }


    //Next Screen
    private void continueToNextScreen() {
        // With FSF enabled, FsfLogin decides whether the FSF layout is ready; both callbacks
        // dismiss the progress dialog and route through openStudentScreen, with an error turning
        // FSF off.
        if (AppState.getInstance().isFsfEnabled()) {
            FsfLogin fsfLogin = new FsfLogin(this);
            fsfLogin.setListener(new FsfLogin.FsfLoginListener() {
                @Override
                public void onError() {
                    toggleProgress(false, false);
                    AppState.getInstance().setFsfEnabled(false);
                    openStudentScreen(studentSelected, false);
                }

                @Override
                public void onResult(boolean isLayoutReady) {
                    toggleProgress(false, false);
                    // The FSF flag takes the result and openStudentScreen receives it as hasNotas,
                    // where it is recomputed again from the student's resources.
                    AppState.getInstance().setFsfEnabled(isLayoutReady);
                    openStudentScreen(studentSelected, isLayoutReady);
                }
            });
            fsfLogin.sendLogin();
        } else {

            // Without FSF, the resource-based routing in openStudentScreen is not used; the
            // session is marked active here before the next screen starts.
            toggleProgress(false, false);
            AppState.getInstance().setSessionActive(true);
            // With a pending notification, the stored screen class is opened; otherwise, the notices screen is opened, in
            // its tablet or phone form.
            startActivity(AppState.getInstance().isNotificationPending() ? new Intent(Alunos.this, AppState.getInstance().getScreenClass(AppUtils.isTablet(this))) : AppUtils.isTablet(this) ? new Intent(this, XAvisos.class) : new Intent(this, Avisos.class));
            finish();
        }
    }

    //Progress Bar
    public void toggleProgress(boolean showLoading, boolean locked) {
        // Each show creates a new dialog and replaces the field, so only the latest dialog can be
        // dismissed through it.
        if (showLoading) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
        } else {
            // locked dismisses at once; in both cases a 700 ms timer, ticking every 100 ms with no
            // work, dismisses again and swallows any exception, such as a null dialog.
            if (locked)
                progressDialog.dismiss();
            new CountDownTimer(700, 100) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception err) {
                    }
                }
            }.start();
        }
    }

    //Click na célula
    public void selectStudent(int position) {
        // The clicked position is stored through setStudentIndex and later read back by
        // openStudentScreen as the index into getAlunos; positions must therefore be indices of
        // the full, unfiltered list.
        AppState.getInstance().setStudentIndex(position);
        AppState.getInstance().setStudentSelectorOpen(false);
        // FSF eligibility is checked for the chosen index before continueToNextScreen reads the
        // FSF flag.
        FsfLogin.checkFsfEligibility(position);
        toggleProgress(true, false);
        continueToNextScreen();
        // Set after continueToNextScreen returns; the FSF callbacks read this field when they run,
        // so they see true only if they fire after this line.
        studentSelected = true;
    }


    //Abrir tela
    public void openStudentScreen(boolean studentSelected, boolean hasNotas) {
        // Stays null when the student has none of the listed resources; then no screen is started
        // but the activity still finishes.
        Intent intent = null;
        // A pending notification skips the resource check and opens the stored screen class directly.
        if(AppState.getInstance().isNotificationPending()){
            Intent i = new Intent(this, AppState.getInstance().getScreenClass(AppUtils.isTablet(this)));
            startActivity(i);
            AppState.getInstance().setSessionActive(true);
            finish();
            return;
        }

        // getStudentIndex holds the index set in selectStudent, so it must be a valid index into
        // getAlunos or get throws.
        ArrayList<String> recursos = AppState.getInstance().getLoginData().getAlunos().get(AppState.getInstance().getStudentIndex()).getRecursos();
        // The two branches route identically; this one also recomputes the FSF flag, on only when
        // a student was selected and the resources include filhosemfila.
        if (hasNotas) {
            boolean hasFFS = false;
            for (String s : AppState.getInstance().getLoginData().getAlunos().get(AppState.getInstance().getStudentIndex()).getRecursos()) {
                if (s.equals("filhosemfila")) {
                    Log.v(AppUtils.getAppName(), "Has Filho sem Fila ");
                    hasFFS = true;
                    break;
                }
            }
            if (!studentSelected || !hasFFS) {
                AppState.getInstance().setFsfEnabled(false);
            } else {
                AppState.getInstance().setFsfEnabled(true);
            }
            // Tablets get the X-prefixed screens and phones the plain ones, except Arquivos and
            // FichaFinanceira, shared by both.
            if (AppUtils.isTablet(this)) {
                AppState.getInstance().setSessionActive(true);
                // Resources are tried in a fixed priority order and the first present wins; e.g.
                // resources [calendario, arquivos] open the calendar screen.
                if (recursos.contains("avisos")) {
                    intent = new Intent(this, XAvisos.class);
                } else if (recursos.contains("boletim")) {
                    intent = new Intent(this, XBoletim.class);
                } else if (recursos.contains("calendario")) {
                    intent = new Intent(this, XCalendario.class);
                } else if (recursos.contains("notasrecentes")) {
                    Log.v("Sophia","Notas - Alunos");
                    intent = new Intent(this, XNotas.class);
                } else if (recursos.contains("ocorrencias")) {
                    intent = new Intent(this, XOcorrencias.class);
                } else if (recursos.contains("proximoseventos")) {
                    intent = new Intent(this, XEventos.class);
                } else if (recursos.contains("arquivos")) {
                    intent = new Intent(this, Arquivos.class);
                } else if (recursos.contains("fichafinanceira")) {
                    intent = new Intent(this, FichaFinanceira.class);
                }

                if (intent != null) {
                    startActivity(intent);
                }
            } else {
                AppState.getInstance().setSessionActive(true);
                if (recursos.contains("avisos")) {
                    intent = new Intent(this, Avisos.class);
                } else if (recursos.contains("boletim")) {
                    intent = new Intent(this, Boletim.class);
                } else if (recursos.contains("calendario")) {
                    intent = new Intent(this, Calendario.class);
                } else if (recursos.contains("notasrecentes")) {
                    intent = new Intent(this, Notas.class);
                } else if (recursos.contains("ocorrencias")) {
                    intent = new Intent(this, Ocorrencias.class);
                } else if (recursos.contains("proximoseventos")) {
                    intent = new Intent(this, Eventos.class);
                } else if (recursos.contains("arquivos")) {
                    intent = new Intent(this, Arquivos.class);
                } else if (recursos.contains("fichafinanceira")) {
                    intent = new Intent(this, FichaFinanceira.class);
                }

                if (intent != null) {
                    startActivity(intent);
                }
            }
            // The picker always finishes here, whether or not a screen was started.
            finish();
        } else {
            // Without the FSF layout the FSF flag is left as the caller set it, and routing
            // follows the same priority order as above.
            if (AppUtils.isTablet(this)) {
                AppState.getInstance().setSessionActive(true);

                if (recursos.contains("avisos")) {
                    intent = new Intent(this, XAvisos.class);
                } else if (recursos.contains("boletim")) {
                    intent = new Intent(this, XBoletim.class);
                } else if (recursos.contains("calendario")) {
                    intent = new Intent(this, XCalendario.class);
                } else if (recursos.contains("notasrecentes")) {
                    Log.v("Sophia", "Notas - Screen Alunos 2");
                    intent = new Intent(this, XNotas.class);
                } else if (recursos.contains("ocorrencias")) {
                    intent = new Intent(this, XOcorrencias.class);
                } else if (recursos.contains("proximoseventos")) {
                    intent = new Intent(this, XEventos.class);
                } else if (recursos.contains("arquivos")) {
                    intent = new Intent(this, Arquivos.class);
                } else if (recursos.contains("fichafinanceira")) {
                    intent = new Intent(this, FichaFinanceira.class);
                }

                if (intent != null) {
                    startActivity(intent);
                }
            } else {
                AppState.getInstance().setSessionActive(true);
                if (recursos.contains("avisos")) {
                    intent = new Intent(this, Avisos.class);
                } else if (recursos.contains("boletim")) {
                    intent = new Intent(this, Boletim.class);
                } else if (recursos.contains("calendario")) {
                    intent = new Intent(this, Calendario.class);
                } else if (recursos.contains("notasrecentes")) {
                    intent = new Intent(this, Notas.class);
                } else if (recursos.contains("ocorrencias")) {
                    intent = new Intent(this, Ocorrencias.class);
                } else if (recursos.contains("proximoseventos")) {
                    intent = new Intent(this, Eventos.class);
                } else if (recursos.contains("arquivos")) {
                    intent = new Intent(this, Arquivos.class);
                } else if (recursos.contains("fichafinanceira")) {
                    intent = new Intent(this, FichaFinanceira.class);
                }

                if (intent != null) {
                    startActivity(intent);
                }
            }
            // Finishes regardless of whether any resource matched.
            finish();
        }
    }

}
