package flyp.android.util.mms;

import android.content.Context;

import flyp.android.enums.MmsType;
import flyp.android.logging.Log;
import flyp.android.pojo.mms.Audio;
import flyp.android.pojo.mms.Image;
import flyp.android.pojo.mms.Mms;
import flyp.android.pojo.mms.Text;
import flyp.android.pojo.mms.Video;
import flyp.android.util.file.FileManager;
import flyp.android.util.file.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Builds the multipart/mixed MIME message an MMS is uploaded as, and parses the MIME message the
 * server returns for an MMS into Mms parts, saving their media in the cache.
 */
public class MimeUtil {

    private static final String TAG = "MimeUtil";
    private static final String MIXED = "mixed";
    private static final String BASE64 = "base64";
    private static final String UTF_8 = "UTF-8";
    private static final String MIME_FILE_PREFIX = "MMS_MIME_";
    private static final String MIME_FILE_EXTENSION = ".eml";

    /**
     * Content types of the media files the app sends, by file extension.
     */
    private static final Map<String, String> CONTENT_TYPES = new HashMap<>();
    /**
     * File extensions for received media, by content type.
     */
    private static final Map<String, String> EXTENSIONS = new HashMap<>();

    static {
        CONTENT_TYPES.put(".jpg", "image/jpeg");
        CONTENT_TYPES.put(".jpeg", "image/jpeg");
        CONTENT_TYPES.put(".png", "image/png");
        CONTENT_TYPES.put(".gif", "image/gif");
        CONTENT_TYPES.put(".mp4", "video/mp4");
        CONTENT_TYPES.put(".3gp", "video/3gpp");
        CONTENT_TYPES.put(".wav", "audio/wav");
        CONTENT_TYPES.put(".amr", "audio/amr");
        CONTENT_TYPES.put(".mp3", "audio/mpeg");
        CONTENT_TYPES.put(".m4a", "audio/mp4");

        EXTENSIONS.put("image/jpeg", ".jpg");
        EXTENSIONS.put("image/jpg", ".jpg");
        EXTENSIONS.put("image/png", ".png");
        EXTENSIONS.put("image/gif", ".gif");
        EXTENSIONS.put("video/mp4", ".mp4");
        EXTENSIONS.put("video/3gpp", ".3gp");
        EXTENSIONS.put("audio/wav", ".wav");
        EXTENSIONS.put("audio/x-wav", ".wav");
        EXTENSIONS.put("audio/amr", ".amr");
        EXTENSIONS.put("audio/mpeg", ".mp3");
        EXTENSIONS.put("audio/mp4", ".m4a");
    }

    private static MimeUtil instance;

    private Session session;
    private FileUtil fileUtil;
    private Log log;

    public static MimeUtil getInstance() {
        if (instance == null) {
            instance = new MimeUtil();
        }
        return instance;
    }

    private MimeUtil() {
        session = Session.getInstance(new Properties());
        fileUtil = FileUtil.getInstance();
        log = Log.getInstance();
    }

    /**
     * Builds the MIME message for one MMS: From is the persona's number, To the contact's, and the
     * body a multipart/mixed holding the MMS part. Media parts are base64 encoded and named after
     * their file; a text part is UTF-8 text/plain.
     *
     * @throws MessagingException if the message can't be built
     */
    public Message generateMime(String personaNumber, String contactNumber, Mms mms) throws MessagingException {
        MimeMessage message = new MimeMessage(session);
        message.setHeader("From", personaNumber);
        message.setHeader("To", contactNumber);
        message.setSentDate(new Date());

        MimeMultipart multipart = new MimeMultipart(MIXED);
        multipart.addBodyPart(createBodyPart(mms));
        message.setContent(multipart);
        // Fills in MIME-Version, Message-ID and the multipart's boundary.
        message.saveChanges();
        return message;
    }

    private MimeBodyPart createBodyPart(Mms mms) throws MessagingException {
        MimeBodyPart part = new MimeBodyPart();
        if (mms.getType() == MmsType.TEXT) {
            part.setText(((Text) mms).getContent(), UTF_8);
        } else {
            File file = mms.getFile();
            part.setDataHandler(new DataHandler(new FileDataSource(file)));
            part.setHeader("Content-Type", getContentType(mms.getType(), file.getName()));
            part.setFileName(file.getName());
            part.setHeader("Content-Transfer-Encoding", BASE64);
            part.setDisposition(Part.ATTACHMENT);
        }
        if (mms.getNumPart() != null) {
            part.setContentID("<part" + mms.getNumPart() + ">");
        }
        return part;
    }

