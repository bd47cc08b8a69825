/*
 * Converts an IDoc invoice document into XRechnung XML and checks the result. transform hands the
 * runtime's input and output payload streams to process. process parses the IDoc once and reads
 * its E1EDK14 ORGID to choose the invoice or credit note path. It then runs the conversion
 * stylesheet, writes the converted XML to the output as UTF-8, and only after that runs the checks
 * for the chosen type. main drives the same process from a classpath test file for local runs.
 */
package cyrotra.com;

import com.sap.aii.mapping.api.AbstractTransformation;
import com.sap.aii.mapping.api.InputPayload;
import com.sap.aii.mapping.api.OutputPayload;
import com.sap.aii.mapping.api.StreamTransformationException;
import com.sap.aii.mapping.api.TransformationInput;
import com.sap.aii.mapping.api.TransformationOutput;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmDestination;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.s9api.XsltCompiler;
import net.sf.saxon.s9api.XsltExecutable;
import net.sf.saxon.s9api.XsltTransformer;

public class Main extends AbstractTransformation {
	private static final Logger LOGGER = Logger.getLogger(Main.class.getName());

	public Main() {
	}

	/**
	 * Runs the mapping outside the runtime, reading a test IDoc from the classpath and writing the
	 * result to a local file.
	 */
	public static void main(String[] args) throws FileNotFoundException, StreamTransformationException {
		File output = new File("C:\\projekte\\ExampleCustomer\\XRECHNUNG\\OUTPUT.xml");
		process(Main.class.getClassLoader().getResourceAsStream("test/INVOIC.INVOICE02.xml"), new FileOutputStream(output));
	}


	/**
	 * Converts the IDoc to XRechnung, writes it to out, then runs the checks. A failed conversion
	 * or Schematron check, or any other exception, is thrown as a StreamTransformationException.
	 */
	private static void process(InputStream is, OutputStream out) throws StreamTransformationException {

		ClassLoader classLoader = Main.class.getClassLoader();
		StreamSource inputSource = new StreamSource(is);
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("SAP_ApplicationID", "");
		parameters.put("idoc_number", "");
		parameters.put("SNDPOR", "SAPQ23");
		parameters.put("RCVPOR", "SAPQ23");
		parameters.put("RCVPRN", "Q23CLNT100");
		parameters.put("b2b_department", "Example Customer");
		parameters.put("b2b_direction", "OUT");
		parameters.put("b2b_step_name", "IDoc");
		parameters.put("b2b_process", "XRechnung");
		parameters.put("sender_vat_id_unformatted", "/INVOIC02/IDOC[1]/E1EDK01[1]/KUNDEUINR[1]");
		parameters.put("idoc_response_TransferId", "format-number(//idoc:E1EDK01/idoc:BELNR, '00000000000000000000')");
		parameters.put("xrechnung_document_id", "//idoc:E1EDK01/idoc:BELNR");
		parameters.put("receiver_partn", "string(number(//idoc:E1EDKA1[idoc:PARVW = 'RE']/idoc:PARTN))");
		
		try {
			// Only the values mapped to 380 select the invoice checks. For example, "L" gives 380
			// and leads to the invoice path, while "K" gives 381 and leads to the credit note
			// path.
			HashMap<String,Integer> crInv = new HashMap<>();
			crInv.put("K",381); //zu /CreditNote/
			crInv.put("L",380); 
			crInv.put("M",380); 
			crInv.put("N",381); //zu /CreditNote/
			crInv.put("O",381); //zu /CreditNote/
			crInv.put("P",380); 
			crInv.put("S",380); 
			crInv.put("F2",380); 
			crInv.put("G2",381); //zu /CreditNote/
			crInv.put("RE",381); //zu /CreditNote/
			crInv.put("L2",381); //zu /CreditNote/
			crInv.put("ZPG",381); //zu /CreditNote/
			crInv.put("ZML",381); //zu /CreditNote/
			Processor proc = new Processor(false);
			XdmNode xdmSource = proc.newDocumentBuilder().build(inputSource);
			// Only the first matching ORGID is used. With no match, or an ORGID missing from crInv,
			// invoice stays false and the document takes the credit note path.
			XdmValue result = proc.newXPathCompiler().evaluate("/*/IDOC/E1EDK14[QUALF = '015']/ORGID", xdmSource);
			String orgId = "";
			boolean invoice = false;
			if(result.size()>0) {
				orgId = result.itemAt(0).getStringValue();
				// Both a listed 381 value and an unlisted ORGID give 381, which leaves invoice
				// false. For example, "F2" gives 380 and makes invoice true, while "ZZ" falls back
				// to 381.
				invoice = crInv.getOrDefault(orgId, 381)==380;
			}
			XdmDestination xdmDestination = new XdmDestination();
			try {
				StreamSource xslt = new StreamSource(classLoader.getResourceAsStream("xsl/convert/inv_to_xrechnung.xsl"));
				XsltCompiler comp = proc.newXsltCompiler();
				XsltExecutable exp = comp.compile(xslt);

				XsltTransformer trans = exp.load();
				// The stylesheet starts from the tree that was already parsed, because building it
				// has consumed the input stream.
				trans.setInitialContextNode(xdmSource);
				trans.setDestination(xdmDestination);
				trans.transform();
			} catch (SaxonApiException e) {
					// The error is logged here and then rethrown, so the outer catch passes it on
					// with Saxon's message.
					LOGGER.warning("ERROR BY CONVERTING");
					LOGGER.log(Level.SEVERE, null, e);
					throw e;
			}
			// The output is written and closed before any check runs, so it is complete even when
			// a check fails. Closing the writer also closes the payload stream.
			OutputStreamWriter osw = new OutputStreamWriter(out, StandardCharsets.UTF_8);
			osw.write(xdmDestination.getXdmNode().toString());
			osw.close();
			// Invoices get both the schema check and the Schematron check. Only Schematron
			// failures end the mapping with an exception.
			if(invoice) {
				LOGGER.info("TYPE: INVOICE");
				Invoice inv = new Invoice();
				inv.ublCheck(xdmDestination.getXdmNode());
				List<String> errors = inv.validate(xdmDestination.getXdmNode());
				if(errors.size()>0) {
					LOGGER.log(Level.SEVERE, "VALIDATION FAILED");
					// Puts one failed assertion on each line. For example, messages A and B give
					// "A\nB\n", which becomes the exception message.
					StringBuilder sb = new StringBuilder();
					for (String s : errors) {
						sb.append(s);
						sb.append("\n");
					}
					// The outer catch hands the joined messages on to the caller.
					throw new Exception(sb.toString());
				}
			} else {
				// Credit notes get only the schema check. Its result is logged inside
				// CommonProcess, and it does not end the mapping.
				LOGGER.info("TYPE: CREDITNOTE");
				CreditNote creditNote = new CreditNote();
				creditNote.ublCheck(xdmDestination.getXdmNode());
			}
		} catch(Exception err) {
			throw new StreamTransformationException(err.getMessage(), err);
		}
	}

	private static void writeToOutputStream(OutputStream out, String data)
			throws IOException {
		OutputStreamWriter osw = new OutputStreamWriter(out);
		osw.write(data);
	}

	/**
	 * Runs once per message. process closes the output stream after writing, so nothing can be
	 * written to it after this call.
	 */
	@Override
	public void transform(TransformationInput transformationInput,
			TransformationOutput transformationOutput)
					throws StreamTransformationException {
		InputPayload inputPayload = transformationInput.getInputPayload();
		OutputPayload outputPayload = transformationOutput.getOutputPayload();
		process(inputPayload.getInputStream(), outputPayload.getOutputStream());
	}
}
