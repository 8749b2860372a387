/*
 * Shows the assessments and summary figures of one discipline, or of one sector of a discipline,
 * from a report card chosen earlier. The intent's positions index into the static
 * XBoletim.boletins list, then into that report card's disciplines, and, when posSetor is zero or
 * more, into the discipline's sectors. The chosen object's averages, absences, classes given and
 * tasks are written into text views. Each value that is "-1" or blank is then hidden with its
 * label, and a section is hidden when all its values fail that check. fill finally shows the
 * assessment list through AvaliacoesAdapter.
 */
package com.solranor.sophiaPadrao;

import com.google.firebase.FirebaseApp;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranor.sophia.beans.DadosBoletim;
import com.solranor.sophia.beans.DadosDisciplinaBoletim;
import com.solranor.sophia.beans.DadosSetorBoletim;

import adapter.AvaliacoesAdapter;
import app.connection.LayoutLoader;
import app.connection.MenuController;
import topbar.ActionBarHelper;

import java.util.ArrayList;

public class XDetalheAvaliacoes extends BaseActivity {

    private LinearLayout menuLayout;
    /**
     * Starts empty and is replaced in onCreate by the assessment list of the chosen discipline or
     * sector, which fill hands to the adapter.
     */
    private ArrayList avaliacoes;
    private ListView lvAvaliacoes;
    /**
     * Read from the posicao extra; Bundle.getInt gives 0 when that extra is missing.
     */
    private int posicao;
    private TextView tvTitulo,
            tvTituloFaltas, tvTituloPercFaltas, tvTituloAulasDadas,
            tvTituloMediaDaDisciplina, tvTituloMediaDaTurma,
            tvTituloTarefasRealizadas, tvTituloTarefas;
    private TextView tvMediaAluno, tvMediaTurma, tvFaltas, tvPerFaltas,
            tvAulasDadas, tvTarefasDadas, tvTarefasRealizadas;

