package it.brirator.ipv;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import it.brirator.ipv.animations.ZoomOutPageTransformer;
import it.brirator.ipv.bluetooth.BluetoothService;
import it.brirator.ipv.bluetooth.IpervoiceBluetoothSendReceive;
import it.brirator.ipv.dialogs.FileListDialogFragment;
import it.brirator.ipv.fragments.ActivityBluetooth;
import it.brirator.ipv.fragments.CardApartmentFragmentIntf;
import it.brirator.ipv.fragments.CardAptDoorphoneFragmentIntf;
import it.brirator.ipv.fragments.CardBlockFragmentIntf;
import it.brirator.ipv.fragments.CardDecoderFragmentIntf;
import it.brirator.ipv.fragments.CardGatewayFragmentIntf;
import it.brirator.ipv.fragments.CardIntercomDoorphoneFragmentIntf;
import it.brirator.ipv.fragments.CardIntercomFragmentIntf;
import it.brirator.ipv.fragments.CardLiftFragmentIntf;
import it.brirator.ipv.fragments.CardSiteFragmentIntf;
import it.brirator.ipv.fragments.CardStairFragmentIntf;
import it.brirator.ipv.fragments.CardVillaFragmentIntf;
import it.brirator.ipv.fragments.GenericAlertDialog;
import it.brirator.ipv.fragments.IperVoiceFragmentIntf;
import it.brirator.ipv.messages.MessageIpervoice;
import it.brirator.ipv.messages.MessageLoadRecord;
import it.brirator.ipv.messages.ParserLoadDecoder;
import it.brirator.ipv.messages.ParserLoadGateway;
import it.brirator.ipv.messages.ParserLoadIntercom;
import it.brirator.ipv.messages.ParserLoadLift;
import it.brirator.ipv.messages.ParserLoadRecord;
import it.brirator.ipv.messages.ParserLoadVilla;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, View.OnClickListener
		  , CardSiteFragmentIntf.OnBlockSelectedListener, CardBlockFragmentIntf.OnStairSelectedListener
		  , CardStairFragmentIntf.OnDecoderSelectedListener, CardStairFragmentIntf.OnVillaSelectedListener
		  , CardStairFragmentIntf.OnGatewaySelectedListener, CardStairFragmentIntf.OnLiftSelectedListener
		  , CardDecoderFragmentIntf.OnDecAptSelectedListener, CardApartmentFragmentIntf.OnDoorPhoneSelectedListener
		  , CardApartmentFragmentIntf.OnIntercomSelectedListener, CardIntercomFragmentIntf.OnIntercomDoorPhoneSelectedListener
		  , GenericAlertDialog.GenericAlertDialogListener, FileListDialogFragment.FileListDialogFragmentIntf {

	private static final boolean      DEBUG                   = false;                           // Debug settings
	public  static final String       TAG                     = "Ipervoice Activity";
	private static final boolean      LOGCAT                  = true;
	private NavigationDrawerFragment  mNavigationDrawerFragment;   // Fragment managing the object of the navigation drawer.
	private CharSequence              mTitle;                    // Used to store the last screen title.
	public static final int           ACTIVITY_FILECHOOSER   = 0x100;
	public static final int           ACTIVITY_BLUETOOTH     = 0x101;
	public static final int           DLG_WRONG_FILE_FORMAT  = 0x100;
	public static final int           DLG_LOAD_FILE          = 0x101;
	public static final int           DLG_DATA_CONSISTENCY   = 0x102;
	private static final int          CUSTOM_PERMISSIONS     = 214;

	SectionsPagerAdapter mSectionsPagerAdapter;        // SectionsPagerAdapter instance.
	ViewPager            mViewPager;                   // The view pager widget for containing several pages.

	ViewPager.OnPageChangeListener mPageSelectedListener        = null; // Page selection listener object.
	Site                           mSite                      = null; // Site selected by the user.
	public Block mBlock;                      // Block selected by the user.
	public Stair mStair;                      // Stair selected by the user.
	public Decoder mDecoder;                     // Decoder selected by the user.
	public Lift mLift;                        // Lift selected by the user.
	public Villa mVilla;                       // Villa selected by the user.
	public Apartment mApartment;                   // Apartment selected by the user.
	public Intercom mIntercom;                    // Intercom selected by the user.
	public DoorPhone mAptDoorPhone;                // Apartment doorphone selected by the user.
	public IntercomDoorPhone mIntercomDoorPhone;           // Intercom doorphone selected by the user.
	public int           mCurrentPage     =  0;    // Current page in use.
	public int           mCurrentAction   = -1;    // Current action in use.
	int mWhat       = -1;
	int mDeviceType = -1;
	public  DialogFragment   mDlg         = null;  // Active dialog in use (used by onPostResume).

	public  static final int REQUEST_ENABLE_BT = 0x201;
	public  static final int NOTIFICATION_ID   = 0xF0F0;

	public static final String PREF_PATH = "PATH";
	public        String       mPath     = null;

	public ParserLoadRecord mParserLoadRecord;         // Record-structure parser

	/* This is the Messenger Handler, which defines actions when a message is received from the BluetoothService. */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case BluetoothService.MESSAGE_WRITE_ERROR:
					Toast.makeText(getApplicationContext(), R.string.bluetoothwriteerror, Toast.LENGTH_SHORT).show();
					break;
				case BluetoothService.CHECK_AND_CONNECT:       // Reply to the connection request
					if (IpervoiceBluetoothSendReceive.STATE_CONNECTED == msg.arg1) {
						/* Check the type of the connected device before uploading or downloading data */
						Log.v(TAG, "Sending device check..");
						// The device check goes out only if onClick armed an action. Both args
						// carry the expected device type that the DEVICE_CHECK reply is compared with.
						if (-1 != mCurrentAction) sendIpervoiceMessage((Message.obtain(null, BluetoothService.DEVICE_CHECK, mDeviceType, mDeviceType)));
					} else {
						/* Otherwise, launch the Bluetooth-device discovery-activity */
						Intent i = new Intent(MainActivity.this, ActivityBluetooth.class);
						// In any other state the device picker opens. Its result comes back in
						// onActivityResult, which sends the same device check.
						startActivityForResult(i, ACTIVITY_BLUETOOTH);
					}
					break;
				case BluetoothService.DOWNLOAD_DECODER:       // Data received from the device
				case BluetoothService.DOWNLOAD_VILLA:
				case BluetoothService.DOWNLOAD_LIFT:
				case BluetoothService.DOWNLOAD_INTERCOM:
				case BluetoothService.DOWNLOAD_GATEWAY: {
					switch (msg.arg1) {
						case MessageIpervoice.DB_TRANSFER_START:
							Log.v(TAG, "** DB Transfer Start Received **");
							break;
						case MessageIpervoice.DB_LOAD_RECORD:
							Log.v(TAG, "** Record Received **");
							// Records pile up in the parser chosen by onClick. With no action
							// armed the parser is null and the record is dropped.
							if (null != mParserLoadRecord) mParserLoadRecord.addLoadRecordMessage(new MessageLoadRecord((MessageIpervoice) msg.obj));
							break;
						case MessageIpervoice.DB_TRANSFER_END:
							Log.v(TAG, "** End of Transmission reached **");
							Toast.makeText(MainActivity.this, R.string.transferok, Toast.LENGTH_SHORT).show();
							// The parsed records go to the card on the page that is current when
							// the transfer ends, which need not be the one that started it.
							updateCurrentFragment();
							break;
						case BluetoothService.MESSAGE_WRITE_ERROR:
							Log.v(TAG, "Error while downloading records");
							break;
						default:
							break;
					}
					break;
				}
				case BluetoothService.UPLOAD_DECODER:       // Data sent to the device
				case BluetoothService.UPLOAD_VILLA:
				case BluetoothService.UPLOAD_LIFT:
				case BluetoothService.UPLOAD_INTERCOM: {
					switch (msg.arg1) {
						case MessageIpervoice.DB_LOAD_RECORD:
							Log.v(TAG, "** Record Sent **");
							break;
						case MessageIpervoice.DB_TRANSFER_END:
							Log.v(TAG, "** Database transferred: End of Transmission reached **");
							Toast.makeText(MainActivity.this, R.string.transferok, Toast.LENGTH_SHORT).show();
							break;
						case BluetoothService.MESSAGE_WRITE_ERROR:
							Log.v(TAG, "Error while uploading records");
							break;
						default:
							break;
					}
					break;
				}
				case BluetoothService.DEVICE_CHECK:       // Device check reply
					Log.v(TAG, "Received device check for device... " + Integer.toString(msg.arg1));
					// Only a matching device type runs the pending action. On a mismatch, DISCONNECT
					// is sent with the expected type and the user is told which device answered.
					if (mDeviceType == msg.arg1) {
						completeRequestedAction();
					} else {
						Log.v(TAG, "** Connected to device " + Integer.toString(msg.arg1) + " instead of " + Integer.toString(mDeviceType));
						sendIpervoiceMessage(Message.obtain(null, BluetoothService.DISCONNECT, mDeviceType, mDeviceType));
						deviceCheckError(mDeviceType, msg.arg1);
					}
					break;
			}
		}
	};

	/** Messenger for communicating with the service.  */
	final Messenger mMessenger = new Messenger(mHandler);

	/** Flag indicating whether we have called bind on the service. */
	boolean mIsBound;

	/** Messenger for implementing the RPC call with the Service. */
	Messenger mService = null;

	/** Class for interacting with the main interface of the service. */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been established, giving us the object we can use to
			// interact with the service.
			mService = new Messenger(service);

			try {
				// Sends a request message with replyTo field set to the "mMessenger", we want to get a reply from the service.
				Message msg = Message.obtain(null, BluetoothService.REGISTER_CLIENT);
				// Setting replyTo lets the service answer into mHandler. The same messenger is
				// sent again with UNREGISTER_CLIENT on unbind.
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
			mService = null;
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Builds the left menu fragment which displays the current configuration's components list (blocks, stairs etc.).
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();
		// Set up the drawer fragment.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		mCurrentPage = 0;
		// Initialize the SectionsPagerAdapter adapter with an empty list of IperVoiceFragments.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mPageSelectedListener = new OnPageSelectedListener();
		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageSelectedListener);
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

		// Each further check runs only while all previous ones passed. The request below asks for
		// the same set.
		boolean isPermitted = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH
		) == PackageManager.PERMISSION_GRANTED;
		if (isPermitted) isPermitted &= ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN
		) == PackageManager.PERMISSION_GRANTED;
		if (isPermitted) isPermitted &= ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION
		) == PackageManager.PERMISSION_GRANTED;
		// READ_EXTERNAL_STORAGE exists only from API 16 (Jelly Bean), so it is checked and
		// requested only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (isPermitted) isPermitted &= ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE
			) == PackageManager.PERMISSION_GRANTED;
		}
		if (isPermitted) isPermitted &= ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE
		) == PackageManager.PERMISSION_GRANTED;


		if (isPermitted) {
			oldInitCode();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ActivityCompat.requestPermissions(this,
						new String[]{
								Manifest.permission.BLUETOOTH,
								Manifest.permission.BLUETOOTH_ADMIN,
								Manifest.permission.ACCESS_COARSE_LOCATION,
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
						}, CUSTOM_PERMISSIONS);
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{
								Manifest.permission.BLUETOOTH,
								Manifest.permission.BLUETOOTH_ADMIN,
								Manifest.permission.ACCESS_COARSE_LOCATION,
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
						}, CUSTOM_PERMISSIONS);
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case CUSTOM_PERMISSIONS: {
				boolean isPermitted = true;
				// Every result must be granted. An empty grantResults leaves isPermitted true and
				// proceeds to init.
				for (int res : grantResults) {
					isPermitted = isPermitted && res == PackageManager.PERMISSION_GRANTED;
				}
				if (isPermitted) {
					oldInitCode();
				} else {
					// Any denial closes the activity, and the service and notification are never
					// started.
					finish();
				}
			}
		}
	}
	/**
	 * Runs only once all permissions are held, since it starts BluetoothService and writes the log
	 * to external storage. Starting the service before binding keeps it alive after unbind, until
	 * onDestroy stops it.
	 */
	private void oldInitCode() {
		// ** If all went fine, we can finally start the Bluetooth service **
		Intent intent = new Intent(this, BluetoothService.class);
		startService(intent);       // Start the Bluetooth service
		doBindService();            // Bind the Activity and the Service
		buildNotification();

		// Prompts the user to load a configuration file if no site is loaded yet.
		if (null == mSite) {
			// On first launch no site is loaded, so the load prompt is posted to open 200 ms
			// later.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					GenericAlertDialog dlg = GenericAlertDialog.newInstance(MainActivity.this, DLG_LOAD_FILE, getResources().getString(R.string.info), GenericAlertDialog.OK_BUTTON, android.R.drawable.ic_dialog_info, getResources().getString(R.string.loadfile));
					dlg.show(getSupportFragmentManager(), "dialog");
				}
			}, 200);
		}
		saveLogcatToFile(this);
	}


	@Override
	public void onNavigationDrawerItemSelected(int position) {
		if (null != mViewPager) mViewPager.setCurrentItem(position);                    // Sets the currently active page.

		// Close the drawers.
		if ((null != mNavigationDrawerFragment) && (null != mNavigationDrawerFragment.mDrawerLayout)) mNavigationDrawerFragment.mDrawerLayout.closeDrawers();
	}

	/**
	 * Only 1 to 3 set a title; other values keep the last one.
	 */
	public void onSectionAttached(int number) {
		switch (number) {
			case 1:
				mTitle = getString(R.string.title_section1);
				break;
			case 2:
				mTitle = getString(R.string.title_section2);
				break;
			case 3:
				mTitle = getString(R.string.title_section3);
				break;
		}
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret;
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen if the drawer is not showing.
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			ret = true;
		} else {
			// The drawer is visible so show the global app actions in the action bar.
			ret = super.onCreateOptionsMenu(menu);
		}
		return ret;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		switch (item.getItemId()) {
			case R.id.menu_loadfile:
				doLoadFile();
				ret = true;
				break;
			case R.id.menu_exit:
				finish();
				break;
			case R.id.menu_info:
				DialogFragment newFragment = InfoDialogFragment.newInstance(R.string.app_name);
				newFragment.show(getSupportFragmentManager(), "dialog");
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}

		return ret;
	}


	/* Generic Alert Dialog click management. */
	@Override
	public void doPositiveClick(DialogFragment gld, int dlgId) {
		// The calling dialog is closed before its action runs.
		if (null != gld) gld.dismiss();      // Close the calling dialog
		switch (dlgId) {
			case DLG_LOAD_FILE:
				doLoadFile();
				break;
		}
	}

	@Override
	public void doNegativeClick(DialogFragment gld, int dlgId) {
		/* Actually, no negative action is defined. Just close the dialog */
		if (null != gld) gld.dismiss();
	}

	public void doLoadFile() {
		// Initialize the list of files available in the path specified (in this case, the external storage).
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Without a saved folder, the listing starts at the external storage root.
		mPath = sp.getString(PREF_PATH, Environment.getExternalStorageDirectory().getAbsolutePath());
		FileListDialogFragment fldlg = FileListDialogFragment.newInstance(DLG_LOAD_FILE, this.getResources().getString(R.string.loadfile), mPath, "*.*");
		fldlg.show(getSupportFragmentManager(), "dialog");
	}

	/*
	 * Callback of the file-list dialog.
	 */
	@Override
	public void onDialogFileListItemSelected(DialogFragment dlgFrag, int action, String path, String pathAndFilename) {
		dlgFrag.dismiss();        // Close the dialog fragment
		switch (action) {
			case MainActivity.DLG_LOAD_FILE: {
				if ((null != pathAndFilename) && (pathAndFilename.length() > 0)) {

					String filename = pathAndFilename;
					ConfigurationFile raf;

					try {
						raf = new ConfigurationFile(filename, "r");
						// An invalid file shows the alert and keeps the current site. A site with
						// no blocks closes the activity.
						if (true == raf.mIsValid) {
							// Prepare the input and output byte arrays for the record management
							mSite = new Site(raf.getSection(0), 16, raf);
							if (mSite.mBlockNum == 0) {
								finish();
							} else {
								// A new site resets the pager to the single site card and the
								// drawer to its one chip, so indices restart at 0.
								mSectionsPagerAdapter.mItems.clear();
								mSectionsPagerAdapter.addItem(new CardSiteFragmentIntf());
								mSectionsPagerAdapter.notifyDataSetChanged();

								// New site loaded: clean the mNavigationDrawerFragment and set the current page to the site page (first page).
								mCurrentPage = 0;
								mNavigationDrawerFragment.removeChips(0);
								mNavigationDrawerFragment.addChip(mSite);
							}
						} else {
							showInvalidFileDialog();
						}
					} catch (FileNotFoundException e) {
						// A missing file shows nothing to the user, and the folder is still saved
						// below.
						e.printStackTrace();
					}

					// The folder is compared case-insensitively. apply writes the preference in
					// the background.
					if ((path != null) && (!path.equalsIgnoreCase(mPath))) {
						// Save in the preferences the input path if it is different from the latest one.
						mPath = path;

						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
						sp.edit().putString(PREF_PATH, path).apply();
					}
				}
				break;
			}
		}
	}


	@Override
	public void onDestroy() {
		// Unbinding first lets UNREGISTER_CLIENT still reach the running service before it is stopped.
		if (mIsBound) doUnbindService();
		// Stops the Bluetooth service.
		stopService(new Intent(this, BluetoothService.class));
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The ongoing flag keeps the notification from being swiped away, so it is removed here
		// with the same id.
		nm.cancel(NOTIFICATION_ID);

		super.onDestroy();
	}

	////////////////////////////////////////////////////////////// WRAPPER-FACTORY METHODS REGION ///////////////////////////////////////////////////////////
	public Site getSite() { return mSite; }



	//////////////////////////////////////////////////////////////////// INNER CLASS REGION //////////////////////////////////////////////////////////////////

	// PageChangeListener to change the current page upon user interaction with the view pager widget.
	public class OnPageSelectedListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageSelected(int position) {
			// Keeps mCurrentPage, which updateCurrentFragment uses, and the highlighted drawer
			// chip in step with swipes.
			mCurrentPage = position;
			mNavigationDrawerFragment.setCurrentChip(mCurrentPage);
		}
	}


	// An instance of this class is returned for each fragment in the main activity. A section is a page in a ViewPager here.
	public static class PlaceholderFragment extends Fragment {
		// The fragment argument in order to represent the section number for this fragment.
		private static final String ARG_SECTION_NUMBER = "section_number";

		// Returns a new instance of this fragment for the given section number.
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}
		public PlaceholderFragment() {}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_main, container, false);
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			// The host must be MainActivity, since the section number is handed to
			// onSectionAttached to pick the title.
			super.onAttach(activity);
			((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}


	// SectionsPagerAdapter class
	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> mItems  = null;
		long                mId     = 0;

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			mItems  = new ArrayList<Fragment>();
			mId     = 1;
		}

		public void addItem(Fragment fragment) {
			// Here we define the mId for each fragment. Note that the mId is used by the "getItemId" method.
			Bundle args = new Bundle();
			// The index is the list size before the add, which is the position this card will
			// take. The selection callbacks read it back to know which later cards to drop.
			args.putInt(IperVoiceFragmentIntf.INDEX, mSectionsPagerAdapter.mItems.size());
			fragment.setArguments(args);
			mId++;
			// The id is bumped before use, so the first card gets 2, and it wraps to 0 once it
			// reaches 0xFFFFFF. FragmentPagerAdapter tags fragments by getItemId. Giving every
			// added fragment a fresh id makes it treat a card placed at an old position as new,
			// instead of reusing the cached one.
			mId %= 0x00FFFFFF;
			((IperVoiceFragmentIntf) fragment).setIdentifier(mId);
			mItems.add(fragment);
		}

		@Override
		public Fragment getItem(int position) {
			return mItems.get(position);            // getItem is called to instantiate the fragment for the given page.
		}

		@Override
		public long getItemId(int position) {
			return ((IperVoiceFragmentIntf) mItems.get(position)).getIdentifier();
		}

		@Override
		public int getItemPosition(Object object) { return POSITION_NONE; }

		@Override
		public int getCount() { return (null != mItems) ? mItems.size() : 0; }

		@Override
		public CharSequence getPageTitle(int position) {
			String res;
			// Positions past the list get the literal title "NULL".
			if (null != mItems && position < mItems.size()) {
				IperVoiceFragmentIntf ifr = (IperVoiceFragmentIntf) mItems.get(position);
				res = ifr.getPageTitle(getApplicationContext());
			} else {
				res = "NULL";
			}
			return res;
		}
	}


	@Override
	public void onBackPressed() {
		// Back steps to the previous card; only on the first card does it leave the activity.
		if (mViewPager.getCurrentItem() == 0) super.onBackPressed();
		else 								  mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case ACTIVITY_BLUETOOTH:
				switch (resultCode) {
					// Any result other than RESULT_CANCELED, RESULT_OK included, sends the
					// device check.
					case RESULT_CANCELED: // Activity canceled, do nothing
						break;
					default: /* A new device is selected. Check the selected device type before uploading or downloading data */
						Log.v(TAG, "Sending device check to.." + Integer.toString(mDeviceType));
						if (-1 != mCurrentAction) sendIpervoiceMessage((Message.obtain(null, BluetoothService.DEVICE_CHECK, mDeviceType, mDeviceType)));
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Runs only after the DEVICE_CHECK reply matched. Downloads send mWhat with the expected type.
	 * Uploads also attach the record list prepared in onClick, so mParserLoadRecord must be set for
	 * any upload action.
	 */
	public void completeRequestedAction() {
		if (-1 != mCurrentAction) {
			switch (mCurrentAction) {
				case BluetoothService.DOWNLOAD_DECODER:            // Downloads
				case BluetoothService.DOWNLOAD_VILLA:
				case BluetoothService.DOWNLOAD_LIFT:
				case BluetoothService.DOWNLOAD_INTERCOM:
				case BluetoothService.DOWNLOAD_GATEWAY:
					sendIpervoiceMessage((Message.obtain(null, mWhat, mDeviceType, mDeviceType)));
					break;
				case BluetoothService.UPLOAD_DECODER:            // Uploads
				case BluetoothService.UPLOAD_VILLA:
				case BluetoothService.UPLOAD_LIFT:
				case BluetoothService.UPLOAD_INTERCOM:
					sendIpervoiceMessage((Message.obtain(null, mWhat, mDeviceType, mDeviceType, mParserLoadRecord.mLoadRecordList)));
					break;
				default:
					break;
			}
		}
	}

	private String getVersion() {
		String appInfo = null;
		PackageInfo pi;
		try {
			pi = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);

			// Version number and information
			int versionNumber = pi.versionCode;
			// versionCode is zero-padded to four digits: 7 with versionName "1.2" gives "Release :
			// 1.2-0007". Null is returned if the package lookup fails.
			String strVersionNumber = String.format("%04d", versionNumber);
			appInfo = "Release : " + pi.versionName + "-" + strVersionNumber;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appInfo;
	}

	/////////////////////////////////////////////////////////////////// Intf. implementation REGION //////////////////////////////////////////////////////
	@Override
	public void OnBlockSelected(int blockPos, Fragment fragment) {
		CardBlockFragmentIntf blockFragment = new CardBlockFragmentIntf();
		Bundle args = fragment.getArguments();
		int index = args.getInt(IperVoiceFragmentIntf.INDEX);

		// Set the found block in the fragment CardBlockFragment
		mBlock = (Block) mSite.mBlockArray.get(blockPos);
		blockFragment.setBlock(mBlock);

		// Clean the Viewpager up to the given fragment in the parameter and add the CardBlockFragment view
		for (int i = mSectionsPagerAdapter.mItems.size() - 1; i > index; i--) {
			mSectionsPagerAdapter.mItems.remove(i);
		}
		// Drawer chips share positions with pager cards, since onPageSelected picks the chip by
		// page. Both are trimmed to the same length before the new card and chip are appended.
		mNavigationDrawerFragment.removeChips(index + 1);

		mSectionsPagerAdapter.addItem(blockFragment);
		mSectionsPagerAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(mSectionsPagerAdapter.mItems.size() - 1);
		// Add a chip
		mNavigationDrawerFragment.addChip(mBlock);
	}

	@Override
	public void OnStairSelected(int stairPos, Stair stair, Fragment fragment) {
		CardStairFragmentIntf stairFragment = new CardStairFragmentIntf();
		Bundle args = fragment.getArguments();
		int index = args.getInt(IperVoiceFragmentIntf.INDEX);

		// Set the found stair in the fragment CardStairFragment
		mStair = stair;
		stairFragment.setStair(mStair);

		// Clean the Viewpager up to the given fragment in the parameter and add the CardStairFragment view
		for (int i = mSectionsPagerAdapter.mItems.size() - 1; i > index; i--) {
			// Removing from the end keeps the lower indices valid. Everything after the selecting
			// card goes, so the new card always lands right after it.
			mSectionsPagerAdapter.mItems.remove(i);
		}
		mNavigationDrawerFragment.removeChips(index + 1);

		mSectionsPagerAdapter.addItem(stairFragment);
		mSectionsPagerAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(mSectionsPagerAdapter.mItems.size() - 1);
		// Add a chip
		mNavigationDrawerFragment.addChip(mStair);
	}

	@Override
	public void OnDecoderSelected(int decoderPos, Decoder decoder, Fragment fragment) {
		CardDecoderFragmentIntf decoderFragment = new CardDecoderFragmentIntf();
		Bundle args = fragment.getArguments();
		int index = args.getInt(IperVoiceFragmentIntf.INDEX);

		// Store the selected decoder
		mDecoder = decoder;

		// Clean the Viewpager up to the given fragment in the parameter and add the CardDecoderFragment view
		for (int i = mSectionsPagerAdapter.mItems.size() - 1; i > index; i--) {
			mSectionsPagerAdapter.mItems.remove(i);
		}
		mNavigationDrawerFragment.removeChips(index + 1);
		mSectionsPagerAdapter.addItem(decoderFragment);

		mSectionsPagerAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(mSectionsPagerAdapter.mItems.size() - 1);
		// Add a chip
		mNavigationDrawerFragment.addChip(mDecoder);
	}

	@Override
	public void OnVillaSelected(int villaPos, Villa villa, Fragment fragment) {
		// The villa is assigned to mDecoder, so a later decoder upload in onClick prepares its
		// packets from this villa.
		CardVillaFragmentIntf villaFragment = new CardVillaFragmentIntf();
		Bundle args = fragment.getArguments();
		int index = args.getInt(IperVoiceFragmentIntf.INDEX);

		// Store the selected villa as the current decoder, and as the villa the card shows
		mDecoder = villa;
		mVilla = villa;

		// Clean the Viewpager up to the given fragment in the parameter and add the CardVillaFragment view
		for (int i = mSectionsPagerAdapter.mItems.size() - 1; i > index; i--) {
			mSectionsPagerAdapter.mItems.remove(i);
		}
		mNavigationDrawerFragment.removeChips(index + 1);

		mSectionsPagerAdapter.addItem(villaFragment);
		mSectionsPagerAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(mSectionsPagerAdapter.mItems.size() - 1);
		// Add a chip
		mNavigationDrawerFragment.addChip(mDecoder);
	}

	@Override
	public void OnGatewaySelected(int gatewayPos, Gateway gateway, Fragment fragment) {
		// The gateway is passed only to the card and the drawer; no field keeps it.
		CardGatewayFragmentIntf gatewayFragment = new CardGatewayFragmentIntf();
		Bundle args = fragment.getArguments();
		int index = args.getInt(IperVoiceFragmentIntf.INDEX);

		// Set the found gateway in the fragment CardGatewayFragment
		gatewayFragment.setGateway(gateway);

		// Clean the Viewpager up to the given fragment in the parameter and add the CardGatewayFragment view
		for (int i = mSectionsPagerAdapter.mItems.size() - 1; i > index; i--) {
			mSectionsPagerAdapter.mItems.remove(i);
		}
		mNavigationDrawerFragment.removeChips(index + 1);
		mSectionsPagerAdapter.addItem(gatewayFragment);
		mSectionsPagerAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(mSectionsPagerAdapter.mItems.size() - 1);
		// Add a chip
		mNavigationDrawerFragment.addChip(gateway);
	}

	@Override
	public void OnLiftSelected(int liftPos, Lift lift, Fragment fragment) {
		CardLiftFragmentIntf liftFragment = new CardLiftFragmentIntf();
		Bundle args = fragment.getArguments();
		int index = args.getInt(IperVoiceFragmentIntf.INDEX);

		// Set the found lift in the fragment CardLiftFragment
		mLift = lift;
		liftFragment.setLift(mLift);

		// Clean the Viewpager up to the given fragment in the parameter and add the CardLiftFragment view
		for (int i = mSectionsPagerAdapter.mItems.size() - 1; i > index; i--) {
			mSectionsPagerAdapter.mItems.remove(i);
		}
		mNavigationDrawerFragment.removeChips(index + 1);
		mSectionsPagerAdapter.addItem(liftFragment);
		mSectionsPagerAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(mSectionsPagerAdapter.mItems.size() - 1);
		// Add a chip
		mNavigationDrawerFragment.addChip(mLift);
	}

	@Override
	public void OnDecAptSelected(int aptPos, Apartment apartment, Fragment fragment) {
		CardApartmentFragmentIntf apartmentFragment = CardApartmentFragmentIntf.newInstance();
		Bundle args = fragment.getArguments();
		int index = args.getInt(IperVoiceFragmentIntf.INDEX);

		// Store the selected apartment
		mApartment = apartment;

		// Clean the Viewpager up to the given fragment in the parameter and add the CardApartmentFragment view
		for (int i = mSectionsPagerAdapter.mItems.size() - 1; i > index; i--) {
			mSectionsPagerAdapter.mItems.remove(i);
		}
		mNavigationDrawerFragment.removeChips(index + 1);

		mSectionsPagerAdapter.addItem(apartmentFragment);
		mSectionsPagerAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(mSectionsPagerAdapter.mItems.size() - 1);
		// Add a chip
		mNavigationDrawerFragment.addChip(mApartment);
	}

	@Override
	public void OnDoorPhoneSelected(int pos, DoorPhone doorphone, Fragment fragment) {
		CardAptDoorphoneFragmentIntf aptDpFragment = new CardAptDoorphoneFragmentIntf();
		Bundle args = fragment.getArguments();
		int index = args.getInt(IperVoiceFragmentIntf.INDEX);

		// Set the found doorphone in the fragment CardAptDoorphoneFragment
		mAptDoorPhone = doorphone;
		aptDpFragment.setDoorPhone(mAptDoorPhone);

		// Clean the Viewpager up to the given fragment in the parameter and add the CardDoorPhone view
		for (int i = mSectionsPagerAdapter.mItems.size() - 1; i > index; i--) {
			mSectionsPagerAdapter.mItems.remove(i);
		}
		mNavigationDrawerFragment.removeChips(index + 1);

		mSectionsPagerAdapter.addItem(aptDpFragment);
		mSectionsPagerAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(mSectionsPagerAdapter.mItems.size() - 1);
		// Add a chip
		mNavigationDrawerFragment.addChip(mAptDoorPhone);
	}

	@Override
	public void OnIntercomSelected(int intercomPos, Intercom intercom, Fragment fragment) {
		// Stored first, because the intercom upload in onClick builds its packets from mIntercom.
		mIntercom = intercom;
		CardIntercomFragmentIntf intFragment = new CardIntercomFragmentIntf();
		Bundle args = fragment.getArguments();
		int index = args.getInt(IperVoiceFragmentIntf.INDEX);

		// Set the found intercom in the fragment CardIntercomFragment
		intFragment.setIntercom(mIntercom);

		// Clean the Viewpager up to the given fragment in the parameter and add the CardIntercomFragment view
		for (int i = mSectionsPagerAdapter.mItems.size() - 1; i > index; i--) {
			mSectionsPagerAdapter.mItems.remove(i);
		}
		mNavigationDrawerFragment.removeChips(index + 1);

		mSectionsPagerAdapter.addItem(intFragment);
		mSectionsPagerAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(mSectionsPagerAdapter.mItems.size() - 1);
		// Add a chip
		mNavigationDrawerFragment.addChip(mIntercom);
	}

	@Override
	public void OnIntercomDoorPhoneSelected(int pos, IntercomDoorPhone doorphone, Fragment fragment) {
		mIntercomDoorPhone = doorphone;
		CardIntercomDoorphoneFragmentIntf intDoorphoneFragment = new CardIntercomDoorphoneFragmentIntf();
		Bundle args = fragment.getArguments();
		int index = args.getInt(IperVoiceFragmentIntf.INDEX);

		// Set the found doorphone in the fragment CardIntercomDoorphoneFragment
		intDoorphoneFragment.setDoorPhone(mIntercomDoorPhone);

		// Clean the Viewpager up to the given fragment in the parameter and add the CardDoorPhone view
		for (int i = mSectionsPagerAdapter.mItems.size() - 1; i > index; i--) {
			mSectionsPagerAdapter.mItems.remove(i);
		}
		mNavigationDrawerFragment.removeChips(index + 1);

		mSectionsPagerAdapter.addItem(intDoorphoneFragment);
		mSectionsPagerAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(mSectionsPagerAdapter.mItems.size() - 1);
		// Add a chip
		mNavigationDrawerFragment.addChip(mIntercomDoorPhone);
	}


	/////////////////////////////////////////////////////////// BLUETOOTH MESSAGES MANAGEMENT REGION /////////////////////////////////////////////////
	void doBindService() {
		// Establish a connection with the service.
		// We use an explicit class name because we want a specific service implementation that we know will be running in our own process (and thus won't be supporting component replacement by other applications).
		bindService(new Intent(this, BluetoothService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	void doUnbindService() {
		if (mIsBound) {                 // If we have received the service, and hence registered with it, then now is the time to unregister.
			if (null != mService) {
				try {
					Message msg = Message.obtain(null, BluetoothService.UNREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has crashed.
				}
			}

			unbindService(mConnection);           // Detach our existing connection.
			mIsBound = false;
		}
	}

	private void sendIpervoiceMessage(Message msg) {
		try {
			// Messages are dropped silently until onServiceConnected has set mService, and again
			// after unbinding. Send failures are ignored.
			if (mIsBound && (null != mService)) {
				msg.replyTo = mMessenger;
				mService.send(msg);
			}
		} catch (RemoteException e) {}
	}

	@Override
	public void onClick(View v) {
		// Each button sets the message to send (mWhat), the expected device type (mDeviceType) and
		// a matching parser. mDeviceType is compared with the DEVICE_CHECK reply and named in
		// deviceCheckError. Upload buttons build their packets here, from the entity selected
		// earlier, before the connection is requested. The CHECK_AND_CONNECT request sent after the
		// switch starts the chain: its reply, then the device check, then completeRequestedAction.
		switch (v.getId()) {
			case R.id.buttonUploadDecoder:
				mWhat = BluetoothService.UPLOAD_DECODER;
				mDeviceType = MessageIpervoice.DECODER;
				mParserLoadRecord = new ParserLoadDecoder();
				mCurrentAction = BluetoothService.UPLOAD_DECODER;
				/* Clear the DatabasePacket list and fill the data, then waits the connection of a device (See mHandler) */
				mParserLoadRecord.prepareDataPackets(mDecoder);
				break;
			case R.id.buttonDownloadDecoder:
				mWhat = BluetoothService.DOWNLOAD_DECODER;
				mDeviceType = MessageIpervoice.DECODER;
				mParserLoadRecord = new ParserLoadDecoder();
				mCurrentAction = BluetoothService.DOWNLOAD_DECODER;
				break;
			case R.id.buttonDownloadGateway:
				mWhat = BluetoothService.DOWNLOAD_DECODER;
				mDeviceType = MessageIpervoice.DECODER;
				mParserLoadRecord = new ParserLoadGateway();
				mCurrentAction = BluetoothService.DOWNLOAD_GATEWAY;
				break;
			case R.id.buttonUploadIntercom:
				mWhat = BluetoothService.UPLOAD_INTERCOM;
				mDeviceType = MessageIpervoice.INTERCOM;
				mParserLoadRecord = new ParserLoadIntercom();
				mCurrentAction = BluetoothService.UPLOAD_INTERCOM;
				mParserLoadRecord.prepareDataPackets(mIntercom);
				break;
			case R.id.buttonDownloadIntercom:
				mWhat = BluetoothService.DOWNLOAD_INTERCOM;
				mDeviceType = MessageIpervoice.INTERCOM;
				mParserLoadRecord = new ParserLoadIntercom();
				mCurrentAction = BluetoothService.DOWNLOAD_INTERCOM;
				break;
			case R.id.buttonUploadLift:
				mWhat = BluetoothService.UPLOAD_LIFT;
				mDeviceType = MessageIpervoice.LIFT;
				mParserLoadRecord = new ParserLoadLift();
				mCurrentAction = BluetoothService.UPLOAD_LIFT;
				mParserLoadRecord.prepareDataPackets(mLift);
				break;
			case R.id.buttonDownloadLift:
				mWhat = BluetoothService.DOWNLOAD_LIFT;
				mDeviceType = MessageIpervoice.LIFT;
				mParserLoadRecord = new ParserLoadLift();
				mCurrentAction = BluetoothService.DOWNLOAD_LIFT;
				break;
			case R.id.buttonDownloadVilla:
				mWhat = BluetoothService.DOWNLOAD_VILLA;
				mDeviceType = MessageIpervoice.VILLA;
				mParserLoadRecord = new ParserLoadVilla();
				mCurrentAction = BluetoothService.DOWNLOAD_VILLA;
				break;
			default:
				// Any other button disarms the pending transfer, so later CHECK_AND_CONNECT replies
				// and picker results send no device check.
				mParserLoadRecord = null;
				mCurrentAction = -1;
				break;
		}
		/* Waits the connection of a device (See mHandler) */
		if (-1 != mCurrentAction) sendIpervoiceMessage(Message.obtain(null, BluetoothService.CHECK_AND_CONNECT));
	}

	public void updateCurrentFragment() {
		IperVoiceFragmentIntf ivf = (IperVoiceFragmentIntf) mSectionsPagerAdapter.getItem(mCurrentPage);
		if (null != ivf) {
			ivf.setDataFromDevice(mParserLoadRecord);
		} else {
			if (!DEBUG) Log.e(TAG, "UpdateCurrentFragment: ** There's no current Fragment in the view pager **");
		}
	}

	public void deviceCheckError(int devExpected, int devFound) {
		String expected = "";
		// Device types map to names as in onClick. Any other value, such as VILLA, leaves the
		// name empty in the message.
		switch (devExpected) {
			case MessageIpervoice.DECODER:
				expected = getResources().getString(R.string.decoder);
				break;
			case MessageIpervoice.INTERCOM:
				expected = getResources().getString(R.string.intercom);
				break;
			case MessageIpervoice.LIFT:
				expected = getResources().getString(R.string.lift);
				break;
		}
		String found = "";
		switch (devFound) {
			case MessageIpervoice.DECODER:
				found = getResources().getString(R.string.decoder);
				break;
			case MessageIpervoice.INTERCOM:
				found = getResources().getString(R.string.intercom);
				break;
			case MessageIpervoice.LIFT:
				found = getResources().getString(R.string.lift);
				break;
		}
		GenericAlertDialog dlg = GenericAlertDialog.newInstance(this, DLG_WRONG_FILE_FORMAT, getResources().getString(R.string.alert), GenericAlertDialog.OK_BUTTON, android.R.drawable.ic_dialog_alert, String.format(getResources().getString(R.string.devicecheck_error), found, expected));
		dlg.show(getSupportFragmentManager(), "dialog");
	}

	public void showInvalidFileDialog() {
		mDlg = GenericAlertDialog.newInstance(this, DLG_WRONG_FILE_FORMAT, getResources().getString(R.string.alert), GenericAlertDialog.OK_BUTTON, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.invalidfile_error));
		mDlg.show(getSupportFragmentManager(), "dialog");
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// mDlg is kept only until the next resume completes.
		mDlg = null;
	}

	// Utility dialog class for info displaying
	public static class InfoDialogFragment extends DialogFragment {
		public static InfoDialogFragment newInstance(int appName) {
			InfoDialogFragment frag = new InfoDialogFragment();
			Bundle args = new Bundle();
			args.putInt("title",   appName);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int title = getArguments().getInt("title");
			return new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(title).setMessage("(c) Sample Company 2014\n" + ((MainActivity) getActivity()).getVersion()).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			}).create();
		}
	}

	// Utility dialog class for error displaying
	public static class ErrorDialogFragment extends DialogFragment {
		public static ErrorDialogFragment newInstance(String title, int style, int icon, String text) {
			ErrorDialogFragment frag = new ErrorDialogFragment();
			Bundle args = new Bundle();
			args.putString("title",     title);
			args.putInt("style",        style);
			args.putInt("icon",         icon);
			args.putString("text", text);
			frag.setArguments(args);
			return frag;
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int style = getArguments().getInt("style");
			int icon = getArguments().getInt("icon");
			String title = getArguments().getString("title");
			String text = getArguments().getString("text");
			return new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(title).setMessage(text)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) { ErrorDialogFragment.this.dismiss(); }
			}).create();
		}
	}


	public void buildNotification() {
		// Creates an Intent for this activity which will be fired if the user
		// opens the Notification later
		Intent resultIntent = new Intent(this, MainActivity.class);

		// FLAG_UPDATE_CURRENT reuses one PendingIntent for request code 0 and refreshes its extras
		// when rebuilt.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Creates notification
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ipervoice_notification)
				.setContentTitle(getResources().getString(R.string.ipervoice))
				.setContentText(getResources().getString(R.string.appinexecution))
				.setContentIntent(resultPendingIntent)
				.setAutoCancel(false);
		Notification mNotification = mBuilder.build();
		// This is plain assignment, so FLAG_ONGOING_EVENT replaces any flags the builder set.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;

		// Pass the notification to the NotificationManager:
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	private static Process mLogcatProcess = null;

	// Saves logcat to file
	public static void saveLogcatToFile(Context context) {
		try {
			File filename = new File(Environment.getExternalStorageDirectory() + "/log_ipervoice.txt");
			// The previous log is deleted, so each launch starts a fresh file. logcat then writes
			// it from its own process, and the one an earlier launch started is stopped.
			filename.delete();
			filename.createNewFile();
			String command = "logcat -f " + filename;
			if (mLogcatProcess != null) mLogcatProcess.destroy();
			mLogcatProcess = Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
