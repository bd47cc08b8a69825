// Stand-in for the SAP PI host: hands the file named first to Main.transform and writes its result
// to the file named second, as PI does with a message's payload.
package pi;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import com.sap.aii.mapping.api.InputPayload;
import com.sap.aii.mapping.api.OutputPayload;
import com.sap.aii.mapping.api.TransformationInput;
import com.sap.aii.mapping.api.TransformationOutput;

import cyrotra.com.Main;

public class RunMapping {
	public static void main(String[] args) throws Exception {
		new Main().transform(new TransformationInput(new InputPayload(new FileInputStream(args[0]))),
				new TransformationOutput(new OutputPayload(new FileOutputStream(args[1]))));
	}
}
