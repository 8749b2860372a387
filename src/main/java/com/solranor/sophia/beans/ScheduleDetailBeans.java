/*
 * Three String fields held in a mutable bean with a no-argument constructor; each setter stores
 * its argument as given, each getter returns it, and each value is null until set.
 */
package com.solranor.sophia.beans;

public class ScheduleDetailBeans {
    private String AtividadeExtraclasse;
    private String MateriaLecionada;
    private String Tarefas;

    public ScheduleDetailBeans() {
    }

    public String getAtividadeExtraclasse() {
        return AtividadeExtraclasse;
    }

    public String getMateriaLecionada() {
        return MateriaLecionada;
    }

    public String getTarefas() {
        return Tarefas;
    }

    public void setAtividadeExtraclasse(String atividadeExtraclasse) {
        AtividadeExtraclasse = atividadeExtraclasse;
    }

    public void setMateriaLecionada(String materiaLecionada) {
        MateriaLecionada = materiaLecionada;
    }

    public void setTarefas(String tarefas) {
        Tarefas = tarefas;
    }
}
