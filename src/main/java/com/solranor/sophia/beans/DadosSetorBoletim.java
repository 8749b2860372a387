/*
 * Mutable bean holding the values below plus a list of DadosAvaliacaoBoletim entries; the
 * no-argument constructor leaves everything null and each setter overwrites one field with its
 * argument unchanged.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

public class DadosSetorBoletim {
    /**
     * Counts such as AulasDadas, Faltas, TarefasDadas and TarefasRealizadas are Strings, so any
     * arithmetic on them needs parsing and must handle null or non-numeric text.
     */
    private String AulasDadas;
    /**
     * getAvaliacoes returns this same list, not a copy; it is null until setAvaliacoes runs, so
     * callers must check for null before iterating.
     */
    private ArrayList<DadosAvaliacaoBoletim> Avaliacoes;
    private String Descricao;
    private String Faltas;
    private String MediaAluno;
    /**
     * Each average has its own Cor field beside it; the pairs are independent, so setting
     * MediaAluno does not touch MediaAlunoCor and vice versa.
     */
    private String MediaAlunoCor;
    private String MediaTurma;
    private String MediaTurmaCor;
    /**
     * Percentual and Peso are also kept as text, with no range check.
     */
    private String Percentual;
    private String Peso;
    private String TarefasDadas;
    private String TarefasRealizadas;

    public DadosSetorBoletim() {
    }

    public String getAulasDadas() {
        return AulasDadas;
    }

    public ArrayList<DadosAvaliacaoBoletim> getAvaliacoes() {
        return Avaliacoes;
    }

    public String getDescricao() {
        return Descricao;
    }

    public String getFaltas() {
        return Faltas;
    }

    public String getMediaAluno() {
        return MediaAluno;
    }

    public String getMediaAlunoCor() {
        return MediaAlunoCor;
    }

    public String getMediaTurma() {
        return MediaTurma;
    }

    public String getMediaTurmaCor() {
        return MediaTurmaCor;
    }

    public String getPercentual() {
        return Percentual;
    }

    public String getPeso() {
        return Peso;
    }

    public String getTarefasDadas() {
        return TarefasDadas;
    }

    public String getTarefasRealizadas() {
        return TarefasRealizadas;
    }

    public void setAulasDadas(String aulasDadas) {
        AulasDadas = aulasDadas;
    }

    public void setAvaliacoes(ArrayList<DadosAvaliacaoBoletim> avaliacoes) {
        Avaliacoes = avaliacoes;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public void setFaltas(String faltas) {
        Faltas = faltas;
    }

    public void setMediaAluno(String mediaAluno) {
        MediaAluno = mediaAluno;
    }

    public void setMediaAlunoCor(String mediaAlunoCor) {
        MediaAlunoCor = mediaAlunoCor;
    }

    public void setMediaTurma(String mediaTurma) {
        MediaTurma = mediaTurma;
    }

    public void setMediaTurmaCor(String mediaTurmaCor) {
        MediaTurmaCor = mediaTurmaCor;
    }

    public void setPercentual(String percentual) {
        Percentual = percentual;
    }

    public void setPeso(String peso) {
        Peso = peso;
    }

    public void setTarefasDadas(String tarefasDadas) {
        TarefasDadas = tarefasDadas;
    }

    public void setTarefasRealizadas(String tarefasRealizadas) {
        TarefasRealizadas = tarefasRealizadas;
    }
}
