/*
 * Ties the shared checks to invoice resources on the classpath. ublCheck validates against the UBL
 * Invoice 2.1 schema, and validate runs the XRechnung invoice Schematron stylesheet and returns
 * the failed assertion texts. Each call creates a fresh CommonProcess.
 */
package cyrotra.com;

import java.net.URL;
import java.util.List;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.s9api.XdmNode;

public class Invoice {

	public Invoice() {

	}
	public boolean ublCheck(XdmNode xdmNode) {
		URL resource = this.getClass().getClassLoader().getResource("xsd/maindoc/UBL-Invoice-2.1.xsd");
		CommonProcess commonProcess = new CommonProcess();
		boolean ret = commonProcess.ublCheck(resource, xdmNode);
		return ret;
	}
	public List<String> validate(XdmNode xdmNode) {
		StreamSource source = new StreamSource(this.getClass().getClassLoader().getResourceAsStream("xsl/schematron/XRechnung-UBL-validation-Invoice.xsl"));
		CommonProcess commonProcess = new CommonProcess();
		List<String> ret = commonProcess.validate(source, xdmNode);
		return ret;
	}

}
