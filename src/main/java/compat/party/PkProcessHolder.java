/*
 * Holds one shared set of PK process steps plus a delay value. It starts from built-in defaults
 * and can be refreshed from the server. fetchProcesses posts common params to the pk process
 * endpoint, and its handler replaces both values only when the response carries a non-empty list.
 * Until a response arrives, or after a failure, getProcesses returns whatever reset or the last
 * successful fetch left.
 */
package compat.party;

import android.util.Log;

import com.loopj.android.http.RequestParams;

import io.agora.vlive.protocol.model.response.PKProcessResponse;

import java.util.HashMap;

import app.util.AppUtils;

import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.DataJsonHandler;

public class PkProcessHolder {
    /**
     * Created eagerly when the class loads; the private constructor means every caller shares this
     * instance.
     */
    private static PkProcessHolder instance = new PkProcessHolder();

    private PKProcessResponse.PKProcess[] processes;
    /**
     * Defaults to 5 and is only ever replaced together with the process list.
     */
    private int delaySecond;

    public static PkProcessHolder getInstance() {
        return instance;
    }

    private PkProcessHolder() {
        reset();
    }

    /** Puts back the default process list and delay, until the next fetch replaces them. */
    public void reset() {
        delaySecond = 5;
        processes = new PKProcessResponse.PKProcess[4];
        // The constructor arguments are written as minute arithmetic: 7 * 60 = 420, 3 * 60 = 180
        // and 2 * 60 + 30 = 150.
        processes[0] = new PKProcessResponse.PKProcess(1, 7 * 60, 3 * 60);
        processes[1] = new PKProcessResponse.PKProcess(2, 90, 90);
        processes[2] = new PKProcessResponse.PKProcess(1, 2 * 60 + 30, 2 * 60 + 30);
        processes[3] = new PKProcessResponse.PKProcess(4, 3 * 60, 3 * 60);
    }

    public PKProcessResponse.PKProcess[] getProcesses() {
        // Returns the held array itself rather than a copy; a later fetch swaps in a different
        // array reference.
        return processes;
    }

    public void fetchProcesses() {
        HashMap params = AppUtils.getCommonParams();

        // The call is asynchronous, so a caller reading getProcesses right after this still sees
        // the previous values.
        ApiClient.postWithBuvid (
                ApiDomains.buildApiUrl("/live/pk/getPkProcess"),
                new RequestParams(params),
                new DataJsonHandler(PKProcessResponse.class) {
                    public void handleResponse(PKProcessResponse response) {
                        Log.d("PKUtil", "xdf update pk process success");
                        // A null data object, a null list or an empty list leaves the current
                        // values in place, so a bad response keeps the defaults or the last
                        // fetched set.
                        if (response
                                .data != null
                                && response
                                .data.list != null
                                && response
                                .data.list.length > 0) {
                            processes = response
                                    .data.list;
                            delaySecond = response
                                    .data.delaySecond;
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Failure is only logged, and the held state is unchanged.
                        error.printStackTrace();
                        Log.d("PKUtil", "xdf update pk process failed");
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // The response object is cast to PKProcessResponse and passed to
                        // handleResponse.
                        handleResponse((PKProcessResponse) o);
                    }
                }
        );
    }
}
