/*
 * Shows one list row per calendar day: a date header followed by a row for each of that day's
 * events whose description contains the search text, ignoring case. Each element of days is cast
 * to DadosCalendario when drawn, and text and header colours come from LayoutLoader keys. Event
 * rows are appended to the day's container while the row is drawn, so every getView call starts
 * from a freshly inflated item_evento layout.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosCalendario;
import com.solranor.sophia.beans.DadosEventoCalendario;
import com.solranor.sophiaPadrao.R;

import app.connection.LayoutLoader;

import java.util.ArrayList;

/**
 * The Class CalendarDayAdapter.
 */
public class CalendarDayAdapter extends BaseAdapter {

    /**
     * The context.
     */
    private Context context;
    /**
     * The days.
     */
    private ArrayList days;
    /**
     * The search text.
     */
    private String searchText;

    /**
     * Instantiates a new calendar day adapter.
     *
     * @param context    the context
     * @param days       the days
     * @param searchText the search text
     */
    public CalendarDayAdapter(Context context, ArrayList days, String searchText) {
        this.context = context;
        this.days = days;
        // An empty search text shows every event of the day, since any string contains the empty
        // string.
        this.searchText = searchText;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The inflater.
     */
    private LayoutInflater inflater = null;

    public int getCount() {
        // Days with no matching event still get a row that shows only the date header.
        return days.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            // Both branches inflate item_evento anew; reusing convertView would keep the event
            // rows appended to ll_item_evento by an earlier call and add new ones after them.
            if (convertView == null) { // create a new view of my layout
                convertView = inflater.inflate(R.layout.item_evento, parent, false);
            } else {
                LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
                convertView = inflater.inflate(R.layout.item_evento, parent, false);

            }

            TextView tvData = (TextView) convertView.findViewById(R.id.tv_data);
            tvData.setText(((DadosCalendario) days.get(position)).getData());

            LinearLayout llItemEvento = (LinearLayout) convertView.findViewById(R.id.ll_item_evento);
            LinearLayout llItemEventoSection = (LinearLayout) convertView.findViewById(R.id.bkg_eventos_section);

            tvData.setTextColor(LayoutLoader.getColor(context, "CorEventosTextoSectionPadrao"));
            llItemEventoSection.setBackgroundColor(LayoutLoader.getColor(context, "CorEventosSectionPadrao"));

            // buscar os eventos do dia que contêm o texto pesquisado e mostrar os nomes.
            ArrayList<DadosEventoCalendario> eventos = ((DadosCalendario) days.get(position)).getEventos();

            for (DadosEventoCalendario eventItem : eventos) {

                // Both sides are upper-cased, so a description "Prova final" matches the search
                // text "pro" or "FINAL".
                if (eventItem.getDescricao().toUpperCase().contains(searchText.toUpperCase())) {

                    View rowView = LayoutInflater.from(
                            context.getApplicationContext()).inflate(
                            R.layout.item_lista_evento, parent, false);

                    // Cor holds a hex colour without the hash, so "FF0000" becomes "#FF0000"; null
                    // or empty keeps the layout's background, and a value parseColor rejects
                    // throws, which the catch below takes, so that day's later events are not
                    // added.
                    if (eventItem.getCor() != null && !eventItem.getCor().equals("")) {

                        rowView.setBackgroundColor(Color.parseColor("#" + eventItem.getCor()));

                    }

                    TextView tvEvento = (TextView) rowView
                            .findViewById(R.id.tv_evento);
                    TextView tvDataEvento = (TextView) rowView
                            .findViewById(R.id.tv_data_evento);

                    tvEvento.setTextColor(LayoutLoader.getColor(context, "CorEventosTextoTitulo"));
                    tvDataEvento.setTextColor(LayoutLoader.getColor(context, "CorEventosTexto"));

                    tvEvento.setText(eventItem.getDescricao());
                    tvDataEvento.setText(eventItem.getHorario());

                    // Rows stack inside ll_item_evento in the order getEventos returns them.
                    llItemEvento.addView(rowView);
                }
            }

        } catch (Exception e) {
            // Any exception ends filling this row, and the partly filled view is still returned.
            e.getMessage();
        }

        return convertView;


    }

}
