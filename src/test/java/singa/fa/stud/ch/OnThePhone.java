package singa.fa.stud.ch;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;

import singa.fa.stud.ch.activityUI.connecthome.ConnectHome;
import singa.fa.stud.ch.applocalData.SetLocalPreferences;

/** Tests of the app as it runs on the phone driver, each on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnThePhone {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected final SetLocalPreferences preferences = new SetLocalPreferences(context);
    protected final Phone phone = new Phone();

    @Before
    public void boot() throws Exception {
        phone.boot();
        requests();
    }

    @After
    public void shutdown() {
        phone.shutdown();
    }

    /** The requests the backend got since the last call, as path and form body. */
    protected List<String> requests() throws InterruptedException {
        List<String> requests = new ArrayList<>();
        for (RecordedRequest request; (request = phone.backend.server.takeRequest(1, TimeUnit.MILLISECONDS)) != null; ) {
            requests.add(request.getPath() + " " + request.getBody().readUtf8());
        }
        return requests;
    }

    /** Launches the app, accepts the terms and waits for the home screen. */
    protected void home() throws InterruptedException {
        phone.launch();
        phone.tap("btnReconnect");
        assertTrue(phone.top() instanceof ConnectHome);
    }

    protected String text(String spec) {
        return ((TextView) phone.find(spec)).getText().toString();
    }
}
