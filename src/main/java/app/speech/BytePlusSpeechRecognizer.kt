/*
 * Streams PCM audio to a speech recognition service over a WebSocket, using a binary framed
 * protocol, and reports the recognized text through a callback. prepare() resets the session,
 * builds a gzip-compressed JSON request packet and opens the socket. writeData() slices incoming
 * audio into fixed-size packets that wait in a queue, and release() queues a last packet and
 * closes the socket. Queued audio is sent only once streaming is enabled, either on the first
 * server reply or during release. Server messages are parsed, checked for error codes and turned
 * into interim and final results, with duplicate finals suppressed; session state is shared with
 * OkHttp's listener threads under one lock.
 */
package app.speech

import android.util.Log

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayDeque
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

import org.json.JSONObject

class BytePlusSpeechRecognizer(
    private val apiKey: String,
    endpointUrl: String?,
    resourceId: String?
) : AudioSink {

    companion object {
        private const val TAG = "BytePlusSpeech"
        private const val DEFAULT_ENDPOINT = "wss://voice.ap-southeast-1.bytepluses.com/api/v3/sauc/bigmodel_async"
        private const val DEFAULT_RESOURCE_ID = "volc.seedasr.sauc.duration"
        /**
         * Packet length in milliseconds used by computeChunkSize(); at 16000 and one channel it
         * yields 16000 * 1 * 400 / 1000 = 6400 bytes per packet.
         */
        private const val PACKET_MS = 400

        /**
         * Message types taken from the high nibble of header byte 1 by parseResponse().
         */
        private const val BYTE_FULL_SERVER_RESP = 0x09
        private const val BYTE_SERVER_ERROR = 0x0f

        /**
         * Serialization and compression values from the high and low nibbles of header byte 2;
         * only JSON payloads are parsed, and gunzip applies only to gzip ones.
         */
        private const val BYTE_JSON_SERIALIZATION = 0x01

        private const val BYTE_GZIP_COMPRESSION = 0x01
    }

    /**
     * Null or whitespace-only arguments fall back to the defaults, and other values are trimmed.
     */
    private val endpointUrl: String = endpointUrl?.trim()?.takeIf { it.isNotEmpty() } ?: DEFAULT_ENDPOINT
    private val resourceId: String = resourceId?.trim()?.takeIf { it.isNotEmpty() } ?: DEFAULT_RESOURCE_ID

    /**
     * Called as (success, text, isFinal); errors arrive as (false, message, true).
     */
    var resultCallback: ((Boolean, String, Boolean) -> Unit)? = null
        private set
    /**
     * Only stored by setSource() and returned by getName().
     */
    private var resultText = ""
    /**
     * Read by buildInitPacket() and computeChunkSize(), so setMode() and setChannels() must come
     * before prepare() to affect a session.
     */
    var sampleRate = 16000
        private set
    var channelCount = 1
        private set

    /**
     * Pings every 20 seconds keep the stream alive, and a zero read timeout disables OkHttp's read
     * timeout so long gaps between results don't fail the socket.
     */
    private val client = OkHttpClient.Builder()
        .pingInterval(20, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()

    @Volatile
    private var webSocket: WebSocket? = null

    /**
     * Gate for flushPendingPackets(); audio stays queued until this turns true.
     */
    @Volatile
    private var streaming = false

    /**
     * Starts true, so writeData() and release() do nothing until prepare() runs.
     */
    @Volatile
    private var released = true

    /**
     * Next packet sequence number; buildInitPacket() takes 1, so audio packets start at 2.
     */
    private var sequence = 1

    private var finalPacketSent = false

    /**
     * Set in onOpen and cleared when the current socket closes; lets release() start streaming
     * once the request packet has gone out.
     */
    private var sessionStarted = false

    /**
     * Set by failSession(); afterwards writeData() drops audio until the next prepare().
     */
    private var serverError = false

    private var initPacket: ByteArray? = null

    private val lock = Any()
    private val pendingPackets = ArrayDeque<ByteArray>()
    private val audioBuffer = ByteArrayOutputStream()
    /**
     * Keys start:end:text of final utterances already reported in this session.
     */
    private val isFinalSet = HashSet<String>()
    /**
     * Signature of the last reported result, used to drop an immediate repeat.
     */
    private var lastResult = ""
    private var requestId = ""

    override fun setListener(listener: ((Boolean, String, Boolean) -> Unit)?) {
        resultCallback = listener
    }

    override fun setSource(source: String) {
        resultText = source
    }

    override fun setChannels(channels: Int) {
        channelCount = channels
    }

    override fun setMode(mode: Int) {
        sampleRate = mode
    }

    /**
     * Resets every session field under the lock before building the request packet, so
     * buildInitPacket() consumes sequence 1 with the current sampleRate and channelCount.
     */
    override fun prepare() {
        if (apiKey.isBlank()) {
            reportError("empty byteplus api key")
            return
        }
        synchronized(lock) {
            released = false
            streaming = false
            sequence = 1
            finalPacketSent = false
            sessionStarted = false
            pendingPackets.clear()
            isFinalSet.clear()
            audioBuffer.reset()
            serverError = false
            lastResult = ""
            initPacket = buildInitPacket()
            // Opening inside the lock means onOpen, which takes the same lock, cannot run before
            // initPacket is set.
            openSocket()
        }
    }

    /**
     * Copies only the first length bytes when the array is larger, then cuts buffered audio into
     * chunkSize packets; 7000 buffered bytes with a 6400 chunk give one packet and leave 600 bytes
     * for the next call.
     */
    override fun writeData(bytes: ByteArray, length: Int) {
        if (length <= 0) return
        val data = if (length != bytes.size) bytes.copyOf(length) else bytes
        synchronized(lock) {
            // Audio arriving before prepare(), after release() or after a server error is dropped.
            if (released || serverError) return
            audioBuffer.write(data)
            val chunkSize = computeChunkSize()
            while (audioBuffer.size() >= chunkSize) {
                val merged = audioBuffer.toByteArray()
                val packet = merged.copyOfRange(0, chunkSize)
                val rest = merged.copyOfRange(chunkSize, merged.size)
                audioBuffer.reset()
                audioBuffer.write(rest)
                pendingPackets += buildAudioPacket(sequence++, packet, false)
            }
            // Sends nothing until streaming is on; the packets then wait in pendingPackets.
            flushPendingPackets()
        }
    }

    /**
     * The remainder, possibly empty, goes out as the last packet with the current sequence number,
     * not incremented, so after audio packets 2 and 3 it is sent as -4.
     */
    override fun release() {
        var activeSocket: WebSocket? = null
        synchronized(lock) {
            if (released) return
            released = true

            val remainder = audioBuffer.toByteArray()
            audioBuffer.reset()

            if (!finalPacketSent) {
                pendingPackets += buildAudioPacket(sequence, remainder, true)
                finalPacketSent = true
            }
            activeSocket = webSocket
            // If the socket is open but the server has not replied yet, streaming is forced on so
            // the queue is sent before closing; if the socket is not open yet, onOpen flushes it
            // instead.
            if (sessionStarted && !streaming) {
                streaming = true
            }
            flushPendingPackets()
        }
        // Called outside the lock; OkHttp transmits already queued messages before the close
        // frame.
        activeSocket?.close(1000, "release")
        // Closes idle pooled connections. The client stays usable for a later prepare().
        client.connectionPool.evictAll()
    }

    override fun getName(): String = resultText

    /**
     * Each new socket gets a fresh request id header, and its listener callbacks run on OkHttp
     * threads and take the lock before touching session state.
     */
    private fun openSocket(): WebSocket {
        webSocket?.let { return it }
        requestId = UUID.randomUUID().toString()
        val request = Request.Builder()
            .url(endpointUrl)
            .addHeader("X-Api-Key", apiKey)
            .addHeader("X-Api-Resource-Id", resourceId)
            .addHeader("X-Api-Request-Id", requestId)
            .build()

        val socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(lock) {
                    sessionStarted = true
                    // The request packet is sent before any audio, since audio waits for
                    // streaming.
                    val packet = initPacket ?: buildInitPacket()
                    if (!webSocket.send(ByteString.of(*packet))) {
                        Log.e(TAG, "BytePlus request packet rejected by WebSocket queue")
                    }
                    // When release() ran before the socket opened, the queued audio and last
                    // packet are flushed right after the request packet.
                    if (released) {
                        streaming = true
                        flushPendingPackets()
                    }
                }
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                handleResponse(webSocket, bytes.toByteArray())
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // Failures after release() are only cleaned up; before it they are reported as a
                // final error.
                if (!markSocketClosed(webSocket)) {
                    val details = response?.let { "http=${it.code} ${it.message}" } ?: "no-http-response"
                    val message = "byteplus websocket failure: $details, ${t.message ?: t.javaClass.simpleName}"
                    Log.e(TAG, message, t)
                    resultCallback?.invoke(false, message, true)
                }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                markSocketClosed(webSocket)
            }
        })
        webSocket = socket
        return socket
    }

    /**
     * Clears session state only when the closing socket is still the current one, so a late
     * callback from an old socket leaves a newer session alone; returns whether release() had
     * already run.
     */
    private fun markSocketClosed(webSocket: WebSocket): Boolean {
        synchronized(lock) {
            val alreadyReleased = released
            if (webSocket == this.webSocket) {
                this.webSocket = null
                streaming = false
                sessionStarted = false
                pendingPackets.clear()
            }
            return alreadyReleased
        }
    }

    /**
     * Send failures are only logged, and the packet is still removed from the queue.
     */
    private fun flushPendingPackets() {
        val socket = webSocket ?: return
        if (!streaming) return
        while (pendingPackets.isNotEmpty()) {
            val packet = pendingPackets.removeFirst()
            if (!socket.send(ByteString.of(*packet))) {
                Log.e(TAG, "BytePlus audio packet rejected by WebSocket queue")
            }
        }
    }

    /**
     * Parses outside the lock, ignores messages from a socket that is no longer current, and
     * treats the first reply as the signal to send queued audio; parse or JSON errors are reported
     * as a final error.
     */
    private fun handleResponse(webSocket: WebSocket, bytes: ByteArray) {
        try {
            val response = parseResponse(bytes)
            synchronized(lock) {
                if (webSocket != this.webSocket) return
                if (!streaming) {
                    streaming = true
                    flushPendingPackets()
                }
            }
            // Nonzero codes come only from server error messages, whose code parseResponse()
            // reads.
            if (response.code != 0) {
                failSession(webSocket, "byteplus response code ${response.code}, payload=${response.payload?.toString()?.take(300)}")
                return
            }
            val result = response.payload?.optJSONObject("result")
            if (result == null) return

            val utterances = result.optJSONArray("utterances")
            if (utterances != null && utterances.length() > 0) {
                for (i in 0 until utterances.length()) {
                    val item = utterances.optJSONObject(i) ?: continue
                    val text = item.optString("text").takeIf { it.isNotBlank() } ?: continue
                    val start = item.optLong("start_time", -1)
                    val end = item.optLong("end_time", -1)
                    // The message's last flag makes every utterance in it final.
                    val isFinal = response.isLast || item.optBoolean("definite", false)
                    // Interim results are only reported for the last utterance
                    if (!isFinal && i != utterances.length() - 1) continue
                    if (!isFinal) {
                        reportResult(text, false, start, end)
                        continue
                    }
                    // Finals are reported once per start, end and text, since later messages can
                    // repeat utterances already marked definite.
                    val key = "$start:$end:$text"
                    val canReport = synchronized(lock) { isFinalSet.add(key) }
                    if (canReport) {
                        reportResult(text, true, start, end)
                    }
                }
            } else {
                // Without utterances the whole text is reported, final only when the message is
                // flagged last.
                val text = result.optString("text")
                if (text.isNotBlank()) {
                    reportResult(text, response.isLast, -1, -1)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "parse byteplus response failed", e)
            resultCallback?.invoke(false, "parse byteplus response failed: ${e.message}", true)
        }
    }

    private fun reportError(error: String) {
        Log.e(TAG, error)
        resultCallback?.invoke(false, error, true)
    }

    /**
     * Drops a result identical in timing, finality and text to the previous one, which filters
     * repeated interim text.
     */
    private fun reportResult(text: String, isFinal: Boolean, start: Long, end: Long) {
        val signature = "$start:$end:$isFinal:$text"
        synchronized(lock) {
            if (signature == lastResult) return
            lastResult = signature
        }
        resultCallback?.invoke(true, text, isFinal)
    }

    /**
     * Acts once per session on the current socket: it stops streaming and discards queued and
     * buffered audio before reporting and closing.
     */
    private fun failSession(webSocket: WebSocket, error: String) {
        synchronized(lock) {
            if (webSocket != this.webSocket || serverError) return
            serverError = true
            streaming = false
            pendingPackets.clear()
            audioBuffer.reset()
        }
        reportError(error)
        webSocket.close(1000, "byteplus server error")
    }

    /**
     * Reads sampleRate and channelCount at build time and advances sequence; the layout is the
     * 4-byte header, a big-endian sequence, the compressed length, then the gzip-compressed JSON.
     */
    private fun buildInitPacket(): ByteArray {
        val payload = JSONObject()
            .put("user", JSONObject().put("uid", UUID.randomUUID().toString()))
            .put(
                "audio",
                JSONObject()
                    .put("format", "pcm")
                    .put("codec", "raw")
                    .put("rate", sampleRate)
                    .put("bits", 16)
                    .put("channel", channelCount)
            )
            .put(
                "request",
                JSONObject()
                    .put("model_name", "bigmodel")
                    .put("enable_itn", true)
                    .put("enable_punc", true)
                    .put("enable_ddc", true)
                    .put("show_utterances", true)
                    .put("enable_nonstream", true)
            )
            .toString()

        val compressed = gzip(payload.toByteArray())
        val output = ByteArrayOutputStream()
        DataOutputStream(output).apply {
            // Header: protocol version 1 and header size 1 (4 bytes), a full client request with a
            // sequence number, JSON and gzip, and a reserved byte
            write(byteArrayOf(0x11, 0x11, 0x11, 0x00))
            writeInt(sequence++)
            writeInt(compressed.size)
            write(compressed)
            flush()
        }
        return output.toByteArray()
    }

    /**
     * Same layout as the request packet, with gzip-compressed PCM as the payload; an empty pcmData
     * still produces a valid gzip stream.
     */
    private fun buildAudioPacket(sequence: Int, pcmData: ByteArray, isLast: Boolean): ByteArray {
        val compressed = gzip(pcmData)
        val output = ByteArrayOutputStream()
        DataOutputStream(output).apply {
            // Header: an audio-only request with a sequence number (flagged last on the last
            // packet), raw bytes and gzip
            write(byteArrayOf(0x11, (if (isLast) 0x23 else 0x21).toByte(), 0x01, 0x00))
            // The last packet carries a negated sequence number
            writeInt(if (isLast) -sequence else sequence)
            writeInt(compressed.size)
            write(compressed)
            flush()
        }
        return output.toByteArray()
    }

    /**
     * Skips optional fields by flag bits: 0x01 and 0x04 each add four bytes, a full response adds
     * four more, and an error reads its code, then skips eight. A full response with header byte
     * 0x11 and flags 0x01 starts its body at 4 + 4 + 4 = 12.
     */
    private fun parseResponse(message: ByteArray): ParsedResponse {
        require(message.size >= 4) { "invalid byteplus response" }
        // Header size is given in units of 4 bytes
        val headerSize = (message[0].toInt() and 0x0f) * 4
        require(message.size >= headerSize) { "invalid byteplus header" }
        val messageType = (message[1].toInt() ushr 4) and 0x0f
        val messageFlags = message[1].toInt() and 0x0f
        val serialization = (message[2].toInt() ushr 4) and 0x0f
        val compression = message[2].toInt() and 0x0f

        var index = headerSize
        var code = 0
        val isLast = messageFlags and 0x02 != 0
        if (messageFlags and 0x01 != 0) index += 4
        if (messageFlags and 0x04 != 0) index += 4

        when (messageType) {
            BYTE_FULL_SERVER_RESP -> index += 4
            BYTE_SERVER_ERROR -> {
                require(message.size >= index + 8) { "invalid byteplus error response" }
                code = readBigEndianInt(message, index)
                index += 8
            }
        }

        // No body, or a non-JSON serialization, yields a null payload, which handleResponse()
        // treats as carrying no result.
        if (index >= message.size || serialization != BYTE_JSON_SERIALIZATION) {
            return ParsedResponse(code, isLast, null)
        }

        val body = message.copyOfRange(index, message.size)
        val payloadBytes = if (compression == BYTE_GZIP_COMPRESSION) gunzip(body) else body
        return ParsedResponse(code, isLast, JSONObject(String(payloadBytes)))
    }

    private fun gzip(data: ByteArray): ByteArray {
        val output = ByteArrayOutputStream()
        // use closes the gzip stream so its trailer is written before the bytes are copied.
        GZIPOutputStream(output).use { it.write(data) }
        return output.toByteArray()
    }

    private fun gunzip(data: ByteArray): ByteArray {
        return GZIPInputStream(ByteArrayInputStream(data)).use { it.readBytes() }
    }

    private fun readBigEndianInt(data: ByteArray, offset: Int): Int {
        return ByteBuffer.wrap(data, offset, 4).order(ByteOrder.BIG_ENDIAN).int
    }

    /**
     * Kept at least 1, because a size of 0 would make writeData()'s loop condition always true.
     */
    private fun computeChunkSize(): Int {
        return (sampleRate * channelCount * PACKET_MS / 1000).coerceAtLeast(1)
    }

    /**
     * code stays 0 unless the message was a server error.
     */
    private data class ParsedResponse(
        val code: Int,
        val isLast: Boolean,
        val payload: JSONObject?
    )
}
