/*
 * Holds the table and column names of the local SQLite tables for processes, process types,
 * process statuses and process equipment links, the create statements for three of them, and the
 * SQL builders and cursor readers for process rows. getProcessQuery pairs with getCompleteProcess,
 * and getProcessesListQuery pairs with getSimpleProcess. Each reader takes columns by position, so
 * the order of a select list and the indices of its reader must change together.
 * getNewProcessesString picks the rows flagged on the device for sending. The class keeps no
 * state; every member is static.
 */
package pt.brileza.android.nettrans.db;

import android.database.Cursor;

import pt.brileza.android.nettrans.datatypes.processes.MyProcess;

public class ProcessesDbValues {

	public static final String PROCESSES_TABLENAME = "POS_PROCESSES";
	public static final String P_MAP_CODE = "MAP_CODE";
	public static final String P_CHANGE_STATUS_NOTES = "CHANGE_STATUS_NOTES";
	public static final String P_ORIGIN_NAME = "ORIGIN_NAME";
	public static final String P_ORIGIN_ADDRESS1 = "ORIGIN_ADDRESS1";
	public static final String P_ORIGIN_ADDRESS2 = "ORIGIN_ADDRESS2";
	public static final String P_ORIGIN_POSTAL_CODE = "ORIGIN_POSTAL_CODE";
	public static final String P_ORIGIN_CITY = "ORIGIN_CITY";
	public static final String P_ORIGIN_LAT = "ORIGIN_LAT";
	public static final String P_ORIGIN_LON = "ORIGIN_LON";
	public static final String P_DEST_NAME = "DEST_NAME";
	public static final String P_DEST_ADDRESS1 = "DEST_ADDRESS1";
	public static final String P_DEST_ADDRESS2 = "DEST_ADDRESS2";
	public static final String P_DEST_POSTAL_CODE = "DEST_POSTAL_CODE";
	public static final String P_DEST_CITY = "DEST_CITY";
	public static final String P_DEST_LAT = "DEST_LAT";
	public static final String P_DEST_LON = "DEST_LON";
	public static final String P_EQUIPMENT_ID = "EQUIPMENT_ID";
	public static final String P_POS_PROCESSES_ID = "POS_PROCESSES_ID";
	public static final String P_PROCESS_STATUS_ID = "PROCESS_STATUS_ID";
	public static final String P_CLIENT_ID = "CLIENT_ID";
	public static final String P_CREATE_DATE = "CREATE_DATE";
	public static final String P_MAP_DATE = "MAP_DATE";
	public static final String P_PROCESS_TYPE_ID = "PROCESS_TYPE_ID";
	public static final String P_CODE = "CODE";
	public static final String P_NOTES = "NOTES";
	public static final String P_NAME = "NAME";
	public static final String P_SALESUP_ID = "SALESUP_ID";
	public static final String P_RESOLUTION_ORDER = "RESOLUTION_ORDER";
	public static final String P_MAP_ID = "MAP_ID";

	// PROCESS TYPES

	public static final String PROCESS_TYPE_TABLENAME = "POS_PROCESS_TYPE";
	public static final String PT_POS_PROCESS_TYPE_ID = "POS_PROCESS_TYPE_ID";
	/**
	 * Several tables share the column names SALESUP_ID, CODE and NAME, so the queries below always
	 * qualify them with a table alias (p, t, s, c) to keep them apart in joins.
	 */
	public static final String PT_SALESUP_ID = "SALESUP_ID";
	public static final String PT_CODE = "CODE";
	public static final String PT_NAME = "NAME";
	public static final String PT_REQUEST_TYPE_ID = "REQUEST_TYPE_ID";
	public static final String PT_DATE = "DATE";
	public static final String PT_TOTAL_PALLETS = "TOTAL_PALLETS";
	public static final String PT_TOTAL_WEIGHT = "TOTAL_WEIGHT";

	// PROCESS STATUS

	public static final String PROCESS_STATUS_TABLENAME = "POS_PROCESS_STATUS";
	public static final String PS_POS_PROCESS_STATUS_ID = "POS_PROCESS_STATUS_ID";
	public static final String PS_SALESUP_ID = "SALESUP_ID";
	public static final String PS_CODE = "CODE";
	public static final String PS_NAME = "NAME";
	public static final String PS_PROCESS_TYPE_ID = "PROCESS_TYPE_ID";
	public static final String PS_IS_FINISHED = "IS_FINISHED";
	public static final String PS_BACKGROUND_COLOR = "BACKGROUND_COLOR";

