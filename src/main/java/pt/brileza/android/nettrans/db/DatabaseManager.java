/*
 * Serves as the app's single gateway to its SQLite database. Read methods run a query, walk the
 * cursor and map each row through a private builder whose column indices follow the query's select
 * order. Upload methods turn rows flagged ANDROID_NEW or ANDROID_UPDATE into text through
 * UploadStrings. Write methods insert and update sales, lines, occurrences, customers, forms and
 * processes. One shared instance holds the database handle, which open() must set before other
 * calls. Customers, copied sales and processes created on the device take minus their local row id
 * as their SALESUP id.
 */
package pt.brileza.android.nettrans.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pt.brileza.android.nettrans.datatypes.Appointment;
import pt.brileza.android.nettrans.datatypes.Customer;
import pt.brileza.android.nettrans.datatypes.OpenDocument;
import pt.brileza.android.nettrans.datatypes.Operation;
import pt.brileza.android.nettrans.datatypes.documents.DocumentType;
import pt.brileza.android.nettrans.datatypes.documents.Incidence;
import pt.brileza.android.nettrans.datatypes.documents.InfoDocument;
import pt.brileza.android.nettrans.datatypes.documents.Sale;
import pt.brileza.android.nettrans.datatypes.documents.SaleLine;
import pt.brileza.android.nettrans.datatypes.documents.StockItem;
import pt.brileza.android.nettrans.datatypes.forms.Form;
import pt.brileza.android.nettrans.datatypes.forms.FormLine;
import pt.brileza.android.nettrans.datatypes.forms.FormType;
import pt.brileza.android.nettrans.datatypes.forms.Question;
import pt.brileza.android.nettrans.datatypes.forms.QuestionGroup;
import pt.brileza.android.nettrans.datatypes.occurrences.Department;
import pt.brileza.android.nettrans.datatypes.occurrences.Function;
import pt.brileza.android.nettrans.datatypes.occurrences.KnownOperator;
import pt.brileza.android.nettrans.datatypes.occurrences.Occurrence;
import pt.brileza.android.nettrans.datatypes.occurrences.OccurrenceCause;
import pt.brileza.android.nettrans.datatypes.occurrences.OccurrenceType;
import pt.brileza.android.nettrans.datatypes.processes.MyProcess;
import pt.brileza.android.nettrans.datatypes.processes.ProcessStatus;
import pt.brileza.android.nettrans.datatypes.processes.ProcessType;
import pt.brileza.android.nettrans.datatypes.resources.Resource;
import pt.brileza.android.nettrans.datatypes.resources.ResourceGroup;
import pt.brileza.android.nettrans.datatypes.resources.ResourceType;
import pt.brileza.android.nettrans.datatypes.routes.Route;
import pt.brileza.android.nettrans.datatypes.routes.RouteLn;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Preferences;
import pt.brileza.android.nettrans.utils.Utils;
import pt.brileza.android.nettrans.utils.Values;
import pt.brileza.android.nettrans.utils.VendorConfigurations;
import pt.brileza.android.nettrans.webservices.UploadStrings;

public class DatabaseManager {

	private static final String TAG = "DatabaseManager";
	private static final String DATETIME_NOW = "strftime('%Y-%m-%d %H:%M:%S',date('now'))";
	private static final String DATE_NOW = "strftime('%Y-%m-%d',date('now'))";
	private static final String TIME_NOW = "strftime('%H:%M',time('now'))";
	/**
	 * Built once when the class is first loaded, so Values.appContext must already hold a context
	 * by then; building it only creates the helper and opens nothing.
	 */
	private static DatabaseManager dbManager = new DatabaseManager(
			Values.appContext);
	/**
	 * Null until open() succeeds; cancelTransaction is the one method that checks for null, and
	 * the rest dereference it directly, so open() has to come first.
	 */
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	/**
	 * Shared by most read and check methods: each assigns its new cursor here and closes it on its
	 * normal path, so a read that runs while another method's row loop still uses this field keeps
	 * its cursor in a local variable instead.
	 */
	private Cursor cursor;

