/*
 * Shows the detail of one subject, or of one sector within it, taken from Boletim.boletins by the
 * posBoletim, posDisciplina and posSetor extras. onCreate copies the averages, absences, absence
 * percentage, classes given and task counts into text views and colours the screen from
 * LayoutLoader keys. It then hides each label and value pair whose value is -1 or blank, and
 * collapses a whole section when none of its values remain. Finally the chosen subject's or
 * sector's assessments go to AvaliacoesAdapter for the list.
 */
package com.solranor.sophiaPadrao;

import com.google.firebase.FirebaseApp;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import java.util.ArrayList;

import adapter.AvaliacoesAdapter;
import app.connection.AppUtils;
import app.connection.LayoutLoader;
import topbar.ActionBarHelper;

public class DetalheAvaliacoes extends BaseActivity {

	private ListView avaliacoesList;

	private TextView titleText;

	private TextView mediaAlunoText;

	private TextView mediaTurmaText;

	private TextView tituloTurmaText;

	private TextView faltasText;

	private TextView percFaltasText;

	private TextView aulasDadasText;

	private TextView tituloAlunoText;

	private TextView tituloAulasDadasText;

	private TextView tituloFaltasText;

	private TextView tituloPercFaltasText;

	/**
	 * Starts empty in onCreate and is replaced by the chosen subject's or sector's own list before
	 * populateList runs.
	 */
	private ArrayList avaliacoes;

	private TextView tituloTarefasDadasText;

	private TextView tituloTarefasEntreguesText;

	private TextView tarefasDadasText;

	private TextView tarefasEntreguesText;

