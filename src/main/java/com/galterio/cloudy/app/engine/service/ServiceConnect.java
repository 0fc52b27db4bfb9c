/*
 * Binds to a service that exposes ITaskBinder and forwards the progress it reports to subclass
 * methods. creat must run first: it builds the callback and the ServiceConnection and hands the
 * connection to the subclass's connectService, which does the binding. Once connected, the
 * callback is registered; close unregisters it and unbinds.
 */
package com.galterio.cloudy.app.engine.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.welderen.galterio.engine.util.service.ITaskBinder;
import com.welderen.galterio.engine.util.service.ITaskCallback;

public abstract class ServiceConnect {
	public ITaskBinder mService;
	private ServiceConnection mServiceConnection = null;
	private ITaskCallback mITaskCallback = null;
	private Context mContext = null;
	public ServiceConnect(Context context){
		mContext = context;
	}
	public void creat() {
		mITaskCallback = new ITaskCallback.Stub() {
			public void actionPerformed(String progress) {
				updateAndtionProgress(progress);
			}
			@Override
			public void andtionProgress(int progress) throws RemoteException {
				updateAndtionProgress(progress);
			}
		};
		mServiceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
				mService = ITaskBinder.Stub.asInterface(service);
				try {
					// A failed registration is ignored, leaving the binding in place with no
					// progress delivered.
					mService.registerCallback(mITaskCallback);
				} catch (Exception e) {
				}
			}
			public void onServiceDisconnected(ComponentName className) {
				// Clearing the binder makes close skip unregistering once the service is gone.
				mService = null;
			}
		};
		connectService(mServiceConnection);
	}
	
	public abstract  void connectService(ServiceConnection serviceConn);

	public abstract void updateAndtionProgress(String progress);
	/**
	 * Integer progress is ignored unless a subclass overrides this.
	 */
	public void updateAndtionProgress(int progress){
	}

	public void close() {
		try {
			if (mITaskCallback != null)
				if (mService != null)
					mService.unregisterCallback(mITaskCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mServiceConnection != null)
			mContext.unbindService(mServiceConnection);
		// Nulling the connection makes a second close skip unbindService.
		mServiceConnection = null;
	}
}
