/*
 * Holds the constants the app's classes share: Intent extra keys, a preferences file name,
 * broadcast action strings, web-service paths and method names, sales type codes, SQL file names
 * and tab identifiers. Nearly every field is a static final value read straight from here, so
 * there is no call order to follow. The two exceptions are EMPTY_STRING and appContext, which are
 * plain mutable statics that any class can read or overwrite. appContext stays null until some
 * code assigns it, so a reader must not touch it before that assignment has run.
 */
package pt.brileza.android.nettrans.utils;

import android.content.Context;

/**
 * <p/>
 * Class that holds values for the app
 */
public class Values {

	/**
	 * Extras
	 */

	// Fragment actions
	public static final String EXTRA_URL = "pt.brileza.nettrans.EXTRA_URL";
	/**
	 * Every extra key carries the same package-style prefix so it cannot clash with keys that
	 * other code puts into the same Intent or Bundle. Sender and receiver must use the identical
	 * constant, because a lookup under any other string just returns the getter's default value.
	 */
	public static final String EXTRA_TITLE = "pt.brileza.nettrans.EXTRA_TITLE";
	public static final String EXTRA_HEADER1 = "pt.brileza.nettrans.EXTRA_HEADER1";
	public static final String EXTRA_HEADER2 = "pt.brileza.nettrans.EXTRA_HEADER2";
	public static final String EXTRA_HEADER3 = "pt.brileza.nettrans.EXTRA_HEADER3";
	public static final String EXTRA_EDIT_LINE = "pt.brileza.nettrans.EXTRA_EDIT_LINE";
	public static final String EXTRA_LOAD_INFO = "pt.brileza.nettrans.EXTRA_LOAD_INFO";
	/**
	 * Like the other extras, this is only a key name; what is stored under it depends on the code
	 * that calls putExtra with it.
	 */
	public static final String EXTRA_COPY_FROM_SALE_ID = "pt.brileza.nettrans.EXTRA_COPY_FROM_SALE_ID";

	// Printer data
	public static final String EXTRA_PRINTER_ID = "pt.brileza.nettrans.EXTRA_PRINTER_ID";
	/**
	 * Keys for printer-related extras, shared by the screen that sends them and the screen that
	 * reads them.
	 */
	public static final String EXTRA_OPERATOR_NAME = "pt.brileza.nettrans.EXTRA_OPERATOR_NAME";
	public static final String EXTRA_OP_STOCK = "pt.brileza.nettrans.EXTRA_OP_STOCK";

	// Entities
	public static final String EXTRA_ENTITY_ID = "pt.brileza.nettrans.EXTRA_ENTITY_ID";
	/**
	 * Keys for ids and names of single records, so a detail screen can find which item the caller
	 * chose.
	 */
	public static final String EXTRA_CUSTOMER_ID = "pt.brileza.nettrans.EXTRA_CUSTOMER_ID";
	public static final String EXTRA_CUSTOMER_NAME = "pt.brileza.nettrans.EXTRA_CUSTOMER_NAME";
	public static final String EXTRA_PRODUCT_ID = "pt.brileza.nettrans.EXTRA_PRODUCT_ID";
	public static final String EXTRA_PRODUCT_CODE = "pt.brileza.nettrans.EXTRA_PRODUCT_CODE";
	public static final String EXTRA_PRODUCT_NAME = "pt.brileza.nettrans.EXTRA_PRODUCT_NAME";
	public static final String EXTRA_TYPE_ID = "pt.brileza.nettrans.EXTRA_TYPE_ID";
	public static final String EXTRA_TYPE_CODE = "pt.brileza.nettrans.EXTRA_TYPE_CODE";
	public static final String EXTRA_TYPE_ACTION_COPY = "pt.brileza.nettrans.EXTRA_TYPE_ACTION_COPY";
	public static final String EXTRA_ROUTE_ID = "pt.brileza.nettrans.EXTRA_ROUTE_ID";
	public static final String EXTRA_DOCUMENT_ID = "pt.brileza.nettrans.EXTRA_DOCUMENT_ID";
	public static final String EXTRA_SALE_ID = "pt.brileza.nettrans.EXTRA_SALE_ID";
	public static final String EXTRA_SALELN_ID = "pt.brileza.nettrans.EXTRA_SALELN_ID";
	public static final String EXTRA_FORM_ID = "pt.brileza.nettrans.EXTRA_FORM_ID";
	public static final String EXTRA_PROCESS_ID = "pt.brileza.nettrans.EXTRA_PROCESS_ID";
	public static final String EXTRA_PROCESS_NAME = "pt.brileza.nettrans.EXTRA_PROCESS_NAME";
	public static final String EXTRA_RESOURCE_ID = "pt.brileza.nettrans.EXTRA_RESOURCE_ID";
	public static final String EXTRA_TIMESHEET_ID = "pt.brileza.nettrans.EXTRA_TIMESHEET_ID";
	public static final String EXTRA_EXPENSE_ID = "pt.brileza.nettrans.EXTRA_EXPENSE_ID";
	public static final String EXTRA_OCCURRENCE_ID = "pt.brileza.nettrans.EXTRA_OCCURRENCE_ID";
	public static final String EXTRA_PIECE_ID = "pt.brileza.nettrans.EXTRA_PIECE_ID";
	public static final String EXTRA_OPPORTUNITY_ID = "pt.brileza.nettrans.EXTRA_OPPORTUNITY_ID";
	/**
	 * The agenda day travels under its own key, apart from the record ids above.
	 */
	public static final String EXTRA_AGENDA_DAY = "pt.brileza.nettrans.EXTRA_AGENDA_DAY";

