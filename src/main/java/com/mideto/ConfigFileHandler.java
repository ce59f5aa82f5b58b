/*
 * Gathers several UI callbacks in one object whose constructor type picks the behaviour. A picked
 * number goes to one of several display settings, a picked .cfg document is imported as channel
 * names or probes, a chosen documents folder is remembered and its Channel_Names.cfg and
 * Probes.cfg are imported, and a typed name joins the channel list. The static helpers return
 * stream views of a CharSequence or throw one exception type with a message built from their
 * arguments. The byte-frame and schedule callbacks do nothing.
 */
package com.mideto;

import android.graphics.Bitmap;

import androidx.documentfile.provider.DocumentFile;

import com.google.android.datatransport.TransportScheduleCallback;
import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.Data.Models.ChannelNamesManager;
import com.mideto.hscope.HWInterface.Framework.ProbesManager;

import java.util.stream.IntStream;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.NoSuchElementException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.math3.exception.OutOfRangeException;
import org.apache.commons.math3.exception.util.Localizable;
import org.apache.commons.math3.geometry.euclidean.threed.CardanEulerSingularityException;

public final class ConfigFileHandler
        implements ByteFrameListener, StringCallback2, DocumentFileCallback, DocumentCallback, TransportScheduleCallback
{
    /**
     * Read only by applyValue and onDocumentSelected; onInput and onDocument behave the same for
     * every type.
     */
    public final int type;

    public ConfigFileHandler(int type) {
        this.type = type;
    }

    // Shared helpers: stream conversions and exception throwers
    public static Bitmap.Config rgbaF16Config() {
        return Bitmap.Config.RGBA_F16;
    }

    /**
     * The code points of the sequence as a stream.
     */
    public static IntStream codePoints(CharSequence sequence) {
        return sequence.codePoints();
    }

    public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }

    public static void throwCardanEulerSingularity(int flag) {
        // Any nonzero flag becomes true for the exception's boolean argument, zero becomes false.
        throw new CardanEulerSingularityException(flag != 0);
    }

    public static void throwIllegalStateWithNumber(int value, String message) {
        throw new IllegalStateException(message + value);
    }

    public static void throwIllegalStateWithCause(Object first, Object second, Object third, Throwable cause) {
        // The three values are joined with no separator, so a null shows up as the text null
        // inside the message.
        throw new IllegalStateException("" + first + second + third, cause);
    }

    public static void throwIllegalArgumentWithValue(Object value, String message) {
        throw new IllegalArgumentException(message + value);
    }

    public static void throwIllegalStateFromBuilder(Object value, StringBuilder builder) {
        // The caller's builder is changed before the throw, so it keeps the appended value
        // afterwards.
        builder.append(value);
        throw new IllegalStateException(builder.toString());
    }

    public static void throwIllegalArgumentMessage(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalArgumentWithValues(String message, Object first, Object second) {
        throw new IllegalArgumentException(message + first + second);
    }

    public static void throwRuntimeWithValue(String message, Object value, Throwable cause) {
        throw new RuntimeException(message + value, cause);
    }

    public static void throwRuntime(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    public static void throwOutOfRange(Localizable pattern, Number value, Number lower, Number upper) {
        throw new OutOfRangeException(pattern, value, lower, upper);
    }

    public static IntStream chars(CharSequence sequence) {
        return sequence.chars();
    }

    public static void throwInvalidObject(int value, String message) throws InvalidObjectException {
        // Message, value and a closing period, e.g. "Bad index " with 3 gives "Bad index 3.".
        throw new InvalidObjectException(message + value + '.');
    }

    public static void throwIllegalStateWithValue(Object value, String message) {
        throw new IllegalStateException(message + value);
    }

    public static void throwNoSuchElement(String message) {
        throw new NoSuchElementException(message);
    }

    /**
     * Frames are ignored; this handler does its work through the document and input callbacks.
     */
    @Override
    public void onFrame(byte flags, byte[] data, int length) {
    }

    @Override
    public void onSchedule(Exception error) {
    }

    @Override
    public void onInput(String name) {
        ChannelNamesManager manager = ChannelNamesManager.getInstance();
        ProtocolEntry entry = new ProtocolEntry(name, "custom");
        // Upper-casing happens before the duplicate check, so "ch1" and "CH1" count as the same
        // channel.
        entry.name = entry.name.toUpperCase();
        ArrayList entries = manager.channels;
        // A duplicate returns at once, so nothing is added, re-sorted or saved.
        if (ChannelNamesManager.containsChannel(entry.name, entries)) {
            return;
        }
        manager.channels.add(entry);
        // Re-sorting after each insert keeps the list in SortComparator(0) order before it is
        // written out through the shared instance.
        Collections.sort(manager.channels, new SortComparator(0));
        ChannelNamesManager.instance.save();
    }

    public void applyValue(int value) {
        // Types 16 to 19 write settings 17 to 20 and send 1605 to the device handle, e.g. type 18
        // writes setting 19; any other type writes setting 21 and sends nothing.
        switch (type) {
            case 16:
                DisplaySettings.setSetting(17, value);
                MainActivity.getInstance().deviceHandle.setSize(1605);
                break;
            case 17:
                DisplaySettings.setSetting(18, value);
                MainActivity.getInstance().deviceHandle.setSize(1605);
                break;
            case 18:
                DisplaySettings.setSetting(19, value);
                MainActivity.getInstance().deviceHandle.setSize(1605);
                break;
            case 19:
                DisplaySettings.setSetting(20, value);
                MainActivity.getInstance().deviceHandle.setSize(1605);
                break;
            default:
                DisplaySettings.setSetting(21, value);
                break;
        }
    }

    @Override
    public void onDocumentSelected(DocumentFile file) {
        switch (type) {
            case 13:
                // String.equals makes this match case-sensitive against whatever getExtension
                // returns.
                if (DocumentStorage.getExtension(file).equals("cfg")) {
                    // The success toast appears only when importFromFile returns true.
                    if (ChannelNamesManager.getInstance().importFromFile(file))
                        App.showToastResource(R.string.import_success);
                }
                break;
            default:
                if (DocumentStorage.getExtension(file).equals("cfg")) {
                    ProbesManager pm = ProbesManager.getInstance();
                    String content = DocumentStorage.readText(file);
                    // Empty text skips both the probe import and the toast.
                    if (!content.isEmpty()) {
                        pm.importProbes(content);
                        App.showToastResource(R.string.import_success);
                    }
                }
                break;
        }
    }

    @Override
    public void onDocument(DocumentFile rootDir) {
        // The folder's URI string is stored under documents_uri before any file is read from it.
        FeatureFlags2.putString2("documents_uri", rootDir.getUri().toString());
        SettingsFragment inst = SettingsFragment.instance;
        if (inst != null) {
            inst.setSize(1604);
        }

        // Both config files are looked up by fixed name in the chosen folder's top level.
        DocumentFile channelFile = rootDir.findFile("Channel_Names.cfg");
        ChannelNamesManager.getInstance().importFromFile(channelFile);

        DocumentFile probeFile = rootDir.findFile("Probes.cfg");
        ProbesManager pm = ProbesManager.getInstance();
        String probeContent = DocumentStorage.readText(probeFile);
        if (!probeContent.isEmpty()) {
            pm.importProbes(probeContent);
        }

        // The background step runs only when scoped storage is in use.
        if (!DocumentStorage.isScopedStorage()) {
            return;
        }

        // BackgroundTask3 mode 14 runs on a new single worker thread instead of the calling one.
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(new BackgroundTask3(14));
    }
}
