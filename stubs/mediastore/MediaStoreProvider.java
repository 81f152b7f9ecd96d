// Stand-in for the device's media store (for runs and tests: Robolectric has none), registered under authority "media".
// It answers the external video table from the video files in one folder (and its sub-folders).
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "_data", "title", "_display_name", "duration", "date_added",
            "_size", "width", "height", "resolution", "mime_type"};
    private static final String[][] TYPES = {{"mp4", "video/mp4"}, {"mkv", "video/x-matroska"},
            {"avi", "video/x-msvideo"}, {"3gp", "video/3gpp"}, {"mov", "video/quicktime"}, {"webm", "video/webm"},
            {"wav", "audio/x-wav"}, {"flv", "video/x-flv"}, {"m4v", "video/x-m4v"}};
    private static final List<String> ISO_BMFF = Arrays.asList("mp4", "m4v", "3gp", "mov");

    private static File folder;

    public static void setFolder(File folder) {
        MediaStoreProvider.folder = folder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the external video and files tables are answered, and any other media URI gives
        // null here, while the system media store also serves images, audio and other tables.
        if (!isVideoTable(uri)) {
            return null;
        }
        String[] columns = projection == null ? COLUMNS : projection;
        int[] at = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            at[i] = Arrays.asList(COLUMNS).indexOf(columns[i]);
            if (at[i] < 0) {
                throw new IllegalArgumentException("no such column: " + columns[i]);
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        // The sort order argument is ignored, so rows always come in path order, whereas the
        // system media store sorts by the order it is given.
        for (Object[] row : rows(selection, selectionArgs)) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[at[i]];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!isVideoTable(uri)) {
            return 0;
        }
        int count = 0;
        for (Object[] row : rows(selection, selectionArgs)) {
            if (new File((String) row[1]).delete()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String id = uri.getLastPathSegment();
        for (Object[] row : rows(null, null)) {
            if (String.valueOf(row[0]).equals(id)) {
                return (String) row[10];
            }
        }
        return null;
    }

    /**
     * Nothing is added and null is returned, and update below changes nothing and returns 0,
     * unlike the system media store, which writes the given values.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private static boolean isVideoTable(Uri uri) {
        return uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                || uri.equals(MediaStore.Files.getContentUri("external"));
    }

    // One row per video file, in path order; selection is null or "_data=?".
    private static List<Object[]> rows(String selection, String[] args) {
        // Only a null selection or "_data=?" is accepted and anything else throws, whereas the
        // system media store takes any SQL selection on its columns.
        if (selection != null && !selection.replace(" ", "").equals("_data=?")) {
            throw new IllegalArgumentException("unsupported selection: " + selection);
        }
        List<File> files = new ArrayList<>();
        if (folder != null) {
            collect(folder, files);
        }
        files.sort(null);
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (selection != null && !file.getAbsolutePath().equals(args[0])) {
                continue;
            }
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            long[] info = new long[3];
            if (extension.equals("wav")) {
                info[0] = wavDuration(file);
            } else if (ISO_BMFF.contains(extension)) {
                info = mp4Info(file);
            }
            // The _id is the file's place in the sorted list plus one, so ids shift when files are
            // added or removed, unlike the system store's ids, which stay with their row.
            rows.add(new Object[]{(long) i + 1, file.getAbsolutePath(), name.substring(0, name.lastIndexOf('.')), name,
                    info[0], file.lastModified() / 1000, file.length(), (int) info[1], (int) info[2],
                    info[1] > 0 ? info[1] + "x" + info[2] : null, mimeType(extension)});
        }
        return rows;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else if (child.getName().contains(".")
                    && mimeType(child.getName().substring(child.getName().lastIndexOf('.') + 1).toLowerCase()) != null) {
                out.add(child);
            }
        }
    }

    private static String mimeType(String extension) {
        for (String[] type : TYPES) {
            if (type[0].equals(extension)) {
                return type[1];
            }
        }
        return null;
    }

    // WAV: the data chunk's size over the fmt chunk's byte rate.
    private static long wavDuration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long byteRate = 0;
            long pos = 12;
            byte[] header = new byte[8];
            while (pos + 8 <= in.length()) {
                in.seek(pos);
                in.readFully(header);
                String id = new String(header, 0, 4, StandardCharsets.US_ASCII);
                long size = ByteBuffer.wrap(header, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                if (id.equals("fmt ")) {
                    in.seek(pos + 16);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                } else if (id.equals("data")) {
                    return byteRate > 0 ? size * 1000 / byteRate : 0;
                }
                pos += 8 + size + (size & 1);
            }
        } catch (Exception e) {
            // unreadable: no duration
        }
        return 0;
    }

    // ISO-BMFF: {duration ms, width, height} from moov > mvhd and the first video moov > trak > tkhd.
    private static long[] mp4Info(File file) {
        long[] info = new long[3];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long pos = 0;
            byte[] header = new byte[16];
            while (pos + 8 <= in.length()) {
                in.seek(pos);
                in.readFully(header, 0, 8);
                long size = ByteBuffer.wrap(header).getInt() & 0xffffffffL;
                int headerSize = 8;
                if (size == 1) {
                    in.readFully(header, 8, 8);
                    size = ByteBuffer.wrap(header).getLong(8);
                    headerSize = 16;
                } else if (size == 0) {
                    size = in.length() - pos;
                }
                if (size < headerSize) {
                    break;
                }
                if (new String(header, 4, 4, StandardCharsets.US_ASCII).equals("moov")) {
                    byte[] moov = new byte[(int) (size - headerSize)];
                    in.readFully(moov);
                    walk(ByteBuffer.wrap(moov), 0, moov.length, info);
                    break;
                }
                pos += size;
            }
        } catch (Exception e) {
            // unreadable or cut short: what was found so far
        }
        return info;
    }

    private static void walk(ByteBuffer box, int pos, int end, long[] info) {
        while (pos + 8 <= end) {
            long size = box.getInt(pos) & 0xffffffffL;
            String type = new String(box.array(), pos + 4, 4, StandardCharsets.US_ASCII);
            int body = pos + 8;
            if (size == 1) {
                size = box.getLong(pos + 8);
                body += 8;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < body - pos || pos + size > end) {
                return;
            }
            boolean v1 = box.get(body) == 1;
            if (type.equals("trak")) {
                walk(box, body, (int) (pos + size), info);
            } else if (type.equals("mvhd")) {
                long timescale = box.getInt(body + (v1 ? 20 : 12)) & 0xffffffffL;
                long duration = v1 ? box.getLong(body + 24) : box.getInt(body + 16) & 0xffffffffL;
                info[0] = timescale > 0 ? duration * 1000 / timescale : 0;
            } else if (type.equals("tkhd") && info[1] == 0) {
                int at = body + (v1 ? 88 : 76);
                info[1] = box.getInt(at) >>> 16;
                info[2] = box.getInt(at + 4) >>> 16;
            }
            pos += size;
        }
    }
}