	// Filtered home
	public static final String EXTRA_SEARCH_SEGMENT = "pt.brileza.nettrans.EXTRA_SEARCH_SEGMENT";
	/**
	 * Search extras carry the segment, keyword and segment type separately, so a receiver can
	 * rebuild a filter from any mix of them.
	 */
	public static final String EXTRA_SEARCH_KEYWORD = "pt.brileza.nettrans.EXTRA_SEARCH_KEYWORD";
	public static final String EXTRA_SEARCH_SEGMENT_TYPE = "pt.brileza.nettrans.EXTRA_SEARCH_SEGMENT_TYPE";
	public static final String EXTRA_QUERY = "pt.brileza.nettrans.EXTRA_QUERY";
	public static final String EXTRA_SEND_DOCUMENTS = "pt.brileza.nettrans.EXTRA_SEND_DOCUMENTS";
	/**
	 * These boolean-style flags sit under fixed keys; a missing key reads as the getter's default,
	 * usually false.
	 */
	public static final String EXTRA_IS_EDIT = "pt.brileza.nettrans.EXTRA_IS_EDIT";
	public static final String EXTRA_IS_OPPORTUNITY = "pt.brileza.nettrans.EXTRA_IS_OPPORTUNITY";
	public static final String EXTRA_IS_ACTIVATION = "pt.brileza.nettrans.EXTRA_IS_ACTIVATION";
	public static final String EXTRA_DEMO_FLAG = "pt.brileza.nettrans.EXTRA_DEMO_FLAG";
	public static final String EXTRA_SELECTED_TAB = "pt.brileza.nettrans.EXTRA_SELECTED_TAB";
	/**
	 * Object extras use a class-style name as the key rather than the EXTRA_ prefix. A receiver
	 * must read the object back with exactly this string.
	 */
	public static final String EXTRA_ROUTE_OBJECT = "pt.brileza.android.nettrans.datatypes.Route";
	public static final String EXTRA_CUSTOMER_OBJECT = "pt.brileza.android.nettrans.datatypes.Customer";
	public static final String EXTRA_PRODUCT_OBJECT = "pt.brileza.android.nettrans.datatypes.documents.Product";
	public static final String EXTRA_CONTACT_OBJECT = "pt.brileza.android.nettrans.datatypes.contacts.Contact";
	public static final String EXTRA_OCCURRENCE_OBJECT = "pt.brileza.android.nettrans.datatypes.occurrences.Occurrence";
	public static final String EXTRA_WAYBILL_OBJECT = "pt.brileza.android.nettrans.datatypes.documents.Waybill";
	public static final String EXTRA_OPERATION_OBJECT = "pt.brileza.android.nettrans.datatypes.Operation";

	// Occurrences
	public static final String EXTRA_OCCURRENCE_TYPE = "pt.brileza.nettrans.EXTRA_OCCURRENCE_TYPE";

	/**
	 * Shared preferences
	 */
	public static final String NETTRANS_PREFERENCES = "nettrans_preferences";

	/**
	 * Actions
	 */

	public static final int TYPE_SELECT_DOCUMENT_ACTION = 1;


	/**
	 * Broadcast actions
	 */
	public static final String ACTION_LOAD_CONFIGS = "pt.brileza.android.nettrans.ACTION_LOAD_CONFIGS";
	/**
	 * Broadcast action strings. A receiver's IntentFilter only matches when its action equals one
	 * of these exactly.
	 */
	public static final String ACTION_LOAD_DEMO_CONFIGS = "pt.brileza.android.nettrans.ACTION_LOAD_DEMO_CONFIGS";
	public static final String ACTION_SEND_DOCUMENTS = "pt.brileza.android.nettrans.ACTION_SEND_DOCUMENTS";
	/**
	 * This action uses a shorter prefix than the three above it. A filter for it must copy this
	 * constant, not be rebuilt from the pattern of its neighbours.
	 */
	public static final String ACTION_UPDATE_AGENDA = "pt.brileza.nettrans.ACTION_UPDATE_AGENDA";


