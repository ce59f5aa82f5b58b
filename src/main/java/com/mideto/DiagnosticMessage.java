/*
 * Builds a message to send, or parses one from received bytes, holding ResponseRecord items and
 * DnsRecord entries. Outgoing messages take an id from a shared static counter and hold one
 * ResponseRecord, of type ANY when no type is given. Incoming packets or byte arrays go through
 * parse, which reads six header shorts with DnsWireBuffer and then the counted records and entries
 * in order. toString lists the records, then the entries grouped by record name.
 */
package com.mideto;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DiagnosticMessage
{
    /**
     * Shared by all instances; being a short, it wraps from 32767 to -32768.
     */
    public static short nextMessageId;

    public short messageId;

    public InetAddress sender;

    public final LinkedList<ResponseRecord> records = new LinkedList<>();

    public final LinkedList<DnsRecord> entries = new LinkedList<>();


    public DiagnosticMessage(DnsType type, String name)
    {
        messageId = nextMessageId++;
        records.add(new ResponseRecord(type, name));
    }

    public DiagnosticMessage(String name)
    {
        messageId = nextMessageId++;
        records.add(new ResponseRecord(DnsType.ANY, name));
    }

    public DiagnosticMessage(DatagramPacket packet)
    {
        sender = packet.getAddress();
        packet.getPort();
        parse(packet.getData(), packet.getOffset(), packet.getLength());
    }

    public DiagnosticMessage(byte[] data)
    {
        parse(data, 0, data.length);
    }

    public final void parse(byte[] data, int index, int size)
    {
        DnsWireBuffer buf = new DnsWireBuffer(data, index, size);

        messageId = buf.readShort();

        // The second, fifth and sixth header shorts are read only to advance the buffer.
        buf.readShort();

        // The counts are signed shorts, so a wire value above 32767 reads as negative and its loop
        // adds nothing.
        final short recordCount = buf.readShort();
        final short entryCount = buf.readShort();
        buf.readShort();
        buf.readShort();


        // Clearing first makes a second parse replace the contents rather than append to them.
        records.clear();
        for (int i = 0; i < recordCount; ++i)
        {
            records.add(new ResponseRecord(buf));
        }

        entries.clear();
        for (int i = 0; i < entryCount; ++i)
        {
            entries.add(new DnsRecord(buf));
        }

    }

    @Override
    public final String toString()
    {
        final StringBuilder result = new StringBuilder();

        for (final ResponseRecord record : records)
        {
            result.append(record.toString() + "\n");
        }

        // TreeMap orders names by String compareTo, while entries within a group keep their parsed
        // order.
        TreeMap<String, List<DnsRecord>> sorted = new TreeMap<>();

        // Group entries by record name.
        for (final DnsRecord entry : entries)
        {
            List<DnsRecord> group;

            if (sorted.containsKey(entry.recordName))
            {
                group = sorted.get(entry.recordName);
            }
            else
            {
                group = new LinkedList<>();
                sorted.put(entry.recordName, group);
            }

            group.add(entry);
        }

        for (final Map.Entry<String, List<DnsRecord>> entry : sorted.entrySet())
        {
            result.append(entry.getKey() + "\n");
            for (final DnsRecord record : entry.getValue())
            {
                result.append("  " + record.recordType.toString() + " " + record.rdata + "\n");
            }
        }

        return result.toString();
    }
}