    private String getContentType(MmsType type, String fileName) {
        String contentType = CONTENT_TYPES.get(fileUtil.getFileExtension(fileName).toLowerCase(Locale.US));
        if (contentType != null) {
            return contentType;
        }
        // Unknown extension: the usual format the app makes for that kind of media.
        switch (type) {
            case IMAGE:
                return "image/jpeg";
            case VIDEO:
                return "video/mp4";
            case AUDIO:
                return "audio/wav";
            default:
                return "application/octet-stream";
        }
    }

    /**
     * Writes the message to a new file in the app's cache directory, ready for upload.
     *
     * @return the MIME file
     * @throws IOException        if the file can't be written
     * @throws MessagingException if the message can't be written
     */
    public File saveMimeAsFile(Context ctx, Message message) throws IOException, MessagingException {
        File mimeFile = File.createTempFile(MIME_FILE_PREFIX, MIME_FILE_EXTENSION, ctx.getCacheDir());
        OutputStream out = new FileOutputStream(mimeFile);
        try {
            message.writeTo(out);
        } finally {
            out.close();
        }
        log.d(TAG, "MIME saved to: " + mimeFile.getAbsolutePath());
        return mimeFile;
    }

    /**
     * Reads the MIME message text the server returned for an MMS.
     *
     * @param response the response body as Volley decoded it (ISO-8859-1 unless the server named
     *                 another charset)
     * @throws MessagingException if it is not a MIME message
     */
    public MimeMessage createMimeFromResult(String response) throws MessagingException {
        // ISO-8859-1 gives back the bytes Volley decoded with its default charset; the message
        // itself is ASCII with base64 or quoted-printable parts.
        InputStream in = new ByteArrayInputStream(response.getBytes(StandardCharsets.ISO_8859_1));
        return new MimeMessage(session, in);
    }

    /**
     * Turns a MIME message into Mms parts numbered from 1 in message order: text/plain gives Text,
     * image/* an Image with its thumbnail, video/* a Video and audio/* an Audio, the media saved to
     * new cache files. Nested multiparts are read through; other parts (e.g. SMIL) are skipped.
     * Every part is added to the MMS cache under threadId and commId.
     *
     * @return the parts, possibly empty
     * @throws MessagingException if the message can't be read
     * @throws IOException        if a part can't be read or saved
     */
    public List<Mms> parseMime(MimeMessage message, FileManager fileManager, PhotoUtil photoUtil,
                               String threadId, String commId) throws MessagingException, IOException {
        List<Mms> mmsList = new ArrayList<>();
        addParts(message, fileManager, photoUtil, threadId, commId, mmsList);
        for (Mms mms : mmsList) {
            fileManager.cacheFile(mms);
        }
        log.d(TAG, "parsed " + mmsList.size() + " parts for comm: " + commId);
        return mmsList;
    }

    private void addParts(Part part, FileManager fileManager, PhotoUtil photoUtil, String threadId,
                          String commId, List<Mms> mmsList) throws MessagingException, IOException {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                BodyPart bodyPart = multipart.getBodyPart(i);
                addParts(bodyPart, fileManager, photoUtil, threadId, commId, mmsList);
            }
            return;
        }

        String numPart = String.valueOf(mmsList.size() + 1);
        String baseType = new ContentType(part.getContentType()).getBaseType().toLowerCase(Locale.US);
        log.d(TAG, "part " + numPart + " type: " + baseType);

        if (baseType.equals("text/plain")) {
            mmsList.add(new Text(threadId, commId, numPart, (String) part.getContent()));
        } else if (baseType.startsWith("image/")) {
            File file = savePart(part, baseType, fileManager);
            Image image = new Image(threadId, commId, numPart, photoUtil, fileManager, file);
            image.generateThumbBitmap();
            mmsList.add(image);
        } else if (baseType.startsWith("video/")) {
            mmsList.add(new Video(threadId, commId, numPart, savePart(part, baseType, fileManager)));
        } else if (baseType.startsWith("audio/")) {
            mmsList.add(new Audio(threadId, commId, numPart, savePart(part, baseType, fileManager)));
        } else {
            log.d(TAG, "skipping part of type: " + baseType);
        }
    }

    /**
     * Saves a part's decoded content to a new cache file, keeping the extension of its file name
     * or, without one, the usual extension for its content type.
     */
    private File savePart(Part part, String baseType, FileManager fileManager) throws MessagingException, IOException {
        String extension = fileUtil.getFileExtension(part.getFileName());
        if (extension.isEmpty()) {
            extension = EXTENSIONS.containsKey(baseType)
                    ? EXTENSIONS.get(baseType)
                    : "." + baseType.substring(baseType.indexOf('/') + 1);
        }

        File file = fileManager.createEmptyFile(extension);
        InputStream in = part.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
        log.d(TAG, "part saved to: " + file.getAbsolutePath() + " length: " + file.length());
        return file;
    }
}
