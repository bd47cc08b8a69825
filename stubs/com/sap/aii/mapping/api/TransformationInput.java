// Stand-in for the SAP PI/PO mapping API (no registry serves it): only what cyrotra.com.Main calls.
package com.sap.aii.mapping.api;

public class TransformationInput {
	private final InputPayload payload;

	public TransformationInput(InputPayload payload) {
		this.payload = payload;
	}

	public InputPayload getInputPayload() {
		return payload;
	}
}
