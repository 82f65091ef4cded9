// Stand-in for the JNI side of the PFRTC call client (libDO over libjingle_peerconnection_so,
// which this machine can't load): it connects the two ends of a call in this process, without
// media. A client that joins a room is told it is ready; once two clients of one room stream,
// both are told streaming is ready; when one leaves, the other is told by an RTC error. With
// recording on, a client that leaves its room writes its recording into its record folder, as the
// recorder would: an Ogg Opus file that holds the stream's two header pages and no audio (no
// media flows here).
package com.torletro.clrtc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class PfRtcNative {
    public static final int ERROR_PEER_LEFT = 1001;

    public static final class Client {
        public final long handle;
        public final PFRTCNativeCallback callback;
        public final String recordPath;
        public boolean recording;
        public String roomId;
        public String userId;
        public boolean microphoneEnabled;
        public boolean webcamEnabled;
        public boolean streaming;
        public int webcamProfile;
        public int systemVolume;

        Client(long handle, PFRTCNativeCallback callback, String recordPath, boolean recording) {
            this.handle = handle;
            this.callback = callback;
            this.recordPath = recordPath;
            this.recording = recording;
        }
    }

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, Client> clients = new LinkedHashMap<>();

    private PfRtcNative() {
    }

    public static synchronized long create(PFRTCNativeCallback callback, String recordPath, boolean recording) {
        long handle = NEXT_HANDLE.getAndIncrement();
        clients.put(handle, new Client(handle, callback, recordPath, recording));
        return handle;
    }

    public static synchronized Client client(long handle) {
        return clients.get(handle);
    }

    /**
     * The clients in a room, in the order they were created.
     */
    public static synchronized List<Client> room(String roomId) {
        List<Client> members = new ArrayList<>();
        for (Client c : clients.values()) {
            if (roomId != null && roomId.equals(c.roomId)) {
                members.add(c);
            }
        }
        return Collections.unmodifiableList(members);
    }

    public static boolean join(long handle, String roomId, String userId) {
        Client c;
        synchronized (PfRtcNative.class) {
            c = clients.get(handle);
            if (c == null || roomId == null || roomId.isEmpty()) {
                return false;
            }
            c.roomId = roomId;
            c.userId = userId;
        }
        c.callback.OnRtcReady(roomId, userId);
        return true;
    }

    public static boolean startStreaming(long handle) {
        List<Client> ready = new ArrayList<>();
        synchronized (PfRtcNative.class) {
            Client c = clients.get(handle);
            if (c == null || c.roomId == null) {
                return false;
            }
            c.streaming = true;
            List<Client> members = new ArrayList<>();
            for (Client m : clients.values()) {
                if (c.roomId.equals(m.roomId) && m.streaming) {
                    members.add(m);
                }
            }
            if (members.size() >= 2) {
                ready.addAll(members);
            }
        }
        for (Client m : ready) {
            m.callback.OnStreamingReady();
        }
        return true;
    }

    public static boolean leave(long handle) {
        List<Client> others = new ArrayList<>();
        synchronized (PfRtcNative.class) {
            Client c = clients.get(handle);
            if (c == null) {
                return false;
            }
            if (c.roomId != null) {
                if (c.recording) {
                    writeRecording(c.recordPath + c.roomId + "-" + c.handle + ".opus", (int) c.handle);
                }
                for (Client m : clients.values()) {
                    if (m != c && c.roomId.equals(m.roomId)) {
                        others.add(m);
                    }
                }
            }
            c.roomId = null;
            c.streaming = false;
        }
        for (Client m : others) {
            m.callback.OnRtcError(ERROR_PEER_LEFT, "peer left the room");
        }
        return true;
    }

    /** The recording of a call with no audio: the Opus identification and comment headers, one Ogg page each. */
    private static boolean writeRecording(String path, int serial) {
        ByteBuffer head = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
        head.put("OpusHead".getBytes(StandardCharsets.US_ASCII)).put((byte) 1).put((byte) 1)
                .putShort((short) 312).putInt(48000).putShort((short) 0).put((byte) 0);
        byte[] vendor = "PfRtcNative".getBytes(StandardCharsets.US_ASCII);
        ByteBuffer tags = ByteBuffer.allocate(16 + vendor.length).order(ByteOrder.LITTLE_ENDIAN);
        tags.put("OpusTags".getBytes(StandardCharsets.US_ASCII)).putInt(vendor.length).put(vendor).putInt(0);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(oggPage(head.array(), 0x02, serial, 0));
            out.write(oggPage(tags.array(), 0x04, serial, 1));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** One Ogg page holding one packet (under 255 bytes), with its CRC. */
    private static byte[] oggPage(byte[] packet, int headerType, int serial, int sequence) {
        ByteBuffer page = ByteBuffer.allocate(28 + packet.length).order(ByteOrder.LITTLE_ENDIAN);
        page.put("OggS".getBytes(StandardCharsets.US_ASCII)).put((byte) 0).put((byte) headerType).putLong(0)
                .putInt(serial).putInt(sequence).putInt(0).put((byte) 1).put((byte) packet.length).put(packet);
        int crc = 0;
        for (byte b : page.array()) {
            crc ^= (b & 0xff) << 24;
            for (int i = 0; i < 8; i++) {
                crc = crc < 0 ? (crc << 1) ^ 0x04c11db7 : crc << 1;
            }
        }
        return page.putInt(22, crc).array();
    }

    public static synchronized boolean release(long handle) {
        return clients.remove(handle) != null;
    }

    public static synchronized boolean setMicrophone(long handle, boolean enabled) {
        Client c = clients.get(handle);
        if (c == null) {
            return false;
        }
        c.microphoneEnabled = enabled;
        return true;
    }

    public static synchronized boolean setWebcam(long handle, boolean enabled) {
        Client c = clients.get(handle);
        if (c == null) {
            return false;
        }
        c.webcamEnabled = enabled;
        return true;
    }

    public static synchronized boolean setWebcamProfile(long handle, int profile) {
        Client c = clients.get(handle);
        if (c == null) {
            return false;
        }
        c.webcamProfile = profile;
        return true;
    }

    public static synchronized boolean setSystemVolume(long handle, int volume) {
        Client c = clients.get(handle);
        if (c == null) {
            return false;
        }
        c.systemVolume = volume;
        return true;
    }

    public static synchronized boolean exists(long handle) {
        return clients.containsKey(handle);
    }

    /**
     * The one profile this stand-in offers: 640x360.
     */
    public static String profileList() {
        return "[0]";
    }

    public static int[] resolution(int profile) {
        return new int[]{640, 360};
    }
}
