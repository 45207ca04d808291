package com.garbeno.util;

/**
 * 崩溃拦截
 * Every exception that no code caught, on any thread, is handed to the installed handler
 * instead of the system's crash dialog.
 */
public class Cockroach {

	public interface ExceptionHandler {
		void handlerException(Thread thread, Throwable throwable);
	}

	public static synchronized void install(final ExceptionHandler exceptionHandler) {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				if (exceptionHandler != null) {
					exceptionHandler.handlerException(t, e);
				}
			}
		});
	}
}
