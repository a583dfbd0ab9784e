/*
 * Holds one payment-related event: an action type, a deadline string and a url, all set by the
 * constructor and changeable through setters. The constructor takes any int as typeAction and does
 * not check it against the two constants.
 */
package com.valnomex.esigna.mobile.sede.model.objects;

import java.io.Serializable;

public class Evento implements Serializable {
	
	/**
	 * Values for typeAction.
	 */
	public static final int PP_EVENT_PAYMENT = 0;
	public static final int EVENT_PAYMENT = 1;

	public static final long serialVersionUID = 4725113509838927818L;
	
	public int typeAction;
	public String url;
	public String fechalimite;
	
	public Evento(int typeAction, String fecha, String url){
		this.typeAction = typeAction;
		this.fechalimite = fecha;
		this.url = url;		
	}
	
	public String getFechalimite() {
		return fechalimite;
	}
	
	public int getTypeAction() {
		return typeAction;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setFechalimite(String fechalimite) {
		this.fechalimite = fechalimite;
	}
	
	public void setTypeAction(int typeAction) {
		this.typeAction = typeAction;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

}
