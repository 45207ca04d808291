// Stand-in for the IP-camera SDK's add-camera-by-hand screen (the camera SDK is not available): puts the camera in the camera list.
package com.jwkj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jwkj.global.FList;

public class AddContactActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(32, 32, 32, 32);
		final EditText id = new EditText(this);
		id.setHint("Camera ID");
		id.setInputType(InputType.TYPE_CLASS_NUMBER);
		final EditText name = new EditText(this);
		name.setHint("Name");
		Button save = new Button(this);
		save.setText(android.R.string.ok);
		root.addView(id);
		root.addView(name);
		root.addView(save);
		setContentView(root);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cameraId = id.getText().toString().trim();
				if (cameraId.equals("")) {
					Toast.makeText(AddContactActivity.this, "Enter the camera ID", Toast.LENGTH_SHORT).show();
					return;
				}
				String cameraName = name.getText().toString().trim();
				FList.add(cameraId, cameraName.equals("") ? cameraId : cameraName);
				finish();
			}
		});
	}
}
