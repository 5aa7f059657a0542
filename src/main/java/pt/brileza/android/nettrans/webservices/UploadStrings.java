/*
 * Turns single database rows into XML element strings for upload. Each static method reads its
 * Cursor's current row by fixed column index and escapes text values with Utils.normalizeXML. It
 * then concatenates name="value" attribute pairs into one element string. Some values come from
 * shared state rather than the row: the VendorConfigurations singleton, the current store in
 * Preferences, and the package info reached through Values.appContext. The contact, document and
 * form methods return an id-prefixed opening tag that is left open. The other methods return
 * complete or self-closing elements.
 */
package pt.brileza.android.nettrans.webservices;

import android.content.pm.PackageManager;
import android.database.Cursor;

import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Preferences;
import pt.brileza.android.nettrans.utils.Utils;
import pt.brileza.android.nettrans.utils.Values;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

/**
 * The class holds no fields of its own. Each method only reads the cursor's current row and never
 * moves it, so the caller picks the row and keeps the column order that the indexes assume.
 */
public class UploadStrings {

	// Contacts
	public static String createContactString(Cursor cursor) {
		// Columns 0 to 32 must come in exactly this order. Each text column goes through
		// normalizeXML because it ends up inside a double-quoted attribute; the numeric columns 25
		// and 31 bypass it.
		String cCreatedBy = Utils.normalizeXML(cursor.getString(0));
		String cDate = Utils.normalizeXML(cursor.getString(1));
		String cEntityID = Utils.normalizeXML(cursor.getString(2));
		String cTypeCode = Utils.normalizeXML(cursor.getString(3));
		String cOriginCode = Utils.normalizeXML(cursor.getString(4));
		String cExpectCode = Utils.normalizeXML(cursor.getString(5));
		String cOpportunity = Utils.normalizeXML(cursor.getString(6));
		String cNotes = Utils.normalizeXML(cursor.getString(7));
		String cName =  Utils.normalizeXML(cursor.getString(8));
		String cEmail =  Utils.normalizeXML(cursor.getString(9));
		String cPhone =  Utils.normalizeXML(cursor.getString(10));
		String cFax =  Utils.normalizeXML(cursor.getString(11));
		String cAddress1 =  Utils.normalizeXML(cursor.getString(12));
		String cAddress2 =  Utils.normalizeXML(cursor.getString(13));
		String cPostalCode =  Utils.normalizeXML(cursor.getString(14));
		String cCity =  Utils.normalizeXML(cursor.getString(15));
		String cCountry =  Utils.normalizeXML(cursor.getString(16));
		String cWebsite =  Utils.normalizeXML(cursor.getString(17));
		String cNIF =  Utils.normalizeXML(cursor.getString(18));
		String cContact =  Utils.normalizeXML(cursor.getString(19));
		String cContactPhone =  Utils.normalizeXML(cursor.getString(20));
		String cContactPost =  Utils.normalizeXML(cursor.getString(21));
		String cDuration =  Utils.normalizeXML(cursor.getString(22));
		String cNextContactDate = Utils.normalizeXML(cursor.getString(23));
		String cNextContactHour = Utils.normalizeXML(cursor.getString(24));
		// VALUE is read as a double, so Java's Double.toString formats it when concatenated: 12.5
		// prints as "12.5", 3 prints as "3.0", and 10000000 prints as "1.0E7".
		double cValue = cursor.getDouble(25);
		String cRouteID =  Utils.normalizeXML(cursor.getString(26));
		String cVendorID =  Utils.normalizeXML(cursor.getString(27));
		String cStatusID =  Utils.normalizeXML(cursor.getString(28));
		String cNextFollowUpTypeID =  Utils.normalizeXML(cursor.getString(29));
		String cContacID = Utils.normalizeXML(cursor.getString(30));
		// Only a stored 1 counts as new; 0, 2 or any other integer is treated as an existing
		// contact.
		boolean cNew = cursor.getInt(31) == 1;
		String cStore = Utils.normalizeXML(cursor.getString(32));
		
		// Redistribute long addresses over the two address fields, 60 characters each (at most 120 in total).
		if((cAddress1 != null && cAddress1.length() > 60) || cAddress2 != null && cAddress2.length() > 60) {
			// The branch runs only when one part exceeds 60 characters, so the joined text has at
			// least 61 and substring(0, 60) cannot fail. A null part counts as empty here rather
			// than as the text "null".
			String concatAddress = (cAddress1 == null ? "" : cAddress1) + (cAddress2 == null ? "" : cAddress2);
			// Example: a 70-character first line and a 20-character second line join to 90
			// characters. ADDRESS1 gets characters 0 to 59 and ADDRESS2 gets the remaining 30.
			cAddress1 = concatAddress.substring(0, 60);
			// At exactly 120 characters the else branch runs and yields the same 60-character
			// tail. Beyond 120, everything after character 120 is dropped.
			if(concatAddress.length() < 120){
				cAddress2 = concatAddress.substring(60);
			} else {
				cAddress2 = concatAddress.substring(60, 120);	
			}
		}
		
		// The string starts with the contact id and a semicolon, ahead of the XML itself. Example:
		// id 17 gives "17;<CONTACT CONTACT_ID="17" ...". The id therefore appears twice, once as a
		// prefix and once as an attribute.
		String str = cContacID + ";<CONTACT CONTACT_ID=\""
			+ cContacID + "\" ";
		str += "CREATED_BY=\""
				+ cCreatedBy + "\" ";
		str += "DATE=\""
				+ cDate + "\" ";
		str += "ENTITY_ID=\""
				+ cEntityID + "\" ";
		str += "TYPE_CODE=\""
				+ cTypeCode + "\" ";
		str += "ORIGIN_CODE=\""
			    + cOriginCode + "\" ";
		str += "EXPECT_CODE=\""
			    + cExpectCode + "\" ";
		str += "OPPORTUNITY=\""
			    + cOpportunity + "\" ";
		str += "NOTES=\""
			     + cNotes + "\" ";
		str += "NAME=\""
			    + cName + "\" ";
		str += "EMAIL=\""
			    + cEmail + "\" ";
		str += "PHONE=\""
			    + cPhone + "\" ";
		str += "FAX=\""
			    + cFax + "\" ";
		str += "ADDRESS1=\""
			    + cAddress1 + "\" ";
		str += "ADDRESS2=\""
			    + cAddress2 + "\" ";
		str += "POSTAL_CODE=\""
			    + cPostalCode + "\" ";
		str += "CITY=\""
			    + cCity + "\" ";
		str += "COUNTRY=\""
			    + cCountry + "\" ";
		str += "WEBSITE=\""
			    + cWebsite + "\" ";
		str += "NIF=\""
			    + cNIF + "\" ";
		str += "CONTACT=\""
			    + cContact + "\" ";
		str += "CONTACT_PHONE=\""
			    + cContactPhone + "\" ";
		str += "CONTACT_POST=\""
			    + cContactPost + "\" ";
		str += "DURATION=\""
			    + cDuration + "\" ";
		str += "NEXT_CONTACT_DATE=\""
			    + cNextContactDate + "\" ";
		str += "NEXT_CONTATC_HOUR=\""
			    + cNextContactHour + "\" ";
		str += "VALUE=\""
			+ cValue + "\" ";
		str += "ROUTE_ID=\""
			+ cRouteID + "\" ";
		str += "VENDOR_ID=\""
			+ cVendorID + "\" ";
		str += "STATUS_ID=\""
			+ cStatusID + "\" ";
		str += "NEXT_FOLLOWUP_TYPE_ID=\""
			+ cNextFollowUpTypeID + "\" ";
		
		str += "STORE=\""
			+ cStore + "\" ";
		
		// OPERATION is derived from column 31: "N" when it holds 1, otherwise "U".
		str += "OPERATION=\"" + (cNew ? "N" : "U") + "\" ";
		// The tag ends with a bare ">" and no closing CONTACT tag, so the element is left open.
		str += ">";
		
		return str;
	}
	
