/*
 * Buffered character reader following the standard BufferedReader contract. Chars are pulled from
 * source into cb, and [nextChar, nChars) is the unread window. mark records markedChar and a
 * read-ahead limit, which fillBuffer honours by sliding or growing cb. skipLF records a just-ended
 * line so that a following LF is swallowed by the next read, skip or ready. readLine differs from
 * the standard class by first skipping any run of CR/LF chars. Reads, mark, reset, skip and close
 * lock on the wrapped reader passed to super.
 */
package com.mideto;

import java.io.IOException;
import java.io.Reader;

public class CsvReader extends Reader {
    /**
     * Start of the marked region in cb. -1 means no mark, and -2 means the mark was dropped
     * because reading passed readAheadLimit.
     */
    public int markedChar;
    public Reader source;
    /**
     * nChars is one past the last valid char in cb and nextChar is the next char to hand out;
     * nextChar never exceeds nChars.
     */
    public int nChars;
    public int nextChar;
    public int readAheadLimit;
    /**
     * Set after readLine ends a line on CR or LF so that an LF right after it is not returned;
     * markedSkipLF saves this flag for reset.
     */
    public boolean skipLF;
    public boolean markedSkipLF;

    public char[] cb;


    public CsvReader(Reader reader) {
        // Default buffer of 819200 chars (8192 * 100).
        this(reader, 8192 * 100);
    }

    public CsvReader(Reader reader, int bufferSize) {
        super(reader);
        this.markedChar = -1;
        this.readAheadLimit = 0;
        this.skipLF = false;
        this.markedSkipLF = false;
        // bufferSize must be positive; otherwise ConfigFileHandler.throwIllegalArgumentMessage is
        // called, and a negative size would also make the new char[] throw.
        if (bufferSize <= 0) {
            ConfigFileHandler.throwIllegalArgumentMessage("Buffer size <= 0");
        }

        this.source = reader;
        this.cb = new char[bufferSize];
        this.nChars = 0;
        this.nextChar = 0;
    }


    /**
     * Called first by each locked operation except close; close nulls source, so later use goes to
     * ErrorUtils.throwIoException with "Stream closed".
     */
    public final void ensureOpen() {
        if (this.source == null) {
            ErrorUtils.throwIoException("Stream closed");
        }

    }

    /**
     * Refills cb and returns whether unread chars are now available. With a live mark, the marked
     * chars stay at the front of cb: they are slid down if readAheadLimit fits in cb, otherwise cb
     * grows. Once nextChar is readAheadLimit or more past the mark, the mark becomes -2. At end of
     * stream (-1) nChars and nextChar are left as they were, so the result is false.
     */
    public final boolean fillBuffer() throws IOException {
        int dst;
        if (this.markedChar > -1) {
            // Example: mark at 100, limit 50 and nextChar 130 give delta 30 < 50, so the 30 marked
            // chars move to cb[0..29] and new data lands from index 30.
            int delta = this.nextChar - this.markedChar;
            if (delta < this.readAheadLimit) {
                int newBufLength;
                if (this.readAheadLimit <= this.cb.length) {
                    System.arraycopy(this.cb, this.markedChar, this.cb, 0, delta);
                    this.markedChar = 0;
                } else {
                    // cb doubles but is capped at readAheadLimit: cb length 8 with limit 20 grows
                    // to 16, while limit 12 caps it at 12.
                    newBufLength = this.cb.length * 2;
                    if (newBufLength > this.readAheadLimit) {
                        newBufLength = this.readAheadLimit;
                    }

                    char[] ncb = new char[newBufLength];
                    System.arraycopy(this.cb, this.markedChar, ncb, 0, delta);
                    this.cb = ncb;
                    this.markedChar = 0;
                }

                this.nChars = this.nextChar = delta;
                dst = delta;
            } else {
                this.markedChar = -2;
                this.readAheadLimit = 0;
                dst = 0;
            }
        } else {
            dst = 0;
        }


        int n;
        do {
            // Reads into the free space after any kept chars, and repeats while source returns 0.
            n = this.source.read(this.cb, dst, this.cb.length - dst);
        } while (n == 0);

        if (n > 0) {
            this.nChars = dst + n;
            this.nextChar = dst;
        }

        return this.nextChar < this.nChars;
    }

