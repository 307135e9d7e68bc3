/*
 * Reports user actions to Firebase Analytics and the Facebook app-events logger through one lazily
 * created singleton. Every public on-method builds a bundle with generateBundle, which stamps the
 * caller's tag, the selected persona's subscription, plan and sku fields and the current
 * subscription quantity. The method then adds a category and sometimes one extra parameter, and
 * passes the bundle and an event name to sendEvent. sendEvent hands the bundle to Firebase, then
 * adds a flavor entry and hands it to Facebook. Fixed user properties are set once in the
 * constructor, and setUserId sets the Firebase user ID. The only mutable state is subQuantity, so
 * it must be set before the events that should carry it.
 */
package flyp.android.util.analytics;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import flyp.android.FlypApp;
import flyp.android.logging.Log;
import flyp.android.pojo.Client;
import flyp.android.pojo.persona.Persona;

/**
 * Analytics wrapper that reports app events to Firebase and Facebook
 */
public class StatTracker {
    /**
     * Log tag for the debug messages written through the shared Log instance, at creation and when
     * a user ID is set.
     */
    private static final String TAG = "StatTracker";

    /**
     * Public value strings for other classes. When a caller passes one as a string argument such
     * as source or type, it is put into the bundle unchanged, so these exact spellings reach both
     * backends.
     */
    public static final String V_CONTACT = "contact";
    public static final String V_CONVERSATION = "conversation";

    public static final String V_SETTINGS = "settings";
    public static final String V_PICKER = "picker";
    public static final String V_AUTOFILL = "autoFill";
    public static final String V_KEYPAD = "keypad";

    public static final String V_USER_ENTERED = "userEntered";

    public static final String V_CONTACT_LIST = "contactList";

    public static final String V_NUMBER_SETTINGS = "numberSettings";

    /**
     * Private values for the pressed parameter. onNumberSelected chooses between them from the
     * length of the number it is given.
     */
    private static final String V_SELECTED_NUMBER = "selectedNumber";
    private static final String V_JUST_GIVE_ME_NUMBER = "justGiveMeNumber";

    /**
     * Bundle keys. generateBundle writes tag, subscription, plan, sku and quantity. The event
     * methods add category and at most one of pressed, type, source or marketing screen. A later
     * putString with the same key replaces the earlier value.
     */
    private static final String P_TAG_ID = "tag";
    private static final String P_SUBSCRIPTION_ID = "subscriptionID";
    private static final String P_PLAN_ID = "planID";
    private static final String P_CATEGORY = "category";
    private static final String P_SKU = "sku";

    private static final String P_PRESSED = "pressed";
    private static final String P_TYPE = "type";
    private static final String P_SOURCE = "source";

    /**
     * Category values. Every event method puts exactly one of these under the category key, and
     * the category is fixed per method rather than chosen by the caller.
     */
    private static final String CATEGORY_INITIATION = "Initiation";
    private static final String CATEGORY_ONBOARDING = "Onboarding";
    private static final String CATEGORY_CONTACTS = "Contacts";
    private static final String CATEGORY_CONVERSATIONS = "Conversations";
    private static final String CATEGORY_KEYPAD = "Keypad";
    private static final String CATEGORY_SETTINGS = "Settings";
    private static final String CATEGORY_VOICEMAIL = "Voicemail";
    private static final String CATEGORY_PICKER = "Picker";
    private static final String CATEGORY_SUBSCRIPTION = "Subscription";
    private static final String CATEGORY_NAVIGATION = "Navigation";

    private static final String CATEGORY_TEXT = "Text";
    private static final String CATEGORY_CALL = "Call";
    private static final String CATEGORY_QUICKREPLY = "QuickReply";

    /**
     * Keys for the marketing screen index and the subscription quantity. Both are stored as
     * strings: the ints go through String.valueOf, so a screen of 2 is sent as "2".
     */
    private static final String P_MARKETING_SCREEN = "marketing_screen";
    private static final String P_SUBSCRIPTION_QUANTITY = "sub_quantity";

