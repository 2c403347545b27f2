/*
 * Starts discovery as the Robolectric shadow does, then immediately broadcasts ACTION_FOUND, with
 * the device's name set, for each BusDevice in range.
 */
package it.brirator.ipv.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in radio for the phone's adapter: a discovery finds every BusDevice in range.
 */
@Implements(BluetoothAdapter.class)
public class ShadowRadioAdapter extends ShadowBluetoothAdapter {

	@RealObject
	private BluetoothAdapter mRealAdapter;

	@Implementation
	protected boolean startDiscovery() {
		boolean started = super.startDiscovery();
		for (BusDevice busDevice : BusDevice.inRange()) {
			BluetoothDevice device = mRealAdapter.getRemoteDevice(busDevice.mAddress);
			((ShadowBluetoothDevice) Shadow.extract(device)).setName(busDevice.mName);
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		}
		return started;
	}
}
