/*
 * Holds a payment slip's PDF path and its typed digit line as two strings, each with a getter and
 * setter and no checks.
 */
package com.solranor.sophia.beans;

public class DadosFichaFinanceiraBoleto
{
  private String CaminhoPDF;
  private String LinhaDigitavel;

  public String getCaminhoPDF()
  {
    return this.CaminhoPDF;
  }

  public String getLinhaDigitavel()
  {
    return this.LinhaDigitavel;
  }

  public void setCaminhoPDF(String caminhoPDF)
  {
    this.CaminhoPDF = caminhoPDF;
  }

  public void setLinhaDigitavel(String linhaDigitavel)
  {
    this.LinhaDigitavel = linhaDigitavel;
  }
}
