/*
 * Binds a list of DadosAviso objects to ListView rows, each with a title and an HTML description
 * shown in a WebView. getView inflates the row, applies theme colors looked up in LayoutLoader by
 * key, and loads the description HTML. Touches on the WebView are consumed. On release they become
 * an item click on the ListView passed to the constructor, so the list's own click handling also
 * covers the description area.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosAviso;
import com.solranor.sophiaPadrao.R;

import app.connection.LayoutLoader;

import java.util.ArrayList;

public class AvisosAdapter extends BaseAdapter {

  private ArrayList items;
  private Context context;
  private LayoutInflater inflater = null;
  /**
   * Target of performItemClick when a row's WebView is tapped, so it must be the list this adapter
   * feeds.
   */
  private ListView listView;

  public AvisosAdapter(Context context, ArrayList items, ListView listView) {
    this.context = context;
    this.items = items;
    inflater = LayoutInflater.from(context);
    this.listView = listView;
  }

  public int getCount() {
    return items.size();
  }

  /**
   * Returns the position itself rather than the DadosAviso, so callers must read the entry from
   * their own list.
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
        convertView = inflater.inflate(R.layout.item_avisos, parent, false);
      } else {
        convertView = LayoutInflater.from(this.context.getApplicationContext()).inflate(R.layout.item_avisos, parent, false);
      }

      final TextView titulo = (TextView) convertView.findViewById(R.id.tv_titulo);
      final WebView descricao = (WebView) convertView.findViewById(R.id.tv_descricao);

      titulo.setText(((DadosAviso) items.get(position)).getTitulo());
      titulo.setTextColor(LayoutLoader.getColor(context, "CorAvisosTitulo"));
      ((TextView) convertView.findViewById(R.id.tv_mais)).setTextColor(LayoutLoader.getColor(context, "CorAvisosTitulo"));
      ((LinearLayout) convertView.findViewById(R.id.ll_separator)).setBackgroundColor(LayoutLoader.getColor(context, "CorDivisorias"));

      descricao.setClickable(false);
      descricao.setLongClickable(false);
      descricao.setFocusable(false);
      descricao.setFocusableInTouchMode(false);
      descricao.setBackgroundColor(Color.TRANSPARENT);

      // The touch listener reads this tag back as the index of the clicked item.
      descricao.setTag(position);

      descricao.setVerticalScrollBarEnabled(false);
      descricao.setHorizontalScrollBarEnabled(false);

      descricao.setOnTouchListener(new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

          // repassa o toque na descrição como clique no item da lista
          switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
              listView.performItemClick(v, (int) v.getTag(), 0);
          }

          // Returning true consumes every event, including down and move, so the WebView itself
          // never scrolls or reacts to the touch.
          return true;

        }
      });

      // With a null base URL and the text/html type, the WebView renders the description string as
      // an HTML page.
      descricao.loadDataWithBaseURL(null, ((DadosAviso) items.get(position)).getDescricao(), "text/html", "utf-8", null);
    } catch (Exception ex) {
    }

    // Any exception during binding is swallowed, so a row can come back partly filled, for example
    // with its title but no description.
    return convertView;
  }

}
