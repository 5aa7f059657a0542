/*
 * Provides the SQLite create statements and the login query for the operator, configuration and
 * operations tables, and copies one login result into the shared VendorConfigurations singleton.
 * getLoginQuery fixes the order of the selected columns, and assignConfigurations reads the cursor
 * only by position. The two must therefore change together: adding, removing or reordering a
 * column in the select list shifts every later index that is read. Each of the three create
 * statements also adds a SYNC_OK column as a literal, with no named constant.
 */
package pt.brileza.android.nettrans.db;

import android.database.Cursor;

import pt.brileza.android.nettrans.utils.Preferences;
import pt.brileza.android.nettrans.utils.Values;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

/*******************************************************************************
 * The POS_CONFIGURATIONS table contains registry
 * values for the operator configurations.
 ******************************************************************************/
public class ConfigurationsDbValues {

	/**
	 * Table made mostly of integer tab flags, plus a few text settings that are read at login.
	 */
	public static final String CONFIGURATIONS_TABLENAME = "POS_CONFIGURATIONS";
	
	//Fields in POS_CONFIGURATIONS
	public static final String CONF_POS_CONFIGURATIONS_ID = "POS_CONFIGURATIONS_ID";
	/**
	 * These column names appear both in CREATE_POS_CONFIGURATIONS and in the login select list, so
	 * renaming one changes the schema and the query together.
	 */
	public static final String CONF_TAB_AGENDA = "TAB_AGENDA";
	public static final String CONF_TAB_MESSAGES = "TAB_MESSAGES";
	public static final String CONF_TAB_APPOINTMENTS = "TAB_APPOINTMENTS";
	public static final String CONF_TAB_ROUTES = "TAB_ROUTES";
	public static final String CONF_TAB_CLIENTS = "TAB_CLIENTS";
	public static final String CONF_TAB_DOCUMENTS = "TAB_DOCUMENTS";
	public static final String CONF_TAB_OPPORTUNITIES = "TAB_OPPORTUNITIES";
	public static final String CONF_TAB_EXPENSES = "TAB_EXPENSES";
	public static final String CONF_TAB_TIMESHEETS = "TAB_TIMESHEETS";
	public static final String CONF_TAB_PROCESSES = "TAB_PROCESSES";
	public static final String CONF_TAB_PARTS = "TAB_PARTS";
	public static final String CONF_TAB_PROCESS_DOCS = "TAB_PROCESS_DOCS";
	public static final String CONF_TAB_RESOURCES = "TAB_RESOURCES";
	public static final String CONF_TAB_FORMS = "TAB_FORMS";
	public static final String CONF_TAB_OPERATIONS = "TAB_OPERATIONS";
	public static final String CONF_TAB_ATTACH_DOCS = "TAB_ATTACH_DOCS";
	public static final String CONF_TAB_MAPS = "TAB_MAPS";
	public static final String CONF_LOGIN_URL = "LOGIN_URL";
	public static final String CONF_TAB_CATALOG = "TAB_CATALOG";
	public static final String CONF_CAR_PLATE = "CAR_PLATE";
	public static final String CONF_CURRENCY = "CURRENCY";
	public static final String CONF_CREATE_NEW_PROCESS = "CREATE_NEW_PROCESS";
	
	/**
	 * Most tab flags default to 0. TAB_AGENDA, TAB_PROCESSES and TAB_MAPS default to 1, so a row
	 * inserted with no values turns on only those three tabs. SYNC_OK defaults to 1.
	 */
	public static final String CREATE_POS_CONFIGURATIONS = "create table "+
			  CONFIGURATIONS_TABLENAME+" ("+
			  CONF_POS_CONFIGURATIONS_ID+" integer primary key autoincrement, "+
			  CONF_TAB_AGENDA+" integer default 1, "+
			  CONF_TAB_MESSAGES+" integer default 0, "+
			  CONF_TAB_APPOINTMENTS+" integer default 0, "+
			  CONF_TAB_ROUTES+" integer default 0, "+
			  CONF_TAB_CLIENTS+" integer default 0, "+
			  CONF_TAB_DOCUMENTS+" integer default 0, "+
			  CONF_TAB_OPPORTUNITIES+" integer default 0, "+
			  CONF_TAB_EXPENSES+" integer default 0, "+
			  CONF_TAB_TIMESHEETS+" integer default 0, "+
			  CONF_TAB_PROCESSES+" integer default 1, "+
			  CONF_TAB_PARTS+" integer default 0, "+
			  CONF_TAB_PROCESS_DOCS+" integer default 0, "+
			  CONF_TAB_RESOURCES+" integer default 0, "+
			  CONF_TAB_FORMS+" integer default 0, "+
			  CONF_TAB_OPERATIONS+" integer default 0, "+
			  CONF_TAB_ATTACH_DOCS+" integer default 0, "+
			  CONF_TAB_MAPS+" integer default 1, "+
			  CONF_TAB_CATALOG+" integer default 0, "+
			  CONF_LOGIN_URL+" text, "+
			  CONF_CAR_PLATE+" text, "+
			  CONF_CURRENCY+" text, "+
			  CONF_CREATE_NEW_PROCESS+" integer default 0, "+
			  "SYNC_OK integer default 1)";
	
