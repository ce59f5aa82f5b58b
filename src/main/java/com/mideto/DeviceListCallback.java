/*
 * Fills a folder filter dialog from a JSON result. Key "0" holds a folder map whose entries become
 * type 1 items with their integer counts. Every other key becomes a type 0 item counted by the
 * size of its object. The items go into the main adapter, and both lists get their adapters and
 * listeners. When autoSelect is set and a main folder was requested, the matching main item is
 * selected and the second list is filled from that folder.
 */
package com.mideto;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceListCallback implements JsonResultListener {
   public final boolean autoSelect;
   public final FolderFilterDialog dialog;
   public final FileListFilter.FolderSelection request;

   public DeviceListCallback(FolderFilterDialog dialog, FileListFilter.FolderSelection request, boolean autoSelect) {
      this.dialog = dialog;
      this.request = request;
      this.autoSelect = autoSelect;
   }

   @Override
   public final void onJsonResult(int code, JSONObject result) {
      FolderFilterDialog dialog = this.dialog;
      FileListFilter.FolderSelection request = this.request;
      boolean autoSelect = this.autoSelect;
      FolderAdapter mainAdapter = dialog.mainAdapter;
      ArrayList items = new ArrayList<>();
      // Items follow the key order of result.keys().
      Iterator<String> keys = result.keys();

      try {
         while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals("0")) {
               JSONObject folder = result.getJSONObject(key);
               JSONArray names = folder.names();

               for (int i = 0; i < names.length(); i++) {
                  String name = names.getString(i);
                  int count = folder.getInt(name);
                  items.add(new FolderItem(name, count, 1));
               }
            } else {
               // A key whose value is not a JSON object raises JSONException here.
               int length = result.getJSONObject(key).length();
               items.add(new FolderItem(key, length, 0));
            }
         }
      } catch (JSONException e) {
         // A malformed result is passed to ErrorUtils.throwRuntime. The return is reached only if
         // that call returns, and the dialog is then left unchanged.
         ErrorUtils.throwRuntime(e);
         return;
      }

      mainAdapter.setContents("", items);
      dialog.mainFolderList.setAdapter(dialog.mainAdapter);
      dialog.mainAdapter.listener = new MultiCallback(dialog, 8, result);
      dialog.secondFolderList.setAdapter(dialog.secondAdapter);
      dialog.secondAdapter.listener = new CloudListener(dialog, 2);
      if (!request.mainFolder.isEmpty() && autoSelect) {
         FolderAdapter adapter = dialog.mainAdapter;
         String mainFolder = request.mainFolder;
         ArrayList adapterItems = adapter.items;
         int size = adapterItems.size();

         // The loop does not stop at the first match, so with duplicate names the last match stays
         // selected.
         for (int i = 0; i < size; i++) {
            if (((FolderItem) adapterItems.get(i)).name.equals(mainFolder)) {
               adapter.selectedIndex = i;
               adapter.notifyDataSetChanged();
            }
         }

         dialog.secondAdapter.setContents(request.mainFolder, FolderFilterDialog.parseFolderItems(result, request.mainFolder));
      }

   }
}
