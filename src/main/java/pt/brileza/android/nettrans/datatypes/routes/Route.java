/*
 * Immutable route record that implements Serializable with a fixed serialVersionUID, so serialized
 * forms keep matching while the fields stay the same.
 */
package pt.brileza.android.nettrans.datatypes.routes;

import java.io.Serializable;

public class Route implements Serializable{

	private static final long serialVersionUID = -8138543658426726665L;
	private int id;
	private int salesupID;
	private String code;
	private String name;
	
	public Route(int id ,int salesupID, String code, String name){
		
		this.id = id;
		this.salesupID = salesupID;
		this.code = code;
		this.name = name;
	}
	
	public int getId() {
		return id;
	}

	public int getSalesupID() {
		return salesupID;
	}

	public String getCode() {
		return code;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Joins code and name with " - ", so code R1 and name North give "R1 - North".
	 */
	@Override
	public String toString(){
		return code + " - " + name;
	}
}