	// PROCESS EQUIPMENT LN

	public static final String PROCESSES_EQUIP_LN_TABLENAME = "POS_PROCESSES_EQUIP_LN";
	public static final String PE_POS_PROCESSES_EQUIP_LN_ID = "POS_PROCESSES_EQUIP_LN_ID";
	public static final String PE_PROCESS_ID = "PROCESS_ID";
	public static final String PE_EQUIPMENT_ID = "EQUIPMENT_ID";

	// QUERIES

	public static final String CREATE_POS_PROCESSES = "create table "
			+ PROCESSES_TABLENAME + " (" + P_POS_PROCESSES_ID
			+ " integer primary key autoincrement, " + P_SALESUP_ID
			+ " integer default 0, " + P_NAME + " text, " + P_CODE + " text, "
			+ P_NOTES + " text, " + P_MAP_ID + " integer default 0, "
			+ P_CREATE_DATE + " integer, " + P_MAP_DATE + " integer, "
			+ P_PROCESS_TYPE_ID + " integer, " + P_PROCESS_STATUS_ID
			+ " integer default 0, " + P_CLIENT_ID
			+ " integer default 0, " + P_ORIGIN_NAME + " text, "
			+ P_ORIGIN_ADDRESS1 + " text, " + P_ORIGIN_ADDRESS2 + " text, "
			+ P_ORIGIN_POSTAL_CODE + " text, " + P_ORIGIN_CITY + " text, "
			+ P_ORIGIN_LAT + " text, " + P_ORIGIN_LON + " text, "
			+ P_RESOLUTION_ORDER + " integer default 0, " + P_MAP_CODE
			+ " text, " + P_CHANGE_STATUS_NOTES + " text, "
			+ "SYNC_OK" + " integer default 1, "
			+ "ANDROID_NEW" + " integer default 0, "
			+ "ANDROID_DELETE" + " integer default 0, "
			+ "ANDROID_UPDATE" + " integer default 0, "
			+ P_EQUIPMENT_ID + " integer default 0, " + P_DEST_NAME + " text, "
			+ P_DEST_ADDRESS1 + " text, " + P_DEST_ADDRESS2 + " text, "
			+ P_DEST_POSTAL_CODE + " text, " + P_DEST_CITY + " text, "
			+ P_DEST_LAT + " text, " + P_DEST_LON + " text" + ")";

	/**
	 * Like the other tables, SYNC_OK defaults to 1 and the totals default to 0. The DATE column is
	 * read only through SQLite date() and strftime() in the queries below.
	 */
	public static final String CREATE_POS_PROCESS_TYPE = "create table "
			+ PROCESS_TYPE_TABLENAME + " (" + PT_POS_PROCESS_TYPE_ID
			+ " integer primary key autoincrement, " + PT_SALESUP_ID
			+ " integer default 0, " + PT_CODE + " text, " + PT_NAME
			+ " text, " + PT_DATE + " integer, " + PT_REQUEST_TYPE_ID
			+ " integer, " + "SYNC_OK" + " integer default 1, " + PT_TOTAL_PALLETS + " integer default 0, "+PT_TOTAL_WEIGHT+" integer default 0" + ")";

	/**
	 * Processes point to a status through this table's SALESUP_ID, not its local autoincrement id.
	 * BACKGROUND_COLOR is stored as an integer and read with getInt.
	 */
	public static final String CREATE_POS_PROCESS_STATUS = "create table "
			+ PROCESS_STATUS_TABLENAME + "  (" + PS_POS_PROCESS_STATUS_ID
			+ " integer primary key autoincrement, " + PS_SALESUP_ID
			+ " integer default 0, " + PS_CODE + " text, " + PS_NAME
			+ " text, " + PS_PROCESS_TYPE_ID + " integer, " + PS_IS_FINISHED
			+ " integer default 0, " + "SYNC_OK"
			+ " integer default 1, " + PS_BACKGROUND_COLOR
			+ " integer default 0)";

