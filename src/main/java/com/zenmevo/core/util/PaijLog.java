/*
 * Static logging front end with three overloads per level: the Object form passes the caller's
 * runtime class, the Class form passes that class's simple name as a tag, and every call ends in
 * the String-tag overload of the same level. The String-tag overloads have empty bodies, so
 * nothing is written anywhere.
 */
package com.zenmevo.core.util;

public class PaijLog {

	public static void logVerbose(Object logActor, String text) {
		// A null logActor throws NullPointerException here, before any tag is built.
		logVerbose(logActor.getClass(), text);
	}

	public static void logDebug(Object logActor, String text) {
		logDebug(logActor.getClass(), text);
	}

	public static void logInfo(Object logActor, String text) {
		logInfo(logActor.getClass(), text);
	}

	public static void logWarning(Object logActor, String text) {
		logWarning(logActor.getClass(), text);
	}

	public static void logError(Object logActor, String text) {
		logError(logActor.getClass(), text);
	}

	public static void logVerbose(Class<?> logActor, String text) {
		// getSimpleName drops the package, so a class com.x.Foo is logged under the tag Foo.
		logVerbose(logActor.getSimpleName(), text);
	}

	public static void logDebug(Class<?> logActor, String text) {
		logDebug(logActor.getSimpleName(), text);
	}

	public static void logInfo(Class<?> logActor, String text) {
		logInfo(logActor.getSimpleName(), text);
	}

	public static void logWarning(Class<?> logActor, String text) {
		logWarning(logActor.getSimpleName(), text);
	}

	public static void logError(Class<?> logActor, String text) {
		logError(logActor.getSimpleName(), text);
	}

	public static void logVerbose(String tag, String text) {}

	public static void logDebug(String tag, String text) {}

	public static void logInfo(String tag, String text) {}

	public static void logWarning(String tag, String text) {}

	public static void logError(String tag, String text) {}
}
