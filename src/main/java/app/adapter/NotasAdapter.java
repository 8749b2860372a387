/*
 * Binds DadosNotas entries to list rows, each showing disciplina and descricao plus labeled fields
 * fed by getDataHora, getNota, getTurma and getEtapa, and a comma-joined list from getSetores.
 * getView inflates a fresh row, paints it with theme colors looked up in LayoutLoader by key, then
 * fills each value. It hides a label and value pair when its data is absent. The TextView fields
 * are instance state reassigned on every getView call, so they only ever point at the row being
 * bound at that moment.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosNotas;
import com.solranor.sophiaPadrao.R;

import app.connection.LayoutLoader;

import java.util.ArrayList;

public class NotasAdapter extends BaseAdapter {
  private ArrayList items;
  private Context context;
  private LayoutInflater inflater = null;

  /**
   * These hold the views of the row currently being bound and are overwritten by each getView
   * call, so nothing outside that call should rely on them.
   */
  private TextView disciplinaView;
  private TextView descricaoView;
  private TextView tituloDataView;
  private TextView dataView ;
  private TextView tituloNotaView ;
  private TextView notaView;
  private TextView tituloTurmaView ;
  private TextView turmaView ;
  private TextView tituloEtapaView ;
  private TextView etapaView ;
  private TextView tituloSetorView ;
  private TextView setorView ;
  private RelativeLayout setorLayout;

  public NotasAdapter(Context context, ArrayList notas) {
    this.context = context;
    items = notas;
    inflater = LayoutInflater.from(context);
  }

  public int getCount() {
    return items.size();
  }

  /**
   * Returns the position, not the DadosNotas, so click handlers cannot obtain the entry from here.
   */
  public Object getItem(int position) {
    return position;
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {

    try {

      // sempre infla uma nova view, mesmo quando há uma view reciclada
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.item_notas, parent, false);
      } else {
        convertView = LayoutInflater.from(this.context.getApplicationContext()).inflate(R.layout.item_notas, parent, false);
      }

      disciplinaView = (TextView) convertView.findViewById(R.id.tv_disciplina);
      descricaoView = (TextView) convertView.findViewById(R.id.tv_descricao);
      tituloDataView = (TextView) convertView.findViewById(R.id.tv_tituloData);
      dataView = (TextView) convertView.findViewById(R.id.tv_data);
      tituloNotaView = (TextView) convertView.findViewById(R.id.tv_tituloNota);
      notaView = (TextView) convertView.findViewById(R.id.tv_Nota) ;
      tituloTurmaView = (TextView) convertView.findViewById(R.id.tv_tituloTurma);
      turmaView = (TextView) convertView.findViewById(R.id.tv_Turma);
      tituloEtapaView = (TextView) convertView.findViewById(R.id.tv_tituloEtapa);
      etapaView = (TextView) convertView.findViewById(R.id.tv_Etapa) ;
      tituloSetorView = (TextView) convertView.findViewById(R.id.tv_tituloSetor);
      setorView = (TextView) convertView.findViewById(R.id.tv_Setor) ;
      setorLayout = (RelativeLayout) convertView.findViewById(R.id.rl_setor);

      final LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.app);
      ll.setBackgroundColor(LayoutLoader.getColor(context, "CorFundoConteudo"));

      disciplinaView.setTextColor(LayoutLoader.getColor(context, "CorNotasTitulo"));
      descricaoView.setTextColor(LayoutLoader.getColor(context, "CorNotasTexto"));
      tituloDataView.setTextColor(LayoutLoader.getColor(context, "CorNotasTitulo"));
      dataView.setTextColor(LayoutLoader.getColor(context, "CorNotasTexto"));
      tituloNotaView.setTextColor(LayoutLoader.getColor(context, "CorNotasTitulo"));
      notaView.setTextColor(LayoutLoader.getColor(context, "CorNotasTexto"));
      tituloTurmaView.setTextColor(LayoutLoader.getColor(context, "CorNotasTitulo"));
      turmaView.setTextColor(LayoutLoader.getColor(context, "CorNotasTexto"));
      tituloEtapaView.setTextColor(LayoutLoader.getColor(context, "CorNotasTitulo"));
      etapaView.setTextColor(LayoutLoader.getColor(context, "CorNotasTexto"));
      tituloSetorView.setTextColor(LayoutLoader.getColor(context, "CorNotasTitulo"));
      setorView.setTextColor(LayoutLoader.getColor(context, "CorNotasTexto"));
      ((LinearLayout) convertView.findViewById(R.id.bkg_separator)).setBackgroundColor(LayoutLoader.getColor(context, "CorDivisorias"));

      DadosNotas dados = ((DadosNotas) items.get(position));

      disciplinaView.setText(dados.getDisciplina());
      descricaoView.setText(dados.getDescricao());

      // A value counts as absent when it is null, empty or the string "-1", and the same test is
      // repeated for nota, turma and etapa. Null passes safely because both equals calls on
      // literals return false for it before the explicit null check runs.
      if (!"-1".equals(dados.getDataHora()) && !"".equals(dados.getDataHora()) && dados.getDataHora() != null) {
        // The label depends only on length: a value of ten or more characters gets tv_TituloData,
        // while a shorter one, such as five characters, gets tv_TituloHora.
        if (dados.getDataHora().length() >= 10)
          tituloDataView.setText(this.context.getString(R.string.tv_TituloData));
        else
          tituloDataView.setText(this.context.getString(R.string.tv_TituloHora));

        dataView.setText(dados.getDataHora());
      } else {
        // INVISIBLE keeps the empty pair's space in the layout, unlike the GONE used for sectors
        // below.
        tituloDataView.setVisibility(View.INVISIBLE);
        dataView.setVisibility(View.INVISIBLE);
      }

      if (!"-1".equals(dados.getNota()) && !"".equals(dados.getNota()) && dados.getNota() != null)
        notaView.setText(dados.getNota());
      else {
        tituloNotaView.setVisibility(View.INVISIBLE);
        notaView.setVisibility(View.INVISIBLE);
      }

      if (!"-1".equals(dados.getTurma()) && !"".equals(dados.getTurma()) && dados.getTurma() != null)
        turmaView.setText(dados.getTurma());
      else {
        tituloTurmaView.setVisibility(View.INVISIBLE);
        turmaView.setVisibility(View.INVISIBLE);
      }

      if (!"-1".equals(dados.getEtapa()) && !"".equals(dados.getEtapa()) && dados.getEtapa() != null)
        etapaView.setText(dados.getEtapa());
      else {
        tituloEtapaView.setVisibility(View.INVISIBLE);
        etapaView.setVisibility(View.INVISIBLE);
      }

      String listaSetores = "";
      // The separator is added only after a non-empty prefix, so ["A", "B"] gives "A, B" and ["",
      // "B"] gives "B". A null list throws and leaves the row partly bound.
      for (String s : dados.getSetores()) {
        if (!listaSetores.equals(""))
          listaSetores += ", ";

        listaSetores += s;
      }

      setorView.setText(listaSetores);

      // With no sectors, the label, the value and their rl_setor container are all removed, so the
      // row collapses instead of leaving a gap.
      if (listaSetores.trim().equals("")) {
        tituloSetorView.setVisibility(View.GONE);
        setorView.setVisibility(View.GONE);
        setorLayout.setVisibility(View.GONE);
      }

    } catch (Exception ex) {
    }

    // Exceptions from any step are swallowed, and the row is returned as far as binding got.
    return convertView;
  }

}
