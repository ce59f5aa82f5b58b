/*
 * Shows recording files as a RecyclerView list whose position 0 is a header and whose later
 * positions map to filteredItems at position minus one. reload scans directory for files, wraps
 * them as RecordingInfo in filterState.items and, for local folders, stores the filter choice,
 * refills filteredItems through filterState.filter and notifies the view. onCreateViewHolder
 * builds a header or item holder by view type. onBindViewHolder fills it from the shared fields
 * showSearch and filterState, giving each button a listener that carries the adapter, the
 * recording and an action number.
 */
package com.mideto;

import android.graphics.Paint;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

import java.io.File;
import java.util.ArrayList;

/**
 * fileItems and filteredItems are raw ArrayLists, and binding casts each filteredItems entry to
 * RecordingInfo, so only that type may be stored there.
 */
public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public SampleListener selection = null;
    /**
     * directory is compared to "Logger" when holders are built, and together with extension it
     * decides which files reload accepts; a null extension in reload accepts every file.
     */
    public String directory, extension;
    public Session listener;
    public boolean showFavorites = true;
    /**
     * Read on each header bind to show or hide the close button.
     */
    public boolean showSearch = true;
    /** Whether the import dialog offers the import from a shared code. */
    public boolean sharerImport = true;

    /**
     * Delegates to setup; extension must not be null here, because setup calls equals on it.
     */
    public FileListAdapter(String directory, String extension, Session listener) {
        setup(directory, extension, listener);
    }

    /**
     * Replaces directory, extension and session; the list contents stay unchanged until reload
     * runs.
     */
    public final void setup(String directory, String extension, Session listener) {
        this.directory = directory;
        this.extension = extension;
        this.listener = listener;
        extension.equals("zip");
        this.extension.equals("csv");
    }

    /**
     * Looks up every child view of one recording row once, so later binds only change contents and
     * listeners; the details open and hide buttons share the VisibilityToggleListener type, told
     * apart by 0 and 1.
     */
    public static class FileItemViewHolder extends RecyclerView.ViewHolder {
        public final static int VIEW_TYPE_ITEM = 0;

        public final TextView title1;
        public final TextView title2;
        public final TextView title3;
        public final TextView title4;
        public final TextView additionalText;
        public final TextView notesText;
        public final TextView imageCountText;
        public final View youtubeButton;
        public final View editButton;
        public final View detailsEditButton;
        public final View cameraButton;
        public final View galleryButton;
        public final View deleteButton;
        public final View favoriteButton;
        public final View shareButton;
        public final ImageView waveformPreview;
        public final ImageView testResultImage;
        public final View detailsOpenButton;
        public final View buttonLine;
        public final View root;

        public FileItemViewHolder(View view) {
            super(view);

            root = view;

            title1 = view.findViewById(R.id.title1);
            title2 = view.findViewById(R.id.title2);
            title3 = view.findViewById(R.id.title3);
            title4 = view.findViewById(R.id.title4);
            additionalText = view.findViewById(R.id.additionalText);
            notesText = view.findViewById(R.id.notesText);

            imageCountText = view.findViewById(R.id.imageCountText);
            youtubeButton = view.findViewById(R.id.youtubeBtn);
            editButton = view.findViewById(R.id.editBtn);
            detailsEditButton = view.findViewById(R.id.detailsEditBtn);
            cameraButton = view.findViewById(R.id.cameraBtn);
            galleryButton = view.findViewById(R.id.galleryBtn);
            deleteButton = view.findViewById(R.id.delBtn);
            favoriteButton = view.findViewById(R.id.favBtn);
            shareButton = view.findViewById(R.id.shareBtn);

            waveformPreview = view.findViewById(R.id.waveformPreview);
            testResultImage = view.findViewById(R.id.testResultImage);
            detailsOpenButton = view.findViewById(R.id.detailsOpenBtn);
            // Kept only as a local, since its one use is the toggle listener set below.
            final View hideBtn = view.findViewById(R.id.detailsHideBtn);
            buttonLine = view.findViewById(R.id.line3);

            detailsOpenButton.setOnClickListener(new VisibilityToggleListener(this, 0));
            hideBtn.setOnClickListener(new VisibilityToggleListener(this, 1));
        }
    }

    /**
     * The header row is created and bound under view type 1, the value getItemViewType returns for
     * position 0.
     */
    public static class FileHeaderViewHolder extends RecyclerView.ViewHolder {
        public final static int VIEW_TYPE_HEADER = 0;

        public final MaterialSpinner sortSpinner;
        public final TextView folderLabel;
        public final TextView itemCountText;
        public final ImageView importButton;
        public final ImageView closeButton;
        public final ImageView searchButton;

        public FileHeaderViewHolder(View view) {
            super(view);
            sortSpinner = view.findViewById(R.id.fileSortSpinner);
            folderLabel = view.findViewById(R.id.folderSpinner);
            importButton = view.findViewById(R.id.importBtn);
            searchButton = view.findViewById(R.id.searchBtn);
            itemCountText = view.findViewById(R.id.itemsNoText);
            closeButton = view.findViewById(R.id.closeBtn);

            closeButton.setOnClickListener(new ActionClickListener(2));
        }
    }

    /**
     * getItemViewType returns only 0 for rows and 1 for the header, so the null at the end is
     * reached only for any other type.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        switch (viewType) {
            case FileItemViewHolder.VIEW_TYPE_ITEM:
                android.view.View view = android.view.LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.file_listview_item, parent, false);
                FileItemViewHolder itemHolder = new FileItemViewHolder(view);
                // Logger rows have no test result image, so it is hidden once at creation and
                // stays hidden whenever the holder is reused.
                if (directory.equals("Logger"))
                    itemHolder.testResultImage.setVisibility(View.GONE);
                return itemHolder;

            case 1: // header
                android.view.View headerView = android.view.LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.file_listview_header, parent, false);
                FileHeaderViewHolder headerHolder = new FileHeaderViewHolder(headerView);

                // Set up sort spinner
                String[] items = MainActivity.getInstance().getResources().getStringArray(R.array.array_file_sort);
                StringListAdapter adapter = new StringListAdapter(MainActivity.getInstance(),
                        R.layout.spinner_dropdown_sortfile, items);
                headerHolder.sortSpinner.setAdapter(adapter);
                // Restores the saved sort choice, with index 2 passed as the default when
                // "file_sort" is not stored.
                headerHolder.sortSpinner.setSelectedIndex(FeatureFlags2.getInt2("file_sort", 2));
                headerHolder.sortSpinner.onItemSelectedListener = new CloudFolderCallback(this);
                headerHolder.sortSpinner.getPaint().setTextAlign(Paint.Align.LEFT);

                // Set up folder label (hidden for Logger)
                if (directory.equals("Logger")) {
                    headerHolder.folderLabel.setVisibility(View.GONE);
                } else {
                    setFolderLabel(headerHolder.folderLabel, headerHolder.itemCountText,
                            filterState.settings.typeFilter);
                    headerHolder.folderLabel.setOnClickListener(
                            new ReportClickListener(this, headerHolder, 0));
                    headerHolder.folderLabel.setVisibility(View.VISIBLE);
                }

                // Set up search/import buttons
                headerHolder.searchButton.setOnClickListener(
                        new ReportClickListener(this, headerHolder, 1));
                headerHolder.importButton.setOnClickListener(
                        new DialogClickListener(this, 23));

                return headerHolder;
        }
        return null;
    }

    /**
     * Switches on the holder's view type, so the header branch runs for position 0 and the item
     * branch for every other position.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1: { // header
                FileHeaderViewHolder headerHolder = (FileHeaderViewHolder) holder;
                // getItemCount adds one for the header, so this shows filteredItems.size(); for
                // example 7 recordings give 8 items and the text 7.
                headerHolder.itemCountText.setText("" + (getItemCount() - 1));
                if (showSearch) {
                    headerHolder.closeButton.setVisibility(View.VISIBLE);
                } else {
                    headerHolder.closeButton.setVisibility(View.GONE);
                }
                break;
            }
            case FileItemViewHolder.VIEW_TYPE_ITEM: {
                // The last recording sits at position filteredItems.size() because the header
                // takes position 0; it gets the larger bottom margin and every other row the
                // smaller one, which also resets the margin on a reused holder.
                if (position == filteredItems.size()) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                    params.bottomMargin = Config.getSetting(30) * 2;
                    holder.itemView.setLayoutParams(params);
                } else {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                    params.bottomMargin = Config.getSetting(31) / 2;
                    holder.itemView.setLayoutParams(params);
                }

                FileItemViewHolder itemHolder = (FileItemViewHolder) holder;
                final android.view.View deleteButton = itemHolder.deleteButton;
                final android.view.View favoriteButton = itemHolder.favoriteButton;
                final android.view.View shareButton = itemHolder.shareButton;
                final ImageView waveformImage = itemHolder.waveformPreview;
                final ImageView testResultImage = itemHolder.testResultImage;

                final TextView line1 = itemHolder.title1;
                final TextView line2 = itemHolder.title2;
                final TextView line3 = itemHolder.title3;
                final TextView line4 = itemHolder.title4;
                final TextView additionalText = itemHolder.additionalText;
                final TextView notesText = itemHolder.notesText;
                final TextView imageCountText = itemHolder.imageCountText;

                final View youtubeButton = itemHolder.youtubeButton;

                final View importButton = itemHolder.editButton;
                final View importButton2 = itemHolder.detailsEditButton;
                final View cameraButton = itemHolder.cameraButton;
                final View galleryButton = itemHolder.galleryButton;
                final View detailsOpen = itemHolder.detailsOpenButton;
                final View itemView = itemHolder.root;
                final View buttonLine = itemHolder.buttonLine;

                // Shifts by one for the header: position 1 reads filteredItems index 0.
                RecordingInfo recordingInfo = (RecordingInfo) filteredItems.get(position - 1);

                String extension = recordingInfo.extension;
                String notes = recordingInfo.notes;
                String lineFile3 = recordingInfo.channelsText;
                boolean fromCloud = recordingInfo.fromCloud;

                // Only zip recordings show a waveform preview; cloud ones load their first picture
                // URL through Glide with a placeholder, and local ones start a BackgroundTask on
                // the file whose callback gets this holder.
                if (extension.equals("zip")) {
                    if (fromCloud) {
                        Glide.with(waveformImage.getContext())
                                .load(recordingInfo.cloudData.getPictureUrl(0))
                                .fitCenter()
                                .placeholder(R.drawable.scope_back_2)
                                .into(waveformImage);
                    } else {
                        File file = recordingInfo.file;
                        BackgroundTask backgroundTask = new BackgroundTask(file,
                                2, new CallbackAdapter2(itemHolder, 13));
                        backgroundTask.start();
                    }
                    waveformImage.setVisibility(View.VISIBLE);
                } else {
                    waveformImage.setVisibility(View.GONE);
                }

                line1.setText(Html.fromHtml(recordingInfo.title));
                // channelsText must be non-null, because isEmpty is called on it directly; notes may
                // be null.
                if (lineFile3.isEmpty()) {
                    line2.setVisibility(View.GONE);
                } else {
                    line2.setText(Html.fromHtml(lineFile3));
                    line2.setVisibility(View.VISIBLE);
                }
                line3.setText(Html.fromHtml(recordingInfo.oscText));

                additionalText.setText(Html.fromHtml(recordingInfo.makerText));
                if (notes == null || notes.isEmpty()) {
                    notesText.setVisibility(View.GONE);
                } else {
                    notesText.setText(Html.fromHtml(notes));
                    notesText.setVisibility(View.VISIBLE);
                }
                // Set before the compatibility check, so the delete action 5 stays attached for
                // invalid recordings too.
                deleteButton.setOnClickListener(new ClickActionHandler(this, recordingInfo, 5));
                detailsOpen.setVisibility(View.VISIBLE);
                buttonLine.setVisibility(View.GONE);
                // Invalid recordings are dimmed, get the same action for every click, hide the
                // favorite and youtube buttons, and return early, so the image count and
                // cloud/local buttons keep values from an earlier bind of this holder.
                if (!recordingInfo.compatible) {
                    itemView.setAlpha(0.5f);
                    youtubeButton.setVisibility(View.GONE);
                    favoriteButton.setVisibility(View.GONE);
                    shareButton.setOnClickListener(new ActionClickListener(1));
                    itemView.setOnClickListener(new ActionClickListener(1));
                    waveformImage.setOnClickListener(new ActionClickListener(1));
                    importButton.setOnClickListener(new ActionClickListener(1));
                    detailsOpen.setVisibility(View.GONE);
                    testResultImage.setImageResource(R.color.transparent);
                    return;
                }
                // Compatible rows reset alpha and their click listeners here, undoing what an
                // earlier bind of an invalid recording left on a reused holder.
                itemView.setAlpha(1f);
                shareButton.setOnClickListener(new WaveformClickListener(recordingInfo, 2));
                itemView.setOnClickListener(new ClickActionHandler(this, recordingInfo, 6));
                waveformImage.setOnClickListener(new ClickActionHandler(this, recordingInfo, 0));
                // A count of 0 or less hides the number, so only recordings with images show it.
                if (recordingInfo.imageCount > 0) {
                    imageCountText.setText("" + recordingInfo.imageCount);
                    imageCountText.setVisibility(View.VISIBLE);
                } else {
                    imageCountText.setVisibility(View.GONE);
                }
                // testResult 0 shows the good badge, 2 the bad badge, and any other value a
                // transparent image.
                if (recordingInfo.testResult == 0)
                    testResultImage.setImageResource(R.drawable.baseline_gpp_good_24);
                else if (recordingInfo.testResult == 2)
                    testResultImage.setImageResource(R.drawable.baseline_gpp_bad_24);
                else testResultImage.setImageResource(R.color.transparent);
                // Cloud recordings hide edit, camera, gallery, delete and share and instead show
                // the favorite button and a clickable author line; local recordings get the
                // opposite set.
                if (fromCloud) {
                    importButton.setVisibility(View.GONE);
                    importButton2.setVisibility(View.GONE);
                    cameraButton.setVisibility(View.GONE);
                    galleryButton.setVisibility(View.GONE);
                    favoriteButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                    line4.setText(Html.fromHtml(recordingInfo.authorText));
                    line4.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.GONE);

                    line4.setOnClickListener(new WaveformClickListener(recordingInfo, 0));

                } else { // not Cloud
                    importButton.setVisibility(View.VISIBLE);
                    importButton2.setVisibility(View.VISIBLE);
                    cameraButton.setVisibility(View.VISIBLE);
                    galleryButton.setVisibility(View.VISIBLE);
                    favoriteButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                    line4.setVisibility(View.GONE);
                }

                // Hidden first so a reused holder drops an earlier recording's button when this
                // one has no youtubeUrl.
                youtubeButton.setVisibility(View.GONE);
                // Youtube
                if (recordingInfo.youtubeUrl != null) {
                    youtubeButton.setVisibility(View.VISIBLE);
                    youtubeButton.setOnClickListener(new WaveformClickListener(recordingInfo, 1));
                }

                // Favourite
                if (recordingInfo.favourite) {
                    // Draws the favorite button for the recording's current favourite flag and
                    // gives it a listener holding that flag.
                    bindFavorite(itemHolder, recordingInfo, true);
                } else {
                    bindFavorite(itemHolder, recordingInfo, false);
                }

                // Each action button gets its own ClickActionHandler number, 1 to 4, on the same
                // recording.
                importButton.setOnClickListener(new ClickActionHandler(this, recordingInfo, 1));
                importButton2.setOnClickListener(new ClickActionHandler(this, recordingInfo, 2));
                cameraButton.setOnClickListener(new ClickActionHandler(this, recordingInfo, 3));
                galleryButton.setOnClickListener(new ClickActionHandler(this, recordingInfo, 4));
                // Overrides the visible state set earlier, so the details button stays only for
                // zip recordings.
                if (recordingInfo.extension.equals("zip")) {
                    detailsOpen.setVisibility(View.VISIBLE);
                } else detailsOpen.setVisibility(View.GONE);

                break;
            }
        }
    }

    /**
     * Sets the on or off drawable and a listener that holds the same favorite flag, so the click
     * handler gets the state the button currently shows.
     */
    public final void bindFavorite(FileItemViewHolder itemHolder, RecordingInfo item, boolean favorite) {
        final View favoriteButton = itemHolder.favoriteButton;
        if (favorite) {
            favoriteButton.setBackgroundResource(R.drawable.btn_fav_on_24);
        } else {
            favoriteButton.setBackgroundResource(R.drawable.btn_fav_off_24);
        }
        favoriteButton.setOnClickListener(
                new RequestClickListener(this, item, favorite, itemHolder));
    }

    /**
     * Leaves directory, extension and listener null; onCreateViewHolder calls equals on directory,
     * so setup must run before the list builds holders.
     */
    public FileListAdapter() {
    }

    /**
     * The icon reflects whether the current folder selection is local or cloud, and the label
     * shows the given folder name.
     */
    public final void setFolderLabel(TextView label, TextView icon, String folderName) {
        if (filterState.settings.isLocal)
            icon.setBackgroundResource(R.drawable.ic_folder);
        else
            icon.setBackgroundResource(R.drawable.ic_cloud);
        label.setText(folderName);
    }

    /**
     * reload replaces this with filterState.items itself, so both names refer to the same list.
     */
    public ArrayList fileItems = new ArrayList();
    /**
     * Filled by filterState.filter in reload; binding reads it at position minus one.
     */
    public ArrayList filteredItems = new ArrayList();
    public final FileListFilter filterState = new FileListFilter();

    @Override
    public final int getItemCount() {
        // One extra slot for the header at position 0, so an empty list still shows the header.
        return filteredItems.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        return position == 0
                ? 1
                : FileItemViewHolder.VIEW_TYPE_ITEM;
    }

    /**
     * Refills filterState.items in place, so fileItems and the filter share the same list
     * object.
     */
    public final void reload() {
        // Cleared first so a repeated reload does not add the same files twice.
        ArrayList allItems = filterState.items;
        allItems.clear();
        File[] files = FileUtils.listFiles(directory);
        int sortType = 0;
        // When listFiles returns null the list just stays empty.
        if (files != null) {
            for (File file : files) {
                // Keeps regular files whose extension matches, or any when extension is null, and
                // that are at least 22 bytes long; shorter files are skipped without notice.
                if (file.isFile() && (extension == null || FileUtils.getFileExtension(file).equals(extension))
                        && file.length() >= 22L) {
                    allItems.add(new RecordingInfo(file));
                }
            }
        }
        fileItems = allItems;
        // Only local folders refilter and notify here; for cloud folders fileItems changes but
        // filteredItems and the view stay as they were.
        if (filterState.settings.isLocal) {
            FileListFilter.FolderSelection settings = filterState.settings;
            try {
                // mainFolder is parsed as the filter id; for example "3" gives 3, while a
                // non-numeric or null value leaves 0.
                sortType = Integer.parseInt(settings.mainFolder);
            } catch (Exception e) {
                // keep 0 when the value is not a number
            }
            String typeFilter = filterState.settings.typeFilter;
            // Stores the id and type filter before filtering, under the keys "file_filter_id" and
            // "file_filter_val".
            FeatureFlags2.putInt2(sortType, "file_filter_id");
            FeatureFlags2.putString2("file_filter_val", typeFilter);

            filteredItems = filterState.filter(sortType, typeFilter);
            notifyDataSetChanged();
        }
    }
}
