/*
 * Holds one payment record as a Serializable bean. Amounts, currency and dates are strings, so
 * nothing here parses, compares or computes them. Its events are kept in an array of Evento.
 */
package com.valnomex.esigna.mobile.sede.model.objects;

import java.io.Serializable;

public class Pago implements Serializable {
	
	public static final long serialVersionUID = 4166702748753007029L;

	public String cus;
	public String estado;
	/**
	 * setEventosPago stores the array reference it receives and getEventosPago returns that same
	 * array, so writes to its elements are seen by every holder of the reference.
	 */
	public Evento[] eventosPago;
	public String fechaLimite;
	public String fechaPago;
	public String importe;
	public String moneda;
	public String numFactura;
	/**
	 * Kept separately from the estado string, and nothing here keeps the two in step.
	 */
	public boolean pagado;
	public String radicado;
	public String referencia;
	public String servicio;
	
	public String getCus() {
		return cus;
	}
	
	public String getEstado() {
		return estado;
	}
	
	public Evento[] getEventosPago() {
		return eventosPago;
	}
	
	public String getFechaLimite() {
		return fechaLimite;
	}
	
	public String getFechaPago() {
		return fechaPago;
	}
	
	public String getImporte() {
		return importe;
	}
	
	public String getMoneda() {
		return moneda;
	}
	
	public String getNumFactura() {
		return numFactura;
	}
	
	public String getRadicado() {
		return radicado;
	}
	
	public String getReferencia() {
		return referencia;
	}
	
	public String getServicio() {
		return servicio;
	}
	
	public boolean isPagado() {
		return pagado;
	}
	
	public void setCus(String cus) {
		this.cus = cus;
	}
	
	public void setEstado(String estado) {
		this.estado = estado;
	}
	
	public void setEventosPago(Evento[] eventos) {
		this.eventosPago = eventos;
	}
	
	public void setFechaLimite(String fecha) {
		this.fechaLimite = fecha;
	}
	
	public void setFechaPago(String fecha) {
		this.fechaPago = fecha;
	}
	
	public void setImporte(String importe) {
		this.importe = importe;
	}
	
	public void setMoneda(String moneda) {
		this.moneda = moneda;
	}
	
	public void setNumFactura(String numFactura) {
		this.numFactura = numFactura;
	}
	
	public void setPagado(boolean pagado) {
		this.pagado = pagado;
	}
	
	public void setRadicado(String radicado) {
		this.radicado = radicado;
	}
	
	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}
	
	public void setServicio(String servicio) {
		this.servicio = servicio;
	}
	
}
