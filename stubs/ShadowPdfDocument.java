/*
 * Stand-in for the Android host's PDF writer: Robolectric's default (legacy) graphics has no
 * native PdfDocument. Registered for every run in robolectric.properties, it lets the app's
 * PdfDocument calls run unchanged: each page's canvas is a real legacy canvas, the text drawn on
 * it is kept with its position, size and colour when the page is finished, and writeTo writes a
 * real PDF of that text with Apache PDFBox. Other drawing is not kept.
 */
package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {

	@RealObject private PdfDocument realObject;
	private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
	private final List<List<ShadowCanvas.TextHistoryEvent>> texts = new ArrayList<>();

	@Implementation
	protected long nativeCreateDocument(){
		return 1;
	}

	@Implementation
	protected static long nativeStartPage(long document, int width, int height,
			int left, int top, int right, int bottom){
		return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster",
			ReflectionHelpers.ClassParameter.from(long.class, 0L));
	}

	@Implementation
	protected void finishPage(PdfDocument.Page page){
		Canvas canvas = page == null ? null : page.getCanvas();
		reflector(PdfDocumentReflector.class, realObject).finishPage(page);
		ShadowCanvas drawn = Shadow.extract(canvas);
		List<ShadowCanvas.TextHistoryEvent> text = new ArrayList<>();
		for(int i = 0; i < drawn.getTextHistoryCount(); i++) text.add(drawn.getDrawnTextEvent(i));
		pages.add(page.getInfo());
		texts.add(text);
	}

	@Implementation
	protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
		try(PDDocument pdf = new PDDocument()){
			PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
			for(int p = 0; p < pages.size(); p++){
				int height = pages.get(p).getPageHeight();
				PDPage page = new PDPage(new PDRectangle(pages.get(p).getPageWidth(), height));
				pdf.addPage(page);
				try(PDPageContentStream content = new PDPageContentStream(pdf, page)){
					for(ShadowCanvas.TextHistoryEvent text : texts.get(p)){
						int color = text.paint.getColor();
						content.setNonStrokingColor(Color.red(color) / 255f, Color.green(color) / 255f,
							Color.blue(color) / 255f);
						content.beginText();
						content.setFont(font, text.paint.getTextSize());
						content.newLineAtOffset(text.x, height - text.y);
						content.showText(text.text);
						content.endText();
					}
				}
			}
			pdf.save(out);
		}
	}

	@ForType(PdfDocument.class)
	interface PdfDocumentReflector {
		@Direct
		void finishPage(PdfDocument.Page page);
	}
}
