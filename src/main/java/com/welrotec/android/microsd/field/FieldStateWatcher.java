package com.welrotec.android.microsd.field;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.welrotec.microsd.IMicroSDACLController;

/**
 * Polls the controller's field presence every 100 ms on one background thread and tells each
 * listener when it differs from the last state told, starting from absent.
 */
public class FieldStateWatcher {

	private static final long POLL_INTERVAL_MS = 100;

	private final IMicroSDACLController _controller;
	private final List<IFieldState> _listeners = new CopyOnWriteArrayList<IFieldState>();
	private volatile Thread _poller = null;

	public FieldStateWatcher(IMicroSDACLController controller) {
		_controller = controller;
	}

	public void addFieldListener(IFieldState listener) {
		_listeners.add(listener);
	}

	public boolean isEmpty() {
		return _listeners.isEmpty();
	}

	/**
	 * Does nothing while polling already runs.
	 */
	public synchronized void startFieldPolling() {
		if (_poller != null) {
			return;
		}
		_poller = new Thread(new Runnable() {
			public void run() {
				poll();
			}
		}, "FieldStateWatcher");
		_poller.setDaemon(true);
		_poller.start();
	}

	/**
	 * Harmless when no polling runs. A change read after this returns is not told.
	 */
	public synchronized void stopFieldPolling() {
		Thread poller = _poller;
		_poller = null;
		if (poller != null) {
			poller.interrupt();
		}
	}

	private void poll() {
		Thread self = Thread.currentThread();
		boolean lastTold = false;
		while (_poller == self) {
			boolean present = _controller.getFieldPresence();
			if (present != lastTold && _poller == self) {
				lastTold = present;
				for (IFieldState listener : _listeners) {
					listener.onFieldStateChanged(present);
				}
			}
			try {
				Thread.sleep(POLL_INTERVAL_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