    /**
     * Wraps the current avaliacoes in a new adapter. It has to run after onCreate replaces the
     * list, or the empty starting list would be shown.
     */
    private void fill() {

        AvaliacoesAdapter avaliacaoAdapter = new AvaliacoesAdapter(this, avaliacoes);
        lvAvaliacoes.setAdapter(avaliacaoAdapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        initBase(savedInstanceState, 1);

        setContentView(R.layout.detalhe_avaliacoes);

        FirebaseApp.initializeApp(getApplicationContext());

        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);

        new MenuController(menuLayout, this);

        new ActionBarHelper(this).setupBackButton();

        avaliacoes = new ArrayList();
        lvAvaliacoes = (ListView) findViewById(R.id.lv_avaliacoes);

        tvTitulo = (TextView) findViewById(R.id.tv_titulo);

        tvMediaAluno = (TextView) findViewById(R.id.tv_media_aluno);
        tvMediaTurma = (TextView) findViewById(R.id.tv_media_turma);

        tvTituloMediaDaTurma = (TextView) findViewById(R.id.tv_titulo_turma);
        tvFaltas = (TextView) findViewById(R.id.tv_faltas);
        tvPerFaltas = (TextView) findViewById(R.id.tv_perc_faltas);
        tvAulasDadas = (TextView) findViewById(R.id.tv_aulas_dadas);

        tvTituloMediaDaDisciplina = (TextView) findViewById(R.id.tv_titulo_aluno);
        tvTituloAulasDadas = (TextView) findViewById(R.id.tv_titulo_aulas_dadas);
        tvTituloFaltas = (TextView) findViewById(R.id.tv_titulo_faltas);
        tvTituloPercFaltas = (TextView) findViewById(R.id.tv_titulo_perc_faltas);

        tvTituloTarefas = (TextView) findViewById(R.id.tv_titulo_tarefasDadas);
        tvTituloTarefasRealizadas = (TextView) findViewById(R.id.tv_titulo_tarefasEntregues);

        tvTarefasDadas = (TextView) findViewById(R.id.tv_tarefaDadas);
        tvTarefasRealizadas = (TextView) findViewById(R.id.tv_tarefasEntregues);

        // getExtras returns null when the intent carries no extras, so this screen must be opened
        // with its position extras set.
        Bundle dados = this.getIntent().getExtras();

        posicao = dados.getInt("posicao");
        int posicaoBoletim = dados.getInt("posBoletim");
        int posicaoDisciplina = dados.getInt("posDisciplina");
        // A missing posSetor extra reads as 0, which selects the first sector rather than the
        // branch without sectors. Callers for a discipline without sectors must therefore pass a
        // negative value.
        int posicaoSetor = dados.getInt("posSetor");

        if (posicaoSetor < 0) { // caso não possua setores

            // The indexes refer to XBoletim.boletins as it was filtered on the report card screen,
            // so that list must still hold the same entries when this screen opens. The same
            // getter chain is walked again for each field below.
            avaliacoes = ((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins
                    .get(posicaoBoletim)).getDisciplinas().get(posicaoDisciplina))
                    .getAvaliacoes();

            tvTitulo.setText(((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins
                    .get(posicaoBoletim)).getDisciplinas().get(posicaoDisciplina))
                    .getDescricao());
            tvMediaAluno.setText(((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins
                    .get(posicaoBoletim)).getDisciplinas().get(posicaoDisciplina))
                    .getMediaAluno());

            tvMediaTurma.setText(((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins
                    .get(posicaoBoletim)).getDisciplinas().get(posicaoDisciplina))
                    .getMediaTurma());
            tvFaltas.setText(((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins
                    .get(posicaoBoletim)).getDisciplinas().get(posicaoDisciplina))
                    .getFaltas());

            String percentual = ((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins
                    .get(posicaoBoletim)).getDisciplinas()
                    .get(posicaoDisciplina)).getPercentual();

            // Values other than "0", "-1" and blank are parsed as numbers and formatted with two
            // decimals and a comma separator. For example, "12.5" becomes "12,50" and "0" stays
            // "0". A value that is not numeric throws here.
            if (!percentual.equals("0") && !percentual.equals("-1") && !percentual.trim().isEmpty()) {
                double p = Double.parseDouble(percentual);
                percentual = String.format("%.2f", p).replace(".", ",");
            }

            // The percent sign is added in every case, so "-1" becomes "-1%" and a blank value
            // becomes the blank plus "%". The visibility checks below test for both of these.
            tvPerFaltas.setText(percentual + "%");
            tvAulasDadas.setText(((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins
                    .get(posicaoBoletim)).getDisciplinas().get(posicaoDisciplina))
                    .getAulasDadas());

            tvTarefasDadas.setText(((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins
                    .get(posicaoBoletim)).getDisciplinas().get(posicaoDisciplina))
                    .getTarefasDadas());

            tvTarefasRealizadas.setText(((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins
                    .get(posicaoBoletim)).getDisciplinas().get(posicaoDisciplina))
                    .getTarefasRealizadas());

        } else { // caso possua setores

            // With sectors, the assessments, title and figures all come from the sector at
            // posSetor in that discipline's sector list.
            avaliacoes = ((DadosSetorBoletim) ((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins
                    .get(posicaoBoletim)).getDisciplinas().get(posicaoDisciplina))
                    .getSetores().get(posicaoSetor)).getAvaliacoes();

            // The title joins the sector description and its weight; for example, a sector
            // "Theory" with weight "2" shows "Theory - Peso: 2".
            tvTitulo.setText(
                    ((DadosSetorBoletim) ((DadosDisciplinaBoletim) (
                            (DadosBoletim) XBoletim.boletins.get(posicaoBoletim)).getDisciplinas().get(posicaoDisciplina)
                    ).getSetores().get(posicaoSetor)).getDescricao() + " - Peso: " +

                            ((DadosSetorBoletim) ((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins
                                    .get(posicaoBoletim)).getDisciplinas().get(posicaoDisciplina))
                                    .getSetores().get(posicaoSetor)).getPeso()
            );

            tvMediaAluno.setText(
                    ((DadosSetorBoletim) ((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins
                            .get(posicaoBoletim)).getDisciplinas().get(posicaoDisciplina))
                            .getSetores().get(posicaoSetor)).getMediaAluno()
            );

            tvFaltas.setText(
                    ((DadosSetorBoletim) ((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins
                            .get(posicaoBoletim)).getDisciplinas().get(posicaoDisciplina))
                            .getSetores().get(posicaoSetor)).getFaltas()
            );

            String percentual = ((DadosSetorBoletim) ((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins
                    .get(posicaoBoletim)).getDisciplinas().get(posicaoDisciplina))
                    .getSetores().get(posicaoSetor)).getPercentual();

            // Same formatting as the branch without sectors: "3.5" becomes "3,50", while "0", "-1"
            // and blank are left as they are.
            if (!percentual.equals("0") && !percentual.equals("-1") && !percentual.trim().isEmpty()) {
                double p = Double.parseDouble(percentual);
                percentual = String.format("%.2f", p).replace(".", ",");
            }

            tvPerFaltas.setText(percentual + "%");

            tvAulasDadas.setText(
                    ((DadosSetorBoletim) ((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins
                            .get(posicaoBoletim)).getDisciplinas().get(posicaoDisciplina))
                            .getSetores().get(posicaoSetor)).getAulasDadas()
            );

            // For a sector, the class average value and its label are hidden, and no class average
            // is written.
            tvMediaTurma.setVisibility(View.GONE);
            tvTituloMediaDaTurma.setVisibility(View.GONE);

            tvTarefasDadas.setText(
                    ((DadosSetorBoletim) ((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins
                            .get(posicaoBoletim)).getDisciplinas().get(posicaoDisciplina))
                            .getSetores().get(posicaoSetor)).getTarefasDadas()
            );
            tvTarefasRealizadas.setText(
                    ((DadosSetorBoletim) ((DadosDisciplinaBoletim) ((DadosBoletim) XBoletim.boletins
                            .get(posicaoBoletim)).getDisciplinas().get(posicaoDisciplina))
                            .getSetores().get(posicaoSetor)).getTarefasRealizadas()
            );

        }// verifica se possui setores

        // Each flag decides whether a whole section stays visible. All three start true, and the
        // checks below clear them or set them again.
        boolean visibleMedia = true;
        boolean visibleFaltas = true;
        boolean visibleTarefas = true;

        // These containers are looked up here because both the coloring and the section hiding at
        // the end use them.
        LinearLayout topoAvaliacoes = (LinearLayout) findViewById(R.id.ll_topo_Avaliacoes);

        LinearLayout topoDadosTurmaDisciplina = (LinearLayout) findViewById(R.id.ll_topo_faltas_turma);

        LinearLayout topoTarefas = (LinearLayout) findViewById(R.id.ll_topo_Tarefas);
        RelativeLayout rlTarefas = (RelativeLayout) findViewById(R.id.rl_tarefas);

        // caixa de alteração de cores

        LinearLayout topSpaceXLarge = (LinearLayout) findViewById(R.id.ll_topspace_xlarge);
        // Every color comes from LayoutLoader by key name. Labels use CorBoletimTextoTitulo and
        // values use CorBoletimTexto throughout.
        topSpaceXLarge.setBackgroundColor(
                LayoutLoader.getColor(this, "CorEspacoBarraPesquisa"));

        LinearLayout topBar = (LinearLayout) findViewById(R.id.ll_topBar);
        topBar.setBackgroundColor(
                LayoutLoader.getColor(this, "CorBoletim"));

        TextView title = (TextView) findViewById(R.id.textView1);
        title.setTextColor(
                LayoutLoader.getColor(this, "CorTextoMenu"));

        LinearLayout topo = (LinearLayout) findViewById(R.id.top_boletim);
        topo.setBackgroundColor(
                LayoutLoader.getColor(this, "CorFundoConteudo"));

        LinearLayout title_detalhe = (LinearLayout) findViewById(R.id.top_title_boletim);
        title_detalhe.setBackgroundColor(
                LayoutLoader.getColor(this, "CorBoletimTopo"));

        tvTitulo.setTextColor(
                LayoutLoader.getColor(this, "CorBoletimTextoTopo"));

        topoDadosTurmaDisciplina.setBackgroundColor(
                LayoutLoader.getColor(this, "CorFundoConteudo"));

        TextView topo_aulas_dadas = (TextView) findViewById(R.id.tv_topo_aulas_dadas);
        topo_aulas_dadas.setTextColor(
                LayoutLoader.getColor(this, "CorBoletimTextoTitulo"));

        RelativeLayout rlTurma = (RelativeLayout) findViewById(R.id.rl_aluno_turma);
        rlTurma.setBackgroundColor(
                LayoutLoader.getColor(this, "CorFundoConteudo"));

        tvTituloAulasDadas.setTextColor(
                LayoutLoader.getColor(this, "CorBoletimTextoTitulo"));

        tvAulasDadas.setTextColor(
                LayoutLoader.getColor(this, "CorBoletimTexto"));

        tvTituloFaltas.setTextColor(
                LayoutLoader.getColor(this, "CorBoletimTextoTitulo"));

        tvFaltas.setTextColor(
                LayoutLoader.getColor(this, "CorBoletimTexto"));

        tvTituloPercFaltas.setTextColor(
                LayoutLoader.getColor(this, "CorBoletimTextoTitulo"));

        tvPerFaltas.setTextColor(
                LayoutLoader.getColor(this, "CorBoletimTexto"));

        topoTarefas.setBackgroundColor(
                LayoutLoader.getColor(this, "CorFundoConteudo"));

        TextView topoTarefasTitulo = (TextView) findViewById(R.id.tv_topo_tarefas);
        topoTarefasTitulo.setTextColor(
                LayoutLoader.getColor(this, "CorBoletimTextoTitulo"));

        rlTarefas.setBackgroundColor(
                LayoutLoader.getColor(this, "CorFundoConteudo"));

        tvTituloTarefas.setTextColor(
                LayoutLoader.getColor(this, "CorBoletimTextoTitulo"));

        tvTarefasDadas.setTextColor(
                LayoutLoader.getColor(this, "CorBoletimTexto"));

        tvTituloTarefasRealizadas.setTextColor(
                LayoutLoader.getColor(this, "CorBoletimTextoTitulo"));

        tvTarefasRealizadas.setTextColor(
                LayoutLoader.getColor(this, "CorBoletimTexto"));

        topoAvaliacoes.setBackgroundColor(
                LayoutLoader.getColor(this, "CorFundoConteudo"));

        TextView topoAvaliacoesTitulo = (TextView) findViewById(R.id.tv_topo_avasliacoes);
        topoAvaliacoesTitulo.setTextColor(
                LayoutLoader.getColor(this, "CorBoletimTextoTitulo"));

        RelativeLayout rlAlunoTurma = (RelativeLayout) findViewById(R.id.rl_aluno_turma2);
        rlAlunoTurma.setBackgroundColor(
                LayoutLoader.getColor(this, "CorFundoConteudo"));

        tvTituloMediaDaDisciplina.setTextColor(
                LayoutLoader.getColor(this, "CorBoletimTextoTitulo"));

        tvMediaAluno.setTextColor(
                LayoutLoader.getColor(this, "CorBoletimTexto"));

        tvTituloMediaDaTurma.setTextColor(
                LayoutLoader.getColor(this, "CorBoletimTextoTitulo"));

        tvMediaTurma.setTextColor(
                LayoutLoader.getColor(this, "CorBoletimTexto"));

        LinearLayout space = (LinearLayout) findViewById(R.id.space_top_list);
        space.setBackgroundColor(
                LayoutLoader.getColor(this, "CorBoletimTextoTitulo"));

        lvAvaliacoes.setBackgroundColor(LayoutLoader.getColor(this, "CorFundoConteudo"));

        // each section stays visible while at least one of its values is shown
        if (tvMediaAluno.getText().toString().equals("-1") ||
                tvMediaAluno.getText().toString().trim().equals("")) {

            tvTituloMediaDaDisciplina.setVisibility(View.GONE);
            tvMediaAluno.setVisibility(View.GONE);

            visibleMedia = false;

        }

        // A present class average sets visibleMedia back to true after a missing student average
        // cleared it.
        if (tvMediaTurma.getText().toString().equals("-1") ||
                tvMediaTurma.getText().toString().trim().equals("")) {

            tvTituloMediaDaTurma.setVisibility(View.GONE);
            tvMediaTurma.setVisibility(View.GONE);

        } else {

            visibleMedia = true;

        }

        // A missing absence count clears visibleFaltas; the next two checks may set it again.
        if (tvFaltas.getText().toString().equals("-1") ||
                tvFaltas.getText().toString().trim().equals("")) {

            tvTituloFaltas.setVisibility(View.GONE);
            tvFaltas.setVisibility(View.GONE);

            visibleFaltas = false;

        }

        // Classes given and the absence percentage can each set visibleFaltas back to true. For
        // example, absences "-1", classes "40" and percentage "-1%" keep the section, while all
        // three missing hide it.
        if (tvAulasDadas.getText().toString().equals("-1") ||
                tvAulasDadas.getText().toString().trim().equals("")) {

            tvTituloAulasDadas.setVisibility(View.GONE);
            tvAulasDadas.setVisibility(View.GONE);

        } else {

            visibleFaltas = true;

        }

        // The percentage is tested with its sign attached: "-1%" for -1, and "%" after trimming
        // for a blank value.
        if (tvPerFaltas.getText().toString().equals("-1%") ||
                tvPerFaltas.getText().toString().trim().equals("%")) {
            tvTituloPercFaltas.setVisibility(View.GONE);
            tvPerFaltas.setVisibility(View.GONE);

        } else {

            visibleFaltas = true;

        }

        // A missing task count clears visibleTarefas; a present count of completed tasks sets it
        // back.
        if (tvTarefasDadas.getText().toString().equals("-1") ||
                tvTarefasDadas.getText().toString().trim().equals("")) {

            // Task fields use INVISIBLE rather than GONE, so a hidden task value keeps its place
            // and the other value does not shift.
            tvTituloTarefas.setVisibility(View.INVISIBLE);
            tvTarefasDadas.setVisibility(View.INVISIBLE);

            visibleTarefas = false;

        }

        if (tvTarefasRealizadas.getText().toString().equals("-1") ||
                tvTarefasRealizadas.getText().toString().trim().equals("")) {

            tvTituloTarefasRealizadas.setVisibility(View.INVISIBLE);
            tvTarefasRealizadas.setVisibility(View.INVISIBLE);

        } else {

            visibleTarefas = true;

        }

        // The averages flag hides only the ll_topo_Avaliacoes container; the individual average
        // views were already hidden above.
        if (!visibleMedia) {

            topoAvaliacoes.setVisibility(View.GONE);

        }

        if (!visibleFaltas) {

            topoDadosTurmaDisciplina.setVisibility(View.GONE);

        }

        // The tasks section hides both its header and the rl_tarefas block. The other two sections
        // hide only their header container.
        if (!visibleTarefas) {

            topoTarefas.setVisibility(View.GONE);
            rlTarefas.setVisibility(View.GONE);

        }

        // fill runs last, after avaliacoes has been replaced by the chosen list.
        fill();

    }

}
