/*
 * Describes one event within a calendar day: color, description, time text and an integer
 * ListaChamada value that is 0 until set.
 */
package com.solranor.sophia.beans;

public class DadosEventoCalendario
{
  /**
   * The event color is held separately from the day's own color in the calendar day record.
   */
  private String Cor;
  private String Descricao;
  private String Horario;
  private int ListaChamada;

  public String getCor()
  {
    return this.Cor;
  }

  public String getDescricao()
  {
    return this.Descricao;
  }

  public String getHorario()
  {
    return this.Horario;
  }

  public int getListaChamada()
  {
    return this.ListaChamada;
  }

  public void setCor(String cor)
  {
    this.Cor = cor;
  }

  public void setDescricao(String descricao)
  {
    this.Descricao = descricao;
  }

  public void setHorario(String horario)
  {
    this.Horario = horario;
  }

  public void setListaChamada(int listaChamada)
  {
    this.ListaChamada = listaChamada;
  }
}
