/*
 * A mutable holder of device ids, the install referrer, and each id's time taken and retry count.
 * SdkComponent makes a fresh one on every init, so values set before a later init are lost.
 */
package data;

import org.json.JSONObject;

/**
 * The device ids and install referrer, with the time and retries each id took. On a phone the
 * advertising-id and install-referrer services fill it; they are not rebuilt here, and the setters
 * are their plain stand-in.
 */
public class DeviceIdInfo {

    private String gaid;
    private String oaid;
    /**
     * The tests expect it as _turl_id in an install event's parameters and absent from a start
     * event's.
     */
    private String turlId;
    /**
     * The tests expect this object under _meta_install_referrer in an install event's parameters.
     */
    private JSONObject referrer;
    /**
     * Durations and retry counts stay 0 until set, and the ids and referrer stay null.
     */
    private long gaidDuration;
    private long oaidDuration;
    private int gaidRetryTimes;
    private int oaidRetryTimes;

    public String getGaid() {
        return gaid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getTurlId() {
        return turlId;
    }

    public void setTurlId(String turlId) {
        this.turlId = turlId;
    }

    public JSONObject getReferrer() {
        return referrer;
    }

    public void setReferrer(JSONObject referrer) {
        this.referrer = referrer;
    }

    public long getGaidDuration() {
        return gaidDuration;
    }

    public void setGaidDuration(long gaidDuration) {
        this.gaidDuration = gaidDuration;
    }

    public long getOaidDuration() {
        return oaidDuration;
    }

    public void setOaidDuration(long oaidDuration) {
        this.oaidDuration = oaidDuration;
    }

    public int getGaidRetryTimes() {
        return gaidRetryTimes;
    }

    public void setGaidRetryTimes(int gaidRetryTimes) {
        this.gaidRetryTimes = gaidRetryTimes;
    }

    public int getOaidRetryTimes() {
        return oaidRetryTimes;
    }

    public void setOaidRetryTimes(int oaidRetryTimes) {
        this.oaidRetryTimes = oaidRetryTimes;
    }
}
