/*
 * Carries one record of the fields below as a mutable bean with a no-argument constructor and
 * plain get/set pairs; nothing is parsed or checked, so values such as Nota and MediaTurma stay
 * the exact text given to the setters.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

public class DadosNotas {
    /**
     * An int, so it reads 0 when it was never set, unlike the String fields, which read null.
     */
    private int Codigo;
    private String Cor;
    /**
     * Kept as raw text, so any date handling must parse it first.
     */
    private String DataHora;
    private String Descricao;
    private String Disciplina;
    private String Etapa;
    private String MediaTurma;
    private String Nota;
    /**
     * getSetores hands back this same list, so edits by a caller change the bean; it is null until
     * set.
     */
    private ArrayList<String> Setores;
    private String Turma;

    public DadosNotas() {
    }

    public int getCodigo() {
        return Codigo;
    }

    public String getCor() {
        return Cor;
    }

    public String getDataHora() {
        return DataHora;
    }

    public String getDescricao() {
        return Descricao;
    }

    public String getDisciplina() {
        return Disciplina;
    }

    public String getEtapa() {
        return Etapa;
    }

    public String getMediaTurma() {
        return MediaTurma;
    }

    public String getNota() {
        return Nota;
    }

    public ArrayList<String> getSetores() {
        return Setores;
    }

    public String getTurma() {
        return Turma;
    }

    public void setCodigo(int codigo) {
        Codigo = codigo;
    }

    public void setCor(String cor) {
        Cor = cor;
    }

    public void setDataHora(String dataHora) {
        DataHora = dataHora;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public void setDisciplina(String disciplina) {
        Disciplina = disciplina;
    }

    public void setEtapa(String etapa) {
        Etapa = etapa;
    }

    public void setMediaTurma(String mediaTurma) {
        MediaTurma = mediaTurma;
    }

    public void setNota(String nota) {
        Nota = nota;
    }

    public void setSetores(ArrayList<String> setores) {
        Setores = setores;
    }

    public void setTurma(String turma) {
        Turma = turma;
    }
}
