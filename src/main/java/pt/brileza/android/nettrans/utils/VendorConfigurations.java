package pt.brileza.android.nettrans.utils;

/**
 * Configurations of the vendor. Structured this way for convenience.
 * 
 */
public class VendorConfigurations {

	// Static
	private static final String TAG = "VendorConfigurations";

	// Main
	private static VendorConfigurations configs = new VendorConfigurations();

	// Identifiers
	private int terminalID;
	/**
	 * Identifiers are stored unchanged; setTerminalID is the only setter in this class that logs
	 * its value before storing it.
	 */
	private String operatorName;
	private int operatorID;
	private String username;
	private String password;
	private int sellerID;
	private String sellerCode;

	// Configs
	private String serie;
	private int costResp;
	private boolean classifyOffers;
	private boolean makeDiscount;
	private boolean rejectOutOfStandard;
	private boolean makeOffers;

	// Information
	private String warehouse;

	// Request day/appointment
	private boolean createNewProcess;
	private boolean changePrice;

	// Tabs
	private int tabAgenda;
	/**
	 * Tab values are stored exactly as given. Nothing here checks their range, and any tab that is
	 * never set stays 0.
	 */
	private int tabAppointments;
	private int tabRoutes;
	private int tabMessages;
	private int tabDocuments;
	private int tabClients;
	private int tabParts;
	private int tabOpportunities;
	private int tabExpenses;
	private int tabTimesheets;
	private int tabProcesses;
	private int tabProcessDocs;
	private int tabResources;
	private int tabForms;
	private int tabOperations;
	private int tabAttachDocs;
	private int tabCatalog;
	private int tabMaps;

	// Modules
	private boolean opportunities = false;
	/**
	 * These flags and opportunities above start false. They change only through their setters,
	 * activateModule or clearModules, and they are the five flags those two methods cover.
	 */
	private boolean documents = false;
	private boolean processes = false;
	private boolean costs = false;
	private boolean sales = false;

	// Permissions/Methods
	private boolean createClients = false;

	// Formats.
	private int upDecimal;
	/**
	 * The decimal counts have no setters of their own. Each is written only by its set*Format
	 * method, together with its pattern. Until those methods run, the counts are 0 and the
	 * patterns are null.
	 */
	private int calcDecimal;
	private int amtDecimal;
	private String upFormat;
	private String calcFormat;
	private String amtFormat;

	// Contracts/Promotions
	private int activeContracts;
	/**
	 * Stored as ints exactly as received, with no range check. Any value that is never set stays
	 * 0.
	 */
	private int activePromotions;
	private int ignoresPromotionsIfContract;
	private int contractsUpFixed;
	private int advantageousCond;

	// Methods/Modules
	private String loginUrl;

	// Currency
	private String currency;

	/**
	 * Constructor for the class.
	 */
	private VendorConfigurations() {
		super();
	}

	/**
	 * @return the vendor configurations instance.
	 */
	public static VendorConfigurations getInstance() {
		// The instance is created once, when the class loads, so every caller shares the same
		// fields. setConfigs can swap it, and after that this returns whatever was last set, null
		// included. References taken earlier still point to the old object.
		return configs;
	}

	/**
	 * @return the terminalID
	 */
	public int getTerminalID() {
		return terminalID;
	}

	/**
	 * @param terminalID
	 *            the terminalID to set
	 */
	public void setTerminalID(int terminalID) {
		Log.v(TAG, "Will set the terminal id to " + terminalID);
		this.terminalID = terminalID;
	}

	/**
	 * @return the operatorName
	 */
	public String getOperatorName() {
		return operatorName;
	}

	/**
	 * @param operatorName
	 *            the operatorName to set
	 */
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	/**
	 * @return the processes
	 */
	public boolean isProcesses() {
		return processes;
	}

	/**
	 * @param processes
	 *            the processes to set
	 */
	public void setProcesses(boolean processes) {
		this.processes = processes;
	}