	/**
	 * Returns 36 columns, indices 0 to 35, for the process whose SALESUP_ID equals salesupid. The
	 * int is placed straight into the text, so 42 gives "where p.SALESUP_ID = 42". If more than
	 * one type or status row matches a join, the process comes back once per match.
	 */
	public static String getProcessQuery(int salesupid) {
		String quer = "select p." + ProcessesDbValues.P_POS_PROCESSES_ID
				+ ", ";
		quer += "p." + ProcessesDbValues.P_SALESUP_ID + ", ";
		quer += "p." + ProcessesDbValues.P_NAME + ", ";
		quer += "p." + ProcessesDbValues.P_CODE + ", ";
		quer += "p." + ProcessesDbValues.P_NOTES + ", ";
		quer += "p." + ProcessesDbValues.P_MAP_ID + ", ";
		// date() turns the stored value into text, and getCompleteProcess reads it with getString
		// at index 6; the type date follows at index 7.
		quer += "date(p." + ProcessesDbValues.P_CREATE_DATE + "), ";
		quer += "date(t." + ProcessesDbValues.PT_DATE + "), ";
		quer += "p." + ProcessesDbValues.P_PROCESS_TYPE_ID + ", ";
		quer += "p." + ProcessesDbValues.P_PROCESS_STATUS_ID + ", ";
		quer += "p." + ProcessesDbValues.P_CLIENT_ID + ", ";
		quer += "p." + ProcessesDbValues.P_ORIGIN_NAME + ", ";
		quer += "p." + ProcessesDbValues.P_ORIGIN_ADDRESS1 + ", ";
		quer += "p." + ProcessesDbValues.P_ORIGIN_ADDRESS2 + ", ";
		quer += "p." + ProcessesDbValues.P_ORIGIN_POSTAL_CODE + ", ";
		quer += "p." + ProcessesDbValues.P_ORIGIN_CITY + ", ";
		quer += "p." + ProcessesDbValues.P_ORIGIN_LAT + ", ";
		quer += "p." + ProcessesDbValues.P_ORIGIN_LON + ", ";
		quer += "p." + ProcessesDbValues.P_RESOLUTION_ORDER + ", ";
		quer += "p." + ProcessesDbValues.P_MAP_CODE + ", ";
		quer += "p." + ProcessesDbValues.P_CHANGE_STATUS_NOTES + ", ";
		quer += "t." + ProcessesDbValues.PT_NAME + ", ";
		quer += "s." + ProcessesDbValues.PS_NAME + ", ";
		quer += "c." + "NAME" + ", ";
		quer += "c." + "ADDRESS" + ", ";
		quer += "c." + "CITY" + ", ";
		quer += "c." + "PHONE" + ", ";
		quer += "c." + "NIF" + ", ";
		quer += "c." + "CODPOSTAL" + ", ";
		quer += "p." + ProcessesDbValues.P_DEST_NAME + ", ";
		quer += "p." + ProcessesDbValues.P_DEST_ADDRESS1 + ", ";
		quer += "p." + ProcessesDbValues.P_DEST_ADDRESS2 + ", ";
		quer += "p." + ProcessesDbValues.P_DEST_POSTAL_CODE + ", ";
		quer += "p." + ProcessesDbValues.P_DEST_CITY + ", ";
		quer += "p." + ProcessesDbValues.P_DEST_LAT + ", ";
		quer += "p." + ProcessesDbValues.P_DEST_LON;
		quer += " from " + ProcessesDbValues.PROCESSES_TABLENAME + " as p";
		// A type row must match both the request type id and the map code. As this is a left join,
		// a process with no such row still appears, with a null type name and date.
		quer += " left join " + ProcessesDbValues.PROCESS_TYPE_TABLENAME
				+ " as t on p." + ProcessesDbValues.P_PROCESS_TYPE_ID + " = t."
				+ ProcessesDbValues.PT_REQUEST_TYPE_ID;
		quer += " and p." + ProcessesDbValues.P_MAP_CODE + " = t."
				+ ProcessesDbValues.PT_CODE;
		quer += " left join " + ProcessesDbValues.PROCESS_STATUS_TABLENAME
				+ " as s on p." + ProcessesDbValues.P_PROCESS_STATUS_ID
				+ " = s." + ProcessesDbValues.PS_SALESUP_ID;
		// Customers are matched on their SALESUPID column against the process's CLIENT_ID. The six
		// customer columns are null when no customer matches.
		quer += " left join " + "POS_CUSTOMERS" + " as c"
				+ " on c." + "SALESUPID" + " = p."
				+ ProcessesDbValues.P_CLIENT_ID;
		quer += " where p." + ProcessesDbValues.P_SALESUP_ID + " = "
				+ salesupid;
		return quer;
	}

