/*
 * Defines the app's local SQLite schema as string constants and builds it through Android's
 * SQLiteOpenHelper. Column-name constants are grouped by table prefix, and each group feeds a
 * create statement. Those statements are collected in CREATE_QUERIES, which onCreate runs in array
 * order inside one transaction. onCreate then calls onUpgrade from version 0 to DATABASE_VERSION,
 * so a fresh install runs the same numbered patch scripts, fetched from the Patches singleton,
 * that an older database runs when the version number grows. Every table created here carries a
 * SYNC_OK column, and the tables that accept local changes also carry ANDROID_NEW, ANDROID_UPDATE
 * and ANDROID_DELETE.
 */
package pt.brileza.android.nettrans.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import pt.brileza.android.nettrans.utils.Log;

/**
 * Database handler and table definitions.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Tag passed to the app's own Log wrapper for the messages written while tables are created
     * and patch scripts are applied.
     */
    private static final String TAG = "DatabaseHelper";
    /**
     * Listing a name here creates nothing; tables come only from the statements that onCreate and
     * onUpgrade execute. The first 35 names are the tables built by CREATE_QUERIES, in a different
     * order from that array. The remaining 14, from POS_QUESTION_GROUP to POS_PROCESSES_EQUIP_LN,
     * are not built by CREATE_QUERIES.
     */
    public static final String[] TABLES_NAME = {
            "POS_ROUTE",
            "POS_ROUTELN",
            "POS_CUSTOMERS",
            "POS_OPERATORS",
            "POS_OCCURRENCES",
            "POS_OCC_TYPE",
            "POS_OCC_CAUSE",
            "POS_OPEN_DOCUMENTS",
            "POS_DEPARTMENTS",
            "POS_FUNCTIONS",
            "POS_KNOWN_OPERATORS",
            "POS_EXPENSE_TYPE",
            "POS_EXPENSES",
            "POS_CC_POC_CLASS",
            "POS_COST_CENTER",
            "POS_RESOURCES",
            "POS_TIME_ENTRIES",
            "POS_TIME_ACTIVITY_TYPES",
            "POS_PROCESS_TYPE",
            "POS_PROCESS_STATUS",
            "POS_PROCESSES",
            "POS_IVATAXES",
            "POS_PAYMENT_METHODS",
            "POS_DOCUMENT_TYPE",
            "POS_SALES",
            "POS_SALESLN",
            "POS_SALES_PAYMENT_METHODS",
            "POS_SPECIAL_CONDITIONS",
            "POS_CONFIGURATIONS",
            "POS_COMMERCIAL_CONDITIONS",
            "POS_INCIDENCES",
            "POS_OPERATIONS",
            "POS_STOCK",
            "POS_TRANSPORT_DOCUMENTS",
            "POS_TRANSPORT_DOCUMENTSLN",
            "POS_QUESTION_GROUP",
            "POS_QUESTION",
            "POS_FORM_TYPE",
            "POS_FORM_GROUP",
            "POS_CUST_FORM_TYPE",
            "POS_CONTACT_FORM_TYPE",
            "POS_PROCESS_TYPE_FORM",
            "POS_FORM",
            "POS_FORM_LN",
            "POS_RESOURCES_TYPE",
            "POS_RESOURCE_TYPE_FORM",
            "POS_INFO_DOCUMENTS",
            "POS_RESOURCES_GROUPS",
            "POS_PROCESSES_EQUIP_LN",
    };

    /**
     * The tables that are subject of update to the SalesUp
     */
    public static final String[] UPLOAD_TABLES = {
            "POS_OCCURRENCES",
            "POS_TIME_ENTRIES",
            "POS_EXPENSES",
            "POS_PROCESSES",
            "POS_CUSTOMERS",
            "POS_FORM",
            "POS_FORM_LN",
            "POS_RESOURCES",
            "POS_PROCESSES_EQUIP_LN"
    };

    /**
     * The Sales up version which the current database is corresponding to
     */
    public static final String SQL_VERSION = "nt-v1";

    // Constant: Database version
    private static final int DATABASE_VERSION = 1;


    /**
     * These four are column names, not values. Every table in CREATE_QUERIES declares SYNC_OK as
     * an integer defaulting to 1, so a row inserted without setting it already holds 1.
     */
    public static final String SYNC_OK = "SYNC_OK";
    /**
     * ANDROID_NEW, ANDROID_UPDATE and ANDROID_DELETE appear together in customers, occurrences,
     * expenses, time entries, processes, sales, sales lines and sale payments, and always default
     * to 0. A row therefore has none of these flags set unless the inserting or updating code sets
     * them explicitly. POS_ROUTELN has only an ANDROID_NEW column, named through RL_ANDROID_NEW.
     */
    public static final String ANDROID_NEW = "ANDROID_NEW";
    public static final String ANDROID_UPDATE = "ANDROID_UPDATE";
    public static final String ANDROID_DELETE = "ANDROID_DELETE";

    /**
     * File name handed to SQLiteOpenHelper, which keeps the database under this name in the app's
     * private databases directory. Renaming it makes the helper create a new, empty database
     * instead of opening the existing file.
     */
    private static final String DATABASE_NAME = "nettrans.db";

    // Open documents
    public static final String OD_POS_OPENDOCS_ID = "POS_OPENDOCS_ID";
    /**
     * The open-documents create statement spells the table name, POS_OPENDOCS_ID and SALESUP_ID as
     * literals rather than through these constants. Renaming OD_POS_OPENDOCS_ID, OD_SALESUP_ID or
     * OD_OPEN_DOCUMENTS_TABLE_NAME would therefore change the queries that use them but not the
     * table that gets created.
     */
    public static final String OD_SALESUP_ID = "SALESUP_ID";
    public static final String OD_CUSTOMER_ID = "CUSTOMER_ID";
    public static final String OD_ROUTE_CODE = "ROUTE_CODE";
    public static final String OD_TYPE = "TYPE";
    public static final String OD_SERIES = "SERIES";
    public static final String OD_NUMBER = "NUMBER";
    /**
     * In POS_OPEN_DOCUMENTS, NOT_PAID defaults to 1 and OPERATION to 0, so a document inserted
     * without either value counts as not paid.
     */
    public static final String OD_NOT_PAID = "NOT_PAID";
    public static final String OD_OPERATION = "OPERATION";

    /**
     * Both dates are integer columns with no default, so they stay null unless the inserting code
     * supplies them.
     */
    public static final String OD_DATE = "DATE";
    public static final String OD_EXPIRE_DATE = "EXPIRE_DATE";
    /**
     * All three amounts are doubles defaulting to 0, and the schema does not tie them together.
     * For example, a row written with VALUE 100 and VALUE_PAID 40 keeps whatever VALUE_TOPAY the
     * caller wrote, or 0 if none, rather than 60.
     */
    public static final String OD_VALUE = "VALUE";
    public static final String OD_VALUE_PAID = "VALUE_PAID";
    public static final String OD_VALUE_TOPAY = "VALUE_TOPAY";

    /**
     * POS_OPENDOCS_ID is an integer primary key without autoincrement, so it aliases the rowid,
     * and SQLite may hand out the id of a deleted last row again. Apart from POS_OCC_TYPE, every
     * other table here uses autoincrement, which never reuses ids. SYNC_OK is the only column this
     * statement takes from the shared flag constants.
     */
    private static final String CREATE_OPEN_DOCS_TABLE = "create table "
            + "POS_OPEN_DOCUMENTS" + "("
            + "POS_OPENDOCS_ID" + " integer primary key, "
            + "SALESUP_ID" +" integer, "
			+ OD_CUSTOMER_ID + " integer, "
            + OD_TYPE + " text, "
            + OD_SERIES + " text, "
            + OD_NUMBER + " text, "
            + OD_DATE + " integer, "
            + OD_EXPIRE_DATE + " integer, "
            + OD_VALUE + " double default 0, "
            + OD_VALUE_PAID + " double default 0, "
            + OD_VALUE_TOPAY + " double default 0, "
            + OD_ROUTE_CODE + " text, "
            + OD_NOT_PAID + " integer default 1, "
            + OD_OPERATION + " integer default 0, "
            + SYNC_OK + " integer default 1"
            + ")";


    // Customers
    public static final String C_POS_CUSTOMERS_ID = "POS_CUSTOMERS_ID";
    /**
     * Several groups reuse the same column strings (CODE, NAME, SALESUP_ID, DATE, TYPE, NOTES) for
     * different tables, so a constant only means something when paired with its table name. For
     * example, C_CODE, R_CODE, PAY_CODE and ET_CODE are all "CODE".
     */
    public static final String C_CODE = "CODE";
    public static final String C_NAME = "NAME";
    public static final String C_ADDRESS = "ADDRESS";
    public static final String C_NIF = "NIF";
    public static final String C_ISVISIT = "IS_VISIT";
    public static final String C_ISPURCHASE = "IS_PURCHASE";
    public static final String C_CITY = "CITY";
    public static final String C_PHONE = "PHONE";
    public static final String C_EMAIL = "EMAIL";
    public static final String C_COUNTRYID = "COUNTRYID";
    /**
     * Spelled SALESUPID without an underscore, unlike the SALESUP_ID used by many other tables;
     * POS_OCCURRENCES uses the same spelling. It defaults to -1 in POS_CUSTOMERS.
     * POS_ROUTELN.CUSTOMERID references this column rather than POS_CUSTOMERS_ID, so a route line
     * names a customer by this value.
     */
    public static final String C_SALESUPID = "SALESUPID";
    public static final String C_COMERCIAL_CONDITIONS = "COMERCIAL_CONDITIONS";
    public static final String C_DAYS_TO_PAY = "DAYS_TO_PAY";
    public static final String C_N_OPENDOCS = "N_OPENDOCS";
    public static final String C_BALANCE = "BALANCE";
    public static final String C_CREDITLIMIT = "CREDITLIMIT";
    public static final String C_CARENCIA = "CARENCIA";
    public static final String C_ADDRESSLOCAL = "ADDRESSLOCAL";
    public static final String C_OFFICIALNAME = "OFFICIALNAME";
    public static final String C_CODPOSTAL = "CODPOSTAL";
    public static final String C_RESTDAY = "RESTDAY";
    public static final String C_SCHEDULE = "SCHEDULE";
    public static final String C_WEEK_REST = "WEEK_REST";
    public static final String C_OPEN_HOUR = "OPEN_HOUR";
    public static final String C_CLOSE_HOUR = "CLOSE_HOUR";
    public static final String C_VISIT_HOUR = "VISIT_HOUR";
    public static final String C_DELIVERY_DAY = "DELIVERY_DAY";
    public static final String C_DELIVERY_HOUR = "DELIVERY_HOUR";
    /**
     * Seven integer columns, one per weekday from Monday to Sunday, with no defaults; each stays
     * null until written.
     */
    public static final String C_RES_MON = "RES_MON";
    public static final String C_RES_TUE = "RES_TUE";
    public static final String C_RES_WED = "RES_WED";
    public static final String C_RES_THU = "RES_THU";
    public static final String C_RES_FRI = "RES_FRI";
    public static final String C_RES_SAT = "RES_SAT";
    public static final String C_RES_SUN = "RES_SUN";
    /**
     * Integer column with no default in POS_CUSTOMERS. POS_DOCUMENT_TYPE has a similarly named
     * CREDITLIMITDECISION column, without the underscores, that defaults to 0.
     */
    public static final String C_CREDIT_LIMIT_DECISION = "CREDIT_LIMIT_DECISION";
    public static final String C_CREDIT_PASSWORD = "CREDIT_PASSWORD";
    public static final String C_IS_NATIONAL = "IS_NATIONAL";
    public static final String C_NEXT_VISIT = "NEXT_VISIT";
    public static final String C_SENT = "SENT";
    /**
     * STATUS defaults to 0 in POS_CUSTOMERS, as do the three ANDROID_* flags declared next to it.
     */
    public static final String C_STATUS = "STATUS";
    public static final String C_SUPERVISOR_NOTES = "SUPERVISOR_NOTES";
    public static final String C_VENDOR_NOTES = "VENDOR_NOTES";
    public static final String C_CONTACT = "CONTACT";
    /**
     * The customer row stores its own route code and position as plain columns, separate from the
     * POS_ROUTELN rows that link routes and customers by SalesUp id. Nothing in the schema keeps
     * the two in step.
     */
    public static final String C_ROUTE_CODE = "ROUTE_CODE";
    public static final String C_ROUTE_LINE_POS = "ROUTE_LINE_POS";
    public static final String C_STORE = "STORE";

    // Routes
    public static final String R_POS_ROUTE_ID = "POS_ROUTE_ID";
    public static final String R_CODE = "CODE";
    public static final String R_NAME = "NAME";
    public static final String R_DAY = "DAY";
    public static final String R_SUPERVISOR_NOTES = "SUPERVISOR_NOTES";
    /**
     * Declared integer not null in POS_ROUTE, so every route insert must supply it.
     * POS_ROUTELN.ROUTEID references this column, not the autoincrement POS_ROUTE_ID.
     */
    public static final String R_SALESUP_ID = "SALESUP_ID";
    public static final String R_N_STORES = "N_STORES";
    public static final String R_SELLER_ID = "SELLER_ID";
    /**
     * KM is declared float and DAY integer in POS_ROUTE. Like N_STORES and SELLER_ID, they have no
     * default.
     */
    public static final String R_KM = "KM";

    // Routes lines
    public static final String RL_POS_ROUTELN_ID = "POS_ROUTELN_ID";
    /**
     * TYPE is text and LINE is an integer in POS_ROUTELN, neither with a default. Note that LINE
     * is declared before TYPE in the create statement.
     */
    public static final String RL_TYPE = "TYPE";
    public static final String RL_LINE = "LINE";
    /**
     * WEEK1 to WEEK6 and MONTHDAY are nullable integers with no default in POS_ROUTELN.
     */
    public static final String RL_WEEK1 = "WEEK1";
    public static final String RL_WEEK2 = "WEEK2";
    public static final String RL_WEEK3 = "WEEK3";
    public static final String RL_WEEK4 = "WEEK4";
    public static final String RL_WEEK5 = "WEEK5";
    public static final String RL_WEEK6 = "WEEK6";
    public static final String RL_MONTHDAY = "MONTHDAY";
    /**
     * Same string as ANDROID_NEW. In POS_ROUTELN it defaults to 0, and this table has no
     * ANDROID_UPDATE or ANDROID_DELETE column.
     */
    public static final String RL_ANDROID_NEW = "ANDROID_NEW";

    /*
     * Tables
     */
    public static final String OD_OPEN_DOCUMENTS_TABLE_NAME = "POS_OPEN_DOCUMENTS";
    /**
     * These table-name constants must match the names written in the create statements, several of
     * which spell the name as a literal instead of using the constant.
     */
    public static final String CUSTOMERS_TABLE_NAME = "POS_CUSTOMERS";
    public static final String ROUTE_TABLE_NAME = "POS_ROUTE";
    /**
     * Route lines table
     */
    public static final String ROUTELN_TABLE_NAME = "POS_ROUTELN";
    /**
     * Both are integer not null columns of POS_ROUTELN, so a route line cannot be inserted without
     * a customer and a route. They declare references to POS_CUSTOMERS.SALESUPID and
     * POS_ROUTE.SALESUP_ID. SQLite checks such references only on connections where foreign-key
     * enforcement is switched on.
     */
    public static final String FK_CUSTOMERID = "CUSTOMERID";
    public static final String FK_ROUTEID = "ROUTEID";
    /**
     * Several of these table names share the groups' column strings in their create statements,
     * which are written out as literal SQL. Renaming a constant here therefore does not rename the
     * table.
     */
    public static final String DOCUMENT_TYPE_TABLENAME = "POS_DOCUMENT_TYPE";
    public static final String SALES_TABLENAME = "POS_SALES";
    public static final String SALESLN_TABLENAME = "POS_SALESLN";
    public static final String PAYMENT_METHODS_TABLENAME = "POS_PAYMENT_METHODS";
    public static final String SALES_PAYMENT_METHODS_TABLENAME = "POS_SALES_PAYMENT_METHODS";
    public static final String SPECIAL_CONDITIONS_TABLENAME = "POS_SPECIAL_CONDITIONS";
    public static final String COMMERCIAL_CONDITIONS_TABLENAME = "POS_COMMERCIAL_CONDITIONS";
    public static final String IVA_TAXES_TABLENAME = "POS_IVATAXES";
    public static final String INCIDENCES_TABLENAME = "POS_INCIDENCES";
    public static final String EXPENSES_TABLENAME = "POS_EXPENSES";
    public static final String EXPENSE_TYPE_TABLENAME = "POS_EXPENSE_TYPE";
    public static final String CC_POC_CLASS_TABLENAME = "POS_CC_POC_CLASS";
    public static final String COST_CENTER_TABLENAME = "POS_COST_CENTER";
    public static final String TIME_ENTRIES_TABLENAME = "POS_TIME_ENTRIES";
    public static final String TIME_ACTIVITY_TYPES_TABLENAME = "POS_TIME_ACTIVITY_TYPES";
    public static final String STOCK_TABLENAME = "POS_STOCK";
    public static final String TRANSPORT_DOCUMENTS_TABLENAME = "POS_TRANSPORT_DOCUMENTS";
    public static final String TRANSPORT_DOCUMENTSLN_TABLENAME = "POS_TRANSPORT_DOCUMENTSLN";



    /**
     * Table creation
     */
    private static final String CREATE_ROUTE_TABLE = "create table " + ROUTE_TABLE_NAME
            + " ("
            + R_POS_ROUTE_ID
            + " integer primary key autoincrement, "
            + R_CODE
            + " text, "
            + R_NAME
            + " text, "
            + R_DAY
            + " integer, "
            + R_SUPERVISOR_NOTES
            + " text, "
            + R_N_STORES
            + " integer, "
            + R_SELLER_ID
            + " integer, "
            + R_SALESUP_ID
            + " integer not null, "
            + R_KM
            + " float, "
            + SYNC_OK
            + " integer default 1"
			+ ");";


    /**
     * Each route line links one route to one customer through ROUTEID and CUSTOMERID, and both are
     * required. Only ANDROID_NEW (default 0) and SYNC_OK (default 1) have defaults; every other
     * column stays null until written.
     */
    private static final String CREATE_ROUTELN_TABLE = "create table " + ROUTELN_TABLE_NAME
            + " ("
            + RL_POS_ROUTELN_ID + " integer primary key autoincrement, "
            + RL_LINE + " integer, "
            + RL_TYPE + " text, "
            + FK_ROUTEID + " integer not null references " + ROUTE_TABLE_NAME + " (" + R_SALESUP_ID + "), "
            + FK_CUSTOMERID + " integer not null references " + CUSTOMERS_TABLE_NAME + " (" + C_SALESUPID + "), "
            + RL_WEEK1 + " integer, "
            + RL_WEEK2 + " integer, "
            + RL_WEEK3 + " integer, "
            + RL_WEEK4 + " integer, "
            + RL_WEEK5 + " integer, "
            + RL_WEEK6 + " integer, "
            + RL_MONTHDAY + " integer, "
            + RL_ANDROID_NEW + " integer default 0, "
            + SYNC_OK + " integer default 1"
            + ");";

    /**
     * SALESUPID (-1), ANDROID_NEW, ANDROID_UPDATE, ANDROID_DELETE and STATUS (all 0), and SYNC_OK
     * (1) are the only customer columns with defaults. Every other column is nullable, so code
     * reading customers must cope with nulls. This statement comes first in CREATE_QUERIES.
     */
    private static final String CREATE_CUSTOMERS_TABLE = "create table "
            + CUSTOMERS_TABLE_NAME + "("
            + C_POS_CUSTOMERS_ID + " integer primary key autoincrement, "
            + C_CODE + " text, "
            + C_NAME + " text, "
            + C_ADDRESS + " text, "
            + C_NIF + " numeric, "
            + C_ISPURCHASE + " integer, "
            + C_ISVISIT + " integer, "
            + C_CITY + " text, "
            + C_PHONE + " text, "
            + C_EMAIL + " text, "
            + C_COUNTRYID + " integer, "
            + C_SALESUPID + " integer default -1, "
            + C_COMERCIAL_CONDITIONS + " text, "
            + C_DAYS_TO_PAY + " integer, "
            + C_N_OPENDOCS + " integer, "
            + C_BALANCE + " float, "
            + C_CREDITLIMIT + " float, "
            + C_CARENCIA + " integer, "
            + C_ADDRESSLOCAL + " text, "
            + C_OFFICIALNAME + " text, "
            + C_CODPOSTAL + " text, "
            + C_RESTDAY + " text, "
            + C_SCHEDULE + " text, "
            + C_WEEK_REST + " text, "
            + C_OPEN_HOUR + " text, "
            + C_CLOSE_HOUR + " text, "
            + C_VISIT_HOUR + " text, "
            + C_DELIVERY_DAY + " text, "
            + C_DELIVERY_HOUR + " text, "
            + C_RES_MON + " integer, "
            + C_RES_TUE + " integer, "
            + C_RES_WED + " integer, "
            + C_RES_THU + " integer, "
            + C_RES_FRI + " integer, "
            + C_RES_SAT + " integer, "
            + C_RES_SUN + " integer, "
            + C_CREDIT_LIMIT_DECISION + " integer, "
            + C_CREDIT_PASSWORD + " text, "
            + C_IS_NATIONAL + " integer, "
            + C_NEXT_VISIT + " integer, "
            + C_SENT + " integer, "
            + ANDROID_NEW + " integer default 0, "
            + C_STATUS + " integer default 0, "
            + SYNC_OK + " integer default 1, "
            + C_SUPERVISOR_NOTES + " text, "
            + C_VENDOR_NOTES + " text, "
            + C_CONTACT + " text, "
            + ANDROID_UPDATE + " integer default 0, "
            + ANDROID_DELETE + " integer default 0, "
            + C_ROUTE_CODE + " text, "
            + C_ROUTE_LINE_POS + " integer, "
            + C_STORE + " text"
            + ")";

    /*
     * Document types
     */

    // POS DOCUMENT TYPE ID
    public static final String DT_POS_DOCUMENT_TYPE_ID = "POS_DOCUMENT_TYPE_ID";

    // Sales Up id
    public static final String DT_SALESUP_ID = "id";

    // Type code
    public static final String DT_CODE = "typecode";

    // Type description
    public static final String DT_NAME = "typedescription";

    // Next number
    public static final String DT_NEXT_NUMBER = "NEXT_NUMBER";

    // POS order
    public static final String DT_POS_ORDER = "POS_ORDER";

    // The document is sent to a client
    public static final String DT_IS_CUSTOMER = "is_client";

    // The document is sent to provider
    public static final String DT_IS_PROVIDER = "is_provider";

    /**
     * Many POS_DOCUMENT_TYPE columns use lower-case names, and SQLite matches column names without
     * regard to case.
     */
    public static final String DT_OP_ACCOUNT = "op_account";

    // This documents regulates itself
    public static final String DT_SELF_REGULATE = "SELF_REGULATE";

    /**
     * is_payment, is_client, is_provider and op_account are integer flags in POS_DOCUMENT_TYPE
     * with no default.
     */
    public static final String DT_IS_PAYMENT = "is_payment";
    public static final String DT_DOC_TYPE_REG = "DOC_TYPE_REG";
    public static final String DT_PRE_NUMBER = "PRE_NUMBER";
    public static final String DT_POS_NUMBER = "POS_NUMBER";
    /**
     * SIZE_NUMBER is an integer, while PRE_NUMBER, POS_NUMBER and NEXT_NUMBER are text columns, so
     * numbering values are read back as strings.
     */
    public static final String DT_SIZE_NUMBER = "SIZE_NUMBER";
    public static final String DT_CERTIFIES = "CERTIFIES";
    public static final String DT_CREDITLIMITDECISION = "CREDITLIMITDECISION";
    public static final String DT_AUTO_NUMBER = "AUTO_NUMBER";
    public static final String DT_OP_STOCK = "op_stock";
    public static final String DT_COPIES_NUMBER = "copies_number";
    public static final String DT_TEMPLATE_NAME = "template_name";
    public static final String DT_USE_AMOUNT = "use_amount";
    public static final String DT_USE_DISCOUNTS = "use_discounts";
    public static final String DT_USE_OFFERS = "use_offers";
    public static final String DT_USE_PRICE = "use_price";
    public static final String DT_USE_SPEC_CONDITIONS = "use_spec_conditions";
    public static final String DT_USE_TAXES = "use_taxes";
    public static final String DT_IS_TRANSPORT = "IS_TRANSPORT";
    public static final String DT_IS_DEVOLUTION = "IS_DEVOLUTION";

    /**
     * DT_SALESUP_ID maps to the column "id", which defaults to 0. copies_number defaults to 2,
     * CREDITLIMITDECISION and AUTO_NUMBER to 0, and SYNC_OK to 1. Every other column is nullable
     * with no default. The statement is a single literal, so a column renamed through a DT_
     * constant must also be renamed inside this string.
     */
    private static final String CREATE_POS_DOCUMENT_TYPE = "create table POS_DOCUMENT_TYPE (POS_DOCUMENT_TYPE_ID integer primary key autoincrement, id integer default 0, typecode text, typedescription text, NEXT_NUMBER text, POS_ORDER integer, is_client integer, is_provider integer, op_account integer, SELF_REGULATE integer, is_payment integer, DOC_TYPE_REG text, PRE_NUMBER text, POS_NUMBER text, SIZE_NUMBER integer, CERTIFIES integer, CREDITLIMITDECISION integer default 0, AUTO_NUMBER integer default 0, SYNC_OK integer default 1, op_stock integer, copies_number integer default 2, template_name text, use_amount integer, use_discounts integer, use_offers integer, use_price integer, use_spec_conditions integer, use_taxes integer)";

    /*
     * Sales
     */

    // POS SALES ID
    public static final String S_POS_SALES_ID = "POS_SALES_ID";

    /**
     * Inserts into POS_SALES that omit DATE or DELIVERY_DATE get SQLite's CURRENT_TIMESTAMP, the
     * current UTC time as "YYYY-MM-DD HH:MM:SS" text.
     */
    public static final String S_DATE = "DATE";
    public static final String S_OPERATOR_ID = "OPERATOR_ID";
    public static final String S_CUSTOMER_ID = "CUSTOMER_ID";
    public static final String S_CONTACT_ID = "CONTACT_ID";
    public static final String S_PROCESS_ID = "PROCESS_ID";
    public static final String S_TOURIST_GUIDE_ID = "TOURIST_GUIDE_ID";
    public static final String S_ROUTE_ID = "ROUTE_ID";
    /**
     * TOTAL_SALE has no default, so it stays null until written. The SU_GROSS_TOTAL, SU_DISCOUNTS,
     * SU_TAX and SU_TOTAL columns all start at 0.
     */
    public static final String S_TOTAL_SALE = "TOTAL_SALE";
    /**
     * ONGOING, CLOSED, SAVED and OUT_OF_STANDARD all default to 0, so a freshly inserted sale is
     * not ongoing, not closed, not saved and not flagged unless the insert sets these.
     */
    public static final String S_ONGOING = "ONGOING";
    public static final String S_TYPE = "TYPE";
    public static final String S_SERIE = "SERIE";
    public static final String S_NUMBER = "NUMBER";
    public static final String S_NUM_LINES = "NUM_LINES";
    public static final String S_NOTES = "NOTES";
    public static final String S_DELIVERY_DATE = "DELIVERY_DATE";
    public static final String S_DISCOUNTS_VALUE = "DISCOUNTS_VALUE";
    public static final String S_CLOSED = "CLOSED";
    public static final String S_CREDIT_JUSTIFICATION = "CREDIT_JUSTIFICATION";
    public static final String S_OUT_OF_STANDARD = "OUT_OF_STANDARD";
    public static final String S_OUT_OF_STANDARD_JUSTIFICATION = "OUT_OF_STANDARD_JUSTIFICATION";
    public static final String S_NUMBER_PRINTS = "NUMBER_PRINTS";
    /**
     * Defaults to 0 in POS_SALES, unlike POS_CUSTOMERS.SALESUPID, which defaults to -1.
     */
    public static final String S_SALESUPID = "SALESUP_ID";
    public static final String S_SAVED = "SAVED";
    public static final String S_HIDE_DOC = "HIDE_DOC";

    // Total sales without discount and tax
    public static final String S_SU_GROSS_TOTAL = "SU_GROSS_TOTAL";

    // Total sales discounts
    public static final String S_SU_DISCOUNTS = "SU_DISCOUNTS";

    // Total sales tax
    public static final String S_SU_TAX = "SU_TAX";

    // Total sales
    public static final String S_SU_TOTAL = "SU_TOTAL";

    // Warehouse
    public static final String S_WAREHOUSE = "WAREHOUSE";

    // Customer name
    public static final String S_CUSTOMER_NAME = "CUSTOMER_NAME";

    // Validation key
    public static final String S_VALIDATION_KEY = "VALIDATION_KEY";

    // AT document code ID
    public static final String S_AT_DOC_CODE_ID = "AT_DOC_CODE_ID";

    //Address info
    public static final String S_LOADING_POSTAL_CODE = "LOADING_POSTAL_CODE";
    public static final String S_LOADING_ADDRESS = "LOADING_ADDRESS";
    public static final String S_LOADING_CITY = "LOADING_CITY";
    public static final String S_LOADING_DATE = "LOADING_DATE";
    public static final String S_LOADING_HOUR = "LOADING_HOUR";
    public static final String S_UNLOADING_ADDRESS = "UNLOADING_ADDRESS";
    public static final String S_UNLOADING_CITY = "UNLOADING_CITY";
    public static final String S_UNLOADING_POSTAL_CODE = "UNLOADING_POSTAL_CODE";
    public static final String S_CAR_PLATE = "CAR_PLATE";

    /**
     * CONTACT_ID and PROCESS_ID default to 0, while OPERATOR_ID, CUSTOMER_ID, ROUTE_ID and
     * TOURIST_GUIDE_ID have no default and stay null unless set. NUM_LINES, DISCOUNTS_VALUE and
     * NUMBER_PRINTS start at 0.
     */
    private static final String CREATE_POS_SALES = "create table POS_SALES (POS_SALES_ID integer primary key autoincrement, DATE integer default CURRENT_TIMESTAMP, OPERATOR_ID integer, CUSTOMER_ID integer, CONTACT_ID integer default 0, PROCESS_ID integer default 0, TOURIST_GUIDE_ID integer, ROUTE_ID integer, TOTAL_SALE double, ONGOING integer default 0, TYPE text, SERIE text, NUMBER text, DELIVERY_DATE integer default CURRENT_TIMESTAMP, NUM_LINES integer default 0, NOTES text, DISCOUNTS_VALUE double default 0, CLOSED integer default 0, CREDIT_JUSTIFICATION text, OUT_OF_STANDARD integer default 0, OUT_OF_STANDARD_JUSTIFICATION text default \"\", ANDROID_NEW integer default 0, ANDROID_UPDATE integer default 0, ANDROID_DELETE integer default 0, SYNC_OK integer default 1, NUMBER_PRINTS integer default 0, SALESUP_ID integer default 0, VALIDATION_KEY text, AT_DOC_CODE_ID text, SAVED integer default 0, SU_GROSS_TOTAL double default 0, SU_DISCOUNTS double default 0, SU_TAX double default 0, SU_TOTAL double default 0, CUSTOMER_NAME text, WAREHOUSE text)";


    /*
     * Sales Lines
     */

    // POS SALES LN ID
    public static final String SL_POS_SALESLN_ID = "POS_SALESLN_ID";

    /**
     * No reference constraint is declared on SALES_ID, so the database neither checks nor removes
     * lines when the sale they name changes or is deleted.
     */
    public static final String SL_SALES_ID = "SALES_ID";
    public static final String SL_PRODUCT_CODE = "PRODUCT_CODE";
    public static final String SL_PROD_NAME = "PROD_NAME";
    public static final String SL_PRICE = "PRICE";
    public static final String SL_AMOUNT = "AMOUNT";
    public static final String SL_TOTAL_AMOUNT = "TOTAL_AMOUNT";
    public static final String SL_SALES_UNIT = "SALES_UNIT";
    /**
     * The three discounts are doubles defaulting to 0. DISCOUNT_VALUE and TOTAL_LINE also start at
     * 0 and are stored separately, not computed by the database.
     */
    public static final String SL_DISCOUNT1 = "DISCOUNT1";
    public static final String SL_DISCOUNT2 = "DISCOUNT2";
    public static final String SL_DISCOUNT3 = "DISCOUNT3";
    public static final String SL_TOTAL_LINE = "TOTAL_LINE";
    public static final String SL_DISCOUNT_VALUE = "DISCOUNT_VALUE";
    public static final String SL_SPECIAL_CONDITION_ID = "SPECIAL_CONDITION_ID";
    public static final String SL_CAMPAIGN_ID = "CAMPAIGN_ID";
    public static final String SL_PROMOTION_CODE = "PROMOTION_CODE";
    public static final String SL_TIMESTAMP = "TIMESTAMP";
    public static final String SL_OUT_OF_STANDARD = "OUT_OF_STANDARD";
    /**
     * IVA_PERCENT and IVA_VALUE default to 0 and are stored independently, so the database does
     * not derive one from the other or from TOTAL_LINE.
     */
    public static final String SL_IVA_PERCENT = "IVA_PERCENT";
    public static final String SL_IVA_CODE = "IVA_CODE";
    public static final String SL_IVA_VALUE = "IVA_VALUE";

    // Id of the associated line
    public static final String SL_ASSOCIATED_LINE_ID = "ASSOCIATED_LINE_ID";

    /**
     * Defaults to 0 in POS_SALESLN, as does ASSOCIATED_LINE_ID.
     */
    public static final String SL_SALESUP_ID = "SALESUP_ID";

    /**
     * PRICE has no default, so a line inserted without a price holds null there, while AMOUNT,
     * TOTAL_AMOUNT and the discount columns start at 0. TIMESTAMP defaults to CURRENT_TIMESTAMP,
     * in the same way as the sale dates.
     */
    private static final String CREATE_POS_SALESLN = "create table POS_SALESLN (POS_SALESLN_ID integer primary key autoincrement, SALES_ID integer, PRODUCT_CODE text, PROD_NAME text default \"\", PRICE double, AMOUNT double default 0, TOTAL_AMOUNT double default 0, SALES_UNIT integer, DISCOUNT1 double default 0, DISCOUNT2 double default 0, DISCOUNT3 double default 0, TOTAL_LINE double default 0, DISCOUNT_VALUE double default 0, SPECIAL_CONDITION_ID integer default 0, CAMPAIGN_ID integer default 0, PROMOTION_CODE text, TIMESTAMP integer default CURRENT_TIMESTAMP, OUT_OF_STANDARD integer default 0, ANDROID_NEW integer default 0, ANDROID_UPDATE integer default 0, ANDROID_DELETE integer default 0, SYNC_OK integer default 1, IVA_PERCENT double default 0, IVA_CODE text default \"\", IVA_VALUE double default 0, ASSOCIATED_LINE_ID integer default 0, SALESUP_ID integer default 0)";

    /* Payment methods */

    // POS PAYMENT METHODS ID
    public static final String PAY_POS_PAYMENT_METHODS_ID = "POS_PAYMENT_METHODS_ID";

    public static final String PAY_SALESUP_ID = "SALESUP_ID";
    public static final String PAY_CODE = "CODE";
    public static final String PAY_NAME = "NAME";
    /**
     * Four integer flags with no default in POS_PAYMENT_METHODS; the schema does not stop several
     * of them being set on one method.
     */
    public static final String PAY_IS_CASH = "IS_CASH";
    public static final String PAY_IS_CHECK = "IS_CHECK";
    public static final String PAY_IS_TRANSF = "IS_TRANSF";
    public static final String PAY_IS_CARD = "IS_CARD";

    /**
     * SALESUP_ID defaults to 0 here, and SYNC_OK to 1. This table has no ANDROID_* flags, unlike
     * POS_SALES_PAYMENT_METHODS, which records payments per sale.
     */
    private static final String CREATE_POS_PAYMENT_METHODS = "create table POS_PAYMENT_METHODS (POS_PAYMENT_METHODS_ID integer primary key autoincrement, SALESUP_ID integer default 0, CODE text, NAME text, IS_CASH integer, IS_CHECK integer, IS_TRANSF integer, IS_CARD integer, SYNC_OK integer default 1)";

    // POS SALES PAYMENT METHODS
    public static final String SPM_POS_SALES_PAYMENT_METHODS_ID = "POS_SALES_PAYMENT_METHODS_ID";

    /**
     * SALES_ID and PAYMENT_ID are plain integers with no reference constraint and no default in
     * POS_SALES_PAYMENT_METHODS.
     */
    public static final String SPM_SALES_ID = "SALES_ID";
    public static final String SPM_PAYMENT_ID = "PAYMENT_ID";
    public static final String SPM_DATE = "DATE";
    public static final String SPM_VALUE = "VALUE";
    /**
     * CH_NUMBER is declared integer, while CH_BANK and CH_LOCAL are text.
     */
    public static final String SPM_CH_NUMBER = "CH_NUMBER";
    public static final String SPM_CH_BANK = "CH_BANK";
    public static final String SPM_CH_LOCAL = "CH_LOCAL";

    /**
     * DATE here has no default, unlike POS_SALES.DATE. VALUE is a double with no default, so a
     * payment inserted without it holds null.
     */
    private static final String CREATE_POS_SALES_PAYMENT_METHODS = "create table POS_SALES_PAYMENT_METHODS (POS_SALES_PAYMENT_METHODS_ID integer primary key autoincrement, SALES_ID integer, PAYMENT_ID integer, DATE integer, VALUE double, CH_NUMBER integer, CH_BANK text, CH_LOCAL text, ANDROID_NEW integer default 0, ANDROID_UPDATE integer default 0, ANDROID_DELETE integer default 0, SYNC_OK integer default 1)";

    // POS SPECIAL CONDITIONS
    public static final String SC_POS_SPECIAL_CONDITIONS_ID = "POS_SPECIAL_CONDITIONS_ID";
    public static final String SC_SALESUP_ID = "SALESUP_ID";
    public static final String SC_CODE = "CODE";
    public static final String SC_NAME = "NAME";
    public static final String SC_NOTES = "NOTES";

    /**
     * Here SALESUP_ID has no default, unlike the tables where it defaults to 0.
     */
    private static final String CREATE_POS_SPECIAL_CONDITIONS = "create table POS_SPECIAL_CONDITIONS (POS_SPECIAL_CONDITIONS_ID integer primary key autoincrement, SALESUP_ID integer, CODE text, NAME text, NOTES text, SYNC_OK integer default 1)";

    // POS COMMERCIAL CONDITIONS
    public static final String COMM_POS_COMMERCIAL_CONDITIONS_ID = "POS_COMMERCIAL_CONDITIONS_ID";
    public static final String COMM_SALESUP_ID = "SALESUP_ID";
    public static final String COMM_CODE = "CODE";
    /**
     * DISCOUNT_TABLE and PRICE_TABLE are integer columns with no default in
     * POS_COMMERCIAL_CONDITIONS.
     */
    public static final String COMM_DISCOUNT_TABLE = "DISCOUNT_TABLE";

    // Discount 1 value
    public static final String COMM_DISCOUNT_1 = "DISCOUNT_1";

    // Discount 2 value
    public static final String COMM_DISCOUNT_2 = "DISCOUNT_2";

    // Discount 3 value
    public static final String COMM_DISCOUNT_3 = "DISCOUNT_3";
    public static final String COMM_PRICE_TABLE = "PRICE_TABLE";

    /**
     * DISCOUNT_1 to DISCOUNT_3 default to 0, so a condition inserted without discounts applies
     * none. SALESUP_ID has no default here.
     */
    private static final String CREATE_POS_COMMERCIAL_CONDITIONS = "create table POS_COMMERCIAL_CONDITIONS (POS_COMMERCIAL_CONDITIONS_ID integer primary key autoincrement, SALESUP_ID integer, CODE text, DISCOUNT_TABLE integer, DISCOUNT_1 double default 0, DISCOUNT_2 double default 0, DISCOUNT_3 double default 0, PRICE_TABLE integer, SYNC_OK integer default 1)";

    // POS IVA TAXES
    public static final String IVA_POS_IVATAXES_ID = "POS_IVATAXES_ID";
    public static final String IVA_CODE = "CODE";
    public static final String IVA_NAME = "NAME";
    /**
     * VALUE is a double defaulting to 0 in POS_IVATAXES, and this table has no SALESUP_ID column.
     */
    public static final String IVA_VALUE = "VALUE";

    private static final String CREATE_POS_IVATAXES = "create table POS_IVATAXES (POS_IVATAXES_ID integer primary key autoincrement, CODE text, NAME text, VALUE double default 0, SYNC_OK integer default 1)";

    // POS INCIDENCES
    public static final String INC_POS_INCIDENCES_ID = "POS_INCIDENCES_ID";
    /**
     * DOCUMENT_ID defaults to 0, and INCIDENCE and TAX_VALUE are doubles with no default.
     */
    public static final String INC_DOCUMENT_ID = "DOCUMENT_ID";
    public static final String INC_TAX_CODE = "TAX_CODE";
    public static final String INC_INCIDENCE = "INCIDENCE";
    public static final String INC_TAX_VALUE = "TAX_VALUE";

    private static final String CREATE_POS_INCIDENCES = "create table POS_INCIDENCES (POS_INCIDENCES_ID integer primary key autoincrement, DOCUMENT_ID integer default 0, TAX_CODE text, INCIDENCE double, TAX_VALUE double, SYNC_OK integer default 1)";

    // POS EXPENSE TYPE
    public static final String ET_POS_EXPENSE_TYPE_ID = "POS_EXPENSE_TYPE_ID";
    public static final String ET_SALESUP_ID = "SALESUP_ID";
    public static final String ET_GROUP_ID = "GROUP_ID";
    public static final String ET_CODE = "CODE";
    public static final String ET_NAME = "NAME";
    public static final String ET_POC_CLASS_ID = "POC_CLASS_ID";
    /**
     * GROUP_ID and POC_CLASS_ID in POS_EXPENSE_TYPE are integers with no default.
     */
    public static final String ET_NOTES = "NOTES";

    private static final String CREATE_POS_EXPENSE_TYPE = "create table POS_EXPENSE_TYPE (POS_EXPENSE_TYPE_ID integer primary key autoincrement, SALESUP_ID integer default 0, GROUP_ID integer, CODE text, NAME text, POC_CLASS_ID integer, NOTES text, SYNC_OK integer default 1)";

    // POS EXPENSES
    public static final String EX_POS_EXPENSES_ID = "POS_EXPENSES_ID";
    public static final String EX_SALESUP_ID = "SALESUP_ID";
    /**
     * EXPENSE_TYPE_ID and EQUIPMENT_ID default to -1, while CLIENT_ID, OPPORTUNITY_ID,
     * COST_RESP_ID, PROCESS_ID and SALESUP_ID default to 0. The value for "not set" therefore
     * differs from column to column.
     */
    public static final String EX_EXPENSE_TYPE_ID = "EXPENSE_TYPE_ID";
    public static final String EX_EQUIPMENT_ID = "EQUIPMENT_ID";
    public static final String EX_CLIENT_ID = "CLIENT_ID";
    public static final String EX_OPPORTUNITY_ID = "OPPORTUNITY_ID";
    public static final String EX_NAME = "NAME";
    /**
     * KMS_HOURS is an integer defaulting to 0, so fractional values are not kept as such, while
     * VALUE is a double defaulting to 0.
     */
    public static final String EX_KMS_HOURS = "KMS_HOURS";
    public static final String EX_VALUE = "VALUE";
    public static final String EX_NOTES = "NOTES";
    public static final String EX_DATE = "DATE";
    public static final String EX_COST_RESP_ID = "COST_RESP_ID";
    public static final String EX_PROCESS_ID = "PROCESS_ID";

    /**
     * DATE has no default in POS_EXPENSES, so an expense inserted without a date holds null there.
     */
    private static final String CREATE_POS_EXPENSES = "create table POS_EXPENSES (POS_EXPENSES_ID integer primary key autoincrement, SALESUP_ID integer default 0, EXPENSE_TYPE_ID integer default -1, EQUIPMENT_ID integer default -1, CLIENT_ID integer default 0, OPPORTUNITY_ID integer default 0, NAME text, KMS_HOURS integer default 0, VALUE double default 0, NOTES text, DATE integer, COST_RESP_ID integer default 0, SYNC_OK integer default 1, ANDROID_NEW integer default 0, ANDROID_UPDATE integer default 0, ANDROID_DELETE integer default 0, PROCESS_ID integer default 0)";

    // POS CC POC CLASS
    public static final String POC_POS_CC_POC_CLASS_ID = "POS_CC_POC_CLASS_ID";
    public static final String POC_SALESUP_ID = "SALESUP_ID";
    /**
     * CC_ID defaults to 0 in POS_CC_POC_CLASS. POC_ACCOUNT is text, so account codes keep any
     * leading characters as written.
     */
    public static final String POC_CC_ID = "CC_ID";
    public static final String POC_CODE = "CODE";
    public static final String POC_POC_ACCOUNT = "POC_ACCOUNT";
    public static final String POC_NAME = "NAME";

    private static final String CREATE_POS_CC_POC_CLASS = "create table POS_CC_POC_CLASS (POS_CC_POC_CLASS_ID integer primary key autoincrement, SALESUP_ID integer default 0, CC_ID integer default 0, CODE text, POC_ACCOUNT text, NAME text, SYNC_OK integer default 1)";

    // POS COST CENTER
    public static final String CC_POS_COST_CENTER_ID = "POS_COST_CENTER_ID";
    public static final String CC_SALESUP_ID = "SALESUP_ID";
    public static final String CC_CODE = "CODE";
    public static final String CC_NAME = "NAME";

    /**
     * SALESUP_ID defaults to 0 and SYNC_OK to 1; CODE and NAME have no default.
     */
    private static final String CREATE_POS_COST_CENTER = "create table POS_COST_CENTER (POS_COST_CENTER_ID integer primary key autoincrement, SALESUP_ID integer default 0, CODE text, NAME text, SYNC_OK integer default 1)";

    // POS TIME ENTRIES
    public static final String TE_POS_TIME_ENTRIES_ID = "POS_TIME_ENTRIES_ID";
    public static final String TE_SALESUP_ID = "SALESUP_ID";
    public static final String TE_DATE = "DATE";
    public static final String TE_OWNER_ID = "OWNER_ID";
    public static final String TE_ACTIVITY_TYPE_ID = "ACTIVITY_TYPE_ID";
    public static final String TE_NOTES = "NOTES";
    public static final String TE_CLIENT_ID = "CLIENT_ID";
    public static final String TE_OPPORTUNITY_ID = "OPPORTUNITY_ID";
    /**
     * TIME is a double defaulting to 1, so an entry inserted without a time counts as 1. UNIT is
     * text with no default and stays null unless set.
     */
    public static final String TE_TIME = "TIME";
    public static final String TE_PROCESS_ID = "PROCESS_ID";
    public static final String TE_UNIT = "UNIT";

    /**
     * OWNER_ID, ACTIVITY_TYPE_ID, CLIENT_ID, OPPORTUNITY_ID and PROCESS_ID all default to 0, while
     * DATE has no default.
     */
    private static final String CREATE_POS_TIME_ENTRIES = "create table POS_TIME_ENTRIES (POS_TIME_ENTRIES_ID integer primary key autoincrement, SALESUP_ID integer default 0, DATE integer, OWNER_ID integer default 0, ACTIVITY_TYPE_ID integer default 0, NOTES text, CLIENT_ID integer default 0, OPPORTUNITY_ID integer default 0, TIME double default 1, SYNC_OK integer default 1, ANDROID_NEW integer default 0, ANDROID_UPDATE integer default 0, ANDROID_DELETE integer default 0, PROCESS_ID integer default 0, UNIT text)";

    // POS TIME ACTIVITY TYPES
    public static final String TA_POS_TIME_ACTIVITY_TYPES_ID = "POS_TIME_ACTIVITY_TYPES_ID";
    public static final String TA_SALESUP_ID = "SALESUP_ID";
    public static final String TA_CODE = "CODE";
    public static final String TA_NAME = "NAME";

    /**
     * The table is POS_TIME_ACTIVITY_TYPES (plural), although this constant's name is singular.
     * TIME_ACTIVITY_TYPES_TABLENAME holds the same plural string.
     */
    private static final String CREATE_POS_TIME_ACTIVITY_TYPE = "create table POS_TIME_ACTIVITY_TYPES (POS_TIME_ACTIVITY_TYPES_ID integer primary key autoincrement, SALESUP_ID integer default 0, CODE text, NAME text, SYNC_OK integer default 1)";

    // POS STOCK
    public static final String ST_POS_STOCK_ID = "POS_STOCK_ID";
    /**
     * The POS_STOCK columns are lower-case; existing and available are doubles defaulting to 0.
     */
    public static final String ST_PRODUCT_ID = "product_id";
    public static final String ST_EXISTING = "existing";
    public static final String ST_AVAILABLE = "available";

    /**
     * product_id defaults to 0, and this table has no SALESUP_ID column.
     */
    public static final String CREATE_POS_STOCK = "create table POS_STOCK (POS_STOCK_ID integer primary key autoincrement, product_id integer default 0, existing double default 0, available double default 0, SYNC_OK integer default 1)";

    // POS TRANSPORT DOCUMENTS
    public static final String TRD_POS_TRANSPORT_DOCUMENTS_ID = "POS_TRANSPORT_DOCUMENTS_ID";
    public static final String TRD_SALESUP_ID = "SALESUP_ID";
    public static final String TRD_TYPE = "TYPE";
    public static final String TRD_SERIE = "SERIE";
    public static final String TRD_NUMBER = "NUMBER";
    public static final String TRD_DATE = "DATE";
    /**
     * HOUR is stored as text, separately from DATE, which defaults to CURRENT_TIMESTAMP.
     */
    public static final String TRD_HOUR = "HOUR";
    public static final String TRD_FROM_ADDRESS = "FROM_ADDRESS";
    public static final String TRD_FROM_CITY = "FROM_CITY";
    public static final String TRD_FROM_POSTAL_CODE = "FROM_POSTAL_CODE";
    public static final String TRD_TO_ADDRESS = "TO_ADDRESS";
    public static final String TRD_TO_CITY = "TO_CITY";
    public static final String TRD_TO_POSTAL_CODE = "TO_POSTAL_CODE";

    /**
     * SALESUP_ID defaults to 0. The FROM_ and TO_ address parts are nullable text columns.
     */
    public static final String CREATE_POS_TRANSPORT_DOCUMENTS = "create table POS_TRANSPORT_DOCUMENTS (POS_TRANSPORT_DOCUMENTS_ID integer primary key autoincrement, SALESUP_ID integer default 0, TYPE text, SERIE text, NUMBER text, DATE integer default CURRENT_TIMESTAMP, HOUR text, FROM_ADDRESS text, FROM_CITY text, FROM_POSTAL_CODE text, TO_ADDRESS text, TO_CITY text, TO_POSTAL_CODE text, SYNC_OK integer default 1)";

    // POS TRANSPORT DOCUMENTS LINES
    public static final String TRDLN_POS_TRANSPORT_DOCUMENTSLN_ID = "POS_TRANSPORT_DOCUMENTSLN_ID";
    /**
     * DOCUMENT_ID and PRODUCT_ID default to 0, and AMOUNT is a double defaulting to 0.
     */
    public static final String TRDLN_DOCUMENT_ID = "DOCUMENT_ID";
    public static final String TRDLN_PRODUCT_ID = "PRODUCT_ID";
    public static final String TRDLN_AMOUNT = "AMOUNT";

    public static final String CREATE_POS_TRANSPORT_DOCUMENTSLN = "create table POS_TRANSPORT_DOCUMENTSLN (POS_TRANSPORT_DOCUMENTSLN_ID integer primary key autoincrement, DOCUMENT_ID integer default 0, PRODUCT_ID integer default 0, AMOUNT double default 0, SYNC_OK integer default 1)";

    // Table name
    public static final String INFO_DOCUMENTS_TABLENAME = "POS_INFO_DOCUMENTS";

    // INFO DOCUMENT ID
    public static final String ID_POS_INFO_DOCUMENTS_ID = "POS_INFO_DOCUMENTS_ID";

    // Version
    public static final String ID_VERSION = "VERSION";

    // Subject
    public static final String ID_SUBJECT = "SUBJECT";
    /**
     * POS_INFO_DOCUMENTS is one of the TABLES_NAME entries that CREATE_QUERIES does not build;
     * these constants only name its columns.
     */
    public static final String ID_DOC_TYPE = "DOC_TYPE";

    // Date
    public static final String ID_DATE = "DATE";
    public static final String ID_URL = "URL";
    public static final String ID_SHOW_TYPE = "SHOW_TYPE";
    public static final String ID_FILE_EXTENSION = "FILE_EXTENSION";
    public static final String ID_OWNER_ID = "OWNER_ID";
    public static final String ID_OWNER_TYPE = "OWNER_TYPE";
    /**
     * Same string as the other groups' SALESUP_ID constants, so pairing it with
     * INFO_DOCUMENTS_TABLENAME is what makes it specific.
     */
    public static final String ID_SALESUP_ID = "SALESUP_ID";

	 /* 
     * Installation statements 
     */
    public static final String[] CREATE_QUERIES = {CREATE_CUSTOMERS_TABLE,
            CREATE_ROUTE_TABLE, CREATE_ROUTELN_TABLE,

            "create table " + "POS_OPERATORS" + " (" + "POS_OPERATORS_ID"
                    + " integer primary key autoincrement, " + "TERMINAL_ID"
                    + " integer not null, " + "OPERATOR_ID" + " integer, "
                    + "USERNAME" + " text, " + "PASSWORD" + " text, " + "NAME"
                    + " text, " + "SELLER_CODE" + " text, " + "SELLER_ID"
                    + " integer, " + "SELLER_MESSAGE" + " text, " + "TEAM_MESSAGE"
                    + " text, " + "SERIE" + " text, " + "STORE" + " text, "
                    + "CODE_OP_SALESUP" + " text, " + "PASS_OP_SALESUP"
                    + " text, " + SYNC_OK + " integer default 1, "
                    + "RESP_ID" + " integer default 0, "
                    + "WAREHOUSE" + " text"
                    + ");",

            "create table " + "POS_OCC_TYPE" + "(" + "POS_OCC_TYPEID"
                    + " integer primary key, " + "SALESUP_ID" + " integer, "
                    + "CODE" + " text, " + "CODE_TYPE" + " text, " + "NAME"
                    + " text, " + "NOTES" + " text, " + SYNC_OK
                    + " integer default 1, " + "IS_APPOINTMENT" + " integer, "
                    + "SHOW_AGENDA" + " integer" + ")",

            "create table " + "POS_OCC_CAUSE" + "("
                    + "POS_CAUSE_ID" + " integer primary key autoincrement, "
                    + "SALESUP_ID" + " integer default 0, "
                    + "CODE" + " text, "
                    + "NAME" + " text, "
                    + "NO_VISIT" + " integer default 0, "
                    + "NO_BUY" + " integer default 0, "
                    + "IS_RETURN" + " integer default 0, "
                    + "NO_DELIVERY" + " integer default 0, "
                    + "NOTES" + " text, "
                    + SYNC_OK + " integer default 1"
                    + ")",

            "create table " + "POS_OCCURRENCES" + " ("
                    + "POS_OCCURRENCE_ID" + " integer primary key autoincrement, "
                    + "SALESUPID" + " integer default 0, "
                    + "CUSTOMER_ID" + " integer default 0, "
                    + "NO_BUY_ID" + " integer default 0, "
                    + "NO_VISIT_ID" + " integer default 0, "
                    + "OCCURRENCE_ID" + " integer default 0, "
                    + "CAUSE_ID" + " numeric default 0, "
                    + "NOTES" + " text, "
                    + "DATE" + " integer, "
                    + "HOUR" + " integer, "
                    + "SOLVED" + " integer default 0, "
                    + "SOLVE_NOTES" + " text, "
                    + "SOLVE_DATE" + " date, "
                    + ANDROID_NEW + " integer default 0, "
                    + ANDROID_UPDATE + " integer default 0, "
                    + ANDROID_DELETE + " integer default 0, "
                    + SYNC_OK + " integer default 1, "
                    + "IS_APPOINTMENT" + " integer default 0, "
                    + "APPOINTMENT_DATE" + " integer, "
                    + "DEPARTMENT_ID" + " integer default 0, "
                    + "FUNCTION_ID" + " integer default 0, "
                    + "OPERATOR_ID" + " integer default 0, "
                    + "SHOW_AGENDA" + " integer default 0"
                    + ")",

            CREATE_OPEN_DOCS_TABLE,

            "create table " + "POS_DEPARTMENTS" + " (" + "POS_DEPARTMENT_ID"
                    + " integer primary key autoincrement, " + "ID"
                    + " integer default 0, " + "CODE" + " text, " + "NAME"
                    + " text, " + SYNC_OK + " integer default 1"
                    + ")",

            "create table " + "POS_FUNCTIONS" + " (" + "POS_FUNCTIONS_ID"
                    + " integer primary key autoincrement, " + "ID"
                    + " integer default 0, " + "CODE" + " text, " + "NAME" + " text, "
                    + SYNC_OK + " integer default 1"
                    + ")",

            "create table " + "POS_KNOWN_OPERATORS" + " ("
                    + "POS_KNOWN_OPERATORS_ID" + " integer primary key autoincrement, "
                    + "ID" + " integer default 0, "
                    + "CODE" + " text, "
                    + "NAME" + " text, "
                    + SYNC_OK + " integer default 1"
                    + ")",

            CREATE_POS_EXPENSE_TYPE,
            CREATE_POS_EXPENSES,
            CREATE_POS_CC_POC_CLASS,
            CREATE_POS_COST_CENTER,

            "create table " + "POS_RESOURCES" + " (" + "POS_RESOURCES_ID"
                    + " integer primary key autoincrement, "
                    + "SALESUP_ID" + " integer default 0, "
                    + "CODE" + " text, "
                    + "NAME" + " text, "
                    + SYNC_OK + " integer default 1"
                    + ")",

            CREATE_POS_TIME_ENTRIES,
            CREATE_POS_TIME_ACTIVITY_TYPE,

            "create table " + "POS_PROCESS_TYPE" + " (" + "POS_PROCESS_TYPE_ID"
                    + " integer primary key autoincrement, "
                    + "SALESUP_ID" + " integer default 0, "
                    + "CODE" + " text, "
                    + "NAME" + " text, "
                    + "DATE" + " integer, "
                    + "REQUEST_TYPE_ID" + " integer, "
                    + SYNC_OK + " integer default 1, "
                    + "TOTAL_PALLETS" + " integer default 0, "
                    + "TOTAL_WEIGHT" + " integer default 0"
                    + ")",

            "create table " + "POS_PROCESS_STATUS " + " ("
                    + "POS_PROCESS_STATUS_ID" + " integer primary key autoincrement, "
                    + "SALESUP_ID" + " integer default 0, "
                    + "CODE" + " text, "
                    + "NAME" + " text, "
                    + "PROCESS_TYPE_ID" + " integer, "
                    + "IS_FINISHED" + " integer default 0, "
                    + SYNC_OK + " integer default 1, "
                    + "BACKGROUND_COLOR" + " integer default 0"
                    + ")",

            "create table " + "POS_PROCESSES" + " ("
                    + "POS_PROCESSES_ID" + " integer primary key autoincrement, "
                    + "SALESUP_ID" + " integer default 0, "
                    + "NAME" + " text, "
                    + "CODE" + " text, "
                    + "NOTES" + " text, "
                    + "MAP_ID" + " integer default 0, "
                    + "CREATE_DATE" + " integer, "
                    + "MAP_DATE" + " integer, "
                    + "PROCESS_TYPE_ID" + " integer, "
                    + "PROCESS_STATUS_ID" + " integer default 0, "
                    + "CLIENT_ID" + " integer default 0, "
                    + "ORIGIN_NAME" + " text, "
                    + "ORIGIN_ADDRESS1" + " text, "
                    + "ORIGIN_ADDRESS2" + " text, "
                    + "ORIGIN_POSTAL_CODE" + " text, "
                    + "ORIGIN_CITY" + " text, "
                    + "ORIGIN_LAT" + " text, "
                    + "ORIGIN_LON" + " text, "
                    + "RESOLUTION_ORDER" + " integer default 0, "
                    + "MAP_CODE" + " text, "
                    + "CHANGE_STATUS_NOTES" + " text, "
                    + SYNC_OK + " integer default 1, "
                    + ANDROID_NEW + " integer default 0, "
                    + ANDROID_DELETE + " integer default 0, "
                    + ANDROID_UPDATE + " integer default 0, "
                    + "EQUIPMENT_ID" + " integer default 0, "
                    + "DEST_NAME" + " text, "
                    + "DEST_ADDRESS1" + " text, "
                    + "DEST_ADDRESS2" + " text, "
                    + "DEST_POSTAL_CODE" + " text, "
                    + "DEST_CITY" + " text, "
                    + "DEST_LAT" + " text, "
                    + "DEST_LON" + " text"
                    + ")",

            CREATE_POS_IVATAXES,
            CREATE_POS_PAYMENT_METHODS,
            CREATE_POS_DOCUMENT_TYPE,
            CREATE_POS_SALES,
            CREATE_POS_SALESLN,
            CREATE_POS_SALES_PAYMENT_METHODS,
            CREATE_POS_SPECIAL_CONDITIONS,

            "create table " + "POS_CONFIGURATIONS" + " ("
                    + "POS_CONFIGURATIONS_ID" + " integer primary key autoincrement, "
                    + "TAB_AGENDA" + " integer default 1, "
                    + "TAB_MESSAGES" + " integer default 0, "
                    + "TAB_APPOINTMENTS" + " integer default 0, "
                    + "TAB_ROUTES" + " integer default 0, "
                    + "TAB_CLIENTS" + " integer default 0, "
                    + "TAB_DOCUMENTS" + " integer default 0, "
                    + "TAB_OPPORTUNITIES" + " integer default 0, "
                    + "TAB_EXPENSES" + " integer default 0, "
                    + "TAB_TIMESHEETS" + " integer default 0, "
                    + "TAB_PROCESSES" + " integer default 1, "
                    + "TAB_PARTS" + " integer default 0, "
                    + "TAB_PROCESS_DOCS" + " integer default 0, "
                    + "TAB_RESOURCES" + " integer default 0, "
                    + "TAB_FORMS" + " integer default 0, "
                    + "TAB_OPERATIONS" + " integer default 0, "
                    + "TAB_ATTACH_DOCS" + " integer default 0, "
                    + "TAB_MAPS" + " integer default 1, "
                    + "TAB_CATALOG" + " integer default 0, " + "LOGIN_URL" + " text, "
                    + "CAR_PLATE" + " text, " + "CURRENCY" + " text, "
                    + "CREATE_NEW_PROCESS" + " integer default 0, "
                    + SYNC_OK + " integer default 1"
                    + ")",

            CREATE_POS_COMMERCIAL_CONDITIONS,
            CREATE_POS_INCIDENCES,

            "create table " + "POS_OPERATIONS" + " ("
                    + "POS_OPERATIONS_ID" + " integer primary key autoincrement, "
                    + "SALESUP_ID" + " integer default 0, "
                    + "PAGE_NAME" + " text default \"\", "
                    + "PAGE_TITLE" + " text, "
                    + "URL" + " text, "
                    + "BACK_OFFICE" + " integer default 0, "
                    + SYNC_OK + " integer default 1"
                    + ")",

            CREATE_POS_STOCK,
            CREATE_POS_TRANSPORT_DOCUMENTS,
            CREATE_POS_TRANSPORT_DOCUMENTSLN

    };

    /**
     * Only records the name and version. SQLiteOpenHelper opens the file lazily on the first
     * getReadableDatabase or getWritableDatabase call. That call runs onCreate when the file is
     * missing, or onUpgrade when the stored version is lower than DATABASE_VERSION. The null
     * argument selects the default cursor factory.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds every table in CREATE_QUERIES inside its own transaction, which nests inside the one
     * SQLiteOpenHelper already holds around onCreate. It then applies patches from 0 to
     * DATABASE_VERSION. With DATABASE_VERSION at 1, that upgrade loop asks only for getScripts(0),
     * so the version-0 scripts run as part of every fresh install.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {

        Log.v(TAG, "Creating tables...");

        // A statement that throws leaves the loop before setTransactionSuccessful is reached, and
        // the exception propagates out of onCreate.
        database.beginTransaction();
        for (int i = 0; i < CREATE_QUERIES.length; i++) {
            // execSQL runs one statement and returns nothing, so each array entry must hold a
            // single create statement. A table name already in use makes the call throw.
            database.execSQL(CREATE_QUERIES[i]);
        }

        database.setTransactionSuccessful();
        // The patch step runs only after this transaction has ended, so patch scripts can alter
        // tables that CREATE_QUERIES has just created.
        database.endTransaction();

        /*
         * Execute update statements
         */
        onUpgrade(database, 0, DATABASE_VERSION);
    }

    /**
     * Loops over each version from oldVersion to newVersion - 1 and runs getScripts for it, so
     * upgrading from 1 to 3 runs getScripts(1) and then getScripts(2), in that order. When
     * oldVersion equals newVersion the loop runs zero times and only an empty transaction commits.
     * A lower stored version reaches this method, but a higher one goes to SQLiteOpenHelper's
     * onDowngrade instead.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        // Logged at warning level on every call, including the call from onCreate, where
        // oldVersion is 0.
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ". Will run the corresponding scripts.");

        /*
         * Get update queries
         */
        Patches patches = Patches.getInstance();

        // One transaction covers all versions, so statements from several patch steps commit
        // together.
        database.beginTransaction();

        // Version numbers are used as indexes into Patches, so getScripts(i) must return the
        // statements that turn version i into version i + 1.
        for (int i = oldVersion; i < newVersion; i++) {

            String[] scripts = patches.getScripts(i);
            // A null result means that version has no scripts; it is skipped, not treated as an
            // error. An empty array likewise runs nothing.
            if (scripts != null) {

                for (int k = 0; k < scripts.length; k++) {
                    // Each statement is logged verbatim at verbose level before it runs, so the
                    // log shows which script was being executed when one throws.
                    Log.v(TAG, "Will execute the script: " + scripts[k]);
                    // Scripts within a version run in array order. A script that throws stops the
                    // loop before setTransactionSuccessful is reached.
                    database.execSQL(scripts[k]);
                }

            }

        }

        // Marks the batch successful only after every script for every version has run, and then
        // ends the transaction.
        database.setTransactionSuccessful();
        database.endTransaction();

    }
}