	/**
	 * @return the operatorID
	 */
	public int getOperatorID() {
		return operatorID;
	}

	/**
	 * @param operatorID
	 *            the operatorID to set
	 */
	public void setOperatorID(int operatorID) {
		this.operatorID = operatorID;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the sellerID
	 */
	public int getSellerID() {
		return sellerID;
	}

	/**
	 * @param sellerID
	 *            the sellerID to set
	 */
	public void setSellerID(int sellerID) {
		this.sellerID = sellerID;
	}

	/**
	 * @return the costResp
	 */
	public int getCostResp() {
		return costResp;
	}

	/**
	 * @param costResp
	 *            the costResp to set
	 */
	public void setCostResp(int costResp) {
		this.costResp = costResp;
	}

	/**
	 * @return the classifyOffers
	 */
	public boolean isClassifyOffers() {
		return classifyOffers;
	}

	/**
	 * @param classifyOffers
	 *            the classifyOffers to set
	 */
	public void setClassifyOffers(boolean classifyOffers) {
		this.classifyOffers = classifyOffers;
	}

	/**
	 * @return the makeDiscount
	 */
	public boolean isMakeDiscount() {
		return makeDiscount;
	}

	/**
	 * @param makeDiscount
	 *            the makeDiscount to set
	 */
	public void setMakeDiscount(boolean makeDiscount) {
		this.makeDiscount = makeDiscount;
	}

	/**
	 * @return the rejectOutOfStandard
	 */
	public boolean isRejectOutOfStandard() {
		return rejectOutOfStandard;
	}

	/**
	 * @param rejectOutOfStandard
	 *            the rejectOutOfStandard to set
	 */
	public void setRejectOutOfStandard(boolean rejectOutOfStandard) {
		this.rejectOutOfStandard = rejectOutOfStandard;
	}

	/**
	 * @return the makeOffers
	 */
	public boolean isMakeOffers() {
		return makeOffers;
	}

	/**
	 * @param makeOffers
	 *            the makeOffers to set
	 */
	public void setMakeOffers(boolean makeOffers) {
		this.makeOffers = makeOffers;
	}

	/**
	 * @return the sellerCode
	 */
	public String getSellerCode() {
		return sellerCode;
	}

	/**
	 * @param sellerCode
	 *            the sellerCode to set
	 */
	public void setSellerCode(String sellerCode) {
		this.sellerCode = sellerCode;
	}

	/**
	 * @return the serie
	 */
	public String getSerie() {
		return serie;
	}

	/**
	 * @param serie
	 *            the serie to set
	 */
	public void setSerie(String serie) {
		this.serie = serie;
	}

	/**
	 * @return the configs
	 */
	public static VendorConfigurations getConfigs() {
		// Reads the same field as getInstance, so both always return the same object.
		return configs;
	}

	/**
	 * @param configs
	 *            the configs to set
	 */
	public static void setConfigs(VendorConfigurations configs) {
		// Replaces the shared instance for every later getInstance and getConfigs call. Passing
		// null makes both return null. Values set on the replaced object are not carried over.
		VendorConfigurations.configs = configs;
	}

	/**
	 * @return the opportunities
	 */
	public boolean isOpportunities() {
		return opportunities;
	}

	/**
	 * @param opportunities
	 *            the opportunities to set
	 */
	public void setOpportunities(boolean opportunities) {
		this.opportunities = opportunities;
	}

	/**
	 * @return the documents
	 */
	public boolean isDocuments() {
		return documents;
	}

	/**
	 * @param documents
	 *            the documents to set
	 */
	public void setDocuments(boolean documents) {
		this.documents = documents;
	}

	/**
	 * @return the costs
	 */
	public boolean isCosts() {
		return costs;
	}

	/**
	 * @param costs
	 *            the costs to set
	 */
	public void setCosts(boolean costs) {
		this.costs = costs;
	}

	/**
	 * @return the sales
	 */
	public boolean isSales() {
		return sales;
	}

	/**
	 * @param sales
	 *            the sales to set
	 */
	public void setSales(boolean sales) {
		this.sales = sales;
	}

	/**
	 * @return the upFormat
	 */
	public String getUpFormat() {
		return upFormat;
	}

	/**
	 * @param decimals
	 *            the upDecimal to set
	 */
	public void setUpFormat(int decimals) {
		this.upDecimal = decimals;
		this.upFormat = (decimals > 0) ? "0." : "0";
		for (int u = 0; u < decimals; u++) {
			this.upFormat += "0";
		}
	}
	
	/**
	 * @return the calcFormat
	 */
	public String getCalcFormat() {
		return calcFormat;
	}

	/**
	 * @param decimals unused; the calc format always uses two decimals
	 */
	public void setCalcFormat(int decimals) {
		this.calcDecimal = 2;
		// With calcDecimal at 2 this yields "%.2f", a String.format pattern with two decimals.
		this.calcFormat = "%." + calcDecimal + "f";
	}

	/**
	 * @return the amtFormat
	 */
	public String getAmtFormat() {
		return amtFormat;
	}

	/**
	 * @param decimals
	 *            the number of decimals of the amtFormat
	 */
	public void setAmtFormat(int decimals) {
		// Unlike setCalcFormat, both the count and the pattern follow the argument here.
		this.amtDecimal = decimals;
		this.amtFormat = "0.";
		// Adds one zero per decimal, so 3 gives "0.000" and 2 gives "0.00". With 0 or a negative
		// count the loop does not run and the pattern stays "0.", while amtDecimal still keeps the
		// value passed.
		for (int u = 0; u < decimals; u++) {
			this.amtFormat += "0";
		}
	}

	/**
	 * @return the upDecimal
	 */
	public int getUpDecimal() {
		return upDecimal;
	}

	/**
	 * @return the calcDecimal
	 */
	public int getCalcDecimal() {
		return calcDecimal;
	}
	
	/**
	 * @return the amtDecimal
	 */
	public int getAmtDecimal() {
		return amtDecimal;
	}
	
	/**
	 * @return the activeContracts
	 */
	public int getActiveContracts() {
		return activeContracts;
	}

	/**
	 * @param activeContracts
	 *            the activeContracts to set
	 */
	public void setActiveContracts(int activeContracts) {
		this.activeContracts = activeContracts;
	}

	/**
	 * @return the activePromotions
	 */
	public int getActivePromotions() {
		return activePromotions;
	}

	/**
	 * @param activePromotions
	 *            the activePromotions to set
	 */
	public void setActivePromotions(int activePromotions) {
		this.activePromotions = activePromotions;
	}

	/**
	 * @return the ignoresPromotionsIfContract
	 */
	public int getIgnoresPromotionsIfContract() {
		return ignoresPromotionsIfContract;
	}

	/**
	 * @param ignoresPromotionsIfContract
	 *            the ignoresPromotionsIfContract to set
	 */
	public void setIgnoresPromotionsIfContract(int ignoresPromotionsIfContract) {
		this.ignoresPromotionsIfContract = ignoresPromotionsIfContract;
	}

	/**
	 * @return the contractsUpFixed
	 */
	public int getContractsUpFixed() {
		return contractsUpFixed;
	}

	/**
	 * @param contractsUpFixed
	 *            the contractsUpFixed to set
	 */
	public void setContractsUpFixed(int contractsUpFixed) {
		this.contractsUpFixed = contractsUpFixed;
	}

	/**
	 * @return the advantageousCond
	 */
	public int getAdvantageousCond() {
		return advantageousCond;
	}

	/**
	 * @param advantageousCond
	 *            the advantageousCond to set
	 */
	public void setAdvantageousCond(int advantageousCond) {
		this.advantageousCond = advantageousCond;
	}

	/**
	 * @return the changePrice
	 */
	public boolean isChangePrice() {
		return changePrice;
	}

	/**
	 * @param changePrice
	 *            the changePrice to set
	 */
	public void setChangePrice(boolean changePrice) {
		this.changePrice = changePrice;
	}

	/**
	 * @return if create clients is active.
	 */
	public boolean isCreateClients() {
		return createClients;
	}

	/**
	 * @return the tabAgenda
	 */
	public int getTabAgenda() {
		return tabAgenda;
	}

	/**
	 * @return the tabMessages
	 */
	public int getTabMessages() {
		return tabMessages;
	}

	/**
	 * @return the tabAppointments
	 */
	public int getTabAppointments() {
		return tabAppointments;
	}

	/**
	 * @return the tabRoutes
	 */
	public int getTabRoutes() {
		return tabRoutes;
	}

	/**
	 * @return the tabClients
	 */
	public int getTabClients() {
		return tabClients;
	}

	/**
	 * @return the tabDocuments
	 */
	public int getTabDocuments() {
		return tabDocuments;
	}

	/**
	 * @return the tabOpportunities
	 */
	public int getTabOpportunities() {
		return tabOpportunities;
	}

	/**
	 * @return the tabExpenses
	 */
	public int getTabExpenses() {
		return tabExpenses;
	}

	/**
	 * @return the tabTimesheets
	 */
	public int getTabTimesheets() {
		return tabTimesheets;
	}

	/**
	 * @return the tabProcesses
	 */
	public int getTabProcesses() {
		return tabProcesses;
	}

	/**
	 * @return the tabParts
	 */
	public int getTabParts() {
		return tabParts;
	}

	/**
	 * @param tabAgenda
	 *            the tabAgenda to set
	 */
	public void setTabAgenda(int tabAgenda) {
		this.tabAgenda = tabAgenda;
	}

	/**
	 * @param tabMessages
	 *            the tabMessages to set
	 */
	public void setTabMessages(int tabMessages) {
		this.tabMessages = tabMessages;
	}

	/**
	 * @param tabAppointments
	 *            the tabAppointments to set
	 */
	public void setTabAppointments(int tabAppointments) {
		this.tabAppointments = tabAppointments;
	}

	/**
	 * @param tabRoutes
	 *            the tabRoutes to set
	 */
	public void setTabRoutes(int tabRoutes) {
		this.tabRoutes = tabRoutes;
	}

	/**
	 * @param tabClients
	 *            the tabClients to set
	 */
	public void setTabClients(int tabClients) {
		this.tabClients = tabClients;
	}

	/**
	 * @param tabDocuments
	 *            the tabDocuments to set
	 */
	public void setTabDocuments(int tabDocuments) {
		this.tabDocuments = tabDocuments;
	}

	/**
	 * @param tabOpportunities
	 *            the tabOpportunities to set
	 */
	public void setTabOpportunities(int tabOpportunities) {
		this.tabOpportunities = tabOpportunities;
	}

	/**
	 * @param tabExpenses
	 *            the tabExpenses to set
	 */
	public void setTabExpenses(int tabExpenses) {
		this.tabExpenses = tabExpenses;
	}

	/**
	 * @param tabTimesheets
	 *            the tabTimesheets to set
	 */
	public void setTabTimesheets(int tabTimesheets) {
		this.tabTimesheets = tabTimesheets;
	}

	/**
	 * @param tabProcesses
	 *            the tabProcesses to set
	 */
	public void setTabProcesses(int tabProcesses) {
		this.tabProcesses = tabProcesses;
	}

	/**
	 * @param tabParts
	 *            the tabParts to set
	 */
	public void setTabParts(int tabParts) {
		this.tabParts = tabParts;
	}

	/**
	 * @return the tabProcessDocs
	 */
	public int getTabProcessDocs() {
		return tabProcessDocs;
	}

	/**
	 * @param tabProcessDocs
	 *            the tabProcessDocs to set
	 */
	public void setTabProcessDocs(int tabProcessDocs) {
		this.tabProcessDocs = tabProcessDocs;
	}

	/**
	 * @return the warehouse
	 */
	public String getWarehouse() {
		return warehouse;
	}

	/**
	 * @param warehouse
	 *            the warehouse to set
	 */
	public void setWarehouse(String warehouse) {
		this.warehouse = warehouse;
	}

	/**
	 * @return the tabResources
	 */
	public int getTabResources() {
		return tabResources;
	}

	/**
	 * @param tabResources
	 *            the tabResources to set
	 */
	public void setTabResources(int tabResources) {
		this.tabResources = tabResources;
	}

	/**
	 * @return the tabForms
	 */
	public int getTabForms() {
		return tabForms;
	}

	/**
	 * @param tabForms
	 *            the tabForms to set
	 */
	public void setTabForms(int tabForms) {
		this.tabForms = tabForms;
	}

	/**
	 * @return the tabOperations
	 */
	public int getTabOperations() {
		return tabOperations;
	}

	/**
	 * @param tabOperations
	 *            the tabOperations to set
	 */
	public void setTabOperations(int tabOperations) {
		this.tabOperations = tabOperations;
	}

	/**
	 * @return the tabAttachDocs
	 */
	public int getTabAttachDocs() {
		return tabAttachDocs;
	}

	/**
	 * @param tabAttachDocs
	 *            the tabAttachDocs to set
	 */
	public void setTabAttachDocs(int tabAttachDocs) {
		this.tabAttachDocs = tabAttachDocs;
	}

	/**
	 * @return the loginUrl
	 */
	public String getLoginUrl() {
		return loginUrl;
	}

	/**
	 * @param loginUrl
	 *            the loginUrl to set
	 */
	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	/**
	 * @return the tabCatalog
	 */
	public int getTabCatalog() {
		return tabCatalog;
	}

	/**
	 * @param tabCatalog the tabCatalog to set
	 */
	public void setTabCatalog(int tabCatalog) {
		this.tabCatalog = tabCatalog;
	}

	/**
	 * @return the currency
	 */
	public String getCurrency() {
		return currency;
	}

	/**
	 * @param currency the currency to set
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * Activates the module with the given code.
	 * 
	 * @param module
	 *            the module code ("01" to "05")
	 */
	public void activateModule(String module) {

		// Each comparison trims first, so " 02 " activates the documents module. A null module
		// throws NullPointerException from trim, and any code other than "01" to "05" changes
		// nothing. Flags are only ever set to true, so modules activated earlier stay on; call
		// clearModules first to apply a fresh set of codes.
		if ("01".equals(module.trim())) {

			setOpportunities(true);

		} else if ("02".equals(module.trim())) {

			setDocuments(true);

		} else if ("03".equals(module.trim())) {

			setProcesses(true);

		} else if ("04".equals(module.trim())) {

			setCosts(true);

		} else if ("05".equals(module.trim())) {

			setSales(true);

		}
	}

	/**
	 * Clears all the available modules. 
	 */
	public void clearModules() {
		// Resets exactly the five flags that activateModule can set. Other settings, such as the
		// tab values and formats, are kept.
		setOpportunities(false);
		setDocuments(false);
		setProcesses(false);
		setCosts(false);
		setSales(false);
	}
	
	/**
	 * @return the tabMaps
	 */
	public int getTabMaps() {
		return tabMaps;
	}

	/**
	 * @param tabMaps the tabMaps to set
	 */
	public void setTabMaps(int tabMaps) {
		this.tabMaps = tabMaps;
	}
	
	/**
	 * @return the createNewProcess
	 */
	public boolean isCreateNewProcess() {
		return createNewProcess;
	}

	/**
	 * @param createNewProcess the createNewProcess to set
	 */
	public void setCreateNewProcess(boolean createNewProcess) {
		this.createNewProcess = createNewProcess;
	}

	
}
