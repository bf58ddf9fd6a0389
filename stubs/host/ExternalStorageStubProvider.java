/*
 * Stand-in for the phone's external-storage documents provider (authority
 * com.android.externalstorage.documents), which does not exist under Robolectric. It serves one
 * removable card, volume 1A2B-3C4D, from the local folder in cardFolder: document ids are
 * "1A2B-3C4D:" for the card's root and "1A2B-3C4D:<relative path>" below it. It answers what
 * DocumentFile.fromTreeUri, findFile, createDirectory, createFile and delete use. Runs and tests
 * set cardFolder and register it.
 */
package host;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ExternalStorageStubProvider extends DocumentsProvider {
    public static final String VOLUME = "1A2B-3C4D";
    /**
     * The folder that stands for the card.
     */
    public static File cardFolder;

    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor roots = new MatrixCursor(projection != null ? projection
                : new String[]{Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_TITLE, Root.COLUMN_FLAGS});
        roots.newRow().add(Root.COLUMN_ROOT_ID, VOLUME).add(Root.COLUMN_DOCUMENT_ID, VOLUME + ":")
                .add(Root.COLUMN_TITLE, VOLUME).add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE);
        return roots;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor documents = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        addRow(documents, fileOf(documentId));
        return documents;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        MatrixCursor documents = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        File[] children = fileOf(parentDocumentId).listFiles();
        if (children != null) {
            for (File child : children) {
                addRow(documents, child);
            }
        }
        return documents;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        File file = new File(fileOf(parentDocumentId), displayName);
        try {
            // When a file or folder of that name already exists, creation fails and this throws,
            // whereas the real external-storage provider picks a unique name by adding a number.
            boolean created = Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile();
            if (!created) {
                throw new FileNotFoundException("Cannot create " + file);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return documentIdOf(file);
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        File file = fileOf(documentId);
        // File.delete removes only files and empty folders, so a folder with content throws here,
        // whereas the real provider deletes a folder's contents first.
        if (!file.delete()) {
            throw new FileNotFoundException("Cannot delete " + file);
        }
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        String prefix = parentDocumentId.endsWith(":") ? parentDocumentId : parentDocumentId + "/";
        return documentId.startsWith(prefix);
    }

    private static void addRow(MatrixCursor documents, File file) {
        boolean directory = file.isDirectory();
        int flags = directory ? Document.FLAG_DIR_SUPPORTS_CREATE | Document.FLAG_SUPPORTS_DELETE
                : Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE;
        // Files get a fixed MIME type and no rename flag, unlike the real provider, which takes
        // the type from the extension and lets files be renamed.
        documents.newRow().add(Document.COLUMN_DOCUMENT_ID, documentIdOf(file))
                .add(Document.COLUMN_DISPLAY_NAME, file.equals(cardFolder) ? VOLUME : file.getName())
                .add(Document.COLUMN_MIME_TYPE, directory ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_FLAGS, flags)
                .add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    private static File fileOf(String documentId) throws FileNotFoundException {
        if (!documentId.startsWith(VOLUME + ":")) {
            throw new FileNotFoundException("No volume for " + documentId);
        }
        String path = documentId.substring(VOLUME.length() + 1);
        File file = path.isEmpty() ? cardFolder : new File(cardFolder, path);
        if (!file.exists()) {
            throw new FileNotFoundException("Missing " + documentId);
        }
        return file;
    }

    private static String documentIdOf(File file) {
        String root = cardFolder.getAbsolutePath();
        String path = file.getAbsolutePath();
        return VOLUME + ":" + (path.equals(root) ? "" : path.substring(root.length() + 1));
    }
}
