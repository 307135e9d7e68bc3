package flyp.android;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import flyp.android.activities.MainActivity;
import flyp.android.pojo.Client;
import flyp.android.splash.SplashActivity;
import flyp.android.storage.ClientDAO;
import flyp.android.storage.PreferenceManager;
import flyp.android.storage.Tables;
import standin.backend.BackendServer;
import standin.backend.Model;

/**
 * Base of the job tests: the app under Robolectric against the backend stand-in. Each test class
 * runs in a JVM of its own (see pom.xml); between the tests of one class the app's data is
 * emptied here, since its singletons outlive a test's application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    protected BackendServer backend;
    /** Numbers of the users seeded so far; the backend outlives a test, so each user is new. */
    private static int users;

    @Before
    public void startHost() {
        backend = Host.backend();
        backend.clearRequests();
        ShadowChoreographer.setPaused(true);
        Tables.clear();
        Client client = Client.getInstance();
        client.setUserId(null);
        client.setAuthToken(null);
        client.setValidationCode(null);
        new ClientDAO().loadClient(client);
        android.content.SharedPreferences prefs =
                ReflectionHelpers.getField(PreferenceManager.getInstance(), "preferences");
        prefs.edit().clear().commit();
        FlypApp.setSelectedPersona(null);
    }

    /** A user the backend knows, with this many numbers, whose id and token the app has stored. */
    protected Model.User registeredUser(int numbers) {
        Model.User user = backend.seedUser("+1415555" + (1000 + users++), numbers);
        Client client = Client.getInstance();
        client.setUserId(user.id);
        client.setAuthToken(user.authToken);
        new ClientDAO().updateClient(client);
        return user;
    }

    /** Starts the app from its launcher, as a registered user, and returns the main screen. */
    protected MainActivity startRegistered(int numbers) {
        registeredUser(numbers);
        Activity splash = Host.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return (MainActivity) Host.next(splash);
    }
}
