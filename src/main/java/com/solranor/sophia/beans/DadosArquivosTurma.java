/*
 * Holds a class code and a class name; the code reads 0 and the name null until their setters run.
 */
package com.solranor.sophia.beans;

public class DadosArquivosTurma
{
  private int codTurma;
  private String turma;

  public int getCodTurma()
  {
    return this.codTurma;
  }

  public String getTurma()
  {
    return this.turma;
  }

  public void setCodTurma(int codTurma)
  {
    this.codTurma = codTurma;
  }

  public void setTurma(String turma)
  {
    this.turma = turma;
  }
}
