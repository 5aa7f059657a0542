package com.obvovan.ptouch.sdk;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedOutputStream;

import pt.brileza.android.nettrans.TestSupport;

/**
 * A process report page sent as WebDisplayFragment's PrintDocumentTask sends it, to a paired PJ-662
 * (Robolectric's Bluetooth socket) that has no paper.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

	private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
	private PipedOutputStream replies;

	@Before
	public void pairPrinter() throws Exception {
		replies = TestSupport.pairPrinter(sent);
	}

	@Test
	public void paperEmptyStopsTheJob() throws IOException {
		String pdf = makePdf();
		// no paper at the first status and at each of the ten polls that wait for it
		for (int i = 0; i < 11; i++) {
			replies.write(TestSupport.printerStatus(0));
		}
		replies.write(new byte[] { 0x01, (byte) 0x97 });

		assertEquals(PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY, print(pdf));
		// status requests and the battery requests only, no page
		assertEquals(11 * 3 + 2 * 32, sent.size());
	}

	/**
	 * PrintDocumentTask's steps.
	 */
	private PrinterInfo.ErrorCode print(String pdf) {
		Printer printer = new Printer();
		printer.setBluetooth(BluetoothAdapter.getDefaultAdapter());
		PrinterInfo settings = printer.getPrinterInfo();
		settings.printerModel = PrinterInfo.Model.PJ_662;
		settings.paperSize = PrinterInfo.PaperSize.A4;
		settings.orientation = PrinterInfo.Orientation.PORTRAIT;
		settings.numberOfCopies = 1;
		settings.printMode = PrinterInfo.PrintMode.FIT_TO_PAGE;
		settings.pjDensity = 7;
		printer.setPrinterInfo(settings);
		int pages = printer.getPDFPages(pdf);
		assertEquals(1, pages);
		return printer.printPDF(pdf, 1).errorCode;
	}

	/**
	 * An A4 page whose top left quarter is black.
	 */
	private static String makePdf() throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
		PDRectangle a4 = PDRectangle.A4;
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage(a4);
			document.addPage(page);
			try (PDPageContentStream content = new PDPageContentStream(document, page)) {
				content.addRect(0, a4.getHeight() / 2, a4.getWidth() / 2, a4.getHeight() / 2);
				content.fill();
			}
			document.save(file);
		}
		return file.getPath();
	}
}
