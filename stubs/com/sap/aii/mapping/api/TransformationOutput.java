// Stand-in for the SAP PI/PO mapping API (no registry serves it): only what cyrotra.com.Main calls.
package com.sap.aii.mapping.api;

public class TransformationOutput {
	private final OutputPayload payload;

	public TransformationOutput(OutputPayload payload) {
		this.payload = payload;
	}

	public OutputPayload getOutputPayload() {
		return payload;
	}
}
