/*
 * A full-screen dialog with two lists for filtering items. The main list shows an All row followed
 * by four category rows with counts, and picking a category fills the second list with that
 * category's entries. populateFolders reads currentFolder and folderData, so both must be set
 * before it runs; it also restores the previous main selection and fills the second list through
 * selectFolderType. loadFolders clears the main list and requests the folder listing from the API,
 * handing the reply to DeviceListCallback. parseFolderItems turns one nested JSON object into
 * FolderItem rows.
 */
package com.mideto;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderFilterDialog extends Dialog {
    public static final int NO_SELECTION = 0;
    public final RecyclerView mainFolderList;
    public final RecyclerView secondFolderList;
    public final FolderAdapter mainAdapter = new FolderAdapter(true);
    public final FolderAdapter secondAdapter = new FolderAdapter(false);
    public ValueCountSorter folderData;
    public FileListAdapter currentFolder;
    public CompositeCallback folderAdapter;

    public int selectedType;

    public FolderFilterDialog(@NonNull Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_waveform_filter);
        // A transparent window background and a MATCH_PARENT width and height (-1) let the
        // dialog's layout fill the screen with its own drawing.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(-1, -1);

        // RecyclerView
        this.mainFolderList = findViewById(R.id.mainFolderList);
        this.mainFolderList.setLayoutManager(new LinearLayoutManager(activity));
        this.secondFolderList = findViewById(R.id.secondFolderList);
        this.secondFolderList.setLayoutManager(new LinearLayoutManager(activity));

        // Back
        View backLayout = findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new DialogClickListener(this, 18));

    }

    /**
     * Only the key equal to folderKey is read. Each name in its nested object becomes a FolderItem
     * with that name's int as its count, so an absent key gives an empty list.
     */
    public static ArrayList parseFolderItems(final JSONObject icon, final String folderKey) {
        final ArrayList<FolderItem> folderItems = new ArrayList<>();
        Iterator<String> keys = icon.keys();

        try {
            while (keys.hasNext()) {
                String folderName = keys.next();
                if (folderName.equals(folderKey)) {
                    JSONObject fileObj = icon.getJSONObject(folderName);
                    JSONArray names = fileObj.names();

                    for (int j = 0; j < names.length(); j++) {
                        final String item = names.getString(j);
                        final int count = fileObj.getInt(item);
                        folderItems.add(new FolderItem(item, count, 1));
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error is rethrown wrapped in a RuntimeException. The return after it is never
            // reached and only satisfies the compiler.
            ErrorUtils.throwRuntime(e);
            return null;
        }
        return folderItems;
    }

    public final void loadFolders(FileListFilter.FolderSelection folderSelection, boolean isLocal) {
        // Clears the main list, then queues the listFolders call. The reply goes through
        // CallbackAdapter2 with code 17 to a DeviceListCallback holding this dialog, the selection
        // and isLocal.
        mainAdapter.setContents("", null);
        DeviceListCallback callback = new DeviceListCallback(this, folderSelection, isLocal);
        ApiHelper.enqueueRequest(
                ApiClient.createService(null).listFolders(), new CallbackAdapter2(callback, 17), false);
    }

    public final void populateFolders(FileListFilter.FolderSelection folderSelection) {

        mainAdapter.setContents("", null);

        FileListAdapter value = currentFolder;
        ArrayList folderList = new ArrayList();

        // Row positions match the cases in selectFolderType. Row 0 is All, with the count of every
        // file in currentFolder, and rows 1 to 4 take the sizes of ascendingItems,
        // descendingItems, unusedItems and otherItems.
        folderList.add(new FolderItem(
               App.getStringResource(R.string.all), value.fileItems.size(),
               1));

        folderList.add(
                new FolderItem(App.getStringResource(R.string.by_maker),
                        folderData.ascendingItems.size(), 0));
        folderList.add(
                new FolderItem(App.getStringResource(R.string.by_year),
                        folderData.descendingItems.size(), 0));
        folderList.add(new FolderItem(
                App.getStringResource(R.string.by_creation_date),
                folderData.unusedItems.size(),
                0));
        folderList.add(new FolderItem(App.getStringResource(R.string.by_signal),
                folderData.otherItems.size(), 0));
        mainAdapter.setContents("", folderList);

        // Main Folder list
        mainFolderList.setAdapter(mainAdapter);
        // Each adapter gets its listener after setAdapter, tagged 0 for the main list and 1 for
        // the second.
        mainAdapter.listener = new CloudListener(this, 0);

        // Second Folder list
        secondFolderList.setAdapter(secondAdapter);
        secondAdapter.listener = new CloudListener(this, 1);

        // Set previous selection
        if (!folderSelection.mainFolder.isEmpty()) {
            // mainFolder holds the row number as a decimal string, so "2" selects the by-year row
            // and loads descendingItems into the second list. A non-numeric value is ignored and
            // leaves the selection as it was.
            try {
                final int getInt = Integer.parseInt(folderSelection.mainFolder);
                mainAdapter.selectedIndex = getInt;
                mainAdapter.notifyDataSetChanged();
                selectFolderType(getInt);

            } catch (Exception e) {
                // Do nothing
            }
        }

    }

    /**
     * Types 1 to 4 load ascendingItems, descendingItems, unusedItems or otherItems into the second
     * list, keyed by the type as text, such as "3". Type 0 (All) or any other value leaves both
     * the second list and selectedType unchanged.
     */
    public final void selectFolderType(int type) {
        switch (type) {
            case 1:
                selectedType = 1;
                // Folder type
                String folderType = "" + selectedType;
                ArrayList ascendingItems = folderData.ascendingItems;
                // Prepare panel
                secondAdapter.setContents(folderType, ascendingItems);
                break;

            case 2:
                selectedType = 2;
                // Folder type
                folderType = "" + selectedType;
                ArrayList descendingItems = folderData.descendingItems;
                // Prepare panel
                secondAdapter.setContents(folderType, descendingItems);
                break;

            case 3:
                selectedType = 3;
                // Folder type
                folderType = "" + selectedType;
                ArrayList unusedItems = folderData.unusedItems;
                // Prepare panel
                secondAdapter.setContents(folderType, unusedItems);
                selectedType = 3;
                break;

            case 4:
                selectedType = 4;
                // Folder type
                folderType = "" + selectedType;
                ArrayList otherItems = folderData.otherItems;
                // Prepare panel
                secondAdapter.setContents(folderType, otherItems);
                break;

        }
    }

    public final void showLocalSelection(boolean isLocal) {
        // Both buttons are hidden first, so exactly one is visible afterward.
        findViewById(R.id.btnLocalSelection).setVisibility(View.GONE);
        findViewById(R.id.btnCloudSelection).setVisibility(View.GONE);
        if (isLocal) {
            findViewById(R.id.btnLocalSelection).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnCloudSelection).setVisibility(View.VISIBLE);
        }
    }

}
