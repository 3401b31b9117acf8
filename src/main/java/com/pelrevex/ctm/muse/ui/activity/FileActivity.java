/*
 * Shows one file from a shared list and lets the user swipe between neighbours, open the file in a
 * viewer, and act on it from the options menu. onCreate and refreshContent look up the id at the
 * current position in MuseApplication.my_list and queue a LoadFileJob. Its LoadFileEvent,
 * delivered on the main thread, fills the detail table, loads the image and calls setIsVideoClick
 * to classify the source and attach touch handlers. Delete runs a DeleteFileJob and closes on its
 * event, and rename and privacy use dialogs. Saving runs a Downloader task that copies the source
 * to external storage and reports progress through a notification.
 */
package com.pelrevex.ctm.muse.ui.activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bumptech.glide.Glide;
import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.adapter.OnSwipeTouchListener;
import com.pelrevex.ctm.muse.db.entity.File;
import com.pelrevex.ctm.muse.db.model.FileModel;
import com.pelrevex.ctm.muse.event.DeleteFileEvent;
import com.pelrevex.ctm.muse.event.LoadFileEvent;
import com.pelrevex.ctm.muse.event.RenameFileEvent;
import com.pelrevex.ctm.muse.job.DeleteFileJob;
import com.pelrevex.ctm.muse.job.LoadFileJob;
import com.pelrevex.ctm.muse.ui.dialog.ChangeFolderDialog;
import com.pelrevex.ctm.muse.ui.dialog.PrivacySettingDialog;
import com.pelrevex.ctm.muse.ui.dialog.RenameFileDialog;
import com.pelrevex.ctm.muse.ui.dialog.ShareFileDialog;
import com.pelrevex.ctm.muse.utils.NetworkUtil;
import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class FileActivity extends SherlockFragmentActivity {

	/**
	 * Views bound by ButterKnife.inject in onCreate; they are null until that call, so nothing may
	 * touch them before it.
	 */
	@InjectView(R.id.filename) TextView filename;
	@InjectView(R.id.filesize) TextView filesize;
	@InjectView(R.id.photo) ImageView photo;
	@InjectView(R.id.play_icon) ImageView play_icon;
	@InjectView(R.id.privacy) TextView privacy;
	@InjectView(R.id.tags) TextView tags;
	@InjectView(R.id.uploaded) TextView uploaded;
	@InjectView(R.id.viewed) TextView viewed;
	@InjectView(R.id.favourite) TextView favourite;
	@InjectView(R.id.owner) TextView owner;
	@InjectView(R.id.lb_filename) TextView lbfilename;
	@InjectView(R.id.lb_filesize) TextView lbfilesize;
	@InjectView(R.id.lb_privacy) TextView lbprivacy;
	@InjectView(R.id.lb_tags) TextView lbtags;
	@InjectView(R.id.lb_uploaded) TextView lbuploaded;
	@InjectView(R.id.lb_viewed) TextView lbviewed;
	@InjectView(R.id.lb_favourite) TextView lbfavourite;
	@InjectView(R.id.lb_owner) TextView lbowner;
	@InjectView(R.id.table_layout) TableLayout table_layout;
	@InjectView(R.id.llview) RelativeLayout llview;

	/**
	 * Kept from onCreateOptionsMenu so the load handler can hide the info item for files the user
	 * does not own.
	 */
	private Menu menu;
	/**
	 * File currently shown, looked up by fileId; every menu action works on it.
	 */
	private File file;
	/**
	 * position indexes my_list and fileId is the id found there; the swipe handlers change both
	 * together before reloading.
	 */
	Integer fileId,position;
	private Context context = this;
	/**
	 * Tracks which view the info menu item toggles between: true means the photo is shown and the
	 * detail table hidden.
	 */
	private boolean isPhotoShown = true;
	private JobManager jobManager;
	private List<File> my_list;
	private ProgressDialog progressDialog;
	private ProgressBar progressBar;
	private MediaController mediaControls;
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;
	/**
	 * Notification id shared by every Downloader run, so a later download replaces the earlier
	 * notification instead of adding a new one.
	 */
	int id = 1;
	/**
	 * Set by setIsVideoClick. Documents set both flags, and the info toggle reads them to decide
	 * whether the play icon should reappear.
	 */
	Boolean isMedia = false;
	Boolean isDocument = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file);
		// Must run before anything below that touches the views, such as setSwipeMethod attaching
		// to llview.
		ButterKnife.inject(this);


		jobManager = MuseApplication.getInstance().getJobManager();
		// Registers the onEventMainThread methods; onDestroy undoes this so the bus no longer
		// holds the activity.
		EventBus.getDefault().register(this);

		getActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller passes an index into the shared list, not a file id; the id is read from the
        // list entry at that index.
        position = (Integer) getIntent().getSerializableExtra("position");
        my_list = MuseApplication.my_list;
        fileId = my_list.get(position).getId();

		if (mediaControls == null) {
			mediaControls = new MediaController(this);
		}

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		try {
			if (fileId != null) {
				// The job is queued even if the lookup returned null; any exception from the
				// lookup or from queuing is swallowed, and the activity stays on screen.
				file = FileModel.getInstance().getFileById(fileId);
				if(file != null){
					setTitle(file.getTitle());
				}
				// Shown until the LoadFileEvent handler hides it again, whether the load succeeded
				// or failed.
				progressBar.setVisibility(View.VISIBLE);
				jobManager.addJobInBackground(new LoadFileJob(file));
			}
		} catch (Exception e) {
			// do nothing when file is empty
		}

		// Created here so DeleteFileEvent and RenameFileEvent can dismiss or hide it; the delete
		// confirmation shows it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading");

		setSwipeMethod();
	}


    /**
     * Wraps a VIEW intent for the given URI and MIME type in a chooser, returning true if an app
     * was started and false when no app can handle it.
     */
    public boolean openURLWithType(String url, String type) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(Uri.parse(url), type);
        target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        Intent intent = Intent.createChooser(target, "Open File");
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // no activity can open the file
        }

        return false;
    }

	/**
	 * Classifies the file by substring tests on the lower-cased MuseApplication.fileSrc, not on
	 * the loaded File, and rebinds the photo's touch handler. For example, a source containing
	 * ".mp4" counts as media, while one containing ".pdf" sets both isMedia and isDocument. Any
	 * other source hides the play icon and gets a touch handler that only swipes.
	 */
	public void setIsVideoClick(){

		String fileSrc = MuseApplication.fileSrc;
		isMedia = false;
		isDocument = false;
		// The media extensions are tested first, so a source matching both lists is treated as
		// media, not as a document.
		if (fileSrc.toLowerCase().contains(".mp4") || fileSrc.toLowerCase().contains(".mp3") ||
                fileSrc.toLowerCase().contains(".mov") || fileSrc.toLowerCase().contains(".flv") ||
                fileSrc.toLowerCase().contains(".mkv") || fileSrc.toLowerCase().contains(".3gp")) {
			isMedia = true;
			play_icon.setVisibility(View.VISIBLE);
		} else if (fileSrc.toLowerCase().contains(".pdf") || fileSrc.toLowerCase().contains(".doc") ||
                fileSrc.toLowerCase().contains(".docx") || fileSrc.toLowerCase().contains(".ppt") ||
                fileSrc.toLowerCase().contains(".pptx") || fileSrc.toLowerCase().contains(".xls") ||
                fileSrc.toLowerCase().contains(".xlsx")) {
			isMedia = true;
			isDocument = true;
			play_icon.setVisibility(View.VISIBLE);
		} else {
			isMedia = false;
			play_icon.setVisibility(View.GONE);
		}

		if(isDocument){
			photo.setOnTouchListener(new OnSwipeTouchListener(context) {

				@Override
				public void onTouchDown() {
					// A tap on a document opens DocumentActivity with the raw source string as the
					// url extra.
					Intent intent = new Intent(FileActivity.this, DocumentActivity.class);
					intent.putExtra("url", fileSrc);
					startActivity(intent);
				}

				@Override
				public void onSwipeLeft() {
					// Swiping stops at either end of my_list with a toast. Otherwise position
					// moves by one and the neighbour is reloaded; with 5 items at position 4, a
					// left swipe only shows the last-item message.
					if (position == my_list.size()-1) {
						Toast.makeText(FileActivity.this, getResources().getString(R.string.last_item_log).toString(), Toast.LENGTH_SHORT).show();
					} else {
						position += 1;
						fileId = my_list.get(position).getId();
                        refreshContent();
					}
				}

				@Override
				public void onSwipeRight() {
					if (position == 0) {
						Toast.makeText(FileActivity.this, getResources().getString(R.string.first_item_log).toString(), Toast.LENGTH_SHORT).show();
					} else {
						position -= 1;
						fileId = my_list.get(position).getId();
                        refreshContent();

					}
				}
			});
		} else if(isMedia) {

			photo.setOnTouchListener(new OnSwipeTouchListener(context) {

				@Override
				public void onTouchDown() {
					if (fileSrc.toLowerCase().contains(".mov")) {
						Uri videoUri = Uri.parse(fileSrc);
						Intent playvideo = new Intent(Intent.ACTION_VIEW);
						playvideo.setDataAndType(videoUri, "video/*");
						if (playvideo.resolveActivity(getPackageManager()) != null) {
							startActivity(playvideo);
						}
					} else {
					Intent intent = new Intent(FileActivity.this, VideoActivity.class);
					intent.putExtra("url", fileSrc);
					startActivity(intent);
					}
				}

				@Override
				public void onSwipeLeft() {
					if (position == my_list.size()-1) {
						Toast.makeText(FileActivity.this, getResources().getString(R.string.last_item_log).toString(), Toast.LENGTH_SHORT).show();
					} else {
						position += 1;
						fileId = my_list.get(position).getId();
                        refreshContent();
					}
				}

				@Override
				public void onSwipeRight() {
					if (position == 0) {
						Toast.makeText(FileActivity.this, getResources().getString(R.string.first_item_log).toString(), Toast.LENGTH_SHORT).show();
					} else {
						position -= 1;
						fileId = my_list.get(position).getId();
                        refreshContent();
					}
				}
			});
		} else {

			// Plain files react to swipes only; the empty onTouchDown makes taps do nothing.
			photo.setOnTouchListener(new OnSwipeTouchListener(context) {

				@Override
				public void onTouchDown() {
				}

				@Override
				public void onSwipeLeft() {
					if (position == my_list.size()-1) {
						Toast.makeText(FileActivity.this, getResources().getString(R.string.last_item_log).toString(), Toast.LENGTH_SHORT).show();
					} else {
						position += 1;
						fileId = my_list.get(position).getId();
                        refreshContent();
					}
				}

				@Override
				public void onSwipeRight() {
					if (position == 0) {
						Toast.makeText(FileActivity.this, getResources().getString(R.string.first_item_log).toString(), Toast.LENGTH_SHORT).show();
					} else {
						position -= 1;
						fileId = my_list.get(position).getId();
                        refreshContent();
					}
				}
			});
		}
	}

    /**
     * Repeats the onCreate load for the new fileId. The displayed values stay until the next
     * LoadFileEvent replaces them.
     */
    public void refreshContent(){
        try {
            if (fileId != null) {
                file = FileModel.getInstance().getFileById(fileId);
                if(file != null){
                    setTitle(file.getTitle());
                }
                progressBar.setVisibility(View.VISIBLE);
                jobManager.addJobInBackground(new LoadFileJob(file));
            }
        } catch (Exception e) {
            // do nothing when file is empty
        }

		Log.i("testing", "halo:" + photo.getVisibility() + "," + photo.getVisibility());
		Log.i("testing", "halo2:"+View.GONE+","+View.INVISIBLE+","+View.VISIBLE);

		// In detail-table mode the photo is hidden, so the play icon is kept hidden too, even
		// though the previous file may have been media.
		if(photo.getVisibility() == View.GONE || photo.getVisibility() == View.INVISIBLE){
			Log.i("testing", "halo3");
			play_icon.setVisibility(View.GONE);
			Log.i("testing", "halo4");
		}

        // A new dialog replaces the old one, so later dismiss or hide calls act on this instance.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");
    }

	/**
	 * The background layout gets the same swipe navigation as the photo, so swiping works while
	 * the detail table is showing, when the photo is gone.
	 */
	public void setSwipeMethod(){
		llview.setOnTouchListener(new OnSwipeTouchListener(context) {

			@Override
			public void onSwipeLeft() {
				if (position == my_list.size()-1) {
					Toast.makeText(FileActivity.this, getResources().getString(R.string.last_item_log).toString(), Toast.LENGTH_SHORT).show();
				} else {
					position += 1;
					fileId = my_list.get(position).getId();
					refreshContent();
				}
			}

			@Override
			public void onSwipeRight() {
				if (position == 0) {
					Toast.makeText(FileActivity.this, getResources().getString(R.string.first_item_log).toString(), Toast.LENGTH_SHORT).show();
				} else {
					position -= 1;
					fileId = my_list.get(position).getId();
					refreshContent();
				}
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.file_menu, menu);
		this.menu = menu;
		return true;
	}

	/**
	 * Treats rawValue as a byte count and divides by 1000 and then 1024. For example, "2048000"
	 * gives 2.0 and is shown as "2.00MB". Input that is not a number makes Double.valueOf throw.
	 */
	private String calculateSize(String rawValue){

		return String.format("%.2f", Double.valueOf(rawValue) / 1000 /1024)+"MB";
	}

	/**
	 * Runs on the main thread. It fills the detail fields; any exception there, including the menu
	 * not yet being created, is swallowed, and setIsVideoClick still runs.
	 */
	public void onEventMainThread(LoadFileEvent event) {
		if (event.isSuccess()) {
			try {
				File file = event.getFile();
				filename.setText(file.getTitle());
				// An empty size string shows "N/A" instead of reaching calculateSize, which would
				// throw on it.
				if (file.getSize().length() > 0) {
					filesize.setText(calculateSize(file.getSize()));
				} else {
					filesize.setText("N/A");
				}
				privacy.setText(file.getPrivacy());
				tags.setText(file.getTags());
				uploaded.setText(file.getUploaded());
				viewed.setText(file.getViewed() + getResources().getString(
						R.string.detail_times).toString());
				favourite.setText(file.getFavourite().toString() + " people");
				owner.setText(file.getOwner());

				// Skips the memory cache so a reused ImageView shows the newly loaded image; the
				// default photo is shown while loading and on error.
				Glide.with(this).load(file.getImage()).skipMemoryCache(true).placeholder(R.drawable.defaultphoto).error(R.drawable.defaultphoto).into(photo);

				if (!file.getIsOwner()) {
					menu.findItem(R.id.file_info).setVisible(false);
				}
			} catch (Exception e) {
                // do nothing when file is empty
			}
            // Runs after the fields are filled so the play icon and touch handler match the file
            // just loaded.
            setIsVideoClick();

			if (photo.getVisibility() == View.GONE || photo.getVisibility() == View.INVISIBLE) {
				play_icon.setVisibility(View.GONE);
			}

		} else { // when loading file return false getFile
			// A failed load closes the activity instead of showing stale or empty details.
			finish();
		}
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * On success, hands the deleted file's id back to the caller as the result and closes. The
	 * progress dialog is dismissed whatever the outcome.
	 */
	public void onEventMainThread(DeleteFileEvent event) {
		if (event.isSuccess()) {
			try {
				Intent intent = new Intent();
				intent.putExtra("fileId", file.getId());
				setResult(RESULT_OK, intent);
				finish();
			} catch (Exception e) {
                // do nothing when file is empty
			}
		}
		progressDialog.dismiss();
	}

	/**
	 * Downloads the query-free URL into a download folder under external storage and returns
	 * whether it succeeded. Any IOException is logged and returns false.
	 */
	public boolean DownloadFromUrl(String DownloadUrl,String fileName) {
		// The extension is the text after the last dot once the query is cut off. A source ending
		// in clip.mp4?v=2 gives "mp4", so the name "clip" becomes "clip.mp4" and "clip.mp4" stays
		// as it is.
		String noQueryUrl = DownloadUrl.split("\\?")[0];
		String[] DownloadUrlparts = noQueryUrl.split("\\.");
		String filetype = DownloadUrlparts[DownloadUrlparts.length-1];
		java.io.File fileOut;
		if(!fileName.contains(filetype)) {
			fileName = fileName+"."+filetype;
		}
		try {
			java.io.File root = Environment.getExternalStorageDirectory();
			java.io.File dir = new java.io.File(root.getAbsolutePath() + "/CTM Download");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			URL url = new URL(noQueryUrl);
			fileOut = new java.io.File(dir,fileName);
			String dirPath = dir.getCanonicalPath() + java.io.File.separator;
			// Canonical paths resolve ".." and similar segments. A fileName that would land
			// outside the download folder is refused with false before anything is fetched.
			if (!fileOut.getCanonicalPath().startsWith(dirPath)) {
				Log.i("DownloadManager", "Error: invalid file name " + fileName);
				return false;
			}
			long startTime = System.currentTimeMillis();
			Log.i("DownloadManager", "download begining");
			Log.i("DownloadManager", "download url:" + url);
			Log.i("DownloadManager", "downloaded file name:" + fileName);

			// The whole body is buffered in memory, one byte at a time, before anything is
			// written. A failed read therefore leaves no partial file, but the full file must fit
			// in memory.
			ByteArrayBuffer baf = new ByteArrayBuffer(5000);
			try (InputStream is = url.openConnection().getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is)) {
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			}

			// Overwrites any existing file of the same name in the folder.
			try (FileOutputStream fos = new FileOutputStream(fileOut)) {
				fos.write(baf.toByteArray());
				fos.flush();
			}
			Log.i("DownloadManager", "download ready in"
					+ ((System.currentTimeMillis() - startTime) / 1000)
					+ " sec");
			return true;

		} catch (IOException e) {
			Log.i("DownloadManager", "Error: " + e);
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Before a file is loaded, every item, including Up, falls through to the default
		// handling.
		if (file == null) {
			return super.onOptionsItemSelected(item);
		}

		FragmentManager fm;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.file_info:
			// Switches between the photo and the detail table, swapping the item's icon each time.
			if (isPhotoShown) {
				table_layout.setVisibility(View.VISIBLE);
				photo.setVisibility(View.GONE);
				play_icon.setVisibility(View.GONE);
				item.setIcon(R.mipmap.ic_action_view_as_grid);
				isPhotoShown = false;
			} else {
				table_layout.setVisibility(View.GONE);
				photo.setVisibility(View.VISIBLE);
				// The play icon returns only for media or documents, using the flags from the last
				// setIsVideoClick.
				if (isMedia||isDocument) {
					play_icon.setVisibility(View.VISIBLE);
				}
				item.setIcon(R.mipmap.ic_action_view_as_list);
				isPhotoShown = true;
			}
			break;
		case R.id.action_file_save:
			AlertDialog.Builder permissionDialog = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(getResources().getString(R.string.action_file_save)	.toString())
			.setMessage(getResources().getString(R.string.save_files_questions).toString())
			.setPositiveButton(getResources().getString(R.string.yes).toString(), new DialogInterface.OnClickListener() {

					@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						// Repeats DownloadFromUrl's naming rule so the notification's tap target
						// points at the path the download will write.
						String[] DownloadUrlparts = MuseApplication.fileSrc.split("\\?")[0].split("\\.");
						String filetype = DownloadUrlparts[DownloadUrlparts.length-1];
						String fileName = filename.getText().toString();
						if(!fileName.contains(filetype)) {
							fileName = fileName+"."+filetype;
						}
						java.io.File root = Environment.getExternalStorageDirectory();
						java.io.File dir = new java.io.File(root.getAbsolutePath() + "/CTM Download/"+fileName);

						MimeTypeMap mime = MimeTypeMap.getSingleton();
						// The MIME type comes from the name's last extension. It can be null for
						// an unknown extension, and the view intent then carries no type.
						String ext = dir.getName().substring(dir.getName().lastIndexOf(".") + 1);
						String type = mime.getMimeTypeFromExtension(ext);
						intent.setDataAndType(Uri.fromFile(dir), type);

						PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

						// Both notification fields must be set before Downloader runs, because
						// every Downloader callback uses them.
						mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						mBuilder = new NotificationCompat.Builder(FileActivity.this);
						mBuilder.setContentTitle("CTM")
								.setContentText("Download in progress")
								.setContentIntent(pIntent)
								.setAutoCancel(true)
								.setSmallIcon(R.drawable.download_logo);
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.dl_start).toString(), Toast.LENGTH_SHORT).show();

						// Runs in the background; the name is read from the filename view when
						// doInBackground starts.
						new Downloader().execute();
					}
			})
			.setNegativeButton(getResources().getString(R.string.no).toString(), null);

			permissionDialog.show();
			break;
		case R.id.action_file_change_folder:
			fm = getFragmentManager();
			ChangeFolderDialog folderDialog = new ChangeFolderDialog();
			folderDialog.setFile(file);
			// The folder, share, rename and privacy dialogs each receive the current file before
			// being shown and do their own work.
			folderDialog.show(fm, "asdf");
			break;
		case R.id.action_file_sharing:
			android.app.FragmentManager fragmentManager2 = getFragmentManager();
			ShareFileDialog fileshareDialog = new ShareFileDialog();
			fileshareDialog.setFile(file);
			fileshareDialog.show(fragmentManager2, "dialog");
			break;
		case R.id.action_file_sharing_link:
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			// Shares the file's getPre value as plain text through the system chooser.
			sharingIntent.putExtra(Intent.EXTRA_TEXT, file.getPre());
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_link_text).toString());
			startActivity(Intent.createChooser(sharingIntent, "Share"));
			break;

		case R.id.action_file_rename:
			fm = getFragmentManager();
			RenameFileDialog renameFileDialogFragment = new RenameFileDialog();
			renameFileDialogFragment.setFile(file);// file is file to be rename
			renameFileDialogFragment.setFileName(filename.getText().toString());
			renameFileDialogFragment.show(fm, "rename");
			break;

		case R.id.action_file_privacy:
			PrivacySettingDialog privacyDialog = new PrivacySettingDialog();
			privacyDialog.setFile(file);
			privacyDialog.setActivity(this);
			privacyDialog.show(getFragmentManager(), "privacy");
			break;

		case R.id.action_file_delete:
			AlertDialog.Builder deleteDialog = new AlertDialog.Builder(context)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(
							getResources().getString(R.string.delete_file)
									.toString())
					.setMessage(
							getResources()
									.getString(R.string.delete_files_questions)
									.toString())
					.setPositiveButton(
							getResources().getString(R.string.yes).toString(),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Deletion runs as a background job; the DeleteFileEvent
									// handler closes the activity and dismisses this dialog.
									jobManager
											.addJobInBackground(new DeleteFileJob(
													file));
									progressDialog.show();
								}
							})
					.setNegativeButton(getResources().getString(R.string.no).toString(), null);

			deleteDialog.show();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * type is unboxed for the comparison, so it must not be null. A value of 1 shows the private
	 * label, and every other value shows the public label.
	 */
	public void updatePrivacy(Integer type) {
		if (type == 1) {
			privacy.setText(getResources().getString(R.string.private_txt).toString());
		} else {
			privacy.setText(getResources().getString(R.string.public_txt).toString() );
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Shows the new name only when the event succeeded and a network connection is present,
	 * reading it from MuseApplication.filename instead of the event. The progress dialog is hidden
	 * in every case.
	 */
	public void onEventMainThread(RenameFileEvent event) {
		try {
			Log.i("testing", "in onEventMainThread already");
			if (event.isSuccess() && NetworkUtil.isConnected(MuseApplication.getInstance()
					.getApplicationContext())) {
				progressBar.setVisibility(View.INVISIBLE);
				filename.setText(MuseApplication.filename);
				setTitle(MuseApplication.filename);
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.file_renamed).toString(), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
            //do nothing when file is empty
        }
		progressDialog.hide();
	}

	/**
	 * Reports through the shared notification: 0 of 100 at start, the given value on each progress
	 * update, and a completion or failure text at the end.
	 */
	private class Downloader extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBuilder.setProgress(100, 0, false);
			mNotifyManager.notify(id, mBuilder.build());
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mBuilder.setProgress(100, values[0], false);
			mNotifyManager.notify(id, mBuilder.build());
			super.onProgressUpdate(values);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Maps DownloadFromUrl's boolean to 1 for success and 0 for failure, the value
			// onPostExecute tests.
			return DownloadFromUrl(MuseApplication.fileSrc, filename.getText().toString()) ? 1 : 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			mBuilder.setContentText(result == 1 ? "Download complete" : "Download failed");
			// Zero max and progress remove the bar, leaving only the result text in the
			// notification.
			mBuilder.setProgress(0, 0, false);
			mNotifyManager.notify(id, mBuilder.build());
		}
	}
}
