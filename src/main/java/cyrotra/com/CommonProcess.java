/*
 * Checks an already built Saxon document in two ways: XML Schema validation against a schema
 * located by URL, and Schematron validation through a compiled XSLT whose SVRL output is searched
 * for failed assertions. Both methods turn the node into markup text with toString and parse it
 * again, so the checks run on the serialized form. They share no state. Each call builds its own
 * SchemaFactory or Processor, so schemas and stylesheets are compiled again on every call. The two
 * methods report trouble differently: ublCheck returns false, while validate throws.
 */
package cyrotra.com;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XdmDestination;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmSequenceIterator;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.s9api.XsltCompiler;
import net.sf.saxon.s9api.XsltExecutable;
import net.sf.saxon.s9api.XsltTransformer;

public class CommonProcess {
	private static final Logger LOGGER = Logger.getLogger(CommonProcess.class
			.getName());
	/**
	 * Returns true only if the serialized node validates against the schema at resource. Any
	 * exception is logged, printed and turned into false, whether it comes from loading the schema
	 * or from an invalid document, so a caller cannot tell these cases apart.
	 */
	public boolean ublCheck(URL resource, XdmNode xdmNode) {
		try {
			SchemaFactory factory = SchemaFactory
					.newInstance("http://www.w3.org/2001/XMLSchema");
			Schema schema = factory.newSchema(resource);
			Validator validator = schema.newValidator();
			validator.validate(new StreamSource(new StringReader(xdmNode.toString())));
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, null, ex);
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Returns the text of each failed Schematron assertion; an empty list means none failed. A
	 * Schematron run that cannot be done throws an IllegalStateException.
	 */
	public List<String> validate(StreamSource xsl,XdmNode xdmNode) {
		List<String> errorList = new ArrayList<String>();
		try {
			Processor processor = new Processor(false);
			XsltCompiler compiler = processor.newXsltCompiler();
			// Load style sheet
			XsltExecutable xslt = compiler.compile(xsl);
			XsltTransformer transformer = xslt.load();
			transformer.setSource(new StreamSource(new StringReader(xdmNode.toString())));
			XdmDestination chainResult = new XdmDestination();
			transformer.setDestination(chainResult);
			transformer.transform();
			// create an XPath compiler
			XPathCompiler xPathCompiler = processor.newXPathCompiler();
			xPathCompiler.declareNamespace("svrl", "http://purl.oclc.org/dsdl/svrl");
			// Only failed-assert elements directly under the schematron-output root are collected,
			// so successful reports are left out. Each string value is the whole text content of
			// the element, including its svrl:text child.
			XdmValue evaluate = xPathCompiler.evaluate("/svrl:schematron-output/svrl:failed-assert", chainResult.getXdmNode());
			XdmSequenceIterator iterator = evaluate.iterator();
			while(iterator.hasNext()) {
				XdmItem xdmItem = iterator.next();
				errorList.add(xdmItem.getStringValue());
			}
		} catch(Exception e) {
			throw new IllegalStateException(e);
		}
		return errorList;
	}

}
