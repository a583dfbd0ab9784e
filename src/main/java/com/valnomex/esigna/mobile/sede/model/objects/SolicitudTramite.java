/*
 * Holds one record with lists of Evento, Registro and Documento objects, a Pago, text fields, a
 * creation value, a status code and an anonymous flag, as a serializable bean. Its fields are
 * public and also reachable through getters and setters. The only logic turns the numeric status
 * into display text from Android string resources, which is why that method takes a Context.
 */
package com.valnomex.esigna.mobile.sede.model.objects;

import android.content.Context;

import app.resources.StringIds;

import java.io.Serializable;
import java.util.List;

public class SolicitudTramite implements Serializable
{
	/**
	 * Java serialization checks this value when reading objects back. Changing it breaks
	 * deserialization of instances stored earlier.
	 */
	public static final long serialVersionUID = -5598656757005590386L;
	
	public int id;
	public List<Evento> events;
	public List<Registro> reg;
	public Pago pago;
	public String asunto;
	public int idTmt;
	public String tit;
	public List<Documento> docs;
	public String numReg;
	public long cDate;
	public String interesado;
	public String idExp;
	public int status;
	public boolean anonymous;
	
	public SolicitudTramite()
	{
		super();
	}
	
	public String getAsunto() 
	{
		return asunto;
	}
	
	/**
	 * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
	 * object; the same holds for events and reg.
	 */
	public List<Documento> getDocs()
	{
		return docs;
	}
	
	public List<Evento> getEvents()
	{
		return events;
	}
	
	public int getId()
	{
		return id;
	}
	
	public String getIdExp() 
	{
		return idExp;
	}
	public int getIdTmt()
	{
		return idTmt;
	}
	
	public String getInteresado() 
	{
		return interesado;
	}
	
	public String getNumReg()
	{
		return numReg;
	}
	
	public Pago getPago() 
	{
		return pago;
	}

	public List<Registro> getReg() 
	{
		return reg;
	}
	
	public int getStatus() 
	{
		return status;
	}
	
	/**
	 * Maps status 0 to 4 onto the resources estado_tramite_0 to estado_tramite_4 through
	 * context.getString, so the text follows the current locale. Any other value, such as 5 or -1,
	 * gives "-" without touching the context. Cases 0 to 4 need a non-null context.
	 */
	public String getStatusToString(Context context)
	{
		// The empty initial value is never returned, because every case and the default assign
		// res.
		String res = "";
		switch(status)
		{
			case 0:
				res = context.getString(StringIds.estado_tramite_0);
				break;
			case 1:
				res = context.getString(StringIds.estado_tramite_1);
				break;
			case 2:
				res = context.getString(StringIds.estado_tramite_2);
				break;
			case 3:
				res = context.getString(StringIds.estado_tramite_3);
				break;
			case 4:
				res = context.getString(StringIds.estado_tramite_4);
				break;
			default:
				res = "-";
				break;
		}
		
		return res;
	}
	
	public String getTit()
	{
		return tit;
	}
	
	public long getcDate()
	{
		return cDate;
	}
	
	public boolean isAnonymous() 
	{
		return anonymous;
	}

	public void setAnonymous(boolean anonymous)
	{
		this.anonymous = anonymous;
	}

	public void setAsunto(String asunto)
	{
		this.asunto = asunto;
	}
	
	public void setDocs(List<Documento> docs)
	{
		this.docs = docs;
	}

	public void setEvents(List<Evento> events) 
	{
		this.events = events;
	}

	public void setId(int id) 
	{
		this.id = id;
	}
	
	public void setIdExp(String idExp)
	{
		this.idExp = idExp;
	}

	public void setIdTmt(int idTmt)
	{
		this.idTmt = idTmt;
	}

	public void setInteresado(String interesado)
	{
		this.interesado = interesado;
	}

	public void setNumReg(String numReg)
	{
		this.numReg = numReg;
	}

	public void setPago(Pago pago)
	{
		this.pago = pago;
	}

	public void setReg(List<Registro> reg) 
	{
		this.reg = reg;
	}

	public void setStatus(int status) 
	{
		this.status = status;
	}

	public void setTit(String tit) 
	{
		this.tit = tit;
	}

	public void setcDate(long cDate) 
	{
		this.cDate = cDate;
	}
}
