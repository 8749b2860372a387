/*
 * Turns JSON responses into beans with Gson and publishes them on the AppState singleton. Most
 * methods follow one sequence: reject a body containing the server's null-reference marker and
 * flag the session inactive, clear the matching AppState field, parse, store the result and report
 * success as a boolean, with exceptions swallowed into false or null. parseArquivosHeaders and
 * parseFichaFinanceira also call carregarInfo with the Context on each parsed item, and
 * parseDisciplinas derives a deduplicated class list. Callers read results from AppState, except
 * for parseFichaFinanceiraBoleto and parseErrorMessage, which return theirs.
 */
package com.solranor.sophia.parser;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solranor.sophia.beans.DadosArquivos;
import com.solranor.sophia.beans.DadosArquivosDisciplina;
import com.solranor.sophia.beans.DadosArquivosHeader;
import com.solranor.sophia.beans.DadosArquivosTurma;
import com.solranor.sophia.beans.DadosAviso;
import com.solranor.sophia.beans.DadosBoletim;
import com.solranor.sophia.beans.DadosCalendario;
import com.solranor.sophia.beans.DadosFichaFinanceira;
import com.solranor.sophia.beans.DadosFichaFinanceiraBoleto;
import com.solranor.sophia.beans.DadosFichaFinanceiraHeader;
import com.solranor.sophia.beans.DadosLogin;
import com.solranor.sophia.beans.DadosNotas;
import com.solranor.sophia.beans.DadosOcorrencias;
import com.solranor.sophia.beans.DadosRetornoErro;
import com.solranor.sophiaPadrao.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.connection.AppState;

/**
 * Specific parsers to parse Sophia webservice data
 * */
public abstract class Parsers {

	// A response holding the server's null-reference exception marker is not valid
	private static boolean isResponseValid(String strResponse) {
		// A null body throws NullPointerException here, and since every parser runs this check
		// outside its try block, it reaches the caller.
		return strResponse.indexOf("System.NullReferenceException") == -1;
	}

    //warnings
	public static boolean parseAvisos(String jsonStringList) {
		// On the marker the previous avisos list stays in AppState, because clearing only happens
		// inside the try.
		if(!isResponseValid(jsonStringList))
		{
			AppState.getInstance().setSessionActive(false);
			return false;
		}
		List<DadosAviso> lstAvisos;

		try {
			
			// Cleared before parsing so that a failed parse leaves null in AppState instead of a
			// stale list.
			AppState.getInstance().setAvisos(null);
			Gson gSon = new Gson();

            Type listType = new TypeToken<List<DadosAviso>>() {}.getType();
			// Gson returns null for an empty or "null" body, which is stored and makes the method
			// return false; "[]" gives an empty list and returns true.
			lstAvisos = gSon.fromJson(jsonStringList, listType);
			// The cast holds because Gson builds an ArrayList for a List target type.
			AppState.getInstance().setAvisos((ArrayList<DadosAviso>) lstAvisos);

		} catch (Exception e) {
			return false;
		}

		// False means no list was produced, not that the list is empty.
		return lstAvisos != null;
	}



    //boletins
    public static boolean parseBoletins(String jsonStringList) {
        // Same marker check, clear, parse and store sequence as parseAvisos, applied to boletins.
        if(!isResponseValid(jsonStringList))
        {
            AppState.getInstance().setSessionActive(false);
            return false;
        }
        List<DadosBoletim> lstBoletins;

        try {

            AppState.getInstance().setBoletins(null);
            Gson gSon = new Gson();

            Type listType = new TypeToken<List<DadosBoletim>>() {}.getType();
            lstBoletins = gSon.fromJson(jsonStringList, listType);
            AppState.getInstance().setBoletins((ArrayList<DadosBoletim>) lstBoletins);

        } catch (Exception e) {
            return false;
        }

        return lstBoletins != null;
    }

