/*
 * Holds the SQLite schema for the occurrences feature: table names, column names and the CREATE
 * TABLE statements built from them. Column constants are grouped by prefix, one prefix per table
 * (OT_, OC_, CAUSE_, DEP_, FUNC_, KO_), and each CREATE string splices in its own group. Code that
 * builds queries against these tables should use the same constants, so that the names it asks for
 * match the columns that were created.
 */
package pt.brileza.android.nettrans.db;

public class OccurrencesDbValues {
	/**
	 * Each table name is spliced into one of the CREATE statements below, so changing a value here
	 * changes the name of the table that gets created.
	 */
	public final static String OCCURRENCES_TABLE_NAME = "POS_OCCURRENCES";
	public final static String OCC_TYPE_TABLE_NAME = "POS_OCC_TYPE";
	public final static String CAUSE_TABLE_NAME = "POS_OCC_CAUSE";
	public final static String DEPARTMENTS_TABLENAME = "POS_DEPARTMENTS";
	public final static String FUNCTIONS_TABLENAME = "POS_FUNCTIONS";
	public final static String KNOWN_OPERATORS_TABLENAME = "POS_KNOWN_OPERATORS";

	/**
	 * Columns of the occurrence type table; its key column is POS_OCC_TYPEID, with no underscore
	 * before ID.
	 */
	public static final String OT_POS_OCC_TYPE_ID = "POS_OCC_TYPEID";
	public static final String OT_SALESUP_ID = "SALESUP_ID";
	public static final String OT_CODE = "CODE";
	public static final String OT_NAME = "NAME";
	public static final String OT_NOTES = "NOTES";
	public static final String OT_CODE_TYPE = "CODE_TYPE";
	public static final String OT_IS_APPOINTMENT = "IS_APPOINTMENT";
	public static final String OT_SHOW_AGENDA = "SHOW_AGENDA";

	/**
	 * Columns of the occurrences table; SALESUPID has no underscore, unlike SALESUP_ID in the type
	 * and cause tables, so the spelling must come from these constants.
	 */
	public final static String OC_SALESUPID = "SALESUPID";
	public final static String OC_CUSTOMER_ID = "CUSTOMER_ID";
	public final static String OC_NO_BUY_ID = "NO_BUY_ID";
	public final static String OC_NO_VISIT_ID = "NO_VISIT_ID";
	public final static String OC_OCCURRENCE_ID = "OCCURRENCE_ID";
	public final static String OC_CAUSE_ID = "CAUSE_ID";
	public final static String OC_DEPARTMENT_ID = "DEPARTMENT_ID";
	public final static String OC_FUNCTION_ID = "FUNCTION_ID";
	public final static String OC_OPERATOR_ID = "OPERATOR_ID";
	public final static String OC_NOTES = "NOTES";
	public final static String OC_DATE = "DATE";
	public final static String OC_HOUR = "HOUR";
	public final static String OC_SOLVED = "SOLVED";
	public final static String OC_SOLVE_NOTES = "SOLVE_NOTES";
	public final static String OC_SOLVE_DATE = "SOLVE_DATE";
	public final static String OC_POS_OCCURRENCE_ID = "POS_OCCURRENCE_ID";  
    public final static String OC_IS_APPOINTMENT = "IS_APPOINTMENT";  
    public final static String OC_APPOINTMENT_DATE = "APPOINTMENT_DATE";
    public final static String OC_SHOW_AGENDA = "SHOW_AGENDA";

    /**
     * NO_VISIT, NO_BUY, IS_RETURN and NO_DELIVERY are created as integer flags that default to 0.
     */
    public final static String CAUSE_SALESUP_ID = "SALESUP_ID";
    public final static String CAUSE_POS_CAUSE_ID = "POS_CAUSE_ID";
    public final static String CAUSE_CODE = "CODE";
    public final static String CAUSE_NAME = "NAME";
    public final static String CAUSE_NO_VISIT = "NO_VISIT";
    public final static String CAUSE_NO_BUY = "NO_BUY";
    public final static String CAUSE_IS_RETURN = "IS_RETURN";
    public final static String CAUSE_NO_DELIVERY = "NO_DELIVERY";
    public final static String CAUSE_NOTES = "NOTES";
    
	/**
	 * Departments, functions and known operators share one shape: a local autoincrement key, a
	 * separate ID column that defaults to 0, then CODE and NAME.
	 */
	public final static String DEP_ID = "ID";
	public final static String DEP_POS_DEPARTMENT_ID = "POS_DEPARTMENT_ID";
	public final static String DEP_CODE = "CODE";
	public final static String DEP_NAME = "NAME";

	public final static String FUNC_ID = "ID";
	public final static String FUNC_POS_FUNCTIONS_ID = "POS_FUNCTIONS_ID";
	public final static String FUNC_CODE = "CODE";
	public final static String FUNC_NAME = "NAME";

	public final static String KO_ID = "ID";
	public final static String KO_POS_KNOWN_OPERATORS_ID = "POS_KNOWN_OPERATORS_ID";
	public final static String KO_CODE = "CODE";
	public final static String KO_NAME = "NAME";
	
