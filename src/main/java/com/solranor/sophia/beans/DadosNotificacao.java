/*
 * Three String identifiers held as a mutable bean; each is null until its setter runs, and the
 * setters store the argument unchanged, including null or empty text.
 */
package com.solranor.sophia.beans;

public class DadosNotificacao {
    private String idaluno;
    private String idnotificacao;
    private String idtela;

    public DadosNotificacao() {
    }

    public String getIdaluno() {
        return idaluno;
    }

    public String getIdnotificacao() {
        return idnotificacao;
    }

    public String getIdtela() {
        return idtela;
    }

    public void setIdaluno(String idaluno) {
        this.idaluno = idaluno;
    }

    public void setIdnotificacao(String idnotificacao) {
        this.idnotificacao = idnotificacao;
    }

    public void setIdtela(String idtela) {
        this.idtela = idtela;
    }
}
