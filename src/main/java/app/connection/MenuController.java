/*
 * Builds and runs the side menu shared by the app's screens, reading and writing the AppState
 * singleton. The constructor inflates the menu layout into a given container. It then fills it in:
 * the greeting, which entries show based on the selected student's feature list, colours from
 * LayoutLoader, and a highlight on the entry for the hosting screen. Entry clicks come back to
 * onClick, which opens another screen and finishes the current one, opens an external link, or
 * runs the log-off path. Log-off clears stored credentials, sends the validation token to the
 * server, opens Login and, two seconds later, finishes every activity AppState tracks.
 */
package app.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import app.download.FileUtils;
import com.solranor.sophia.parser.Parsers;
import com.solranor.sophiaPadrao.Arquivos;
import com.solranor.sophiaPadrao.ArquivosLista;
import com.solranor.sophiaPadrao.ChatSupport.GetChats.Controller.GetChatsController;
import com.solranor.sophiaPadrao.FichaFinanceira;
import com.solranor.sophiaPadrao.R;
import com.solranor.sophiaPadrao.View.Login;
import com.solranor.sophiaPadrao.XAvisos;
import com.solranor.sophiaPadrao.XBoletim;
import com.solranor.sophiaPadrao.XCalendario;
import com.solranor.sophiaPadrao.XDetalheAvaliacoes;
import com.solranor.sophiaPadrao.XDetalheBoletim;
import com.solranor.sophiaPadrao.XEventos;
import com.solranor.sophiaPadrao.XNotas;
import com.solranor.sophiaPadrao.XOcorrencias;
import com.solranor.sophiaPadrao.XSobre;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One instance per hosting screen; it registers itself as the click listener of all thirteen menu
 * entries and tells them apart by view id.
 */
public class MenuController implements View.OnClickListener {
    /**
     * Hosting screen: the context for inflation, strings, colours, preferences and intents, and
     * the activity that is finished when navigating away.
     */
    private final Activity activity;
    /**
     * Receives the inflated menu; the entries are looked up in it, while tv_aluno, scrollView1 and
     * the bkg_* views are found through the activity and so must be reachable from its content
     * view.
     */
    private final LinearLayout menuRoot;
    /**
     * Snapshot of the tracked activities taken by finishOpenActivities; it stays null until the
     * first log-off.
     */
    private ArrayList pendingActivities;

    /**
     * The order matters: populateMenu looks up views that exist only after inflateMenu has
     * attached the layout to the root.
     */
    public MenuController(LinearLayout root, Activity activity) {
        this.menuRoot = root;
        this.activity = activity;

        inflateMenu();
        populateMenu();
    }


    private void inflateMenu() {
        // With a non-null root, inflate adds the inflated views to menuRoot as children instead of
        // returning a detached view.
        LayoutInflater.from(this.activity).inflate(R.layout.layout_menu, this.menuRoot);
    }