	// FollowUps
	public static String createFollowUpString(Cursor cursor) {
		// Builds a complete FOLLOWUP element in a single expression. Each trailing comment names
		// the column that the preceding value is read from. Column 7 is the only one read as an
		// integer and left unescaped, and it is written to CONTACT_ID.
		return "<FOLLOWUP OWNER=\""
				+ Utils.normalizeXML(cursor.getString(0)) + "\" DATE=\"" // owner
				+ Utils.normalizeXML(cursor.getString(1)) + "\" FOLLOWUP_TYPE_CODE=\"" // date
				+ Utils.normalizeXML(cursor.getString(2)) + "\" NOTES=\"" // followup_type_code
				+ Utils.normalizeXML(cursor.getString(3)) + "\" NAME=\"" // notes
				+ Utils.normalizeXML(cursor.getString(4)) + "\" POST=\"" // name
				+ Utils.normalizeXML(cursor.getString(5)) + "\" VENDOR_ID=\"" // post
				+ Utils.normalizeXML(cursor.getString(6)) + "\" CONTACT_ID=\"" // vendor_id
				+ cursor.getInt(7) + "\" FOLLOWUP_TYPE_ID=\"" // client_id
				+ Utils.normalizeXML(cursor.getString(8)) + "\" STATUS_ID=\"" // followup_type_id
				+ Utils.normalizeXML(cursor.getString(9)) + "\" VALUE=\"" // status_id
				+ Utils.normalizeXML(cursor.getString(10)) + "\" EXPECT_CODE=\"" // value
				+ Utils.normalizeXML(cursor.getString(11)) + "\" NEXT_CONTACT_DATE=\"" // expect_code
				+ Utils.normalizeXML(cursor.getString(12)) + "\" NEXT_CONTACT_HOUR=\"" // next_contact_date
				+ Utils.normalizeXML(cursor.getString(13)) + "\" DURATION=\"" // next_contact_hour
				+ Utils.normalizeXML(cursor.getString(14)) + "\" FOLLOWUP_ID=\"" // duration
				+ Utils.normalizeXML(cursor.getString(15)) + "\"> </FOLLOWUP>"; // followup_id
	}

