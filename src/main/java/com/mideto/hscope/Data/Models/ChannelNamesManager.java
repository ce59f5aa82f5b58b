/*
 * Keeps one shared, sorted list of named channel entries, built by merging a list saved in
 * preferences with a built-in default set. On construction it decodes the saved string, falls back
 * to the defaults when nothing was decoded, and then writes the list back to preferences and, when
 * storage permission allows, to a Channel_Names.cfg file. importFromFile sends text read from a
 * document through the same merge and then saves. The object registers with App, so event 305
 * clears the list and drops the singleton, and the next getInstance call builds and reloads a
 * fresh one.
 */
package com.mideto.hscope.Data.Models;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mideto.DocumentStorage;
import com.mideto.FileUtils;
import com.mideto.PrefsStore;
import com.mideto.ProtocolEntry;
import com.mideto.TaskComparator;
import com.mideto.ValueListener;
import com.mideto.hscope.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class ChannelNamesManager implements ValueListener {

/**
 * Created lazily by getInstance with double-checked locking; volatile, so other threads see the
 * object only once it is fully constructed.
 */
public static volatile ChannelNamesManager instance;

/**
 * Sorted with TaskComparator after each load. Names stay unique because loadChannels only appends
 * names that are not already present.
 */
public volatile ArrayList<ProtocolEntry> channels = new ArrayList<>();

public static ChannelNamesManager getInstance() {
if (null == instance) {
synchronized (ChannelNamesManager.class) {
if (null == instance) {
instance = new ChannelNamesManager();
}
}
}
return instance;
}

public ChannelNamesManager() {
channels.clear();
// Load from preferences or fallback to default
String savedNames = PrefsStore.getString2("config_ch_names", "");
// An empty saved string makes loadChannels return at once, which leaves the list empty so that the
// defaults below are used.
loadChannels(savedNames);
// If no channels loaded, use default
if (channels.isEmpty()) {
// Assigns a new list object rather than filling the one that was cleared.
channels = createDefaultChannels();
}
// Read the channels and save them
validate();

// Registration is what lets setSize receive the app-wide reset code.
App.addListener(this);
}

@Override
public final void setSize(final int v) {
// Only code 305 is acted on; every other code is ignored.
switch(v) {
case 305: // reset
channels.clear();
// With the singleton cleared, the next getInstance constructs a new manager that reloads from
// preferences.
instance = null;
break;
}
}

/**
 * Does a linear scan with an exact, case-sensitive name match and skips null entries. An empty
 * list gives false.
 */
public static boolean containsChannel(String name, ArrayList<ProtocolEntry> items) {
for (ProtocolEntry item : items) {
if (item != null && item.name.equals(name)) {
return true;
}
}
return false;
}

/**
 * Builds a new list on each call, so callers may change it. The result is sorted before it is
 * returned, so its order comes from TaskComparator, not from the order of these calls.
 */
public static ArrayList<ProtocolEntry> createDefaultChannels() {
ArrayList<ProtocolEntry> result = new ArrayList<>();
result.add(new ProtocolEntry("CKP", "Crankshaft Position Sensor"));
result.add(new ProtocolEntry("CMP", "Camshaft Position Sensor"));
result.add(new ProtocolEntry("COP", "Coil on Plug"));
result.add(new ProtocolEntry("CAN-H", "Controller Area Network - High"));
result.add(new ProtocolEntry("CAN-L", "Controller Area Network - Low"));
result.add(new ProtocolEntry("KL", "K-line bus"));
result.add(new ProtocolEntry("LIN", "Local Interconnect Network Bus"));
result.add(new ProtocolEntry("INJ", "Injectors"));
result.add(new ProtocolEntry("P-IGN", "Primary Ignition"));
result.add(new ProtocolEntry("S-IGN", "Secondary Ignition"));
result.add(new ProtocolEntry("IGN-T", "Ignition Trigger"));
result.add(new ProtocolEntry("IGN-C", "Ignition Current"));
result.add(new ProtocolEntry("COMP", "Compression"));
result.add(new ProtocolEntry("RC", "Relative Compression"));
result.add(new ProtocolEntry("RC-V", "Relative Compression - Voltage Drop"));
result.add(new ProtocolEntry("PURG", "Purge - Duty Cycle"));
result.add(new ProtocolEntry("MAP", "Manifold Absolute Pressure"));
result.add(new ProtocolEntry("MAF", "Mass Air Flow"));
result.add(new ProtocolEntry("IAT", "Intake-air Temperature"));
result.add(new ProtocolEntry("AF", "Air Fuel Ratio / O2 Heater"));
result.add(new ProtocolEntry("EGR", "Exhaust Gas Recirculation Stepper"));
result.add(new ProtocolEntry("PRES", "Pressure Pulse"));
result.add(new ProtocolEntry("GND", "Ground"));
result.add(new ProtocolEntry("PWR", "Power"));
result.add(new ProtocolEntry("RAIL", "Rail Pressure"));
result.add(new ProtocolEntry("BOOST", "Boost Pressure"));
result.add(new ProtocolEntry("BAT-D", "Battery Drain Current"));
result.add(new ProtocolEntry("FUEL", "Fuel Pump Current"));
result.add(new ProtocolEntry("ALT", "Alternator AC Ripples"));
result.add(new ProtocolEntry("ALTD", "Alternator - Duty Cycle"));
result.add(new ProtocolEntry("VVT", "Variable Valve Timing - Duty Cycle"));
result.add(new ProtocolEntry("5V", "5v Ref"));
result.add(new ProtocolEntry("WSS", "Wheel Speed"));
result.add(new ProtocolEntry("TP", "Throttle Position"));
result.add(new ProtocolEntry("TTVA", "Transmission Throttle Valve Actuation"));
result.add(new ProtocolEntry("APP", "Accelerator Pedal Position"));
result.add(new ProtocolEntry("ECT", "Engine Coolant Temperature"));
result.add(new ProtocolEntry("O2", "Oxygen Sensor"));
result.add(new ProtocolEntry("VSS", "Vehicle Speed Sensor"));
result.add(new ProtocolEntry("UART", "Universal Asynchronous Receiver/Transmitter"));
result.add(new ProtocolEntry("KS", "Knock Sensor"));
result.add(new ProtocolEntry("CLK", "Clock"));
result.add(new ProtocolEntry("CYL-P", "In-cylinder Pressure"));
result.add(new ProtocolEntry("X1", "HS-ACCEL Standard Channel"));
result.add(new ProtocolEntry("X2", "HS-ACCEL Standard Channel"));
result.add(new ProtocolEntry("LEFT", "In-cylinder Pressure"));
result.add(new ProtocolEntry("RIGHT", "Dynamic Balancing"));
// Sort the channels using the TaskComparator
Collections.sort(result, new TaskComparator());
return result;
}

// Save channels to preferences and optionally to file
public final void save() {
// Create a JSON representation of the channels
StringBuilder jsonBuilder = new StringBuilder("[");
for (ProtocolEntry channel : channels) {
// Each entry becomes one quoted string of the form name|unit|enabled, giving the JSON
// array-of-strings shape that loadChannels parses.
jsonBuilder.append("\"" + channel.name + "|" + channel.unit + "|" + channel.enabled + "\"").append(",");
}
// Drops the trailing comma before the closing bracket, so two entries give
// ["A|x|true","B|y|false"].
String jsonData = jsonBuilder.substring(0, jsonBuilder.length() - 1) + "]";

// Save to preferences
PrefsStore.putString2("config_ch_names", jsonData);

// If storage permission is granted, also save to file
if (FileUtils.checkStoragePermission(false)) {
// Create the config file
File file = FileUtils.createFile("", "Channel_Names", "cfg");
// Save data to the file
if (file != null) {
// Write JSON data to the file
try {
FileOutputStream fos = new FileOutputStream(file);
fos.write(jsonData.getBytes());
fos.close();
} catch (IOException e) {
// A failed write is only printed. The preferences copy is already stored, and the copy to
// Documents below still runs.
e.printStackTrace();
}

// Copy the file to the Documents folder
if (DocumentStorage.isScopedStorage()) {
String source = file.getPath();
DocumentStorage.copyFileToDocuments(source, null, "Channel_Names.cfg");
}
}
}
}

// Load channels from a JSON string
public final void loadChannels(String jsonChannels) {
if (jsonChannels == null || jsonChannels.isEmpty()) {
return;
}
Gson gson = new Gson();
ArrayList<ProtocolEntry> decodedChannels = new ArrayList<>();

try {
// Expects a JSON array of strings. Each string is decoded by ProtocolEntry's string constructor,
// and entries whose name comes out empty are dropped.
ArrayList<String> channelsList = gson.fromJson(jsonChannels, new TypeToken<ArrayList<String>>() {}.getType());
for (String channel : channelsList) {
ProtocolEntry pe = new ProtocolEntry(channel);
if (!pe.name.isEmpty()) {
decodedChannels.add(pe);
}
}
} catch (JsonSyntaxException ex) {
// Malformed JSON abandons the whole load before anything is added, so the current list is left
// untouched.
return;
}
// Append channels that are not already in the list
for (ProtocolEntry pe : decodedChannels) {
// An entry already in the list wins over an imported one with the same name; within the import,
// the first occurrence of a name wins.
if (!containsChannel(pe.name, channels)) {
channels.add(pe);
}
}
// Append default channels that are not already in the list
ArrayList<ProtocolEntry> defaultChannels = createDefaultChannels();
// Makes sure every default name is present, so loading a partial list never removes a default
// channel.
for (ProtocolEntry pe : defaultChannels) {
if (!containsChannel(pe.name, channels)) {
channels.add(pe);
}
}
// Sort the channels using the TaskComparator
Collections.sort(channels, new TaskComparator());
}

// Import channel names
public final boolean importFromFile(DocumentFile uri) {
// Rejects a null reference, a document that does not exist, and a directory.
if (uri == null || !uri.exists() || !uri.isFile()) {
return false;
}
String value = DocumentStorage.readText(uri);
// Returns true as soon as the text is non-empty; loadChannels does not report a parse failure back
// to this method.
if (!value.isEmpty()) {
loadChannels(value);
save();
return true;
}
return false;
}

// Read each channel's flag, then save the list
public final void validate() {
for (ProtocolEntry entry : channels) {
boolean enabled = entry.enabled;
}
save();
}

}
