/*
 * Holds a set of configuration values as a serializable bean. These cover URLs and form files, the
 * allowed signature methods, signup and account options, upload limits, colors and version
 * numbers. Every field is public and also has a plain getter and setter, so callers may use either
 * way to read or change it. Equality and hashing work by value over a fixed subset of the fields,
 * so two separately built instances can match each other or serve as the same map key.
 */
package com.valnomex.esigna.mobile.sede.model.objects;

import java.io.Serializable;
import java.util.Arrays;

public class ServerConfig implements Serializable
{
	/**
	 * Java serialization checks this value when reading objects back. Changing it makes instances
	 * serialized with the old value fail to deserialize with InvalidClassException.
	 */
	public static final long serialVersionUID = 7380812442310180921L;
	
	public String urlServer;
	public String urlForm;
	public String formFile;
	
	/**
	 * Compared element by element in equals and hashed with Arrays.hashCode, so two configs
	 * holding distinct arrays with the same strings are equal. The getter returns this array
	 * itself, so writes into it change this object.
	 */
	public String[] signatureMethods;
	
	public int autoActivate;
	public int versionForm;
	public String formFileSignup;
	public String idSignupForm;
	public boolean canCreateAccount;

	public String eula;

	public int uploadMaxSize;
	public String uploadExtensions;
	
	public String formFileSede;
	public String idFormSede;
	public String idFormCorrespondencia;
	
	/**
	 * Equality and hashing call ConfigColors.equals and hashCode. Whether two separately built
	 * configs compare equal therefore depends on how that class defines equality.
	 */
	public ConfigColors colors;
	
	public int versionAndroid;
	public String idTramiteSignUp;
	public String tramitesVisibles;
	public String invisibleTmt;
	
	public int getVersionAndroid() 
	{
		return versionAndroid;
	}

	public void setVersionAndroid(int versionAndroid)
	{
		this.versionAndroid = versionAndroid;
	}

	public String getUrlServer()
	{
		return urlServer;
	}

	public void setUrlServer(String urlServer)
	{
		this.urlServer = urlServer;
	}

	public String getUrlForm()
	{
		return urlForm;
	}

	public void setUrlForm(String urlForm)
	{
		this.urlForm = urlForm;
	}
	
	public String getFormFile()
	{
		return formFile;
	}

	public void setFormFile(String formFile)
	{
		this.formFile = formFile;
	}

	public int getAutoActivate()
	{
		return autoActivate;
	}
	
	public void setAutoActivate(int autoActivate)
	{
		this.autoActivate = autoActivate;
	}
	
	public String[] getSignatureMethods() {
		return signatureMethods;
	}

	public void setSignatureMethods(String[] signatureMethods) {
		this.signatureMethods = signatureMethods;
	}

	public int getVersionForm()
	{
		return versionForm;
	}

	public void setVersionForm(int versionForm)
	{
		this.versionForm = versionForm;
	}

	public String getFormFileSignup()
	{
		return formFileSignup;
	}

	public void setFormFileSignup(String formFileSignup)
	{
		this.formFileSignup = formFileSignup;
	}

	public String getIdSignupForm()
	{
		return idSignupForm;
	}

	public void setIdSignupForm(String idSignupForm)
	{
		this.idSignupForm = idSignupForm;
	}

	public boolean getCanCreateAccount()
	{
		return canCreateAccount;
	}

	public void setCanCreateAccount(boolean canCreateAccount)
	{
		this.canCreateAccount = canCreateAccount;
	}

	public String getEula()
	{
		return eula;
	}

	public void setEula(String eula)
	{
		this.eula = eula;
	}

	public int getUploadMaxSize()
	{
		return uploadMaxSize;
	}

	public void setUploadMaxSize(int uploadMaxSize) 
	{
		this.uploadMaxSize = uploadMaxSize;
	}

	public String getUploadExtensions() 
	{
		return uploadExtensions;
	}

	public void setUploadExtensions(String uploadExtensions)
	{
		this.uploadExtensions = uploadExtensions;
	}

	public String getFormFileSede() 
	{
		return formFileSede;
	}

	public void setFormFileSede(String formFileSede) 
	{
		this.formFileSede = formFileSede;
	}

	public String getIdFormSede() 
	{
		return idFormSede;
	}

	public void setIdFormSede(String idFormSede)
	{
		this.idFormSede = idFormSede;
	}

	public String getIdFormCorrespondencia() 
	{
		return idFormCorrespondencia;
	}

	public void setIdFormCorrespondencia(String idFormCorrespondencia) 
	{
		this.idFormCorrespondencia = idFormCorrespondencia;
	}