    /**
     * Tells the server about the log-off. onClick calls this after clearing the local token and
     * login file, and while it finishes screens. Failures are only logged; a response carrying an
     * exception detail is shown in a dialog.
     */
    private void logOff() {
        // Only the session cookie is cleared here; the validation token in the login data is left
        // as is, so the request below can still send it.
        AppState.getInstance().setSessionCookie("");
        // keyName and value are parallel lists: the entry at index i of one pairs with index i of
        // the other. Here there is a single parameter, tokenValidacao.
        ArrayList<String> keyName = new ArrayList<>();
        ArrayList<String> value = new ArrayList<>();
        keyName.add("tokenValidacao");
        value.add(AppState.getInstance().getLoginData().getTokenValidacao());

        String urlRaiz = AppState.getInstance().getSophiaUrl();

        // Full address = server root kept in AppState + the relative log-off path from resources.
        String url = urlRaiz + this.activity.getString(R.string.url_logoff);
        VolleyConnection conn = new VolleyConnection(this.activity);
        conn.setListener(new VolleyConnection.ConnectionListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int code, VolleyError error) {
                // String concatenation turns a null message into "null ", so a VolleyError without
                // a message still logs.
                Log.v(AppUtils.getAppName(), error.getMessage() + " ");
                Log.v(AppUtils.getAppName(), "Do LogOff = Connection Error ");
            }

            @Override
            public void onSuccess(String response) {
                Log.v(AppUtils.getAppName(), "Do LogOff = " + response);
                // A server-side failure is detected by the substring "ExceptionDetail": in the
                // body. Any other body, including an empty one, is treated as a successful
                // log-off.
                if (response.contains("\"ExceptionDetail\":") && !MenuController.this.activity.isFinishing()) {
                    String msgError = Parsers.parseErrorMessage(response, MenuController.this.activity);
                    // This dialog is built on the activity that launched the logoff. That activity
                    // is finished right after the click and again by finishOpenActivities, so the
                    // dialog is shown only while it is not finishing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MenuController.this.activity);
                    builder.setMessage(msgError)
                            .setNegativeButton(MenuController.this.activity.getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                                // Left empty on purpose: AlertDialog buttons dismiss the dialog
                                // themselves, so OK only closes it.
                                public void onClick(DialogInterface dialog, int selected) {

                                }
                            }).show();
                }
            }
        });

        // Note the argument order: the values list comes before the key list.
        conn.sendParamsWithOptionalToken(url, value, keyName, true);
    }

    /**
     * Sets up the greeting, which entries show, their colours and the highlighted entry.
     * Everything is read from AppState, so login data and a valid student index must already be
     * set; otherwise the list lookups throw.
     */
    private void populateMenu() {
        TextView nomeAluno = (TextView) activity.findViewById(R.id.tv_aluno);
        // Only the first space-separated word of the user's name is used. For example, "X Y" gives
        // the hello string, a space, then "X.". A name starting with a space makes that word
        // empty.
        String msgHello = (this.activity.getString(R.string.menu_Hello) + " " + AppState.getInstance().getLoginData().getNome().split(" ")[0]) + ".";
        // The student line is added only when the selected student's name is not blank after
        // trimming.
        if (!AppState.getInstance().getLoginData().getAlunos().get(AppState.getInstance().getStudentIndex()).getNome().trim().equals("")) {
            msgHello = (msgHello + "\nAluno: ") + AppState.getInstance().getLoginData().getAlunos().get(AppState.getInstance().getStudentIndex()).getNome();
        }
        nomeAluno.setText(msgHello);

        // Each id must exist in layout_menu: findViewById returns null for a missing id, and the
        // setOnClickListener calls below would then throw.
        LinearLayout menuAvisos = (LinearLayout) menuRoot.findViewById(R.id.menu_avisos);
        LinearLayout menuBoletim = (LinearLayout) menuRoot.findViewById(R.id.menu_boletim);
        LinearLayout menuCalendario = (LinearLayout) menuRoot.findViewById(R.id.menu_calendario);
        LinearLayout menuNotas = (LinearLayout) menuRoot.findViewById(R.id.menu_notas);
        LinearLayout menuOcorrencias = (LinearLayout) menuRoot.findViewById(R.id.menu_ocorrencias);
        LinearLayout menuEventos = (LinearLayout) menuRoot.findViewById(R.id.menu_eventos);
        LinearLayout menuFichaFinanceira = (LinearLayout) menuRoot.findViewById(R.id.menu_fichafinanceira);
        LinearLayout menuArquivos = (LinearLayout) menuRoot.findViewById(R.id.menu_arquivos);
        LinearLayout menuSobre = (LinearLayout) menuRoot.findViewById(R.id.menu_sobre);
        LinearLayout menuLogoff = (LinearLayout) menuRoot.findViewById(R.id.menu_logoff);
        LinearLayout menuFSF = (LinearLayout) menuRoot.findViewById(R.id.menu_fsf);
        LinearLayout menuEscolherFilho = (LinearLayout) menuRoot.findViewById(R.id.menu_escolher_filho);
        LinearLayout menuChatSupport = (LinearLayout) menuRoot.findViewById(R.id.menu_chat_support);

        // Every entry goes to this object's onClick, including those hidden just below, so they
        // all work again once shown.
        menuAvisos.setOnClickListener(this);
        menuBoletim.setOnClickListener(this);
        menuCalendario.setOnClickListener(this);
        menuNotas.setOnClickListener(this);
        menuOcorrencias.setOnClickListener(this);
        menuFichaFinanceira.setOnClickListener(this);
        menuEventos.setOnClickListener(this);
        menuArquivos.setOnClickListener(this);
        menuSobre.setOnClickListener(this);
        menuLogoff.setOnClickListener(this);
        menuFSF.setOnClickListener(this);
        menuEscolherFilho.setOnClickListener(this);
        menuChatSupport.setOnClickListener(this);

        // Reset on every populate and set again only if the feature list contains "boleto", so
        // switching to a student without that feature does not keep the previous student's flag.
        AppState.getInstance().setBoletoEnabled(false);

        // Nine feature entries start hidden and are shown only by the loop below. Sobre and Logoff
        // keep the layout's visibility. FSF and the student chooser are decided after the loop.
        menuAvisos.setVisibility(View.GONE);
        menuBoletim.setVisibility(View.GONE);
        menuCalendario.setVisibility(View.GONE);
        menuNotas.setVisibility(View.GONE);
        menuOcorrencias.setVisibility(View.GONE);
        menuEventos.setVisibility(View.GONE);
        menuFichaFinanceira.setVisibility(View.GONE);
        menuArquivos.setVisibility(View.GONE);
        menuChatSupport.setVisibility(View.GONE);

        boolean fsfEnable = false;

        // Features match as exact, case-sensitive strings. Unknown strings are ignored, and a
        // repeated string just sets the same visibility twice.
        for (String recurso : AppState.getInstance().getLoginData().getAlunos().get(AppState.getInstance().getStudentIndex()).getRecursos()) {
            if (recurso.equals("avisos")) {
                menuAvisos.setVisibility(View.VISIBLE);
            }
            if (recurso.equals("boletim")) {
                menuBoletim.setVisibility(View.VISIBLE);
            }
            if (recurso.equals("calendario")) {
                menuCalendario.setVisibility(View.VISIBLE);
            }
            if (recurso.equals("notasrecentes")) {
                menuNotas.setVisibility(View.VISIBLE);
            }
            if (recurso.equals("ocorrencias")) {
                menuOcorrencias.setVisibility(View.VISIBLE);
            }
            if (recurso.equals("proximoseventos")) {
                menuEventos.setVisibility(View.VISIBLE);
            }
            if (recurso.equals("fichafinanceira")) {
                menuFichaFinanceira.setVisibility(View.VISIBLE);
            }
            if (recurso.equals("boleto")) {
                AppState.getInstance().setBoletoEnabled(true);
            }

            if (recurso.equals("arquivos")) {
                menuArquivos.setVisibility(View.VISIBLE);
            }
            if (recurso.equals("faleconosco")) {
                menuChatSupport.setVisibility(View.VISIBLE);
            }

            // The feature alone is not enough: AppState must also report an FSF login. Even then
            // the entry shows only if the global FSF flag checked further down is on.
            if (recurso.equals("filhosemfila") && AppState.getInstance().isFsfLoggedIn()) {
                fsfEnable = true;
                Log.v(AppUtils.getAppName(), " Has Login FSF ");
            }

        }

        // The student chooser appears only with two or more students. With exactly one it is
        // hidden, as it is with zero.
        if (AppState.getInstance().getStudentCount() > 1) {
            menuEscolherFilho.setVisibility(View.VISIBLE);
        } else {
            menuEscolherFilho.setVisibility(View.GONE);
        }


        ((LinearLayout) this.activity.findViewById(R.id.bkg_menu)).setBackgroundColor(LayoutLoader.getColor(this.activity, "CorFundoMenu"));

        ((LinearLayout) this.activity.findViewById(R.id.bkg_menu)).setBackgroundColor(LayoutLoader.getColor(this.activity, "CorFundoMenu"));
        // Every colour is looked up by key through LayoutLoader.getColor. Each entry gets its own
        // background key, while every title shares CorTextoMenu.
        nomeAluno.setTextColor(LayoutLoader.getColor(this.activity, "CorTextoMenuNomeAluno"));

        ((ScrollView) this.activity.findViewById(R.id.scrollView1)).setBackgroundColor(LayoutLoader.getColor(this.activity, "CorFundoMenu"));

        ((LinearLayout) this.activity.findViewById(R.id.bkg_menu_avisos)).setBackgroundColor(LayoutLoader.getColor(this.activity, "CorAvisos"));
        ((TextView) menuAvisos.findViewById(R.id.titulo_avisos)).setTextColor(LayoutLoader.getColor(this.activity, "CorTextoMenu"));

        ((LinearLayout) this.activity.findViewById(R.id.bkg_boletim)).setBackgroundColor(LayoutLoader.getColor(this.activity, "CorBoletim"));
        ((TextView) menuBoletim.findViewById(R.id.titulo_boletim)).setTextColor(LayoutLoader.getColor(this.activity, "CorTextoMenu"));

        ((LinearLayout) this.activity.findViewById(R.id.bkg_calendario)).setBackgroundColor(LayoutLoader.getColor(this.activity, "CorCalendario"));
        ((TextView) menuCalendario.findViewById(R.id.titulo_calendario)).setTextColor(LayoutLoader.getColor(this.activity, "CorTextoMenu"));

        ((LinearLayout) this.activity.findViewById(R.id.bkg_notas)).setBackgroundColor(LayoutLoader.getColor(this.activity, "CorNotas"));
        ((TextView) menuNotas.findViewById(R.id.titulo_notas)).setTextColor(LayoutLoader.getColor(this.activity, "CorTextoMenu"));

        ((LinearLayout) this.activity.findViewById(R.id.bkg_ocorrencias)).setBackgroundColor(LayoutLoader.getColor(this.activity, "CorOcorrencias"));
        ((TextView) menuOcorrencias.findViewById(R.id.titulo_ocorrencias)).setTextColor(LayoutLoader.getColor(this.activity, "CorTextoMenu"));

        ((LinearLayout) this.activity.findViewById(R.id.bkg_eventos)).setBackgroundColor(LayoutLoader.getColor(this.activity, "CorEventos"));
        ((TextView) menuEventos.findViewById(R.id.titulo_eventos)).setTextColor(LayoutLoader.getColor(this.activity, "CorTextoMenu"));

        ((LinearLayout) this.activity.findViewById(R.id.bkg_ficha_financeira)).setBackgroundColor(LayoutLoader.getColor(this.activity, "CorFichaFinanceira"));
        ((TextView) menuFichaFinanceira.findViewById(R.id.titulo_fichafinanceira)).setTextColor(LayoutLoader.getColor(this.activity, "CorTextoMenu"));

        ((LinearLayout) this.activity.findViewById(R.id.bkg_arquivos)).setBackgroundColor(LayoutLoader.getColor(this.activity, "CorArquivos"));
        ((TextView) menuArquivos.findViewById(R.id.titulo_arquivos)).setTextColor(LayoutLoader.getColor(this.activity, "CorTextoMenu"));

        ((LinearLayout) this.activity.findViewById(R.id.bkg_menu_chat_support)).setBackgroundColor(LayoutLoader.getColor(this.activity, "chatsupportColor"));
        ((TextView) this.activity.findViewById(R.id.title_chat_support)).setTextColor(LayoutLoader.getColor(this.activity, "CorTextoMenu"));


        ((LinearLayout) this.activity.findViewById(R.id.bkg_sobre)).setBackgroundColor(LayoutLoader.getColor(this.activity, "CorSobre"));
        ((TextView) menuSobre.findViewById(R.id.titulo_sobre)).setTextColor(LayoutLoader.getColor(this.activity, "CorTextoMenu"));

        ((LinearLayout) this.activity.findViewById(R.id.bkg_escolher_aluno)).setBackgroundColor(LayoutLoader.getColor(this.activity, "CorEscolherAluno"));
        ((TextView) menuEscolherFilho.findViewById(R.id.tituloescolherfilho)).setTextColor(LayoutLoader.getColor(this.activity, "CorTextoMenu"));

        ((LinearLayout) this.activity.findViewById(R.id.bkg_logoff)).setBackgroundColor(LayoutLoader.getColor(this.activity, "CorLogoff"));
        ((TextView) menuLogoff.findViewById(R.id.titulo_logoff)).setTextColor(LayoutLoader.getColor(this.activity, "CorTextoMenu"));

        ((LinearLayout) this.activity.findViewById(R.id.bkg_fsf)).setBackgroundColor(LayoutLoader.getColor(this.activity, "CorFSF"));
        ((TextView) menuFSF.findViewById(R.id.titulo_fsf)).setTextColor(LayoutLoader.getColor(this.activity, "CorTextoMenu"));


        // Highlights the entry of the screen hosting the menu: full alpha on its title and its
        // "_transp_on" drawable. The first matching type wins. XBoletim, XDetalheBoletim and
        // XDetalheAvaliacoes all mark Boletim; Arquivos and ArquivosLista both mark Arquivos. A
        // screen of any other type, such as Login, gets no highlight.
        if (!(this.activity instanceof XAvisos)) {
            if (!(this.activity instanceof XBoletim) && !(this.activity instanceof XDetalheBoletim) && !(this.activity instanceof XDetalheAvaliacoes)) {
                if (!(this.activity instanceof XCalendario)) {
                    if (!(this.activity instanceof XSobre)) {
                        if (!(this.activity instanceof XNotas)) {
                            if (!(this.activity instanceof XEventos)) {
                                if (!(this.activity instanceof FichaFinanceira)) {
                                    if (!(this.activity instanceof Arquivos) && !(this.activity instanceof ArquivosLista)) {
                                        if (!(this.activity instanceof GetChatsController)) {
                                            // XOcorrencias is checked last, inside every negated
                                            // test; a screen matching none of the listed types
                                            // leaves every entry as it was inflated.
                                            if (this.activity instanceof XOcorrencias) {
                                                menuOcorrencias.findViewById(R.id.titulo_ocorrencias).setAlpha(1.0f);
                                                menuOcorrencias.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.menu_ocorrencias_transp_on));
                                            }
                                        } else {
                                            menuChatSupport.findViewById(R.id.title_chat_support).setAlpha(1.0f);
                                            menuChatSupport.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.menu_chat_support_transp_on));
                                        }
                                    } else {
                                        menuArquivos.findViewById(R.id.titulo_arquivos).setAlpha(1.0f);
                                        menuArquivos.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.menu_arquivo_transp_on));
                                    }
                                } else {
                                    menuFichaFinanceira.findViewById(R.id.titulo_fichafinanceira).setAlpha(1.0f);
                                    menuFichaFinanceira.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.menu_fichafinanceira_transp_on));
                                }
                            } else {
                                menuEventos.findViewById(R.id.titulo_eventos).setAlpha(1.0f);
                                menuEventos.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.menu_eventos_transp_on));
                            }
                        } else {
                            menuNotas.findViewById(R.id.titulo_notas).setAlpha(1.0f);
                            menuNotas.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.menu_notas_transp_on));
                        }
                    } else {
                        menuSobre.findViewById(R.id.titulo_sobre).setAlpha(1.0f);
                        menuSobre.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.menu_sobre_transp_on));
                    }
                } else {
                    menuCalendario.findViewById(R.id.titulo_calendario).setAlpha(1.0f);
                    menuCalendario.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.menu_calendario_transp_on));
                }
            } else {
                menuBoletim.findViewById(R.id.titulo_boletim).setAlpha(1.0f);
                menuBoletim.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.menu_boletim_transp_on));
            }
        } else {
            menuAvisos.findViewById(R.id.titulo_avisos).setAlpha(1.0f);
            menuAvisos.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.menu_avisos_transp_on));
        }

        // FSF shows only when both conditions hold. For example, the "filhosemfila" feature plus
        // an FSF login but a false isFsfEnabled still hides it.
        if (!AppState.getInstance().isFsfEnabled() || !fsfEnable) {
            menuFSF.setVisibility(View.GONE);
        } else {
            menuFSF.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Copies the references from AppState's activity list into a new list, so later changes to
     * that list don't change which screens get finished. new Handler() binds to the calling
     * thread's looper; when called from onClick, that is the UI thread.
     */
    private void finishOpenActivities() {
        this.pendingActivities = new ArrayList();
        ArrayList<Activity> listaActivity = AppState.getInstance().getActivities();
        this.pendingActivities.addAll(listaActivity);
        // onClick starts Login right after this returns, so the tracked screens close about two
        // seconds after Login is launched.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Iterator it = MenuController.this.pendingActivities.iterator();
                while (it.hasNext()) {
                    ((Activity) it.next()).finish();
                }
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        // Stays null for an id with no case below, so that click does nothing. The FSF case
        // returns early and never reaches the shared start-and-finish step.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.menu_avisos:
                intent = new Intent(activity, XAvisos.class);
                break;
            case R.id.menu_boletim:
                intent = new Intent(this.activity, XBoletim.class);
                break;
            case R.id.menu_calendario:
                intent = new Intent(this.activity, XCalendario.class);
                break;
            case R.id.menu_notas:
                Log.v("Sophia", "Notas - Menu");
                intent = new Intent(this.activity, XNotas.class);
                break;
            case R.id.menu_ocorrencias:
                intent = new Intent(this.activity, XOcorrencias.class);
                break;
            case R.id.menu_eventos:
                intent = new Intent(this.activity, XEventos.class);
                break;
            case R.id.menu_fichafinanceira:
                intent = new Intent(this.activity, FichaFinanceira.class);
                break;
            case R.id.menu_arquivos:
                intent = new Intent(this.activity, Arquivos.class);
                break;
            case R.id.menu_chat_support:
                intent = new Intent(this.activity, GetChatsController.class);
                break;
            case R.id.menu_fsf:
                // A missing school code gives an empty string, which leaves an empty path segment
                // in the link built below.
                String codEscola = this.activity.getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE).getString("codigoEscola", "");
                try {
                    String url = this.activity.getString(R.string.urlScheme) + "://1/" + codEscola + "/" + AppState.getInstance().getLoginData().getTokenValidacao();
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    this.activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.activity.getString(R.string.url_FSFMiddlewareDownload) + "?codEscola=" + codEscola));
                    this.activity.startActivity(intent);
                    return;
                }
            case R.id.menu_sobre:
                intent = new Intent(this.activity, XSobre.class);
                break;
            case R.id.menu_logoff:
                // Local state is cleared first: flags, stored token, login file and saved
                // preference token. logOff then sends the request, Login is prepared, and closing
                // of the tracked screens is scheduled. The shared step below finishes the current
                // screen at once.
                AppState.getInstance().setLoggedOut(true);
                AppState.getInstance().setBoletoEnabled(false);
                AppState.getInstance().setToken("");
                new FileUtils().writeFile("", AppUtils.getLoginFile(), this.activity);
                SharedPreferences.Editor edit = this.activity.getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE).edit();
                edit.putString("token", "");
                // apply writes to disk in the background, so the cleared token is visible to later
                // reads in this process straight away even if the write has not finished.
                edit.apply();
                logOff();
                intent = new Intent(activity, Login.class);
                finishOpenActivities();
                break;
            // Unlike log-off, this calls no server, keeps the login file and does not close the
            // other tracked screens. It marks a student switch in AppState and reopens Login.
            case R.id.menu_escolher_filho:
                AppState.getInstance().setBoletoEnabled(false);
                AppState.getInstance().setSwitchingStudent(true);
                AppState.getInstance().setToken("");
                intent = new Intent(activity, Login.class);
                break;
        }

        // overridePendingTransition(0, 0) comes right after startActivity and finish, so the
        // screen change runs without an animation.
        if (intent != null) {
            activity.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }
}
