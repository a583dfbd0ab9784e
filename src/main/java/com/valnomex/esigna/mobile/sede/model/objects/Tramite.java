/*
 * Describes one item with categories, a title, short and long descriptions, an array of
 * presentation flags, a security string, form identifiers, an external URL, a state and a hidden
 * flag, as a serializable bean. Besides the accessors, canBeMadeOnline reads one fixed slot of the
 * flag array. A second constructor fills most fields in a single call.
 */
package com.valnomex.esigna.mobile.sede.model.objects;

import java.io.Serializable;

public class Tramite implements Serializable
{
	public static final long serialVersionUID = -4995469656832769098L;
	
	/**
	 * A value for state; nothing in this class compares state against it.
	 */
	public static final int ESTADO_PUBLICADO	= 5;
	
	public int id;
	public String[] cat;
	public String title;
	public String shortDesc;
	public String longDesc;
	/**
	 * Exposed through getPresentacionTramite and setPresentacionTramite rather than accessors
	 * named after the field. canBeMadeOnline needs it to have at least five entries.
	 */
	public boolean presType[];
	public String security;
	public int idForm;
	public int idFormTasas;
	public int idFormDocuments;
	public String externalUrl;
	public int state;
	/**
	 * Starts true, so an instance is hidden until setOculto(false) is called; neither constructor
	 * changes it.
	 */
	public boolean oculto = true;
	
	public Tramite()
	{
		super();
	}
	
	/**
	 * Reads index 4 of presType. A null array throws NullPointerException, and one with fewer than
	 * five entries throws ArrayIndexOutOfBoundsException.
	 */
	public boolean canBeMadeOnline()
	{
		return presType[4];
	}
	
	public String[] getCat()
	{
		return cat;
	}
	
	public String getExternalUrl()
	{
		return externalUrl;
	}
	
	public int getId()
	{
		return id;
	}
	
	public int getIdForm()
	{
		return idForm;
	}
	
	public int getIdFormDocuments() {
		return idFormDocuments;
	}

	public int getIdFormTasas() {
		return idFormTasas;
	}
	
	public String getLongDesc() 
	{
		return longDesc;
	}
	
	public boolean[] getPresentacionTramite()
	{
		return presType;
	}
	
	public String getSecurity()
	{
		return security;
	}
	
	public String getShortDesc()
	{
		return shortDesc;
	}
	
	public int getState()
	{
		return state;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public boolean isOculto() {
		return oculto;
	}
	
	public void setCat(String[] cat)
	{
		this.cat = cat;
	}
	
	public void setExternalUrl(String externalUrl)
	{
		this.externalUrl = externalUrl;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public void setIdForm(int idForm) 
	{
		this.idForm = idForm;
	}
	
	public void setIdFormDocuments(int idFormDocuments) {
		this.idFormDocuments = idFormDocuments;
	}

	public void setIdFormTasas(int idFormTasas) {
		this.idFormTasas = idFormTasas;
	}
	
	public void setLongDesc(String longDesc)
	{
		this.longDesc = longDesc;
	}
	
	public void setOculto(boolean oculto) {
		this.oculto = oculto;
	}
	
	public void setPresentacionTramite(boolean presType[])
	{
		this.presType = presType;
	}
	
	public void setSecurity(String security)
	{
		this.security = security;
	}
	
	public void setShortDesc(String shortDesc)
	{
		this.shortDesc = shortDesc;
	}
	
	public void setState(int state)
	{
		this.state = state;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Leaves idFormTasas, idFormDocuments and state at 0 and oculto at true, so set these
	 * afterwards where they matter. The arrays are stored as passed, so later edits the caller
	 * makes to them show up here.
	 */
	public Tramite(int id, String[] cat, String title, String shortDesc, String longDesc, boolean[] presType, String security, int idForm, String externalUrl) 
	{
		super();
		this.id = id;
		this.cat = cat;
		this.title = title;
		this.shortDesc = shortDesc;
		this.longDesc = longDesc;
		this.presType = presType;
		this.security = security;
		this.idForm = idForm;
		this.externalUrl = externalUrl;
	}
}
