/*
 * Shows a RecyclerView of school cards, each with the school's mobile description and its logo
 * loaded by Glide, cropped to a circle and shown with a placeholder until it arrives. Each element
 * of schools is cast to SchoolsBeans when bound. A click on a card is passed, with the holder's
 * adapter position, to the listener set through setOnSchoolClickListener; with no listener set,
 * clicks do nothing.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.solranor.sophia.beans.SchoolsBeans;
import com.solranor.sophiaPadrao.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.util.List;

public class SchoolListAdapter extends RecyclerView.Adapter<SchoolListAdapter.SchoolViewHolder> {

	private List schools = null;
	private Context context = null;
	
	public class SchoolViewHolder extends RecyclerView.ViewHolder {
	    CardView card;
	    TextView schoolName;
	    ImageView logo;
	    public SchoolViewHolder(View itemView) {
	        super(itemView);
	        card = (CardView)itemView.findViewById(R.id.cv);
	        schoolName = (TextView)itemView.findViewById(R.id.school_name);
	        logo = (ImageView)itemView.findViewById(R.id.school_logo);
	        // The listener field is read at click time, so a listener set after the holders were
	        // created still receives clicks.
	        card.setOnClickListener(new View.OnClickListener() {
				
				
				public void onClick(View v) {
					
					if (listener != null) {
	                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the
	                    // holder's item was removed or the layout is pending, so a receiver that
	                    // indexes the list has to allow for it.
	                    listener.onItemClick(v, getAdapterPosition());
	                }
					
				}
			});
	    }
	}

	public SchoolListAdapter(List schools, Context context) { 
		this.schools = schools;
		this.context = context;
	}
	
	
	public int getItemCount() {
		
		return schools.size();
	}

	public void onBindViewHolder(SchoolViewHolder holder, int position) {
		
		bindSchool(holder, position);
		
	}

	public SchoolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		// attachToRoot is false because RecyclerView adds the view itself; parent only supplies
		// the layout params.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_school_card, parent, false);
		SchoolViewHolder holder = new SchoolViewHolder(view);
		
		return holder;
	}
	
	
	public void bindSchool(SchoolViewHolder holder, int position){
		
		holder.schoolName.setText(((SchoolsBeans)schools.get(position)).getDescricaoMobile());
		// Glide is tied to this adapter's context, so loads follow that context's lifecycle; the
		// CircleCrop applies to the loaded logo.
		Glide.with(this.context).load(((SchoolsBeans)schools.get(position)).getLogoURL()).apply(new RequestOptions().placeholder(R.drawable.logo_sophia_school).transform(new CircleCrop())).into(holder.logo);
		
	}

	
	public void setSchools(List schools){
		
		// The list is only swapped; the RecyclerView sees the change once one of the adapter's
		// notify methods is called.
		this.schools = schools; 
		
	}
	
	public interface OnSchoolClickListener {
		void onItemClick(View v, int position);
    }
	
	public void setOnSchoolClickListener(OnSchoolClickListener listener){
		
		this.listener = listener; 
		
	}
	
	private OnSchoolClickListener listener = null;
}
