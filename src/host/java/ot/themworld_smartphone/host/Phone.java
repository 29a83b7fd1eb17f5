/*
 * Wraps the Robolectric application as a phone around the app, with a list of ActivityControllers
 * as the back stack whose last entry is the screen in front. Each step advances the main looper,
 * draws a frame, launches the activities and runs the services the app started, and drops
 * finishing activities; settle repeats steps until the screen stays unchanged. Screen reading
 * walks the decor views of the top activity and its shown dialogs into labelled targets, which
 * screen prints and tap searches and acts on. The app's static singletons are wiped by reflection
 * whenever its process ends, so the next launch builds them afresh.
 */
package ot.themworld_smartphone.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.gms.common.GooglePlayServicesUtil;

import net.simonvt.menudrawer.MenuDrawer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ot.themworld_smartphone.AppController;
import ot.themworld_smartphone.activities.MainActivity;
import ot.themworld_smartphone.utils.CustomFonts;
import ot.themworld_smartphone.utils.DataManager;
import ot.themworld_smartphone.utils.SharedPreferencesManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part around the app in the Robolectric host: it starts the activities and services
 * the app asks for as Android would, keeps the back stack, delivers touches, network and language
 * changes, and reads the screen back as text.
 */
public class Phone {

    /**
     * Group 1 is the href and group 2 the inner HTML. DOTALL lets a link span lines, and the lazy
     * .*? ends each match at the first </a>, so two links on a page give two matches.
     */
    private static final Pattern LINK = Pattern.compile("<a [^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL);

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last entry is in front. launch appends, step removes finishing entries, and processDied
     * clears the list without lifecycle calls.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** What other apps received, in order: one line an intent. */
    public final List<String> received = new ArrayList<>();
    private final PrintStream out;
    /**
     * The network active when the phone was built, kept so setNetwork(true) can put it back after
     * setNetwork(false) cleared it.
     */
    private final NetworkInfo network;
    /**
     * How many toasts print has already shown, so each toast appears once.
     */
    private int toastsSeen;
    /**
     * Drawing target reused between ticks and recreated only when the window size changes.
     */
    private Bitmap frame;

    /** A phone whose app process has not run yet. */
    public Phone(PrintStream out) {
        this.out = out;
        network = connectivity().getActiveNetworkInfo();
        // Clears static state a previous Phone may have left before the app runs.
        resetProcess();
        try {
            // Grants every permission the manifest requests, so permission checks pass without
            // prompts; the lookup is of the app's own package.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Starts the app from its launcher entry, as the home screen does. */
    public void launchApp() {
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts the activity the intent names: the app's own, or reports what another app got. */
    public void launch(Intent intent) {
        ComponentName target = intent.getComponent();
        if (target == null) {
            // An implicit intent goes to whichever activity the package manager resolves; if
            // nothing resolves, target stays null and the intent is only reported, as "(no app)".
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null) {
                target = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        // Only activities of this app are created. For example, a share intent resolved to one of
        // the installed share targets is printed as a ">>" line, and nothing starts.
        if (target == null || !target.getPackageName().equals(app.getPackageName())) {
            report(intent, target);
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(target.getClassName());
            ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            // Lifecycle order as on a device: the old top is paused, the new one goes through
            // setup to resumed, then the old one is stopped. A finishing old top is left alone
            // because step destroys it.
            if (previous != null && !previous.get().isFinishing()) {
                previous.pause();
            }
            stack.add(Robolectric.buildActivity(type, intent).setup());
            if (previous != null && !previous.get().isFinishing()) {
                previous.stop();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void report(Intent intent, ComponentName target) {
        String line;
        if (intent.hasCategory(Intent.CATEGORY_HOME)) {
            line = "home screen";
        } else {
            Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // Example: "intent to com.android.email/.activity.ComposeActivityEmail:
            // action=android.intent.action.SEND type=text/plain text=…". Parts the intent lacks
            // are left out.
            line = "intent to " + (target == null ? "(no app)" : target.flattenToShortString())
                    + ": action=" + intent.getAction()
                    + (intent.getData() != null ? " data=" + intent.getData() : "")
                    + (intent.getType() != null ? " type=" + intent.getType() : "")
                    + (intent.hasExtra(Intent.EXTRA_SUBJECT) ? " subject=" + intent.getCharSequenceExtra(Intent.EXTRA_SUBJECT) : "")
                    + (intent.hasExtra(Intent.EXTRA_TEXT) ? " text=" + intent.getCharSequenceExtra(Intent.EXTRA_TEXT) : "")
                    + (stream != null ? " stream=" + stream : "");
        }
        received.add(line);
        out.println(">> " + line.replace("\n", "\\n"));
    }

    /** One tick: runs what is due on the main thread, then starts what the app asked for. */
    public boolean step() {
        // Advances the main looper by 50 ms, running every task that falls due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Drawing after the tasks lets scroll animations move on by one frame per tick.
        draw();
        boolean changed = false;
        Intent next;
        // Activities and services the app started during the tick are drained in start order, and
        // each one counts as a change.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            launch(next);
            changed = true;
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            runService(next);
            changed = true;
        }
        // Walks from the top down, so removing by index never shifts an entry still to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                controller.pause().stop().destroy();
                // Only when the front activity finished does the one below come back, through
                // restart and resume. This is skipped when the process was killed, since
                // processDied then clears everything.
                if (wasTop && !stack.isEmpty() && !ShadowProcess.wasKilled(Process.myPid())) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                changed = true;
            }
        }
        if (ShadowProcess.wasKilled(Process.myPid())) {
            processDied();
            changed = true;
        }
        return changed;
    }

    /** Draws the top activity, which moves on the scroll animations, as a frame would. */
    private void draw() {
        Activity activity = top();
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // Math.max(1, …) is used because a zero-sized bitmap cannot be created before the first
        // layout.
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        }
        root.draw(new Canvas(frame));
    }

    /** Saves a picture of the screen as PNG; returns its path. */
    public String saveScreen(String path) throws java.io.IOException {
        draw();
        try (java.io.FileOutputStream file = new java.io.FileOutputStream(path)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        return path;
    }

    private void runService(Intent intent) {
        // Services of other packages are dropped. Of the app's own, only IntentService subclasses
        // run, synchronously on this thread from create to destroy, and other kinds are ignored.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            return;
        }
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                @SuppressWarnings("unchecked")
                Class<? extends IntentService> service = (Class<? extends IntentService>) type;
                Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs ticks until the screen has stayed the same for a while (at most 20 s). */
    public void settle() {
        String last = null;
        // quiet counts ticks in a row in which nothing changed. settle ends after 15 of them
        // (roughly 450 ms of real sleep and 750 ms of looper time) or at the 20 s real deadline.
        int quiet = 0;
        long end = System.currentTimeMillis() + 20000;
        while (quiet < 15 && System.currentTimeMillis() < end) {
            boolean changed = step();
            String now = screen();
            Duration due = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            // A zero duration means nothing is scheduled; otherwise a task due within 3 s of
            // looper time keeps settle running. Example: a task 2 s ahead holds quiet at 0 for
            // about 40 ticks until it runs.
            boolean soon = !due.isZero() && due.toMillis() - SystemClock.uptimeMillis() < 3000;
            if (changed || soon || busy() || !now.equals(last)) {
                quiet = 0;
                last = now;
            } else {
                quiet++;
            }
            try {
                // Real sleep lets work on other threads, such as Volley's network dispatchers,
                // move on between ticks.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Whether the app's web service requests are still running. */
    private boolean busy() {
        // Null when the app has no queue, as after resetProcess.
        RequestQueue queue = ReflectionHelpers.getStaticField(AppController.class, "requestQueue");
        if (queue == null) {
            return false;
        }
        Set<?> requests = ReflectionHelpers.getField(queue, "mCurrentRequests");
        synchronized (requests) {
            return !requests.isEmpty();
        }
    }

    /**
     * The process ended (MainActivity kills it when it is destroyed): every activity goes, and the
     * app's static state starts again the next time it runs.
     */
    public void processDied() {
        // No lifecycle calls are made here; restart pauses and stops the activities first.
        stack.clear();
        resetProcess();
        out.println("(the app's process ended)");
    }

    private void resetProcess() {
        // Clears the kill record, so the next step does not end the new process again.
        ShadowProcess.clearKilledProcesses();
        RequestQueue queue = ReflectionHelpers.getStaticField(AppController.class, "requestQueue");
        if (queue != null) {
            queue.stop();
        }
        // Each singleton is nulled so the next start builds a new one. A fresh
        // LocalBroadcastManager also forgets receivers registered by the dropped activities.
        ReflectionHelpers.setStaticField(AppController.class, "instance", null);
        ReflectionHelpers.setStaticField(AppController.class, "requestQueue", null);
        ReflectionHelpers.setStaticField(DataManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SharedPreferencesManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CustomFonts.class, "customFontsInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        MainActivity.isRunning = false;
    }

    /** Ends the app's process and starts it again from the launcher. */
    public void restart() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop();
        }
        processDied();
        launchApp();
    }

    /**
     * Installs or removes Google Play services and the Play Store, signed with Google's public
     * certificates, as a phone has them.
     */
    public void setPlayServices(boolean present) {
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            if (present) {
                PackageInfo info = new PackageInfo();
                info.packageName = name;
                // Matches the client library's own version constant and carries the certificate it
                // holds.
                info.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
                info.signatures = new Signature[] {new Signature(googleCertificate())};
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = name;
                info.applicationInfo.enabled = true;
                info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
                shadowOf(app.getPackageManager()).installPackage(info);
            } else {
                shadowOf(app.getPackageManager()).deletePackage(name);
            }
        }
    }

    /** Delivers a push message to the app's GCM receiver, as the push service does. */
    public void push(String idActu, String message, String messageType) {
        // Addressed like a GCM message: the receive action, the app's package as category, and the
        // extras message and idActu.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        intent.putExtra("message", message).putExtra("idActu", idActu);
        if (messageType != null) {
            intent.putExtra("message_type", messageType);
        }
        // Each receiver the manifest declares for this intent is created by class name, which
        // needs a public no-argument constructor. It is called directly on this thread with the
        // application as context, and settle then runs whatever it started.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        settle();
    }

    /**
     * Installs apps that take a shared text or picture, as a phone has them: Twitter, LinkedIn,
     * Facebook, Messages, Gmail and a plain e-mail app.
     */
    public void installShareTargets() {
        // Each row holds the package, the label the chooser shows, and the share activity's class.
        String[][] apps = {{"com.twitter.android", "Twitter", "com.twitter.composer.ComposerActivity"},
                {"com.linkedin.android", "LinkedIn", "com.linkedin.android.share.ShareActivity"},
                {"com.facebook.katana", "Facebook", "com.facebook.composer.shareintent.ImplicitShareIntentHandler"},
                {"com.google.android.apps.messaging", "Messages", "com.google.android.apps.messaging.ShareIntentActivity"},
                {"com.google.android.gm", "Gmail", "com.google.android.gm.ComposeActivityGmail"},
                {"com.android.email", "Email", "com.android.email.activity.ComposeActivityEmail"}};
        for (String[] app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            info.applicationInfo.nonLocalizedLabel = app[1];
            info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
            shadowOf(this.app.getPackageManager()).installPackage(info);
            // The icon colour comes from the label's hash with alpha forced to opaque, so each app
            // keeps the same distinct colour between runs.
            shadowOf(this.app.getPackageManager()).setApplicationIcon(app[0], new ColorDrawable(0xff000000 | app[1].hashCode()));
            ComponentName share = new ComponentName(app[0], app[2]);
            shadowOf(this.app.getPackageManager()).addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("text/*");
                filter.addDataType("image/*");
                shadowOf(this.app.getPackageManager()).addIntentFilterForActivity(share, filter);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Google's release certificate, as play-services-basement knows it. */
    private static byte[] googleCertificate() {
        try {
            // Reads the certificate array from a static field of a client library class and
            // returns the encoded bytes of its first entry. A missing class throws
            // IllegalStateException.
            Object[] certificates = ReflectionHelpers.getStaticField(Class.forName("com.google.android.gms.common.zzd"), "zzbg");
            return ReflectionHelpers.callInstanceMethod(certificates[0], "getBytes");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setNetwork(boolean on) {
        // A null active network is what the app sees as no connection.
        shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
    }

    /** Turns the phone upright or on its side: the top activity gets the new configuration. */
    public void rotate() {
        // Toggles on the current resource orientation; "+land" and "+port" change only the
        // orientation qualifier.
        boolean upright = app.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(upright ? "+land" : "+port");
        if (!stack.isEmpty()) {
            // Only the front activity gets the configuration change and is then made visible
            // again; activities below are not told.
            stack.get(stack.size() - 1).configurationChange(app.getResources().getConfiguration()).visible();
        }
        settle();
    }

    public void setLanguage(String language) {
        // Sets both the JVM default locale and the resource language. Nothing is recreated here,
        // so screens built before keep their text.
        Locale.setDefault(new Locale(language));
        RuntimeEnvironment.setQualifiers("+" + language);
    }

    // ---- reading the screen ----

    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog shown again after a configuration change is listed twice.
            if (dialog.isShowing() && !shown.contains(dialog)) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    private List<View> roots() {
        // The activity comes first and dialogs follow in shown order, so the last root is the
        // topmost window; tap searches from that end.
        List<View> roots = new ArrayList<>();
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        for (Dialog dialog : dialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    /** The texts the screen shows, a line each; list rows on one line, joined by " | ". */
    public String screen() {
        StringBuilder text = new StringBuilder();
        // Example first line: "== MainActivity ==", or "== home screen ==" with nothing on the
        // stack.
        if (top() == null) {
            text.append("== home screen ==\n");
        } else {
            text.append("== ").append(top().getClass().getSimpleName()).append(" ==\n");
        }
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) {
                text.append("-- dialog --\n");
            }
            List<Target> targets = new ArrayList<>();
            collect(roots.get(i), null, targets);
            View lastRow = null;
            for (Target target : targets) {
                if (target.row == null) {
                    text.append(target.label).append('\n');
                } else if (target.row != lastRow) {
                    lastRow = target.row;
                    StringBuilder line = new StringBuilder();
                    for (Target same : targets) {
                        if (same.row == target.row) {
                            line.append(line.length() > 0 ? " | " : "").append(same.label);
                        }
                    }
                    text.append("  - ").append(line).append('\n');
                }
            }
        }
        return text.toString();
    }

    /** Prints the screen, with the toasts and notifications that appeared. */
    public void print() {
        out.print(screen());
        while (toastsSeen < ShadowToast.shownToastCount()) {
            toastsSeen++;
            out.println("(toast) " + ShadowToast.getTextOfLatestToast());
        }
        // Every posted notification is printed each time, not only new ones.
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            out.println("(notification) " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        out.flush();
    }

    /** A thing on screen that can be named: its label, its view, and the list row it is in. */
    private static class Target {
        final String label;
        final View view;
        /**
         * The AdapterView child holding the view, or null outside lists; tap clicks it as a list
         * item.
         */
        final View row;
        final String url;

        Target(String label, View view, View row, String url) {
            this.label = label;
            this.view = view;
            this.row = row;
            this.url = url;
        }
    }

    private void collect(View view, View row, List<Target> targets) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getParent() instanceof AdapterView) {
            // A direct child of an AdapterView becomes the row for everything beneath it; in a
            // nested list, the inner row replaces the outer one.
            row = view;
        }
        // A closed drawer shows only its content and an open one only its menu, matching what is
        // on screen.
        if (view instanceof MenuDrawer && !((MenuDrawer) view).isMenuVisible()) {
            collect(((MenuDrawer) view).getContentContainer(), row, targets);
            return;
        }
        if (view instanceof MenuDrawer) {
            collect(((MenuDrawer) view).getMenuContainer(), row, targets);
            return;
        }
        if (view instanceof WebView) {
            // Only HTML loaded through loadDataWithBaseURL is read. A page loaded any other way
            // yields no targets, and a WebView's children are never visited.
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            if (page != null) {
                String html = page.data.replaceAll("(?s)<style.*?</style>", "");
                Matcher img = Pattern.compile("<img src=\"([^\"]*)\"").matcher(html);
                while (img.find()) {
                    targets.add(new Target("(image " + img.group(1) + ")", view, row, null));
                }
                // All tags become spaces and whitespace runs collapse, so the whole page is one
                // label. Example: "<p>Hi</p>\n<p>there</p>" gives "Hi there".
                String body = html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
                if (!body.isEmpty()) {
                    targets.add(new Target(body, view, row, null));
                }
                Matcher link = LINK.matcher(html);
                while (link.find()) {
                    // Example: <a href="/x"><b>More</b></a> gives the label "<link More>" with url
                    // /x.
                    targets.add(new Target("<link " + link.group(2).replaceAll("<[^>]*>", "") + ">", view, row, link.group(1)));
                }
            }
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                targets.add(new Target(text.toString().replace("\n", " / "), view, row, null));
            }
        } else if (view instanceof ImageView) {
            String name = picture(((ImageView) view).getDrawable());
            if (name != null) {
                // Clickable images are shown as [name] and others as (name); tap strips either
                // form.
                targets.add(new Target(view.isClickable() ? "[" + name + "]" : "(" + name + ")", view, row, null));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            View page = null;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // page ends as the child whose left edge is nearest the scroll position. Example:
                // pages at left 0, 400 and 800 with scrollX 400 pick the second.
                if (page == null || Math.abs(child.getLeft() - view.getScrollX()) < Math.abs(page.getLeft() - view.getScrollX())) {
                    page = child;
                }
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // A ViewPager is read only at its shown page; every other group visits all
                // children.
                if (!(view instanceof ViewPager) || child == page) {
                    collect(child, row, targets);
                }
            }
        }
    }

    /** Names a picture by the resource it came from, or says what it is. */
    private String picture(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int resource = shadowOf(drawable).getCreatedFromResId();
        if (resource == android.R.color.transparent) {
            return null;
        }
        if (resource > 0) {
            // A resource-backed drawable is named by its entry; a drawable from R.drawable.logo is
            // named logo.
            return app.getResources().getResourceEntryName(resource);
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return "picture " + ((BitmapDrawable) drawable).getBitmap().getWidth() + "x"
                    + ((BitmapDrawable) drawable).getBitmap().getHeight();
        }
        if (drawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) drawable).getColor();
            // Alpha is dropped from the name: 0xff336699 gives "colour #336699", and a colour of 0
            // counts as none.
            return color == 0 ? null : String.format("colour #%06x", color & 0xffffff);
        }
        return null;
    }

    // ---- acting on the screen ----

    /** Taps what shows the given text (exact first, else a part of it), as a finger would. */
    public boolean tap(String text) {
        Target found = null;
        // Pass 0 wants a case-insensitive exact label and pass 1 a substring. Within a pass, the
        // topmost window is searched first, and the first match wins.
        for (int pass = 0; pass < 2 && found == null; pass++) {
            List<View> roots = roots();
            for (int r = roots.size() - 1; r >= 0 && found == null; r--) {
                List<Target> targets = new ArrayList<>();
                collect(roots.get(r), null, targets);
                for (Target target : targets) {
                    // Strips the markers collect adds: "[share]" and "(share)" become "share", and
                    // "<link Read more>" becomes "Read more".
                    String label = target.label.replaceAll("^[\\[(<](link )?|[\\])>]$", "");
                    if (pass == 0 ? label.equalsIgnoreCase(text)
                            : label.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                        found = target;
                        break;
                    }
                }
            }
        }
        if (found == null) {
            return tapNotification(text);
        }
        if (found.url != null) {
            WebView web = (WebView) found.view;
            // The page's WebViewClient may take the link first; only if it declines is the URL
            // loaded in the view.
            if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, found.url)) {
                web.loadUrl(found.url);
            }
        } else if (found.row != null) {
            // A list row is clicked as an item at its adapter position, which reaches the list's
            // item click listener.
            AdapterView<?> list = (AdapterView<?>) found.row.getParent();
            int position = list.getPositionForView(found.row);
            list.performItemClick(found.row, position, list.getItemIdAtPosition(position));
        } else {
            View view = found.view;
            // Climbs to the nearest clickable ancestor, as a touch would reach it; if there is
            // none, the outermost view is clicked.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
        settle();
        return true;
    }

    private boolean tapNotification(String text) {
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            String shown = notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (shown.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                // The saved intent of the content PendingIntent is started through launch instead
                // of being sent.
                Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
                launch(intent);
                settle();
                return true;
            }
        }
        return false;
    }

    public void back() {
        List<Dialog> dialogs = dialogs();
        // The last shown dialog takes the back press before the activity; with neither, only
        // settle runs.
        if (!dialogs.isEmpty()) {
            dialogs.get(dialogs.size() - 1).onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    /** A finger drag across the top activity, from and to fractions of the screen. */
    public void drag(float fromX, float fromY, float toX, float toY) {
        Activity activity = top();
        View root = activity.getWindow().getDecorView();
        // Fractions scale by the decor view's size in pixels, and all events share the down time.
        float w = root.getWidth(), h = root.getHeight();
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX * w, fromY * h, 0));
        // Ten moves at even steps, with 10 ms of looper time before each. Example: fractions 0.9
        // to 0.1 on a window 400 px wide go from x 360 to 40 in steps of 32 px.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            float x = (fromX + (toX - fromX) * i / 10) * w, y = (fromY + (toY - fromY) * i / 10) * h;
            activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX * w, toY * h, 0));
        settle();
    }
}