    /**
     * Closes source only once. Because of the finally block, source and cb are nulled even if
     * source.close throws, so every later call sees a closed reader.
     */
    @Override
    public final void close() throws IOException {
        synchronized (this.lock) {
            if (this.source != null) {
                try {
                    this.source.close();
                } finally {
                    this.source = null;
                    this.cb = null;
                }
            }
        }
    }


    /**
     * Reads one chunk for read(char[],int,int). With an empty buffer, a request at least as long
     * as cb, no mark and no pending skipLF, it reads straight from source into cbuf and bypasses
     * cb. Otherwise it refills, drops an LF pending from skipLF, and copies at most the chars
     * already buffered. Returns -1 at end of stream.
     */
    public final int read1(char[] cbuf, int off, int len) throws IOException {
        if (this.nextChar >= this.nChars) {
            if (len >= this.cb.length && this.markedChar <= -1 && !this.skipLF) {
                return this.source.read(cbuf, off, len);
            }

            this.fillBuffer();
        }

        if (this.nextChar < this.nChars) {
            if (this.skipLF) {
                this.skipLF = false;
                if (this.cb[this.nextChar] == '\n') {
                    ++this.nextChar;
                    if (this.nextChar >= this.nChars) {
                        this.fillBuffer();
                    }

                    if (this.nextChar >= this.nChars) {
                        return -1;
                    }
                }
            }

            int n = Math.min(len, this.nChars - this.nextChar);
            System.arraycopy(this.cb, this.nextChar, cbuf, off, n);
            this.nextChar += n;
            return n;
        } else {
            return -1;
        }
    }

