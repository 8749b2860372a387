/*
 * Holds a school's code, an address, a second address and a port, all as text.
 */
package com.solranor.sophia.beans;

public class DadosEscola
{
  /**
   * Fields are public, so code may read or write them directly as well as through the getters and
   * setters; both paths reach the same storage.
   */
  public String codEscola;
  public String endereco;
  public String enderecoSophia;
  public String porta;

  public String getCodEscola()
  {
    return this.codEscola;
  }

  public String getEndereco()
  {
    return this.endereco;
  }

  public String getEnderecoSophia()
  {
    return this.enderecoSophia;
  }

  public String getPorta()
  {
    return this.porta;
  }

  public void setCodEscola(String codEscola)
  {
    this.codEscola = codEscola;
  }

  public void setEndereco(String endereco)
  {
    this.endereco = endereco;
  }

  public void setEnderecoSophia(String enderecoSophia)
  {
    this.enderecoSophia = enderecoSophia;
  }

  public void setPorta(String porta)
  {
    this.porta = porta;
  }
}
