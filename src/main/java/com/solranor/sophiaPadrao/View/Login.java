/*
 * Runs the login screen: it reads user and password, hands them to LoginController, and reacts to
 * the controller's callbacks through the LoginListener methods. After a successful login, onResult
 * asks resolveStudent which path to take: a student picker dialog with a search filter, resuming
 * the session directly, or finishing the selection with no index. Session flags, token and layout
 * info are shared through the AppState singleton. Cancel and back paths empty the saved login file
 * and the stored token before restarting the activity. A single progress dialog is guarded by
 * progressShowing, and pendingLogin holds back a login tapped while the permission check fails.
 */
package com.solranor.sophiaPadrao.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophiaPadrao.Controller.LoginController;
import com.solranor.sophiaPadrao.DialogBroadcast;
import com.solranor.sophiaPadrao.R;

import java.util.ArrayList;

import app.adapter.StudentListAdapter;
import app.download.DownloadQueue;
import app.download.FileUtils;

import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.LayoutLoader;

import topbar.ActionBarHelper;

public class Login extends Activity implements LoginController.LoginListener {
    private Button loginButton;
    private EditText loginField;
    private EditText passwordField;
    private ListView studentList;
    private EditText searchField;
    private ProgressDialog progressDialog;
    /**
     * True while toggleProgress considers its dialog visible, so repeated show calls do not stack
     * a second dialog.
     */
    private boolean progressShowing;
    /**
     * Names currently displayed in the picker list, rebuilt by filterStudents on every search
     * change.
     */
    private ArrayList filteredNames;
    /**
     * All student names in getAlunos order, so a position here is the index that selectStudent
     * passes to the controller.
     */
    private ArrayList allNames;
    private Button logoffButton;
    private Button changeSchoolButton;
    AlertDialog selectionDialog;
    LoginController loginController;
    /**
     * Passed to navigateAfterLogin by the setup callbacks; set once a student is chosen, cleared
     * when a login starts or on logoff.
     */
    private boolean childSelected;
    /**
     * Set when a login is requested while checkPermission returns false;
     * onRequestPermissionsResult runs attemptLogin if the grant succeeded and clears it either
     * way.
     */
    private boolean pendingLogin = false;

    /**
     * A negative index skips the controller's selection, which onResult uses for studentResult 4.
     * Then it shows progress, continues the session and closes the picker if one exists.
     */
    private void selectStudent(int selectedIndex)
    {
        if (selectedIndex>=0) loginController.selectStudent(selectedIndex);
        toggleProgress(true,false);
        resumeSession();
        childSelected = true;
        if (selectionDialog!=null) selectionDialog.dismiss();
    }

    /**
     * With FSF enabled, the outcome of checkAppSetup comes back through onSetupResult or
     * onSetupError, which hide progress and navigate; otherwise navigation happens here with both
     * flags false.
     */
    private void resumeSession()
    {
        if (AppState.getInstance().isFsfEnabled()) {
            loginController.checkAppSetup();
        }
        else
        {

            loginController.navigateAfterLogin(false,false);
            toggleProgress(false,false);

        }
    }

    /**
     * Fixed values used only by attemptLogin when the typed user and password equal defaultUser
     * and defaultPassword exactly.
     */
    private final String defaultUser = "demouser";
    private final String defaultPassword = "PASSWORD_PLACEHOLDER";
    private final String defaultSchoolUser = "1";
    private final String defaultSchoolPassword = "1";
    private final String defaultSchoolId = "6000";

    /**
     * Emptiness is tested on trimmed text, and the login check comes before the password check, so
     * only one error dialog appears.
     */
    private void attemptLogin() {
        String login = loginField.getEditableText().toString().trim();
        boolean loginEmpty = login.equals("");
        String password = passwordField.getEditableText().toString().trim();
        boolean passwordEmpty = password.equals("");
        if (loginEmpty) {
            showErrorDialog(getString(R.string.dialog_login_branco));
        } else if (passwordEmpty) {
            showErrorDialog(getString(R.string.dialog_senha_branco));
        }
        else if (loginField.getEditableText().toString().equals(defaultUser) && passwordField.getEditableText().toString().equals(defaultPassword))
        {
            // Fixed credentials log in with a preset school, user and password
            AppState.getInstance().setLayoutInfo(null);
            loginController.loadSchoolThenLogin(defaultSchoolId,defaultSchoolUser, defaultSchoolPassword);
        }
        else
        {
            // With no layout info loaded yet, the school is loaded first using the controller's
            // serial number and then the login runs; otherwise the login goes straight to the
            // controller.
            if (AppState.getInstance().getLayoutInfo()==null){
                loginController.loadSchoolThenLogin(loginController.getSerialNumber(), loginField.getEditableText().toString(), passwordField.getEditableText().toString());
            }else{
                loginController.login(loginField.getEditableText().toString(), passwordField.getEditableText().toString());
            }
        }
    }


