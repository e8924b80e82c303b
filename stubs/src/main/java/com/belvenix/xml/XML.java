/*
 * Stand-in (not the original framework): XML parsing and XSLT. Parsing loads no DTD (a Hibernate
 * configuration names one on the net) and reports a malformed document only by its exception.
 */
package com.belvenix.xml;

import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XML {

	public static Document parseXML(InputSource in) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		builder.setErrorHandler(new DefaultHandler());
		return builder.parse(in);
	}

	public static void applyXSLT(Reader xml, Reader xsl, Writer out) throws Exception {
		TransformerFactory.newInstance().newTransformer(new StreamSource(xsl))
				.transform(new StreamSource(xml), new StreamResult(out));
	}
}
