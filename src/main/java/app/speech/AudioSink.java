/*
 * Declares the contract for an audio sink: prepare and release, setters for source, listener, mode
 * and channel count, and writeData for byte buffers.
 */
package app.speech;

import java.io.IOException;

import org.json.JSONException;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public interface AudioSink {
    String getName();

    void prepare() throws IOException, JSONException;
    void release();

    void setSource(String source);
    /**
     * The listener is a Kotlin function type that takes a Boolean, a String and a Boolean and
     * returns Unit.
     */
    void setListener(Function3<Boolean, String, Boolean, Unit> listener);
    void setMode(int mode);
    void setChannels(int channels);

    void writeData(byte[] data, int size) throws IOException;
}
