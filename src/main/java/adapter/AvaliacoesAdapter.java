package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosAvaliacaoBoletim;
import com.solranor.sophiaPadrao.R;

import app.connection.LayoutLoader;

import java.util.ArrayList;

/**
 * List adapter for the assessments of a subject or sector. Date, grade, class average and weight
 * are hidden with their titles when their value is null, blank or "-1".
 */
public class AvaliacoesAdapter extends BaseAdapter {
  private ArrayList items;
  private Context context;
  private LayoutInflater inflater = null;

  public AvaliacoesAdapter(Context context, ArrayList items) {
    this.context = context;
    this.items = items;
    inflater = LayoutInflater.from(context);
  }

  public int getCount() {
    return items.size();
  }

  public Object getItem(int position) {
    return items.get(position);
  }

  public long getItemId(int position) {
    // Ids are positions, so an item's id changes when the list is reordered or an earlier item is
    // removed.
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_avaliacoes, parent, false);
    }

    // Every entry must be a DadosAvaliacaoBoletim. Any other type in the list throws
    // ClassCastException here.
    DadosAvaliacaoBoletim dados = (DadosAvaliacaoBoletim) items.get(position);

    TextView descricaoView = (TextView) convertView.findViewById(R.id.tv_descricao);
    descricaoView.setTextColor(LayoutLoader.getColor(context, "CorBoletimTextoTitulo"));
    descricaoView.setText(dados.getDescricao());

    bind(convertView, R.id.tv_titulo_data, R.id.tv_data, dados.getDataHora());
    bind(convertView, R.id.tv_titulo_nota, R.id.tv_nota, dados.getNotaAluno());
    bind(convertView, R.id.tv_titulo_media_turma, R.id.tv_media_turma, dados.getMediaTurma());
    bind(convertView, R.id.tv_titulo_peso, R.id.tv_peso, dados.getPeso());

    return convertView;
  }

  /**
   * Shows value with its title, or hides both when the value is absent. Both branches set the
   * visibility, so a recycled row never keeps the state of the row it showed before.
   */
  private void bind(View row, int titleId, int valueId, String value) {
    TextView titleView = (TextView) row.findViewById(titleId);
    TextView valueView = (TextView) row.findViewById(valueId);
    titleView.setTextColor(LayoutLoader.getColor(context, "CorBoletimTextoTitulo"));
    valueView.setTextColor(LayoutLoader.getColor(context, "CorBoletimTexto"));
    int visibility = View.VISIBLE;
    // The "-1" test is exact and untrimmed, so " -1" is still shown. A null value stops at the
    // first test and never reaches trim.
    if (value == null || value.trim().equals("") || value.equals("-1")) {
      visibility = View.GONE;
    }
    // The text is set even when both views are hidden, and a null value leaves the view empty.
    valueView.setText(value);
    titleView.setVisibility(visibility);
    valueView.setVisibility(visibility);
  }

}
