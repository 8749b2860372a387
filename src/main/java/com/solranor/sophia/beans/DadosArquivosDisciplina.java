/*
 * Pairs a subject name and a class name with their two integer codes, each behind a getter and
 * setter. The int codes read 0 until set, while the two strings start as null.
 */
package com.solranor.sophia.beans;

public class DadosArquivosDisciplina
{
  private String Disciplina;
  private String Turma;
  private int codigoQC;
  private int codigoTurma;

  public int getCodigoQC()
  {
    return this.codigoQC;
  }

  public int getCodigoTurma()
  {
    return this.codigoTurma;
  }

  public String getDisciplina()
  {
    return this.Disciplina;
  }

  public String getTurma()
  {
    return this.Turma;
  }

  public void setCodigoQC(int codigoQC)
  {
    this.codigoQC = codigoQC;
  }

  public void setCodigoTurma(int codigoTurma)
  {
    this.codigoTurma = codigoTurma;
  }

  public void setDisciplina(String disciplina)
  {
    this.Disciplina = disciplina;
  }

  public void setTurma(String turma)
  {
    this.Turma = turma;
  }
}
