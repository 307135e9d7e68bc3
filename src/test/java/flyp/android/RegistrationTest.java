/*
 * Follows a new user from the splash and onboarding pages through setup, where country and phone
 * number are typed, to validation by a typed or received SMS code, resend, and the email screen
 * that follows a new number. register drives setup to the code screen and is where most tests
 * begin. The local next and frame step the main looper in 20 ms slices, since a changed view holds
 * its messages back until a frame. Assertions read the requests the test backend recorded,
 * flattened by paths into "METHOD path" strings, and what the app kept in preferences and its
 * client store; some steps set static fields of the screens by reflection.
 */
package flyp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.stream.Collectors;

import flyp.android.activities.FlypActivity;
import flyp.android.activities.MainActivity;
import flyp.android.activities.NoCountryActivity;
import flyp.android.activities.NumberSelectorActivity;
import flyp.android.activities.OnboardActivity;
import flyp.android.activities.PersonaCompleteActivity;
import flyp.android.activities.ResendValidationActivity;
import flyp.android.activities.SetupActivity;
import flyp.android.activities.UserContactActivity;
import flyp.android.activities.ValidateActivity;
import flyp.android.pojo.Client;
import flyp.android.pojo.persona.Persona;
import flyp.android.splash.SplashActivity;
import flyp.android.storage.ClientDAO;
import flyp.android.storage.PreferenceManager;
import flyp.android.util.Prefs;
import standin.backend.Model;

/** A new user's way from the start to a registered account. */
public class RegistrationTest extends AppTest {

    private static final int US = 0, MEXICO = 2, NO_COUNTRY = 4; // the stand-in's countries, then the app's "not listed"

