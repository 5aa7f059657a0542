package pt.brileza.android.nettrans.db;

import android.content.ContentValues;
import android.database.Cursor;

import pt.brileza.android.nettrans.datatypes.documents.SaleLine;

/*******************************************************************************
 * The following class is used to provide acess to the POS_BASKET table,
 * which stores the products of a future document to be created.
 ******************************************************************************/
public class DocumentsDBValue {

	public static final String BASKET_TABLENAME = "POS_BASKET";
	
	public static final String BSK_POS_BASKET_ID = "POS_BASKET_ID";
	public static final String BSK_AMOUNT = "AMOUNT";
	public static final String BSK_DISC1 = "DISC1";
	public static final String BSK_DISC2 = "DISC2";
	public static final String BSK_DISC3 = "DISC3";
	public static final String BSK_NOTES = "NOTES";
	public static final String BSK_IVA_CODE = "IVA_CODE";
	public static final String BSK_PRODUCT_ID = "PRODUCT_ID";
	public static final String BSK_PRICE = "PRICE";
	public static final String BSK_IVA_PERCENT = "IVA_PERCENT";
	public static final String BSK_SUB_TOTAL = "SUB_TOTAL";
	
	public static final String BASKET_INCIDENCES_TABLENAME = "POS_BASKET_INCIDENCES";
	
	public static final String INC_POS_BASKET_INCIDENCES_ID = "POS_BASKET_INCIDENCES_ID";
	public static final String INC_TAX_CODE = "TAX_CODE";
	public static final String INC_TAX_VALUE = "TAX_VALUE";
	public static final String INC_INCIDENCE = "INCIDENCE";
	
	
	/**
	 * Returns a set of values to insert into the POS_BASKET table.
	 * 
	 * @param sl
	 *            : The sale line to store.
	 * @return: ContentValues with the basket line fields
	 */
	public static ContentValues insertBasketLineValues(SaleLine sl) {

		// Creating the insert command
		ContentValues basketValues = new ContentValues();

		basketValues.put(BSK_AMOUNT, sl.getAmount());
		basketValues.put(BSK_DISC1, sl.getDiscount1());
		basketValues.put(BSK_DISC2, sl.getDiscount2());
		basketValues.put(BSK_DISC3, sl.getDiscount3());
		basketValues.put(BSK_NOTES, sl.getNotes());
		basketValues.put(BSK_PRODUCT_ID, sl.getProductID());
		basketValues.put(BSK_PRICE, sl.getPrice());

		basketValues.put(BSK_IVA_CODE, sl.getIvaCode());
		basketValues.put(BSK_IVA_PERCENT, sl.getIvaPercent());
		basketValues.put(BSK_SUB_TOTAL, sl.getSubTotal());

		return basketValues;
	}
	
	/**
	 * Builds a sale line object with all the
	 * values saved in the database.
	 * @param cursor
	 * @return
	 */
	public static SaleLine getBasketLine(Cursor cursor){
		
		SaleLine sl = new SaleLine();
		
		sl.setDbID(cursor.getInt(0));
		sl.setProductCode(cursor.getString(1));
		sl.setProductID(cursor.getInt(2));
		sl.setProductName(cursor.getString(3));
		sl.setAmount(cursor.getDouble(4));
		sl.setPrice(cursor.getDouble(5));
		sl.setDiscount1(cursor.getDouble(6));
		sl.setDiscount2(cursor.getDouble(7));
		sl.setDiscount3(cursor.getDouble(8));
		sl.setNotes(cursor.getString(9));
		sl.setIvaCode(cursor.getString(10));
		sl.setIvaPercent(cursor.getDouble(11));

		return sl;
	}

}
