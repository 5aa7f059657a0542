/*
 * Keeps SQL upgrade scripts in a list indexed by database version and hands them out through one
 * shared instance. The constructor registers each script array at its version index, and
 * getScripts looks it up, returning null for a version past the end. Each array element is a
 * single SQL statement. The statements create new tables and add columns to tables that are
 * assumed to exist already.
 */
package pt.brileza.android.nettrans.db;

import java.util.ArrayList;

public class Patches {
	/**
	 * Created eagerly when the class is initialised, so getInstance never has to check for null or
	 * construct anything.
	 */
	private static Patches patches = new Patches();

	private Patches() {
		// Java runs the instance field initialisers, including script0 and scripts, before this
		// constructor body, so the list is non-null and the array filled when it is added. Its
		// position, 0, is the database version it answers to.
		scripts.add(0, script0);

	}

	public static Patches getInstance() {
		return patches;
	}

	/**
	 * The first statements create POS_UTILS_ALL_DAYS and fill it with the numbers 1 to 31 from a
	 * union of constant selects. The rest create the form, question, resource-type and document
	 * tables and add columns with ALTER TABLE. Those ALTERs need POS_RESOURCES, POS_OPERATIONS and
	 * POS_DOCUMENT_TYPE to exist already. SQLite rejects ADD COLUMN for a column already present,
	 * so this script can be applied only once to a given database. The CURRENT_TIMESTAMP defaults
	 * store SQLite's UTC date-time text.
	 */
	String[] script0 = new String[] { 
			"create table POS_UTILS_ALL_DAYS "
					+ "(number integer)",
					"insert into POS_UTILS_ALL_DAYS (number) "
					+ "select 1 union select 2 union select 3 union select 4 "
					+ "union select 5 union select 6 union select 7 union select 8 "
					+ "union select 9 union select 10 union select 11 union select 12 "
					+ "union select 13 union select 14 union select 15 union select 16 "
					+ "union select 17 union select 18 union select 19 union select 20 "
					+ "union select 21 union select 22 union select 23 union select 24 "
					+ "union select 25 union select 26 union select 27 union select 28 "
					+ "union select 29 union select 30 union select 31",
					"create table POS_QUESTION_GROUP (POS_QUESTION_GROUP_ID integer primary key autoincrement, TYPE_ID integer default 0, ORDER_CODE text, TITLE text, WEIGHT integer default 0, NOTES text, SALESUP_ID integer default 0, SYNC_OK integer default 1)",
					"create table POS_QUESTION (POS_QUESTION_ID integer primary key autoincrement, TYPE_ID integer default 0, GROUP_ID integer default 0, ORDER_CODE text, QUESTION text, WEIGHT integer default 0, ANSWER_TYPE text, VALUES_LIST text, MULTIPLE_CHOICE integer default 0, HAS_NOTES integer default 0, NOTES text, MANDATORY integer default 0, READ_ONLY integer default 0, SALESUP_ID integer default 0, SYNC_OK integer default 1)",
					"create table POS_FORM_TYPE (POS_FORM_TYPE_ID integer primary key autoincrement, GROUP_ID integer default 0, CODE text, NAME text, STATUS text, APPLY_CUST integer default 0, APPLY_SUPPLIER integer default 0, APPLY_RES integer default 0, APPLY_PRODUCT integer default 0, APPLY_LOT integer default 0, APPLY_DOC integer default 0, APPLY_CONTACT integer default 0, APPLY_ASSIST integer default 0, NOTES text, TEMPLATE_PDA text, SALESUP_ID integer default 0, SYNC_OK integer default 1)",
					"create table POS_FORM_GROUP (POS_FORM_GROUP_ID integer primary key autoincrement, ORDER_CODE text, TITLE text, NOTES text, SALESUP_ID integer default 0, SYNC_OK integer default 1)",
					"create table POS_CUST_FORM_TYPE (POS_CUST_FORM_TYPE_ID integer primary key autoincrement, TYPE_ID integer default 0, CUSTOMER_ID integer default 0, SYNC_OK integer default 1)",
					"create table POS_CONTACT_FORM_TYPE (POS_CONTACT_FORM_TYPE_ID integer primary key autoincrement, CONTACT_TYPE_ID integer default 0, FORM_TYPE_ID integer default 0, NOTES text, SYNC_OK integer default 1)",
					"create table POS_PROCESS_TYPE_FORM (POS_PROCESS_TYPE_FORM_ID integer primary key autoincrement, PROCESS_TYPE_ID integer default 0, FORM_TYPE_ID integer default 0, NOTES text, SYNC_OK integer default 1)",
					"create table POS_FORM (POS_FORM_ID integer PRIMARY KEY AUTOINCREMENT, DATE integer default CURRENT_TIMESTAMP, TYPE_ID integer DEFAULT 0, OPERATOR_ID integer DEFAULT 0, OWNER_TYPE text, OWNER_ID integer DEFAULT 0, COLLECTED integer default 0, ASSIST_ID integer DEFAULT 0, NOTES text, POINTS double default 0, ANDROID_NEW integer DEFAULT 0, ANDROID_UPDATE default 0, ANDROID_DELETE default 0, SYNC_OK integer DEFAULT 1)",
					"create table POS_FORM_LN (POS_FORM_LN_ID integer PRIMARY KEY AUTOINCREMENT, FORM_ID INTEGER DEFAULT 0, QUESTION_ID integer default 0, ANSWER text, NOTES text, ANDROID_NEW integer DEFAULT 0, ANDROID_UPDATE default 0, ANDROID_DELETE default 0, SYNC_OK integer DEFAULT 1)",
					"alter table POS_RESOURCES add column TYPE_ID integer default 0",
					"alter table POS_RESOURCES add column DESCRIPTION text",
					"alter table POS_RESOURCES add column SERIE_NUMBER text",
					"alter table POS_RESOURCES add column ACQUISITION_DATE integer",
					"create table POS_RESOURCES_TYPE (POS_RESOURCES_TYPE_ID integer primary key autoincrement, SALESUP_ID integer default 0, CODE text, NAME text, DESCRIPTION text, IS_EQUIPMENT integer default 0, IS_RESOURCE integer default 0, SYNC_OK integer default 1)",
					"create table POS_RESOURCE_TYPE_FORM (POS_RESOURCE_TYPE_FORM_ID integer primary key autoincrement, SALESUP_ID integer default 0, RESOURCE_TYPE_ID integer default 0, FORM_TYPE_ID integer default 0, GATHER_EQUIP_CREATION integer default 0, SYNC_OK integer default 1)",
					"alter table POS_RESOURCES add column CLIENT_ID integer default 0",
					"create table POS_INFO_DOCUMENTS (POS_INFO_DOCUMENTS_ID integer primary key autoincrement, OWNER_TYPE text, OWNER_ID integer default 0, SALESUP_ID integer default 0, DOC_TYPE text, SUBJECT text, DATE integer default CURRENT_TIMESTAMP, VERSION text, URL text, SHOW_TYPE text, FILE_EXTENSION text, SYNC_OK integer default 1)",
					"alter table POS_OPERATIONS add column DISPLAY_MENU integer default 0",
					"alter table POS_DOCUMENT_TYPE add column IS_TRANSPORT integer default 0",
					"alter table POS_DOCUMENT_TYPE add column IS_DEVOLUTION integer default 0",
					"create table POS_RESOURCES_GROUPS (POS_RESOURCES_GROUPS_ID integer primary key autoincrement, SALESUP_ID integer default 0, CODE text, NAME text, DESCRIPTION text, SYNC_OK integer default 1)",
					"create table POS_PROCESSES_EQUIP_LN (POS_PROCESSES_EQUIP_LN_ID integer primary key autoincrement, PROCESS_ID integer default 0, EQUIPMENT_ID integer default 0, ANDROID_NEW integer DEFAULT 0, ANDROID_UPDATE default 0, ANDROID_DELETE default 0, SYNC_OK integer DEFAULT 1)",
					"alter table POS_RESOURCES add column GROUP_ID integer default 0",
					"alter table POS_RESOURCES add column ANDROID_NEW integer default 0",
					"alter table POS_RESOURCES add column ANDROID_UPDATE integer default 0",
					"alter table POS_RESOURCES add column ANDROID_DELETE integer default 0"};

	/**
	 * The list index is the database version; only index 0 is ever added.
	 */
	private ArrayList<String[]> scripts = new ArrayList<String[]>();

	/**
	 * Looks the version up by index: getScripts(0) yields script0 and getScripts(1) yields null. A
	 * negative version reaches ArrayList.get and throws IndexOutOfBoundsException. The stored
	 * array itself is returned, so a caller that changes it changes what later calls receive.
	 */
	public String[] getScripts(int dbVersion) {
		if (dbVersion >= scripts.size()) {
			return null;// Versão inválida
		}
		return scripts.get(dbVersion);
	}
}
