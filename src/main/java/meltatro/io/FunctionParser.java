/*
 * Builds a Function from XML by registering one local listener for four element paths and letting
 * XmlParser hand each matched element to it as a document of its own. The listener fills in a
 * description and a function object; a later matching element replaces a function built earlier.
 * After parsing, the description is attached to the function and the function is returned. Linear,
 * polynomial and cubic spline forms are handled.
 */
package meltatro.io;

import domsax.XmlParser;
import domsax.XmlParserException;
import domsax.XmlParserListener;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import meltatro.math.function.CubicSplineFunction;
import meltatro.math.function.Function;
import meltatro.math.function.LinearFunction;
import meltatro.math.function.PolynomialFunction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Parse function from XML representation of same
public class FunctionParser
{

	public static Function parse(InputStream input) throws IOException, XmlParserException
	{
		
		XmlParser parser = new XmlParser();
		
		// A local class so the parsed results can be read back from its fields once parse()
		// returns.
		class MyListener implements XmlParserListener
		{
			public void onDocument(Document document, String xpath) throws XmlParserException
			{
				try{
					if(xpath.equals("/function/description")){
						// The path starts at description, the root of the document passed for this
						// match.
						description = xpath_resolver.evaluate("/description/text()", document);
						return;
					}
					
					if(xpath.equals("/function/linear")){
						double[] parameters = new double[2];
						NodeList nodes = document.getElementsByTagName("parameter");
						for(int i=0;i<nodes.getLength();i++){
							Element element = (Element)nodes.item(i);
							String name = xpath_resolver.evaluate("@name", element);
							double value = Double.parseDouble(xpath_resolver.evaluate("text()", element));
							// Only parameters named a and b are used; a missing one stays 0 and
							// others are ignored. Example: a="2" alone gives parameters {2, 0}.
							if(name.equals("a")){
								parameters[0] = value;
							} else if(name.equals("b")){
								parameters[1] = value;
							}
						}
						this.function = new LinearFunction(parameters);
						return;
					}
					
					if(xpath.equals("/function/polynomial")){
						NodeList nodes = document.getElementsByTagName("parameter");
						// Parameters are taken in document order regardless of their names, so the
						// array length equals the number of parameter elements.
						double[] parameters = new double[nodes.getLength()];
						for(int i=0;i<nodes.getLength();i++){
							Element element = (Element)nodes.item(i);
							parameters[i] = Double.parseDouble(xpath_resolver.evaluate("text()", element));
						}
						this.function = new PolynomialFunction(parameters);
						return;
					}
					
					if(xpath.equals("/function/cubicspline")){
						NodeList values = document.getElementsByTagName("value");
						double[] xvals = new double[values.getLength()];
						double[] yvals = new double[values.getLength()];
						for(int i=0;i<values.getLength();i++){
							Element element = (Element)values.item(i);
							// Each value element contributes one x,y pair from its attributes, in
							// document order.
							xvals[i] = Double.parseDouble(xpath_resolver.evaluate("@x", element));
							yvals[i] = Double.parseDouble(xpath_resolver.evaluate("@y", element));
						}
						
						NodeList xfunctionstag = document.getElementsByTagName("xfunctions");
						// Exactly one xfunctions element is required. Otherwise parsing fails and
						// no spline is built.
						if(xfunctionstag.getLength()!=1){
							throw new XmlParserException("Encountered incorrect number of x-functions");
						}
						NodeList xfunctionslist = ((Element)xfunctionstag.item(0)).getElementsByTagName("function");
						// Each function element under xfunctions becomes a PolynomialFunction from
						// its a, b, c and d attributes.
						PolynomialFunction[] xfunctions = new PolynomialFunction[xfunctionslist.getLength()];
						for(int i=0;i<xfunctionslist.getLength();i++){
							Element element = (Element)xfunctionslist.item(i);
							xfunctions[i] = new PolynomialFunction(
									Double.parseDouble(xpath_resolver.evaluate("@a", element)),
									Double.parseDouble(xpath_resolver.evaluate("@b", element)),
									Double.parseDouble(xpath_resolver.evaluate("@c", element)),
									Double.parseDouble(xpath_resolver.evaluate("@d", element)));
						}
						
						NodeList yfunctionstag = document.getElementsByTagName("yfunctions");
						// Same single-element rule as for xfunctions.
						if(yfunctionstag.getLength()!=1){
							throw new XmlParserException("Encountered incorrect number of y-functions");
						}
						NodeList yfunctionslist = ((Element)yfunctionstag.item(0)).getElementsByTagName("function");
						PolynomialFunction[] yfunctions = new PolynomialFunction[yfunctionslist.getLength()];
						for(int i=0;i<yfunctionslist.getLength();i++){
							Element element = (Element)yfunctionslist.item(i);
							yfunctions[i] = new PolynomialFunction(
									Double.parseDouble(xpath_resolver.evaluate("@a", element)),
									Double.parseDouble(xpath_resolver.evaluate("@b", element)),
									Double.parseDouble(xpath_resolver.evaluate("@c", element)),
									Double.parseDouble(xpath_resolver.evaluate("@d", element)));
						}
						
						this.function = new CubicSplineFunction(xvals, yvals, xfunctions, yfunctions);
						return;
					}
				} catch(Exception e){
					// Every failure, including the count checks above, is rethrown as
					// XmlParserException carrying only the original message.
					throw new XmlParserException(e.getMessage());
				}
			}
			
			String description = "";
			Function function = null;
			/**
			 * One XPath instance serves every evaluation made by this listener.
			 */
			XPath xpath_resolver = XPathFactory.newInstance().newXPath();
		}
		
		MyListener listener = new MyListener();
		
		// Register the listener for each supported element
		parser.addListener(listener, "/function/description");
		parser.addListener(listener, "/function/linear");
		parser.addListener(listener, "/function/polynomial");
		parser.addListener(listener, "/function/cubicspline");
		
		// parse drives the callbacks; the listener fields are only read after it returns.
		parser.parse(input);
		
		Function function = listener.function;
		// The description, or "" when none was read, is set on the function.
		function.setDescription(listener.description);
		
		return function;
		
	}
	
}
