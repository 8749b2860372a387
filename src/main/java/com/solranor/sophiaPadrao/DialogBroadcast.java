package com.solranor.sophiaPadrao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.beans.DadosNotificacao;
import com.solranor.sophiaPadrao.View.Login;

import app.connection.AppState;
import app.connection.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Activity that only shows a push notification dialog and, on confirmation, reroutes the app to
 * the notification's screen.
 */
public class DialogBroadcast extends Activity {

    private Context activityContext;
    private ArrayList openActivities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets run in landscape, so this dialog activity follows that orientation.
        if (AppUtils.isTablet(this)) {
            // Mantem orientacao na horizontal
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Primeira carga via intencao
        showFromIntent(this);
    }

    /**
     * Processar selecao de notificacao.
     *
     * @param dlg dialogo de confirmacao
     * @param notification notificacao exibida no dialogo
     */
    private void processNotificationChoice(DialogInterface dlg, DadosNotificacao notification) {
        // Obtem lista de itens selecionados
        ArrayList items = AppState.getInstance().getPendingNotifications();

        // Salva dados da notificacao
        AppState.getInstance().setNotificationStudentCode(Integer.parseInt(notification.getIdaluno()));
        // Idaluno, idtela and idnotificacao are numeric strings; a non-numeric value makes
        // parseInt throw here.
        AppState.getInstance().setScreenType(Integer.parseInt(notification.getIdtela()));
        AppState.getInstance().setNotificationId(Integer.parseInt(notification.getIdnotificacao()));

        // Assume que conexao esta ativa
        AppState.getInstance().setNotificationPending(false);

        // Limpa as notificacoes restantes
        items.clear();
        // The list is cleared once the confirmed notification is taken, so the other pending
        // notifications are dropped without being handled.
        AppState.getInstance().setPendingNotifications(items);

        // Verifica se existe tela para abrir
        if (AppState.getInstance().getScreenType() != 0) {
            // Abre tela salva
            AppState.getInstance().setNotificationPending(true);
        }

        // Obtem em qual janela a notificacao chegou por ultimo
        int activityCode = AppState.getInstance().getActivityCode();

        // Activity codes: -1 means login screen, -2 means student picker, 1 means any other
        // screen; other codes only close the dialog.
        if (activityCode == -1) {
            // Chamada na tela de login
            if (AppUtils.isTablet(activityContext)) {
                // No tablet abre apenas a tela de login
                if (AppState.getInstance().getCurrentActivity() != null) {
                    // Adiciona janela atual na lista de janelas abertas
                    openActivities = new ArrayList();
                    // Only the current activity is closed here, since on the login screen the full
                    // activity list is not used.
                    openActivities.add(AppState.getInstance().getCurrentActivity());

                    // Fecha todas as activities abertas
                    finishOpenActivities();
                }

                Intent it = new Intent(activityContext, Login.class);
                // CLEAR_TOP reuses a Login already in the stack instead of stacking another one.
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((Activity) activityContext).startActivity(it);
                ((Activity) activityContext).overridePendingTransition(0, 0);
            }

        } else if (activityCode == -2) {
            // Abre escolha de aluno
            // Capta as janelas abertas
            collectOpenActivities();

            Intent it = new Intent(activityContext, Alunos.class);
            ((Activity) activityContext).startActivity(it);
            ((Activity) activityContext).overridePendingTransition(0, 0);

            // Fecha activities abertas
            finishOpenActivities();

        } else if (activityCode == 1) {
            // Chamada em qualquer tela do app
            // Seleciona aluno
            int index = AppState.getInstance().getStudentIndex();
            Intent it;

            // The index is the selected student position; it must be in range of the login's
            // student list or get() throws.
            DadosAlunos student = AppState.getInstance().getLoginData().getAlunos().get(index);

            // The student code is an int while the bean holds a string, so it is compared as text.
            if ((!student.getCodigoInterno().equals("" + AppState.getInstance().getNotificationStudentCode()))) {
                // Verifica existencia do aluno antes do teste
                Boolean exists = false;
                ArrayList<DadosAlunos> alunos = AppState.getInstance().getLoginData().getAlunos();

                for (DadosAlunos aluno : alunos) {
                    if (aluno.getCodigoInterno().equals("" + AppState.getInstance().getNotificationStudentCode())) {
                        exists = true;
                        break;
                    }
                }

                // Nao existe
                if (!exists) {
                    // Assume que conexao esta OK
                    AppState.getInstance().setNotificationPending(false);

                    // Exibe mensagem de alerta
                    AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                    builder.setMessage(activityContext.getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado))
                            .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int id) {
                            dlg.cancel();
                            finish();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                    // The early return skips the dlg.cancel() and finish() at the end; the alert's
                    // OK button closes this activity instead.
                    return;
                }
            }

            // Capta as janelas abertas
            collectOpenActivities();

            // Existe e aluno
            if ((!student.getCodigoInterno().equals("" + AppState.getInstance().getNotificationStudentCode()))) {
                // Abrir tela de alunos no smartphone e login no tablet
                if (AppUtils.isTablet(activityContext)) {
                    it = new Intent(activityContext, Login.class);
                } else {
                    it = new Intent(activityContext, Alunos.class);
                }

            } else {
                // Abrir tela de destino
                AppState.getInstance().getScreenType();

                // Se tela de destino possui visualizacao offline
                if (AppState.getInstance().getScreenType() != 0) {
                    // Abre tela offline
                    AppState.getInstance().setNotificationPending(true);
                }

                Log.v("Sophia", "Abrindo tela Notificacao ");

                // The target class depends on screen type and on tablet or phone.
                it = new Intent(activityContext, AppState.getInstance().getScreenClass(AppUtils.isTablet(activityContext)));
            }

            // Abre a janela escolhida
            ((Activity) activityContext).startActivity(it);
            ((Activity) activityContext).overridePendingTransition(0, 0);

            // Fecha janelas abertas anteriormente
            finishOpenActivities();
        }

