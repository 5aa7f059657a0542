/*
 * Stand-in for the embedded PDF renderer library that the printer SDK (com.obvovan.ptouch.sdk,
 * PrinterModel) calls. Only the calls made there; the work is handed on to Apache PDFBox.
 * makeImage writes the page as one grey byte per pixel, row after row: the format the native
 * createdata library (stubs/native) reads.
 */
package com.Foxit.AndJFPDFEMB;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AndrJFPDFEMB {

	private static PDDocument sDocument;
	private static PDPage sPage;

	public static int InitJFPDFEMBLib(int memorySize) {
		return 0;
	}

	public static void DestoryJFPDFEMBLib() {
	}

	/**
	 * 0 when the document is open.
	 */
	public static int StartLoadDocument(String filePath, String password) {
		CloseDocument();
		try {
			sDocument = Loader.loadPDF(new File(filePath), password);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public static void CloseDocument() {
		ClosePage();
		if (sDocument != null) {
			try {
				sDocument.close();
			} catch (IOException e) {
			}
			sDocument = null;
		}
	}

	/**
	 * 0 when the page (counted from 0) of the open document is loaded.
	 */
	public static int LoadPage(int page) {
		if (sDocument == null || page < 0 || page >= sDocument.getNumberOfPages()) {
			return -1;
		}
		sPage = sDocument.getPage(page);
		return 0;
	}

	public static void ClosePage() {
		sPage = null;
	}

	/**
	 * Size of the loaded page as shown, in points.
	 */
	public static int GetPageSizeW() {
		return (int) size(sPage)[0];
	}

	public static int GetPageSizeH() {
		return (int) size(sPage)[1];
	}

	/**
	 * 1 when the document may be printed, 0 when not or when it cannot be read.
	 */
	public static int CanPrint(String filePath) {
		try (PDDocument document = Loader.loadPDF(new File(filePath))) {
			return document.getCurrentAccessPermission().canPrint() ? 1 : 0;
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * The number of pages, 0 when the document cannot be read.
	 */
	public static int GetPageCount(String filePath) {
		try (PDDocument document = Loader.loadPDF(new File(filePath))) {
			return document.getNumberOfPages();
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Renders the page (counted from 0) stretched to width by height pixels into outPath; 0 on
	 * success.
	 */
	public static int makeImage(String filePath, int page, int width, int height, String outPath) {
		try (PDDocument document = Loader.loadPDF(new File(filePath))) {
			float[] size = size(document.getPage(page));
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
			Graphics2D g = image.createGraphics();
			// the renderer clears the page with the background colour
			g.setBackground(Color.WHITE);
			g.clearRect(0, 0, width, height);
			new PDFRenderer(document).renderPageToGraphics(page, g, width / size[0], height / size[1]);
			g.dispose();
			try (OutputStream out = new FileOutputStream(outPath)) {
				out.write(((DataBufferByte) image.getRaster().getDataBuffer()).getData());
			}
			return 0;
		} catch (IOException | RuntimeException e) {
			return -1;
		}
	}

	private static float[] size(PDPage page) {
		PDRectangle box = page.getCropBox();
		if (page.getRotation() % 180 != 0) {
			return new float[] { box.getHeight(), box.getWidth() };
		}
		return new float[] { box.getWidth(), box.getHeight() };
	}
}
