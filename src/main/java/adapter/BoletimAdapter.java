/*
 * Feeds a ListView from a raw list whose elements must be DadosBoletim. Count, item and id all
 * come straight from that list. getView inflates item_boletim only when no recycled row is handed
 * in, then rewrites the description and its themed colour.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosBoletim;
import com.solranor.sophiaPadrao.R;

import app.connection.LayoutLoader;

import java.util.ArrayList;

/**
 * List adapter for the report cards: one row per DadosBoletim, showing its description.
 */
public class BoletimAdapter extends BaseAdapter {
  /**
   * getView casts each element to DadosBoletim, so an element of any other type fails there with a
   * ClassCastException.
   */
  private ArrayList items;
  private Context context;
  private LayoutInflater inflater = null;

  public BoletimAdapter(Context context, ArrayList items) {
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
    // The id is just the position, so it does not stay with an entry if the list changes.
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_boletim, parent, false);
    }

    TextView descricaoView = (TextView) convertView.findViewById(R.id.tv_descricao);
    descricaoView.setTextColor(LayoutLoader.getColor(context, "CorBoletimTextoTitulo"));
    descricaoView.setText(((DadosBoletim) items.get(position)).getDescricao());

    return convertView;
  }

}
