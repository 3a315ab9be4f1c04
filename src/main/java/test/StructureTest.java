/*
 * Ranks an enzyme's product among molecules of nearly the same mass by their structural similarity
 * to the enzyme's substrate. generate walks KEGG pathway maps. For each enzyme element with
 * exactly two edges, it writes the substrate, the product and all KEGG molecules within 10 ppm of
 * the product mass as XML. testCompareTo reads such records into Enzyme objects and keeps the hits
 * within 1 ppm. It scores each hit against the substrate by structure and by fingerprint, then
 * reports the product's rank under each ordering and under a random shuffle.
 */
package test;

import domsax.XmlParser;
import domsax.XmlParserException;
import domsax.XmlParserListener;
import domsax.XmlWriter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.Vector;

import junit.framework.JUnit4TestAdapter;
import junit.framework.TestCase;
import junit.textui.TestRunner;

import meltatro.util.MassType;
import meltatro.util.Molecule;
import meltatro.util.Pathway;
import meltatro.util.PeriodicTable;
import meltatro.util.Structure;
import meltatro.util.Tool;
import meltatro.util.database.Kegg;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StructureTest
	extends TestCase
{
	/**
	 * One candidate molecule with its structure and fingerprint scores against the substrate; the
	 * comparators and permute reorder vectors of these.
	 */
	public static class Hit
	{
		Molecule molecule;
		double	 score;
		double   fingerprintscore;

		/**
		 * Orders hits from highest to lowest score; a NaN score compares as equal to any other.
		 */
		public static class ScoreDescending implements Comparator<Hit>
		{
			@Override
			public int compare(Hit x, Hit y)
			{
				if (x.score < y.score)
            		return 1;

				if (x.score > y.score)
					return -1;

				return 0;
			}
		}
		/**
		 * Same descending order, keyed on the fingerprint score instead.
		 */
		public static class ScoreFingerprintDescending implements Comparator<Hit>
		{
			@Override
			public int compare(Hit x, Hit y)
			{
				if (x.fingerprintscore < y.fingerprintscore)
            		return 1;

				if (x.fingerprintscore > y.fingerprintscore)
					return -1;

				return 0;
			}
		}

		public Hit(Molecule molecule, double score, double fingerprintscore)
		{
			this.molecule = molecule;
			this.score = score;
			this.fingerprintscore = fingerprintscore;
		}

		/**
		 * Shared by every permute call and seeded from System.nanoTime() in the static block, so
		 * each run shuffles differently.
		 */
		protected static Random random = new Random();

		public static ScoreDescending sort_score_descending = new ScoreDescending();
		public static ScoreFingerprintDescending sort_fingerprint_descending = new ScoreFingerprintDescending();

		static { random.setSeed(System.nanoTime()); }
		/**
		 * Shuffles in place by swapping each position i with a random position anywhere in the
		 * vector; an empty vector is left as is.
		 */
		public static void permute(Vector<Hit> hits)
		{
			int length = hits.size();
			for(int i=0; i<length; i++)
			{
				// nextDouble() is below 1.0, so target stays within 0..length-1; for example,
				// 0.999 * 5 truncates to 4.
				int target = (int)(random.nextDouble() * length);
				Hit t = hits.get(i);
				hits.set(i, hits.get(target));
				hits.set(target, t);
			}
		}
	}

	/**
	 * Writes enzyme records in the layout testCompareTo parses: each holds its KEGG id, substrate,
	 * product and hit list.
	 */
	public static void generate(String[] args)
	{
		Tool.init();
	
		try
		{
			// ---------------------------------------------------------------------
			// fetch data
			// ---------------------------------------------------------------------
            	
			Kegg kegg = new Kegg();
			// The KEGG connection is opened once and reused for every pathway and molecule lookup.
			kegg.connect();
			
			XmlWriter xml = new XmlWriter(new FileOutputStream("d:/structure_matching_performance_2008-06-26.txt"));
			xml.writeTag("structures", XmlWriter.Tag.OPEN);
	
			for(int i=0; i<1000; i++)
			{
				// An exception while handling one map id abandons the rest of that pathway and
				// moves on to the next id.
				try
				{
					// Builds zero-padded map ids, so i = 10 gives map00010; ids with no pathway
					// are skipped.
					String mapid = String.format("map%05d", i);
					Pathway pathway = kegg.retrievePathway(mapid);
					if(pathway==null) continue;
					
					for(Pathway.Element element : pathway.getElements())
					{
						// Edge 0's other node is taken as the substrate and edge 1's as the
						// product.
						if(element.getType()!=Pathway.Element.Type.ENZYME || element.getEdges().size()!=2)
							continue;
										
						Pathway.Element elem_substrate = element.getEdge(0).getOtherNode(element);
						Pathway.Element elem_product = element.getEdge(1).getOtherNode(element);
					
						Molecule substrate = kegg.retrieveMolecule(elem_substrate.getKeggID());
						Molecule product   = kegg.retrieveMolecule(elem_product.getKeggID());
		
						// Every written record therefore carries two molecules with non-empty
						// SMILES.
						if(substrate==null || product==null || "".equals(substrate.getSmiles()) || "".equals(product.getSmiles()))
							continue;
			
						double mass = product.getMass(MassType.MONOISOTOPIC);
						// The candidate window is mass ± delta at 10 ppm; the reading side narrows
						// it to 1 ppm.
						double delta = PeriodicTable.PPM(mass, 10.0);
	
						Vector<Molecule> hits = kegg.retrieveMolecules(mass - delta, mass + delta, MassType.MONOISOTOPIC);
	
						xml.writeTag("enzyme", XmlWriter.Tag.OPEN);
						xml.writeElement("keggid", element.getKeggID());
						xml.writeTag("substrate", XmlWriter.Tag.OPEN);
							xml.writeElement("keggid", substrate.getDatabaseID());
							xml.writeElement("formula",substrate.getFormula().toString());
							xml.writeElement("smiles",substrate.getSmiles());
						xml.writeTag("substrate", XmlWriter.Tag.CLOSE);
						
						xml.writeTag("product", XmlWriter.Tag.OPEN);
							xml.writeElement("keggid", product.getDatabaseID());
							xml.writeElement("formula",product.getFormula().toString());
							xml.writeElement("smiles",product.getSmiles());
						xml.writeTag("product", XmlWriter.Tag.CLOSE);
	
						xml.writeTag("hits", XmlWriter.Tag.OPEN);
							for(Molecule hit : hits)
							{
								xml.writeTag("hit", XmlWriter.Tag.OPEN);
									xml.writeElement("keggid", hit.getDatabaseID());
									xml.writeElement("formula",hit.getFormula().toString());
									xml.writeElement("smiles",hit.getSmiles());
								xml.writeTag("hit", XmlWriter.Tag.CLOSE);
							}
						xml.writeTag("hits", XmlWriter.Tag.CLOSE);
						xml.writeTag("enzyme", XmlWriter.Tag.CLOSE);
	
						// Flushing after each enzyme puts every completed record in the file as
						// the run goes on.
						xml.flush();
						System.out.println(substrate.getFormula() + " -> " + product.getFormula());
					}
				}
				catch(Exception e)
				{}
			}								
			xml.writeTag("structures", XmlWriter.Tag.CLOSE);
			xml.close();
		}
		catch(Exception e)
		{
		}               			
	}
	
	@Override
	protected void setUp()			//inheritdoc
	{
	}

	/**
	 * Reads the enzyme records, then writes three 1-based ranks of the true product among each
	 * enzyme's hits; -1 means the product is not among the kept hits.
	 */
	@org.junit.Test
	public void testCompareTo()
    	throws IOException, XmlParserException
	{
		// ---------------------------------------------------------------------
		// read data
		// ---------------------------------------------------------------------
		Vector<Enzyme> enzymes = new Vector<Enzyme>();

		XmlParser parser = new XmlParser();
		// The listener is registered for /structures/enzyme, and each document it receives becomes
		// one Enzyme appended to enzymes.
		parser.addListener(new XmlParserListener()
			{
				// Reads the keggid, formula and smiles children into a new Molecule; other
				// children are ignored, and a missing child leaves its value null.
				public Molecule parseMolecule(Element element)
				{
					String keggid = null;
					String formula = null;
					String smiles = null;
	
					NodeList childnodes = element.getChildNodes();
					for (int i = 0; i < childnodes.getLength(); i++)
					{
						Node child = childnodes.item(i);
						if (child.getNodeType() == Node.ELEMENT_NODE)
						{
							Element elem = (Element) child;
							if (elem.getTagName().equals("keggid")) keggid = elem.getTextContent();
							else
    							if (elem.getTagName().equals("formula")) formula = elem.getTextContent();
								else
									if (elem.getTagName().equals("smiles")) smiles = elem.getTextContent();
						}
					}
					return new Molecule(0, keggid, "", formula, smiles);
				}	
				
				// Collects one Molecule per hit child, in document order.
				public Vector<Molecule> parseHits(Element element)
				{
					Vector<Molecule> molecules = new Vector<Molecule>();
	
					NodeList childnodes = element.getChildNodes();
					for (int i = 0; i < childnodes.getLength(); i++)
					{
						Node child = childnodes.item(i);
						if (child.getNodeType() == Node.ELEMENT_NODE)
						{
							Element elem = (Element) child;
							if (elem.getTagName().equals("hit"))
							   molecules.add(parseMolecule(elem));
						}
					}
					return molecules;
				}
	
				@Override
				public void onDocument(Document document, String xpath)
					throws XmlParserException
				{		
					Enzyme enzyme = new Enzyme(); 
				
					// The first child is taken as the enzyme element. A missing substrate, product
					// or hits leaves that field null, which later makes that enzyme's comparison
					// throw into its catch.
					Node node = document.getFirstChild();
					NodeList childnodes = node.getChildNodes();
					for (int i = 0; i < childnodes.getLength(); i++)
					{
						Node child = childnodes.item(i);
						if (child.getNodeType() == Node.ELEMENT_NODE)
						{
							Element element = (Element) child;
							if (element.getTagName().equals("keggid")) enzyme.keggid = element.getTextContent();
							else
								if (element.getTagName().equals("substrate")) enzyme.substrate = parseMolecule(element);
								else
									if (element.getTagName().equals("product"))   enzyme.product = parseMolecule(element);
									else
										if (element.getTagName().equals("hits"))   enzyme.hits = parseHits(element);
						}
					}
					enzymes.add(enzyme);
				}
			},"/structures/enzyme");

		parser.parse(new FileInputStream("input/structure_matching_performance_2008-06-26.txt"));

		PrintStream out = new PrintStream("d:/structure_matching_performance_2008-06-26_results.txt");
		// ---------------------------------------------------------------------
		// compare
		// ---------------------------------------------------------------------

		for(Enzyme enzyme : enzymes)
		{
			try
			{
				double mass = enzyme.product.getMass(MassType.MONOISOTOPIC);
				// This 1 ppm tolerance is tighter than the 10 ppm used to collect hits, so hits
				// between the two limits are dropped.
				double delta = PeriodicTable.PPM(mass, 1.0);				
					
				// The substrate structure is computed once and compared against every remaining
				// hit.
				Structure substrate_structure = enzyme.substrate.getStructure();	
			
				Vector<Hit> hits = new Vector<Hit>();
				for(Molecule hit : enzyme.hits)
				{
					if(Math.abs(hit.getMass(MassType.MONOISOTOPIC)-mass)>delta)
						continue;
					
					// score comes from compareTo and fingerprintscore from compareFingerprints;
					// both sorts below put higher values first.
					hits.add(new Hit(hit, substrate_structure.compareTo(hit.getStructure()), substrate_structure.compareFingerprints(hit.getStructure())));
				}
	
				// ---------------------------------------------------------------------
				// find maximal rank ordered by score
				// ---------------------------------------------------------------------
	
				Collections.sort(hits, Hit.sort_score_descending);
	
				// rank_score is the 1-based position of the first hit that shares the product's
				// database ID; for example, index 2 gives 3.
				int rank_score = -1;
				for(int i=0; i<hits.size(); i++)
				{
					if(enzyme.product.getDatabaseID().equals(hits.get(i).molecule.getDatabaseID()))
					{
						rank_score = i + 1;
						break;
					}
				}

				// ---------------------------------------------------------------------
				// find maximal rank by fingerprint
				// ---------------------------------------------------------------------
	
				Collections.sort(hits, Hit.sort_fingerprint_descending);
	
				// Collections.sort is stable, so hits with equal fingerprint scores keep their
				// order from the score sort.
				int rank_fingerprint = -1;
				for(int i=0; i<hits.size(); i++)
				{
					if(enzyme.product.getDatabaseID().equals(hits.get(i).molecule.getDatabaseID()))
					{
						rank_fingerprint = i + 1;
						break;
					}
				}

				// ---------------------------------------------------------------------
				// find randomly permuted hits
				// ---------------------------------------------------------------------

				Hit.permute(hits);

				// This rank depends on no score and is reported next to the two score-based ranks.
				int rank_random = -1;
				for(int i=0; i<hits.size(); i++)
				{
					if(enzyme.product.getDatabaseID().equals(hits.get(i).molecule.getDatabaseID()))
					{
						rank_random = i + 1;
						break;
					}
				}

				System.out.println(enzyme.keggid+"\t"+enzyme.substrate.getDatabaseID()+"-"+enzyme.product.getDatabaseID()+"\t" + rank_score + "\t" + rank_random+"\t"+rank_fingerprint);
				// Columns are enzyme id, substrate-product ids, then score rank, random rank and
				// fingerprint rank, in that order.
				out.println(enzyme.keggid+"\t"+enzyme.substrate.getDatabaseID()+"-"+enzyme.product.getDatabaseID()+"\t" + rank_score + "\t" + rank_random+"\t"+rank_fingerprint);
				System.out.flush();
			}
			catch(Exception e)
			{
				// A failing enzyme is reported, and the loop continues with the next one.
				e.printStackTrace();
			}			
		}
		out.close();
	}
	
	/**
	 * Runs only the JUnit test through the text runner; generate is not called here.
	 */
	public static void main(String[] args)
	{
		TestRunner.run(new JUnit4TestAdapter(StructureTest.class));
	}
}
