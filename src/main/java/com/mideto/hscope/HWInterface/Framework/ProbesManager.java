/*
 * Keeps the shared list of probe configurations. It loads them from preferences or from two
 * defaults, merges imported ones, saves them, and splits them into four group arrays by thickness.
 * Construction runs initialize, which loads the list, puts an x1 probe first if needed and calls
 * rebuildGroups. rebuildGroups fills the arrays and sends code 1602 to each registered listener.
 * saveProbes stores the list and then rebuilds the groups. The static accessors create the
 * instance when it is missing and read the arrays, and event 305 clears the lists and drops the
 * singleton.
 */
package com.mideto.hscope.HWInterface.Framework;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mideto.AdviceDialog;
import com.mideto.ChannelConfig4;
import com.mideto.DocumentStorage;
import com.mideto.FileUtils;
import com.mideto.PrefsStore;
import com.mideto.ValueListener;
import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ProbesManager implements ValueListener {

public static volatile ProbesManager instance;

/**
 * Each listener receives setSize(1602) after every rebuildGroups; the list is cleared on reset.
 */
public final ArrayList<ValueListener> listeners = new ArrayList<>();

public volatile ChannelConfig4[] firstProbes;		// Thickness 0 | 2
public volatile ChannelConfig4[] secondProbes;		// Thickness 1 | 2
public volatile ChannelConfig4[] thirdProbes;		// Thickness 2
public volatile ChannelConfig4[] fourthProbes;		// Thickness 3 | 2
/**
 * Holds every probe in probeList order, whatever its thickness. Both saveProbes and rebuildGroups
 * refresh it.
 */
public volatile ChannelConfig4[] allProbes;

public volatile ArrayList<ChannelConfig4> probeList = new ArrayList<>();

public static final int[] typeOrder = {4, 7, 20, 9, 16, 8, 6, 12, 11, 22, 14, 17, 5, 13, 15, 18};

public static ProbesManager getInstance() {
if (null == instance) {
synchronized (ProbesManager.class) {
if (null == instance) {
instance = new ProbesManager();
}
}
}
return instance;
}

public ProbesManager() {
initialize();
App.addListener(this);
}

@Override
public final void setSize(final int v) {
switch(v) {
case 305: // reset
listeners.clear();
probeList.clear();
instance = null;
break;
}
}

public final void initialize() {
this.importProbes(null);
// Add x1 if it's not already in the list
if (!probeList.get(0).label.equals("x1")) {
probeList.add(0, new ChannelConfig4("x1", 0.0, 1.0));
}
// importProbes(null) does not rebuild the group arrays, so they are built here.
rebuildGroups();
}

/**
 * Has two modes. A null or empty value loads the saved probes, or the defaults, without saving. A
 * non-empty value merges into a copy, saves the result and reports duplicate labels.
 */
public final void importProbes(final String value) {
Gson gson = new Gson();
ArrayList<String> probesList;
// If no probes passed, load the saved probes or the defaults
if (value == null || value.isEmpty()) {
String savedProbes = PrefsStore.getString2("config_probes", "");
if (savedProbes.isEmpty()) {
ArrayList<ChannelConfig4> defaults = new ArrayList<>();
defaults.add(new ChannelConfig4("x1", 0.0, 1.0));
defaults.add(new ChannelConfig4("x10", 0.0, 10.0));
// The defaults are not saved here, so preferences stay empty until saveProbes runs.
probeList = defaults;
return;
}
probesList = gson.fromJson(savedProbes, new TypeToken<ArrayList<String>>() {}.getType());
probeList.clear();
for (String s : probesList) {
ChannelConfig4 probe = new ChannelConfig4(s);
if (!probe.label.isEmpty()) {
probeList.add(probe);
}
}
} else {
try {
// Works on a copy, so probeList is replaced only after the whole input has parsed. A
// JsonParseException leaves probeList as it was.
ArrayList<ChannelConfig4> tmp = new ArrayList<>(probeList);
probesList = gson.fromJson(value, new TypeToken<ArrayList<String>>() {}.getType());
String duplicates = "";
for (String s : probesList) {
ChannelConfig4 probe = new ChannelConfig4(s);
if (!probe.label.isEmpty()) {
// Check if a probe with the same name already exists
boolean membro = false;
if (!tmp.isEmpty()) {
for (ChannelConfig4 c : tmp) {
// Labels must match exactly. The existing probe is kept, and the label joins a comma-separated
// report such as "x1, x10".
if (c.label.equals(probe.label)) {
membro = true;
if (!duplicates.isEmpty()) duplicates += ", ";
duplicates += probe.label;
break;
}
}
}
if (!membro) {
tmp.add(probe);
}
}
}
probeList = tmp;
// Save probes to preferences
saveProbes();

// Show advice about duplicates
if (!duplicates.isEmpty()) {
// Shown after saving, so the probes that are not duplicates are already stored.
AdviceDialog.showAdvice(MainActivity.getInstance(), 0, null, "Probes not imported (existing):<br/>" + duplicates, null, null);
return;
}

} catch (JsonParseException ex) {
// Malformed input is ignored
}
}
}

/**
 * Counts first, then allocates arrays of exact size and fills them. Thickness 2 goes into all four
 * groups: probes with thickness 0, 2 and 3 give first 2, second 1, third 1 and fourth 2.
 */
public final void rebuildGroups() {
// Count the probes of each group
int first = 0;
int second = 0;
int third = 0;
int fourth = 0;
for (ChannelConfig4 probe : probeList) {
if (probe.thickness == 0 || probe.thickness == 2) {
first++;
}
if (probe.thickness == 1 || probe.thickness == 2) {
second++;
}
if (probe.thickness == 2) {
third++;
}
if (probe.thickness == 3 || probe.thickness == 2) {
fourth++;
}
}
// New arrays replace the old ones, so a reader holding an old array keeps its earlier contents.
firstProbes = new ChannelConfig4[first];
secondProbes = new ChannelConfig4[second];
thirdProbes = new ChannelConfig4[third];
fourthProbes = new ChannelConfig4[fourth];
// Fill the probe arrays
int i = 0;
for (ChannelConfig4 probe : probeList) {
if (probe.thickness == 0 || probe.thickness == 2) {
firstProbes[i++] = probe;
}
}
i = 0;
for (ChannelConfig4 probe : probeList) {
if (probe.thickness == 1 || probe.thickness == 2) {
secondProbes[i++] = probe;
}
}
i = 0;
for (ChannelConfig4 probe : probeList) {
if (probe.thickness == 2 || probe.thickness == 2) {
thirdProbes[i++] = probe;
}
}
i = 0;
for (ChannelConfig4 probe : probeList) {
if (probe.thickness == 3 || probe.thickness == 2) {
fourthProbes[i++] = probe;
}
}
allProbes = probeList.toArray(new ChannelConfig4[0]);
if (listeners != null && listeners.size() > 0) {
for (ValueListener listener : listeners) {
if (listener != null) {
// 1602 tells listeners that the probe set changed.
listener.setSize(1602); // probes changed
}
}
}
}

// Save probes to preferences and optionally to file
public final void saveProbes() {
// Create a JSON representation of the probes
StringBuilder jsonBuilder = new StringBuilder("[");
Gson gson = new Gson();
for (ChannelConfig4 probe : probeList) {
jsonBuilder.append(gson.toJson(probe.label + "|" + probe.scale + "|" + probe.offset + "|" + probe.mode + "|" + probe.active + "|" + probe.inverted + "|" +
probe.thickness + "|" + probe.position)).append(",");
}
// Each probe is a Gson-encoded string with its fields in the order
// label|scale|offset|mode|active|inverted|thickness|position. The trailing comma is cut before the
// closing bracket.
String jsonData = jsonBuilder.substring(0, jsonBuilder.length() - 1) + "]";
// Save to preferences
PrefsStore.putString2("config_probes", jsonData);
// Update allProbes array
allProbes = probeList.toArray(new ChannelConfig4[0]);
// If storage permission is granted, also save to file
if (FileUtils.checkStoragePermission(false)) {
// Create the config file
File file = FileUtils.createFile("", "Probes", "cfg");
// Without a file the groups are rebuilt and nothing is written
if (file == null) {
// Without a file, the groups are rebuilt here and the method returns, so the rebuild at the end
// does not run a second time.
rebuildGroups();
return;
}
// Write JSON data to the file
try {
FileOutputStream fos = new FileOutputStream(file);
fos.write(jsonData.getBytes());
fos.close();
} catch (IOException e) {
e.printStackTrace();
}
// Copy the file to the Documents folder
if (DocumentStorage.isScopedStorage()) {
String source = file.getPath();
DocumentStorage.copyFileToDocuments(source, null, "Probes.cfg");
}
}
// Rebuild probe groups
rebuildGroups();
}

/**
 * Id -1 reads the whole list and ids 0 to 3 read a group. An index past the end is clamped to the
 * last element. For example, id 2 with an empty third group and index 0 sets the index to -1;
 * since -1 passes none of the later checks, the result is null. A negative index also gives null.
 */
public static ChannelConfig4 getProbe(final int id, int index) {
if (instance == null) instance = new ProbesManager();
// The index is clamped to the group; an empty group falls through to the next one
switch (id) {
case -1:
if (index >= instance.allProbes.length) index = instance.allProbes.length - 1;
if (index >= 0) return instance.allProbes[index];
case 0:
if (index >= instance.firstProbes.length) index = instance.firstProbes.length - 1;
if (index >= 0) return instance.firstProbes[index];
case 1:
if (index >= instance.secondProbes.length) index = instance.secondProbes.length - 1;
if (index >= 0) return instance.secondProbes[index];
case 2:
if (index >= instance.thirdProbes.length) index = instance.thirdProbes.length - 1;
if (index >= 0) return instance.thirdProbes[index];
case 3:
if (index >= instance.fourthProbes.length) index = instance.fourthProbes.length - 1;
if (index >= 0) return instance.fourthProbes[index];
break;
}
return null;
}

/**
 * Any id other than 0 to 3, including -1, gives 0.
 */
public static int countProbes(final int id) {
if (instance == null) instance = new ProbesManager();
switch (id) {
case 0:
return instance.firstProbes.length;
case 1:
return instance.secondProbes.length;
case 2:
return instance.thirdProbes.length;
case 3:
return instance.fourthProbes.length;
}
return 0;
}

/**
 * Reads probeList directly rather than the group arrays. It includes probes with the given
 * thickness plus every thickness-2 probe, so passing 2 returns only the thickness-2 probes.
 */
public static String[] getProbeNames(final int thickness) {
if (instance == null) instance = new ProbesManager();
int cnt = 0;
for (ChannelConfig4 probe : instance.probeList) {
if (probe.thickness == thickness || probe.thickness == 2) {
++cnt;
}
}
String[] retval = new String[cnt];
cnt = 0;
for (ChannelConfig4 probe : instance.probeList) {
if (probe.thickness == thickness || probe.thickness == 2) {
retval[cnt++] = probe.label;
}
}
return retval;
}

}