	/**
	 * Operator create
	 */
	public static final String OPERATORS_TABLE_NAME = "POS_OPERATORS";
		
	/**
	 * Column names of POS_OPERATORS. USERNAME and PASSWORD are the columns that getLoginQuery
	 * filters on.
	 */
	public static final String O_POS_OPERATORS_ID = "POS_OPERATORS_ID";
	public static final String O_TERMINAL_ID = "TERMINAL_ID";
	public static final String O_OPERATORID = "OPERATOR_ID";
	public static final String O_USERNAME = "USERNAME";
	public static final String O_PASSWORD = "PASSWORD";
	public static final String O_NAME = "NAME";
	public static final String O_SELLER_CODE = "SELLER_CODE";
	public static final String O_SELLER_ID = "SELLER_ID";
	public static final String O_SELLER_MESSAGE = "SELLER_MESSAGE";
	public static final String O_TEAM_MESSAGE = "TEAM_MESSAGE";
	public static final String O_SERIE = "SERIE";
	public static final String O_STORE = "STORE";
	//Salesup properties
	public static final String O_CODE_OP_SALESUP = "CODE_OP_SALESUP";
	public static final String O_PASS_OP_SALESUP = "PASS_OP_SALESUP";
	
	public static final String O_RESP_ID = "RESP_ID";
	public static final String O_WAREHOUSE = "WAREHOUSE";
	
	/**
	 * TERMINAL_ID is the only column declared not null, so every insert must supply it. RESP_ID
	 * defaults to 0 and SYNC_OK to 1. Column order here does not affect the login query, because
	 * that query names its columns.
	 */
	public static final String CREATE_OPERATORS_TABLE = "create table "+
														OPERATORS_TABLE_NAME+" ("+
														O_POS_OPERATORS_ID+" integer primary key autoincrement, "+
														O_TERMINAL_ID+" integer not null, "+
														O_OPERATORID+" integer, "+
														O_USERNAME+" text, "+
														O_PASSWORD+" text, "+
														O_NAME+" text, "+
														O_SELLER_CODE+" text, "+
														O_SELLER_ID+" integer, "+
														O_SELLER_MESSAGE+" text, "+
														O_TEAM_MESSAGE+" text, "+
														O_SERIE+" text, "+
														O_STORE+" text, "+
														//Salesup properties
														O_CODE_OP_SALESUP+" text, "+
														O_PASS_OP_SALESUP+" text, "+
														"SYNC_OK integer default 1, "+
														O_RESP_ID+" integer default 0, "+
														O_WAREHOUSE+" text"+
														");";
	
	//Operations
	public static final String OPERATIONS_TABLENAME = "POS_OPERATIONS";	
	public static final String OPR_POS_OPERATIONS_ID = "POS_OPERATIONS_ID";
	public static final String OPR_SALESUP_ID = "SALESUP_ID";
	public static final String OPR_PAGE_NAME = "PAGE_NAME";
	public static final String OPR_PAGE_TITLE = "PAGE_TITLE";
	public static final String OPR_URL = "URL";
	public static final String OPR_BACK_OFFICE = "BACK_OFFICE";
	public static final String OPR_DISPLAY_MENU = "DISPLAY_MENU";
	
	/**
	 * PAGE_NAME defaults to empty text, and SALESUP_ID and BACK_OFFICE default to 0. The table has
	 * no DISPLAY_MENU column.
	 */
	public static final String CREATE_POS_OPERATIONS = "create table "+
			OPERATIONS_TABLENAME+" ("+
			OPR_POS_OPERATIONS_ID+" integer primary key autoincrement, "+
			OPR_SALESUP_ID+" integer default 0, "+
			OPR_PAGE_NAME+" text default \"\", "+
			OPR_PAGE_TITLE+" text, "+ OPR_URL+" text, "+
			OPR_BACK_OFFICE+" integer default 0, "+
			"SYNC_OK integer default 1)";

