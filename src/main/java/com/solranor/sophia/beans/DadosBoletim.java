/*
 * Represents one report card for a stage: a description, stage and enrollment identifiers kept as
 * strings, and the list of per-subject results. It only stores values, and the subject list is
 * shared by reference with whoever set it.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

public class DadosBoletim
{
  private String Descricao;
  private ArrayList<DadosDisciplinaBoletim> Disciplinas;
  private String IdEtapa;
  private String IdMatricula;

  public String getDescricao()
  {
    return this.Descricao;
  }

  public ArrayList<DadosDisciplinaBoletim> getDisciplinas()
  {
    return this.Disciplinas;
  }

  public String getIdEtapa()
  {
    return this.IdEtapa;
  }

  public String getIdMatricula()
  {
    return this.IdMatricula;
  }

  public void setDescricao(String descricao)
  {
    this.Descricao = descricao;
  }

  public void setDisciplinas(ArrayList<DadosDisciplinaBoletim> disciplinas)
  {
    this.Disciplinas = disciplinas;
  }

  public void setIdEtapa(String idEtapa)
  {
    this.IdEtapa = idEtapa;
  }

  public void setIdMatricula(String idMatricula)
  {
    this.IdMatricula = idMatricula;
  }
}
