/*
 * Binds DadosFichaFinanceira entries to item_fichafinanceira rows. Each row always shows the
 * description, due date and expected value, adds the payment date and amount for paid entries, and
 * shows the barcode line once known. A pay tap runs pay, which either fetches the slip through
 * downloadBoleto or, when a barcode is stored, records tituloId and starts the save.
 * downloadBoleto chains a Volley request, Parsers and FileDownloader. On success it writes the
 * barcode into the entry and calls notifyDataSetChanged, so getView redraws the row. The context
 * must be an Activity, since pay casts it.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solranor.sophia.beans.DadosFichaFinanceira;
import com.solranor.sophia.beans.DadosFichaFinanceiraBoleto;
import com.solranor.sophia.parser.Parsers;
import com.solranor.sophiaPadrao.R;

import app.connection.AppState;
import app.connection.AppUtils;
import app.connection.LayoutLoader;
import app.connection.VolleyConnection;
import app.download.FileDownloader;
import permission.NetworkChecker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * List adapter for the financial sheet. On tablets, where a tap opens no detail screen, each row
 * carries the pay button of DetalheFichaFinanceira: the first tap fetches the slip and downloads
 * its PDF as "BolSop<IdTitulo>.pdf", the next one asks where to save it (request code 1, handled
 * by FichaFinanceira with getTituloId).
 */
public class FichaFinanceiraAdapter extends BaseAdapter {
  private ArrayList items;
  /**
   * Must be an Activity: pay casts it, and the dialogs are built on it.
   */
  private Context context;
  private LayoutInflater inflater = null;

  /**
   * IdTitulo of the entry whose PDF the user is saving.
   */
  private int tituloId;

  public FichaFinanceiraAdapter(Context context, ArrayList fichas) {
    this.context = context;
    items = fichas;
    inflater = LayoutInflater.from(context);
  }

  public int getCount() {
    return items.size();
  }