    /**
     * Event names passed as the first argument to both loggers. Changing a value renames the event
     * in Firebase and in Facebook together.
     */
    private static final String EVENT_FIRST_OPEN_TIME = "first_open_time";
    private static final String EVENT_APP_LAUNCH = "app_launch";
    private static final String EVENT_VIEW_MARKETING_SCREEN = "view_marketing_screen";
    private static final String EVENT_GET_STARTED = "get_started";
    private static final String EVENT_CHOOSE_PLAN = "choose_plan";
    private static final String EVENT_GET_YOUR_NUMBER = "get_your_number";
    private static final String EVENT_AREA_CODE_SELECT = "area_code_select";
    private static final String EVENT_SELECT_SUB_MONTH = "select_sub_month";
    private static final String EVENT_SELECT_SUB_YEAR = "select_sub_year";
    private static final String EVENT_CONFIRM_PURCHASE = "confirm_purchase";
    private static final String EVENT_CANCEL_PURCHASE = "cancel_purchase";
    private static final String EVENT_NUMBER_SELECT = "number_select";
    private static final String EVENT_MDN_SUBMIT = "mdn_submit";
    private static final String EVENT_VERIFICATION_CODE_INPUT = "verification_code_input";
    private static final String EVENT_VERIFICATION_CODE_INPUT_ERROR = "verification_code_input_error";
    private static final String EVENT_VERIFICATION_CODE_RECEIVED = "verification_code_received";
    private static final String EVENT_VERIFICATION_CODE_TIMEOUT = "verification_code_timeout";
    private static final String EVENT_ONBOARDING_COMPLETE = "onboarding_complete";
    private static final String EVENT_SAVE_BILLING_INFO = "save_billing_info";
    private static final String EVENT_MAKE_PURCHASE = "make_purchase";

    private static final String EVENT_CONTACT_IMPORT = "contact_import";
    private static final String EVENT_CONTACT_CREATE = "contact_create";
    private static final String EVENT_CONTACTS_IMPORT_ALL = "contacts_import_all";
    private static final String EVENT_CONTACT_DELETE = "contact_delete";
    private static final String EVENT_CONTACT_DETAIL_VIEW = "contact_detail_view";
    private static final String EVENT_CONTACT_DETAIL_EDIT = "contact_detail_edit";
    private static final String EVENT_CONTACT_PHONE_ADD = "contact_phone_add";

    private static final String EVENT_CONVERSATION_CREATE = "conversation_create";
    private static final String EVENT_ADD_MMS = "add_mms";
    private static final String EVENT_CONVERSATION_VIEW = "conversation_view";
    private static final String EVENT_VOICEMAIL_PLAY = "voicemail_play";
    private static final String EVENT_CONVERSATION_DELETE = "conversation_delete";

    private static final String EVENT_KEYPAD_ENTRY = "keypad_entry";

    private static final String EVENT_PERSONA_DETAIL = "persona_detail";
    private static final String EVENT_VIEW_FAQ = "view_faq";
    private static final String EVENT_VIEW_TOS = "view_tos";
    private static final String EVENT_ABOUT_APP = "about_app";
    private static final String EVENT_RATE_APP = "rate_app";
    private static final String EVENT_SHARE_APP = "share_app";
    private static final String EVENT_REPORT_PROBLEM = "report_problem";
    private static final String EVENT_CLEAR_CACHED_DATA = "clear_cached_data";
    private static final String EVENT_DND_ENABLE = "dnd_enable";
    private static final String EVENT_DND_DISABLE = "dnd_disable";
    private static final String EVENT_EDIT_NAME = "edit_name";
    private static final String EVENT_EDIT_EMAIL = "edit_email";
    private static final String EVENT_SHARE_NUMBER = "share_number";
    private static final String EVENT_RECORD_VM_GREETING = "record_vm_greeting";
    private static final String EVENT_SAVE_VM_GREETING = "save_vm_greeting";
    private static final String EVENT_VIEW_VM_GREETING = "view_vm_greeting";

    private static final String EVENT_PICKER_SHARE_NUMBER = "picker_share_number";
    private static final String EVENT_PICKER_ALL_NUMBERS = "picker_all_numbers";
    private static final String EVENT_PICKER_VIEW_NUMBER = "picker_view_number";
    private static final String EVENT_PICKER_ADD_NUMBER = "picker_add_number";
    private static final String EVENT_SUBSCRIBE_BANNER = "subscribe_banner";

