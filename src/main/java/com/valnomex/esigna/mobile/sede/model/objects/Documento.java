/*
 * Describes one document of a draft: its metadata, its server url, and the local fileName of the
 * attached file. Identity rests on url alone, since equals and hashCode ignore every other field.
 * Borrador's pending-document lookups therefore match documents by url. urlToFilename derives a
 * short local name from the numeric segments of the url. Each constructor sets only some fields
 * and leaves the rest null, false or 0.
 */
package com.valnomex.esigna.mobile.sede.model.objects;

import java.io.Serializable;

public class Documento implements Serializable {

    public static final long serialVersionUID = -63210723117406470L;

    public String description;
    public String extensions;
    public String mimeType;
    public String url;
    public int maxSize;
    public boolean required;
    public String fileName;
    public String name;
    public boolean status;
    public boolean adicional;
    /** Id of a personal document as the server sends it; deleting the document puts it in the path. */
    public String id;

    /**
     * Leaves url null, and every Documento with a null url is equal to every other one.
     */
    public Documento(String name, String fileName) {
        this.name = name;
        this.fileName = fileName;
    }

    /**
     * Sets url, which is the field that decides equality.
     */
    public Documento(String name, String url, boolean status) {
        this.name = name;
        this.url = url;
        this.status = status;
    }

    public String getDescription() {
        return this.description;
    }

    public String getId() {
        return this.id;
    }

    public String getExtensions() {
        return this.extensions;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getMaxSize() {
        return this.maxSize;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getName() {
        return this.name;
    }

    public boolean getStatus() {
        return this.status;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isAdicional() {
        return this.adicional;
    }

    public boolean isRequired() {
        return this.required;
    }

    public boolean isStatus() {
        return this.status;
    }

    public void setAdicional(boolean adicional) {
        this.adicional = adicional;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtensions(String extensions) {
        this.extensions = extensions;
    }

    public void setFileName(String filename) {
        this.fileName = filename;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setStatus(boolean estado) {
        this.status = estado;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // construye el nombre uniendo con "-" los segmentos numericos de la url
    public String urlToFilename() {
        // Example: "/users/7/drafts/12/docs/adicional_3" becomes
        // "-users-7-drafts-12-docs-adicional_3". Of its parts only "7" and "12" parse as ints,
        // which gives "7-12". A null url throws NullPointerException here.
        String filename = getUrl().replace("/", "-");
        String[] opts = filename.split("-");
        // split drops trailing empty strings, so a url of only slashes such as "/" gives zero
        // parts and the name stays "-".
        if (opts.length > 0) {
            String aux = "";
            for (String s : opts) {
                try {
                    // parseInt normalises "007" to 7. A segment too large for an int throws
                    // NumberFormatException and is skipped like text.
                    int i = Integer.parseInt(s);
                    aux = aux + i + "-";
                } catch (NumberFormatException e) {

                }
            }
            // Strips the trailing "-". A url with no numeric segment leaves aux empty and keeps
            // the dashed url as the name.
            if (!aux.isEmpty()) filename = aux.substring(0, aux.length() - 1);
        }
        return filename;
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
        if (Documento.class != o.getClass())
            return false;

        Documento other = (Documento) o;
        // Only url is compared; two entries with different names or files but the same url are
        // equal.
        return (url != null ? url.equals(other.url) : other.url == null);
    }

    @Override
    public int hashCode() {
        return (url != null ? url.hashCode() : 0);
    }


}
