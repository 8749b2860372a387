/*
 * Holds one notice as an integer code, a title and a description text, with plain getters and
 * setters; the code is 0 until set.
 */
package com.solranor.sophia.beans;

public class DadosAviso
{
  private int Codigo;
  private String Descricao;
  private String Titulo;

  public int getCodigo()
  {
    return this.Codigo;
  }

  public String getDescricao()
  {
    return this.Descricao;
  }

  public String getTitulo()
  {
    return this.Titulo;
  }

  public void setCodigo(int codigo)
  {
    this.Codigo = codigo;
  }

  public void setDescricao(String descricao)
  {
    this.Descricao = descricao;
  }

  public void setTitulo(String titulo)
  {
    this.Titulo = titulo;
  }
}
