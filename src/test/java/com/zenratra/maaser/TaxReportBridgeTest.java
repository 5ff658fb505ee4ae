/*
 * Checks the bridge registered as "MaaserTaxReport" by extracting the text of the PDF it writes
 * under files/charity-papers and searching for the formatted lines. Amounts arrive in cents:
 * 123456 prints as $1,234.56. The total is 123456 + 5000 + 100 = 128556, or $1,285.56, and the two
 * Food Bank rows sum to $1,235.56.
 */
package com.zenratra.maaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaxReportBridgeTest {

	@Test
	public void createWritesAPdfOfTheYearsRows() throws Exception {
		MainActivity activity = App.start();
		TaxReportBridge report = App.bridge(activity, "MaaserTaxReport");
		String name = report.create("{\"year\":\"2026\",\"rows\":["
			+ "{\"date\":\"2026-03-01\",\"charity\":\"Food Bank\",\"cents\":123456,\"note\":\"Pesach\"},"
			+ "{\"date\":\"2026-05-10\",\"charity\":\"Yeshiva\",\"cents\":5000},"
			+ "{\"date\":\"2026-06-02\",\"charity\":\"Food Bank\",\"cents\":100}]}");
		assertTrue(name, name.matches("[0-9a-f]{32}\\.pdf"));
		try(PDDocument pdf = Loader.loadPDF(new File(activity.getFilesDir(), "charity-papers/" + name))){
			String text = new PDFTextStripper().getText(pdf);
			assertTrue(text, text.contains("2026-03-01  |  Food Bank  |  $1,234.56"));
			assertTrue(text, text.contains("Pesach"));
			assertTrue(text, text.contains("2026-05-10  |  Yeshiva  |  $50.00"));
			assertTrue(text, text.contains("Total recorded giving: $1,285.56"));
			assertTrue(text, text.contains("Food Bank: $1,235.56"));
			assertTrue(text, text.contains("Yeshiva: $50.00"));
		}
		// Here the only row is dated in the year before the requested one, and create returns an
		// empty string instead of a file name.
		assertEquals("", report.create("{\"year\":\"2026\",\"rows\":["
			+ "{\"date\":\"2025-12-31\",\"charity\":\"Food Bank\",\"cents\":100}]}"));
	}
}
