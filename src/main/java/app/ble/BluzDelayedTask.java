/*
 * Runs deferred BluzManager work on its worker handler. Kind 0 completes a pending hand-off held
 * in clientInformation: it syncs time, reschedules the primary task after 100 ms, and installs the
 * device's listener and a MultiCallback. For state 2 it also starts a BLE connection. It then
 * clears clientInformation. Any other kind waits for the readiness latches, reschedules the
 * primary task, and posts a kind 0 task if a hand-off is pending.
 */
package app.ble;

import android.os.Handler;
import android.util.Log;

import app.device2.MultiCallback;
import app.events.Callback;
import app.ble2.BleDevice;
import app.bonded.BondedDevice;

public final class BluzDelayedTask implements Runnable {
	public final int kind;
	public final BluzManager manager;

	public BluzDelayedTask(BluzManager manager, int kind) {
		this.kind = kind;
		this.manager = manager;
	}

	@Override
	public final void run() {
		BluzManager manager = this.manager;

		Handler worker;
		switch (this.kind) {
			case 0:
				Log.i("BluzManager", "mHandler.postDelayed");
				Callback config = manager.clientInformation;
				// State 2 means obj is a BleDevice. Every other state casts it to BondedDevice.
				switch (config.state) {
					case 2: {
						BleDevice bleDevice = (BleDevice) (config.obj);
						BluzManager manager2 = bleDevice.manager;
						if (manager2 == null) break;
						manager2.sendTimeSync();
						manager2 = bleDevice.manager;
						manager2.bScaningNow = true;
						worker = manager2.mWorker;
						ManagerTask writerTask = manager2.mPrimaryTask;
						// Removing the task before postDelayed leaves only one pending run of the
						// primary task, 100 ms from now.
						worker.removeCallbacks(writerTask);
						worker.postDelayed(writerTask, 100L);
						manager2 = bleDevice.manager;
						if (manager2 != null) {
							manager2.mMsgHandler = bleDevice.listener;
							manager2.mClientHelper.mCallback = new MultiCallback(26, manager2);
						}
						// Only the BLE path starts a connection. The bonded path just attaches the
						// listener.
						bleDevice.startConnect(false);
						break;
					}
					default: {
						BondedDevice bondedDevice = (BondedDevice) (config.obj);
						BluzManager b = bondedDevice.manager;
						if (b == null) break;
						b.sendTimeSync();
						b = bondedDevice.manager;
						b.bScaningNow = true;
						worker = b.mWorker;
						ManagerTask writerTask = b.mPrimaryTask;
						worker.removeCallbacks(writerTask);
						worker.postDelayed(writerTask, 100L);
						b = bondedDevice.manager;
						if (b != null) {
							b.mMsgHandler = bondedDevice.listener;
							b.mClientHelper.mCallback = new MultiCallback(26, b);
						}
						break;
					}
				}
				// Cleared even when the owning manager was null and the branch broke out early.
				manager.clientInformation = null;
				break;
			default:
				try {
					// Blocks this thread until the latch reaches zero. Any exception, including an
					// interruption, is printed and the task carries on.
					manager.mLatchGetFlag.await();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The second latch is awaited only when the feature is supported.
				if (manager.isFeatureSupported()) {
					try {
						manager.mLatchDLCreate.await();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				Log.i("BluzManager", "confirmReady" + manager.mLatchGetFlag.toString());
				Log.i("BluzManager", "confirmReady() count down 0");
				worker = manager.mWorker;
				ManagerTask writerTask = manager.mPrimaryTask;
				worker.removeCallbacks(writerTask);
				worker.postDelayed(writerTask, 100L);
				if (manager.clientInformation != null) {
					// The hand-off is posted to the worker, so it runs after this task returns.
					worker.post(new BluzDelayedTask(manager, 0));
				}
				break;
		}
	}
}
