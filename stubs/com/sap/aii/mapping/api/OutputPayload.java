// Stand-in for the SAP PI/PO mapping API (no registry serves it): only what cyrotra.com.Main calls.
package com.sap.aii.mapping.api;

import java.io.OutputStream;

public class OutputPayload {
	private final OutputStream outputStream;

	public OutputPayload(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}
}
