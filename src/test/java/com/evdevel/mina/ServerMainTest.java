/*
 * Runs the server outside Android. main must load the services, report that the database cannot be
 * opened there, and print no Error stack trace. A second test checks that stop ends a run loop
 * that is blocked waiting for messages.
 */
package com.evdevel.mina;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Pattern;

import org.junit.Test;

public class ServerMainTest {

	@Test
	public void mainLoadsServicesAndSaysTheDatabaseIsNotOpenOffAndroid() {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream outText = new ByteArrayOutputStream();
		ByteArrayOutputStream errText = new ByteArrayOutputStream();
		// Both streams are captured, and the finally block restores them even if main throws.
		System.setOut(new PrintStream(outText, true));
		System.setErr(new PrintStream(errText, true));
		try {
			Server.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		String said = outText + "" + errText;
		// Echoed so the captured text still appears in the test log.
		System.out.print(said);
		assertTrue(said.contains("start com.evdevel.mina.Server..."));
		assertTrue(said.contains("can not init djbc"));
		assertFalse(said.contains("can not start"));
		assertFalse(said.contains("ClassNotFoundException"));
		// no stack trace of an Error (its name may be in the message)
		assertFalse(Pattern.compile("(?m)^(Caused by: )?[\\w.$]+Error\\b").matcher(said).find());
	}

	@Test
	public void stopEndsTheRunLoopWaitingForMessages() throws Exception {
		Server server = new Server(new ByteArrayInputStream("<server><database/></server>".getBytes()));
		Thread loop = new Thread(server);
		loop.start();
		// Waits until the loop is blocked, so stop is tested against a thread that is really
		// waiting.
		while (loop.getState() != Thread.State.WAITING)
			Thread.sleep(5);
		server.stop();
		// The join gives up after 5 s; if the thread is no longer alive, stop woke the loop and
		// ended it.
		loop.join(5000);
		assertFalse(loop.isAlive());
	}
}
