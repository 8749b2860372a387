/*
 * Pages through the report cards in the static Boletim.boletins list, starting at the index passed
 * as "posicao". The shared position field drives everything: each arrow click moves it by one and
 * calls loadBoletim, which reloads the title, the arrow visibility and the expandable subject list
 * for that index. The list's listeners read Boletim.boletins at the current position when they
 * fire. They open DetalheAvaliacoes with the report, subject and sector indexes, passing -1 for
 * the sector when a subject row triggered it.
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

import com.solranor.sophia.beans.DadosDisciplinaBoletim;
import com.solranor.sophia.beans.DadosSetorBoletim;

import java.util.ArrayList;

import app.adapter.GradesExpandableAdapter;
import app.connection.LayoutLoader;
import topbar.ActionBarHelper;

public class DetalheBoletim extends BaseActivity {
    private TextView titleText;
    private ImageView leftArrow;
    private ImageView rightArrow;
    ExpandableListAdapter adapter;
    ExpandableListView listView;
    ArrayList disciplinas;
    /**
     * Index into Boletim.boletins; the arrows stay visible only while a step in their direction
     * keeps it within 0 to size-1.
     */
    int position = 0;

    /**
     * Rebuilds the screen for the current position, so it must run after onCreate has bound the
     * views and read position.
     */
    private void loadBoletim() {
        this.disciplinas = Boletim.boletins.get(position).getDisciplinas();
        this.titleText.setText(Boletim.boletins.get(position).getDescricao());

        // Each arrow is hidden at its end of the list so clicks can't push position out of range.
        // With three report cards, position 2 hides the right arrow and position 0 hides the left
        // one; a single card hides both.
        if (this.position == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }

        if (this.position == Boletim.boletins.size() - 1) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }

        // A new adapter and new listeners replace the old ones on every page change, so the list
        // always reflects disciplinas for the current position.
        this.adapter = new GradesExpandableAdapter(this, this.disciplinas);
        this.listView.setAdapter(this.adapter);

        this.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                ArrayList disciplinas = Boletim.boletins.get(position).getDisciplinas();
                // The sector's evaluations decide whether there is anything to open; tapping a
                // sector with none does nothing.
                ArrayList setores = ((DadosDisciplinaBoletim) disciplinas.get(groupPosition)).getSetores();
                ArrayList avaliacoes = ((DadosSetorBoletim) setores.get(childPosition)).getAvaliacoes();

                if (avaliacoes.size() > 0) {
                    Intent intent = new Intent(DetalheBoletim.this, DetalheAvaliacoes.class);
                    intent.putExtra("posBoletim", position);
                    intent.putExtra("posDisciplina", groupPosition);
                    intent.putExtra("posSetor", childPosition);
                    DetalheBoletim.this.startActivity(intent);
                }

                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });

        this.listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                String DisciplinaAulasDadas = Boletim.boletins.get(position).getDisciplinas().get(groupPosition).getAulasDadas();
                String DisciplinaFaltas = Boletim.boletins.get(position).getDisciplinas().get(groupPosition).getFaltas();
                String DisciplinaPercentual = Boletim.boletins.get(position).getDisciplinas().get(groupPosition).getPercentual();

                // Because && binds tighter than ||, this opens details when the subject has no
                // sectors and either has evaluations or has at least one of classes given,
                // absences or percentage that is neither "-1" nor empty. For example, no sectors,
                // no evaluations and faltas "3" opens it, while faltas "-1" with the other two
                // empty does not.
                if ((Boletim.boletins.get(position).getDisciplinas().get(groupPosition).getSetores().size() <= 0) && ((Boletim.boletins.get(position).getDisciplinas().get(groupPosition).getAvaliacoes().size() > 0) || (!DisciplinaAulasDadas.equals("-1")) && (!DisciplinaAulasDadas.equals(""))
                        || (!DisciplinaFaltas.equals("-1")) && (!DisciplinaFaltas.equals(""))
                        || (!DisciplinaPercentual.equals("-1")) && (!DisciplinaPercentual.equals(""))
                )) {
                    Intent intent = new Intent(DetalheBoletim.this, DetalheAvaliacoes.class);
                    intent.putExtra("posBoletim", position);
                    intent.putExtra("posDisciplina", groupPosition);
                    // -1 is passed in place of a sector index because a subject row, not a sector,
                    // was tapped.
                    intent.putExtra("posSetor", -1);
                    DetalheBoletim.this.startActivity(intent);
                }
            }
        });

        this.listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Collapsing also opens details, but only for a subject with no sectors and at
                // least one evaluation; the attendance values are not checked here.
                if ((Boletim.boletins.get(position).getDisciplinas().get(groupPosition).getSetores().size() <= 0) && (Boletim.boletins.get(position).getDisciplinas().get(groupPosition).getAvaliacoes().size() > 0)) {
                    Intent intent = new Intent(DetalheBoletim.this, DetalheAvaliacoes.class);
                    intent.putExtra("posBoletim", position);
                    intent.putExtra("posDisciplina", groupPosition);
                    intent.putExtra("posSetor", -1);
                    DetalheBoletim.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initBase(savedInstanceState, 1);
        setContentView(R.layout.detalhe_boletim);

        FirebaseApp.initializeApp(getApplicationContext());

        this.leftArrow = (ImageView) findViewById(R.id.iv_esquerda);
        this.rightArrow = (ImageView) findViewById(R.id.iv_direita);
        this.titleText = (TextView) findViewById(R.id.tv_titulo);
        this.listView = (ExpandableListView) findViewById(R.id.lv_boletim);

        //Setting Colors
        ((LinearLayout)findViewById(R.id.ll_topBar)).setBackgroundColor(LayoutLoader.getColor(this, "CorBoletim"));
        ((TextView)findViewById(R.id.textView1)).setTextColor(LayoutLoader.getColor(this, "CorTextoMenu"));
        ((RelativeLayout)findViewById(R.id.rl_top_boletim)).setBackgroundColor(LayoutLoader.getColor(this, "CorBoletimTopo"));
        titleText.setTextColor(LayoutLoader.getColor(this, "CorBoletimTextoTopo"));

        ActionBarHelper actionbar = new ActionBarHelper(this);
        actionbar.setupBackButton();

        listView.setBackgroundColor(LayoutLoader.getColor(this,"CorFundoConteudo"));
        LayoutLoader.setViewImage(this, this.leftArrow, "seta_esq.png");
        LayoutLoader.setViewImage(this, this.rightArrow,"seta_dir.png");

        Bundle extras = getIntent().getExtras();
        // This is the starting index chosen on the previous screen, and loadBoletim below indexes
        // Boletim.boletins with it directly.
        this.position = extras.getInt("posicao");

        this.leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left arrow is visible only when position > 0, so the decrement stays in
                // range before the reload.
                position--;
                DetalheBoletim.this.loadBoletim();
            }
        });

        this.rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position++;
                DetalheBoletim.this.loadBoletim();
            }
        });

        this.loadBoletim();
    }

}
