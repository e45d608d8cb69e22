/*
 * Lists the received issues of one subscription, whose id comes from the "subId" intent extra.
 * Users can open an issue, mark all as read, delete one issue through the context menu, or delete
 * all of them. loadList re-reads the database into the papers field and builds a new adapter over
 * that same list. This keeps the positions from clicks and the context menu pointing at the right
 * entries. Every change reloads the list instead of editing it in place.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.newsclientChangshaNews.NewsActivity;
import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.util.FileUtil;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * 历史期刊：某订阅收到的报纸，最新的在前；可全部标为已读、删除一期或全部删除
 */
public class PaperHistoryActivity extends ListActivity {
	/**
	 * Replaced in onCreate by the intent extra, which is null if the caller did not set it.
	 */
	private String subId = "";
	/**
	 * Must stay the list the current adapter shows, because handlers index into it by position.
	 */
	private ArrayList<PaperHistory> papers = new ArrayList<PaperHistory>();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paperhistory);
		subId = getIntent().getStringExtra("subId");
		String name = new NewsDbAdapter(this).getPubName(subId);
		((TextView) findViewById(R.id.paperhistory_title)).setText(name == null ? getString(R.string.perperHistory) : name);
		// The "none" view replaces the list whenever it has no rows.
		getListView().setEmptyView(findViewById(R.id.paperhistory_none));
		registerForContextMenu(getListView());
		findViewById(R.id.paperhistory_button_markall).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null term id is passed for the mark-all button, instead of one issue's id.
				new NewsDbAdapter(PaperHistoryActivity.this).updatePaperHistoryReaderState(subId, null);
				loadList();
			}
		});
		findViewById(R.id.paperhistory_button_clear).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(PaperHistoryActivity.this).setTitle(R.string.paperhistorymenu_clean)
						.setMessage(R.string.confirmclearAll)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The unpacked files of every listed issue are removed first, then
								// the rows for this subscription with a null term id.
								for (PaperHistory paper : papers) {
									deleteFiles(paper);
								}
								new NewsDbAdapter(PaperHistoryActivity.this).deletePaperHistory(subId, null);
								// The "delAll" extra tells the calling screen that this
								// subscription's issues were all deleted.
								setResult(RESULT_OK, new Intent().putExtra("delAll", "delAll"));
								loadList();
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
		});
		loadList();
    }

	private void loadList() {
		papers = new NewsDbAdapter(this).getPaperHistory(subId);
		setListAdapter(new ArrayAdapter<PaperHistory>(this, R.layout.paperhistory_child, papers) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.paperhistory_child, parent, false);
				}
				PaperHistory paper = getItem(position);
				((ImageView) convertView.findViewById(R.id.paperhistory_child_read_img))
						.setImageResource(paper.getIsRead() == 1 ? R.drawable.ic_read : R.drawable.ic_unread);
				((TextView) convertView.findViewById(R.id.paperhistory_child_txt_header)).setText(paper.getTermName());
				((TextView) convertView.findViewById(R.id.paperhistory_child_txt_focusinfo))
						.setText(DateFormat.format("yyyy-MM-dd kk:mm", paper.getTime()));
				return convertView;
			}
		});
	}

	/** 打开本地副本；本地文件已不在时打开远程的历史期刊页 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		PaperHistory paper = papers.get(position);
		Intent intent = new Intent(this, NewsActivity.class);
		intent.putExtra("subId", subId);
		intent.putExtra("termId", paper.getTermId());
		intent.putExtra("rurl", paper.getRemoteUrl());
		// The issue counts as local only if a path is stored and the file still exists. Otherwise
		// the remote URL and publication ids are used.
		boolean isLocal = paper.getLocalPath() != null && new File(paper.getLocalPath()).exists();
		intent.putExtra("isLocalNews", isLocal);
		if (isLocal) {
			intent.putExtra("lpath", paper.getLocalPath());
			// Only opening a local copy marks the issue as read; opening it remotely leaves the
			// read state unchanged.
			new NewsDbAdapter(this).updatePaperHistoryReaderState(subId, paper.getTermId());
		} else {
			intent.putExtra("pubIds", new NewsDbAdapter(this).getPubId(subId));
		}
		startActivity(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Adds the single "delete" item, with id 0, that onContextItemSelected handles.
		menu.add(0, 0, 0, R.string.paperhistorymenu_del);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The long-pressed position comes from the context menu info and indexes papers.
		PaperHistory paper = papers.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		deleteFiles(paper);
		new NewsDbAdapter(this).deletePaperHistory(subId, paper.getTermId());
		loadList();
		return true;
	}

	/** 删除一期报纸解压后的目录 */
	private void deleteFiles(PaperHistory paper) {
		try {
			if (paper.getLocalPath() != null) {
				// Deletes the whole parent directory of the stored path, i.e. everything unpacked
				// for that issue.
				FileUtil.forceDelete(new File(paper.getLocalPath()).getParentFile());
			}
		} catch (Exception e) {
			// Failures are only printed, so the database row is still removed afterwards.
			e.printStackTrace();
		}
	}
}
