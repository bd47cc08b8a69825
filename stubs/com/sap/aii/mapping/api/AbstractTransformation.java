// Stand-in for the SAP PI/PO mapping API (no registry serves it): only what cyrotra.com.Main calls.
package com.sap.aii.mapping.api;

public abstract class AbstractTransformation {
	public abstract void transform(TransformationInput transformationInput,
			TransformationOutput transformationOutput)
					throws StreamTransformationException;
}
