/*
 * Builds the rows of the file browser list. Each row shows an icon and a name; folders and Up use
 * their drawable scaled to a square, and files show the thumbnail stored on their entry.
 * ThumbnailLoader writes decoded bitmaps into the entries through setThumbnail. The icon size
 * grows with the smaller side of the screen in dp.
 */
package com.tortaren.newpuzzle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortaren.R;

import java.util.ArrayList;
import java.util.Comparator;

public class FileListAdapter extends ArrayAdapter<FileEntry> implements Filterable {
    ArrayList<FileEntry> allEntries = null;
    Context appContext;
    Context context;
    EntryFilter filter = null;
    ArrayList<FileEntry> filteredEntries = null;
    String filterText = "";
    /**
     * This is the same array the fragment holds in entries, so a thumbnail set here is seen by the
     * fragment and recycled by it.
     */
    FileEntry[] entries;
    LayoutInflater inflater = null;
    private int placeholderColor = Color.rgb(155, 155, 155);
    private int[] rowColors = new int[]{Color.rgb(255, 255, 203), Color.rgb(204, 255, 154)};
    int rowLayoutId;
    public int selectedPosition = -1;
    private ArrayList<ThumbnailUpdate> thumbnailQueue = new ArrayList<>();
    /**
     * The default is 64. It becomes 96 when the smaller screen side is over 600 dp and 128 when it
     * is over 720 dp.
     */
    int thumbnailSize = 64;

    private class EntryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
        }
    }

    static class ViewHolder {
        ImageView icon;
        TextView label;
    }

    /**
     * The position is an index into entries, which matches the list position because the adapter
     * is built over that same array.
     */
    void setThumbnail(ThumbnailUpdate update) {
        this.entries[update.getPosition()].thumbnail = update.getBitmap();
    }

    public FileListAdapter(Context context, int layoutId, FileEntry[] entries) {
        super(context, layoutId, entries);
        this.rowLayoutId = layoutId;
        this.context = context;
        this.entries = entries;
        this.appContext = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        // Bigger icons on larger screens
        float dps = Math.min(((float) width) / density, ((float) height) / density);
        if (dps > 720.0f) {
            this.thumbnailSize = 128;
        } else if (dps > 600.0f) {
            this.thumbnailSize = 96;
        }
        // The cast requires the context to be an Activity; the fragment passes getActivity().
        this.inflater = ((Activity) context).getLayoutInflater();
    }

    /**
     * The drawable must be a BitmapDrawable. It is stretched to size×size without keeping its
     * aspect ratio.
     */
    private Drawable loadScaledDrawable(int resourceId, int size) {
        Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) this.appContext.getResources().getDrawable(resourceId)).getBitmap(), size, size, false);
        return new BitmapDrawable(this.appContext.getResources(), bitmap);
    }

    @Override
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new EntryFilter();
        }
        return this.filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows keep their views in a ViewHolder stored as the tag, and recycled rows read them
        // back instead of searching again.
        if (convertView == null) {
            convertView = this.inflater.inflate(this.rowLayoutId, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.icon);
            holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.label = convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        holder.icon.setPadding(8, 8, 8, 8);
        // A file whose thumbnail is still null shows no image until the loader sets one and
        // refreshes the list.
        if (this.entries[position].isFile) {
            holder.icon.setImageBitmap(this.entries[position].thumbnail);
        } else {
            holder.icon.setImageDrawable(loadScaledDrawable(this.entries[position].iconRes, this.thumbnailSize));
        }
        holder.label.setText(this.entries[position].name);
        return convertView;
    }

    @Override
    public void sort(Comparator<? super FileEntry> comparator) {
        super.sort(comparator);
    }
}