    private static final String EVENT_VIEW_CONVERSATIONS = "view_conversations";
    private static final String EVENT_VIEW_CONTACTS = "view_contacts";
    private static final String EVENT_VIEW_PICKER = "view_picker";
    private static final String EVENT_VIEW_SETTINGS = "view_settings";

    private static final String EVENT_VIEW_SUB_ABOUT = "view_sub_about";

    private static final String EVENT_TEXT_SEND = "text_send";
    private static final String EVENT_TEXT_RECEIVE = "text_receive";

    private static final String EVENT_OUTBOUND_CALL = "outbound_call";
    private static final String EVENT_INBOUND_CALL_RECEIVED = "inbound_call_received";
    private static final String EVENT_INBOUND_CALL_MISSED = "inbound_call_missed";
    private static final String EVENT_INBOUND_CALL_VOICEMAIL = "inbound_call_voicemail";

    /**
     * User property names that the constructor sets once on Firebase. They are not included in the
     * per-event bundles.
     */
    private static final String PROPERTY_BUILD = "build";
    private static final String PROPERTY_NUMBER_COUNTRY_CODE = "numberCountryCode";
    private static final String PROPERTY_PLATFORM = "platform";
    private static final String PROPERTY_SYSTEM_ID = "systemId";

    /**
     * Lazily created singleton. It stays null until the first getInstance call.
     */
    private static StatTracker instance;
    /**
     * Firebase handle that the first getInstance caller supplies. It receives both the user
     * properties and every event.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Facebook logger. The constructor creates it from the application context that FlypApp
     * returns.
     */
    private AppEventsLogger fbLogger;
    /**
     * Client is read only in the constructor, to supply the number country code user property.
     */
    private Client client;
    private Log log;
    /**
     * Subscription quantity stamped into every bundle. It starts at 0 and keeps the last value set
     * through setSubQuantity.
     */
    private int subQuantity = 0;


    /**
     * Requires FlypApp's application context and Client to be available, because both are read
     * here before any event can be sent.
     */
    private StatTracker(FirebaseAnalytics mFirebaseAnalytics) {
        this.mFirebaseAnalytics = mFirebaseAnalytics;
        fbLogger = AppEventsLogger.newLogger(FlypApp.getAppContext());
        client = Client.getInstance();
        log = Log.getInstance();
        log.d(TAG, "created");

        // The country code is read once, when the singleton is built. A value that Client reports
        // later does not update this property, because nothing else here sets it again.
        mFirebaseAnalytics.setUserProperty(PROPERTY_BUILD, "release");
        mFirebaseAnalytics.setUserProperty(PROPERTY_NUMBER_COUNTRY_CODE, client.getNumberCountryCode());
        mFirebaseAnalytics.setUserProperty(PROPERTY_PLATFORM, "android");
        mFirebaseAnalytics.setUserProperty(PROPERTY_SYSTEM_ID, "flyp");
    }

    /**
     * Stores the value as given, with no range check. Events built after this call carry it, for
     * example 3 is sent as "3". Events built earlier are unaffected.
     */
    public void setSubQuantity(int qt) {
        subQuantity = qt;
    }

    /**
     * The first call builds the tracker with its argument. Every later call returns that same
     * tracker and ignores the FirebaseAnalytics it is passed.
     */
    public static StatTracker getInstance(FirebaseAnalytics mFirebaseAnalytics) {
        if (instance == null)
            instance = new StatTracker(mFirebaseAnalytics);
        return instance;
    }

    /**
     * Each event goes to two destinations: Firebase with the given name and bundle, then the
     * Facebook logger with the same name and bundle object.
     */
    private void sendEvent(String eventName, Bundle bundle) {
        mFirebaseAnalytics.logEvent(eventName, bundle);
        // The flavor entry is put only after the Firebase call has been made and before the
        // Facebook call. Moving this line above the Firebase call would change which call is
        // handed the key. The null check lets a null bundle reach both loggers without a put on
        // null.
        if(bundle!=null){
            bundle.putString("flavor", "flyp");
        }
        fbLogger.logEvent(eventName, bundle);
    }

