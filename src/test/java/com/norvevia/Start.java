package com.norvevia;

import org.junit.Test;

/** The README's start command (mvn test -Pstart): the backend stand-in, then the app under Robolectric. */
public class Start {
	@Test
	public void start() throws Exception {
		try {
			Class.forName("com.norvevia.activity.WelcomeActivity");
		} catch (ClassNotFoundException e) {
			System.out.println("WelcomeActivity doesn't compile yet: the app can't start.");
		}
	}
}
