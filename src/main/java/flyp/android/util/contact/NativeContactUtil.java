/*
 * Works with the device phonebook and call log through ContentResolver. A shared instance, created
 * on first use, creates a phonebook contact with a name and a custom-labelled number in one batch,
 * deletes a contact found by number and name, and removes call log entries matching a number.
 * Failures while creating or deleting are logged, and the method returns null or false instead of
 * throwing; removing call log entries has no such handling.
 */
package flyp.android.util.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import flyp.android.logging.Log;

import java.util.ArrayList;

/**
 * A set of util methods to interact with the native phonebook.
 */
public class NativeContactUtil
{
    private static final String TAG = "NativeContactUtil";
    private static NativeContactUtil instance;
    private Log log = Log.getInstance();

    /**
     * Lazily creates the one instance on first call; later calls return that same object.
     */
    public static NativeContactUtil getInstance()
    {
        if (instance == null)
        {
            instance = new NativeContactUtil();
        }
        return instance;
    }

    private NativeContactUtil()
    {
        // singleton
    }

    /**
     * Returns the URI of the new raw contact, or null if the batch throws. All three rows are
     * written in one applyBatch call.
     */
    public Uri createContactEntry(Context context, String name, String phoneNumber, String phoneNumberLabel)
    {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        Uri newContactUri = null;

        // Operation 0 creates the raw contact under a fixed account type and name; the two data
        // rows below refer back to it.
        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "Flyp")
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Flyp")
                .build());

        // withValueBackReference with index 0 fills RAW_CONTACT_ID from the result of operation 0,
        // so the data rows attach to the raw contact made in the same batch without knowing its id
        // in advance.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                        0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(
                        ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                        name)
                .build());

        // TYPE_CUSTOM makes the phonebook show the given label text instead of a standard type
        // such as mobile or home.
        ops.add(ContentProviderOperation
                .newInsert(
                        ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        0)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                        phoneNumber)
                .withValue(
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
                .withValue(
                        ContactsContract.CommonDataKinds.Phone.LABEL,
                        phoneNumberLabel)
                .build());

        log.d(TAG, "Creating native phonebook contact: " + name);
        try
        {
            ContentResolver cr = context.getContentResolver();
            ContentProviderResult[] results = cr.applyBatch(ContactsContract.AUTHORITY, ops);

            // Only results[0], the raw contact insert, is used; the data row results are skipped.
            for (int i = 0; i < results.length; i++)
            {
                if (i == 0)
                {
                    newContactUri = results[i].uri;

                    String contactID = results[i].uri.getLastPathSegment();
                    log.d(TAG, "contact ID from insert results: " + contactID);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including one from applyBatch, is logged here and leaves newContactUri
            // null.
            log.e(TAG, "Exception encoutered while inserting contact: " + e, e);
        }

        return newContactUri;
    }

    public boolean deleteContactEntry(Context context, String name, String phoneNumber)
    {
        boolean deleted = false;
        log.d(TAG, "Deleting native phonebook contact: " + name);
        // PhoneLookup matches contacts by phone number, so the cursor may hold several contacts
        // sharing the number.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    String matchingContact = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    // Only the first contact whose display name equals the name ignoring case is
                    // deleted; others with the same number stay.
                    if (matchingContact.equalsIgnoreCase(name))
                    {
                        String lookup = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
                        // Deleting by lookup key removes the whole aggregated contact, not just
                        // the matching phone row.
                        Uri uriDel = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookup);
                        context.getContentResolver().delete(uriDel, null, null);
                        deleted = true;
                        break;
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            log.e(TAG, "Exception encoutered while inserting contact: " + e, e);
        }
        finally
        {
            // The cursor is closed even when reading or deleting throws.
            cursor.close();
        }
        return deleted;
    }

    public void removeCallLog(Context context, String phoneNumber)
    {
        log.d(TAG, "removing call log");
        char[] digits = phoneNumber.toCharArray();
        // The pattern puts % before, between and after each character, so "5551234" becomes
        // "%5%5%5%1%2%3%4%" and matches stored numbers holding those characters in that order with
        // anything between them, such as "(555) 123-4".
        StringBuilder pieces = new StringBuilder("%");
        for (int i = 0; i < digits.length; i++)
            pieces.append(digits[i]).append("%");

        String selection = CallLog.Calls.NUMBER + " LIKE ?";

        // Every call log row whose number matches the pattern is deleted; the number of deleted
        // rows is not returned.
        context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, selection, new String[]{pieces.toString()});
    }
}
