/*
 * Holds only string constants: each table name is followed by its column names, which share one
 * prefix per table, such as FT_ for POS_FORM_TYPE or FLN_ for POS_FORM_LN. Nothing here builds a
 * schema or a query. These strings take effect only where other code puts them into SQL, so they
 * must match the real column names of those tables. Several names repeat across tables, such as
 * SALESUP_ID, NOTES and ORDER_CODE, so the prefix, not the string value, shows which table a
 * constant belongs to.
 */
package pt.brileza.android.nettrans.db;

/*******************************************************************************
 * The following class holds the table and column names of the
 * POS_FORMS set of tables.
 ******************************************************************************/
public class FormsDbValues {
	
	/**
	 * Besides its own POS_FORM_TYPE_ID key, a form type row carries SALESUP_ID, GROUP_ID, code,
	 * name, status and a TEMPLATE_PDA column. It also has eight APPLY_ columns, one each for CUST,
	 * SUPPLIER, DOC, PRODUCT, ASSIST, CONTACT, RES and LOT.
	 */
	public static final String FORM_TYPE_TABLENAME = "POS_FORM_TYPE";
	
	public static final String FT_POS_FORM_TYPE_ID = "POS_FORM_TYPE_ID";
	public static final String FT_SALESUP_ID = "SALESUP_ID";
	public static final String FT_GROUP_ID = "GROUP_ID";
	public static final String FT_CODE = "CODE";
	public static final String FT_NAME = "NAME";
	public static final String FT_STATUS = "STATUS";
	public static final String FT_NOTES = "NOTES";
	public static final String FT_APPLY_CUST = "APPLY_CUST";
	public static final String FT_APPLY_SUPPLIER = "APPLY_SUPPLIER";
	public static final String FT_APPLY_DOC = "APPLY_DOC";
	public static final String FT_APPLY_PRODUCT = "APPLY_PRODUCT";
	public static final String FT_APPLY_ASSIST = "APPLY_ASSIST";
	public static final String FT_APPLY_CONTACT = "APPLY_CONTACT";
	public static final String FT_APPLY_RES= "APPLY_RES";
	public static final String FT_APPLY_LOT = "APPLY_LOT";
	public static final String FT_TEMPLATE_PDA = "TEMPLATE_PDA";

	
	/**
	 * Both question groups and the questions in POS_QUESTION carry a WEIGHT and an ORDER_CODE, so
	 * ordering and weighting are stored at both levels.
	 */
	public static final String QUESTION_GROUP_TABLENAME = "POS_QUESTION_GROUP";
	
	public static final String QG_POS_QUESTION_GROUP_ID = "POS_QUESTION_GROUP_ID";
	public static final String QG_SALESUP_ID = "SALESUP_ID";
	public static final String QG_TITLE = "TITLE";
	public static final String QG_TYPE_ID = "TYPE_ID";
	public static final String QG_WEIGHT = "WEIGHT";
	public static final String QG_ORDER_CODE = "ORDER_CODE";
	public static final String QG_NOTES = "NOTES";
	public static final String QG_POS_QUESTION_ID = "POS_QUESTION_ID";
	
	/**
	 * Each question row links to its group through GROUP_ID and to a type through TYPE_ID. It also
	 * stores ANSWER_TYPE, READ_ONLY, MULTIPLE_CHOICE, HAS_NOTES, MANDATORY and a VALUES_LIST
	 * column.
	 */
	public static final String QUESTION_TABLENAME = "POS_QUESTION";
	
	public static final String Q_SALESUP_ID = "SALESUP_ID";
	public static final String Q_TYPE_ID = "TYPE_ID";
	public static final String Q_GROUP_ID = "GROUP_ID";
	public static final String Q_QUESTION = "QUESTION";
	public static final String Q_ANSWER_TYPE = "ANSWER_TYPE";
	public static final String Q_READ_ONLY = "READ_ONLY";
	public static final String Q_MULTIPLE_CHOICE = "MULTIPLE_CHOICE";
	public static final String Q_HAS_NOTES = "HAS_NOTES";
	public static final String Q_ORDER_CODE = "ORDER_CODE";
	public static final String Q_MANDATORY = "MANDATORY";
	public static final String Q_WEIGHT = "WEIGHT";
	public static final String Q_NOTES = "NOTES";
	public static final String Q_VALUES_LIST = "VALUES_LIST";	
	
