/*
 * Drives an expandable report-card list whose groups are DadosDisciplinaBoletim subjects and whose
 * children are each subject's DadosSetorBoletim sectors. getGroupView copies the subject's
 * averages, classes given, absences and absence percentage into shared fields, and the first child
 * of a group shows those values in a summary header. Because the fields hold whatever group was
 * drawn last, getChildView draws its own group again on the hidden summaryGroup view before
 * reading them. Later children hide that header and show only the sector's name, average and a
 * marker when the sector has assessments.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosDisciplinaBoletim;
import com.solranor.sophia.beans.DadosSetorBoletim;
import com.solranor.sophiaPadrao.R;

import app.connection.LayoutLoader;

import java.util.ArrayList;

/**
 * The Class GradesExpandableAdapter.
 */
public class GradesExpandableAdapter extends BaseExpandableListAdapter {

	/** The context. */
	private Context context;
	
	/** The groups. */
	private ArrayList groups;
	
	/** The student average. */
	private String studentAverage;
	
	/** The class average. */
	private String classAverage;
	
	/** The classes given. */
	private String classesGiven;
	
	/** The absences. */
	private String absences;
	
	/** The absence percent. */
	private String absencePercent;

	/** A group row, never shown, that a first child draws its own group on to fill the summary fields. */
	private View summaryGroup;

	/**
	 * Instantiates a new grades expandable adapter.
	 *
	 * @param context the context
	 * @param groups the groups
	 */
	public GradesExpandableAdapter(Context context, ArrayList groups) {

		this.context = context;
		// Only the list is stored; the summary fields stay null until getGroupView first runs.
		this.groups = groups;

	}

	
	public Object getChild(int groupPosition, int childPosition) {

		// childPosition indexes the sector list of the subject at groupPosition.
		return ((DadosDisciplinaBoletim) groups.get(groupPosition))
				.getSetores().get(childPosition);

	}
	
	
	public long getChildId(int groupPosition, int childPosition) {

		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}
	
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

	    TextView descricao = null;
		TextView  nota= null;
		TextView  mais= null;
		LinearLayout  separator= null;
		
		TextView notaAluno = null; 
		TextView tituloAluno = null;
		TextView notaTurma = null; 
		TextView tituloTurma = null;
		
		TextView aulasDadas = null; 
		TextView tituloAulasDadas = null;
		
		TextView faltas = null;
		TextView tituloFaltas = null;
		TextView percentFaltas = null;
		TextView tituloPercentFaltas = null;
		
		RelativeLayout line = null;
		
		// studentAverage and the other summary fields are only filled by getGroupView, so the
		// first child draws its own group again before reading them.
		DadosSetorBoletim setor = (DadosSetorBoletim) getChild(
				groupPosition, childPosition);
		
		            // A given convertView is reused, so every branch below sets each visibility it
		            // relies on; inflating with a null root ignores the layout params of the
		            // item's root element.
		            if (convertView == null) {

		                LayoutInflater infalInflater = (LayoutInflater) context
		                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		                convertView = infalInflater.inflate(
		                        R.layout.item_detalhe_boletim, null);

		            }
		        
		            RelativeLayout rl = (RelativeLayout) convertView
		                    .findViewById(R.id.RelativeLayout1);
		            rl.setBackgroundColor(LayoutLoader.getColor(context,
		                    "CorFundoConteudo"));