	private DatabaseManager(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	public static DatabaseManager getInstance() {
		return dbManager;
	}

	/**
	 * Asks the helper for a writable handle and keeps it for all later calls; a failure is logged
	 * and rethrown, leaving the previous handle, null on first use, in place.
	 */
	public void open() throws SQLException {
		try {
			database = dbHelper.getWritableDatabase();
		} catch (SQLException e) {
			Log.e(TAG, "An error occurred opening database.", e);
			throw e;
		}
	}

	/**
	 * Closes through the helper; the field keeps its reference to the closed handle until the next
	 * open().
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Starts a transaction on the shared handle; pair it with finishTransaction() to commit or
	 * cancelTransaction() to roll back.
	 */
	public void beginTransaction() {
		database.beginTransaction();
	}

	public void finishTransaction() {
		// Marking success before ending is what makes endTransaction commit; ending without the
		// mark, as cancelTransaction does, rolls the writes back.
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/** Ends a transaction left open by a failed write, rolling back what it wrote. */
	public void cancelTransaction() {
		if (database != null && database.inTransaction()) {
			database.endTransaction();
		}
	}

	/**
	 * Loads every route in the order SQLite returns them, with no sorting; the four selected
	 * columns must stay in the order getSimpleRoute reads them by index.
	 */
	public List<Route> getRoutesList() throws Exception {

		List<Route> routes = new ArrayList<Route>();

		String[] columns = { "POS_ROUTE_ID", "SALESUP_ID", "CODE", "NAME" };

		try {
			cursor = database.query("POS_ROUTE", columns, null, null, null,
					null, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting routes list", e);
			throw e;
		}

		// isCursorNull closes an empty cursor itself, so this early return, like the same pattern
		// in the methods below, needs no close of its own.
		if (isCursorNull(cursor)) {
			return routes;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			routes.add(getSimpleRoute(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return routes;
	}

	/**
	 * Looks up one customer by any numeric column: identifier is spliced in as the column name,
	 * such as "POS_CUSTOMERS_ID" or "SALESUPID", and customerID as its value. The left join keeps
	 * customers that sit on no route line; a customer on several lines yields several rows, and
	 * only the first is mapped. Returns null when nothing matches.
	 */
	public Customer getCustomer(String identifier, int customerID)
			throws Exception {

		// The seventeen columns follow getCompleteCustomer's indices 0 to 16; getCustomerBySaleID
		// repeats this select word for word, so a change here needs the same change there.
		String query = "select cust.POS_CUSTOMERS_ID, cust.PHONE, ln.LINE, "
				+ "cust.CODE, cust.CITY, cust.IS_VISIT, "
				+ "cust.IS_PURCHASE, cust.SALESUPID, cust.NAME, "
				+ "cust.ADDRESS, cust.NIF, cust.VENDOR_NOTES, "
				+ "cust.SUPERVISOR_NOTES, cust.STATUS, cust.EMAIL, "
				+ "cust.COMERCIAL_CONDITIONS, cust.ANDROID_NEW"
				+ " from POS_CUSTOMERS as cust left join POS_ROUTELN as ln "
				+ "on cust.SALESUPID = ln.CUSTOMERID where cust."
				+ identifier + " = " + customerID;

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting customer by id", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return null;
		}

		cursor.moveToFirst();

		Customer customer = getCompleteCustomer(cursor);

		cursor.close();

		return customer;
	}

	/**
	 * Maps a local POS_CUSTOMERS_ID to the customer's SALESUPID, the key the joins in this class
	 * use for customers; returns 0 when no row matches.
	 */
	public int getCustomerSalesupID(int ID) throws Exception {
		String[] columns = { "SALESUPID" };

		try {
			cursor = database.query("POS_CUSTOMERS", columns,
					"POS_CUSTOMERS_ID = " + ID, null, null, null, null);

			if (isCursorNull(cursor)) {
				return 0;
			}

			cursor.moveToFirst();

			int salesupID = cursor.getInt(0);

			cursor.close();

			return salesupID;
		} catch (Exception e) {
			Log.e(TAG, "An error occurred retrieving the salesupID of the "
					+ "customer: " + ID, e);
			throw e;
		}
	}

	/**
	 * Works in two steps: reads CUSTOMER_ID of the sale whose SALESUP_ID is ID, then loads the
	 * customer whose SALESUPID equals it with the same select as getCustomer. Returns null when
	 * either the sale or the customer is missing.
	 */
	public Customer getCustomerBySaleID(int ID) throws Exception {
		String[] columns = { "CUSTOMER_ID" };

		try {

			cursor = database.query("POS_SALES", columns, "SALESUP_ID = " + ID,
					null, null, null, null);

			if (isCursorNull(cursor)) {
				return null;
			}

			cursor.moveToFirst();

			int clientID = cursor.getInt(0);

			// The sale cursor is closed here because the shared field is reassigned to the
			// customer query just below.
			cursor.close();

			String query = "select cust.POS_CUSTOMERS_ID, cust.PHONE, ln.LINE, "
					+ "cust.CODE, cust.CITY, cust.IS_VISIT, "
					+ "cust.IS_PURCHASE, cust.SALESUPID, cust.NAME, "
					+ "cust.ADDRESS, cust.NIF, cust.VENDOR_NOTES, "
					+ "cust.SUPERVISOR_NOTES, cust.STATUS, cust.EMAIL, "
					+ "cust.COMERCIAL_CONDITIONS, cust.ANDROID_NEW"
					+ " from POS_CUSTOMERS as cust left join POS_ROUTELN as ln "
					+ "on cust.SALESUPID = ln.CUSTOMERID where "
					+ "cust.SALESUPID = " + clientID;

			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting customer by id", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return null;
		}

		cursor.moveToFirst();

		Customer customer = getCompleteCustomer(cursor);

		cursor.close();

		return customer;
	}

	/**
	 * Lists customers with their route line; orderColumn is spliced in after "order by", so it
	 * must name a column or expression of this select, such as "cust.NAME". With fromStartUp
	 * false, customers created on the device (ANDROID_NEW = 1) are left out.
	 */
	public List<Customer> getCustomersList(String orderColumn,
			boolean fromStartUp) throws Exception {

		List<Customer> customers = new ArrayList<Customer>();

		// Seven columns in getSimpleCustomer's order; LINE comes from the left-joined route line
		// and SALESUPID lands at index 5.
		String query = "select cust.POS_CUSTOMERS_ID, ln.LINE, "
				+ "cust.CODE, cust.NAME, cust.STATUS, "
				+ "cust.SALESUPID, cust.NIF" + " from POS_CUSTOMERS as cust "
				+ "left join POS_ROUTELN as ln "
				+ "on cust.SALESUPID = ln.CUSTOMERID";

		if (!fromStartUp) {
			query += " where cust.ANDROID_NEW = 0";
		}

		query += " order by " + orderColumn;

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting customer list", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return customers;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			customers.add(getSimpleCustomer(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return customers;
	}

	/**
	 * Lists unsolved occurrences of all customers, soonest first by the local-time date of
	 * APPOINTMENT_DATE.
	 */
	public List<Occurrence> getOccurrencesList() throws Exception {
		List<Occurrence> occurrences = new ArrayList<Occurrence>();

		// Both joins are left joins, so an occurrence whose customer or type is missing still
		// appears, with a null name in that column.
		String query = "select oc.POS_OCCURRENCE_ID, oc.SALESUPID, oc.NOTES, "
				+ "cust.NAME, date(oc.APPOINTMENT_DATE, 'localtime'), ot.NAME"
				+ " from POS_OCCURRENCES as oc left join POS_CUSTOMERS as cust "
				+ "on cust.SALESUPID = oc.CUSTOMER_ID "
				+ "left join POS_OCC_TYPE as ot "
				+ "on oc.OCCURRENCE_ID = ot.SALESUP_ID";
		query += " where oc.SOLVED = 0 order by "
				+ "date(oc.APPOINTMENT_DATE, 'localtime') asc";

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting occurrences list", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return occurrences;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			occurrences.add(getSimpleOccurrence(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return occurrences;
	}

	/**
	 * Same list narrowed to one customer; customerID is compared with oc.CUSTOMER_ID, which the
	 * join matches against cust.SALESUPID, so callers pass the customer's SALESUPID rather than
	 * its local row id.
	 */
	public List<Occurrence> getOccurrencesList(int customerID) throws Exception {
		List<Occurrence> occurrences = new ArrayList<Occurrence>();

		String query = "select oc.POS_OCCURRENCE_ID, oc.SALESUPID, oc.NOTES, "
				+ "cust.NAME, "
				+ "date(oc.APPOINTMENT_DATE, 'localtime'), "
				+ "ot.NAME"
				+ " from POS_OCCURRENCES as oc left join POS_CUSTOMERS as cust "
				+ "on cust.SALESUPID = oc.CUSTOMER_ID "
				+ "left join POS_OCC_TYPE as ot "
				+ "on ot.SALESUP_ID = oc.OCCURRENCE_ID";

		query += " where oc.CUSTOMER_ID = " + customerID
				+ " and oc.SOLVED = 0 order by date(oc.APPOINTMENT_DATE, "
				+ "'localtime') asc";

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting occurrences "
					+ "by customer id", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return occurrences;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			occurrences.add(getSimpleOccurrence(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return occurrences;
	}

	/**
	 * Narrows a customer's unsolved occurrences to those whose spliced column equals '1'; for
	 * column "NO_BUY_ID" only the no-buy ones remain. The appointment date here is taken as
	 * stored, without the 'localtime' shift the two lists above apply.
	 */
	public List<Occurrence> getSpecificOccurrencesList(int customerID,
			String column) throws Exception {
		List<Occurrence> occurrences = new ArrayList<Occurrence>();

		String query = "select oc.POS_OCCURRENCE_ID, oc.SALESUPID, oc.NOTES, "
				+ "cust.NAME, date(oc.APPOINTMENT_DATE), ot.NAME"
				+ " from POS_OCCURRENCES as oc left join POS_CUSTOMERS as cust "
				+ "on cust.SALESUPID = oc.CUSTOMER_ID "
				+ "left join POS_OCC_TYPE as ot "
				+ "on ot.SALESUP_ID = oc.OCCURRENCE_ID";

		query += " where oc.CUSTOMER_ID = " + customerID + " and " + column
				+ "='1' and oc.SOLVED = 0 order by oc.APPOINTMENT_DATE asc";

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting specific occurrences "
					+ "by client id", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return occurrences;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			occurrences.add(getSimpleOccurrence(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return occurrences;
	}

	/**
	 * Loads one occurrence by its local row id, with customer, type and cause names from three
	 * left joins; returns null when the id is unknown.
	 */
	public Occurrence getOccurrenceById(int occurrenceID) throws Exception {
		// Sixteen columns in getCompleteOccurrence's order; DATE and APPOINTMENT_DATE come back as
		// local-time dates, HOUR as stored.
		String query = "select oc.POS_OCCURRENCE_ID, oc.SALESUPID, "
				+ "oc.CAUSE_ID, oc.CUSTOMER_ID, date(oc.DATE, 'localtime'), "
				+ "oc.NOTES, oc.OCCURRENCE_ID, cust.NAME, oc.ANDROID_NEW, "
				+ "date(oc.APPOINTMENT_DATE, 'localtime'), tp.NAME, cs.NAME, "
				+ "oc.NO_VISIT_ID, oc.NO_BUY_ID, oc.IS_APPOINTMENT, oc.HOUR"
				+ " from POS_OCCURRENCES as oc left join POS_CUSTOMERS as cust "
				+ "on oc.CUSTOMER_ID = cust.SALESUPID "
				+ "left join POS_OCC_TYPE as tp on oc.OCCURRENCE_ID = tp.SALESUP_ID "
				+ "left join POS_OCC_CAUSE as cs on oc.CAUSE_ID = cs.SALESUP_ID "
				+ "where oc.POS_OCCURRENCE_ID = " + occurrenceID;

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting occurrences "
					+ "by database id", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return null;
		}

		cursor.moveToFirst();

		Occurrence o = getCompleteOccurrence(cursor);

		cursor.close();

		return o;
	}

	/**
	 * Lists the customer's open documents with both dates shifted to local time; customerID is
	 * matched against POS_OPEN_DOCUMENTS.CUSTOMER_ID as given.
	 */
	public List<OpenDocument> getOpenDocs(int customerID) throws Exception {
		List<OpenDocument> docs = new ArrayList<OpenDocument>();

		String query = "select SALESUP_ID, CUSTOMER_ID, TYPE, NUMBER, "
				+ "date(DATE, 'localtime'), date(EXPIRE_DATE, 'localtime'), VALUE, "
				+ "VALUE_PAID, VALUE_TOPAY, ROUTE_CODE, NOT_PAID, OPERATION"
				+ " from POS_OPEN_DOCUMENTS" + " where CUSTOMER_ID = "
				+ customerID;

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting open docs by customer ID", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return docs;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			docs.add(getSimpleDoc(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return docs;
	}

	/**
	 * Sums VALUE_TOPAY over the customer's open documents. An aggregate without group by gives one
	 * row even when no document matches, and in that case the sum is SQL NULL; the null return
	 * covers a missing cursor.
	 */
	public Double getOpenDocsValue(int customerID) throws Exception {
		Double value;

		String query = "select sum(VALUE_TOPAY)"
				+ " from POS_OPEN_DOCUMENTS where CUSTOMER_ID = " + customerID;

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting open docs total value by "
					+ "customer ID", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return null;
		}

		cursor.moveToFirst();

		value = cursor.getDouble(0);

		cursor.close();

		return value;
	}

	/**
	 * Returns occurrence types for agenda events (IS_APPOINTMENT 1) or for plain occurrences (0);
	 * typeID 0 applies no CODE_TYPE filter, any other value keeps just that code.
	 */
	public List<OccurrenceType> getOccType(int typeID, boolean isAgendaEvent)
			throws Exception {
		List<OccurrenceType> types = new ArrayList<OccurrenceType>();

		String query = "select NAME, SALESUP_ID, CODE_TYPE, SHOW_AGENDA from POS_OCC_TYPE where IS_APPOINTMENT = "
				+ (isAgendaEvent ? 1 : 0);

		if (typeID != 0) {
			query += " and CODE_TYPE = " + typeID;
		}

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting occurrence types", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return types;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			types.add(getSimpleType(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return types;
	}

	/**
	 * With columnName null, returns causes with none of the NO_BUY, IS_RETURN, NO_VISIT or
	 * NO_DELIVERY flags set; otherwise returns causes whose named flag column is 1. Each cause
	 * remembers the column it was fetched for, null included.
	 */
	public List<OccurrenceCause> getOccCause(String columnName) throws Exception {
		List<OccurrenceCause> causes = new ArrayList<OccurrenceCause>();

		String query = "select NAME, SALESUP_ID from POS_OCC_CAUSE";

		if (columnName == null) {
			query += " where NO_BUY = 0 and IS_RETURN = 0 and NO_VISIT = 0 "
					+ "and NO_DELIVERY = 0";
		} else {
			query += " where " + columnName + " = 1";
		}

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting occurrence causes", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return causes;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			OccurrenceCause cause = getSimpleCause(cursor);
			cause.setColumnName(columnName);
			causes.add(cause);
			cursor.moveToNext();
		}

		Log.v(TAG, "Causes size: " + causes.size());

		cursor.close();

		return causes;
	}

	/**
	 * Departments ordered by ID; the columns are local row id, ID, CODE and NAME, the order
	 * getSimpleDepartment reads.
	 */
	public List<Department> getDepartments() throws Exception {
		List<Department> departments = new ArrayList<Department>();

		String[] columns = { "POS_DEPARTMENT_ID", "ID", "CODE", "NAME" };

		try {
			cursor = database.query("POS_DEPARTMENTS", columns, null, null,
					null, null, "ID");
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting departments", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return departments;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			departments.add(getSimpleDepartment(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return departments;
	}

	/**
	 * Functions ordered by ID, in the same four-column layout as departments.
	 */
	public List<Function> getFunctions() throws Exception {
		List<Function> functions = new ArrayList<Function>();

		String[] columns = { "POS_FUNCTIONS_ID", "ID", "CODE", "NAME" };

		try {
			cursor = database.query("POS_FUNCTIONS", columns, null, null, null,
					null, "ID");
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting functions", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return functions;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			functions.add(getSimpleFunction(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return functions;
	}

	/**
	 * Known operators ordered by ID, in the same four-column layout as departments and functions.
	 */
	public List<KnownOperator> getKnownOperators() throws Exception {
		List<KnownOperator> operators = new ArrayList<KnownOperator>();

		String[] columns = { "POS_KNOWN_OPERATORS_ID", "ID", "CODE", "NAME" };

		try {
			cursor = database.query("POS_KNOWN_OPERATORS", columns, null, null,
					null, null, "ID");
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting known operators", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return operators;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			operators.add(getSimpleKnownOperator(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return operators;
	}

	/**
	 * Customers on one route with code, name and status. Although the join is a left join, the
	 * where on ln.ROUTEID drops customers without a line, so only members of the route come back,
	 * in SQLite's row order since there is no order by.
	 */
	public List<RouteLn> getRouteLnList(int routeID) throws Exception {

		List<RouteLn> lines = new ArrayList<RouteLn>();

		String query = "select cust.POS_CUSTOMERS_ID, cust.CODE, "
				+ "cust.NAME, cust.STATUS from POS_CUSTOMERS as cust "
				+ "left join POS_ROUTELN as ln "
				+ "on cust.SALESUPID = ln.CUSTOMERID where ln.ROUTEID = "
				+ routeID;

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting routeln list", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return lines;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			// The visited state is not stored in these tables, so each line starts as not visited.
			lines.add(getSimpleRouteLn(cursor, false));
			cursor.moveToNext();
		}

		cursor.close();

		return lines;
	}

	/**
	 * Builds the day's agenda from up to two sources chosen by VendorConfigurations: unsolved
	 * occurrences when the appointments tab is 1, processes when the processes tab is 1. With both
	 * tabs at 0 it returns an empty list without querying.
	 */
	public List<Appointment> getAppointmentList(String date) throws Exception {

		List<Appointment> appointments = new ArrayList<Appointment>();
		VendorConfigurations configs = VendorConfigurations.getInstance();

		if (configs.getTabAppointments() == 0
				&& configs.getTabProcesses() == 0) {
			return appointments;
		}

		String query = "";
		List<String> args = new ArrayList<String>();

		// Occurrence branch: the eight aliased columns form the shape getSimpleAppointment reads,
		// with classID 0 marking an occurrence. SHOW_AGENDA = 1 sits in the join's on clause, so
		// occurrences of hidden types are still listed, with a null type name. The date is
		// compared without the 'localtime' shift.
		if (configs.getTabAppointments() == 1) {
			query += "select date(oc.APPOINTMENT_DATE) as date, ";
			query += "ot.NAME as type, ";
			query += "oc.POS_OCCURRENCE_ID as id, ";
			query += "0 as classID, ";
			query += "oc.HOUR as hour, ";
			query += "c.NAME as name, ";
			query += "\"\" as nextType, ";
			query += "\"\" as extraField";
			query += " from POS_OCCURRENCES as oc ";
			query += "left join POS_OCC_TYPE as ot "
					+ "on ot.SALESUP_ID = oc.OCCURRENCE_ID and ot.SHOW_AGENDA = 1 ";
			query += "left join POS_CUSTOMERS as c "
					+ "on c.SALESUPID = oc.CUSTOMER_ID ";
			query += "where date(oc.APPOINTMENT_DATE) = ?";
			// Each ? is followed at once by its args entry, which keeps placeholders and arguments
			// in the same order whichever branches are built; with both tabs at 1 the list holds
			// the date twice.
			args.add(date);
			query += "  and oc.SOLVED = 0";
		}

		if (configs.getTabAppointments() == 1 && configs.getTabProcesses() == 1) {
			// union rather than union all, so identical rows from the two branches collapse into
			// one.
			query += " union ";
		}

		// Process branch: the same eight aliases in the same order, with classID 2, the status
		// name in nextType and the customer name in extraField. The between with equal bounds is
		// an equality test on MAP_DATE's local-time date.
		if (configs.getTabProcesses() == 1) {
			query += "select date(MAP_DATE, 'localtime') as date, ";
			query += "pt.NAME as type, ";
			query += "p.SALESUP_ID as id, ";
			query += "2 as classID, ";
			query += "strftime('%H:%M', p.MAP_DATE, 'localtime') as hour, ";
			query += "p.DEST_NAME as name, ";
			query += "ps.NAME as nextType, ";
			query += "c.NAME as extraField";
			query += " from POS_PROCESSES as p";
			query += " left join POS_PROCESS_TYPE as pt on pt.SALESUP_ID = p.PROCESS_TYPE_ID";
			query += " left join POS_PROCESS_STATUS as ps on ps.SALESUP_ID = p.PROCESS_STATUS_ID";
			query += " left join POS_CUSTOMERS as c on p.CLIENT_ID = c.SALESUPID";
			query += " where date(?) between date(MAP_DATE, 'localtime') and date(MAP_DATE, 'localtime')";
			args.add(date);
		}

		// The order by applies to the whole union; hour is text, from HOUR or from the formatted
		// MAP_DATE, so rows sort by comparing those strings.
		query += " order by hour";

		try {
			cursor = database.rawQuery(query,
					args.toArray(new String[args.size()]));
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting appointment list: " + query,
					e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return appointments;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			appointments.add(getSimpleAppointment(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return appointments;
	}

	/**
	 * Returns the day numbers of a month that carry agenda entries; date is a year-month string
	 * compared with strftime('%Y-%m', ...) in each source. Sources follow the same tab flags as
	 * getAppointmentList, and both at 0 gives an empty list.
	 */
	public ArrayList<Integer> hasEvents(String date) throws Exception {
		ArrayList<Integer> days = new ArrayList<Integer>();
		
		VendorConfigurations configs = VendorConfigurations.getInstance();
		
		if(configs.getTabAppointments() == 0 &&
		   configs.getTabProcesses() == 0) {
			return days;
		}
		
		// The inner selects yield two-digit day strings such as "05" and "12"; the outer select
		// casts them to integers and drops repeats, so day "05" found in both branches comes back
		// once as 5.
		String query = "select distinct cast(num as int) as num from (";
		List<String> args = new ArrayList<String>();
		
		if(configs.getTabAppointments() == 1) {
			query += "select distinct strftime('%d',APPOINTMENT_DATE) as num";
			query += " from POS_OCCURRENCES";
			// SHOW_AGENDA is read from the occurrence row itself, the copy addOccurrence writes
			// when it inserts the occurrence.
			query += " where SHOW_AGENDA = 1";
			query += " and strftime('%Y-%m',APPOINTMENT_DATE) = ? ";
			args.add(date);
			query += " and SOLVED = 0";
		}
		
		if(configs.getTabAppointments() == 1 &&
		   configs.getTabProcesses() == 1) {
			query += " union ";
		}
		
		if(configs.getTabProcesses() == 1) {
			// A process day counts when POS_UTILS_ALL_DAYS has a row whose number equals the
			// local-time day of MAP_DATE.
			query += " select distinct d.number as num";
			query += " from POS_PROCESSES as p "
					+ "inner join POS_UTILS_ALL_DAYS as d on "
					+ "d.number = strftime('%d', p.MAP_DATE, 'localtime')";
			query += " where strftime('%Y-%m', p.MAP_DATE, 'localtime') = ? ";
			args.add(date);
		}
		
		query += ") group by num";
		
		try {
			cursor = database.rawQuery(query,
					args.toArray(new String[args.size()]));
		} catch (Exception e) {
			Log.e(TAG, "An error occurred verifying if the day "
					+ "has events", e);
			throw e;
		}
		
		if(isCursorNull(cursor)) {
			return days;
		}
		
		cursor.moveToFirst();
		
		while(!cursor.isAfterLast()) {
			days.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return days;
	}

	/**
	 * True when at least one unsolved occurrence of this customer has NO_VISIT_ID = 1; customerID
	 * is compared with the CUSTOMER_ID column as given.
	 */
	public boolean hasNoVisits(int customerID) throws Exception {
		boolean noVisit = false;

		String query = "select POS_OCCURRENCE_ID from POS_OCCURRENCES "
				+ "where CUSTOMER_ID = " + customerID
				+ " and NO_VISIT_ID = 1 and SOLVED = 0";

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred verifying if the customer "
					+ "has no visits", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return noVisit;
		}

		// Reaching this line means isCursorNull found rows, so the row contents need not be read.
		noVisit = true;

		cursor.close();

		return noVisit;
	}

	/**
	 * Same check as hasNoVisits, made against NO_BUY_ID.
	 */
	public boolean hasNoBuys(int customerID) throws Exception {
		boolean noBuys = false;

		String query = "select POS_OCCURRENCE_ID from POS_OCCURRENCES "
				+ "where CUSTOMER_ID = " + customerID
				+ " and NO_BUY_ID = 1 and SOLVED = 0";

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred verifying if the customer "
					+ "has no buys", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return noBuys;
		}

		noBuys = true;

		cursor.close();

		return noBuys;
	}

	// PROCESSES
	public ArrayList<MyProcess> getProcessesList(int customerID, int ownerId,
			int filterType, int filterStatus, boolean showNew, String mapCode)
			throws Exception {

		// The SQL text comes from ProcessesDbValues.getProcessesListQuery and each row is mapped
		// by ProcessesDbValues.getSimpleProcess; this method runs the query and walks the cursor.
		ArrayList<MyProcess> processes = new ArrayList<MyProcess>();

		String query = ProcessesDbValues.getProcessesListQuery(customerID,
				filterType, filterStatus, showNew, mapCode);

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting processes list", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return processes;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			processes.add(ProcessesDbValues.getSimpleProcess(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return processes;
	}

	/**
	 * Loads one process with the query and mapper from ProcessesDbValues; returns null when no row
	 * matches.
	 */
	public MyProcess getProcess(int processId) throws Exception {
		String query = ProcessesDbValues.getProcessQuery(processId);

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting the complete "
					+ "process.", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return null;
		}

		cursor.moveToFirst();

		MyProcess p = ProcessesDbValues.getCompleteProcess(cursor);

		cursor.close();

		return p;
	}

	/**
	 * typeID -1 applies no id filter, any other value keeps the type with that SALESUP_ID. With
	 * onlyExists, the inner join keeps types that some process names through MAP_CODE = CODE, and
	 * distinct folds the one row per process back to one per type.
	 */
	public ArrayList<ProcessType> getProcessTypesList(int typeID,
			boolean onlyExists) throws Exception {
		ArrayList<ProcessType> types = new ArrayList<ProcessType>();

		String query = "select distinct pt.SALESUP_ID, ";
		query += "pt.NAME, ";
		query += "pt.CODE, ";
		query += "pt.DATE, ";
		query += "pt.TOTAL_PALLETS, ";
		query += "pt.TOTAL_WEIGHT";
		query += " from POS_PROCESS_TYPE as pt";

		if (onlyExists) {
			query += " inner join POS_PROCESSES as p on p.MAP_CODE = pt.CODE";
		}

		if (typeID != -1) {
			query += " where pt.SALESUP_ID = " + typeID;
		}

		query += " order by pt.SALESUP_ID asc, pt.NAME asc";

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting the process types" + " list.",
					e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return types;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			types.add(getProcessType(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return types;
	}

	/**
	 * Statuses belong to a type through PROCESS_TYPE_ID = REQUEST_TYPE_ID. useSalesup decides
	 * which key processTypeID is: the type's SALESUP_ID when true, its REQUEST_TYPE_ID when false.
	 * distinct drops repeats when several types share one request type id.
	 */
	public List<ProcessStatus> getProcessStatus(int processTypeID,
			boolean useSalesup) throws Exception {
		List<ProcessStatus> status = new ArrayList<ProcessStatus>();

		String query = "select distinct s.SALESUP_ID, ";
		query += "s.CODE, ";
		query += "s.NAME, ";
		query += "s.PROCESS_TYPE_ID, ";
		query += "s.IS_FINISHED";
		query += " from POS_PROCESS_STATUS as s";
		query += " left join POS_PROCESS_TYPE as t "
				+ "on s.PROCESS_TYPE_ID = t.REQUEST_TYPE_ID";

		if (useSalesup) {
			query += " where t.SALESUP_ID = " + processTypeID;
		} else {
			query += " where t.REQUEST_TYPE_ID = " + processTypeID;
		}

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting process status", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return status;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			status.add(getProcessStatus(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return status;
	}

	/**
	 * Joins the seller and team messages of the first POS_OPERATORS row with a blank line between;
	 * ifnull turns a missing message into an empty string, so a row with neither yields just the
	 * two line breaks. Returns null when there is no operator row.
	 */
	public String getOperatorMessages() throws Exception {
		String messages = null;
		String query = "select ifnull(SELLER_MESSAGE, \"\"), "
				+ "ifnull(TEAM_MESSAGE, \"\") " + " from POS_OPERATORS";

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred retrieving operator messages.", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return messages;
		}

		cursor.moveToFirst();

		String sellerMessage = cursor.getString(0);
		String teamMessage = cursor.getString(1);
		messages = sellerMessage + "\n\n" + teamMessage;

		cursor.close();

		return messages;
	}

	/**
	 * Document types that are not payments (is_payment = 0), mapped to local id, code and
	 * description.
	 */
	public List<DocumentType> getSellDocumentTypes() throws Exception {
		List<DocumentType> types = new ArrayList<DocumentType>();
		String[] columns = { "POS_DOCUMENT_TYPE_ID", "typecode",
				"typedescription" };

		try {
			cursor = database.query("POS_DOCUMENT_TYPE", columns,
					"is_payment = 0", null, null, null, null);
		} catch (Exception e) {
			Log.e(TAG,
					"An error occurred retrieving document types.",
					e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return types;
		}

		cursor.moveToFirst();

		Log.v(TAG, "The cursor has document types!");

		while (!cursor.isAfterLast()) {
			types.add(getSimpleDocumentType(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return types;
	}

	/**
	 * Same mapping as getSellDocumentTypes with no filter, so payment types are included.
	 */
	public ArrayList<DocumentType> getDocumentTypes() throws Exception {
		ArrayList<DocumentType> types = new ArrayList<DocumentType>();
		String[] columns = { "POS_DOCUMENT_TYPE_ID", "typecode",
				"typedescription" };

		try {
			cursor = database.query("POS_DOCUMENT_TYPE", columns, null, null,
					null, null, null);
		} catch (Exception e) {
			Log.e(TAG,
					"An error occurred retrieving document types.",
					e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return types;
		}

		cursor.moveToFirst();

		Log.v(TAG, "The cursor has document types!");

		while (!cursor.isAfterLast()) {
			types.add(getSimpleDocumentType(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return types;
	}

	/**
	 * Stock rows ordered by product_id; an exception from either the query or the row loop is
	 * logged and rethrown.
	 */
	public ArrayList<StockItem> getStockList() throws Exception {
		ArrayList<StockItem> items = new ArrayList<StockItem>();

		String[] columns = { "product_id", "existing" };

		try {
			cursor = database.query("POS_STOCK", columns, null, null, null,
					null, "product_id");

			if (isCursorNull(cursor)) {
				return items;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				int productID = cursor.getInt(0);
				// POS_STOCK holds no product code or name, so the id stands for the code.
				items.add(new StockItem(String.valueOf(productID), "", productID,
						cursor.getDouble(1)));

				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred retrieving the stock.", e);
			throw e;
		}

		return items;
	}

	/**
	 * Loads the full settings of the document type whose typecode equals code, bound as a
	 * parameter; returns null when none matches. Sixteen columns are read by position, so the
	 * array above and the indices below must move together.
	 */
	public DocumentType getDocumentType(String code) throws Exception {
		String[] columns = { "POS_DOCUMENT_TYPE_ID", "id", "typedescription",
				"AUTO_NUMBER", "NEXT_NUMBER", "PRE_NUMBER", "POS_NUMBER",
				"SIZE_NUMBER", "op_stock", "use_amount", "use_discounts",
				"use_offers", "use_price", "use_spec_conditions", "use_taxes",
                "IS_TRANSPORT" };

		try {
			cursor = database.query("POS_DOCUMENT_TYPE", columns,
					"typecode = ?", new String[] { code }, null, null, null);
		} catch (Exception e) {
			Log.e(TAG,
					"An error occurred retrieving document types.",
					e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return null;
		}

		cursor.moveToFirst();

		int documentID = cursor.getInt(0);
		int salesupID = cursor.getInt(1);
		String name = cursor.getString(2);
		// AUTO_NUMBER becomes a boolean only when it is exactly 1, while op_stock, the use_* flags
		// and IS_TRANSPORT pass on as raw integers.
		boolean autoNumber = (cursor.getInt(3) == 1) ? true : false;
		int nextNumber = cursor.getInt(4);
		String preNumber = cursor.getString(5);
		String posNumber = cursor.getString(6);
		int sizeNumber = cursor.getInt(7);
		int opStock = cursor.getInt(8);
		int useAmount = cursor.getInt(9);
		int useDiscounts = cursor.getInt(10);
		int useOffers = cursor.getInt(11);
		int usePrice = cursor.getInt(12);
		int useSpecConditions = cursor.getInt(13);
		int useTaxes = cursor.getInt(14);
        int isTransport = cursor.getInt(15);

		cursor.close();

		return new DocumentType(documentID, salesupID, code, name, autoNumber,
				nextNumber, preNumber, posNumber, sizeNumber, opStock,
				useAmount, useDiscounts, useOffers, usePrice,
				useSpecConditions, useTaxes, isTransport);
	}

    /**
     * Number of copies set for the document type; 0 when the code is unknown.
     */
    public int getDocumentTypeCopies(String typeCode) throws Exception {
        String[] columns = { "copies_number" };

        try {
            cursor = database.query("POS_DOCUMENT_TYPE", columns,
                    "typecode = ?", new String[] { typeCode }, null, null, null);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred retrieving the copies number "
                    + "of the document type.", e);
            throw e;
        }

        if(isCursorNull(cursor)) {
            return 0;
        }

        cursor.moveToFirst();
        int copies = cursor.getInt(0);
        cursor.close();

        return copies;
    }

	/**
	 * Template file name of the document type; null when the code is unknown.
	 */
	public String getDocumentTypeFilename(String code) throws Exception{
		String[] columns = { "template_name" };

		try {
			cursor = database.query("POS_DOCUMENT_TYPE", columns,
					"typecode = ?", new String[] { code }, null, null, null);
		} catch (Exception e) {
			Log.e(TAG,
					"An error occurred retrieving the filename of the "
							+ "document type.", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return null;
		}

		cursor.moveToFirst();

		String name = cursor.getString(0);

		cursor.close();

		return name;
	}

	/**
	 * Lists the documents attached to one process through POS_SALES.PROCESS_ID, with the total
	 * including tax and the customer name resolved.
	 */
	public ArrayList<Sale> getProcessDocumentsList(int processID)
			throws Exception {
		ArrayList<Sale> sales = new ArrayList<Sale>();

		String query = "select s.POS_SALES_ID, ";
		query += "date(s.DATE,'localtime'), ";
		query += "s.SALESUP_ID, ";
		query += "s.TYPE, ";
		query += "s.SERIE, ";
		query += "s.NUMBER, ";
		query += "s.CLOSED, ";
		query += "s.SU_GROSS_TOTAL, ";
		query += "s.SU_DISCOUNTS, ";
		query += "s.SU_TAX, ";
		// The total adds the document's summed incidence TAX_VALUE, matched on SALESUP_ID, to
		// TOTAL_SALE: TOTAL_SALE 100 with incidence taxes 13 and 10 gives 123.
		query += "(s.TOTAL_SALE+ "
                + "(select sum(TAX_VALUE) from POS_INCIDENCES "
                + "where DOCUMENT_ID = s.SALESUP_ID)), ";
		// A customer name stored on the document wins over the linked customer's name.
		query += "ifnull(s.CUSTOMER_NAME, c.NAME), ";
		query += "dt.use_price";
		query += " from POS_SALES as s";
		query += " left join POS_CUSTOMERS as c on c.SALESUPID = s.CUSTOMER_ID";
		query += " left join POS_DOCUMENT_TYPE as dt on s.TYPE = dt.typecode";
		query += " where PROCESS_ID = " + processID;

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred retrieving the " + "sales.", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return sales;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			sales.add(getSimpleProcessDocument(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return sales;
	}

	/**
	 * True when any process has this CODE; the code is bound as a parameter.
	 */
	public boolean existsProcessCode(String code) throws Exception {
		String[] columns = { "POS_PROCESSES_ID" };

		try {
			cursor = database.query("POS_PROCESSES", columns, "CODE = ?",
					new String[] { code }, null, null, null);

			if (isCursorNull(cursor)) {
				return false;
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred checking of process "
					+ "code already exists.", e);
			throw e;
		}

		return true;
	}

	/**
	 * Tax summary rows of one document by DOCUMENT_ID, each with its rate from POS_IVATAXES
	 * matched by tax code; a code missing there leaves the rate column null.
	 */
	public ArrayList<Incidence> getIncidencesList(int saleID) throws Exception {
		ArrayList<Incidence> incidences = new ArrayList<Incidence>();

		String query = "select i.INCIDENCE, i.TAX_CODE, i.TAX_VALUE, v.VALUE";
		query += " from POS_INCIDENCES as i";
		query += " left join POS_IVATAXES as v on v.CODE = i.TAX_CODE";
		query += " where i.DOCUMENT_ID = " + saleID;

		try {
			cursor = database.rawQuery(query, null);

			if (isCursorNull(cursor)) {
				return incidences;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				incidences.add(getCompleteIncidence(cursor));
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting the document "
					+ "incidences.", e);
			throw e;
		}

		return incidences;
	}

	/**
	 * Same four-column shape as getIncidencesList, read from the basket's incidence table with no
	 * document filter.
	 */
	public ArrayList<Incidence> getBasketIncidencesList() throws Exception {
		ArrayList<Incidence> incidences = new ArrayList<Incidence>();

		String query = "select i.INCIDENCE, ";
		query += "i.TAX_CODE, ";
		query += "i.TAX_VALUE, ";
		query += "v.VALUE";
		query += " from POS_BASKET_INCIDENCES as i";
		query += " left join POS_IVATAXES as v on v.CODE = i.TAX_CODE";

		try {
			cursor = database.rawQuery(query, null);

			if (isCursorNull(cursor)) {
				return incidences;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				incidences.add(getCompleteIncidence(cursor));
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting the document "
					+ "incidences.", e);
			throw e;
		}

		return incidences;
	}

	/**
	 * Operations for one menu flag; with pageName null every page of that flag is returned,
	 * otherwise just the bound page name.
	 */
	public ArrayList<Operation> getOperationsList(String pageName, int displayMenu)
			throws Exception {
		ArrayList<Operation> operations = new ArrayList<Operation>();

		String query = "select PAGE_NAME, ";
		query += "PAGE_TITLE, ";
		query += "URL, ";
		query += "BACK_OFFICE";
		query += " from POS_OPERATIONS";
		query += " where DISPLAY_MENU = " + displayMenu;

		String[] args = null;

		if (pageName != null) {
			query += " and PAGE_NAME = ?";
			args = new String[] { pageName };
		}

		try {
			cursor = database.rawQuery(query, args);

			if (isCursorNull(cursor)) {
				return operations;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				operations.add(getCompleteOperation(cursor));
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while getting operations list.", e);
			throw e;
		}

		return operations;
	}

	// OCCURRENCE FORMS
	public ArrayList<Form> getOperatorForms() throws Exception {
		// Lists forms of all owners with a display name: OWNER_TYPE 'C' looks up the customer by
		// SALESUPID, 'R' the process by SALESUP_ID, and any other type gives ''. ifnull turns an
		// owner lookup that finds nothing into ''. The inner join drops forms whose type is not in
		// POS_FORM_TYPE.
		String query = "";

		query += "select distinct f.POS_FORM_ID as formID, ";
		query += "ft.NAME as type, ";
		query += "date(f.DATE,'localtime') as date, ";
		query += "ifnull(case when f.OWNER_TYPE = 'C' then ";
		query += "(select NAME from POS_CUSTOMERS where ";
		query += "SALESUPID = f.OWNER_ID) ";
		query += "else case when f.OWNER_TYPE = 'R' then ";
		query += "(select NAME from POS_PROCESSES where ";
		query += "SALESUP_ID = f.OWNER_ID) ";
		query += "else '' end end, '') as ownerName, ";
		query += "f.TYPE_ID";
		query += " from POS_FORM as f";
		query += " inner join POS_FORM_TYPE as ft on ft.SALESUP_ID = f.TYPE_ID";

		ArrayList<Form> forms = new ArrayList<Form>();

		try {
			cursor = database.rawQuery(query, null);

			if (isCursorNull(cursor)) {
				return forms;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				forms.add(getSimpleForm(cursor));
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while loading the operator "
					+ "forms. Query: " + query, e);
			throw e;
		}

		return forms;
	}

	/**
	 * Forms of one owner; the empty owner column keeps the five-column shape getSimpleForm reads.
	 * ownerType is bound as a parameter, ownerID spliced in.
	 */
	public ArrayList<Form> getOwnerForms(String ownerType, int ownerID)
			throws Exception {
		ArrayList<Form> forms = new ArrayList<Form>();

		String query = "select distinct f.POS_FORM_ID as formID, ";
		query += "ft.NAME as type, ";
		query += "date(f.DATE,'localtime') as date, ";
		query += "\"\" as owner, ";
		query += "f.TYPE_ID";
		query += " from POS_FORM as f";
		query += " inner join POS_FORM_TYPE as ft on ft.SALESUP_ID = f.TYPE_ID";
		query += " where f.OWNER_TYPE = ?";
		query += " and f.OWNER_ID = " + ownerID;

		try {
			cursor = database.rawQuery(query, new String[] { ownerType });

			if (isCursorNull(cursor)) {
				return forms;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				forms.add(getSimpleForm(cursor));
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while loading the entity "
					+ "forms. Query: " + query, e);
			throw e;
		}

		return forms;
	}

	/**
	 * Form types linked to a customer through POS_CUST_FORM_TYPE; customerID is matched against
	 * that table's CUSTOMER_ID.
	 */
	public ArrayList<FormType> getCustomerFormTypes(int customerID)
			throws Exception {
		ArrayList<FormType> types = new ArrayList<FormType>();

		String query = "select ft.CODE, ";
		query += "ft.NAME, ";
		query += "ft.SALESUP_ID";
		query += " from POS_CUST_FORM_TYPE as cust";
		query += " inner join POS_FORM_TYPE as ft on cust.TYPE_ID = ft.SALESUP_ID";
		query += " where cust.CUSTOMER_ID = " + customerID;

		try {
			cursor = database.rawQuery(query, null);

			if (isCursorNull(cursor)) {
				return types;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				types.add(getSimpleFormType(cursor));
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting the form types "
					+ "that apply to customers.", e);
			throw e;
		}

		return types;
	}

	/**
	 * Form types reached from a process through its type: process, then PROCESS_TYPE_ID, then
	 * POS_PROCESS_TYPE_FORM, then form type. processID here is the local POS_PROCESSES_ID.
	 */
	public ArrayList<FormType> getProcessFormTypes(int processID)
			throws Exception {
		ArrayList<FormType> types = new ArrayList<FormType>();

		String query = "select ft.CODE, ";
		query += "ft.NAME, ";
		query += "ft.SALESUP_ID";
		query += " from POS_FORM_TYPE as ft";
		query += " inner join POS_PROCESS_TYPE_FORM as pf "
				+ "on pf.FORM_TYPE_ID = ft.SALESUP_ID";
		query += " inner join POS_PROCESSES as p "
				+ "on p.PROCESS_TYPE_ID = pf.PROCESS_TYPE_ID";
		query += " where p.POS_PROCESSES_ID = " + processID;

		try {
			cursor = database.rawQuery(query, null);

			if (isCursorNull(cursor)) {
				return types;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				types.add(getSimpleFormType(cursor));
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting the form types "
					+ "that apply to processes.", e);
			throw e;
		}

		return types;
	}

	/**
	 * Form types linked to a resource type through POS_RESOURCE_TYPE_FORM.
	 */
	public ArrayList<FormType> getResourceFormTypes(int resourceTypeID)
			throws Exception {
		ArrayList<FormType> types = new ArrayList<FormType>();

		String query = "select ft.CODE, ";
		query += "ft.NAME, ";
		query += "ft.SALESUP_ID";
		query += " from POS_FORM_TYPE as ft";
		query += " inner join "
                + "POS_RESOURCE_TYPE_FORM as rt "
				+ "on ft.SALESUP_ID = rt.FORM_TYPE_ID";
		query += " where rt.RESOURCE_TYPE_ID = " + resourceTypeID;

		try {
			cursor = database.rawQuery(query, null);

			if (isCursorNull(cursor)) {
				return types;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				types.add(getSimpleFormType(cursor));
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred getting the form types "
					+ "that apply to processes.", e);
			throw e;
		}

		return types;
	}

	/**
	 * One form type by SALESUP_ID; returns null when unknown.
	 */
	public FormType getFormTypeByID(int typeID) throws Exception {
		String[] columns = { "CODE", "NAME", "SALESUP_ID" };

		try {
			cursor = database.query("POS_FORM_TYPE", columns, "SALESUP_ID = "
					+ typeID, null, null, null, null);

			if (isCursorNull(cursor)) {
				return null;
			}

			cursor.moveToFirst();

			FormType type = getSimpleFormType(cursor);

			cursor.close();

			return type;
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while retrieving the form type "
					+ "with the id: " + typeID, e);
			throw e;
		}
	}

	/**
	 * Question groups of a form type, in ORDER_CODE order.
	 */
	public ArrayList<QuestionGroup> getQuestionGroup(int typeID)
			throws Exception {
		ArrayList<QuestionGroup> groups = new ArrayList<QuestionGroup>();

		String[] columns = { "SALESUP_ID", "TITLE", "NOTES" };

		try {
			cursor = database.query("POS_QUESTION_GROUP", columns, "TYPE_ID = "
					+ typeID, null, null, null, "ORDER_CODE");

			if (isCursorNull(cursor)) {
				return groups;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				int salesupID = cursor.getInt(0);
				String title = cursor.getString(1);
				String notes = cursor.getString(2);

				groups.add(new QuestionGroup(salesupID, title, notes));

				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while retrieving the question "
					+ "groups of the form type: " + typeID, e);
			throw e;
		}

		return groups;
	}

	/**
	 * Questions of one group of a form type, in ORDER_CODE order; the ten columns follow
	 * getCompleteQuestion's indices.
	 */
	public ArrayList<Question> getQuestionsFromGroup(int typeID, int groupID)
			throws Exception {
		ArrayList<Question> questions = new ArrayList<Question>();

		String[] columns = { "SALESUP_ID", "QUESTION", "ANSWER_TYPE", "NOTES",
				"VALUES_LIST", "MULTIPLE_CHOICE", "HAS_NOTES", "MANDATORY",
				"READ_ONLY", "GROUP_ID" };

		try {
			cursor = database.query("POS_QUESTION", columns, "TYPE_ID = "
					+ typeID + " and GROUP_ID = " + groupID, null, null, null,
					"ORDER_CODE");

			if (isCursorNull(cursor)) {
				return questions;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				questions.add(getCompleteQuestion(cursor));
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while retrieving the questions of "
					+ "group: " + groupID, e);
			throw e;
		}

		return questions;
	}

	/**
	 * Stored answers of one form, one row per question, in SQLite's row order.
	 */
	public ArrayList<FormLine> getFormLines(int formID) throws Exception {
		ArrayList<FormLine> lines = new ArrayList<FormLine>();

		String[] columns = { "QUESTION_ID", "ANSWER" };

		try {
			cursor = database.query("POS_FORM_LN", columns, "FORM_ID = "
					+ formID, null, null, null, null);

			if (isCursorNull(cursor)) {
				return lines;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				lines.add(getSimpleFormLine(cursor));
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while retrieving the lines of the "
					+ "form " + formID, e);
			throw e;
		}

		return lines;
	}

	/**
	 * Header of one form by local id; returns null when unknown. The Form built does not carry
	 * that id, so callers keep it themselves.
	 */
	public Form getFormFromID(int formID) throws Exception {
		String[] columns = { "DATE", "OPERATOR_ID", "OWNER_ID", "OWNER_TYPE" };

		try {
			cursor = database.query("POS_FORM", columns, "POS_FORM_ID = "
					+ formID, null, null, null, null);

			if (isCursorNull(cursor)) {
				return null;
			}

			cursor.moveToFirst();

			Form form = getCompleteForm(cursor);

			cursor.close();

			return form;
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while retrieving the form from "
					+ "database.", e);
			throw e;
		}
	}

	/**
	 * With processID 0, returns the customer's resources. Otherwise it unions two sets: the
	 * customer's resources that the process names as its EQUIPMENT_ID, and the resources linked to
	 * the process in POS_PROCESSES_EQUIP_LN whatever their customer; union drops a resource found
	 * both ways.
	 */
	public ArrayList<Resource> getResourcesFromClientID(int customerID,
			int processID) throws Exception {
		ArrayList<Resource> resources = new ArrayList<Resource>();

		String query = "select r.SALESUP_ID, ";
		query += "r.CODE, ";
		query += "r.NAME, ";
		query += "rt.NAME";
		query += " from POS_RESOURCES as r";
		query += " left join POS_RESOURCES_TYPE as rt on r.TYPE_ID = rt.SALESUP_ID";

		if (processID != 0) {
			query += " left join POS_PROCESSES as p "
					+ "on p.EQUIPMENT_ID = r.SALESUP_ID";
		}

		query += " where r.CLIENT_ID = " + customerID;

		if (processID != 0) {
			// The process filter extends the first select's where; the second select starts after
			// the union keyword and carries its own where.
			query += " and p.SALESUP_ID = " + processID;
			query += " union ";
			query += "select r.SALESUP_ID, ";
			query += "r.CODE, ";
			query += "r.NAME, ";
			query += "rt.NAME";
			query += " from POS_RESOURCES as r";
			query += " left join POS_RESOURCES_TYPE as rt on r.TYPE_ID = rt.SALESUP_ID";
			query += " left join POS_PROCESSES_EQUIP_LN as pe "
					+ "on pe.EQUIPMENT_ID = r.SALESUP_ID";
			query += " where pe.PROCESS_ID = " + processID;
		}

		try {
			cursor = database.rawQuery(query, null);

			if (isCursorNull(cursor)) {
				return resources;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				resources.add(getSimpleResource(cursor));
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred retrieving the resources "
					+ "associated to the client: " + customerID, e);
			throw e;
		}

		return resources;
	}

	/**
	 * Full resource with its type and customer names; returns null when SALESUP_ID is unknown. The
	 * twelve columns follow getCompleteResource's indices.
	 */
	public Resource getResourceFromID(int resourceID) throws Exception {
		String query = "select r.SALESUP_ID, ";
		query += "r.CODE, ";
		query += "r.ACQUISITION_DATE, ";
		query += "r.CLIENT_ID, ";
		query += "r.DESCRIPTION, ";
		query += "r.NAME, ";
		query += "r.SERIE_NUMBER, ";
		query += "r.TYPE_ID, ";
		query += "rt.CODE, ";
		query += "rt.DESCRIPTION, ";
		query += "rt.NAME, ";
		query += "c.NAME";
		query += " from POS_RESOURCES as r";
		query += " left join POS_RESOURCES_TYPE as rt on r.TYPE_ID = rt.SALESUP_ID";
		query += " left join POS_CUSTOMERS as c on r.CLIENT_ID = c.SALESUPID";
		query += " where r.SALESUP_ID = " + resourceID;

		try {
			cursor = database.rawQuery(query, null);

			if (isCursorNull(cursor)) {
				return null;
			}

			cursor.moveToFirst();

			Resource resource = getCompleteResource(cursor);

			cursor.close();

			return resource;
		} catch (Exception e) {
			Log.e(TAG, "An error occurred retrieving the resource details.", e);
			throw e;
		}
	}

	/**
	 * Resource types sorted by NAME.
	 */
	public ArrayList<ResourceType> getResourcesTypes() throws Exception {
		ArrayList<ResourceType> types = new ArrayList<ResourceType>();

		String[] columns = { "SALESUP_ID", "CODE", "NAME", "DESCRIPTION" };

		try {
			cursor = database.query("POS_RESOURCES_TYPE", columns, null, null,
					null, null, "NAME");

			if (isCursorNull(cursor)) {
				return types;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				int salesupID = cursor.getInt(0);
				String code = cursor.getString(1);
				String name = cursor.getString(2);
				String description = cursor.getString(3);

				types.add(new ResourceType(salesupID, code, name, description));

				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while retrieving the resources "
					+ "types.", e);
			throw e;
		}

		return types;
	}

	/**
	 * Resource groups sorted by NAME.
	 */
	public ArrayList<ResourceGroup> getResourcesGroups() throws Exception {
		ArrayList<ResourceGroup> groups = new ArrayList<ResourceGroup>();

		String[] columns = { "SALESUP_ID", "CODE", "NAME", "DESCRIPTION" };

		try {
			cursor = database.query("POS_RESOURCES_GROUPS", columns, null,
					null, null, null, "NAME");

			if (isCursorNull(cursor)) {
				return groups;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				int salesupID = cursor.getInt(0);
				String code = cursor.getString(1);
				String name = cursor.getString(2);
				String description = cursor.getString(3);

				groups.add(new ResourceGroup(salesupID, code, name, description));

				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while retrieving the resources "
					+ "types.", e);
			throw e;
		}

		return groups;
	}

	/**
	 * Info documents of one owner, ordered by DATE; ownerType is bound, ownerID spliced in.
	 */
	public ArrayList<InfoDocument> getInfoDocuments(String ownerType, int ownerID) throws Exception {
		ArrayList<InfoDocument> docs = new ArrayList<InfoDocument>();

		String query = "select SALESUP_ID, ";
		query += "DATE, ";
		query += "SUBJECT, ";
		query += "SHOW_TYPE";
		query += " from POS_INFO_DOCUMENTS";
		query += " where OWNER_TYPE = ?";
		query += " and OWNER_ID = " + ownerID;

		query += " order by DATE";

		try {
			cursor = database.rawQuery(query, new String[] { ownerType });

			if(isCursorNull(cursor)) {
				return docs;
			}

			cursor.moveToFirst();

			while(!cursor.isAfterLast()) {
				docs.add(getSimpleInfoDoc(cursor));
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while retrieving the "
					+ "info documents of: " + ownerType + " - id: " + ownerID, e);
			throw e;
		}

		return docs;
	}

	/**
	 * Full info document by SALESUP_ID, with the ten columns getCompleteInfoDoc reads; returns
	 * null when unknown.
	 */
	public InfoDocument getInfoDocumentByID(int infoDocID) throws Exception {
		String query = "select SALESUP_ID, ";
		query += "DATE, ";
		query += "SUBJECT, ";
		query += "SHOW_TYPE, ";
		query += "DOC_TYPE, ";
		query += "FILE_EXTENSION, ";
		query += "URL, ";
		query += "VERSION, ";
		query += "OWNER_TYPE, ";
		query += "OWNER_ID";
		query += " from POS_INFO_DOCUMENTS";
		query += " where SALESUP_ID = " + infoDocID;

		try {
			cursor = database.rawQuery(query, null);

			if(isCursorNull(cursor)) {
				return null;
			}

			cursor.moveToFirst();

			InfoDocument doc = getCompleteInfoDoc(cursor);

			cursor.close();

			return doc;

		} catch (Exception e) {
			Log.e(TAG, "An error occurred retrieving the complete info "
					+ "document: " + infoDocID, e);
			throw e;
		}
	}

	/**
	 * Works out the loading and unloading places of a document from its customer's address and its
	 * document type's IS_DEVOLUTION flag; returns null when the sale is not found.
	 */
	public Sale getLoadingPlacesInfo(int saleID) throws Exception {
		Sale sale;
		String query = "select c.ADDRESS, ";
		query += "c.CODPOSTAL, ";
		query += "c.CITY, ";
		query += "dt.IS_DEVOLUTION";
		query += " from POS_SALES as s";
		query += " left join POS_CUSTOMERS as c on s.CUSTOMER_ID = c.SALESUPID";
		query += " left join POS_DOCUMENT_TYPE as dt on s.TYPE = dt.typecode, ";
		query += "POS_CONFIGURATIONS as lic";
		query += " where s.SALESUP_ID = " + saleID;

		try {
			cursor = database.rawQuery(query, null);

			if (isCursorNull(cursor)) {
				return null;
			}

			cursor.moveToFirst();

			String customerAddress = cursor.getString(0);
			String customerCP = cursor.getString(1);
			String customerCity = cursor.getString(2);
			int isDevolution = cursor.getInt(3);

			String companyAddress = cursor.getString(4);
			String companyCity = cursor.getString(5);
			String companyCP = cursor.getString(6);

			cursor.close();

			sale = new Sale();

			// A devolution (IS_DEVOLUTION 1) loads at the customer's address and unloads at the
			// company's; any other value swaps the two.
			sale.setLoadingAddress(isDevolution == 1 ? customerAddress : companyAddress);
			sale.setLoadingPostalCode(isDevolution == 1 ? customerCP : companyCP);
			sale.setLoadingCity(isDevolution == 1 ? customerCity : companyCity);

			sale.setUnloadingAddress(isDevolution == 1 ? companyAddress : customerAddress);
			sale.setUnloadingCity(isDevolution == 1 ? companyCity : customerCity);
			sale.setUnloadingPostalCode(isDevolution == 1 ? companyCP : customerCP);

		} catch (Exception e) {
			Log.e(TAG, "An error occurred while retrieving the "
					+ "loading/unloading information.", e);
			throw e;
		}

		return sale;
	}

	/**
	 * Reads the ten columns in getInfoDocumentByID's select order and passes them in the
	 * constructor's own order, which differs.
	 */
	private InfoDocument getCompleteInfoDoc(Cursor c) {
		int salesupID = c.getInt(0);
		String date = c.getString(1);
		String subject = c.getString(2);
		String showType = c.getString(3);
		String docType = c.getString(4);
		String fileExtension = c.getString(5);
		String url = c.getString(6);
		String version = c.getString(7);
		String ownerType = c.getString(8);
		int ownerID = c.getInt(9);

		return new InfoDocument(salesupID, ownerType, ownerID, docType, subject,
				date, version, url, showType, fileExtension);
	}

	/**
	 * Four-column form for lists: id, date, subject and show type.
	 */
	private InfoDocument getSimpleInfoDoc(Cursor c) {
		int salesupID = c.getInt(0);
		String date = c.getString(1);
		String subject = c.getString(2);
		String showType = c.getString(3);

		return new InfoDocument(salesupID, showType, subject, date);
	}

	/**
	 * The constructor order differs from the select order, so adding a column means changing both
	 * the index list and the argument list.
	 */
	private Resource getCompleteResource(Cursor c) {
		int salesupID = c.getInt(0);
		String code = c.getString(1);
		String acquisitionDate = c.getString(2);
		int customerID = c.getInt(3);
		String description = c.getString(4);
		String name = c.getString(5);
		String serieNumber = c.getString(6);
		int typeID = c.getInt(7);
		String typeCode = c.getString(8);
		String typeDescription = c.getString(9);
		String typeName = c.getString(10);
		String customerName = c.getString(11);

		return new Resource(salesupID, code, name, typeID, description,
				customerID, serieNumber, acquisitionDate, typeCode, typeName,
				typeDescription, customerName);
	}

	/**
	 * The four columns of getResourcesFromClientID: id, code, name and type name.
	 */
	private Resource getSimpleResource(Cursor c) {
		int salesupID = c.getInt(0);
		String code = c.getString(1);
		String name = c.getString(2);
		String typeName = c.getString(3);

		return new Resource(salesupID, code, name, typeName);
	}

	/**
	 * Header columns only: date, operator, owner id and owner type.
	 */
	private Form getCompleteForm(Cursor c) {
		String date = c.getString(0);
		int operator = c.getInt(1);
		int ownerID = c.getInt(2);
		String ownerType = c.getString(3);

		return new Form(date, operator, ownerID, ownerType);
	}

	private FormLine getSimpleFormLine(Cursor c) {
		int question = c.getInt(0);
		String answer = c.getString(1);

		return new FormLine(question, answer);
	}

	/**
	 * Five columns shared by getOperatorForms and getOwnerForms: form id, type name, date, owner
	 * name and type id.
	 */
	private Form getSimpleForm(Cursor c) {
		int formID = c.getInt(0);
		String type = c.getString(1);
		String date = c.getString(2);
		String owner = c.getString(3);
		int typeID = c.getInt(4);

		return new Form(formID, type, date, owner, typeID);
	}

	private Question getCompleteQuestion(Cursor c) {
		int questionID = c.getInt(0);
		String question = c.getString(1);
		String answerType = c.getString(2);
		String notes = c.getString(3);
		String values = c.getString(4);
		// Each integer flag becomes true only when it is exactly 1.
		boolean multipleChoice = (c.getInt(5) == 1) ? true : false;
		boolean hasNotes = (c.getInt(6) == 1) ? true : false;
		boolean mandatory = (c.getInt(7) == 1) ? true : false;
		boolean readOnly = (c.getInt(8) == 1) ? true : false;
		int group = c.getInt(9);
		String[] valuesArray;

		if (values == null) {
			valuesArray = null;
		} else {
			// VALUES_LIST holds the choices separated by ';', each trimmed: "Yes; No ;Maybe"
			// becomes {"Yes","No","Maybe"}. An empty string yields one empty choice, and null
			// yields a null array.
			valuesArray = values.split(";");

			for (int i = 0; i < valuesArray.length; i++) {
				valuesArray[i] = valuesArray[i].trim();
			}
		}

		return new Question(questionID, question, answerType, notes,
				valuesArray, multipleChoice, hasNotes, mandatory, readOnly,
				group);
	}

	/**
	 * Three columns, CODE, NAME and SALESUP_ID, in the order the form-type queries select them.
	 */
	private FormType getSimpleFormType(Cursor c) {
		String code = c.getString(0);
		String name = c.getString(1);
		int typeID = c.getInt(2);

		return new FormType(code, name, typeID);
	}

	private Operation getCompleteOperation(Cursor c) {
		String pageName = c.getString(0);
		String pageTitle = c.getString(1);
		String url = c.getString(2);
		// BACK_OFFICE is true only when the column is exactly 1.
		boolean backOffice = (c.getInt(3) == 1) ? true : false;

		return new Operation(pageName, pageTitle, url, backOffice);
	}

	/**
	 * Reads INCIDENCE, TAX_CODE, TAX_VALUE and the rate, then passes them in the constructor's
	 * order: code, rate, tax, base.
	 */
	private Incidence getCompleteIncidence(Cursor c) {
		double incidence = c.getDouble(0);
		String taxCode = c.getString(1);
		double taxValue = c.getDouble(2);
		double value = c.getDouble(3);

		return new Incidence(taxCode, value, taxValue, incidence);
	}

	/**
	 * Three columns: local id, typecode and typedescription.
	 */
	private DocumentType getSimpleDocumentType(Cursor c) {
		int documentID = c.getInt(0);
		String code = c.getString(1);
		String name = c.getString(2);

		return new DocumentType(documentID, code, name);
	}

	private ProcessStatus getProcessStatus(Cursor c) {
		int statusID = c.getInt(0);
		String code = c.getString(1);
		String name = c.getString(2);
		int typeID = c.getInt(3);
		// IS_FINISHED is true only when exactly 1.
		boolean finished = (c.getInt(4) == 1) ? true : false;

		return new ProcessStatus(statusID, code, name, typeID, finished);
	}

	/**
	 * The select lists NAME before CODE, while the constructor takes the code first.
	 */
	private ProcessType getProcessType(Cursor c) {
		int typeID = c.getInt(0);
		String name = c.getString(1);
		String code = c.getString(2);
		String date = c.getString(3);
		int totalPallets = c.getInt(4);
		int totalWeight = c.getInt(5);

		return new ProcessType(typeID, code, name, date, totalPallets,
				totalWeight);
	}

	/**
	 * Reads the eight aliases of getAppointmentList by position; classID tells whether realID is
	 * an occurrence's local id (0) or a process's SALESUP_ID (2).
	 */
	private Appointment getSimpleAppointment(Cursor c) {

		String appointmentDate = c.getString(0);
		String type = c.getString(1);
		int realID = c.getInt(2);
		int classID = c.getInt(3);
		String hour = c.getString(4);
		String name = c.getString(5);
		String nextType = c.getString(6);
		String extraField = c.getString(7);

		return new Appointment(classID, appointmentDate, name, realID, hour,
				type, nextType, extraField);
	}

	/**
	 * isVisited is not a column; the caller supplies it.
	 */
	private RouteLn getSimpleRouteLn(Cursor c, boolean isVisited) {

		int customerID = c.getInt(0);
		String code = c.getString(1);
		String name = c.getString(2);
		int status = c.getInt(3);

		return new RouteLn(name, customerID, isVisited, status, code);
	}

	/**
	 * Local row id, ID, CODE and NAME, the same layout as departments and functions.
	 */
	private KnownOperator getSimpleKnownOperator(Cursor c) {
		int dbID = c.getInt(0);
		int salesupID = c.getInt(1);
		String code = c.getString(2);
		String name = c.getString(3);

		return new KnownOperator(dbID, salesupID, code, name);
	}

	private Function getSimpleFunction(Cursor c) {
		int dbID = c.getInt(0);
		int salesupID = c.getInt(1);
		String code = c.getString(2);
		String name = c.getString(3);

		return new Function(dbID, salesupID, code, name);
	}

	private Department getSimpleDepartment(Cursor c) {
		int dbID = c.getInt(0);
		int salesupID = c.getInt(1);
		String code = c.getString(2);
		String name = c.getString(3);

		return new Department(dbID, salesupID, code, name);
	}

	/**
	 * NAME, SALESUP_ID, CODE_TYPE and SHOW_AGENDA, as getOccType selects them.
	 */
	private OccurrenceType getSimpleType(Cursor c) {
		String name = c.getString(0);
		int salesupID = c.getInt(1);
		int code = c.getInt(2);
		int showAgenda = c.getInt(3);

		return new OccurrenceType(name, salesupID, code, showAgenda);
	}

	/**
	 * NAME and SALESUP_ID from getOccCause; the column name is set afterwards by the caller.
	 */
	private OccurrenceCause getSimpleCause(Cursor c) {
		String name = c.getString(0);
		int salesupID = c.getInt(1);

		return new OccurrenceCause(name, salesupID);
	}

	/**
	 * Twelve columns from getOpenDocs; both dates arrive as local-time date strings.
	 */
	private OpenDocument getSimpleDoc(Cursor c) {
		int salesupID = c.getInt(0);
		int clientID = c.getInt(1);
		String type = c.getString(2);
		String number = c.getString(3);
		String date = c.getString(4);
		String deadline = c.getString(5);
		double value = c.getDouble(6);
		double paid = c.getDouble(7);
		double topay = c.getDouble(8);
		String route = c.getString(9);
		int notPaid = c.getInt(10);
		int operation = c.getInt(11);

		return new OpenDocument(salesupID, clientID, type, number, date,
				deadline, value, paid, topay, route, notPaid, operation);
	}

	/**
	 * Six columns shared by the three occurrence lists; index 1 is SALESUPID.
	 */
	private Occurrence getSimpleOccurrence(Cursor c) {
		int occurrenceID = c.getInt(0);
		int realID = c.getInt(1);
		String notes = c.getString(2);
		String customerName = c.getString(3);
		String date = c.getString(4);
		String typeName = c.getString(5);

		return new Occurrence(occurrenceID, notes, customerName, realID, date,
				typeName);
	}

	/**
	 * Sixteen columns from getOccurrenceById; NO_VISIT_ID and NO_BUY_ID become true only when 1,
	 * while ANDROID_NEW and IS_APPOINTMENT pass on as integers.
	 */
	private Occurrence getCompleteOccurrence(Cursor c) {
		int occurrenceID = c.getInt(0);
		int salesupID = c.getInt(1);
		int occCauseID = c.getInt(2);
		int customerID = c.getInt(3);
		String date = c.getString(4);
		String notes = c.getString(5);
		int occTypeID = c.getInt(6);
		String customerName = c.getString(7);
		int androidNew = c.getInt(8);
		String appDate = c.getString(9);
		String typeName = c.getString(10);
		String causeName = c.getString(11);
		boolean noVisit = c.getInt(12) == 1;
		boolean noBuy = c.getInt(13) == 1;
		int isAppointment = c.getInt(14);
		String hour = c.getString(15);

		return new Occurrence(occurrenceID, date, notes, customerName,
				salesupID, occCauseID, customerID, occTypeID, androidNew,
				appDate, typeName, causeName, noVisit, noBuy, isAppointment,
				hour);
	}

	/**
	 * Local row id, SALESUP_ID, CODE and NAME.
	 */
	private Route getSimpleRoute(Cursor c) {
		int databaseID = c.getInt(0);
		int realID = c.getInt(1);
		String code = c.getString(2);
		String name = c.getString(3);

		return new Route(databaseID, realID, code, name);
	}

	/**
	 * Seven columns from getCustomersList; index 1 is the route line and index 5 SALESUPID.
	 */
	private Customer getSimpleCustomer(Cursor c) {
		int databaseID = c.getInt(0);
		int line = c.getInt(1);
		String code = c.getString(2);
		String name = c.getString(3);
		int status = c.getInt(4);
		int realID = c.getInt(5);
		String nif = c.getString(6);

		return new Customer(databaseID, line, code, name, status, realID, nif);
	}

	/**
	 * Seventeen columns shared by getCustomer and getCustomerBySaleID; ANDROID_NEW 1 marks a
	 * customer created on the device.
	 */
	private Customer getCompleteCustomer(Cursor c) {
		int id = c.getInt(0);
		String phone = c.getString(1);
		int line = c.getInt(2);
		String code = c.getString(3);
		String city = c.getString(4);
		int isVisit = c.getInt(5);
		int isPurchase = c.getInt(6);
		int salesupID = c.getInt(7);
		String name = c.getString(8);
		String address = c.getString(9);
		String nif = c.getString(10);
		String vendorNotes = c.getString(11);
		String supervisorNotes = c.getString(12);
		int status = c.getInt(13);
		String email = c.getString(14);
		String comercialConditions = c.getString(15);
		boolean isNew = (c.getInt(16) == 1) ? true : false;

		return new Customer(id, phone, line, code, city, isVisit, isPurchase,
				salesupID, name, address, nif, status, vendorNotes,
				supervisorNotes, email, comercialConditions, isNew);

	}

	/**
	 * Thirteen columns from getProcessDocumentsList; index 10 is the total that already includes
	 * the incidence taxes.
	 */
	private Sale getSimpleProcessDocument(Cursor c) {
		int id = c.getInt(0);
		String date = c.getString(1);
		int salesupID = c.getInt(2);
		String type = c.getString(3);
		String serie = c.getString(4);
		String number = c.getString(5);
		int closed = c.getInt(6);
		double total = c.getDouble(7);
		double discounts = c.getDouble(8);
		double ivaTotal = c.getDouble(9);
		double totalSale = c.getDouble(10);
		String customerName = c.getString(11);
		int usePrice = c.getInt(12);

		return new Sale(id, date, salesupID, type, serie, number, closed,
				total, discounts, ivaTotal, totalSale, customerName, usePrice);
	}

	// UPLOAD QUERIES

	public String getNewOccurrencesString() throws Exception {
		// Builds the upload text for occurrences created (ANDROID_NEW) or changed (ANDROID_UPDATE)
		// on the device by concatenating one UploadStrings piece per row; an empty string means
		// nothing to send.
		String occurrencesString = "";

		// Missing DATE and SOLVE_DATE fall back to today's UTC date; a missing APPOINTMENT_DATE
		// falls back to that date at 00:00:00, since date('now') carries no time, and a missing
		// hour to the current UTC time. Missing type or cause codes become '*'. Seller code,
		// username and seller id come from POS_OPERATORS through scalar subqueries, which take its
		// first row.
		String query = "select distinct "
				+ "oc.SALESUPID, "
				+ "ifnull(strftime('%Y-%m-%d %H:%M:%S',datetime(oc.DATE)),strftime('%Y-%m-%d',date('now'))), "
				+ "ifnull(cust.CODE,\"\"), " + "(select SELLER_CODE from POS_OPERATORS), "
				+ "oc.NOTES, (select USERNAME from POS_OPERATORS), "
				+ "ifnull(ot.CODE, '*'), " + "ifnull(cause.CODE, '*'), "
				+ "ifnull(strftime('%Y-%m-%d',datetime(oc.SOLVE_DATE)),strftime('%Y-%m-%d',date('now'))), "
				+ "oc.SOLVED, " + "oc.SOLVE_NOTES, " + "oc.ANDROID_NEW, "
				+ "oc.IS_APPOINTMENT, "
				+ "ifnull(strftime('%Y-%m-%d %H:%M:%S',datetime(oc.APPOINTMENT_DATE)),strftime('%Y-%m-%d %H:%M:%S',date('now'))), "
				+ "ifnull(strftime('%H:%M', time(oc.APPOINTMENT_DATE)),strftime('%H:%M',time('now'))), "
				+ "oc.DEPARTMENT_ID, oc.FUNCTION_ID, oc.OPERATOR_ID, (select SELLER_ID from POS_OPERATORS), "
				+ "oc.POS_OCCURRENCE_ID "
				+ "from POS_OCCURRENCES as oc "
				+ "left join POS_CUSTOMERS as cust on oc.CUSTOMER_ID = cust.SALESUPID "
				+ "left join POS_OCC_TYPE as ot on ot.SALESUP_ID = oc.OCCURRENCE_ID "
				+ "left join POS_OCC_CAUSE as cause on cause.SALESUP_ID = oc.CAUSE_ID";

		query += " where oc.ANDROID_NEW = 1 or oc.ANDROID_UPDATE = 1";

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG,
					"An error occurred retrieving the new occurrences from database.",
					e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return occurrencesString;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			occurrencesString += UploadStrings.createOccurrenceString(cursor);
			cursor.moveToNext();
		}

		cursor.close();

		return occurrencesString;
	}

	/**
	 * Upload text for time entries created on the device; missing notes become empty strings.
	 */
	public String getNewTimesheetString() throws Exception {
		String timesheetString = "";

		String query = "select distinct SALESUP_ID, "
				+ "strftime('%Y-%m-%d %H:%M:%S',datetime(DATE)), OWNER_ID, "
				+ "ACTIVITY_TYPE_ID, " + "ifnull(NOTES, \"\"), CLIENT_ID, "
				+ "OPPORTUNITY_ID, TIME, " + "PROCESS_ID, " + "UNIT "
				+ "from POS_TIME_ENTRIES" + " where ANDROID_NEW = 1";

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG,
					"An error occurred retrieving the new timesheets "
							+ "from database.", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return timesheetString;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			timesheetString += UploadStrings.createTimesheetString(cursor);
			cursor.moveToNext();
		}

		cursor.close();

		return timesheetString;
	}

	/**
	 * Upload text for expenses created on the device, with the columns as stored.
	 */
	public String getNewExpenseString() throws Exception {
		String expenseString = "";

		String query = "select distinct SALESUP_ID, DATE, "
				+ "EXPENSE_TYPE_ID, EQUIPMENT_ID, CLIENT_ID, "
				+ "OPPORTUNITY_ID, NAME, KMS_HOURS, VALUE, "
				+ "NOTES, COST_RESP_ID, PROCESS_ID "
				+ "from POS_EXPENSES where ANDROID_NEW = 1";

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG,
					"An error occurred retrieving the new expenses "
							+ "from database.", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return expenseString;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			expenseString += UploadStrings.createExpenseString(cursor);
			cursor.moveToNext();
		}

		cursor.close();

		return expenseString;
	}

	/**
	 * Upload text for new processes; the SQL text comes from ProcessesDbValues.
	 */
	public String getNewProcessesString() throws Exception {
		String processString = "";

		String query = ProcessesDbValues.getNewProcessesString();

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG,
					"An error occurred retrieving the new processes "
							+ "from database.", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return processString;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			processString += UploadStrings.createProcessString(cursor);
			cursor.moveToNext();
		}

		cursor.close();

		return processString;
	}

	/**
	 * Upload text for customers flagged ANDROID_UPDATE, as addVendorNotes flags them; only
	 * SALESUPID and the vendor notes are sent.
	 */
	public String getUpdatedClientsString() throws Exception {
		String clientsString = "";

		String query = "select SALESUPID, VENDOR_NOTES"
				+ " from POS_CUSTOMERS where ANDROID_UPDATE = 1";

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred retrieving the modified "
					+ "clients from database.", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return clientsString;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			clientsString += UploadStrings.createUpdatedClientString(cursor);
			cursor.moveToNext();
		}

		cursor.close();

		return clientsString;
	}

	/**
	 * Upload text for customers created on the device that also carry SYNC_OK = 1; the constant 1
	 * and CURRENT_TIMESTAMP columns reach UploadStrings like any other column.
	 */
	public String getNewCreatedClients() throws Exception {
		String newClientsString = "";

		String query = "select CODE, ROUTE_CODE, ROUTE_LINE_POS, NAME, "
				+ "ADDRESS, CODPOSTAL, CITY, NIF, PHONE, CONTACT, "
				+ "1, CURRENT_TIMESTAMP, IS_NATIONAL, "
				+ "COMERCIAL_CONDITIONS, OFFICIALNAME, WEEK_REST, SCHEDULE, "
				+ "VISIT_HOUR, DELIVERY_DAY, DELIVERY_HOUR, RES_MON, "
				+ "RES_TUE, RES_WED, RES_THU, RES_FRI, RES_SAT, RES_SUN, "
				+ "OPEN_HOUR, CLOSE_HOUR" + " from POS_CUSTOMERS"
				+ " where ANDROID_NEW = 1 and SYNC_OK = 1";

		try {
			cursor = database.rawQuery(query, null);

			if (isCursorNull(cursor)) {
				return newClientsString;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				newClientsString += UploadStrings.createNewClientsString(cursor);
				cursor.moveToNext();
			}

			cursor.close();

			return newClientsString;
		} catch (Exception e) {
			Log.e(TAG, "An error occurred retrieving the "
					+ "new clients from database.", e);
			throw e;
		}
	}

	/**
	 * Upload text for finished documents created on the device (ONGOING 0, ANDROID_NEW 1); each
	 * document's header is followed by its lines and a closing </Documento> tag.
	 */
	public String getNewDocumentsString() throws Exception {
		String documentsString = "";

		String query = "select s.POS_SALES_ID, s.NUMBER, c.CODE, "
				+ "ifnull(r.CODE, '*'), s.DATE, s.TYPE, s.NOTES, s.DELIVERY_DATE, "
				+ "s.NUM_LINES, s.CREDIT_JUSTIFICATION, s.OUT_OF_STANDARD, "
				+ "s.OUT_OF_STANDARD_JUSTIFICATION, s.SERIE"
				+ " from POS_SALES as s "
				+ "left join POS_CUSTOMERS as c on c.SALESUPID = s.CUSTOMER_ID "
				+ "left join POS_ROUTE as r on r.SALESUP_ID = s.ROUTE_ID";

		query += " where s.ONGOING = 0 and s.ANDROID_NEW = 1";

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred retrieving the new "
					+ "documents to send from database.", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return documentsString;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			// The document string is prefixed with its id followed by ':'
			String fullDocString = UploadStrings.createDocumentString(cursor);
			// For a returned string beginning "17:", saleID is 17 and the text after the first ':'
			// is appended; the lines query then looks up SALES_ID 17.
			int separatorPos = fullDocString.indexOf(':');

			int saleID = Integer.parseInt(fullDocString.substring(0,
					separatorPos));

			documentsString += fullDocString.substring(separatorPos + 1);
			// getNewDocumentLinesString keeps its cursor local, so the shared field still points
			// at this loop's cursor when it returns.
			documentsString += getNewDocumentLinesString(saleID);
			documentsString += "</Documento> ";

			cursor.moveToNext();
		}

		cursor.close();

		return documentsString;
	}

	/**
	 * Upload text for the lines of one document whose local POS_SALES_ID is saleID, numbered from
	 * 1 in SQLite's row order.
	 */
	public String getNewDocumentLinesString(int saleID) throws Exception {
		String linesString = "";

		// The join to POS_SALES uses the constant saleID instead of a column, so each line row
		// carries that document's NUMBER, TYPE and SERIE; a line without a special condition
		// leaves sc.CODE null.
		String query = "select s.NUMBER, "
				+ "sl.AMOUNT, "
				+ "sl.PRODUCT_CODE, "
				+ "sl.PRICE, "

				+ "sc.CODE, "
				+ "sl.CAMPAIGN_ID, "

				+ "sl.DISCOUNT1, "
				+ "sl.DISCOUNT2, "
				+ "sl.DISCOUNT3, "

				+ "sl.SALES_UNIT, "
				+ "sl.PROMOTION_CODE, "
				+ "sl.IVA_CODE, "

				+ "s.TYPE, "
				+ "s.SERIE"

				+ " from POS_SALESLN as sl "
				+ "left join POS_SPECIAL_CONDITIONS as sc on sc.SALESUP_ID = sl.SPECIAL_CONDITION_ID "
				+ "left join POS_SALES as s on s.POS_SALES_ID = "
				+ saleID;

		query += " where sl.SALES_ID = " + saleID;

		// Local cursor so the caller's document cursor is not replaced
		Cursor cursor;

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred retrieving the new sale lines "
					+ "from database.", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return linesString;
		}

		cursor.moveToFirst();

		// lineID restarts at 1 for each document: three lines are sent as 1, 2 and 3.
		int lineID = 0;

		while (!cursor.isAfterLast()) {
			lineID++;
			linesString += UploadStrings.createLinesString(cursor, lineID);
			cursor.moveToNext();
		}

		cursor.close();

		return linesString;
	}

	// NEW FORMS
	public String getNewFormsString() throws Exception {
		// Same pattern as getNewDocumentsString for forms created on the device: the "id:" prefix
		// from UploadStrings gives the form id, its answers follow, and "</FORM> " closes each
		// form.
		String[] columns = { "POS_FORM_ID", "DATE", "TYPE_ID", "OWNER_TYPE",
				"OWNER_ID", "NOTES", "ASSIST_ID" };

		try {
			cursor = database.query("POS_FORM", columns, "ANDROID_NEW = 1",
					null, null, null, null);

			String formsString = "";

			if (isCursorNull(cursor)) {
				return formsString;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				String fullFormString = UploadStrings
						.createFormsString(cursor);
				int separatorPos = fullFormString.indexOf(":");
				int formID = Integer.parseInt(fullFormString.substring(0,
						separatorPos));
				formsString += fullFormString.substring(separatorPos + 1);
				// getNewFormLinesString keeps its cursor local, so this loop's cursor in the
				// shared field stays in place.
				formsString += getNewFormLinesString(formID);
				formsString += "</FORM> ";

				cursor.moveToNext();
			}

			cursor.close();

			return formsString;
		} catch (Exception e) {
			Log.e(TAG,
					"An error occurred retrieving the new forms to send.", e);
			throw e;
		}
	}

	/**
	 * Upload text for the answers of one form; each row carries the form's DATE through the left
	 * join.
	 */
	public String getNewFormLinesString(int formID) throws Exception {

		String query = "select fln.FORM_ID, ";
		query += "f.DATE, ";
		query += "fln.QUESTION_ID, ";
		query += "fln.ANSWER, ";
		query += "fln.NOTES";
		query += " from POS_FORM_LN as fln";
		query += " left join POS_FORM as f on f.POS_FORM_ID = fln.FORM_ID";
		query += " where fln.FORM_ID = " + formID;

		String linesString = "";

		try {
			Cursor cursor = database.rawQuery(query, null);

			if (isCursorNull(cursor)) {
				return linesString;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				linesString += UploadStrings.createFormLinesString(cursor);
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while retrieving the lines "
					+ "of the form: " + formID, e);
			throw e;
		}

		return linesString;
	}

	/**
	 * Upload text for resources created on the device, with the columns as stored.
	 */
	public String getNewResourcesString() throws Exception {
		String[] columns = { "SALESUP_ID", "CODE", "TYPE_ID", "GROUP_ID",
				"DESCRIPTION", "CLIENT_ID" };

		try {
			cursor = database.query("POS_RESOURCES", columns,
					"ANDROID_NEW = 1", null, null, null, null);

			String resourcesString = "";

			if (isCursorNull(cursor)) {
				return resourcesString;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				resourcesString += UploadStrings.createResourceString(cursor);
				cursor.moveToNext();
			}

			cursor.close();

			return resourcesString;
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while retrieving the "
					+ "new resources string.", e);
			throw e;
		}

	}

	/**
	 * Upload text for new process-to-resource links; the resource CODE is looked up by
	 * EQUIPMENT_ID and is null when the resource is not stored locally.
	 */
	public String getNewResourcesReferencesString() throws Exception {
		String query = "select pe.PROCESS_ID, ";
		query += "pe.EQUIPMENT_ID, ";
		query += "e.CODE";
		query += " from POS_PROCESSES_EQUIP_LN as pe";
		query += " left join POS_RESOURCES as e on pe.EQUIPMENT_ID = e.SALESUP_ID";
		query += " where pe.ANDROID_NEW = 1";

		try {
			cursor = database.rawQuery(query, null);

			String referencesString = "";

			if (isCursorNull(cursor)) {
				return referencesString;
			}

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				referencesString += UploadStrings.createReferencesString(cursor);
				cursor.moveToNext();
			}

			cursor.close();

			return referencesString;
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while retrieving the references "
					+ "between the process and the resource.", e);
			throw e;
		}

	}

	// INSERT QUERIES

	public void addElement(List<String> values, List<String> columns,
			String table) throws Exception {

		// Generic insert: columns.get(i) is paired with values.get(i), every value stored as a
		// String, so values needs at least as many entries as columns. A -1 from insert, its
		// failure result, becomes an exception that the catch below logs with the table name and
		// rethrows.
		ContentValues newElement = new ContentValues();

		for (int i = 0; i < columns.size(); i++) {
			newElement.put(columns.get(i), values.get(i));
		}

		try {
			if (database.insert(table, null, newElement) == -1) {
				throw new Exception();
			}
		} catch (Exception e) {
            Log.e(TAG, "An error occurred inserting into " + table, e);
			throw e;
		}

	}

	public void addOccurrence(String columnType, Occurrence occurrence)
			throws Exception {
		// Inserts a new occurrence flagged ANDROID_NEW. columnType, when not null, names a flag
		// column that is set to 1; a cause id of -1 leaves CAUSE_ID out so the column keeps its
		// default.
		ContentValues values = new ContentValues();

		if (columnType != null) {
			values.put(columnType, 1);
		}

		values.put("CUSTOMER_ID", occurrence.getCustomerID());
		values.put("NOTES", occurrence.getNotes());
		values.put("DATE", occurrence.getDate());

		if (occurrence.getCauseID() != -1) {
			values.put("CAUSE_ID", occurrence.getCauseID());
		}

		values.put("OCCURRENCE_ID", occurrence.getOccurrenceID());
		values.put("ANDROID_NEW", 1);

		values.put("IS_APPOINTMENT", occurrence.getIsAppointment());
		// hasEvents filters occurrences on this stored copy of SHOW_AGENDA directly.
		values.put("SHOW_AGENDA", occurrence.getShowAgenda());
		values.put("APPOINTMENT_DATE", occurrence.getAppDate());

		// An hour is stored only for appointments that have one.
		if (occurrence.getIsAppointment() == 1 && occurrence.getAppHour() != null) {
			values.put("HOUR", occurrence.getAppHour());
		}

		// At most one target is stored, in this priority: department, then function, then
		// operator. With department 0, function 4 and operator 9, only FUNCTION_ID 4 is written.
		if (occurrence.getIsAppointment() == 1) {
			if (occurrence.getDepartmentID() != 0) {
				values.put("DEPARTMENT_ID", occurrence.getDepartmentID());
			} else if (occurrence.getFunctionID() != 0) {
				values.put("FUNCTION_ID", occurrence.getFunctionID());
			} else if (occurrence.getOperatorID() != 0) {
				values.put("OPERATOR_ID", occurrence.getOperatorID());
			}
		}

		try {
			database.insert("POS_OCCURRENCES", null, values);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred inserting into Occurrences", e);
			throw e;
		}
	}

	/**
	 * Inserts a customer created on the device, first choosing its line on the route, then giving
	 * it SALESUPID equal to minus its new row id; returns the same object updated with line,
	 * SALESUPID and local id.
	 */
	public Customer addClient(Customer customer) throws Exception {
		long databaseID = 0;

		int line = 0;

		// se a rota for 0 entende-se que o cliente não pertence a nenhuma rota
		if (customer.getRouteID() == 0) {
			line = 1;
			customer.setLine(line);
		} else {
			line = 1;

			String query = "select (max(LINE) + 1) from POS_ROUTELN where ROUTEID = "
					+ customer.getRouteID();

			try {
				cursor = database.rawQuery(query, null);

				if (isCursorNull(cursor)) {
					customer.setLine(line);
				} else {
					cursor.moveToFirst();
					line = cursor.getInt(0);
					customer.setLine(line);
					cursor.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "An error occurred getting the line number "
						+ "of the route.", e);
				throw e;
			}
		}

		ContentValues values = new ContentValues();

		values.put("NAME", customer.getName());
		values.put("OFFICIALNAME", customer.getFiscalName());
		values.put("IS_NATIONAL", customer.isNational() ? 1 : 0);
		values.put("NIF", customer.getNif());
		values.put("CITY", customer.getCity());
		values.put("ADDRESS", customer.getAddress());
		values.put("CODPOSTAL", customer.getPostalCode());
		values.put("PHONE", customer.getPhone());
		values.put("CONTACT", customer.getContact());
		values.put("WEEK_REST", customer.getRestPeriod());
		values.put("SCHEDULE", customer.getSchedule());
		values.put("RES_MON", customer.isRestMon() ? 1 : 0);
		values.put("RES_TUE", customer.isRestTue() ? 1 : 0);
		values.put("RES_WED", customer.isRestWed() ? 1 : 0);
		values.put("RES_THU", customer.isRestThu() ? 1 : 0);
		values.put("RES_FRI", customer.isRestFri() ? 1 : 0);
		values.put("RES_SAT", customer.isRestSat() ? 1 : 0);
		values.put("RES_SUN", customer.isRestSun() ? 1 : 0);
		values.put("OPEN_HOUR", customer.getOpeningHour());
		values.put("CLOSE_HOUR", customer.getClosingHour());
		values.put("VISIT_HOUR", customer.getVisitingHour());
		values.put("DELIVERY_DAY", customer.getDeliveryDay());
		values.put("DELIVERY_HOUR", customer.getDeliveryTime());
		values.put("CODE", customer.getCode());
		values.put("ANDROID_NEW", 1);
		values.put("ROUTE_CODE", customer.getRouteCode());
		values.put("ROUTE_LINE_POS", customer.getLine());
		values.put("COMERCIAL_CONDITIONS", "*");

		try {
			databaseID = database.insert("POS_CUSTOMERS", null, values);

			// A row id of 12 gives SALESUPID -12. The insert and this update are two statements; a
			// caller needing both or neither wraps the call in beginTransaction and
			// finishTransaction.
			long realID = databaseID * (-1);

			values = new ContentValues();

			values.put("SALESUPID", realID);
			database.update("POS_CUSTOMERS", values, "POS_CUSTOMERS_ID = "
					+ databaseID, null);

			customer.setSalesupID((int) realID);
			customer.setId((int) databaseID);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while inserting the new client.", e);
			throw e;
		}

		return customer;
	}

	/**
	 * Adds a customer to a route at lineNumber; clientID goes to CUSTOMERID, which the customer
	 * queries join against SALESUPID, so the customer's SALESUPID is the value that links.
	 */
	public void addRouteLine(int clientID, int routeID, int lineNumber)
			throws Exception {

		ContentValues values = new ContentValues();

		values.put("CUSTOMERID", clientID);
		values.put("ROUTEID", routeID);
		values.put("LINE", lineNumber);

		try {
			database.insert("POS_ROUTELN", null, values);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while inserting the "
					+ "new route line.", e);
			throw e;
		}

	}

	/**
	 * Inserts a resource created on the device, flagged ANDROID_NEW and SYNC_OK, and returns its
	 * local row id, or -1 when insert fails. SALESUP_ID is not set here; updateResourceSalesupID
	 * sets it.
	 */
	public int addResource(Resource resource) throws Exception {
		ContentValues values = new ContentValues();

		values.put("TYPE_ID", resource.getTypeID());
		values.put("CODE", resource.getCode());
		values.put("GROUP_ID", resource.getGroupID());
		values.put("DESCRIPTION", resource.getDescription());
		values.put("CLIENT_ID", resource.getClientID());
		values.put("ANDROID_NEW", 1);
		values.put("SYNC_OK", 1);

		try {
			return (int) database.insert("POS_RESOURCES", null, values);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while adding the new resource.", e);
			throw e;
		}
	}

	/**
	 * Links a resource to a process in POS_PROCESSES_EQUIP_LN, flagged ANDROID_NEW so
	 * getNewResourcesReferencesString selects it.
	 */
	public void addReferenceToProcess(int processID, int resourceID)
			throws Exception {
		ContentValues values = new ContentValues();

		values.put("PROCESS_ID", processID);
		values.put("EQUIPMENT_ID", resourceID);
		values.put("ANDROID_NEW", 1);
		values.put("SYNC_OK", 1);

		try {
			database.insert("POS_PROCESSES_EQUIP_LN", null, values);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while adding the reference "
					+ "between the resource and the process.", e);
			throw e;
		}
	}

	// UPDATE QUERIES

	public void updateResourceSalesupID(int databaseID, int salesupID)
			throws Exception {
		// Stores salesupID on the resource whose local row id is databaseID.
		ContentValues values = new ContentValues();

		values.put("SALESUP_ID", salesupID);

		try {
			database.update("POS_RESOURCES", values, "POS_RESOURCES_ID = "
					+ databaseID, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while updatinh the resource "
					+ "salesup id of resource " + databaseID, e);
			throw e;
		}

	}

	public void updateOccurrenceSalesupID(String databaseOccurrenceID,
			String realOccurrenceID) throws Exception {
		// Stores the given id on the occurrence and clears ANDROID_NEW and SYNC_OK; ANDROID_UPDATE
		// is left as it is, and getNewOccurrencesString also selects rows with that flag set.
		ContentValues values = new ContentValues();

		values.put("SALESUPID", realOccurrenceID);
		values.put("ANDROID_NEW", 0);
		values.put("SYNC_OK", 0);

		try {
			database.update("POS_OCCURRENCES", values,
					"POS_OCCURRENCE_ID = ?",
					new String[] { databaseOccurrenceID });
		} catch (Exception e) {
			Log.e(TAG, "An error occurred updating the salesupID of the "
					+ "occurrence.", e);
			throw e;
		}

	}

	/**
	 * Sets STATUS on the customer whose SALESUPID is customerID; no upload flag is set.
	 */
	public void updateClientStatus(int customerID, int status) throws Exception {
		ContentValues values = new ContentValues();

		values.put("STATUS", status);

		try {
			database.update("POS_CUSTOMERS", values, "SALESUPID = "
					+ customerID, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred inserting into Customers table", e);
			throw e;
		}
	}

	/**
	 * Changes a process's status by local id and flags it with ANDROID_UPDATE and SYNC_OK.
	 */
	public void updateProcessStatus(int processID, int newStatus, String notes)
			throws Exception {
		ContentValues values = new ContentValues();

		values.put("ANDROID_UPDATE", 1);
		values.put("PROCESS_STATUS_ID", newStatus);
		values.put("CHANGE_STATUS_NOTES", notes);
		values.put("SYNC_OK", 1);

		try {
			database.update("POS_PROCESSES", values, "POS_PROCESSES_ID = "
					+ processID, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred upating the process status.", e);
			throw e;
		}
	}

	/**
	 * Sets NOTES on the document whose SALESUP_ID is documentID.
	 */
	public void updateSaleNotes(int documentID, String notes) throws Exception {
		ContentValues values = new ContentValues();

		values.put("NOTES", notes);
		try {
			database.update("POS_SALES", values, "SALESUP_ID = " + documentID,
					null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred updating sale notes.", e);
			throw e;
		}
	}

	/**
	 * Keyed by the local POS_SALES_ID, unlike most sale updates here, which key on SALESUP_ID.
	 */
	public void updateSaleSalesupID(int saleID, int salesupID) throws Exception {
		ContentValues values = new ContentValues();

		values.put("SALESUP_ID", salesupID);
		try {
			database.update("POS_SALES", values, "POS_SALES_ID = " + saleID,
					null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred updating sale notes.", e);
			throw e;
		}
	}

	// EXECUTION QUERIES

	public void incrementDocumentPrints(String table, String column, String id)
			throws Exception {
		// Adds one to NUMBER_PRINTS in SQL, so no read is needed first; table, column and id are
		// spliced in as given, e.g. ("POS_SALES", "SALESUP_ID", "-31").
		String query = "update " + table + " set NUMBER_PRINTS = "
				+ "NUMBER_PRINTS + 1 where " + column + " = " + id;

		try {
			database.execSQL(query);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred incrementing the total prints value.",
					e);
			throw e;
		}
	}

	/**
	 * Opens a new document marked ONGOING 1 and returns its local row id, or -1 on failure.
	 * PROCESS_ID is set only for a positive process id, and CAR_PLATE only when the stored plate
	 * differs from the empty-string constant.
	 */
	public long startNewSale(Sale sale) throws Exception {

		ContentValues values = new ContentValues();

		values.put("CUSTOMER_ID", sale.getCustomerID());
		values.put("OPERATOR_ID", sale.getOperatorID());
		values.put("TYPE", sale.getType());
		values.put("ONGOING", 1);
		values.put("ANDROID_NEW", 1);
		values.put("NUMBER", sale.getNumber());
		values.put("SERIE", sale.getSerie());

		if (sale.getProcessID() > 0) {
			values.put("PROCESS_ID", sale.getProcessID());
		}

        VendorConfigurations configs = VendorConfigurations.getInstance();

		values.put("WAREHOUSE", configs.getWarehouse());

        String carPlate = Preferences.getCarPlate(Values.appContext);
        if(!carPlate.equals(Values.EMPTY_STRING)) {
            values.put("CAR_PLATE", carPlate);
        }

		try {
			return database.insert("POS_SALES", null, values);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred adding creating the new sale.", e);
			throw e;
		}
	}

	/**
	 * Opens a document for a basket with operator, serie and warehouse from VendorConfigurations;
	 * unlike startNewSale it sets no ANDROID_NEW and no NUMBER.
	 */
	public long createSaleFromBasket(int customerID, String type)
			throws Exception {

        VendorConfigurations configs = VendorConfigurations.getInstance();

		ContentValues values = new ContentValues();

		values.put("CUSTOMER_ID", customerID);
		values.put("OPERATOR_ID", configs.getOperatorID());
		values.put("TYPE", type);
		values.put("SERIE", configs.getSerie());
		values.put("WAREHOUSE", configs.getWarehouse());
		values.put("ONGOING", 1);

        String carPlate = Preferences.getCarPlate(Values.appContext);
        if(!carPlate.equals(Values.EMPTY_STRING)) {
            values.put("CAR_PLATE", carPlate);
        }

		try {
			return database.insert("POS_SALES", null, values);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred adding creating the new sale.", e);
			throw e;
		}
	}

	/**
	 * Copies the header of the document whose SALESUP_ID is salesupID into a new ongoing document
	 * of type typecode, flagged ANDROID_NEW. Returns the new SALESUP_ID, or -1 when the source is
	 * missing or the insert fails. Lines and incidences are not copied here; insertSaleLinesFromID
	 * and insertIncidencesFromID copy them.
	 */
	public int startSaleFromID(int salesupID, String typecode) throws Exception {
		String[] columns = { "CUSTOMER_ID", "CUSTOMER_NAME", "DISCOUNTS_VALUE",
				"OPERATOR_ID", "PROCESS_ID", "SERIE", "SU_DISCOUNTS",
				"SU_GROSS_TOTAL", "SU_TAX", "SU_TOTAL", "WAREHOUSE" };

		try {
			cursor = database.query("POS_SALES", columns, "SALESUP_ID = "
					+ salesupID, null, null, null, null);

			if (isCursorNull(cursor)) {
				return -1;
			}

			cursor.moveToFirst();

			int customerID = cursor.getInt(0);
			String customerName = cursor.getString(1);
			double discounts = cursor.getDouble(2);
			int operatorID = cursor.getInt(3);
			int processID = cursor.getInt(4);
			String serie = cursor.getString(5);
			double suDiscounts = cursor.getDouble(6);
			double suGrossTotal = cursor.getDouble(7);
			double suTax = cursor.getDouble(8);
			double suTotal = cursor.getDouble(9);
			String warehouse = cursor.getString(10);

			cursor.close();

			ContentValues values = new ContentValues();

			values.put("CUSTOMER_ID", customerID);
			values.put("CUSTOMER_NAME", customerName);
			values.put("DISCOUNTS_VALUE", discounts);
			values.put("OPERATOR_ID", operatorID);
			values.put("TYPE", typecode);
			values.put("ONGOING", 1);
			values.put("ANDROID_NEW", 1);
			values.put("PROCESS_ID", processID);
			values.put("SERIE", serie);
			values.put("SU_DISCOUNTS", suDiscounts);
			values.put("SU_GROSS_TOTAL", suGrossTotal);
			values.put("SU_TAX", suTax);
			values.put("SU_TOTAL", suTotal);
			values.put("WAREHOUSE", warehouse);

			long result = database.insert("POS_SALES", null, values);

			if (result != -1) {
				int newID = (int) result;

				// Row id 31 gives SALESUP_ID -31, which is returned so the caller can address the
				// new document by the key most sale updates use.
				int newSalesupID = newID * (-1);

				updateSaleSalesupID(newID, newSalesupID);

				return newSalesupID;
			}

			return -1;

		} catch (Exception e) {
			Log.e(TAG, "An error occurred creating the new sale from "
					+ "sale id: " + salesupID, e);
			throw e;
		}
	}

	/**
	 * Marks a document as ongoing again by local id, so the next saveSale closes it once more.
	 */
	public void reopenSale(int saleID) throws Exception {
		ContentValues values = new ContentValues();

		values.put("ONGOING", 1);

		try {
			database.update("POS_SALES", values, "POS_SALES_ID = " + saleID,
					null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred reopening the sale: " + saleID, e);
			throw e;
		}

	}

	/**
	 * Closes every ongoing document at once rather than one by id: stamps DATE with
	 * CURRENT_TIMESTAMP (UTC), sets SAVED and counts lines per document; a document with three
	 * lines whose SALES_ID is its POS_SALES_ID gets NUM_LINES 3.
	 */
	public void saveSale() throws Exception {

		String query = "update POS_SALES set ONGOING = 0, ";
		query += "DATE = CURRENT_TIMESTAMP, ";
		query += "NUM_LINES = "
				+ "(select count(*) from POS_SALESLN where SALES_ID = POS_SALES_ID), ";
		query += "SAVED = 1";
		query += " where ONGOING = 1";

		try {
			database.execSQL(query);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred closing the current sale.", e);
			throw e;
		}
	}

	/**
	 * Deletes the document header whose SALESUP_ID is salesupID; its lines and incidences live in
	 * other tables and are not touched here.
	 */
	public void deletePendingSale(int salesupID) throws Exception {
		try {
			database.delete("POS_SALES", "SALESUP_ID = " + salesupID, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred deleting the current sale.", e);
			throw e;
		}
	}

	/**
	 * Finds the document by its current SALESUP_ID, passed as databaseID, and replaces that id
	 * with salesupID while setting CLOSED and clearing ONGOING and ANDROID_NEW; a local -31
	 * becomes the given id.
	 */
	public void closeSale(int databaseID, int salesupID) throws Exception {
		ContentValues values = new ContentValues();

		values.put("CLOSED", 1);
		values.put("SALESUP_ID", salesupID);
		values.put("ONGOING", 0);
		values.put("ANDROID_NEW", 0);

		try {
			database.update("POS_SALES", values, "SALESUP_ID = " + databaseID,
					null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred closing the sale: " + databaseID, e);
			throw e;
		}

	}

	/**
	 * Writes the validation key, document code id and number only when each is non-empty, so an
	 * empty argument keeps the stored value; CLOSED is set in every case.
	 */
	public void assignSaleNumber(int saleID, String validationKey,
			String atDocCodeID, String number) throws Exception {
		ContentValues values = new ContentValues();

		if (validationKey != null && validationKey.length() > 0) {
			values.put("VALIDATION_KEY", validationKey);
		}

		if (atDocCodeID != null && atDocCodeID.length() > 0) {
			values.put("AT_DOC_CODE_ID", atDocCodeID);
		}

		if (number != null && number.length() > 0) {
			values.put("NUMBER", number);
		}

		values.put("CLOSED", 1);

		try {
			database.update("POS_SALES", values, "SALESUP_ID = " + saleID, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred assigning the sale number: " + saleID, e);
			throw e;
		}
	}

	/**
	 * True when the document with this SALESUP_ID has CLOSED = 1.
	 */
	public boolean isSaleClosed(int salesupID) throws Exception {
		String[] columns = { "SALESUP_ID" };

		try {
			cursor = database.query("POS_SALES", columns,
					"CLOSED = 1 and SALESUP_ID = " + salesupID, null, null,
					null, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred checking if the sale is closed.", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return false;
		}

		cursor.close();

		return true;
	}

	// SALE LINES OPERATIONS
	public void updateSaleTotalValue(int documentID) throws Exception {

		// Recomputes document totals in SQL: TOTAL_SALE and SU_TOTAL both take the sum of
		// TOTAL_LINE over the lines with SALES_ID = documentID, and SU_TAX the sum of TAX_VALUE
		// over its incidences, so running updateIncidencesTable first keeps SU_TAX in step. The
		// row is matched by SALESUP_ID and kept ONGOING.
		String query = "update POS_SALES set TOTAL_SALE = ";
		query += "(select sum(TOTAL_LINE) from POS_SALESLN where SALES_ID = "
				+ documentID + "), ";
		query += "SU_TOTAL = ";
		query += "(select sum(TOTAL_LINE) from POS_SALESLN where SALES_ID = "
				+ documentID + "), ";
		query += "SU_TAX = ";
		query += "(select sum(TAX_VALUE) from POS_INCIDENCES where DOCUMENT_ID = "
				+ documentID + "), ";
		query += "ONGOING = 1";
		query += " where SALESUP_ID = " + documentID;
		try {
			database.execSQL(query);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred updating the total sale.", e);
			throw e;
		}
	}

	/**
	 * Deletes every line whose SALES_ID is saleID.
	 */
	public void deleteSaleLines(int saleID) throws Exception {
		try {
			database.delete("POS_SALESLN", "SALES_ID = " + saleID, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred deleting sale lines.", e);
			throw e;
		}
	}

	/**
	 * Inserts one line flagged ANDROID_NEW and returns its row id. Money amounts pass through
	 * Utils.convertToCalcFormat before storage. SPECIAL_CONDITION_ID is written only when the
	 * final unit price is 0.0, and ASSOCIATED_LINE_ID only when it is not 0.
	 */
	public int insertSaleLine(SaleLine line) throws Exception {
		ContentValues values = new ContentValues();

		values.put("AMOUNT", line.getAmount());
		values.put("ANDROID_NEW", 1);
		values.put("DISCOUNT1", line.getDiscount1());
		values.put("DISCOUNT2", line.getDiscount2());
		values.put("DISCOUNT3", line.getDiscount3());
		values.put("DISCOUNT_VALUE",
				Utils.convertToCalcFormat(line.getDiscountValue()));
		values.put("PRICE", Utils.convertToCalcFormat(line.getPrice()));
		values.put("PROD_NAME", line.getProductName());
		values.put("PRODUCT_CODE", line.getProductCode());
		values.put("SALES_ID", line.getSalesID());
		values.put("TOTAL_LINE",
				Utils.convertToCalcFormat(line.getSubTotal()));
		values.put("IVA_PERCENT", line.getIvaPercent());

		if (line.getFinalUnitPrice() == 0.0) {
			values.put("SPECIAL_CONDITION_ID", line.getSpecialConditionID());
		}

		values.put("SALES_UNIT", line.getSalesUnit());
		values.put("IVA_CODE", line.getIvaCode());
		values.put("IVA_VALUE", Utils.convertToCalcFormat(line.getTotalIva()));

        if(line.getAssociatedLineID() != 0) {
            values.put("ASSOCIATED_LINE_ID", line.getAssociatedLineID());
        }

		try {
			return (int) database.insert("POS_SALESLN", null, values);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred inserting a new sale line.", e);
			throw e;
		}
	}

	public void insertSaleLinesFromID(int oldID, int newID) throws Exception {
		// Copies the lines of document oldID to newID in one insert-select, with newID as a
		// literal SALES_ID. Columns outside the list, such as DISCOUNT_VALUE,
		// SPECIAL_CONDITION_ID, ASSOCIATED_LINE_ID and ANDROID_NEW, take their defaults in the
		// copies.
		String query = "insert into POS_SALESLN (AMOUNT, DISCOUNT1, ";
		query += "DISCOUNT2, DISCOUNT3, IVA_CODE, IVA_PERCENT, ";
		query += "IVA_VALUE, PRICE, PROD_NAME, PRODUCT_CODE, ";
		query += "SALES_ID, SALES_UNIT, TOTAL_AMOUNT, TOTAL_LINE) ";

		query += "select AMOUNT, DISCOUNT1, DISCOUNT2, DISCOUNT3, IVA_CODE, ";
		query += "IVA_PERCENT, IVA_VALUE, PRICE, PROD_NAME, PRODUCT_CODE, ";
		query += newID + ", ";
		query += "SALES_UNIT, ";
		query += "TOTAL_AMOUNT, TOTAL_LINE ";

		query += "from POS_SALESLN where SALES_ID = " + oldID;

		try {
			database.execSQL(query);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred copying the sale lines to the "
					+ "new sale.", e);
			throw e;
		}
	}

	/**
	 * Writes loading and unloading places and dates onto the document with this SALESUP_ID, taking
	 * each value from the Sale as it is, nulls included.
	 */
	public void updateDocumentLoadingPlaces(int saleID, Sale sale)
			throws Exception {
		ContentValues values = new ContentValues();

		values.put("LOADING_ADDRESS", sale.getLoadingAddress());
		values.put("LOADING_CITY", sale.getLoadingCity());
		values.put("LOADING_POSTAL_CODE", sale.getLoadingPostalCode());
		values.put("LOADING_DATE", sale.getLoadingDate());
		values.put("LOADING_HOUR", sale.getLoadingHour());

		values.put("UNLOADING_ADDRESS", sale.getUnloadingAddress());
		values.put("UNLOADING_CITY", sale.getUnloadingCity());
		values.put("UNLOADING_POSTAL_CODE", sale.getUnloadingPostalCode());

		values.put("DELIVERY_DATE", sale.getDeliveryDate());

		try {
			database.update("POS_SALES", values, "SALESUP_ID = " + saleID, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred update the loading/unloading info.",
					e);
			throw e;
		}

	}

	// INCIDENCES OPERATIONS

	public void insertIncidencesFromID(int oldID, int newID) throws Exception {
		// Copies the tax summary rows of document oldID to newID, with newID as a literal
		// DOCUMENT_ID.
		String query = "insert into POS_INCIDENCES (DOCUMENT_ID, INCIDENCE, "
				+ "TAX_CODE, TAX_VALUE) ";
		query += "select " + newID + ", ";
		query += "INCIDENCE, TAX_CODE, TAX_VALUE ";
		query += "from POS_INCIDENCES where DOCUMENT_ID = " + oldID;

		try {
			database.execSQL(query);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while copying the incidences to the "
					+ "new document.", e);
			throw e;
		}
	}

	public void insertBasketLine(SaleLine line) throws Exception {
		// The column values for the basket row are built by
		// DocumentsDBValue.insertBasketLineValues.
		ContentValues values = DocumentsDBValue.insertBasketLineValues(line);

		try {
			database.insert("POS_BASKET", null, values);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while inserting new "
					+ "basket line.", e);
			throw e;
		}
	}

	public void deleteBasketLine(int lineID) throws Exception {
		// lineID 0 leaves the where clause null, which deletes every basket row; any other value
		// deletes that one row.
		String where = null;

		if (lineID != 0) {
			where = "POS_BASKET_ID = " + lineID;
		}

		try {
			database.delete("POS_BASKET", where, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while deleting the "
					+ "basket line.", e);
			throw e;
		}
	}

	/**
	 * Rebuilds the tax summary of a document from its lines: deletes the old rows, then inserts
	 * one row per IVA_CODE with the summed TOTAL_LINE as INCIDENCE and that sum times
	 * IVA_PERCENT/100 as TAX_VALUE. Lines of 100 and 50 under one code give INCIDENCE 150.
	 */
	public void updateIncidencesTable(int saleID) throws Exception {
		try {
			database.delete("POS_INCIDENCES", "DOCUMENT_ID = " + saleID, null);

			String query = "insert into POS_INCIDENCES (DOCUMENT_ID, "
					+ "TAX_CODE, INCIDENCE, TAX_VALUE) ";
			query += "select SALES_ID, IVA_CODE, sum(TOTAL_LINE), ";
			// IVA_PERCENT is not grouped, so SQLite takes it from one line of each group; lines
			// sharing an IVA_CODE need the same percent.
			query += "sum(TOTAL_LINE)*(IVA_PERCENT/100) ";
			query += "from POS_SALESLN where SALES_ID = " + saleID + " ";
			query += "group by IVA_CODE";

			database.execSQL(query);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred updating incidences table.", e);
			throw e;
		}

	}

	/**
	 * Deletes the tax summary rows of one document.
	 */
	public void deleteIncidencesEntries(int databaseID) throws Exception {
		try {
			database.delete("POS_INCIDENCES", "DOCUMENT_ID = " + databaseID,
					null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred deleting incidences of the "
					+ "document: " + databaseID, e);
			throw e;
		}
	}

	// OCCURRENCES OPERATIONS
	public int deleteOccurrence(int occurrenceID) throws Exception {

		// Returns the number of rows deleted, 0 when the id is unknown.
		try {
			return database
					.delete("POS_OCCURRENCES", "POS_OCCURRENCE_ID = "
							+ occurrenceID, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred deleting the occurrence", e);
			throw e;
		}
	}

	/**
	 * Marks an occurrence solved at CURRENT_TIMESTAMP (UTC), stores the comments through a bound
	 * parameter, and sets ANDROID_UPDATE and SYNC_OK so getNewOccurrencesString selects it.
	 */
	public void resolveOccurrence(int occurrenceID, String comments)
			throws Exception {

		String query = "update POS_OCCURRENCES set SOLVED = 1, ";
		query += "SOLVE_DATE = CURRENT_TIMESTAMP, SOLVE_NOTES = ?, "
				+ "ANDROID_UPDATE = 1, SYNC_OK = 1";
		query += " where POS_OCCURRENCE_ID = " + occurrenceID;

		try {
			database.execSQL(query, new Object[] { comments });
		} catch (Exception e) {
			Log.e(TAG, "Error resolving the occurrence.", e);
			throw e;
		}
	}

	/**
	 * Stores vendor notes by local row id and flags the customer for getUpdatedClientsString;
	 * returns the count of rows changed.
	 */
	public int addVendorNotes(int databaseID, String vendorNotes)
			throws Exception {
		ContentValues values = new ContentValues();

		values.put("VENDOR_NOTES", vendorNotes);
		values.put("ANDROID_UPDATE", 1);
		values.put("SYNC_OK", 1);

		try {
			return database.update("POS_CUSTOMERS", values,
					"POS_CUSTOMERS_ID = " + databaseID, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred adding vendor notes.", e);
			throw e;
		}
	}

	/**
	 * Empties the three document tables inside one transaction so the deletes commit together.
	 */
	public void deleteDocuments() throws Exception {
		try {
			beginTransaction();

			database.delete("POS_SALES", null, null);
			database.delete("POS_SALESLN", null, null);
			database.delete("POS_INCIDENCES", null, null);

			finishTransaction();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred deleting the documents.", e);
			throw e;
		}
	}

	// OCC FORMS OPERATIONS
	public int createNewForm(Form form) throws Exception {
		// Creates a form header flagged ANDROID_NEW and returns its local row id, or -1 cast from
		// a failed insert.
		int databaseID = 0;

		Calendar cal = Calendar.getInstance();

		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, hence the +1.
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);

		// Builds a local-time "yyyy-MM-dd HH:mm" string by putting a leading 0 before each part
		// below 10: month 7, day 3 and 9:05 end the string with "-07-03 09:05".
		String date = year + "-";

		if (month < 10) {
			date += "0";
		}

		date += month + "-";

		if (day < 10) {
			date += "0";
		}

		date += day + " ";

		if (hour < 10) {
			date += "0";
		}

		date += hour + ":";

		if (minute < 10) {
			date += "0";
		}

		date += minute;

		ContentValues values = new ContentValues();

		values.put("DATE", date);
		values.put("OPERATOR_ID", form.getOperatorID());
		values.put("TYPE_ID", form.getTypeID());
		values.put("OWNER_TYPE", form.getOwnerType());
		values.put("OWNER_ID", form.getOwnerID());
		values.put("ANDROID_NEW", 1);

		// ASSIST_ID is written only for a non-zero intervention id.
		if (form.getInterventionID() != 0) {
			values.put("ASSIST_ID", form.getInterventionID());
		}

		try {
			databaseID = (int) database.insert("POS_FORM", null, values);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while creating the new form.", e);
			throw e;
		}

		return databaseID;
	}

	/**
	 * Inserts one answer row per line, flagged ANDROID_NEW; the inserts are separate statements,
	 * so a caller needing all or none wraps them in beginTransaction and finishTransaction.
	 */
	public void insertFormLines(ArrayList<FormLine> lines, int formID)
			throws Exception {

		try {
			for (FormLine line : lines) {
				ContentValues values = new ContentValues();

				values.put("FORM_ID", formID);
				values.put("ANSWER", line.getAnswer());
				values.put("QUESTION_ID", line.getQuestionID());
				values.put("ANDROID_NEW", 1);

				database.insert("POS_FORM_LN", null, values);
			}
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while inserting the form lines "
					+ "into database.", e);
			throw e;
		}
	}

	/**
	 * Deletes every answer row of the form.
	 */
	public void deleteFormLines(int formID) throws Exception {
		try {
			database.delete("POS_FORM_LN", "FORM_ID = " + formID, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while deleting the lines "
					+ "of the form " + formID, e);
			throw e;
		}
	}

	// DATABASE MANAGEMENT

	public void cleanIncompleteLoading() throws Exception {
		// Deletes rows with SYNC_OK = 1 from each table in DatabaseHelper.TABLES_NAME, one table
		// after another with no transaction.
		Log.v(TAG, "cleanIncompleteLoading");
		try {
			for (int i = 0; i < DatabaseHelper.TABLES_NAME.length; i++) {
				database.delete(DatabaseHelper.TABLES_NAME[i], "SYNC_OK = 1",
						null);
			}

		} catch (Exception e) {
			Log.e(TAG, "An error occurred while performing the "
					+ "clean incomplete loading.", e);
			throw e;
		}
	}

	/**
	 * Inside one transaction, first drops rows with SYNC_OK = 0 from each table, then sets SYNC_OK
	 * to 0 on the rows left, so the rows flagged 1 replace the old contents and become the new
	 * base. Running the update first would leave no row at 1, and the delete would then empty the
	 * tables.
	 */
	public void cleanCompleteLoading() throws Exception {
		try {
			beginTransaction();

			for (int i = 0; i < DatabaseHelper.TABLES_NAME.length; i++) {
				database.delete(DatabaseHelper.TABLES_NAME[i], "SYNC_OK = 0",
						null);
			}

			ContentValues values = new ContentValues();

			values.put("SYNC_OK", 0);

			for (int i = 0; i < DatabaseHelper.TABLES_NAME.length; i++) {
				database.update(DatabaseHelper.TABLES_NAME[i], values, null,
						null);
			}

			finishTransaction();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred cleaning complete loading.", e);
			throw e;
		}
	}

	/**
	 * Runs the login query built by ConfigurationsDbValues; no row means the credentials do not
	 * match, and on a match ConfigurationsDbValues fills the configuration from the first row.
	 */
	public boolean login(String username, String password) throws Exception {

		String query = ConfigurationsDbValues.getLoginQuery(username, password);

		try {
			cursor = database.rawQuery(query, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred logging in the application.", e);
			throw e;
		}

		if (cursor == null || cursor.getCount() == 0) {
			return false;
		}

		cursor.moveToFirst();

		ConfigurationsDbValues.assignConfigurations(cursor, username, password);

		Log.v("DatabaseManager", "Logged with user: " + username);

		cursor.close();

		return true;
	}

	/**
	 * Runs arbitrary SQL and returns its rows as strings: element 0 holds the column names and
	 * each following element one row. An empty result returns an empty list, with no header row.
	 */
	public ArrayList<String[]> queryDatabase(String query) throws Exception {
		ArrayList<String[]> result = new ArrayList<String[]>();

		try {
			cursor = database.rawQuery(query, null);

			if (isCursorNull(cursor)) {
				return result;
			}

			cursor.moveToFirst();

			result.add(cursor.getColumnNames());

			while (!cursor.isAfterLast()) {
				int numColumns = cursor.getColumnCount();
				String objectsAux[] = new String[numColumns];

				for (int i = 0; i < numColumns; i++) {
					objectsAux[i] = cursor.getString(i);
				}

				result.add(objectsAux);

				cursor.moveToNext();
			}

			cursor.close();

			return result;
		} catch (Exception e) {
			Log.e(TAG, "An error occurred executing and parsing the raw "
					+ "query: " + query, e);
			throw e;
		}
	}

	// OTHER CHECKS

	public boolean isDocTypeAutoNumber(String typecode) throws Exception {
		// True only when the type's AUTO_NUMBER is exactly 1; false for unknown codes.
		String[] columns = { "AUTO_NUMBER" };

		try {
			cursor = database.query("POS_DOCUMENT_TYPE", columns,
					"typecode = ?", new String[] { typecode }, null, null, null);

			if (isCursorNull(cursor)) {
				return false;
			}

			cursor.moveToFirst();

			int autoNumber = cursor.getInt(0);

			cursor.close();

			return (autoNumber == 1) ? true : false;
		} catch (Exception e) {
			Log.e(TAG, "An error occurred checking if the document type "
					+ "is auto number.", e);
			throw e;
		}
	}

	/**
	 * Treats any row in POS_OPERATORS as proof that data was loaded; a failing query counts as not
	 * loaded instead of being thrown. The cursor is local, so the shared field is left alone.
	 */
	public boolean isLoaded() {
		String[] columns = { "NAME" };

		Cursor cursor;

		try {
			cursor = database.query("POS_OPERATORS", columns, null, null, null,
					null, null);

			if (isCursorNull(cursor)) {
				return false;
			}

			cursor.close();
		} catch (Exception e) {
			Log.i(TAG, "There are no results to present (no data).");
			return false;
		}

		return true;
	}

	/**
	 * Returns false at the first table of DatabaseHelper.UPLOAD_TABLES that still has rows to
	 * send, and true when none has.
	 */
	public boolean isSynchronized() throws Exception {
		String[] columns = { "SYNC_OK" };

		for (int i = 0; i < DatabaseHelper.UPLOAD_TABLES.length; i++) {
			boolean cursorNull;

			try {
				// and binds tighter than or, so the filter reads (SYNC_OK = 1 and ANDROID_NEW = 1)
				// or ANDROID_UPDATE = 1: an updated row counts whatever its SYNC_OK.
				cursor = database.query(DatabaseHelper.UPLOAD_TABLES[i],
						columns, "SYNC_OK = 1 and ANDROID_NEW = 1 " +
                                "or ANDROID_UPDATE = 1", null, null, null, null);

				cursorNull = isCursorNull(cursor);
			} catch (Exception e) {
				Log.e(TAG, "An error occurred verifying if there is pending "
						+ "data to send.", e);
				throw e;
			}

			if (!cursorNull) {
				return false;
			}
		}

		cursor.close();
		return true;
	}

	/**
	 * True when no document has CLOSED = 0.
	 */
	public boolean isDocumentsSynchronized() throws Exception {
		String[] columns = { "POS_SALES_ID" };

		try {
			cursor = database.query("POS_SALES", columns, "CLOSED = 0", null,
					null, null, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred checking if there is new "
					+ "documents to send.", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return true;
		}

		cursor.close();

		return false;
	}

	/**
	 * True when any customer is flagged ANDROID_NEW.
	 */
	public boolean hasNewClients() throws Exception {
		String[] columns = { "POS_CUSTOMERS_ID" };

		try {
			cursor = database.query("POS_CUSTOMERS", columns,
					"ANDROID_NEW = 1", null, null, null, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred checking if there is new "
					+ "clients to send.", e);
			throw e;
		}

		if (isCursorNull(cursor)) {
			return false;
		}

		cursor.close();

		return true;
	}

	/**
	 * True when POS_SALES holds any row at all.
	 */
	public boolean hasDocuments() throws Exception {
		String[] columns = { "POS_SALES_ID" };

		try {
			cursor = database.query("POS_SALES", columns, null, null, null,
					null, null);

			if (isCursorNull(cursor)) {
				return false;
			}

			cursor.moveToFirst();

			cursor.close();

			return true;
		} catch (Exception e) {
			Log.e(TAG, "An error occurred checking if there is documents "
					+ "to send.", e);
			throw e;
		}
	}

	/**
	 * True when any operation with DISPLAY_MENU 0 exists, narrowed to one page when page is not
	 * null.
	 */
	public boolean hasOperations(String page) throws Exception {
		String query = "select POS_OPERATIONS_ID";
		query += " from POS_OPERATIONS";
		query += " where DISPLAY_MENU = 0";

		String[] args = null;

		if (page != null) {
			query += " and PAGE_NAME = ?";
			args = new String[] { page };
		}

		try {
			cursor = database.rawQuery(query, args);

			if(isCursorNull(cursor)) {
				return false;
			}

			cursor.moveToFirst();

			cursor.close();

			return true;
		} catch (Exception e) {
			Log.e(TAG, "An error occurred checking if there is "
					+ "any operations.", e);
			throw e;
		}

	}

	/**
	 * Same query and result as isDocTypeAutoNumber.
	 */
	public boolean isSaleTypeAutoNumber(String typecode) throws Exception {
		String[] columns = { "AUTO_NUMBER" };

		try {
			cursor = database.query("POS_DOCUMENT_TYPE", columns,
					"typecode = ?", new String[] { typecode }, null, null, null);

			if (isCursorNull(cursor)) {
				return false;
			}

			cursor.moveToFirst();

			int autoNumber = cursor.getInt(0);

			cursor.close();

			return (autoNumber == 1) ? true : false;
		} catch (Exception e) {
			Log.e(TAG, "An error occurred checking if the document type "
					+ "is auto number.", e);
			throw e;
		}
	}

	/**
	 * Null and empty both count as no result; an empty cursor is closed here, while a non-empty
	 * one stays open for the caller to read and close.
	 */
	private boolean isCursorNull(Cursor c) {
		if (c == null) {
			return true;
		}

		if (c.getCount() == 0) {
			c.close();
			return true;
		}

		return false;
	}

	/**
	 * Relies on open() having set the handle.
	 */
	public boolean isOpen() {
		return database.isOpen();
	}

	// CLEAN COMPLETE DATABASE

	public void clearDatabase() {
		// Clears the module settings held by VendorConfigurations, then deletes every row of each
		// table in TABLES_NAME; the tables themselves remain.
		VendorConfigurations configs = VendorConfigurations.getInstance();
		configs.clearModules();

		for (int i = 0; i < DatabaseHelper.TABLES_NAME.length; i++) {
			database.delete(DatabaseHelper.TABLES_NAME[i], null, null);
		}
	}

	/**
	 * Same deletes as clearDatabase for tables whose exact name is not in exceptionTables, without
	 * clearing the module settings.
	 */
	public void clearDatabaseWithException(ArrayList<String> exceptionTables) {
		for (int i = 0; i < DatabaseHelper.TABLES_NAME.length; i++) {
			if (!exceptionTables.contains(DatabaseHelper.TABLES_NAME[i])) {
				database.delete(DatabaseHelper.TABLES_NAME[i], null, null);
			}
		}
	}

	/**
	 * Deletes every row of each table in DatabaseHelper.UPLOAD_TABLES, with no check of their
	 * flags.
	 */
	public void deleteUploadedData() {
		for (int i = 0; i < DatabaseHelper.UPLOAD_TABLES.length; i++) {
			database.delete(DatabaseHelper.UPLOAD_TABLES[i], null, null);
		}
	}

	/**
	 * Marks finished documents created on the device (ONGOING 0, ANDROID_NEW 1) as closed and
	 * clears their flags, so getNewDocumentsString no longer selects them.
	 */
	public void setDocumentsSynchronized() throws Exception {
		ContentValues values = new ContentValues();

		values.put("CLOSED", 1);
		values.put("ANDROID_NEW", 0);
		values.put("SYNC_OK", 0);

		try {
			database.update("POS_SALES", values, "ONGOING = 0 "
					+ "and ANDROID_NEW = 1", null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred setting the "
					+ "documents synchronized.", e);
			throw e;
		}
	}

	/**
	 * Clears the new flag of customers created on the device, so getNewCreatedClients and
	 * hasNewClients no longer find them.
	 */
	public void setClientsSynchronized() throws Exception {
		ContentValues values = new ContentValues();

		values.put("SYNC_OK", 0);
		values.put("ANDROID_NEW", 0);

		try {
			database.update("POS_CUSTOMERS", values, "ANDROID_NEW = 1", null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred setting the "
					+ "documents synchronized.", e);
			throw e;
		}
	}

    /**
     * Inserts a process created on the device, then sets its SALESUP_ID to minus the new row id:
     * row 8 gets SALESUP_ID -8.
     */
    public void addProcess(MyProcess process) throws Exception{
        ContentValues values = new ContentValues();

        // The process lists and the statuses join a process to its type on MAP_CODE = CODE and
        // PROCESS_TYPE_ID = REQUEST_TYPE_ID, so both are taken from the chosen type.
        int typeID = process.getTypeID();
        String mapCode = null;

        try {
            Cursor c = database.rawQuery("select CODE, REQUEST_TYPE_ID from "
                    + "POS_PROCESS_TYPE where SALESUP_ID = ?",
                    new String[] { String.valueOf(process.getTypeID()) });
            // When the chosen type is not found, MAP_CODE stays null and PROCESS_TYPE_ID keeps the
            // type's SALESUP_ID; a type found with a null REQUEST_TYPE_ID also keeps it.
            if (c.moveToFirst()) {
                mapCode = c.getString(0);
                if (!c.isNull(1)) typeID = c.getInt(1);
            }
            c.close();

            values.put("NAME", process.getName());
            values.put("CODE", process.getCode());
            values.put("NOTES", process.getNotes());
            values.put("CREATE_DATE", process.getCreateDate());
            values.put("MAP_DATE", process.getEndDate());
            values.put("PROCESS_TYPE_ID", typeID);
            values.put("MAP_CODE", mapCode);
            values.put("PROCESS_STATUS_ID", process.getStatusID());
            values.put("CLIENT_ID", process.getCustomerID());
            // The upload sends MAP_ID as the process DEPARTMENT_ID
            values.put("MAP_ID", process.getDepartment());
            values.put("ANDROID_NEW", 1);

            // insertOrThrow raises on failure instead of returning -1, so a failed insert skips
            // the id update and goes straight to the catch.
            long databaseID = database.insertOrThrow("POS_PROCESSES", null, values);

            // As for new clients, the negative local id stands for the server id until the
            // next download
            values = new ContentValues();
            values.put("SALESUP_ID", -databaseID);
            database.update("POS_PROCESSES", values, "POS_PROCESSES_ID = ?",
                    new String[] { String.valueOf(databaseID) });
        } catch (Exception e) {
            Log.e(TAG, "An error occurred while inserting the new process.", e);
            throw e;
        }
    }
}