    /**
     * Returns the next line without its terminator, or null at end of stream. Leading CR and LF
     * chars are skipped first, so "\r\n\r\nabc\n" yields "abc" and leaves skipLF set. If no
     * terminator is in the buffer, the buffered part is kept and only one more fill is scanned;
     * the line ends there even if that fill also has no terminator.
     */
    public final String readLine() throws IOException {
        synchronized (this.lock) {
            this.ensureOpen();
            if (this.nextChar < this.nChars || this.fillBuffer()) {
                while (this.nextChar < this.nChars && (this.cb[this.nextChar] == '\n' || this.cb[this.nextChar] == '\r')) {
                    ++this.nextChar;
                }

                // If only terminators were buffered, one more fill is tried; terminators at the
                // start of that new fill are not skipped, so an empty string can be returned.
                if (this.nextChar >= this.nChars && !this.fillBuffer()) {
                    return null;
                } else {
                    boolean eol = false;
                    this.skipLF = false;
                    int i = this.nextChar;

                    int eolPos;
                    char ch;
                    for (ch = 0; i < this.nChars; ++i) {
                        ch = this.cb[i];
                        if (ch == '\n' || ch == '\r') {
                            eol = true;
                            break;
                        }
                    }

                    eolPos = this.nextChar;
                    this.nextChar = i;
                    if (eol) {
                        this.nextChar = i + 1;
                        if (ch == '\n' || ch == '\r') {
                            // Makes the next read, skip or ready drop one LF, so CRLF counts as a
                            // single line end.
                            this.skipLF = true;
                        }

                        return new String(this.cb, eolPos, i - eolPos);
                    } else {
                        StringBuffer sb = new StringBuffer(80);
                        sb.append(this.cb, eolPos, i - eolPos);
                        if (this.nextChar < this.nChars || this.fillBuffer()) {
                            for (i = this.nextChar; i < this.nChars; ++i) {
                                ch = this.cb[i];
                                if (ch == '\n' || ch == '\r') {
                                    break;
                                }
                            }

                            eolPos = this.nextChar;
                            this.nextChar = i;
                            sb.append(this.cb, eolPos, i - eolPos);
                        }

                        return sb.toString();
                    }
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Records the current position and skipLF state; limit is how many chars may be read past the
     * mark before fillBuffer drops it. A negative limit goes to
     * ConfigFileHandler.throwIllegalArgumentMessage without touching the mark.
     */
    @Override
    public final void mark(int limit) {
        if (limit < 0) {
            ConfigFileHandler.throwIllegalArgumentMessage("Read-ahead limit < 0");
            return;
        }

        synchronized (this.lock) {
            this.ensureOpen();
            this.readAheadLimit = limit;
            this.markedChar = this.nextChar;
            this.markedSkipLF = this.skipLF;
        }
    }

    @Override
    public final boolean markSupported() {
        return true;
    }

    /**
     * Returns the next char as 0..65535, or -1 at end of stream. A pending skipLF swallows one LF
     * and loops to fetch the following char.
     */
    @Override
    public final int read() throws IOException {
        synchronized (this.lock) {
            this.ensureOpen();

            while (true) {
                if (this.nextChar >= this.nChars) {
                    this.fillBuffer();
                    if (this.nextChar >= this.nChars) {
                        return -1;
                    }
                }

                if (this.skipLF) {
                    this.skipLF = false;
                    if (this.cb[this.nextChar] == '\n') {
                        ++this.nextChar;
                        continue;
                    }
                }

                return this.cb[this.nextChar++];
            }
        }
    }

    @Override
    public final int read(char[] cbuf, int off, int len) throws IOException {
        synchronized (this.lock) {
            this.ensureOpen();
            // The off + len >= 0 test catches int overflow; for example, off 10 with len
            // Integer.MAX_VALUE wraps negative and is rejected.
            if (off >= 0 && off <= cbuf.length && len >= 0 && off + len <= cbuf.length && off + len >= 0) {
                if (len == 0) {
                    return 0;
                } else {
                    int n = this.read1(cbuf, off, len);
                    if (n <= 0) {
                        return n;
                    } else {
                        // Further chunks are read only while source.ready() is true, so the call
                        // can return fewer than len chars instead of blocking.
                        while (n < len && this.source.ready()) {
                            int n1 = this.read1(cbuf, off + n, len - n);
                            if (n1 <= 0) {
                                break;
                            }

                            n += n1;
                        }

                        return n;
                    }
                }
            } else {
                throw new IndexOutOfBoundsException();
            }
        }
    }

    /**
     * Settles a pending skipLF first: it refills only if source is ready, then drops a leading LF,
     * so a lone LF left after a CR does not count as readable data.
     */
    @Override
    public final boolean ready() throws IOException {
        synchronized (this.lock) {
            this.ensureOpen();
            if (this.skipLF) {
                if (this.nextChar >= this.nChars && this.source.ready()) {
                    this.fillBuffer();
                }

                if (this.nextChar < this.nChars) {
                    if (this.cb[this.nextChar] == '\n') {
                        ++this.nextChar;
                    }

                    this.skipLF = false;
                }
            }

            return this.nextChar < this.nChars || this.source.ready();
        }
    }

    /**
     * Reports "Mark invalid" for a dropped mark (-2) and "Stream not marked" for no mark (-1). The
     * IOException is thrown unchecked through sneakyThrow because this reset declares no
     * exception.
     */
    @Override
    public final void reset() {
        synchronized (this.lock) {
            this.ensureOpen();
            if (this.markedChar < 0) {
                throw sneakyThrow(new IOException(this.markedChar == -2 ? "Mark invalid" : "Stream not marked"));
            } else {
                this.nextChar = this.markedChar;
                this.skipLF = this.markedSkipLF;
            }
        }
    }

    /**
     * Skips up to n chars and returns how many were skipped; the count is lower only at end of
     * stream. Each pass refills when needed and swallows an LF pending from skipLF, which is not
     * counted. It then either moves within the buffer and stops, or consumes the whole buffer and
     * loops. Example: n 100 with 30 buffered consumes 30 and leaves k at 70 for the next fill.
     */
    @Override
    public final long skip(long n) throws IOException {
        if (n < 0L) {
            ConfigFileHandler.throwIllegalArgumentMessage("skip value is negative");
            return 0L;
        }

        synchronized (this.lock) {
            this.ensureOpen();

            long k;
            for (k = n; k > 0L; k -= (long) (this.nChars - this.nextChar)) {
                if (this.nextChar >= this.nChars) {
                    this.fillBuffer();
                }

                if (this.nextChar >= this.nChars) {
                    break;
                }

                if (this.skipLF) {
                    this.skipLF = false;
                    if (this.cb[this.nextChar] == '\n') {
                        ++this.nextChar;
                    }
                }

                long d = (long) (this.nChars - this.nextChar);
                if (k <= d) {
                    this.nextChar = (int) (this.nextChar + k);
                    k = 0L;
                    break;
                }

                k -= d;
                this.nextChar = this.nChars;
            }

            return n - k;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
