package net.tsz.afinal.http;

/*
 * Stand-in for the afinal library's handle on a running download, written from this app's
 * callers.
 */
public class HttpHandler {
	private volatile boolean stopped;

	/** Stops the download; no callback follows. */
	public void stop() {
		stopped = true;
	}

	public boolean isStop() {
		return stopped;
	}
}