	//calendario de aulas
	public static boolean parseCalendario(String jsonStringList) {
		if(!isResponseValid(jsonStringList))
		{
			AppState.getInstance().setSessionActive(false);
			return false;
		}
		List<DadosCalendario> lstCalendario;

		try {

			AppState.getInstance().setBoletins(null);
			Gson gSon = new Gson();

            Type listType = new TypeToken<List<DadosCalendario>>() {}.getType();
			lstCalendario = gSon.fromJson(jsonStringList, listType);
			// Clears boletins, but stores the parsed list with setCalendario.
			AppState.getInstance().setCalendario((ArrayList<DadosCalendario>) lstCalendario);

		} catch (Exception e) {
			return false;
		}

		return lstCalendario != null;
	}

    public static boolean parseCalendarioDias(String jsonStringList) {
        if(!isResponseValid(jsonStringList))
        {
            AppState.getInstance().setSessionActive(false);
            return false;
        }
        List<DadosCalendario> lstCalendario;

        try {

            AppState.getInstance().setBoletins(null);
            Gson gSon = new Gson();

            Type listType = new TypeToken<List<DadosCalendario>>() {}.getType();
            lstCalendario = gSon.fromJson(jsonStringList, listType);
            // Same parse as parseCalendario, but the result goes to setCalendarioDias.
            AppState.getInstance().setCalendarioDias((ArrayList<DadosCalendario>) lstCalendario);

        } catch (Exception e) {
            return false;
        }

        return lstCalendario != null;
    }

	//ficha financeira
	public static DadosFichaFinanceiraBoleto parseFichaFinanceiraBoleto(String jsonStringList, Context mContext) {
		
		// Stores nothing in AppState; null covers the marker, an empty body and a parse error
		// alike, and only the session flag tells the marker case apart.
		if(!isResponseValid(jsonStringList))
		{			
			AppState.getInstance().setSessionActive(false);
			return null;
		}

		DadosFichaFinanceiraBoleto lstFicha;
		try {
			// It returns null on parse failure.
			Gson gSon = new Gson();
			// Parsed as a single object, so a JSON array body makes Gson throw and the method
			// return null.
			lstFicha = gSon.fromJson(jsonStringList, new TypeToken<DadosFichaFinanceiraBoleto>(){}.getType());
		} catch (Exception e) {
			return null;
		}
		
		return lstFicha;
	}
	
