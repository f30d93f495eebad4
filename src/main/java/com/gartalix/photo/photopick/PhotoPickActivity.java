package com.gartalix.photo.photopick;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.gartalix.photo.activity.BaseActivity;
import com.gartalix.photo.collage.R;
import com.gartalix.photo.view.SquaredImageView;
import com.squareup.picasso1.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own picker over the device's images, newest first, in a grid of thumbnails.
 * "picbox.ACTION_PICK": one tap returns the image's file Uri by setData.
 * "picbox.ACTION_MULTIPLE_PICK": taps toggle up to "max" images; the done button returns their
 * "file://" paths in "picbox.RES_DATA" (tap order) and echoes "picbox.REQ_DATA". With "fixedCount"
 * the result has "max" slots copied from "images" and the picks go in from "selectPosition" on,
 * wrapping to slot 0. Back, or done with nothing chosen, cancels.
 */
public class PhotoPickActivity extends BaseActivity {
    private static final String[] COLUMNS = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_MODIFIED};

    private final List<CustomGallery> images = new ArrayList<>();
    // The chosen images in tap order.
    private final List<CustomGallery> selected = new ArrayList<>();
    private boolean multiple;
    private int max;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_pick_layout);
        setTitle(R.string.picture);
        multiple = "picbox.ACTION_MULTIPLE_PICK".equals(getIntent().getAction());
        // max defaults to 1 when the extra is absent.
        max = getIntent().getIntExtra("max", 1);
        loadImages();

        // Thumbnails decode at a third of the screen width, e.g. 360 px on a 1080 px screen.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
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
                return images.get(position).id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused; the filter below is set or cleared each time so
                // dimming never carries over.
                SquaredImageView view = convertView != null
                        ? (SquaredImageView) convertView : new SquaredImageView(PhotoPickActivity.this);
                CustomGallery item = images.get(position);
                Picasso.with(PhotoPickActivity.this).load(toUri(item)).resize(size, size).centerCrop().into(view);
                // Chosen cells are dimmed.
                if (item.isSeleted) {
                    view.setColorFilter(0x80000000);
                } else {
                    view.clearColorFilter();
                }
                return view;
            }
        };
        GridView gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTap(images.get(position));
            }
        });
    }

    private void loadImages() {
        // Newest first by modification time; a null cursor leaves the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) return;
        try {
            while (cursor.moveToNext()) {
                CustomGallery item = new CustomGallery();
                // Column indexes follow the order of COLUMNS; change both together.
                item.id = cursor.getLong(0);
                item.bucketId = cursor.getLong(1);
                item.bucketName = cursor.getString(2);
                item.sdcardPath = cursor.getString(3);
                item.modifyTime = cursor.getLong(4);
                images.add(item);
            }
        } finally {
            cursor.close();
        }
    }

    private static String toUri(CustomGallery item) {
        return Uri.fromFile(new File(item.sdcardPath)).toString();
    }

    private void onTap(CustomGallery item) {
        if (!multiple) {
            // Single pick finishes on the first tap and never touches selected.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(item.sdcardPath))));
            finish();
            return;
        }
        // Deselecting works at the limit; only adding is capped by max.
        if (item.isSeleted) {
            selected.remove(item);
        } else if (selected.size() >= max) {
            Toast.makeText(this, R.string.pic_limit, Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(item);
        }
        // Flipped after the list change, so isSeleted and selected stay in step.
        item.isSeleted = !item.isSeleted;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (multiple) {
            // Only multiple pick shows the done button; a single pick ends on tap.
            getMenuInflater().inflate(R.menu.menu_wp_ok, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.finishBtn) {
            done();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void done() {
        if (selected.isEmpty()) {
            // Done with nothing chosen is treated the same as back.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent intent = getIntent();
        String[] result;
        if (intent.getBooleanExtra("fixedCount", false)) {
            // Example: max 4, images {a, null, null, d}, selectPosition 2 and picks x, y, z give
            // {z, null, x, y}.
            result = new String[max];
            String[] old = intent.getStringArrayExtra("images");
            if (old != null) {
                // Entries past max are dropped; missing ones stay null.
                System.arraycopy(old, 0, result, 0, Math.min(old.length, max));
            }
            int start = intent.getIntExtra("selectPosition", 0);
            for (int i = 0; i < selected.size(); i++) {
                // Picks are capped at max, so they never overwrite each other, though they can
                // replace copied images; with max 0 nothing can be picked, so this is not reached.
                result[(start + i) % max] = toUri(selected.get(i));
            }
        } else {
            result = new String[selected.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = toUri(selected.get(i));
            }
        }
        Intent data = new Intent().putExtra("picbox.RES_DATA", result);
        if (intent.hasExtra("picbox.REQ_DATA")) {
            // Passed back unchanged so the caller can match the result to its request.
            data.putExtra("picbox.REQ_DATA", intent.getSerializableExtra("picbox.REQ_DATA"));
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
