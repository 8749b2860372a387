/*
 * Fills one list row per calendar event: each element of items is cast to DadosEventoCalendario
 * and shown with its description as title, its time as the second line and its own hex colour as
 * background. Text colours come from a LayoutLoader key, and a fresh item_eventos_calendario view
 * is inflated for every position.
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

import com.solranor.sophia.beans.DadosEventoCalendario;
import com.solranor.sophiaPadrao.R;

import app.connection.LayoutLoader;

import java.util.ArrayList;

public class EventListAdapter extends BaseAdapter {

	
	private LayoutInflater inflater = null;
	private Context context;
	private ArrayList items;
	
	public EventListAdapter(Context context, ArrayList items){
		this.context = context;
		this.items = items;
		
		inflater = LayoutInflater.from(context);
	}
	
	
	public int getCount() {
		return items.size();
	}

	
	public Object getItem(int position) {
		// Unlike getItemId, which returns the position, this returns the event object itself.
		return items.get(position);
	}

	
	public long getItemId(int position) {
		return position;
	}

    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            // Both branches inflate a new view, so a background colour set for a coloured event
            // cannot carry over to a later row that has no colour.
            if (convertView == null) { // create a new view of my layout
                convertView = inflater.inflate(R.layout.item_eventos_calendario, parent, false);
            } else {
                LayoutInflater infalInflater = LayoutInflater.from(context.getApplicationContext());
                convertView = infalInflater.inflate(R.layout.item_eventos_calendario, parent, false);


            }

            TextView titulo = (TextView) convertView.findViewById(R.id.tv_titulo);
            TextView data = (TextView) convertView.findViewById(R.id.tv_data);
            LinearLayout bkg = (LinearLayout) convertView.findViewById(R.id.ll_evento);

            // Text colours come from LayoutLoader keys, so both lines follow the configured
            // theme rather than fixed resources.
            titulo.setTextColor(LayoutLoader.getColor(context, "CorCalendarioTextoEvento"));
            data.setTextColor(LayoutLoader.getColor(context, "CorCalendarioTextoEvento"));
            titulo.setText(((DadosEventoCalendario) items.get(position)).getDescricao());

            // A positive getListaChamada adds a marker after the time, so "08:00" is shown as
            // "08:00  + ".
            if (((DadosEventoCalendario) items.get(position)).getListaChamada() > 0) {
                data.setText(((DadosEventoCalendario) items.get(position)).getHorario() + "  + ");
            } else {
                data.setText(((DadosEventoCalendario) items.get(position)).getHorario());
            }

            // Cor is hex without the hash, so "00FF00" becomes "#00FF00"; null or empty keeps the
            // layout background, and a value parseColor rejects throws into the catch below,
            // leaving the row as filled so far.
            if (((DadosEventoCalendario) items.get(position)).getCor() != null && !((DadosEventoCalendario) items.get(position)).getCor().equals("")) {
                bkg.setBackgroundColor(Color.parseColor("#" + ((DadosEventoCalendario) items.get(position)).getCor()));
            }

        } catch (Exception e) {
            // errors while filling the row are ignored
        }

        return convertView;


    }

}