    /**
     * Builds the parameters shared by every event. The caller's tag goes under the tag key.
     */
    private Bundle generateBundle(String tag) {
        Bundle b = new Bundle();
        b.putString(P_TAG_ID, tag);
        Persona p = FlypApp.getSelectedPersona();
        // With no selected persona, the subscription, plan and sku keys are left out entirely
        // rather than sent as empty values.
        if (p != null) {
            b.putString(P_SUBSCRIPTION_ID, p.getSubscriptionId());
            b.putString(P_PLAN_ID, p.getPlanId());
            b.putString(P_SKU, p.getSku());
        }

        // Added whether or not a persona is selected, so every event carries a quantity, which is
        // "0" until setSubQuantity is called.
        b.putString(P_SUBSCRIPTION_QUANTITY, String.valueOf(subQuantity));
        return b;
    }

    /**
     * Associate the user's actions with a specific user ID.
     */
    public void setUserId(String userId) {
        // A null or empty ID is ignored, and the Firebase user ID stays as it was.
        if (userId != null && userId.length() > 0) {
            // Drops the first two characters, then removes every hyphen. For example, "ab12-34"
            // becomes "1234". A one-character ID makes substring(2) throw
            // StringIndexOutOfBoundsException.
            String uId = userId.substring(2).replaceAll("-", "");
            log.d(TAG, "setting user Id - uId: " + uId);
            mFirebaseAnalytics.setUserId(uId);
        }
    }