	/**
	 * The following method is used to obtain the query for the login
	 * @param username
	 * @param password
	 * @return the SQL query for login
	 */
	public static String getLoginQuery(final String username, final String password){
		
		// Quotes are doubled so the values stay inside the SQL string literals
		String safeUsername = username == null ? null : username.replace("'", "''");
		// For example, the username O'Neil is written into the query as 'O''Neil', which SQL reads
		// back as the original text.
		String safePassword = password == null ? null : password.replace("'", "''");

		// The 30 selected columns are read by assignConfigurations at indices 0 to 29 in this
		// order; for example, O_WAREHOUSE sits at index 18, between TAB_TIMESHEETS and
		// TAB_PROCESS_DOCS. The left join has no ON clause, so each matching operator row pairs
		// with every configuration row. If the configuration table is empty, the operator row is
		// still returned, with null configuration columns. The username match ignores case through
		// collate nocase, while the password must match exactly.
		String query = "select "+
								"o."+ConfigurationsDbValues.O_NAME+", "+
								"o."+ConfigurationsDbValues.O_TERMINAL_ID+", "+
								"o."+ConfigurationsDbValues.O_OPERATORID+", "+
								"o."+ConfigurationsDbValues.O_SELLER_ID+", "+
								"o."+ConfigurationsDbValues.O_RESP_ID+", "+
								"o."+ConfigurationsDbValues.O_SELLER_CODE+", "+
								"o."+ConfigurationsDbValues.O_SERIE+", "+
								"c."+ConfigurationsDbValues.CONF_TAB_AGENDA+", "+
								"c."+ConfigurationsDbValues.CONF_TAB_APPOINTMENTS+", "+
								"c."+ConfigurationsDbValues.CONF_TAB_CLIENTS+", "+
								"c."+ConfigurationsDbValues.CONF_TAB_DOCUMENTS+", "+
								"c."+ConfigurationsDbValues.CONF_TAB_EXPENSES+", "+
								"c."+ConfigurationsDbValues.CONF_TAB_MESSAGES+", "+
								"c."+ConfigurationsDbValues.CONF_TAB_OPPORTUNITIES+", "+
								"c."+ConfigurationsDbValues.CONF_TAB_PARTS+", "+
								"c."+ConfigurationsDbValues.CONF_TAB_PROCESSES+", "+
								"c."+ConfigurationsDbValues.CONF_TAB_ROUTES+", "+
								"c."+ConfigurationsDbValues.CONF_TAB_TIMESHEETS+", "+
								"o."+ConfigurationsDbValues.O_WAREHOUSE+", "+				
								"c."+ConfigurationsDbValues.CONF_TAB_PROCESS_DOCS+", "+
								"c."+ConfigurationsDbValues.CONF_TAB_RESOURCES+", "+
								"c."+ConfigurationsDbValues.CONF_TAB_FORMS+", "+
								"c."+ConfigurationsDbValues.CONF_TAB_OPERATIONS+", "+
								"c."+ConfigurationsDbValues.CONF_TAB_ATTACH_DOCS+", "+							
								"c."+ConfigurationsDbValues.CONF_LOGIN_URL+", "+ 
								"c."+ConfigurationsDbValues.CONF_TAB_CATALOG+", "+ 
								"c."+ConfigurationsDbValues.CONF_CAR_PLATE+", "+ 
								"c."+ConfigurationsDbValues.CONF_CURRENCY+", "+					
								"c."+ConfigurationsDbValues.CONF_TAB_MAPS+", "+								
								"c."+ConfigurationsDbValues.CONF_CREATE_NEW_PROCESS+
						" from "+ConfigurationsDbValues.OPERATORS_TABLE_NAME+" as o"+
					   	" left join "+ConfigurationsDbValues.CONFIGURATIONS_TABLENAME+" as c"+
						" where o."+ConfigurationsDbValues.O_USERNAME+" = '"+safeUsername+"' collate nocase"+
					   	" and o."+ConfigurationsDbValues.O_PASSWORD+" = '"+safePassword+"'";
		
		return query;
	}
	
