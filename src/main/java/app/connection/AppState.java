/*
 * Holds app-wide state in one lazily created shared instance: session cookie and tokens, login and
 * school layout data, the lists each screen shows, the open activities and flags for student
 * switching, notifications and login status. Every field is read and written through plain
 * accessors, so all callers of getInstance see and change the same object. getScreenClass turns
 * the stored screenType into the activity class to open. getSophiaUrl reads the base URL from the
 * stored layout info, so setLayoutInfo must have run first.
 */
package app.connection;

import android.app.Activity;
import android.util.Log;

import com.solranor.sophia.beans.DadosLogin;
import com.solranor.sophia.beans.SchoolLayoutInfo;
import com.solranor.sophiaPadrao.Avisos;
import com.solranor.sophiaPadrao.ChatSupport.GetChats.Controller.GetChatsController;
import com.solranor.sophiaPadrao.Notas;
import com.solranor.sophiaPadrao.Ocorrencias;
import com.solranor.sophiaPadrao.XAvisos;
import com.solranor.sophiaPadrao.XNotas;
import com.solranor.sophiaPadrao.XOcorrencias;

import java.util.ArrayList;

public class AppState {
    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static AppState ourInstance;
    private boolean switchingStudent;
    private boolean fsfEnabled;
    private boolean notificationPending;
    private boolean updated;
    private boolean boletoEnabled;
    private boolean fsfLoggedIn;
    private boolean sessionActive;
    private boolean studentSelectorOpen;
    private boolean loggedOut;



    private int notificationId;
    private int notificationStudentCode;
    private int studentCount;
    /**
     * Read by getScreenClass; the default 0 leads to the ocorrencias screens.
     */
    private int screenType;
    private int studentIndex;
    /**
     * Overwritten by each addActivity call, so it holds the code of the last activity added unless
     * setActivityCode changed it later.
     */
    private int activityCode;

    /**
     * Starts as an empty string in the constructor, so getSessionCookie returns null only after
     * setSessionCookie(null).
     */
    private String sessionCookie;
    /**
     * getToken maps null to an empty string; pushToken has no such mapping.
     */
    private String token;
    private String lastChatUpdate;
    private String pushToken;
    private String fsfReturnId;

    /**
     * Null until setLayoutInfo runs; LayoutLoader.parseLayoutInfo sets it whenever it parses a
     * layout, and the LayoutLoader helpers fall back to bundled resources while it is null.
     */
    private SchoolLayoutInfo layoutInfo;
    private DadosLogin loginData;

    /**
     * Activities in the order they were added; removeActivity takes out the first matching entry.
     */
    private ArrayList<Activity> activities;
    /**
     * These untyped lists are stored and returned as the same objects, so a change made through a
     * getter's result is seen by every other reader.
     */
    private ArrayList chatList;
    private ArrayList pendingNotifications;
    private ArrayList turmas;
    private ArrayList disciplinas;
    private ArrayList calendario;
    private ArrayList arquivos;
    private ArrayList calendarioDias;
    private ArrayList fichas;
    private ArrayList avisos;
    private ArrayList notas;
    private ArrayList ocorrencias;
    private ArrayList boletins;

    /**
     * A Boolean rather than a boolean; the constructor sets it to false, so it is null only after
     * setForeground(null).
     */
    private Boolean foreground;
    private Activity currentActivity;

    /**
     * The first call builds the instance and stores it in ourInstance, and every later call
     * returns that same object.
     */
    public static AppState getInstance() {
        return (ourInstance == null ? ourInstance = new AppState() : ourInstance);
    }

    /**
     * An object built directly with this constructor is separate from the one getInstance returns.
     * Only sessionCookie, activities, boletoEnabled and foreground get starting values here; every other
     * list stays null until its setter is called.
     */
    public AppState() {
        sessionCookie = "";
        activities = new ArrayList<Activity>();
        boletoEnabled=false;
        foreground= false;

    }

