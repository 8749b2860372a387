/*
 * Shows one financial-statement entry from the static FichaFinanceira.fichas list and lets the
 * user fetch and save its payment slip. renderFicha builds an HTML summary into a WebView. The pay
 * button either requests the slip, when the entry has no barcode yet, or saves the PDF. The slip
 * request goes through VolleyConnection, its response is parsed into boleto, and a FileDownloader
 * then fetches the PDF with this activity as its callback. When the download succeeds, the slip's
 * digitable line is copied into the entry's barcode, which switches later clicks to saving the
 * file; pressing back clears it again.
 */
package com.solranor.sophiaPadrao;

import com.google.firebase.FirebaseApp;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solranor.sophia.beans.DadosFichaFinanceira;
import com.solranor.sophia.beans.DadosFichaFinanceiraBoleto;
import com.solranor.sophia.parser.Parsers;
import com.solranor.sophiaPadrao.View.Login;

import java.io.UnsupportedEncodingException;

import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.LayoutLoader;
import app.connection.VolleyConnection;
import app.download.DownloadQueue;
import app.download.FileDownloader;
import app.download.FileUtils;
import permission.NetworkChecker;
import topbar.ActionBarHelper;

public class DetalheFichaFinanceira extends BaseActivity implements View.OnClickListener, FileDownloader.Callback {

    /**
     * This is the same object held in FichaFinanceira.fichas, so setCodigoBarra changes made here
     * are visible through that list too.
     */
    private DadosFichaFinanceira ficha;
    private String url;
    private DadosFichaFinanceiraBoleto boleto;
    private WebView webView;
    private Button payButton;
    private ProgressDialog progressDialog;
    private FileDownloader pdfHelper;
    /**
     * Set when a click needed a permission first; onRequestPermissionsResult fetches the slip only
     * if this is true, then clears it.
     */
    private boolean permissionPending = false;

