/*
 * Shows how many MessageModle rows and how many cache bytes the app holds. After a confirming
 * dialog it deletes every MessageModle row, clears the "main" preferences and empties the cache
 * folder. showSizes reads both figures afresh on create and again right after clearing, so the
 * labels show what the delete steps left.
 */
package com.garbeno;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garbeno.modle.MessageModle;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.T;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.DialogTips;

import java.io.File;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.litepal.crud.DataSupport;

/**
 * 存储管理: the messages kept from the cloud and the cache files. Clearing drops both, and, as
 * the logout does, the "main" preferences, so the main screen loads the messages anew.
 */
public class ManageStorage extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_storage);
		initTheme();
		((TextView) findViewById(R.id.zigbee_title)).setText(R.string.acct_storage);
		findViewById(R.id.zigbee_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.storage_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogTips dialog = new DialogTips(ManageStorage.this, getString(R.string.tips),
						getString(R.string.confirm_clear), getString(R.string.ok), true, true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// These steps run only from the dialog's success listener, so nothing is
						// removed before the user confirms.
						DataSupport.deleteAll(MessageModle.class);
						// commit writes synchronously, so the preferences are already empty when
						// the next steps run.
						getSharedPreferences("main", Context.MODE_PRIVATE).edit().clear().commit();
						// Only the contents go; getCacheDir itself is kept for later writes.
						delete(getCacheDir());
						// Re-read after deleting, so the labels show what is left, for example
						// zero messages.
						showSizes();
						T.showShort(ManageStorage.this, R.string.acct_cleared);
					}
				});
				dialog.show();
			}
		});
		showSizes();
	}

	private void showSizes() {
		((TextView) findViewById(R.id.storage_messages)).setText(
				getString(R.string.acct_storage_messages, DataSupport.findAll(MessageModle.class).size()));
		((TextView) findViewById(R.id.storage_cache)).setText(
				getString(R.string.acct_storage_cache, Formatter.formatFileSize(this, size(getCacheDir()))));
	}

	/**
	 * Sums file lengths recursively; a folder whose listing fails (listFiles null) counts as 0.
	 * Example: a 1000-byte file plus a subfolder holding a 500-byte file gives 1500.
	 */
	private static long size(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? size(f) : f.length();
			}
		}
		return size;
	}

	/** Deletes what the folder holds; the folder itself stays. */
	private static void delete(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// A folder's children are removed first because File.delete cannot remove a
				// non-empty directory.
				if (f.isDirectory()) {
					delete(f);
				}
				f.delete();
			}
		}
	}

	/**
	 * One theme colour resource tints the title bar, the settings layout and the translucent
	 * status bar alike.
	 */
	private void initTheme() {
		int color = ThemeUtils.changeTheme(ThemeUtils.getCurrentTheme(this));
		findViewById(R.id.theme_table).setBackgroundColor(getResources().getColor(color));
		findViewById(R.id.set_layout).setBackgroundColor(getResources().getColor(color));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(color);
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}
}
