package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosArquivos;
import com.solranor.sophiaPadrao.R;

import app.connection.LayoutLoader;
import app.download.FileItemController;

import java.util.ArrayList;

/**
 * List adapter for the files screen. Each row shows its group heading (textoTopo, "" for none),
 * the file's description, date and owner, and the buttons FileItemController drives: download
 * (or open the link when Tipo is not 1), waiting, open/save and delete.
 */
public class ArquivosAdapter extends BaseAdapter {
  private ArrayList items;
  private Activity activity;
  private LayoutInflater inflater = null;

  /**
   * The file whose open button was tapped last; ArquivosLista saves it to the place the user
   * picks.
   */
  private DadosArquivos selected;

  public ArquivosAdapter(Activity activity, ArrayList arquivos) {
    this.activity = activity;
    items = arquivos;
    inflater = LayoutInflater.from(activity);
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

  /**
   * Null until an open button has been tapped. After that it keeps the last file tapped, even if
   * the list changes.
   */
  public DadosArquivos getSelected() {
    return selected;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    // A new row every time: each file keeps its button views (setViewButtons) for the download
    // callbacks, so a row must not be reused for another file.
    convertView = inflater.inflate(R.layout.item_arquivos, parent, false);
    // Final so that the click and attach listeners below act on this row's file.
    final DadosArquivos item = (DadosArquivos) items.get(position);

    TextView topoView = (TextView) convertView.findViewById(R.id.tv_topo);
    TextView descricaoView = (TextView) convertView.findViewById(R.id.tv_descricao);
    TextView dataView = (TextView) convertView.findViewById(R.id.tv_data);
    TextView proprietarioView = (TextView) convertView.findViewById(R.id.tv_proprietario);
    final LinearLayout buttons = (LinearLayout) convertView.findViewById(R.id.ll_buttons);
    final ImageButton btDownload = (ImageButton) convertView.findViewById(R.id.bt_download_file);
    ImageButton btOpen = (ImageButton) convertView.findViewById(R.id.bt_open_file);
    ImageButton btDelete = (ImageButton) convertView.findViewById(R.id.bt_delete_file);
    final ImageView btWaiting = (ImageView) convertView.findViewById(R.id.bt_waiting);

    convertView.setBackgroundColor(LayoutLoader.getColor(activity, "CorFundoConteudo"));
    topoView.setTextColor(LayoutLoader.getColor(activity, "CorArquivoTitulo"));
    descricaoView.setTextColor(LayoutLoader.getColor(activity, "CorArquivoTitulo"));
    dataView.setTextColor(LayoutLoader.getColor(activity, "CorArquivoTexto"));
    proprietarioView.setTextColor(LayoutLoader.getColor(activity, "CorArquivoTexto"));

    // The heading shows on the first row of each group only
    if (item.getTextoTopo() == null || item.getTextoTopo().equals("")) {
      topoView.setVisibility(View.GONE);
    } else {
      topoView.setText(item.getTextoTopo());
      topoView.setVisibility(View.VISIBLE);
    }
    descricaoView.setText(item.getDescricao());
    dataView.setText(item.getData());
    proprietarioView.setText(item.getNomeProprietario());

    // The list also asks for rows it only measures, so the item takes the buttons of the row that
    // is shown, once it is attached
    convertView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        // This runs again each time the row is reattached, so the item always holds the buttons of
        // the row currently on screen.
        item.setViewButtons(buttons);
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
      }
    });
    // Visibility is worked out from the item on every bind. The waiting image shows while
    // downloading, open and delete show once the file is saved, and download shows otherwise. A
    // row rebuilt after a download therefore shows the current state.
    btWaiting.setVisibility(item.isDownloading() ? View.VISIBLE : View.GONE);
    btOpen.setVisibility(!item.isDownloading() && item.isArquivoSalvo() ? View.VISIBLE : View.GONE);
    btDelete.setVisibility(!item.isDownloading() && item.isArquivoSalvo() ? View.VISIBLE : View.GONE);
    btDownload.setVisibility(!item.isDownloading() && !item.isArquivoSalvo() ? View.VISIBLE : View.GONE);

    btDownload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only Tipo 1 is a file; any other entry is a link
        if (item.getTipo() == 1) {
          // The row switches to the waiting image before the download starts, so the download
          // button is already gone before a second tap can reach it.
          btDownload.setVisibility(View.GONE);
          btWaiting.setVisibility(View.VISIBLE);
          // Each tap builds a new FileItemController around the same item, so any state that must
          // last between taps is kept on the item.
          new FileItemController(item).startDownload(activity);
        } else {
          new FileItemController(item).openInBrowser(activity);
        }
      }
    });
    btOpen.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Set before the picker opens, so getSelected returns this file when the picker result
        // (request code 1) comes back.
        selected = item;
        new FileItemController(item).chooseSaveLocation(activity, 1);
      }
    });
    btDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new FileItemController(item).resetButtons(activity);
      }
    });

    return convertView;
  }
}
