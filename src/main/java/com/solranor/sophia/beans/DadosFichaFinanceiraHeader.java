package com.solranor.sophia.beans;

import java.util.ArrayList;

/**
 * Wrapper that Gson fills from the {"teste":[...]} form the financial sheet parser builds.
 */
public class DadosFichaFinanceiraHeader
{
  /**
   * Gson matches this field by name, so it must stay "teste" to read that key.
   */
  private ArrayList<DadosFichaFinanceira> teste;

  public ArrayList<DadosFichaFinanceira> getTeste()
  {
    return this.teste;
  }
}
