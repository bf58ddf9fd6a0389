/*
 * Shows scan results as one list that mixes group headers with duplicate files. Each Integer in
 * the list becomes a header row reading "Group n", and every other item is cast to Duplicate and
 * shown with its name, size, path, a thumbnail or category icon, and a checkbox. The category
 * string is matched against string resources: in the constructor it fixes the icon and colour, and
 * later it chooses how thumbnails load and how a tapped file is opened. Toggling a checkbox writes
 * the state back to the Duplicate and notifies the listener. onViewRecycled clears each row before
 * its holder is reused.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorlatec.storage.cleaner.R;
import com.lorlatec.storage.cleaner.activities.DeleteActivityshare;
import com.lorlatec.storage.cleaner.dupfilesremover.helpers.LogHelper;
import com.lorlatec.storage.cleaner.dupfilesremover.listeners.ItemUncheckedListener;
import com.lorlatec.storage.cleaner.dupfilesremover.models.Duplicate;
import com.lorlatec.storage.cleaner.dupfilesremover.utils.Utility;

import java.io.File;
import java.util.ArrayList;

public class DuplicateItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = DuplicateItemAdapter.class.getSimpleName();
    private Context context;
    private String category;
    /**
     * Items are either Integer group numbers or Duplicate objects. getItemViewType and
     * onBindViewHolder rely on that split, and any other type fails the cast to Duplicate.
     */
    private ArrayList<Object> duplicates;
    /**
     * May be null; in that case checkbox changes are not stored in the Duplicate.
     */
    private ItemUncheckedListener listener;
    /**
     * Set only in the constructor. It is the icon for rows without thumbnails and also Glide's
     * placeholder and error image.
     */
    private Drawable categoryImage;
    private int categoryColor;

    public DuplicateItemAdapter(Context context, String category, ArrayList<Object> duplicates, ItemUncheckedListener listener) {
        this.context = context;
        this.category = category;
        this.listener = listener;
        this.duplicates = duplicates;
        // If the category matches none of the eight resources, categoryImage stays null and
        // categoryColor stays 0 (transparent), so rows show no icon.
        if (category.equals(context.getString(R.string.apk))) {
            categoryImage = ContextCompat.getDrawable(context, R.drawable.other_file_de);
            categoryColor = ContextCompat.getColor(context, R.color.white);
        }
        else if (category.equals(context.getString(R.string.zip))) {
            categoryImage = ContextCompat.getDrawable(context, R.drawable.docs_de);
            categoryColor = ContextCompat.getColor(context, R.color.white);
        }
        else if (category.equals(context.getString(R.string.vcf))) {
            categoryImage = ContextCompat.getDrawable(context, R.drawable.docs_de);
            categoryColor = ContextCompat.getColor(context, R.color.white);
        }
        else if (category.equals(context.getString(R.string.audios))) {
            categoryImage = ContextCompat.getDrawable(context, R.drawable.audio_de);
            categoryColor = ContextCompat.getColor(context, R.color.white);
        } else if (category.equals(context.getString(R.string.videos))) {
            categoryImage = ContextCompat.getDrawable(context, R.drawable.video_de);
            categoryColor = ContextCompat.getColor(context, R.color.white);
        } else if (category.equals(context.getString(R.string.images))) {
            categoryImage = ContextCompat.getDrawable(context, R.drawable.images_de);
            categoryColor = ContextCompat.getColor(context, R.color.white);
        } else if (category.equals(context.getString(R.string.documents))) {
            categoryImage = ContextCompat.getDrawable(context, R.drawable.docs_de);
            categoryColor = ContextCompat.getColor(context, R.color.white);
        } else if (category.equals(context.getString(R.string.others))) {
            categoryImage = ContextCompat.getDrawable(context, R.drawable.other_file_de);
            categoryColor = ContextCompat.getColor(context, R.color.white);
        }
    }

    /**
     * Replaces the list reference without copying it, then rebinds every row, so the adapter reads
     * the caller's list from then on.
     */
    public void updateDataSet(ArrayList<Object> duplicates) {
        this.duplicates = duplicates;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns type 0 for Integer items, which get the header layout; every
        // other item gets the file row layout.
        if (viewType == 0) {
            return new ViewHolder1(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_layout_duplicate_type_1, parent, false));
        } else {
            return new ViewHolder2(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_layout_duplicate_type_2, parent, false));
        }
    }

    @SuppressWarnings({"unchecked", "RawTypeCanBeGeneric"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {

            case 0:
                ViewHolder1 holder1 = (ViewHolder1) holder;
                // The header text is the group label followed by the Integer, for example "Group
                // 3".
                holder1.groupNumber.setText(context.getString(R.string.group) + " " + duplicates.get(position).toString());
                holder1.groupNumber.setTextColor(categoryColor);
                break;

            case 1:
                final Duplicate duplicate = (Duplicate) duplicates.get(position);
                final ViewHolder2 holder2 = (ViewHolder2) holder;

                holder2.name.setText(duplicate.getFile().getName());
                // The size is read from the file on every bind, so a file removed in the meantime
                // reports length 0 and shows "0 Byte(s)".
                holder2.size.setText(Utility.bytes2String(duplicate.getFile().length()));
                holder2.path.setText(duplicate.getFile().getPath());
                // The saved state is restored before this bind attaches its own listener, so
                // restoring it does not fire the listener set below.
                holder2.checked.setChecked(duplicate.isChecked());

                // Only images and videos get Glide thumbnails; every other category shows the
                // fixed category icon.
                if (category.equals(context.getString(R.string.images))) {
                    try {
                        // Glide loads the path in the background. The catch covers only errors
                        // raised while building the request; load failures simply show the error
                        // icon.
                        Glide.with(context)
                                .load(duplicate.getFile().getPath())
                                .apply(new RequestOptions()
                                        .placeholder(categoryImage)
                                        .error(categoryImage)
                                )
                                .into(holder2.image);
                    } catch (Exception e) {
                        Log.e(TAG, "Error loading image using Glide from path: " + duplicate.getFile().getPath() + " " + e.getLocalizedMessage());
                    }
                } else if (category.equals(context.getString(R.string.videos))) {
                    // A recycled row may still show the overlay of the video bound before.
                    holder2.play.setVisibility(View.GONE);
                    try {
                        Glide.with(context)
                                .load(duplicate.getFile().getPath())
                                .apply(new RequestOptions()
                                        .placeholder(categoryImage)
                                        .error(categoryImage)
                                )
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // The overlay appears only once a frame has loaded.
                                        // Returning false still lets Glide place the drawable into
                                        // the image view.
                                        holder2.play.setVisibility(View.VISIBLE);
                                        return false;
                                    }
                                })
                                .into(holder2.image);
                    } catch (Exception e) {
                        Log.e(TAG, "Error loading video thumbnail image using Glide from path: " + duplicate.getFile().getPath() + " " + e.getLocalizedMessage());
                    }
                } else {
                    holder2.image.setImageDrawable(categoryImage);
                }

                // A new listener is attached on each bind because it captures this row's
                // Duplicate; a reused holder must not keep the previous row's listener.
                holder2.checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // With no listener the box still toggles on screen, but the Duplicate's
                        // checked state is left unchanged.
                        if (listener != null) {
                            duplicate.setChecked(isChecked);
                            listener.onItemUnchecked();
                        }
                    }
                });

                // Tapping a row opens the file in another app, with the intent chosen by category.
                // Any exception escaping the branches below ends in the catch at the end, which
                // logs it and shows a toast.
                holder2.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (category.equals(context.getString(R.string.audios))) {

                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                File file = new File(duplicate.getFile().getPath());
                                // A missing audio file does nothing: no intent is sent and no
                                // message is shown.
                                if (file.exists()) {
                                    Uri uri = openableUri(file);
                                    intent.setDataAndType(uri, "audio/*");
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    context.startActivity(Intent.createChooser(intent, "Complete action using"));
                                }


                            } else if (category.equals(context.getString(R.string.videos))) {

                                // Unlike audio, videos are opened without first checking that the
                                // file exists.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(openableUri(duplicate.getFile()), "video/*");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(Intent.createChooser(intent, "Complete action using"));

                            } else if (category.equals(context.getString(R.string.others))) {

                                try {

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // The authority must match a FileProvider declared by the app;
                                    // otherwise getUriForFile throws and the inner catch shows the
                                    // toast.
                                    Uri photoURI = FileProvider.getUriForFile(context, "com.lorlatec.storage.cleaner.provider", duplicate.getFile());
                                    context.grantUriPermission(context.getPackageName(), photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    String type = DeleteActivityshare.getMimeType(duplicate.getFile().getPath());
                                    // Below Nougat a file Uri is sent; from Nougat on, the content
                                    // Uri built above is sent.
                                    intent.setDataAndType(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(duplicate.getFile()) : photoURI, type);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    context.startActivity(Intent.createChooser(intent, "Complete action using"));

                                } catch (Exception e) {
                                    // This toast covers failures of the Uri, type lookup or start
                                    // in this branch, so the outer catch is not reached from here.
                                    Toast.makeText(context, "No App Found for open", Toast.LENGTH_SHORT).show();
                                }


                            } else {

                                // This branch handles images, documents, apk, zip, vcf and any
                                // unmatched category.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    Uri uri = Uri.fromFile(duplicate.getFile());
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                                    String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                                    String type = mime.hasExtension(ext) ? mime.getMimeTypeFromExtension(ext) : "*/*";
                                    intent.setDataAndType(uri, type);
                                    context.startActivity(intent);
                                } else {
                                    // From Nougat on, a content Uri from the FileProvider is sent
                                    // with a read grant through a chooser.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    Uri photoURI = FileProvider.getUriForFile(context, "com.lorlatec.storage.cleaner.provider", duplicate.getFile());
                                    context.grantUriPermission(context.getPackageName(), photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setType("image/*");
                                    intent.setData(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(duplicate.getFile()) : photoURI);
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    context.startActivity(Intent.createChooser(intent, "Complete action using"));

                                }
                            }
                        } catch (Exception e) {
                            // Failures such as no app handling the intent are logged and shown.
                            LogHelper.logD(TAG, "Duplicate item clicked: " + e.getLocalizedMessage());
                            Toast.makeText(context, "No App Found for open", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        }
    }

    /**
     * A file Uri below Nougat; from Nougat on, a content Uri of the app's FileProvider, which the
     * opening app reads through the read grant.
     */
    private Uri openableUri(File file) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file) : FileProvider.getUriForFile(context, "com.lorlatec.storage.cleaner.provider", file);
    }

    @Override
    public int getItemCount() {
        // Counts header rows and file rows together.
        return this.duplicates.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Integer items are headers (type 0); everything else is a file row (type 1).
        if (duplicates.get(position) instanceof Integer) {

            return 0; // Row type 1
        } else {

            return 1; // Row type 2
        }
    }

    @SuppressWarnings({"NullableProblems", "unnecessarycast"})
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Clearing the text, image, checkbox and listener stops a reused holder from showing or
        // reporting the previous item. The listener is removed before setChecked(false), so the
        // reset does not mark the old Duplicate as unchecked.
        if (holder instanceof ViewHolder1) {
            ((ViewHolder1) holder).groupNumber.setText("");
        } else if (holder instanceof ViewHolder2) {
            ((ViewHolder2) holder).name.setText("");
            ((ViewHolder2) holder).size.setText("");
            ((ViewHolder2) holder).path.setText("");
            ((ViewHolder2) holder).image.setImageDrawable(null);
            ((ViewHolder2) holder).checked.setOnCheckedChangeListener(null);
            ((ViewHolder2) holder).checked.setChecked(false);
        }
        super.onViewRecycled(holder);
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {

        TextView groupNumber;

        ViewHolder1(View itemView) {
            super(itemView);

            groupNumber = itemView.findViewById(R.id.groupNumber);
        }
    }

    /**
     * Holds the file row views; play is the overlay that the video branch shows once a thumbnail
     * has loaded.
     */
    class ViewHolder2 extends RecyclerView.ViewHolder {

        TextView name;
        TextView size;
        TextView path;
        ImageView image;
        ImageView play;
        AppCompatCheckBox checked;

        @SuppressLint("WrongViewCast")
        ViewHolder2(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
            path = itemView.findViewById(R.id.path);
            play = itemView.findViewById(R.id.play);
            image = itemView.findViewById(R.id.image);
            checked = itemView.findViewById(R.id.checked);
        }
    }
}
