/*
 * Shows one occurrence in detail: the int extra "posicao" picks an entry from the static list
 * Ocorrencias.ocorrencias, and that entry's fields fill the value views. Before that, every view
 * is found and colored with LayoutLoader colors looked up by key, so the views must be bound
 * before those calls. Each title label is hidden when its value is blank, so only filled fields
 * keep a label.
 */
package com.solranor.sophiaPadrao;

import com.google.firebase.FirebaseApp;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosOcorrencias;

import app.connection.LayoutLoader;
import topbar.ActionBarHelper;

public class DetalheOcorrencia extends BaseActivity {

    /**
     * Value views, each filled from the matching getter of the chosen DadosOcorrencias entry.
     */
    private TextView tvData;
    private TextView tvOcorrencia;
    private TextView tvAula;
    private TextView tvProfessor;
    private TextView tvDisciplina;
    private TextView tvObservacao;
    /**
     * Title labels are kept as fields so that each can be hidden when its value is blank.
     */
    private TextView tvTituloAula;
    private TextView tvTituloProfessor;
    private TextView tvTituloDisciplina;
    private TextView tvTituloObservacao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base setup from BaseActivity runs first, before the layout is set.
        super.initBase(savedInstanceState, 1);

        setContentView(R.layout.detalhe_ocorrencia);

        // Inicializadores
        FirebaseApp.initializeApp(this.getApplicationContext());

        Bundle extras = getIntent().getExtras();

        // Bundle.getInt gives 0 when the key is absent, so a missing extra opens the first entry.
        int posicao = extras.getInt("posicao");

        tvData = (TextView) findViewById(R.id.tv_data);
        tvOcorrencia = (TextView) findViewById(R.id.tv_ocorrencia);
        tvAula = (TextView) findViewById(R.id.tv_aula);
        tvProfessor = (TextView) findViewById(R.id.tv_professor);
        tvDisciplina = (TextView) findViewById(R.id.tv_disciplina);
        tvObservacao = (TextView) findViewById(R.id.tv_observacao);

        tvTituloAula = (TextView) findViewById(R.id.tv_titulo_aula);
        tvTituloProfessor = (TextView) findViewById(R.id.tv_titulo_professor);
        tvTituloDisciplina = (TextView) findViewById(R.id.tv_titulo_disciplina);
        tvTituloObservacao = (TextView) findViewById(R.id.tv_titulo_observacao);

        LinearLayout topBar = (LinearLayout) findViewById(R.id.ll_topBar);
        topBar.setBackgroundColor(LayoutLoader.getColor(this, "CorOcorrencias"));

        TextView textView1 = (TextView) findViewById(R.id.textView1);
        textView1.setTextColor(LayoutLoader.getColor(this, "CorTextoMenu"));

        LinearLayout bkgContent = (LinearLayout) findViewById(R.id.bkg_content);
        bkgContent.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

        LinearLayout bkgOcorrenciasTop = (LinearLayout) findViewById(R.id.bkg_ocorrencias_top);
        bkgOcorrenciasTop.setBackgroundColor(LayoutLoader.getColor(this, "CorOcorrenciasTopo"));

        // Aplica configuracoes iniciais
        ActionBarHelper actionBar = new ActionBarHelper(this);
        actionBar.setupBackButton();

        TextView tvTituloOcorrencia = (TextView) findViewById(R.id.tv_titulo_ocorrencia);
        // The date view takes the cell-top color, while the other value views share
        // CorOcorrenciasTexto.
        tvData.setTextColor(LayoutLoader.getColor(this, "CorOcorrenciasTextoTopoCelula"));
        tvTituloOcorrencia.setTextColor(LayoutLoader.getColor(this, "CorOcorrenciasTextoTitulo"));
        tvOcorrencia.setTextColor(LayoutLoader.getColor(this, "CorOcorrenciasTexto"));
        tvAula.setTextColor(LayoutLoader.getColor(this, "CorOcorrenciasTexto"));
        tvProfessor.setTextColor(LayoutLoader.getColor(this, "CorOcorrenciasTexto"));
        tvDisciplina.setTextColor(LayoutLoader.getColor(this, "CorOcorrenciasTexto"));
        tvObservacao.setTextColor(LayoutLoader.getColor(this, "CorOcorrenciasTexto"));

        tvTituloAula.setTextColor(LayoutLoader.getColor(this, "CorOcorrenciasTextoTitulo"));
        tvTituloProfessor.setTextColor(LayoutLoader.getColor(this, "CorOcorrenciasTextoTitulo"));
        tvTituloDisciplina.setTextColor(LayoutLoader.getColor(this, "CorOcorrenciasTextoTitulo"));
        tvTituloObservacao.setTextColor(LayoutLoader.getColor(this, "CorOcorrenciasTextoTitulo"));

        // The index must lie within the list or get throws IndexOutOfBoundsException, and the cast
        // expects a DadosOcorrencias element.
        DadosOcorrencias dados = (DadosOcorrencias) Ocorrencias.ocorrencias.get(posicao);

        tvData.setText(dados.getDataHora());
        tvOcorrencia.setText(dados.getOcorrencia());
        tvProfessor.setText(dados.getProfessor());
        tvDisciplina.setText(dados.getDisciplina());
        tvObservacao.setText(dados.getObservacao());

        // Aula "0" e exibida vazia
        if (dados.getAula().equals("0")) {
            tvAula.setText("");

        } else {
            tvAula.setText(dados.getAula());
        }

        // trim makes a value of only spaces count as blank. Only the title is hidden; the value
        // view stays, holding its blank text.
        if (dados.getProfessor().trim().equals("")) tvTituloProfessor.setVisibility(View.GONE);
        if (dados.getDisciplina().trim().equals("")) tvTituloDisciplina.setVisibility(View.GONE);
        if (dados.getObservacao().trim().equals("")) tvTituloObservacao.setVisibility(View.GONE);
        // Aula loses its title for "0" as well as for blank, matching the empty text set above for
        // "0". The "0" test is on the untrimmed value.
        if (dados.getAula().equals("0") || dados.getAula().trim().equals(""))
            tvTituloAula.setVisibility(View.GONE);
    }
}
