// Stand-in for the SAP PI/PO mapping API (no registry serves it): only what cyrotra.com.Main calls.
package com.sap.aii.mapping.api;

public class StreamTransformationException extends Exception {
	public StreamTransformationException(String message, Throwable cause) {
		super(message, cause);
	}
}
