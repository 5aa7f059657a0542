package pt.brileza.android.nettrans.datatypes.documents;

/**
 * Class that represents a document (Digital document)
 * 
 */
public class InfoDocument {

	/**
	 * There are no setters, so every value is fixed once the object is built.
	 */
	private int salesupID;
	// Owner type
	private String ownerType;
	/**
	 * Possible ownerType values. The full constructor stores whatever string it receives without
	 * checking it against these constants.
	 */
	public static final String TYPE_CLIENT = "CLI";
	public static final String TYPE_OPERATOR = "OP";
	public static final String TYPE_OPPORTUNITIES = "NEG";
	public static final String TYPE_PROCESS = "PR";
	public static final String TYPE_PRODUCT = "PROD";
	// ID of owner
	private int ownerID;
	// The type of document
	private String docType;
	// The subject
	private String subject;
	// The date
	private String date;
	// The version
	private String version;
	// The url
	private String url;
	// The type of show
	private String showType;
	// The file extension
	private String fileExtension;

	/**
	 * Constructor with some properties
	 * 
	 * @param salesupID
	 * @param showType
	 * @param subject
	 * @param date
	 */
	public InfoDocument(int salesupID, String showType, String subject, String date) {
		// Leaves ownerType, docType, version, url and fileExtension null and ownerID 0, so callers
		// must handle null from those getters.
		super();
		this.salesupID = salesupID;
		this.showType = showType;
		this.subject = subject;
		this.date = date;
	}

	/**
	 * Constructor with all properties
	 * 
	 * @param salesupID
	 * @param ownerType
	 * @param ownerID
	 * @param docType
	 * @param subject
	 * @param date
	 * @param version
	 * @param url
	 * @param showType
	 * @param fileExtension
	 */
	public InfoDocument(int salesupID, String ownerType, int ownerID, String docType, String subject, String date,
			String version, String url, String showType, String fileExtension) {
		super();
		this.salesupID = salesupID;
		this.ownerType = ownerType;
		this.ownerID = ownerID;
		this.docType = docType;
		this.subject = subject;
		// Dates and versions stay plain strings; no parsing or format check happens here.
		this.date = date;
		this.version = version;
		this.url = url;
		this.showType = showType;
		this.fileExtension = fileExtension;
	}

	public int getSalesupID() {
		return salesupID;
	}

	public String getOwnerType() {
		return ownerType;
	}

	public int getOwnerID() {
		return ownerID;
	}

	public String getDocType() {
		return docType;
	}

	public String getSubject() {
		return subject;
	}

	public String getDate() {
		return date;
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getShowType() {
		return showType;
	}

	public String getFileExtension() {
		return fileExtension;
	}
}
