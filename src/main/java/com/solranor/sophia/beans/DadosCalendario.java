/*
 * Holds one calendar day with a color and its events, and reads the day, month and year straight
 * out of the Data text.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

public class DadosCalendario
{
  private String Cor;
  private String Data;
  private ArrayList<DadosEventoCalendario> Eventos;

  /**
   * Expects Data as dd/MM/yyyy: for "05/03/2021", getDia gives 5, getMes 3 and getAno 2021; a null
   * Data, or one with fewer than three parts, throws.
   */
  public int getAno()
  {
    return Integer.parseInt(this.Data.split("/")[2]);
  }

  public String getCor()
  {
    return this.Cor;
  }

  public String getData()
  {
    return this.Data;
  }

  public int getDia()
  {
    return Integer.parseInt(this.Data.split("/")[0]);
  }

  public ArrayList<DadosEventoCalendario> getEventos()
  {
    return this.Eventos;
  }

  public int getMes()
  {
    return Integer.parseInt(this.Data.split("/")[1]);
  }

  public void setCor(String cor)
  {
    this.Cor = cor;
  }

  public void setData(String data)
  {
    this.Data = data;
  }

  public void setEventos(ArrayList<DadosEventoCalendario> eventos)
  {
    this.Eventos = eventos;
  }
}
