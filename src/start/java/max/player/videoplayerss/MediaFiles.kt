package max.player.videoplayerss

import android.os.Environment
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Makes small real media files whose headers carry a duration, for the start and the tests.
 */
object MediaFiles {

    /** An MP4 with only its file type box and the movie header, at 1000 units a second. */
    fun mp4(file: File, millis: Int): File {
        val data = ByteBuffer.allocate(20 + 8 + 108)
        data.putInt(20).put("ftypisom".toByteArray()).putInt(0x200).put("isom".toByteArray())
        data.putInt(8 + 108).put("moov".toByteArray())
        data.putInt(108).put("mvhd".toByteArray()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(millis)
        return write(file, data.array())
    }

    /** A WAV of 8-bit mono silence at 8000 samples a second. */
    fun wav(file: File, millis: Int): File {
        val samples = millis * 8
        val data = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN)
        data.put("RIFF".toByteArray()).putInt(36 + samples).put("WAVEfmt ".toByteArray())
        data.putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
        data.put("data".toByteArray()).putInt(samples)
        return write(file, data.array())
    }

    /** Two folders under external storage with videos and an audio file each. */
    fun sample(): File {
        val root = Environment.getExternalStorageDirectory()
        mp4(File(root, "Movies/Holiday.mp4"), 95_000)
        mp4(File(root, "Movies/Concert.mp4"), 3_725_000)
        wav(File(root, "Movies/Voice.wav"), 2_000)
        mp4(File(root, "Camera/Birthday.mp4"), 42_000)
        wav(File(root, "Camera/Song.wav"), 1_000)
        return root
    }

    private fun write(file: File, bytes: ByteArray): File {
        file.parentFile!!.mkdirs()
        file.writeBytes(bytes)
        return file
    }
}