	/**
	 * Configuration webservice
	 */
	public static final String CONF_DOMAIN = "https://services1.vendor.example/webservices";
	/**
	 * Each domain here ends without a slash and each service path begins with one, so a domain and
	 * a path join into a full address by plain string concatenation.
	 */
	public static final String CONF_NAMESPACE = "http://www.vendor.example/";
	public static final String CONF_WEBSERVICE = "/licence_api_webservice/Licence_WebService.asmx?wsdl";
	public static final String CONF_STR_KEY = "YOUR_CONF_STR_KEY";
	/**
	 * SOAP method names are sent as given and must match the server's operation names character
	 * for character.
	 */
	public static final String CONF_METHOD_LICENSE = "checkAndroidCompanyLicense";
	public static final String CONF_METHOD_DEMO = "getDemoConfiguration";
	/**
	 * App name and type code, kept apart from the method names so the same calls can name this
	 * app.
	 */
	public static final String CONF_APP_NAME = "NetTrans";
	public static final String CONF_APP_TYPE = "NTRAN";
	public static final String CONF_COMMUNICATION_LOG = "mobileCommunicationLog";

	/**
	 * myTeam API webservice
	 */
	public static final String API_DOMAIN = "https://mycloud.vendor.example";
	/**
	 * This path pairs with API_DOMAIN in the same way CONF_WEBSERVICE pairs with CONF_DOMAIN.
	 */
	public static final String API_WEBSERVICE = "/webservices/myteamapi/myTeamAPI.asmx?wsdl";
	public static final String API_METHOD_LOGIN = "myTeamAPI_Login";
	public static final String API_METHOD_GET_DOCTYPES = "myTeamAPI_Invoice_GetDocumentTypes";
	/**
	 * Method names for the invoice and stock operations of the API service declared above.
	 */
	public static final String API_METHOD_GET_STOCK = "myTeamAPI_Invoice_GetStock";
	public static final String API_METHOD_GET_VALIDATION_KEY = "myTeamAPI_InvoiceGetValidationKey";
	public static final String API_METHOD_INVOICE_ASSIGN_AT_CODE = "myTeamAPI_InvoiceAssignAtCode";
	public static final String API_METHOD_INVOICE_CREATE = "myTeamAPI_InvoiceCreate";
	public static final String API_METHOD_INVOICE_INCREASE_PRINTING = "myTeamAPI_InvoiceIncreasePrintingNumerator";

	/**
	 * myTeam Reporting webservice
	 */
	public static final String MYTEAM_REPORTING_WEBSERVICE = "/webservices/webservicemyteamreporting.asmx?wsdl";
	/**
	 * This reporting path has no domain of its own and needs one of the domains declared above in
	 * front of it.
	 */
	public static final String MT_METHOD_CHECK_MOBILE_KEY = "Myteam_CheckMobileKey";
	public static final String MT_METHOD_GET_MOBILE_KEY = "Myteam_GetOperatorDemo";
	public static final String MT_METHOD_GET_REPORT = "GetReport";

	/**
	 * Web services constants
	 */
	public static final String FOLDER_NAME = "Android";
	/**
	 * Folder name and download method names for the data-download service below.
	 */
	public static final String MY_TEAM_METHOD_DOWNLOAD = "Get_DataWithFileName";
	public static final String MY_TEAM_METHOD_DOWNLOAD_IN_CHUNKS = "Get_Data_In_Chunks";
	public static final String MY_TEAM_STR_KEY = "YOUR_MY_TEAM_STR_KEY";
	public static final String MY_TEAM_NAMESPACE = "http://www.vendor.example/";
	public static final String MY_TEAM_WEBSERVICE = "/webservices/Apimyteam.asmx?wsdl";
	/**
	 * Name of the parameter under which the key is sent, not the key itself.
	 */
	public static final String MY_TEAM_KEY_PARAM = "Key";
	/**
	 * Shared as an int so that every loader splitting a download into chunks uses the same limit.
	 */
	public static final int LOAD_CHUNK_LIMIT = 500;

	// Login
	public static final String METHOD_CHECK_CREDENTIALS = "Myteam_GetOperatorData";

	// Upload
	public static final String METHOD_UPLOAD_DATA = "MYTEAM_MOBILE_UPLOAD";

	// Error report
	public static final String METHOD_SEND_ERROR_REPORT = "sendAndroidErrorReport";

	/**
	 * This method name sits in the upload group but belongs to the task-automation service
	 * declared just below.
	 */
	public static final String METHOD_ADD_NEW_TASK_AUTOMATION = "AddNewTask";

