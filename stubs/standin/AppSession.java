/*
 * Part of the start command (not part of the app): one run of the app under Robolectric with the
 * stand-ins, driven by script lines (see AppRunner for the commands). Everything it prints is also
 * kept in {@link #out}, so tests can drive the app the same way the start command does.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.kwai.common.cloudgame.AllInCloudReceivedDataListener;
import com.kwai.common.cloudgame.CloudRunMode;
import com.privilin.cloud.dataserver.IDataChannel;
import com.privilin.cloud.dataserver.IDataChannelListener;
import com.ralvelio.emoshaoye.ks.MainActivity;

import com.vivo.unionsdk.open.VivoUnionSDK;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs one scripted session of the app. step() carries out each script command, then settle()
 * pumps the main looper until the printed output, the server's request count and the looper queue
 * stay unchanged. report() is called from settle() and advance(): it plays the device's part
 * (videos, toasts, dialogs, started and finished activities, permission requests) and prints what
 * changed. The activity controllers, open dialogs and last permission request that report()
 * records in fields are what tap, back, grant/deny and foreground later act on. Every printed line
 * goes both to the real console and into out, split at each newline.
 */
public class AppSession {

    /** Every line printed while the session runs: [js], [toast], [dialog], [server], [activity] ... */
    public final List<String> out = Collections.synchronizedList(new ArrayList<String>());
    public final StandInServer server;
    private final PrintStream console = System.out;

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<Dialog> dialogsSeen = new ArrayList<>();
    private final List<Dialog> dialogsOpen = new ArrayList<>();
    private int toastsSeen;
    private String[] lastPermissions;
    private Activity lastPermissionActivity;
    private Object lastPermissionRequest;
    /** Videos the device is playing, with the app time their playback ends. */
    private final Map<VideoView, Long> videos = new HashMap<>();
    private final Map<VideoView, MediaPlayer> players = new HashMap<>();
    /** The length of the app's intro clip (res/raw/pv.mp4). */
    private static final int CLIP_MS = 4000;
    /** Cloud-game provider 3's data service, once the "provider" line installed it. */
    private DataService provider;
    private boolean authCodeWatched;

