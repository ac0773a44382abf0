/*
 * Shows the images listed by the media store in a three-column grid of square cells, newest first,
 * once read-storage permission is held or granted. A tap on a cell goes through toggle, which
 * edits the selected list, refreshes the count text and redraws the grid. On every redraw the
 * adapter reads images and selected to frame the chosen cells. A tap on the count text returns the
 * selected list, which may be empty, with RESULT_OK and closes the screen.
 */
package com.dralevo.live.multi_image_selector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralevo.live.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The image picker ImageSelector opens: a grid of the device's images, newest first. A tap
 * selects or clears an image, up to the count asked for; the confirm text returns the selected
 * paths under "select_result".
 */
public class MultiImageSelector extends Activity {

    /**
     * Extra key shared with ImageSelector for the selection limit.
     */
    static final String EXTRA_COUNT = "max_select_count";
    private static final int REQUEST_READ_STORAGE = 1;

    /**
     * images holds every path from the media store in query order. selected holds the chosen paths
     * in the order they were tapped, and the result carries that order.
     */
    private final ArrayList<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private int count;
    /**
     * Screen width divided by the three columns, so each cell is square; on a 1080-pixel-wide
     * screen each cell is 360 by 360.
     */
    private int cellSize;
    private TextView confirmView;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to 9, the same default ImageSelector uses.
        count = getIntent().getIntExtra(EXTRA_COUNT, 9);
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        confirmView = new TextView(this);
        confirmView.setGravity(Gravity.END);
        confirmView.setPadding(padding, padding, padding, padding);
        confirmView.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", selected));
            finish();
        });
        // Called before any image loads, so the text first shows 0 of count, such as "(0/9)" after
        // the confirm string.
        updateConfirmText();

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused as it is, and only a new cell gets the square size and
                // crop. Padding, background and image are reset on every call, so a reused cell
                // never keeps another image's frame.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(MultiImageSelector.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                String path = images.get(position);
                boolean checked = selected.contains(path);
                // A selected cell is inset by 8 pixels so that its green background shows as a
                // frame around the image.
                imageView.setPadding(checked ? 8 : 0, checked ? 8 : 0, checked ? 8 : 0, checked ? 8 : 0);
                imageView.setBackgroundColor(checked ? ContextCompat.getColor(MultiImageSelector.this, R.color.main_green) : Color.TRANSPARENT);
                Glide.with(MultiImageSelector.this).load(new File(path)).centerCrop().into(imageView);
                return imageView;
            }
        };
        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> toggle(images.get(position)));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(confirmView);
        // Height 0 with weight 1 lets the grid take all the height left under the count text.
        layout.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        // Without the permission the grid stays empty until onRequestPermissionsResult sees a
        // grant; a denial leaves it empty.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_READ_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    private void loadImages() {
        // Only the DATA column is asked for, so column 0 is the file path; sorting by DATE_ADDED
        // descending puts the newest images first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes a path that is already selected, or adds one while fewer than count are selected.
     * Otherwise the tap is ignored without a redraw: with count 3 and three images chosen, a
     * fourth tap changes nothing until one is cleared.
     */
    private void toggle(String path) {
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < count) {
            selected.add(path);
        } else {
            return;
        }
        updateConfirmText();
        adapter.notifyDataSetChanged();
    }

    private void updateConfirmText() {
        confirmView.setText(getString(R.string.sure) + " (" + selected.size() + "/" + count + ")");
    }
}