    /**
     * Each themed color is split into red, green and blue for the CSS rgb() rule, so 0xFF336699
     * yields rgb(51,102,153); alpha is dropped.
     */
    private void renderFicha(){
        // Cor Texto
        int CorFichaFinTitulo = LayoutLoader.getColor(this, "CorFichaFinanceiraTitulo");
        int rTitle = Color.red(CorFichaFinTitulo);
        int gTitle = Color.green(CorFichaFinTitulo);
        int bTitle = Color.blue(CorFichaFinTitulo);

        int CorFichaFinTexto = LayoutLoader.getColor(this, "CorFichaFinanceiraTexto");
        int rText = Color.red(CorFichaFinTexto);
        int gText = Color.green(CorFichaFinTexto);
        int bText = Color.blue(CorFichaFinTexto);

        String html = "<html> <style>    body {         font-family: Verdana, Georgia, Serif;        font-size: 13px;    }      .title {         color: rgb("+rTitle+","+gTitle+","+bTitle+");    }      .text {         color: rgb("+rText+","+gText+","+bText+");         width: 98%; word-wrap: break-word;    }  </style> <body> ";
        // Each label and value passes through Html.fromHtml(...).toString(), so any markup in them
        // becomes plain text before it is wrapped in the divs.
        html += "<div class='title'>" + Html.fromHtml(getString(R.string.tv_tit_dt_vencimento)).toString() + "</div>         <div class='text'>" + Html.fromHtml(this.ficha.getDtVencimentoStr()).toString() + "</div> <br>";
        html += "<div class='title'>" + Html.fromHtml(getString(R.string.tv_tit_valor_previsto)).toString() + "</div>         <div class='text'>" + Html.fromHtml(this.ficha.getValorPrevisto()).toString() + "</div> <Br>";
        html += "<div class='title'>" + Html.fromHtml(getString(R.string.tv_tit_dt_descricao)).toString() + "</div>         <div class='text'>" + Html.fromHtml(this.ficha.getDescricao()).toString() + "</div> <br>";

        // The payment date and amount rows appear only for paid entries.
        if(this.ficha.isPago()){
            html += "<div class='title'>" + Html.fromHtml(getString(R.string.tv_tit_dt_pagto)).toString() + "</div>         <div class='text'>" + Html.fromHtml(this.ficha.getDtPagamentoStr()).toString() + "</div> <br>";
            html += "<div class='title'>" + Html.fromHtml(getString(R.string.tv_tit_valor_pago)).toString() + "</div>         <div class='text'>" + Html.fromHtml(this.ficha.getValorPago()).toString() + "</div> <br>";
        }
        html += "<div class='title'>" + Html.fromHtml(getString(R.string.tv_tit_responsavel)).toString() + "</div>         <div class='text'>" + Html.fromHtml(this.ficha.getResponsavelFinanceiro()).toString() + "</div> <br>";

        // The barcode row is skipped while the barcode is empty, which is also the state in which
        // the pay button fetches the slip.
        if(!ficha.getCodigoBarra().equals("")) {
            html += "<div class='title'>" + Html.fromHtml(getString(R.string.tv_tit_codigo_barra)).toString() + "</div>         <div class='text'>" + Html.fromHtml(this.ficha.getCodigoBarra()).toString() + "</div>";
        }

        if(this.ficha.getSchedule()){
            html += "<div class='title'>" + Html.fromHtml(getString(R.string.tv_tit_schedule)).toString() + "</div>         <div class='text'>" + Html.fromHtml(this.ficha.getDtScheduleStr()).toString() + "</div>";
        }

        html += "</body></html>";

        // JavaScript is disabled on this WebView in onCreate, so the page is shown as static HTML.
        this.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * Requests the slip data for this entry. The loading dialog shown here stays open through the
     * PDF download and is dismissed by whichever error or download callback ends the flow.
     */
    private void downloadBoleto() {
        this.url = AppState.getInstance().getSophiaUrl() + getString(R.string.url_gera_boleto);
        // The URL is built as base URL + slip path + "?IDTitulo=" + id, so id 42 gives
        // ...?IDTitulo=42.
        this.url += "?IDTitulo=" + this.ficha.getIdTitulo();
        this.showLoading(true);

        VolleyConnection conn = new VolleyConnection(this);
        conn.setListener(new VolleyConnection.ConnectionListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int status, VolleyError error) {
                Log.v(AppUtils.getAppName(), error.getMessage() + " ");
                String responseBody = "";
                NetworkResponse response =  error.networkResponse;

                // A missing response or body, or an unsupported charset, leaves responseBody
                // empty, and the flow then falls through to the generic retry dialog.
                if (response != null && response.data != null) {
                    try {
                        responseBody = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    } catch (UnsupportedEncodingException errExec) {
                    }
                }

                // A body carrying an "ExceptionDetail" key is a server error; its message,
                // extracted by Parsers.parseErrorMessage, is shown with only an OK button and no
                // retry.
                if (responseBody.indexOf("\"ExceptionDetail\":") > -1) {
                    String exceptionMessage = Parsers.parseErrorMessage(responseBody, DetalheFichaFinanceira.this);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(DetalheFichaFinanceira.this);
                    alertDialog.setMessage(exceptionMessage);
                    alertDialog.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel action
                        }
                    }).show();

                    DetalheFichaFinanceira.this.showLoading(false);
                    return;
                }

