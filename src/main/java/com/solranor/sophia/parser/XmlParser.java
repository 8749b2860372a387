/*
 * Runs a SAX parse of an XML response string with a supplied content handler and logs how long it
 * took. parseLogin is the only public entry point and passes a new ReturnIdHandler, so its result
 * reaches AppState through that handler rather than through a return value. Failures are logged
 * and rethrown wrapped in a new Exception at each level.
 */
package com.solranor.sophia.parser;

import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import app.connection.AppUtils;

@SuppressWarnings("unused")
public class XmlParser {

	private void parseXml(DefaultHandler handler, String xmlResponse) throws Exception {
		try {
			long startTime = SystemClock.uptimeMillis();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness makes the reader fill localName, which ReturnIdHandler matches
			// on.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities from the response
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(handler);
			// getBytes() encodes with the platform default charset, which is UTF-8 on Android.
			xr.parse(new InputSource(new ByteArrayInputStream(xmlResponse.getBytes())));
			// Elapsed time comes from uptimeMillis, so changes to the wall clock do not affect it.
			long endTime = SystemClock.uptimeMillis();
			Log.i(AppUtils.getAppName(),"XMLParser.TempoExecucao(ms):" + (endTime - startTime));
		}
		catch (Exception e) {
			Log.e(AppUtils.getAppName(),"Erro no parserGenerico",e);
			throw new Exception(e);
		}
		
		
	}

	
	public void parseLogin(String xmlResponse)throws Exception {
		try {
			parseXml(new ReturnIdHandler(), xmlResponse);
		}
		catch (Exception e) {
			Log.e(AppUtils.getAppName(),"XMLParser: Erro no getLogin",e);
			// The caller receives the original error wrapped twice, once by parseXml and once
			// here, and each level logs it.
			throw new Exception(e);
		}
	}
}
