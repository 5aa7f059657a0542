package pt.brileza.android.nettrans.datatypes.documents;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * The implementation of product record
 */
public class Product implements Serializable {
	// Product
	private static final long serialVersionUID = -6841414580419560227L;
	/**
	 * The fields below, but the transient image, are what the fixed serialVersionUID covers.
	 * Changing their set or types alters the serialized form, so older stored instances may no
	 * longer load.
	 */
	private int dbID;
	private int salesupID;
	private String code;
	private String name;
	private double price;
	private double units;
	private double ivaPercent;
	private double priceMin;
	private double disc1Max;
	private double disc2Max;
	private double disc3Max;
	private String ivaCode;
	/**
	 * The applied discounts are set only through setters; no constructor fills them. Nothing in
	 * this class bounds them by disc1Max to disc3Max, or bounds price by priceMin.
	 */
	private double disc1;
	private double disc2;
	private double disc3;
	/**
	 * Defaults to false; only setService changes it.
	 */
	private boolean isService;
	private String imageFile;
	/**
	 * The image file, HTML details and image are filled only through setters. The one exception is
	 * imageFile, which the three-argument constructor also sets.
	 */
	private String htmlDetails;
	private transient Drawable image;

	/**
	 * Default constructor
	 */
	public Product() {
	}

	/**
	 * Some properties constructor
	 * 
	 * @param salesupID
	 * @param name
	 * @param imageFile
	 */
	public Product(int salesupID, String name, String imageFile) {
		// Leaves code null and price 0. For such an instance toString returns null.
		super();
		this.salesupID = salesupID;
		this.name = name;
		this.imageFile = imageFile;
	}

	/**
	 * Some properties constructor
	 * 
	 * @param dbID
	 * @param salesupID
	 * @param code
	 * @param name
	 * @param price
	 */
	public Product(int dbID, int salesupID, String code, String name, double price) {
		super();
		this.dbID = dbID;
		this.salesupID = salesupID;
		this.code = code;
		this.name = name;
		this.price = price;
	}

	/**
	 * Constructor with all properties
	 * 
	 * @param dbID
	 * @param salesupID
	 * @param code
	 * @param name
	 * @param price
	 * @param units
	 * @param ivaPercent
	 * @param priceMin
	 * @param disc1Max
	 * @param disc2Max
	 * @param disc3Max
	 * @param ivaCode
	 */
	public Product(int dbID, int salesupID, String code, String name, double price, double units, double ivaPercent,
			double priceMin, double disc1Max, double disc2Max, double disc3Max, String ivaCode) {
		super();
		this.dbID = dbID;
		this.salesupID = salesupID;
		this.code = code;
		this.name = name;
		this.price = price;
		this.units = units;
		this.ivaPercent = ivaPercent;
		this.priceMin = priceMin;
		this.disc1Max = disc1Max;
		this.disc2Max = disc2Max;
		this.disc3Max = disc3Max;
		this.ivaCode = ivaCode;
	}

	public int getDbID() {
		return dbID;
	}

	public int getSalesupID() {
		return salesupID;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	/**
	 * Returns the code, not the name, so code must be set for the text to be meaningful.
	 */
	@Override
	public String toString() {
		return this.code;
	}

	public double getUnits() {
		return units;
	}

	public double getIvaPercent() {
		return ivaPercent;
	}

	public double getPriceMin() {
		return priceMin;
	}

	public double getDisc1Max() {
		return disc1Max;
	}

	public double getDisc2Max() {
		return disc2Max;
	}

	public double getDisc3Max() {
		return disc3Max;
	}

	public String getIvaCode() {
		return ivaCode;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	public void setSalesupID(int salesupID) {
		this.salesupID = salesupID;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setUnits(double units) {
		this.units = units;
	}

	public void setPriceMin(double priceMin) {
		this.priceMin = priceMin;
	}

	public void setDisc1Max(double disc1Max) {
		this.disc1Max = disc1Max;
	}

	public void setDisc2Max(double disc2Max) {
		this.disc2Max = disc2Max;
	}

	public void setDisc3Max(double disc3Max) {
		this.disc3Max = disc3Max;
	}

	public void setIvaPercent(double ivaPercent) {
		this.ivaPercent = ivaPercent;
	}

	public void setIvaCode(String ivaCode) {
		this.ivaCode = ivaCode;
	}

	public double getDisc1() {
		return disc1;
	}

	public void setDisc1(double disc1) {
		this.disc1 = disc1;
	}

	public double getDisc2() {
		return disc2;
	}

	public void setDisc2(double disc2) {
		this.disc2 = disc2;
	}

	public double getDisc3() {
		return disc3;
	}

	public void setDisc3(double disc3) {
		this.disc3 = disc3;
	}

	public boolean isService() {
		return isService;
	}

	public void setService(boolean isService) {
		this.isService = isService;
	}

	public String getImageFile() {
		return imageFile;
	}

	public void setImageFile(String imageFile) {
		this.imageFile = imageFile;
	}

	public String getHtmlDetails() {
		return htmlDetails;
	}

	public void setHtmlDetails(String htmlDetails) {
		this.htmlDetails = htmlDetails;
	}

	public Drawable getImage() {
		return image;
	}

	public void setImage(Drawable image) {
		this.image = image;
	}
}
