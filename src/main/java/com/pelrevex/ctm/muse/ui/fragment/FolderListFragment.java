/*
 * Shows folders in a pull-to-refresh list. Loading is asynchronous: a LoadFolderJob is queued when
 * the view is created and on each pull. Its result arrives as a FolderEvent on EventBus, and
 * onEventMainThread rebuilds the adapter and stops the refresh indicator. The folders list keeps
 * the same order as the rows, so a tap's position picks the Folder passed to
 * MainActivity.loadFolder.
 */
package com.pelrevex.ctm.muse.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.adapter.FolderAdapter;
import com.pelrevex.ctm.muse.db.entity.Folder;
import com.pelrevex.ctm.muse.event.FolderEvent;
import com.pelrevex.ctm.muse.job.LoadFolderJob;
import com.pelrevex.ctm.muse.ui.activity.MainActivity;
import com.pelrevex.ctm.muse.ui.item.FolderItem;
import com.pelrevex.ctm.muse.utils.NetworkUtil;
import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class FolderListFragment extends ListFragment implements OnRefreshListener {
	private Button btnLogout;

	private FolderAdapter folderAdapter;
	private JobManager jobManager;

	private PullToRefreshLayout mPullToRefreshLayout;

	private List<Folder> folders = new ArrayList<Folder>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is created once and refilled on each load, not replaced.
		folderAdapter = new FolderAdapter(getActivity());
		setListAdapter(folderAdapter);

		jobManager = MuseApplication.getInstance().getJobManager();
		// Registration is required for onEventMainThread to receive events; it is paired with
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list, null);
		// Each view creation queues a load, including when the view is rebuilt after being
		// destroyed.
		jobManager.addJobInBackground(new LoadFolderJob());
		mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
		// allChildrenArePullable lets a pull on any child start a refresh, and listener(this)
		// routes it to onRefreshStarted.
		ActionBarPullToRefresh.from(getActivity())
				.allChildrenArePullable()
				.listener(this)
				.setup(mPullToRefreshLayout);
                
		return view;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * By EventBus naming convention this runs on the UI thread, so views can be touched directly.
	 */
	public void onEventMainThread(FolderEvent ev) {
		if (ev.isSuccess()) {
                    Log.i("testing","!!! Load A");
                    // A synthetic "all files" entry with a null id is always placed at row 0.
                    Folder all = new Folder();
                    all.setName(getResources().getString(R.string.all_file).toString());
                    all.setId(null);
                    
                    folders = ev.getData();
                    // If the first element is non-null it is overwritten; otherwise the entry is
                    // inserted. For example, [A,B,C] becomes [All,B,C], [] becomes [All], and
                    // [null,B] becomes [All,null,B].
                    if (!folders.isEmpty() && folders.get(0) != null)
                    {
                        folders.set(0,all);
                    }
                    else
                    {
                        folders.add(0, all);
                    }
                    // Rows are rebuilt in list order so that row positions match indexes into
                    // folders. Every row gets the same icon.
                    folderAdapter.clear();
                    for (Folder folder : folders) {
                        folderAdapter.add(new FolderItem(folder.getName(), android.R.drawable.ic_dialog_info));
                    }
                    setListAdapter(folderAdapter);
                    
            }
            else
            {
                Log.i("testing","!!! Load B");
            }
            // This runs after success and failure alike, so the indicator always stops when a
            // result arrives.
            mPullToRefreshLayout.setRefreshComplete();
	}
        
        @Override
    	public void onRefreshStarted(View view) {
            /* If Refresh Action Bar */
            if (NetworkUtil.isConnected(MuseApplication.getInstance().getApplicationContext()))
            {
                    jobManager.addJobInBackground(new LoadFolderJob());
            }
            else
            {
                // No job is queued offline, so no FolderEvent will come to stop the indicator; it
                // is stopped here instead.
                if (mPullToRefreshLayout != null && mPullToRefreshLayout.isRefreshing())
                {
                    mPullToRefreshLayout.setRefreshComplete();
                }
            }

    	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		if (getActivity() != null && getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			try {
				// Position 0 gives the "all" entry with a null id. Before the first successful
				// load the list is empty, so get throws and the catch ignores the click.
				Folder folder = folders.get(position);
				if (folder != null) {
					mainActivity.loadFolder(folder.getName(),folder.getId());
				}
			} catch (Exception e) {

			}
		}
	}

}
