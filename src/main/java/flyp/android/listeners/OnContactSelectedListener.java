package flyp.android.listeners;

/**
 * Callbacks for a picked contact, either by its number string or by its long id.
 */
public interface OnContactSelectedListener {
    public void onContactNumberSelected(String number);
    public void onContactNameSelected(long id);
}