                DetalheFichaFinanceira.this.showLoading(false);
                DetalheFichaFinanceira.this.showErrorDialog(true);
                Log.v(AppUtils.getAppName(), error.getMessage() + " Error Connection");
            }

            @Override
            public void onSuccess(String response) {
                // The same error marker can arrive in a successful response and is handled the
                // same way as in onError.
                if (response.indexOf("\"ExceptionDetail\":") > -1) {
                    String exceptionMessage = Parsers.parseErrorMessage(response, DetalheFichaFinanceira.this);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(DetalheFichaFinanceira.this);
                    alertDialog.setMessage(exceptionMessage);
                    alertDialog.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel action
                        }
                    }).show();

                    DetalheFichaFinanceira.this.showLoading(false);
                    return;
                }

                DetalheFichaFinanceira.this.boleto = Parsers.parseFichaFinanceiraBoleto(response, DetalheFichaFinanceira.this);

                // A slip is usable only with a PDF path and a non-empty digitable line. Otherwise
                // the user sees an error without retry if the session is active, or is sent to
                // Login if it is not.
                if(DetalheFichaFinanceira.this.boleto == null || DetalheFichaFinanceira.this.boleto.getCaminhoPDF() == null || DetalheFichaFinanceira.this.boleto.getLinhaDigitavel().equals("")) {
                    DetalheFichaFinanceira.this.showLoading(false);

                    if (AppState.getInstance().isSessionActive()) {
                        DetalheFichaFinanceira.this.showErrorDialog(false);
                        return;
                    }

                    // An inactive session empties the stored login file before Login opens, and
                    // finish plus a zero transition replace this screen without animation.
                    FileUtils loginStorage = new FileUtils();
                    loginStorage.writeFile("", AppUtils.getLoginFile(), DetalheFichaFinanceira.this);

                    Intent intent = new Intent(DetalheFichaFinanceira.this, Login.class);
                    DetalheFichaFinanceira.this.startActivity(intent);
                    DetalheFichaFinanceira.this.finish();
                    DetalheFichaFinanceira.this.overridePendingTransition(0, 0);
                    return;
                }

                // Download results come back to onDownloadSuccess or onDownloadError on this
                // activity, which is passed as the callback.
                pdfHelper = new FileDownloader("BolSophia|2.pdf", boleto.getCaminhoPDF(), DetalheFichaFinanceira.this);
                pdfHelper.startDownload(DetalheFichaFinanceira.this);
            }
        });

        conn.sendWithToken(this.url);
    }

    /**
     * From Android 9 (API 28) on, the helper is asked to create a document with request code 1,
     * and its result is handled in onActivityResult; older versions open the file directly.
     */
    private void requestWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            this.pdfHelper.createDocument(this, 1);
            return;
        }

        this.pdfHelper.openFile(this);
    }

    /**
     * showLoading(false) dismisses the dialog created by the last showLoading(true), so each hide
     * must follow a show.
     */
    public void showLoading(boolean visible) {
        if (visible) {
            this.progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
            return;
        }

        this.progressDialog.dismiss();
    }

    /**
     * With offerRetry the dialog offers a retry (Yes calls downloadBoleto again); without it,
     * it shows only the slip error with an OK button.
     */
    public void showErrorDialog(boolean offerRetry) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Only the positive Yes button retries; the OK and No buttons just close
                        // the dialog.
                        downloadBoleto();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String defaultMsg = getString(R.string.dialog_falha_carregar);
        String message = offerRetry ? defaultMsg : getString(R.string.erro_DownloadBoleto);

        if(!offerRetry){
            builder.setMessage(message)
                    .setNegativeButton(getString(R.string.bt_ok), dialogClickListener)
                    .show();
        }else{
            builder.setMessage(message)
                    .setPositiveButton( getString(R.string.bt_sim), dialogClickListener)
                    .setNegativeButton(getString(R.string.bt_nao), dialogClickListener)
                    .show();
        }

    }

    @Override
    public void onDownloadSuccess() {
        DetalheFichaFinanceira.this.showLoading(false);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(AppState.getAppName(), "Download Finish: " + DetalheFichaFinanceira.this.ficha.getDescricao());

                // Setting the barcode from the digitable line makes the next pay-button click save
                // the PDF instead of fetching it again, and the button label changes to match.
                ficha.setCodigoBarra(boleto.getLinhaDigitavel());
                DetalheFichaFinanceira.this.renderFicha();
                DetalheFichaFinanceira.this.payButton.setText(R.string.tv_btn_baixa_pdf);
            }
        });
    }

    @Override
    public void onDownloadError() {
        // A failed download offers a retry, which starts again from the slip request.
        DetalheFichaFinanceira.this.showLoading(false);
        DetalheFichaFinanceira.this.showErrorDialog(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Request code 1 matches the createDocument call in requestWritePermission; a cancelled or
        // empty result is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if(resultData == null) {
                return;
            }

            // pdfHelper is rebuilt from boleto's PDF path when it has not been set in this
            // instance.
            if(pdfHelper == null){
                pdfHelper = new FileDownloader("BolSophia|2.pdf", boleto.getCaminhoPDF(), this);
            }
            pdfHelper.saveTo(this, resultData.getData());
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing the barcode on the shared entry means that reopening it renders without the
        // barcode row, and the button fetches the slip again.
        ficha.setCodigoBarra("");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // With no barcode yet the slip is fetched; without the storage permission, the request is only marked pending and
        // runs once a granted permission result arrives.
        if (ficha.getCodigoBarra().equals("")) {
            NetworkChecker networkChecker = new NetworkChecker(this);

            if (networkChecker.hasPermission()) {
                downloadBoleto();
                return;
            }

            this.permissionPending = true;
            return;
        }

        // A non-empty barcode sends the click to saving or opening the PDF.
        requestWritePermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initBase(savedInstanceState, 1);
        setContentView(R.layout.detalhe_fichafinanceira);

        FirebaseApp.initializeApp(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        int position = extras.getInt("posicao");
        // The entry is looked up by the "posicao" extra in the static list, so that list must
        // still hold it at that index.
        this.ficha = (DadosFichaFinanceira) FichaFinanceira.fichas.get(position);

        this.webView = (WebView) findViewById(R.id.webView);
        this.webView.getSettings().setJavaScriptEnabled(false);

        this.renderFicha();

        this.payButton = (Button) findViewById(R.id.bt_padrao);
        this.payButton.setOnClickListener(this);

        //Setting Colors
        ((LinearLayout)findViewById(R.id.ll_topBar)).setBackgroundColor(LayoutLoader.getColor(this, "CorFichaFinanceira"));
        ((TextView)findViewById(R.id.textView1)).setTextColor(LayoutLoader.getColor(this, "CorTextoMenu"));
        ((LinearLayout)findViewById(R.id.bkg_content)).setBackgroundColor(LayoutLoader.getColor(this,"CorFundoConteudo"));

        LayoutLoader.setButtonImage(this, payButton, "bt_padrao.png");

        ActionBarHelper actionbar = new ActionBarHelper(this);
        actionbar.setupBackButton();

        // The button shows only when slips are enabled for the app, the entry is unpaid and it is
        // not scheduled; failing any one of these hides it.
        if(!AppState.getInstance().isBoletoEnabled() || this.ficha.isPago()){
            this.payButton.setVisibility(View.GONE);
        }else{
            if(this.ficha.getSchedule()){
                this.payButton.setVisibility(View.GONE);
            }else{
                this.payButton.setVisibility(View.VISIBLE);
            }
        }

        NetworkChecker networkChecker = new NetworkChecker(this);
        // The result is not used here; onClick checks the permission again before fetching.
        networkChecker.hasPermission();
    }

    @Override
    public void onPause() {
        // The download receiver is unregistered on pause only when no download is pending;
        // onResume registers it again.
        if(!DownloadQueue.getInstance(this).hasPending()) {
            DownloadQueue.getInstance(this).unregisterReceiver();
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a granted first result that follows a pending click starts the fetch. The flag is
        // cleared either way, so a later unrelated result does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && this.permissionPending) {
            downloadBoleto();
        }

        this.permissionPending = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        DownloadQueue.getInstance(this).registerReceiver();
    }

}