		        // the first child also shows the summary of the group
		        if (childPosition == 0) {
		        	
		        	// The last group drawn may be another one, for example when scrolling back up.
		        	summaryGroup = getGroupView(groupPosition, true, summaryGroup, parent);
		        	((LinearLayout) convertView.findViewById(R.id.ll_topoSetor)).setBackgroundColor(LayoutLoader.getColor(context,
		                    "CorTopoDetalheDisciplina"));
		        	// summaryGroup is passed back into getGroupView above, so after the first call
		        	// the same hidden view is refilled instead of inflated again; the header is
		        	// made visible here because a reused view may come from a later child that hid
		        	// it.
		        	convertView.findViewById(R.id.ll_topoSetor).setVisibility(View.VISIBLE);
		            
		            notaAluno = (TextView) convertView.findViewById(R.id.tv_nota_aluno);
		            notaTurma = (TextView) convertView.findViewById(R.id.tv_nota_turma);
		         
		            tituloAluno = (TextView) convertView.findViewById(R.id.tv_titulo_aluno);
		            tituloTurma = (TextView) convertView.findViewById(R.id.tv_titulo_turma);

		            tituloAulasDadas = (TextView) convertView.findViewById(R.id.tv_titulo_aulas_dadas);
		            aulasDadas = (TextView) convertView.findViewById(R.id.tv_aulas_dadas);

		            tituloFaltas = (TextView) convertView.findViewById(R.id.tv_titulo_faltas);
		            faltas = (TextView) convertView.findViewById(R.id.tv_faltas);
		            tituloPercentFaltas = (TextView) convertView.findViewById(R.id.tv_titulo_perc_faltas);
		            percentFaltas = (TextView) convertView.findViewById(R.id.tv_perc_faltas);
		            
		            line = (RelativeLayout) convertView.findViewById(R.id.rl_aluno_turma);
		            LinearLayout linha = (LinearLayout) convertView.findViewById(R.id.rl_faltas_turma);
		            
		            tituloAluno.setTextColor(LayoutLoader.getColor(context, "CorBoletimTextoTitulo"));
		            notaAluno.setTextColor(LayoutLoader.getColor(context, "CorBoletimTexto"));
					
					tituloTurma.setTextColor(LayoutLoader.getColor(context, "CorBoletimTextoTitulo"));
		            notaTurma.setTextColor(LayoutLoader.getColor(context, "CorBoletimTexto"));
		            
		            tituloAulasDadas.setTextColor(LayoutLoader.getColor(context, "CorBoletimTextoTitulo"));
					aulasDadas.setTextColor(LayoutLoader.getColor(context, "CorBoletimTexto"));

					tituloFaltas.setTextColor(LayoutLoader.getColor(context, "CorBoletimTextoTitulo"));
					faltas.setTextColor(LayoutLoader.getColor(context, "CorBoletimTexto"));
					
					tituloPercentFaltas.setTextColor(LayoutLoader.getColor(context, "CorBoletimTextoTitulo"));
					percentFaltas.setTextColor(LayoutLoader.getColor(context, "CorBoletimTexto"));
		            
		            // These values were just set by the getGroupView call for this same group.
		            notaAluno.setText(studentAverage);
		            notaTurma.setText(classAverage);  
		            
		            aulasDadas.setText(classesGiven); 
		            
		            faltas.setText(absences);  
		            // The percent sign is appended even when the value is then hidden, so "-1" is
		            // set as "-1%" but stays invisible.
		            percentFaltas.setText(absencePercent + "%");  
		            
					boolean flagAluno = false, flagTurma = false, flagAulasDadas = false, flagFaltas = false, flagPercenFaltas = false;
					
		            // A summary value counts as present unless it is "-1" or blank; the fields
		            // must be non-null, since equals and trim are called on them.
		            if (!studentAverage.equals("-1") && !studentAverage.trim().equals("")) {
		            	
		            	flagAluno = true; 		            	
		            	tituloAluno.setVisibility(View.VISIBLE);
		            	notaAluno.setVisibility(View.VISIBLE);
		            	
		            } else {
		            	
		            	// INVISIBLE rather than GONE, so the hidden pair still takes its space in
		            	// the line.
		            	tituloAluno.setVisibility(View.INVISIBLE);
			            notaAluno.setVisibility(View.INVISIBLE);
		            	
		            	
		            }
		            
// Same present test as the student average, for the class average.
if (!classAverage.equals("-1") && !classAverage.trim().equals("")) {
		            	
		            	flagTurma = true; 
		            	tituloTurma.setVisibility(View.VISIBLE);
		            	notaTurma.setVisibility(View.VISIBLE);
		            	
		            	
		            } else {
		            	
		            	tituloTurma.setVisibility(View.INVISIBLE);
			            notaTurma.setVisibility(View.INVISIBLE);
		            	
		            }
		            
// Same present test for the number of classes given.
if (!classesGiven.equals("-1") && !classesGiven.trim().equals("")) {
	            	
	            	flagAulasDadas = true; 	            	
	            	tituloAulasDadas.setVisibility(View.VISIBLE);
	            	aulasDadas.setVisibility(View.VISIBLE);
	            	
	            } else {
	            	
	            	tituloAulasDadas.setVisibility(View.INVISIBLE);
		            aulasDadas.setVisibility(View.INVISIBLE);
	            	
	            }
			
// Same present test for the absence count.
if (!absences.equals("-1") && !absences.trim().equals("")) {
	            	
	            	flagFaltas = true; 	            	
	            	tituloFaltas.setVisibility(View.VISIBLE);
	            	faltas.setVisibility(View.VISIBLE);
	            	
	            } else {
	            	
	            	tituloFaltas.setVisibility(View.INVISIBLE);
		            faltas.setVisibility(View.INVISIBLE);
	            	
	            }

// The percentage was reformatted in getGroupView, so "0" stays "0" and counts as present here.
if (!absencePercent.equals("-1") && !absencePercent.trim().equals("")) {
	
	flagPercenFaltas = true; 	            	
	percentFaltas.setVisibility(View.VISIBLE);
	tituloPercentFaltas.setVisibility(View.VISIBLE);
	
} else {
	
	percentFaltas.setVisibility(View.INVISIBLE);
	tituloPercentFaltas.setVisibility(View.INVISIBLE);
	
}

// The averages line collapses only when both averages are missing; for example student "7,5" with
// class "-1" keeps the line and hides just the class pair.
line.setVisibility(!flagAluno && !flagTurma ? View.GONE : View.VISIBLE);

// The attendance line collapses only when classes given, absences and percentage are all missing.
linha.setVisibility(!flagAulasDadas && !flagFaltas && !flagPercenFaltas ? View.GONE : View.VISIBLE);

		        } else {   

		        	// Later children hide the summary header; its colour is still set so the view
		        	// matches if it is reused as a first child.
		        	LinearLayout ll_topoSetor = (LinearLayout) convertView.findViewById(R.id.ll_topoSetor);		        		
		            ll_topoSetor.setBackgroundColor(LayoutLoader.getColor(context, "CorTopoDetalheDisciplina"));
		            ll_topoSetor.setVisibility(View.GONE);
		            
		        } 