        dlg.cancel();
        finish();
    }

    /**
     * Monta lista de janelas abertas.
     */
    private void collectOpenActivities() {
        // The activities are copied before the new screen starts, so the delayed finish closes
        // only the old ones and not the screen just opened.
        openActivities = new ArrayList();

        for (Activity a : AppState.getInstance().getActivities()) {
            openActivities.add(a);
        }
    }

    /**
     * Fecha todas as janelas abertas
     */
    private void finishOpenActivities() {

        // Fecha as janelas apos 2 segundos
        Handler handler = new Handler();
        // The 2000 ms delay lets the new activity appear before the old ones close, so the app has
        // no empty moment. openActivities is read when the delay ends, so a later reassignment
        // changes what gets closed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Object a : openActivities) {
                    ((Activity) a).finish();
                }
            }
        }, 2000);
    }

    /**
     * Mostra dialog a partir dos dados da intent.
     */
    public void showFromIntent(Context ctx) {
        Intent intent = getIntent();
        // Repassa os dados para exibir dialog
        Bundle b = intent.getBundleExtra("data");
        // Expects a "data" bundle holding a "data" string; when the bundle is absent, getString
        // throws.
        String json = b.getString("data");
        showNotificationDialog(ctx, intent.getStringExtra("msg"), json);
    }

    /**
     * Exibe dialogo de notificacao.
     */
    public void showNotificationDialog(final Context ctx, String message, String json) {
        // Assume activity atual
        activityContext = ctx;

        // Obtem em qual janela a notificacao chegou por ultimo
        int activityCode = AppState.getInstance().getActivityCode();

        Gson gson = new Gson();
        // Novo objeto de dados a partir do parser
        DadosNotificacao notification;

        try {
            // Limpa cache
            AppState.getInstance().setAvisos(null);

            // Obtem json da notificacao
            Type type = new TypeToken<DadosNotificacao>() {
            }.getType();

            notification = gson.fromJson(json, type);

        } catch (Exception e) {
            // A JSON that cannot be parsed drops the notification with no dialog, and this
            // activity closes.
            Log.v(AppUtils.getAppName(), e.getMessage() + " ");
            finish();
            return;
        }

        // Se for apenas notificacao sem dados, prepara dados padroes
        if (notification == null) {
            // When the JSON is null or empty, Gson gives null; the zero ids turn it into a plain
            // system message.
            notification = new DadosNotificacao();
            notification.setIdtela("0");
            notification.setIdaluno("0");
            notification.setIdnotificacao("0");
        }

        // Monta mensagem a ser exibido
        message += "\n";

        // Existe tela para abrir
        if (!notification.getIdtela().equals("0")) {
            // Verifica se eh login e smartphone
            if (activityCode == -1 && !AppUtils.isTablet(activityContext)) {
                // On a phone at the login screen a different hint text is used, since the app
                // cannot jump straight to the screen from there.
                message += ctx.getString(R.string.infoDialogNotificacaoLogin);
            } else {
                message += ctx.getString(R.string.infoDialogNotificacao);
            }
        }

        // Adiciona item a lista de itens selecionados
        ArrayList items = AppState.getInstance().getPendingNotifications();

        // Cria a lista para guardar a notificacao nova
        if (items == null) items = new ArrayList();

        // Adiciona item a lista e salva
        items.add(notification);
        // Notifications build up in this list, the newest at the end; both buttons work on the
        // one this dialog shows.
        AppState.getInstance().setPendingNotifications(items);
        final DadosNotificacao shown = notification;

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Processa a notificacao baseada na selecao
                        processNotificationChoice(dialog, shown);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // Remove notificacoes da lista de selecao
                        ArrayList items = AppState.getInstance().getPendingNotifications();
                        // On No or OK, only the notification shown is removed, so other pending
                        // ones stay.
                        items.remove(shown);
                        dialog.cancel();
                        finish();

                        break;
                }
            }
        };

        // Exibir apenas notificacao do sistema
        if (notification.getIdtela().equals("0")) {
            // Assume que conexao esta OK
            AppState.getInstance().setNotificationPending(false);

            // Adiciona apenas um botao ao dialogo
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            // Plain messages get only a negative "OK" button, so pressing it goes down the
            // remove-and-close path.
            builder.setMessage(message).setCancelable(false).setNegativeButton("OK", dialogClickListener);

            AlertDialog alert = builder.create();
            alert.show();

            // Existe tela para abrir
        } else {
            // Tela 6 de destino com a tela 6 aberta nao exibe dialogo
            if (activityCode == 6 && notification.getIdtela().equals("6")) {
                // Returns with no dialog; the notification leaves the list and this activity
                // closes.
                items.remove(notification);
                finish();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            builder.setMessage(message).setCancelable(false).setPositiveButton("Sim", dialogClickListener)
                    .setNegativeButton("Não", dialogClickListener);

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
