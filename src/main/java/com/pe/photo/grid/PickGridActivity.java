/*
 * Lists the names of Constant.GRID_MENU and stores the tapped frame in Session.gridParam before
 * returning to or opening the workspace.
 */
package com.pe.photo.grid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Choosing the grid of the collage.
 */
public class PickGridActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_grid_activity);

		// Names are in GRID_MENU order, so the tapped position indexes GRID_MENU directly.
		String[] names = new String[Constant.GRID_MENU.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = Constant.GRID_MENU[i].name;
		}

		GridView gridView = (GridView) findViewById(R.id.grid_list);
		gridView.setAdapter(new GridRatioItemAdapter(this, names));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Set before finish or startActivity so the workspace reads the new frame when it
				// resumes or starts.
				Session.gridParam = Constant.GRID_MENU[position];

				// From the workspace's grid button: its onResume redraws the frame in this grid.
				if (Session.comingSite != null && Session.comingSite.equals(Constant.COMING_SITE.WS)) {
					finish();
				} else {
					startActivity(new Intent(PickGridActivity.this, WorkSpaceActivity.class));
				}
			}
		});
	}
}
