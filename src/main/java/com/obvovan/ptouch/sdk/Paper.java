package com.obvovan.ptouch.sdk;

import com.obvovan.ptouch.sdk.PrinterInfo.PaperSize;

/**
 * Paper sizes in dots at the resolution of the printer in Parameter.mPrinter: 300 dpi for the
 * PJ-x23 and PJ-x63 models, 200 dpi otherwise. The CUSTOM size is the one last set here, shared
 * by every Paper.
 */
class Paper {

	private static int sCustomWidth;
	private static int sCustomHeight;

	private static int dpi() {
		switch (Parameter.mPrinter) {
		case PJ_523:
		case PJ_563:
		case PJ_623:
		case PJ_663:
			return 300;
		default:
			return 200;
		}
	}

	/**
	 * Width in dots; 0 when unknown.
	 */
	int getWidth(PaperSize size) {
		switch (size) {
		case LETTER:
		case LEGAL:
			return dpi() * 85 / 10;
		case A4:
			return dpi() * 2100 / 254;
		case CUSTOM:
			return sCustomWidth;
		default:
			return 0;
		}
	}

	/**
	 * Length in dots; 0 lets the page's own proportions decide it.
	 */
	int getHeight(PaperSize size) {
		switch (size) {
		case LETTER:
			return dpi() * 11;
		case LEGAL:
			return dpi() * 14;
		case A4:
			return dpi() * 2970 / 254;
		case CUSTOM:
			return sCustomHeight;
		default:
			return 0;
		}
	}

	/**
	 * The PocketJet media code: letter 0, A4 2, legal 4, one more at 300 dpi; -1 for custom
	 * paper.
	 */
	int getSetPaper(PaperSize size) {
		int media;
		switch (size) {
		case LETTER:
			media = 0;
			break;
		case A4:
			media = 2;
			break;
		case LEGAL:
			media = 4;
			break;
		default:
			return -1;
		}
		return dpi() == 300 ? media + 1 : media;
	}

	void setWidth(int width) {
		sCustomWidth = width;
	}

	void setHeight(int height) {
		sCustomHeight = height;
	}
}
