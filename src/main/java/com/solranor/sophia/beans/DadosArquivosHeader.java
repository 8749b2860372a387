/*
 * Groups a list of file entries under one description text. The list is stored and returned by
 * reference, so callers that change it change the group.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

public class DadosArquivosHeader
{
  private ArrayList<DadosArquivos> Arquivos;
  private String Descricao;

  public ArrayList<DadosArquivos> getArquivos()
  {
    return this.Arquivos;
  }

  public String getDescricao()
  {
    return this.Descricao;
  }

  public void setArquivos(ArrayList<DadosArquivos> arquivos)
  {
    this.Arquivos = arquivos;
  }

  public void setDescricao(String descricao)
  {
    this.Descricao = descricao;
  }
}
