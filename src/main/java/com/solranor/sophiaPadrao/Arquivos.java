/*
 * Screen where the user picks a class, a subject and a date range, then asks the server for that
 * student's files. On start, loadDisciplinaFilter fetches the class and subject filters. On
 * success, Parsers.parseDisciplinas stores them in AppState and loadTurmas fills the class spinner
 * and takes the first class code. loadDisciplinas then fills the subject spinner for that class.
 * The spinner listeners keep turmaCode and qcCode in step with the selection, and the date rows
 * open an embedded CalendarView whose callback writes into startDate or endDate according to
 * dateTarget. searchFiles sends the codes and dates, and opens ArquivosLista when files come back;
 * listMode records which of the two requests ran last so the retry dialog repeats the right one.
 */
package com.solranor.sophiaPadrao;

import com.google.firebase.FirebaseApp;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.solranor.sophia.beans.DadosArquivosDisciplina;
import com.solranor.sophia.beans.DadosArquivosTurma;
import com.solranor.sophia.parser.Parsers;

import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.LayoutLoader;
import app.connection.MenuController;
import app.connection.SlideMenu;
import app.connection.VolleyConnection;
import com.android.volley.toolbox.HttpHeaderParser;
import topbar.ActionBarHelper;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Arquivos extends BaseActivity implements CalendarView.DateSelectedListener
{
    /**
     * Code of the selected class, sent as the Turma parameter and used to filter subjects; 0 until
     * loadTurmas takes the first class, and it stays 0 when there are no classes.
     */
    private int turmaCode = 0;
    /**
     * QC code of the selected subject, sent as the Qc parameter; reset to 0 by loadTurmas and set
     * by the subject spinner listener.
     */
    private int qcCode = 0;

    private Spinner disciplinaSpinner;
    private Spinner turmaSpinner;

    /**
     * Backs the subject spinner adapter, so a spinner position is also an index into this list;
     * the selection listener relies on that to recover the chosen name.
     */
    private ArrayList disciplinaNames;
    /**
     * Backs the class spinner in the same way, position for position.
     */
    private ArrayList turmaNames;

    private TextView startDateText;
    private TextView endDateText;

    /**
     * Both dates are kept at midnight with zeroed seconds and milliseconds, so
     * endDate.before(startDate) compares whole days and an equal start and end passes the check.
     */
    private Calendar startDate;
    private Calendar endDate;

    private SimpleDateFormat dateFormat;
    /**
     * Which date the open calendar edits: 1 for start, 2 for end, 0 for neither; set by the date
     * row clicks and cleared at the end of onDateSelected.
     */
    private int dateTarget;

    private CalendarView calendarView;
    private LinearLayout calendarLayout;
    private LinearLayout infoLayout;
    private LinearLayout menuLayout;

    /**
     * Overwritten by each request, so it always holds the URL of the most recent call.
     */
    private String requestUrl;

    private ImageButton menuButton;
    private SlideMenu slidingMenu;

    private Button searchButton;
    private ImageButton refreshButton;

    private ArrayList fileList;
    private ArrayList fileIds;

    private ProgressDialog progressDialog;
    // Delays the first load on tablets; cancelled when the screen is destroyed
    private Timer timer;

    /**
     * True after searchFiles and false after loadDisciplinaFilter; the retry dialog reads it to
     * repeat the request that failed.
     */
    private boolean listMode;

    /**
     * Rebuilds the subject names from AppState, keeping subjects whose class code equals turmaCode
     * or is 0, which marks a subject that belongs to every class. For example, with turmaCode 12
     * and subjects tagged 12, 0 and 7, only the first two are listed.
     */
    private void loadDisciplinas(){

        // Runs on every class change, so without clearing the names from the previous class would
        // pile up.
        disciplinaNames.clear();

        ArrayList disciplinas = AppState.getInstance().getDisciplinas();
        for (Object obj : disciplinas) {
            DadosArquivosDisciplina disciplina = (DadosArquivosDisciplina) obj;

            if(disciplina.getCodigoTurma()==turmaCode || disciplina.getCodigoTurma()==0){
                disciplinaNames.add(disciplina.getDisciplina());
            }
        }

        // A fresh adapter over the rebuilt list replaces the old one, so the spinner shows only
        // the current class's subjects.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, disciplinaNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        disciplinaSpinner.setAdapter(adapter);
    }

    /**
     * Checks the date range, builds the query from the current student, the dates and the selected
     * codes, and sends it with the session token; the response is handled asynchronously in the
     * listener below.
     */
    private void searchFiles(){

        // An end date earlier than the start date shows an alert and sends nothing; equal dates
        // are allowed because both are stored at midnight.
        if(endDate.before(startDate)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNeutralButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int button) {
                    dialog.dismiss();
                }
            });
            builder.setMessage(getString(R.string.error_dt_comparacao)).show();
        }else {

            // getStudentIndex is used as the index of the current student in the login's student
            // list, and that student's internal code is sent.
            String params = "?codigo=" + AppState.getInstance().getLoginData().getAlunos().get(AppState.getInstance().getStudentIndex()).getCodigoInterno()
                    + "&dataInicial=" + dateFormat.format(startDate.getTime())
                    + "&dataFinal=" + dateFormat.format(endDate.getTime())
                    + "&Qc=" + qcCode + "&Turma=" + turmaCode;

            // The query appends both dates in dd/MM/yyyy form through dateFormat, plus qcCode and
            // turmaCode, which can still be 0 when nothing has been picked.
            requestUrl = AppState.getInstance().getSophiaUrl() + getString(R.string.url_arquivos_lista) + params;

            // Each search starts from new, empty lists.
            fileList = new ArrayList();
            fileIds = new ArrayList();

            // The progress dialog opened here is dismissed exactly once on every success and error
            // path below.
            setLoading(true);
            // Marks the search as the last request, so a Yes in the retry dialog runs searchFiles
            // again.
            listMode = true;

            VolleyConnection conn = new VolleyConnection(this);
            conn.setListener(new VolleyConnection.ConnectionListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String result) {

                    Log.i(AppUtils.getAppName(), "RESPOSTA: " + result);

                    // The parser reports success as a boolean; the parsed files are then read back
                    // through AppState.getArquivos rather than from this callback.
                    boolean parseResult = Parsers.parseArquivosHeaders(result, getApplicationContext());
                    setLoading(false);

                    if (parseResult) {

                        // A valid but empty list keeps the user on this screen with a message
                        // instead of opening an empty list screen.
                        if (AppState.getInstance().getArquivos().size() == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Arquivos.this);
                            builder.setNeutralButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int button) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setMessage(getString(R.string.error_nenhum_arquivo)).show();

                        } else {
                            Intent intent = new Intent(Arquivos.this, ArquivosLista.class);
                            startActivity(intent);
                            // On tablets this screen is finished after opening the list, so back
                            // does not return to it.
                            if (AppUtils.isTablet(Arquivos.this)) {
                                finish();
                            }
                        }
                    } else {
                        showRetryDialog();
                    }
                }

                @Override
                public void onError(int errorCode, VolleyError error) {
                    // The error body is decoded with the charset from the response headers; with
                    // no response, no body or an unknown charset, err stays empty and the generic
                    // retry path is taken.
                    String err = "";

                    NetworkResponse errorRes = error.networkResponse;
                    if (errorRes != null) {
                        byte[] htmlBodyBytes = errorRes.data;
                        if (htmlBodyBytes != null) {
                            try {
                                err = new String(htmlBodyBytes, HttpHeaderParser.parseCharset(errorRes.headers));
                            } catch (UnsupportedEncodingException e) {
                                err = "";
                            }
                        }
                    }

                    // A body carrying an ExceptionDetail key is treated as the server's way of
                    // saying there are no files, so it shows the same message as an empty result
                    // rather than offering a retry.
                    if (err.indexOf("\"ExceptionDetail\":") > -1) {
                        setLoading(false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(Arquivos.this);
                        builder.setNeutralButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int button) {
                                dialog.dismiss();
                            }
                        });
                        builder.setMessage(getString(R.string.error_nenhum_arquivo)).show();
                    } else {
                        setLoading(false);
                        showRetryDialog();
                        Log.v(AppUtils.getAppName(), error.getMessage() + " ");
                    }

                }
            });
            conn.sendWithToken(requestUrl);
        }
    }

    /**
     * Fetches the class and subject filters for the current student; a successful parse continues
     * into loadTurmas, which fills both spinners.
     */
    private void loadDisciplinaFilter()
    {
        requestUrl = AppState.getInstance().getSophiaUrl() + getString(R.string.url_disciplinas_filtro);
        requestUrl += "?codigo=" + AppState.getInstance().getLoginData().getAlunos().get(AppState.getInstance().getStudentIndex()).getCodigoInterno();

        setLoading(true);
        // Marks the filter load as the last request, so a retry reloads the filters instead of
        // searching.
        listMode = false;

        VolleyConnection conn = new VolleyConnection(this);
        conn.setListener(new VolleyConnection.ConnectionListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                Log.i("Sophia", "RESPOSTA: " + result);

                // A success response can still carry a server error; its message is extracted and
                // shown, and the spinners are left untouched.
                if (result.indexOf("\"ExceptionDetail\":") > -1) {

                    String messageStr = Parsers.parseErrorMessage(result, Arquivos.this);

                    AlertDialog.Builder builder = new AlertDialog.Builder(Arquivos.this);
                    builder.setMessage(messageStr);
                    // The button's handler is empty; pressing it only closes the dialog, as any
                    // AlertDialog button does.
                    builder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int button) {

                        }
                    }).show();

                    setLoading(false);
                }else {

                    // Parses the filter data into AppState, where loadTurmas and loadDisciplinas
                    // read it.
                    boolean parseResult = Parsers.parseDisciplinas(result);

                    setLoading(false);

                    if (parseResult) {
                        loadTurmas();

                    } else {
                        showRetryDialog();
                    }
                }
            }

            @Override
            public void onError(int errorCode, VolleyError error) {
                String err="";

                NetworkResponse errorRes = error.networkResponse;
                if(errorRes != null){
                    byte[] htmlBodyBytes = errorRes.data;
                    if (htmlBodyBytes!=null) {
                        try {
                            err = new String(htmlBodyBytes, HttpHeaderParser.parseCharset(errorRes.headers));
                        } catch (UnsupportedEncodingException e) {
                            err = "";
                        }
                    }
                }

                // The same server error text can come back as an error response; it is shown the
                // same way, and anything else leads to the retry dialog.
                if (err.indexOf("\"ExceptionDetail\":") > -1) {

                    String messageStr = Parsers.parseErrorMessage(err, Arquivos.this);

                    AlertDialog.Builder builder = new AlertDialog.Builder(Arquivos.this);
                    builder.setMessage(messageStr);
                    builder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int button) {

                        }
                    }).show();

                    setLoading(false);
                } else {
                    setLoading(false);
                    showRetryDialog();
                    Log.v(AppUtils.getAppName(), error.getMessage() + " ");
                }
            }
        });
        conn.sendWithToken(requestUrl);

    }

    /**
     * Shows the form, fills the class spinner from AppState, defaults turmaCode to the first
     * class, then rebuilds the subjects for it.
     */
    private void loadTurmas(){

        infoLayout.setVisibility(View.VISIBLE);

        // Resetting both codes stops codes from an earlier load surviving a refresh; with an empty
        // class list turmaCode stays 0, so only subjects tagged 0 are listed.
        turmaCode = 0;
        qcCode = 0;

        ArrayList disciplinas = AppState.getInstance().getDisciplinas();
        ArrayList<DadosArquivosTurma> turmas = AppState.getInstance().getTurmas();

        int count = 0;
        turmaNames.clear();
        for (DadosArquivosTurma dados : turmas) {

            // The first class's code is taken so turmaCode matches the spinner's initial position
            // before any selection event arrives.
            if(count==0){
                turmaCode = dados.getCodTurma();
            }
            turmaNames.add(dados.getTurma());
            count++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, turmaNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        turmaSpinner.setAdapter(adapter);

        // Subjects depend on turmaCode, so they are rebuilt only after it has been set.
        loadDisciplinas();

    }

    /**
     * true opens a new progress dialog and keeps it in progressDialog; false dismisses that one,
     * so each true must be followed by one false.
     */
    public void setLoading(boolean isLoading){
        if(isLoading){
            progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
        }else{
            progressDialog.dismiss();
        }
    }

    /**
     * Asks whether to retry; Yes repeats searchFiles or loadDisciplinaFilter according to
     * listMode, and No just closes the dialog.
     */
    public void showRetryDialog(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        if(listMode) {
                            searchFiles();
                        }else{
                            loadDisciplinaFilter();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_falha_carregar))
                .setPositiveButton(getString(R.string.bt_sim), dialogClickListener)
                .setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();
    }

    /**
     * While the calendar is open, back closes it and shows the form again instead of leaving the
     * screen.
     */
    @Override
    public void onBackPressed() {

        if(calendarLayout.getVisibility() == View.VISIBLE){
            calendarLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
        }else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps the delayed filter load from running after the screen is
        // gone.
        if (timer != null) timer.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // This base setup runs before setContentView; 1 is the activity code of an ordinary screen.
        initBase(savedInstanceState, 1);
        setContentView(R.layout.arquivos);

        FirebaseApp.initializeApp(this.getApplicationContext());

        // Tablets are locked to landscape with a fixed menu panel; phones get a sliding menu
        // opened by the menu button.
        if (AppUtils.isTablet(this)) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
            new MenuController(menuLayout, this);

        } else {

            slidingMenu = new SlideMenu(this);

            menuButton = (ImageButton) findViewById(R.id.bt_menu);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slidingMenu.toggle(); //sliding menu
                }
            });
        }

        // The name lists must exist before the spinners or the filter load use them.
        turmaNames = new ArrayList();
        disciplinaNames = new ArrayList();

        startDateText = (TextView) findViewById(R.id.txt_dataInicio);
        endDateText = (TextView) findViewById(R.id.txt_dataFim);

        startDateText.setTextColor(LayoutLoader.getColor(this, "CorArquivoTexto"));
        endDateText.setTextColor(LayoutLoader.getColor(this, "CorArquivoTexto"));

        // Tablet layouts get themed colours on extra views; each is null-checked, as the current
        // layout may not contain it.
        if (AppUtils.isTablet(this)) {
            TextView labelDetalhes = (TextView) findViewById(R.id.textView1);

            if(!AppUtils.isTablet(this)) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) labelDetalhes.getLayoutParams();
                layoutParams.setMargins(430, 0, 0, 0);
                labelDetalhes.setLayoutParams(layoutParams);
            }

            TextView txtTitulo_dataInicio = (TextView) findViewById(R.id.txt_titulodataInicio);
            TextView txtTitulo_datafim = (TextView) findViewById(R.id.txt_titulodatafim);
            TextView txtTitulo_disciplina = (TextView) findViewById(R.id.txt_tituloturma);
            TextView txtTitulo_disciplinatable = (TextView) findViewById(R.id.txt_titulodisciplina);

            LinearLayout topSpace = (LinearLayout) findViewById(R.id.ll_topspace_xlarge);
            if (topSpace != null) {
                topSpace.setBackgroundColor(LayoutLoader.getColor(this, "CorEspacoBarraPesquisa"));
            }

            LinearLayout searchBoxBKG = (LinearLayout) findViewById(R.id.ll_bkg_search);
            if (searchBoxBKG != null) {
                searchBoxBKG.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));
            }

            RelativeLayout searchBoxColor = (RelativeLayout) findViewById(R.id.rl_pesquisa);
            if (searchBoxColor != null) {
                searchBoxColor.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoPesquisa"));
            }

            EditText etSearch = (EditText) findViewById(R.id.et_pesquisa);
            if (etSearch != null) {
                etSearch.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoPesquisa"));
                etSearch.setTextColor(LayoutLoader.getColor(this, "CorTextoPesquisa"));
            }

            LinearLayout searchBox = (LinearLayout) findViewById(R.id.space_searchbar);
            if (searchBox != null) {
                searchBox.setBackgroundColor(LayoutLoader.getColor(this, "CorEspacoBarraPesquisa"));
            }

            LinearLayout noInfo = (LinearLayout) findViewById(R.id.ll_no_info);
            if (noInfo != null) {
                noInfo.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));
            }

            TextView textNoInfo = (TextView) findViewById(R.id.tv_no_info);
            if (textNoInfo != null) {
                textNoInfo.setTextColor(LayoutLoader.getColor(this, "CorTextoPesquisa"));
            }

            txtTitulo_dataInicio.setTextColor(LayoutLoader.getColor(this, "CorArquivoTitulo"));
            txtTitulo_datafim.setTextColor(LayoutLoader.getColor(this, "CorArquivoTitulo"));
            txtTitulo_disciplina.setTextColor(LayoutLoader.getColor(this, "CorArquivoTitulo"));
            txtTitulo_disciplinatable.setTextColor(LayoutLoader.getColor(this, "CorArquivoTitulo"));

        } else {
            TextView txtTitulo_dataInicio = (TextView) findViewById(R.id.txt_titulodataInicio);
            TextView txtTitulo_datafim = (TextView) findViewById(R.id.txt_titulodatafim);
            TextView txtTitulo_disciplina = (TextView) findViewById(R.id.txt_tituloturma);
            TextView txtTitulo_disciplinatable = (TextView) findViewById(R.id.txt_titulodisciplina);

            txtTitulo_dataInicio.setTextColor(LayoutLoader.getColor(this, "CorArquivoTitulo"));
            txtTitulo_datafim.setTextColor(LayoutLoader.getColor(this, "CorArquivoTitulo"));
            txtTitulo_disciplina.setTextColor(LayoutLoader.getColor(this, "CorArquivoTitulo"));
            txtTitulo_disciplinatable.setTextColor(LayoutLoader.getColor(this, "CorArquivoTitulo"));
        }

        refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDisciplinaFilter();
            }
        });

        // Maps the selected subject name back to its QC code; the first subject with that name
        // wins, so two subjects sharing a name always give the first one's code.
        disciplinaSpinner = (Spinner) findViewById(R.id.spinnerDisciplina);
        disciplinaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String disciplinaSelected = (String) disciplinaNames.get(i);

                ArrayList disciplinas = AppState.getInstance().getDisciplinas();

                for (Object obj : disciplinas) {
                    DadosArquivosDisciplina disciplina = (DadosArquivosDisciplina) obj;

                    if (disciplina.getDisciplina().equals(disciplinaSelected)) {
                        qcCode = disciplina.getCodigoQC();
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.v("Sophia", "Nenhum selecionado");
            }
        });

        // Maps the selected class name back to its code and rebuilds the subject list for it; as
        // with subjects, the first matching name wins.
        turmaSpinner = (Spinner) findViewById(R.id.spinnerTurma);
        turmaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                String turmaSelected = (String) turmaNames.get(i);

                ArrayList<DadosArquivosTurma> turmas = AppState.getInstance().getTurmas();

                for (DadosArquivosTurma dados : turmas) {

                    if (dados.getTurma().equals(turmaSelected)) {
                        turmaCode = dados.getCodTurma();
                        loadDisciplinas();
                        break;
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.v("Sophia", "Nenhum selecionado");
            }
        });

        // The form stays hidden until loadTurmas has filled the spinners.
        infoLayout = (LinearLayout) findViewById(R.id.ll_info);
        infoLayout.setVisibility(View.GONE);

        calendarLayout = (LinearLayout) findViewById(R.id.ll_calendario);
        calendarLayout.setBackgroundColor(LayoutLoader.getColor(this, "CorArquivosFundoCalendario"));
        // Shared by the date labels, by parsing in onDateSelected and by the search query, so all
        // three use dd/MM/yyyy.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        calendarView = new CalendarView(this,this);
        calendarView.setScaleX(0.9f);
        calendarView.setScaleY(0.9f);
        calendarLayout.addView(calendarView);
        // Setting a listener, even a null one, makes the layout clickable, so taps on the
        // calendar's background are taken by it and do not reach the views behind it.
        calendarLayout.setOnClickListener(null);

        // The start date defaults to midnight a week back: at 15:30 today, the time fields are
        // zeroed first and seven days are then subtracted.
        startDate = Calendar.getInstance();
        startDate.setTime(new Date());
        startDate.set(Calendar.MILLISECOND,0);
        startDate.set(Calendar.SECOND,0);
        startDate.set(Calendar.MINUTE,0);
        startDate.set(Calendar.HOUR_OF_DAY,0);

        startDate.add(Calendar.DAY_OF_YEAR, -7); //subtrai 7 dias do dia atual
        startDateText.setText(dateFormat.format(startDate.getTime()));

        // The end date defaults to today at midnight, giving a default range of seven days back
        // through today.
        endDate = Calendar.getInstance();
        endDate.setTime(new Date());
        endDate.set(Calendar.MILLISECOND,0);
        endDate.set(Calendar.SECOND,0);
        endDate.set(Calendar.MINUTE,0);
        endDate.set(Calendar.HOUR_OF_DAY,0);

        endDateText.setText(dateFormat.format(endDate.getTime()));

        // Opens the calendar on the start date; Calendar.MONTH counts from 0, so 1 is added,
        // matching the 1-based month that onDateSelected writes out as MM.
        LinearLayout l_dataInicio = (LinearLayout) findViewById(R.id.ll_data_inicio);
        l_dataInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
                dateTarget = 1;

                calendarView.setDate(startDate.get(Calendar.DAY_OF_MONTH),startDate.get(Calendar.MONTH)+1,startDate.get(Calendar.YEAR));
            }
        });

        // Opens the calendar on the end date, with the same month conversion.
        LinearLayout l_dataFim = (LinearLayout) findViewById(R.id.ll_data_fim);
        l_dataFim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
                dateTarget = 2;

                calendarView.setDate(endDate.get(Calendar.DAY_OF_MONTH),endDate.get(Calendar.MONTH)+1,endDate.get(Calendar.YEAR));
            }
        });

        searchButton = (Button) findViewById(R.id.bt_buscar);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                searchFiles();

            }
        });


        // Tablets start the filter load after a 500 ms delay. The TimerTask runs on the timer's
        // own thread, so it posts the load to the UI thread, because the load opens dialogs.
        // Phones load at once.
        if(AppUtils.isTablet(this)) {

            TimerTask timerTaskObj = new TimerTask() {
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            loadDisciplinaFilter();
                        }
                    });
                }
            };

            timer = new Timer();
            timer.schedule(timerTaskObj, 500);
        }else{
            loadDisciplinaFilter();
        }

        LinearLayout topBar = (LinearLayout) findViewById(R.id.ll_topBar);
        topBar.setBackgroundColor(LayoutLoader.getColor(this, "CorArquivos"));
        TextView labelTopBar = (TextView) findViewById(R.id.textView1);
        labelTopBar.setTextColor(LayoutLoader.getColor(this, "CorTextoMenu"));

        infoLayout.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

        LinearLayout lineDivisor = (LinearLayout) findViewById(R.id.ll_separator);
        lineDivisor.setBackgroundColor(LayoutLoader.getColor(this, "CorDivisorias"));

        lineDivisor = (LinearLayout) findViewById(R.id.ll_separator2);
        lineDivisor.setBackgroundColor(LayoutLoader.getColor(this, "CorDivisorias"));

        lineDivisor = (LinearLayout) findViewById(R.id.ll_separator3);
        lineDivisor.setBackgroundColor(LayoutLoader.getColor(this, "CorDivisorias"));

        lineDivisor = (LinearLayout) findViewById(R.id.ll_separator4);
        lineDivisor.setBackgroundColor(LayoutLoader.getColor(this, "CorDivisorias"));

        // The search button image comes from the theme's bt_padrao.png.
        LayoutLoader.setButtonImage(Arquivos.this, searchButton, "bt_padrao.png");

        ActionBarHelper actionBarHelperObj = new ActionBarHelper(this);
        actionBarHelperObj.setupMenuButton();
        actionBarHelperObj.setupRefreshButton();
    }

    /**
     * Closes the calendar, builds a zero-padded dd/MM/yyyy string and parses it into whichever
     * date dateTarget names. For example, day 5 and month 3 give 05/03 followed by the year.
     */
    @Override
    public void onDateSelected(int day, int month, int year) {
        calendarLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);

        String result = "";

        if (day < 10) {
            result += "0" + day;
        } else {
            result += "" + day;
        }

        if (month < 10) {
            result += "/0" + month + "/" + year;
        } else {
            result += "/" + month + "/" + year;
        }

        // A parse failure is only logged, so the date Calendar keeps its previous value.
        try {

            if(dateTarget == 1){

                startDateText.setText(result);
                startDate.setTime(dateFormat.parse(result));
                // Parsing dd/MM/yyyy already gives midnight; the resets keep the midnight rule
                // that searchFiles' before() check relies on.
                startDate.set(Calendar.MILLISECOND,0);
                startDate.set(Calendar.SECOND,0);
                startDate.set(Calendar.MINUTE,0);
                startDate.set(Calendar.HOUR_OF_DAY,0);

            }else if(dateTarget == 2) {

                endDateText.setText(result);
                endDate.setTime(dateFormat.parse(result));
                endDate.set(Calendar.MILLISECOND,0);
                endDate.set(Calendar.SECOND,0);
                endDate.set(Calendar.MINUTE,0);
                endDate.set(Calendar.HOUR_OF_DAY,0);

            }
        }catch(Exception e){
            Log.v("Sophia",e.toString());
        }

        // Clearing the target means a later calendar callback with no row clicked changes neither
        // date.
        dateTarget = 0;
    }
}
