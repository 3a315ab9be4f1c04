/*
 * Parses an XML file with XmlParser, which passes the listener each document found at
 * /ipeakidentify/ipeak. For each document the listener reads the mass element and walks
 * molecules/molecule children, collecting each distinct formula of a molecule that has no adduct.
 * It prints the mass followed by those formulas, tab separated, and then empties the list for the
 * next document. The mass field and formula list are kept on the listener and are shared between
 * the three parse methods across calls.
 */
package test;

import domsax.XmlParser;
import domsax.XmlParserException;
import domsax.XmlParserListener;

import java.io.FileInputStream;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WAAAAAAAAAAAAAAAA
	{
	public static void main(String[] args)
		{
		try
			{
			XmlParser xml=new XmlParser();
			xml.addListener(new XmlParserListener()
				{
				// Starts at -1 and keeps its value between documents until the next mass element
				// replaces it.
				double mass=-1;
				Vector<String> formulae=new Vector<String>();
				public void parseMolecule(Node node)
					{
					// Both values default to empty, so a molecule with no adduct element counts as
					// having no adduct.
					String adduct="";
					String formula="";
					
					NodeList children=node.getChildNodes();
					for (int i=0;i<children.getLength();i++)
						{
						Node child=children.item(i);
						
						if (child.getNodeType()!=Node.ELEMENT_NODE)
							continue;
						Element element=(Element)child;
					
						if (element.getTagName().equals("adduct"))
							adduct=element.getTextContent().trim();
						else
						if (element.getTagName().equals("formula"))
							formula=element.getTextContent().trim();
						}
					// The contains check drops repeats while keeping the order in which formulas
					// first appear.
					if (adduct.equals("") && !formulae.contains(formula))
						formulae.add(formula);
					}
					
				public void parseMolecules(Node node)
					{
					NodeList children=node.getChildNodes();
					for (int i=0;i<children.getLength();i++)
						{
						Node child=children.item(i);
						
						if (child.getNodeType()!=Node.ELEMENT_NODE)
							continue;
						Element element=(Element)child;
					
						if (element.getTagName().equals("molecule"))
							parseMolecule(element);
						}
					}
					
				public void onDocument(Document document,String xpath)
					throws XmlParserException
					{
					NodeList children=document.getFirstChild().getChildNodes();
					for (int i=0;i<children.getLength();i++)
						{
						Node child=children.item(i);
						
						if (child.getNodeType()!=Node.ELEMENT_NODE)
							continue;
						Element element=(Element)child;
					
						if (element.getTagName().equals("mass"))
							mass=Double.parseDouble(element.getTextContent());
						else if  (element.getTagName().equals("molecules"))
							parseMolecules(element);
						}
					
					// A document with no qualifying formula prints nothing, and its list is
					// already empty for the next one.
					if (formulae.size()>0)
						{
						System.out.print(mass);
						for (String formula:formulae)
							System.out.print("\t"+formula);
						System.out.println();
						formulae.clear();
						}
					}
				},"/ipeakidentify/ipeak");
			xml.parse(new FileInputStream("D:/asmith/kegg50ppm.xml"));
			}
		catch (Exception exc)
			{
			exc.printStackTrace();
			}
		}
	}
