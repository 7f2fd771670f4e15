package app.speech;

import java.io.IOException;

import org.json.JSONException;

import app.callback.ResultCallback2;

public interface AudioSink {
    String getName();

    void prepare() throws IOException, JSONException;
    void release();

    void setSource(String source);
    void setListener(ResultCallback2 listener);
    void setMode(int mode);
    void setChannels(int channels);

    /**
     * size is passed separately, so data may be longer than the part to write.
     */
    void writeData(byte[] data, int size) throws IOException;
}
