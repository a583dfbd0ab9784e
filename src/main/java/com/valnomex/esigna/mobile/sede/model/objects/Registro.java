package com.valnomex.esigna.mobile.sede.model.objects;

import java.io.Serializable;

/**
 * Register entry with a title and a url. mimeType is only set through its setter.
 */
public class Registro implements Serializable {

    public static final long serialVersionUID = -2429263928030644870L;

    public String tit;
    public String urlReg;
    public String mimeType;

    public Registro(String tit, String urlReg) {
        this.tit = tit;
        this.urlReg = urlReg;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getTit() {
        return this.tit;
    }

    public String getUrlReg() {
        return this.urlReg;
    }

    public void setMimeType(String type) {
        this.mimeType = type;
    }

    public void setTit(String tit) {
        this.tit = tit;
    }

    public void setUrlReg(String urlReg) {
        this.urlReg = urlReg;
    }

    // construye el nombre uniendo con "-" los segmentos numericos de la url
    public String urlToFilename() {
        // urlReg must be non-null. "/reg/45/doc/9" becomes "45-9".
        String filename = getUrlReg().replace("/", "-");
        String[] opts = filename.split("-");
        if (opts.length > 0) {
            String aux = "";
            for (String s : opts) {
                try {
                    int i = Integer.parseInt(s);
                    aux = aux + i + "-";
                } catch (NumberFormatException e) {

                }
            }
            // A url with no numeric segment leaves aux empty and keeps the dashed url as the name.
            if (!aux.isEmpty()) filename = aux.substring(0, aux.length() - 1);
        }
        return filename;
    }

}
