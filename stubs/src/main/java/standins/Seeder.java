/* Stand-in for the BitTorrent swarm behind the torrent index: seeds every catalog entry of stubs/data.json
 * from 127.0.0.1:6881 with bt-core. Used only for tests and local runs. Each entry's bytes are made here
 * (a SHA-256 chain of its name, "bytes" long), and so is its metainfo. */
package standins;

import bt.Bt;
import bt.data.file.FileSystemStorage;
import bt.metainfo.MetadataService;
import bt.metainfo.Torrent;
import bt.runtime.BtRuntime;
import bt.runtime.Config;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONArray;
import org.json.JSONObject;

class Seeder {
    static final int PORT = 6881, PIECE = 65536;

    /** Writes and seeds each entry; returns entry id -> info-hash hex once all are verified complete. */
    static Map<Integer, String> start(Path dir, JSONArray catalog) throws Exception {
        Files.createDirectories(dir);
        Config cfg = new Config();
        cfg.setAcceptorAddress(InetAddress.getByName("127.0.0.1"));
        cfg.setAcceptorPort(PORT);
        BtRuntime rt = BtRuntime.builder(cfg).disableLocalServiceDiscovery().build();
        CountDownLatch ready = new CountDownLatch(catalog.length());
        Map<Integer, String> hashes = new HashMap<>();
        for (int i = 0; i < catalog.length(); i++) {
            JSONObject e = catalog.getJSONObject(i);
            String name = e.getString("name");
            byte[] data = content(name, e.getInt("bytes"));
            Files.write(dir.resolve(name), data);
            byte[] info = info(name, data);
            hashes.put(e.getInt("id"), hex(digest("SHA-1", info)));
            // An ordinary .torrent file also carries an announce URL or a node list, but this
            // metainfo holds nothing except the info dict wrapped as d4:info…e, so clients can
            // reach this seeder only through the x.pe peer address that StandIns puts in its
            // magnet links.
            ByteArrayOutputStream t = new ByteArrayOutputStream();
            t.writeBytes("d4:info".getBytes(StandardCharsets.US_ASCII));
            t.writeBytes(info);
            t.write('e');
            Torrent torrent = new MetadataService().fromByteArray(t.toByteArray());
            AtomicBoolean done = new AtomicBoolean();
            Bt.client(rt).storage(new FileSystemStorage(dir)).torrent(() -> torrent).build().startAsync(s -> {
                if (s.getPiecesTotal() > 0 && s.getPiecesComplete() == s.getPiecesTotal() && done.compareAndSet(false, true))
                    ready.countDown();
            }, 200);
        }
        if (!ready.await(60, TimeUnit.SECONDS)) throw new IllegalStateException("seeder did not verify its data");
        return hashes;
    }

    /** Deterministic file bytes: SHA-256 of "standins:NAME", then SHA-256 of each previous block. */
    static byte[] content(String name, int size) throws Exception {
        byte[] out = new byte[size], block = ("standins:" + name).getBytes(StandardCharsets.UTF_8);
        for (int off = 0; off < size; off += 32) {
            block = digest("SHA-256", block);
            System.arraycopy(block, 0, out, off, Math.min(32, size - off));
        }
        return out;
    }

    /** Bencoded single-file info dict (keys in byte order: length, name, piece length, pieces). */
    static byte[] info(String name, byte[] data) throws Exception {
        ByteArrayOutputStream pieces = new ByteArrayOutputStream(), b = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += PIECE)
            pieces.writeBytes(digest("SHA-1", Arrays.copyOfRange(data, off, Math.min(data.length, off + PIECE))));
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        b.writeBytes(("d6:lengthi" + data.length + "e4:name" + n.length + ":").getBytes(StandardCharsets.UTF_8));
        b.writeBytes(n);
        b.writeBytes(("12:piece lengthi" + PIECE + "e6:pieces" + pieces.size() + ":").getBytes(StandardCharsets.UTF_8));
        b.writeBytes(pieces.toByteArray());
        b.write('e');
        return b.toByteArray();
    }

    static byte[] digest(String alg, byte[] in) throws Exception {
        return MessageDigest.getInstance(alg).digest(in);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
