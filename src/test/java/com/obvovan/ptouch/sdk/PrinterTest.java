package com.obvovan.ptouch.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import java.util.Arrays;

import pt.brileza.android.nettrans.TestSupport;

/**
 * A process report page printed as WebDisplayFragment's PrintDocumentTask prints it, on a paired
 * PJ-662 that Robolectric's Bluetooth socket stands in for.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

	private static final byte[] STATUS_REQUEST = { 0x1B, 0x69, 0x53 };

	private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
	private PipedOutputStream replies;

	@Before
	public void pairPrinter() throws Exception {
		replies = TestSupport.pairPrinter(sent);
	}

	@Test
	public void printsPdfPageOnPairedPrinter() throws IOException {
		String pdf = makePdf();
		// status, the two battery replies (level 3), the status after the page
		replies.write(TestSupport.printerStatus(1));
		replies.write(new byte[] { 0x01, (byte) 0x97 });
		replies.write(TestSupport.printerStatus(1));

		assertEquals(PrinterInfo.ErrorCode.ERROR_NONE, print(pdf));

		byte[] out = sent.toByteArray();
		assertArrayEquals(STATUS_REQUEST, Arrays.copyOf(out, 3));
		// after the two 32-byte battery requests: the page's PocketJet header (reset, A4 media,
		// density 7), its rows and a form feed
		int page = 3 + 32 + 32;
		assertArrayEquals(new byte[] { 0x1B, 0x40, 0x1B, 0x7E, 0x68, 0x55, 0x08 }, Arrays.copyOfRange(out, page, page + 7));
		assertEquals((byte) 0xA8, out[page + 10]);
		assertEquals(0x0C, out[out.length - 1]);
		// the first row: 'W', 207 bytes (1653 dots at 200 dpi), black on its left half only
		int row = page + 37;
		assertArrayEquals(new byte[] { 'W', (byte) 207, 0 }, Arrays.copyOfRange(out, row, row + 3));
		assertEquals((byte) 0xFF, out[row + 3]);
		assertEquals(0, out[row + 3 + 206]);
		// the last row is white
		byte[] lastRow = Arrays.copyOfRange(out, out.length - 1 - 207, out.length - 1);
		assertArrayEquals(new byte[207], lastRow);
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
