/*
 * Plain data holder for one push notification: a message, action path and type, plus optional
 * persona, communication record and contact objects and ids for a voicemail or parked call. Each
 * field is null until its setter is called, and no setter checks or converts its argument. Getters
 * hand back the stored references directly, so changes to a returned Persona, Communication or
 * Contact show through here.
 */
package flyp.android.pojo;

import flyp.android.pojo.comm.Communication;
import flyp.android.pojo.contact.Contact;
import flyp.android.pojo.persona.Persona;

public class PushNotification {

    /* ************************************************************
     * Constants
     */
    private static final String TAG = "PushNotification";

    /* ************************************************************
     * POJO Members
     */
    private String message;
	/**
	 * Stored as given; how actionPath and type are interpreted is left to the code that reads the
	 * notification.
	 */
	private String actionPath;
	private String type;
	private Persona persona;
	private Communication record;
	private Contact contact;
	private String voiceMailId;
	private String parkedCallId;
	private String personaName;
    /**
     * Kept as raw strings; nothing here validates the ringtone name or the switch address format.
     */
    private String ringtone;
    private String switchIP;

	public Persona getPersona() {
		return persona;
	}

	public void setPersona(Persona persona) {
		this.persona = persona;
	}

	public Communication getRecord() {
		return record;
	}

	public void setRecord(Communication record) {
		this.record = record;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getActionPath() {
		return actionPath;
	}

	public void setActionPath(String actionPath) {
		this.actionPath = actionPath;
	}

	public String getVoiceMailId() {
		return voiceMailId;
	}

	public void setVoiceMailId(String voiceMailId) {
		this.voiceMailId = voiceMailId;
	}

	public String getParkedCallId() {
		return parkedCallId;
	}

	public void setParkedCallId(String parkedCallId) {
		this.parkedCallId = parkedCallId;
	}

	public String getPersonaName() {
		return personaName;
	}

	public void setPersonaName(String personaName) {
		this.personaName = personaName;
	}

    public String getRingtone(){
        return this.ringtone;
    }

    public void setRingtone(String ringtone){
        this.ringtone = ringtone;
    }

    public String getSwitchIP() { return switchIP; }

    public void setSwitchIP(String switchIP) { this.switchIP = switchIP; }
}