	/**
	 * POS_CONTACT_FORM_TYPE, POS_PROCESS_TYPE_FORM and POS_RESOURCE_TYPE_FORM each pair a
	 * FORM_TYPE_ID with one other id column: CONTACT_TYPE_ID, PROCESS_TYPE_ID or RESOURCE_TYPE_ID.
	 */
	public static final String CONTACT_FORM_TABLENAME = "POS_CONTACT_FORM_TYPE";
	
	public static final String COF_POS_CONTACT_FORM_TYPE_ID = "POS_CONTACT_FORM_TYPE_ID";
	public static final String COF_FORM_TYPE_ID = "FORM_TYPE_ID";
	public static final String COF_CONTACT_TYPE_ID = "CONTACT_TYPE_ID";
	public static final String COF_NOTES = "NOTES";

	public static final String FORM_GROUP_TABLENAME = "POS_FORM_GROUP";
	
	public static final String FG_POS_FORM_GROUP_ID = "POS_FORM_GROUP_ID";
	public static final String FG_SALESUP_ID = "SALESUP_ID";
	public static final String FG_TITLE = "TITLE";
	public static final String FG_ORDER_CODE = "ORDER_CODE";
	public static final String FG_NOTES = "NOTES";
	
	/**
	 * Pairs a TYPE_ID with a CUSTOMER_ID. This table names its type column TYPE_ID, not
	 * FORM_TYPE_ID as the other pairing tables do, so queries must use CF_TYPE_ID.
	 */
	public static final String CUST_FORM_TABLENAME = "POS_CUST_FORM_TYPE";
	
	public static final String CF_POS_CUST_FORM_TYPE_ID = "POS_CUST_FORM_TYPE_ID";
	public static final String CF_TYPE_ID = "TYPE_ID";
	public static final String CF_CUSTOMER_ID = "CUSTOMER_ID";

	public static final String PROCESS_FORM_TABLENAME = "POS_PROCESS_TYPE_FORM";

	public static final String PF_POS_PROCESS_TYPE_FORM_ID = "POS_PROCESS_TYPE_FORM_ID";
	public static final String PF_PROCESS_TYPE_ID = "PROCESS_TYPE_ID";
	public static final String PF_FORM_TYPE_ID = "FORM_TYPE_ID";
	public static final String PF_NOTES = "NOTES";	
	
	public static final String RESOURCE_TYPE_FORM_TABLENAME = "POS_RESOURCE_TYPE_FORM";

    public static final String RT_POS_RESOURCE_TYPE_FORM_ID = "POS_RESOURCE_TYPE_FORM_ID";
    public static final String RT_RESOURCE_TYPE_ID = "RESOURCE_TYPE_ID";
    public static final String RT_FORM_TYPE_ID = "FORM_TYPE_ID";
	public static final String RT_SALESUP_ID = "SALESUP_ID";
	public static final String RT_GATHER_EQUIP_CREATION ="GATHER_EQUIP_CREATION";

	/**
	 * Each row ties one FORM_ID to one QUESTION_ID and stores the ANSWER and NOTES for that pair.
	 */
	public static final String FORM_LN_TABLENAME = "POS_FORM_LN";

	public static final String FLN_POS_FORM_LN_ID = "POS_FORM_LN_ID";
	public static final String FLN_FORM_ID = "FORM_ID";
	public static final String FLN_QUESTION_ID = "QUESTION_ID";
	public static final String FLN_ANSWER = "ANSWER";
	public static final String FLN_NOTES = "NOTES";
	
	/**
	 * A form row stores its TYPE_ID and its owner as an OWNER_TYPE and OWNER_ID pair, along with
	 * OPERATOR_ID, DATE, POINTS, ASSIST_ID, COLLECTED and NOTES.
	 */
	public static final String FORM_TABLENAME = "POS_FORM";

	public static final String F_POS_FORM_ID = "POS_FORM_ID";
	public static final String F_TYPE_ID = "TYPE_ID";
	public static final String F_OWNER_TYPE = "OWNER_TYPE";
	public static final String F_OWNER_ID = "OWNER_ID";
	public static final String F_OPERATOR_ID = "OPERATOR_ID";
	public static final String F_DATE = "DATE";
	public static final String F_POINTS = "POINTS";
	public static final String F_ASSIST_ID = "ASSIST_ID";
	public static final String F_COLLECTED = "COLLECTED";
	public static final String F_NOTES = "NOTES";
	
	
}
