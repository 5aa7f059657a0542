package pt.brileza.android.nettrans.datatypes.documents;

/**
 * Class that represents a document type
 * 
 */
public class DocumentType {

	// The database identifier
	private int dbID;
	/**
	 * Left at 0 by the default and three-argument constructors; only the full constructor or
	 * setSalesupID fill it.
	 */
	private int salesupID;
	// The Document Type Code
	private String code;
	// The Document Type Name
	private String name;
	// The document counter status
	private boolean autoNumber;
	// The number that will be assigned next
	private int nextNumber;
	// The pre text number
	private String preNumber;
	// The post text number
	private String posNumber;
	// The size of number
	private int sizeNumber;
	// Automatic operation in the stock
	private int opStock;
	// Type of transport document
	private int isTransport;

	/**
	 * The use flags start at 1, so instances from the default or the three-argument constructor
	 * have them all at 1. Only the full constructor can give other values, and there are no
	 * setters for them.
	 */
	private int useAmount = 1;
	private int useDiscounts = 1;
	private int useOffers = 1;
	private int usePrice = 1;
	private int useSpecCond = 1;
	private int useTaxes = 1;

	/**
	 * Default constructor
	 */
	public DocumentType() {
	}

	/**
	 * Constructor with all document type properties
	 * 
	 * @param dbID
	 * @param salesupID
	 * @param code
	 * @param name
	 * @param autoNumber
	 * @param nextNumber
	 * @param preNumber
	 * @param posNumber
	 * @param sizeNumber
	 * @param opStock
	 * @param useAmount
	 * @param useDiscounts
	 * @param useOffers
	 * @param usePrice
	 * @param useSpecCond
	 * @param useTaxes
	 * @param isTransport
	 */
	public DocumentType(int dbID, int salesupID, String code, String name, boolean autoNumber, int nextNumber,
			String preNumber, String posNumber, int sizeNumber, int opStock, int useAmount, int useDiscounts,
			int useOffers, int usePrice, int useSpecCond, int useTaxes, int isTransport) {
		super();
		this.dbID = dbID;
		this.code = code;
		this.name = name;
		this.salesupID = salesupID;
		this.autoNumber = autoNumber;
		this.nextNumber = nextNumber;
		this.preNumber = preNumber;
		this.posNumber = posNumber;
		this.sizeNumber = sizeNumber;
		this.opStock = opStock;
		this.useAmount = useAmount;
		this.useDiscounts = useDiscounts;
		this.useOffers = useOffers;
		this.usePrice = usePrice;
		this.useSpecCond = useSpecCond;
		this.useTaxes = useTaxes;
		this.isTransport = isTransport;
	}

	/**
	 * Constructor with some properties
	 * 
	 * @param dbID
	 * @param code
	 * @param name
	 */
	public DocumentType(int dbID, String code, String name) {
		// Leaves salesupID, nextNumber, sizeNumber, opStock and isTransport at 0, the pre and post
		// texts null, autoNumber false and the use flags at 1.
		super();
		this.dbID = dbID;
		this.code = code;
		this.name = name;
	}

	public int getDbID() {
		return dbID;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	public int getSalesupID() {
		return salesupID;
	}

	public void setSalesupID(int salesupID) {
		this.salesupID = salesupID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the name, which is null for a default-constructed instance until setName is called.
	 */
	@Override
	public String toString() {
		return this.name;
	}

	public boolean isAutoNumber() {
		return autoNumber;
	}

	public void setAutoNumber(boolean autoNumber) {
		this.autoNumber = autoNumber;
	}

	/**
	 * nextNumber, preNumber, posNumber and sizeNumber have no setters. They are filled only by the
	 * full constructor and stay 0 or null otherwise.
	 */
	public int getNextNumber() {
		return nextNumber;
	}

	public String getPreNumber() {
		return preNumber;
	}

	public String getPosNumber() {
		return posNumber;
	}

	public int getSizeNumber() {
		return sizeNumber;
	}

	public int getOpStock() {
		return opStock;
	}

	public int getUseAmount() {
		return useAmount;
	}

	public int getUseDiscounts() {
		return useDiscounts;
	}

	public int getUseOffers() {
		return useOffers;
	}

	public int getUsePrice() {
		return usePrice;
	}

	public int getUseSpecCond() {
		return useSpecCond;
	}

	public int getUseTaxes() {
		return useTaxes;
	}

	public int getIsTransport() {
		return isTransport;
	}
}
