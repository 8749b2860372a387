/*
 * Stores one subject's report-card results: lessons given, absences, percentage, the student's and
 * the class's averages with their colors, a remark, task counts, and nested lists of assessments
 * and sectors. All values are text and the two lists are held by reference. No method computes or
 * checks anything, so counts such as Faltas or AulasDadas arrive already worked out.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

public class DadosDisciplinaBoletim
{
  private String AulasDadas;
  /**
   * Each entry is one assessment with its own grade and class average, separate from the
   * subject-level averages below.
   */
  private ArrayList<DadosAvaliacaoBoletim> Avaliacoes;
  private String Descricao;
  private String Faltas;
  private String MediaAluno;
  private String MediaAlunoCor;
  private String MediaTurma;
  private String MediaTurmaCor;
  private String Observacao;
  private String Percentual;
  /**
   * Further breakdown of the subject by sector; like Avaliacoes, it is null when never set.
   */
  private ArrayList<DadosSetorBoletim> Setores;
  /**
   * Tasks given and tasks done are two separate strings; nothing here compares them or derives a
   * ratio.
   */
  private String TarefasDadas;
  private String TarefasRealizadas;

  public String getAulasDadas()
  {
    return this.AulasDadas;
  }

  /**
   * Returns the stored list itself, so changes made through it alter this record.
   */
  public ArrayList<DadosAvaliacaoBoletim> getAvaliacoes()
  {
    return this.Avaliacoes;
  }

  public String getDescricao()
  {
    return this.Descricao;
  }

  public String getFaltas()
  {
    return this.Faltas;
  }

  public String getMediaAluno()
  {
    return this.MediaAluno;
  }

  public String getMediaAlunoCor()
  {
    return this.MediaAlunoCor;
  }

  public String getMediaTurma()
  {
    return this.MediaTurma;
  }

  public String getMediaTurmaCor()
  {
    return this.MediaTurmaCor;
  }

  public String getObservacao()
  {
    return this.Observacao;
  }

  public String getPercentual()
  {
    return this.Percentual;
  }

  public ArrayList<DadosSetorBoletim> getSetores()
  {
    return this.Setores;
  }

  public String getTarefasDadas()
  {
    return this.TarefasDadas;
  }

  public String getTarefasRealizadas()
  {
    return this.TarefasRealizadas;
  }

  public void setAulasDadas(String aulasDadas)
  {
    this.AulasDadas = aulasDadas;
  }

  public void setAvaliacoes(ArrayList<DadosAvaliacaoBoletim> avaliacoes)
  {
    this.Avaliacoes = avaliacoes;
  }

  public void setDescricao(String descricao)
  {
    this.Descricao = descricao;
  }

  public void setFaltas(String faltas)
  {
    this.Faltas = faltas;
  }

  public void setMediaAluno(String mediaAluno)
  {
    this.MediaAluno = mediaAluno;
  }

  public void setMediaAlunoCor(String mediaAlunoCor)
  {
    this.MediaAlunoCor = mediaAlunoCor;
  }

  public void setMediaTurma(String mediaTurma)
  {
    this.MediaTurma = mediaTurma;
  }

  public void setMediaTurmaCor(String mediaTurmaCor)
  {
    this.MediaTurmaCor = mediaTurmaCor;
  }

  public void setObservacao(String observacao)
  {
    this.Observacao = observacao;
  }

  public void setPercentual(String percentual)
  {
    this.Percentual = percentual;
  }

  public void setSetores(ArrayList<DadosSetorBoletim> setores)
  {
    this.Setores = setores;
  }

  public void setTarefasDadas(String tarefasDadas)
  {
    this.TarefasDadas = tarefasDadas;
  }

  public void setTarefasRealizadas(String tarefasRealizadas)
  {
    this.TarefasRealizadas = tarefasRealizadas;
  }
}