	/**
	 * Must run after avaliacoes is set in onCreate; the adapter receives the list object taken
	 * from the selected subject or sector.
	 */
	private void populateList() {
		AvaliacoesAdapter adapter = new AvaliacoesAdapter(
				DetalheAvaliacoes.this, avaliacoes);
		avaliacoesList.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initBase(savedInstanceState, 1);
		setContentView(R.layout.detalhe_avaliacoes);
		FirebaseApp.initializeApp(getApplicationContext());
		avaliacoes = new ArrayList();
		avaliacoesList = (ListView) findViewById(R.id.lv_avaliacoes);
		titleText = (TextView) findViewById(R.id.tv_titulo);
		mediaAlunoText = (TextView) findViewById(R.id.tv_media_aluno);
		mediaTurmaText = (TextView) findViewById(R.id.tv_media_turma);
		tituloTurmaText = (TextView) findViewById(R.id.tv_titulo_turma);
		faltasText = (TextView) findViewById(R.id.tv_faltas);
		percFaltasText = (TextView) findViewById(R.id.tv_perc_faltas);
		aulasDadasText = (TextView) findViewById(R.id.tv_aulas_dadas);
		tituloAlunoText = (TextView) findViewById(R.id.tv_titulo_aluno);
		tituloAulasDadasText = (TextView) findViewById(R.id.tv_titulo_aulas_dadas);
		tituloFaltasText = (TextView) findViewById(R.id.tv_titulo_faltas);
		tituloPercFaltasText = (TextView) findViewById(R.id.tv_titulo_perc_faltas);
		tituloTarefasDadasText = (TextView) findViewById(R.id.tv_titulo_tarefasDadas);
		tituloTarefasEntreguesText = (TextView) findViewById(R.id.tv_titulo_tarefasEntregues);
		tarefasDadasText = (TextView) findViewById(R.id.tv_tarefaDadas);
		tarefasEntreguesText = (TextView) findViewById(R.id.tv_tarefasEntregues);
		Bundle extras = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so an absent posSetor selects the first
		// sector; the subject itself is shown only when a negative value is passed.
		int posicao = extras.getInt("posBoletim");
		int posDisciplina = extras.getInt("posDisciplina");
		int posicaoSetor = extras.getInt("posSetor");
		// Example: posSetor -1 shows the subject's own figures, while posSetor 2 shows those of
		// its third sector.
		if (posicaoSetor < 0) {
			avaliacoes = Boletim.boletins.get(posicao)
					.getDisciplinas().get(posDisciplina).getAvaliacoes();
			titleText.setText(Boletim.boletins.get(posicao)
					.getDisciplinas().get(posDisciplina).getDescricao());
			mediaAlunoText.setText(Boletim.boletins.get(posicao)
					.getDisciplinas().get(posDisciplina).getMediaAluno());
			mediaTurmaText.setText(Boletim.boletins.get(posicao)
					.getDisciplinas().get(posDisciplina).getMediaTurma());
			faltasText.setText(Boletim.boletins.get(posicao)
					.getDisciplinas().get(posDisciplina).getFaltas());
			String perc = Boletim.boletins.get(posicao)
					.getDisciplinas().get(posDisciplina).getPercentual();
			// The values "0", "-1" and blank are passed through unchanged; "-1" and blank later
			// hide the field.
			// Any other value is rounded to two decimals with a comma separator, for example
			// "12.5" becomes "12,50".
			if (!perc.equals("0") && !perc.equals("-1") && !perc.trim().isEmpty()) {
				// "7" becomes "7,00". String.format uses the device locale, so where the decimal
				// separator is already a comma the replace changes nothing. Text that is not a
				// number makes parseDouble throw NumberFormatException here.
				perc = String.format("%.2f",
						Double.parseDouble(perc)).replace(".", ",");
			}
			// The percent sign is added even to -1 or blank values, which is why the visibility
			// check below compares against "-1%" and "%".
			percFaltasText.setText(perc + "%");
			Log.v(AppUtils.getAppName(), Boletim.boletins.get(posicao)
					.getDisciplinas().get(posDisciplina).getTarefasDadas());
			Log.v(AppUtils.getAppName(), Boletim.boletins.get(posicao)
					.getDisciplinas().get(posDisciplina).getTarefasRealizadas());
			aulasDadasText
					.setText(Boletim.boletins.get(posicao)
							.getDisciplinas().get(posDisciplina)
							.getAulasDadas());
			tarefasDadasText
					.setText(Boletim.boletins.get(posicao)
							.getDisciplinas().get(posDisciplina)
							.getTarefasDadas());
			tarefasEntreguesText
					.setText(Boletim.boletins.get(posicao)
							.getDisciplinas().get(posDisciplina)
							.getTarefasRealizadas());
		} else {
			avaliacoes = Boletim.boletins.get(posicao)
					.getDisciplinas().get(posDisciplina).getSetores().get(posicaoSetor).getAvaliacoes();
			// A sector title carries its weight, for example a sector "Provas" with weight 2 is
			// shown as "Provas - Peso: 2".
			titleText.setText(Boletim.boletins.get(posicao)
					.getDisciplinas().get(posDisciplina).getSetores().get(posicaoSetor).getDescricao()
					+ " - Peso: "+Boletim.boletins.get(posicao)
							.getDisciplinas().get(posDisciplina).getSetores().get(posicaoSetor).getPeso());
			mediaAlunoText.setText(Boletim.boletins.get(posicao)
					.getDisciplinas().get(posDisciplina).getSetores().get(posicaoSetor).getMediaAluno());
			faltasText.setText(Boletim.boletins.get(posicao)
					.getDisciplinas().get(posDisciplina).getSetores().get(posicaoSetor).getFaltas());
			String perc = Boletim.boletins.get(posicao)
					.getDisciplinas().get(posDisciplina).getSetores().get(posicaoSetor).getPercentual();
			// Same formatting rule as on the subject path.
			if (!perc.equals("0") && !perc.equals("-1") && !perc.trim().isEmpty()) {
				perc = String.format("%.2f",
						Double.parseDouble(perc)).replace(".", ",");
			}
			percFaltasText.setText(perc + "%");
			aulasDadasText
					.setText(Boletim.boletins.get(posicao)
							.getDisciplinas().get(posDisciplina).getSetores().get(posicaoSetor)
							.getAulasDadas());
			// On the sector path the class average is never read, so its label and value are
			// hidden.
			mediaTurmaText.setVisibility(View.GONE);
			tituloTurmaText.setVisibility(View.GONE);
			tarefasDadasText
					.setText(Boletim.boletins.get(posicao)
							.getDisciplinas().get(posDisciplina).getSetores().get(posicaoSetor)
							.getTarefasDadas());
			tarefasEntreguesText
					.setText(Boletim.boletins.get(posicao)
							.getDisciplinas().get(posDisciplina).getSetores().get(posicaoSetor)
							.getTarefasRealizadas());
		}
		// These section containers are coloured here and, further down, collapsed when none of
		// their values is shown.
		LinearLayout llTopo = (LinearLayout) findViewById(R.id.ll_topo_Avaliacoes);
		LinearLayout llTopoFaltasTurma = (LinearLayout) findViewById(R.id.ll_topo_faltas_turma);
		LinearLayout llFaltasTurma = (LinearLayout) findViewById(R.id.rl_faltas_turma);
		RelativeLayout rlAlunoTurma = (RelativeLayout) findViewById(R.id.rl_aluno_turma);
		LinearLayout llTopoTarefas = (LinearLayout) findViewById(R.id.ll_topo_Tarefas);
		RelativeLayout rlTarefas = (RelativeLayout) findViewById(R.id.rl_tarefas);
		LinearLayout llTopBar = (LinearLayout) findViewById(R.id.ll_topBar);
		// Uses the same CorBoletim key as the Boletim list so both screens share a top-bar colour.
		llTopBar.setBackgroundColor(LayoutLoader.getColor(this, "CorBoletim"));
		TextView textView = (TextView) findViewById(R.id.textView1);
		textView.setTextColor(LayoutLoader.getColor(this, "CorTextoMenu"));
		LinearLayout layoutTopTitleBoletim = (LinearLayout) findViewById(R.id.top_title_boletim);
		layoutTopTitleBoletim.setBackgroundColor(LayoutLoader.getColor(this,
				"CorBoletimTopo"));
		titleText.setTextColor(LayoutLoader.getColor(this,
				"CorBoletimTextoTopo"));
		llTopoFaltasTurma.setBackgroundColor(LayoutLoader.getColor(this,
				"CorFundoConteudo"));
		TextView tvTopoAulasDadas = (TextView) findViewById(R.id.tv_topo_aulas_dadas);
		tvTopoAulasDadas.setTextColor(LayoutLoader.getColor(this,
				"CorBoletimTextoTitulo"));
		llFaltasTurma.setBackgroundColor(LayoutLoader.getColor(this,
				"CorFundoConteudo"));
		tituloAulasDadasText.setTextColor(LayoutLoader.getColor(this,
				"CorBoletimTextoTitulo"));
		aulasDadasText.setTextColor(LayoutLoader.getColor(this,
				"CorBoletimTexto"));
		tituloFaltasText.setTextColor(LayoutLoader.getColor(this,
				"CorBoletimTextoTitulo"));
		faltasText.setTextColor(LayoutLoader.getColor(this, "CorBoletimTexto"));
		tituloPercFaltasText.setTextColor(LayoutLoader.getColor(this,
				"CorBoletimTextoTitulo"));
		percFaltasText.setTextColor(LayoutLoader.getColor(this,
				"CorBoletimTexto"));
		llTopoTarefas.setBackgroundColor(LayoutLoader.getColor(this,
				"CorFundoConteudo"));
		TextView tvTopoTarefas = (TextView) findViewById(R.id.tv_topo_tarefas);
		tvTopoTarefas.setTextColor(LayoutLoader.getColor(this,
				"CorBoletimTextoTitulo"));
		rlTarefas.setBackgroundColor(LayoutLoader.getColor(this,
				"CorFundoConteudo"));
		tituloTarefasDadasText.setTextColor(LayoutLoader.getColor(this,
				"CorBoletimTextoTitulo"));
		tarefasDadasText.setTextColor(LayoutLoader.getColor(this,
				"CorBoletimTexto"));
		tituloTarefasEntreguesText.setTextColor(LayoutLoader.getColor(this,
				"CorBoletimTextoTitulo"));
		tarefasEntreguesText.setTextColor(LayoutLoader.getColor(this,
				"CorBoletimTexto"));
		llTopo.setBackgroundColor(LayoutLoader.getColor(this,
				"CorFundoConteudo"));
		TextView tvTopBoletim = (TextView) findViewById(R.id.tv_topo_avasliacoes);
		tvTopBoletim.setTextColor(LayoutLoader.getColor(this,
				"CorBoletimTextoTitulo"));
		rlAlunoTurma.setBackgroundColor(LayoutLoader.getColor(this,
				"CorFundoConteudo"));
		tituloAlunoText.setTextColor(LayoutLoader.getColor(this,
				"CorBoletimTextoTitulo"));
		mediaAlunoText.setTextColor(LayoutLoader.getColor(this,
				"CorBoletimTexto"));
		tituloTurmaText.setTextColor(LayoutLoader.getColor(this,
				"CorBoletimTextoTitulo"));
		mediaTurmaText.setTextColor(LayoutLoader.getColor(this,
				"CorBoletimTexto"));
		avaliacoesList.setBackgroundColor(LayoutLoader.getColor(this,
				"CorFundoConteudo"));
		ActionBarHelper helper = new ActionBarHelper(this);
		// This screen only gets a back button, unlike the list screens, which set up menu and
		// refresh buttons.
		helper.setupBackButton();
		// a section stays visible while any of its values is present
		boolean aluno = false, faltas = false, tarefas = false;
		// Single pairs use INVISIBLE, which keeps their space so the other pair in the same row
		// stays in place; whole sections use GONE below so they take no room.
		if (mediaAlunoText.getText().toString().equals("-1")
				|| mediaAlunoText.getText().toString().trim().equals("")) {
			tituloAlunoText.setVisibility(View.INVISIBLE);
			mediaAlunoText.setVisibility(View.INVISIBLE);
		} else {
			aluno = true;
		}
		if (mediaTurmaText.getText().toString().equals("-1")
				|| mediaTurmaText.getText().toString().trim().equals("")) {
			tituloTurmaText.setVisibility(View.INVISIBLE);
			mediaTurmaText.setVisibility(View.INVISIBLE);
		} else {
			aluno = true;
		}
		if (faltasText.getText().toString().equals("-1")
				|| faltasText.getText().toString().trim().equals("")) {
			tituloFaltasText.setVisibility(View.INVISIBLE);
			faltasText.setVisibility(View.INVISIBLE);
		} else {
			faltas = true;
		}
		if (aulasDadasText.getText().toString().equals("-1")
				|| aulasDadasText.getText().toString().trim().equals("")) {
			tituloAulasDadasText.setVisibility(View.INVISIBLE);
			aulasDadasText.setVisibility(View.INVISIBLE);
		} else {
			faltas = true;
		}
		// A blank percentage such as "  " was turned into "  %", which trims to "%" and is hidden
		// like "-1%".
		if (percFaltasText.getText().toString().equals("-1%")
				|| percFaltasText.getText().toString().trim().equals("%")) {
			tituloPercFaltasText.setVisibility(View.INVISIBLE);
			percFaltasText.setVisibility(View.INVISIBLE);
		} else {
			faltas = true;
		}
		if (tarefasDadasText.getText().toString().equals("-1")
				|| tarefasDadasText.getText().toString().trim().equals("")) {
			tituloTarefasDadasText.setVisibility(View.INVISIBLE);
			tarefasDadasText.setVisibility(View.INVISIBLE);
		} else {
			tarefas = true;
		}
		if (tarefasEntreguesText.getText().toString().equals("-1")
				|| tarefasEntreguesText.getText().toString().trim().equals("")) {
			tituloTarefasEntreguesText.setVisibility(View.INVISIBLE);
			tarefasEntreguesText.setVisibility(View.INVISIBLE);
		} else {
			tarefas = true;
		}
		// Example: a subject whose student and class averages are both -1 but whose absences are 3
		// loses the averages section and keeps the absences section.
		if (!aluno) {
			llTopo.setVisibility(View.GONE);
			rlAlunoTurma.setVisibility(View.GONE);
		}
		if (!faltas) {
			llTopoFaltasTurma.setVisibility(View.GONE);
			llFaltasTurma.setVisibility(View.GONE);
		}
		if (!tarefas) {
			llTopoTarefas.setVisibility(View.GONE);
			rlTarefas.setVisibility(View.GONE);
		}
		// The list is filled last, once avaliacoes holds the chosen assessments.
		populateList();
		
	}

}
