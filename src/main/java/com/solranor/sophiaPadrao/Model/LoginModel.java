/*
 * Runs the login flow for the chosen school. It builds the request from either a saved token or
 * the typed credentials, sends it through VolleyConnection, and turns the reply into numeric
 * result codes for a LoginListener. State is spread across the token preferences, the
 * layoutSchoolInfo preferences, a login file written through FileUtils, and the AppState
 * singleton, which holds the login data, the student index and the session flags. initSession has
 * to run first, because it sets the serial number used for layout reloads and saved preferences.
 * After a login, resolveStudent and navigateAfterLogin read the AppState data to pick a student
 * and a screen, while logOff and resetSchool clear stored state and return to the Login or
 * ChooseSchool screen.
 */
package com.solranor.sophiaPadrao.Model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.beans.SchoolLayoutInfo;
import com.solranor.sophia.parser.Parsers;
import com.google.firebase.FirebaseApp;
import com.solranor.sophiaPadrao.Alunos;
import com.solranor.sophiaPadrao.Arquivos;
import com.solranor.sophiaPadrao.Avisos;
import com.solranor.sophiaPadrao.Boletim;
import com.solranor.sophiaPadrao.Calendario;
import com.solranor.sophiaPadrao.Eventos;
import com.solranor.sophiaPadrao.FichaFinanceira;
import com.solranor.sophiaPadrao.Notas;
import com.solranor.sophiaPadrao.Ocorrencias;
import com.solranor.sophiaPadrao.R;
import com.solranor.sophiaPadrao.View.ChooseSchool;
import com.solranor.sophiaPadrao.View.Login;
import com.solranor.sophiaPadrao.XAvisos;
import com.solranor.sophiaPadrao.XBoletim;
import com.solranor.sophiaPadrao.XCalendario;
import com.solranor.sophiaPadrao.XEventos;
import com.solranor.sophiaPadrao.XNotas;
import com.solranor.sophiaPadrao.XOcorrencias;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import app.download.FileUtils;

import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.FsfLogin;
import app.connection.LayoutLoader;
import app.connection.VolleyConnection;
import permission.NetworkChecker;

public class LoginModel {

    // Interface de resultado para a Activity
    public interface LoginListener {
        void onLoginStarted();
        /**
         * responseCode is 1 on success. The negative codes are -1 for a server message containing
         * "inválido", -2 for any other non-empty server message, -3 for an empty one, and -4 to -6
         * for parse failures.
         */
        void onLoginResult(int responseCode, String message);
        void onError(String message, int code);
        void showMessage(String message, boolean isError);
        void onSetupError();      // erro na verificação FSF
        void onSetupResult(boolean hasFsf); // resultado da verificação FSF

    }

    private Activity activity;
    private LoginListener listener;

    /**
     * Parallel lists filled by buildLoginParams; the value at each position belongs to the key at
     * the same position.
     */
    private ArrayList requestValues;
    private ArrayList requestKeys;

    private final String clientName = "appclient";
    private final String clientSecret = "YOUR_CLIENT_SECRET";
    private final String platformCode = "20";
    private final String appCode = "1004";

    /**
     * tokenSophiaPrefs holds the saved token, and after a successful login also usuario, noSerie
     * and codigoEscola.
     */
    SharedPreferences tokenPrefs;
    SharedPreferences.Editor editor;
    FileUtils fileUtils;
    Context appContext;

    /**
     * Stays empty until initSession reads it from the layout info. It is passed to layout reloads
     * and saved as both noSerie and codigoEscola.
     */
    String serialNumber = "";

