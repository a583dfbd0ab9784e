/*
 * Holds one draft as a Serializable bean: its ids, status, form data and lists of required,
 * optional and conditional documents. It also keeps, outside the object, a per-draft list of
 * pending additional documents in the app preferences. That list is stored as a hex string of a
 * serialized ArrayList under "adicionales_" plus idLoc when anonymous is true, or plus id
 * otherwise. anonymous and the matching id must therefore be set before any of the get, add or
 * remove methods run. tratarStatus reads the status prefix to build an Intent for the screen that
 * continues the draft, and passes this draft along as the "borrador" extra.
 */
package com.valnomex.esigna.mobile.sede.model.objects;

import android.content.Context;
import android.content.Intent;

import app.util.AppHelper;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.views.activities.ConfirmacionActivity;
import com.valnomex.esigna.mobile.sede.views.activities.FormularioBorradorActivity;
import com.valnomex.esigna.mobile.sede.views.activities.MenuActivity;
import com.valnomex.esigna.mobile.sede.views.activities.SeleccionDocumentoActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Borrador implements Serializable {

    /**
     * Values meant for the origen field; nothing here checks that origen holds one of them.
     */
    public static final int ORIGEN_TRAMITES = 1;
    public static final int ORIGEN_CARPETA_CIUDADANA = 2;

    public static final long serialVersionUID = -6443931513483986660L;
    /**
     * Prefix of the preference key for pending additional documents: a registered draft with id 42
     * uses "adicionales_42", and an anonymous one with idLoc "abc" uses "adicionales_abc".
     */
    public static final String ADICIONALES_PREFERENCE = "adicionales_";

    public int id;
    public int idSol;
    public String idLoc; // identificador local del borrador creado para usuarios anonimos
    public boolean anonymous; // true si es un borrador para usuarios anonimos, false en otro caso
    public long cDate;
    public int idTmt;
    public String nomTramite;
    public String status;
    public int origen;
    public int idUser;
    public boolean isNew;
    public String urlProof;
    public boolean allowOptDocs;
    public String form;
    public String security;
    public String pasoSubForm;
    public List<Documento> docs;
    public List<Documento> optDocs;
    public List<CondicionDocumento> condDoc;

    public Borrador() {
    }


    public boolean allowOptDocs() {
        return this.allowOptDocs;
    }

    /**
     * Builds a relative path with no host: anonymous with idLoc "abc" and idDoc 3 gives
     * "/drafts/abc/docs/adicional_3"; user 7, draft 12 gives
     * "/users/7/drafts/12/docs/adicional_3".
     */
    public String generaUrlParaDocAdicional(int idDoc) {
        String url = "";
        if (isAnonymous()) {
            url = url + "/drafts/" + getIdLoc();
        } else {
            url = url + "/users/" + getIdUser() + "/drafts/" + getId();
        }
        url = url + "/docs/adicional_" + idDoc;
        return url;
    }

    /**
     * Returns null both when nothing is stored and when the stored value cannot be deserialized or
     * cast, so callers must treat null as "no pending documents". A stored empty list comes back
     * empty, not null.
     */
    public ArrayList<Documento> getAdicionalesPendientes(Context c) {
        ArrayList<Documento> list = null;

        String key = null;
        if (anonymous) {
            key = ADICIONALES_PREFERENCE + idLoc;
        } else {
            key = ADICIONALES_PREFERENCE + id;
        }
        String serialized = Statics.getPrefs(c).getString(key, null);
        if (serialized != null) {
            try {
                // The cast is checked only against ArrayList; element types are not verified here.
                list = (ArrayList<Documento>) AppHelper.deserializeFromHex(serialized);
            } catch (Exception e) {
                list = null;
            }
        }

        return list;
    }

    public List<CondicionDocumento> getCondDoc() {
        return condDoc;
    }

    public List<Documento> getDocs() {
        return docs;
    }

    /**
     * The description key depends only on the file name, not on this draft, so two drafts sharing
     * a file name share one description. Returns "" when none is set.
     */
    public String getFileDescription(Context ctx, String filename) {
        return Statics.getPrefs(ctx).getString(filename.concat("_desc"), "");
    }

    public String getForm() {
        return this.form;
    }

    public int getId() {
        return this.id;
    }

    public String getIdLoc() {
        return this.idLoc;
    }

    public int getIdSol() {
        return this.idSol;
    }

    public int getIdTmt() {
        return this.idTmt;
    }

    public int getIdUser() {
        return this.idUser;
    }

    public String getNomTramite() {
        return this.nomTramite;
    }

    public List<Documento> getOptDocs() {
        return this.optDocs;
    }

    public int getOrigen() {
        return this.origen;
    }

    public String getPasoSubForm() {
        return pasoSubForm;
    }

    public String getSecurity() {
        return this.security;
    }

    public String getStatus() {
        return this.status;
    }

    public String getUrlProof() {
        return this.urlProof;
    }

    public long getcDate() {
        return this.cDate;
    }

    /**
     * A document counts as pending only if it is in the stored list, matched through
     * Documento.equals (by url), and its local file still exists.
     */
    public boolean isAdicionalPendiente(Context c, Documento doc) {
        boolean isPending = false;
        ArrayList<Documento> pending = getAdicionalesPendientes(c);

        if (pending != null && !pending.isEmpty()) {
            if (pending.contains(doc)) {
                // The path comes from the argument doc, not from the stored copy that matched it
                // by url.
                File f = new File(doc.getFileName());
                isPending = f.exists();
            }
        }

        return isPending;
    }

    public boolean isAllowOptDocs() {
        return this.allowOptDocs;
    }

    public boolean isAnonymous() {
        return this.anonymous;
    }

    public boolean isNew() {
        return this.isNew;
    }

    /**
     * Appends with no duplicate check, so adding the same url twice stores it twice. Returns the
     * commit() result, which is false if the write fails. Returns false as well when serialization
     * throws.
     */
    public boolean addAdicionalPendiente(Context c, Documento doc) {
        ArrayList<Documento> list = getAdicionalesPendientes(c);

        if (list == null) {
            list = new ArrayList<Documento>();
        }

        list.add(doc);
        String key = null;
        if (anonymous) {
            key = ADICIONALES_PREFERENCE + idLoc;
        } else {
            key = ADICIONALES_PREFERENCE + id;
        }

        try {
            String serialized = AppHelper.serializeToHex(list);
            return Statics.getPrefsEditor(c).putString(key, serialized).commit();
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Removes only the first entry equal to doc. Removing the last entry stores an empty list
     * rather than deleting the key. true means the list was changed; apply() gives no write result
     * to report.
     */
    public boolean removeAdicionalPendiente(Context c, Documento doc) {
        ArrayList<Documento> list = getAdicionalesPendientes(c);

        if (list != null && !list.isEmpty()) {
            if (list.remove(doc)) {
                String key = null;
                if (anonymous) {
                    key = ADICIONALES_PREFERENCE + idLoc;
                } else {
                    key = ADICIONALES_PREFERENCE + id;
                }

                try {
                    String serialized = AppHelper.serializeToHex(list);
                    Statics.getPrefsEditor(c).putString(key, serialized).apply();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Reads the key first so that remove is only issued when a value exists.
     */
    public void removeAdicionalesPendientes(Context c) {
        String key = null;
        if (anonymous) {
            key = ADICIONALES_PREFERENCE + idLoc;
        } else {
            key = ADICIONALES_PREFERENCE + id;
        }

        String get = Statics.getPrefs(c).getString(key, null);

        if (get != null) {
            Statics.getPrefsEditor(c).remove(key).apply();
        }
    }

    public void removeFileDescription(Context ctx, String filename) {
        Statics.getPrefsEditor(ctx).remove(filename.concat("_desc")).apply();
    }

    public void setAllowOptDocs(boolean allowOptDocs) {
        this.allowOptDocs = allowOptDocs;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setCondDoc(List<CondicionDocumento> condDoc) {
        this.condDoc = condDoc;
    }

    public void setDocs(List<Documento> docs) {
        this.docs = docs;
    }

    /**
     * Same key scheme as getFileDescription and removeFileDescription: filename + "_desc".
     */
    public void setFileDescription(Context ctx, String filename, String description) {
        Statics.getPrefsEditor(ctx).putString(filename.concat("_desc"), description).apply();
    }

    public void setForm(String form) {
        this.form = form;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdLoc(String idLoc) {
        this.idLoc = idLoc;
    }

    public void setIdSol(int idSol) {
        this.idSol = idSol;
    }

    public void setIdTmt(int idTmt) {
        this.idTmt = idTmt;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setNomTramite(String nomTramite) {
        this.nomTramite = nomTramite;
    }

    public void setOptDocs(List<Documento> optDocs) {
        this.optDocs = optDocs;
    }

    public void setOrigen(int origen) {
        this.origen = origen;
    }

    public void setPasoSubForm(String pasoSubForm) {
        this.pasoSubForm = pasoSubForm;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public void setStatus(String estado) {
        this.status = estado;
    }

    public void setUrlProof(String url) {
        this.urlProof = url;
    }

    public void setcDate(long cDate) {
        this.cDate = cDate;
    }

    /**
     * Uses the same three fields as equals, so equal drafts share a hash. Changing id, idLoc or
     * status, which tratarStatus may do, moves a draft that sits in a hashed collection.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (idLoc != null ? idLoc.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a subclass instance never equals a Borrador.
        if (o == null || Borrador.class != o.getClass()) return false;

        Borrador borrador = (Borrador) o;

        if (id != borrador.id) return false;
        if (idLoc != null ? !idLoc.equals(borrador.idLoc) : borrador.idLoc != null) return false;
        return status != null ? status.equals(borrador.status) : borrador.status == null;
    }

    /**
     * Picks the next screen from the first character of status. "1.3" opens
     * FormularioBorradorActivity with extra "paso" = "3". Status "2…" opens
     * SeleccionDocumentoActivity and "3…" opens ConfirmacionActivity. Any other prefix, including
     * the "-1" set for null, opens MenuActivity without the draft. An empty status makes
     * substring(0, 1) throw StringIndexOutOfBoundsException.
     */
    public Intent tratarStatus(Context c) {
        Intent i = new Intent();
        boolean add = true;

        if (status == null) {
            // Writes the field itself, so the draft keeps "-1" after this call and its equals and
            // hashCode change.
            status = "-1";
        }

        switch (status.substring(0, 1)) { // "status" esta pensado para que el campo tenga el siguiente formato "X.Resto-Del-String"
            case "1": // formulario
                // Only a default branch exists, so every status starting with "1" takes it.
                switch (status) {

                    default:
                        i.setClass(c, FormularioBorradorActivity.class);
                        // Splits on a literal dot. "1.2.x" yields "2" as the step; a bare "1" has
                        // a single part and no "paso" extra.
                        String[] opts = status.split("\\.");
                        if (opts.length > 1) {
                            i.putExtra("paso", opts[1]);
                        }
                        break;

                }
                break;

            case "2": // seleccion de documentos
                i.setClass(c, SeleccionDocumentoActivity.class);

                break;

            case "3": // confirmacion
                i.setClass(c, ConfirmacionActivity.class);
                break;

            default:
                i.setClass(c, MenuActivity.class);
                add = false;
                break;
        }

        if (add) {
            // Only the three recognised prefixes attach the draft; the menu Intent carries no
            // extra.
            i.putExtra("borrador", this);
        }

        return i;
    }


}
