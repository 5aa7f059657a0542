/*
 * Describes one operation page by name, title, URL and back-office flag, set only through the
 * constructor.
 */
package pt.brileza.android.nettrans.datatypes;

import java.io.Serializable;

public class Operation implements Serializable {
	private static final long serialVersionUID = -3733714280072971080L;
	
	private String pageName;
	private String pageTitle;
	private String url;
	private boolean isBackOffice;

	public Operation() {
		super();
	}

	public Operation(String pageName, String pageTitle, String url,
			boolean isBackOffice) {
		super();
		this.pageName = pageName;
		this.pageTitle = pageTitle;
		this.url = url;
		this.isBackOffice = isBackOffice;
	}

	public String getPageName() {
		return pageName;
	}

	public String getPageTitle() {
		// Returns the title without surrounding whitespace; a null title is returned as null.
		if (pageTitle != null) {
			return pageTitle.trim();
		}
		return pageTitle;
	}

	public String getUrl() {
		return url;
	}

	public boolean isBackOffice() {
		return isBackOffice;
	}
	
	/**
	 * Retorna status que informa se a operação pode ser impressa
	 */
	public boolean isCanPrint() {
		// Printable only when url exactly equals "MOD_GAR"; comparing from the constant side makes
		// a null url give false instead of throwing.
		if ("MOD_GAR".equals(url)) {
			return true;
		}
		return false;
	}
}