	// Occurrences
	public static String createOccurrenceString(Cursor cursor) {
		int occurrenceID = cursor.getInt(0);
		String oDate = Utils.normalizeXML(cursor.getString(1));
		String oClientCode = Utils.normalizeXML(cursor.getString(2));
		String oVendorCode = Utils.normalizeXML(cursor.getString(3));
		String oNotes = Utils.normalizeXML(cursor.getString(4));
		String oOperatorCode = Utils.normalizeXML(cursor.getString(5));
		String oTypeCode = Utils.normalizeXML(cursor.getString(6));
		String oCauseCode = Utils.normalizeXML(cursor.getString(7));
		String oDateSolved = Utils.normalizeXML(cursor.getString(8));
		int oSolved = cursor.getInt(9);
		// A null solved-notes column is replaced by an empty string before escaping, so the
		// attribute is empty rather than carrying null. The column is read twice for this.
		String oSolvedNotes = Utils.normalizeXML(cursor.getString(10) == null? "" : cursor.getString(10));
		boolean oNVOccurrence = cursor.getInt(11)==1;
		
		// These five integer columns are written as plain numbers without escaping.
		int oAppointment = cursor.getInt(12);
		String oAppointmentDate = Utils.normalizeXML(cursor.getString(13));
		String oAppointmentHour = Utils.normalizeXML(cursor.getString(14));
		int oDepartmentId = cursor.getInt(15);
		int oFunctionId = cursor.getInt(16);
		int oOperatorId = cursor.getInt(17);
		int oVendorId = cursor.getInt(18);
		
		String str = "<OCCURRENCE OCCURRENCE_ID=\""
			+ (oNVOccurrence? "NV" + occurrenceID : occurrenceID) + "\" ";
		str += "CLIENT_CODE=\""
				+ oClientCode + "\" ";
		str += "VENDOR_CODE=\""
				+ oVendorCode + "\" ";
		// ROUTE is always "*" and never comes from the row.
		str += "ROUTE=\"*\" ";
		str += "NOTES=\""
			    + oNotes + "\" ";
		str += "OPERATOR_CODE=\""
			    + oOperatorCode + "\" ";
		str += "TYPE_CODE=\""
			    + oTypeCode + "\" ";
		str += "CAUSE_CODE=\""
			    + oCauseCode + "\" ";
		
		str += "IS_APPOINTMENT=\""
			    + oAppointment + "\" ";
		str += "DATE=\""
			    + oDate + "\" ";
		str += "APPOINTMENT_DATE=\""
			    + oAppointmentDate + "\" ";
		str += "APPOINTMENT_HOUR=\""
			    + oAppointmentHour + "\" ";
		
		str += "SOLVED=\""
			    + oSolved + "\" ";
		str += "SOLVED_DATE=\""
			    + oDateSolved + "\" ";
		str += "SOLVED_NOTES=\""
			+ oSolvedNotes + "\" ";
		str += "FUNCTION_ID=\""
			    + oFunctionId + "\" ";
		str += "DEPARTMENT_ID=\""
			    + oDepartmentId + "\" ";
		str += "OPERATOR_ID=\""
			    + oOperatorId + "\" ";
		// VIDEO_URL is always empty and CONTACT_ID is always "0", whatever the row holds.
		str += "VIDEO_URL=\"\" ";
		
		str += "CONTACT_ID=\"0\" ";
		
		// VENDOR_ID is the last attribute, so it has no trailing space before the closing of the
		// tag.
		str += "VENDOR_ID=\""
			    + oVendorId + "\"";
		str += "></OCCURRENCE>";
		
		return str;
	}
	
	// Timesheets
	public static String createTimesheetString(Cursor cursor) {
		// Columns 0 to 9 must match this order; only columns 1, 4 and 9 are text and escaped.
		int timesheet_id = cursor.getInt(0);
		String ts_date =   Utils.normalizeXML(cursor.getString(1));
		int ts_operator_id = cursor.getInt(2);
		int ts_activity_type = cursor.getInt(3);
		String ts_notes = Utils.normalizeXML(cursor.getString(4));
		int ts_client_id = cursor.getInt(5);
		int ts_op_id = cursor.getInt(6);
		double ts_time = cursor.getDouble(7);
		int ts_process_id = cursor.getInt(8);
		String ts_unit = Utils.normalizeXML(cursor.getString(9));
		
		
		// The timesheet id always carries the "NV" prefix, so row 7 is sent as "NV7".
		String str = "<TIMESHEET TIMESHEET_ID=\"NV"
			+ timesheet_id + "\" ";
		str += "DATE=\""
				+ ts_date + "\" ";
		str += "OPERATOR_ID=\""
				+ ts_operator_id+ "\" ";
		str += "ACTIVITY_TYPE_ID=\""
			    + ts_activity_type + "\" ";
		// A null note becomes an empty attribute; without the ternary, Java concatenation would
		// write the four letters null.
		str += "NOTES=\""
			     + (ts_notes == null ? "" : ts_notes) + "\" ";
		str += "CLIENT_ID=\""
			    + ts_client_id+ "\" ";
		str += "OPPORTUNITY_ID=\""
			    + ts_op_id+ "\" ";
		// TIME is a double, so a value such as 1.5 hours prints as "1.5" and a whole number such
		// as 2 prints as "2.0".
		str += "TIME=\""
			    + ts_time+ "\" ";
		str += "PROCESS_ID=\""
			    + ts_process_id+ "\" ";
		str += "UNIT=\""
			    + ts_unit + "\" ";

		str += " > </TIMESHEET>";
		
		return str;
	}
	
