/*
 * Holds the common header fields of an ipeak file and converts them to and from XML. writeXml
 * emits a header element tagged with its type, the base fields and then whatever the protected
 * write hook adds; parseXml reads the type attribute, creates the matching subclass and lets its
 * parse fill the fields. Only the "match" type is recognised, and the base parse does not read the
 * date back.
 */
package meltatro.io;

import domsax.XmlAttribute;
import domsax.XmlParserException;
import domsax.XmlWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import meltatro.io.ipeak.IPeakMatchHeader;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IPeakHeader
{
	public IPeakHeader()
	{
		type = "ipeakheader";
	}
	
	public IPeakHeader(String type)
	{
		this.type = type;
	}
	
	public void setSize(int size)
	{
		this.size = size;
	}

	public int getSize()
	{
		return size;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public String getOwner()
	{
		return owner;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public Date getDate()
	{
		return date;
	}
	
	public void setMassChromatogramWidth(int masschromatogramwidth)
	{
		this.masschromatogramwidth = masschromatogramwidth;
	}

	public int getMassChromatogramWidth()
	{
		return masschromatogramwidth;
	}
	
	public void writeXml(XmlWriter xml) throws IOException
	{
		// The type attribute is what parseXml later uses to pick the header class.
		xml.writeTag("header", XmlWriter.Tag.OPEN, new XmlAttribute("type", type));
		
		xml.writeElement("size", Integer.toString(size));
		xml.writeElement("name", name);
		xml.writeElement("owner" ,owner);
		// The shared date-only format is used, so the time of day is not written.
		xml.writeElement("date", format.format(date));
		xml.writeElement("mcwidth", Integer.toString(masschromatogramwidth));
		
		// Subclass hook; it writes inside the header element after the base fields.
		write(xml);
		
		xml.writeTag("header", XmlWriter.Tag.CLOSE);
	}
	
	public static IPeakHeader parseXml(Node parent) throws XmlParserException
	{
		if(!parent.getNodeName().equals("header")){
			// A node that is not a header element fails with an empty message.
			throw new XmlParserException("");
		}
		
		Node attrtype = parent.getAttributes().getNamedItem("type");
		if(attrtype==null){
			throw new XmlParserException("Could not locate attribute 'type'.");
		}
		
		String type = attrtype.getNodeValue();
		IPeakHeader header = null;
		
		if(type.equals("match")){
			header = new IPeakMatchHeader();
			// The base fields are read from the header's direct children by parse.
			header.parse(parent);
			return header;
		}
		
		// Any other type value yields null rather than an exception.
		return null;
		
	}
	
	/**
	 * Empty in the base class, so a plain header writes only the base fields.
	 */
	protected void write(XmlWriter xml) throws IOException
	{
		
	}
	
	/**
	 * Reads size, name, owner and mcwidth from the direct child elements. Other elements are ignored. A
	 * missing element keeps its default of -1 or "". A non-integer size is wrapped in
	 * XmlParserException.
	 */
	protected void parse(Node parent) throws XmlParserException
	{
		
		try{
			
			NodeList nodes = parent.getChildNodes();
			
			for(int nodeid=0;nodeid<nodes.getLength();nodeid++){
				
				Node node = nodes.item(nodeid);
				
				if(node.getNodeType()==Node.ELEMENT_NODE){
					
					String label = node.getNodeName();
					String value = node.getTextContent();
					
					if(label.equals("size")){
						size = Integer.parseInt(value);
					} else if(label.equals("name")){
						name = value;
					} else if(label.equals("owner")){
						owner = value;
					} else if(label.equals("mcwidth")){
						masschromatogramwidth = Integer.parseInt(value);
					}
					
				}
				
			}
			
		} catch(Exception e){
			throw new XmlParserException("Unexpected exception: "+e.getMessage());
		}
		
	}
	
	public String toString()
	{
		StringBuffer str = new StringBuffer();
		
		str.append("IPeakHeader\n");
		str.append("[\n");
		// Every field except size is listed.
		str.append("  type:    "+type+"\n");
		str.append("  name:    "+name+"\n");
		str.append("  owner:   "+owner+"\n");
		str.append("  date:    "+format.format(date)+"\n");
		str.append("  mcwidth: "+masschromatogramwidth+"\n");
		str.append("]\n");
		
		return str.toString();
	}
	
	protected String type;
	/**
	 * -1 marks a size or width that was never set or parsed.
	 */
	protected int size = -1;
	protected Date date = new Date();
	protected String name = "";
	protected String owner = "";
	protected int masschromatogramwidth = -1;
	
	/**
	 * Shared by all instances for writeXml and toString.
	 */
	protected static final DateFormat format = DateFormat.getDateInstance();
	
}
