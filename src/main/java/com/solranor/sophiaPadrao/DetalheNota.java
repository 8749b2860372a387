/*
 * Shows one grade entry from the static Notas.notas list, picked by the "posicao" extra: its
 * subject, description, grade, date, class, class average and sectors, one per line. Colors come
 * from LayoutLoader keys, and the top bar gets a back button. Rows with nothing to show are hidden
 * instead of left blank.
 */
package com.solranor.sophiaPadrao;

import com.google.firebase.FirebaseApp;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.connection.LayoutLoader;
import topbar.ActionBarHelper;

public class DetalheNota extends BaseActivity {

    private TextView disciplinaView;
    private TextView descricaoView;
    private TextView notaView;
    private TextView dataHoraView;
    private TextView turmaView;
    private TextView mediaTurmaView;
    private TextView setoresTitleView;
    private TextView setoresView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initBase(savedInstanceState, 1);
        setContentView(R.layout.detalhe_nota);

        FirebaseApp.initializeApp(getApplicationContext());

        this.disciplinaView = (TextView) findViewById(R.id.tv_disciplina);
        this.descricaoView = (TextView) findViewById(R.id.tv_global);
        this.notaView = (TextView) findViewById(R.id.tv_nota_global);
        this.dataHoraView = (TextView) findViewById(R.id.tv_data_hora);
        this.turmaView = (TextView) findViewById(R.id.tv_turma);
        this.mediaTurmaView = (TextView) findViewById(R.id.tv_media_turma);
        this.setoresTitleView = (TextView) findViewById(R.id.tv_titulo_setores);
        this.setoresView = (TextView) findViewById(R.id.tv_setores);

        //Setting Colors
        ((LinearLayout)findViewById(R.id.ll_topBar)).setBackgroundColor(LayoutLoader.getColor(this, "CorNotas"));
        ((TextView)findViewById(R.id.textView1)).setTextColor(LayoutLoader.getColor(this, "CorTextoMenu"));
        ((LinearLayout)findViewById(R.id.bkg_content)).setBackgroundColor(LayoutLoader.getColor(this,"CorFundoConteudo"));

        this.disciplinaView.setTextColor(LayoutLoader.getColor(this, "CorNotasTitulo"));
        this.descricaoView.setTextColor(LayoutLoader.getColor(this, "CorNotasTitulo"));
        this.notaView.setTextColor(LayoutLoader.getColor(this, "CorNotasTitulo"));
        this.dataHoraView.setTextColor(LayoutLoader.getColor(this, "CorNotasTexto"));
        this.turmaView.setTextColor(LayoutLoader.getColor(this, "CorNotasTexto"));
        this.mediaTurmaView.setTextColor(LayoutLoader.getColor(this, "CorNotasTexto"));
        this.setoresTitleView.setTextColor(LayoutLoader.getColor(this, "CorNotasTitulo"));
        this.setoresView.setTextColor(LayoutLoader.getColor(this, "CorNotasTexto"));
        ((TextView)findViewById(R.id.tv_tit_turma)).setTextColor(LayoutLoader.getColor(this, "CorNotasTitulo"));
        ((TextView)findViewById(R.id.tv_tit_turma)).setTextColor(LayoutLoader.getColor(this, "CorNotasTitulo"));


        ActionBarHelper actionbar = new ActionBarHelper(this);
        actionbar.setupBackButton();

        Bundle extras = getIntent().getExtras();
        // Every Notas.notas.get(position) call below assumes the index is valid for the list as it
        // stands now.
        int position = extras.getInt("posicao");

        this.descricaoView.setText(Notas.notas.get(position).getDescricao());
        this.disciplinaView.setText(Notas.notas.get(position).getDisciplina());
        this.notaView.setText(Notas.notas.get(position).getNota());
        this.dataHoraView.setText(Notas.notas.get(position).getDataHora());
        this.turmaView.setText(Notas.notas.get(position).getTurma());
        this.mediaTurmaView.setText(Notas.notas.get(position).getMediaTurma());

        // The class row is hidden when the class average is "-1" or the grade is blank after
        // trimming; for example, a grade of " " hides it even with a real average.
        if (Notas.notas.get(position).getMediaTurma().equals("-1") || Notas.notas.get(position).getNota().trim().equals("")) {
            ((LinearLayout)findViewById(R.id.ll_tituloTurma)).setVisibility(View.GONE);
        }

        ArrayList setores = Notas.notas.get(position).getSetores();

        String snota = "";

        // Each sector item is cast to String, so the list must hold only strings; each one is
        // followed by a newline, so ["A", "B"] gives "A\nB\n".
        for(Object item : setores) {
            String setor = (String) item;
            snota += setor + "\n";
        }

        // Trimming makes a list that is empty or holds only blank strings hide the sector title,
        // while the text view still receives the blank text.
        if(snota.trim().equals("")) {
            this.setoresTitleView.setVisibility(View.GONE);
        }

        this.setoresView.setText(snota);
    }

}
