/*
 * Plain data holder for a user account and its personas. Fields start null or false except
 * systemId, which defaults to "flyp", and personas, which starts as an empty list, so addPersona
 * works before any setPersonas call. getPersona searches that list by id, and debugString flattens
 * most scalar fields into one line for logs.
 */
package flyp.android.pojo;

import flyp.android.pojo.persona.Persona;

import java.util.ArrayList;
import java.util.List;

public class User {
    /* ************************************************************
     * Constants
     */
	private static final String TAG = "User";

    /* ************************************************************
     * POJO Members
     */
    private String id;
	private String phoneNumber;
	private String deviceToken;
	private String email;
	private String pin;
	private String authToken;
	private String createdAt;
	private String platform;
    private String name;
    private String numberCountryCode;
    private String ipCountryCode;
    private boolean receiveEmail;
	private String appVersion;
	private boolean resynch;
    private String updatedTS;
    private String vdt;
    private String systemId = "flyp";

	/**
	 * Owned by this object until setPersonas swaps in the caller's list, after which addPersona
	 * appends to that list.
	 */
	private List<Persona> personas = new ArrayList<Persona>();


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The number accessors read and write the phoneNumber field.
	 */
	public String getNumber() {
		return phoneNumber;
	}

	public void setNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPIN() {
		return pin;
	}

	public void setPIN(String pin) {
		this.pin = pin;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    public String getNumberCountryCode() {
        return numberCountryCode;
    }

    public void setNumberCountryCode(String numberCountryCode) {
        this.numberCountryCode = numberCountryCode;
    }

    public String getIpCountryCode() {
        return ipCountryCode;
    }

    public void setIpCountryCode(String ipCountryCode) {
        this.ipCountryCode = ipCountryCode;
    }

    public boolean isReceiveEmail() {
        return receiveEmail;
    }

    public void setReceiveEmail(boolean receiveEmail) {
        this.receiveEmail = receiveEmail;
    }

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

    /**
     * Timestamps are kept as strings exactly as supplied; no parsing or format check happens here.
     */
    public String getUpdatedTimestamp() {
        return updatedTS;
    }

    public void setUpdatedTimestamp(String newTS) {
        this.updatedTS = newTS;
    }

	/**
	 * Returns the live list, so a caller's edits change this user's personas.
	 */
	public List<Persona> getPersonas() {
		return personas;
	}

	public void setPersonas(List<Persona> personas) {
		this.personas = personas;
	}

	public void addPersona(Persona persona) {
		personas.add(persona);
	}

	/**
	 * Linear scan that returns the first persona whose id equals personaId, or null when none
	 * match or the list is empty; each persona's id must be non-null because equals is called on
	 * it.
	 */
	public Persona getPersona(String personaId) {
		Persona identity = null;

		for (Persona result : getPersonas()) {
			if (result.getId().equals(personaId)) {
				return result;
			}
		}

		return identity;
	}

	public boolean isResynchSet() {
		return this.resynch;
	}

	public void setResynch(boolean resynchBool) {
		this.resynch = resynchBool;
	}
    
    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getVdt() {
        return vdt;
    }

    public void setVdt(String vdt) {
        this.vdt = vdt;
    }

    /**
     * Joins fields in a fixed order as key:value pairs inside user[...], and null values print as
     * null. deviceToken, vdt, the resynch flag and the personas are left out. Example: id u1 and
     * name N give user[id:u1,num:null,name:N,...].
     */
    public String debugString() {
        String debugStr = "user[id:"+getId()+
                ",num:"+getNumber()+
                ",name:"+getName()+
                ",email:"+getEmail()+
                ",pin:"+getPIN()+
                ",auth:"+getAuthToken()+
                ",ts:"+getCreatedAt()+
                ",pltfrm:"+getPlatform()+
                ",numcc:"+getNumberCountryCode()+
                ",ipcc:"+getIpCountryCode()+
                ",recvemail:"+isReceiveEmail()+
                ",version:"+this.appVersion+
                ",updated:"+getUpdatedTimestamp()+
                ",systemId:"+getSystemId()+
                "]";

        return debugStr;
    }
}
