/*
 * Shows one report card from the static XBoletim.boletins list as an expandable list, with
 * subjects as groups and their sectors as children, and lets left and right arrows step to the
 * neighbouring report cards. The field posicao is the only state shared by the arrow handlers and
 * the list listeners, and each listener reads it again when it fires. Depending on the data,
 * clicking a sector, expanding a subject or collapsing a subject opens XDetalheAvaliacoes with the
 * selected indices. onCreate must find every view and read posicao before its first call to
 * refreshContent.
 */
package com.solranor.sophiaPadrao;

import com.google.firebase.FirebaseApp;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.GradesExpandableAdapter;
import app.connection.LayoutLoader;
import app.connection.MenuController;

import com.solranor.sophia.beans.DadosBoletim;
import com.solranor.sophia.beans.DadosDisciplinaBoletim;
import com.solranor.sophia.beans.DadosSetorBoletim;

import topbar.ActionBarHelper;

import java.util.ArrayList;

public class XDetalheBoletim extends BaseActivity {

	/**
	 * Index into XBoletim.boletins, read from the "posicao" extra. The arrows change it by one,
	 * and refreshContent hides an arrow at either end so the index cannot step past the list.
	 */
	int posicao = 0;

	ExpandableListAdapter adapter;
	ExpandableListView boletimList;
	/**
	 * Raw list of DadosDisciplinaBoletim; these are the list groups, each with its sectors as
	 * children.
	 */
	ArrayList disciplinas;

	private ImageView arrowLeft;
	private ImageView arrowRight;
	private TextView titleView;
	private LinearLayout menuLayout;

