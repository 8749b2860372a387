/*
 * Models one financial entry as received, with amounts and dates as raw text, and turns them into
 * display values when carregarInfo runs. That method formats ValorPrevisto and ValorPago as
 * Brazilian currency text, parses the due, payment and schedule dates into Date objects plus
 * dd/MM/yyyy strings, sets isSchedule and clears codigoBarra. It overwrites the amount fields in
 * place, so it must run exactly once: after the raw setters and before the formatted getters are
 * read.
 */
package com.solranor.sophia.beans;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DadosFichaFinanceira {
  private String DataAgendamento;
  private String DataPagamento;
  private String DataVcto;
  private String Descricao;
  private int IdTitulo;
  private boolean Pago;
  private String ResponsavelFinanceiro;
  private String ValorPago;
  private String ValorPrevisto;
  private String codigoBarra;
  private Date dtPagamento;
  private String dtPagamentoStr;
  private Date dtSchedule;
  private String dtScheduleStr;
  private Date dtVencimento;
  private String dtVencimentoStr;
  /**
   * Boxed flag that stays null until carregarInfo runs, so unboxing getSchedule() before then
   * throws.
   */
  private Boolean isSchedule;

  // Parses a "/Date(millis-zone)/" value
  private Date convertDate(String value) {
    // Same "/Date(millis-zone)/" rule: the digits between "(" and the five characters before ")"
    // are read as epoch milliseconds; input without that shape throws.
    int openParen = value.indexOf("(");
    int millisEnd = value.indexOf(")") - 5;
    long millis = Long.parseLong(value.substring(openParen + 1, millisEnd));
    return new Date(millis);
  }

  public void carregarInfo(Context context) {
    // Groups with "." and separates decimals with ",": 1234.5 becomes "1.234,50" and 0 becomes
    // "0,00".
    DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("PT", "BR"));
    symbols.setDecimalSeparator(',');
    symbols.setGroupingSeparator('.');
    decimalFormat.setDecimalFormatSymbols(symbols);
    // Raw amounts must parse with Float.parseFloat, using "." as the decimal point; afterwards
    // they hold text such as "R$ 1.234,50", which would not parse on a second call. A float keeps
    // about seven significant digits, so large amounts are rounded before formatting.
    if (this.ValorPrevisto != null) {
      this.ValorPrevisto = ("R$ " + decimalFormat.format(Float.parseFloat(this.ValorPrevisto)));
    }
    if (this.ValorPago != null) {
      this.ValorPago = ("R$ " + decimalFormat.format(Float.parseFloat(this.ValorPago)));
    }
    // Uses the device's default time zone, so the shown day follows the phone's zone; a null date
    // field leaves its Date and string fields null.
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    if (this.DataVcto != null) {
      this.dtVencimento = convertDate(this.DataVcto);
      this.dtVencimentoStr = dateFormat.format(this.dtVencimento);
    }
    if (this.DataPagamento != null) {
      this.dtPagamento = convertDate(this.DataPagamento);
      this.dtPagamentoStr = dateFormat.format(this.dtPagamento);
    }
    if (this.DataAgendamento != null) {
      this.dtSchedule = convertDate(this.DataAgendamento);
      this.dtScheduleStr = dateFormat.format(this.dtSchedule);
      SimpleDateFormat referenceFormat = new SimpleDateFormat("dd/MM/yyyy");
      long referenceTime;
      try {
        // The cutoff is this fixed text parsed at midnight in the default time zone; the
        // current-time fallback applies only if that parse fails.
        referenceTime = referenceFormat.parse("01/01/2018").getTime();
      } catch (ParseException e) {
          e.printStackTrace();
          referenceTime = new Date().getTime();
      }
      // The comparison below is inclusive, so a schedule exactly on the cutoff instant counts as
      // scheduled; anything earlier, and any entry with no schedule date, gets FALSE.
      long scheduleTime = this.dtSchedule.getTime();

      // Only schedules from 2018 on count as scheduled
      if (referenceTime <= scheduleTime)
        this.isSchedule = Boolean.TRUE;
      else
          this.isSchedule = Boolean.FALSE;
    }
      else
        this.isSchedule = Boolean.FALSE;
      // Reset on every run, so a bar code set before carregarInfo is lost; set it afterwards.
      this.codigoBarra = "";
  }

  public String getCodigoBarra()
  {
    return this.codigoBarra;
  }

  public String getDataPagamento()
  {
    return this.DataPagamento;
  }

  public String getDataVcto()
  {
    return this.DataVcto;
  }

  public String getDescricao()
  {
    return this.Descricao;
  }

  public Date getDtPagamento()
  {
    return this.dtPagamento;
  }

  public String getDtPagamentoStr()
  {
    return this.dtPagamentoStr;
  }

  public Date getDtSchedule()
  {
    return this.dtSchedule;
  }

  public String getDtScheduleStr()
  {
    return this.dtScheduleStr;
  }

  public Date getDtVencimento()
  {
    return this.dtVencimento;
  }

  public String getDtVencimentoStr()
  {
    return this.dtVencimentoStr;
  }

  public int getIdTitulo()
  {
    return this.IdTitulo;
  }

  public String getResponsavelFinanceiro()
  {
    return this.ResponsavelFinanceiro;
  }

  public Boolean getSchedule()
  {
    return this.isSchedule;
  }

  public String getValorPago()
  {
    return this.ValorPago;
  }

  public String getValorPrevisto()
  {
    return this.ValorPrevisto;
  }

  public boolean isPago()
  {
    return this.Pago;
  }

  public void setCodigoBarra(String codigoBarra)
  {
    this.codigoBarra = codigoBarra;
  }

  public void setDataPagamento(String dataPagamento)
  {
    this.DataPagamento = dataPagamento;
  }

  public void setDataVcto(String dataVcto)
  {
    this.DataVcto = dataVcto;
  }

  public void setDescricao(String descricao)
  {
    this.Descricao = descricao;
  }

  public void setDtPagamento(Date dtPagamento)
  {
    this.dtPagamento = dtPagamento;
  }

  public void setDtPagamentoStr(String dtPagamentoStr)
  {
    this.dtPagamentoStr = dtPagamentoStr;
  }

  public void setDtVencimento(Date dtVencimento)
  {
    this.dtVencimento = dtVencimento;
  }

  public void setDtVencimentoStr(String dtVencimentoStr)
  {
    this.dtVencimentoStr = dtVencimentoStr;
  }

  public void setIdTitulo(int idTitulo)
  {
    this.IdTitulo = idTitulo;
  }

  public void setPago(boolean pago)
  {
    this.Pago = pago;
  }

  public void setResponsavelFinanceiro(String responsavelFinanceiro)
  {
    this.ResponsavelFinanceiro = responsavelFinanceiro;
  }

  public void setValorPago(String valorPago)
  {
    this.ValorPago = valorPago;
  }

  public void setValorPrevisto(String valorPrevisto)
  {
    this.ValorPrevisto = valorPrevisto;
  }
}
