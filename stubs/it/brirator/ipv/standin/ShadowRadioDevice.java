package it.brirator.ipv.standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in radio for a remote device: every RFCOMM socket, secure or not, is a new link to the
 * BusDevice at the device's address; with none in range the connection fails.
 */
@Implements(BluetoothDevice.class)
public class ShadowRadioDevice extends ShadowBluetoothDevice {

	@RealObject
	private BluetoothDevice mRealDevice;

	@Implementation
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		BusDevice device = BusDevice.at(mRealDevice.getAddress());
		if (null != device) {
			device.serve(Shadow.extract(socket));
		} else {
			socket.close();
		}
		return socket;
	}

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		return createRfcommSocketToServiceRecord(uuid);
	}
}
