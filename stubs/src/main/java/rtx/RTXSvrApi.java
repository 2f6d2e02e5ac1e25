// Stand-in for the Tencent RTX server SDK connection object rtx.RTXSvrApi: Init "connects" to the
// in-memory RtxServer; calls made before Init or after UnInit fail.
package rtx;

public class RTXSvrApi {

	private volatile boolean connected;

	public boolean Init() {
		connected = true;
		return true;
	}

	public void UnInit() {
		connected = false;
	}

	/** 0 when recorded; a negative code when not connected or there is no receiver. */
	public int sendNotify(String receivers, String title, String msg, String type, String delayTime) {
		if (!connected) {
			return RtxServer.NOT_CONNECTED;
		}
		return RTXUtils.sendNotify(receivers, title, msg, type, delayTime);
	}
}
