/*
 * Sends a store purchase to the backend and records the persona the server returns. The
 * constructor chooses between upgrading an existing persona and creating a new one by setting
 * call, and for a new one it also derives a default name. run sends the purchase details, and the
 * reply is parsed on the thread pool. onPersonaParsed then updates or creates the persona and its
 * greetings before notifying the listener, with the call field deciding which storage path runs.
 */
package flyp.android.volley.routines.persona;

import android.os.AsyncTask;

import com.android.billingclient.api.Purchase;

import flyp.android.config.PurchaseType;
import flyp.android.logging.Log;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.GreetingDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.storage.PlanDAO;
import flyp.android.tasks.persona.ParsePersonaTask;
import flyp.android.util.file.FileUtil;
import flyp.android.volley.backend.Call;
import flyp.android.volley.backend.VolleyBackend;
import flyp.android.volley.routines.StringRoutine;

public class PurchaseRoutine
		extends StringRoutine
		implements ParsePersonaTask.ParsePersonaListener {

	private static final String TAG = "PurchaseRoutine";

	private PurchaseRoutineListener listener;
	private VolleyBackend backend;
	private PersonaDAO personaDAO;
	private GreetingDAO greetingDAO;
	private PlanDAO planDAO;
	private FileUtil fileUtil;

	// purchase details
	private String number;
	private Purchase purchase;
	private String sku;
	private String numberCountryCode;
	/**
	 * Stays null for upgrades, so only a new-persona request carries a name.
	 */
	private String name = null;

	// logging
	private Log log;
	/**
	 * Set in the constructor to the request type, then replaced in onStringResponse by the type
	 * the backend reports; onPersonaParsed branches on it.
	 */
	private Call call;

	public PurchaseRoutine(Purchase purchase,
	                       PurchaseType purchaseType,
	                       VolleyBackend backend,
	                       PersonaDAO personaDAO,
	                       GreetingDAO greetingDAO,
	                       PlanDAO planDAO,
	                       FileUtil fileUtil,
	                       String number,
	                       String sku,
	                       String numberCountryCode,
	                       PurchaseRoutineListener listener) {
		super(listener);
		this.backend = backend;
		this.personaDAO = personaDAO;
		this.greetingDAO = greetingDAO;
		this.planDAO = planDAO;
		this.fileUtil = fileUtil;
		this.listener = listener;

		this.number = number;
		this.purchase = purchase;
		this.sku = sku;
		this.numberCountryCode = numberCountryCode;
		this.log = Log.getInstance();

		// Both upgrade types share the upgrade call, and every other purchase type is treated as
		// buying a new persona.
		if (purchaseType == PurchaseType.TRIAL_UPGRADE
				|| purchaseType == PurchaseType.PREMIUM_UPGRADE) {
			call = Call.PURCHASE_UPGRADE;
		} else {
			call = Call.PURCHASE_VALIDATE;
			// default name for the new persona, e.g. "Flyp3"
			String defaultName = "flyp" + (personaDAO.getAllPersonas().size() + 1);
			// The persona count is read here in the constructor, not when run is called. Only the
			// first character is then upper-cased and the rest is kept as is.
			name = defaultName.substring(0,1).toUpperCase() + defaultName.substring(1);
		}
	}

	/**
	 * Run the validate purchase task.
	 */
	@Override
	public void run() {
		backend.purchase(
				call,
				this,
				name,
				number,
				purchase.getOriginalJson(),
				0,
				sku,
				purchase.getOriginalJson(),
				purchase.getOrderId(),
				0,
				purchase.getPurchaseTime(),
				purchase.getPurchaseToken(),
				numberCountryCode);
	}

	/**
	 *
	 * @param call the backend call type
	 * @param responseString the raw string response
	 */
	@Override
	public void onStringResponse(Call call, String responseString) {
		// Recording the call that answered lets the parse callback tell an upgrade reply from a
		// new-purchase reply.
		this.call = call;
		new ParsePersonaTask(responseString, planDAO, fileUtil, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Persona object parsed from server response (PURCHASE GO NEW/UPGRADE).
	 * @param planId
	 * @param persona
	 */
	@Override
	public void onPersonaParsed(Integer result, Persona persona) {
		if (call == Call.PURCHASE_UPGRADE) {
			// A persona with a null or empty id is treated as invalid and falls through to
			// onPurchaseError, as does any other call type.
			if (persona != null && persona.getId() != null && persona.getId().length() > 0) {
				greetingDAO.update(persona.getGreetings());
				personaDAO.update(persona);
				listener.onPurchaseUpgrade(persona.getId());
				return;
			}
		} else if (call == Call.PURCHASE_VALIDATE) {
			if (persona != null && persona.getId() != null && persona.getId().length() > 0) {
				// A new purchase creates the greeting and persona rows, whereas the upgrade branch
				// updates existing ones. In both branches the greetings are written before the
				// persona.
				greetingDAO.create(persona.getGreetings());
				personaDAO.create(persona);
				listener.onPurchaseNew(persona.getId(), persona.getName(), persona.getNumber());
				return;
			}
		}
		// persona ID is invalid
		listener.onPurchaseError();
	}

	/**
	 * Callback interface to return to the calling class.
	 */
	public interface PurchaseRoutineListener extends StringRoutine.RoutineListener {
		void onPurchaseNew(String personaId, String name, String number);
		void onPurchaseUpgrade(String personaId);
		void onPurchaseError();
	}
}
