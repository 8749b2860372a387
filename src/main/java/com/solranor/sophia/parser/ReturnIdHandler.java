/*
 * SAX content handler that copies the text of idRetorno elements into AppState through
 * setFsfReturnId. startElement records the current local name and arms a flag on each idRetorno
 * start; characters stores the first non-blank text chunk seen while armed and then disarms it. A
 * later idRetorno element re-arms the flag and overwrites the earlier value.
 */
package com.solranor.sophia.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.connection.AppState;
import app.connection.TextSanitizer;

/**
 * SAX handler that stores the text of the first idRetorno element by calling setFsfReturnId.
 */
public class ReturnIdHandler extends DefaultHandler {

	/**
	 * Set by startElement and never cleared at endElement, so it names the most recently opened
	 * element.
	 */
	private String currentElement;
	private boolean awaitingReturnId;

	@Override
	public void characters(char[] ch, int start, int length) {
		// Skips a chunk that is a single control character, such as a lone newline between tags.
		if (!(length == 1 && Character.getType(Character.codePointAt(ch, start, start + length)) == Character.CONTROL)) {
			String value = new String(ch, start, length);
			value = TextSanitizer.sanitize(value);
			// SAX may split one text node across several characters calls, and only the first
			// non-blank piece after an idRetorno start is stored.
			if (!value.trim().equals("")) {
				if (currentElement.equals("idRetorno")) {
					if (awaitingReturnId) {
						awaitingReturnId = false;
                        AppState.getInstance().setFsfReturnId(value);
					}
				}
			}
		}
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void endElement(String uri, String localName, String name) {
	}

	@Override
	public void startDocument(){
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes atts) {
		// Uses localName, which the namespace-aware reader (XmlParser) fills.
		currentElement = localName;
		if (localName.equals("idRetorno")) {
			awaitingReturnId = true;
		}
	}
}
