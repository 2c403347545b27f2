/*
 * Lets the user scan for nearby Bluetooth devices and pick one, then hands the connection to
 * BluetoothService through a Messenger. The activity closes once the service reports a connection.
 * onCreate binds the service, builds the list and registers a receiver. Discovery starts at once
 * if Bluetooth is on, or after the enable request returns. Found devices arrive through the
 * receiver and are kept in a list whose indices match the adapter rows. Messages to the service
 * carry mMessenger as replyTo, and replies arrive in mHandler, which drives the connecting dialog
 * and the activity result.
 */
package it.brirator.ipv.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import it.brirator.ipv.MainActivity;
import it.brirator.ipv.R;
import it.brirator.ipv.bluetooth.BluetoothService;
import it.brirator.ipv.bluetooth.IpervoiceBluetoothSendReceive;
import it.brirator.ipv.list.SimpleListAdapter;

import java.util.ArrayList;

public class ActivityBluetooth extends FragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{

	private static final String TAG = "ActivityBluetooth";
	/**
	 * At most one connecting dialog is held; each state change dismisses the current one before
	 * replacing or clearing it.
	 */
	ProgressDialog connectingDialog = null;
	/**
	 * Entry i is the device shown at adapter row i; both are filled in the receiver and cleared in
	 * startBluetoothDiscovery, which keeps that alignment.
	 */
	protected ArrayList<BluetoothDevice> mBluetoothDeviceArrayList = null;
	protected ArrayList<String> mItems = null;
	protected ListView mBluetoothListView = null;
	protected SimpleListAdapter mListAdapter = null;
	protected BluetoothAdapter mBluetoothAdapter = null;
	BluetoothDevice mBluetoothDevice = null;

	
	
	
	private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() 
	{
	    public void onReceive(Context context, Intent intent) 
	    {
	        String action = intent.getAction();        
	        if (BluetoothDevice.ACTION_FOUND.equals(action))
	        {
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            // A device already in the list is skipped, so repeated reports for it add no
	            // second row.
	            if (!isDeviceAlreadyPresent(device))
	            {
		            String btName = device.getName();
		            String btAddress = device.getAddress();
		            if (btName!=null)
		            {
		                mItems.add(btName);
		            }
		            else
		            {	
		                mItems.add(btAddress);
		                // A nameless device gets a row with an empty first line and its address
		                // below, while mItems keeps the address as its label.
		                btName = new String(""); 
		            }
		            mBluetoothDeviceArrayList.add(device);
		            mListAdapter.add(btName, btAddress);
		            mListAdapter.notifyDataSetChanged();
	            }
	        }        
	        if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
	        {	
	            // Hides the searching indicator that startBluetoothDiscovery made visible.
	            LinearLayout linearLayoutBtDiscovery = (LinearLayout)findViewById(R.id.bluetoothlayout$LinearLayoutDiscovery);
	            linearLayoutBtDiscovery.setVisibility(View.GONE);
	        }
	    }
	};

    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Only MESSAGE_STATE_CHANGE is acted on; other message codes fall through unhandled.
            switch (msg.what)
            {
            // connection state change reported by the service
            case IpervoiceBluetoothSendReceive.MESSAGE_STATE_CHANGE:
            {
                Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                // arg1 STATE_NONE or 1 closes the progress dialog, and STATE_CONNECTING opens it.
                // STATE_CONNECTED closes it and returns STATE_CONNECTED as the activity result.
                switch (msg.arg1)
                {
                case IpervoiceBluetoothSendReceive.STATE_NONE:
                case 1:
                    if (connectingDialog != null)
                    {
                        connectingDialog.dismiss();
                    }
                    connectingDialog = null;
                    break;
                case IpervoiceBluetoothSendReceive.STATE_CONNECTING:
                    if (connectingDialog != null)
                    {
                        connectingDialog.dismiss();
                    }
                    connectingDialog = ProgressDialog.show(ActivityBluetooth.this, "", getResources().getString(R.string.connecting), true);
                    break;
                case IpervoiceBluetoothSendReceive.STATE_CONNECTED:
                    if (connectingDialog != null)
                    {
                        connectingDialog.dismiss();
                    }
                    connectingDialog = null;
                    setResult(msg.arg1);
                    finish();
                    break;
                }
            }
                break;
            }
        }
    };
    /**
     * Set as replyTo on every outgoing message, so the service can send state changes back to
     * mHandler.
     */
    final Messenger mMessenger = new Messenger(mHandler);
    Messenger mService = null;
    /**
     * Becomes true as soon as bindService is called, before the connection exists. Together with
     * mService it decides whether sendMessage sends at once or queues.
     */
    boolean mIsBound = false;    
    /**
     * Holds a single pending message. A newer one replaces it, so only the last request made
     * before the connection goes out.
     */
    Message msgToSend= null;
    private ServiceConnection mConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            mService = new Messenger(service);
            try
            {
            	// deliver a message queued before the service was connected
            	if(msgToSend!=null)
            		mService.send(msgToSend);
            }
            catch (RemoteException e)
            {
            }
        }
        public void onServiceDisconnected(ComponentName className)
        {
            // After a disconnect mIsBound stays true, so later messages are queued in msgToSend
            // again rather than dropped.
            mService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bluetoothlayout);
        // Binding starts first, so the service may be connected before a device is tapped; a tap
        // that comes earlier is queued.
        doBindService();        
        Button buttonPrevious = (Button) findViewById(R.id.bluetoothlayout$buttonPrevious);
        buttonPrevious.setOnClickListener(this);
        Button buttonSearch = (Button) findViewById(R.id.bluetoothlayout$buttonSearch);
        buttonSearch.setOnClickListener(this);
        mBluetoothDeviceArrayList = new ArrayList<BluetoothDevice>();        
        mItems = new ArrayList<String>(); 
        mBluetoothListView = (ListView) findViewById(R.id.bluetoothlayout$ListViewOptions);        
        String[] from = new String[] 
        {
          "line1",
          "line2"
        };
        // Each row shows two lines, the name in text1 and the address in text2, as filled by the
        // receiver.
        mListAdapter =  new SimpleListAdapter(this, new ArrayList<>(), android.R.layout.simple_expandable_list_item_2, from, new int[]  {android.R.id.text1, android.R.id.text2 });
        mBluetoothListView.setAdapter(mListAdapter);
        mBluetoothListView.setOnItemClickListener(this);
        // The lists and adapter above must exist before this registration, because the receiver
        // writes into them.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mBluetoothReceiver, filter);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled())
        {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // REQUEST_ENABLE_BT is the request code that onActivityResult matches to restart
            // discovery once Bluetooth is enabled.
            startActivityForResult(enableBtIntent, MainActivity.REQUEST_ENABLE_BT);
        }
        else
        {
            startBluetoothDiscovery();
        }        
    }
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
        case MainActivity.REQUEST_ENABLE_BT:
            if (resultCode == Activity.RESULT_CANCELED)
            {
                Toast.makeText(this, R.string.bluetoothnotactive, Toast.LENGTH_SHORT).show();
            }
            else
            {
                startBluetoothDiscovery();
            }
            break;
        }
    }
    private void startBluetoothDiscovery()
    {
        // Any running scan is stopped, and all three collections are cleared together so the new
        // scan's rows start again at index zero.
        if (mBluetoothAdapter.isDiscovering())
        {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothDeviceArrayList.clear();
        mItems.clear();
        mListAdapter.clearData();
        mListAdapter.notifyDataSetChanged();
        Toast.makeText(this, R.string.searching, Toast.LENGTH_LONG).show();
        LinearLayout linearLayoutBtDiscovery = (LinearLayout)findViewById(R.id.bluetoothlayout$LinearLayoutDiscovery);
        linearLayoutBtDiscovery.setVisibility(View.VISIBLE);
        mBluetoothAdapter.startDiscovery();
    }
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
         
        // Discovery is stopped before asking for a connection, since an ongoing scan slows
        // connection attempts.
        if (mBluetoothAdapter.isDiscovering())
        {
            mBluetoothAdapter.cancelDiscovery();
        }   
        // position indexes the device list directly, because rows and devices are appended in the
        // same order.
        mBluetoothDevice = mBluetoothDeviceArrayList.get(position);
        
        // ask the service to connect to the selected device
        Message msg = Message.obtain(null, BluetoothService.CONNECT, mBluetoothDevice);
        sendMessage(msg);
    }
    @Override
    public void onDestroy()
    {
        // The service is told it is being released before unbinding, then the receiver is
        // unregistered and a connecting dialog still shown is closed.
        doUnbindService();
        if (mBluetoothAdapter != null)
        {
            if (mBluetoothAdapter.isDiscovering())
            {
                mBluetoothAdapter.cancelDiscovery();
            }
        }
        unregisterReceiver(mBluetoothReceiver);
        if (connectingDialog != null)
        {
            connectingDialog.dismiss();
        }
        super.onDestroy();
    }
    public void onClick(View v)
    {
    	if(v!=null)
    	{
    		// Both handled buttons break out to startBluetoothDiscovery below; any other view
    		// returns first.
    		switch (v.getId())
    		{
    			case R.id.bluetoothlayout$buttonPrevious:
    				setResult(0);
    				finish();
    				break;
    			case R.id.bluetoothlayout$buttonSearch:
    				break;
    			default:
    				return;
    		}
    		startBluetoothDiscovery();
    	}
    }
    void doBindService()
    {   	
        bindService(new Intent(this, BluetoothService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }
    
    /**
     * UNREGISTER_CLIENT goes out only if the service is connected, and it carries this messenger.
     * Unbinding happens either way.
     */
    void doUnbindService() 
    {
        if (mIsBound) 
        {
            if (mService != null) 
            {
                try
                {
                    Message msg = Message.obtain(null, BluetoothService.UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                }
                catch (RemoteException e)
                {
                }                
                
            }
            unbindService(mConnection);
            mIsBound = false;
        }
    }
    
    /**
     * Builds the message from its parts, then follows the same sending rule as the Message
     * overload below.
     */
    private void sendMessage(int what,int arg1, int arg2, Object obj)
    {        
        try
        {
        	if(mIsBound)
        	{	        	
	        	if(mService!=null)
	        	{
	        		// A direct send discards any queued message.
	        		msgToSend = null;
            		Message msg = Message.obtain(null,what,arg1,arg2,obj);
	            	msg.replyTo = mMessenger;
		            mService.send(msg);
	            }
	        	else
	        	{
            		Message msg = Message.obtain(null,what,arg1,arg2,obj);
        			msg.replyTo = mMessenger;        			
        			msgToSend = msg;
	        	}
            }
        }
        catch (RemoteException e)
        {
        }
    }
    /**
     * Nothing is sent while unbound. When bound but not yet connected, the message is stored in
     * msgToSend and onServiceConnected delivers it. For example, a tap just after onCreate stores
     * CONNECT, and it goes out once binding completes. A RemoteException drops the message
     * silently.
     */
    private void sendMessage(Message msg)
    {        
        try
        {
        	if(mIsBound)
        	{	        	
	        	if(mService!=null)
	        	{
	        		msgToSend = null;
	            	msg.replyTo = mMessenger;
		            mService.send(msg);
	            }
	        	else
	        	{
        			msg.replyTo = mMessenger;        			
        			msgToSend = msg;
	        	}
            }
        }
        catch (RemoteException e)
        {
        }
    }
    protected boolean isDeviceAlreadyPresent(BluetoothDevice bd)
    {
        boolean found = false;        
        boolean ret = true;        		
		Log.v(TAG, "Found Device name: " + bd.getName() + " " + bd.getAddress());
		
		boolean isMacValid;
		String mac1, mac2;
		mac2 = bd.getAddress();
		isMacValid = true;
		// A null or empty address on the new device turns off address matching for the whole loop.
		if (mac2 == null || mac2.length() == 0)
			isMacValid = false;
		if (ret)
		{
			for (BluetoothDevice bt : mBluetoothDeviceArrayList)
			{
				mac1 = bt.getAddress();
				// isMacValid is never set back to true, so one listed device without an address
				// turns off address matching for every later entry too.
				if (mac1 == null || mac1.length() == 0)
					isMacValid = false;
				// Addresses that differ only in letter case count as the same device.
				if (isMacValid)
					found = mac1.equalsIgnoreCase(mac2);
				// Without usable addresses, the check falls back to comparing a listed device's
				// name with the new device's address.
				if (!isMacValid && bt.getName() != null)
				{
					found = (bt.getName().equalsIgnoreCase(bd.getAddress()));
				}
				// The loop stops at the first match; an empty list yields false.
				if (found) break;
			}
		}		
        return found;
    }	
}
