/*
 * Stand-in for Espressif's ESP-Touch library (com.espressif.iot.esptouch.EsptouchTask), which no reachable
 * registry serves. The real task encodes SSID, BSSID and password in the lengths of UDP broadcasts that an
 * unprovisioned device sniffs; devices that joined answer on UDP port 18266 with one byte, their 6-byte BSSID and
 * their 4-byte IPv4 address. Here the settings go as one UDP datagram
 * ("ssid\0bssid\0password", the bytes as given) to the address in the system property "esptouch.target"
 * (host:port, default 127.0.0.1:18266, where a device stand-in listens); each answer in the real
 * format, read on the same socket, becomes a result.
 */
package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class EsptouchTask {
    private final byte[] ssid;
    private final byte[] bssid;
    private final byte[] password;
    private IEsptouchListener listener;
    private volatile boolean cancelled;
    private DatagramSocket socket;
    private long timeoutMillis = 58000;

    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
        this.ssid = apSsid;
        this.bssid = apBssid;
        this.password = apPassword;
    }

    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void interrupt() {
        cancelled = true;
        DatagramSocket s = socket;
        if (s != null) s.close();
    }

    /** Blocks until expectTaskResultCount devices answered (0: until the timeout), interrupt() or a thread interrupt. */
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        String target = System.getProperty("esptouch.target", "127.0.0.1:18266");
        int colon = target.lastIndexOf(':');
        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(ssid);
            out.write(0);
            out.write(bssid);
            out.write(0);
            out.write(password);
            byte[] body = out.toByteArray();
            s.send(new DatagramPacket(body, body.length,
                    new InetSocketAddress(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)))));
            long end = System.currentTimeMillis() + timeoutMillis;
            byte[] buf = new byte[11];
            while (!cancelled && !Thread.currentThread().isInterrupted() && System.currentTimeMillis() < end
                    && (expectTaskResultCount <= 0 || results.size() < expectTaskResultCount)) {
                s.setSoTimeout((int) Math.max(1, Math.min(1000, end - System.currentTimeMillis())));
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(p);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (p.getLength() < 11) continue;
                StringBuilder mac = new StringBuilder();
                for (int i = 1; i < 7; i++) mac.append(String.format("%02x", buf[i] & 0xff));
                InetAddress ip = InetAddress.getByAddress(new byte[]{buf[7], buf[8], buf[9], buf[10]});
                Result r = new Result(mac.toString(), ip);
                results.add(r);
                if (listener != null) listener.onEsptouchResultAdded(r);
            }
        } catch (Exception e) {
            if (!cancelled) e.printStackTrace();
        } finally {
            socket = null;
        }
        return results;
    }

    private static final class Result implements IEsptouchResult {
        private final String bssid;
        private final InetAddress address;

        Result(String bssid, InetAddress address) {
            this.bssid = bssid;
            this.address = address;
        }

        @Override
        public boolean isSuc() {
            return true;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public InetAddress getInetAddress() {
            return address;
        }
    }
}