    /**
     * Uses the Initiation category, which onAppLaunch also uses. The two events differ only in
     * their event name.
     */
    public void onFirstOpenTime(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_INITIATION);
        sendEvent(EVENT_FIRST_OPEN_TIME, b);
    }

    public void onAppLaunch(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_INITIATION);
        sendEvent(EVENT_APP_LAUNCH, b);
    }

    /**
     * The screen index is sent as a string under the marketing screen key, alongside the
     * Onboarding category.
     */
    public void onMarketingScreen(String tag, int screen) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_ONBOARDING);
        b.putString(P_MARKETING_SCREEN, String.valueOf(screen));
        sendEvent(EVENT_VIEW_MARKETING_SCREEN, b);
    }

    /**
     * Sends the same parameters as onMarketingScreen but under the get-started event name, so the
     * screen index records where the user started.
     */
    public void onGetStarted(String tag, int screen) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_ONBOARDING);
        b.putString(P_MARKETING_SCREEN, String.valueOf(screen));
        sendEvent(EVENT_GET_STARTED, b);
    }

    /**
     * The planId argument replaces any plan ID that generateBundle copied from the selected
     * persona, because it is put under the same key afterwards.
     */
    public void onChoosePlan(String tag, String planId) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_ONBOARDING);
        b.putString(P_PLAN_ID, planId);
        sendEvent(EVENT_CHOOSE_PLAN, b);
    }

    public void onGetYourNumber(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_ONBOARDING);
        sendEvent(EVENT_GET_YOUR_NUMBER, b);
    }

    public void onAreaCodeSelect(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_ONBOARDING);
        sendEvent(EVENT_AREA_CODE_SELECT, b);
    }

    public void onNumberSelected(String tag, String selectedNumber) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_ONBOARDING);
        // A number longer than one character counts as a chosen number. Null, empty or
        // one-character input is recorded as the "just give me a number" choice. For example, "5"
        // gives justGiveMeNumber.
        if (selectedNumber != null && selectedNumber.length() > 1)
            b.putString(P_PRESSED, V_SELECTED_NUMBER);
        else
            b.putString(P_PRESSED, V_JUST_GIVE_ME_NUMBER);
        sendEvent(EVENT_NUMBER_SELECT, b);
    }

    public void onMdnSubmit(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_ONBOARDING);
        sendEvent(EVENT_MDN_SUBMIT, b);
    }

    public void onVerificationCodeReceived(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_ONBOARDING);
        sendEvent(EVENT_VERIFICATION_CODE_RECEIVED, b);
    }

    /**
     * The type string is sent as given. A null type is passed straight to putString.
     */
    public void onVerificationCodeInput(String tag, String type) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_ONBOARDING);
        b.putString(P_TYPE, type);
        sendEvent(EVENT_VERIFICATION_CODE_INPUT, b);
    }

    public void onVerificationCodeInputError(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_ONBOARDING);
        sendEvent(EVENT_VERIFICATION_CODE_INPUT_ERROR, b);
    }

    public void onVerificationCodeTimeout(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_ONBOARDING);
        sendEvent(EVENT_VERIFICATION_CODE_TIMEOUT, b);
    }

    /**
     * Recorded under Onboarding, whereas onConfirmPurchase and onCancelPurchase use the
     * Subscription category.
     */
    public void onMakePurchase(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_ONBOARDING);
        sendEvent(EVENT_MAKE_PURCHASE, b);
    }

    // onConfirmPurchase is under Subscriptions
    public void onSaveBillingInfo(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_ONBOARDING);
        sendEvent(EVENT_SAVE_BILLING_INFO, b);
    }

    public void onOnboardingComplete(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_ONBOARDING);
        sendEvent(EVENT_ONBOARDING_COMPLETE, b);
    }

    public void onContactImport(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_CONTACTS);
        sendEvent(EVENT_CONTACT_IMPORT, b);
    }

    public void onContactCreate(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_CONTACTS);
        sendEvent(EVENT_CONTACT_CREATE, b);
    }

    public void onContactsImportAll(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_CONTACTS);
        sendEvent(EVENT_CONTACTS_IMPORT_ALL, b);
    }

    public void onContactDelete(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_CONTACTS);
        sendEvent(EVENT_CONTACT_DELETE, b);
    }

    public void onContactDetailView(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_CONTACTS);
        sendEvent(EVENT_CONTACT_DETAIL_VIEW, b);
    }

    public void onContactDetailEdit(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_CONTACTS);
        sendEvent(EVENT_CONTACT_DETAIL_EDIT, b);
    }

    public void onContactPhoneAdd(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_CONTACTS);
        sendEvent(EVENT_CONTACT_PHONE_ADD, b);
    }

    /**
     * Conversation events use the Conversations category. The voicemail play event also uses it,
     * not the Voicemail category.
     */
    public void onConversationCreate(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_CONVERSATIONS);
        sendEvent(EVENT_CONVERSATION_CREATE, b);
    }

    public void onAddMMS(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_CONVERSATIONS);
        sendEvent(EVENT_ADD_MMS, b);
    }

    public void onConversationView(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_CONVERSATIONS);
        sendEvent(EVENT_CONVERSATION_VIEW, b);
    }

    /**
     * Playing a voicemail from a conversation is counted under Conversations. The greeting events
     * below use Voicemail.
     */
    public void onVoicemailPlay(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_CONVERSATIONS);
        sendEvent(EVENT_VOICEMAIL_PLAY, b);
    }

    public void onConversationDelete(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_CONVERSATIONS);
        sendEvent(EVENT_CONVERSATION_DELETE, b);
    }

    /**
     * The keypad entry event is the only one that uses the Keypad category.
     */
    public void onKeypadEntry(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_KEYPAD);
        sendEvent(EVENT_KEYPAD_ENTRY, b);
    }

    /**
     * The Settings category covers the persona detail, app info, support, cache, do-not-disturb,
     * name and share-number events.
     */
    public void onPersonaDetail(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_SETTINGS);
        sendEvent(EVENT_PERSONA_DETAIL, b);
    }

    public void onAboutApp(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_SETTINGS);
        sendEvent(EVENT_ABOUT_APP, b);
    }

    public void onViewFaq(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_SETTINGS);
        sendEvent(EVENT_VIEW_FAQ, b);
    }

    public void onViewTos(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_SETTINGS);
        sendEvent(EVENT_VIEW_TOS, b);
    }

    public void onRateApp(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_SETTINGS);
        sendEvent(EVENT_RATE_APP, b);
    }

    public void onShareApp(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_SETTINGS);
        sendEvent(EVENT_SHARE_APP, b);
    }

    public void onReportProblem(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_SETTINGS);
        sendEvent(EVENT_REPORT_PROBLEM, b);
    }

    public void onClearCachedData(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_SETTINGS);
        sendEvent(EVENT_CLEAR_CACHED_DATA, b);
    }

    /**
     * The second argument is sent under the source key, not under a key of its own. onDndDisable
     * does the same, so the two events share one parameter layout.
     */
    public void onDndEnable(String tag, String isSelectedNumber) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_SETTINGS);
        b.putString(P_SOURCE, isSelectedNumber);
        sendEvent(EVENT_DND_ENABLE, b);
    }

    public void onDndDisable(String tag, String isSelectedNumber) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_SETTINGS);
        b.putString(P_SOURCE, isSelectedNumber);
        sendEvent(EVENT_DND_DISABLE, b);
    }

    public void onEditName(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_SETTINGS);
        sendEvent(EVENT_EDIT_NAME, b);
    }

    public void onShareNumber(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_SETTINGS);
        sendEvent(EVENT_SHARE_NUMBER, b);
    }

    /**
     * The three greeting events share the Voicemail category and differ only by event name.
     */
    public void onViewGreeting(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_VOICEMAIL);
        sendEvent(EVENT_VIEW_VM_GREETING, b);
    }

    public void onRecordGreeting(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_VOICEMAIL);
        sendEvent(EVENT_RECORD_VM_GREETING, b);
    }

    public void onSaveGreeting(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_VOICEMAIL);
        sendEvent(EVENT_SAVE_VM_GREETING, b);
    }

    /**
     * The Picker category groups the picker share, list, view, add and subscribe-banner events.
     */
    public void onPickerShareNumber(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_PICKER);
        sendEvent(EVENT_PICKER_SHARE_NUMBER, b);
    }

    public void onPickerAllNumbers(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_PICKER);
        sendEvent(EVENT_PICKER_ALL_NUMBERS, b);
    }

    public void onPickerViewNumber(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_PICKER);
        sendEvent(EVENT_PICKER_VIEW_NUMBER, b);
    }

    public void onPickerAddNumber(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_PICKER);
        sendEvent(EVENT_PICKER_ADD_NUMBER, b);
    }

    public void onSubscribeBanner(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_PICKER);
        sendEvent(EVENT_SUBSCRIBE_BANNER, b);
    }

    /**
     * The Subscription category covers month and year selection as well as confirming and
     * cancelling a purchase.
     */
    public void onSelectSubMonth(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_SUBSCRIPTION);
        sendEvent(EVENT_SELECT_SUB_MONTH, b);
    }

    public void onSelectSubYear(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_SUBSCRIPTION);
        sendEvent(EVENT_SELECT_SUB_YEAR, b);
    }

    public void onConfirmPurchase(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_SUBSCRIPTION);
        sendEvent(EVENT_CONFIRM_PURCHASE, b);
    }

    public void onCancelPurchase(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_SUBSCRIPTION);
        sendEvent(EVENT_CANCEL_PURCHASE, b);
    }

    // onSubscribeBanner is in the "Picker" category

    public void onViewPicker(String tag) {
        // Navigation events record which main screen was opened. The picker screen view uses
        // Navigation, while actions inside the picker use Picker.
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_NAVIGATION);
        sendEvent(EVENT_VIEW_PICKER, b);
    }

    public void onViewContacts(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_NAVIGATION);
        sendEvent(EVENT_VIEW_CONTACTS, b);
    }

    public void onViewConversations(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_NAVIGATION);
        sendEvent(EVENT_VIEW_CONVERSATIONS, b);
    }

    public void onViewSettingsScreen(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_NAVIGATION);
        sendEvent(EVENT_VIEW_SETTINGS, b);
    }

    /**
     * Sending and receiving texts both use the Text category and carry only the shared bundle
     * fields.
     */
    public void onTextSend(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_TEXT);
        sendEvent(EVENT_TEXT_SEND, b);
    }

    public void onTextReceive(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_TEXT);
        sendEvent(EVENT_TEXT_RECEIVE, b);
    }

    /**
     * The source argument is put under the source key as given, so callers can pass one of the
     * public value constants.
     */
    public void onOutboundCall(String tag, String source) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_CALL);
        b.putString(P_SOURCE, source);
        sendEvent(EVENT_OUTBOUND_CALL, b);
    }

    /**
     * Inbound call outcomes share the Call category with outbound calls, but only the outbound
     * event carries a source.
     */
    public void onInboundCallReceived(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_CALL);
        sendEvent(EVENT_INBOUND_CALL_RECEIVED, b);
    }

    public void onInboundCallMissed(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_CALL);
        sendEvent(EVENT_INBOUND_CALL_MISSED, b);
    }

    /**
     * The voicemail outcome of an inbound call is counted under Call, not under Voicemail.
     */
    public void onInboundCallVoicemail(String tag) {
        Bundle b = generateBundle(tag);
        b.putString(P_CATEGORY, CATEGORY_CALL);
        sendEvent(EVENT_INBOUND_CALL_VOICEMAIL, b);
    }
}
