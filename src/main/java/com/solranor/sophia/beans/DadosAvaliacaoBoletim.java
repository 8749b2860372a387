/*
 * Carries one assessment line of a report card: date and time, description, weight, the student's
 * grade and the class average, each grade paired with a color value. Every field, grades and
 * weight included, is text, so no arithmetic or formatting happens here and callers must parse
 * values themselves.
 */
package com.solranor.sophia.beans;

public class DadosAvaliacaoBoletim
{
  private String DataHora;
  private String Descricao;
  private String MediaTurma;
  /**
   * Color text for the class average is kept separately from the value it goes with; nothing here
   * links the two.
   */
  private String MediaTurmaCor;
  private String NotaAluno;
  private String NotaAlunoCor;
  private String Peso;

  public String getDataHora()
  {
    return this.DataHora;
  }

  public String getDescricao()
  {
    return this.Descricao;
  }

  public String getMediaTurma()
  {
    return this.MediaTurma;
  }

  public String getMediaTurmaCor()
  {
    return this.MediaTurmaCor;
  }

  public String getNotaAluno()
  {
    return this.NotaAluno;
  }

  public String getNotaAlunoCor()
  {
    return this.NotaAlunoCor;
  }

  public String getPeso()
  {
    return this.Peso;
  }

  public void setDataHora(String dataHora)
  {
    this.DataHora = dataHora;
  }

  public void setDescricao(String descricao)
  {
    this.Descricao = descricao;
  }

  public void setMediaTurma(String mediaTurma)
  {
    this.MediaTurma = mediaTurma;
  }

  public void setMediaTurmaCor(String mediaTurmaCor)
  {
    this.MediaTurmaCor = mediaTurmaCor;
  }

  public void setNotaAluno(String notaAluno)
  {
    this.NotaAluno = notaAluno;
  }

  public void setNotaAlunoCor(String notaAlunoCor)
  {
    this.NotaAlunoCor = notaAlunoCor;
  }

  public void setPeso(String peso)
  {
    this.Peso = peso;
  }
}
