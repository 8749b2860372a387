/*
 * Holds one student's record as plain string fields plus a list of string entries, with a getter
 * and setter for every field and no other logic. Setters store values as given without checks, so
 * any field stays null until set, and empty or duplicate values pass through unchanged.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

public class DadosAlunos
{
  private String Campus;
  private String CodigoInterno;
  private String Courses;
  private String Etapa;
  private String Genero;
  private String Nome;
  private String Periods;
  /**
   * The only field that is not a string; it holds a list reference, so this record and whoever
   * supplied the list share one object.
   */
  private ArrayList<String> Recursos;
  private String ResponsavelFinanceiro;
  private String ResponsavelPedagogico;
  private String TipoUsuario;

  public String getCampus()
  {
    return this.Campus;
  }

  public String getCodigoInterno()
  {
    return this.CodigoInterno;
  }

  public String getCourses()
  {
    return this.Courses;
  }

  public String getEtapa()
  {
    return this.Etapa;
  }

  public String getGenero()
  {
    return this.Genero;
  }

  public String getNome()
  {
    return this.Nome;
  }

  public String getPeriods()
  {
    return this.Periods;
  }

  /**
   * Returns the stored list itself, not a copy, so adding or removing entries through the result
   * changes this record; it returns null if the list was never set.
   */
  public ArrayList<String> getRecursos()
  {
    return this.Recursos;
  }

  public String getResponsavelFinanceiro()
  {
    return this.ResponsavelFinanceiro;
  }

  public String getResponsavelPedagogico()
  {
    return this.ResponsavelPedagogico;
  }

  public String getTipoUsuario()
  {
    return this.TipoUsuario;
  }

  public void setCampus(String campus)
  {
    this.Campus = campus;
  }

  public void setCodigoInterno(String codigoInterno)
  {
    this.CodigoInterno = codigoInterno;
  }

  public void setCourses(String courses)
  {
    this.Courses = courses;
  }

  public void setEtapa(String etapa)
  {
    this.Etapa = etapa;
  }

  public void setGenero(String genero)
  {
    this.Genero = genero;
  }

  public void setNome(String nome)
  {
    this.Nome = nome;
  }

  public void setPeriods(String periods)
  {
    this.Periods = periods;
  }

  /**
   * Keeps the passed reference, including null, so later changes to the caller's list show up
   * here.
   */
  public void setRecursos(ArrayList<String> recursos)
  {
    this.Recursos = recursos;
  }

  public void setResponsavelFinanceiro(String responsavelFinanceiro)
  {
    this.ResponsavelFinanceiro = responsavelFinanceiro;
  }

  public void setResponsavelPedagogico(String responsavelPedagogico)
  {
    this.ResponsavelPedagogico = responsavelPedagogico;
  }

  public void setTipoUsuario(String tipoUsuario)
  {
    this.TipoUsuario = tipoUsuario;
  }
}