	/**
	 * Assigns the values from a row of the cursor to the VendorConfigurations class
	 * @param cursor
	 * @param username
	 * @param password
	 */
	public static void assignConfigurations(Cursor cursor, String username, String password){
		
		// The values go into the single process-wide VendorConfigurations instance, so later
		// readers see this login's settings until the next call overwrites them. The cursor must
		// already be positioned on a result row of getLoginQuery.
		VendorConfigurations vc = VendorConfigurations.getInstance();
	
		// Username and password come from the caller, not the cursor, because the login select
		// does not return them.
		vc.setUsername(username);
		vc.setPassword(password);
		//THERE MAY BE NULL VALUES
		vc.setOperatorName(cursor.getString(0));	// O_NAME
		// Each index below must equal the position of its column in the getLoginQuery select list.
		vc.setTerminalID(cursor.getInt(1));			// O_TERMINAL_ID
		vc.setOperatorID(cursor.getInt(2));			// O_OPERATORID
		vc.setSellerID(cursor.getInt(3));			// O_SELLER_ID
		vc.setCostResp(cursor.getInt(4));		// O_RESP_ID
		vc.setSellerCode(cursor.getString(5));		// O_SELLER_CODE
		// A null series becomes an empty string and any other value is trimmed, so leading or
		// trailing spaces stored in SERIE never reach VendorConfigurations.
		vc.setSerie(cursor.getString(6) == null?"":cursor.getString(6).trim());				// O_SERIE	
		vc.setTabAgenda(cursor.getInt(7));			// CONF_TAB_AGENDA
		vc.setTabAppointments(cursor.getInt(8));	// CONF_TAB_APPOINTMENTS
		vc.setTabClients(cursor.getInt(9));			// CONF_TAB_CLIENTS
		vc.setTabDocuments(cursor.getInt(10));		// CONF_TAB_DOCUMENTS
		vc.setTabExpenses(cursor.getInt(11));		// CONF_TAB_EXPENSES
		vc.setTabMessages(cursor.getInt(12));		// CONF_TAB_MESSAGES
		vc.setTabOpportunities(cursor.getInt(13));	// CONF_TAB_OPPORTUNITIES
		vc.setTabParts(cursor.getInt(14));			// CONF_TAB_PARTS
		vc.setTabProcesses(cursor.getInt(15));		// CONF_TAB_PROCESSES
		vc.setTabRoutes(cursor.getInt(16));			// CONF_TAB_ROUTES
		vc.setTabTimesheets(cursor.getInt(17));		// CONF_TAB_TIMESHEETS
		// Warehouse comes from the operator table, which is why index 18 sits among the
		// configuration tab flags.
		vc.setWarehouse(cursor.getString(18));					// O_WAREHOUSE
		vc.setTabProcessDocs(cursor.getInt(19));	// CONF_TAB_PROCESS_DOCS
		vc.setTabResources(cursor.getInt(20));		// CONF_TAB_RESOURCES
		vc.setTabForms(cursor.getInt(21));			// CONF_TAB_FORMS
		
		vc.setTabOperations(cursor.getInt(22));		// CONF_TAB_OPERATIONS		
		vc.setTabAttachDocs(cursor.getInt(23));		// CONF_TAB_ATTACH_DOCS		
		vc.setLoginUrl(cursor.getString(24));		// CONF_LOGIN_URL		
		vc.setTabCatalog(cursor.getInt(25));        // CONF_TAB_CATALOG		
		
		// The plate from the configuration row only fills in the stored preference. It is written
		// only when the row has a plate and the stored preference is still empty. If both hold a
		// plate, the one already saved on the device is kept.
		String plate = cursor.getString(26); // CONF_CAR_PLATE
		if(plate != null && Preferences.getCarPlate(Values.appContext).equals(Values.EMPTY_STRING)){
			Preferences.setCarPlate(Values.appContext, plate);
		}
		
		vc.setCurrency(cursor.getString(27));		// CONF_CURRENCY
		// Amounts are shown in the unit price pattern (Utils.convertToUPFormat)
		vc.setUpFormat(2);
		
		vc.setTabMaps(cursor.getInt(28));			// CONF_TAB_MAPS
		// Only a stored value of exactly 1 turns on process creation; 0, 2 or any other integer
		// gives false.
		vc.setCreateNewProcess(cursor.getInt(29)==1?true:false);    // CONF_CREATE_NEW_PROCESS

	}
}