	// Expenses
	public static String createExpenseString(Cursor cursor) {
		// Columns 0 to 11 must come in this order; only the date, name and notes columns are text
		// and escaped.
		int expense_id = cursor.getInt(0);
		String e_date =   Utils.normalizeXML(cursor.getString(1));
		int e_expense_type = cursor.getInt(2);
		int e_equipment_Id = cursor.getInt(3);
		int e_client_id = cursor.getInt(4);
		int e_op_id = cursor.getInt(5);
		String e_name =   Utils.normalizeXML(cursor.getString(6));
		int e_Kms_hours = cursor.getInt(7);
		double e_value = cursor.getDouble(8);
		String e_notes =   Utils.normalizeXML(cursor.getString(9));
		int e_cst_resp_id = cursor.getInt(10);
		int e_process_id = cursor.getInt(11);
		
		// Like timesheets, the expense id is always sent with the "NV" prefix.
		String str = "<EXPENSE EXPENSE_ID=\"NV"
			+ expense_id + "\" ";
		
		str += "DATE=\""
				+ e_date + "\" ";
		
		str += "EXPENSE_TYPE_ID=\""
				+ e_expense_type+ "\" ";
		
		str += "EQUIPMENT_ID=\""
			    + e_equipment_Id + "\" ";
		
		str += "CLIENT_ID=\""
			     + e_client_id + "\" ";
		
		str += "OPPORTUNITY_ID=\""
			    + e_op_id+ "\" ";
		
		str += "NAME=\""
			    + e_name+ "\" ";
		
		// KMS_HOURS is read with getInt, so it is written as a whole number.
		str += "KMS_HOURS=\""
			    + e_Kms_hours + "\" ";
		
		// VALUE uses Double.toString, for example "25.0" for a stored 25.
		str += "VALUE=\""
			    + e_value + "\" ";
		
		str += "NOTES=\""
			    + (e_notes == null ? "" : e_notes) + "\" ";
		
		str += "COST_RESP_ID=\""
			    + e_cst_resp_id + "\" ";
		
		str += "PROCESS_ID=\""
			    + e_process_id+ "\" ";
		
		str += "> </EXPENSE>";
		
		return str;
	}
	
	// Process
	public static String createProcessString(Cursor cursor) {
		// Column 3 feeds DEPARTMENT_ID below; the name process_sector_id does not match the
		// attribute it fills.
		int process_id = cursor.getInt(0);
		int process_status_id =   cursor.getInt(1);
		int process_type_id = cursor.getInt(2);
		int process_sector_id = cursor.getInt(3);
		String obs_status = Utils.normalizeXML(cursor.getString(4));
		String process_code = Utils.normalizeXML(cursor.getString(5)); 

		int client_id = cursor.getInt(6);
		
		// The operator id comes from the VendorConfigurations singleton rather than the row, so
		// every process is stamped with the currently configured operator.
		VendorConfigurations vc = VendorConfigurations.getInstance();
		
		String str = "<PROCESS PROCESS_ID=\""
				+ process_id + "\" ";
		str += "PROCESS_STATUS_ID=\""
				+ process_status_id+ "\" ";
		str += "CODE=\""
			     + process_code+ "\" ";
		str += "PROCESS_TYPE_ID=\""
			    + process_type_id+ "\" ";
		str += "DEPARTMENT_ID=\""
			    + process_sector_id+ "\" ";
		str += "OPERATOR_ID=\""
			    + vc.getOperatorID()+ "\" ";
		str += "CLIENT_ID=\""
			    + client_id+ "\" ";
		// A null status note is written as an empty attribute.
		str += "STATUS_NOTES=\""
			    + (obs_status == null ? "" : obs_status) + "\" ";

		str += "> </PROCESS>";
		
		return str;
	}
	
	// Updated Clients
	public static String createUpdatedClientString(Cursor cursor) {
		// Only two columns are used: the client id and its notes.
		int c_id = cursor.getInt(0);
		String c_notes =  Utils.normalizeXML(cursor.getString(1));

		// Builds a complete CLIENT element with a space between the opening and closing tags.
		return "<CLIENT CLIENT_ID=\""
		+ c_id + "\" NOTES=\"" + c_notes + "\"> </CLIENT>";
	}
	