    @Test
    public void onboardingPagesThroughToSetup() {
        OnboardActivity onboard = (OnboardActivity) Host.next(
                Host.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)));
        ViewPager pager = onboard.findViewById(R.id.onboard_pager);
        // Each of the three pages is selected in turn; FragmentPagerAdapter tags its fragments
        // android:switcher:<pager id>:<position>, so a found fragment with a view shows the page
        // was built.
        assertEquals(3, pager.getAdapter().getCount());
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            frame();
            assertNotNull("page " + page, onboard.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.onboard_pager + ":" + page).getView());
        }
        // Both the sign-in link and Get started lead to setup.
        onboard.findViewById(R.id.onboard_text_sign_in).performClick();
        assertStarted(SetupActivity.class, onboard);
        onboard.findViewById(R.id.onboard_button_get_started).performClick();
        assertStarted(SetupActivity.class, onboard);
    }

    @Test
    public void registerPhoneNumber() {
        Activity validate = register(MEXICO, "55 1234 5678");
        assertTrue(validate instanceof ValidateActivity);
        Model.Received sent = backend.requests().stream().filter(r -> r.path.equals("validate/request")).findFirst().get();
        // Mexico plus the typed digits are sent in E.164: "55 1234 5678" becomes +525512345678,
        // with country MX.
        assertTrue(sent.body, sent.body.contains("\"phoneNumber\":\"+525512345678\""));
        assertTrue(sent.body, sent.body.contains("\"numberCountryCode\":\"MX\""));
        assertEquals("+525512345678", PreferenceManager.getInstance().getString("MDN", null));
        Client client = Client.getInstance();
        String token = client.getValidationCode();
        assertTrue(token, token.startsWith("vt-"));
        // Cleared in memory and loaded again from the client store, which shows the token was
        // saved there and not only held in the object.
        client.setValidationCode(null);
        new ClientDAO().loadClient(client);
        assertEquals(token, client.getValidationCode());
    }

    @Test
    public void setupRefusesBadNumbersAndUnlistedCountry() {
        SetupActivity setup = openSetup();
        // An empty and a too-short number each get the same alert, and neither sends anything to
        // validate.
        for (String number : new String[] {"", "123"}) {
            ((EditText) setup.findViewById(R.id.setup_mdnText)).setText(number);
            setup.findViewById(R.id.setup_verifyButton).performClick();
            frame();
            assertEquals("'" + number + "'", setup.getString(R.string.please_enter_a_valid_phone_number_including), alertText());
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertTrue(backend.requests().stream().noneMatch(r -> r.path.startsWith("validate/")));

        setup.findViewById(R.id.setup_termsText).performClick();
        // Terms open outside the app through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shadowOf(setup).getNextStartedActivity().getAction());

        ((Spinner) setup.findViewById(R.id.setup_countrySpinner)).setSelection(NO_COUNTRY);
        // Choosing the not-listed entry moves straight to the no-country screen.
        Activity noCountry = next(setup);
        assertTrue(noCountry instanceof NoCountryActivity);
        assertEquals(noCountry.getString(R.string.activity_no_country_title),
                ((TextView) noCountry.findViewById(R.id.no_country_title)).getText().toString());
        noCountry.findViewById(R.id.no_country_back).performClick();
        assertTrue(noCountry.isFinishing());
    }

    @Test
    public void typedCodeCreatesUserAndOpensNumberSelector() {
        Activity validate = register(US, "201 555 0123");
        // Cleared, so paths shows only what submitting the code sends.
        backend.clearRequests();
        ((EditText) validate.findViewById(R.id.validate_pin)).setText(backend.lastCode("+12015550123"));
        validate.findViewById(R.id.validate_ok).performClick();
        assertTrue(next(validate) instanceof NumberSelectorActivity);

        Model.User user = backend.userByPhone("+12015550123");
        // Exactly two requests: the completion and the product lookup for the new user.
        assertEquals("[POST validate/complete, GET user/" + user.id + "/available-products]", paths(""));
        Client client = Client.getInstance();
        // Cleared and reloaded, as with the token above, to show the id and auth token were
        // stored.
        client.setUserId(null);
        client.setAuthToken(null);
        new ClientDAO().loadClient(client);
        assertEquals(user.id, client.getUserId());
        assertEquals(user.authToken, client.getAuthToken());
    }

    @Test
    public void smsCodeForUserWithNumberOpensMain() {
        String phone = "+12015550177";
        // A user who already has one number on the server, so the right code leads to main rather
        // than the number selector.
        Model.Persona number = backend.personas(backend.seedUser(phone, 1).id).get(0);
        Activity validate = register(US, "201 555 0177");
        // The code arrives as a platform SMS broadcast carrying one PDU built by smsPdu.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {smsPdu("+15005550006", "Your POC registration code is " + backend.lastCode(phone))});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Four seconds of looper time let the receiver take the code and the screen submit it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(next(validate) instanceof MainActivity);
        assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("validate/complete")));
        assertEquals(number.phoneNumber, FlypApp.getInstance().getPersonaDAO().getPersonaforId(number.id).getNumber());
    }

    @Test
    public void codeErrorsStayAndTimeoutGoesToResend() {
        ValidateActivity validate = (ValidateActivity) register(US, "201 555 0144");
        backend.clearRequests();
        // A three-digit code is refused on the device: an alert, and no request.
        validate.submit("123");
        frame();
        assertEquals(validate.getString(R.string.please_enter_a_valid_code), alertText());
        assertEquals("[]", paths(""));

        String code = backend.lastCode("+12015550144");
        // Any wrong code: if the issued code is 0000, 1111 is sent instead, so the two never
        // match.
        validate.submit(code.equals("0000") ? "1111" : "0000");
        Host.waitFor("the error", () -> {
            // The frame inside the poll lets the error dialog lay out between checks.
            frame();
            return alertText().startsWith(validate.getString(R.string.error_getting_flyp));
        });
        assertEquals("[POST validate/complete]", paths(""));
        assertNull(shadowOf(validate).getNextStartedActivity());
        // No user id is stored after the failed completion.
        assertNull(Client.getInstance().getUserId());

        // five minutes on, the app goes to resend
        ReflectionHelpers.setStaticField(ValidateActivity.class, "isCancelled", false);
        // 300_001 ms is one millisecond past five minutes, so the stored validation time counts as
        // expired when the new screen checks it.
        validationTime().setValidationTime(System.currentTimeMillis() - 300_001);
        Activity late = Host.open(new Intent(validate, ValidateActivity.class));
        assertTrue(next(late) instanceof ResendValidationActivity);
    }

    @Test
    public void resendEditOrSupport() {
        register(MEXICO, "55 1234 5600");
        backend.clearRequests();
        Activity resend = Host.open(new Intent(RuntimeEnvironment.getApplication(), ResendValidationActivity.class));
        resend.findViewById(R.id.resendButton).performClick();
        assertTrue(next(resend) instanceof ValidateActivity);
        // Resend posts validate/request again with the number register typed, +525512345600.
        assertEquals("[POST validate/request]", paths(""));
        assertTrue(backend.requests().get(0).body.contains("\"phoneNumber\":\"+525512345600\""));

        resend = Host.open(new Intent(RuntimeEnvironment.getApplication(), ResendValidationActivity.class));
        resend.findViewById(R.id.editButton).performClick();
        assertStarted(SetupActivity.class, resend);

        resend.findViewById(R.id.emailSupportText).performClick();
        // Support starts a chooser whose wrapped intent sends mail to a mailto address.
        Intent mail = shadowOf(resend).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void numberReadyThenEmail() {
        startRegistered(1);
        Persona persona = FlypApp.getInstance().getPersonaDAO().getAllPersonas().get(0);
        Intent done = new Intent(RuntimeEnvironment.getApplication(), PersonaCompleteActivity.class);
        done.putExtra("PERSONA_ID", persona.getId());
        done.putExtra("PERSONA_NUMBER", persona.getNumber());
        Activity complete = Host.open(done);
        // Digits only, since the screen shows the number formatted.
        assertEquals(persona.getNumber().replaceAll("\\D", ""),
                ((TextView) complete.findViewById(R.id.pc_mdnText)).getText().toString().replaceAll("\\D", ""));
        complete.findViewById(R.id.pc_next).performClick();
        UserContactActivity contact = (UserContactActivity) next(complete);

        backend.clearRequests();
        // terms, submit and skip are the screen's click handlers, called here directly with a null
        // view.
        contact.terms(null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(contact).getNextStartedActivity().getAction());
        ((EditText) contact.findViewById(R.id.emailText)).setText("not an address");
        contact.submit(null);
        frame();
        // An address without the right form is refused with an alert; skipping then goes to main,
        // and no POST reaches the backend.
        assertEquals(contact.getString(R.string.please_enter_a_valid_email), alertText());
        ShadowDialog.getLatestDialog().dismiss();
        contact.skip(null);
        assertStarted(MainActivity.class, contact);
        assertEquals("[]", paths("POST"));

        // A new screen with a valid address and the interest box checked posts to user/<id>, and
        // the server stores both.
        contact = (UserContactActivity) Host.open(new Intent(complete, UserContactActivity.class));
        ((EditText) contact.findViewById(R.id.emailText)).setText("new.user@mail.example");
        ((CheckBox) contact.findViewById(R.id.interestedCheckbox)).setChecked(true);
        contact.submit(null);
        assertTrue(next(contact) instanceof MainActivity);
        String userId = Client.getInstance().getUserId();
        assertEquals("[POST user/" + userId + "]", paths("POST"));
        assertEquals("new.user@mail.example", backend.user(userId).email);
        assertTrue(backend.user(userId).receiveEmail);
    }

    /** From the start to the code screen: the country and number typed on setup, Verify, Yes. */
    private Activity register(int country, String number) {
        SetupActivity setup = openSetup();
        ((Spinner) setup.findViewById(R.id.setup_countrySpinner)).setSelection(country);
        ((EditText) setup.findViewById(R.id.setup_mdnText)).setText(number);
        setup.findViewById(R.id.setup_verifyButton).performClick();
        frame();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return next(next(setup)); // onboarding, told to exit, hands on to the code screen
    }

    private SetupActivity openSetup() {
        Activity onboard = Host.next(Host.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)));
        onboard.findViewById(R.id.onboard_button_get_started).performClick();
        return (SetupActivity) next(onboard);
    }

    /** What reached the stand-in, as "METHOD path", those starting with {@code prefix}. */
    private String paths(String prefix) {
        // An empty prefix keeps every request; paths("POST") gives, say, "[POST user/u1]".
        return backend.requests().stream().map(r -> r.method + " " + r.path)
                .filter(r -> r.startsWith(prefix)).collect(Collectors.toList()).toString();
    }

    private static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Empty rather than null when no dialog is showing or it has no message view, so
        // assertEquals reports a plain mismatch.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static void assertStarted(Class<?> screen, Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // A null class name when nothing started, so a failure still names the expected screen.
        assertEquals(screen.getName(), started == null ? null : started.getComponent().getClassName());
    }

    /** The screens' own store of the validation time (FlypActivity keeps it for the process). */
    private static Prefs validationTime() {
        // Read by reflection, since the field is private and static.
        return ReflectionHelpers.getStaticField(FlypActivity.class, "preferences");
    }

    /** An SMS-DELIVER PDU (3GPP 23.040) from {@code from} with {@code text} in UCS-2, as the radio hands it over. */
    private static byte[] smsPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Drops the leading + of the E.164 number; the type byte below marks it international.
        String digits = from.substring(1);
        pdu.write(0);                     // no service centre
        pdu.write(0x04);                  // SMS-DELIVER, no more messages
        // The address length counts digits, not bytes: 11 for +15005550006.
        pdu.write(digits.length());
        pdu.write(0x91);                  // international number
        // Digits go in as swapped pairs, the second digit in the high nibble, with F padding an
        // odd count: the 11 digits here end in the byte 0xF6.
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (digits.charAt(i) - '0'));
        }
        pdu.write(0);                     // protocol id
        pdu.write(0x08);                  // UCS-2
        pdu.writeBytes(new byte[] {0x42, 0x10, 0x10, 0, 0, 0, 0}); // 2024-01-01 00:00:00 UTC
        // UCS-2 as big-endian UTF-16, two bytes a character; the length byte counts these octets,
        // so the text must stay under 128 characters to fit in one byte.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    /**
     * Host.next, with frames: a view that changes holds the main looper's messages back until the
     * next frame, so the clock moves a frame each turn while the screen's work finishes.
     */
    private static Activity next(Activity from) {
        // A one-slot array, because the lambda can't assign a local; it keeps the intent the last
        // poll found.
        Intent[] started = new Intent[1];
        Host.waitFor("a screen to start from " + from.getClass().getSimpleName(), () -> {
            frame();
            return (started[0] = shadowOf(from).getNextStartedActivity()) != null;
        });
        return Host.open(started[0]);
    }

    /** One frame: lets a shown dialog or changed view lay out, which the main looper waits for. */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