	/**
	 * Reads the current cursor row of getProcessQuery by position, so index n here must be column
	 * n of that select list. Columns from unmatched left joins come back as null strings.
	 */
	public static MyProcess getCompleteProcess(Cursor cursor) {
		int localId = cursor.getInt(0);
		int salesup_id = cursor.getInt(1);
		String name = cursor.getString(2);
		String code = cursor.getString(3);
		String notes = cursor.getString(4);
		int mapId = cursor.getInt(5);
		String createDate = cursor.getString(6);
		String date = cursor.getString(7);
		int typeID = cursor.getInt(8);
		int statusID = cursor.getInt(9);
		int clientID = cursor.getInt(10);
		String orig_name = cursor.getString(11);
		String orig_address = cursor.getString(12);
		String orig_address2 = cursor.getString(13);
		String orig_zip = cursor.getString(14);
		String orig_city = cursor.getString(15);
		String orig_lat = cursor.getString(16);
		String orig_longi = cursor.getString(17);
		int resolutionOrder = cursor.getInt(18);
		String mapCode = cursor.getString(19);
		String changeStatusNotes = cursor.getString(20);
		String typeName = cursor.getString(21);
		String statusName = cursor.getString(22);
		String clientName = cursor.getString(23);
		String clientAddress = cursor.getString(24);
		String clientCity = cursor.getString(25);
		String clientPhone = cursor.getString(26);
		String clientNif = cursor.getString(27);
		String clientZip = cursor.getString(28);
		String dest_name = cursor.getString(29);
		String dest_address = cursor.getString(30);
		String dest_address2 = cursor.getString(31);
		String dest_zip = cursor.getString(32);
		String dest_city = cursor.getString(33);
		String dest_lat = cursor.getString(34); //lat
		String dest_longi = cursor.getString(35); //longitude

		// The constructor's argument order differs from the column order. For example, notes
		// (index 4) comes before name (index 2), and the type date (index 7) comes near the end.
		return new MyProcess(localId, salesup_id, notes, name, typeID,
				statusID, typeName, statusName, createDate, resolutionOrder,
				changeStatusNotes, clientID, clientName, clientAddress,
				clientCity, clientPhone, clientNif, clientZip, code, orig_lat,
				orig_longi, orig_name, orig_address, orig_address2, orig_zip,
				orig_city, dest_name, dest_address, dest_address2, dest_zip,
				dest_city, mapId, mapCode, date, dest_lat, dest_longi);
	}

	/**
	 * Reads a row of getProcessesListQuery. Indices 4 and 8 are both the type date, index 6 is its
	 * HH:MM time, index 9 is the status colour and index 15 is ANDROID_UPDATE.
	 */
	public static MyProcess getSimpleProcess(Cursor cursor) {
		int id = cursor.getInt(0);
		String name = cursor.getString(1);
		String typeName = cursor.getString(2);
		String statusName = cursor.getString(3);
		String date = cursor.getString(4);
		String notes = cursor.getString(5);
		String hour = cursor.getString(6);
		String code = cursor.getString(7);
		String date2 = cursor.getString(8);
		int backgroundColor = cursor.getInt(9);
		int salesupId = cursor.getInt(10);
		String originName = cursor.getString(11);
		String destName = cursor.getString(12);
		String destPostalCode = cursor.getString(13);
		String destCity = cursor.getString(14);
		int androidUpdate = cursor.getInt(15);
		boolean updated;
		// Only an exact 1 marks the process as updated. Every other value gives false.
		if (androidUpdate == 1) {
			updated = true;
		} else {
			updated = false;
		}
		MyProcess process = new MyProcess(id, salesupId, notes, name, typeName,
				statusName, backgroundColor, date, date2, hour, code, originName,
				destName, destPostalCode, destCity, updated);
		return process;
	}

