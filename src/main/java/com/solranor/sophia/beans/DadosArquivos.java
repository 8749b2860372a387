/*
 * Describes one file entry with a code, date, description, address, owner and numeric type, and
 * works out a local file name and whether that file is already saved. carregarInfo must run once
 * after the fields are filled: it rewrites Data into dd/MM/yyyy and, for type 1, derives
 * nomeArquivo from Endereco. arquivoSalvo and isDownloading are flags that callers also set
 * directly.
 */
package com.solranor.sophia.beans;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.download.FileUtils;

import app.connection.AppState;

public class DadosArquivos
{
  private int Codigo;
  private String Data;
  private String Descricao;
  private String Endereco;
  private String NomeProprietario;
  private int Tipo;
  private boolean arquivoSalvo;
  private boolean isDownloading;
  private String nomeArquivo;
  private int qtBytes;
  private String textoTopo;
  private Object viewButtons;

  public DadosArquivos()
  {
    Log.v("Sophia", "teste " + this.Data);
  }

  // Turns a "/Date(millis-zone)/" value into dd/MM/yyyy
  private void convertDate()
  {
    // For "/Date(1514764800000-0200)/", "(" is at 5 and ")" at 24, so characters 6 through 18 are
    // read as the 13-digit millisecond count; the five characters just before ")" are taken to be
    // the zone offset and are dropped.
    int openParen = this.Data.indexOf("(");
    int millisEnd = this.Data.indexOf(")") - 5;
    long millis = Long.parseLong(this.Data.substring(openParen + 1, millisEnd));
    Date date = new Date(millis);
    // Formats in the device's default time zone and replaces Data in place, so a second call finds
    // no "(" and throws.
    this.Data = new SimpleDateFormat("dd/MM/yyyy").format(date);
  }

  public void carregarInfo(Context context)
  {
    convertDate();
    // Only type 1 gets a file name and a saved check; for other types nomeArquivo and arquivoSalvo
    // keep whatever they held.
    if (this.Tipo == 1)
    {
      // split drops trailing empty strings, so "a/b/nota.pdf" gives "nota.pdf" and "a/b/" gives
      // "b"; an address with no "/" is used whole.
      String[] parts = this.Endereco.split("/");
      this.nomeArquivo = parts[parts.length - 1];
      FileUtils fileUtils = new FileUtils();
      if (fileUtils.fileExists(this.nomeArquivo, AppState.getDocsFolder(), context))
      {
        this.arquivoSalvo = true;
        return;
      }
      this.arquivoSalvo = false;
    }
  }

  public int getCodigo()
  {
    return this.Codigo;
  }

  public String getData()
  {
    return this.Data;
  }

  public String getDescricao()
  {
    return this.Descricao;
  }

  public String getEndereco()
  {
    return this.Endereco;
  }

  public String getNomeArquivo()
  {
    return this.nomeArquivo;
  }

  public String getNomeProprietario()
  {
    return this.NomeProprietario;
  }

  public int getQtBytes()
  {
    return this.qtBytes;
  }

  public String getTextoTopo()
  {
    return this.textoTopo;
  }

  public int getTipo()
  {
    return this.Tipo;
  }

  public Object getViewButtons()
  {
    return this.viewButtons;
  }

  public boolean isArquivoSalvo()
  {
    return this.arquivoSalvo;
  }

  public boolean isDownloading()
  {
    return this.isDownloading;
  }

  public void setArquivoSalvo(boolean arquivoSalvo)
  {
    this.arquivoSalvo = arquivoSalvo;
  }

  public void setCodigo(int codigo)
  {
    this.Codigo = codigo;
  }

  public void setData(String data)
  {
    this.Data = data;
  }

  public void setDescricao(String descricao)
  {
    this.Descricao = descricao;
  }

  public void setEndereco(String endereco)
  {
    this.Endereco = endereco;
  }

  public void setIsDownloading(boolean isDownloading)
  {
    this.isDownloading = isDownloading;
  }

  public void setNomeArquivo(String nomeArquivo)
  {
    this.nomeArquivo = nomeArquivo;
  }

  public void setNomeProprietario(String nomeProprietario)
  {
    this.NomeProprietario = nomeProprietario;
  }

  public void setQtBytes(int qtBytes)
  {
    this.qtBytes = qtBytes;
  }

  public void setTextoTopo(String textoTopo)
  {
    this.textoTopo = textoTopo;
  }

  public void setTipo(int tipo)
  {
    this.Tipo = tipo;
  }

  public void setViewButtons(Object viewButtons)
  {
    this.viewButtons = viewButtons;
  }
}
