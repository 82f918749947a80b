/*
 * Checks how ShareUtil builds share intents. sharePost picks a link, image or text payload, or
 * shows the general error message. onShareClick builds a chooser with one tailored intent per
 * installed handler. ShareTask renders a view to a JPEG and shares it. handle registers fake
 * activities with intent filters in the shadow package manager so the chooser has targets.
 * describe flattens an intent to type, text, subject and stream. targets turns the chooser's
 * initial intents into a sorted list keyed by package. Shared images are copied to a fixed file in
 * the public Pictures directory and exposed through the FileProvider URI in SHARED.
 */
package com.melvovio.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.melvovio.app.utils.ShareUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.initialsetupalcatellucent5265.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestBase {

    /**
     * The image and web post URLs point at the local test server.
     */
    private static final String IMG = "http://127.0.0.1:8089/img/7.jpg", WEB = "http://127.0.0.1:8089/post/7";
    private static final String SHARED = "content://com.melvovio.initialsetupalcatellucent5265.fileprovider/external/Pictures/TCShare.jpeg";
    /**
     * Five target packages. targets keys each one by the segment after its first dot.
     */
    private static final String[] APPS = {"com.facebook.katana", "com.twitter.android", "com.google.android.gm", "com.linkedin.android", "org.example.notes"};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void deviceStorage() throws Exception {
        // The public storage directory is pointed at the emulated external storage root, so
        // Pictures resolves inside it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps a static cache of path configurations. Clearing it in each setup
        // makes the redirected storage path take effect.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private void handle(String pkg, String action, String... types) throws Exception {
        // The fake activity is named after the package, and it gets a filter for the action in the
        // default category.
        ComponentName c = new ComponentName(pkg, pkg + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(action);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        for (String type : types) f.addDataType(type);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    private File image() throws Exception {
        // The file holds just the three bytes "pic", so the shared copy can be compared by
        // content.
        File f = new File(app.getFilesDir(), "post.jpg");
        Files.write(f.toPath(), "pic".getBytes(ISO_8859_1));
        return f;
    }

    /** type|text|subject|stream */
    private static String describe(Intent i) {
        // Absent extras appear as "null" in the result.
        return i.getType() + "|" + i.getCharSequenceExtra(Intent.EXTRA_TEXT) + "|" + i.getStringExtra(Intent.EXTRA_SUBJECT) + "|"
                + i.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private static String shared() throws Exception {
        // Reads the copy that the share code places in the public Pictures directory.
        return new String(Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TCShare.jpeg").toPath()), ISO_8859_1);
    }

    private Intent chooser() {
        // Each call consumes one started intent. The next one must be a chooser.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    /** The chooser's entries, described, by package. */
    private List<String> targets(Intent chooser) {
        List<String> out = new ArrayList<>();
        for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            Intent i = (Intent) p;
            // For example, "org.example.notes" becomes "example".
            out.add(i.getComponent().getPackageName().split("\\.")[1] + " " + describe(i));
        }
        // The list is sorted so results do not depend on resolve order. The later index lookups
        // rely on this alphabetical order of the keys.
        Collections.sort(out);
        return out;
    }

    @Test
    public void sharePostSendsImageLinkLocalImageOrTextAndNothingGivesMessage() throws Exception {
        String wrong = Localization.getStringByName(app, "general_alert_message_something_wrong");
        // Before any activity handles the chooser action, this call shows the general error and
        // starts nothing.
        ShareUtil.sharePost(app, "Great talk", "", "");
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Registers a chooser handler under the platform package so later calls can start the
        // chooser.
        handle("android", Intent.ACTION_CHOOSER);
        ShareUtil.sharePost(app, "Great talk", IMG, image().getPath());
        // With an image URL, the payload is plain text with the URL on a new line after the
        // message. The local file is not attached.
        assertEquals("text/plain|Great talk\n" + IMG + "|null|null", describe(chooser().getParcelableExtra(Intent.EXTRA_INTENT)));
        ShareUtil.sharePost(app, "Great talk", null, image().getPath());
        // With no URL but a readable local file, the file is copied to Pictures and sent as an
        // image stream alongside the text.
        assertEquals("image/*|Great talk|null|" + SHARED, describe(chooser().getParcelableExtra(Intent.EXTRA_INTENT)));
        assertEquals("pic", shared());
        // A missing local file falls back to a text-only share.
        ShareUtil.sharePost(app, "Only text", "", "/no/such.jpg");
        assertEquals("text/plain|Only text|null|null", describe(chooser().getParcelableExtra(Intent.EXTRA_INTENT)));
        // With no text and no image at all, nothing starts and the error message is shown again.
        ShareUtil.sharePost(app, null, null, "");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onShareClickTailorsEachTargetAppForImageTextAndNewsShares() throws Exception {
        // Every target accepts both plain text and images.
        for (String p : APPS) handle(p, Intent.ACTION_SEND, "text/plain", "image/*");
        String name = app.getString(R.string.app_name);
        ShareUtil.onShareClick(app, "<b>Hi</b> all", IMG, "Share", image().getPath(), WEB);
        Intent chooser = chooser();
        // The chooser's main intent is email-typed, with the raw text and the app name as subject.
        assertEquals("message/rfc822|<b>Hi</b> all|" + name + "|null", describe(chooser.getParcelableExtra(Intent.EXTRA_INTENT)));
        // In sorted order: the example target gets the raw text plus subject. The second target
        // gets the web link in place of the text. The third is email-typed, with HTML tags
        // stripped and the subject. The last two get the raw text. All five carry the shared
        // image.
        assertEquals(List.of("example image/*|<b>Hi</b> all|" + name + "|" + SHARED, "facebook image/*|" + WEB + "|null|" + SHARED,
                "google message/rfc822|Hi all|" + name + "|" + SHARED, "linkedin image/*|<b>Hi</b> all|null|" + SHARED,
                "twitter image/*|<b>Hi</b> all|null|" + SHARED), targets(chooser));
        assertEquals("pic", shared());

        // With no image URL and no web link, every target gets plain text. The second target falls
        // back to the app's webapp_url resource.
        ShareUtil.onShareClick(app, "Hi", "", "Share", image().getPath(), null);
        List<String> textOnly = targets(chooser());
        assertEquals("facebook text/plain|" + app.getString(R.string.webapp_url) + "|null|null", textOnly.get(1));
        assertEquals("twitter text/plain|Hi|null|null", textOnly.get(4));
        // With the extra true argument, the second target gets the web link as plain text even
        // though an image URL is given.
        ShareUtil.onShareClick(app, "See http://127.0.0.1:8089/n/1", IMG, "Share", image().getPath(), WEB, true);
        assertEquals("facebook text/plain|" + WEB + "|null|null", targets(chooser()).get(1));
        // Null text stays null in the email-typed target, which still gets the subject and image.
        ShareUtil.onShareClick(app, null, IMG, "Share", image().getPath(), WEB);
        assertEquals("google message/rfc822|null|" + name + "|" + SHARED, targets(chooser()).get(2));
    }

    @Test
    public void shareTaskRendersViewToJpegAndSharesItOrShowsMessageWithoutView() throws Exception {
        // Only one handler is registered, so the chooser lists a single target.
        handle("org.example.notes", Intent.ACTION_SEND, "text/plain", "image/*");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // The fragment is added by tag without a container, which attaches it to the activity
        // without showing a view.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "post").commitNow();
        TextView view = new TextView(activity);
        view.setText("Post");
        TCObject post = new TCObject();
        // The post text is URL-encoded and is expected to arrive decoded as "Nice day!".
        post.vars.put("PostText", "Nice+day%21");
        post.vars.put("PostImage", IMG);
        new ShareUtil.ShareTask(fragment, WEB, view, post).execute();
        // The task runs asynchronously, so the test waits until it has started an activity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        byte[] jpeg = Files.readAllBytes(new File(app.getFilesDir(), "images/ShareImage.jpeg").toPath());
        // The rendered file must begin with the JPEG start marker bytes.
        assertEquals("ffd8", String.format("%02x%02x", jpeg[0], jpeg[1]));
        assertEquals(List.of("example image/*|Nice day!|" + app.getString(R.string.app_name) + "|" + SHARED), targets(chooser()));
        // The Pictures copy must match the rendered JPEG byte for byte.
        assertEquals(new String(jpeg, ISO_8859_1), shared());

        // Without a view, the task shows one message and starts nothing.
        new ShareUtil.ShareTask(fragment, WEB, null, post).execute();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // get() blocks until the background work ends. Idling the main looper then runs anything
        // the task posted back. With the fragment detached, no second message appears.
        new ShareUtil.ShareTask(fragment, WEB, view, post).execute().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
