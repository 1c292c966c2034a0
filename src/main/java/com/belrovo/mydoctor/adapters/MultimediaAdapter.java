/*
 * Lists consultation attachments with a file name, a size in megabytes and an icon chosen by MIME
 * type. Tapping a row with a local path opens that file in an external viewer through a
 * FileProvider URI. Tapping a row with no path makes it selectedMultimedia and calls
 * requestDownload, which runs a WebService GET that reports back through
 * communicationCompleted(response, operation). On a 200 response the callback saves the downloaded
 * file's path on the selected item and launches the viewer. The selected item is shared state
 * between the click and the callback, so it must be set before the download starts.
 */
package com.belrovo.mydoctor.adapters;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.response.FileResponse;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.model.Multimedia;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class MultimediaAdapter extends RecyclerView.Adapter<MultimediaAdapter.MultimediaViewHolder> implements ICommunicationCompleted {

    private List<Multimedia> multimedia;

    private final Context context;
    /**
     * Set by a tap on an item that has not been downloaded, and read by both requestDownload and
     * the download callback. It is null until that first tap.
     */
    private Multimedia selectedMultimedia;

    private boolean hasWriteStoragePermission() {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public MultimediaAdapter(List<Multimedia> multimedia, Context context) {
        this.multimedia = multimedia;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return multimedia.size();
    }

    @Override
    public MultimediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multimedia, parent, false);
        return new MultimediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MultimediaViewHolder holder, int position) {
        holder.multimedia = multimedia.get(position);

        // With no path yet, the label uses the AttachedX string with the zero-based position, so
        // the third row gets "2". Otherwise it is the text after the last "/", so "/a/b/scan.pdf"
        // shows "scan.pdf".
        if (holder.multimedia.getPath() == null) {
            holder.nameText.setText(String.format(context.getString(R.string.AttachedX), String.valueOf(position)));
        } else {
            holder.nameText.setText(holder.multimedia.getPath().substring(holder.multimedia.getPath().lastIndexOf("/") + 1));
        }
        // The size is divided by 1024 twice and shown with at most two decimals. For example,
        // 1572864 gives 1.5, which is shown as "1.5Mb".
        holder.sizeText.setText((new DecimalFormat("##.##")).format(Double.valueOf(holder.multimedia.getSize()) / 1024.0 / 1024.0) + "Mb");

        // The prefixes are checked in order, and any MIME type not matched here gets the generic
        // document icon.
        if (holder.multimedia.getMime().startsWith("image/")) {
            holder.iconImage.setImageResource(R.drawable.icon_imagen);
        } else if (holder.multimedia.getMime().startsWith("video/")) {
            holder.iconImage.setImageResource(R.drawable.icon_video);
        } else if (holder.multimedia.getMime().startsWith("application/pdf")) {
            holder.iconImage.setImageResource(R.drawable.icon_pdf);
        } else {
            holder.iconImage.setImageResource(R.drawable.icon_doc);
        }
    }

    @Override
    public void communicationCompleted(Response response) {
        // Nothing to do.
    }

    @Override
    public void communicationCompleted(Response response, char operation) {
        // On a non-200 code the server message is shown and the path stays null. The next tap on
        // that row therefore tries the download again.
        if (response.getCode() != 200) {
            Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            FileResponse fileResponse = (FileResponse) response.getObject();

            // Storing the path makes later taps on this item take the local-file branch in onClick
            // instead of downloading again.
            selectedMultimedia.setPath(fileResponse.getFile().getPath());

            // The authority is the package name plus ".provider". It must match the FileProvider
            // the app declares, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", fileResponse.getFile());

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, fileResponse.getMimeType());
            // The viewer app is granted read access to the content URI, because it cannot read the
            // app's files directly.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown for 5000 ms when no installed app handles the MIME type. This needs context to
            // be an AppCompatActivity.
            Snackbar.make(((AppCompatActivity) context).findViewById(android.R.id.content), context.getString(R.string.DontHaveApp), 5000).show();
        }
    }

    /**
     * Without write permission it only asks for the permission and does not start the download. A
     * later call is needed once the permission is granted.
     */
    public void requestDownload() {
        if (hasWriteStoragePermission()) {
            WebService wsDownloadMultimedia = new WebService(WebService.GET_TASK, MultimediaAdapter.this, context.getString(R.string.loading), 'Y', String.class);
            // The URL ends with the selected item's id, so selectedMultimedia must be non-null
            // here.
            wsDownloadMultimedia.execute(String.format(WebService.SERVER + "//api/user/patient/consultation/show/media/%s", String.valueOf(selectedMultimedia.getId())));
        } else {
            // The grant result goes to the activity that context is cast to.
            ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
        }
    }

    @Override
    public android.content.Context getContext() {
        return this.context;
    }

    class MultimediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final View rootView;
        TextView nameText;
        TextView sizeText;
        ImageView iconImage;
        Multimedia multimedia;

        MultimediaViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            this.nameText = (TextView) rootView.findViewById(R.id.textViewName);
            this.sizeText = (TextView) rootView.findViewById(R.id.textViewSize);
            this.iconImage = (ImageView) rootView.findViewById(R.id.imageView);

            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A non-null path means the file is already on the device and can be opened without a
            // network call.
            if (multimedia.getPath() != null) {
                try {
                    File file = new File(this.multimedia.getPath());
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file), this.multimedia.getMime());
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Snackbar.make(((AppCompatActivity) context).findViewById(android.R.id.content), context.getString(R.string.DontHaveApp), 5000).show();
                }
            } else {
                // Assigned before requestDownload because both the request and its callback read
                // this field.
                selectedMultimedia = this.multimedia;
                requestDownload();
            }
        }
    }
}