	// Pieces
	public static String createPiecesString(Cursor cursor) {
			
		int p_id = cursor.getInt(0);
		String p_date =   Utils.normalizeXML(cursor.getString(1));
		int p_process_id = cursor.getInt(2);
		int p_prod_id = cursor.getInt(3);
		String p_name =   Utils.normalizeXML(cursor.getString(4));
		String p_ref =   Utils.normalizeXML(cursor.getString(5));
		int p_amount = cursor.getInt(6); 
		double p_price = cursor.getDouble(7);
		// Column 8 decides which piece id is sent.
		int p_new = cursor.getInt(8);
		
		VendorConfigurations vc = VendorConfigurations.getInstance();
		
		// The element string starts with a space.
		String str = " <PIECE ";
		str += "PIECE_ID=\""
			+((p_new==1)? "NV0" : p_id)+ "\" ";
		str += "DATE=\""
			+p_date+ "\" ";
		str += "PROCESS_ID=\""
			+p_process_id+ "\" ";
		str += "PRODUCT_ID=\""
			+p_prod_id+ "\" ";
		str += "NAME=\""
			+p_name+ "\" ";
		// NOTES carries column 5, which is read into p_ref.
		str += "NOTES=\""
			+p_ref+ "\" ";
		str += "AMOUNT=\""
			+p_amount+ "\" ";
		str += "PRICE=\""
			+p_price+ "\" ";
		// OPERATOR_ID comes from the configuration singleton, not from the row.
		str += "OPERATOR_ID=\""
			+vc.getOperatorID()+ "\" ";
				
		str += "> </PIECE>";
		
		return str;
	}
	