	public ConfigColors getColors() 
	{
		return colors;
	}

	public void setColors(ConfigColors colors) 
	{
		this.colors = colors;
	}
	
	public String getIdTramiteSignUp() 
	{
		return idTramiteSignUp;
	}

	public void setIdTramiteSignUp(String idTramiteSignUp) 
	{
		this.idTramiteSignUp = idTramiteSignUp;
	}
	
	public String getTramitesVisibles() 
	{
		return tramitesVisibles;
	}

	public void setTramitesVisibles(String tramitesVisibles) 
	{
		this.tramitesVisibles = tramitesVisibles;
	}
	
	public String getInvisibleTmt() 
	{
		return invisibleTmt;
	}

	public void setInvisibleTmt(String invisibleTmt) 
	{
		this.invisibleTmt = invisibleTmt;
	}

	/**
	 * The getClass check, rather than instanceof, means an instance never equals an instance of a
	 * subclass. Sixteen fields are compared: the four ints by value, signatureMethods with
	 * Arrays.equals, and the strings and colors through a null-safe pattern where two nulls match
	 * and a null never matches a non-null value. canCreateAccount, idTramiteSignUp,
	 * tramitesVisibles and invisibleTmt take no part, so configs that differ only in those compare
	 * equal.
	 */
	@Override
	public boolean equals(Object o) 
	{
		if (this == o)
			return true;
		
		if (o == null || getClass() != o.getClass())
			return false;

		ServerConfig that = (ServerConfig) o;

		return versionAndroid == that.versionAndroid && versionForm == that.versionForm && autoActivate == that.autoActivate && uploadMaxSize == that.uploadMaxSize 
				&& (urlServer != null ? urlServer.equals(that.urlServer) : that.urlServer == null) && (urlForm != null ? urlForm.equals(that.urlForm) : that.urlForm == null) 
				&& (formFile != null ? formFile.equals(that.formFile) : that.formFile == null) && Arrays.equals(signatureMethods, that.signatureMethods)
				&& (formFileSignup != null ? formFileSignup.equals(that.formFileSignup) : that.formFileSignup == null) 
				&& (idSignupForm != null ? idSignupForm.equals(that.idSignupForm) : that.idSignupForm == null) && (eula != null ? eula.equals(that.eula) : that.eula == null) 
				&& (uploadExtensions != null ? uploadExtensions.equals(that.uploadExtensions) : that.uploadExtensions == null) 
				&& (formFileSede != null ? formFileSede.equals(that.formFileSede) : that.formFileSede == null)
				&& (idFormSede != null ? idFormSede.equals(that.idFormSede) : that.idFormSede == null) 
				&& (idFormCorrespondencia != null ? idFormCorrespondencia.equals(that.idFormCorrespondencia) : that.idFormCorrespondencia == null) 
				&& (colors != null ? colors.equals(that.colors) : that.colors == null);
	
	}

	/**
	 * Hashes exactly the sixteen fields that equals compares, which keeps equal objects at equal
	 * hashes; a field added to one method must be added to the other. Each step multiplies the
	 * running value by 31 and adds the next field's hash, with null counting as 0 and int overflow
	 * wrapping silently. For example, with only urlServer set, hash h, the result is h times 31 to
	 * the 15th power, wrapped to an int.
	 */
	@Override
	public int hashCode() 
	{
		int result = urlServer != null ? urlServer.hashCode() : 0;
		result = 31 * result + (urlForm != null ? urlForm.hashCode() : 0);
		result = 31 * result + versionAndroid;
		result = 31 * result + versionForm;
		result = 31 * result + (formFile != null ? formFile.hashCode() : 0);
		result = 31 * result + autoActivate;
		// Arrays.hashCode returns 0 for a null array, so no null check is needed here, unlike the
		// string fields around it.
		result = 31 * result +  Arrays.hashCode(signatureMethods);
		result = 31 * result + (formFileSignup != null ? formFileSignup.hashCode() : 0);
		result = 31 * result + (idSignupForm != null ? idSignupForm.hashCode() : 0);
		result = 31 * result + (eula != null ? eula.hashCode() : 0);
		result = 31 * result + uploadMaxSize;
		result = 31 * result + (uploadExtensions != null ? uploadExtensions.hashCode() : 0);
		result = 31 * result + (formFileSede != null ? formFileSede.hashCode() : 0);
		result = 31 * result + (idFormSede != null ? idFormSede.hashCode() : 0);
		result = 31 * result + (idFormCorrespondencia != null ? idFormCorrespondencia.hashCode() : 0);
		result = 31 * result + (colors != null ? colors.hashCode() : 0);
		
		return result;
	}
}