  public Object getItem(int position) {
    return items.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public int getTituloId() {
    return tituloId;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    // Rows are recycled, so each view's text or visibility below is set on both branches, and the
    // click listener is replaced on every bind.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_fichafinanceira, parent, false);
    }
    // Final because the pay button's listener captures it.
    final DadosFichaFinanceira ficha = (DadosFichaFinanceira) items.get(position);

    TextView descricaoView = (TextView) convertView.findViewById(R.id.tv_descricao);
    TextView vencimentoView = (TextView) convertView.findViewById(R.id.tv_vencimento);
    TextView valorView = (TextView) convertView.findViewById(R.id.tv_valor);
    TextView pagamentoView = (TextView) convertView.findViewById(R.id.tv_pagamento);
    TextView codigoBarraView = (TextView) convertView.findViewById(R.id.tv_codigo_barra);
    Button payButton = (Button) convertView.findViewById(R.id.bt_padrao);

    convertView.setBackgroundColor(LayoutLoader.getColor(context, "CorFundoConteudo"));
    descricaoView.setTextColor(LayoutLoader.getColor(context, "CorFichaFinanceiraTitulo"));
    vencimentoView.setTextColor(LayoutLoader.getColor(context, "CorFichaFinanceiraTexto"));
    valorView.setTextColor(LayoutLoader.getColor(context, "CorFichaFinanceiraTexto"));
    pagamentoView.setTextColor(LayoutLoader.getColor(context, "CorFichaFinanceiraTexto"));
    codigoBarraView.setTextColor(LayoutLoader.getColor(context, "CorFichaFinanceiraTexto"));
    ((LinearLayout) convertView.findViewById(R.id.bkg_separator)).setBackgroundColor(LayoutLoader.getColor(context, "CorDivisorias"));

    descricaoView.setText(ficha.getDescricao());
    vencimentoView.setText(context.getString(R.string.tv_tit_dt_vencimento) + ": " + ficha.getDtVencimentoStr());
    valorView.setText(context.getString(R.string.tv_tit_valor_previsto) + ": " + ficha.getValorPrevisto());

    if (ficha.isPago()) {
      pagamentoView.setText(context.getString(R.string.tv_tit_dt_pagto) + ": " + ficha.getDtPagamentoStr() + "   "
              + context.getString(R.string.tv_tit_valor_pago) + ": " + ficha.getValorPago());
      pagamentoView.setVisibility(View.VISIBLE);
    } else {
      pagamentoView.setVisibility(View.GONE);
    }

    // Filled once the slip has been fetched
    if (!ficha.getCodigoBarra().equals("")) {
      // getCodigoBarra must not be null; an empty string means no slip has been fetched for this
      // entry yet.
      codigoBarraView.setText(context.getString(R.string.tv_tit_codigo_barra) + ": " + ficha.getCodigoBarra());
      codigoBarraView.setVisibility(View.VISIBLE);
    } else {
      codigoBarraView.setVisibility(View.GONE);
    }

    // The same rule as the pay button of DetalheFichaFinanceira, which phones open instead
    if (AppUtils.isTablet(context) && AppState.getInstance().isBoletoEnabled() && !ficha.isPago() && !ficha.getSchedule()) {
      LayoutLoader.setButtonImage(context, payButton, "bt_padrao.png");
      // An entry with no barcode offers ficha_bt_gerar_boleto; after a successful fetch the same
      // button offers tv_btn_baixa_pdf.
      payButton.setText(ficha.getCodigoBarra().equals("") ? R.string.ficha_bt_gerar_boleto : R.string.tv_btn_baixa_pdf);
      payButton.setVisibility(View.VISIBLE);
      payButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          pay(ficha);
        }
      });
    } else {
      payButton.setVisibility(View.GONE);
    }

    return convertView;
  }

  /**
   * downloadBoleto and pay both build the name here, so both refer to the same file name: IdTitulo
   * 42 gives BolSop42.pdf.
   */
  private static String getFileName(int idTitulo) {
    return "BolSop" + idTitulo + ".pdf";
  }

  /**
   * A tap with an empty barcode only fetches the slip and returns; a tap with a stored barcode
   * goes to the save step.
   */
  private void pay(DadosFichaFinanceira ficha) {
    Activity activity = (Activity) context;
    if (ficha.getCodigoBarra().equals("")) {
      // Without network permission nothing is sent here, and the tap has no further effect.
      if (new NetworkChecker(activity).hasPermission()) {
        downloadBoleto(ficha);
      }
      return;
    }

    // Stored before the save starts, so the host can read it with getTituloId when the result for
    // request code 1 arrives.
    tituloId = ficha.getIdTitulo();
    // Empty URL and null callback: this instance is used only for createDocument or openFile.
    FileDownloader pdf = new FileDownloader(getFileName(tituloId), "", null);
    // From API 28 (P) on, the save goes through createDocument with request code 1; older versions
    // call openFile instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      pdf.createDocument(activity, 1);
    } else {
      pdf.openFile(activity);
    }
  }

  private void showMessage(String message) {
    // A null button listener just dismisses the dialog.
    new AlertDialog.Builder(context).setMessage(message)
            .setNegativeButton(context.getString(R.string.bt_ok), null).show();
  }

  /**
   * Asks the server for the slip of this entry, then downloads its PDF; the barcode line is shown
   * on the row once the PDF is in.
   */
  private void downloadBoleto(final DadosFichaFinanceira ficha) {
    // For IdTitulo 42 this is the Sophia URL, then url_gera_boleto, then ?IDTitulo=42.
    String url = AppState.getInstance().getSophiaUrl() + context.getString(R.string.url_gera_boleto)
            + "?IDTitulo=" + ficha.getIdTitulo();
    // Every exit path below dismisses this dialog: a server error, an unusable slip, the
    // download's success or error, and a failed request.
    final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.dialog_carregando));

    VolleyConnection conn = new VolleyConnection(context);
    conn.setListener(new VolleyConnection.ConnectionListener() {
      @Override
      public void onStart() {
      }

      @Override
      public void onSuccess(String response) {
        // A successful response may still carry a server error, marked by an ExceptionDetail key;
        // its message is shown instead of parsing a slip.
        if (response.indexOf("\"ExceptionDetail\":") > -1) {
          progressDialog.dismiss();
          showMessage(Parsers.parseErrorMessage(response, context));
          return;
        }

        final DadosFichaFinanceiraBoleto boleto = Parsers.parseFichaFinanceiraBoleto(response, context);
        // The slip is usable only with a PDF path and a non-empty digitable line; otherwise the
        // generic download error is shown.
        if (boleto == null || boleto.getCaminhoPDF() == null || boleto.getLinhaDigitavel() == null
                || boleto.getLinhaDigitavel().equals("")) {
          progressDialog.dismiss();
          showMessage(context.getString(R.string.erro_DownloadBoleto));
          return;
        }

        new FileDownloader(getFileName(ficha.getIdTitulo()), boleto.getCaminhoPDF(), new FileDownloader.Callback() {
          @Override
          public void onDownloadSuccess() {
            progressDialog.dismiss();
            // The barcode is stored only after the PDF is in, then the list redraws, which shows
            // the barcode and switches the button to the PDF download text.
            ficha.setCodigoBarra(boleto.getLinhaDigitavel());
            notifyDataSetChanged();
          }

          @Override
          public void onDownloadError() {
            progressDialog.dismiss();
            showMessage(context.getString(R.string.erro_DownloadBoleto));
          }
        }).startDownload(context);
      }

      @Override
      public void onError(int status, VolleyError error) {
        progressDialog.dismiss();
        // The error body is decoded with the charset from the response headers. With no body or an
        // unsupported charset it stays empty, and the generic message is shown.
        String responseBody = "";
        NetworkResponse response = error.networkResponse;
        if (response != null && response.data != null) {
          try {
            responseBody = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
          } catch (UnsupportedEncodingException e) {
            responseBody = "";
          }
        }
        if (responseBody.indexOf("\"ExceptionDetail\":") > -1) {
          showMessage(Parsers.parseErrorMessage(responseBody, context));
        } else {
          showMessage(context.getString(R.string.erro_DownloadBoleto));
        }
      }
    });
    conn.sendWithToken(url);
  }
}
