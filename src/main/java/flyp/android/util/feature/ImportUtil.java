/*
 * Reads the device's phone-number rows from the contacts provider and turns them into
 * NativeContact entries for an import screen. It skips rows whose display name is null or starts
 * with "+" or "(", and numbers the user uName already has in ContactDAO.
 * generateAndFilterContactList yields one entry per valid number in E.164 form.
 * generateNativeContactMap instead groups raw numbers by display name, and
 * generateNativeContactList folds each group into one entry with HTML-coloured number lines,
 * sorted by name. getChopped splits any list into fixed-size batches, and the singleton holds only
 * the shared MDNUtil and Log instances.
 */
package flyp.android.util.feature;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.ContactsContract;

import flyp.android.R;
import flyp.android.logging.Log;
import flyp.android.pojo.contact.NativeContact;
import flyp.android.storage.ContactDAO;
import flyp.android.util.text.MDNUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportUtil {
	private static final String TAG = "ImportUtil";
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static ImportUtil instance;
	private MDNUtil mdnUtil;
	private Log log;

	public static ImportUtil getInstance() {
		if (instance == null) {
			instance = new ImportUtil();
		}
		return instance;
	}

	private ImportUtil() {
		mdnUtil = MDNUtil.getInstance();
		log = Log.getInstance();
	}

	/**
	 * Each provider row is one phone number, so a person with two numbers can give two entries
	 * with the same id and name. A row is kept only if the name passes the filter, the number
	 * converts to a valid E.164 number for the country code icc, and uName has no contact with
	 * that number. A null cursor gives an empty list.
	 */
	public List<NativeContact> generateAndFilterContactList(String uName, ContactDAO contactDAO, ContentResolver cr, Resources res, String icc) {
		List<NativeContact> list = new ArrayList<>();
		// The projection asks for id, display name, phone type and number, and the selection keeps
		// rows whose contact has a phone number. No sort order is given, so rows come in provider
		// order.
		Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER},
				ContactsContract.Contacts.HAS_PHONE_NUMBER + "= '1'",
				null,
				null);
		if (cur != null) {
			while (cur.moveToNext()) {
				String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String number = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				// Maps the numeric phone type to a localised label; for the custom type the
				// cb_custom string is used as the label.
				String typeStr = ContactsContract.CommonDataKinds.Phone.getTypeLabel(res, cur.getInt(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)),
						res.getString(R.string.cb_custom)).toString();
				// Dropping names that begin with "+" or "(" removes rows whose display name is
				// itself a number, such as "(555) 123".
				if (name != null && !name.startsWith("+") && !name.startsWith("(")) {
					// A failing conversion or lookup is logged and skips only this row, so one bad
					// number does not stop the scan.
					try {
						String e164 = mdnUtil.toE164(icc, number);
						if (mdnUtil.isValidNumber(icc, e164)) {
							// make sure this contact isn't already a contact
							if (contactDAO.getContactForNumber(uName, e164) == null) {
								NativeContact c = new NativeContact(id, name, e164, typeStr);
								list.add(c);
							}
						}
					} catch(Throwable t) {
						log.e(t);
					}
				}
			}
			cur.close();
		}
		return list;
	}

	/**
	 * Uses the same name filter and existing-contact check as generateAndFilterContactList, but
	 * stores each number as read and does not test validity; generateNativeContactList judges
	 * validity later. Contacts with identical display names end up in one list.
	 */
	public Map<String, List<NativeContact>> generateNativeContactMap(ContentResolver cr, Resources res, String uName, String icc, ContactDAO contactDao) {
		Map<String, List<NativeContact>> nativeContactMap = new HashMap<>();
		Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
			new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER},
			ContactsContract.Contacts.HAS_PHONE_NUMBER + "= '1'",
			null,
			null);
		if (cur != null) {
			try {
			while (cur.moveToNext()) {
				String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String number = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				String typeStr = ContactsContract.CommonDataKinds.Phone.getTypeLabel(res, cur.getInt(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)),
						res.getString(R.string.cb_custom)).toString();
				if (name != null && !name.startsWith("+") && !name.startsWith("(")) {
					// The E.164 form is used only for the lookup. There is no catch here, so an
					// exception from toE164 leaves the method after the finally block closes the
					// cursor.
					if (contactDao.getContactForNumber(uName, mdnUtil.toE164(icc, number)) == null) {
						List<NativeContact> nativeContacts = nativeContactMap.get(name);
						if (nativeContacts != null) {
							NativeContact c = new NativeContact(id, name, number, typeStr);
							nativeContacts.add(c);
						} else {
							nativeContacts = new ArrayList<>();
							NativeContact c = new NativeContact(id, name, number, typeStr);
							nativeContacts.add(c);
							nativeContactMap.put(name, nativeContacts);
						}
					}
				}
			}
			} finally {
				cur.close();
			}
		}
		return nativeContactMap;
	}

	/**
	 * Builds one entry per name group: id, name and type come from the group's first entry, and
	 * the number field holds one HTML line per number, black if valid for icc and red if not. The
	 * not-available text gets a red notAvailableStr line for each invalid number and an empty line
	 * for each valid one, so its lines match the numbers. Example: valid A then invalid B gives
	 * black A, red B, and an empty line then a red notice, with display true because one number is
	 * valid.
	 */
	public List<NativeContact> generateNativeContactList(Map<String, List<NativeContact>> nativeContacts, String icc, String notAvailableStr) {
		List<NativeContact> nativeContactList = new ArrayList<>();
		// Both builders are reused for every group and emptied with setLength(0) at the end of
		// each pass, so no text carries over to the next group.
		StringBuilder sbNumber = new StringBuilder();
		StringBuilder sbNotAvailable = new StringBuilder();

		for (Map.Entry<String, List<NativeContact>> entry : nativeContacts.entrySet()) {
			boolean display = false;

			// go through native contacts adding all their numbers
			List<NativeContact> nativeContactSublist = entry.getValue();
			for (NativeContact n : nativeContactSublist) {
				String number = n.getNumber();
				if (mdnUtil.isValidNumber(icc, number)) {
					display = true;
					sbNumber.append("<font color=#000000>"+number+"</font>");
				} else {
					sbNumber.append("<font color=#ff0000>"+number+"</font>");
					sbNotAvailable.append("<font color=#ff0000>"+notAvailableStr+"</font>");
				}
				sbNumber.append("<br/>");
				sbNotAvailable.append("<br/>");
			}

			// now add it to our list
			NativeContact n = nativeContactSublist.get(0);
			NativeContact c = new NativeContact(n.getId(), n.getName(), sbNumber.toString(), n.getType());
			c.setNotAvailableText(sbNotAvailable.toString());
			c.setDisplay(display);
			nativeContactList.add(c);

			// clear the sb
			sbNumber.setLength(0);
			sbNotAvailable.setLength(0);
		}

		// now sort the nativeContactList alphabetically by name
		Collections.sort(nativeContactList, new Comparator<NativeContact>() {
			@Override
			public int compare(NativeContact left, NativeContact right) {
				String a = left.getName();
				String b = right.getName();
				int ret = String.CASE_INSENSITIVE_ORDER.compare(a, b);
				if (ret == 0) {
					ret = a.compareTo(b);
				}
				return ret;
			}
		});

		return nativeContactList;
	}

	/**
	 * Copies consecutive runs of at most L elements into new lists, with the remainder last: 7
	 * items with L of 3 give sizes 3, 3 and 1. An empty list gives no parts. L must be positive,
	 * because 0 never advances i.
	 */
	public static <T> List<List<T>> getChopped(List<T> list, final int L) {
		List<List<T>> parts = new ArrayList<List<T>>();
		final int N = list.size();
		for (int i = 0; i < N; i += L) {
			parts.add(new ArrayList<T>(
					list.subList(i, Math.min(N, i + L)))
			);
		}
		return parts;
	}
}
