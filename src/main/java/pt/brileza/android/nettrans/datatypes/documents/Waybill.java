/*
 * Carries the transport details of one document as a serializable bean: where and when goods are
 * loaded and unloaded, plus the type, serie and number of the document. It has only the implicit
 * no-argument constructor, so every field starts null and is filled through its setter. The fields
 * mirror the loading and unloading fields of Sale, plus an unload date that Sale lacks.
 */
package pt.brileza.android.nettrans.datatypes.documents;

import java.io.Serializable;

public class Waybill implements Serializable {

	/**
	 * Stays fixed so that serialized instances remain readable while the field set and types are
	 * unchanged; adding, removing or retyping a field changes the serialized form.
	 */
	private static final long serialVersionUID = 2215780763765920852L;
	// Waybill
	private String loadDate;
	private String loadHour;
	private String loadAddress;
	private String loadPostalCode;
	private String loadCity;
	private String unloadDate;
	private String unloadAddress;
	private String unloadPostalCode;
	private String unloadCity;
	// Document
	private String type;
	/**
	 * type, serie and number name the document this waybill belongs to. They are plain strings,
	 * and the setters accept any value, including null.
	 */
	private String serie;
	private String number;

	public String getLoadDate() {
		return loadDate;
	}

	public void setLoadDate(String loadDate) {
		this.loadDate = loadDate;
	}

	public String getLoadHour() {
		return loadHour;
	}

	public void setLoadHour(String loadHour) {
		this.loadHour = loadHour;
	}

	public String getLoadAddress() {
		return loadAddress;
	}

	public void setLoadAddress(String loadAddress) {
		this.loadAddress = loadAddress;
	}

	public String getLoadPostalCode() {
		return loadPostalCode;
	}

	public void setLoadPostalCode(String loadPostalCode) {
		this.loadPostalCode = loadPostalCode;
	}

	public String getLoadCity() {
		return loadCity;
	}

	public void setLoadCity(String loadCity) {
		this.loadCity = loadCity;
	}

	public String getUnloadDate() {
		return unloadDate;
	}

	public void setUnloadDate(String unloadDate) {
		this.unloadDate = unloadDate;
	}

	public String getUnloadAddress() {
		return unloadAddress;
	}

	public void setUnloadAddress(String unloadAddress) {
		this.unloadAddress = unloadAddress;
	}

	public String getUnloadPostalCode() {
		return unloadPostalCode;
	}

	public void setUnloadPostalCode(String unloadPostalCode) {
		this.unloadPostalCode = unloadPostalCode;
	}

	public String getUnloadCity() {
		return unloadCity;
	}

	public void setUnloadCity(String unloadCity) {
		this.unloadCity = unloadCity;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

}
