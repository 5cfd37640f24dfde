/*
 * Lets the user browse external storage for a database file and hand its path back to the hosting
 * activity. Each instance shows one folder. onCreateView resolves the folder from the arguments
 * and sets up the list, then onActivityCreated starts LoadFilesAsyncTask. That task lists
 * subfolders and .db or .sqlite files off the main thread and fills the list in onPostExecute.
 * Opening a folder, or pressing the previous button, replaces this fragment in the content frame
 * with a new instance for the target path, while picking a file sets RESULT_OK with its path and
 * leaves through onBackPressed.
 */
package org.ixbevia.phoneUtility.app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.widget.FileAdapter;

public class RestoreFileExploreFragment
    extends Fragment
{
    public static final String TAG = RestoreFileExploreFragment.class.getName();
    /**
     * Intent extra key that carries the absolute path of the picked file in the activity result.
     */
    public static final String RESULT_FILE_PATH = "result_file_path";
    /**
     * Argument key for the path to show. An empty or missing value falls back to the app folder in
     * public external storage, and a file path is shown as its parent folder.
     */
    public static final String ARGUMENTS_FILE_PATH = "arguments_file_path";
    
    private static final String LOG_TAG = RestoreFileExploreFragment.class.getName();
    
    private FileAdapter fileAdapter;
    private ListView fileListView = null;
    /**
     * Folder shown by this instance; set in onCreateView and read by the load task and the
     * previous button.
     */
    private File currentFile = null;
    
    /**
     * Runs after onCreateView, so getView is already set when the task's onPreExecute hides the
     * list behind the loading panel.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        new LoadFilesAsyncTask().execute();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Needed so onOptionsItemSelected receives the home button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(
            R.layout.restore_file_explorer_list, container, false);
        
        // getArguments must not be null here; both places in this class that create an instance
        // give it a Bundle before showing it.
        String filePath = getArguments().getString(
            RestoreFileExploreFragment.ARGUMENTS_FILE_PATH);
        
        if (TextUtils.isEmpty(filePath)) {
            currentFile = Environment.
                getExternalStoragePublicDirectory("PhontUtility");
            // Creates the default folder on first use so it can be listed; the result of mkdir is
            // ignored.
            currentFile.mkdir();
        } else {
            currentFile = new File(filePath);
        }
        // A path to a file, or a folder that does not exist, is replaced by its parent, so
        // /sdcard/backup/a.db shows /sdcard/backup.
        if (!currentFile.isDirectory()) {
            currentFile = currentFile.getParentFile();
        }
        Log.i(LOG_TAG, "currentFile: " + currentFile.getAbsolutePath());
        
        // 初始化 ListView
        fileAdapter = new FileAdapter(getActivity(), R.layout.file_explorer_row);
        fileListView = (ListView)result.findViewById(R.id.fileExplorerListView);
        fileListView.setAdapter(fileAdapter);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                File file = (File) parent.getItemAtPosition(position);
                // Folders open by swapping in a new instance for that path; the transaction is not
                // added to the back stack.
                if (file.isDirectory()) {
                    FragmentManager fragmentManager =
                        getActivity().getFragmentManager();
                    Fragment fragment = new RestoreFileExploreFragment();
                    
                    Bundle bundle = new Bundle();
                    String path = file.getAbsolutePath();
                    
                    bundle.putString(RestoreFileExploreFragment.ARGUMENTS_FILE_PATH, path);
                    fragment.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(
                        R.id.phone_utility_restore_file_explorer_main_content_frame, 
                        fragment, RestoreFileExploreFragment.TAG).commit();
                } else {
                    // A file ends the browse: its absolute path goes back to the caller as an OK
                    // result, and onBackPressed is then called to leave.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(RestoreFileExploreFragment.RESULT_FILE_PATH, file.getAbsolutePath());
                    getActivity().setResult(Activity.RESULT_OK, returnIntent); 
                    getActivity().onBackPressed();
                }
            }
            
        });
        
        return result;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        currentFile = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
        // The action bar home button acts like the back key.
        case android.R.id.home:
            getActivity().onBackPressed();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }
    
    /**
     * Lists the folder in the background and then shows the result. It must be executed only after
     * the view exists, because onPreExecute calls getView without a null check.
     */
    private class LoadFilesAsyncTask
        extends AsyncTask<Void, Void, File[]>
    {
        // Taken when the task is made, as onDestroy may clear currentFile before the task runs.
        private final File folder = currentFile;

        @Override
        protected File[] doInBackground(Void... params) {
            File[] files = folder.listFiles(new FileFilter() {
                
                @Override
                public boolean accept(File file) {
                    // Directories always pass so the user can walk into them; other files pass
                    // only with a db or sqlite extension in any letter case.
                    boolean result = true;
                    if (!(file.isDirectory())) {
                        // The lookahead splits only at the last dot, so "data.backup.db" gives
                        // ["data.backup", "db"]. A name with no dot, such as "notes", stays whole,
                        // so its full name is checked as the extension and the file is rejected.
                        String[] fileParts = file.getName().split("\\.(?=[^\\.]+$)");
                        String extension = fileParts[fileParts.length - 1];
                        if (!(extension.equalsIgnoreCase("db"))
                            && (!(extension.equalsIgnoreCase("sqlite")))) {
                            result = false;
                        }
                    }
                    return result;
                }
            });
            // listFiles gives null when the folder cannot be read or is not a directory; null is
            // passed on and onPostExecute then leaves the list empty.
            if (files != null) {
                // Sorts by File's natural order, which compares path names, so folders and files
                // are mixed in name order.
                Arrays.sort(files);
            }
            return files;
        }
        
        @Override
        protected void onPostExecute(File[] result)
        {
            super.onPostExecute(result);
            
            View view = getView();
            // The view is gone if the fragment's view was torn down before the listing finished;
            // nothing is updated then.
            if (view != null) {
                TextView filePathTextView = (TextView) view
                    .findViewById(R.id.restoreFileExplorerFilePathTextView);
                filePathTextView.setText(currentFile.getAbsolutePath());
                
                ImageButton previousItemButton = (ImageButton) view
                    .findViewById(R.id.restoreFileExplorerPerviousItemButton);
                previousItemButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        FragmentManager fragmentManager =
                            getActivity().getFragmentManager();
                        Fragment fragment = new RestoreFileExploreFragment();
                        
                        Bundle bundle = new Bundle();
                        
                        String path;
                        
                        // At the storage root getParentFile is null, so the button reloads the
                        // same folder.
                        if (currentFile.getParentFile() != null) {
                            path = currentFile.getParentFile().getAbsolutePath();
                        } else {
                            path = currentFile.getAbsolutePath();
                        }
                        
                        bundle.putString(RestoreFileExploreFragment.ARGUMENTS_FILE_PATH, path);
                        fragment.setArguments(bundle);
                        fragmentManager.beginTransaction().replace(
                            R.id.phone_utility_restore_file_explorer_main_content_frame, 
                            fragment, RestoreFileExploreFragment.TAG).commit();
                    }
                });
                
                if (result != null) {
                    
                    // Appends to the adapter, which starts empty because each folder gets a fresh
                    // fragment and adapter.
                    fileAdapter.addAll(result);
                }
                
                // Swaps the loading panel back for the list, reversing onPreExecute.
                view.findViewById(R.id.restoreFileExplorerLoadingPanelLinearLayout)
                    .setVisibility(View.GONE);
                view.findViewById(R.id.fileExplorerListView)
                    .setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            
            View view = getView();
            view.findViewById(R.id.restoreFileExplorerLoadingPanelLinearLayout)
                .setVisibility(View.VISIBLE);
            view.findViewById(R.id.fileExplorerListView)
                .setVisibility(View.GONE);
        }
    }
}
