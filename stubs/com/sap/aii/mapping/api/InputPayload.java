// Stand-in for the SAP PI/PO mapping API (no registry serves it): only what cyrotra.com.Main calls.
package com.sap.aii.mapping.api;

import java.io.InputStream;

public class InputPayload {
	private final InputStream inputStream;

	public InputPayload(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public InputStream getInputStream() {
		return inputStream;
	}
}