	// Documents
	public static String createDocumentString(Cursor cursor) {
		int d_id = cursor.getInt(0);
		String d_number =  Utils.normalizeXML(cursor.getString(1));
		String d_entity =  Utils.normalizeXML(cursor.getString(2));
		String d_return =  Utils.normalizeXML(cursor.getString(3));
		String d_doc_date =  Utils.normalizeXML(cursor.getString(4));
		String d_doc_type =  Utils.normalizeXML(cursor.getString(5));
		String d_notes =  Utils.normalizeXML(cursor.getString(6));
		String d_delivery_date =  Utils.normalizeXML(cursor.getString(7));
		int d_lines_number = cursor.getInt(8);	
		// A null credit justification is turned into an empty string before escaping.
		String d_creditJustification = Utils.normalizeXML(cursor.getString(9) == null? "" : cursor.getString(9));
		int d_outOfStandard = cursor.getInt(10);
		String d_outOfStandardReason = Utils.normalizeXML(cursor.getString(11));
		
		VendorConfigurations vc = VendorConfigurations.getInstance();
		
		// The version name defaults to empty and keeps that value if the package lookup fails.
		String versionName = "";

		try {
			// Looks up the running app's own package through the application context held in
			// Values.appContext; flags 0 requests only the basic package info.
			versionName = Values.appContext.getPackageManager().getPackageInfo(Values.appContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The failure is logged and the upload carries on with an empty SOFTWAREVERSION,
			// rather than rethrowing.
			Log.e("UploadStrings", "An error occurred accessing software version name. Use empty name.", e);
		}
		
		String str = "";

		// The document id and a colon come before the XML, for example "5:<Documento ...". The
		// element itself never carries this id as an attribute.
		str += d_id+ ":";
		str += "<Documento NUMERO=\""
			+ d_number+ "\" ";
		// Seller code and operator name come from VendorConfigurations, not the row.
		str += "VENDEDOR=\""
			+ vc.getSellerCode()+ "\" ";
		str += "ENTIDADE=\""
			+d_entity + "\" ";
		str += "VOLTA=\""
			+d_return + "\" ";
		str += "DATADOC=\""
			+d_doc_date + "\" ";
		str += "TIPODOC=\""
			+d_doc_type + "\" ";
	
		str += "OP=\""
			+vc.getUsername()+ "\" ";
		// Attributes filled with literals, such as NC, NV, ESTORNO and CHAVEHASH, do not depend on
		// the row.
		str += "NC=\""
			+""+ "\" ";
		str += "NV=\""
			+""+ "\" ";
		// The same notes value fills both OBS and NOTAS.
		str += "OBS=\""
			+ (d_notes == null ? "" : d_notes) + "\" ";
		str += "DATAENTREGA=\""
			+d_delivery_date+ "\" ";
		str += "NUMLINHAS=\""
			+d_lines_number+ "\" ";	
		
		str += "ESTORNO=\""
			+""+ "\" ";
		str += "NUMERA=\""
			+""+ "\" ";
		str += "ANULADO=\""
			+"0" + "\" ";
		str += "NUMERODOCORIGEM=\""
			+ ""+ "\" ";
		// The store code is read from preferences through the application context each time this
		// runs.
		str += "ESTABELECIMENTO=\""
			+Preferences.getCurrentStore(Values.appContext)+ "\" ";
		
		str += "NOTAS=\""
			+ (d_notes == null ? "" : d_notes) + "\" ";
		str += "ID_DOCORIGEM=\""
			+"-1"+ "\" ";

		str += "ID_MAPENTREGA=\""
			+"-1"+ "\" ";
		str += "EDOCENTREGA=\""
			+"False"+ "\" ";
		str += "NAOENTREGUE=\""
			+"False"+ "\" ";
		str += "CHAVEHASH=\""
			+""+ "\" ";
		str += "VERSAOCHAVEPRIVADA=\""
			+""+ "\" ";
		str += "CERTIFICADONOPDA=\""
			+"False"+ "\" ";
		str += "JUSTIFICACAOCREDITO=\""
			+d_creditJustification + "\" ";
		str += "FORAPADRAO=\""
			+d_outOfStandard + "\" ";
		str += "MOTIVOFORAPADRAO=\""
			+d_outOfStandardReason + "\" ";
		str += "SOFTWAREVERSION=\""
			+ versionName + "\" ";
		
		// The tag ends with ">" and no closing Documento tag, so the element is left open.
		str += ">";
		
		return str;
	}
	
	// Documents Lines
	public static String createLinesString(Cursor cursor,int lineNumber) {
		
		// Columns 0 to 11 must follow this order. The quantity, price and three discount columns
		// are doubles and are printed by Double.toString, for example "2.0".
		String p_number =   Utils.normalizeXML(cursor.getString(0));
		double p_qt = cursor.getDouble(1);
		String p_prod =  Utils.normalizeXML(cursor.getString(2));
		double p_pvp = cursor.getDouble(3);
		String p_especial =  Utils.normalizeXML(cursor.getString(4));
		int p_campanha = cursor.getInt(5); 
		double p_desc1 = cursor.getDouble(6);
		double p_desc2 = cursor.getDouble(7);
		double p_desc3 = cursor.getDouble(8);
		
		String p_QTEmb =  Utils.normalizeXML(cursor.getString(9));
		int p_promotional = cursor.getInt(10); 
		String p_iva =  Utils.normalizeXML(cursor.getString(11));
		
		
		// The element string starts with a space.
		String str = " <LinhasDoc NUMERO="+"\""
			+p_number + "\" ";
		str += "NUMLINHA=\""
			+lineNumber + "\" ";
		str += "QT=\""
			+p_qt + "\" ";
		str += "PRODUTO=\""
			+p_prod + "\" ";
		str += "PVP=\""
			+p_pvp + "\" ";
		// A null special code becomes an empty attribute.
		str += "CESPECIAL=\""
			+ (p_especial == null ? "" : p_especial) + "\" ";
		str += "CAMPANHA=\""
			+p_campanha + "\" ";
		// DESCV and the other literal attributes after it carry constants, not row data.
		str += "DESCV="+"\""
			+"0" + "\" ";
		str += "DESC1=\""
			+p_desc1 + "\" ";
		str += "DESC2=\""
			+p_desc2 + "\" ";
		str += "DESC3=\""
			+p_desc3 + "\" ";
		str += "OBS1=\""
			+"" + "\" ";
		str += "OBS2=\""
			+"" + "\" ";
		str += "QTEMB=\""
			+p_QTEmb + "\" ";
		str += "PROMOCIONAL=\""
			+p_promotional + "\" ";
		str += "AVARIADO=\""
			+"0" + "\" ";
		str += "LOTE=\""
			+"" + "\" ";
		str += "FACTORCORRECCAO=\""
			+"0" + "\" ";
		str += "IECUNI=\""
			+"0" + "\" ";
		str += "CONTRATO=\""
			+"0" + "\" ";
		str += "ID_CUSTOMERMARKETING=\""
			+ "-1" + "\" ";
		// ESTABELECIMENTO uses the preference store code, the same source the document header
		// uses.
		str += "ESTABELECIMENTO=\""
			+	Preferences.getCurrentStore(Values.appContext)  + "\" ";
		str += "TAXAIVA=\""
			+ p_iva+ "\" ";
		str += "ID_LDOCORIGEM=\""
			+"-1" + "\" ";
		str += "CAUSADEVOLUCAO=\""
			+"" + "\" ";
		
		// Each line element closes itself with "/>".
		str += "/>";
		
		return str;
	}
	
	// New Clients
	public static String createNewClientsString(Cursor cursor) {
				
		// Store and seller code come from shared configuration, not from the cursor.
		VendorConfigurations vc = VendorConfigurations.getInstance();
		
		String establishement = Preferences.getCurrentStore(Values.appContext);
		String vendor = vc.getSellerCode();
		String c_Code = Utils.normalizeXML(cursor.getString(0));
		String c_Volta= Utils.normalizeXML(cursor.getString(1));
		int c_Posvolta=cursor.getInt(2);
		String c_Name= Utils.normalizeXML(cursor.getString(3));
		String c_Address = Utils.normalizeXML(cursor.getString(4));
		String c_PostalCode = Utils.normalizeXML(cursor.getString(5));
		String c_Location = Utils.normalizeXML(cursor.getString(6));
		String c_NIF = Utils.normalizeXML(cursor.getString(7));
		String c_Phone= Utils.normalizeXML(cursor.getString(8));
		String c_Contact = Utils.normalizeXML(cursor.getString(9));
		int c_TabPreco=cursor.getInt(10);
		String c_Data=Utils.normalizeXML(cursor.getString(11));
		// NACIONAL is "S" when column 12 holds 1 and "N" for any other value.
		String c_Nacional= cursor.getInt(12)==1?"S":"N";
		String c_CondComercial=Utils.normalizeXML(cursor.getString(13));
		String c_NomeFiscal= Utils.normalizeXML(cursor.getString(14));
		
		String c_DescansoSem = Utils.normalizeXML(cursor.getString(15));
		String c_HorarioFunc = Utils.normalizeXML(cursor.getString(16));
		String c_HorarioVisita = Utils.normalizeXML(cursor.getString(17));
		String c_DiaEntrega = Utils.normalizeXML(cursor.getString(18));
		String c_HorarioEntrega = Utils.normalizeXML(cursor.getString(19));
		
		// Each weekday rest flag becomes "True" only for a stored 1; any other value becomes
		// "False".
		String c_DescansoSeg = cursor.getInt(20) == 1 ? "True" : "False";
		String c_DescansoTer = cursor.getInt(21) == 1 ? "True" : "False";
		String c_DescansoQua = cursor.getInt(22) == 1 ? "True" : "False";
		String c_DescansoQui = cursor.getInt(23) == 1 ? "True" : "False";
		String c_DescansoSex = cursor.getInt(24) == 1 ? "True" : "False";
		String c_DescansoSab = cursor.getInt(25) == 1 ? "True" : "False";
		String c_DescansoDom = cursor.getInt(26) == 1 ? "True" : "False";
		
		String c_HorarioFuncAbe = Utils.normalizeXML(cursor.getString(27));
		String c_HorarioFuncFec = Utils.normalizeXML(cursor.getString(28));
		
		String str = "<NOVOCLIENTE ";
		str += "ESTABELECIMENTO=\""
			+establishement+ "\" ";
		str += "VENDEDOR=\"" + vendor + "\" ";
		
		str += "CODIGO=\"" + c_Code+ "\" ";
		// trim() is called directly on the value, so a null from normalizeXML here would throw
		// NullPointerException.
		str += "VOLTA=\"" + c_Volta.trim()+ "\" ";
		str += "POSVOLTA=\"" + c_Posvolta + "\" ";
		str += "NOME=\"" +	c_Name+ "\" ";
		str += "MORADA=\"" +c_Address+ "\" ";
		str += "CODPOSTAL=\"" +c_PostalCode+ "\" ";
		str += "LOCALIDADE=\"" +c_Location+ "\" ";
		str += "CONTRIBUINTE=\"" +c_NIF+ "\" ";
		str += "TELEFONE=\"" +c_Phone+ "\" ";
		str += "CONTACTO=\"" +c_Contact+ "\" ";
		str += "TABPRECO=\"" + c_TabPreco+ "\" ";

		str += "DATA=\"" +	c_Data + "\" ";

		str += "NACIONAL=\"" +	c_Nacional+ "\" ";
		str += "CONDCOMERCIAL=\"" +	c_CondComercial+ "\" ";
		str += "NOMEFISCAL=\"" +	c_NomeFiscal+ "\" ";
		
		// These five schedule attributes are left out entirely when null, whereas all the other
		// attributes are always written.
		if(c_DescansoSem != null ) 
			str += "DESCANSOSEM=\"" +	c_DescansoSem+ "\" ";
		if(c_HorarioFunc != null) 
			str += "HORARIOFUNC=\"" +	c_HorarioFunc+ "\" ";
		if(c_HorarioVisita!=null)
			str += "HORARIOVISITA=\"" +	c_HorarioVisita+ "\" ";
		if(c_DiaEntrega != null)
			str += "DIAENTREGA=\"" +	c_DiaEntrega+ "\" ";
		if(c_HorarioEntrega != null)
			str += "HORARIOENTREGA=\"" +	c_HorarioEntrega+ "\" ";
		
		str += "DESCANSOSEG=\"" +c_DescansoSeg+ "\" ";
		str += "DESCANSOTER=\"" +c_DescansoTer+ "\" ";
		str += "DESCANSOQUA=\"" +c_DescansoQua+ "\" ";
		str += "DESCANSOQUI=\"" +c_DescansoQui+ "\" ";
		str += "DESCANSOSEX=\"" +c_DescansoSex+ "\" ";
		str += "DESCANSOSAB=\"" +c_DescansoSab+ "\" ";
		str += "DESCANSODOM=\"" +c_DescansoDom+ "\" ";
		// The opening and closing hours are always written, even when the columns are null.
		str += "HORARIOFUNCABE=\"" +c_HorarioFuncAbe+"\" ";
		str += "HORARIOFUNCFEC=\"" +c_HorarioFuncFec+"\" ";
		
		str += "> </NOVOCLIENTE>";
		
		return str;
	}

	//Forms
	public static String createFormsString(Cursor cs) {
		int formId = cs.getInt(0);
		String date = Utils.normalizeXML(cs.getString(1));
		int typeId = cs.getInt(2);
		String ownerType = Utils.normalizeXML(cs.getString(3));
		int ownerId = cs.getInt(4);
		String notes = Utils.normalizeXML(cs.getString(5));
		int intervention_id = cs.getInt(6);
		
		VendorConfigurations vc = VendorConfigurations.getInstance();
		
		// The form id is used twice: once as a "formId:" prefix ahead of the XML and once as the
		// FORMID attribute.
		String str = formId+":";
		
		str += "<FORM "
			+ "FORMID=\"" + formId+ "\" ";
		// SELLERID comes from the configuration singleton.
		str += "SELLERID=\"" + vc.getSellerID() + "\" ";
		str += "DATE=\"" + date + "\" ";
		str += "TYPEID=\"" + typeId + "\" ";
		str += "OWNERTYPE=\"" + ownerType + "\" ";
		str += "OWNERID=\"" + ownerId + "\" ";
		str += "NOTES=\"" + (notes == null ? "" : notes) + "\" ";
		str += "INTERVENTION_ID=\"" + intervention_id  + "\" ";
		// The FORM tag ends with ">" and is left open.
		str += ">";
		
		return str;
	}
	
	/**
	 * Builds one self-closing FORMLN element for an answered question, keyed by the form id in
	 * column 0 and stamped with the configured seller id. Null notes become an empty attribute,
	 * and the string ends with a trailing space after "/>".
	 */
	public static String createFormLinesString(Cursor cs) {
		int formId = cs.getInt(0);
		String date = Utils.normalizeXML(cs.getString(1));
		int questionId = cs.getInt(2);
		String answer = Utils.normalizeXML(cs.getString(3));
		String notes = Utils.normalizeXML(cs.getString(4));
		
		VendorConfigurations vc = VendorConfigurations.getInstance();
		
		String str = "<FORMLN "
			+ "FORMID=\"" + formId+ "\" ";
		str += "SELLERID=\""+vc.getSellerID() + "\" ";
		str += "DATE=\"" + date + "\" ";
		str += "QUESTIONID=\"" + questionId + "\" ";
		str += "ANSWER=\"" + answer + "\" ";
		str += "NOTES=\"" + (notes == null ? "" : notes) + "\" ";
		str += "/> ";
		
		return str;
	}

	//Resources
	public static String createResourceString(Cursor cs) {
		// Columns 0 to 5 must come in this order; only the code and description columns are text
		// and escaped.
		int resourceId = cs.getInt(0);
		String code = Utils.normalizeXML(cs.getString(1));
		int typeId = cs.getInt(2);
		int groupId = cs.getInt(3);
		String description = Utils.normalizeXML(cs.getString(4));
		int clientId = cs.getInt(5);
		
		VendorConfigurations vc = VendorConfigurations.getInstance();
		
		String str = "<RESOURCE "
			+ "RESOURCEID=\"" + resourceId + "\" ";
		str += "CODE=\"" + code + "\" ";
		str += "TYPEID=\"" + typeId + "\" ";
		str += "GROUPID=\"" + groupId + "\" ";
		// A null description is written as an empty attribute.
		str += "DESCRIPTION=\"" + (description == null ? "" : description) + "\" ";
		str += "CLIENTID=\"" + clientId + "\" ";
		// SELLERID is taken from configuration, not the row.
		str += "SELLERID=\"" + vc.getSellerID()  + "\" ";
		str += "/>";
		
		return str;
	}
	
	//References
	public static String createReferencesString(Cursor cs) {
		// Three columns are used: process id, equipment id and equipment code.
		int processId = cs.getInt(0);
		int equipmentId = cs.getInt(1);
		String equipmentCode = Utils.normalizeXML(cs.getString(2));
		
		VendorConfigurations vc = VendorConfigurations.getInstance();
		
		// Builds a self-closing PROCESS_EQUIPLN element linking one equipment entry to a process.
		String str = "<PROCESS_EQUIPLN "
			+ "PROCESS_ID=\"" + processId + "\" ";
		str += "EQUIPMENT_ID=\"" + equipmentId + "\" ";
		str += "EQUIPMENT_CODE=\"" + equipmentCode + "\" ";
		// As in the other builders, SELLERID comes from the VendorConfigurations singleton.
		str += "SELLERID=\"" + vc.getSellerID()  + "\" ";
		str += "/>";
		
		return str;
	}
}
