/*
 * Binds DadosOcorrencias entries to list rows that show a colored header with the date, plus
 * values for ocorrencia, aula, professor, disciplina and observacao. getView inflates a fresh row,
 * applies theme colors from LayoutLoader by key, and copies each field from the entry at the given
 * position. It then hides the title of each field that is blank. Any exception while binding is
 * logged at verbose level under the app name, and the row is returned as bound so far.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosOcorrencias;
import com.solranor.sophiaPadrao.R;

import app.connection.AppUtils;
import app.connection.LayoutLoader;

import java.util.ArrayList;

public class OcorrenciasAdapter extends BaseAdapter {

  private ArrayList items;
  private Context context;
  private LayoutInflater inflater = null;

  public OcorrenciasAdapter(Context context, ArrayList ocorrencias) {
    this.context = context;
    items = ocorrencias;
    inflater = LayoutInflater.from(context);
  }

  public int getCount() {
    return items.size();
  }

  /**
   * Returns the position rather than the DadosOcorrencias entry.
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
        convertView = inflater.inflate(R.layout.item_ocorrencia, parent, false);
      } else {
        convertView = LayoutInflater.from(this.context.getApplicationContext()).inflate(R.layout.item_ocorrencia, parent, false);
      }

      final TextView data = (TextView) convertView.findViewById(R.id.tv_data);
      final TextView ocorrencia = (TextView) convertView.findViewById(R.id.tv_ocorrencia);
      final TextView aula = (TextView) convertView.findViewById(R.id.tv_aula);
      final TextView professor = (TextView) convertView.findViewById(R.id.tv_professor);
      final TextView disciplina = (TextView) convertView.findViewById(R.id.tv_disciplina);
      final TextView observacao = (TextView) convertView.findViewById(R.id.tv_observacao);

      final TextView tituloAula = (TextView) convertView.findViewById(R.id.tv_titulo_aula);
      final TextView tituloProfessor = (TextView) convertView.findViewById(R.id.tv_titulo_professor);
      final TextView tituloDisciplina = (TextView) convertView.findViewById(R.id.tv_titulo_disciplina);
      final TextView tituloObservacao = (TextView) convertView.findViewById(R.id.tv_titulo_observacao);

      final LinearLayout topo = (LinearLayout) convertView.findViewById(R.id.bkg_ocorrencias_top);

      final TextView topoOcorrencia = (TextView) convertView.findViewById(R.id.tv_top_ocorrencia);

      // The header and date share the cell-top text color, values use CorOcorrenciasTexto, and
      // field titles use CorOcorrenciasTextoTitulo.
      topo.setBackgroundColor(LayoutLoader.getColor(this.context, "CorOcorrenciasTopo"));
      topoOcorrencia.setTextColor(LayoutLoader.getColor(this.context, "CorOcorrenciasTextoTopoCelula"));
      data.setTextColor(LayoutLoader.getColor(this.context, "CorOcorrenciasTextoTopoCelula"));
      ocorrencia.setTextColor(LayoutLoader.getColor(this.context, "CorOcorrenciasTexto"));
      aula.setTextColor(LayoutLoader.getColor(this.context, "CorOcorrenciasTexto"));
      professor.setTextColor(LayoutLoader.getColor(this.context, "CorOcorrenciasTexto"));
      disciplina.setTextColor(LayoutLoader.getColor(this.context, "CorOcorrenciasTexto"));
      observacao.setTextColor(LayoutLoader.getColor(this.context, "CorOcorrenciasTexto"));
      tituloAula.setTextColor(LayoutLoader.getColor(this.context, "CorOcorrenciasTextoTitulo"));
      tituloProfessor.setTextColor(LayoutLoader.getColor(this.context, "CorOcorrenciasTextoTitulo"));
      tituloDisciplina.setTextColor(LayoutLoader.getColor(this.context, "CorOcorrenciasTextoTitulo"));
      tituloObservacao.setTextColor(LayoutLoader.getColor(this.context, "CorOcorrenciasTextoTitulo"));

      data.setText(((DadosOcorrencias) items.get(position)).getDataHora());
      ocorrencia.setText(((DadosOcorrencias) items.get(position)).getOcorrencia());
      // An aula of "0" is shown as empty text; any other value, including a blank one, is shown as
      // is.
      if (((DadosOcorrencias) items.get(position)).getAula().equals("0"))
        aula.setText("");
      else
        aula.setText(((DadosOcorrencias) items.get(position)).getAula());
      professor.setText(((DadosOcorrencias) items.get(position)).getProfessor());
      disciplina.setText(((DadosOcorrencias) items.get(position)).getDisciplina());
      observacao.setText(((DadosOcorrencias) items.get(position)).getObservacao());

      // Only the titles are set to GONE, while the value views stay visible with empty text. Each
      // trim call throws on a null field, and the catch below logs it, which leaves the later
      // titles unhidden.
      if (((DadosOcorrencias) items.get(position)).getProfessor().trim().equals("")) {
        tituloProfessor.setVisibility(View.GONE);
      }
      if (((DadosOcorrencias) items.get(position)).getDisciplina().trim().equals("")) {
        tituloDisciplina.setVisibility(View.GONE);
      }
      if (((DadosOcorrencias) items.get(position)).getObservacao().trim().equals("")) {
        tituloObservacao.setVisibility(View.GONE);
      }
      // The aula title is hidden for "0" as well as for blank values, matching the empty text set
      // above: "0" and " " hide it, while "3" keeps it.
      if (((DadosOcorrencias) items.get(position)).getAula().equals("0") || ((DadosOcorrencias) items.get(position)).getAula().trim().equals("")) {
        tituloAula.setVisibility(View.GONE);
      }
    } catch (Exception ex) {
      // This catch also covers a non-DadosOcorrencias element or a position outside the list,
      // since every read casts and indexes items directly.
      Log.v(AppUtils.getAppName(), ex.toString());
    }
    return convertView;
  }

}
