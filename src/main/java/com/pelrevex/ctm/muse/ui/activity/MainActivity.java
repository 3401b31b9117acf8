/*
 * Shows the files of the current folder in a list or a grid, with a sliding side menu that holds a
 * folder-list fragment, and handles uploading, sorting and deleting files and folders. Loading and
 * deleting run as background jobs on the shared job queue. Their results come back as EventBus
 * events, handled on the main thread; each handler re-reads files from FileModel for
 * MuseApplication.folderId and rebinds an adapter over my_list. MuseApplication.folderId is the
 * shared "current folder" state: null means the top level, loadFolder and refreshFolder set it,
 * and a folder deletion clears it. A menu-driven delete mode changes item taps from opening a
 * file's detail screen to toggling the file in group_delete_list, which is then handed to a
 * multi-delete job. Upload choices start pickers or the camera, and onActivityResult routes their
 * results by request code to the second upload step.
 */
package com.pelrevex.ctm.muse.ui.activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelrevex.ctm.muse.Constant;
import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.adapter.GridViewAdapter;
import com.pelrevex.ctm.muse.adapter.ListViewAdapter;
import com.pelrevex.ctm.muse.db.entity.File;
import com.pelrevex.ctm.muse.db.model.FileModel;
import com.pelrevex.ctm.muse.event.CommonEvent;
import com.pelrevex.ctm.muse.event.DeleteFileEvent;
import com.pelrevex.ctm.muse.event.DeleteFolderEvent;
import com.pelrevex.ctm.muse.event.DeleteMultiFileEvent;
import com.pelrevex.ctm.muse.event.LoadListFileEvent;
import com.pelrevex.ctm.muse.event.RenameFolderEvent;
import com.pelrevex.ctm.muse.job.DeleteFileJob;
import com.pelrevex.ctm.muse.job.DeleteMultiFileJob;
import com.pelrevex.ctm.muse.job.LoadFolderJob;
import com.pelrevex.ctm.muse.job.LoadListFileJob;
import com.pelrevex.ctm.muse.ui.dialog.CreateFolderDialog;
import com.pelrevex.ctm.muse.ui.dialog.DeleteFolderDialog;
import com.pelrevex.ctm.muse.ui.dialog.RenameFolderDialog;
import com.pelrevex.ctm.muse.ui.dialog.ShareFolderDialog;
import com.pelrevex.ctm.muse.ui.fragment.FolderListFragment;
import com.pelrevex.ctm.muse.utils.NetworkUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.melnykov.fab.FloatingActionButton;
import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import paul.arian.fileselector.FileSelectionActivity;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MainActivity extends SlidingFragmentActivity implements AdapterView.OnItemClickListener, OnRefreshListener, AbsListView.OnScrollListener {
	/**
	 * Absolute path of the temporary JPEG made by createImageFile. It is set before the camera
	 * starts and only logged when the capture result returns.
	 */
	String mCurrentPhotoPath;
	/**
	 * Request code for the camera capture, matched in onActivityResult.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 7;
	private ProgressBar progressBar;
	@InjectView(R.id.floatingActionButton)
	FloatingActionButton floatingActionButton;
	/**
	 * Both stubs are inflated in onCreate. After that, setVisibility on a stub is forwarded to its
	 * inflated view, so changeView can switch views through these fields.
	 */
	ViewStub listview;
	ViewStub gridview;
	private ListView list;
	private GridView grid;
	/**
	 * Filled in onActivityResult from the "|"-separated paths returned by the photo or video
	 * picker.
	 */
	private ArrayList<String> imagesPathList;
	/**
	 * Used by both the photo and the video picker, so both results go through the same
	 * onActivityResult branch.
	 */
	private final int PICK_IMAGE_MULTIPLE = 1;
	private final int PICK_FILE_MULTIPLE = 11;
	/**
	 * Starts true, but onCreate calls changeView once, which flips it to false, so the grid is the
	 * first view shown.
	 */
	private boolean list_visible = true;
	private JobManager jobManager;
	private boolean isLoading = false;
	private PullToRefreshLayout mPullToRefreshLayout;

	private boolean isFinished = false;
	/**
	 * Replaced by the number of files read whenever a load succeeds.
	 */
	private Integer currentPosition = Constant.defaultLimit;
	/**
	 * Request code for the file detail screen; its result may carry the id of a file to drop from
	 * my_list.
	 */
	private Integer FILE_DETAIL_CODE = 10;
	/**
	 * Extra key under which the file selector returns its serializable list of java.io.File.
	 */
	private static final String FILES_TO_UPLOAD = "upload";
	private Integer currentLoaded;
	private String title;
	private Menu mOptionsMenu;
	/**
	 * While true, item taps toggle delete selection, and the home button and back key leave delete
	 * mode instead of doing their normal jobs.
	 */
	private Boolean isDeleteMode = false;
	private ProgressDialog progressDialog;
	/**
	 * Files picked in delete mode. Each exit from delete mode replaces it with a new empty list.
	 */
	private List<File> group_delete_list;
	/**
	 * Title saved on entering delete mode and restored when leaving it.
	 */
	private String currenttitle = "";
	/**
	 * Names the ordering processSort applies on the next press, from 1 to 4, wrapping back to 1.
	 */
	private Integer sortingOrder;
	/**
	 * Shared by both adapters. Event handlers replace the reference rather than refilling it, so
	 * setAdapters must run afterwards for a view to show the new list.
	 */
	private List<File> my_list;
	private ListViewAdapter listViewAdapter;
	private GridViewAdapter gridViewAdapter;
	/**
	 * Name handed to the rename, share and delete folder dialogs. Only loadFolder and
	 * refreshFolder set it.
	 */
	private String folder_name;
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applies the language code stored in the "CloudBox" preferences as the default locale
		// before the layout is inflated, so inflated strings use it. The same block runs again in
		// onCreateOptionsMenu and onResume.
		String data = getApplicationContext().getSharedPreferences("CloudBox", Context.MODE_PRIVATE).getString("Language", "");
		Log.i("testing", "Main Page 1:" + data);
		Locale locale = new Locale(data);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		setTitle(R.string.app_name);
		setContentView(R.layout.activity_main);

		ButterKnife.inject(this);
		jobManager = MuseApplication.getInstance().getJobManager();
		// Registers the onEventMainThread handlers below for job results; onDestroy unregisters
		// them.
		EventBus.getDefault().register(this);
		setBehindContentView(R.layout.menu_frame);
		my_list = new ArrayList<File>();
		group_delete_list = new ArrayList<File>();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading");


		listview = (ViewStub) findViewById(R.id.list);
		gridview = (ViewStub) findViewById(R.id.grid);

		// Both stubs are inflated up front so the list and the grid both exist; from then on
		// changeView only swaps which one is visible.
		listview.inflate();
		gridview.inflate();

		list = (ListView) findViewById(R.id.list);
		grid = (GridView) findViewById(R.id.grid);


		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setMenu(R.layout.menu_frame);


		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);

		ActionBarPullToRefresh.from(this)
				// Mark All Children as pullable
				.allChildrenArePullable()
						// Set the OnRefreshListener
				.listener(this)
						// Finally commit the setup to our PullToRefreshLayout
				.setup(mPullToRefreshLayout);

		// Places the folder list fragment into the sliding menu's frame.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new FolderListFragment()).commit();


		Button btnOption = (Button) findViewById(R.id.option);
		btnOption.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, OptionActivity.class);
				MainActivity.this.startActivity(intent);

			}
		});

		Button btnStatus = (Button) findViewById(R.id.status);
		btnStatus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, StatusActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);


		// Stays visible until a LoadListFileEvent handler hides it.
		progressBar.setVisibility(View.VISIBLE);
		// With no remembered folder, the top-level files load and the app name stays as the title.
		// Otherwise the remembered folder reloads and its stored name becomes the title.
		if (MuseApplication.folderId == null) {
			Log.i("testing", "a");
			jobManager.addJobInBackground(new LoadListFileJob(null));

		} else {
			Log.i("testing", "b");
			jobManager.addJobInBackground(new LoadListFileJob(MuseApplication.folderId));
			setTitle(MuseApplication.foldername);
		}

		// Kept so the title can be restored if reading files after a load throws.
		title = getTitle().toString();
		// list_visible is still true here, so only the list adapter is built; changeView below
		// builds the grid adapter.
		setAdapters();
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);

		// Sets up pull-to-refresh on the same layout again, this time with refreshOnUp enabled;
		// onRefreshStarted is the listener in both setups.
		ActionBarPullToRefresh.from(this)
				.allChildrenArePullable()
				.options(Options.create()
						.refreshOnUp(true)
						.build())
				.listener(this)
				.setup(mPullToRefreshLayout);

		list.setOnScrollListener(this);
		grid.setOnScrollListener(this);

		list.setOnItemClickListener(this);
		grid.setOnItemClickListener(this);

		// A long press in either view opens the single-file delete confirmation for that position.
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
				longPressItem(pos);
				return true;
			}
		});

		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
				longPressItem(pos);
				return true;
			}
		});

		// Flips list_visible from true to false, so the grid is shown and bound first.
		changeView();
		// With 1, the first sort press orders files by date, newest first.
		sortingOrder = 1;

	}


	/**
	 * Builds a fresh adapter only for the visible view, over the current my_list reference. After
	 * my_list is replaced, the hidden view keeps its adapter over the earlier list until
	 * changeView binds it again.
	 */
	private void setAdapters() {
		if (list_visible) {
			listViewAdapter = new ListViewAdapter(this, R.layout.component_list, my_list);
			list.setAdapter(listViewAdapter);
		} else {
			gridViewAdapter = new GridViewAdapter(this, R.layout.component_grid, my_list);
			grid.setAdapter(gridViewAdapter);
		}
	}

	/**
	 * Toggles the side menu, starts loading the given folder and records it as current. folderId
	 * is stored before the load event arrives, and the event handler reads it to choose which
	 * files to fetch. refreshFolder does the same without touching the side menu.
	 */
	public void loadFolder(String folder, Integer folderId) {
		getSlidingMenu().toggle();
		progressBar.setVisibility(View.VISIBLE);
		jobManager.addJobInBackground(new LoadListFileJob(folderId));
		setTitle(folder);
		folder_name = folder;
		MuseApplication.folderId = folderId;
	}

	public void refreshFolder(String folder, Integer folderId) {
		progressBar.setVisibility(View.VISIBLE);
		jobManager.addJobInBackground(new LoadListFileJob(folderId));
		setTitle(folder);
		folder_name = folder;
		MuseApplication.folderId = folderId;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so delete mode can show and hide items later. Those paths rely on this having run
		// first, because the field is null until then.
		mOptionsMenu = menu;

		String data = getApplicationContext().getSharedPreferences("CloudBox", Context.MODE_PRIVATE).getString("Language", "");
		Log.i("testing", "data4:" + data);
		Locale locale = new Locale(data);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// The home button leaves delete mode if it is on; otherwise it opens or closes the
			// side menu.
			case android.R.id.home:
				if (isDeleteMode) {
					cancelDeleteMode();
				} else {
					toggle();}
				return true;
			case R.id.action_changeView:
				// The icon is chosen before changeView flips the flag. When the list is showing,
				// the press switches to the grid, and the icon then offers the list again.
				if (list_visible) {
					item.setIcon(R.mipmap.ic_action_view_as_list);
				} else {
					item.setIcon(R.mipmap.ic_action_view_as_grid);
				}
				changeView();
				return true;
			case R.id.action_multi_delete:

				// With nothing selected, only a notice is shown and no job is queued.
				if (group_delete_list.size() == 0) {
					new AlertDialog.Builder(MainActivity.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getResources().getString(R.string.delete_file).toString())
							.setMessage(getResources().getString(R.string.no_selected_delete_file).toString())
							.setNegativeButton(getResources().getString(R.string.ok).toString(), null)
							.show();
				} else {

					new AlertDialog.Builder(MainActivity.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getResources().getString(R.string.delete_file).toString())
							.setMessage(getResources().getString(R.string.delete_multi_files_questions).toString())
							.setPositiveButton(getResources().getString(R.string.yes).toString(), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The job receives the selection list itself. The
									// DeleteMultiFileEvent handler hides the progress dialog.
									jobManager.addJobInBackground(new DeleteMultiFileJob(group_delete_list));
									progressDialog.show();
								}
							})
							.setNegativeButton(getResources().getString(R.string.no).toString(), null)
							.show();
				}

				return true;

			case R.id.action_sort:

				// The title matches the ordering this press applies in processSort: 1 is date
				// newest first, 2 is title ascending, 3 is title descending and 4 is date oldest
				// first.
				if (sortingOrder == 1) {
					item.setTitle(R.string.action_sort_date_d);
				} else if (sortingOrder == 2) {
					item.setTitle(R.string.action_sort_title_a);
				} else if (sortingOrder == 3) {
					item.setTitle(R.string.action_sort_title_d);
				} else if (sortingOrder == 4) {
					item.setTitle(R.string.action_sort_date_a);
				}
				processSort();

				return true;
			case R.id.action_rename:

				// Rename, share and delete work only inside a folder. A null folderId means the
				// top level, so a toast is shown instead of the dialog.
				if (MuseApplication.folderId == null) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_folder_rename).toString(), Toast.LENGTH_SHORT).show();
				} else {
					FragmentManager fm = getFragmentManager();
					RenameFolderDialog renameFolderDialogFragment = new RenameFolderDialog();
					renameFolderDialogFragment.setFolder(folder_name);
					renameFolderDialogFragment.show(fm, "rename");
				}

				return true;

			case R.id.action_sharing:

				if (MuseApplication.folderId == null) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_folder_share).toString(), Toast.LENGTH_SHORT).show();
				} else {
					FragmentManager fm = getFragmentManager();
					ShareFolderDialog shareFolderDialogFragment = new ShareFolderDialog();
					shareFolderDialogFragment.setFolder(folder_name);
					// The share and delete dialogs are shown under the same fragment tag as the
					// rename dialog.
					shareFolderDialogFragment.show(fm, "rename");
				}

				return true;

			case R.id.action_delete:

				if (MuseApplication.folderId == null) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_folder_delete).toString(), Toast.LENGTH_SHORT).show();
				} else {
					FragmentManager fm = getFragmentManager();
					DeleteFolderDialog deleteFolderDialogFragment = new DeleteFolderDialog();
					deleteFolderDialogFragment.setFolder(folder_name);
					deleteFolderDialogFragment.show(fm, "rename");
				}

				return true;

			case R.id.action_delete_mode:

				// Entering delete mode hides the normal actions and shows multi-delete. It
				// relabels this item as cancel, then saves the current title before replacing it
				// with the cancel text.
				if (isDeleteMode == false) {
					mOptionsMenu.findItem(R.id.action_delete_mode).setVisible(false);
					mOptionsMenu.findItem(R.id.action_changeView).setVisible(false);
					mOptionsMenu.findItem(R.id.action_rename).setVisible(false);
					mOptionsMenu.findItem(R.id.action_delete).setVisible(false);
					mOptionsMenu.findItem(R.id.action_sharing).setVisible(false);
					mOptionsMenu.findItem(R.id.action_sort).setVisible(false);

					mOptionsMenu.findItem(R.id.action_multi_delete).setVisible(true);
					mOptionsMenu.findItem(R.id.action_delete_mode).setTitle(R.string.action_delete_mode_cancel);

					currenttitle = (String) getTitle();
					setTitle(R.string.cancel);

					isDeleteMode = true;


				} else {
					cancelDeleteMode();
				}


				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	/**
	 * Undoes every menu change made on entering delete mode and drops the selection. It then sets
	 * both adapters again so the rows redraw, which clears the selection borders that
	 * deleteModeItemClick set directly on row views.
	 */
	private void cancelDeleteMode() {
		// Show all hide menu
		mOptionsMenu.findItem(R.id.action_delete_mode).setVisible(true);
		mOptionsMenu.findItem(R.id.action_changeView).setVisible(true);
		mOptionsMenu.findItem(R.id.action_rename).setVisible(true);
		mOptionsMenu.findItem(R.id.action_delete).setVisible(true);
		mOptionsMenu.findItem(R.id.action_sharing).setVisible(true);
		mOptionsMenu.findItem(R.id.action_sort).setVisible(true);

		//Hide all show menu
		mOptionsMenu.findItem(R.id.action_multi_delete).setVisible(false);
		mOptionsMenu.findItem(R.id.action_delete_mode).setTitle(R.string.action_delete_mode);

		//initial group_arraylist
		group_delete_list = new ArrayList<File>();

		//refresh content
		grid.setAdapter(gridViewAdapter);
		list.setAdapter(listViewAdapter);

		setTitle(currenttitle);
		isDeleteMode = false;


	}

	/**
	 * Sorts my_list in place according to sortingOrder, moves sortingOrder on to the next of the
	 * four orderings, and rebinds the visible view.
	 */
	private void processSort() {

		if(sortingOrder == 1){
			Collections.sort(my_list, new Comparator<File>() {
				public int compare(File o1, File o2) {
					String n1 = o1.getModified();
					String n2 = o2.getModified();
					// Modified strings are rewritten to four-digit years before parsing. For
					// example, "03/02/15" becomes "03/02/2015". SimpleDateFormat reads a year
					// field that is not exactly two digits literally, so this parses as 3 Feb
					// 2015.
					n1 = n1.replace("/14","/2014");
					n2 = n2.replace("/14","/2014");
					n1 = n1.replace("/15","/2015");
					n2 = n2.replace("/15","/2015");

					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
					Date strDate1 = null;
					Date strDate2 = null;
					try {
						strDate1 = sdf.parse(n1);
						strDate2 = sdf.parse(n2);

					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Returns 1 when the first date is later, so the sort puts the oldest first;
					// the reverse below then puts the newest first.
					return strDate1.after(strDate2)?1:(strDate2.after(strDate1))?-1:0;
				}
			});
			Collections.reverse(my_list);
		}else if(sortingOrder == 2){
			Log.i("testing","222!!!");
			Collections.sort(my_list, new Comparator<File>() {
				public int compare(File o1, File o2) {
					String n1 = o1.getTitle();
					String n2 = o2.getTitle();
					// String.compareTo orders by character code, so uppercase comes before
					// lowercase: "Zoo" sorts before "apple".
					return n1.compareTo(n2);
				}
			});
		}else if(sortingOrder == 3){
			Log.i("testing","333!!!");
			Collections.sort(my_list, new Comparator<File>() {
				public int compare(File o1, File o2) {
					String n1 = o1.getTitle();
					String n2 = o2.getTitle();
					return n1.compareTo(n2);
				}
			});
			// Reverses the ascending title order into descending order.
			Collections.reverse(my_list);
		}else if(sortingOrder == 4){
			Log.i("testing","444!!!");
			Collections.sort(my_list, new Comparator<File>() {
				public int compare(File o1, File o2) {
					String n1 = o1.getModified();
					String n2 = o2.getModified();
					n1 = n1.replace("/14","/2014");
					n2 = n2.replace("/14","/2014");
					n1 = n1.replace("/15","/2015");
					n2 = n2.replace("/15","/2015");

					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
					Date strDate1 = null;
					Date strDate2 = null;
					try {
						strDate1 = sdf.parse(n1);
						strDate2 = sdf.parse(n2);

					} catch (ParseException e) {
						e.printStackTrace();
					}
					return strDate1.after(strDate2)?1:(strDate2.after(strDate1))?-1:0;
				}
			});
		}

		// Cycles 1→2→3→4→1, so each press applies the next ordering.
		sortingOrder++;
		if(sortingOrder > 4){
			sortingOrder = 1;
		}

		setAdapters();

	}

	/**
	 * Hides the visible view, shows the other one, flips list_visible and binds an adapter for the
	 * newly shown view over the current my_list.
	 */
	private void changeView (){
		if (list_visible) {
			listview.setVisibility(View.GONE);
			gridview.setVisibility (View.VISIBLE);
			list_visible = false;
			setAdapters();
		} else {

			gridview.setVisibility(View.GONE);
			listview.setVisibility (View.VISIBLE);
			list_visible = true;
			setAdapters();
		}
	}

	@OnClick (R.id.floatingActionButton)
	public void onButtonClick() {
		// Index 0 opens the upload submenu and index 1 opens the create-folder dialog; the switch
		// below relies on this order.
		CharSequence[] items = {getResources().getString(R.string.upload).toString(), getResources().getString(R.string.create_folder).toString()};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.app_name).toString());
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
					case 0:
						onUploadFileClick();
						break;
					case 1:
						FragmentManager fm = getFragmentManager();
						CreateFolderDialog dialogFragment = new CreateFolderDialog ();
						dialogFragment.show(fm, "asdf");
						break;
					default:
						break;
				}
			}});
		AlertDialog alert = builder.create();
		alert.show();
	}


	public void onUploadFileClick(){
		// Indices 0 to 3 map to camera, photo picker, video picker and file selector, in the order
		// of the switch below.
		CharSequence[] items = {getResources().getString(R.string.upload_camera).toString(), getResources().getString(R.string.upload_photo).toString(), getResources().getString(R.string.upload_video).toString(), getResources().getString(R.string.upload_files).toString()};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.app_name).toString());
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				switch (item) {
					case 0: // camera
						MainActivity.this.dispatchTakePictureIntent();
						break;
					case 1: // photo
						Intent intent1 = new Intent(MainActivity.this, UploadStep1Activity.class);
						startActivityForResult(intent1, PICK_IMAGE_MULTIPLE);
						break;
					case 2: // video

						Intent intent2 = new Intent(MainActivity.this, UploadVideoStep1Activity.class);
						startActivityForResult(intent2, PICK_IMAGE_MULTIPLE);

						break;
					case 3: // file
						Intent intent = new Intent(getBaseContext(), FileSelectionActivity.class);
						startActivityForResult(intent, PICK_FILE_MULTIPLE);
						break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i("testing", "requestCode:"+requestCode);
		Log.i("testing", "data:"+data);
		Log.i("testing", "resultCode:" + resultCode);

		// File selector result: every absolute path is appended with a trailing "|". For example,
		// /a.txt and /b.pdf give "/a.txt|/b.pdf|". Each path also goes into
		// MuseApplication.images, with the fixed value 9999 added to ids at the same index, before
		// the joined string is passed as "data" to the second upload step.
		if(requestCode == PICK_FILE_MULTIPLE && resultCode == RESULT_OK){


			ArrayList<java.io.File> Files = (ArrayList<java.io.File>) data.getSerializableExtra(FILES_TO_UPLOAD);

			String files_paths[] = new String[Files.size()];
			int index = 0;
			MuseApplication.images = new ArrayList<String>();
			MuseApplication.ids= new ArrayList<Integer>();
			String selectImages = "";
			for(java.io.File file : Files){
				String uri = file.getAbsolutePath();
				files_paths[index] = uri.toString();
				Log.i("testing",files_paths[index]);
				selectImages = selectImages + files_paths[index] + "|";
				MuseApplication.images.add(files_paths[index]);
				MuseApplication.ids.add(9999);
				index++;
			}

			Intent intent = new Intent(this, UploadStep2Activity.class);
			intent.putExtra("data", selectImages);
			startActivity(intent);

		}else if(requestCode == FILE_DETAIL_CODE && data != null){
			Integer fileId = data.getIntExtra("fileId", 0);
			if(fileId > 0){
				try{
					// Removing through the iterator avoids the ConcurrentModificationException
					// that my_list.remove would raise during iteration.
					for (Iterator<File> it = my_list.listIterator(); it.hasNext(); ) {
						File file = it.next();
						if (fileId.equals(file.getId())) {
							it.remove();
						}
					}
					setAdapters();
				}catch(Exception e){

				}


			}
		}else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {



			// dispatchTakePictureIntent has already placed the photo path in
			// MuseApplication.images, so only the "cam" marker is passed on.
			Log.i("testing","camera mCurrentPhotoPath:"+mCurrentPhotoPath);

			Intent intent = new Intent(this, UploadStep2Activity.class);
			intent.putExtra("FROM_ACTIVITY", "cam");
			startActivity(intent);

		} else if (resultCode == RESULT_OK && requestCode == PICK_IMAGE_MULTIPLE) {

			imagesPathList = new ArrayList<String>();
			// Splits on a literal pipe, escaped because "|" means alternation in a regex. Java's
			// split drops trailing empty strings, so "a|b|" yields two paths.
			String[] imagesPath = data.getStringExtra("data").split("\\|");
			List<Bitmap> bitmaps = new ArrayList<Bitmap>();


			for (int i = 0; i < imagesPath.length; i++) {
				imagesPathList.add(imagesPath[i]);
				// BitmapFactory.decodeFile returns null for a path it cannot decode; such nulls
				// are added to the list as they are.
				Bitmap bitmap= BitmapFactory.decodeFile(imagesPath[i]);
				bitmaps.add(bitmap);
			}

		}


	}


	/**
	 * Runs only when some app can handle the capture intent. The target file is created first, and
	 * its path is stored at index 0 of a fresh MuseApplication.images, with 9999999 at index 0 of
	 * ids. If createImageFile throws, those lists are left as they were and no camera is started.
	 */
	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			java.io.File photoFile = null;
			try {
				photoFile = createImageFile();
				MuseApplication.images = new ArrayList<String>();
				MuseApplication.ids= new ArrayList<Integer>();
				MuseApplication.images.add(0,mCurrentPhotoPath);
				MuseApplication.ids.add(0,9999999);
				Log.i("testing","photoFile:"+photoFile);

			} catch (IOException ex) {
				// Error occurred while creating the File
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// EXTRA_OUTPUT makes the camera app write the full-size image to this file URI
				// instead of returning a thumbnail.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
			}
		}
	}



	/**
	 * Makes an empty JPEG in a "CTM Camera" directory under the external storage root, creating
	 * that directory if it is missing. The name is "CTM_", a yyyyMMdd_HHmmss timestamp and "_",
	 * followed by the random part that createTempFile adds, and ends in ".jpg".
	 */
	private java.io.File createImageFile() throws IOException {

		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "CTM_" + timeStamp + "_";
		java.io.File storageDir  = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		java.io.File root = android.os.Environment.getExternalStorageDirectory();
		java.io.File dir = new java.io.File(root.getAbsolutePath()+"/CTM Camera/");
		if (dir.exists() == false) {
			dir.mkdirs();
		}

		java.io.File image = java.io.File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				dir             /* directory */
		);

		// Recorded so the capture result branch can log where the photo went.
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}



	// ##############################################################################
	//
	//                                File List related
	//
	// ##############################################################################

	/*
     Pull down function
     */
	@Override
	public void onRefreshStarted(View view) {
		// With a network connection, the current folder reloads and the LoadListFileEvent handler
		// ends the refresh indicator. Without one, the indicator ends at once.
		boolean isInternetAvailable = NetworkUtil.isConnected(MuseApplication.getInstance().getApplicationContext());

		if(isInternetAvailable){
			jobManager.addJobInBackground(new LoadListFileJob(MuseApplication.folderId));
		}else{

			if(mPullToRefreshLayout != null && mPullToRefreshLayout.isRefreshing()){
				mPullToRefreshLayout.setRefreshComplete();

			}
		}

	}

	/**
	 * On success, reads up to Constant.defaultLimit files at offset 0 for the current folderId.
	 * Before the reference is replaced, clear() empties the old list object, which the hidden
	 * view's adapter or MuseApplication.my_list may still hold.
	 */
	public void onEventMainThread(LoadListFileEvent event) {
		if(event.isSuccess()){
			try {
				Log.i("testing", "folderid:"+MuseApplication.folderId);
				List<File> files  = FileModel.getInstance().getByFolder( MuseApplication.folderId, Constant.defaultLimit, 0);
				my_list.clear();
				my_list = files;

				Log.i("testing", "my_list:"+my_list.size());

				setAdapters();
				progressBar.setVisibility(View.INVISIBLE);

				// Both counters take the number of files just read.
				currentPosition = files.size();
				currentLoaded = files.size();

			} catch (Exception e) {
				progressBar.setVisibility(View.INVISIBLE);
				setTitle(title);

			}
		}else{
			progressBar.setVisibility(View.INVISIBLE);

			new AlertDialog.Builder(MainActivity.this)
					.setTitle("Error")
					.setMessage(getResources().getString(R.string.something_wrong).toString())
					.setPositiveButton(getResources().getString(R.string.retry).toString(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Retry starts LoginActivity twice, the second time with RETRYLOGIN
							// set to "1"; Cancel starts it once without the extra.
							Intent intent = new Intent(MainActivity.this, LoginActivity.class);
							MainActivity.this.startActivity(intent);
							Intent theintent = new Intent(MainActivity.this, LoginActivity.class);
							theintent.putExtra("RETRYLOGIN", "1");
							MainActivity.this.startActivity(theintent);

						}
					})
					.setNegativeButton(getResources().getString(R.string.cancel).toString(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(MainActivity.this, LoginActivity.class);
							MainActivity.this.startActivity(intent);
						}
					})
					.show();

		}
		// Runs on both success and failure, so the pull-to-refresh indicator never stays spinning
		// after a load event.
		if(mPullToRefreshLayout != null && mPullToRefreshLayout.isRefreshing()){
			mPullToRefreshLayout.setRefreshComplete();
		}

	}

	/**
	 * pos is read from my_list only when Yes is pressed, so the file deleted is whatever sits at
	 * that position then. The DeleteFileEvent handler hides the progress dialog.
	 */
	public void longPressItem( final Integer pos){

		new AlertDialog.Builder(MainActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getResources().getString(R.string.delete_file).toString())
				.setMessage(getResources().getString(R.string.delete_files_questions).toString())
				.setPositiveButton(getResources().getString(R.string.yes).toString(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						jobManager.addJobInBackground(new DeleteFileJob(my_list.get(pos)));
						progressDialog.show();
					}
				})
				.setNegativeButton(getResources().getString(R.string.no).toString(), null)
				.show();

	}

	/*
     Onscroll listener for ListView/GridView
     */
	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {

	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/*
	* Item click listener for ListView/GridView
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		// In delete mode a tap changes the selection; otherwise it opens the file's detail screen.
		if (!isDeleteMode){
			originalItemClick(parent,  view, pos, id);
		}else{
			deleteModeItemClick(parent,  view, pos, id);
		}
	}

	/**
	 * Toggles the tapped file in group_delete_list by id. For example, with selection [A, B]:
	 * tapping B finds it at i = 1 and removes it, while tapping C finds no match and adds it when
	 * i reaches the last index. The border on the tapped row view shows the state until the
	 * adapters are set again.
	 */
	public void deleteModeItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Toggle the clicked file in the delete selection
		File tempDeleteItem = my_list.get(pos);

		if (group_delete_list.size() != 0 ){

			for(int i = 0; i < group_delete_list.size(); i++){

				if(tempDeleteItem.getId() == group_delete_list.get(i).getId() ){
					group_delete_list.remove(i);
					view.findViewById(R.id.c_border).setVisibility(View.GONE);
					break;
				}else{
					if(i == group_delete_list.size()-1){
						group_delete_list.add(tempDeleteItem);
						view.findViewById(R.id.c_border).setVisibility(View.VISIBLE);
						break;
					}
				}
			}

		}else{
			group_delete_list.add(tempDeleteItem);
			view.findViewById(R.id.c_border).setVisibility(View.VISIBLE);
		}

		// Logs the ids of the current selection after each toggle.
		for(int i = 0; i < group_delete_list.size(); i++){
			Log.i("testing", "id(" + i + "):" + group_delete_list.get(i).getId());
		}



	}

	/**
	 * Passes the file id and position to the detail screen and shares my_list through
	 * MuseApplication.my_list. The result comes back to the FILE_DETAIL_CODE branch of
	 * onActivityResult.
	 */
	public void originalItemClick(AdapterView<?> parent, View view, int pos, long id) {

		File file = my_list.get(pos);

		if(file != null){

			Intent intent = new Intent(this, FileActivity.class);
			intent.putExtra("fileId", file.getId());
			intent.putExtra("position", pos);
			MuseApplication.my_list = my_list;
			startActivityForResult(intent, FILE_DETAIL_CODE);
		}

	}

	//////////////////////////////////////////////////////////////////////////////////
	//                                                                              //
	//                                                                              //
	//                                   Delete files                               //
	//                                                                              //
	//                                                                              //
	//////////////////////////////////////////////////////////////////////////////////
	public void onEventMainThread(DeleteFileEvent event) {

		// On success, re-reads the current folder the same way a load does and shows a toast that
		// a Handler cancels after 1000 ms. The progress dialog is hidden whether or not the delete
		// succeeded.
		if(event.isSuccess()){
			try {
				List<File> files  = FileModel.getInstance().getByFolder(MuseApplication.folderId, Constant.defaultLimit, 0);
				my_list.clear();
				my_list =files;
				setAdapters();

				progressBar.setVisibility(View.INVISIBLE);
				final Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.item_deleted).toString(), Toast.LENGTH_SHORT);
				toast.show();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						toast.cancel();
					}
				}, 1000);
			} catch (Exception e) {

			}
		}
		progressDialog.hide();
	}

	/**
	 * On success, everything waits 3000 ms. refreshFolder then sets the title captured here, which
	 * is the cancel text shown in delete mode, and cancelDeleteMode then restores the title saved
	 * on entering delete mode, so the saved title is the one that stays. The toast shows
	 * afterwards and is cancelled 1000 ms later.
	 */
	public void onEventMainThread(DeleteMultiFileEvent event) {
		if(event.isSuccess()){
			try {

				final Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.item_deleted).toString(), Toast.LENGTH_SHORT);
				final String title = (String) getTitle();

				Handler handler2 = new Handler();
				handler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.INVISIBLE);
						progressDialog.hide();
						refreshFolder(title, MuseApplication.folderId);
						cancelDeleteMode();
						toast.show();
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								toast.cancel();
							}
						}, 1000);
					}
				}, 3000);

			} catch (Exception e) {

			}

		} else {
			progressDialog.hide();
		}

	}

	//////////////////////////////////////////////////////////////////////////////////
	//                                                                              //
	//                                                                              //
	//                             Folder events                                    //
	//                                                                              //
	//                                                                              //
	//////////////////////////////////////////////////////////////////////////////////
	public void onEventMainThread(CommonEvent event) {
		// Success with a connection queues a folder reload and shows the folder-added toast.
		// Without a connection nothing changes on screen, but the progress dialog is still hidden.
		if(event.isSuccess()){
			try {

				Log.i("testing", "in onEventMainThread already");
				boolean isInternetAvailable = NetworkUtil.isConnected(MuseApplication.getInstance().getApplicationContext());
				if(isInternetAvailable){
					jobManager.addJobInBackground(new LoadFolderJob());
					progressBar.setVisibility(View.INVISIBLE);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.folder_added).toString(), Toast.LENGTH_SHORT).show();

				}

			} catch (Exception e) {
			}
		}
		progressDialog.hide();
	}

	public void onEventMainThread(RenameFolderEvent event) {
		if(event.isSuccess()){
			try {
				Log.i("testing", "in onEventMainThread already");
				boolean isInternetAvailable = NetworkUtil.isConnected(MuseApplication.getInstance().getApplicationContext());
				if(isInternetAvailable){

					jobManager.addJobInBackground(new LoadFolderJob());
					progressBar.setVisibility(View.INVISIBLE);
					// The new title is read from MuseApplication.foldername.
					setTitle(MuseApplication.foldername);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.folder_renamed).toString(), Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
			}



		}
		progressDialog.hide();
	}

	/**
	 * Success with a connection reloads the folders and returns to the top level. It clears
	 * folderId, reads the top-level files, rebinds and sets the app name as the title.
	 */
	public void onEventMainThread(DeleteFolderEvent event) {
		if(event.isSuccess()){
			try {
				Log.i("testing", "in onEventMainThread already");
				boolean isInternetAvailable = NetworkUtil.isConnected(MuseApplication.getInstance().getApplicationContext());
				if(isInternetAvailable){
					jobManager.addJobInBackground(new LoadFolderJob());


					MuseApplication.folderId = null;
					List<File> files  = FileModel.getInstance().getByFolder( null, Constant.defaultLimit, 0);
					my_list.clear();
					my_list = files;
					setAdapters();
					progressBar.setVisibility(View.INVISIBLE);
					setTitle(getResources().getString(R.string.app_name).toString());
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.folder_deleted).toString(), Toast.LENGTH_SHORT).show();

				}

			} catch (Exception e) {
			}
		}
		progressDialog.hide();
	}

	/**
	 * In delete mode, repeats cancelDeleteMode's steps inline. Otherwise the first press arms
	 * doubleBackToExitPressedOnce and shows a hint. A second press within 2000 ms, before the
	 * delayed reset, finishes the activity.
	 */
	@Override
	public void onBackPressed() {

		if(isDeleteMode){
			mOptionsMenu.findItem(R.id.action_delete_mode).setVisible(true);
			mOptionsMenu.findItem(R.id.action_changeView).setVisible(true);
			mOptionsMenu.findItem(R.id.action_rename).setVisible(true);
			mOptionsMenu.findItem(R.id.action_delete).setVisible(true);
			mOptionsMenu.findItem(R.id.action_sharing).setVisible(true);
			mOptionsMenu.findItem(R.id.action_sort).setVisible(true);

			//Hide all show menu
			mOptionsMenu.findItem(R.id.action_multi_delete).setVisible(false);
			mOptionsMenu.findItem(R.id.action_delete_mode).setTitle(R.string.action_delete_mode);
			setTitle(currenttitle);

			group_delete_list = new ArrayList<File>();
			grid.setAdapter(gridViewAdapter);
			list.setAdapter(listViewAdapter);
			isDeleteMode = false;
		}else{


			if (doubleBackToExitPressedOnce) {
				finish();
			}else{
				this.doubleBackToExitPressedOnce = true;
				Toast.makeText(this, getResources().getString(R.string.double_click_exit).toString(), Toast.LENGTH_SHORT).show();

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						doubleBackToExitPressedOnce=false;
					}
				}, 2000);
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Stops the bus from delivering job results to this activity once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		// Applies the stored language again on every resume, so a change saved since the last
		// resume is used for resources loaded from now on.
		String data = getApplicationContext().getSharedPreferences("CloudBox", Context.MODE_PRIVATE).getString("Language", "");
		Log.i("testing", "Main Page 2:" + data);
		Locale locale = new Locale(data);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());



		super.onResume();
	}

	//////////////////////////////////////////////////////////////////////////////////
	//                                                                              //
	//                                                                              //
	//                                   Tool                                       //
	//                                                                              //
	//                                                                              //
	//////////////////////////////////////////////////////////////////////////////////
	public void removeFile(File file){
		my_list.remove(file);
		setAdapters();
	}

    /**
     * Set by the first back press and reset by a delayed runnable after 2000 ms.
     */
    boolean doubleBackToExitPressedOnce = false;

}
