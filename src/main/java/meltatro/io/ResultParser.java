/*
 * Parses an XML result whose /peaks/peak elements each describe one peak, building a Result for
 * every such element and handing it to each registered ResultListener. XmlParser delivers each
 * matched element as its own DOM Document, which the anonymous listener reads with XPath: first
 * the peak fields, then every distribution with its pattern peaks and identifications. A failure
 * inside any element aborts the whole parse as an XmlParserException.
 */
package meltatro.io;

import domsax.XmlParser;
import domsax.XmlParserException;
import domsax.XmlParserListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import meltatro.massspectrometry.Peak;
import meltatro.util.MolecularFormula;
import meltatro.util.Molecule;
import meltatro.util.database.ChemicalDB;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResultParser
{
	public ResultParser() {
	}

	public void addListener(ResultListener listener) {
		// Duplicates are ignored, so a listener registered twice is still called once per Result.
		if( !listeners.contains(listener) )
			listeners.add(listener);
	}

	public void removeListener(ResultListener listener) {
		if( listeners.contains(listener) )
			listeners.remove(listener);
	}

	public void parse(InputStream input) throws IOException, XmlParserException {
		XmlParser parser = new XmlParser();
		parser.addListener(new XmlParserListener() {
			public void onDocument(Document doc, String xpath) throws XmlParserException {
				try {
					Result data = new Result();

					// interpret peak
					int scan = (int)Double.parseDouble( xpath_resolver.evaluate("/peak/scan/text()", doc) );
					double mass = Double.parseDouble( xpath_resolver.evaluate("/peak/mass/text()", doc) );
					double intensity = Double.parseDouble( xpath_resolver.evaluate("/peak/intensity/text()", doc) );
					double relative_intensity = Double.parseDouble( xpath_resolver.evaluate("/peak/relative-intensity/text()", doc) );
					data.peak = new Peak(scan, mass, intensity, relative_intensity);

					// interpret distributions
					NodeList distributions = doc.getElementsByTagName("distribution");
					// getElementsByTagName matches distribution elements at any depth, not only
					// direct children of the peak.
					for(int i=0; i<distributions.getLength(); i++) {
						Node node_distribution = distributions.item(i);

						// construct distribution
						Result.Distribution distribution = new Result.Distribution();

						// set header of distribution
						distribution.ppm = Double.parseDouble( xpath_resolver.evaluate("ppm/text()", node_distribution) );
						distribution.score = Double.parseDouble( xpath_resolver.evaluate("score/text()", node_distribution) );
						distribution.formula = new MolecularFormula( xpath_resolver.evaluate("formula/text()", node_distribution) );

						// process pattern
						NodeList pattern = (NodeList)xpath_resolver.evaluate("pattern/peak", node_distribution, XPathConstants.NODESET);
						// The pattern path is relative to the distribution and selects only peak
						// elements directly under its pattern child; each reads its values from
						// attributes.
						for(int j=0; j<pattern.getLength(); j++) {
							Node node_peak = pattern.item(j);

							Peak peak = new Peak((int)Double.parseDouble( xpath_resolver.evaluate("@scan", node_peak) ),
									             Double.parseDouble( xpath_resolver.evaluate("@mass", node_peak) ),
										         Double.parseDouble( xpath_resolver.evaluate("@intensity", node_peak) ),
										         Double.parseDouble( xpath_resolver.evaluate("@relative-intensity", node_peak) ));

							// add current peak
							distribution.peaks.add(peak);
						}

						// Identifications, by contrast, are gathered from any depth below the
						// distribution.
						NodeList identifications = ((org.w3c.dom.Element)node_distribution).getElementsByTagName("identification");
						for(int j=0; j<identifications.getLength(); j++) {
							Node node_identification = identifications.item(j);
							// Every molecule takes the distribution's formula, since the
							// identification element supplies only database, id, name and
							// structure strings.
							Molecule molecule = new Molecule(ChemicalDB.getDatabaseID( xpath_resolver.evaluate("database/text()", node_identification) ),
							                                 xpath_resolver.evaluate("database-id/text()", node_identification),
							                                 xpath_resolver.evaluate("name/text()", node_identification),
							                                 distribution.formula.toString());

							// load structure information
							molecule.setInChi( xpath_resolver.evaluate("inchi/text()", node_identification) );
							molecule.setSmiles( xpath_resolver.evaluate("smiles/text()", node_identification) );

							// add current identification
							distribution.identifications.add(molecule);
						}

						// add distribution
						data.distributions.add(distribution);
					}

					// call listeners
					for(ResultListener listener : listeners)
						listener.onData(data);
				} catch(Exception e) {
					// Any failure, including one thrown by a listener, ends parsing with only the
					// message kept; Results already delivered for earlier peaks stay with the
					// listeners.
					throw new XmlParserException(e.getMessage());
				}
			}

			// Created once per parse call and reused for every peak element of that input.
			protected XPath xpath_resolver = XPathFactory.newInstance().newXPath();
		}, "/peaks/peak");
		parser.parse(input);
	}

	/**
	 * Kept in registration order, which is the order onData is called.
	 */
	protected Vector<ResultListener> listeners = new Vector<ResultListener>();
}