    public LoginModel(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        tokenPrefs = activity.getApplicationContext().getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE);
        fileUtils = new FileUtils();
    }

    // Recarrega o layout da escola e só então faz o login, se a última atualização passou do limite
    private boolean refreshSchoolIfStale(String username, String password) {
        SharedPreferences schoolPrefs =
                activity.getSharedPreferences("layoutSchoolInfo", Context.MODE_PRIVATE);
        // The stored millisecond timestamp of the last layout update.
        long dateUpdate = schoolPrefs.getLong("dateUpdate", 0);
        Log.v(AppUtils.getAppName(), "Check Update = " + System.currentTimeMillis() + " - " + dateUpdate + " =" + (System.currentTimeMillis() - dateUpdate));
        // The difference is compared with 60 in currentTimeMillis units. A stored 0, as written by
        // resetSchool, makes the difference the whole current time, so the layout is reloaded.
        // Returning true tells login to stop, because loadSchoolThenLogin calls login again once
        // the layout arrives.
        if (System.currentTimeMillis() - dateUpdate > 60) {
            loadSchoolThenLogin(serialNumber, username, password);
            return true;
        }
        return false;
    }

    /**
     * Blanks both the login file and the saved token, so the next buildLoginParams sends the
     * username and password instead of a token.
     */
    private void clearToken() {
        new FileUtils().writeFile("", AppUtils.getLoginFile(), activity);
        editor = tokenPrefs.edit();
        editor.putString("token", "");
        editor.commit();
    }

    /**
     * Picks the first screen by checking resources in a fixed priority order, starting with
     * avisos. The first six have separate tablet screens, while arquivos and fichafinanceira use
     * the same screen on both device types. It returns null when no listed resource is present,
     * for example a list holding only "filhosemfila".
     */
    private Intent buildHomeIntent(boolean isTablet) {
        // Uses the student at index getStudentIndex(); that index must be within the student list
        // or get() throws.
        ArrayList<String> resources = AppState.getInstance().getLoginData().getAlunos()
                .get(AppState.getInstance().getStudentIndex())
                .getRecursos();
        if (resources.contains("avisos"))        return new Intent(activity, isTablet ? XAvisos.class       : Avisos.class);
        if (resources.contains("boletim"))       return new Intent(activity, isTablet ? XBoletim.class      : Boletim.class);
        if (resources.contains("calendario"))    return new Intent(activity, isTablet ? XCalendario.class   : Calendario.class);
        if (resources.contains("notasrecentes")) return new Intent(activity, isTablet ? XNotas.class        : Notas.class);
        if (resources.contains("ocorrencias"))   return new Intent(activity, isTablet ? XOcorrencias.class  : Ocorrencias.class);
        if (resources.contains("proximoseventos"))return new Intent(activity,isTablet ? XEventos.class      : Eventos.class);
        if (resources.contains("arquivos"))      return new Intent(activity, Arquivos.class);
        if (resources.contains("fichafinanceira"))return new Intent(activity, FichaFinanceira.class);
        return null;
    }

    /**
     * Rebuilds both lists on every call. Without a saved token, the username, the password and a
     * fixed validation value are sent. With a token, blank credentials and the token are sent, so
     * a token login never carries the password. The push token and the two fixed trailing values
     * are added in both cases.
     */
    private void buildLoginParams(String username, String password) {
        requestValues = new ArrayList();
        requestKeys = new ArrayList();

        requestKeys.add("usuario");
        requestKeys.add("senha");
        requestKeys.add("tokenValidacao");
        requestKeys.add("deviceToken");
        requestKeys.add("so");
        requestKeys.add("versaoAPI");

        String token = tokenPrefs.getString("token", "");
        Log.i(AppState.getAppName(), "Token = " + (TextUtils.isEmpty(token) ? "" : "***"));
        if (token == null || token.equals("")) {
            requestValues.add(username);
            requestValues.add(password);
            requestValues.add("456");
        } else {
            requestValues.add("");
            requestValues.add("");
            requestValues.add(token);
        }

        String tokenFireBase = AppState.getInstance().getPushToken();
        Log.i(AppState.getAppName(), "Token Firebase = " + (TextUtils.isEmpty(tokenFireBase) ? "" : "***"));
        requestValues.add(tokenFireBase);
        requestValues.add("1");
        requestValues.add("7");
    }

    // Retorna true se a resposta trazia erro e ele foi tratado
    private boolean handleErrorResponse(int errorCode, String json, boolean silent) {
        // Only bodies containing ExceptionDetail count as errors. Anything else returns false,
        // including the empty string produced when no error body could be read.
        int exceptionIndex = json.indexOf("\"ExceptionDetail\":");
        if (exceptionIndex <= -1) return false;
        String errorMsg = Parsers.parseErrorMessage(json, activity);
        // Errors are handled only for codes 200, 500 and -4. An ExceptionDetail body with any
        // other code returns false, and the caller then treats it as unhandled.
        if (errorCode == 200 || errorCode == 500 || errorCode == -4) {
            clearToken();
            // The server message is classified by its text: a message containing "inválido" gives
            // -1, and any other non-empty message gives -2.
            if (errorMsg.indexOf("inv\u00e1lido") > -1) {
                if (listener != null) listener.onLoginResult(-1, errorMsg);
            } else if (!errorMsg.equals("")) {
                if (listener != null) listener.onLoginResult(-2, errorMsg);
            } else {
                // In silent mode an empty message is left unhandled, even though the token has
                // already been cleared above. onError then reports it as -99, and onSuccess goes
                // on to parse the reply as a login.
                if (silent) return false;
                if (listener != null) listener.onLoginResult(-3, errorMsg);
            }
            return true;
        }
        return false;
    }

    /**
     * Zeroes both layout timestamps, so refreshSchoolIfStale reloads the layout next time. It then
     * replaces the current screen with ChooseSchool; the zero transition arguments remove the
     * animation.
     */
    public void resetSchool() {
        SharedPreferences layoutSchoolInfo = activity.getSharedPreferences("layoutSchoolInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorSc = layoutSchoolInfo.edit();
        editorSc.putString("info", "");
        editorSc.putLong("dateUpdate", 0);
        editorSc.putLong("dateUpdateImage", 0);
        editorSc.commit();
        Intent intent = new Intent(activity, ChooseSchool.class);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    // Retorna: 0 = abriu Activity Alunos, 1 = nenhum aluno selecionado, 2 = primeiro aluno selecionado, 4 = aluno da notificação selecionado
    public int resolveStudent() {
        // With more than one student, a phone hands the choice to the Alunos screen, while a
        // tablet stays on this screen and only tries to match the notified student. With one
        // student or none, index 0 is selected directly.
        if (AppState.getInstance().getStudentCount() > 1) {
            if (AppUtils.isTablet(activity)) {
                // On a tablet, the search for the notified student runs only while the pending-notification
                // flag is set.
                if (!AppState.getInstance().isNotificationPending()) {
                    return 1;
                }
                int alunoAtual = AppState.getInstance().getNotificationStudentCode();
                ArrayList<DadosAlunos> alunos = AppState.getInstance().getLoginData().getAlunos();
                boolean encontrado = false;
                int index = 0;
                // index counts list positions, so selectStudent receives a position in the list,
                // not the internal code.
                for (DadosAlunos aluno : alunos) {
                    // Students are matched by comparing the internal code with the notified student code
                    // turned into a string.
                    if (aluno.getCodigoInterno().equals(alunoAtual + "")) {
                        encontrado = true;
                        selectStudent(index);
                        break;
                    }
                    index++;
                }
                if (!encontrado) {
                    if (AppUtils.isTablet(activity)) {
                        // The one-second delay lets the screen settle before the pending-notification flag is
                        // cleared and the message is shown.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppState.getInstance().setNotificationPending(false);
                                if (listener != null)
                                    listener.showMessage(activity.getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado), false);
                            }
                        }, 1000);
                    } else {
                        if (listener != null)
                            listener.showMessage(activity.getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado), false);
                    }
                    // Returns 1 both when no notification is pending and when the notified student
                    // is not in the list.
                    return 1;
                }
                return 4;
            }
            // celular
            Intent intent = new Intent(activity.getApplicationContext(), Alunos.class);
            // The current screen is finished after starting Alunos, so back navigation does not
            // return to it.
            activity.startActivity(intent);
            activity.finish();
            return 0;
        } else {
            AppState.getInstance().setStudentIndex(0);
            // FSF eligibility is checked for index 0, the same index just stored, matching what
            // selectStudent does for other indexes.
            FsfLogin.checkFsfEligibility(0);
        }
        return 2;
    }


    public boolean checkPermission() {
        NetworkChecker networkChecker = new NetworkChecker(activity);
        return networkChecker.hasPermission();
    }

    /**
     * Local state is cleared before any network call: session flags, login file, saved token and
     * cookie. The logoff therefore takes effect locally whatever the server answers, and the Login
     * screen opens at once without waiting for the reply.
     */
    public void logOff() {
        AppState.getInstance().setStudentIndex(0);
        AppState.getInstance().setSessionActive(false);
        AppState.getInstance().setLoggedOut(true);
        FileUtils utils = new FileUtils();
        utils.writeFile("", AppUtils.getLoginFile(), activity.getApplicationContext());
        SharedPreferences tokenShared = activity.getApplicationContext().getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor tokenEdit = tokenShared.edit();
        tokenEdit.putString("token", "");
        tokenEdit.commit();
        AppState.getInstance().setSessionCookie("");
        ArrayList requestValues = new ArrayList();
        ArrayList requestKeys = new ArrayList();
        requestKeys.add("tokenValidacao");
        // Requires login data and layout info in AppState; a null in either throws before the
        // request is sent.
        requestValues.add(AppState.getInstance().getLoginData().getTokenValidacao());
        String urlAction = AppState.getInstance().getLayoutInfo().getInfo().getUrl().getSophiaURL() + activity.getString(R.string.url_logoff);
        VolleyConnection connection = new VolleyConnection(activity);
        connection.setListener(new VolleyConnection.ConnectionListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int errorCode, VolleyError volleyError) {
                Log.v(AppUtils.getAppName(), volleyError.getMessage() + " ");
                Log.v(AppUtils.getAppName(), "Do LogOff = Connection Error ");
            }

            @Override
            public void onSuccess(String result) {
                Log.v(AppUtils.getAppName(), "Do LogOff = " + result);
                int indexEx = result.indexOf("\"ExceptionDetail\":");
                if (indexEx > -1) {
                    String errorMessage = Parsers.parseErrorMessage(result, activity);
                    if(listener != null)
                        listener.showMessage(errorMessage,false);
                }
                // The cookie is cleared again after the reply, whether or not the reply carried an
                // error.
                AppState.getInstance().setSessionCookie("");
            }
        });
        connection.sendParamsWithOptionalToken(urlAction, requestValues, requestKeys, true);
        Intent intent = new Intent(activity.getApplicationContext(), Login.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Reports onLoginStarted, may divert to a layout reload and return early, and otherwise posts
     * the parameters from buildLoginParams to the school's Sophia URL plus the login path.
     */
    public void login(final String username, final String password) {

        { if (listener != null) listener.onLoginStarted(); }

        String tokenCheck = tokenPrefs.getString("token", "");
        Log.i(AppState.getAppName(), "Conectar = " + (TextUtils.isEmpty(tokenCheck) ? "" : "***"));

        if (refreshSchoolIfStale(username, password))
            return;

        String url = AppState.getInstance().getLayoutInfo()
                .getInfo().getUrl().getSophiaURL()
                + activity.getString(R.string.url_login);

        buildLoginParams(username, password);

        VolleyConnection connection = new VolleyConnection(activity);
        connection.setSkipAuthRetry(true);

        connection.setListener(new VolleyConnection.ConnectionListener() {
            @Override
            public void onStart() {
                Log.i(AppUtils.getAppName(), "Inicio da Conexao!");
            }

            @Override
            public void onError(int errorCode, VolleyError volleyError) {
                // The error body is decoded with the charset named in the response headers, so an
                // ExceptionDetail message can still be classified. When no body arrives, json
                // stays empty and the failure is reported as -99.
                String json = "";
                NetworkResponse response = volleyError.networkResponse;
                if (response != null && response.data != null) {
                    try {
                        String charset = HttpHeaderParser.parseCharset(response.headers);
                        json = new String(response.data, charset);
                    } catch (UnsupportedEncodingException e) {
                        json = "";
                    }
                }
                boolean handled = handleErrorResponse(errorCode, json, true);
                if (!handled) {
                    if(listener != null)
                        listener.onError("Connection error", -99);
                }
                Log.v(AppUtils.getAppName(), volleyError.getMessage() + " Error Connection");
            }

            @Override
            public void onSuccess(String result) {
                FileUtils connectionData = new FileUtils();
                // A successful reply can still carry ExceptionDetail, so it is checked as code 200
                // before login parsing; a handled error leaves the login file and the token blank.
                boolean handled = handleErrorResponse(200, result, true);
                if (handled) {
                    connectionData.writeFile("", AppUtils.getLoginFile(), activity);
                    editor = tokenPrefs.edit();
                    editor.putString("token", "");
                    editor.commit();
                    return;
                }
                boolean status = Parsers.parseLogin(result);
                Log.v(AppState.getAppName(), "Retorno Sophia " + (TextUtils.isEmpty(result) ? "" : "***"));
                // On success the username goes to the login file and the token from AppState's
                // login data is saved, so a later loginWithToken sends that token instead of
                // credentials.
                if (status) {
                    connectionData.writeFile(username, AppUtils.getLoginFile(), activity);
                    editor = tokenPrefs.edit();
                    editor.putString("token",
                            AppState.getInstance().getLoginData().getTokenValidacao());
                    editor.putString("usuario", username);
                    editor.putString("noSerie", serialNumber);
                    editor.putString("codigoEscola", serialNumber);
                    editor.commit();
                    if(listener != null)
                        listener.onLoginResult(1, "");
                } else {
                    // The checks run in this order so that getAlunos is never called on null login
                    // data: -4 for no data, -5 for no students, -6 otherwise.
                    if (AppState.getInstance().getLoginData() == null) {
                        if(listener != null)
                            listener.onLoginResult(-4, "");
                    } else if (AppState.getInstance().getLoginData().getAlunos().size() == 0) {
                        if(listener != null)
                            listener.onLoginResult(-5, "");
                    } else {
                        if(listener != null)
                            listener.onLoginResult(-6, "");
                    }
                }
            }
        });

        connection.sendParamsWithOptionalToken(url, requestValues, requestKeys, false);
    }

    public void checkAppSetup() {
        // Results are mapped to the listener: onResult goes to onSetupResult, and an error goes to
        // onSetupError.
        FsfLogin fsfCheck = new FsfLogin(activity);
        fsfCheck.setListener(new FsfLogin.FsfLoginListener() {
            @Override
            public void onResult(boolean hasFsf) {
                if (listener != null) listener.onSetupResult(hasFsf);
            }

            @Override
            public void onError() {
                if (listener != null) listener.onSetupError();
            }
        });
        // The check starts here and reports later through the listener registered above.
        fsfCheck.sendLogin();
    }

    /**
     * Reads any key from tokenSophiaPrefs and returns an empty string when the key is missing, for
     * example usuario before the first successful login.
     */
    public String getPreference(String key) {
        return tokenPrefs.getString(key, "");
    }

    // Recarrega o layout da escola pela LayoutLoader e dispara
    // login() como callback quando a escola estiver atualizada.
    public void loadSchoolThenLogin(String serial, final String username, final String password) {
        // onLoginStarted fires here and again when login runs from the layout callback.
        if (listener != null) listener.onLoginStarted();

        LayoutLoader layoutLoader = new LayoutLoader();
        layoutLoader.setCallback(new LayoutLoader.LayoutCallback() {
            @Override
            public void onLayoutLoaded(SchoolLayoutInfo layout) {
                login(username, password);
            }

            @Override
            public void onLayoutError(String message, int code) {
                // Every layout failure is reported as a -99 connection error; the loader's message
                // and code are dropped.
                listener.onError("Connection error", -99);
            }
        });
        layoutLoader.checkServerLayout(activity, serial);
    }

    public String getSerialNumber(){
        return serialNumber;
    }

    public void navigateAfterLogin(boolean hasFsfResource, boolean fsfResolved) {
        Intent intentUser;

        // A pending notification skips the resource checks and opens the screen that AppState gives for this
        // device type.
        if (AppState.getInstance().isNotificationPending()) {
            intentUser = new Intent(activity, AppState.getInstance().getScreenClass(AppUtils.isTablet(activity)));
            activity.startActivity(intentUser);
            AppState.getInstance().setSessionActive(true);
            activity.finish();
            return;
        }

        // FSF is updated only when fsfResolved is true. It is enabled only if hasFsfResource is
        // true and the selected student lists "filhosemfila"; otherwise it is disabled. When
        // fsfResolved is false, the flag keeps its previous value.
        if (fsfResolved) {
            ArrayList<String> resources = AppState.getInstance().getLoginData().getAlunos()
                    .get(AppState.getInstance().getStudentIndex())
                    .getRecursos();
            boolean hasFsf = false;
            for (String r : resources) {
                if (r.equals("filhosemfila")) {
                    Log.v(AppUtils.getAppName(), " Has Login FSF ");
                    hasFsf = true;
                    break;
                }
            }
            if (hasFsfResource && hasFsf) {
                AppState.getInstance().setFsfEnabled(true);
                AppState.getInstance().setUpdated(false);
                AppState.getInstance().setSessionActive(true);
            } else {
                AppState.getInstance().setFsfEnabled(false);
            }
        }

        AppState.getInstance().setSessionActive(true);

        intentUser = buildHomeIntent(AppUtils.isTablet(activity));
        // When no resource matches, no screen is started, but the current one still finishes.
        if (intentUser != null) activity.startActivity(intentUser);

        activity.finish();
    }
    /**
     * Registers this activity in AppState and initializes Firebase before any login runs.
     */
    public void initSession() {
        AppState.getInstance().setActivityCode(-1);
        AppState.getInstance().setCurrentActivity(activity);

        FirebaseApp.initializeApp(activity.getApplicationContext());

        AppState.getInstance().setStudentSelectorOpen(false);

        // After a logoff with fewer than two students, the session flag is
        // cleared.
        if (AppState.getInstance().isSessionActive() &&
                AppState.getInstance().isLoggedOut() &&
                AppState.getInstance().getLoginData().getAlunos().size() < 2) {
            AppState.getInstance().setSessionActive(false);
        }

        // Concatenating an empty string turns the serial number into text for layout reloads and
        // preferences.
        serialNumber = AppState.getInstance().getLayoutInfo().getInfo().getUrl().getSerialNumber() + "";
        Log.v(AppUtils.getAppName(), "No Serie = " + serialNumber);
    }

    // Retorna true se havia token salvo; false caso contrário.
    public boolean loginWithToken() {
        // The token is the one saved by a successful login or cleared by clearToken and logOff. An
        // empty token skips the whole branch and returns false.
        String token = tokenPrefs.getString("token", "");

        if (token != null && !token.equals("")) {
            Log.i(AppState.getAppName(), "Login por Token");

            Date lastModified = new Date();
            fileUtils.readFile(AppUtils.getDataWebserviceFile(), appContext);

            Log.i(AppState.getAppName(), "Data Gravada ");

            fileUtils.readFile(AppUtils.getLastResponseFile(), appContext);

            // When the app is resumed with the student selector open, login is skipped
            // but true is still returned.
            if (AppState.getInstance().getStudentCount() > 1) {
                if (!AppState.getInstance().isStudentSelectorOpen()) {
                    // Both login calls pass empty credentials, since buildLoginParams sends the
                    // saved token instead.
                    login("", "");
                }
            } else {
                login("", "");
            }
            return true;
        }

        Log.i(AppState.getAppName(), "Login sem Token" + token);
        return false;
    }
    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Switching students also clears the student-selector flag and checks FSF eligibility again for that
     * student.
     */
    public void selectStudent(int alunoIndex) {
        AppState.getInstance().setStudentIndex(alunoIndex);
        AppState.getInstance().setStudentSelectorOpen(false);

        // Eligibility is checked for the given index, so callers must pass a position within the
        // student list.
        FsfLogin.checkFsfEligibility(alunoIndex);
    }
}