		            descricao = (TextView) convertView.findViewById(R.id.tv_descricao);
		            nota = (TextView) convertView.findViewById(R.id.tv_nota);
		            mais = (TextView) convertView.findViewById(R.id.tv_mais); 
		            separator = (LinearLayout) convertView.findViewById(R.id.ll_separator);

		            descricao.setTextColor(LayoutLoader.getColor(context, "CorBoletimTextoTitulo"));
		            nota.setTextColor(LayoutLoader.getColor(context, "CorBoletimTextoTitulo"));
		            mais.setTextColor(LayoutLoader.getColor(context, "CorBoletimTextoTitulo"));

		            separator.setBackgroundColor(LayoutLoader.getColor(context, "CorDivisorias"));

		            descricao.setText(setor.getDescricao());
		            // The sector's average is shown as given, without the "-1" or blank test used
		            // for the summary.
		            nota.setText(setor.getMediaAluno());

		            // The "more" marker is hidden when the sector has no assessments.
		            if (setor.getAvaliacoes().size() == 0) {
		                mais.setVisibility(View.INVISIBLE);
		            } else {
		                mais.setVisibility(View.VISIBLE);
		            }

		return convertView;
	}

	
	public int getChildrenCount(int groupPosition) {
		// A subject with no sectors has no children, so it cannot expand.
		return ((DadosDisciplinaBoletim) groups.get(groupPosition)).getSetores().size();
	}

	
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);

	}

	public int getGroupCount() {
		return groups.size();
	}

	
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		TextView descricao;
		TextView  nota;
		TextView  mais;
		
		DadosDisciplinaBoletim disciplina = (DadosDisciplinaBoletim) getGroup(groupPosition);

            if (convertView == null) {

                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = infalInflater.inflate(
                        R.layout.item_detalhe_boletim_grupo, null);
            }

            LinearLayout itemGrupo = (LinearLayout) convertView.findViewById(R.id.rl_item_grupo);
            itemGrupo.setBackgroundColor(LayoutLoader.getColor(context, "CorFundoConteudo"));

            RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.relative);
            rl.setBackgroundColor(LayoutLoader.getColor(context, "BoletimCorFundoCell"));

            // values shown in the summary of the first child
            studentAverage = disciplina.getMediaAluno();
            classAverage = disciplina.getMediaTurma();
            classesGiven = disciplina.getAulasDadas();
            absences = disciplina.getFaltas();
            // These fields are shared with getChildView, so whichever group was drawn last decides
            // what the next first child reads unless it redraws its own group.
            absencePercent = disciplina.getPercentual();

            // "0", "-1" and a blank value are left as they are; any other value is reformatted to
            // two decimals with a comma, for example "12.5" becomes "12,50".
            if (!absencePercent.equals("0") && !absencePercent.equals("-1") && !absencePercent.trim().equals("")) {

                // "%.2f" rounds to two decimals in the default locale, so "33.333" gives "33.33";
                // where that locale already writes a comma, the replace below changes nothing.
                absencePercent = String.format("%.2f", Double.parseDouble(absencePercent));

                absencePercent = absencePercent.replace(".", ",");

            }

            descricao = (TextView) convertView.findViewById(R.id.tv_descricao);
            nota = (TextView) convertView.findViewById(R.id.tv_nota);
            mais = (TextView) convertView.findViewById(R.id.tv_mais);
            ImageView  seta = (ImageView )convertView.findViewById(R.id.iv_seta);

            descricao.setTextColor(LayoutLoader.getColor(context,
                    "CorTextoTituloDetalheDisciplina"));

            nota.setTextColor(LayoutLoader.getColor(context,
                    "CorTextoTituloDetalheDisciplina"));

            mais.setTextColor(LayoutLoader.getColor(context,
                    "CorTextoTituloDetalheDisciplina"));

            descricao.setText(disciplina.getDescricao());
            // The subject's average is shown unformatted, unlike the absence percentage.
            nota.setText(disciplina.getMediaAluno());

            // The arrow points up for an expanded group and down for a collapsed one.
            if (isExpanded) {
                seta.setImageResource(R.drawable.seta_cima);

            } else {
                seta.setImageResource(R.drawable.seta_baixo);

            }

            // Subjects with sectors show the arrow because they can expand; subjects without
            // sectors but with assessments or any attendance value show the "more" marker instead;
            // the rest show only the average. These tests compare with "" untrimmed, so absences
            // "0" counts as present and brings up the marker.
            if (disciplina.getSetores().size() > 0) {
                seta.setVisibility(View.VISIBLE);
                nota.setVisibility(View.VISIBLE);
                mais.setVisibility(View.INVISIBLE);
            } else if (disciplina.getAvaliacoes().size() > 0
                    || (!classesGiven.equals("-1") && !classesGiven.equals(""))
                    || (!absences.equals("-1") && !absences.equals(""))
                    || (!absencePercent.equals("-1") && !absencePercent.equals(""))) {

                seta.setVisibility(View.INVISIBLE);
                mais.setVisibility(View.VISIBLE);
                nota.setVisibility(View.VISIBLE);

            } else {
                seta.setVisibility(View.INVISIBLE);
                mais.setVisibility(View.INVISIBLE);
                nota.setVisibility(View.VISIBLE);

            }

		return convertView;

	}

	
	public boolean hasStableIds() {
	
		return false;
	
	}

	
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		// Sector rows accept selection, so the list delivers child clicks for them.
		return true;
	
	}

}
