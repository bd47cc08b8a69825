/*
 * Tests that feed a sample invoice IDoc through Main.transform and check the UBL XML it writes,
 * both by string matching and by running Invoice or CreditNote checks on the re-parsed result.
 * Each case alters the sample text before or after mapping, to reach one output branch or one
 * failure path.
 */
package cyrotra.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

import com.sap.aii.mapping.api.InputPayload;
import com.sap.aii.mapping.api.OutputPayload;
import com.sap.aii.mapping.api.StreamTransformationException;
import com.sap.aii.mapping.api.TransformationInput;
import com.sap.aii.mapping.api.TransformationOutput;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmNode;

public class MainTest {

	@Test
	public void sampleBecomesValidInvoice() throws Exception {
		String xml = map(sample());
		assertTrue(xml.contains("<cbc:ID>0090001234</cbc:ID>"));
		assertTrue(xml.contains("<cbc:InvoiceTypeCode>380</cbc:InvoiceTypeCode>"));
		// Splitting on the tag and subtracting one counts its occurrences: two lines give three
		// parts, so the result is 2.
		assertEquals(2, xml.split("<cac:InvoiceLine>").length - 1);
		assertTrue(xml.contains("<cbc:ID>000020</cbc:ID>"));
		assertTrue(new Invoice().ublCheck(node(xml)));
		assertEquals(0, new Invoice().validate(node(xml)).size());
		// The non-ASCII street name only survives because map encodes and decodes with UTF-8 on
		// both sides.
		assertTrue(map(sample().replace("Am Markt 1", "Marktstraße 1")).contains("Marktstraße 1"));
	}

	@Test
	public void creditBillingTypeBecomesValidCreditNote() throws Exception {
		String xml = map(sample().replace("<ORGID>F2</ORGID>", "<ORGID>G2</ORGID>"));
		assertTrue(xml.contains("<cbc:CreditNoteTypeCode>381</cbc:CreditNoteTypeCode>"));
		assertTrue(new CreditNote().ublCheck(node(xml)));
		// An unlisted billing type is expected to produce the credit note code too, not only G2.
		assertTrue(map(sample().replace("<ORGID>F2</ORGID>", "<ORGID>ZZZ</ORGID>")).contains("<cbc:CreditNoteTypeCode>381<"));
	}

	@Test
	public void ublCheckRefusesInvalidDate() throws Exception {
		// The date is broken after mapping, so transform never sees it and only ublCheck is
		// tested.
		String xml = map(sample()).replace("2026-12-01", "01.12.2026");
		assertFalse(new Invoice().ublCheck(node(xml)));
	}

	@Test
	public void validateReportsMissingBuyerReference() throws Exception {
		String xml = map(sample()).replaceAll("<cbc:BuyerReference>.*</cbc:BuyerReference>", "<cbc:BuyerReference/>");
		List<String> errors = new Invoice().validate(node(xml));
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).contains("BR-DE-15"));
		// Dropping the IHREZ segment from the input makes transform itself fail, with the rule id
		// in the message.
		Exception e = assertThrows(StreamTransformationException.class, () -> map(sample().replaceAll("<IHREZ>.*</IHREZ>", "")));
		assertTrue(e.getMessage().contains("BR-DE-15"));
	}

	@Test
	public void transformThrowsWhenConversionOrCheckFails() throws Exception {
		Exception e = assertThrows(StreamTransformationException.class, () -> map(sample().replace("57.00", "57,00")));
		assertTrue(e.getCause() instanceof SaxonApiException);
		// (?s) lets . span newlines, and $1$1 writes the whole IDOC element twice, giving an input
		// with two documents.
		String idoc = sample().replaceAll("(?s)(<IDOC .*</IDOC>)", "$1$1");
		e = assertThrows(StreamTransformationException.class, () -> map(idoc));
		assertTrue(e.getCause() instanceof IllegalStateException);
	}

	private static String sample() throws Exception {
		// The path is relative, so the tests must run from the project root.
		return new String(Files.readAllBytes(Paths.get("src/main/resources/test/INVOIC.INVOICE02.xml")),
				StandardCharsets.UTF_8);
	}

	private static String map(String idoc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Main().transform(
				new TransformationInput(new InputPayload(new ByteArrayInputStream(idoc.getBytes(StandardCharsets.UTF_8)))),
				new TransformationOutput(new OutputPayload(out)));
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static XdmNode node(String xml) throws Exception {
		// Processor(false) asks Saxon for its unlicensed configuration, which is enough to build a
		// tree for the checks.
		return new Processor(false).newDocumentBuilder().build(new StreamSource(new StringReader(xml)));
	}
}
