/*
 * Shows and edits a list of Multimedia attachments passed in through the "multimedias" extra, and
 * hands the list back as the activity result. The same list object is given to MultimediaAdapter,
 * so each add or remove here is followed by an adapter notify call. When the "add" extra is true,
 * which is its default, a floating button offers a video or image picker and swiping removes
 * items. Picker results arrive in onActivityResult, which allows at most three items and a total
 * of 10 MB. Back and Up both return the list with RESULT_OK, and a granted permission request 222
 * lets the adapter retry its download.
 */
package com.belrovo.mydoctor.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.adapters.MultimediaAdapter;
import com.belrovo.mydoctor.helper.CommonUtils;
import com.belrovo.mydoctor.model.Multimedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.alhazmy13.mediapicker.Image.ImagePicker;
import net.alhazmy13.mediapicker.Video.VideoPicker;

public class AttachActivity extends AppCompatActivity {
    private RecyclerView recyclerView;

    /**
     * Shared with the adapter and returned by returnResult, so it holds every addition and removal
     * made on this screen.
     */
    private List<Multimedia> multimedias;

    private MultimediaAdapter adapter;

    /**
     * Must run after multimedias is set, since the adapter is built on that list; swipe removal is
     * only attached in add mode.
     */
    private void setupRecyclerView() {
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.adapter = new MultimediaAdapter(this.multimedias, this);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this.recyclerView.getContext(), linearLayoutManager.getOrientation()));
        if (getIntent().getBooleanExtra("add", true)) {
            // Swiping left or right removes an attachment, with an undo action
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder v2) {
                    // Dragging to reorder is not supported.
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    final int position = viewHolder.getAdapterPosition();
                    // The position and item are captured before removal so that Undo can reinsert
                    // the same item at the same index.
                    final Multimedia removed = AttachActivity.this.multimedias.get(position);
                    Snackbar.make(AttachActivity.this.recyclerView, R.string.Multimedia_removed, 5000).setAction(R.string.Undo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AttachActivity.this.multimedias.add(position, removed);
                            // Undo refreshes the whole list, since reinserting can shift every
                            // later row.
                            AttachActivity.this.adapter.notifyDataSetChanged();
                        }
                    }).show();
                    // Removal happens at once; Undo only restores the item while the Snackbar is
                    // shown.
                    AttachActivity.this.multimedias.remove(position);
                    AttachActivity.this.adapter.notifyItemRemoved(position);
                }
            });
            itemTouchHelper.attachToRecyclerView(this.recyclerView);
        }
    }

    /**
     * The cast holds because getParcelableArrayListExtra returns an ArrayList. The result carries
     * the current list with all additions and removals.
     */
    private void returnResult() {
        Intent returnIntent = new Intent();
        returnIntent.putParcelableArrayListExtra("multimedias", (ArrayList) this.multimedias);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The video picker's and the image picker's results are handled. Only successful results
        // are used.
        if ((requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE || requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE) && resultCode == RESULT_OK) {
            String path;
            if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE) {
                // The video picker may report the path as a plain string; when that is null or
                // empty, the first element of a list under the same key is used.
                path = data.getStringExtra("EXTRA_VIDEO_PATH");
                if (path == null || path.equals("")) {
                    path = (String) ((List) data.getSerializableExtra("EXTRA_VIDEO_PATH")).get(0);
                }
            } else {
                // Image results come as a list, and only the first path is used because multiple
                // images are turned off in the picker.
                path = (String) ((List) data.getSerializableExtra("EXTRA_IMAGE_PATH")).get(0);
            }
            // Sum of the existing attachment sizes in bytes, as stored by setSize below from
            // File.length().
            float size = 0.0f;
            for (Multimedia m : this.multimedias) {
                size += Float.valueOf(m.getSize());
            }
            boolean exceedsSize = false;
            boolean exceedsCount = false;
            // The count limit is checked first, so a fourth item is refused without its size being
            // read.
            if (this.multimedias.size() >= 3) {
                exceedsCount = true;
            } else {
                File f = new File(path);
                // Total size limit of 10 MB
                if ((size + f.length()) / 1024.0f > 10240.0f) {
                    exceedsSize = true;
                } else {
                    Multimedia multimedia = new Multimedia();
                    multimedia.setPath(path);
                    // The MIME type is taken from the trimmed path, while the untrimmed path is
                    // the one stored.
                    multimedia.setMime(CommonUtils.getMimeType(path.trim()));
                    multimedia.setSize(String.valueOf(f.length()));
                    this.multimedias.add(multimedia);
                    this.adapter.notifyDataSetChanged();
                }
            }
            if (exceedsCount) {
                Snackbar.make(this.recyclerView, R.string.Max_multimedia, 5000).show();
            }
            if (exceedsSize) {
                Snackbar.make(this.recyclerView, R.string.Max_size_multimedia, 5000).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never cancels; it always returns the list with RESULT_OK.
        returnResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attach);
        // Must be read before setupRecyclerView, which hands this list to the adapter.
        this.multimedias = getIntent().getParcelableArrayListExtra("multimedias");
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked here too so that the chooser is not shown once three attachments exist.
                if (AttachActivity.this.multimedias.size() >= 3) {
                    Snackbar.make(AttachActivity.this.recyclerView, R.string.Max_multimedia, 5000).show();
                    return;
                }
                CharSequence[] options = new CharSequence[]{"Video", "Imagen"};
                AlertDialog.Builder builder = new AlertDialog.Builder(AttachActivity.this);
                builder.setTitle(AttachActivity.this.getString(R.string.Attach));
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Index 1 is the image option and index 0 the video option, in the order
                        // of the options array; both pickers deliver their result to
                        // onActivityResult.
                        if (which == 1) {
                            new ImagePicker.Builder(AttachActivity.this).mode(ImagePicker.Mode.CAMERA_AND_GALLERY).compressLevel(ImagePicker.ComperesLevel.MEDIUM).directory(ImagePicker.Directory.DEFAULT).scale(600, 600).allowMultipleImages(false).enableDebuggingMode(true).build();
                        }
                        if (which == 0) {
                            new net.alhazmy13.mediapicker.Video.VideoPicker.Builder(AttachActivity.this)
                                    .mode(net.alhazmy13.mediapicker.Video.VideoPicker.Mode.CAMERA_AND_GALLERY)
                                    .directory(net.alhazmy13.mediapicker.Video.VideoPicker.Directory.DEFAULT).build();
                        }
                    }
                });
                builder.show();
            }
        });
        // Passing "add" as false makes the screen view-only: this button is hidden and swipe
        // removal is not attached.
        fab.setVisibility(getIntent().getBooleanExtra("add", true) ? View.VISIBLE : View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupRecyclerView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            returnResult();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 222 is acted on; any other code returns without doing anything.
        switch (requestCode) {
            case 222:
                // An empty grantResults array, as from a cancelled request, takes the toast
                // branch. The adapter's download is retried only when the first result grants it.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.adapter.requestDownload();
                    return;
                } else {
                    Toast.makeText(this, getString(R.string.PermissionNeedDownload), Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                return;
        }
    }
}
