package flyp.android.util.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import flyp.android.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records 8000 Hz stereo 16-bit PCM into a raw temp file, then wraps it in a 44-byte WAV header
 * under the given file name.
 */
class AudioRecorder {
    private static final String TAG = "AudioRecorder";
    private static final int RECORDER_BPP = 16;
    private static final String AUDIO_RECORDER_RAW_FILE = "record_temp.raw";
    /**
     * This path is static and reassigned by every constructor, so the most recently built recorder
     * decides it for all callers.
     */
    private static String filePath;
    private static final int RECORDER_SAMPLERATE = 8000;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_STEREO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Three times the platform minimum buffer is used for both the AudioRecord and the read and
     * copy buffers.
     */
    private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING) * 3;

    private AudioRecord recorder;
    private volatile AudioState state;
    private String fileName;
    private Context ctx;
    private Log log;

    public static String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }



    AudioRecorder(Context ctx, String id) {
        this.ctx = ctx;
        filePath = ctx.getFilesDir() + "/";
        this.fileName = id;
        this.log = Log.getInstance();
    }

    void createAudioRecord() {
        this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, BUFFER_SIZE);

    }

    int getRecorderState() {
        return this.recorder.getState();
    }

    /**
     * Runs on a worker thread. The loop's only exit is another thread setting the state to STOPPED
     * through stopRecording().
     */
    void writeAudioDataToFile() {
        byte[] data = new byte[BUFFER_SIZE];
        FileOutputStream os = null;
        try {
            os = this.ctx.openFileOutput(AUDIO_RECORDER_RAW_FILE, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            log.e(TAG, "caught: " + e, e);
        }
        if (os != null) {
            this.state = AudioState.RECORDING;
            this.recorder.startRecording();
            int read;
            while (this.state == AudioState.RECORDING) {
                read = this.recorder.read(data, 0, BUFFER_SIZE);
                if (read > 0) {
                    try {
                        os.write(data, 0, read);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            // stop() is called only on an initialized recorder. release() always runs once the
            // loop ends.
            if (this.recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                this.recorder.stop();
            }
            this.recorder.release();
        }

        try {
            os.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public boolean isRecording() {

        return this.state == AudioState.RECORDING;
    }

    void stopRecording() {
        this.state = AudioState.STOPPED;
    }

    boolean fileExists(String filePath, String fileName) {
        File f = new File(filePath, fileName);
        return f.exists();
    }

    void deleteFile(String filePath, String fileName) {
        File f = new File(filePath, fileName);
        if (f.exists()) {
            boolean result = f.delete();
            this.log.d(TAG, "deleted: " + f.getAbsolutePath() + ", result: " + result);
        }
    }

    /**
     * The target is deleted first because it is opened in MODE_APPEND. Without the delete, a new
     * take would be appended after the old file. The raw temp file is removed only when the whole
     * copy succeeds.
     */
    boolean copyWavFile() {
        byte[] data = new byte[BUFFER_SIZE];
        boolean success = true;
        try {
            deleteFile(filePath, this.fileName);
            FileInputStream fis = this.ctx.openFileInput(AUDIO_RECORDER_RAW_FILE);
            FileOutputStream fos = this.ctx.openFileOutput(this.fileName, Context.MODE_APPEND);
            long sizeInBytes = fis.getChannel().size();
            // The RIFF size excludes the first 8 header bytes, so it is data + 44 - 8 = data + 36.
            long fileSize = sizeInBytes + 36;
            // Two channels matches CHANNEL_IN_STEREO. At 8000 Hz and 16 bits this gives 8000 × 2 ×
            // 2 = 32000 bytes per second.
            int channels = 2;
            // bytes per second: sample rate * bytes per sample * channels
            long byteRate = RECORDER_SAMPLERATE * (RECORDER_BPP / 8) * channels;
            log.d(TAG, "File size: " + fileSize);
            WriteWavFileHeader(fos, sizeInBytes, fileSize, channels, byteRate);
            while (fis.read(data) != -1) {
                fos.write(data);
            }
            fis.close();
            fos.close();
            deleteFile(filePath, AUDIO_RECORDER_RAW_FILE);
        } catch (Throwable e) {
            this.log.e(TAG, "caught: " + e, e);
            success = false;
        }

        return success;
    }

    /**
     * Writes exactly 44 bytes. Sizes and byte rate are truncated to their low 32 bits, little
     * endian. Block align 4 is 2 channels × 2 bytes, and 16 bits matches RECORDER_BPP. Channels
     * must fit in one byte.
     */
    private void WriteWavFileHeader(FileOutputStream out, long audioDataSizeInBytes, long wavFileSizeInBytes, int channels, long byteRate) throws IOException {
        // The piece of code below creates a .wav header, in order to create a .wav file that the system
        // can recognize and play.
        //
        // For reference:
        // Lengths are little endian.
        // 0-4:(bytes)   ChunkID / ASCII representation of "RIFF" (0x52, 0x49 ,0x46 ,0x46) (ASCII)
        // 4-8:(DWORD)   Size of the chunk = (EOF, in bytes - 8). This is what "wavFileSizeInBytes is."
        // 8-12:(bytes)	 Form type / ASCII representation of "WAVE" (0x57, 0x41, 0x56, 0x45) (ASCII)
        // 12-16:(bytes) ASCII representation of fmt⎵. Note the trailing space. (0x66, 0x6d, 0x74, 0x20) (ASCII)
        // 16-20:(DWORD) Chunk data size, in bytes, starting at next entry, and ending before "data"
        // 20-22:(WORD)	 Compression Code. 0x1 is generally PCM.
        // 22-24:(WORD)	 Number of channels.  1 is monoaural. 2 is stereo.
        // 24-28:(DWORD) Sample rate, in samples per second.
        // 28-32:(DWORD) Average bytes per second.  Should be equal to sample rate * channels * bytes per sample
        // 32-34:(WORD)	 Number of bytes per sample.  Should be channels * bytes per sample
        // 34-36:(WORD)	 Number of bits per sample.
        // 36-40:(bytes) Data ID / ASCII representation of "data" (0x64, 0x61, 0x74, 0x61) (ASCII)
        // 40-44:(DWORD) Length of data section, or "audioDataSizeInBytes"
        out.write(new byte[]{
                // RIFF/WAVE header
                'R', 'I', 'F', 'F',
                (byte) (wavFileSizeInBytes & 0xff),
                (byte) ((wavFileSizeInBytes >> 8) & 0xff),
                (byte) ((wavFileSizeInBytes >> 16) & 0xff),
                (byte) ((wavFileSizeInBytes >> 24) & 0xff),
                'W', 'A', 'V', 'E',
                'f', 'm', 't', ' ',
                16, 0, 0, 0,
                1, 0, (byte) channels, 0,
                (byte) 0x40, 0x1f, 0, 0,
                (byte) (byteRate & 0xff),
                (byte) ((byteRate >> 8) & 0xff),
                (byte) ((byteRate >> 16) & 0xff),
                (byte) ((byteRate >> 24) & 0xff),
                (byte) 4, 0, 16, 0,
                'd', 'a', 't', 'a',
                (byte) (audioDataSizeInBytes & 0xff),
                (byte) ((audioDataSizeInBytes >> 8) & 0xff),
                (byte) ((audioDataSizeInBytes >> 16) & 0xff),
                (byte) ((audioDataSizeInBytes >> 24) & 0xff)
        }, 0, 44);
    }

}
