package unnamed;

/**
 * Sleeps for the given time and ends; the download lists ask isAlive() to know whether the
 * countdown is still running.
 */
public final class CountdownThread extends Thread {
	
	private long millis;
	

	public CountdownThread(long millis) {
		this.millis = millis;
	}
	
	
	public final void run() {
		try {
			// The thread is alive only during this sleep, so isAlive turning false marks the
			// countdown done.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// an interrupted countdown simply ends early
		}
	}
	
}
