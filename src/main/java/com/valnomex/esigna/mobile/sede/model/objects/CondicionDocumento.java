/*
 * Groups documents under one condition id with a description and two boolean flags, as a plain
 * Serializable bean. equals and hashCode use idCond alone, so two instances with the same idCond
 * match in sets, maps and contains() even when their descriptions or document lists differ.
 */
package com.valnomex.esigna.mobile.sede.model.objects;

import java.io.Serializable;
import java.util.List;

public class CondicionDocumento implements Serializable {

	public static final long serialVersionUID = -7893481110454999207L;
	
	public int idCond;
	public String condDesc;
	public List<Documento> docs;
	public boolean flag;
	public boolean readOnly;
	
	public CondicionDocumento(){
		
	}
	
	public String getCondDesc() {
		return condDesc;
	}
	
	public List<Documento> getDocs() {
		return docs;
	}
	
	public int getIdCond() {
		return idCond;
	}
	
	public boolean isFlag() {
		return flag;
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}
	
	public void setCondDesc(String condDesc) {
		this.condDesc = condDesc;
	}
	
	public void setDocs(List<Documento> docs) {
		this.docs = docs;
	}
	
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public void setIdCond(int idCond) {
		this.idCond = idCond;
	}
	
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	@Override
    public int hashCode() {
        // Returns idCond directly, which agrees with equals because equality compares only that
        // field.
        return idCond;
    }

    @Override
    public boolean equals(Object o) {
        // self check
        if (this == o)
            return true;
        // null check
        if (o == null)
            return false;
        // type check and cast
        if (CondicionDocumento.class != o.getClass())
            return false;

        CondicionDocumento other = (CondicionDocumento) o;
        return idCond == other.idCond;
    }
}
