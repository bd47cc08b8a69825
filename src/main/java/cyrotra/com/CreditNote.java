package cyrotra.com;

import java.net.URL;

import net.sf.saxon.s9api.XdmNode;

public class CreditNote {
	public CreditNote() {

	}
	/**
	 * Checks a credit note against the UBL CreditNote 2.1 schema.
	 */
	public boolean ublCheck(XdmNode xdmNode) {
		URL resource = this.getClass().getClassLoader().getResource("xsd/maindoc/UBL-CreditNote-2.1.xsd");
		CommonProcess commonProcess = new CommonProcess();
		boolean ret = commonProcess.ublCheck(resource, xdmNode);
		return ret;
	}

}
