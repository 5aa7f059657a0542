/*
 * Builds the text of a sales document for the MyTeam API from database cursor rows.
 * createDocumentString turns one header row into a string that starts with the document id and a
 * colon, followed by the Invoice header with its ShipTo and ShipFrom blocks.
 * createDocumentLinesString turns one line row into a single Line element, using the line number
 * the caller gives it. Both read columns by fixed position, so the query feeding each cursor must
 * return its columns in exactly this order.
 */
package pt.brileza.android.nettrans.webservices;

import android.database.Cursor;

import pt.brileza.android.nettrans.utils.Preferences;
import pt.brileza.android.nettrans.utils.Values;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

/**
 * This class is responsible for composing all the specific elements
 * of the MyTeam API server connection.
 */
public class MyTeamAPIStrings {
	/**
	 * The cursor must already be positioned on a row, with columns 0 to 16 in the order read
	 * below.
	 */
	public static String createDocumentString(Cursor cursor) {
		int documentid = cursor.getInt(0);
		String invoiceType = cursor.getString(1);
		String invoiceSerie = cursor.getString(2);
		String invoiceDate = cursor.getString(3);
		int customerId = cursor.getInt(4);
		String notes = cursor.getString(5);
		String deliveryDate = cursor.getString(6);
		String address = cursor.getString(7);
		String city = cursor.getString(8);
		String zip = cursor.getString(9);
		String country = cursor.getString(10);
		String shipFromAddress1 = cursor.getString(11);
		String shipFromAddress2 = cursor.getString(12);
		String shipFromAddress3 = cursor.getString(13);
		int processID = cursor.getInt(14);
		String warehouse = cursor.getString(15);
		String carPlate = cursor.getString(16);
		
		VendorConfigurations vendorConfig = VendorConfigurations.getInstance();
		// The id goes before the XML, so a document with id 42 yields text starting with
		// "42:<Invoice>".
		String documentString = documentid+":";
		
		documentString+="<Invoice>";
		documentString+="<InvoiceType>"+invoiceType+"</InvoiceType>";
		documentString+="<InvoiceSerie>"+invoiceSerie+"</InvoiceSerie>";
		documentString+="<InvoiceBase>"+Preferences.getCurrentStore(Values.appContext)+"</InvoiceBase>";
		// The invoice number is always sent as the literal "?".
		documentString+="<InvoiceNo>?</InvoiceNo>";
		documentString+="<InvoiceDate>"+invoiceDate+"</InvoiceDate>";
		documentString+="<CustomerID>"+customerId+"</CustomerID>";
		documentString+="<SalesmanID>"+vendorConfig.getSellerID()+"</SalesmanID>";
		// A stored process id of 0 is sent as -1; any other id is sent unchanged, so 7 stays 7.
		documentString+="<ProcessID>"+ (processID==0?-1:processID) +"</ProcessID>";
		// Null notes become an empty element; any other notes are escaped before being inserted.
		documentString+="<Notes>"+ (notes==null?"":APImyTeamManager.escapeXml(notes)) +"</Notes>";
		documentString+="<Warehouse>"+ (warehouse==null?"?":warehouse) +"</Warehouse>";
		documentString+="<CarPlate>"+ (carPlate==null?"":APImyTeamManager.escapeXml(carPlate)) +"</CarPlate>";
		documentString+="<ShipTo>";
		documentString+="<DeliveryDate>"+deliveryDate+"</DeliveryDate>";
		documentString+="<Address>";
		// Address and city go to escapeXml with no null check, unlike notes, zip and car plate.
		documentString+="<AddressDetail>"+APImyTeamManager.escapeXml(address)+"</AddressDetail>";
		documentString+="<City>"+APImyTeamManager.escapeXml(city)+"</City>";
		documentString+="<PostalCode>"+ (zip==null?"":APImyTeamManager.escapeXml(zip)) +"</PostalCode>";
		documentString+="<Country>"+ (country==null?"PT":country) +"</Country>";
		documentString+="</Address>";
		documentString+="</ShipTo>";
		documentString+="<ShipFrom>";
		documentString+="<DeliveryDate>"+deliveryDate+"</DeliveryDate>";
		documentString+="<DeliveryHour></DeliveryHour>";
		documentString+="<Address>";
		documentString+="<BuildingNumber></BuildingNumber>";
		documentString+="<StreetName></StreetName>";
		
		// Java string concatenation writes a null part as the text "null", so parts "A", "B" and
		// null give "A B null".
		String shipFromAddress = shipFromAddress1+" "+shipFromAddress2+" "+shipFromAddress3;
		documentString+="<AddressDetail>"+ APImyTeamManager.escapeXml(shipFromAddress) +"</AddressDetail>";
		documentString+="<City></City>";
		documentString+="<PostalCode></PostalCode>";
		documentString+="<Region>*</Region>";	
		// Same country rule as ShipTo: a null country defaults to "PT".
		documentString+="<Country>"+ (country==null?"PT":country) +"</Country>";
		documentString+="</Address>";
		documentString+="</ShipFrom>";
		return documentString;
	}
	
