/*
 * Streams PCM audio over a WebSocket to a speech-to-text service and reports transcripts and
 * errors through one callback of (success, text, isFinal). prepare() opens the socket. writeData()
 * copies each frame and sends it once the server's "transcript.created" message has marked the
 * session ready; before that it queues at most 20 frames, which flushPendingAudio() sends on
 * confirmation. OkHttp listener threads and callers share socket, ready, released and pendingAudio
 * under lock. Set language, channels and sample rate before the socket opens, because buildUrl()
 * reads them only then.
 */
package app.speech

import android.util.Log
import java.net.Proxy
import java.util.ArrayDeque
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.json.JSONObject

class StreamingSpeechClient(
    private val apiKey: String,
    proxy: Proxy?
) : AudioSink {

    private val httpClient: OkHttpClient
    private val lock = Any()
    private val pendingAudio = ArrayDeque<ByteArray>()

    private var language: String = "en-US"
    private var sampleRate: Int = 16000
    private var channels: Int = 1
    /**
     * Starts true, so writeData() drops audio until prepare() has run.
     */
    @Volatile private var released = true
    /**
     * True only after the current socket received "transcript.created"; cleared whenever that
     * socket is detached or released.
     */
    @Volatile private var ready = false
    @Volatile private var socket: WebSocket? = null
    private var resultCallback: ((Boolean, String, Boolean) -> Unit)? = null

    init {
        val builder = OkHttpClient.Builder()
        proxy?.let { builder.proxy(it) }
        // A zero read timeout disables it, so the long-lived socket is not cut while the server
        // stays silent.
        httpClient = builder
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build()
    }

    override fun setSource(src: String) {
        language = src
    }

    override fun setChannels(int: Int) {
        channels = int
    }

    override fun setListener(listener: ((Boolean, String, Boolean) -> Unit)?) {
        resultCallback = listener
    }

    override fun setMode(mode: Int) {
        // The value is sent as the sample_rate query parameter, so it only affects a socket opened
        // after this call.
        sampleRate = mode
    }

    override fun writeData(data: ByteArray, length: Int) {
        if (length <= 0) return
        // Always copies, because the caller may reuse its buffer while a frame is still waiting.
        val frame = data.copyOf(length)
        val current = synchronized(lock) {
            if (released) return
            // If the socket was detached by a close or failure while not released, a new one opens
            // here; it starts not ready, so this frame is queued.
            val ws = socket ?: ensureSocket()
            // Audio is buffered until the server confirms the session with "transcript.created".
            if (!ready) {
                // Drops the oldest frame: with 20 queued, the 21st write removes frame 1, keeping
                // the latest 20.
                if (pendingAudio.size >= 20) {
                    pendingAudio.removeFirst()
                }
                pendingAudio.addLast(frame)
                return
            }
            ws
        }
        // Sent outside the lock so enqueueing network data never blocks the listener threads that
        // also take it.
        current.send(frame.toByteString())
    }

    override fun getName(): String = language

    override fun prepare() {
        if (apiKey.isBlank()) {
            reportError("empty api key")
            return
        }
        synchronized(lock) {
            released = false
            // An existing socket keeps its confirmed state; a new one must wait for
            // "transcript.created" again.
            if (socket == null) ready = false
            pendingAudio.clear()
            ensureSocket()
        }
    }

    override fun release() {
        val current = synchronized(lock) {
            // A second release(), or one without prepare(), does nothing.
            if (released) return
            released = true
            ready = false
            pendingAudio.clear()
            // Clearing the field under lock means the later onClosed sees a stale socket and
            // leaves state untouched.
            socket.also { socket = null }
        }
        // The "audio.done" message goes out before the normal close code 1000.
        current?.send(JSON_DONE)
        current?.close(1000, "release")
        // Closes idle pooled connections. The client stays usable for a later prepare().
        httpClient.connectionPool.evictAll()
    }

    fun getChannels(): Int = channels

    fun getSampleRate(): Int = sampleRate

    fun getCallback(): ((Boolean, String, Boolean) -> Unit)? = resultCallback

    /**
     * Callers hold lock, so only one socket is created at a time; the request URL reflects the
     * settings at this moment.
     */
    private fun ensureSocket(): WebSocket {
        socket?.let { return it }
        lateinit var ws: WebSocket
        ws = httpClient.newWebSocket(
            Request.Builder()
                .url(buildUrl())
                .addHeader("Authorization", "Bearer $apiKey")
                .build(),
            object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    Log.d(TAG, "websocket open: ${response.code} ${response.message}")
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    parseResult(webSocket, text)
                }

                override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                    Log.d(TAG, "ignored binary message: ${bytes.size} bytes")
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    Log.d(TAG, "websocket closing: $code $reason")
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    Log.d(TAG, "websocket closed: $code $reason")
                    detachSocket(webSocket)
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    // Failures arriving after release() are not reported, since the socket was
                    // closed on purpose.
                    if (!detachSocket(webSocket)) {
                        val message = "websocket failure: ${describeError(t)}${describeResponse(response)}"
                        Log.e(TAG, message, t)
                        resultCallback?.invoke(false, message, true)
                    }
                }
            }
        )
        socket = ws
        return ws
    }

    /** Drops [webSocket] if it is the current socket; returns whether the client was already released. */
    private fun detachSocket(webSocket: WebSocket): Boolean = synchronized(lock) {
        val wasReleased = released
        // Only the current socket clears state, so a late close from an old socket cannot reset a
        // newer session.
        if (socket == webSocket) {
            socket = null
            ready = false
            pendingAudio.clear()
        }
        wasReleased
    }

    private fun parseResult(webSocket: WebSocket, text: String) {
        try {
            val result = JSONObject(text)
            val type = result.optString("type")
            Log.d(TAG, "websocket message: $type")
            when (type) {
                "transcript.created" -> flushPendingAudio(webSocket)
                "transcript.partial" -> emitTranscript(result, forceFinal = false)
                "transcript.done" -> emitTranscript(result, forceFinal = true)
                "error" -> reportError(result.optString("message", text))
                else -> {
                    // Unknown message types are ignored unless they carry an "error" field.
                    if (result.has("error")) {
                        reportError(result.optString("error", text))
                        return
                    }
                }
            }
        } catch (e: Exception) {
            // Malformed JSON is only logged; the callback is not told.
            Log.e(TAG, "parse result failed: ${e.message}")
        }
    }

    private fun flushPendingAudio(webSocket: WebSocket) {
        val buffered = synchronized(lock) {
            // Confirmation from an old socket, or after release(), is ignored.
            if (released || socket != webSocket) {
                return
            }
            ready = true
            // Readiness is set and the queue snapshotted in one locked step, so new writes stop
            // queuing; the frames are sent after the lock is dropped.
            ArrayList(pendingAudio).also { pendingAudio.clear() }
        }
        buffered.forEach { chunk ->
            webSocket.send(chunk.copyOf().toByteString())
        }
    }

    private fun emitTranscript(result: JSONObject, forceFinal: Boolean) {
        val transcript = result.optString("text")
        // Blank texts are never delivered.
        if (transcript.isBlank()) return
        // "transcript.done" is always final; a partial is final only when it has "speech_final":
        // true.
        resultCallback?.invoke(true, transcript, forceFinal || result.optBoolean("speech_final", false))
    }

    private fun buildUrl(): String {
        val builder = "https://api.x.ai/v1/stt".toHttpUrl().newBuilder()
            .addQueryParameter("encoding", "pcm")
            .addQueryParameter("sample_rate", sampleRate.toString())
            .addQueryParameter("channels", channels.toString())
            .addQueryParameter("interim_results", "true")
        val normalizedLanguage = normalizeTag(language)
        if (normalizedLanguage.isNotBlank()) {
            builder.addQueryParameter("language", normalizedLanguage)
        }
        // HttpUrl only parses http and https, so the URL is built as https and the scheme swapped
        // to wss.
        return builder.build().toString().replace("https://", "wss://")
    }

    private fun describeResponse(response: Response?): String {
        // For example " (401 Unauthorized)", or "" when there is no response.
        return response?.let { " (${it.code} ${it.message})" }.orEmpty()
    }

    private fun describeError(t: Throwable): String {
        // Falls back to the class name, such as "SocketTimeoutException", when the message is
        // null.
        return t.message ?: t.javaClass.simpleName
    }

    private fun reportError(message: String) {
        Log.e(TAG, message)
        resultCallback?.invoke(false, message, true)
    }

    companion object {
        private const val TAG = "GrokSpeech"
        private const val JSON_DONE = "{\"type\":\"audio.done\"}"
        private val languageAliases = mapOf(
            "fil" to "tl",
            "in" to "id",
            "yue" to "zh"
        )

        /**
         * Keeps only the lowercase primary subtag and maps aliases: "en-US" gives "en", "fil-PH"
         * gives "fil" then "tl", and a blank tag gives "" so no language parameter is sent.
         */
        private fun normalizeTag(language: String): String {
            val normalized = language.trim().substringBefore('-').lowercase()
            return languageAliases[normalized] ?: normalized
        }
    }
}