	/**
	 * Rebuilds the title, the arrows, the adapter and all three listeners from the report card at
	 * posicao, so it must run again after every change to posicao.
	 */
	private void refreshContent() {
		disciplinas = ((DadosBoletim) XBoletim.boletins.get(posicao))
				.getDisciplinas();

		titleView.setText(((DadosBoletim) XBoletim.boletins.get(posicao))
				.getDescricao());

		// With 3 report cards, posicao 0 hides only the left arrow and posicao 2 hides only the
		// right one; with a single report card both arrows are hidden.
		if (posicao == 0) {
			arrowLeft.setVisibility(View.INVISIBLE);
		} else {
			arrowLeft.setVisibility(View.VISIBLE);
		}

		if (posicao == (XBoletim.boletins.size() - 1)) {
			arrowRight.setVisibility(View.INVISIBLE);
		} else {
			arrowRight.setVisibility(View.VISIBLE);
		}

		adapter = new GradesExpandableAdapter(this, disciplinas);

		boletimList.setAdapter(adapter);

		boletimList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Opens the details only for a sector with at least one evaluation. Returning
				// false leaves the click unconsumed.
				if (((DadosSetorBoletim) ((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins.get(posicao)).getDisciplinas()
						.get(groupPosition)).getSetores().get(childPosition))
						.getAvaliacoes().size() > 0) {

					Intent it = new Intent(XDetalheBoletim.this,
							XDetalheAvaliacoes.class);
					// posBoletim and posicao carry the same index.
					it.putExtra("posBoletim", posicao);
					it.putExtra("posDisciplina", groupPosition);
					it.putExtra("posSetor", childPosition);
					it.putExtra("posicao", posicao);
					startActivity(it);

					// Zero resources turn off the activity transition animation.
					overridePendingTransition(0, 0);

				}
				return false;

			}
		});

		boletimList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Attendance values of "-1" or "" both count as absent data in the check below.
				String aulasDadas = ((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins.get(posicao))
						.getDisciplinas().get(groupPosition)).getAulasDadas();
				String faltas = ((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins.get(posicao))
						.getDisciplinas().get(groupPosition)).getFaltas();
				String percent = ((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins.get(posicao))
						.getDisciplinas().get(groupPosition)).getPercentual();

				// opens the details unless the subject has sectors or has
				// neither evaluations nor attendance data
				if (!(((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins.get(posicao)).getDisciplinas()
						.get(groupPosition)).getSetores().size() > 0
						|| (((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins.get(posicao)).getDisciplinas()
								.get(groupPosition)).getAvaliacoes().size() <= 0 && (aulasDadas
								.equals("-1") || aulasDadas.equals("")) && (faltas
								.equals("-1") || faltas.equals("")) && (percent.equals("-1") || percent.equals(""))))) {

					Intent it = new Intent(XDetalheBoletim.this,
							XDetalheAvaliacoes.class);
					it.putExtra("posBoletim", posicao);
					it.putExtra("posDisciplina", groupPosition);
					// -1 means no sector, so the details cover the whole subject.
					it.putExtra("posSetor", -1);
					it.putExtra("posicao", posicao);
					startActivity(it);
					overridePendingTransition(0, 0);
				}
			}
		});

		boletimList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				// if there are no sectors but there are evaluations
				if (!(((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins.get(posicao)).getDisciplinas()
						.get(groupPosition)).getSetores().size() > 0)
						&& ((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins.get(posicao)).getDisciplinas()
								.get(groupPosition)).getAvaliacoes().size() > 0
						) {

					// A subject without sectors but with evaluations also passes the expand check,
					// so it opens the details whether it is expanded or collapsed.
					Intent it = new Intent(XDetalheBoletim.this,
							XDetalheAvaliacoes.class);
					it.putExtra("posBoletim", posicao);
					it.putExtra("posDisciplina", groupPosition);
					it.putExtra("posSetor", -1);
					it.putExtra("posicao", posicao);
					startActivity(it);
					overridePendingTransition(0, 0);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Base setup runs before setContentView; the views looked up below come from the layout
		// set here.
		super.initBase(savedInstanceState, 1);
		setContentView(R.layout.detalhe_boletim);
		FirebaseApp.initializeApp(getApplicationContext());

		// gets the layout element
		menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
		new MenuController(menuLayout, this);
		arrowLeft = (ImageView) findViewById(R.id.iv_esquerda);
		arrowRight = (ImageView) findViewById(R.id.iv_direita);
		titleView = (TextView) findViewById(R.id.tv_titulo);
		boletimList = (ExpandableListView) findViewById(R.id.lv_boletim);

		// Seta as cores
		((LinearLayout) findViewById(R.id.space_searchbar))
				.setBackgroundColor(LayoutLoader.getColor(this,
						"CorEspacoBarraPesquisa"));
		((LinearLayout) findViewById(R.id.ll_topBar)).setBackgroundColor(LayoutLoader.getColor(this,
				"CorBoletim"));
		((TextView) findViewById(R.id.textView1)).setTextColor(LayoutLoader
				.getColor(this, "CorTextoMenu"));
		((LinearLayout) findViewById(R.id.bkg_top_boletim))
		.setBackgroundColor(LayoutLoader.getColor(this,
				"CorFundoConteudo"));
		((RelativeLayout) findViewById(R.id.rl_top_boletim))
		.setBackgroundColor(LayoutLoader.getColor(this,
				"CorBoletimTopo"));
		titleView.setTextColor(LayoutLoader.getColor(this,
				"CorBoletimTextoTopo"));
		boletimList.setBackgroundColor(LayoutLoader.getColor(this,
				"CorFundoConteudo"));
				
		
		
		LayoutLoader.setViewImage(this, arrowLeft,
				"seta_dir.png");
		LayoutLoader.setViewImage(this, arrowRight,
				"seta_esq.png");
		
		
		//premain methods
		ActionBarHelper actionBar = new ActionBarHelper(this);
		actionBar.setupBackButton();
		//end premain methods

		posicao = getIntent().getExtras().getInt("posicao");

		arrowLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				posicao--;
				refreshContent();
			}

		});

		arrowRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				posicao++;
				refreshContent();
			}

		});

		// First fill, using the posicao read from the intent; it throws if that index is outside
		// XBoletim.boletins.
		refreshContent();

	}

}
