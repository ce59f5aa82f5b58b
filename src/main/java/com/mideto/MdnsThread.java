/*
 * Runs an mDNS discovery loop on its own thread. It picks a network interface, holds a Wi-Fi
 * multicast lock, joins the multicast group on port 5353, and sends a PTR query for serviceName
 * plus ".local" roughly once a second. Between queries it waits up to 500 ms for packets and drops
 * those that come from the device's own addresses. From a parsed reply it reports the first
 * SVR-typed entry to the listener when that entry's name contains serviceName. shutdown posts an
 * EmptyHolder2 on pendingCommands and closes the socket; the blocked receive then fails, so the
 * loop reads the command, releases the lock and ends.
 */
package com.mideto;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.mideto.hscope.App;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MdnsThread extends Thread {
    public static final byte[] MDNS_GROUP_ADDRESS = new byte[] {(byte) 0xe0, 0, 0, (byte) 0xfb};
    /**
     * Commands for the loop, read only after a receive fails; shutdown puts an EmptyHolder2 here.
     */
    public final ConcurrentLinkedQueue pendingCommands = new ConcurrentLinkedQueue<>();
    public volatile long lastQueryTime, lastReceiveTime;
    public volatile InetAddress groupAddress;
    public volatile MulticastSocket socket;
    public volatile MdnsListener listener;
    public volatile NetworkInterface networkInterface;
    public volatile String serviceName;
    
    /**
     * When autoStart is false, the caller must call start itself.
     */
    public MdnsThread(String serviceName, MdnsListener listener, boolean autoStart) {
        this.serviceName = serviceName;
        this.listener = listener;
        if (autoStart) this.start();
    }
    
    public final void shutdown() {
        pendingCommands.offer(new EmptyHolder2());
        // Closing the socket wakes a receive blocked in run at once, instead of after the 500 ms
        // timeout.
        if (socket != null) socket.close();
    }
    
    /**
     * Needs networkInterface and groupAddress to be set first, as run does. The 500 ms timeout
     * keeps receive from blocking forever, so queries keep going out.
     */
    public final void openSocket() throws IOException {
        socket = new MulticastSocket(5353);
        socket.setTimeToLive(255);
        socket.setReuseAddress(true);
        socket.setNetworkInterface(networkInterface);
        socket.joinGroup(groupAddress);
        socket.setSoTimeout(500);
    }
    
    public final void sendQuery() throws IOException {
        final DnsType queryType = DnsType.PTR;
        final String queryName = Helpers.appendToString(new StringBuilder(), serviceName, ".local");
        final DiagnosticMessage query = new DiagnosticMessage(queryType, queryName);
        final LinkedList records = query.entries;
        final LinkedList questions = query.records;
        // 12-byte DNS header followed by the encoded questions
        int size = 12;
        for (Object question : questions) {
            size += ((ResponseRecord) question).length();
        }
        final DnsWireBuffer answers = new DnsWireBuffer(size);
        // Header fields in order: id, flags 0, question count, answer count taken from entries,
        // then two zero counts.
        answers.writeShort(query.messageId);
        final short zero = (short) 0;
        answers.writeShort(zero);
        answers.writeShort((short) questions.size());
        answers.writeShort((short) records.size());
        answers.writeShort(zero);
        answers.writeShort(zero);
        for (ResponseRecord question : (LinkedList<ResponseRecord>) questions) {
            final int length = question.length();
            // Checks that the whole encoded question fits in the remaining space before any label
            // is written.
            if (answers.end - answers.position < length) {
                final String message = "insufficient buffer: " + (answers.end - answers.position) + " < " + length;
                throw new DnsException(message);
            }
            // Each label is written as a length byte followed by its UTF-8 bytes, and a zero byte
            // ends the name; for example "a.local" becomes 1,'a',5,'local',0.
            final String[] labels = question.name.split("\\.");
            for (int index = 0; index < labels.length; index++) {
                final String label = labels[index];
                // 63 is the DNS maximum label length.
                if (label.length() > 63) {
                    throw new DnsException("label length > 63");
                }
                byte[] lengthSource;
                try {
                    lengthSource = label.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new DnsException(e);
                }
                answers.data[answers.position++] = (byte) lengthSource.length;
                byte[] labelBytes;
                try {
                    labelBytes = label.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new DnsException(e);
                }
                System.arraycopy(labelBytes, 0, answers.data, answers.position, labelBytes.length);
                answers.position += labelBytes.length;
            }
            answers.data[answers.position++] = 0;
            // The question type comes from the record, followed by class 1 (IN).
            answers.writeShort((short) question.type.qtype);
            answers.writeShort((short) 1);
        }
        // Sends the whole buffer, sized from the question lengths, to the group on port 5353.
        DatagramPacket dgp = new DatagramPacket(answers.data, answers.data.length, InetAddress.getByAddress(MDNS_GROUP_ADDRESS), 5353);
        socket.send(dgp);
    }
    
    @Override
    public final void run() {
        // Collects every local address so the loop can ignore its own multicast packets; if
        // listing the interfaces fails, the set is set to null.
        HashSet<InetAddress> myAddresses = new HashSet<InetAddress>();
        NetworkInterface iface;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {

                iface = en.nextElement();
                for (Enumeration<InetAddress> eni = iface.getInetAddresses(); eni.hasMoreElements(); ) {

                    final InetAddress addr = eni.nextElement();
                    myAddresses.add(addr);
                }
            }
        } catch (SocketException ex) {
            myAddresses = null;
        }
        
        final WifiManager.MulticastLock lock;
        final byte[] buffer;
        try {
            NetworkInterface found = null;
            try {
                final ArrayList<NetUtils.InterfaceEntry> entries = NetUtils.listInterfaces();
                // First interface carrying flag 2 or 4
                for (NetUtils.InterfaceEntry entry : entries) {
                    if ((entry.flags & 2) != 0 || (entry.flags & 4) != 0) {
                        found = entry.networkInterface;
                        break;
                    }
                }
            } catch (NetUtils.LookupException e) {
                found = null;
            }
            networkInterface = found;
            // With no matching interface, or on any I/O error in this block, run returns before
            // the loop and nothing is ever sent.
            if (networkInterface == null) throw new IOException("WiFi is not enabled.");
            groupAddress = InetAddress.getByAddress(MDNS_GROUP_ADDRESS);
            WifiManager wifi = (WifiManager) App.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Android drops multicast packets on Wi-Fi unless a multicast lock is held; this lock
            // is held until a shutdown command is processed.
            lock = wifi.createMulticastLock("unmote");
            
            lock.acquire();
            openSocket();
        } catch (IOException e) {
            return;
        }

        buffer = new byte[4096];
        final DatagramPacket dgp = new DatagramPacket(buffer, buffer.length);


        while (true) {
            final long now = System.currentTimeMillis();
            lastReceiveTime = now;
            // Clears the bytes left by the previous packet before the next receive.
            Arrays.fill(buffer, (byte)0);

            // A query goes out only when more than 1000 ms have passed since the last one; with
            // the 500 ms receive timeout this happens roughly every one to one and a half seconds.
            if (now - lastQueryTime > 1000) {
                try {
                    lastQueryTime = now;
                    sendQuery();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed send shuts the thread down through the same command path.
                    shutdown();
                }
            }

            try {
                socket.receive(dgp);
            } catch (IOException e) {
                // A timeout with no queued command just loops again. A queued command first
                // reopens the socket, and an EmptyHolder2 then releases the lock and ends the
                // loop.
                EmptyHolder2 message = (EmptyHolder2) pendingCommands.poll();

                if (message == null) {
                    continue;
                }
                try {
                    openSocket();
                } catch (IOException ex) {
                    break;
                }
                if (message instanceof EmptyHolder2) {
                    lock.release();
                    break;
                }
                continue;
            }
            // Skips the device's own queries, which the group echoes back.
            if (myAddresses.contains(dgp.getAddress())) continue;
            DiagnosticMessage message;
            try {
                // Packets that fail to parse are ignored.
                message = new DiagnosticMessage(dgp);
            } catch (Exception e) {
                continue;
            }
            // Only replies that carry an SVR-typed entry are used; the next loop builds an
            // SrvRecord from the first such entry together with the sender address.
            boolean gotResponse = false;
            final DnsType queryType = DnsType.SVR;
            for (DnsRecord record : (LinkedList<DnsRecord>) message.entries) {
                if (record.recordType == queryType) {
                    gotResponse = true;
                    break;
                }
            }
            if (!gotResponse) continue;

            SrvRecord service = null;
            for (DnsRecord record : (LinkedList<DnsRecord>) message.entries) {
                if (record.recordType == DnsType.SVR) {
                    service = new SrvRecord(record.recordName, message.sender, record.rawData);
                    break;
                }
            }
            // The name check is a substring test, so any service name containing serviceName is
            // reported with its address and port.
            if (service.serviceName.contains(serviceName) && listener != null) {
                ((DiscoveryCallback) listener).handler.onDeviceFound(service.serviceName, service.address, service.port);
            }
        }
    }
}
