/*
 * Shows a dialog that browses the file system one directory at a time and reports a chosen file or
 * directory to the hosting activity. newInstance packs the action id, label, start path and
 * optional suffix pattern into arguments. onCreateView reads them and fills the list through
 * getDirs. Each tap on a folder or on .. rebuilds the same adapter from another directory. getDirs
 * also sets mCurPath, which the click handlers use to rebuild full paths from the relative names
 * shown.
 */
package it.brirator.ipv.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import it.brirator.ipv.R;
import it.brirator.ipv.list.GenericListItem;
import it.brirator.ipv.list.GenericListItemAdapter;
import it.brirator.ipv.list.IconListItem;

import java.io.File;
import java.util.ArrayList;

public class FileListDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener

{

	private static final String ACTION = "ACTION";
	private static final String UP = "..";
	private static final String TAG = "FileListDialogFragment";
	private static final String TEXT = "TEXT";
	private static final String PATH = "PATH";
	private static final String FILE_PATTERN = "FILE_PATTERN";

	public interface FileListDialogFragmentIntf
	{
		/**
		 * action echoes the id given to newInstance. fileSelectedWithPath is currentPath with the
		 * tapped relative name appended, or currentPath itself when OK is pressed. A selection
		 * does not dismiss the dialog, so the host receives the fragment in order to close it.
		 */
		void onDialogFileListItemSelected(DialogFragment dialogFragment, int action, String currentPath,String fileSelectedWithPath);
	}

	private FileListDialogFragmentIntf mCallback;
	
	private String mText;
	private String mPath = null;
	private String mFilePattern = null;
	/**
	 * Directory currently listed; list entries hold names relative to it, and only getDirs writes
	 * it.
	 */
	private String mCurPath = null;
	private ListView mListView = null;
	private TextView mTextViewPath = null;

	private int mActionId = Integer.MIN_VALUE;
	private GenericListItemAdapter mListAdapter = null;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		IconListItem ili = (IconListItem) mListAdapter.getItem(position);
		// The adapter is emptied before any branch runs, so a file tap leaves the list empty.
		mListAdapter.clear();
		 if (ili.mText.equalsIgnoreCase(UP))
		 {
			 mListAdapter.addAll(getDirs(getUp(mCurPath)));
		 }
		 else
	     if (R.drawable.ic_folder_grey600_24dp == ili.mIconResId)
	     {
	    	 mListAdapter.addAll(getDirs(mCurPath.concat(ili.mText)));
	     }
	     else
	     {
	    	  onFileSelected(ili);
	     }
	}

	public void onFileSelected(IconListItem ili)
	{
		mCallback.onDialogFileListItemSelected(this, mActionId, mCurPath,mCurPath.concat( ili.mText));
	}

	public void onClick(View v)
	{
		// OK reports the shown directory as the selection; any other clicked view just dismisses.
		if (R.id.buttonOk == v.getId())
		{
			mCallback.onDialogFileListItemSelected(this, mActionId, mCurPath, mCurPath);
		}
		else
		{
			dismiss();
		}
	}

	public static FileListDialogFragment newInstance(int actionId, String text, String path,String filePattern)
	{
		FileListDialogFragment f = new FileListDialogFragment();

		Bundle args = new Bundle();
		args.putInt(ACTION, actionId);
		args.putString(PATH, path);
		args.putString(TEXT, text);
		// With no pattern the key is absent, getString later returns null, and getDirs then lists
		// directories only.
		if(filePattern!=null)
			args.putString(FILE_PATTERN, filePattern);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PassmanDialog_NoTitle);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host activity must implement FileListDialogFragmentIntf, or this cast throws
		// ClassCastException.
		mCallback = (FileListDialogFragmentIntf) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mText = getArguments().getString(TEXT);
		mPath = getArguments().getString(PATH);
		mActionId = getArguments().getInt(ACTION);
		mFilePattern = getArguments().getString(FILE_PATTERN);

		View v = inflater.inflate(R.layout.dialog_filelist, container, false);
		TextView  textLabel = (TextView) v.findViewById(R.id.textViewLabel);
		textLabel.setText(mText);
		// This must be found before getDirs runs, because getDirs writes the current path into it.
		mTextViewPath = (TextView) v.findViewById(R.id.textViewPath);
		mListView = (ListView) v.findViewById(R.id.listViewFiles);
		mListAdapter = new GenericListItemAdapter(getActivity().getApplicationContext(),Integer.MIN_VALUE);
		mListAdapter.addAll(getDirs(mPath));
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);

		Button mButtonCancel = (Button) v.findViewById(R.id.buttonCancel);
		mButtonCancel.setOnClickListener(this);

		Button mButtonOk = (Button) v.findViewById(R.id.buttonOk);
		mButtonOk.setOnClickListener(this);

		return v;
	}

	private String getUp(String path)
	{
		 File f = new File(path);
	     return f.getParent();
	}
	
	private String getRelativePath(String curPath,String path)
	{
		 String relativePath;
		 // When path contains curPath, its first curPath.length() characters are dropped: /sdcard
		 // and /sdcard/Music give /Music, while root / and /sdcard give sdcard, which concatenates
		 // back onto / as /sdcard.
		 if(path.contains(curPath))
		 {
			 relativePath = path.substring(curPath.length());
		 }
		 else
		 {
			 relativePath = path;
		 }
		 
		 return relativePath;
	}

	public ArrayList<GenericListItem> getDirs(String path)
	{
		ArrayList<GenericListItem> dirArrayList = new ArrayList<GenericListItem>();
		File f = new File(path);
		File[] files;
		ArrayList<GenericListItem> fileArrayList = new ArrayList<GenericListItem>();
		dirArrayList.clear();
		fileArrayList.clear();
		mCurPath = path;
		mTextViewPath.setText(mCurPath);
		// .. is offered only when the path has a parent, so getUp is never reached at the root.
		if (f.getParent() != null) dirArrayList.add(new IconListItem(R.drawable.ic_arrow_up, UP));
		try
		{
			if (f.isDirectory())
			{
				files = f.listFiles();
				for (File eachFile : files)
				{
					if (eachFile.isDirectory() && eachFile.canWrite()) dirArrayList.add(new IconListItem(R.drawable.ic_folder_grey600_24dp, getRelativePath(f.getAbsolutePath(), eachFile.getAbsolutePath())));
					if (mFilePattern != null)
					{
						if (eachFile.isFile())
						{

							String path2check = eachFile.getAbsolutePath().toLowerCase();
							// * and *.* accept every file; any other pattern is a case-insensitive
							// suffix, so .txt matches /a/NOTES.TXT.
							if (mFilePattern.equalsIgnoreCase("*") || mFilePattern.equalsIgnoreCase("*.*") || path2check.endsWith(mFilePattern.toLowerCase()))
								fileArrayList.add(new IconListItem(R.drawable.ipervoice, getRelativePath(f.getAbsolutePath(), eachFile.getAbsolutePath())));
						}
					}
				} // for files
			}
		} 
		catch (Exception e)
		{
			// Any exception while listing is logged, and the entries collected up to that point
			// are still returned.
			Log.e(TAG," "+e);
		}
		
		if(fileArrayList.size() > 0)
		{
			// Files follow all writable directories, each group in listFiles order.
			dirArrayList.addAll(fileArrayList);
		}
		return dirArrayList;
	}

}
