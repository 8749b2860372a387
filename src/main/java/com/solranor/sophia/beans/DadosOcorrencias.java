/*
 * Mutable holder for the fields below, built with a no-argument constructor and filled through
 * setters that store each argument as given, without checks.
 */
package com.solranor.sophia.beans;

public class DadosOcorrencias {
    private String Aula;
    /**
     * Codigo and Tipo are ints and read 0 when unset, so 0 cannot tell an absent value from a real
     * zero; all other fields read null.
     */
    private int Codigo;
    /**
     * Stored as text, so ordering or comparing these values as times needs parsing first.
     */
    private String DataHora;
    private String Disciplina;
    private String Observacao;
    private String Ocorrencia;
    private String Professor;
    private String Setor;
    /**
     * No range is enforced; any int passed to setTipo is kept.
     */
    private int Tipo;

    public DadosOcorrencias() {
    }

    public String getAula() {
        return Aula;
    }

    public int getCodigo() {
        return Codigo;
    }

    public String getDataHora() {
        return DataHora;
    }

    public String getDisciplina() {
        return Disciplina;
    }

    public String getObservacao() {
        return Observacao;
    }

    public String getOcorrencia() {
        return Ocorrencia;
    }

    public String getProfessor() {
        return Professor;
    }

    public String getSetor() {
        return Setor;
    }

    public int getTipo() {
        return Tipo;
    }

    public void setAula(String aula) {
        Aula = aula;
    }

    public void setCodigo(int codigo) {
        Codigo = codigo;
    }

    public void setDataHora(String dataHora) {
        DataHora = dataHora;
    }

    public void setDisciplina(String disciplina) {
        Disciplina = disciplina;
    }

    public void setObservacao(String observacao) {
        Observacao = observacao;
    }

    public void setOcorrencia(String ocorrencia) {
        Ocorrencia = ocorrencia;
    }

    public void setProfessor(String professor) {
        Professor = professor;
    }

    public void setSetor(String setor) {
        Setor = setor;
    }

    public void setTipo(int tipo) {
        Tipo = tipo;
    }
}
