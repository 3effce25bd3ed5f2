// Stand-in for the maker's API server: station streams (PCM WAV with ICY metadata), .pls playlists and images.
package in.live.radiofm.server;

import in.live.radiofm.server.Catalog.Station;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Endless generated audio per station, its .pls, and small solid-colour PNGs. */
final class Media {
    static final int SAMPLE_RATE = 22050;
    static final int META_INT = 8192;
    /** Each "track" is a tone of its own for this many seconds; the ICY title names it. */
    static final int TRACK_SECONDS = 20;
    /** How far ahead of real time the stream may run (the first burst lets a player start at once). */
    static final long LEAD_MILLIS = 3000;

    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    /**
     * Writes the HTTP reply head (no length: the body ends when the connection closes), a WAV header
     * with unknown (0xFFFFFFFF) lengths, then a tone, paced to real time, until the client goes away
     * or the server stops. With "Icy-MetaData: 1" a metadata block follows every META_INT audio
     * bytes: the StreamTitle when it changed, else a zero length byte.
     */
    void stream(OutputStream body, boolean icy, Station station, BooleanSupplier running) throws IOException {
        String head = "HTTP/1.1 200 OK\r\nContent-Type: audio/wav\r\nCache-Control: no-cache\r\nConnection: close\r\n"
                + "icy-name: " + station.name() + "\r\nicy-genre: " + station.genre() + "\r\n"
                + (icy ? "icy-metaint: " + META_INT + "\r\n" : "") + "\r\n";
        body.write(head.getBytes(StandardCharsets.UTF_8));
        long startMillis = now();
        long startSecond = startMillis / 1000;
        try {
            IcyWriter out = new IcyWriter(body, icy ? META_INT : 0);
            out.write(wavHeader(), null);
            byte[] chunk = new byte[SAMPLE_RATE / 10 * 2]; // 0.1 s of 16-bit mono
            long sample = 0;
            double phase = 0;
            while (running.getAsBoolean()) {
                long track = (startSecond + sample / SAMPLE_RATE) / TRACK_SECONDS;
                int hz = toneHz(station, track);
                for (int i = 0; i < chunk.length; i += 2, sample++) {
                    short v = (short) (Math.sin(phase) * 6000);
                    phase = (phase + 2 * Math.PI * hz / SAMPLE_RATE) % (2 * Math.PI);
                    chunk[i] = (byte) v;
                    chunk[i + 1] = (byte) (v >> 8);
                }
                out.write(chunk, "StreamTitle='" + station.name() + " - Tone " + hz + " Hz, track " + (track % 1000) + "';");
                long ahead = sample * 1000 / SAMPLE_RATE - (now() - startMillis) - LEAD_MILLIS;
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
        } catch (IOException | InterruptedException e) {
            // The client disconnected or the server is stopping: the stream just ends.
        }
    }

    /** A playlist naming the station's direct stream. */
    static String pls(Station station, String base) {
        return "[playlist]\nNumberOfEntries=1\nFile1=" + base + "/stream/" + station.id() + "\nTitle1=" + station.name()
                + "\nLength1=-1\nVersion=2\n";
    }

    /** A small PNG in a colour derived from kind and id; flags get three stripes. */
    byte[] png(String kind, String id) {
        return images.computeIfAbsent(kind + "/" + id, key -> {
            boolean flag = kind.equals("flag");
            int w = flag ? 60 : 64;
            int h = flag ? 40 : 64;
            float hue = (key.hashCode() & 0xffff) / 65536f;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) {
                int stripe = flag ? y * 3 / h : 0;
                int rgb = Color.HSBtoRGB(hue + stripe * 0.33f, 0.6f, 0.85f);
                for (int x = 0; x < w; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return png.toByteArray();
        });
    }

    /** Wall-clock millis through java.time, so pacing never follows a test's fake System clock. */
    static long now() {
        return Instant.now().toEpochMilli();
    }

    private static int toneHz(Station station, long track) {
        return 220 + (int) Math.floorMod(station.id().hashCode() * 7L + track * 5, 24L) * 20;
    }

    private static byte[] wavHeader() {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(0xFFFFFFFF).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1)                 // PCM
                .putShort((short) 1)                 // mono
                .putInt(SAMPLE_RATE)
                .putInt(SAMPLE_RATE * 2)             // byte rate
                .putShort((short) 2)                 // block align
                .putShort((short) 16);               // bits per sample
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(0xFFFFFFFF);
        return b.array();
    }

    /** Interleaves ICY metadata blocks into the audio bytes when metaInt > 0. */
    private static final class IcyWriter {
        private final OutputStream out;
        private final int metaInt;
        private int untilMeta;
        private String sentTitle;

        IcyWriter(OutputStream out, int metaInt) {
            this.out = out;
            this.metaInt = metaInt;
            this.untilMeta = metaInt;
        }

        void write(byte[] audio, String title) throws IOException {
            int off = 0;
            while (off < audio.length) {
                int n = metaInt > 0 ? Math.min(untilMeta, audio.length - off) : audio.length - off;
                out.write(audio, off, n);
                off += n;
                if (metaInt > 0 && (untilMeta -= n) == 0) {
                    writeMeta(title);
                    untilMeta = metaInt;
                }
            }
            out.flush();
        }

        /** Length byte = ceil(len / 16), then the text padded with zeros; 0 when nothing changed. */
        private void writeMeta(String title) throws IOException {
            if (title == null || title.equals(sentTitle)) {
                out.write(0);
                return;
            }
            byte[] text = title.getBytes(StandardCharsets.UTF_8);
            int blocks = Math.min(255, (text.length + 15) / 16);
            byte[] block = new byte[1 + blocks * 16];
            block[0] = (byte) blocks;
            System.arraycopy(text, 0, block, 1, Math.min(text.length, blocks * 16));
            out.write(block);
            sentTitle = title;
        }
    }
}
