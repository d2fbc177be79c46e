/*
 * The host: Android here is Robolectric, and the engine's Lua side is standard input. It starts the login
 * server stand-in, launches AppActivity as Android would (the manifest's permissions granted, as an
 * install grants them), then reads one Lua call a line, e.g. "getConfigString device_size" or
 * "callPlatformFunc {...}", calls that public static method of LuaJavaBridge as cocos2d-x's Lua-Java
 * bridge does (String, int, float and boolean arguments), lets the main looper and background work run
 * for a while, and prints what a player would see: the return value, each push to Lua (printed by the
 * engine stand-in), each toast, dialog and started activity, and the end of the process.
 * Run: mvn -q test-compile exec:java@start < calls.txt
 */
package org.cocos2dx.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ml.yycs.yijie.R;
import com.yunva.im.sdk.lib.event.MessageEventSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.List;

import loginserver.LoginServer;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.LuaJavaBridge;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LuaHost {

	/**
	 * Runs this class's one test through JUnit and prints the stack trace of each failure, then
	 * System.exit ends the JVM whatever threads are still running, always with status 0, passed or
	 * not.
	 */
	public static void main(String[] args) {
		for (Failure failure : JUnitCore.runClasses(LuaHost.class).getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(0);
	}

	/** Starts the program: the login server stand-in, then AppActivity with the manifest's permissions. */
	public static AppActivity launch() throws Exception {
		// Permissions are granted before the activity is built, so code run during its setup
		// already finds them granted; the list is the package's own requested permissions, as an
		// install grants them.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// This has to come before buildActivity, because the new activity's onCreate overwrites
		// AppActivity.instance and the old activity could no longer be reached to remove it.
		if (AppActivity.instance != null) {
			// a test before this one started the program too: its activity hears the voice SDK no more
			MessageEventSource.getSingleton().removeLinstener(AppActivity.instance);
		}
		// setup() takes the activity through its lifecycle up to resumed and visible, so onCreate
		// has already set AppActivity.instance when this returns.
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// as at a process start, the bridge's context is the activity just created
		ReflectionHelpers.setStaticField(LuaJavaBridge.class, "mContext", activity);
		// The local login server listens on the port of the login URL the game is built with, so
		// the game's own requests reach it unchanged.
		LoginServer.start(Uri.parse(activity.getString(R.string.userlogin_url)).getPort());
		return activity;
	}

	/** Lets the main looper and the background work (timers, HTTP) run for the given time. */
	public static void run(long millis) throws InterruptedException {
		// The do-while idles the looper at least once, even for 0 ms; each pass runs everything
		// queued on the main thread, then sleeps 20 ms so other threads can post more, so run(100)
		// makes about five passes.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		// A last idle runs what background threads posted during the final sleep, so their effects
		// are visible when run returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls the public static method of LuaJavaBridge that the line names, with the line's arguments. */
	public static Object call(String line) throws Exception {
		// Only the method name is split off here; the rest of the line stays whole until the
		// parameter count is known. A line with no name gives words[0] "", which matches no
		// method.
		String[] words = line.trim().split("\\s+", 2);
		// getMethods lists public methods only. The first static method with the name is taken; if
		// its argument count does not fit, the call fails and no overload with another count is
		// tried.
		for (Method method : LuaJavaBridge.class.getMethods()) {
			if (!method.getName().equals(words[0]) || !Modifier.isStatic(method.getModifiers())) {
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			// The rest is split into at most as many pieces as there are parameters, so only the
			// last argument may hold spaces: for a (String, int) method "showToast hi 2" gives
			// "hi" and "2", while a JSON text with spaces stays one argument for callPlatformFunc.
			String[] values = types.length == 0 || words.length < 2 ? new String[0] : words[1].split("\\s+", types.length);
			// No text after the name, or too few pieces, makes the counts differ.
			if (values.length != types.length) {
				throw new IllegalArgumentException(words[0] + " takes " + types.length + " argument(s)");
			}
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				// Integer.valueOf and Float.valueOf throw NumberFormatException on bad text, which
				// play prints as an error; Boolean.valueOf never throws and gives false for
				// anything but "true" in any case.
				if (types[i] == int.class) {
					args[i] = Integer.valueOf(values[i]);
				} else if (types[i] == float.class) {
					args[i] = Float.valueOf(values[i]);
				} else if (types[i] == boolean.class) {
					args[i] = Boolean.valueOf(values[i]);
				} else if (types[i] == String.class) {
					args[i] = values[i];
				} else {
					// Parameters of any other type cannot be built from a line of text, so the
					// call is refused before the method runs.
					throw new IllegalArgumentException(words[0] + " takes a " + types[i].getSimpleName() + ", not from Lua");
				}
			}
			try {
				Object result = method.invoke(null, args);
				// Void methods give null, which play does not print; any other result is printed
				// after "=> ", and a null result as "=> null".
				return method.getReturnType() == void.class ? null : "=> " + result;
			} catch (InvocationTargetException e) {
				// The reflection wrapper is removed so the message names the exception the bridge
				// method itself threw.
				throw new IllegalStateException(words[0] + " failed: " + e.getCause(), e.getCause());
			}
		}
		throw new IllegalArgumentException("LuaJavaBridge has no method " + words[0]);
	}

	@Test
	public void play() throws Exception {
		// The program starts once; every line of standard input then acts on the same activity and
		// login server.
		launch();
		Application app = RuntimeEnvironment.getApplication();
		// Counts of the toasts and dialogs already printed; the shadow lists only grow, so each
		// pass prints just the entries added since the last line.
		int toasts = 0;
		int dialogs = 0;
		// Read as UTF-8 so Chinese text in JSON arguments reaches the bridge unchanged.
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (line.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + line.trim());
			try {
				Object result = call(line);
				if (result != null) {
					System.out.println(result);
				}
			} catch (Exception e) {
				// A failing line is printed as an error and the loop goes on with the next line.
				System.out.println("error: " + e.getMessage());
			}
			// Gives timers, HTTP replies and posted tasks a second before their effects are read.
			run(1000);
			// a login under way shows its indicator until the server answers
			for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
					&& ShadowDialog.getLatestDialog().isShowing(); i++) {
				// At most 50 more waits of 100 ms, so a login that is never answered holds the
				// loop for about five more seconds, not forever.
				run(100);
			}
			List<Toast> shownToasts = shadowOf(app).getShownToasts();
			for (; toasts < shownToasts.size(); toasts++) {
				// The toast's text is read from its shadow's field by reflection.
				System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(shownToasts.get(toasts)), "text"));
			}
			List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
			for (; dialogs < shownDialogs.size(); dialogs++) {
				StringBuilder texts = new StringBuilder("dialog:");
				collectTexts(shownDialogs.get(dialogs).getWindow().getDecorView(), texts);
				System.out.println(texts);
			}
			// getNextStartedActivity removes each intent it returns, so the loop drains the queue
			// and prints each started activity once.
			for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app)
					.getNextStartedActivity()) {
				System.out.println("activity: " + intent.getAction() + " " + intent.getData() + " " + intent.getType()
						+ " " + intent.getComponent());
			}
			// killProcess is only recorded by the shadow, not carried out; clearing the record
			// keeps later lines from reporting the same end again.
			if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
				System.out.println("process ended");
				ShadowProcess.clearKilledProcesses();
			}
		}
	}

	/** The texts a dialog shows (title, message, buttons), in order. */
	public static void collectTexts(View view, StringBuilder texts) {
		// Depth-first, so texts come in layout order; empty TextViews are skipped and buttons are
		// printed too, a Button being a TextView. For the game's exit dialog this gives " [退出游戏]
		// [确定要退出游戏吗？] [确定] [取消]".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