	public static boolean parseArquivosHeaders(String jsonStringList, Context mContext) {
		if(!isResponseValid(jsonStringList))
		{
			AppState.getInstance().setSessionActive(false);
			return false;
		}

		ArrayList<DadosArquivosHeader> lstArquivosHeader;
		try {
			AppState.getInstance().setArquivos(null);
			// The List type token yields an ArrayList, which the assignment to an ArrayList
			// variable relies on.
			lstArquivosHeader = new Gson().fromJson(jsonStringList, new TypeToken<List<DadosArquivosHeader>>(){}.getType());
			if(lstArquivosHeader != null) {
				//caso não haja lista, fazer uma vazia 

				if(lstArquivosHeader.size() == 0) {
					lstArquivosHeader = new ArrayList<>();
					AppState.getInstance().setArquivos(lstArquivosHeader);
					return true;
				}
				// The list is published before carregarInfo runs, so an exception in that loop
				// returns false while AppState already holds the list.
				AppState.getInstance().setArquivos(lstArquivosHeader);
				for(DadosArquivosHeader arquivoHeader : lstArquivosHeader) {
					// A header whose getArquivos returns null throws here, and the catch reports
					// it as false.
					for(DadosArquivos arquivo : arquivoHeader.getArquivos()) {
						arquivo.carregarInfo(mContext);
					}
					
				}
				return true;
			}
			// Reached for an empty or "null" body, where Gson returns null.
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean parseFichaFinanceira(String jsonStringList, Context mContext) {
		
		if(!isResponseValid(jsonStringList))
		{
			AppState.getInstance().setSessionActive(false);
			return false;
		}

		ArrayList<DadosFichaFinanceira> lstFicha;

		try {
			//gambiarra
			String aux = jsonStringList.replace("[", "{\"teste\":[");
			String json = aux.replace("]", "]}");
			
			Log.v(AppState.getAppName(), "Passo 1 " + json );
			AppState.getInstance().setFichas(null);
			
			Gson gSon = new Gson();
			new TypeToken<List<DadosFichaFinanceira>>(){}.getType();
			Log.v(AppState.getAppName(), "Passo 2");
			// Gson maps the teste key onto the header, whose getTeste supplies the list.
			DadosFichaFinanceiraHeader lstFichaHeader = gSon.fromJson(json, DadosFichaFinanceiraHeader.class);
			if(lstFichaHeader != null) {
				lstFicha = lstFichaHeader.getTeste();
				Log.v(AppState.getAppName(), "Passo 3");
				//caso nao haja lista, fazer uma vazia 
				if(lstFicha.size() == 0) {
					lstFicha = new ArrayList<>();
					AppState.getInstance().setFichas(lstFicha);
					return true;
				}
				Log.v(AppState.getAppName(), "Passo 4");
				// Stored before carregarInfo, as in parseArquivosHeaders, so a failure in the loop
				// returns false with the list already in AppState.
				AppState.getInstance().setFichas(lstFicha);
				for(DadosFichaFinanceira ficha : lstFicha) {
					Log.v(AppState.getAppName(), "Passo 5 0 - " + ficha.getDescricao());
					ficha.carregarInfo(mContext);
				}
				Log.v(AppState.getAppName(), "Passo 6");
				return true;
			}
			
		} catch (Exception e) {
			Log.v(AppState.getAppName(), "Lista Ficha = " + e.toString());
			
			return false;
		}
		// Reached when Gson returns null, for an empty or "null" body.
		return false;
	}
	
	public static boolean parseLogin(String jsonStringList) {
		
		if(!isResponseValid(jsonStringList))
		{
			AppState.getInstance().setSessionActive(false);
			return false;
		}

		DadosLogin loginData;
		int listSize;
		
		try {
            Gson gSon = new Gson();
            // setLoginData runs first, so if a later step here throws, the method returns false
            // with the new login data already in AppState.
            loginData = gSon.fromJson(jsonStringList, DadosLogin.class);
			AppState.getInstance().setLoginData(loginData);
			// The student count is set to the number of students in the login data.
			AppState.getInstance().setStudentCount(loginData.getAlunos().size());
	    	// The token is reset on every successful parse, before the student count is checked.
	    	AppState.getInstance().setToken("");
	    	listSize = loginData.getAlunos().size();
		} catch (Exception e) {
	        Log.v(AppState.getAppName(), "Parse Exception parserLogin = " + e.toString());
	        return false;
		}

		// A login with zero students returns false even though the login data, count and token
		// were already set.
		return listSize != 0;
	}
	
	
	/**
	 * Same sequence as parseAvisos, applied to notas.
	 */
	public static boolean parseNotas(String jsonStringList) {
		if(!isResponseValid(jsonStringList))
		{
			AppState.getInstance().setSessionActive(false);
			return false;
		}
		List<DadosNotas> lstNotas;

		try {
			
			AppState.getInstance().setNotas(null);
			Gson gSon = new Gson();

            Type listType = new TypeToken<List<DadosNotas>>() {}.getType();
			lstNotas = gSon.fromJson(jsonStringList, listType);
			AppState.getInstance().setNotas((ArrayList<DadosNotas>) lstNotas);

		} catch (Exception e) {
			return false;
		}

		return lstNotas != null;
	}
	
	/**
	 * Same sequence as parseAvisos, applied to ocorrencias.
	 */
	public static boolean parseOcorrencias(String jsonStringList) {
		if(!isResponseValid(jsonStringList))
		{
			AppState.getInstance().setSessionActive(false);
			return false;
		}
		List<DadosOcorrencias> lstOcorrencias;

		try {
			AppState.getInstance().setOcorrencias(null);
			Gson gSon = new Gson();

            Type listType = new TypeToken<List<DadosOcorrencias>>() {}.getType();
			lstOcorrencias = gSon.fromJson(jsonStringList, listType);
			AppState.getInstance().setOcorrencias((ArrayList<DadosOcorrencias>) lstOcorrencias);

		} catch (Exception e) {
			return false;
		}

		return lstOcorrencias != null;
	}
	
	
	/**
	 * Has no marker check and does not touch the session flag; an empty, "null" or malformed body
	 * yields the localized RetornoLoginErroDesconhecido string.
	 */
	public static String parseErrorMessage(String jsonStringList, Context mContext) {

		DadosRetornoErro retornoErro;
		try {
			Gson gSon = new Gson();
            retornoErro = gSon.fromJson(jsonStringList, new TypeToken<DadosRetornoErro>(){}.getType());
			if(retornoErro == null) {
			    return mContext.getString(R.string.RetornoLoginErroDesconhecido);
            }
			
		} catch (Exception e) {
            return mContext.getString(R.string.RetornoLoginErroDesconhecido);
		}
		
		// Otherwise the server's message is returned as parsed.
		return retornoErro.getMessage();
	}
	
	public static boolean parseDisciplinas(String jsonStringList) {
		if(!isResponseValid(jsonStringList))
		{
			AppState.getInstance().setSessionActive(false);
			return false;
		}
		
		try {
			// Both lists are cleared together so that a failure leaves neither one stale.
			AppState.getInstance().setDisciplinas(null);
            AppState.getInstance().setTurmas(null);
            ArrayList<DadosArquivosDisciplina> lstDisciplinas;

            Gson gSon = new Gson();

            Type listType = new TypeToken<List<DadosArquivosDisciplina>>(){}.getType();
            // For an empty or "null" body Gson returns null, the add below then throws, and the
            // method returns false with both lists still null.
            lstDisciplinas = gSon.fromJson(jsonStringList, listType);

            // A placeholder with code 0 for both subject and class is inserted first, so a stored
            // list is never empty: "[]" gives a one-item list.
            DadosArquivosDisciplina auxDisciplina = new DadosArquivosDisciplina();
            auxDisciplina.setCodigoQC(0);
            auxDisciplina.setDisciplina("Nenhuma Disciplina");

            auxDisciplina.setCodigoTurma(0);
            auxDisciplina.setTurma("Nenhuma Turma");
	    	
	    	lstDisciplinas.add(0, auxDisciplina);

			AppState.getInstance().setDisciplinas(lstDisciplinas);

			ArrayList<DadosArquivosTurma> lstTurmas = new ArrayList<>();
			// Classes are deduplicated by codigoTurma in first-seen order, starting with the
			// placeholder's 0; for subjects with class codes 5, 5 and 7 the result holds 0, 5 and
			// 7, and a subject with class code 0 adds no entry.
			for(DadosArquivosDisciplina dados : lstDisciplinas) {

                //looea as turmas para pegar apenas os detalhes

				if(!containsTurma(lstTurmas, dados.getCodigoTurma())) {
					DadosArquivosTurma turma = new DadosArquivosTurma();
					turma.setCodTurma(dados.getCodigoTurma());
					turma.setTurma(dados.getTurma());
					lstTurmas.add(turma);			
				}
			}
			AppState.getInstance().setTurmas(lstTurmas);

            return true;
		} catch (Exception e) {
			return false;
		}
	}

    /**
     * Linear scan over the raw List cast to DadosArquivosTurma, so building the class list is
     * quadratic in the number of subjects.
     */
    private static boolean containsTurma(List lst, int turma) {
        for(DadosArquivosTurma item : (List<DadosArquivosTurma>) lst) {
            if(turma == item.getCodTurma()) {
                return true;
            }
        }
        return false;
    }
}
