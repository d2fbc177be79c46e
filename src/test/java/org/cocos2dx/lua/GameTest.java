/*
 * Base of the game's tests: before each test it sends standard output into a buffer and launches
 * the program as LuaHost does, so the lines printed for each push to Lua can be read back; after
 * the test it restores the console and prints the buffer there. pushes parses the buffer, and
 * awaitPush keeps the looper running until a wanted push appears.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.host.LuaHost;
import org.junit.After;
import org.junit.Before;

/** Each test starts the program as the host does and reads what reaches Lua from the engine stand-in. */
public abstract class GameTest {
	/**
	 * Taken when the class loads, so it is the real console and not the buffer of an earlier test.
	 */
	private static final PrintStream console = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	protected AppActivity activity;

	@Before
	public void start() throws Exception {
		// Redirected before launch so pushes made at startup are caught too; autoflush writes each
		// println at once.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		activity = LuaHost.launch();
	}

	@After
	public void restoreOut() {
		System.setOut(console);
		console.print(printed.toString(StandardCharsets.UTF_8));
	}

	/** The strings pushed so far to the Lua function that the tests register, handle 7. */
	protected List<String> pushes() {
		List<String> pushes = new ArrayList<String>();
		for (String line : printed.toString(StandardCharsets.UTF_8).split("\n")) {
			// Only lines for handle 7, the one the tests register through setPlatfromListener,
			// count as pushes.
			if (line.startsWith("lua[7] <- ")) {
				pushes.add(line.substring("lua[7] <- ".length()));
			}
		}
		return pushes;
	}

	/** Runs the program until the number-th push (counting from 1) that starts with prefix reaches Lua. */
	protected String awaitPush(String prefix, int number) throws InterruptedException {
		// Up to 100 passes of 100 ms, about 10 s; each pass recounts from the start, so
		// awaitPush("onLogin|", 2) returns the second onLogin push whenever it came.
		for (int i = 0; i < 100; i++) {
			int seen = 0;
			for (String push : pushes()) {
				if (push.startsWith(prefix) && ++seen == number) {
					return push;
				}
			}
			LuaHost.run(100);
		}
		fail("no push " + prefix + " #" + number + " in " + pushes());
		// Never reached, since fail throws.
		return null;
	}
}