	/**
	 * Builds the list query with optional filters: a null mapCode, typeid -1, statusid -1 and
	 * clientid 0 each mean no filter, and shownew false hides rows with ANDROID_NEW set. With
	 * typeid -1, statusid 3, clientid 7, shownew true and a null mapCode, the where clause becomes
	 * "ltrim(rtrim(p.CODE)) != '*'  and p.PROCESS_STATUS_ID = 3 and p.CLIENT_ID = 7".
	 */
	public static String getProcessesListQuery(int clientid, int typeid,
			int statusid, boolean shownew, String mapCode) {
		String ret = "select p." + P_POS_PROCESSES_ID + ", ";
		ret += "p." + P_NAME + ", ";
		ret += "t." + PT_NAME + ", ";
		ret += "s." + PS_NAME + ", ";
		// The date and time aliases name columns 4 and 6. Column 8 repeats the date without an
		// alias.
		ret += "date(t." + PT_DATE + ") as date, ";
		ret += "p." + P_NOTES + ", ";
		ret += "strftime('%H:%M', t." + PT_DATE + ") as time, ";
		ret += "p." + P_CODE + ", ";
		ret += "date(t." + PT_DATE + "), ";
		ret += "s." + PS_BACKGROUND_COLOR + ", ";
		ret += "p." + P_SALESUP_ID + ", ";
		ret += "p." + P_ORIGIN_NAME + ", ";
		ret += "p." + P_DEST_NAME + ", ";
		ret += "p." + P_DEST_POSTAL_CODE + ", ";
		ret += "p." + P_DEST_CITY + ", ";
		ret += "p." + "ANDROID_UPDATE";
		ret += " from " + PROCESSES_TABLENAME + " as p";
		// Here the type is joined on map code alone, unlike getProcessQuery, which also matches
		// the request type.
		ret += " left join " + PROCESS_TYPE_TABLENAME + " as t on p."
				+ P_MAP_CODE + " = t." + PT_CODE;
		ret += " left join " + PROCESS_STATUS_TABLENAME + " as s on p."
				+ P_PROCESS_STATUS_ID + " = s." + PS_SALESUP_ID;
		// Drops processes whose trimmed code is exactly '*'. A null CODE also fails the comparison
		// in SQL, so those rows are dropped too.
		ret += " where ltrim(rtrim(p." + P_CODE + ")) != '*' ";
		// quotes are doubled so the map code stays inside the SQL literal
		if (mapCode != null)
			ret += "and p." + P_MAP_CODE + " = '" + mapCode.replace("'", "''") + "'";
		// One " and p." is added before the first active filter. Each later filter adds another
		// only when hasCondition shows that an earlier one was written, so no connector dangles.
		if (typeid != -1 || statusid != -1 || clientid != 0 || !shownew)
			ret += " and p.";
		boolean hasCondition = false;
		if (typeid != -1) {
			ret += P_PROCESS_TYPE_ID + " = t." + PT_REQUEST_TYPE_ID;
			hasCondition = true;
		}
		if (hasCondition && statusid != -1)
			ret += " and p.";
		if (statusid != -1) {
			ret += P_PROCESS_STATUS_ID + " = " + statusid;
			hasCondition = true;
		}
		if (hasCondition && clientid != 0)
			ret += " and p.";
		if (clientid != 0) {
			ret += P_CLIENT_ID + " = " + clientid;
			hasCondition = true;
		}
		if (hasCondition && !shownew)
			ret += " and p.";
		if (!shownew)
			ret += "ANDROID_NEW" + " = 0";
		// Sorts by status code, which is text and so compares as text, then by local id so that
		// rows with the same status keep a stable order.
		ret += " order by s." + PS_CODE + ", ";
		ret += "p." + P_POS_PROCESSES_ID + " asc";
		return ret;
	}

	/**
	 * Selects seven columns from every process flagged on the device as new or updated, with no
	 * joins, for sending back; the flags come from the ANDROID_NEW and ANDROID_UPDATE columns with
	 * default 0.
	 */
	public static String getNewProcessesString() {
		String quer = "select " + P_SALESUP_ID + ", ";
		quer += P_PROCESS_STATUS_ID + ", ";
		quer += P_PROCESS_TYPE_ID + ", ";
		quer += P_MAP_ID + ", ";
		quer += P_CHANGE_STATUS_NOTES + ", ";
		quer += P_CODE + ", ";
		quer += P_CLIENT_ID;
		quer += " from " + PROCESSES_TABLENAME;
		quer += " where ANDROID_UPDATE = 1 or ANDROID_NEW = 1";
		return quer;
	}
}
