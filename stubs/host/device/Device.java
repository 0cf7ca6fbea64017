// Device stand-in: runs the app on Robolectric as a phone would, and takes a user's commands from
// standard input. As on a first run, it starts the launcher activity with the app's runtime permissions
// not granted yet, follows each activity the app starts or finishes, and prints the screen as text. The
// app's own classes do the rest.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import server.LocalServer;

import java.io.BufferedReader;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceWebView.class)
public class Device {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    private int toasts;
    /** The requests handed to the system's DownloadManager so far; their ids count from 0. */
    private long downloads;
    /** The last permission request shown, and the activity waiting for its answer. */
    private ShadowActivity.PermissionsRequest asked;
    private Activity asking;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Device.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty("gotube.server") != null) {
            LocalServer.start();
        }
        // views' animations run as the screen draws them, each frame at the clock's time (see draw)
        ShadowView.setUseRealViewAnimations(true);
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only these two made-up share targets resolve a plain-text ACTION_SEND here, where a
        // phone offers whatever installed apps accept it.
        for (String other : new String[] {"Chat", "Mail"}) {
            ResolveInfo target = new ResolveInfo();
            target.nonLocalizedLabel = other;
            target.activityInfo = new ActivityInfo();
            target.activityInfo.packageName = "com.example." + other.toLowerCase();
            target.activityInfo.name = target.activityInfo.packageName + ".ShareActivity";
            target.activityInfo.applicationInfo = new ApplicationInfo();
            target.activityInfo.applicationInfo.packageName = target.activityInfo.packageName;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        }
        ((FirebaseInstanceIdService) service("com.google.firebase.INSTANCE_ID_EVENT")).onTokenRefresh();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        screen();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (command(line.split("\\s+", 3))) {
                    settle();
                    screen();
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
    }

    /** Runs one command; returns whether the screen is to be printed after it. */
    private boolean command(String[] args) throws Exception {
        final String arg = args.length > 1 ? args[1] : "";
        String rest = args.length > 2 ? arg + " " + args[2] : arg;
        switch (args[0]) {
            case "tap":
                Notification note = notification(rest);
                if (note != null) {
                    note.contentIntent.send();
                    if ((note.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                        for (StatusBarNotification shown : manager.getActiveNotifications()) {
                            if (shown.getNotification() == note) {
                                manager.cancel(shown.getTag(), shown.getId());
                            }
                        }
                    }
                } else {
                    tap(find(rest));
                }
                return true;
            case "longtap":
                View pressed = find(rest);
                while (!pressed.isLongClickable() && pressed.getParent() instanceof View) {
                    pressed = (View) pressed.getParent();
                }
                pressed.performLongClick();
                return true;
            case "edgeswipe":
                ((DrawerLayout) find(DrawerLayout.class, windows().get(windows().size() - 1))).openDrawer(GravityCompat.START);
                return true;
            case "scroll":
                View list = find(rest);
                // Moves the view by its own height with scrollBy, with no touch events or fling,
                // unlike a swipe on a phone.
                list.scrollBy(0, list.getHeight());
                return true;
            case "pull":
                pull(find(rest));
                return true;
            case "type":
                EditText field = (EditText) find(arg);
                field.requestFocus();
                shadowOf(top()).setCurrentFocus(field);
                // The text is replaced in one setText call, with no key events or input method,
                // where a phone's keyboard edits it as the user types.
                field.setText(args.length > 2 ? args[2] : "");
                return true;
            case "back":
                // onBackPressed goes straight to the top activity; on a phone the back key reaches
                // a shown dialog or pop-up window first, which may consume it.
                top().onBackPressed();
                return true;
            case "wait":
                waitFor(Long.parseLong(arg));
                return true;
            case "server":
                if ("stop".equals(arg)) {
                    LocalServer.stop();
                } else {
                    LocalServer.start();
                }
                System.out.println("server " + arg);
                return false;
            case "network":
                if (!arg.matches("wifi|mobile|off")) {
                    throw new IllegalArgumentException("network wifi|mobile|off");
                }
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                        "off".equals(arg) ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                                "wifi".equals(arg) ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                                0, true, NetworkInfo.State.CONNECTED));
                System.out.println("network " + arg);
                return false;
            case "allow":
            case "deny":
                if (asking == null) {
                    throw new IllegalStateException("no permission request is shown");
                }
                boolean allowed = "allow".equals(args[0]);
                // Every requested permission gets the same answer and is granted to the whole app,
                // where the system dialog asks for each permission group in turn.
                int[] results = new int[asked.requestedPermissions.length];
                Arrays.fill(results, allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (allowed) {
                    shadowOf(app).grantPermissions(asked.requestedPermissions);
                }
                Activity answered = asking;
                asking = null;
                answered.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                return true;
            case "screen":
                screen();
                return false;
            case "png":
                Bitmap bitmap = draw();
                try (FileOutputStream out = new FileOutputStream(arg)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("wrote " + arg);
                return false;
            case "webrequest":
                final WebView web = (WebView) find(WebView.class, windows().get(windows().size() - 1));
                onOtherThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response the interception returns is dropped, so no page content
                        // reaches the WebView from this call.
                        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, arg);
                    }
                });
                return true;
            case "webjs":
                callHandler(DeviceWebView.HANDLERS.get(arg), args.length > 2 ? args[2] : "");
                return true;
            case "send":
                start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, rest)
                        .setPackage(app.getPackageName()));
                return true;
            case "push":
                push(rest);
                return true;
            default:
                System.out.println("! unknown command " + args[0]);
                return false;
        }
    }

    /** The page's script calls a method of a handler that the app registered: METHOD ARG... ('quoted args'). */
    private void callHandler(final Object handler, String call) throws Exception {
        Matcher words = Pattern.compile("'([^']*)'|(\\S+)").matcher(call);
        final List<String> values = new ArrayList<>();
        while (words.find()) {
            values.add(words.group(1) != null ? words.group(1) : words.group(2));
        }
        for (final Method method : handler.getClass().getMethods()) {
            final Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(values.get(0)) && types.length == values.size() - 1) {
                final Object[] arguments = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String value = values.get(i + 1);
                    arguments[i] = types[i] == int.class ? Integer.valueOf(value)
                            : types[i] == long.class ? Long.valueOf(value)
                            : types[i] == boolean.class ? Boolean.valueOf(value) : value;
                }
                onOtherThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            method.setAccessible(true);
                            method.invoke(handler, arguments);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
                return;
            }
        }
        throw new IllegalArgumentException("no such handler method: " + call);
    }

    /** A finger puts down at the top of the view, moves down by half the screen, lifts, and the spinner settles. */
    private void pull(View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + 1;
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            waitFor(50);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y + step * window.getHeight() / 20f, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x, y + window.getHeight() / 2f, 0));
        waitFor(500);
    }

    /** A push server's data message, delivered to the app's messaging service. */
    private void push(String pairs) throws Exception {
        Map<String, String> data = new HashMap<>();
        for (String pair : pairs.split("\\s+")) {
            int equals = pair.indexOf('=');
            data.put(pair.substring(0, equals), pair.substring(equals + 1));
        }
        ((FirebaseMessagingService) service("com.google.firebase.MESSAGING_EVENT"))
                .onMessageReceived(new RemoteMessage("push", data));
    }

    /** The app's service for this action, created as Android creates it. */
    private Object service(String action) throws Exception {
        Intent event = new Intent(action).setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        return Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
    }

    /** WebView and script handler calls come on a thread of their own, as in a phone. */
    private static void onOtherThread(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        thread.join();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification notification(String text) {
        toast();
        for (Notification note : notifications()) {
            if (text.equals(String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || text.equals(String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return note;
            }
        }
        return null;
    }

    private static View find(Class<?> type, View view) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(type, ((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Lets real time pass for the app's background work while the main thread's clock follows. */
    public void waitFor(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            draw();
        }
    }

    /** Runs the main thread's pending work, then starts and finishes activities as Android would. */
    public void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            draw();
            DownloadManager.Request request;
            // Nothing is downloaded, where the system's DownloadManager would fetch the file; each
            // request it has taken is printed once, with downloads counting those already printed.
            while ((request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(downloads)) != null) {
                downloads++;
                System.out.println("-> to the system's DownloadManager: " + shadowOf(request).getUri()
                        + " \"" + shadowOf(request).getTitle() + "\"");
            }
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                changed |= start(next);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    controller.pause().stop().destroy();
                    if (wasTop && !stack.isEmpty()) {
                        // Android resumes the activity below before the finishing one stops and is
                        // destroyed; here the finished one is fully torn down first.
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    changed = true;
                }
            }
            if (stack.isEmpty()) {
                toast();
                System.out.println("(the app has closed)");
                // With no activity left the whole process exits, where a phone would return to its
                // home screen and could keep the app's process alive.
                System.exit(0);
            }
            if (!changed) {
                return;
            }
        }
    }

    private boolean start(Intent intent) throws Exception {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            return false; // the permission dialog: screen() shows its request, allow and deny answer it
        }
        Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction())
                ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        if (intent.getComponent() == null) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            if (resolved == null || !app.getPackageName().equals(resolved.activityInfo.packageName)) {
                // Intents that no activity of this app resolves are only printed; on a phone the
                // other app, or the chooser, would open.
                System.out.println("-> to another app: " + shown + " " + shown.getExtras());
                return false;
            }
            intent.setClassName(app, resolved.activityInfo.name);
        }
        // Only these two flags are honoured: launch modes and other flags such as
        // FLAG_ACTIVITY_SINGLE_TOP are not looked at, so each start pushes a new instance, and
        // with CLEAR_TOP the matching activity stays below it, where Android would finish and
        // recreate a standard one.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> controller : stack) {
                controller.get().finish();
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0 && !stack.get(i).get().getClass().getName()
                    .equals(intent.getComponent().getClassName()); i--) {
                stack.get(i).get().finish();
            }
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            // The old top is stopped before the new activity is created; Android stops it only
            // after the new one has resumed.
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        controller.setup();
        System.out.println("-> " + type.getSimpleName());
        return true;
    }

    /** Draws the windows as the screen shows them, at the clock's time, which also moves on their scrolling and animations. */
    private Bitmap draw() {
        if (windows().isEmpty()) {
            return null;
        }
        View screen = windows().get(0);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows()) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** The shown windows, bottom first: activities, dialogs and pop-ups. */
    public List<View> windows() {
        List<View> shown = new ArrayList<>();
        Activity top = stack.isEmpty() ? null : top();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context context = view.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            boolean ofTop = context == top || (top != null && view == top.getWindow().getDecorView());
            boolean otherActivity = context instanceof Activity || view.getClass().getName().endsWith("DecorView");
            if (view.getVisibility() == View.VISIBLE && (ofTop || !otherActivity)) {
                shown.add(view);
            }
        }
        return shown;
    }

    /** The view shown with this id name or text, looked for from the topmost window down. */
    public View find(String key) {
        List<View> windows = windows();
        for (int exact = 1; exact >= 0; exact--) {
            for (int i = windows.size() - 1; i >= 0; i--) {
                View found = find(windows.get(i), key, exact == 1);
                if (found != null) {
                    return found;
                }
            }
        }
        throw new IllegalArgumentException("nothing shown is called " + key);
    }

    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private View find(View view, String key, boolean exact) {
        if (!onScreen(view)) {
            return null;
        }
        String text = text(view);
        if (key.equals(idName(view)) || (text != null && (exact ? text.equals(key) : text.contains(key)))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A row of a list or grid goes to its item listener; any other view to its own or its parent's. */
    private static void tap(View view) {
        // Taps call performItemClick or performClick directly, with no touch events, so no touch
        // listener or pressed state of the app is involved.
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
            if (row.isClickable()) {
                break;
            }
        }
        View target = clickable(view);
        if (!target.isEnabled()) {
            System.out.println("(the view is disabled: the tap clicks nothing)");
            return;
        }
        target.performClick();
    }

    private static View clickable(View view) {
        View candidate = view;
        while (!candidate.isClickable() && candidate.getParent() instanceof View) {
            candidate = (View) candidate.getParent();
        }
        return candidate.isClickable() ? candidate : view;
    }

    /** Prints the latest toast when one was shown since the last printed. */
    private void toast() {
        // Only the latest toast is printed, so of several shown between checks the earlier ones
        // are lost, unlike a phone, which shows each in turn.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    public void screen() {
        System.out.println("== " + top().getClass().getSimpleName() + " ==");
        for (View window : windows()) {
            StringBuilder out = new StringBuilder();
            print(window, 0, out);
            System.out.print(out);
            System.out.println("--");
        }
        toast();
        for (Notification note : notifications()) {
            System.out.println("notification \"" + note.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + "\" \"" + note.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
        }
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request != null && request != asked) {
            asked = request;
            asking = top();
            System.out.println("permission request " + Arrays.toString(request.requestedPermissions) + ": allow or deny");
        }
    }

    private void print(View view, int depth, StringBuilder out) {
        if (!onScreen(view)) {
            return;
        }
        String id = idName(view);
        String text = text(view);
        List<String> states = new ArrayList<>();
        if (view instanceof Checkable) {
            states.add(((Checkable) view).isChecked() ? "checked" : "unchecked");
        }
        if (!view.isEnabled()) {
            states.add("disabled");
        }
        if (view.isSelected()) {
            states.add("selected");
        }
        boolean shown = id != null || (text != null && !text.isEmpty());
        if (shown) {
            char[] indent = new char[depth * 2];
            Arrays.fill(indent, ' ');
            out.append(indent).append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (text != null && !text.isEmpty()) {
                out.append(" \"").append(text.replace('\n', ' ')).append('"');
            }
            for (String state : states) {
                out.append(' ').append(state);
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), shown ? depth + 1 : depth, out);
            }
        }
    }

    private static String text(View view) {
        if (!(view instanceof TextView)) {
            // a button with neither id nor text, such as the toolbar's drawer icon, goes by its description
            boolean unnamed = view instanceof ImageButton && view.getId() == View.NO_ID && view.getContentDescription() != null;
            return unnamed ? "(" + view.getContentDescription() + ")" : null;
        }
        TextView textView = (TextView) view;
        CharSequence text = textView.getText();
        if ((text == null || text.length() == 0) && textView.getHint() != null) {
            return "(" + textView.getHint() + ")";
        }
        return text == null ? null : text.toString();
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() < 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