    /**
     * Returns a fixed folder path that begins with a slash.
     */
    public static String getDocsFolder(){
        return "/SophiaDocs";
    }
    /**
     * Returns a fixed name that getScreenClass and the layout classes use as their log tag.
     */
    public static String getAppName() {
        return "Sophia";
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setSessionCookie(String sessionCookie) {
        this.sessionCookie = sessionCookie;
    }

    public int getNotificationStudentCode() {
        return notificationStudentCode;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public SchoolLayoutInfo getLayoutInfo() {
        return layoutInfo;
    }

    /**
     * Picks the screen class for the current screenType. Types 1 and 5 both open the avisos screen
     * and 2 opens notas. Type 6 opens the chat list whichever way tablet is set. Any
     * other value, including the default 0, falls through to ocorrencias. For all but type 6,
     * tablet selects the X variant.
     */
    public Class getScreenClass(boolean tablet){



        // Reading screenType does not reset it, so repeated calls return the same class until
        // setScreenType changes it.
        switch (screenType) {
            case 1:
            case 5:
                if(tablet){
                    return XAvisos.class;
                }
                else{
                    return Avisos.class;
                }
            case 2:
                Log.v(getAppName(), "Notas - Screen By Notification");
                if(tablet){
                    return XNotas.class;
                }
                else{
                  return Notas.class;
                }
            case 6:
                Log.v(getAppName(), "Fale Conosco - Screen By Notification");
                return GetChatsController.class;
            default:
                if(tablet){
                    return XOcorrencias.class;
                }
                else{
                    return Ocorrencias.class;
                }
        }

    }

    public int getActivityCode() {
        return activityCode;
    }

    public String getSessionCookie() {
        return sessionCookie;
    }

    /**
     * Reads through the shared instance rather than this, so an AppState built with the
     * constructor still gets the shared layout's URL; it throws NullPointerException while no
     * layout info is set.
     */
    public String getSophiaUrl() {
        return AppState.getInstance().getLayoutInfo().getInfo().getUrl().getSophiaURL();
    }

    public boolean isSwitchingStudent() {
        return switchingStudent;
    }

    public boolean isFsfEnabled() {
        return fsfEnabled;
    }

    public boolean isNotificationPending() {
        return notificationPending;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    public boolean isFsfLoggedIn() {
        return fsfLoggedIn;
    }

    public boolean isStudentSelectorOpen() {
        return studentSelectorOpen;
    }

    public boolean isBoletoEnabled() {
        return boletoEnabled;
    }

    /**
     * Removes only the first entry equal to activity and does nothing if it is absent, so an
     * activity added twice stays listed once after one removal.
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void setPendingNotifications(ArrayList pendingNotifications) {
        this.pendingNotifications = pendingNotifications;
    }

    public void setChatList(ArrayList chatList) {
        this.chatList = chatList;
    }

    public void setSwitchingStudent(boolean switchingStudent) {
        this.switchingStudent = switchingStudent;
    }

    public void setLastChatUpdate(String lastChatUpdate) {
        this.lastChatUpdate = lastChatUpdate;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setFsfEnabled(boolean fsfEnabled) {
        this.fsfEnabled = fsfEnabled;
    }

    public void setArquivos(ArrayList arquivos) {
        this.arquivos = arquivos;
    }

    public void setDisciplinas(ArrayList disciplinas) {
        this.disciplinas = disciplinas;
    }

    public void setTurmas(ArrayList turmas) {
        this.turmas = turmas;
    }

    /**
     * Appends the activity and replaces activityCode: after addActivity(a, 3) and addActivity(b,
     * 7) the code is 7, and removing b leaves it at 7.
     */
    public void addActivity(Activity activity, int code) {
        activities.add(activity);
        activityCode = code;
    }

    public void setAvisos(ArrayList avisos) {
        this.avisos = avisos;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Activity> getActivities() {
        return activities;
    }

    public void setBoletins(ArrayList boletins) {
        this.boletins = boletins;
    }

    public ArrayList getChatList() {
        return chatList;
    }

    public void setCalendario(ArrayList calendario) {
        this.calendario = calendario;
    }

    public ArrayList getPendingNotifications() {
        return pendingNotifications;
    }

    public void setCalendarioDias(ArrayList calendarioDias) {
        this.calendarioDias = calendarioDias;
    }

    public String getLastChatUpdate() {
        return lastChatUpdate;
    }

    public void setFichas(ArrayList fichas) {
        this.fichas = fichas;
    }

    /**
     * Never returns null, so callers can concatenate the token without a null check.
     */
    public String getToken() {
        return (token == null ? "" : token);
    }

    public void setLoginData(DadosLogin loginData) {
        this.loginData = loginData;
    }

    public ArrayList getArquivos() {
        return arquivos;
    }

    public void setNotas(ArrayList notas) {
        this.notas = notas;
    }

    public ArrayList getDisciplinas() {
        return disciplinas;
    }

    public void setOcorrencias(ArrayList ocorrencias) {
        this.ocorrencias = ocorrencias;
    }

    public ArrayList getTurmas() {
        return turmas;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public ArrayList getAvisos() {
        return avisos;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public ArrayList getBoletins() {
        return boletins;
    }

    public void setFsfReturnId(String fsfReturnId) {
        this.fsfReturnId = fsfReturnId;
    }

    public ArrayList getCalendario() {
        return calendario;
    }

    /**
     * Logs every change before storing it.
     */
    public void setForeground(Boolean foreground) {
        Log.v("Sophia", "Is in Foreground " + foreground);

        this.foreground = foreground;
    }

    public ArrayList getCalendarioDias() {
        return calendarioDias;
    }

    public void setNotificationPending(boolean notificationPending) {
        this.notificationPending = notificationPending;
    }

    public ArrayList getFichas() {
        return fichas;
    }

    public void setStudentIndex(int studentIndex) {
        this.studentIndex = studentIndex;
    }

    public DadosLogin getLoginData() {
        return loginData;
    }

    public void setSessionActive(boolean sessionActive) {
        this.sessionActive = sessionActive;
    }

    public ArrayList getNotas() {
        return notas;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public ArrayList getOcorrencias() {
        return ocorrencias;
    }

    public void setFsfLoggedIn(boolean fsfLoggedIn) {
        this.fsfLoggedIn = fsfLoggedIn;
    }

    /**
     * Returns null until setPushToken is called.
     */
    public String getPushToken() {
        return pushToken;
    }

    public void setLoggedOut(boolean loggedOut) {
        this.loggedOut=loggedOut;
    }

    public void setStudentSelectorOpen(boolean studentSelectorOpen) {
        this.studentSelectorOpen = studentSelectorOpen;
    }
    public String getFsfReturnId() {
        return fsfReturnId;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    /**
     * Unboxing the result throws if setForeground(null) was the last call.
     */
    public Boolean getForeground() {
        return foreground;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId=notificationId;
    }

    public int getStudentIndex() {
        return studentIndex;
    }

    /**
     * The value passed as count is stored as the notification student code.
     */
    public void setNotificationStudentCode(int count) {
        this.notificationStudentCode=count;
    }

    public void setStudentCount(int studentCount) {
            this.studentCount=studentCount;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setBoletoEnabled(boolean boletoEnabled) {
        this.boletoEnabled = boletoEnabled;
    }
    public boolean isLoggedOut() {
        return loggedOut;
    }

    public void setLayoutInfo(SchoolLayoutInfo info) {
        this.layoutInfo=info;
    }

    public int getScreenType() {
        return screenType;
    }

    public void setActivityCode(int activityCode){
        this.activityCode=activityCode;
    }
}