	/**
	 * Builds one Line element from the current cursor row, which must hold columns 0 to 12 in the
	 * order read below.
	 */
	public static String createDocumentLinesString(Cursor cursor, int lineNumber) {
		String documentLineString = "";

		String productCode = cursor.getString(0);
		String productName = cursor.getString(1);
		double quantity = cursor.getDouble(2);
		String unitOfMeasure = cursor.getString(3);
		double price = cursor.getDouble(4);
		// Subtotal (column 5) and notes (column 9) are read but not sent
		cursor.getDouble(5);
		double desc1 = cursor.getDouble(6);
		double desc2 = cursor.getDouble(7);
		double desc3 = cursor.getDouble(8);
		cursor.getString(9);
		String tax = cursor.getString(10);
		String taxPercentage = cursor.getString(11);
		String warehouse = cursor.getString(12);

		documentLineString+="<Line>";
		documentLineString+="<LineNumber>"+lineNumber+"</LineNumber>";
		documentLineString+="<ProductCode>"+APImyTeamManager.escapeXml(productCode)+"</ProductCode>";
		documentLineString+="<ProductDescription>"+APImyTeamManager.escapeXml(productName)+"</ProductDescription>";
		// Doubles use Java's default formatting, so a quantity of 2 is written as "2.0".
		documentLineString+="<Quantity>"+quantity+"</Quantity>";
		documentLineString+="<UnitOfMeasure>"+unitOfMeasure+"</UnitOfMeasure>";
		documentLineString+="<UnitPrice>"+price+"</UnitPrice>";
		documentLineString+="<Description></Description>";
		documentLineString+="<Descval>0</Descval>";
		documentLineString+="<Desc1>"+desc1+"</Desc1>";
		documentLineString+="<Desc2>"+desc2+"</Desc2>";
		documentLineString+="<Desc3>"+desc3+"</Desc3>";

		documentLineString+="<Tax>";
		documentLineString+="<TaxType>IVA</TaxType>";
		documentLineString+="<TaxCountryRegion>PT</TaxCountryRegion>";
		// A tax code that is null or empty is sent as "*".
		documentLineString+="<TaxCode>"+ ((tax==null||tax.isEmpty())?"*":tax) +"</TaxCode>";
		// A null percentage is written as 0; otherwise the stored text is written as it is.
		documentLineString+="<TaxPercentage>"+ (taxPercentage==null?0:taxPercentage) +"</TaxPercentage>";
		documentLineString+="</Tax>";
		documentLineString+="<Warehouse>"+ (warehouse==null?"?":warehouse) +"</Warehouse>";
		documentLineString+="</Line>";

		return documentLineString;
	}
}
