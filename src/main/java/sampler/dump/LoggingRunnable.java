package sampler.dump;

/**
 * Wrapper for a runnable that logs exceptions that are thrown.
 */
final class LoggingRunnable implements Runnable {

	private Runnable delegate;

	LoggingRunnable(Runnable delegate) {
		this.delegate = delegate;
	}

	/**
	 * Prints the stack trace, then rethrows it wrapped, so the thread still ends with an uncaught
	 * exception.
	 */
	public final void run() {
		try {
			delegate.run();
		}
		catch (Throwable exc) {
			exc.printStackTrace();
			throw new RuntimeException(exc);
		}
	}

}