	/**
	 * Expands to "create table POS_DEPARTMENTS (POS_DEPARTMENT_ID integer primary key
	 * autoincrement, ID integer default 0, CODE text, NAME text, SYNC_OK integer default 1)";
	 * SYNC_OK is a literal rather than a constant, so it is written out again in each statement.
	 */
	public final static String CREATE_POS_DEPARTMENTS = "create table " + DEPARTMENTS_TABLENAME
			+ " (" +
			DEP_POS_DEPARTMENT_ID + " integer primary key autoincrement, " + DEP_ID + " integer default 0, "
			+ DEP_CODE + " text, " + DEP_NAME + " text, " + "SYNC_OK"
			+ " integer default 1" + ")";
	
	public final static String CREATE_POS_FUNCTIONS = "create table " + FUNCTIONS_TABLENAME
			+ " (" +
			FUNC_POS_FUNCTIONS_ID + " integer primary key autoincrement, " + FUNC_ID + " integer default 0, "
			+ FUNC_CODE + " text, " + FUNC_NAME + " text, " + "SYNC_OK"
			+ " integer default 1" + ")";
	
	public final static String CREATE_POS_KNOWN_OPERATORS = "create table " + KNOWN_OPERATORS_TABLENAME
			+ " (" +
			KO_POS_KNOWN_OPERATORS_ID + " integer primary key autoincrement, " + KO_ID + " integer default 0, "
			+ KO_CODE + " text, " + KO_NAME + " text, " + "SYNC_OK"
			+ " integer default 1" + ")";
	
	/**
	 * Only this table gets the ANDROID_NEW, ANDROID_UPDATE and ANDROID_DELETE flags, all
	 * defaulting to 0 beside SYNC_OK at 1. DATE, HOUR and APPOINTMENT_DATE have no default and
	 * stay null unless an insert sets them. Columns appear in the table in the order they are
	 * concatenated here.
	 */
	public final static String CREATE_OCCURRENCES_TABLE = "create table " + OCCURRENCES_TABLE_NAME
			+ " ("
			+ 
			OC_POS_OCCURRENCE_ID + " integer primary key autoincrement, " +
			OC_SALESUPID + " integer default 0, " + OC_CUSTOMER_ID + " integer default 0, "
			+ OC_NO_BUY_ID + " integer default 0, " + OC_NO_VISIT_ID + " integer default 0, "
			+ OC_OCCURRENCE_ID + " integer default 0, " + OC_CAUSE_ID + " numeric default 0, "
			+ OC_NOTES
			+" text, " + OC_DATE + " integer, " + OC_HOUR + " integer, "
			+ OC_SOLVED + " integer default 0, " + OC_SOLVE_NOTES + " text, " + OC_SOLVE_DATE + " date, "
			+ "ANDROID_NEW" + " integer default 0, " + "ANDROID_UPDATE"
			+ " integer default 0, " + "ANDROID_DELETE" + " integer default 0, " 
			+ "SYNC_OK" + " integer default 1, " 
			+ OC_IS_APPOINTMENT + " integer default 0, "
			+ OC_APPOINTMENT_DATE + " integer, "
			+ OC_DEPARTMENT_ID + " integer default 0, "
			+ OC_FUNCTION_ID + " integer default 0, "
			+ OC_OPERATOR_ID + " integer default 0, "
			+ OC_SHOW_AGENDA + " integer default 0"
			+ ")";
	
	/**
	 * The key is "integer primary key" without autoincrement, so in SQLite it aliases the rowid: a
	 * supplied value is kept, and an omitted one is picked by SQLite, which may reuse a freed
	 * largest value. IS_APPOINTMENT and SHOW_AGENDA have no default here and are null unless set,
	 * whereas the occurrences table defaults them to 0.
	 */
	public static final String CREATE_OCC_TYPE_TABLE = "create table " + OCC_TYPE_TABLE_NAME
			+ "(" + OT_POS_OCC_TYPE_ID + " integer primary key, " + OT_SALESUP_ID + " "
			+ "integer, " + OT_CODE
			+ " text, " + OT_CODE_TYPE
			+ " text, " + OT_NAME
			+ " text, " + OT_NOTES
			+ " text, " + "SYNC_OK"
			+ " integer default 1, " 
			+ OT_IS_APPOINTMENT + " integer, "
			+ OT_SHOW_AGENDA + " integer"
			+ ")";
	
	/**
	 * The cause key autoincrements locally, while SALESUP_ID defaults to 0 until a value is
	 * written.
	 */
	public final static String CREATE_CAUSE_TABLE = "create table " + CAUSE_TABLE_NAME
			+ "(" +
			CAUSE_POS_CAUSE_ID + " integer primary key autoincrement, " + CAUSE_SALESUP_ID + " integer default 0, "
			+ CAUSE_CODE + " text, " + CAUSE_NAME + " text, " + CAUSE_NO_VISIT + " integer default 0, "
			+ CAUSE_NO_BUY + " integer default 0, " + CAUSE_IS_RETURN + " integer default 0, "
			+ CAUSE_NO_DELIVERY + " integer default 0, " + CAUSE_NOTES
			+ " text, " + "SYNC_OK" + " integer default 1"
			+ ")";
}
