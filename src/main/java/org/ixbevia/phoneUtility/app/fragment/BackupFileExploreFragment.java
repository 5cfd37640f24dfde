package org.ixbevia.phoneUtility.app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

import org.ixbevia.phoneUtility.PhoneUtilityConstant;
import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.widget.FileAdapter;

/**
 * Lists the directories in one folder. Picking a directory replaces this fragment with one opened
 * on that directory. The choose button hands the shown folder back to the host activity under
 * RESULT_CURRENT_FILE_PATH.
 */
public class BackupFileExploreFragment
    extends Fragment
{
    public static final String TAG = BackupFileExploreFragment.class.getName();
    public static final String RESULT_CURRENT_FILE_PATH = "result_current_file_path";
    public static final String ARGUMENTS_FILE_PATH = "arguments_file_path";
    
    private FileAdapter fileAdapter;
    private File currentFile = null;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        new LoadFilesAsyncTask().execute();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(
            R.layout.backup_file_explorer_list, container, false);
        
        String filePath = getArguments().getString(
            BackupFileExploreFragment.ARGUMENTS_FILE_PATH);
        
        if (TextUtils.isEmpty(filePath)) {
            currentFile = Environment.
                getExternalStoragePublicDirectory(PhoneUtilityConstant.ROOT_FOLDER_NAME);
            currentFile.mkdir();
        } else {
            currentFile = new File(filePath);
        }
        if (!currentFile.isDirectory()) {
            currentFile = currentFile.getParentFile();
        }
        
        fileAdapter = new FileAdapter(getActivity(), R.layout.file_explorer_row);
        ListView fileListView = (ListView)result.findViewById(R.id.fileExplorerListView);
        fileListView.setAdapter(fileAdapter);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                File file = (File) parent.getItemAtPosition(position);
                openFolder(file.getAbsolutePath());
            }
        });
        
        result.findViewById(R.id.backupFileExplorerChooseButton)
            .setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(BackupFileExploreFragment.RESULT_CURRENT_FILE_PATH,
                        currentFile.getAbsolutePath());
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    getActivity().onBackPressed();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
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
     * Replaces this fragment with one opened on the given folder, with no back stack.
     */
    private void openFolder(String path) {
        FragmentManager fragmentManager =
            getActivity().getFragmentManager();
        Fragment fragment = new BackupFileExploreFragment();
        
        Bundle bundle = new Bundle();
        bundle.putString(BackupFileExploreFragment.ARGUMENTS_FILE_PATH, path);
        fragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(
            R.id.phone_utility_backup_file_explorer_main_content_frame, 
            fragment, BackupFileExploreFragment.TAG).commit();
    }
    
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
                    return file.isDirectory();
                }
            });
            if (files != null) {
                Arrays.sort(files);
            }
            return files;
        }
        
        @Override
        protected void onPostExecute(File[] result)
        {
            super.onPostExecute(result);
            
            View view = getView();
            if (view != null) {
                TextView filePathTextView = (TextView) view
                    .findViewById(R.id.backupFileExplorerFilePathTextView);
                filePathTextView.setText(currentFile.getAbsolutePath());
                
                ImageButton previousItemButton = (ImageButton) view
                    .findViewById(R.id.backupFileExplorerPreviousItemButton);
                previousItemButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // At the root getParentFile() is null, so the button reloads the same
                        // folder.
                        if (currentFile.getParentFile() != null) {
                            openFolder(currentFile.getParentFile().getAbsolutePath());
                        } else {
                            openFolder(currentFile.getAbsolutePath());
                        }
                    }
                });
                
                if (result != null) {
                    fileAdapter.addAll(result);
                }
                
                view.findViewById(R.id.backupFileExplorerLoadingPanelLinearLayout)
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
            view.findViewById(R.id.backupFileExplorerLoadingPanelLinearLayout)
                .setVisibility(View.VISIBLE);
            view.findViewById(R.id.fileExplorerListView)
                .setVisibility(View.GONE);
        }
    }
}
