/*
 * Creates a DOM parser factory with external general and parameter entities switched off where the
 * parser supports those features, and hands out wrapped document builders whose parse method reads
 * an input stream into a Document. Callers go through newInstance, then newDocumentBuilder, then
 * parse.
 */
package com.zalvidor.wave512.thinclient.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Wrapper class around DocumentBuilderFactory.
 */
public class WtcDocumentBuilderFactoryPlatform {

	private final DocumentBuilderFactory documentBuilderFactory;

	public static WtcDocumentBuilderFactoryPlatform newInstance() {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		try {
			// A parser that lacks a feature throws ParserConfigurationException; it is caught so
			// the factory is still returned, with that feature left at the parser's default.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		try {
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		return new WtcDocumentBuilderFactoryPlatform(factory);
	}

	private WtcDocumentBuilderFactoryPlatform(DocumentBuilderFactory documentBuilderFactory) {

		this.documentBuilderFactory = documentBuilderFactory;
	}

	public WtcDocumentBuilderPlatform newDocumentBuilder() throws ParserConfigurationException {

		// Each call creates a new DocumentBuilder from the one shared factory, so the feature
		// settings made in newInstance apply to it.
		return new WtcDocumentBuilderPlatform(documentBuilderFactory.newDocumentBuilder());
	}

	public class WtcDocumentBuilderPlatform {

		private final DocumentBuilder documentBuilder;

		private WtcDocumentBuilderPlatform(DocumentBuilder documentBuilder) {

			this.documentBuilder = documentBuilder;
		}

		public Document parse(InputStream inputStream) throws SAXException, IOException {

			return documentBuilder.parse(inputStream);
		}
	}
}
