/*
 * Holds the table and column names of the local resource, resource type and resource group tables,
 * plus one create statement, the one for the resource table. The class has only static constants
 * and keeps no state.
 */
package pt.brileza.android.nettrans.db;

public class ResourcesDBValues {

	public static final String RESOURCES_TABLENAME = "POS_RESOURCES";
	public static final String RES_POS_RESOURCES_ID = "POS_RESOURCES_ID";
	public static final String RES_SALESUP_ID = "SALESUP_ID";
	public static final String RES_CODE = "CODE";
	public static final String RES_NAME = "NAME";

	public static final String RESOURCES_TYPE_TABLENAME = "POS_RESOURCES_TYPE";
	public static final String REST_POS_RESOURCES_TYPE_ID = "POS_RESOURCES_TYPE_ID";
	public static final String REST_SALESUP_ID = "SALESUP_ID";
	public static final String REST_NAME = "NAME";
	public static final String REST_DESCRIPTION = "DESCRIPTION";
	public static final String REST_IS_RESOURCE = "IS_RESOURCE";
	public static final String REST_IS_EQUIPMENT = "IS_EQUIPMENT";
	public static final String REST_CODE = "CODE";

	/**
	 * These resource columns belong to RESOURCES_TABLENAME, though they are declared after the
	 * type constants.
	 */
	public static final String RES_TYPE_ID = "TYPE_ID";
	public static final String RES_DESCRIPTION = "DESCRIPTION";
	public static final String RES_SERIE_NUMBER = "SERIE_NUMBER";
	public static final String RES_ACQUISITION_DATE = "ACQUISITION_DATE";
	public static final String RES_CLIENT_ID = "CLIENT_ID";
	public static final String RES_GROUP_ID = "GROUP_ID";

	public static final String RESOURCES_GROUPS_TABLENAME = "POS_RESOURCES_GROUPS";
	public static final String RG_POS_RESOURCES_GROUPS_ID = "POS_RESOURCES_GROUPS_ID";
	public static final String RG_SALESUP_ID = "SALESUP_ID";
	public static final String RG_NAME = "NAME";
	public static final String RG_DESCRIPTION = "DESCRIPTION";
	public static final String RG_CODE = "CODE";
	/**
	 * Builds the resource table with a local autoincrement id, SALESUP_ID defaulting to 0, and
	 * SYNC_OK defaulting to 1, the same default pattern the process tables use.
	 */
	public static final String CREATE_POS_RESOURCES="create table " + RESOURCES_TABLENAME
			+ " ("+RES_POS_RESOURCES_ID+" integer primary key autoincrement, "
			+ RES_SALESUP_ID + " integer default 0, " 
			+ RES_CODE+ " text, "
			+ RES_NAME + " text, "
			+ "SYNC_OK"+" integer default 1"
			+")";
}
