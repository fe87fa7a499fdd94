/*
 * Checks the device-facing calls of NativeManager: local notifications through the alarm manager,
 * the email binding page served by the backend, share data from launch intents, share and link
 * intents, and the locale, vibration, orientation and id getters. Callback answers go into a list.
 * next() waits, running the main looper, until an answer arrives and then removes it, so answers
 * are read in the order they came. started() pops the oldest started intent not yet read, so each
 * intent-starting call is followed by a started() call to check its own intent.
 */
package com.seldalia.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.seldalia.nativesdk.example.HostActivity;
import com.seldalia.nativesdk.manager.SeldaLiaManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceTest extends HostTest {

    /**
     * Entries take the form "code result", for example "0 daily".
     */
    private final List<String> answers = new ArrayList<>();

    private void answer(int code, String result) {
        answers.add(code + " " + result);
    }

    /**
     * Uses the base class's await, which stops trying after about five seconds (500 rounds of 10
     * ms). If nothing came, remove(0) throws IndexOutOfBoundsException and the test fails.
     */
    private String next() throws InterruptedException {
        await(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void notificationsAreScheduledPostedAndCancelled() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        long before = System.currentTimeMillis();
        // The time is read as seconds after trimming, so " 120 " is accepted. "soon" answers
        // INVALID_ARGUMENT without scheduling anything, which leaves two alarms.
        NativeManager.addLocalNotification("daily", "Gift", "Come back", "60", this::answer);
        NativeManager.addLocalNotification("weekly", "Gift", "Again", " 120 ", this::answer);
        NativeManager.addLocalNotification("bad", "Gift", "Never", "soon", this::answer);
        assertEquals(Arrays.asList("0 daily", "0 weekly", SeldaLiaManager.INVALID_ARGUMENT + " time is not a number: soon"), answers);
        assertEquals(2, alarms.getScheduledAlarms().size());
        // A 60-second delay puts the trigger between before + 60000 ms and now + 60000 ms, which
        // brackets the moment the call ran.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertTrue(alarm.getTriggerAtMs() >= before + 60_000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60_000);

        // Firing the alarm's PendingIntent posts the notification under the id "daily".hashCode(),
        // with the body as EXTRA_TEXT.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification("daily".hashCode());
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));

        // Removing by name cancels only that alarm, and clearing cancels the rest. Both calls
        // accept a null callback.
        NativeManager.removeLocalNotification("daily", null);
        assertEquals(1, alarms.getScheduledAlarms().size());
        NativeManager.clearLocalNotification(null);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void emailIsBoundThroughTheBackendPage() throws Exception {
        // Binding needs a union user first, so it answers NO_ACCOUNT until the guest login
        // succeeds.
        NativeManager.emailBind(this::answer);
        assertEquals(SeldaLiaManager.NO_ACCOUNT + " no union user", next());
        NativeManager.guestLogin((code, user) -> answers.add("login " + code));
        assertEquals("login 0", next());

        // Before the page is submitted, the backend reports the email as not bound.
        NativeManager.emailFinished(this::answer);
        assertEquals("0 false", next());
        NativeManager.emailPage(this::answer);
        // The page answer is "0 <url>", so substring(2) keeps the URL. That URL is also the data
        // of the started view intent and ends with the union uid as open_id.
        String url = next().substring(2);
        assertEquals(url, started().getDataString());
        assertTrue(url.endsWith("open_id=" + NativeManager.getUnionUid()));

        // Posts the form straight to the page URL, so the backend records the email for that
        // open_id. Afterwards emailFinished answers true.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("email=ann%40example.com".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        NativeManager.emailFinished(this::answer);
        assertEquals("0 true", next());
    }

    @Test
    public void shareDataComesFromTheLaunchAndNewIntents() {
        // The test host was launched without data, so share data starts empty.
        assertEquals("", NativeManager.getShareData());
        // A second host is launched with a VIEW intent, and its URL becomes the share data. A
        // later new intent to that host replaces it.
        ActivityController<HostActivity> launched = Robolectric.buildActivity(HostActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/invite?code=7"))).setup();
        try {
            assertEquals("https://localhost/invite?code=7", NativeManager.getShareData());
            launched.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/invite?code=8")));
            NativeManager.getShareDataAsync(answers::add);
            assertEquals("https://localhost/invite?code=8", answers.get(0));
        } finally {
            // This extra host is torn down here, because the base class tears down only its own.
            launched.pause().stop().destroy();
        }
    }

    @Test
    public void shareAndLinksStartTheirIntents() throws Exception {
        // Installing a package makes it visible to shareAppCheck. That call splits the comma list,
        // trims each name and keeps only the installed ones.
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        shadowOf(activity.getPackageManager()).installPackage(chat);
        assertEquals(Arrays.asList("com.example.chat"), NativeManager.shareAppCheck("com.example.chat, com.example.none"));

        NativeManager.share("com.example.chat", "Title", "Play with me");
        // The started intent wraps the send intent in EXTRA_INTENT, and the send intent is aimed
        // at the given package.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.chat", send.getPackage());
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));

        // The image lies under the files folder, so the FileProvider with authority
        // com.seldalia.nativesdk.fp maps it to a content URI. The title and text are joined with a
        // newline.
        File image = new File(activity.getFilesDir(), "shot.png");
        try (FileWriter writer = new FileWriter(image)) {
            writer.write("png");
        }
        NativeManager.shareApp("Join", "now", image.getPath(), null);
        send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join\nnow", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.seldalia.nativesdk.fp/files/shot.png", uri.toString());

        // The clipboard is set through the main looper, so the looper is run before reading it.
        NativeManager.clipboardText("code 42");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A null subject leaves EXTRA_SUBJECT unset. Feedback and support fill in their own
        // subjects, and feedback's includes the given uid.
        NativeManager.sendMailTo("a@example.com", null);
        Intent mail = started();
        assertEquals("mailto:a@example.com", mail.getDataString());
        assertNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
        NativeManager.feedback("u-1");
        assertEquals("Feedback uid: u-1", started().getStringExtra(Intent.EXTRA_SUBJECT));
        NativeManager.support();
        assertEquals("Support", started().getStringExtra(Intent.EXTRA_SUBJECT));
        // Rating opens the store page for the app's own package.
        NativeManager.giveMarking();
        assertEquals("market://details?id=com.seldalia.nativesdk", started().getDataString());
        NativeManager.openUrl("https://localhost/news");
        assertEquals("https://localhost/news", started().getDataString());
        NativeManager.policy();
        assertEquals(activity.getString(R.string.policy_url), started().getDataString());
    }

    @Test
    public void deviceCallsAndGetters() throws Exception {
        // The locale splits at '_', so "pt_BR" gives the language "pt" and the country "BR".
        NativeManager.setLang("pt_BR");
        assertEquals("pt_BR", NativeManager.getLocale());
        assertEquals("BR", NativeManager.getCountryCode());
        assertEquals("pt", NativeManager.getLanguageCode());

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The duration is in milliseconds, and a non-number falls back to 300 ms.
        NativeManager.vibrate("1200");
        assertEquals(1200, shadowOf(vibrator).getMilliseconds());
        NativeManager.vibrate("long");
        assertEquals(300, shadowOf(vibrator).getMilliseconds());

        // Each call flips between sensor landscape and sensor portrait, and the first call gives
        // landscape.
        NativeManager.crossingVideo();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        NativeManager.crossingVideo();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

        // With no login, the uuid equals the device id and both user ids are empty. The version is
        // the package's versionName.
        assertEquals(NativeManager.getDeviceId(), NativeManager.getUuid());
        assertEquals("", NativeManager.getUid());
        assertEquals("", NativeManager.getUnionUid());
        assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName,
                NativeManager.getVersion());
    }
}