	/**
	 * Task Automation webservice
	 */
	public static final String TASK_AUTOMATION_WEBSERVICE = "/webservices/WebServiceTaskAutomation.asmx?wsdl";
	/**
	 * This service uses a namespace different from the other services, so requests to it must not
	 * reuse CONF_NAMESPACE or MY_TEAM_NAMESPACE.
	 */
	public static final String TASK_AUTOMATION_NAMESPACE = "http://www.othervendor.example/";

	/**
	 * Sales constants
	 */
	public static final int NO_BUY_TYPE = 1;
	/**
	 * The three sales type codes are distinct ints (1, 2, 3), so a switch over them can tell each
	 * case apart. A new type needs a value none of them uses.
	 */
	public static final int NO_VISIT_TYPE = 2;
	public static final int IS_RETURN_TYPE = 3;
	/**
	 * Sheet type names are compared as exact strings, so their case and underscores matter.
	 */
	public static final String TYPE_CUSTOMER_SHEETS = "CUSTOMERS_SHEET";
	public static final String TYPE_PROCESSES_SHEETS = "PROCESSES_SHEET";
	public static final String TYPE_CONTACTS_SHEETS = "CONTACTS_SHEET";
	public static final String TYPE_RESOURCES_SHEETS = "RESOURCES_SHEET";
	public static final String SALES_WEBSERVICE = "/webservices/webservicesalesuppda.asmx?wsdl";
	/**
	 * Sales calls use their own namespace, path, key and upload method, independent of the other
	 * services above.
	 */
	public static final String SALES_NAMESPACE = "http://tempuri.org/";
	public static final String SALES_STR_KEY = "YOUR_SALES_STR_KEY";
	public static final String SALES_METHOD_UPLOAD = "Upload_iPad_Data";

	/**
	 * SQL configuration
	 */
	public static final String PATH_TO_IMAGES = "/images/Products/";
	/**
	 * Uses the same yyyy-MM-dd layout that the Utils date helpers parse. Utils.isValidDate accepts
	 * it, and Utils.compareDateWithToday returns -1 for it because the value lies in the past.
	 */
	public static final String DEFAULT_TIMESTAMP = "1900-01-01";
	/**
	 * SQL script file names; each is looked up by this exact string, including case and extension.
	 */
	public static final String DATA_FORMS = "POSData_Forms.sql";
	public static final String DATA_CONFIGURATIONS = "POSData_Configurations.sql";
	public static final String DATA_SALES = "POSData_Sales.sql";
	public static final String DATA_PRODUCTS = "POSData_Products.sql";
	public static final String DATA_DOCUMENTS = "POSData_Documents.sql";
	public static final String DATA_MYTEAM = "POSData_MyTeam.sql";
	public static final String DATA_COUNT_ELEMENTS = "POSData_CountData.sql";
	public static final String DATA_CUSTOMERS = "POSData_Customers.sql";
	/**
	 * Not final, unlike its neighbours, so any class may reassign it and every later reader sees
	 * the new value.
	 */
	public static String EMPTY_STRING = "";

	/**
	 * Tabs constants
	 */
	public static final String TAB_STOCK = "Stock";
	/**
	 * Tab identifiers are plain case-sensitive words, so a tab matched with equals must use these
	 * constants rather than retyped text.
	 */
	public static final String TAB_CATALOG = "Catalog";
	public static final String TAB_DETAILS = "Details";
	public static final String TAB_CLIENTS = "Clients";
	public static final String TAB_CONTACTS = "Contacts";
	public static final String TAB_INFO_DOCS = "InfoDocs";
	public static final String TAB_FORMS = "Forms";
	public static final String TAB_DOCUMENTS = "Documents";
	public static final String TAB_PIECES = "Pieces";
	public static final String TAB_OPENDOCS = "OpenDocs";
	public static final String TAB_VISITS = "Visits";
	public static final String TAB_PROFILE = "Profile";
	public static final String TAB_WEBPAGE = "WebPage";
	public static final String TAB_ROUTES = "Routes";
	public static final String TAB_MESSAGES = "Messages";
	public static final String TAB_EXPENSES = "Expenses";
	public static final String TAB_EQUIPMENTS = "Equipments";
	public static final String TAB_TIMESHEET = "Timesheet";
	public static final String TAB_ENTRIES = "Entries";
	public static final String TAB_PROCESSES = "Processes";
	public static final String TAB_OCCURRENCES = "Occurrences";
	public static final String TAB_CALENDAR = "Calendar";
	/**
	 * Each tab constant holds a different string, so a switch or equals chain over them never
	 * matches two tabs at once.
	 */
	public static final String TAB_FOLLOWUPS = "FollowUps";

	/**
	 * Misc
	 */
	public static final int GENERAL_OCCURRENCE_TYPE = 0;

	// Common context
	public static Context appContext;
}