    /**
     * Case-insensitive substring match on the search text: searching "ana" keeps "MARIANA" and
     * "Ana Paula". An empty search keeps every name, because contains("") is always true.
     */
    private void filterStudents()
    {
        filteredNames.clear();
        ArrayList<DadosAlunos> alunos = AppState.getInstance().getLoginData().getAlunos();
        for (DadosAlunos aluno : alunos) {
            if (aluno.getNome().toUpperCase().contains(searchField.getEditableText().toString().toUpperCase())) {
                filteredNames.add(aluno.getNome());
            }

        }
        // A new adapter is built on each call instead of updating the old one, so the list always
        // reflects filteredNames.
        StudentListAdapter adapter = new StudentListAdapter(Login.this, filteredNames);
        studentList.setAdapter(adapter);
    }

    /**
     * The early return on the AppState flag keeps a second picker from opening on top of one
     * already shown. The switching flag and token are cleared before the dialog is built.
     */
    private void showStudentSelector()
    {
        if (AppState.getInstance().isStudentSelectorOpen()) return;
        AppState.getInstance().setSwitchingStudent(false);
        AppState.getInstance().setToken("");
        View view = getLayoutInflater().inflate(R.layout.seleciona_filho, null);

        LinearLayout topBar = (LinearLayout) view.findViewById(R.id.ll_topBar);
        topBar.setBackgroundColor(LayoutLoader.getColor(this, "CorEscolherAluno"));

        TextView textSelectStudent = (TextView)(view.findViewById(R.id.textView1));
        textSelectStudent.setTextColor(LayoutLoader.getColor(this, "CorTextoMenu"));

        studentList = (ListView)(view.findViewById(R.id.lv_filhos));

        logoffButton = (Button)view.findViewById(R.id.bt_logoff);
        logoffButton.setTextColor(LayoutLoader.getColor(this, "CorNavigationBar"));

        // Both lists start with every name in getAlunos order; only filteredNames shrinks later.
        filteredNames = new ArrayList();
        allNames = new ArrayList();
        ArrayList<DadosAlunos> alunos = AppState.getInstance().getLoginData().getAlunos();
        for (DadosAlunos aluno : alunos) {
            filteredNames.add(aluno.getNome());
            allNames.add(aluno.getNome());
        }

        new ActionBarHelper(this, view).setupLogoffButton();

        StudentListAdapter adapter = new StudentListAdapter(Login.this, filteredNames);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        studentList.setAdapter(adapter);
        adb.setView(view);
        selectionDialog = adb.create();
        selectionDialog.setCancelable(true);
        // Cancelling the picker (back key or a touch outside it) counts as a logout: flags are
        // reset, the login file and stored token are emptied, and a fresh Login is started.
        selectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                selectionDialog.dismiss();
                AppState.getInstance().setStudentSelectorOpen(false);
                AppState.getInstance().setLoggedOut(true);
                AppState.getInstance().setSwitchingStudent(false);
                FileUtils helper = new FileUtils();
                helper.writeFile("", AppUtils.getLoginFile(), getApplicationContext());
                SharedPreferences pref = getApplicationContext().getSharedPreferences("tokenSophiaPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("token", "");//Initializing data
                editor.commit();
                finish();
                Intent intent = new Intent(getApplicationContext(), Login.class);
                startActivity(intent);

            }
        });
        selectionDialog.show();
        // The flag is set after show so that the next showStudentSelector returns early; only the
        // cancel handler clears it.
        AppState.getInstance().setStudentSelectorOpen(true);

        // Looked up after the dialog is shown; the click and text listeners below both read it.
        searchField = (EditText)(view.findViewById(R.id.et_pesquisa));

        studentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int selectedIndex = position;
                // While filtering, map the shown name back to its index in the full list
                if (!searchField.getText().toString().equals(""))
                {
                    String name = ((TextView)view).getText().toString();
                    // Example: full list [Ana, Bruno, Carla], search "car" shows [Carla] at
                    // position 0, and indexOf maps it to 2. With duplicate names indexOf gives the
                    // first match; a name not found keeps the shown position.
                    if (allNames.contains(name)) selectedIndex = allNames.indexOf(name);
                }
                selectStudent(selectedIndex);
            }
        });

        // childSelected is cleared before logOff so later setup callbacks do not treat a student
        // as chosen.
        logoffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                childSelected = false;
                loginController.logOff();
            }
        });

        // Only afterTextChanged does work: each edit refilters the whole list.
        searchField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                filterStudents();

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // the user's changing the text
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // the user's changing the text
            }
        });
    }

    @Override
    public void onError(String error, int code) {
        toggleProgress(false,false);
        showAlert(getString(R.string.dialog_falha_login), true);
    }

    @Override
    public void onLoginStarted() {
        childSelected = false;
        toggleProgress(true,false);
    }

    @Override
    public void onSetupError() {
        toggleProgress(false,false);
        AppState.getInstance().setFsfEnabled(false);
        loginController.navigateAfterLogin(childSelected,false);
    }

    @Override
    public void onSetupResult(boolean hasFsf) {
        toggleProgress(false,false);
        loginController.navigateAfterLogin(childSelected,hasFsf);
    }

    @Override
    public void onResult(int result, String message) {

        if (result==1){
            // How the controller resolved the student decides the next screen
            int studentResult = loginController.resolveStudent();
            if (studentResult==1){
                showStudentSelector();
            }else if (studentResult==2){
                resumeSession();
                childSelected = true;
            }
            else if (studentResult==4){
                selectStudent(-1);
            }
        }else if (result<=-4)
        {
            // forceHide dismisses the progress dialog at once instead of after the delay.
            toggleProgress(false,true);
            // The single OK in showAlert is a negative button, so dismissing it also clears the
            // password and shows the form.
            if(result==-4) showAlert(getString(R.string.dialog_falha_login), false);
            else if (result==-5) showAlert(getString(R.string.dialog_nenhum_aluno_encontrado), false);
            else if (result==-6) showAlert(getString(R.string.dialog_falha_login), false);
        }
        else if (result<=-1 && result>=-3){
            toggleProgress(false,true);
            if (result==-1)
                showErrorDialog(message);
            else if (result==-2 )
                showAlert(message, false);
            else if (result==-3 )
                showAlert(getString(R.string.dialog_falha_login), false);
            // The form is shown again because onCreate hides it during token login or student
            // switching.
            loginField.setVisibility(View.VISIBLE);
            passwordField.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            changeSchoolButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onMessage(String message, boolean action) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        if (action){
            adb.setMessage(message);
            adb.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                }
            });
        }else{
            adb.setMessage(message).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
        }


        AlertDialog alertDialog = adb.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppState.getInstance().setLoggedOut(true);
        FileUtils helper = new FileUtils();
        helper.writeFile("", AppUtils.getLoginFile(), Login.this);
        SharedPreferences pref = getSharedPreferences("tokenSophiaPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("token", "");//Initializing data
        editor.commit();
        if (AppState.getInstance().isStudentSelectorOpen())  {

                startActivity(new Intent(getApplicationContext(), Login.class));

        }else finish();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        loginController = new LoginController(this);
        loginController.setListener(this);
        loginController.initSession();

        if (AppUtils.isTablet(Login.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }

        loginField =  (EditText) findViewById(R.id.et_login);
        passwordField =  (EditText) findViewById(R.id.et_senha);
        loginButton =  (Button) findViewById(R.id.bt_entrar);
        changeSchoolButton =  (Button) findViewById(R.id.bt_change_school);

        // Prefills the user field from the saved "usuario" preference.
        loginField.setText(loginController.getPreference("usuario"));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the check fails, the tap is remembered and replayed once a permission
                // result arrives.
                if(loginController.checkPermission()) attemptLogin();
                else pendingLogin = true;
            }
        });

        changeSchoolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginController.resetSchool();
            }
        });


        progressShowing=false;

        LinearLayout backgroundTitle = (LinearLayout) findViewById(R.id.background_login_screen);
        backgroundTitle.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoLogin"));

        ImageView imageLogo = (ImageView) findViewById(R.id.image_Logo);
        LayoutLoader.setViewImage(this, imageLogo, "logo_sophia_login.png");

        loginField.setTextColor(LayoutLoader.getColor(this, "CorLoginCaixaTexto"));
        passwordField.setTextColor(LayoutLoader.getColor(this, "CorLoginCaixaTexto"));

        loginButton.setTextColor(LayoutLoader.getColor(this, "CorLoginTexto"));
        changeSchoolButton.setTextColor(LayoutLoader.getColor(this, "CorLoginTexto"));

        // The result is ignored here; both login triggers call checkPermission again before each
        // attempt.
        loginController.checkPermission();

        // Three start states: switching student hides the form and opens the picker; a token login
        // hides the form while the controller works; otherwise the form is shown.
        if (AppState.getInstance().isSwitchingStudent()){
            loginField.setVisibility(View.INVISIBLE);
            passwordField.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
            changeSchoolButton.setVisibility(View.INVISIBLE);
            showStudentSelector();
        }
        else if (loginController.loginWithToken()) {
            loginField.setVisibility(View.INVISIBLE);
            passwordField.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
            changeSchoolButton.setVisibility(View.INVISIBLE);
        } else {
            loginField.setVisibility(View.VISIBLE);
            passwordField.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            changeSchoolButton.setVisibility(View.VISIBLE);
        }

        // The keyboard action on the password field behaves like the login button, and returning
        // true consumes the event.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(loginController.checkPermission()) attemptLogin();
                else pendingLogin = true;
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!DownloadQueue.getInstance(this).hasPending())
            DownloadQueue.getInstance(this).unregisterReceiver();
        unregisterReceiver(notificationReceiver);
        AppState.getInstance().setForeground(false);

    }

    /**
     * Shows a notification dialog using the intent's "msg" text and "data" target screen, only
     * while the receiver is registered between onResume and onPause.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DialogBroadcast dialog = new DialogBroadcast();
            String navigationScreen = intent.getStringExtra("data");
            String message = intent.getStringExtra("msg");
            dialog.showNotificationDialog(Login.this,message,navigationScreen);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pendingLogin) attemptLogin();
        }
        pendingLogin = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        DownloadQueue.getInstance(this).registerReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(notificationReceiver, new IntentFilter("RECEIVE_NOTIFICATION"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, new IntentFilter("RECEIVE_NOTIFICATION"),
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        AppState.getInstance().setForeground(true);
    }

    /**
     * Yes retries: a token login if loginWithToken returns true, otherwise the form login. The
     * negative button, whether labelled No or OK, clears the password and shows the form.
     */
    public void showAlert(String message, boolean twoOptions)
    {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        if (!loginController.loginWithToken()) attemptLogin();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        passwordField.setText("");
                        loginField.setVisibility(View.VISIBLE);
                        passwordField.setVisibility(View.VISIBLE);
                        loginButton.setVisibility(View.VISIBLE);
                        changeSchoolButton.setVisibility(View.VISIBLE);
                        break;
                }
            }

        };

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(message);
        if (twoOptions)
            adb.setPositiveButton(getString(R.string.bt_sim), dialogClickListener)
                    .setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();
        else
            adb.setNegativeButton(getString(R.string.bt_ok), dialogClickListener).show();



    }

    /**
     * Tapping OK clears the password field; the login field is kept.
     */
    public void showErrorDialog(String errorMessage) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        passwordField.setText("");
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage( errorMessage).setPositiveButton(getString(R.string.bt_ok), dialogClickListener).show();
    }

    /**
     * Show creates the dialog only when progressShowing is false. Hide dismisses after a 700 ms
     * timer whose 100 ms ticks do nothing; forceHide also dismisses at once. If hide runs before
     * any show, progressDialog is null and the exception is caught and swallowed.
     */
    public void toggleProgress(boolean show, boolean forceHide){
        try {
            if(!show){
                if (forceHide) {
                    progressShowing = false;
                    progressDialog.dismiss();
                }
                new CountDownTimer(700, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        try {
                            progressShowing = false;
                            progressDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }

                }.start();

            }
            else {

                if(!progressShowing){
                    progressShowing=true;
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
                }

            }
        } catch (Exception e) {
            Log.v("Sophia", e.toString());
        }
    }



}
