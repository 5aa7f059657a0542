package com.obvovan.ptouch.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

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

	/**
	 * Reads from a printer that stops answering end, and a template transfer then fails.
	 */
	@Test
	public void readsEndWhenThePrinterStopsAnswering() throws Exception {
		ComFile comm = new ComFile();
		// the header count ends after one of its two bytes
		comm.mInStream = new ByteArrayInputStream(new byte[1]);
		assertFalse(within20s(() -> comm.readTemplateHeader(5000)));
		// a connection that sends nothing
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket socket = new Socket(server.getInetAddress(), server.getLocalPort())) {
			comm.mInStream = socket.getInputStream();
			assertFalse(within20s(() -> comm.readTemplateHeader(1000)));
		}
		// the status ends after 5 of its 32 bytes
		comm.mInStream = new ByteArrayInputStream(new byte[5]);
		comm.template = new Template();
		comm.mError = PrinterInfo.ErrorCode.ERROR_NONE;
		assertFalse(within20s(comm::templateTransfer));
		assertEquals(PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR, comm.mError);
	}

	/**
	 * A print to a file that cannot be written, of a .prn file that is not there, or of a template
	 * (which has no file form) fails.
	 */
	@Test
	public void fileJobReportsWhatItCouldNotWrite() throws Exception {
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		File plainFile = new File(cache, "plain.txt");
		plainFile.createNewFile();
		ComFile comm = new ComFile();
		comm.setSavePath(new File(plainFile, "labels").getPath(), "label.prn");
		assertFalse(comm.writeToFile(new byte[] { 1, 2, 3 }, 3));

		comm.setSavePath(cache.getPath(), "label.prn");
		comm.mDataType = 1;
		comm.mFilePath = new File(cache, "missing.prn").getPath();
		comm.startCommunication();
		for (int i = 0; i < 200 && !comm.mIsThreadEnd; i++) {
			Thread.sleep(100);
		}
		assertEquals(PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR, comm.mError);

		comm.mDataType = 2;
		comm.mIsThreadEnd = false;
		comm.startCommunication();
		for (int i = 0; i < 200 && !comm.mIsThreadEnd; i++) {
			Thread.sleep(100);
		}
		assertEquals(PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR, comm.mError);
	}

	/**
	 * Status and battery bytes count from 0 to 255.
	 */
	@Test
	public void statusBytesAreUnsigned() {
		MwStatus mw = new MwStatus();
		mw.setModel(PrinterInfo.Model.MW_140BT);
		byte[] status = TestSupport.printerStatus(23);
		status[3] = 0x32;
		status[4] = 0x33;
		status[10] = 12;
		mw.setStatusData(status);
		mw.checkStatus();
		assertEquals(PrinterInfo.ErrorCode.ERROR_NO_CASSETTE, mw.getError());
		// low battery readings
		mw.setModel(PrinterInfo.Model.MW_145BT);
		assertEquals(1, mw.getBatteryLevel(new ByteArrayInputStream(new byte[] { 0x10 }),
				new ByteArrayOutputStream()));
		assertEquals(1, new PjStatus().getBatteryLevel(
				new ByteArrayInputStream(new byte[] { 0x01, 0x10 }), new ByteArrayOutputStream()));
	}

	/**
	 * A network printer whose status cannot be read: the job is not reported as printed.
	 */
	@Test
	public void networkStatusFailureIsAnError() throws IOException {
		String pdf = makePdf();
		Printer printer = new Printer();
		PrinterInfo settings = printer.getPrinterInfo();
		settings.printerModel = PrinterInfo.Model.PJ_662;
		settings.ipAddress = "127.0.0.1";
		printer.setPrinterInfo(settings);
		try (ServerSocket port = new ServerSocket(9100, 1, InetAddress.getLoopbackAddress())) {
			assertEquals(PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR, printer.printPDF(pdf, 1).errorCode);
		} finally {
			settings.ipAddress = "";
			printer.setPrinterInfo(settings);
		}
	}

	/**
	 * A template larger than the printer takes at a time goes over Bluetooth in order: the second
	 * block starts where the first ended.
	 */
	@Test
	public void templateBlocksFollowOneAnother() throws Exception {
		byte[] file = new byte[64 + 450];
		file[2] = 0x30;
		file[3] = 0x31;
		for (int i = 64; i < file.length; i++) {
			file[i] = (byte) i;
		}
		File pd3 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "label.pd3");
		Files.write(pd3.toPath(), file);
		byte[] status = new byte[32];
		status[3] = 0x30;
		status[4] = 0x31;
		// the printer takes 300 bytes at a time
		status[24] = 0x2C;
		status[25] = 0x01;
		ComBluetooth comm = new ComBluetooth();
		comm.template = new Template();
		comm.template.setStatusData(status);
		assertTrue(comm.template.fileOpen(pd3.getPath()));
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		comm.mOutStream = sent;
		assertTrue(comm.sendTemplate(450));
		assertTrue(comm.sendTemplate(450));
		byte[] bytes = sent.toByteArray();
		assertEquals(3 * 4 + 450, bytes.length);
		assertArrayEquals(Arrays.copyOfRange(file, 64 + 300, file.length),
				Arrays.copyOfRange(bytes, bytes.length - 150, bytes.length));
	}

	/**
	 * The call's result; a call that has not ended after 20 s fails the test (Robolectric runs no
	 * test timeout).
	 */
	private static <T> T within20s(Callable<T> call) throws Exception {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			return executor.submit(call).get(20, TimeUnit.SECONDS);
		} finally {
			executor.shutdownNow();
		}
	}
}
