/*
 * Holds the values of one login result as plain mutable fields: a no-argument constructor plus one
 * getter and one setter per field, with no validation, so any field can be null until it is set
 * and each setter simply overwrites the old value.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

public class DadosLogin {
    private String Aluno;
    /**
     * The getter returns this same list object, not a copy, so changes a caller makes to it show
     * up in this bean.
     */
    private ArrayList<DadosAlunos> Alunos;
    private String CPF;
    private String CodigoInterno;
    private String Genero;
    private String GeneroAluno;
    private String Nome;
    /**
     * Null until setRecursos is called; as with Alunos, the list is shared with whoever set or
     * read it.
     */
    private ArrayList<String> Recursos;
    private String TipoUsuario;
    private String TokenValidacao;

    /**
     * Fields are written only through the setters or by reflection; the constructor leaves every
     * one of them null.
     */
    public DadosLogin() {
    }

    public String getAluno() {
        return Aluno;
    }

    public ArrayList<DadosAlunos> getAlunos() {
        return Alunos;
    }

    public String getCPF() {
        return CPF;
    }

    public String getCodigoInterno() {
        return CodigoInterno;
    }

    public String getGenero() {
        return Genero;
    }

    public String getGeneroAluno() {
        return GeneroAluno;
    }

    public String getNome() {
        return Nome;
    }

    public ArrayList<String> getRecursos() {
        return Recursos;
    }

    public String getTipoUsuario() {
        return TipoUsuario;
    }

    public String getTokenValidacao() {
        return TokenValidacao;
    }

    public void setAluno(String aluno) {
        Aluno = aluno;
    }

    public void setAlunos(ArrayList<DadosAlunos> alunos) {
        Alunos = alunos;
    }

    public void setCPF(String CPF) {
        this.CPF = CPF;
    }

    public void setCodigoInterno(String codigoInterno) {
        CodigoInterno = codigoInterno;
    }

    public void setGenero(String genero) {
        Genero = genero;
    }

    public void setGeneroAluno(String generoAluno) {
        GeneroAluno = generoAluno;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    public void setRecursos(ArrayList<String> recursos) {
        Recursos = recursos;
    }

    public void setTipoUsuario(String tipoUsuario) {
        TipoUsuario = tipoUsuario;
    }

    public void setTokenValidacao(String tokenValidacao) {
        TokenValidacao = tokenValidacao;
    }
}