    /** Starts the stand-in server on the given data and keeps a copy of all that is printed. */
    public AppSession(JSONObject data) throws Exception {
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public void write(int b) {
                console.write(b);
                if (b == '\n') {
                    out.add(new String(line.toByteArray(), StandardCharsets.UTF_8));
                    line.reset();
                } else {
                    line.write(b);
                }
            }
        }, true, "UTF-8"));
        server = StandInServer.start(data);
        server.setPrint(true);
        System.out.println("[server] on " + server.url());
    }

    /** Runs script lines one after the other, letting the app settle after each. */
    public void run(String... lines) throws Exception {
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            step(line);
            settle();
        }
    }

    /** The lines printed so far that start with prefix. */
    public List<String> lines(String prefix) {
        List<String> found = new ArrayList<>();
        synchronized (out) {
            for (String line : out) {
                if (line.startsWith(prefix)) {
                    found.add(line);
                }
            }
        }
        return found;
    }

    /** The running activity of the given type. */
    public <T extends Activity> T activity(Class<T> type) {
        return type.cast(controllerOf(type).get());
    }

    public void close() {
        System.setOut(console);
        server.stop();
    }

    private void step(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "start":
                launch(MainActivity.class, intentWith(new Intent(context(), MainActivity.class), rest));
                break;
            case "js": {
                String[] call = rest.split("\\s+", 2);
                EgretNativeAndroid engine = EgretNativeAndroid.current();
                if (engine == null) {
                    System.out.println("[engine] not created");
                } else {
                    engine.callFromPage(call[0], call.length > 1 ? call[1] : "");
                }
                break;
            }
            case "back": {
                Activity top = top();
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
            case "tap":
                tap(rest);
                break;
            case "network":
                setNetwork(!"off".equals(rest));
                break;
            case "wait":
                advance(Long.parseLong(rest));
                break;
            case "set": {
                String[] kv = rest.split("\\s+", 2);
                System.setProperty(kv[0], kv.length > 1 ? kv[1] : "");
                break;
            }
            case "newintent": {
                ActivityController<? extends Activity> main = controllerOf(MainActivity.class);
                main.newIntent(intentWith(new Intent(context(), MainActivity.class), rest));
                break;
            }
            case "grant":
            case "deny":
                answerPermissions("grant".equals(words[0]));
                break;
            case "background":
                for (int i = activities.size() - 1; i >= 0; i--) {
                    activities.get(i).pause().stop();
                }
                break;
            case "logout":
                VivoUnionSDK.userLogout();
                break;
            case "foreground":
                controllerOf(top().getClass()).restart().resume();
                break;
            case "provider":
                provider(rest);
                break;
            case "cloud":
                cloud(rest);
                break;
            default:
                System.out.println("[runner] unknown command: " + words[0]);
        }
    }

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private Intent intentWith(Intent intent, String pairs) {
        for (String pair : pairs.trim().isEmpty() ? new String[0] : pairs.trim().split("\\s+")) {
            int eq = pair.indexOf('=');
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if ("data".equals(key)) {
                intent.setData(Uri.parse(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    private <T extends Activity> void launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        activities.add(controller);
        System.out.println("[activity] start " + type.getSimpleName());
        controller.setup();
    }

    private Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return activities.get(activities.size() - 1).get();
    }

    private ActivityController<? extends Activity> controllerOf(Class<?> type) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get().getClass() == type) {
                return activities.get(i);
            }
        }
        throw new IllegalStateException(type.getSimpleName() + " is not running");
    }

    private void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null;
        shadowOf(cm).setActiveNetworkInfo(info);
        System.out.println("[device] network " + (on ? "on" : "off"));
    }

    private void tap(String text) {
        for (int i = dialogsOpen.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogsOpen.get(i);
            if (dialog.getWindow() != null && click(dialog.getWindow().getDecorView(), text)) {
                return;
            }
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing() && click(activity.getWindow().getDecorView(), text)) {
                return;
            }
        }
        System.out.println("[runner] nothing shows \"" + text + "\"");
    }

    private static boolean click(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (click(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void answerPermissions(boolean grant) {
        if (lastPermissions == null) {
            System.out.println("[runner] no permission request");
            return;
        }
        // Every permission in the last request gets the same answer, so one grant or deny covers
        // them all, unlike the system's permission dialog, which lets the user answer each
        // permission on its own.
        int[] results = new int[lastPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (grant) {
                shadowOf((Application) context()).grantPermissions(lastPermissions[i]);
            }
        }
        lastPermissionActivity.onRequestPermissionsResult(shadowOf(lastPermissionActivity).getLastRequestedPermission().requestCode, lastPermissions, results);
        lastPermissions = null;
    }

    /**
     * Plays cloud-game provider 3: "provider" installs its data service (the app's bind reaches
     * it); "provider send CMD [DATA]" sends a frame down to the listener the app gave it.
     */
    private void provider(String rest) throws Exception {
        String[] words = rest.trim().split("\\s+", 3);
        if (words[0].isEmpty()) {
            provider = new DataService();
            shadowOf((Application) context()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.privilin.cloud.dataserver.BINDER").setPackage("com.privilin.cloud.dataserver"),
                    new ComponentName("com.privilin.cloud.dataserver", "DataService"), provider);
            System.out.println("[provider] installed");
        } else if ("send".equals(words[0]) && words.length > 1) {
            IDataChannelListener listener = provider == null ? null : provider.listener;
            if (listener == null) {
                System.out.println("[provider] nobody listens");
                return;
            }
            String data = words.length > 2 ? words[2] : "";
            System.out.println("[provider] send " + words[1] + " " + data);
            listener.onReceiveData(frame(words[1], data));
        } else {
            System.out.println("[runner] unknown provider line: " + rest);
        }
    }

    /**
     * Plays a game in cloud run mode: "cloud listen CMD" listens for CMD (and auth code changes);
     * "cloud send CMD [DATA]" sends through CloudRunMode off the main thread, as the send waits
     * while the provider's service is being bound.
     */
    private void cloud(String rest) throws Exception {
        String[] words = rest.trim().split("\\s+", 3);
        final String cmd = words.length > 1 ? words[1] : "";
        final String data = words.length > 2 ? words[2] : "";
        if ("listen".equals(words[0])) {
            CloudRunMode.addAllInCloudReceivedDataListener(new AllInCloudReceivedDataListener() {
                @Override
                public boolean isAcceptedCmd(String received) {
                    return cmd.equals(received);
                }

                @Override
                public void onCloudReceivedData(String received, String bizData) {
                    System.out.println("[cloud] received " + received + " " + bizData);
                }
            });
            if (!authCodeWatched) {
                authCodeWatched = true;
                CloudRunMode.addCloudAuthCodeChangeListener(() -> System.out.println("[cloud] auth code changed"));
            }
        } else if ("send".equals(words[0])) {
            final boolean[] sent = new boolean[1];
            Thread sender = new Thread(() -> sent[0] = CloudRunMode.sendData(cmd, data));
            sender.start();
            for (int i = 0; i < 2400 && sender.isAlive(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                sender.join(25);
            }
            System.out.println("[cloud] send " + cmd + ": " + (sender.isAlive() ? "still waiting" : sent[0]));
        } else {
            System.out.println("[runner] unknown cloud line: " + rest);
        }
    }

    /** Provider 3's data service: it prints each frame it is sent and keeps the app's listener. */
    private static class DataService extends IDataChannel.Stub {
        private volatile IDataChannelListener listener;

        @Override
        public void setDataListener(IDataChannelListener listener) {
            this.listener = listener;
            System.out.println("[provider] listener set");
        }

        @Override
        public int sendData(byte[] data) {
            System.out.println("[provider] got " + frameText(data));
            return 0;
        }
    }

    /** The data channel's frame: tag AC DF, key length (2 bytes), value length (4), key, value. */
    private static byte[] frame(String cmd, String data) {
        byte[] key = cmd.getBytes(StandardCharsets.UTF_8);
        byte[] value = data.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(8 + key.length + value.length).put((byte) 0xAC).put((byte) 0xDF)
                .putShort((short) key.length).putInt(value.length).put(key).put(value).array();
    }

    private static String frameText(byte[] bytes) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            if (buffer.get() != (byte) 0xAC || buffer.get() != (byte) 0xDF) {
                return bytes.length + " bytes, not a frame";
            }
            byte[] key = new byte[buffer.getShort()];
            byte[] value = new byte[buffer.getInt()];
            buffer.get(key).get(value);
            return new String(key, StandardCharsets.UTF_8) + " " + new String(value, StandardCharsets.UTF_8)
                    + " (" + bytes.length + " bytes)";
        } catch (RuntimeException e) {
            return (bytes == null ? 0 : bytes.length) + " bytes, not a frame";
        }
    }

    private void advance(long ms) throws Exception {
        // App time moves in steps of at most 100 ms, and videos and dialogs are only checked after
        // each step, so a clip ending mid-step is reported at that step's end; for example, wait
        // 250 idles for 100, 100, then 50 ms.
        for (long done = 0; done < ms; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - done)));
            Thread.sleep(5);
            report();
        }
    }

    /**
     * Lets background work and the main looper run until nothing has happened for a while: no new
     * output, no new server request and nothing queued on the main looper for 0.75 s (at most 10 s).
     */
    private void settle() throws Exception {
        int quiet = 0;
        int seen = -1;
        for (int i = 0; i < 400 && quiet < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            report();
            int now = out.size() + server.requests.size();
            quiet = now == seen && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            seen = now;
        }
    }

    /**
     * Plays the device's part for the app's VideoViews: a view given a video is prepared at once
     * (a MediaPlayer of the clip's length) and completes when that much app time has passed.
     */
    private void playVideos(View view) throws Exception {
        if (view instanceof VideoView) {
            VideoView video = (VideoView) view;
            ShadowVideoView shadow = shadowOf(video);
            String uri = shadow.getVideoURIString();
            if (uri != null && !videos.containsKey(video) && shadow.getOnPreparedListener() != null) {
                // Every video URI is given the same fixed length of CLIP_MS and is prepared at
                // once on this call, whatever the file holds, unlike a real VideoView, which
                // prepares asynchronously and takes the clip's length from the media itself.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(uri);
                player.prepare();
                videos.put(video, SystemClock.uptimeMillis() + CLIP_MS);
                System.out.println("[device] play " + uri);
                shadow.getOnPreparedListener().onPrepared(player);
                players.put(video, player);
            } else if (videos.containsKey(video) && videos.get(video) <= SystemClock.uptimeMillis()
                    && shadow.getOnCompletionListener() != null && players.containsKey(video)) {
                System.out.println("[device] video complete");
                shadow.getOnCompletionListener().onCompletion(players.remove(video));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                playVideos(group.getChildAt(i));
            }
        }
    }

    /** Prints what the user would see change: toasts, dialogs, started and finished activities. */
    private void report() throws Exception {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            playVideos(controller.get().getWindow().getDecorView());
        }
        if (toastsSeen < ShadowToast.shownToastCount()) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (!dialogsSeen.contains(dialog) && dialog.isShowing()) {
                dialogsSeen.add(dialog);
                dialogsOpen.add(dialog);
                List<String> texts = new ArrayList<>();
                collectTexts(dialog.getWindow().getDecorView(), texts);
                System.out.println("[dialog] " + String.join(" | ", texts));
            }
        }
        for (Dialog dialog : new ArrayList<>(dialogsOpen)) {
            if (!dialog.isShowing()) {
                dialogsOpen.remove(dialog);
                System.out.println("[dialog] closed");
            }
        }
        Intent started;
        while ((started = shadowOf((Application) context()).getNextStartedActivity()) != null) {
            // Intents without a component are never resolved to an activity here, unlike Android,
            // which would look for a matching activity for an implicit intent, so such starts open
            // nothing.
            if (started.getComponent() == null) {
                continue; // the system's own screens, e.g. the permission request (see grant/deny)
            }
            try {
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                launch(type, started);
            } catch (Exception e) {
                System.out.println("[activity] cannot start " + started + ": " + e);
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            Object request = shadowOf(activity).getLastRequestedPermission();
            // Only a request object different from the last one seen counts as new, so a request
            // already printed is not printed again on later report() passes.
            if (request != null && request != lastPermissionRequest) {
                lastPermissionRequest = request;
                lastPermissionActivity = activity;
                lastPermissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
                System.out.println("[permission] asked " + String.join(",", lastPermissions));
            }
            if (activity.isFinishing()) {
                activities.remove(controller);
                // A finishing activity is driven through pause, stop and destroy at once and
                // dropped from the list, so later top() and tap() calls no longer see it.
                controller.pause().stop().destroy();
                System.out.println("[activity] finish " + activity.getClass().getSimpleName());
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
